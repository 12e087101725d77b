package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/** Stand-in for the Maps SDK's MapsInitializer (the map SDK can't be had): the plain map needs no set-up. */
public class MapsInitializer {
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
