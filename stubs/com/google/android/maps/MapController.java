/*
 * Stand-in for Google Maps v1 (com.google.android.maps.MapController), which can't be had here:
 * moves the MapView's centre and sets its zoom, without animation.
 */
package com.google.android.maps;

public class MapController {

	private final MapView _map;

	MapController(MapView map) {
		_map = map;
	}

	public void animateTo(GeoPoint point) {
		_map.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return _map.setZoom(zoomLevel);
	}
}
