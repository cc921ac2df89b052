/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.BitmapDescriptor: the icon asked for. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** Drawable resource id, 0 for a default marker. */
	public final int resourceId;
	/** Hue of a default marker. */
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
