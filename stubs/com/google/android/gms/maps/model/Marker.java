/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Marker: keeps what it was given. */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng _position;
	private final String _title, _snippet;
	private BitmapDescriptor _icon;
	private float _anchorU, _anchorV;

	public Marker(MarkerOptions o) {
		_position = o._position;
		_title = o._title;
		_snippet = o._snippet;
		_icon = o._icon;
		_anchorU = o._anchorU;
		_anchorV = o._anchorV;
	}

	public void setIcon(BitmapDescriptor icon) {
		_icon = icon;
	}

	public void setAnchor(float u, float v) {
		_anchorU = u;
		_anchorV = v;
	}

	public LatLng getPosition() {
		return _position;
	}

	public String getTitle() {
		return _title;
	}

	public String getSnippet() {
		return _snippet;
	}

	/** For tests: the icon shown. */
	public BitmapDescriptor getIcon() {
		return _icon;
	}
}
