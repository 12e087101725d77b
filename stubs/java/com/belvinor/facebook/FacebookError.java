package com.belvinor.facebook;

/** Stand-in for the Facebook request error: why a Facebook request failed (see FacebookShare). */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
