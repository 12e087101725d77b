package com.belrinix.dps;


public class DPSPxPost {
    public DPSPxPost(String userName, String password) {  }
    public DPSPxPost.DPSOptionalElementHelper createNewOptionalElementHelper() { return null; }
    public DPSPxPost.DPSResponse sendHttpPost(DPSPxPost.DPSOptionalElementHelper helper) { return null; }

    public static class DPSResponse {
        public String getHelpText() { return null; }
        public String getRawXml() { return null; }
        public boolean isSuccess() { return false; }
    }

    public static class DPSOptionalElementHelper {
        public void addAmount(String amount) { }
        public void addCardNumber(String cardNumber) { }
        public void addCurrency(String currnecy) { }
        public void addCvc2(String cvv) { }
        public void addCvc2Presence(int i) { }
        public void addDPSBillingID(String dpsBillingID) { }
        public void addEnableAddBillCard(int i) { }
        public void addExpireyDate(String expiryDate) { }
        public void addMerchantReference(String description) { }
        public void addTxnType(String str) { }
    }
}
