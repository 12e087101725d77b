package com.belvinor.parse;

import java.util.List;

public class ProductOptions {
    public ProductOptions() {  }
    public List<Addon> getAddonList() { return null; }
    public String getNote() { return null; }
    public PriceInfo getPriceInfo() { return null; }
}
