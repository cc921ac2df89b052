// Stand-in for the Mapbox Android SDK's CameraUpdateFactory.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
