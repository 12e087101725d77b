package com.belvinor.parse;

import java.util.List;

public class PriceInfo {
    public String getCaption() { return null; }
    public List<Price> getPriceList() { return null; }
    public String getType() { return null; }
}
