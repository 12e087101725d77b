/*
 * Each endpoint first resolves the listing by rid and type. It then filters the rows by parent
 * category, by search text over items only, or by menu_id, and page() cuts them into pages counted
 * from 1. reply() works on a deep copy, so the stored rows keep their parent and their relative
 * picture paths.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The backend's menu and directory endpoints, from stubs/data/menus.json: per restaurant id, a
 * "menu" and a "directory" listing, each with its version, whether it uses the cart, its page size
 * and its rows (categories with "cat_id", items with "menu_id"), each row under a parent category
 * ("0" is the top level). The rows' pictures are files in stubs/data/images.
 */
class MenuApi {

	static void register(final Backend b) {
		// ver=T: the listing's version only; otherwise one page of a category's rows.
		b.on("v2/menus.php", request -> {
			JsonNode listing = listing(b, request);
			if ("T".equals(request.param("ver"))) {
				return Backend.JSON.createObjectNode().put("version", listing.path("version").asText()).toString();
			}
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode row : listing.path("rows")) {
				if (row.path("parent").asText().equals(request.param("cid"))) {
					rows.add(row);
				}
			}
			return page(b, listing, rows, request);
		});
		// Items whose title, synopsis or description holds the search text (any case), paged.
		b.on("v2/menu_search.php", request -> {
			JsonNode listing = listing(b, request);
			String search = String.valueOf(request.param("search")).toLowerCase(Locale.ROOT);
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode row : listing.path("rows")) {
				String text = row.path("title").asText() + "\n" + row.path("synopsis").asText() + "\n" + row.path("description").asText();
				if (row.has("menu_id") && text.toLowerCase(Locale.ROOT).contains(search)) {
					rows.add(row);
				}
			}
			return page(b, listing, rows, request);
		});
		// One item with all its fields, description included.
		b.on("v2/menu_detail.php", request -> {
			for (JsonNode row : listing(b, request).path("rows")) {
				if (row.path("menu_id").asText().equals(request.param("mid"))) {
					return reply(b, row).toString();
				}
			}
			throw new Backend.Reply(404, "unknown item");
		});
	}

	/** The restaurant's "menu" or "directory" listing (the type parameter), or a 404 reply. */
	private static JsonNode listing(Backend b, Backend.Request request) {
		b.restaurant(request.param("rid"));
		JsonNode listing = b.data("menus").path(request.param("rid")).path(String.valueOf(request.param("type")));
		if (listing.isMissingNode()) {
			throw new Backend.Reply(404, "no such listing");
		}
		return listing;
	}

	/** A copy of the row as the app gets it: without its parent, its pictures' paths on this server. */
	private static ObjectNode reply(Backend b, JsonNode row) {
		ObjectNode copy = ((ObjectNode) row.deepCopy()).without("parent");
		for (String field : new String[] { "thumbnail", "image" }) {
			if (copy.path(field).asText().length() > 0) {
				copy.put(field, b.url() + copy.path(field).asText());
			}
		}
		return copy;
	}

	/** Page "page" (from 1) of rows, as list rows: without their description. */
	private static String page(Backend b, JsonNode listing, List<JsonNode> rows, Backend.Request request) {
		int size = listing.path("page_size").asInt();
		int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
		ObjectNode json = Backend.JSON.createObjectNode();
		json.put("version", listing.path("version").asText());
		json.put("current_page", page);
		json.put("total_pages", (rows.size() + size - 1) / size);
		json.put("using_cart", listing.path("using_cart").asBoolean());
		ArrayNode items = json.putArray("items");
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			items.add(reply(b, rows.get(i)).without("description"));
		}
		return json.toString();
	}
}
