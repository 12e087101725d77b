package com.belvinor.facebook;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Facebook SDK's session store (Facebook sign-in can't be had here): the session that would be
 * kept in the app's preferences; clear() forgets it.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";

	public static void clear(Activity activity) {
		activity.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
