/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.MarkerOptions. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng _position;
	String _title, _snippet;
	boolean _draggable;
	float _anchorU = 0.5f, _anchorV = 1f;
	BitmapDescriptor _icon;

	public MarkerOptions position(LatLng position) {
		_position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		_title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		_snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		_draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		_anchorU = u;
		_anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		_icon = icon;
		return this;
	}
}
