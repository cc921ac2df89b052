/*
 * Stand-in for Google Maps v1 (com.google.android.maps.OverlayItem), which can't be had here:
 * a marker's point, title and snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint _point;
	private final String _title, _snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		_point = point;
		_title = title;
		_snippet = snippet;
	}

	public GeoPoint getPoint() {
		return _point;
	}

	public String getTitle() {
		return _title;
	}

	public String getSnippet() {
		return _snippet;
	}
}
