package com.belvinor.parse;

import java.util.List;

public class ArticlesInfo {
    public List<Article> getArticleList() { return null; }
    public String getCategoryId() { return null; }
    public String getError() { return null; }
    public String getErrorMessage() { return null; }
    public int getMaximumNoPages() { return 0; }
}
