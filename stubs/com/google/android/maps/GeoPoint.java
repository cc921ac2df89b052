/*
 * Stand-in for Google Maps v1 (com.google.android.maps.GeoPoint), which can't be had here:
 * a point in micro-degrees.
 */
package com.google.android.maps;

public class GeoPoint {

	private final int _latE6, _lngE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		_latE6 = latitudeE6;
		_lngE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return _latE6;
	}

	public int getLongitudeE6() {
		return _lngE6;
	}
}
