package com.belrinix.dps;

import java.io.Serializable;

public class DPSCard implements Serializable {
    public String getCardName() { return null; }
    public String getCardNumber() { return null; }
    public String getDPSBillingID() { return null; }
}
