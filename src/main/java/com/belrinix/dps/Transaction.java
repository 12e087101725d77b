package com.belrinix.dps;


public class Transaction {
    public Transaction(String amount, String currency, String description, String userName, String password) {  }
    public String getAmount() { return null; }
    public String getCurrnecy() { return null; }
    public String getDescription() { return null; }
    public String getPassword() { return null; }
    public String getUserName() { return null; }
}
