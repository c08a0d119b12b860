package de.evbelor.utils.rss;

import java.net.URL;

/**
 * Einfaches Value Objekt mit Informationen über Feeds.
 */
public class FeedInfo {
	/**
	 * Url den die Parent Webseite besitzt.
	 */
	public URL parentUrl;
	/**
	 * Kurzbeschreibung des Feeds.
	 */
	public String title;
	/**
	 * URL zum Feed selbst.
	 */
	public URL feedUrl;
	
	/**
	 * Konstruktor für die feste Informationen.
	 * @param parentUrl
	 * @param title
	 * @param feedUrl
	 */
	public FeedInfo(URL parentUrl, String title, URL feedUrl) {
		super();
		this.parentUrl = parentUrl;
		this.title = title;
		this.feedUrl = feedUrl;
	}
	
	public String toString() {
		return title;
	}
	
	/**
	 * @return the parentUrl
	 */
	public URL getParentUrl() {
		return parentUrl;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the feedUrl
	 */
	public URL getFeedUrl() {
		return feedUrl;
	}
}
