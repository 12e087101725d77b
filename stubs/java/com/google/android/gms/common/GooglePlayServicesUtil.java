package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** Stand-in for Play services' GooglePlayServicesUtil (a device service that can't be had): the stand-ins are always there. */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int resultCode) {
		// Always false; Play services says true for user-resolvable codes.
		return false;
	}

	public static Dialog getErrorDialog(int resultCode, Activity activity, int requestCode) {
		return null;
	}
}
