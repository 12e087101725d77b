package com.google.android.gms.common;


public class GooglePlayServicesNotAvailableException extends Exception {
}
