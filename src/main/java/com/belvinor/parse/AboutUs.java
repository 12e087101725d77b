package com.belvinor.parse;


public class AboutUs {
    public String getAboutURL() { return null; }
    public String getVersion() { return null; }
}
