// Stand-in for the Mapbox Android SDK's IconFactory: the marker Icon of a drawable resource.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

public class IconFactory {
    private static final IconFactory instance = new IconFactory();

    public static IconFactory getInstance(Context context) {
        return instance;
    }

    public Icon fromResource(int resourceId) {
        return new Icon();
    }
}
