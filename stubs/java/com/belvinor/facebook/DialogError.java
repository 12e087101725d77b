package com.belvinor.facebook;

/** Stand-in for the Facebook dialog error: why a Facebook dialog failed (see FacebookShare). */
public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
