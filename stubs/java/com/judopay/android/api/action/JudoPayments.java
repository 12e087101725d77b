package com.judopay.android.api.action;

import android.content.Context;

public class JudoPayments {
    public static void init(Context ctx, String apiToken, String apiSecret, String judoID, int serverID) { }
}
