/*
 * Drives the NavierMenu1 list screen under Robolectric. Each test starts the activity and finds a
 * panel's row by the "name" entry of the adapter's map items. It then fires clicks, faked
 * context-menu choices or button presses at that row. Results are read from what the activity
 * leaves behind: the next activity or service the shadow recorded, the layout rows returned by the
 * content provider, and the newest sync_state in the synclayout table.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.utils.Utility;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old menu: the panels seeded on first run, used, renamed and deleted, and the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NavierMenu1Test {

	/**
	 * setup() takes the activity through create, start, resume and visible, so the list adapter is
	 * filled before the caller reads it.
	 */
	static <T extends ListActivity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Scans the rows in order, reading each item as a Map and comparing its "name" entry; the
	 * first match wins. When no row has that name it returns -1, which the `>= 0` assertions below
	 * rely on.
	 */
	private static int position(ListActivity a, String panel) {
		ListAdapter list = a.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (panel.equals(((Map<?, ?>) list.getItem(i)).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fakes a context-menu selection. The RoboMenuItem carries the item id, and the overridden
	 * getMenuInfo returns an AdapterContextMenuInfo whose position and id both equal the row
	 * index, which is how the handler learns which row was picked. Its target view is null.
	 */
	private static void choose(Activity a, int item, final int position) {
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/**
	 * Opens a helper on the activity's context and returns the sync_state of the synclayout row
	 * with the highest _ID, the most recently inserted record, or null when the table is empty.
	 */
	private static String synclayout(Activity a) {
		SQLiteDatabase db = new MyDBOpenHelper(a, null).getReadableDatabase();
		Cursor c = db.query("synclayout", new String[] { "sync_state" }, null, null, null, null, "_ID DESC");
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void seededPanelsOpenTheirScreens() {
		ListActivity a = start(NavierMenu1.class);
		// Two rows: the Digital Dashboard and Navigation Classic panels seeded on first run.
		assertEquals(2, a.getListAdapter().getCount());

		// performItemClick with a null view still triggers the list's item click listener. The
		// started intent is then fed to a real NavierPanel to prove it can build its board from
		// it.
		a.getListView().performItemClick(null, position(a, "Digital Dashboard"), 0);
		Intent dash = shadowOf(a).getNextStartedActivity();
		assertEquals(NavierPanel.class.getName(), dash.getComponent().getClassName());
		NavierPanel panel = Robolectric.buildActivity(NavierPanel.class, dash).setup().get();
		assertNotNull(NavierPanelTest.board(panel));

		a.getListView().performItemClick(null, position(a, "Navigation Classic"), 0);
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(NavierMap.class.getName(), nav.getComponent().getClassName());
		// The navigation panel's LayoutItem travels as the "layout" extra with LAYOUT_TYPE 2, the
		// same type the designer test expects for a panel holding navigation parts.
		assertEquals(2, ((LayoutItem) nav.getSerializableExtra("layout")).LAYOUT_TYPE);
	}

	@Test
	@Config(instrumentedPackages = "idv.xunqun.navier.NavierMenu1") // its clock stands still: both panels are seeded in one millisecond
	public void panelRenamedThenDeleted() {
		ListActivity a = start(NavierMenu1.class);
		choose(a, 1, position(a, "Digital Dashboard")); // rename
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText("Commute");
		d.findViewById(R.id.ok).performClick();
		// Idling the main looper runs whatever the OK click posted, before the provider is
		// queried.
		shadowOf(Looper.getMainLooper()).idle();

		// Every layout row is scanned because the row id is not known here; Utility.getLayoutName
		// pulls the name out of the stored JSON.
		Cursor c = a.getContentResolver().query(
				idv.xunqun.navier.provider.LayoutProviderMetadata.LayoutTableMetadata.CONTENT_URI,
				new String[] { "layout" }, null, null, null);
		boolean renamed = false;
		while (c.moveToNext()) {
			renamed |= "Commute".equals(Utility.getLayoutName(c.getString(0)));
		}
		c.close();
		assertTrue(renamed);
		// The rename is recorded for sync as a "modified" entry, the newest in synclayout.
		assertEquals("modified", synclayout(a));
		assertTrue(position(a, "Commute") >= 0);
		assertTrue(position(a, "Navigation Classic") >= 0); // the other seeded panel has a fingerprint of its own

		choose(a, 3, position(a, "Commute")); // delete
		// After the delete only one row remains, and the newest sync entry turns to "killed".
		assertEquals(1, a.getListAdapter().getCount());
		assertEquals("killed", synclayout(a));
		// Drains every started service and keeps the last intent aimed at SyncManager; its account
		// extra must read "NONE".
		Intent sync = null;
		for (Intent s; (s = shadowOf(a).getNextStartedService()) != null;) {
			if (s.getComponent().getClassName().equals(SyncManager.class.getName())) {
				sync = s;
			}
		}
		assertEquals("NONE", sync.getStringExtra("account"));
	}

	@Test
	public void buttonsOpenDesignerSettingsAccountAndAbout() {
		ListActivity a = start(NavierMenu1.class);
		// buttons and screens are parallel arrays. A null screen means its class is matched by its
		// name string rather than by a class literal.
		int[] buttons = { R.id.pdesigner, R.id.settings, R.id.account, R.id.about };
		Class<?>[] screens = { NavierPanelDesigner.class, PreferenceSettings.class, null, NavierAbout.class };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i] == null ? "idv.xunqun.navier.NavierAccount" : screens[i].getName(),
					it.getComponent().getClassName());
		}
		// About is built directly rather than from the button's intent; its version TextView must
		// end with "2.0".
		Activity about = Robolectric.buildActivity(NavierAbout.class).setup().get();
		assertTrue(((android.widget.TextView) about.findViewById(R.id.version)).getText().toString().endsWith("2.0"));
	}
}
