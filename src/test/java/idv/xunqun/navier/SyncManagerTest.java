/*
 * Runs SyncManager as a started service against StandInServer and checks, through raw SQL on the
 * app database, what it uploads and what it pulls back. The static helpers write rows the way the
 * app's screens do: a data row plus a "new", "modified" or "killed" row in syncstate or
 * synclayout. The http task tests import these helpers too. AsyncTasks run inline, and each sync
 * closes the shared database, so callers fetch it again with getDb after every sync.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import idv.xunqun.navier.http.ServerSetting;
import standin.StandInServer;

/** SyncManager as the screens start it, against the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

	/**
	 * Shared account name; the http task tests import it statically.
	 */
	public static final String ACCOUNT = "driver@example.com";
	private StandInServer _server;
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_server = StandInServer.startForApp();
		_app = RuntimeEnvironment.getApplication();
		// Drops any database handle a previous test left open.
		MyDBOpenHelper.closeDb();
		// AsyncTask background work runs on the calling thread, so a task's database and network
		// work is done when execute() returns; only its main-thread callbacks wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		_server.stop();
		// Some tests point the app at another server URL through this system property; clearing it
		// keeps that URL from reaching the next test.
		System.clearProperty(ServerSetting.PROPERTY);
		MyDBOpenHelper.closeDb();
	}

	private void sync(String account) {
		// Starting through the application only records the intent; the service is then built from
		// that recorded intent and given one start command with flags 0 and start id 1.
		_app.startService(new Intent(_app, SyncManager.class).putExtra("account", account));
		Intent started = shadowOf(_app).getNextStartedService();
		Robolectric.buildService(SyncManager.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Closing here is why every caller fetches the database again after a sync.
		MyDBOpenHelper.closeDb();
	}

	/** A saved place with its "new" syncstate row, as PlanActivity saves a favourite; returns its _ID. */
	public static String savePlace(SQLiteDatabase db, String name, String fingerprint) {
		ContentValues v = new ContentValues();
		v.put("place_name", name);
		v.put("address", name + " street");
		v.put("description", "");
		v.put("latitude", 25.5);
		v.put("longitude", 121.25);
		v.put("isfavorite", 1);
		v.put("timestamp", 1700000000000L);
		v.put("fingerprint", fingerprint);
		// insert returns the new row id, or -1 on failure, and that id links the syncstate row to
		// the place.
		String id = String.valueOf(db.insert("myplaces", null, v));
		syncRow(db, "syncstate", "place_id", id, "new", fingerprint);
		return id;
	}

	public static void syncRow(SQLiteDatabase db, String table, String idColumn, String id, String state, String fingerprint) {
		ContentValues s = new ContentValues();
		s.put(idColumn, id);
		s.put("sync_state", state);
		s.put("fingerprint", fingerprint);
		db.insert(table, null, s);
	}

	/** A designed panel with its synclayout row, as PanelStore / NavierMenu1 write them. */
	public static String savePanel(SQLiteDatabase db, String name, String fingerprint) {
		ContentValues v = new ContentValues();
		// The timestamp is parsed from the fingerprint, so a panel fingerprint must be decimal
		// digits or parseLong throws.
		v.put("layout", "{\"layout\":{\"name\":\"" + name + "\",\"type\":1,\"parts\":[]}}");
		v.put("fingerprint", fingerprint);
		v.put("timestamp", Long.parseLong(fingerprint));
		String id = String.valueOf(db.insert("layout", null, v));
		syncRow(db, "synclayout", "layout_id", id, "new", fingerprint);
		return id;
	}

	/** The rows of a query, each as "a|b|c", sorted. */
	public static List<String> rows(SQLiteDatabase db, String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every column is read with getString and followed by '|', so a place row reads
				// like "Home|Home street|25.5|121.25|1|1700000000000|fp-home|".
				row.append(c.getString(i)).append('|');
			}
			rows.add(row.toString());
		}
		c.close();
		Collections.sort(rows);
		return rows;
	}

	/** A fresh install: every table empty. */
	public static void wipe(SQLiteDatabase db) {
		// Only these four tables are cleared; preferences and other tables stay.
		for (String t : new String[] { "myplaces", "syncstate", "layout", "synclayout" }) {
			db.delete(t, null, null);
		}
	}

	/** The id of the last "killed" layout change the app uploaded, as its "POST: " log line shows. */
	public static int killedLayoutId() throws JSONException {
		int id = -1;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAE")) {
			// Reads the request bodies the app logged under tag "GAE"; substring(6) drops the
			// 6-character "POST: " prefix before parsing.
			if (item.msg.startsWith("POST: ") && item.msg.contains("\"mylayouts\"")) {
				JSONArray changes = new JSONObject(item.msg.substring(6)).getJSONArray("mylayouts");
				for (int i = 0; i < changes.length(); i++) {
					// A later killed entry overwrites an earlier one, so the last one is returned,
					// and -1 if none was logged.
					if (changes.getJSONObject(i).getString("sync_state").equals("killed"))
						id = changes.getJSONObject(i).getInt("id");
				}
			}
		}
		return id;
	}

	/**
	 * _ID is left out because ids differ between installs and change when a pull rewrites the
	 * table.
	 */
	public static final String PLACES = "SELECT place_name, address, latitude, longitude, isfavorite, timestamp, fingerprint FROM myplaces";
	public static final String PANELS = "SELECT layout, fingerprint, timestamp FROM layout";

	@Test
	public void twoInstallsOfOneAccountEndWithTheSamePlacesAndPanels() {
		// Fails unless the manifest declares the service.
		assertNotNull(_app.getPackageManager().resolveService(new Intent(_app, SyncManager.class), 0));
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		savePlace(db, "Home", "1700000000000255121");
		savePlace(db, "Work", "1700000000001255121");
		savePanel(db, "Dash", "1700000000100");
		savePanel(db, "Route", "1700000000200");

		sync(ACCOUNT);
		db = MyDBOpenHelper.getDb(_app);
		// Both sync tables are empty after the sync, so every pending change was sent and cleared.
		assertEquals(0, rows(db, "SELECT * FROM syncstate").size());
		assertEquals(0, rows(db, "SELECT * FROM synclayout").size());
		List<String> places = rows(db, PLACES), panels = rows(db, PANELS);
		assertEquals(2, places.size());
		assertEquals(2, panels.size());

		// Wiping acts as a fresh install of the same account; the next sync must pull back exactly
		// the same rows.
		wipe(db);
		sync(ACCOUNT);
		db = MyDBOpenHelper.getDb(_app);
		assertEquals(places, rows(db, PLACES));
		assertEquals(panels, rows(db, PANELS));
		assertTrue(places.get(0).startsWith("Home|Home street|25.5|121.25|1|1700000000000|"));
	}

	@Test
	public void placesSavedChangedAndDeletedBetweenSyncsReachTheServer() {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		String home = savePlace(db, "Home", "fp-home");
		sync(ACCOUNT);

		// saved then deleted, and changed then deleted, before the next sync
		db = MyDBOpenHelper.getDb(_app);
		// Gone is saved and deleted between syncs, leaving a new row followed by a killed row for
		// one id.
		String gone = savePlace(db, "Gone", "fp-gone");
		db.delete("myplaces", "_ID=?", new String[] { gone });
		syncRow(db, "syncstate", "place_id", gone, "killed", "fp-gone");
		// Home, already uploaded, is marked modified and then killed.
		syncRow(db, "syncstate", "place_id", home, "modified", "fp-home");
		db.delete("myplaces", "_ID=?", new String[] { home });
		syncRow(db, "syncstate", "place_id", home, "killed", "fp-home");
		savePlace(db, "Work", "fp-work");
		sync(ACCOUNT);

		db = MyDBOpenHelper.getDb(_app);
		assertEquals(0, rows(db, "SELECT * FROM syncstate").size());
		// After the wipe only Work comes back, so both deletions reached the server.
		wipe(db);
		sync(ACCOUNT);
		assertEquals(1, rows(MyDBOpenHelper.getDb(_app), PLACES).size());
		assertTrue(rows(MyDBOpenHelper.getDb(_app), PLACES).get(0).startsWith("Work|"));
	}

	@Test
	public void aDeletedPanelIsUploadedWithItsLayoutId() throws Exception {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		// The panel is deleted before it was ever uploaded, yet its killed change must carry the
		// local _ID.
		String dash = savePanel(db, "Dash", "1700000000100");
		db.delete("layout", "_ID=?", new String[] { dash });
		syncRow(db, "synclayout", "layout_id", dash, "killed", "1700000000100");
		sync(ACCOUNT);
		assertEquals(Integer.parseInt(dash), killedLayoutId());
	}

	@Test
	public void noSyncForAccountNoneOrWithTheSyncPreferenceOff() {
		savePlace(MyDBOpenHelper.getDb(_app), "Home", "fp-home");
		// With the account "NONE" no sync happens, and the pending row stays.
		sync("NONE");
		assertEquals(1, rows(MyDBOpenHelper.getDb(_app), "SELECT * FROM syncstate").size());

		// commit() writes synchronously, so the service sees the switched preference.
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean(PreferencesHandler.PREF_SYNC, false).commit();
		sync(ACCOUNT);
		assertEquals(1, rows(MyDBOpenHelper.getDb(_app), "SELECT * FROM syncstate").size());

		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean(PreferencesHandler.PREF_SYNC, true).commit();
		sync(ACCOUNT);
		assertEquals(0, rows(MyDBOpenHelper.getDb(_app), "SELECT * FROM syncstate").size());
	}
}
