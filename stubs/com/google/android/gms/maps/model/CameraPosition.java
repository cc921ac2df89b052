/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.CameraPosition and its Builder. */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private LatLng _target;
		private float _zoom;

		public Builder target(LatLng target) {
			_target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			_zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			// The tilt is dropped in this stub; Google Maps keeps it in the built position.
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(_target, _zoom);
		}
	}
}
