package com.belvinor.parse;

import java.util.List;

public class MenuInfo {
    public int getCurrentPage() { return 0; }
    public List<MultiTierMenu> getMultiTierMenuList() { return null; }
    public int getTotalPageCount() { return 0; }
    public boolean isUsingCart() { return false; }
}
