// Stand-in for the Mapbox Android SDK's marker Icon: nothing is drawn here.
package com.mapbox.mapboxsdk.annotations;

public class Icon {
    Icon() {
    }
}
