package com.belvinor.parse;


public class ShippingFee {
    public String getCaption() { return null; }
    public double getFee() { return 0d; }
}
