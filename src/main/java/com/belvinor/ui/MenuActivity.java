/*
 * Root screen of the menu or directory tab. It fills the intent extras that SubMenuActivity
 * expects and lets it build the list for the top category. Afterwards it marks itself as a root
 * screen.
 */
package com.belvinor.ui;

import android.os.Bundle;

/**
 * Root screen of a "Menu" or "Directory" tab: the top level of the restaurant's menu or directory
 * (category "0"), listed, searched, paged and opened as {@link SubMenuActivity} does for a
 * category, but as the tab's root screen.
 */
public class MenuActivity extends SubMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tab is started with only its name and type; the top level is category "0".
		getIntent().putExtra("sub_menu_type", SubMenuType.NORMAL);
		getIntent().putExtra("menu_cat_id", "0");
		// The extras above are written first, so they are already in the intent when
		// SubMenuActivity's onCreate reads its setup.
		super.onCreate(savedInstanceState);
		// SubMenuActivity set it up as an inner screen; as a root, BaseActivity shows its slide
		// button or tab bar on resume, and the slide menu opens by touch outside the tabs layout.
		isRootActivity = true;
		if (!getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			enableSlidingMenu();
		}
	}
}
