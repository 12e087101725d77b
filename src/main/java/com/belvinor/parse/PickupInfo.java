package com.belvinor.parse;


public class PickupInfo {
    public PickupInfo() {  }
    public void setTime(String str) { }
}
