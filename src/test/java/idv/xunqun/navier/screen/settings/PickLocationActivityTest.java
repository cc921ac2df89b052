/*
 * Drives PickLocationActivity under Robolectric: it is started through its launch(..) helper, the
 * test taps points on its map, and then reads the result it returns or its cancellation.
 * TestGeocoder replaces Geocoder.getFromLocation, so each tap resolves to an address decided only
 * by its latitude. launch builds a host activity, takes the intent launch recorded for a result,
 * builds the picker from it and idles the main looper. Each test then reads the info frame, the
 * map markers and the camera from the activity's mapbox field, the toolbar menu, and the result
 * intent.
 */
package idv.xunqun.navier.screen.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import idv.xunqun.navier.R;
import idv.xunqun.navier.model.db.PlaceRecord;

/** PickLocationActivity started by its launch(..): tap the map, get the place back or cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickLocationActivityTest.TestGeocoder.class)
public class PickLocationActivityTest {

	/** The test's geocoder: the address found for each tapped point. */
	@Implements(Geocoder.class)
	public static class TestGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.US);
			a.setSubLocality(lat > 25 ? "Xinyi" : "Daan");
			a.setAddressLine(0, (lat > 25 ? "7 Xinyi Rd" : "1 Daan Rd") + ", Taipei");
			// The tapped coordinates are copied into the address, so the returned place keeps the
			// exact tap position.
			a.setLatitude(lat);
			a.setLongitude(lng);
			return Collections.singletonList(a);
		}
	}

	private ActivityController<PickLocationActivity> launch() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument is passed through unchanged; this file only reads the started
		// intent, not the request code.
		PickLocationActivity.launch(host, 3);
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<PickLocationActivity> c = Robolectric.buildActivity(PickLocationActivity.class, started).setup();
		// Runs work that setup posted, so the first assertions see the settled views.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void twoTapsShowTheLastPlaceAndCheckReturnsIt() {
		PickLocationActivity a = launch().get();
		assertEquals(View.GONE, a.findViewById(R.id.info_frame).getVisibility());

		// Two taps in a row: the second (24.98, Daan) must replace the first, leaving one marker
		// and the Daan text.
		a.mapbox.performMapClick(new LatLng(25.033, 121.565));
		a.mapbox.performMapClick(new LatLng(24.98, 121.54));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, a.findViewById(R.id.info_frame).getVisibility());
		assertEquals("Daan", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals("1 Daan Rd, Taipei", ((TextView) a.findViewById(R.id.address)).getText().toString());
		List<Marker> markers = a.mapbox.getMarkers();
		assertEquals(1, markers.size());
		assertEquals(24.98, markers.get(0).getPosition().getLatitude(), 1e-9);

		Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
		// The check action shows only once a place is chosen; backWithoutAPlaceCancels finds no
		// such item before any tap.
		assertNotNull(toolbar.getMenu().findItem(R.id.action_check));
		assertTrue(shadowOf(a).clickMenuItem(R.id.action_check));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		PlaceRecord place = new Gson().fromJson(shadowOf(a).getResultIntent().getStringExtra("place"), PlaceRecord.class);
		assertEquals("Daan", place.name);
		assertEquals("1 Daan Rd, Taipei", place.address);
		// The longitude of the second tap, 121.54, must survive the JSON round trip through the
		// "place" extra.
		assertEquals(121.54, place.longitude, 1e-9);
	}

	@Test
	public void backWithoutAPlaceCancels() {
		PickLocationActivity a = launch().get();
		Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
		assertNull(toolbar.getMenu().findItem(R.id.action_check));
		// android.R.id.home is the toolbar's up button; with no place chosen it finishes with
		// RESULT_CANCELED.
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void firstFixCentresTheMapAndTheFixMovesTheMyLocationMarker() {
		PickLocationActivity a = launch().get();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(25.03, 121.56));
		// Advances the main looper's clock two seconds before the second fix, so the two fixes are
		// handled as separate moments.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(lm).simulateLocation(fix(25.04, 121.57));
		shadowOf(Looper.getMainLooper()).idle();

		// The camera stays on the first fix (25.03, zoom 14) after the second fix. The single
		// marker has moved to the second fix (25.04), so the map is centred once while the
		// position marker follows every fix.
		assertEquals(25.03, a.mapbox.getCameraPosition().target.getLatitude(), 1e-9);
		assertEquals(14, a.mapbox.getCameraPosition().zoom, 0);
		assertEquals(1, a.mapbox.getMarkers().size());
		assertEquals(25.04, a.mapbox.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
	}

	/**
	 * Same shape as the fix helper in LocationPickerActivityTest: a GPS fix stamped with the
	 * current wall-clock time and elapsed-realtime clock.
	 */
	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}
}
