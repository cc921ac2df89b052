/*
 * Drives PlanActivity under Robolectric as Home starts it: search results as pager cards and map
 * markers, a long press resolving to an address, saved places from a chooser, routes with options,
 * favourites, and the hand-off to RunTimeActivity. setUp enables the GPS and network providers,
 * and start pushes a fix at LAT/LNG once the activity is set up. planned passes a destination
 * through EXTRA_DESTINATION, taps its card's go button and waits until routes are listed. The
 * static helpers here are shared with PlacePlannerActivityTest.
 */
package idv.xunqun.navier.v2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.NavierPanelTest;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.TestRoutes;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.http.ServerSetting;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.parts.NavigationGridBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Planning a route on the map: PlanActivity as Home starts it, against the stand-ins of Google's services. */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

	static final double LAT = 25.0330, LNG = 121.5654; // Taipei, near the stand-in's places

	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		MyDBOpenHelper.closeDb();
		mServer = StandInServer.startForApp();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		mServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		MyDBOpenHelper.closeDb();
	}

	static void idle() {
		// Runs every task on the main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 polls 50 ms apart (about 5 seconds), idling between them; the final assertion
		// fails if the condition never became true.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}

	/** the device's position, as the GPS gives it */
	static void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix carries the current time, and idling delivers it to listeners on the main
		// looper.
		shadowOf(lm).simulateLocation(TestRoutes.fix(lat, lng, System.currentTimeMillis()));
		idle();
	}

	static GoogleMap map(Activity a, int id) {
		// The GoogleMap of the MapFragment with the given id; tests use R.id.map for results and
		// R.id.route_map for routes.
		return ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMap();
	}

	static void addNavigationPanel() {
		addPanel(R.raw.navigation_classic, "nav1");
	}

	static void addPanel(int raw, String fingerprint) {
		ContentValues v = new ContentValues();
		// The layout column holds a raw resource's text, and the fingerprint column tells the
		// inserted panels apart.
		v.put("layout", new Utility(RuntimeEnvironment.getApplication()).getStringFromRaw(raw));
		v.put("fingerprint", fingerprint);
		MyDBOpenHelper.getDb(RuntimeEnvironment.getApplication()).insert("layout", null, v);
	}

	/**
	 * Kept so tests can recreate the activity and check what survives.
	 */
	private ActivityController<PlanActivity> mController;

	private PlanActivity start(Intent it) {
		mController = Robolectric.buildActivity(PlanActivity.class, it).setup();
		PlanActivity a = mController.get();
		locate(LAT, LNG);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View card(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		return pager.getChildAt(pager.getChildCount() - 1); // the first card
	}

	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.search_string)).setText(keyword);
		a.findViewById(R.id.search_btn).performClick();
	}

	/** a destination chosen from Home's places, with the routes to it planned */
	private PlanActivity planned(Intent it) throws Exception {
		// These coordinates come back later in the "dest" JSON of the navigation intent.
		Latlng dest = new Latlng(25.0526, 121.5203);
		dest.setName("Zhongshan Coffee Corner");
		final PlanActivity a = start(it.putExtra(PlanActivity.EXTRA_DESTINATION, dest));
		assertEquals("Zhongshan Coffee Corner", text(card(a), R.id.name));
		card(a).findViewById(R.id.go).performClick();
		final ListView routes = (ListView) a.findViewById(R.id.routeList);
		waitFor(() -> routes.getAdapter().getCount() > 0);
		return a;
	}

	private static View routeRow(Activity a, int i) {
		ListView routes = (ListView) a.findViewById(R.id.routeList);
		return routes.getAdapter().getView(i, null, routes);
	}

	@Test
	public void searchShowsResultCardsAndMarkersNearThePosition() throws Exception {
		final PlanActivity a = start(new Intent()); // as Home's add button starts it
		assertTrue(a.findViewById(R.id.map).getHeight() > 0); // the banner that loaded no ad leaves the map its room
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		search(a, "coffee");
		waitFor(() -> pager.getAdapter().getCount() > 0);

		List<Marker> markers = map(a, R.id.map).getMarkers();
		assertEquals(pager.getAdapter().getCount(), markers.size());
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The first marker and the first card show the same place.
		assertEquals(markers.get(0).getTitle(), text(card(a), R.id.name));
		for (Marker m : markers) {
			float[] d = new float[1];
			// distanceBetween writes metres into d[0]; every marker must lie within 50 km of
			// LAT/LNG.
			Location.distanceBetween(LAT, LNG, m.getPosition().latitude, m.getPosition().longitude, d);
			assertTrue(d[0] < 50000);
		}
		// Clicking marker 1 pages the cards to item 1.
		map(a, R.id.map).performMarkerClick(markers.get(1));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void searchThatFindsNothingOrFailsShowsTheMessage() throws Exception {
		PlanActivity a = start(new Intent());
		search(a, "volcano");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A search that finds nothing shows the same searchfail toast as a failed request.
		assertEquals(a.getString(R.string.naviersearchresult_searchfail), ShadowToast.getTextOfLatestToast());

		// Cleared, so the next wait sees only the toast from the second search.
		ShadowToast.reset();
		mServer.stop();
		search(a, "coffee");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.naviersearchresult_searchfail), ShadowToast.getTextOfLatestToast());
		// A failed search leaves no cards.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void longPressTakesTheAddressThereAsDestination() throws Exception {
		final PlanActivity a = start(new Intent());
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		map(a, R.id.map).performLongClick(new LatLng(0, 0)); // in the sea: no address
		map(a, R.id.map).performLongClick(new LatLng(25.0353, 121.5683));
		// The sea press adds no card, so the count reaches exactly 1 only from the second press.
		waitFor(() -> pager.getAdapter().getCount() == 1);

		assertEquals("Songren Rd", text(card(a), R.id.name));
		assertEquals("Songren Rd, Taipei, Taiwan", text(card(a), R.id.addr));
		assertEquals(25.0353, map(a, R.id.map).getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void savedPlaceIsPickedFromTheChooser() throws Exception {
		ContentValues v = new ContentValues();
		v.put("place_name", "Office");
		v.put("address", "Shifu Rd, Taipei");
		v.put("latitude", 25.0375);
		v.put("longitude", 121.5637);
		v.put("isfavorite", 1);
		v.put("timestamp", System.currentTimeMillis());
		v.put("fingerprint", "office");
		MyDBOpenHelper.getDb(RuntimeEnvironment.getApplication()).insert("myplaces", null, v);
		PlanActivity a = start(new Intent());

		// Taken before the chooser queries myplaces, then compared after the list fills.
		long open = HomeActivityTest.openCursors();
		a.findViewById(R.id.places).performClick();
		idle();
		ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_placelist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(open, HomeActivityTest.openCursors()); // the query's cursor closed
		// getView builds the row outside the list; clicking it picks that saved place as the
		// destination card.
		list.getAdapter().getView(0, null, list).performClick();
		idle();

		assertEquals("Office", text(card(a), R.id.name));
		assertEquals("Shifu Rd, Taipei", text(card(a), R.id.addr));
		assertEquals(121.5637, map(a, R.id.map).getMarkers().get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void routesToTheDestinationAreListedWithDistanceAndDuration() throws Exception {
		PlanActivity a = planned(new Intent());

		assertEquals(2, ((ListView) a.findViewById(R.id.routeList)).getAdapter().getCount());
		assertEquals("Zhongshan Coffee Corner", ((TextView) a.findViewById(R.id.to)).getText().toString());
		View row = routeRow(a, 0);
		// Distance reads like "3.2 km", and duration like "1 min" or "12 mins".
		assertTrue(text(row, R.id.distance).matches("[0-9.]+ km"));
		assertTrue(text(row, R.id.duration).matches("[0-9]+ mins?"));
		// Each of the two routes is drawn as a polyline on the route map.
		assertEquals(2, map(a, R.id.route_map).getPolylines().size());

		row.findViewById(R.id.showlist).performClick(); // the route's steps
		idle();
		// The step count of route 0's first leg must match the rows of the steps dialog.
		int steps = a.mRouteList.get(0)._legList.get(0)._stepList.size();
		assertEquals(steps, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		mController.recreate(); // e.g. on rotation: the steps stay shown
		assertEquals(steps, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void routeOptionsAreStoredAndTheRoutesPlannedAgain() throws Exception {
		final PlanActivity a = planned(new Intent());
		routeRow(a, 0).findViewById(R.id.config).performClick();
		idle();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options.getListView()).performItemClick(1); // avoid highways
		// Holds the current list, so the wait below can tell when planning has replaced it.
		final Object planned = a.mRouteList;
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new PreferencesHandler(a).getPREF_AVOID_HIGHWAY());
		// The positive button stores the option and plans again, giving a new list of two routes.
		waitFor(() -> a.mRouteList != planned && a.mRouteList.size() == 2);

		routeRow(a, 0).findViewById(R.id.config).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0); // avoid tolls
		mController.recreate(); // e.g. on rotation: the options stay shown as chosen
		// The dialog restored after recreate still saves the choice made before it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new PreferencesHandler(a).getPREF_AVOID_TOLLS());
	}

	@Test
	public void destinationIsSavedAsFavourite() throws Exception {
		PlanActivity a = start(new Intent());
		map(a, R.id.map).performLongClick(new LatLng(25.0353, 121.5683));
		waitFor(() -> card(a) != null);
		card(a).findViewById(R.id.fav).performClick();

		Cursor c = MyDBOpenHelper.getDb(a).rawQuery("SELECT p.place_name, p.isfavorite, s.sync_state FROM myplaces p"
				+ " JOIN syncstate s ON s.place_id = p._ID AND s.fingerprint = p.fingerprint", null);
		assertTrue(c.moveToFirst());
		assertEquals("Songren Rd", c.getString(0));
		assertEquals(1, c.getInt(1));
		assertEquals("new", c.getString(2));
		assertEquals(1, c.getCount());
		c.close();
		// The toast is the place name followed by the naviersearchresult_setfav string.
		assertEquals("Songren Rd" + a.getString(R.string.naviersearchresult_setfav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigationStartsWithTheChosenNavigationPanel() throws Exception {
		addPanel(R.raw.digital_dashboard, "dash1"); // not offered
		addNavigationPanel();
		PlanActivity a = planned(new Intent());
		routeRow(a, 1).findViewById(R.id.start_navi).performClick();
		idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Only the navigation panel is offered, so the list has one row.
		assertEquals(1, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser.getListView()).performItemClick(0);

		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RunTimeActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.mRouteList.get(1)._oriJsonString, it.getStringExtra("route"));
		// The destination from planned as a one-element JSON list.
		assertEquals("[{\"lat\":25.0526,\"lng\":121.5203}]", it.getStringExtra("dest"));
		assertEquals(LNG, ((Latlng) it.getSerializableExtra("curr")).getLng(), 1e-9);
		// The intent is run through RunTimeActivity to check that the navigation board gets the
		// destination; the controller is then paused, stopped and destroyed.
		ActivityController<RunTimeActivity> run = Robolectric.buildActivity(RunTimeActivity.class, it).setup();
		RuntimePanelFragment f = (RuntimePanelFragment) run.get().getFragmentManager().findFragmentById(R.id.container);
		assertTrue(f._gridBoard instanceof NavigationGridBoard);
		assertEquals(121.5203, f.getDestPlace().longitude, 1e-9);
		run.pause().stop().destroy();
	}

	@Test
	public void navigationPanelGivenByHomeStartsDirectly() throws Exception {
		LayoutItem panel = NavierPanelTest.layout(R.raw.navigation_classic);
		// When Home passes a panel in EXTRA_LAYOUT, the start button opens RunTimeActivity at once
		// with no chooser, handing on the same layout JSON.
		PlanActivity a = planned(new Intent().putExtra(PlanActivity.EXTRA_LAYOUT, panel));
		routeRow(a, 0).findViewById(R.id.start_navi).performClick();

		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RunTimeActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(panel.LAYOUT_JSONSTR, ((LayoutItem) it.getSerializableExtra("layout")).LAYOUT_JSONSTR);
		assertEquals(a.mRouteList.get(0)._oriJsonString, it.getStringExtra("route"));
	}
}
