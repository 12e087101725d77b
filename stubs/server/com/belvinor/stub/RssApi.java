package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The RSS tab's endpoints: rss.php lists the restaurant's feed categories (stubs/data/rss.json)
 * with feed URLs on this server; rss_feed.php serves a category's feed file from stubs/data/rss
 * ("{base}" in it becomes this server's URL); rss_item.php shows one item of a feed as a page.
 */
class RssApi {
	private static final File FEEDS = new File(System.getProperty("belvinor.stub.data", "stubs/data"), "rss");

	static void register(Backend b) {
		b.on("v2/rss.php", r -> {
			b.restaurant(r.param("rid"));
			JsonNode restaurant = b.data("rss").path(r.param("rid"));
			ObjectNode reply = Backend.JSON.createObjectNode();
			reply.put("version", restaurant.path("version").asText("0"));
			ArrayNode list = reply.putArray("rss");
			for (JsonNode feed : restaurant.path("feeds")) {
				list.addObject().put("id", feed.path("id").asText()).put("title", feed.path("title").asText())
						.put("url", b.url() + "v2/rss_feed.php?rid=" + r.param("rid") + "&id=" + feed.path("id").asText());
			}
			return reply.toString();
		});
		b.on("v2/rss_feed.php", r -> {
			for (JsonNode feed : b.data("rss").path(r.param("rid")).path("feeds")) {
				if (feed.path("id").asText().equals(r.param("id"))) {
					return feed(b, feed.path("file").asText());
				}
			}
			throw new Backend.Reply(404, "no such feed");
		});
		b.on("v2/rss_item.php", r -> {
			if (r.param("feed") == null || !r.param("feed").matches("[\\w-]+\\.xml")) {
				throw new Backend.Reply(404, "no such feed");
			}
			String xml = feed(b, r.param("feed"));
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				if (text(item, "guid").equals(r.param("guid"))) {
					String body = text(item, "description").isEmpty() ? text(item, "content:encoded") : text(item, "description");
					return "<html><body><h2>" + text(item, "title") + "</h2><p><i>" + text(item, "pubDate") + "</i></p>" + body + "</body></html>";
				}
			}
			throw new Backend.Reply(404, "no such item");
		});
	}

	private static String feed(Backend b, String file) throws Exception {
		return new String(Files.readAllBytes(new File(FEEDS, file).toPath()), StandardCharsets.UTF_8).replace("{base}", b.url());
	}

	private static String text(Element item, String name) {
		NodeList list = item.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent();
	}
}
