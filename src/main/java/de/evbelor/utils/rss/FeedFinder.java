package de.evbelor.utils.rss;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Liest für einen Url alle referenzen ein, um mehrere Feeds zu finden und auszuwählen.
 * 
 * <pre>
 * Der Link enthält die Daten für das Feed:
 * <code>
 * <link rel="alternate" type="application/rss+xml" 
 * 	title="Heise &raquo; Feed" href="http://www.heise.de/security/news/news-atom.xml" />
 * </code>
 * </pre>
 */
public class FeedFinder {
	// Patterns
	public static final String PAT_REL 		= "(\\<link [.[^<]]*rel=\"alternate\".*?\\>)";
	/**
	 * Used with String.matches, so the pattern must cover the whole tag found by PAT_REL, from
	 * "<link " to its closing '>'.
	 */
	public static final String PAT_TYPE 	= "(\\<link [.[^<]]*type=\"application/((rss\\+xml)|(atom\\+xml))\".*?\\>)";
	public static final String PAT_TITLE 	= "\\<link [.[^<]]*title=\"([^\"]*)\".*?\\>";
	public static final String PAT_HREF 	= "\\<link [.[^<]]*href=\"([^\"]*)\".*?\\>";
	
	
	/**
	 * Erzeugt für den Url ein Feed Info Objekt.
	 * @param url Zu durchsuchender Url.
	 * @return list Information zu den Feeds.
	 */
	public static ArrayList<FeedInfo> getFeedInfo(URL url) {
		ArrayList<FeedInfo> infos = new ArrayList<FeedInfo>();
		BufferedReader br = null;
		try{
			StringBuffer sb = new StringBuffer();
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			String str;
			while ((str = br.readLine()) != null) {
				// Lines are joined without separators, so a link tag spread over several lines
				// becomes one string for matching.
				sb.append(str);
			}
			
			Pattern pattern = Pattern.compile(PAT_REL);
			Pattern titelPattern = Pattern.compile(PAT_TITLE);
			Pattern hrefPattern = Pattern.compile(PAT_HREF);
			
			Matcher matcher = pattern.matcher(sb);
			while(matcher.find()){
				// Each hit is one link tag with rel="alternate", ending at the first following
				// '>'.
				String next = matcher.group();
				if(next.matches(PAT_TYPE)){
					// RSS- oder Atom-Link
					Matcher feedTitle = titelPattern.matcher(next);
					Matcher feedHref = hrefPattern.matcher(next);
					// Alternate links lacking a title or an href are skipped.
					if(feedTitle.find() && feedHref.find()){
						// add feed info to list
						try{
							URL feedUrl = new URL(url, feedHref.group(1));
							infos.add(new FeedInfo(url, feedTitle.group(1), feedUrl));
						}catch(MalformedURLException e){}
					}
				}
			}
			
		}catch(Exception e){
		}finally{
			try { br.close(); } catch (Exception e) {}
		}
		// Any failure returns the feeds collected up to that point, possibly an empty list.
		return infos;
	}
}
