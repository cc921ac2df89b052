/*
 * Drives RunTimeActivity through Robolectric with the intents it is started with, and checks the
 * panel it shows. Each test builds the activity with start, which keeps the controller so tearDown
 * can pause, stop and destroy it. Tests then reach the RuntimePanelFragment in R.id.container and
 * its grid board. Fixes, sensor readings, drawing and menu clicks go in through helpers from
 * NavierPanelTest, and the tests assert on the parts' fields.
 */
package idv.xunqun.navier.v2;

import static idv.xunqun.navier.NavierPanelTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.location.Location;
import android.view.Surface;
import android.view.ViewGroup;

import idv.xunqun.navier.R;
import idv.xunqun.navier.RRelativeLayout;
import idv.xunqun.navier.TestRoutes;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.v2.content.DirectionRoute;
import idv.xunqun.navier.v2.parts.DashGridBoard;
import idv.xunqun.navier.v2.parts.Elem_Speed;
import idv.xunqun.navier.v2.parts.GridBoard;
import idv.xunqun.navier.v2.parts.NavigationGridBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The HUD at run time, started as PanelChooserFragment and PlanActivity start
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunTimeActivityTest {

	private ActivityController<RunTimeActivity> _controller;

	@Before
	public void setUp() {
		// The broadcast is sticky, so a receiver registered while the activity sets up gets a
		// battery level of 80 out of 100 at once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
	}

	@After
	public void tearDown() {
		// Null when a test failed before start built an activity.
		if (_controller != null) {
			_controller.pause().stop().destroy();
		}
	}

	private Activity start(Intent it) {
		it.setClass(RuntimeEnvironment.getApplication(), RunTimeActivity.class);
		// setup() takes the activity through create, start and resume, so the panel fragment and
		// its views exist on return.
		_controller = Robolectric.buildActivity(RunTimeActivity.class, it).setup();
		return _controller.get();
	}

	private static RuntimePanelFragment fragment(Activity a) {
		// The fragment fills R.id.container, and the tests read its package-private _gridBoard.
		return (RuntimePanelFragment) a.getFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void dashboardShowsItsPartsAndTheSpeedOfALocation() {
		Activity a = start(new Intent().putExtra("layout", layout(R.raw.digital_dashboard)));
		GridBoard board = fragment(a)._gridBoard;

		assertTrue(board instanceof DashGridBoard);
		ViewGroup panel = (ViewGroup) fragment(a).getView();
		assertSame(board, panel.getChildAt(panel.getChildCount() - 1));
		// The digital dashboard gives nine part views, with the board added after them as the last
		// child.
		assertEquals(9 + 1, panel.getChildCount());
		Elem_Speed speed = (Elem_Speed) panel.getChildAt(0);
		draw(a);

		Location fix = TestRoutes.fix(25.0, 121.5, System.currentTimeMillis());
		fix.setSpeed(20); // m/s
		sendLocation(fix);
		// 20 m/s × 3.6 = 72 km/h.
		assertEquals(72, speed._speed, 0.01);
	}

	@Test
	public void compassTurnedByTheScreenRotationOnce() {
		Activity a = start(new Intent().putExtra("layout", layout(R.raw.digital_dashboard)));
		float[] heading = ReflectionHelpers.getField(((ViewGroup) fragment(a).getView()).getChildAt(1), "mValues");
		shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);

		// tilted sideways: the orientation azimuth turned by the screen's rotation, however many readings follow
		sense(a, Sensor.TYPE_ORIENTATION, 10, 0, 70);
		for (int i = 0; i < 2; i++) {
			sense(a, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
			sense(a, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
		}
		// Expected 100 is the azimuth 10 plus the 90 degrees of ROTATION_90, added once.
		assertEquals(100, heading[0], 0.01);
	}

	@Test
	public void navigationPanelFollowsTheRouteAndSpeaksTheTurn() throws Exception {
		// AsyncTasks run inline on the calling thread, so route work is done before start returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The default locale must be available, or text-to-speech has no voice to speak the turn
		// with.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		ArrayList<Latlng> dest = new ArrayList<Latlng>();
		dest.add(new Latlng(25.005, 121.505));
		Activity a = start(new Intent().putExtra("layout", layout(R.raw.navigation_classic))
				.putExtra("dest", DirectionRoute.wayPointToJsonString(dest))
				.putExtra("curr", new Latlng(25.0, 121.5))
				.putExtra("route", TestRoutes.route(TestRoutes.TWO_STEPS)));
		NavigationGridBoard board = (NavigationGridBoard) fragment(a)._gridBoard;
		assertEquals(121.505, fragment(a).getDestPlace().longitude, 1e-9);

		long t = System.currentTimeMillis();
		sendLocation(TestRoutes.fix(25.001, 121.5, t));
		// Remaining distance after the first fix, compared after the turn.
		double left = board._naviManager.getLeftDistance();
		sendLocation(TestRoutes.fix(25.0049, 121.5, t + 1000));
		assertEquals("Turn right onto Main St",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		sendLocation(TestRoutes.fix(25.005, 121.502, t + 2000));

		// Passing the turn at 25.005 moves the plan from step 0 to step 1.
		assertEquals(1, board._naviManager._directionPlan._current_step);
		assertTrue(board._naviManager.getLeftDistance() < left - 400);
		draw(a);

		// without a voice on the device, online prompts play one after the other, also after one fails to load
		final List<DataSource> loaded = new CopyOnWriteArrayList<DataSource>();
		// The first prompt's source gets no media info, so it fails to load; later ones load
		// normally.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			loaded.add(ds);
			return loaded.size() == 1 ? null : new ShadowMediaPlayer.MediaInfo();
		});
		((RunTimeActivity) a).mTtsMissing = true;
		((RunTimeActivity) a).ttsSpeak("Turn left");
		((RunTimeActivity) a).ttsSpeak("Turn right");
		// Polls up to 60 × 50 ms = 3 s for the second prompt to load after the first one failed.
		for (int i = 0; i < 60 && loaded.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, loaded.size());
	}

	@Test
	public void menuSwitchesHudModeSpeedUnitColourAndGrid() {
		Activity a = start(new Intent().putExtra("layout", layout(R.raw.digital_dashboard)));
		GridBoard board = fragment(a)._gridBoard;

		shadowOf(a).clickMenuItem(R.id.doswitch);
		assertTrue(root(a) instanceof RRelativeLayout);
		draw(a);

		shadowOf(a).clickMenuItem(R.id.speed);
		// One click on the speed item gives unit 2.
		assertEquals(2, board.GLOBAL_SPEEDUNIT);

		shadowOf(a).clickMenuItem(R.id.color);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists colours, and item 4 is green.
		shadowOf(dialog).clickOnItem(4); // green
		assertEquals(Color.GREEN, GridBoard.GLOBAL_COLOR);
		// Picking green also sets red as the secondary colour.
		assertEquals(Color.RED, GridBoard.SECONDARY_COLOR);

		// The grid flag is read first, so the check holds whichever way the layout starts.
		boolean grid = board._showGrid;
		shadowOf(a).clickMenuItem(R.id.grid);
		assertEquals(!grid, board._showGrid);
	}
}
