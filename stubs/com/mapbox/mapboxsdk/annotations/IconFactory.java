// Stand-in for the Mapbox Android SDK's IconFactory: decodes a drawable resource into a marker Icon.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

public class IconFactory {
    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public Icon fromResource(int resourceId) {
        return new Icon(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
