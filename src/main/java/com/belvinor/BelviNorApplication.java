/*
 * Hands the application object to ALCUtils in onCreate, which runs before any activity is created,
 * so the static helpers can reach the context from the start.
 */
package com.belvinor;

import android.app.Application;

import com.belvinor.util.ALCUtils;

/**
 * Gives the static helpers (ALCUtils, the file caches) the application context before the first screen opens.
 */
public class BelviNorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ALCUtils.setContext(this);
	}
}
