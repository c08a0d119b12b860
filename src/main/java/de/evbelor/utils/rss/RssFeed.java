/*
 * Turns an RSS document into a Feed. It takes the title, description and link from the channel
 * element, then builds one FeedItem per item element, read in order.
 */
package de.evbelor.utils.rss;

import de.evbelor.utils.rss.info.Feed;
import de.evbelor.utils.rss.info.FeedItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class RssFeed extends Feed {
	public static final String ROOT_NAME = "rss";
	
	/**
	 * Konstruktor für ein RSS 2.0 Feed.
	 * @param document
	 */
	public RssFeed(Document document) {
		Element rootElement = document.getRootElement();
		Namespace ns = rootElement.getNamespace();
		// The channel is looked up in the root's namespace, but its title, description and link
		// are read without one.
		Element channel = rootElement.getChild("channel", ns);
		String title = channel.getChildText("title");
		
		String description = channel.getChildText("description");
		URL url = null;
		try{
			String link = channel.getChildText("link");
			if(link != null){
				url = new URL(link);
			}
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		
		setTitle(title);
		// If the link is missing or malformed, setURL is not called and the feed gets no URL.
		if(url != null){
			setURL(url);
		}
		setDescription(description);
		
		java.util.List<FeedItem> newItems = new ArrayList<FeedItem>();
		for (Element element : (List<Element>)channel.getChildren("item", ns)) {
			// A malformed item link throws here, so only that item is dropped and the loop goes
			// on.
			try {
				title = element.getChildText("title" , ns);
				String link = element.getChildText("link", ns);
				url = null;
				if(link != null){
					url = new URL(link);
				}
				String content = element.getChildText("description", ns);
				newItems.add(new FeedItem(title, url, content));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// The array is sized to the items that were read successfully, not to the number of item
		// elements.
		items = new FeedItem[newItems.size()];
		newItems.toArray(items);
	}
}
