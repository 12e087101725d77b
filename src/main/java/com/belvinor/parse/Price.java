package com.belvinor.parse;


public class Price {
    public String getName() { return null; }
    public double getPrice() { return 0d; }
}
