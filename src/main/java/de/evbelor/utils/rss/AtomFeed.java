package de.evbelor.utils.rss;

import de.evbelor.utils.rss.info.Feed;
import de.evbelor.utils.rss.info.FeedItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * <pre>
 * <feed>
 * 	<title>...</title>
 * 	<link rel="alternative" href="..." />
 * 	<subtitle>...</subtitle>
 * 	<entry>
 * 		<id>1</id>
 * 		<title>Mandant angelegt.</title>
 * 		<link href="..." />
 * 		<summary>Ihr Mandant wurde erfolgreich angelegt..</summary>
 * 	</entry>
 * </feed>
 * </pre>
 */
public class AtomFeed extends Feed {
	/**
	 * Identifikation des Root Elements für ein Atom Feed.
	 */
	public static final String ROOT_NAME = "feed";
	
	/**
	 * Konstruktor für ein Atom Feed.
	 * @param document
	 */
	public AtomFeed(Document document) {
		Element rootElement = document.getRootElement();
		// Atom elements are namespaced, so every lookup uses the root's namespace. A lookup
		// without a namespace would find no children.
		Namespace ns = rootElement.getNamespace();
		String title = rootElement.getChildText("title", ns);
		String description = rootElement.getChildText("subtitle", ns);
		setTitle(title);
		setDescription(description);
		
		// Atom Feed Einträge auslesen
		java.util.List<FeedItem> newItems = new ArrayList<FeedItem>();
		for (Element element : (List<Element>)rootElement.getChildren("entry", ns)) {
			try {
				title = element.getChildText("title" , ns);
				Element link = element.getChild("link", ns);
				// An entry without a link gets a null URL. Only the first link element's href is
				// used.
				URL url = link == null ? null : new URL(link.getAttributeValue("href"));
				String content = element.getChildText("summary", ns);
				newItems.add(new FeedItem(title, url, content));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// Replaces the inherited items with exactly the entries parsed here.
		items = new FeedItem[newItems.size()];
		newItems.toArray(items);
	}
}
