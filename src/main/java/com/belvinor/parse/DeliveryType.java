package com.belvinor.parse;


public class DeliveryType {
    public String getName() { return null; }
    public String getType() { return null; }
}
