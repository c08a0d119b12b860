package de.evbelor.utils.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evbelor.utils.rss.info.Feed;
import de.evbelor.utils.rss.info.FeedItem;
import de.pelravan.stubs.DeviceStandIn;

import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Runs inside stubs/lan: the page and both feeds come from the device stand-in. */
public class FeedParserTest {

	@Test
	public void findsBothFeedsOnPageAndParsesEach() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48151", "udpPort=48152");
		try {
			String base = "http://127.0.0.1:48151";
			List<FeedInfo> infos = FeedFinder.getFeedInfo(new URL(base + "/news/index.html"));
			// Feed infos come back in page order: the RSS link first, the Atom link second.
			assertEquals(2, infos.size());
			assertEquals("evbeLor RSS", infos.get(0).getTitle());
			assertEquals(base + "/news/atom.xml", infos.get(1).getFeedUrl().toString());

			Feed rss = FeedParser.getFeed(infos.get(0).getFeedUrl());
			// getFeed picks the concrete class from the content; the same call returns an AtomFeed
			// further down.
			assertTrue(rss instanceof RssFeed);
			assertEquals("evbeLor RSS", rss.getTitle());
			assertEquals("Meldungen des evbeLor", rss.getDescription());
			assertEquals(base + "/news/index.html", rss.getURL().toString());
			assertEquals(2, rss.getItems().length);
			// Index 1 is the second item in document order.
			FeedItem item = rss.getItems()[1];
			assertEquals("Backup erstellt", item.getTitle());
			assertEquals(base + "/news/index.html#2", item.getLink().toString());
			assertEquals("Die Konfiguration wurde gesichert.", item.getContent());

			Feed atom = FeedParser.getFeed(infos.get(1).getFeedUrl());
			assertTrue(atom instanceof AtomFeed);
			assertEquals("evbeLor Atom", atom.getTitle());
			assertEquals(1, atom.getItems().length);
			assertEquals("Benutzer angelegt", atom.getItems()[0].getTitle());
			assertEquals(base + "/news/index.html#1", atom.getItems()[0].getLink().toString());

			// An XML file that is no feed gives null instead of an exception.
			assertNull(FeedParser.getFeed(new URL(base + "/config/chroot/home/bt1/config/users.xml")));

			// a page of its own in the stand-in's tree that links its feed relatively
			Files.write(device.file("news/relative.html").toPath(),
					"<link rel=\"alternate\" type=\"application/rss+xml\" title=\"evbeLor RSS\" href=\"rss.xml\" />".getBytes("UTF-8"));
			// The href "rss.xml" on /news/relative.html resolves against the page's directory,
			// giving /news/rss.xml as asserted below.
			infos = FeedFinder.getFeedInfo(new URL(base + "/news/relative.html"));
			assertEquals(1, infos.size());
			assertEquals(base + "/news/rss.xml", infos.get(0).getFeedUrl().toString());
		} finally {
			device.stop();
		}
	}
}
