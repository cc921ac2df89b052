/*
 * Turns location fixes from the GPS and network providers into one LiveData stream that a screen
 * can observe. The constructor takes the LocationManager from the given activity.
 * startLocationUpdate registers a single listener with both providers, and each fix from either
 * provider replaces the LiveData value, so observers see whichever provider reported last.
 * stopLocationUpdate unregisters that listener from both providers in one call.
 */
package com.beldelio.navigationlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Live GPS fixes for a screen: the GPS and network providers' locations as LiveData.
 */
public class GpsHelper {

    private final LocationManager locationManager;
    private final MutableLiveData<Location> liveLocation = new MutableLiveData<>();

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // setValue must run on the main thread; this holds when startLocationUpdate is called
            // from the main thread, because the listener is then called on that thread's looper.
            liveLocation.setValue(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GpsHelper(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public LiveData<Location> getLiveLocation() {
        return liveLocation;
    }

    public void startLocationUpdate() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Asks for at most one update per 1000 ms with no minimum distance. Registering the
            // same listener for both providers is what lets the single removeUpdates in
            // stopLocationUpdate clear both.
            locationManager.requestLocationUpdates(provider, 1000, 0, listener);
        }
    }

    public void stopLocationUpdate() {
        locationManager.removeUpdates(listener);
    }
}
