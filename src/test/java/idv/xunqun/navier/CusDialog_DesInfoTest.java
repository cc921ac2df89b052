/*
 * Robolectric tests for CusDialog_DesInfo. Each test opens it with a destination and the current
 * place and waits for the route request to the local server started before each test. They check
 * the shown route text, the navigation intent and the myplaces rows the screen writes. The second
 * test points the server setting at a closed port to check the failure path.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.http.ServerSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The route preview: the route with the stored options, then navigation through NavierPanel's action. */
@RunWith(RobolectricTestRunner.class)
public class CusDialog_DesInfoTest {

	private StandInServer _server;

	@Before
	public void startServer() throws Exception {
		_server = StandInServer.startForApp();
	}

	@After
	public void stopServer() {
		_server.stop();
		// Clearing the property keeps one test's server override from reaching the next test.
		System.clearProperty(ServerSetting.PROPERTY);
	}

	/**
	 * The destination is at the given point and the current place is fixed, so assertions can
	 * compare both longitudes.
	 */
	private static Intent intent(double destLat, double destLng) {
		Place dest = new Place("Destination", "");
		dest.latitude = destLat;
		dest.longitude = destLng;
		Place curr = new Place("Current Place", "");
		curr.latitude = 25.0330;
		curr.longitude = 121.5654;
		return new Intent().putExtra("dest", dest).putExtra("curr", curr);
	}

	@Test
	public void routeWithStoredOptionsThenNavigate() throws Exception {
		// Stored options the preview is expected to apply to the request and to the shown units.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(PreferencesHandler.PREF_TRANS_TYPE, "walking")
				.putString(PreferencesHandler.PREF_SPEED_UNIT, "2").commit();
		final CusDialog_DesInfo a = Robolectric.buildActivity(CusDialog_DesInfo.class, intent(25.0410, 121.5680))
				.setup().get();
		// The adapter appears only once the route answer has been handled; waitUntil polls for
		// about ten seconds.
		NavierMapTest.waitUntil(() -> a.getListAdapter() != null);

		String info = ((TextView) a.findViewById(R.id.routeinfo)).getText().toString();
		// Expects a place name, a distance in miles and a duration; the info text itself is the
		// failure message.
		assertTrue(info, info.contains("Taipei") && info.contains(" mi") && info.contains("min"));
		assertTrue(a.getListAdapter().getCount() > 0);

		a.findViewById(R.id.imageButton1).performClick();
		Intent nav = shadowOf(a).getNextStartedActivity();
		// Navigation starts by action, carrying the whole route response as JSON plus both places.
		assertEquals("idv.xunqun.navior.NavierPanel", nav.getAction());
		JSONObject route = new JSONObject(nav.getStringExtra("route"));
		assertEquals("OK", route.getString("status"));
		assertEquals(121.5680, ((Place) nav.getSerializableExtra("dest")).longitude, 1E-9);
		assertEquals(121.5654, ((Place) nav.getSerializableExtra("curr")).longitude, 1E-9);

		// the destination goes into the history
		SQLiteDatabase db = new MyDBOpenHelper(a, null).getReadableDatabase();
		Cursor c = db.query("myplaces", new String[] { "place_name", "isfavorite" }, null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Destination", c.getString(0));
		assertEquals(0, c.getInt(1));
		c.close();

		// the stored destination made a favourite
		a.findViewById(R.id.imageButton2).performClick();
		c = db.query("myplaces", new String[] { "isfavorite" }, null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void failedRouteRequestShownAndNavigationHidden() throws Exception {
		// Nothing listens on port 1 of the loopback address, so the route request fails.
		System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1"); // nothing answers
		final CusDialog_DesInfo a = Robolectric.buildActivity(CusDialog_DesInfo.class, intent(25.0410, 121.5680))
				.setup().get();
		final TextView info = (TextView) a.findViewById(R.id.routeinfo);
		NavierMapTest.waitUntil(() -> info.getText().toString().equals(a.getString(R.string.navierdesinfo_routenotfound)));
		// Without a route, the navigation button is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imageButton1).getVisibility());
	}
}
