/*
 * Log-in scans every restaurant's accounts for the email, in any case, and the exact password, and
 * the first match wins. appCount adds each new non-empty udid once to the "devices" array of the
 * node that backend.restaurant returns.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

/** The backend stand-in's log-in and install-count endpoints. */
class LoginApi {

	static void register(final Backend backend) {
		// POST email, pw: the restaurant whose account they are, or a refusal.
		backend.on("v2/get_rid.php", request -> {
			ObjectNode reply = Backend.JSON.createObjectNode();
			Iterator<Map.Entry<String, JsonNode>> restaurants = backend.data("restaurants").fields();
			while (restaurants.hasNext()) {
				Map.Entry<String, JsonNode> restaurant = restaurants.next();
				for (JsonNode account : restaurant.getValue().path("accounts")) {
					if (account.path("email").asText().equalsIgnoreCase(String.valueOf(request.param("email")))
							&& account.path("pw").asText().equals(request.param("pw"))) {
						return reply.put("status", "success").put("rid", restaurant.getKey()).toString();
					}
				}
			}
			return reply.put("status", "failed").put("message", "Invalid email or password").toString();
		});
		// GET rid, udid, os: counts the device once for the restaurant; answers that the app is installed.
		backend.on("v2/appCount.php", request -> {
			ArrayNode devices = backend.restaurant(request.param("rid")).withArray("devices");
			String udid = request.param("udid");
			boolean counted = false;
			for (JsonNode device : devices) {
				counted |= device.asText().equals(udid);
			}
			if (!counted && udid != null && udid.length() > 0) {
				devices.add(udid);
			}
			return Backend.JSON.createObjectNode().put("status", "success").put("installed", udid != null && udid.length() > 0)
					.put("count", devices.size()).toString();
		});
	}
}
