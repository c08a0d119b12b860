package de.evbelor.utils.rss.info;

import java.net.URL;

/**
 * Ein eingelesenes Feed (RSS oder Atom): Titel, Beschreibung, URL und Einträge.
 */
public class Feed {

	/**
	 * Einträge des Feeds, von den Unterklassen gefüllt.
	 */
	protected FeedItem[] items = new FeedItem[0];

	private String title;
	private String description;
	private URL url;

	/**
	 * Liefert den Titel des Feeds.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Liefert die Beschreibung des Feeds.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Liefert den URL, auf den das Feed verweist, oder null.
	 */
	public URL getURL() {
		return url;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	/**
	 * Liefert die Einträge des Feeds.
	 */
	public FeedItem[] getItems() {
		return items;
	}
}
