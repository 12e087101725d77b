package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static Dialog getErrorDialog(int resultCode, Activity activity, int i) { return null; }
    public static int isGooglePlayServicesAvailable(Context context) { return 0; }
    public static boolean isUserRecoverableError(int resultCode) { return false; }
}
