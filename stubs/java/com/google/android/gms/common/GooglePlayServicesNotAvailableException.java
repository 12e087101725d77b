package com.google.android.gms.common;

/** Stand-in for Play services' GooglePlayServicesNotAvailableException (a device service that can't be had); the stand-ins never throw it. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
