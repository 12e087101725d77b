package com.belvinor.parse;


public class Options {
    public Options() {  }
    public String getName() { return null; }
    public double getPrice() { return 0d; }
    public void setName(String name) { }
    public void setPrice(double price) { }
}
