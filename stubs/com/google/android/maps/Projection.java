/*
 * Stand-in for Google Maps v1 (com.google.android.maps.Projection), which can't be had here:
 * a flat projection around the map's centre, 256 * 2^zoom pixels for 360 degrees.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView _map;

	Projection(MapView map) {
		_map = map;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, _map.getZoomLevel()));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = _map.getMapCenter();
		double d = degreesPerPixel();
		out.x = (int) Math.round(_map.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) / 1E6 / d);
		out.y = (int) Math.round(_map.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) / 1E6 / d);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = _map.getMapCenter();
		double d = degreesPerPixel();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() + (_map.getHeight() / 2.0 - y) * d * 1E6),
				(int) Math.round(c.getLongitudeE6() + (x - _map.getWidth() / 2.0) * d * 1E6));
	}
}
