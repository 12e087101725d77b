package com.belvinor.parse;


public class BillingInfo {
    public BillingInfo() {  }
    public String getAddress() { return null; }
    public String getEmail() { return null; }
    public String getFirstName() { return null; }
    public String getLastName() { return null; }
    public String getPhone() { return null; }
    public void setAddress(String str) { }
    public void setEmail(String str) { }
    public void setFirstName(String str) { }
    public void setLastName(String str) { }
    public void setPhone(String str) { }
}
