/*
 * Jackson bean for a pickup branch. The id, name and coordinates come from the reply through field
 * visibility ANY; distance and its text stay 0 and null until app code sets them.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A branch where an order can be picked up; the distance is set from the current location.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Branches {

	private String id;
	private String name;
	private double latitude;
	private double longitude;
	private double distance;
	private String distanceWithUnit;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDistanceWithUnit() {
		return distanceWithUnit;
	}

	public void setDistanceWithUnit(String distanceWithUnit) {
		this.distanceWithUnit = distanceWithUnit;
	}
}
