/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.UiSettings: the stand-in map has no buttons. */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
