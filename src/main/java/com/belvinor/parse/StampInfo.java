package com.belvinor.parse;


public class StampInfo {
    public boolean getSuccess() { return false; }
    public void setIsValidForOffer(boolean flag) { }
    public void setStampCollected(int i) { }
}
