/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.PolylineOptions. */
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions add(LatLng point) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
