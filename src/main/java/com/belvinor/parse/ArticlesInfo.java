/*
 * Result holder for one article page, whose package-private fields a parser in this package fills.
 * The strings default to "", the page count to 0 and the list to empty, so a partly filled
 * instance never yields null.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of WordPress articles (latest, a category or a search): error "1" means OK.
 */
public class ArticlesInfo {

	String error = "", errorMessage = "", categoryId = "";
	int maximumNoPages = 0;
	List<Article> articleList = new ArrayList<Article>();

	public List<Article> getArticleList() {
		return articleList;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getMaximumNoPages() {
		return maximumNoPages;
	}
}
