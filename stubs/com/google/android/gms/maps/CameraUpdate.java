/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.CameraUpdate: what a camera move asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final CameraPosition _position;
	final LatLng _target;
	final float _zoom; // NaN: keep the zoom
	final LatLngBounds _bounds;

	CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds) {
		_position = position;
		_target = target;
		_zoom = zoom;
		_bounds = bounds;
	}
}
