/*
 * One placed list is shared by the handlers of one register call. place_order appends to it and
 * numbers orders from 10001 by the list's size, and the two history endpoints read it. my_orders
 * asks PayApi.order for each wallet state, lists the newest first and counts pages from 0.
 * Refusals from placeOrder and find travel as IllegalArgumentException into
 * server_maintenance.message, with success left false. withStatus works on a copy and drops the
 * udid.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The ordering endpoints: product options with the order settings, placing an order (checked against the menu in
 * stubs/data/orders.json, totals computed here), the order's QR code (PNG) and this device's order history (less the
 * orders whose wallet payment was cancelled). Placed orders are kept in memory; an order's status follows the "statuses"
 * of its restaurant by the time since it was placed.
 */
class OrderApi {

	static void register(final Backend b) {
		final List<ObjectNode> placed = new ArrayList<ObjectNode>();

		b.on("v2/menu_order/product_options.php", request -> {
			JsonNode shop = shop(b, request);
			ObjectNode reply = answer(shop);
			if (!shop.path("server_maintenance").path("status").asBoolean()) {
				JsonNode product = shop.path("products").get(String.valueOf(request.param("mid")));
				if (product == null) {
					throw new Backend.Reply(404, "unknown product");
				}
				reply.set("settings", shop.get("settings"));
				reply.set("product", product);
			}
			return reply.toString();
		});

		b.on("v2/menu_order/place_order.php", request -> {
			JsonNode shop = shop(b, request);
			ObjectNode reply = answer(shop);
			if (!shop.path("server_maintenance").path("status").asBoolean()) {
				try {
					ObjectNode order = placeOrder(shop, Backend.JSON.readTree(request.param("order")), request.param("verification"));
					order.put("orderNumber", String.valueOf(10001 + placed.size()));
					order.put("qrcode", b.url() + "v2/menu_order/qrcode.php?on=" + order.get("orderNumber").asText());
					order.put("rid", request.param("rid"));
					order.put("udid", request.param("udid"));
					placed.add(order);
					orderReply(shop, reply, order);
				} catch (IllegalArgumentException refused) {
					((ObjectNode) reply.get("server_maintenance")).put("message", refused.getMessage());
				}
			}
			return reply.toString();
		});

		b.on("v2/menu_order/qrcode.php", request -> {
			BitMatrix code = new QRCodeWriter().encode(request.param("on"), BarcodeFormat.QR_CODE, 160, 160);
			BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int x = 0; x < code.getWidth(); x++) {
				for (int y = 0; y < code.getHeight(); y++) {
					image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return Backend.PNG + Base64.getEncoder().encodeToString(png.toByteArray());
		});

		b.on("v2/menu_order/my_orders.php", request -> {
			JsonNode shop = shop(b, request);
			ObjectNode reply = answer(shop);
			List<ObjectNode> mine = new ArrayList<ObjectNode>();
			for (ObjectNode order : placed) {
				if (order.get("rid").asText().equals(request.param("rid")) && order.get("udid").asText().equals(request.param("udid"))
						&& !"cancelled".equals(PayApi.order(order.get("orderNumber").asText()))) {
					mine.add(0, order);
				}
			}
			int size = shop.path("page_size").asInt(10);
			int page = Integer.parseInt(request.param("pg"));
			ArrayNode items = reply.putArray("items");
			for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
				items.add(withStatus(shop, mine.get(i)));
			}
			reply.put("current_page", page);
			reply.put("totalPageNumber", (mine.size() + size - 1) / size);
			return reply.toString();
		});

		b.on("v2/menu_order/my_orders_detail.php", request -> {
			JsonNode shop = shop(b, request);
			ObjectNode reply = answer(shop);
			for (ObjectNode order : placed) {
				if (order.get("rid").asText().equals(request.param("rid")) && order.get("orderNumber").asText().equals(request.param("on"))) {
					orderReply(shop, reply, order);
				}
			}
			if (!reply.get("success").asBoolean() && !shop.path("server_maintenance").path("status").asBoolean()) {
				((ObjectNode) reply.get("server_maintenance")).put("message", "Order not found");
			}
			return reply.toString();
		});
	}

	private static JsonNode shop(Backend b, Backend.Request request) {
		b.restaurant(request.param("rid"));
		return b.data("orders").path(request.param("rid"));
	}

	/** A reply that carries the restaurant's maintenance state and, until an order is found, success false. */
	private static ObjectNode answer(JsonNode shop) {
		ObjectNode reply = Backend.JSON.createObjectNode();
		reply.put("success", false);
		reply.set("server_maintenance", shop.path("server_maintenance").deepCopy());
		return reply;
	}

	private static void orderReply(JsonNode shop, ObjectNode reply, ObjectNode order) {
		reply.put("success", true);
		((ObjectNode) reply.get("server_maintenance")).put("message", "");
		reply.set("language", shop.get("language"));
		reply.set("orderInfo", withStatus(shop, order));
	}

