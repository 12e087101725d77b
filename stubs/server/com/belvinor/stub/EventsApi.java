package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Events endpoints of the backend stand-in, from stubs/data/events.json by restaurant id: the list (rows without
 * their description), its version alone with ver=T, and one event's detail (pictures are in stubs/data/images).
 * Every reply carries the list's "version", the field the app compares with its cached copy.
 */
final class EventsApi {

	static void register(Backend b) {
		// The event map geocodes addresses (BasicMapActivity).
		GeocodeApi.register(b);
		b.on("v2/events.php", request -> {
			JsonNode events = events(b, request.param("rid"));
			ObjectNode reply = version(events);
			if (!"T".equalsIgnoreCase(request.param("ver"))) {
				ArrayNode rows = reply.putArray("events");
				for (JsonNode event : events.path("events")) {
					rows.add(absoluteImages(b, event).without("description"));
				}
			}
			return reply.toString();
		});
		b.on("v2/event_detail.php", request -> {
			JsonNode events = events(b, request.param("rid"));
			for (JsonNode event : events.path("events")) {
				if (event.path("id").asText().equals(request.param("eid"))) {
					ObjectNode reply = version(events);
					reply.set("event", absoluteImages(b, event));
					return reply.toString();
				}
			}
			throw new Backend.Reply(404, "unknown event");
		});
	}

	/** The restaurant's events entry (an empty list when it has none); an unknown restaurant is a 404. */
	private static JsonNode events(Backend b, String rid) {
		b.restaurant(rid);
		return b.data("events").path(rid);
	}

	private static ObjectNode version(JsonNode events) {
		ObjectNode reply = Backend.JSON.createObjectNode();
		reply.put("version", events.path("version").asText("0"));
		return reply;
	}

	/** A copy of the event whose image paths point at this server. */
	private static ObjectNode absoluteImages(Backend b, JsonNode event) {
		ObjectNode copy = event.deepCopy();
		for (String field : new String[] { "thumbnail_url", "image_url" }) {
			String path = copy.path(field).asText();
			if (!path.isEmpty() && !path.startsWith("http")) {
				copy.put(field, b.url() + path);
			}
		}
		return copy;
	}
}
