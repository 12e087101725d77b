package com.belvinor.parse;


public class ShippingInfo {
    public ShippingInfo() {  }
    public ShippingFee getShippingFee() { return null; }
    public ShipTo getShipTo() { return null; }
    public void setShippingFee(ShippingFee shippingFee) { }
    public void setShipTo(ShipTo shipTo) { }
}
