package com.belvinor.parse;


public class Branch {
    public String getBranchID() { return null; }
    public String getBranchName() { return null; }
    public StampInfo getStampInfo() { return null; }
    public void setStampInfo(StampInfo stampInfo) { }
}
