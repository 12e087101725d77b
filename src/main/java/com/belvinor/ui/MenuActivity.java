package com.belvinor.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Root screen of a "Menu" or "Directory" tab: the top level of the restaurant's menu or directory
 * (category "0"), listed, searched, paged and opened as {@link SubMenuActivity} does for a
 * category, but as the tab's root, with the tab bar and the slide menu button.
 */
public class MenuActivity extends SubMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tab is started with only its name and type; the top level is category "0".
		getIntent().putExtra("sub_menu_type", SubMenuType.NORMAL);
		getIntent().putExtra("menu_cat_id", "0");
		super.onCreate(savedInstanceState);
		isRootActivity = true;
		headerLeftSlideBtn.setVisibility(View.VISIBLE);
		getTabBarView().setVisibility(View.VISIBLE);
	}
}
