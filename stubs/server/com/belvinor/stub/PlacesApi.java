/*
 * Every handler goes through on(), which turns the returned JSON into the reply text. list()
 * deep-copies the restaurant's array, but article() returns the stored node itself. So
 * post_comment's insert at index 0 changes what later comments pages and listed()'s comment_count
 * show. Article and comment pages count from 1, and a page out of range gives an empty list rather
 * than a refusal.
 */
package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Endpoints of the notification history, links, branches (contact), guest book and WordPress
 * screens, from stubs/data/places.json and stubs/data/wordpress.json (keyed by restaurant id). The
 * WordPress API that v2/wordpress.php names is served by this stand-in too, under "wp/": article
 * pages (latest, by category, search), article detail, comment pages and posting a comment, which is
 * kept in memory and listed first after.
 */
class PlacesApi {

	static final int ARTICLES_PER_PAGE = 3, COMMENTS_PER_PAGE = 3;

	static void register(Backend b) {
		on(b, "v2/notification_history.php", r -> list(b, r, "notifications"));
		on(b, "v2/links.php", r -> list(b, r, "links"));
		on(b, "v2/contact.php", r -> {
			ObjectNode reply = list(b, r, "branches");
			reply.put("distance_unit", b.data("places").path(r.param("rid")).path("distance_unit").asText("Km"));
			return reply;
		});
		on(b, "v2/guestbook.php", r -> comments((ArrayNode) list(b, r, "guestbook").get("guestbook"), 1, Integer.MAX_VALUE));
		on(b, "v2/wordpress.php", r -> {
			String rid = r.param("rid");
			b.restaurant(rid);
			ObjectNode api = Backend.JSON.createObjectNode();
			boolean hasBlog = b.data("wordpress").has(rid);
			api.put("server", hasBlog ? b.url() + "wp/" : "");
			api.put("latest", "latest.php?rid=" + rid + "&page=%d");
			api.put("articles", "articles.php?rid=" + rid + "&cat=%s&page=%d");
			api.put("search", "search.php?rid=" + rid + "&s=%s&page=%d");
			api.put("article_detail", "article.php?rid=" + rid + "&guid=%s");
			api.put("comments", "comments.php?rid=" + rid + "&guid=%s&page=%d");
			api.put("post_comment", "post_comment.php?rid=" + rid);
			return api;
		});
		on(b, "wp/latest.php", r -> articles(b, r, null, null, "_LATEST_ARTICLES_"));
		on(b, "wp/articles.php", r -> articles(b, r, r.param("cat"), null, r.param("cat")));
		on(b, "wp/search.php", r -> articles(b, r, null, r.param("s").toLowerCase(Locale.ENGLISH), ""));
		on(b, "wp/article.php", r -> {
			ObjectNode stored = article(b, r.param("rid"), r.param("guid")), article = listed(b, stored);
			ArrayNode gallery = article.putArray("gallery");
			for (JsonNode image : stored.get("gallery")) {
				gallery.add(b.url() + image.asText());
			}
			return article;
		});
		// An article without comments answers error "0", which the comments screen takes as "no comments".
		on(b, "wp/comments.php", r -> {
			ArrayNode all = (ArrayNode) article(b, r.param("rid"), r.param("guid")).get("comments");
			return comments(all, Integer.parseInt(r.param("page")), COMMENTS_PER_PAGE).put("error", all.size() == 0 ? "0" : "1");
		});
		on(b, "wp/post_comment.php", r -> {
			ObjectNode reply = Backend.JSON.createObjectNode();
			for (String field : new String[] { "aid", "author", "email", "body" }) {
				if (r.param(field) == null || r.param(field).trim().isEmpty()) {
					return reply.put("error", "1").put("errorMessage", "Missing " + field);
				}
			}
			ObjectNode comment = ((ArrayNode) article(b, r.param("rid"), r.param("aid")).get("comments")).insertObject(0);
			comment.put("author", r.param("author")).put("content", r.param("body"))
					.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
			return reply.put("error", "0").put("errorMessage", "Your comment has been posted");
		});
	}

	interface Json {
		JsonNode handle(Backend.Request request) throws Exception;
	}

	private static void on(Backend b, String path, Json endpoint) {
		b.on(path, r -> endpoint.handle(r).toString());
	}

	/** {"version", KEY: [...]} of the restaurant, an empty list when it has none. */
	private static ObjectNode list(Backend b, Backend.Request r, String key) {
		b.restaurant(r.param("rid"));
		JsonNode places = b.data("places").path(r.param("rid"));
		ObjectNode reply = Backend.JSON.createObjectNode();
		reply.put("version", places.path("version").asText("0"));
		reply.set(key, places.has(key) ? places.get(key).deepCopy() : Backend.JSON.createArrayNode());
		return reply;
	}

	private static ObjectNode comments(ArrayNode all, int page, int perPage) {
		ObjectNode reply = Backend.JSON.createObjectNode().put("error", "1");
		reply.put("pages", (all.size() + perPage - 1) / perPage);
		ArrayNode rows = reply.putArray("comments");
		for (int i = (page - 1) * perPage; i >= 0 && i < all.size() && i < (long) page * perPage; i++) {
			rows.add(all.get(i));
		}
		return reply;
	}

	private static JsonNode blog(Backend b, String rid) {
		JsonNode blog = b.data("wordpress").get(rid);
		if (blog == null) {
			throw new Backend.Reply(404, "no blog");
		}
		return blog;
	}

	private static ObjectNode article(Backend b, String rid, String guid) {
		for (JsonNode article : blog(b, rid).get("articles")) {
			if (article.get("guid").asText().equals(guid)) {
				return (ObjectNode) article;
			}
		}
		throw new Backend.Reply(404, "no article " + guid);
	}

	/** A copy of the article with its comment count for its comments and URLs on this server for its images. */
	private static ObjectNode listed(Backend b, JsonNode article) {
		ObjectNode copy = article.deepCopy();
		copy.put("comment_count", copy.remove("comments").size());
		for (String image : new String[] { "thumbnail", "image" }) {
			if (!copy.get(image).asText().isEmpty()) {
				copy.put(image, b.url() + copy.get(image).asText());
			}
		}
		return copy;
	}

	/** One page of the articles of a category (all when null) whose text holds the search word (any when null). */
	private static ObjectNode articles(Backend b, Backend.Request r, String category, String word, String categoryID) {
		JsonNode blog = blog(b, r.param("rid"));
		ObjectNode reply = Backend.JSON.createObjectNode();
		reply.set("categories", blog.get("categories"));
		if (category != null && !blog.findValuesAsText("categoryID").contains(category)) {
			return reply.put("error", "0").put("errorMessage", "Category not found");
		}
		ArrayNode found = Backend.JSON.createArrayNode();
		for (JsonNode article : blog.get("articles")) {
			String text = (article.get("title").asText() + " " + article.get("description").asText()).toLowerCase(Locale.ENGLISH);
			if ((category == null || category.equals(article.get("category").asText())) && (word == null || text.contains(word))) {
				ObjectNode row = listed(b, article);
				row.remove("description");
				row.remove("gallery");
				found.add(row);
			}
		}
		int page = Integer.parseInt(r.param("page"));
		reply.put("error", "1").put("categoryID", categoryID).put("pages", (found.size() + ARTICLES_PER_PAGE - 1) / ARTICLES_PER_PAGE);
		ArrayNode rows = reply.putArray("articles");
		for (int i = (page - 1) * ARTICLES_PER_PAGE; i >= 0 && i < found.size() && i < page * ARTICLES_PER_PAGE; i++) {
			rows.add(found.get(i));
		}
		return reply;
	}
}
