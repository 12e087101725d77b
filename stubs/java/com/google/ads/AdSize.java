package com.google.ads;

/**
 * Stand-in for the AdMob SDK's banner sizes (an ad service, not rebuilt here): the two sizes the
 * app names, with nothing in them.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
