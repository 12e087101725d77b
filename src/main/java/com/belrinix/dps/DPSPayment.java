package com.belrinix.dps;

import android.app.Activity;

public class DPSPayment {
    public static void makePayment(Activity activity, String userName, String password, String amount, String currnecy, String description, String[] cardTypes) { }
}
