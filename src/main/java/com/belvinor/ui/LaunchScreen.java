/*
 * Turns a scanned "<type>:<id>" text into navigation: it splits at the first colon and accepts
 * only Event or Coupon tabs that the app has. It stores the trimmed id globally and then starts
 * that tab's activity. Any other text is only logged.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCUtils;

/**
 * Opens what a scanned QR code names. The code reads "<tab type>:<item id>", e.g. "Event:12" or
 * "Coupon:C101": the id becomes the scanned item id and that tab opens, which shows the item.
 */
public class LaunchScreen {

	private static final String LOGID = LaunchScreen.class.getSimpleName();
	private final FragmentActivity mActivity;

	public LaunchScreen(FragmentActivity fragmentActivity) {
		mActivity = fragmentActivity;
	}

	/**
	 * The argument i is only written to the log.
	 */
	public void processScannedResults(String qrResult, int i) {
		ALCUtils.debugLog(LOGID, "processScannedResults(" + qrResult + ", " + i + ")");
		int separator = qrResult != null ? qrResult.indexOf(':') : -1;
		// separator > 0 also rejects an empty type, so ":12" and text with no colon both give ""
		// and end at the check below.
		String tabType = separator > 0 ? qrResult.substring(0, separator) : "";
		// The type is matched ignoring case, and getRequiredTab gives null when the app has no
		// such tab.
		Tab tab = (tabType.equalsIgnoreCase("Event") || tabType.equalsIgnoreCase("Coupon")) ? NavigationUtils.getRequiredTab(tabType) : null;
		if (tab == null) {
			ALCUtils.debugLog(LOGID, "Scanned code names no event or coupon of this app: " + qrResult);
			return;
		}
		// Everything after the first colon, trimmed: "Coupon: C101 " gives "C101". It is stored
		// before the tab starts, so the opened screen can read it.
		GlobalVariables.getInstance().setScannedItemId(qrResult.substring(separator + 1).trim());
		Intent intent = new Intent(mActivity, NavigationUtils.getRequiredActivity(tab));
		intent.putExtras(NavigationUtils.getCommonBundle(tab));
		mActivity.startActivity(intent);
	}
}
