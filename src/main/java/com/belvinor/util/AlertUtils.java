package com.belvinor.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class AlertUtils {
    public static void showToast(Activity context, String message) { }
    public static void showToast(Context context, int message) { }
    public static void showToastInCenter(FragmentActivity fragmentActivity, String str) { }
    public void showToast(String str) { }
    public void showToast(int i) { }
}
