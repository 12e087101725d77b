/*
 * Result holder for one comment page, filled through package-private fields. Until it is filled,
 * the error is "", the page count 0, the list empty and validParse false.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments: error "1" means OK; isValidParse is false when the reply could not be read.
 */
public class CommentInfo {

	String error = "";
	int maxNumCommentPages = 0;
	boolean validParse = false;
	List<Comment> commentsList = new ArrayList<Comment>();

	public List<Comment> getCommentsList() {
		return commentsList;
	}

	public String getError() {
		return error;
	}

	public int getMaxNumCommentPages() {
		return maxNumCommentPages;
	}

	public boolean isValidParse() {
		return validParse;
	}
}
