package com.belrinix.dps;


public class Card {
    public Card(String dpsBillingID) {  }
    public String getCardNumber() { return null; }
    public String getCvv() { return null; }
    public String getDPSBillingID() { return null; }
    public String getExpiryDate() { return null; }
    public boolean isRecurringPayment() { return false; }
}
