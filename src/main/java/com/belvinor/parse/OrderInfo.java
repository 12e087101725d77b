package com.belvinor.parse;


public class OrderInfo {
    public String getBranchAddress() { return null; }
    public String getBranchName() { return null; }
    public String getComment() { return null; }
    public String getCurrencyCode() { return null; }
    public String getDeliveryType() { return null; }
    public String getItemCount() { return null; }
    public long getOrderDatetime() { return 0; }
    public String getOrderNumber() { return null; }
    public String getPaymentMethod() { return null; }
    public long getPickupDateTime() { return 0; }
    public String getQRCode() { return null; }
    public String getShippingAddress() { return null; }
    public String getStatus() { return null; }
    public String getTotalPrice() { return null; }
}
