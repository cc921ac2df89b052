/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.MarkerOptions. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng _position;
	String _title;

	public MarkerOptions position(LatLng position) {
		_position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		_title = title;
		return this;
	}

	/**
	 * Unlike Google Maps, snippet, draggable, anchor and icon are ignored here.
	 */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
