package com.judopay.android.api.action;

import android.content.Context;

/** Stand-in for the Judo payments SDK set-up (a billing service that can't be had): it keeps no keys and signs in nowhere. */
public class JudoPayments {
	public static void init(Context ctx, String apiToken, String apiSecret, String judoID, int serverID) {
	}
}
