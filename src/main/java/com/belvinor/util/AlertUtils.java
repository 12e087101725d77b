/*
 * Shows short toasts, either from text or from a numeric code that MESSAGES turns into a string
 * resource name. The static methods take a context on each call, while an instance keeps one
 * context and passes it to the same static code.
 */
package com.belvinor.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts. A number is a message code: 0 a field is empty, 1 the login was refused, 2 no network, 3 the request failed.
 */
public class AlertUtils {
	// By code; codes no screen shows are null. 4 is About us' failed request, 8 a WordPress reply that can't be read,
	// 11 an RSS feed that can't be read.
	private static final String[] MESSAGES = { "alert_empty_field", "alert_login_failed", "no_network", "server_error",
			"server_error", null, null, null, "wp_article_format_error", null, null, "invaild_rss_feed" };

	/**
	 * The context that the instance methods pass on; it is set once, in the constructor.
	 */
	private final Context mContext;

	public AlertUtils(Context context) {
		mContext = context;
	}

	public static void showToast(Activity context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int message) {
		// The code indexes MESSAGES directly, so only 0 to 11 are accepted and any other code
		// throws ArrayIndexOutOfBoundsException. The name found there is turned into a resource id
		// by ALCUtils.getResourceId.
		Toast.makeText(context, ALCUtils.getResourceId("string", MESSAGES[message]), Toast.LENGTH_SHORT).show();
	}

	public static void showToastInCenter(FragmentActivity fragmentActivity, String message) {
		Toast toast = Toast.makeText(fragmentActivity, message, Toast.LENGTH_SHORT);
		// Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int message) {
		// This resolves to the static (Context, int) overload, so instance and static callers
		// share one code table.
		showToast(mContext, message);
	}
}
