/*
 * Stand-in for Google Maps v1 (com.google.android.maps.MyLocationOverlay), which can't be had here:
 * shows neither the location nor the compass; it draws nothing.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
