package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.parts.DashGridBoard;
import idv.xunqun.navier.v2.parts.Elem_CompassWheel;
import idv.xunqun.navier.v2.parts.Elem_NextTurn;
import idv.xunqun.navier.v2.parts.Elem_Route;
import idv.xunqun.navier.v2.parts.Elem_RouteProgress;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The older HUD screen, started as CusDialog_DesInfo and NavierMenu1 start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavierPanelTest {

	private ActivityController<NavierPanel> _controller;

	/** the battery state a device always has (the battery part reads it) */
	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
	}

	@After
	public void tearDown() {
		// ends the board's redraw thread
		if (_controller != null) {
			_controller.pause().stop().destroy();
		}
	}

	/** a LayoutItem of one of the default panels */
	public static LayoutItem layout(int raw) {
		LayoutItem item = new LayoutItem();
		item.LAYOUT_JSONSTR = new Utility(RuntimeEnvironment.getApplication()).getStringFromRaw(raw);
		return item;
	}

	/** the panel shown: the parts, then the board on top */
	public static ViewGroup root(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static GridBoard board(Activity a) {
		ViewGroup root = root(a);
		return (GridBoard) root.getChildAt(root.getChildCount() - 1);
	}

	/** as LocationService sends it */
	public static void sendLocation(Location location) {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("EXTRA_ONLOCATIONCHANGE").putExtra("location", location));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** draws the screen, so that every part's onDraw runs */
	public static void draw(Activity a) {
		View v = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
	}

	private NavierPanel start(Intent it) {
		_controller = Robolectric.buildActivity(NavierPanel.class, it).setup();
		return _controller.get();
	}

	@Test
	public void dashboardShowsItsPartsAndTheSpeedOfALocation() {
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", layout(R.raw.digital_dashboard)));

		assertTrue(board(panel) instanceof DashGridBoard);
		assertEquals(9 + 1, root(panel).getChildCount());
		Elem_Speed speed = (Elem_Speed) root(panel).getChildAt(0);
		draw(panel);

		Location fix = TestRoutes.fix(25.0, 121.5, System.currentTimeMillis());
		fix.setSpeed(20); // m/s
		sendLocation(fix);
		assertEquals(72, speed._speed, 0.01);
		draw(panel);
	}

	private static void sense(Activity a, int type, float... values) {
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), values).build());
	}

	@Test
	public void compassTurnedByTheSidewaysTiltOnce() {
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", layout(R.raw.digital_dashboard)));
		float[] heading = ReflectionHelpers.getField((Elem_CompassWheel) root(panel).getChildAt(1), "mValues");

		// tilted sideways: the orientation azimuth turned by 90 degrees, however many readings follow
		sense(panel, Sensor.TYPE_ORIENTATION, 10, 0, 70);
		for (int i = 0; i < 2; i++) {
			sense(panel, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
			sense(panel, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
		}
		assertEquals(100, heading[0], 0.01);
	}

	@Test
	public void navigationPanelFollowsTheRouteAndSpeaksTheTurn() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Place curr = new Place("Current Place", "");
		curr.latitude = 25.0;
		curr.longitude = 121.5;
		Place dest = new Place("Main St", "");
		dest.latitude = 25.005;
		dest.longitude = 121.505;
		// a navigation panel as the designer saves it
		LayoutItem item = new LayoutItem();
		item.LAYOUT_JSONSTR = "{\"layout\":{\"name\":\"Route\",\"type\":2,\"mode\":2,\"parts\":["
				+ "{\"part\":200,\"pin\":{\"x\":0,\"y\":0}},{\"part\":201,\"pin\":{\"x\":8,\"y\":0}},"
				+ "{\"part\":202,\"pin\":{\"x\":8,\"y\":2}},{\"part\":31,\"pin\":{\"x\":10,\"y\":2}}]}}";
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel")
				.putExtra("dest", dest).putExtra("curr", curr)
				.putExtra("route", TestRoutes.response(TestRoutes.TWO_STEPS))
				.putExtra("layout", item));
		NavigationGridBoard board = (NavigationGridBoard) board(panel);
		assertTrue(root(panel).getChildAt(0) instanceof Elem_Route);
		Elem_NextTurn nextTurn = (Elem_NextTurn) root(panel).getChildAt(1);
		Elem_RouteProgress progress = (Elem_RouteProgress) root(panel).getChildAt(2);
		assertEquals("Turn right onto Main St", nextTurn.getInstruction());
		// before the car moves, the whole route is left
		assertEquals(0, progress.getProgress(), 0.001);
		assertEquals(board._naviManager._directionPlan._totalDistance, board._naviManager.getLeftDistance(), 0.001);
		assertEquals(board._naviManager._stepLeftDistance, board._leftDistance, 0.001);

		long t = System.currentTimeMillis();
		sendLocation(TestRoutes.fix(25.001, 121.5, t));
		double left = board._naviManager.getLeftDistance();
		assertEquals(board._naviManager._directionPlan._totalDistance - 111, left, 5);
		// 11 m before the turn: within the alarm distance at standstill (20 m), spoken once
		sendLocation(TestRoutes.fix(25.0049, 121.5, t + 1000));
		assertEquals(11, board._naviManager._stepLeftDistance, 2);
		sendLocation(TestRoutes.fix(25.00495, 121.5, t + 1500));
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(Arrays.asList("Turn right onto Main St"), tts.getSpokenTextList());
		sendLocation(TestRoutes.fix(25.005, 121.502, t + 2000));

		assertEquals(1, board._naviManager._directionPlan._current_step);
		assertTrue(board._naviManager.getLeftDistance() < left - 400);
		assertEquals(90, board._naviManager._roadAngle, 1);
		assertEquals(board._naviManager._stepLeftDistance, board._naviManager.getLeftDistance(), 0.001); // the last step
		assertEquals(board._naviManager._stepLeftDistance, board._leftDistance, 0.001);
		assertEquals("", nextTurn.getInstruction());
		assertEquals(0.7, progress.getProgress(), 0.05);
		assertFalse(board._naviManager._isArrived);
		// 50 m before the end of the last step
		sendLocation(TestRoutes.fix(25.005, 121.5045, t + 3000));
		assertTrue(board._naviManager._isArrived);
		draw(panel);
	}

	@Test
	public void menuSwitchesHudModeSpeedUnitColourAndGrid() {
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", layout(R.raw.navigation_classic)));
		GridBoard board = board(panel);

		shadowOf(panel).clickMenuItem(R.id.doswitch);
		assertTrue(root(panel) instanceof RRelativeLayout);
		assertEquals(-1, root(panel).getScaleY(), 0);
		draw(panel);

		shadowOf(panel).clickMenuItem(R.id.speed);
		assertEquals(2, board.GLOBAL_SPEEDUNIT);

		shadowOf(panel).clickMenuItem(R.id.color);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(8, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(6); // orangered
		assertEquals(Color.rgb(255, 69, 0), GridBoard.GLOBAL_COLOR);
		assertEquals(Color.WHITE, GridBoard.SECONDARY_COLOR);

		boolean grid = board._showGrid;
		shadowOf(panel).clickMenuItem(R.id.grid);
		assertEquals(!grid, board._showGrid);
		draw(panel);
	}
}
