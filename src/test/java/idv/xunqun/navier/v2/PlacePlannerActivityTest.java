/*
 * Drives PlacePlannerActivity, with its place search, result cards, markers, route list and
 * navigation start, plus PlaceConfigureActivity, each started as a screen of its own. The idle,
 * waitFor, locate, map, addNavigationPanel, LAT and LNG helpers come from PlanActivityTest by
 * static import. setUp enables the GPS provider and starts LocationService, so both the maps and
 * the service hear the fixes that locate pushes; tearDown destroys the service before it stops the
 * server.
 */
package idv.xunqun.navier.v2;

import static idv.xunqun.navier.v2.PlanActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.LocationService;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.http.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The older multi-destination planner and the place editor, started as screens of their own. */
@RunWith(RobolectricTestRunner.class)
public class PlacePlannerActivityTest {

	private StandInServer mServer;
	private ServiceController<LocationService> mLocationService;

	@Before
	public void setUp() throws Exception {
		MyDBOpenHelper.closeDb();
		mServer = StandInServer.startForApp();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Created and sent one start command (flags 0, start id 1), as the system would start it.
		mLocationService = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		mLocationService.destroy();
		mServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		MyDBOpenHelper.closeDb();
	}

	private PlacePlannerActivity start() {
		PlacePlannerActivity a = Robolectric.buildActivity(PlacePlannerActivity.class).setup().get();
		locate(LAT, LNG); // the maps and LocationService hear it
		return a;
	}

	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.search_text)).setText(keyword);
		a.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void searchPlanAndStartNavigationStoresTheDestination() throws Exception {
		addNavigationPanel();
		final PlacePlannerActivity a = start();
		assertTrue(a.findViewById(R.id.map).getHeight() > 0); // the banner that loaded no ad leaves the map its room
		ViewFlipper intro = (ViewFlipper) ShadowAlertDialog.getLatestDialog().findViewById(R.id.flipper);
		assertEquals(3, intro.getChildCount()); // the intro, shown once
		// Showing the intro turns the show-intro preference off.
		assertFalse(new PreferencesHandler(a).getPREF_SHOWMAPINTRO());

		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		search(a, "gas station");
		waitFor(() -> pager.getAdapter().getCount() > 0);
		// One marker for each result card. The toast text is the naviermap_nplacesfound string
		// with {N} replaced by the count.
		assertEquals(pager.getAdapter().getCount(), map(a, R.id.map).getMarkers().size());
		assertEquals(a.getString(R.string.naviermap_nplacesfound).replace("{N}", "" + pager.getAdapter().getCount()),
				ShadowToast.getTextOfLatestToast());

		// As in PlanActivityTest.card, the last child of the pager is used as the first card.
		View card = pager.getChildAt(pager.getChildCount() - 1);
		card.findViewById(R.id.go).performClick();
		final ListView routes = (ListView) a.findViewById(R.id.routeList);
		waitFor(() -> routes.getAdapter().getCount() > 0);
		// getView builds the first route's row outside the list, and its start button opens the
		// panel chooser; item 0 is the panel that addNavigationPanel added.
		routes.getAdapter().getView(0, null, routes).findViewById(R.id.start_navi).performClick();
		idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser.getListView()).performItemClick(0);

		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(RunTimeActivity.class.getName(), it.getComponent().getClassName());
		// The started intent carries route 0's JSON as received, the destination as a JSON list,
		// and the position from locate as "curr".
		assertEquals(a.mRouteList.get(0)._oriJsonString, it.getStringExtra("route"));
		assertTrue(it.getStringExtra("dest").startsWith("[{\"lat\":25.04"));
		assertEquals(LAT, ((Latlng) it.getSerializableExtra("curr")).getLat(), 1e-9);
		Cursor c = MyDBOpenHelper.getDb(a).rawQuery("SELECT p.isfavorite, s.sync_state FROM myplaces p"
				+ " JOIN syncstate s ON s.place_id = p._ID", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0)); // history
		assertEquals("new", c.getString(1));
		c.close();
	}

	@Test
	public void searchAndPlanBeforeTheMapsHaveAFix() throws Exception {
		PlacePlannerActivity a = Robolectric.buildActivity(PlacePlannerActivity.class).setup().get();
		// The camera is moved by hand instead of by a fix, so the search has a map centre but the
		// activity has no position yet.
		map(a, R.id.map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 12));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		search(a, "gas station");
		waitFor(() -> pager.getChildCount() > 0); // the cards, no fix yet

		locate(LAT, LNG);
		map(a, R.id.route_map).setMyLocationEnabled(false); // the route map still without a fix
		// Planning happens after the fix reaches LocationService but while the route map has no
		// location layer.
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.go).performClick();
		final ListView routes = (ListView) a.findViewById(R.id.routeList);
		waitFor(() -> routes.getAdapter().getCount() > 0);
		// One polyline for each listed route.
		assertEquals(routes.getAdapter().getCount(), map(a, R.id.route_map).getPolylines().size());
	}

	@Test
	public void failedSearchShowsTheMessage() throws Exception {
		PlacePlannerActivity a = start();
		// The server stops after the screen is up, so the search request fails and the searchfail
		// toast must show.
		mServer.stop();
		search(a, "coffee");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.naviersearchresult_searchfail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void placeConfigureRenamesOrDeletes() {
		// The place name and a list position go in. OK returns ACTION_RENAME with the edited name
		// and the same position 3; delete returns ACTION_DELETE and finishes.
		Intent in = new Intent().putExtra(PlaceConfigureActivity.EXTRA_PLACENAME, "Home").putExtra(PlaceConfigureActivity.EXTRA_POSITION, 3);
		PlaceConfigureActivity a = Robolectric.buildActivity(PlaceConfigureActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.name)).setText("Office");
		a.findViewById(R.id.ok).performClick();
		Intent out = shadowOf(a).getResultIntent();
		assertEquals(PlaceConfigureActivity.ACTION_RENAME, out.getIntExtra(PlaceConfigureActivity.EXTRA_ACTIONSUM, 0));
		assertEquals("Office", out.getStringExtra(PlaceConfigureActivity.EXTRA_PLACENAME));
		assertEquals(3, out.getIntExtra(PlaceConfigureActivity.EXTRA_POSITION, -1));

		// A fresh activity from the same intent tests the delete path alone.
		a = Robolectric.buildActivity(PlaceConfigureActivity.class, in).setup().get();
		a.findViewById(R.id.delete).performClick();
		assertEquals(PlaceConfigureActivity.ACTION_DELETE, shadowOf(a).getResultIntent().getIntExtra(PlaceConfigureActivity.EXTRA_ACTIONSUM, 0));
		assertTrue(a.isFinishing());
	}
}
