package com.belvinor.parse;


public class Rss {
    public String getId() { return null; }
    public String getTitle() { return null; }
    public String getUrl() { return null; }
}
