package com.belvinor.parse;

import java.util.List;

public class RSSInfo {
    public List<Rss> getRssList() { return null; }
}
