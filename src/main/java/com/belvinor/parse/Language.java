package com.belvinor.parse;


public class Language {
    public String getLabel_address() { return null; }
    public String getLabel_branch() { return null; }
    public String getLabel_items() { return null; }
    public String getLabel_order_no() { return null; }
    public String getLabel_payment() { return null; }
    public String getLabel_status() { return null; }
    public String getLabel_total() { return null; }
}
