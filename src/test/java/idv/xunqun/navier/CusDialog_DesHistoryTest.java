/*
 * Robolectric tests for the places list. A fixture writes three rows to myplaces; each test then
 * opens CusDialog_DesHistory in history or favourite mode and drives its context menu through
 * choose. The tests check both the list count and the myplaces and syncstate tables, read through
 * column. Because the results are read from the database directly rather than from the adapter,
 * each assertion shows what was actually stored.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;

import idv.xunqun.navier.content.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** History and favourites: the lists, rename, delete, set favourite (each with its sync row), and a tap to the route. */
@RunWith(RobolectricTestRunner.class)
public class CusDialog_DesHistoryTest {

	private SQLiteDatabase _db;

	@Before
	public void places() {
		// A writable handle on the app database, used both to seed rows and to read results after
		// the activity acts.
		_db = new MyDBOpenHelper(RuntimeEnvironment.getApplication(), null).getWritableDatabase();
		// Two history rows and one favourite. Each timestamp also sets the longitude and
		// fingerprint, so Station gets 121.501 and fp1000.
		place("Station", 0, 1000L);
		place("Harbour", 0, 2000L);
		place("Home", 1, 3000L);
	}

	private void place(String name, int favourite, long timestamp) {
		ContentValues v = new ContentValues();
		v.put("place_name", name);
		v.put("address", name + " Rd");
		v.put("latitude", 25.04);
		v.put("longitude", 121.5 + timestamp / 1E6);
		v.put("isfavorite", favourite);
		v.put("timestamp", timestamp);
		v.put("fingerprint", "fp" + timestamp);
		_db.insert("myplaces", null, v);
	}

	/**
	 * Type 0 lists history and type 1 lists favourites, as the counts in the tests show. The
	 * current place goes along as the currlocation extra.
	 */
	private static ActivityController<CusDialog_DesHistory> open(int type) {
		Place curr = new Place("Current Place", "");
		curr.latitude = 25.0330;
		curr.longitude = 121.5654;
		Intent it = new Intent().putExtra("type", type).putExtra("currlocation", curr);
		return Robolectric.buildActivity(CusDialog_DesHistory.class, it).setup();
	}

	/**
	 * Fakes a context menu selection whose menu info points at the given list position, as a long
	 * press would.
	 */
	private static void choose(CusDialog_DesHistory a, int item, final int position) {
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	private String column(String table, String col, String where) {
		Cursor c = _db.query(table, new String[] { col }, where, null, null, null, null);
		// Returns null when no row matches, which the delete checks rely on.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void historySetFavouriteThenDeleteAllAndTapToRoute() {
		ActivityController<CusDialog_DesHistory> ac = open(0);
		CusDialog_DesHistory a = ac.get();
		assertEquals(2, a.getListAdapter().getCount());

		// Position 1 is Station, so the history lists the newest timestamps first.
		a.getListView().performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		Place dest = (Place) next.getSerializableExtra("dest");
		assertEquals("Station", dest.name);
		assertEquals(121.501, dest.longitude, 1E-9);
		assertEquals("fp1000", dest.fingerprint); // its sync state is kept under it
		assertEquals(25.0330, ((Place) next.getSerializableExtra("curr")).latitude, 1E-9);

		choose(a, 2, 0); // set favourite: Harbour, the newest
		assertEquals("1", column("myplaces", "isfavorite", "place_name='Harbour'"));
		assertEquals("modified", column("syncstate", "sync_state", "fingerprint='fp2000'"));
		assertEquals(1, a.getListAdapter().getCount());

		// Harbour is now a favourite and off the list, so position 0 is Station.
		choose(a, 3, 0); // delete all
		assertNull(column("myplaces", "_ID", "place_name='Station'"));
		assertEquals("killed", column("syncstate", "sync_state", "fingerprint='fp1000'"));
		assertEquals("Home", column("myplaces", "place_name", "isfavorite=1 AND fingerprint='fp3000'"));

		// Pausing and stopping the screen is expected to start SyncManager. The loop skips any
		// other services that were started.
		ac.pause().stop();
		Intent sync;
		while ((sync = shadowOf(a).getNextStartedService()) != null
				&& !sync.getComponent().getClassName().equals(SyncManager.class.getName())) {
		}
		assertNotNull(sync);
	}

	@Test
	public void favouriteRenamedThenDeleted() {
		CusDialog_DesHistory a = open(1).get();
		assertEquals(1, a.getListAdapter().getCount());

		choose(a, 0, 0); // rename
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Home", ((EditText) d.findViewById(R.id.rename)).getText().toString());
		((EditText) d.findViewById(R.id.rename)).setText("My home");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the rename has been applied before the table is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("My home", column("myplaces", "place_name", "fingerprint='fp3000'"));

		choose(a, 1, 0); // delete
		assertNull(column("myplaces", "_ID", "fingerprint='fp3000'"));
		assertEquals(0, a.getListAdapter().getCount());
		// Only checks that some killed sync row exists.
		assertEquals("killed", column("syncstate", "sync_state", "sync_state='killed'"));
	}
}
