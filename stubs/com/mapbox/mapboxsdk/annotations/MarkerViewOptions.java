// Stand-in for the Mapbox Android SDK's MarkerViewOptions: the builder of a MarkerView.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerViewOptions {
    LatLng position;

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Unlike Mapbox, anchor, flat and icon are ignored in this stub.
     */
    public MarkerViewOptions anchor(float u, float v) {
        return this;
    }

    public MarkerViewOptions flat(boolean flat) {
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        return this;
    }

    public MarkerView getMarker() {
        return new MarkerView(this);
    }
}
