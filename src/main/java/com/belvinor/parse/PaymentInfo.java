package com.belvinor.parse;


public class PaymentInfo {
    public String getConfirmUrl() { return null; }
    public String getJudoID() { return null; }
    public String getJudoSECRET() { return null; }
    public String getJudoTOKEN() { return null; }
    public String getPaypalAccount() { return null; }
    public String getPaypalClientId() { return null; }
}
