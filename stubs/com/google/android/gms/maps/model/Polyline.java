/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Polyline: keeps its points and colour. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> _points;
	private final int _color;

	public Polyline(PolylineOptions o) {
		_points = new ArrayList<LatLng>(o._points);
		_color = o._color;
	}

	public List<LatLng> getPoints() {
		return _points;
	}

	public int getColor() {
		return _color;
	}
}
