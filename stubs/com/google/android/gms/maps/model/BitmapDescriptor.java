/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.BitmapDescriptor: an icon; the stand-in map draws none. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
