/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.MapsInitializer: nothing to set up
 * for the stand-in map; declares the exception PlacePlannerActivity catches.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
