package com.belvinor.parse;

import java.util.ArrayList;

public class LinksInfo {
    public ArrayList<Tab> getLinksList() { return null; }
}
