package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult (a device service that can't be had). */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
