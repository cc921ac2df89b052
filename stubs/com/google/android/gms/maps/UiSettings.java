/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.UiSettings: keeps the flag set. */
package com.google.android.gms.maps;

public final class UiSettings {

	boolean _myLocationButtonEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		_myLocationButtonEnabled = enabled;
	}
}
