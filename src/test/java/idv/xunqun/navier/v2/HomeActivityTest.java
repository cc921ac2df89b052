/*
 * Drives HomeActivity under Robolectric, with the server from StandInServer.startForApp() for
 * syncing. The Panels tab is checked for listing, filtering, licence gating, launching and its
 * per-panel menu; the Places tab for listing, renaming, favouring, deleting, trash and refresh.
 * Places are seeded straight into the myplaces table with addPlace and checked with count.
 * panelOperation and placeOperation tap a row's config button and then pick an item by index from
 * the latest AlertDialog. openCursors counts CloseGuard reports about CursorWindow, so a test can
 * compare it before and after a query to catch a cursor left open.
 */
package idv.xunqun.navier.v2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.NavierMapTest;
import idv.xunqun.navier.NavierPanelDesigner;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SyncManagerTest;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.v2.dialog.LisenceNotAllowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The start: v2.HomeActivity with its Panels and Places tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private StandInServer mServer;
	private HomeActivity mHome;

	@Before
	public void setUp() throws Exception {
		// Closed before the server starts and again after it stops, so each test opens the
		// helper's database on its own.
		MyDBOpenHelper.closeDb();
		mServer = StandInServer.startForApp();
	}

	@After
	public void tearDown() {
		mServer.stop();
		MyDBOpenHelper.closeDb();
	}

	private void licensed() {
		// commit() writes at once rather than later, so the licence flag is stored before the next
		// start() builds HomeActivity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferencesHandler.PREF_LISENCEDUSER, true).commit();
	}

	private HomeActivity start() {
		// Built and idled, so work that onCreate posts has run before any assertion.
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return mHome;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 polls 50 ms apart (about 5 seconds), idling the main looper between them; the
		// final assertion fails if the condition never became true.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}

	private LinearLayout panels() {
		return (LinearLayout) mHome.findViewById(R.id.panels_wrapper);
	}

	private String panelName(int i) {
		return ((TextView) panels().getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	private void panelOperation(int panel, int operation) {
		// Per the tests below, item 1 renames, 2 opens NavierPanelDesigner, 3 deletes, and 4 sets
		// auto run.
		panels().getChildAt(panel).findViewById(R.id.config).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(operation);
		idle();
	}

	@Test
	public void panelsTabListsAndFiltersTheDefaultPanels() {
		start();
		// A first start lists two default panels, with the classic navigation panel first.
		assertEquals(2, panels().getChildCount());
		assertEquals(mHome.getString(R.string.panels_navigationclassic), panelName(0));
		NavierMapTest.tapOnScreen(mHome.findViewById(R.id.radio1)); // below the action bar
		assertEquals(1, panels().getChildCount());
		assertEquals(mHome.getString(R.string.panels_digitaldashboard), panelName(0));
		// radio2 leaves only the navigation panel, the opposite filter to radio1.
		mHome.findViewById(R.id.radio2).performClick();
		assertEquals(1, panels().getChildCount());
		assertEquals(mHome.getString(R.string.panels_navigationclassic), panelName(0));
		// seeded once only
		mHome.finish();
		start();
		assertEquals(2, panels().getChildCount());
	}

	@Test
	public void usingAPanelNeedsTheLicence() {
		start();
		panels().getChildAt(1).performClick();
		idle();
		// Without the licence flag, tapping a panel shows LisenceNotAllowDialog under tag "" and
		// starts no activity.
		assertTrue(mHome.getSupportFragmentManager().findFragmentByTag("") instanceof LisenceNotAllowDialog);
		assertNull(shadowOf(mHome).getNextStartedActivity());
	}

	@Test
	public void dashboardsRunAndNavigationPanelsPlanFirst() {
		licensed();
		start();
		// Panel 1 has LAYOUT_TYPE 1 and opens RunTimeActivity directly; panel 0 has LAYOUT_TYPE 2
		// and opens PlanActivity first.
		panels().getChildAt(1).performClick();
		Intent it = shadowOf(mHome).getNextStartedActivity();
		assertEquals(RunTimeActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, ((LayoutItem) it.getSerializableExtra("layout")).LAYOUT_TYPE);
		panels().getChildAt(0).performClick();
		it = shadowOf(mHome).getNextStartedActivity();
		assertEquals(PlanActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(2, ((LayoutItem) it.getSerializableExtra("layout")).LAYOUT_TYPE);
	}

	@Test
	public void panelMenuRenamesEditsSetsAutoRunAndDeletes() {
		start();
		panelOperation(1, 1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog's view is the EditText; the positive button saves the new name.
		EditText name = (EditText) shadowOf(rename).getView();
		name.setText("My dash");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("My dash", panelName(1));
		// A rename marks the panel's synclayout row "modified", so the next sync sends it.
		Cursor c = MyDBOpenHelper.getDb(mHome).rawQuery("select sync_state from synclayout", null);
		assertTrue(c.moveToFirst());
		assertEquals("modified", c.getString(0));
		c.close();

		panelOperation(1, 2);
		Intent edit = shadowOf(mHome).getNextStartedActivity();
		assertEquals(NavierPanelDesigner.class.getName(), edit.getComponent().getClassName());
		// The designer is told to edit through the "action" extra, here 2.
		assertEquals(2, edit.getIntExtra("action", 0));

		panelOperation(1, 4);
		assertEquals("My dash", ((TextView) mHome.findViewById(R.id.autorunpanel)).getText().toString());
		// The auto-run panel preference no longer holds "none" once a panel is chosen.
		assertFalse("none".equals(new PreferencesHandler(mHome).getPREF_AUTO_RUN_PANEL()));

		// Deleting panel 0 leaves the renamed panel as the only row.
		panelOperation(0, 3);
		assertEquals(1, panels().getChildCount());
		assertEquals("My dash", panelName(0));
	}

	private long addPlace(String name, int favourite, long timestamp) {
		ContentValues v = new ContentValues();
		v.put("place_name", name);
		v.put("address", name + " street");
		v.put("latitude", 25.0);
		v.put("longitude", 121.5);
		v.put("isfavorite", favourite);
		v.put("timestamp", timestamp);
		// The fingerprint is the name followed by the timestamp, e.g. "Home1000". insert returns
		// the new row id, which the sync test uses as place_id.
		v.put("fingerprint", name + timestamp);
		return MyDBOpenHelper.getDb(RuntimeEnvironment.getApplication()).insert("myplaces", null, v);
	}

	/** cursors not closed: their windows are still open */
	public static long openCursors() {
		// Counts each CloseGuard error whose message mentions CursorWindow. Only the difference
		// between two calls matters, since errors from earlier work stay in the list.
		return ShadowCloseGuard.getErrors().stream().filter(t -> t.getMessage().contains("CursorWindow")).count();
	}

	private ListView places() {
		return (ListView) mHome.findViewById(R.id.placelist);
	}

	private void placeOperation(int row, int item) {
		ListView list = places();
		// A ListView makes no child rows until it is measured and laid out; without these two
		// calls getChildAt(row) gives null.
		list.measure(0, 0);
		list.layout(0, 0, 800, 800);
		list.getChildAt(row).findViewById(R.id.config).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private int count(String where) {
		// The where text is placed straight into the SQL, e.g. count("isfavorite=1") counts the
		// favourites.
		Cursor c = MyDBOpenHelper.getDb(mHome).rawQuery("select count(*) from myplaces where " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void placesTabListsRenamesFavoursAndDeletes() {
		addPlace("Home", 0, 1000);
		addPlace("Office", 1, 2000);
		addPlace("Park", 0, 3000);
		start();
		// Navigation item 1 is the Places tab.
		mHome.getActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals(3, places().getAdapter().getCount());
		long open = openCursors();
		mHome.findViewById(R.id.radio_favorite).performClick();
		// Only Office was seeded as a favourite, so the filter leaves one row.
		assertEquals(1, places().getAdapter().getCount());
		assertEquals(open, openCursors()); // the query's cursor closed
		mHome.findViewById(R.id.radio_history).performClick();

		// newest first: Park, Office, Home
		placeOperation(0, 1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Central Park");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Row 0 was Park, so exactly one row is now called Central Park.
		assertEquals(1, count("place_name='Central Park'"));

		placeOperation(2, 2);
		// Row 2 is Home, the oldest; favouring it makes two favourites with Office.
		assertEquals(2, count("isfavorite=1"));

		addPlace("Station", 0, 4000);
		// Station is written to the table behind the list's back, so row 0 is still Central Park.
		// After the delete the list reloads and shows three rows: Station, Office and Home.
		placeOperation(0, 3);
		assertEquals(0, count("place_name='Central Park'"));
		assertEquals(3, places().getAdapter().getCount());

		// The trash button with a positive answer removes every non-favourite (here only Station)
		// and keeps the two favourites.
		mHome.findViewById(R.id.btn_trash).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count("isfavorite=0"));
		assertEquals(2, count("isfavorite=1"));
		assertEquals(2, places().getAdapter().getCount()); // the list shows what is left
	}

	@Test
	public void placesOpenThePlannerBehindTheLicence() {
		addPlace("Home", 0, 1000);
		start();
		// The add button is gated by the licence the same way as the panels.
		mHome.findViewById(R.id.btn_add).performClick();
		idle();
		assertTrue(mHome.getSupportFragmentManager().findFragmentByTag("") instanceof LisenceNotAllowDialog);
		mHome.finish();

		licensed();
		start();
		mHome.findViewById(R.id.btn_add).performClick();
		assertEquals(PlanActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
		ListView list = places();
		list.measure(0, 0);
		list.layout(0, 0, 800, 800);
		// Tapping a saved place starts PlanActivity with that place as the "destination" Latlng,
		// carrying its name and coordinates.
		list.getChildAt(0).performClick();
		Intent it = shadowOf(mHome).getNextStartedActivity();
		Latlng dest = (Latlng) it.getSerializableExtra("destination");
		assertEquals("Home", dest.getName());
		assertEquals(25.0, dest.getLat(), 1e-9);
	}

	@Test
	public void refreshSyncsPlacesWithTheServerOrSaysThereIsNoNetwork() throws Exception {
		final PreferencesHandler pref = new PreferencesHandler(RuntimeEnvironment.getApplication());
		// An account and the data-initial flag are set so the refresh syncs; the place gets a
		// syncstate row in state "new" with its fingerprint.
		pref.setPREF_ACCOUNT("driver@example.com");
		pref.setPREF_DATAINITIAL(true);
		long id = addPlace("Harbour", 1, 5000);
		ContentValues s = new ContentValues();
		s.put("place_id", id);
		s.put("fingerprint", "Harbour5000");
		s.put("sync_state", "new");
		final SQLiteDatabase db = MyDBOpenHelper.getDb(RuntimeEnvironment.getApplication());
		db.insert("syncstate", null, s);
		start();
		mHome.getActionBar().setSelectedNavigationItem(1);
		idle();
		refreshAndWait();
		assertEquals(1, count("1=1"));
		// After the sync the syncstate table is empty, so nothing is pending.
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "syncstate"));
		List<String> places = SyncManagerTest.rows(db, SyncManagerTest.PLACES);
		// a fresh install of the same account gets the place back
		db.delete("myplaces", null, null);
		// With the local places deleted, a second refresh restores the favourite from the server
		// with the same rows as before.
		refreshAndWait();
		assertEquals(1, count("place_name='Harbour' and isfavorite=1"));
		assertEquals(places, SyncManagerTest.rows(db, SyncManagerTest.PLACES));

		ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, refresh only shows the connection toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(mHome).clickMenuItem(R.id.refresh);
		idle();
		assertEquals(mHome.getString(R.string.naviermap_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshOnThePanelsTabSyncsThePanels() {
		// AsyncTask work runs on the calling thread, so each refresh finishes within the click and
		// idle without polling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new PreferencesHandler(RuntimeEnvironment.getApplication()).setPREF_ACCOUNT("driver@example.com");
		SQLiteDatabase db = MyDBOpenHelper.getDb(RuntimeEnvironment.getApplication());
		SyncManagerTest.savePanel(db, "Dash", "1700000000100");
		start();
		shadowOf(mHome).clickMenuItem(R.id.refresh);
		idle();
		// The pending panel change is sent, which empties synclayout.
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "synclayout"));
		List<String> panels = SyncManagerTest.rows(db, SyncManagerTest.PANELS);
		// a fresh install of the same account gets the panel back
		db.delete("layout", null, null);
		shadowOf(mHome).clickMenuItem(R.id.refresh);
		idle();
		// The refresh brings back the deleted panel, identical to the rows read before.
		assertEquals(panels, SyncManagerTest.rows(db, SyncManagerTest.PANELS));
		assertEquals("Dash", panelName(0));

		// The recreated activity still runs a panel sync on refresh and brings the panel back into
		// the list.
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get(); // e.g. on rotation
		db.delete("layout", null, null);
		shadowOf(mHome).clickMenuItem(R.id.refresh);
		idle();
		assertEquals("Dash", panelName(0));
	}

	private void refreshAndWait() throws Exception {
		shadowOf(mHome).clickMenuItem(R.id.refresh);
		final android.view.View loading = mHome.findViewById(R.id.loading_place);
		// The loading view must show as soon as refresh is clicked; the wait then ends when it
		// hides again.
		assertEquals(android.view.View.VISIBLE, loading.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == android.view.View.GONE;
			}
		});
	}
}
