package com.belvinor.rss;

import java.io.IOException;
import java.net.MalformedURLException;
import org.xml.sax.SAXException;

public class RssReader {
    public static RssFeed read(String serverResponse) throws MalformedURLException, SAXException, IOException { return null; }
}
