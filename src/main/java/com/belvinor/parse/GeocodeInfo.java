package com.belvinor.parse;


public class GeocodeInfo {
    public String getFormattedAddress() { return null; }
    public double getLat() { return 0d; }
    public double getLng() { return 0d; }
    public String getStatus() { return null; }
}
