/*
 * Runs PushPanelTask and PullPanelTask back to back against StandInServer, using the helpers of
 * SyncManagerTest to write panels with their synclayout rows and to read the tables. Every
 * callback result lands in one list in call order, push booleans and pull result codes together,
 * so each case asserts on the whole sequence. Pointing the server property at an unreachable
 * address or a bad path covers failed pushes and pulls.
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
import idv.xunqun.navier.v2.HomeActivityTest;
import standin.StandInServer;

/** PushPanelTask and PullPanelTask as the panel tab runs them, against the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
public class PanelSyncTaskTest {

	private StandInServer _server;
	private Application _app;
	/**
	 * Holds mixed types: Booleans from push and Integers from pull.
	 */
	private final List<Object> _results = new ArrayList<Object>();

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

	private void push() {
		new PushPanelTask(_app, new PushPanelTask.OnPushPanelTaskListener() {
			public void onPreExecute() {
			}

			public void onSyncPanelComplete(boolean ok) {
				_results.add(ok);
			}

			public void onPostExecute() {
			}
		}, ACCOUNT).execute();
		// The task's work has already run inline; idling delivers its completion callback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pull() {
		PullPanelTask task = new PullPanelTask(_app, ACCOUNT);
		task.setOnPullPanelListener(new PullPanelTask.OnPullPanelListener() {
			public void onPreExecute() {
			}

			public void onPostExecute(int result) {
				_results.add(result);
			}
		});
		task.execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPanelDeletedOnOneInstallIsGoneFromTheNextPull() throws Exception {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		savePanel(db, "Dash", "1700000000100");
		String route = savePanel(db, "Route", "1700000000200");
		push();

		// deleted on this install, as NavierMenu1 / PanelStore delete a panel; gone from the next pull
		db.delete("layout", "fingerprint=?", new String[] { "1700000000200" });
		syncRow(db, "synclayout", "layout_id", route, "killed", "1700000000200");
		push();
		assertEquals(Integer.parseInt(route), killedLayoutId());
		wipe(db);
		// Counts open cursors before the pull, so a leak shows up as a changed count.
		long open = HomeActivityTest.openCursors();
		pull();
		assertEquals(open, HomeActivityTest.openCursors()); // the pull's cursors closed
		// Two successful pushes, then a pull reporting RESULT_OK.
		assertEquals(Arrays.asList(true, true, PullPanelTask.RESULT_OK), _results);
		// After the wipe only Dash comes back from the server.
		assertEquals(1, rows(db, PANELS).size());
		assertTrue(rows(db, PANELS).get(0).contains("Dash"));
	}

	@Test
	public void aPanelDeletedWhileTheServerIsUnreachableIsDeletedByTheNextPush() {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		String dash = savePanel(db, "Dash", "1700000000100");
		push();

		// Nothing is expected to listen on port 1 of the loopback address, so the next push fails.
		System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
		db.delete("layout", "_ID=?", new String[] { dash });
		syncRow(db, "synclayout", "layout_id", dash, "killed", "1700000000100");
		push();
		// The failed push keeps the killed row pending; the earlier new row was already cleared by
		// the first push.
		assertEquals(1, rows(db, "SELECT * FROM synclayout").size());

		System.setProperty(ServerSetting.PROPERTY, _server.url());
		push();
		pull();
		// The panel stays gone after the pull, so the retried deletion reached the server.
		assertEquals(0, rows(db, PANELS).size());
	}

	@Test
	public void aPullAnsweredWithAnErrorPageKeepsThePanels() {
		SQLiteDatabase db = MyDBOpenHelper.getDb(_app);
		savePanel(db, "Dash", "1700000000100");
		// A working server with a wrong path: the pull must report RESULT_FAIL and leave the local
		// panel in place.
		System.setProperty(ServerSetting.PROPERTY, _server.url() + "/none");
		pull();
		assertEquals(Arrays.asList((Object) PullPanelTask.RESULT_FAIL), _results);
		assertEquals(1, rows(db, PANELS).size());
	}
}
