/*
 * Parses RSS 2.0 text into an RssFeed by streaming SAX events into a private handler. The handler
 * keeps at most one item open. startElement opens an item and takes thumbnail URLs from
 * attributes, characters buffers text, and endElement copies the buffered text into the open
 * item's field, then appends the item when it closes. Elements outside an item are ignored, but
 * the very first element must be the namespace-free rss root or parsing stops.
 */
package com.belvinor.rss;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS 2.0 document (rss/channel/item) with the platform's SAX parser. The thumbnail of
 * an item is its media:thumbnail URL, else the first media:content or enclosure URL.
 */
public class RssReader {
	private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";
	private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";

	/** Throws SAXException when the text is not XML or its root is not an RSS 2.0 "rss". */
	public static RssFeed read(String serverResponse) throws MalformedURLException, SAXException, IOException {
		RssHandler handler = new RssHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Namespace awareness is needed so that uri and localName separate content:encoded and
			// the media elements from plain RSS elements of the same local name.
			factory.newSAXParser().parse(new InputSource(new StringReader(serverResponse)), handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		// Every item whose end tag was reached is in the feed. Any parse error throws out of
		// parse, so a partial feed is never returned.
		return handler.feed;
	}

	/** RFC 822 dates, with or without the day name; null when the text is none of these. */
	private static Date parseDate(String text) {
		// Each pattern gets a fresh formatter. The US locale lets English day and month names
		// parse whatever the device locale is.
		for (String pattern : new String[] { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z" }) {
			try {
				// A mismatch throws ParseException, which moves on to the next pattern. A match on
				// a leading part of the text returns without checking what follows.
				return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static class RssHandler extends DefaultHandler {
		private final RssFeed feed = new RssFeed();
		private final StringBuilder text = new StringBuilder();
		private RssItem item;
		/**
		 * True only until the first startElement, so the root check runs once.
		 */
		private boolean root = true;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (root && !(uri.isEmpty() && localName.equals("rss"))) {
				throw new SAXException("not an RSS 2.0 feed: " + qName);
			}
			root = false;
			// Each start tag clears the buffer, so at a leaf element's end tag the buffer holds
			// just that element's text.
			text.setLength(0);
			if (localName.equals("item") && uri.isEmpty()) {
				item = new RssItem();
			} else if (item != null && attributes.getValue("url") != null) {
				boolean thumbnail = uri.equals(NS_MEDIA) && localName.equals("thumbnail");
				boolean media = (uri.equals(NS_MEDIA) && localName.equals("content")) || (uri.isEmpty() && localName.equals("enclosure"));
				// media:thumbnail always overwrites, so the last one wins. media:content and
				// enclosure fill the slot only while it is empty. For example, an enclosure A,
				// then a media:thumbnail B, then a media:content C leaves B.
				if (thumbnail || (media && item.thumbnail.length() == 0)) {
					item.thumbnail = attributes.getValue("url");
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// End tags outside an item, such as the channel's own title, are skipped.
			if (item == null) {
				return;
			}
			String value = text.toString().trim();
			// content:encoded is the only namespaced element kept. Every other namespaced end tag
			// returns before the plain fields below, so a media:title never overwrites the title.
			if (uri.equals(NS_CONTENT) && localName.equals("encoded")) {
				item.content = value;
			} else if (!uri.isEmpty()) {
				return;
			} else if (localName.equals("item")) {
				// The item is added only at its own end tag. Clearing it makes channel-level
				// elements after it skip again.
				feed.getRssItems().add(item);
				item = null;
			} else if (localName.equals("title")) {
				item.title = value;
			} else if (localName.equals("link")) {
				item.link = value;
			} else if (localName.equals("description")) {
				item.description = value;
			} else if (localName.equals("pubDate")) {
				// An unparseable or unknown date format leaves pubDate null.
				item.pubDate = parseDate(value);
			}
		}
	}
}
