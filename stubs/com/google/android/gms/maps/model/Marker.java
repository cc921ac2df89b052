/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Marker: keeps its position and title. */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng _position;
	private final String _title;

	public Marker(MarkerOptions o) {
		_position = o._position;
		_title = o._title;
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public void setAnchor(float u, float v) {
	}

	public LatLng getPosition() {
		return _position;
	}

	public String getTitle() {
		return _title;
	}
}
