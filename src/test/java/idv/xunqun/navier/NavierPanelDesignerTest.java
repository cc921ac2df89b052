/*
 * Exercises the panel designer activity end to end. Parts are picked from its two part grids,
 * placed on the LayoutPanel by synthetic touches in grid units, then confirmed or cancelled, and
 * the panel is saved through a name dialog. AsyncTasks the app starts are caught in a list rather
 * than run, so a test can check that a push was queued and run it by hand against a local server.
 * Assertions read the database directly: the layout row's JSON (name, type, part pins) and the
 * matching synclayout record with its state and fingerprint.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.http.ServerSetting;
import standin.StandInServer;

/** The panel designer through its activity: create, edit, and cancel the name dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavierPanelDesignerTest {

	/**
	 * Filled by the executor override in setUp. Its size tells how many tasks were started, and
	 * running an element runs that task's background work on the test thread.
	 */
	List<Runnable> _background = new ArrayList<Runnable>(); // AsyncTasks wait here
	SQLiteDatabase _db;

	@Before
	public void setUp() {
		// Installed before any activity starts, so no task escapes the list.
		ShadowPausedAsyncTask.overrideExecutor(_background::add);
		// An account is stored so that a save ends in a push for that user; the create test later
		// asks the server for the same account, URL-encoded.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(PreferencesHandler.PREF_ACCOUNT, "driver@example.com").commit();
		// The same database the activity writes to, so rows can be queried without the content
		// provider; tearDown releases it with closeDb.
		_db = MyDBOpenHelper.getDb(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		MyDBOpenHelper.closeDb();
	}

	NavierPanelDesigner start(Intent intent) {
		ActivityController<NavierPanelDesigner> c = Robolectric.buildActivity(NavierPanelDesigner.class, intent);
		return c.setup().get();
	}

	/**
	 * Gets the adapter's view for that position and clicks it, which picks the part for placing.
	 * The caller then places it by touch and keeps it with ok or drops it with cancel.
	 */
	void addPart(NavierPanelDesigner d, int grid, int position) {
		GridView g = (GridView) d.findViewById(grid);
		g.getAdapter().getView(position, null, g).performClick();
	}

	// a touch at the grid point (x, y)
	void touch(LayoutPanel p, int action, int x, int y) {
		// Grid units become pixels through the panel's own margins and unit size. For example,
		// with a unit of 20 px and margins of 10 px, (8, 4) lands at (170, 90). Down time, event
		// time and metaState are all 0.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p._screenWidthMargin + x * p._unitPixel,
				p._screenHeightMargin + y * p._unitPixel, 0));
	}

	/**
	 * Clicks save and returns the latest dialog. A non-null name overwrites the name field; null
	 * keeps whatever the designer prefilled, which the edit test checks.
	 */
	Dialog save(NavierPanelDesigner d, String name) {
		d.findViewById(R.id.save_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (name != null)
			((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		return dialog;
	}

	/**
	 * Counts every row of the table with an unfiltered query.
	 */
	int rows(String table) {
		Cursor c = _db.query(table, null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Formats a part as "part@x,y" from its "part" number and "pin" object;
	 * {"part":1,"pin":{"x":6,"y":2}} gives "1@6,2".
	 */
	String pin(JSONObject part) throws Exception {
		return part.getInt("part") + "@" + part.getJSONObject("pin").getInt("x") + "," + part.getJSONObject("pin").getInt("y");
	}

	@Test
	public void createAPanelStoresItWithASyncRecordAndPushesIt() throws Exception {
		NavierPanelDesigner d = start(new Intent());
		LayoutPanel panel = (LayoutPanel) d.findViewById(R.id.layoutPanel);
		assertTrue(panel._unitPixel > 0);

		// Down and up at (8, 4) with a 4x4 part centred there puts its pin at (8-2, 4-2) = (6, 2),
		// the "1@6,2" asserted below.
		addPart(d, R.id.norcontent, 0); // compass 4x4, centred under the finger
		touch(panel, MotionEvent.ACTION_DOWN, 8, 4);
		touch(panel, MotionEvent.ACTION_UP, 8, 4);
		d.findViewById(R.id.ok).performClick();
		// Centred at (16, 8), this part would pin at (14, 7). The asserted "31@12,6" instead ends
		// the 4x2 part exactly at (16, 8), the grid's far corner.
		addPart(d, R.id.navcontent, 3); // distance left 4x2, dragged past the corner: kept inside the grid
		touch(panel, MotionEvent.ACTION_DOWN, 3, 3);
		touch(panel, MotionEvent.ACTION_MOVE, 16, 8);
		d.findViewById(R.id.ok).performClick();
		// A part that is picked and then cancelled never reaches the saved layout, so only two
		// parts are stored.
		addPart(d, R.id.norcontent, 18); // battery, dropped
		d.findViewById(R.id.cancel).performClick();

		Dialog dialog = save(d, "Commute");
		dialog.findViewById(R.id.ok).performClick();

		// Exactly one layout row; its id and fingerprint are matched against the sync record
		// below.
		Cursor c = _db.query("layout", new String[] { "_ID", "layout", "fingerprint" }, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		long id = c.getLong(0);
		String fingerprint = c.getString(2);
		JSONObject layout = new JSONObject(c.getString(1)).getJSONObject("layout");
		c.close();
		assertEquals("Commute", layout.getString("name"));
		assertEquals(2, layout.getInt("type")); // a navigation part makes a navigation panel
		JSONArray parts = layout.getJSONArray("parts");
		assertEquals(2, parts.length());
		assertEquals("1@6,2", pin(parts.getJSONObject(0)));
		assertEquals("31@12,6", pin(parts.getJSONObject(1)));
		// After the save the panel holds no placed parts.
		assertEquals(0, panel._allPartNails.size());

		Cursor s = _db.query("synclayout", new String[] { "layout_id", "sync_state", "fingerprint" }, null, null, null, null, null);
		assertEquals(1, s.getCount());
		s.moveToFirst();
		assertEquals(id, s.getLong(0));
		assertEquals("new", s.getString(1));
		assertEquals(fingerprint, s.getString(2));
		s.close();
		// The push is the only queued task. Running it by hand while the server is up sends the
		// layout; once it returns and the main looper idles, the synclayout record is gone.
		assertEquals(1, _background.size()); // the push, to the stand-in sync server
		StandInServer server = StandInServer.startForApp();
		try {
			_background.get(0).run();
			shadowOf(Looper.getMainLooper()).idle();
			// Reads back what the server holds for the account, the @ encoded as %40 in the query.
			InputStream in = new URL(server.url() + "/synclayout?user=driver%40example.com").openStream();
			JSONArray held = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("mylayouts");
			in.close();
			assertEquals(1, held.length());
			assertEquals(fingerprint, held.getJSONObject(0).getString("fingerprint"));
			assertEquals("Commute", new JSONObject(held.getJSONObject(0).getString("layout")).getJSONObject("layout").getString("name"));
			assertEquals(0, rows("synclayout"));
		} finally {
			server.stop();
			// Removes the ServerSetting property so it does not carry into other tests.
			System.clearProperty(ServerSetting.PROPERTY);
		}
	}

	@Test
	public void editAPanelMovesAPartAndWritesAModifiedRecord() throws Exception {
		// Seeds one layout row by hand: the compass (part 1) at (0,0) and part 11 at (8,0),
		// fingerprint "1000". The LayoutItem below carries only that fingerprint, which is all the
		// designer gets to find the row.
		ContentValues v = new ContentValues();
		v.put("layout", "{\"layout\":{\"name\":\"Old\",\"type\":1,\"mode\":1,\"parts\":["
				+ "{\"part\":1,\"pin\":{\"x\":0,\"y\":0}},{\"part\":11,\"pin\":{\"x\":8,\"y\":0}}]}}");
		v.put("fingerprint", "1000");
		v.put("timestamp", "1000");
		long id = _db.insert("layout", null, v);
		LayoutItem item = new LayoutItem();
		item.LAYOUT_FINGERPRINT = "1000";
		// Action 2 opens the designer on the given item, and the panel loads both stored parts.
		NavierPanelDesigner d = start(new Intent().putExtra("action", 2).putExtra("layoutitem", item));
		LayoutPanel panel = (LayoutPanel) d.findViewById(R.id.layoutPanel);
		assertEquals(2, panel._allPartNails.size());

		// long press on the compass takes it up; it stays where the finger leaves it
		touch(panel, MotionEvent.ACTION_DOWN, 2, 2);
		// Idling a full second while the finger is down at (2, 2), inside the 4x4 compass at
		// (0,0), lets the long press fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Moving to (6, 6) and lifting there re-centres the compass at (6-2, 6-2) = (4, 4), the
		// "1@4,4" asserted below.
		touch(panel, MotionEvent.ACTION_MOVE, 6, 6);
		touch(panel, MotionEvent.ACTION_UP, 6, 6);
		// a press on the empty grid takes nothing
		touch(panel, MotionEvent.ACTION_DOWN, 1, 1);
		// The compass now covers (4,4) to (8,8), so the hold at (1, 1) picks nothing, and lifting
		// at (15, 7) leaves part 11 at (8,0).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(panel, MotionEvent.ACTION_UP, 15, 7);

		Dialog dialog = save(d, null);
		// With a null name, the dialog must show the stored name "Old".
		assertEquals("Old", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();

		// The same row is updated in place: still one row with fingerprint 1000, and type 1 is
		// kept.
		Cursor c = _db.query("layout", new String[] { "layout" }, "fingerprint=?", new String[] { "1000" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		JSONObject layout = new JSONObject(c.getString(0)).getJSONObject("layout");
		c.close();
		assertEquals("Old", layout.getString("name"));
		assertEquals(1, layout.getInt("type"));
		assertEquals("1@4,4", pin(layout.getJSONArray("parts").getJSONObject(0)));
		assertEquals("11@8,0", pin(layout.getJSONArray("parts").getJSONObject(1)));

		// The edit writes a single "modified" sync record naming the original row id and
		// fingerprint.
		Cursor s = _db.query("synclayout", new String[] { "layout_id", "sync_state", "fingerprint" }, null, null, null, null, null);
		assertEquals(1, s.getCount());
		s.moveToFirst();
		assertEquals(id, s.getLong(0));
		assertEquals("modified", s.getString(1));
		assertEquals("1000", s.getString(2));
		s.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyPartIsDrawnOnTheGridWithItsPreview() {
		NavierPanelDesigner d = start(new Intent());
		LayoutPanel panel = (LayoutPanel) d.findViewById(R.id.layoutPanel);
		// The bitmap takes the panel's laid-out size and is reused for every draw.
		Bitmap b = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		addPart(d, R.id.norcontent, 0); // the compass: its outline and its cyan rings
		d.findViewById(R.id.ok).performClick();
		panel.draw(new Canvas(b));
		// ELEM_RECT is read as left, top, right, bottom in pixels. A pixel just inside the left
		// edge at mid-height must be the white outline, one unit below the top at the centre
		// column a cyan ring, and half a unit above and left of the corner the black background.
		int[] r = panel._allPartNails.get(0).ELEM_RECT;
		assertEquals(Color.WHITE, b.getPixel(r[0] + 1, (r[1] + r[3]) / 2));
		assertEquals(Color.CYAN, b.getPixel((r[0] + r[2]) / 2, r[1] + panel._unitPixel));
		assertEquals(Color.BLACK, b.getPixel(r[0] - panel._unitPixel / 2, r[1] - panel._unitPixel / 2));

		// every other part, while it is placed and once it is on the panel
		int[] grids = { R.id.norcontent, R.id.navcontent };
		// Each remaining part of both grids is picked, drawn once while it is being placed, then
		// confirmed. The loop starts at 1 only for norcontent, because index 0 there is the
		// compass already placed.
		for (int grid : grids) {
			for (int i = grid == R.id.norcontent ? 1 : 0; i < ((GridView) d.findViewById(grid)).getAdapter().getCount(); i++) {
				addPart(d, grid, i);
				panel.draw(new Canvas(b));
				d.findViewById(R.id.ok).performClick();
			}
		}
		panel.draw(new Canvas(b));
		// 23 parts: the compass plus every other entry of both grids, so the two adapters hold 23
		// parts between them.
		assertEquals(23, panel._allPartNails.size());
	}

	@Test
	public void cancelInTheNameDialogStoresNothing() throws Exception {
		NavierPanelDesigner d = start(new Intent());
		addPart(d, R.id.norcontent, 0);
		d.findViewById(R.id.ok).performClick();
		Dialog dialog = save(d, "Never");
		dialog.findViewById(R.id.cancel).performClick();

		// Cancel closes the dialog with nothing written or queued, and the placed part stays on
		// the panel.
		assertFalse(dialog.isShowing());
		assertEquals(0, rows("layout"));
		assertEquals(0, rows("synclayout"));
		assertEquals(0, _background.size());
		assertEquals(1, ((LayoutPanel) d.findViewById(R.id.layoutPanel))._allPartNails.size());
	}
}
