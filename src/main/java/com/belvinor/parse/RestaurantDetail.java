package com.belvinor.parse;

import java.util.ArrayList;

public class RestaurantDetail {
    public String getDistanceUnit() { return null; }
    public ArrayList<Restaurant> getRestaurantList() { return null; }
}
