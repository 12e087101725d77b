package com.belvinor.parse;


public class Branches {
    public double getDistance() { return 0d; }
    public String getDistanceWithUnit() { return null; }
    public String getId() { return null; }
    public double getLatitude() { return 0d; }
    public double getLongitude() { return 0d; }
    public String getName() { return null; }
    public void setDistance(double dist) { }
    public void setDistanceWithUnit(String str) { }
}
