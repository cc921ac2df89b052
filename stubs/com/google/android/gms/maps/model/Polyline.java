/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Polyline: a line on the map; the stand-in draws none. */
package com.google.android.gms.maps.model;

public final class Polyline {
}
