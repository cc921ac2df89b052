/*
 * Drives LocationPickerActivity under Robolectric, with the server from
 * StandInServer.startForApp(), from a caller's startWithKeyword call through a location fix to the
 * list, the detail view and the activity result. start builds a plain host activity, takes the
 * intent it recorded for a result, and builds the picker from exactly that intent. pick then feeds
 * a GPS fix through the shadow LocationManager. waitForSearch keeps running the main looper until
 * the progress view hides, so results posted from background work reach the views.
 * MyDBOpenHelper.closeDb() runs in both setUp and tearDown, so the helper's database is closed
 * around each test.
 */
package idv.xunqun.navier.screen.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.R;
import idv.xunqun.navier.http.ServerSetting;
import idv.xunqun.navier.model.db.PlaceRecord;
import standin.StandInServer;

/** LocationPickerActivity started with a keyword: places near the device position, detail, send, back. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerActivityTest {

	private StandInServer _server;
	/**
	 * Set by start; it is the activity that called startWithKeyword, and its shadow holds the
	 * recorded intent for the result.
	 */
	private Activity _host;

	@Before
	public void setUp() throws Exception {
		_server = StandInServer.startForApp();
		MyDBOpenHelper.closeDb();
	}

	@After
	public void tearDown() {
		// lets ButterKnife's click debounce (a static flag) take clicks again in the next test
		shadowOf(Looper.getMainLooper()).idle();
		_server.stop();
		// The system property named by ServerSetting.PROPERTY is cleared, so a value set while
		// this test ran does not carry into later tests.
		System.clearProperty(ServerSetting.PROPERTY);
		MyDBOpenHelper.closeDb();
	}

	/**
	 * Builds a GPS fix stamped with the current wall-clock time and elapsed-realtime clock, as a
	 * fresh reading would carry; without these two calls both stamps stay at zero.
	 */
	private static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/**
	 * The application's LocationManager seen through its Robolectric shadow; tests use it to push
	 * fixes (simulateLocation) or preset a last known position.
	 */
	private static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Starts the picker as a caller does. */
	private LocationPickerActivity start(String keyword) {
		// A bare Activity stands as the caller, so the test sees what startWithKeyword hands to
		// startActivityForResult.
		_host = Robolectric.buildActivity(Activity.class).setup().get();
		LocationPickerActivity.startWithKeyword(_host, keyword);
		// Pulls the intent and request code that startWithKeyword passed; the picker must be
		// started with request code 10.
		ShadowActivity.IntentForResult started = shadowOf(_host).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		return Robolectric.buildActivity(LocationPickerActivity.class, started.intent).setup().get();
	}

	private static void waitForSearch(LocationPickerActivity a) throws Exception {
		// Polls at most 200 times, 25 ms apart (about 5 seconds), while the progress view shows.
		// Each pass idles the main looper, so callbacks posted by the search get to run.
		for (int i = 0; i < 200 && a.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Fails the test if the search has not ended within the polling time.
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
	}

	/** Starts the picker, then the device gets a fix in Taipei. */
	private LocationPickerActivity pick(String keyword) throws Exception {
		LocationPickerActivity a = start(keyword);
		locationManager().simulateLocation(fix(25.0330, 121.5654));
		waitForSearch(a);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsPlacesNearTheFixAndSendReturnsTheChosenOne() throws Exception {
		LocationPickerActivity a = pick("coffee");
		// The toolbar title is the keyword the caller passed.
		assertEquals("coffee", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
		RecyclerView list = (RecyclerView) a.findViewById(R.id.places_list);
		assertEquals(4, list.getAdapter().getItemCount());
		View first = list.getChildAt(0);
		assertEquals("Xinyi Coffee House", text(first, R.id.title));
		assertEquals("373.15 (M)", text(first, R.id.distance));

		// Row 1 is the second place; idling lets the click's posted work swap the list frame for
		// the detail frame.
		list.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.place_detail_frame).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.search_places_list_frame).getVisibility());
		assertEquals("Daan Bean Cafe", text(a.findViewById(R.id.place_detail_frame), R.id.place_detail_title));

		a.findViewById(R.id.place_detail_send).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries the chosen place as a JSON string under "place", decoded here with
		// Gson into a PlaceRecord.
		PlaceRecord place = new Gson().fromJson(shadowOf(a).getResultIntent().getStringExtra("place"), PlaceRecord.class);
		assertEquals("Daan Bean Cafe", place.name);
		assertEquals(25.0331, place.latitude, 1e-9);
	}

	@Test
	public void favoriteKeepsThePlaceAndBackClosesTheDetailBeforeTheScreen() throws Exception {
		LocationPickerActivity a = pick("coffee");
		((RecyclerView) a.findViewById(R.id.places_list)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.favorite).performClick();
		// The favourite must produce a myplaces row with isfavorite 1 that is joined by place_id
		// to a syncstate row in state "new".
		Cursor c = MyDBOpenHelper.getDb(a).rawQuery("SELECT p.place_name, p.isfavorite, s.sync_state FROM myplaces p"
				+ " JOIN syncstate s ON s.place_id = p._ID", null);
		assertTrue(c.moveToFirst());
		assertEquals("Xinyi Coffee House", c.getString(0));
		assertEquals(1, c.getInt(1));
		assertEquals("new", c.getString(2));
		// Exactly one joined row, so one favourite tap makes one place and one sync entry.
		assertEquals(1, c.getCount());
		c.close();

		// The first back only closes the detail and keeps the activity open; the second back
		// finishes it with RESULT_CANCELED.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.place_detail_frame).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_places_list_frame).getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void aKnownPositionIsSearchedAtOnce() throws Exception {
		// The last known position is set before the picker starts and no fix follows, so the
		// search has to start from that stored position alone.
		locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(51.5113, -0.1180));
		LocationPickerActivity a = start("coffee");
		waitForSearch(a);
		RecyclerView list = (RecyclerView) a.findViewById(R.id.places_list);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Strand Coffee Bar", text(list.getChildAt(0), R.id.title));
	}

	@Test
	public void aKeywordWithNoMatchShowsAnEmptyList() throws Exception {
		LocationPickerActivity a = pick("zeppelin");
		// A keyword that matches nothing leaves the adapter empty, and the screen stays open.
		assertEquals(0, ((RecyclerView) a.findViewById(R.id.places_list)).getAdapter().getItemCount());
		assertFalse(a.isFinishing());
	}
}
