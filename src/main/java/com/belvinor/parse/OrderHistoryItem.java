package com.belvinor.parse;


public class OrderHistoryItem {
    public String getOrderNumber() { return null; }
}
