package com.belvinor.rss;

import java.util.Date;

public class RssItem {
    public RssItem() {  }
    public String getContent() { return null; }
    public String getDescription() { return null; }
    public String getLink() { return null; }
    public Date getPubDate() { return null; }
    public String getThumbnail() { return null; }
    public String getTitle() { return null; }
}
