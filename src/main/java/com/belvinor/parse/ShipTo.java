package com.belvinor.parse;


public class ShipTo {
    public ShipTo() {  }
    public String getAddress() { return null; }
    public String getEmail() { return null; }
    public String getFirstName() { return null; }
    public double getLa() { return 0d; }
    public String getLastName() { return null; }
    public double getLo() { return 0d; }
    public String getPhone() { return null; }
    public void setAddress(String str) { }
    public void setEmail(String str) { }
    public void setFirstName(String str) { }
    public void setLa(double latitude) { }
    public void setLastName(String str) { }
    public void setLo(double longitude) { }
    public void setPhone(String str) { }
}