	/** The order with the status its restaurant's "statuses" give for the time since it was placed. */
	private static ObjectNode withStatus(JsonNode shop, ObjectNode order) {
		long elapsed = System.currentTimeMillis() / 1000 - order.get("orderDatetime").asLong();
		ObjectNode copy = order.deepCopy();
		for (JsonNode step : shop.path("statuses")) {
			if (step.get("after").asLong() <= elapsed) {
				copy.put("status", step.get("status").asText());
			}
		}
		copy.remove("udid");
		return copy;
	}

	/**
	 * Checks the bag against the restaurant's menu and settings, and answers the order with the totals computed here.
	 * A card (DPS) order needs the gateway's approval as its verification.
	 */
	private static ObjectNode placeOrder(JsonNode shop, JsonNode bag, String verification) {
		JsonNode settings = shop.get("settings");
		double subtotal = 0;
		int count = 0;
		if (bag.path("items").size() == 0) {
			throw new IllegalArgumentException("Your shopping cart is empty");
		}
		for (JsonNode item : bag.get("items")) {
			JsonNode product = shop.path("products").get(item.path("productId").asText());
			if (product == null) {
				throw new IllegalArgumentException(item.path("productName").asText() + " is not available");
			}
			double price = find(product.path("priceInfo").path("priceList"), "name", item.path("selectedPrice").path("name").asText(), true).get("price").asDouble();
			for (JsonNode addon : product.path("addonList")) {
				JsonNode chosen = find(item.path("selectedAddons"), "caption", addon.get("caption").asText(), false);
				int limit = addon.path("choiceLimit").asInt();
				int options = chosen == null ? 0 : chosen.path("selectedFacet").size();
				if ((limit == 1 && options != 1) || (limit > 1 && options > limit)) {
					throw new IllegalArgumentException("Please check " + addon.get("caption").asText());
				}
				for (int i = 0; i < options; i++) {
					price += find(addon.get("selectedFacet"), "name", chosen.get("selectedFacet").get(i).path("name").asText(), true).get("price").asDouble();
				}
			}
			int quantity = Integer.parseInt(item.path("quantity").asText());
			if (quantity < 1) {
				throw new IllegalArgumentException("Please check the quantity of " + item.path("productName").asText());
			}
			subtotal += price * quantity;
			count += quantity;
		}

		ObjectNode order = Backend.JSON.createObjectNode();
		String type = bag.path("deliveryType").asText();
		double fee = 0;
		if ("pickup".equals(type)) {
			JsonNode branch = find(settings.get("branches"), "id", bag.path("selectedBranch").asText(), true);
			order.put("deliveryType", "Pick Up");
			order.put("branchName", branch.get("name").asText());
			order.put("branchAddress", branch.get("address").asText());
		} else if ("shipping".equals(type)) {
			String address = bag.path("shippingInfo").path("shipTo").path("address").asText();
			if (address.isEmpty()) {
				throw new IllegalArgumentException("Please add the deliver to address");
			}
			if (subtotal < settings.get("freeShippingAmount").asDouble() && settings.get("shippingFees").size() > 0) {
				fee = find(settings.get("shippingFees"), "caption", bag.path("shippingInfo").path("shippingFee").path("caption").asText(), true).get("fee").asDouble();
			}
			order.put("deliveryType", "Shipping");
			order.put("shippingAddress", address);
		} else {
			throw new IllegalArgumentException("Please choose one of the delivery option");
		}
		String method = bag.path("selectedPaymentMethod").asText();
		find(settings.get("paymentMethods"), null, method, true);
		if (method.equals("DPS") && (verification == null || !verification.contains("<Success>1</Success>"))) {
			throw new IllegalArgumentException("The card payment was not approved");
		}

		order.put("orderDatetime", System.currentTimeMillis() / 1000);
		order.put("pickupDateTime", bag.path("pickupInfo").path("time").asLong());
		order.put("itemCount", String.valueOf(count));
		order.put("currencyCode", settings.get("currencyCode").asText());
		order.put("totalPrice", String.format(Locale.US, "%." + settings.get("currencyDecimal").asInt() + "f", subtotal + fee));
		order.put("paymentMethod", method);
		order.put("comment", bag.path("comment").asText());
		return order;
	}

	/** The element of list whose key (or, with no key, whose text) is value; if there is none, null or (required) a refusal. */
	private static JsonNode find(JsonNode list, String key, String value, boolean required) {
		for (JsonNode element : list) {
			if ((key == null ? element : element.path(key)).asText().equals(value)) {
				return element;
			}
		}
		if (required) {
			throw new IllegalArgumentException(value + " is not offered");
		}
		return null;
	}
}
