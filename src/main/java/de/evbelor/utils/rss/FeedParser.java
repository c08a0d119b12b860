/*
 * Downloads a feed with caching turned off and parses it with SAXBuilder, with external general
 * and parameter entities not resolved. It then builds an AtomFeed when the root element is named
 * "feed" and an RssFeed when it is named "rss". An unknown root, or a parse or I/O failure, gives
 * null. main only runs one fetch with a fixed URL.
 */
package de.evbelor.utils.rss;

import de.evbelor.utils.rss.info.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Liest ein Feed ein und erzeugt das entsprechende Feed Objekt.
 * Für unbekannte Feedformat's oder nicht Wohlgeformte Xml-Files wird null zurück gegeben.
 */
public class FeedParser {
	
	public static Feed getFeed(URL url){
		InputStream is = null;
		try {
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			is = connection.getInputStream();
			SAXBuilder builder = new SAXBuilder();
			// Externe Entitäten nicht auflösen
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(is);
			Feed feed = null;
			String rootElementName = document.getRootElement().getName();
			
			// getName gives the local name only, so the root's namespace plays no part in choosing
			// the format.
			if(rootElementName.equals(AtomFeed.ROOT_NAME)){
				System.out.println(new Date() + " Opening Atom-Feed: "  + url);
				feed = new AtomFeed(document);
			}else if(rootElementName.equals(RssFeed.ROOT_NAME)){
				System.out.println(new Date() + " Opening RSS-Feed: " + url);
				feed = new RssFeed(document);
			}else{
				System.out.println(new Date() + " Unknown Feed: "  + url);
			}
			// The finally block still closes the stream after this return.
			return feed;
		} catch (JDOMException e) {
			System.err.println("Unable to parse feed " + url);
		} catch (IOException e){
			System.err.println("Unable to open feed " + url);
		} finally {
			// is stays null when opening the connection fails; the resulting exception is
			// swallowed here.
			try { is.close(); } catch (Exception e) {}
		}
		return null;
	}

	/**
	 * Main (test)
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			getFeed(new URL("http://www.feeds.example/forum/external.php?type=RSS2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
