package com.belvinor.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push-notification service that BaseActivity subscribes the device to. It only
 * remembers on the device which restaurant the device is subscribed to; nothing is sent anywhere
 * and no notification ever arrives.
 */
public class PushService {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
	}

	public static void subscribe(Context context, String restaurantId) {
		prefs(context).edit().putString("subscribed", restaurantId).apply();
	}

	public static void unsubscribe(Context context) {
		prefs(context).edit().remove("subscribed").apply();
	}

	public static boolean isSubscribed(Context context) {
		return prefs(context).contains("subscribed");
	}
}
