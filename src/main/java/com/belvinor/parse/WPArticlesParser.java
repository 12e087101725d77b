/*
 * Static helpers that turn article API replies into maps or info objects using org.json. They
 * share readArticle for the fields common to list and detail replies. Each logs a JSONException
 * through ALCUtils.debugLog before taking its failure path.
 */
package com.belvinor.parse;

import android.content.Context;

import com.belvinor.util.ALCUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the replies of the WordPress API (JSON). Every method returns null for a reply it cannot
 * read, except parseArticleCategories (an empty list) and parseArticleComments (isValidParse false).
 */
public class WPArticlesParser {

	private static final String LOGID = WPArticlesParser.class.getSimpleName();

	public static HashMap<String, String> parseArticleAddComments(String serverResponse) {
		try {
			JSONObject json = new JSONObject(serverResponse);
			HashMap<String, String> result = new HashMap<String, String>();
			// error is required, so a missing key makes the method return null; errorMessage falls
			// back to "". For example, {"error":"0"} gives error "0" and errorMessage "".
			result.put("error", json.getString("error"));
			result.put("errorMessage", json.optString("errorMessage"));
			return result;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseArticleAddComments: " + e);
			return null;
		}
	}

	public static List<HashMap<String, String>> parseArticleCategories(String cacheArticleResponse) {
		List<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
		try {
			// A bad entry in the middle of the array stops the loop. The categories before it are
			// kept and returned, and the later ones are lost.
			JSONArray array = new JSONObject(cacheArticleResponse).getJSONArray("categories");
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> category = new HashMap<String, String>();
				category.put("categoryID", array.getJSONObject(i).getString("categoryID"));
				category.put("categoryName", array.getJSONObject(i).getString("categoryName"));
				categories.add(category);
			}
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseArticleCategories: " + e);
		}
		return categories;
	}

	public static CommentInfo parseArticleComments(String serverResponse) {
		CommentInfo info = new CommentInfo();
		try {
			JSONObject json = new JSONObject(serverResponse);
			info.error = json.getString("error");
			info.maxNumCommentPages = json.optInt("pages");
			JSONArray array = json.optJSONArray("comments");
			// A missing comments array leaves commentsList empty rather than failing. An element
			// that is not an object throws and skips the validParse step, but comments added
			// before it stay in the list.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject c = array.getJSONObject(i);
				Comment comment = new Comment();
				comment.commentAuthor = c.optString("author");
				comment.commentDate = c.optString("date");
				comment.commentContent = c.optString("content");
				info.commentsList.add(comment);
			}
			// Reached only when every step above succeeded, so validParse true means the whole
			// reply was read.
			info.validParse = true;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseArticleComments: " + e);
		}
		return info;
	}

	/** Fills the article with the detail reply and returns it. */
	public static Article parseArticleDetails(String serverResponse, Article article) {
		try {
			JSONObject json = new JSONObject(serverResponse);
			// gallery is checked before readArticle runs, and guid is the first field readArticle
			// writes. So a reply missing either one returns null with the article left untouched.
			JSONArray gallery = json.getJSONArray("gallery");
			readArticle(json, article);
			article.description = json.optString("description");
			// Cleared first so a repeat call on the same article replaces the gallery instead of
			// appending to images from an earlier reply.
			article.galleryImageList.clear();
			for (int i = 0; i < gallery.length(); i++) {
				article.galleryImageList.add(gallery.getString(i));
			}
			return article;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseArticleDetails: " + e);
			return null;
		}
	}

	public static ArticlesInfo parseArticles(String serverResponse, Context context) {
		try {
			JSONObject json = new JSONObject(serverResponse);
			ArticlesInfo info = new ArticlesInfo();
			info.error = json.getString("error");
			info.errorMessage = json.optString("errorMessage");
			info.categoryId = json.optString("categoryID");
			info.maximumNoPages = json.optInt("pages");
			JSONArray array = json.optJSONArray("articles");
			// Any article lacking guid throws, and the whole method returns null rather than just
			// dropping that article.
			for (int i = 0; array != null && i < array.length(); i++) {
				info.articleList.add(readArticle(array.getJSONObject(i), new Article()));
			}
			return info;
		} catch (JSONException e) {
			ALCUtils.debugLog(LOGID, "parseArticles: " + e);
			return null;
		}
	}

	/**
	 * Writes into the given article and returns it, so callers can pass a fresh Article or one
	 * they already hold. guid is the only required key.
	 */
	private static Article readArticle(JSONObject json, Article article) throws JSONException {
		article.guid = json.getString("guid");
		article.title = json.optString("title");
		article.synopsis = json.optString("synopsis");
		article.pubDate = json.optString("pubDate");
		article.webLink = json.optString("link");
		article.featureImageSmall = json.optString("thumbnail");
		article.featureImageBig = json.optString("image");
		article.commentCount = json.optInt("comment_count");
		return article;
	}
}
