// Stand-in for the Mapbox Android SDK's MarkerView (a view-backed marker); drawn by no renderer here.
package com.mapbox.mapboxsdk.annotations;

public class MarkerView extends Marker {
    MarkerView(MarkerViewOptions options) {
        super(options.position);
    }
}
