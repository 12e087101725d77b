package com.belvinor.parse;

import android.content.Context;
import java.util.HashMap;
import java.util.List;

public class WPArticlesParser {
    public static HashMap<String,String> parseArticleAddComments(String loginJson) { return null; }
    public static List<HashMap<String,String>> parseArticleCategories(String cacheArticleResponse) { return null; }
    public static CommentInfo parseArticleComments(String serverResponse) { return null; }
    public static Article parseArticleDetails(String serverResponse, Article article) { return null; }
    public static ArticlesInfo parseArticles(String serverResponse, Context context) { return null; }
}
