/*
 * The URLs from aboutus.php and mobile_website.php point back at this server's pages/page.php,
 * which serves page text by name from the same info.json "pages" table.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The information tabs: the about-us page (its version and URL, and the page itself) and the mobile website
 * links, per restaurant, from stubs/data/info.json.
 */
class InfoApi {

	static void register(final Backend b) {
		// {"version": ..., "url": absolute URL of the about page, or "" when the restaurant has none}
		b.on("v2/aboutus.php", request -> {
			JsonNode about = info(b, request.param("rid")).path("aboutus");
			ObjectNode reply = Backend.JSON.createObjectNode();
			reply.put("version", about.path("version").asText("0"));
			reply.put("url", pageUrl(b, about.path("page").asText("")));
			return reply.toString();
		});
		// {"url": ...} of the restaurant's mobile website; "no" picks "Mobile Website N", none the first one
		b.on("v2/mobile_website.php", request -> {
			String no = request.param("no") == null ? "" : request.param("no");
			ObjectNode reply = Backend.JSON.createObjectNode();
			reply.put("url", pageUrl(b, info(b, request.param("rid")).path("mobile_websites").path(no).asText("")));
			return reply.toString();
		});
		// The pages that the URLs above point at
		b.on("pages/page.php", request -> {
			JsonNode page = b.data("info").path("pages").get(String.valueOf(request.param("name")));
			if (page == null) {
				throw new Backend.Reply(404, "no such page");
			}
			return page.asText();
		});
	}

	private static JsonNode info(Backend b, String rid) {
		b.restaurant(rid);
		return b.data("info").path(rid);
	}

	private static String pageUrl(Backend b, String page) {
		return page.isEmpty() ? "" : b.url() + "pages/page.php?name=" + page;
	}
}
