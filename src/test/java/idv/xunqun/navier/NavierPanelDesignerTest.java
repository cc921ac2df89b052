package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Dialog;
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

/** The panel designer through its activity: create, edit, and cancel the name dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavierPanelDesignerTest {

	List<Runnable> _background = new ArrayList<Runnable>(); // AsyncTasks wait here
	SQLiteDatabase _db;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(_background::add);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(PreferencesHandler.PREF_ACCOUNT, "driver@example.com").commit();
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

	void addPart(NavierPanelDesigner d, int grid, int position) {
		GridView g = (GridView) d.findViewById(grid);
		g.getAdapter().getView(position, null, g).performClick();
	}

	// a touch at the grid point (x, y)
	void touch(LayoutPanel p, int action, int x, int y) {
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p._screenWidthMargin + x * p._unitPixel,
				p._screenHeightMargin + y * p._unitPixel, 0));
	}

	Dialog save(NavierPanelDesigner d, String name) {
		d.findViewById(R.id.save_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (name != null)
			((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		return dialog;
	}

	JSONArray storedParts(JSONObject layout) throws Exception {
		return layout.getJSONArray("parts");
	}

	String pin(JSONObject part) throws Exception {
		return part.getInt("part") + "@" + part.getJSONObject("pin").getInt("x") + "," + part.getJSONObject("pin").getInt("y");
	}

	@Test
	public void createAPanelStoresItWithASyncRecordAndPushesIt() throws Exception {
		NavierPanelDesigner d = start(new Intent());
		LayoutPanel panel = (LayoutPanel) d.findViewById(R.id.layoutPanel);
		assertTrue(panel._unitPixel > 0);

		addPart(d, R.id.norcontent, 0); // compass 4x4, centred under the finger
		touch(panel, MotionEvent.ACTION_DOWN, 8, 4);
		touch(panel, MotionEvent.ACTION_UP, 8, 4);
		d.findViewById(R.id.ok).performClick();
		addPart(d, R.id.navcontent, 3); // distance left 4x2, dragged past the corner: kept inside the grid
		touch(panel, MotionEvent.ACTION_DOWN, 3, 3);
		touch(panel, MotionEvent.ACTION_MOVE, 16, 8);
		d.findViewById(R.id.ok).performClick();
		addPart(d, R.id.norcontent, 18); // battery, dropped
		d.findViewById(R.id.cancel).performClick();

		Dialog dialog = save(d, "Commute");
		dialog.findViewById(R.id.ok).performClick();

		Cursor c = _db.query("layout", new String[] { "_ID", "layout", "fingerprint" }, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		long id = c.getLong(0);
		String fingerprint = c.getString(2);
		JSONObject layout = new JSONObject(c.getString(1)).getJSONObject("layout");
		c.close();
		assertEquals("Commute", layout.getString("name"));
		assertEquals(2, layout.getInt("type")); // a navigation part makes a navigation panel
		JSONArray parts = storedParts(layout);
		assertEquals(2, parts.length());
		assertEquals("1@6,2", pin(parts.getJSONObject(0)));
		assertEquals("31@12,6", pin(parts.getJSONObject(1)));
		assertEquals(0, panel._allPartNails.size());

		Cursor s = _db.query("synclayout", new String[] { "layout_id", "sync_state", "fingerprint" }, null, null, null, null, null);
		assertEquals(1, s.getCount());
		s.moveToFirst();
		assertEquals(id, s.getLong(0));
		assertEquals("new", s.getString(1));
		assertEquals(fingerprint, s.getString(2));
		s.close();
		assertEquals(1, _background.size()); // the push
	}

	@Test
	public void editAPanelMovesAPartAndWritesAModifiedRecord() throws Exception {
		ContentValues v = new ContentValues();
		v.put("layout", "{\"layout\":{\"name\":\"Old\",\"type\":1,\"mode\":1,\"parts\":["
				+ "{\"part\":1,\"pin\":{\"x\":0,\"y\":0}},{\"part\":11,\"pin\":{\"x\":8,\"y\":0}}]}}");
		v.put("fingerprint", "1000");
		v.put("timestamp", "1000");
		long id = _db.insert("layout", null, v);
		LayoutItem item = new LayoutItem();
		item.LAYOUT_FINGERPRINT = "1000";
		NavierPanelDesigner d = start(new Intent().putExtra("action", 2).putExtra("layoutitem", item));
		LayoutPanel panel = (LayoutPanel) d.findViewById(R.id.layoutPanel);
		assertEquals(2, panel._allPartNails.size());

		// long press on the compass takes it up; it stays where the finger leaves it
		touch(panel, MotionEvent.ACTION_DOWN, 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(panel, MotionEvent.ACTION_MOVE, 6, 6);
		touch(panel, MotionEvent.ACTION_UP, 6, 6);
		// a press on the empty grid takes nothing
		touch(panel, MotionEvent.ACTION_DOWN, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(panel, MotionEvent.ACTION_UP, 15, 7);

		Dialog dialog = save(d, null);
		assertEquals("Old", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();

		Cursor c = _db.query("layout", new String[] { "layout" }, "fingerprint=?", new String[] { "1000" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		JSONObject layout = new JSONObject(c.getString(0)).getJSONObject("layout");
		c.close();
		assertEquals("Old", layout.getString("name"));
		assertEquals(1, layout.getInt("type"));
		assertEquals("1@4,4", pin(storedParts(layout).getJSONObject(0)));
		assertEquals("11@8,0", pin(storedParts(layout).getJSONObject(1)));

		Cursor s = _db.query("synclayout", new String[] { "layout_id", "sync_state", "fingerprint" }, null, null, null, null, null);
		assertEquals(1, s.getCount());
		s.moveToFirst();
		assertEquals(id, s.getLong(0));
		assertEquals("modified", s.getString(1));
		assertEquals("1000", s.getString(2));
		s.close();
	}

	@Test
	public void cancelInTheNameDialogStoresNothing() throws Exception {
		NavierPanelDesigner d = start(new Intent());
		addPart(d, R.id.norcontent, 0);
		d.findViewById(R.id.ok).performClick();
		Dialog dialog = save(d, "Never");
		dialog.findViewById(R.id.cancel).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(0, _db.query("layout", null, null, null, null, null, null).getCount());
		assertEquals(0, _db.query("synclayout", null, null, null, null, null, null).getCount());
		assertEquals(0, _background.size());
		assertEquals(1, ((LayoutPanel) d.findViewById(R.id.layoutPanel))._allPartNails.size());
	}
}
