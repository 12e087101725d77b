package com.belvinor.parse;

import java.util.ArrayList;

public class Promotions {
    public ArrayList<PromotionInfo> getPromotionInfoList() { return null; }
}
