package com.belvinor.rss;

import java.util.ArrayList;

public class RssFeed {
    public ArrayList<RssItem> getRssItems() { return null; }
}
