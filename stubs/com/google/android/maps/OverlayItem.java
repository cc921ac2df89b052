/*
 * Stand-in for Google Maps v1 (com.google.android.maps.OverlayItem), which can't be had here:
 * a marker at a point, with its title and snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	public OverlayItem(GeoPoint point, String title, String snippet) {
	}
}
