/*
 * Freestyle home screen, which sets its flag and header image and opens the slide menu on a fresh
 * start.
 */
package com.belvinor.ui;

import android.os.Bundle;

/**
 * Home of the "freestyle" interface: the restaurant's header image, with every tab in the left
 * slide menu. It stays at the bottom of the stack; the tab screens open above it.
 */
public class FreestyleActivity extends BelviNorTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag already holds while the base class sets up the
		// screen.
		isFreestyleActivity = true;
		super.onCreate(savedInstanceState);
		showHeaderImage(true);
		// Only on a first start; a screen rebuilt from saved state keeps its menu closed.
		if (savedInstanceState == null) {
			slideMenuToggle();
		}
	}
}
