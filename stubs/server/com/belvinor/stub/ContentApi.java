package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backend's content endpoints (coupons, banners, stamp cards, gallery) over stubs/data/content.json, keyed by
 * restaurant id. Image fields there name files in stubs/data/images, answered as URLs under the backend's
 * "images/". Coupon redeems and stamp cards are kept in memory per restaurant and device (udid).
 */
class ContentApi {

	/** Images in one page of the gallery. */
	static final int GALLERY_PAGE_SIZE = 4;

	static void register(final Backend b) {
		b.on("v2/coupons.php", request -> {
			JsonNode coupons = content(b, request).get("coupons");
			ObjectNode reply = Backend.JSON.createObjectNode().put("version", coupons.get("version").asText());
			ArrayNode list = reply.putArray("coupons");
			for (JsonNode coupon : coupons.get("list")) {
				list.add(withImageUrl(b, coupon.deepCopy(), "image_url"));
			}
			return reply.toString();
		});
		b.on("apis/coupon_redeem.php", request -> {
			ObjectNode redeems = content(b, request).withObjectProperty("redeems");
			String pid = request.param("pid");
			boolean known = false;
			for (JsonNode coupon : content(b, request).at("/coupons/list")) {
				known |= coupon.get("id").asText().equals(pid);
			}
			if (!known) {
				throw new Backend.Reply(404, "unknown coupon");
			}
			String key = request.param("udid") + "|" + pid;
			if (!redeems.has(key)) {
				redeems.put(key, now("yyyy-MM-dd HH:mm:ss"));
			}
			return Backend.JSON.createObjectNode().put("success", true).put("redeemed_date", redeems.get(key).asText()).toString();
		});
		b.on("v2/banners.php", request -> {
			ObjectNode reply = withImageUrl(b, content(b, request).get("banners").deepCopy(), "bg_image_url");
			ArrayNode list = reply.putArray("banners");
			for (JsonNode banner : reply.remove("list")) {
				list.add(withImageUrl(b, (ObjectNode) banner, "image_url"));
			}
			return reply.toString();
		});
		b.on("v2/branches.php", request -> {
			JsonNode branches = content(b, request).get("branches");
			ObjectNode reply = Backend.JSON.createObjectNode().put("version", branches.get("version").asText());
			ArrayNode list = reply.putArray("branches");
			for (JsonNode branch : branches.get("list")) {
				list.addObject().put("id", branch.get("id").asText()).put("name", branch.get("name").asText());
			}
			return reply.toString();
		});
		b.on("v2/stampcard.php", request -> {
			JsonNode branch = null;
			for (JsonNode each : content(b, request).at("/branches/list")) {
				branch = each.get("id").asText().equals(request.param("bid")) ? each : branch;
			}
			if (branch == null) {
				throw new Backend.Reply(404, "unknown branch");
			}
			ObjectNode cards = content(b, request).withObjectProperty("cards");
			String key = request.param("udid") + "|" + request.param("bid");
			int stamps = cards.path(key).asInt();
			int required = branch.get("stamps_required").asInt();
			String expiry = branch.get("expiry_date").asText();
			String code = request.param("code");
			// A scanned stamp code or the given passcode adds one stamp; a full card starts again.
			if (code != null) {
				if (!code.equals(branch.get("stamp_code").asText()) && !code.equals(branch.get("passcode").asText())) {
					throw new Backend.Reply(403, "wrong stamp code");
				}
				if (now("yyyy-MM-dd").compareTo(expiry) > 0) {
					throw new Backend.Reply(403, "stamp card expired");
				}
				stamps = stamps >= required ? 1 : stamps + 1;
				cards.put(key, stamps);
			}
			return Backend.JSON.createObjectNode().put("success", true).put("stamps_collected", stamps)
					.put("stamps_required", required).put("offer", branch.get("offer").asText())
					.put("valid_for_offer", stamps >= required).put("expiry_date", expiry)
					.put("server_time", now("EEE, dd MMM yyyy HH:mm:ss Z")).toString();
		});
		b.on("v2/albums.php", request -> {
			JsonNode gallery = content(b, request).get("gallery");
			ObjectNode reply = Backend.JSON.createObjectNode();
			ArrayNode list = reply.putArray("albums");
			album(b, list, "-1", "All", gallery.get("images"), null);
			for (JsonNode album : gallery.get("albums")) {
				album(b, list, album.get("id").asText(), album.get("name").asText(), gallery.get("images"), album.get("id").asText());
			}
			return reply.toString();
		});
		b.on("v2/gallery.php", request -> {
			JsonNode gallery = content(b, request).get("gallery");
			String albumId = request.param("album_id");
			String albumName = "All";
			if (albumId == null || albumId.isEmpty() || albumId.equals("-1")) {
				albumId = "-1";
			} else {
				for (JsonNode album : gallery.get("albums")) {
					albumName = album.get("id").asText().equals(albumId) ? album.get("name").asText() : albumName;
				}
			}
			ArrayNode images = Backend.JSON.createArrayNode();
			for (JsonNode image : gallery.get("images")) {
				if (albumId.equals("-1") || image.get("album").asText().equals(albumId)) {
					images.addObject().put("ThumbnailImageUrl", b.url() + "images/" + image.get("thumb").asText())
							.put("DetailImageUrl", b.url() + "images/" + image.get("detail").asText())
							.put("Description", image.get("description").asText());
				}
			}
			int page = Math.max(1, Integer.parseInt(request.param("page")));
			ObjectNode reply = Backend.JSON.createObjectNode().put("version", gallery.get("version").asText());
			ObjectNode pageNode = reply.putObject("GalleryImages").put("album_id", albumId).put("album_name", albumName)
					.put("total_images", images.size())
					.put("total_pages", (images.size() + GALLERY_PAGE_SIZE - 1) / GALLERY_PAGE_SIZE);
			ArrayNode pageImages = pageNode.putArray("image");
			for (int i = (page - 1) * GALLERY_PAGE_SIZE; i < Math.min(images.size(), page * GALLERY_PAGE_SIZE); i++) {
				pageImages.add(images.get(i));
			}
			return reply.toString();
		});
	}

	/** This restaurant's content (the restaurant must exist). */
	private static ObjectNode content(Backend b, Backend.Request request) {
		b.restaurant(request.param("rid"));
		JsonNode content = b.data("content").get(request.param("rid"));
		if (content == null) {
			throw new Backend.Reply(404, "no content");
		}
		return (ObjectNode) content;
	}

	private static void album(Backend b, ArrayNode list, String id, String name, JsonNode images, String only) {
		int count = 0;
		String thumb = "";
		for (JsonNode image : images) {
			if (only == null || image.get("album").asText().equals(only)) {
				thumb = count++ == 0 ? b.url() + "images/" + image.get("thumb").asText() : thumb;
			}
		}
		list.addObject().put("album_id", id).put("albumname", name).put("thumbnail_imgurl", thumb)
				.put("photocount", String.valueOf(count));
	}

	/** The image file name in this field turned into its URL; an empty field stays empty. */
	private static ObjectNode withImageUrl(Backend b, ObjectNode node, String field) {
		String name = node.path(field).asText();
		node.put(field, name.isEmpty() ? "" : b.url() + "images/" + name);
		return node;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
	}
}
