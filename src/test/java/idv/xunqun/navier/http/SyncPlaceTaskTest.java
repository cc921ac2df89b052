/*
 * Runs SyncPlaceTask against StandInServer, first to upload pending place changes and then, after
 * wiping the tables, to see what the server hands back. Failed uploads come from pointing the
 * server property at an unreachable address, and the pending syncstate rows must survive them for
 * the next run.
 */
package idv.xunqun.navier.http;

import static idv.xunqun.navier.SyncManagerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import idv.xunqun.navier.MyDBOpenHelper;
import standin.StandInServer;

/** SyncPlaceTask as the places screens run it, against the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
public class SyncPlaceTaskTest {

	private StandInServer _server;
	private Application _app;
	private final List<Boolean> _results = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		_server = StandInServer.startForApp();
		_app = RuntimeEnvironment.getApplication();
		MyDBOpenHelper.closeDb();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		_server.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		MyDBOpenHelper.closeDb();
	}

	private void sync() {
		new SyncPlaceTask(_app, new SyncPlaceTask.SyncPlaceHandler() {
			@Override
			public void onSyncPlaceComplete(boolean result) {
				_results.add(result);
			}
		}, ACCOUNT).execute();
		// Delivers the completion callback the inline task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPlaceSavedAndDeletedBeforeSyncLeavesTheOthersToUpload() {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		String gone = savePlace(db, "Gone", "fp-gone");
		db.delete("myplaces", "_ID=?", new String[] { gone });
		// Gone's new row is followed by a killed row, so after the round trip only Work exists on
		// the server.
		syncRow(db, "syncstate", "place_id", gone, "killed", "fp-gone");
		savePlace(db, "Work", "fp-work");
		sync();

		wipe(db);
		sync();
		// Both runs reported success.
		assertEquals(Arrays.asList(true, true), _results);
		assertEquals(1, rows(db, PLACES).size());
		assertTrue(rows(db, PLACES).get(0).startsWith("Work|"));
	}

	@Test
	public void changesMadeWhileTheServerIsUnreachableAreUploadedByTheNextSync() {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		savePlace(db, "Home", "fp-home");
		sync();

		// SyncPlaceTask rewrote the table: the place has a new _ID
		System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
		// rows returns each id as "N|", so the trailing bar is stripped.
		String home = rows(db, "SELECT _ID FROM myplaces").get(0).replace("|", "");
		db.delete("myplaces", "_ID=?", new String[] { home });
		syncRow(db, "syncstate", "place_id", home, "killed", "fp-home");
		savePlace(db, "Work", "fp-work");
		// This run cannot reach the server, so both pending rows, Home's killed row and Work's new
		// row, stay in syncstate.
		sync();
		assertEquals(2, rows(db, "SELECT * FROM syncstate").size());

		System.setProperty(ServerSetting.PROPERTY, _server.url());
		// With the server back, the retried changes upload; the wipe and the pull then show Home
		// deleted and Work kept.
		sync();
		wipe(db);
		sync();
		assertEquals(1, rows(db, PLACES).size());
		assertTrue(rows(db, PLACES).get(0).startsWith("Work|"));
	}
}
