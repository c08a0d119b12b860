package de.evbelor.utils.rss.info;

import java.net.URL;

/**
 * Einfaches Value Objekt für einen Eintrag eines Feeds.
 */
public class FeedItem {

	private String title;
	private URL link;
	private String content;

	/**
	 * Konstruktor.
	 * @param title Titel des Eintrags
	 * @param link URL des Eintrags
	 * @param content Inhalt (RSS: description, Atom: summary)
	 */
	public FeedItem(String title, URL link, String content) {
		this.title = title;
		this.link = link;
		this.content = content;
	}

	/**
	 * Liefert den Titel des Eintrags.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Liefert den URL des Eintrags.
	 */
	public URL getLink() {
		return link;
	}

	/**
	 * Liefert den Inhalt des Eintrags.
	 */
	public String getContent() {
		return content;
	}
}
