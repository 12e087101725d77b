/*
 * The package-private fields all start as "" and are filled by a parser in this package; the
 * getters only read them.
 */
package com.belvinor.parse;

/**
 * One comment of an article (or one guest-book entry): author, date "yyyy-MM-dd HH:mm" and text.
 */
public class Comment {

	String commentAuthor = "", commentContent = "", commentDate = "";

	public String getCommentAuthor() {
		return commentAuthor;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getCommentDate() {
		return commentDate;
	}
}
