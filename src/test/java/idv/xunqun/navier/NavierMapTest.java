/*
 * Robolectric tests for NavierMap. A local server answers the address lookup, and a broadcast
 * location centres the map. Simulated touches then pick a point and tap the search, voice and
 * address controls. The static helpers waitUntil, tap and tapOnScreen are shared;
 * CusDialog_DesInfoTest also uses waitUntil.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.http.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The destination map: a tapped point gets its address; the address banner leads to the route preview. */
@RunWith(RobolectricTestRunner.class)
public class NavierMapTest {

	private StandInServer _server;

	@Before
	public void startServer() throws Exception {
		_server = StandInServer.startForApp();
		// A static flag shared across tests. It is set so the first fix recentres the map, and a
		// tap on the map is expected to clear it.
		OnTapOverlay.isFocusCurrentPosition = true;
	}

	@After
	public void stopServer() {
		_server.stop();
		System.clearProperty(ServerSetting.PROPERTY);
	}

	static void waitUntil(Callable<Boolean> done) throws Exception {
		// Polls up to 100 rounds of 100 ms, running main-looper work after each sleep, so it
		// allows about ten seconds before the final assertion fails.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A press and a release at the same point 50 ms apart, in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger on the middle of the view: the window hands the touch to whatever is on top there. */
	public static void tapOnScreen(View v) {
		// Lets pending layout and posted work run first, so positions are current.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Uses the window coordinates of the view's centre and dispatches the touch to the root
		// view, so any view lying on top at that point gets the touch instead.
		tap(v.getRootView(), at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappedPointShowsItsAddressAndLeadsToTheRoutePreview() throws Exception {
		LayoutItem layout = new LayoutItem();
		// A layout type the map is expected to pass on unchanged to the route preview.
		layout.LAYOUT_TYPE = 2;
		Intent it = new Intent().putExtra("layout", layout);
		final NavierMap map = Robolectric.buildActivity(NavierMap.class, it).setup().get();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0330);
		fix.setLongitude(121.5654);
		LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent("EXTRA_ONLOCATIONCHANGE").putExtra("location", fix));
		shadowOf(Looper.getMainLooper()).idle();
		// 25.0330 degrees in millionths, showing that the fix recentred the map.
		assertEquals(25033000, map.mapView.getMapCenter().getLatitudeE6());

		// a point 40 px right of the centre
		tap(map.mapView, map.mapView.getWidth() / 2 + 40, map.mapView.getHeight() / 2);
		// A point on the same row as the centre keeps the latitude, and a point right of centre
		// has a larger longitude.
		GeoPoint tapped = map.onTapOverlay.tapedGeopoint;
		assertEquals(25033000, tapped.getLatitudeE6());
		assertTrue(tapped.getLongitudeE6() > 121565400);
		assertFalse(OnTapOverlay.isFocusCurrentPosition);

		// The address view is added only after the lookup answers.
		waitUntil(() -> map.findViewById(R.id.textView_address) != null);
		TextView address = (TextView) map.findViewById(R.id.textView_address);
		assertTrue(address.getText().toString(), address.getText().toString().endsWith("Taipei, Taiwan"));

		// with the address shown, the search row and the banner can each be tapped
		((TextView) map.findViewById(R.id.searchtext)).setText("coffee");
		tapOnScreen(map.findViewById(R.id.search));
		assertEquals("idv.xunqun.navior.LOCALSEARCH", shadowOf(map).getNextStartedActivity().getAction());
		tapOnScreen(map.findViewById(R.id.voice_recognition));
		assertEquals("idv.xunqun.navior.NAVVOICERECOGNITION", shadowOf(map).getNextStartedActivity().getAction());
		tapOnScreen(address);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(CusDialog_DesInfo.class.getName(), next.getComponent().getClassName());
		Place dest = (Place) next.getSerializableExtra("dest");
		Place curr = (Place) next.getSerializableExtra("curr");
		// The destination is the tapped point converted to degrees, and the current place is the
		// broadcast fix.
		assertEquals(tapped.getLongitudeE6() / 1E6, dest.longitude, 1E-6);
		assertEquals(25.0330, curr.latitude, 1E-9);
		assertEquals(2, ((LayoutItem) next.getSerializableExtra("layout")).LAYOUT_TYPE);
	}
}
