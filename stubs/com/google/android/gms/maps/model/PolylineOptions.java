/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.PolylineOptions. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> _points = new ArrayList<LatLng>();
	int _color = 0xff000000;

	public PolylineOptions add(LatLng point) {
		_points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		_color = color;
		return this;
	}
}
