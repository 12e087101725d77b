/*
 * Unlike the Google geocoder, which matches addresses loosely and may give several results, this
 * answers a single result, and only for an exact, case-insensitive table match.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the Google geocoding web service (maps.googleapis.com/maps/api/geocode/json, a server that can't be
 * had): looks the address up, ignoring case, in the small table stubs/data/geocode.json and answers in the
 * service's shape: status "OK" with one result (formatted_address, geometry.location lat/lng), or "ZERO_RESULTS".
 * Runs route the maps.googleapis.com host to the backend (an HTTP proxy setting), not the app's URL.
 */
final class GeocodeApi {

	static void register(Backend b) {
		b.on("maps/api/geocode/json", request -> {
			String address = request.param("address") == null ? "" : request.param("address").trim().toLowerCase();
			JsonNode place = b.data("geocode").get(address);
			ObjectNode reply = Backend.JSON.createObjectNode();
			if (place == null) {
				reply.putArray("results");
				reply.put("status", "ZERO_RESULTS");
				return reply.toString();
			}
			ObjectNode result = reply.putArray("results").addObject();
			result.put("formatted_address", place.path("formatted_address").asText());
			ObjectNode location = result.putObject("geometry").putObject("location");
			location.put("lat", place.path("lat").asDouble());
			location.put("lng", place.path("lng").asDouble());
			reply.put("status", "OK");
			return reply.toString();
		});
	}
}
