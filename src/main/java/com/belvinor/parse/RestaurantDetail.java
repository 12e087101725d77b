/*
 * Holds a list of branches and a distance unit label that starts as "Km" until the setter replaces
 * it. Callers add branches through the live list the getter returns.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * The restaurant's branches (contact reply) and the unit their distances are shown in.
 */
public class RestaurantDetail {

	private String distanceUnit = "Km";
	private ArrayList<Restaurant> restaurantList = new ArrayList<Restaurant>();

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public ArrayList<Restaurant> getRestaurantList() {
		return restaurantList;
	}
}
