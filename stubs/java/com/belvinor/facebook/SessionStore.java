package com.belvinor.facebook;

import android.app.Activity;

public class SessionStore {
    public static void clear(Activity activity) { }
}
