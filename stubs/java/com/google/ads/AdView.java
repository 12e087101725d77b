package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdMob SDK's banner view (an ad service, not rebuilt here): a plain empty view
 * that asks no ad server and shows no ad.
 */
public class AdView extends RelativeLayout {

	/**
	 * Ignores size and unit id, unlike AdMob's.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Loads nothing: the stand-in shows no ad. */
	public void loadAd(AdRequest adRequest) {
	}
}
