package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Theme endpoint of the backend stand-in: v2/theme.php?rid= answers the restaurant's theme from stubs/data/theme.json,
 * with its image paths turned into URLs on this server.
 */
class ThemeApi {

	static void register(Backend b) {
		b.on("v2/theme.php", request -> {
			String rid = request.param("rid");
			b.restaurant(rid);
			JsonNode stored = b.data("theme").get(rid);
			if (stored == null) {
				throw new Backend.Reply(404, "no theme");
			}
			ObjectNode theme = stored.deepCopy();
			absolute(b, theme, "header_image");
			for (JsonNode tab : theme.withArray("tabs")) {
				absolute(b, (ObjectNode) tab, "img");
				absolute(b, (ObjectNode) tab, "img2x");
			}
			return Backend.JSON.writeValueAsString(theme);
		});
	}

	private static void absolute(Backend b, ObjectNode node, String field) {
		if (node.hasNonNull(field) && !node.get(field).asText().isEmpty()) {
			node.put(field, b.url() + node.get(field).asText());
		}
	}
}
