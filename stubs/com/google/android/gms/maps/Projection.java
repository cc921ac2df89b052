/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.Projection: screen point to
 * position on a Web Mercator map of 256 px tiles around the camera target at the map view's centre.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition _camera;
	private final int _width, _height;

	Projection(CameraPosition camera, int width, int height) {
		_camera = camera;
		_width = width;
		_height = height;
	}

	/**
	 * Ignores bearing and tilt, which the library's projection takes into account.
	 */
	public LatLng fromScreenLocation(Point point) {
		double scale = 256 * Math.pow(2, _camera.zoom);
		double siny = Math.sin(Math.toRadians(_camera.target.latitude));
		double x = (_camera.target.longitude + 180) / 360 * scale + point.x - _width / 2.0;
		double y = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * scale + point.y - _height / 2.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
		return new LatLng(lat, x / scale * 360 - 180);
	}
}
