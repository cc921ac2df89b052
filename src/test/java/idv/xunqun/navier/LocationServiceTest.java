/*
 * Robolectric tests for LocationService as the screens drive it. Started with the startListening
 * action, it forwards GPS fixes and provider changes as local broadcasts, and a stop request sent
 * the same way ends the updates. Both tests run the service through a Robolectric
 * ServiceController, feeding it the intents the application recorded as started.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import idv.xunqun.navier.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LocationService as the screens start it, and the local broadcasts their receivers get. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	/**
	 * Collects every broadcast the receivers get. JUnit makes a new test instance for each method,
	 * so each test starts with an empty list.
	 */
	private final List<Intent> _received = new ArrayList<Intent>();

	@Test
	public void locationsAndDisabledProvidersReachTheScreensReceivers() {
		Application app = RuntimeEnvironment.getApplication();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				_received.add(intent);
			}
		};
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
		lbm.registerReceiver(receiver, new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
		// One receiver handles both actions; the action strings must match the service's spelling
		// exactly.
		lbm.registerReceiver(receiver, new IntentFilter("EXTRA_ONPROVIDERDISABLEED"));

		// as NavierMenu1 and NavierMap start it
		Intent it = new Intent(app, LocationService.class);
		it.setAction("startListening");
		app.startService(it);
		// startService only records the intent; the shadow hands it back so the service can be run
		// with it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// Creates the service and delivers the recorded intent as start id 1, which sets up the
		// static location manager.
		Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		assertNotNull(LocationService.locationManager);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.03);
		fix.setLongitude(121.56);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Local broadcasts are delivered from the main looper, so it is idled before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Location got = null;
		// The last location broadcast wins, in case more than one arrived.
		for (Intent i : _received) {
			if (i.getAction().equals("EXTRA_ONLOCATIONCHANGE")) {
				got = i.getParcelableExtra("location");
			}
		}
		assertEquals(25.03, got.getLatitude(), 1e-9);
		_received.clear();

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one broadcast is expected: the provider-disabled notice naming GPS.
		assertEquals(1, _received.size());
		assertEquals("EXTRA_ONPROVIDERDISABLEED", _received.get(0).getAction());
		assertEquals(LocationManager.GPS_PROVIDER, _received.get(0).getStringExtra("provider"));
	}

	@Test
	public void stopRequestEndsTheUpdates() {
		Application app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				_received.add(intent);
			}
		}, new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
		org.robolectric.android.controller.ServiceController<LocationService> service = Robolectric
				.buildService(LocationService.class, new Intent(app, LocationService.class).setAction("startListening")).create()
				.startCommand(0, 1);

		// as the screens call it in onPause
		Utility.requestLocationServiceStop(app);
		// The stop request goes to the same running service as start id 2, as a second
		// startService would.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// A fix after the stop must produce no location broadcast.
		assertTrue(_received.isEmpty());
	}
}
