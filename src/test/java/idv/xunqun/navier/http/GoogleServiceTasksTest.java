package idv.xunqun.navier.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.v2.content.Place;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The planner's http tasks against the stand-ins of Google's web services. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServiceTasksTest {

	private static final LatLng TAIPEI = new LatLng(25.0330, 121.5654);

	private StandInServer _server;
	private Object[] _got;

	@Before
	public void startServer() throws Exception {
		_server = StandInServer.startForApp();
	}

	@After
	public void stopServer() {
		_server.stop();
		System.clearProperty(ServerSetting.PROPERTY);
	}

	private void run(AsyncTask<Void, ?, ?> task) throws Exception {
		task.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void searchPlaces(String keyword) throws Exception {
		_got = null;
		run(new SearchPlacesTask(new SearchPlacesTask.SearchPlacesTaskHandler() {
			@Override
			public void onSearchPlacesResult(Boolean ok, ArrayList<Place> locations) {
				_got = new Object[] { ok, locations };
			}
		}, keyword, TAIPEI));
	}

	private void placeSearch(String keyword) throws Exception {
		_got = null;
		run(new PlaceSearchTask(keyword, TAIPEI, new PlaceSearchTask.OnPlaceSearchListener() {
			@Override
			public void onPostExecute(List result) {
				_got = new Object[] { result };
			}
		}));
	}

	@Test
	public void searchFindsPlacesAroundTheCentreNearestFirst() throws Exception {
		searchPlaces("coffee");
		assertEquals(Boolean.TRUE, _got[0]);
		@SuppressWarnings("unchecked")
		List<Place> places = (List<Place>) _got[1];
		assertEquals(4, places.size()); // the ones in London are not around
		assertEquals("Xinyi Coffee House", places.get(0).name);
		assertEquals("58 Songren Rd, Taipei", places.get(0).address);
		double last = 0;
		for (Place p : places) {
			double d = Math.hypot(p.latitude - TAIPEI.latitude, p.longitude - TAIPEI.longitude);
			assertTrue(d >= last);
			last = d;
		}

		placeSearch("gas station");
		assertEquals("Keelung Road Gas Station", ((Place) ((List<?>) _got[0]).get(0)).name);
	}

	@Test
	public void unknownKeywordFindsNothing() throws Exception {
		searchPlaces("volcano");
		assertEquals(Boolean.TRUE, _got[0]);
		assertTrue(((List<?>) _got[1]).isEmpty());
		// PlanActivity's listener takes null as "nothing found"
		placeSearch("volcano");
		assertNull(_got[0]);
	}

	@Test
	public void failedRequestsReportFailure() throws Exception {
		_server.stop();
		searchPlaces("coffee");
		assertEquals(Boolean.FALSE, _got[0]);
		placeSearch("coffee");
		assertNull(_got[0]);
		geocode(TAIPEI);
		assertNull(_got[0]);
		direction(new Latlng(25.0330, 121.5654), new Latlng(25.0526, 121.5203));
		assertEquals(Boolean.FALSE, _got[0]);
		assertNotNull(_got[2]);
	}

	private void geocode(LatLng at) throws Exception {
		_got = null;
		run(new GeoCoderTask(RuntimeEnvironment.getApplication(), at, new GeoCoderTask.GeoCoderTaskListener() {
			@Override
			public void onFinish(NavierAddress addr) {
				_got = new Object[] { addr };
			}
		}));
	}

	@Test
	public void reverseGeocodingGivesTheAddressAndStreet() throws Exception {
		geocode(new LatLng(25.0375, 121.5640));
		NavierAddress addr = (NavierAddress) _got[0];
		assertEquals("Shifu Rd", addr.route);
		assertEquals("Shifu Rd, Taipei, Taiwan", addr.address);
		// out at sea: no address
		geocode(new LatLng(20.0, 130.0));
		assertNull(_got[0]);
	}

	private void direction(Latlng from, Latlng to) throws Exception {
		_got = null;
		run(new DirectionTask(RuntimeEnvironment.getApplication(), new DirectionTask.DirectionTaskListener() {
			@Override
			public void onDirectionTaskComplete(Boolean ok, String jsonResult, String errorMsg) {
				_got = new Object[] { ok, jsonResult, errorMsg };
			}
		}, from, to));
	}

	@Test
	public void directionsGiveRoutesInTheUnitsSet() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_SPEED_UNIT", "2").commit();
		direction(new Latlng(25.0330, 121.5654), new Latlng(25.0526, 121.5203));
		assertEquals(Boolean.TRUE, _got[0]);
		JSONArray routes = new JSONObject((String) _got[1]).getJSONArray("routes");
		assertEquals(2, routes.length());
		JSONObject leg = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0);
		assertEquals(6723, leg.getJSONObject("distance").getInt("value"), 10);
		assertEquals("4.2 mi", leg.getJSONObject("distance").getString("text"));
		assertEquals("Nanjing W Rd, Taipei, Taiwan", leg.getString("end_address"));
	}
}
