/*
 * Keeps the newest device position for the location picker. bind picks the most recent last-known
 * fix from the GPS and network providers. resume subscribes to updates from both providers and
 * pause unsubscribes. bind must run first, because resume and pause use the LocationManager it
 * obtains. Each update overwrites the stored location and is passed to the single registered
 * listener, if there is one.
 */
package idv.xunqun.navier.screen.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device position for the location picker: the GPS and network providers' fixes while the screen is resumed.
 */
public class LocationService {

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationService instance;

    private LocationManager locationManager;
    private Location lastLocation;
    private OnLocationChangedListener onLocationChangedListener;

    /**
     * One listener serves both providers, so a single removeUpdates call in pause stops GPS and
     * network together.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (onLocationChangedListener != null) {
                onLocationChangedListener.onLocationChanged(location);
            }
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

    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public void bind(Activity activity) {
        // The application context is used, so the singleton's manager is not tied to one activity.
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Reset on each bind so that an earlier fix does not survive. Of the two providers' cached
        // fixes, the one with the later getTime wins; if both are null, lastLocation stays null.
        lastLocation = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
    }

    public void resume() {
        for (String provider : PROVIDERS) {
            // Asks for updates at most every 1000 ms with a 0 m minimum distance, so new fixes
            // keep arriving even when the device is standing still.
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
        }
    }

    public void pause() {
        locationManager.removeUpdates(locationListener);
    }

    /** @return the latest fix, or null before the first one */
    public Location getLastLocation() {
        return lastLocation;
    }

    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        onLocationChangedListener = listener;
    }
}
