/*
 * Immutable holder filled by parseAboutResponse from the reply's "version" and "url"; optString
 * makes a missing field "".
 */
package com.belvinor.parse;

/**
 * The about-us reply of v2/aboutus.php: the page version (a change makes the app fetch the page again) and the
 * absolute URL of the page ("" when the restaurant has none).
 */
public class AboutUs {

	private final String version;
	private final String aboutURL;

	public AboutUs(String version, String aboutURL) {
		this.version = version;
		this.aboutURL = aboutURL;
	}

	public String getVersion() {
		return version;
	}

	public String getAboutURL() {
		return aboutURL;
	}
}
