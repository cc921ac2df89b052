/*
 * A started service that listens to the GPS and network providers and sends each listener callback
 * on as a local broadcast, so components in the same app get fixes and provider changes without
 * binding. An intent with ACTION_STOP unregisters the listener. Any other intent registers it, and
 * so does the null intent of a sticky restart. onDestroy also unregisters the listener, and
 * binding is not supported.
 */
package idv.xunqun.navier;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 定位服務: listens to the GPS and network providers and sends what they report as local broadcasts.
 */
public class LocationService extends Service {

	public static final String ACTION_START = "startListening";
	public static final String ACTION_STOP = "stopListening";

	/**
	 * Set in onCreate, which the system runs before the first onStartCommand, so startListening
	 * and stopListening always find it assigned.
	 */
	public static LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a START_STICKY service, so a restart
		// resumes listening.
		String action = intent == null ? ACTION_START : intent.getAction();
		if (ACTION_STOP.equals(action)) {
			stopListening();
		} else {
			startListening();
		}
		return START_STICKY;
	}

	private void startListening() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			locationManager.requestLocationUpdates(provider, 1000, 0, _listener);
		}
	}

	private void stopListening() {
		locationManager.removeUpdates(_listener);
	}

	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private LocationListener _listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Receivers match on these action strings. The extras carry the Location, the provider
			// name, the status and the Bundle under the keys given here.
			send(new Intent("EXTRA_ONLOCATIONCHANGE").putExtra("location", location));
		}

		@Override
		public void onProviderDisabled(String provider) {
			send(new Intent("EXTRA_ONPROVIDERDISABLEED").putExtra("provider", provider));
		}

		@Override
		public void onProviderEnabled(String provider) {
			send(new Intent("EXTRA_ONPROVIDERENABLED").putExtra("provider", provider));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			send(new Intent("EXTRA_ONSTATUSCHANGED").putExtra("provider", provider).putExtra("status", status)
					.putExtra("extras", extras));
		}
	};
}
