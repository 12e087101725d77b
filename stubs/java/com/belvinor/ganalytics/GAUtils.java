package com.belvinor.ganalytics;

import com.belvinor.util.ALCUtils;

/**
 * Stand-in for the Google Analytics tracking that the screens call. It sends nothing anywhere;
 * each page view or event only goes to the app's debug log.
 */
public class GAUtils {

	private static final String LOGID = "GAUtils";

	public static void trackPageView(String page) {
		ALCUtils.debugLog(LOGID, "page " + page);
	}

	public static void trackDetailPageView(String page, String detail) {
		ALCUtils.debugLog(LOGID, "page " + page + " / " + detail);
	}

	public static void trackEvent(String category, String action) {
		ALCUtils.debugLog(LOGID, "event " + category + " / " + action);
	}

	public static void trackDetailEvent(String category, String label, String action) {
		ALCUtils.debugLog(LOGID, "event " + category + " / " + label + " / " + action);
	}
}
