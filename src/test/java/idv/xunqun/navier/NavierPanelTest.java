/*
 * Drives NavierPanel with layouts given as LayoutItem JSON, either the raw seeded panels or
 * hand-built part lists. Helpers reach the shown tree, whose children are one view per part
 * followed by the GridBoard as the last child. Locations are fed through a local broadcast and
 * sensor events through the shadow SensorManager, and rendering the decor view runs every part's
 * onDraw. Tests then read part and board fields directly. Each started activity stays in one
 * controller so tearDown can take it through pause, stop and destroy.
 */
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
import android.location.GpsStatus;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.parts.DashGridBoard;
import idv.xunqun.navier.v2.parts.Elem_Battery;
import idv.xunqun.navier.v2.parts.Elem_CompassWheel;
import idv.xunqun.navier.v2.parts.Elem_GPSChart;
import idv.xunqun.navier.v2.parts.Elem_GpsChart_Large;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The older HUD screen, started as CusDialog_DesInfo and NavierMenu1 start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavierPanelTest {

	/**
	 * Set by start; it stays null when a test starts no activity, which tearDown checks.
	 */
	private ActivityController<NavierPanel> _controller;

	/** the battery state a device always has (the battery part reads it) */
	@Before
	public void setUp() {
		// A sticky broadcast stays available to receivers registered later, so the battery part
		// finds a level of 80 out of 100 when it registers.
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
		// Reads the raw resource's text into LAYOUT_JSONSTR and sets no other field; tests pass
		// the item as the "layout" extra.
		item.LAYOUT_JSONSTR = new Utility(RuntimeEnvironment.getApplication()).getStringFromRaw(raw);
		return item;
	}

	/** the panel shown: the parts, then the board on top */
	public static ViewGroup root(Activity a) {
		// The panel is the first child of android.R.id.content. The menu test sees it become an
		// RRelativeLayout after a mode switch, so callers look it up again rather than keep a
		// reference.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static GridBoard board(Activity a) {
		ViewGroup root = root(a);
		// The board is taken as the last child; the dashboard test confirms nine parts plus the
		// board.
		return (GridBoard) root.getChildAt(root.getChildCount() - 1);
	}

	/** as LocationService sends it */
	public static void sendLocation(Location location) {
		// Sends the location under "EXTRA_ONLOCATIONCHANGE" through LocalBroadcastManager, then
		// idles the main looper so receivers run before the caller asserts.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("EXTRA_ONLOCATIONCHANGE").putExtra("location", location));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** draws the screen, so that every part's onDraw runs */
	public static void draw(Activity a) {
		View v = a.getWindow().getDecorView();
		// Sized from the decor view, which must already be laid out, since createBitmap rejects a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
	}

	/** a panel of the given type and parts */
	private static LayoutItem panelOf(int type, String parts) {
		LayoutItem item = new LayoutItem();
		// The layout JSON is built by concatenation, with the parts string inserted raw, so it
		// must be comma-separated part objects; mode is fixed at 1.
		item.LAYOUT_JSONSTR = "{\"layout\":{\"name\":\"Parts\",\"type\":" + type + ",\"mode\":1,\"parts\":[" + parts + "]}}";
		return item;
	}

	/** the part alone, drawn into a bitmap of the screen's size */
	private static Bitmap frame(View part) {
		// Each call returns a fresh bitmap, so two frames of one part can be compared with sameAs.
		Bitmap b = Bitmap.createBitmap(part.getWidth(), part.getHeight(), Bitmap.Config.ARGB_8888);
		part.draw(new Canvas(b));
		return b;
	}

	/** the messages waiting in the main looper */
	private static int pending() {
		// Reads the queue size from the paused-looper shadow; the energy test treats growth of
		// this count as posted redraws.
		return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
	}

	/** the threads running the given runnable, once those told to end have ended */
	private static int running(String runnable) throws InterruptedException {
		// The 300 ms sleep gives threads told to stop time to leave their run method. Then each
		// live thread whose stack has a frame in a class ending in "$" plus the given name counts
		// once, so nested runnable classes are matched by simple name.
		Thread.sleep(300);
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			n += Arrays.stream(stack).anyMatch(e -> e.getClassName().endsWith("$" + runnable)) ? 1 : 0;
		}
		return n;
	}

	private NavierPanel start(Intent it) {
		// setup() brings the activity to resumed; the controller is kept for tearDown and for the
		// energy test's pause and resume.
		_controller = Robolectric.buildActivity(NavierPanel.class, it).setup();
		return _controller.get();
	}

	@Test
	public void dashboardShowsItsPartsAndTheSpeedOfALocation() {
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", layout(R.raw.digital_dashboard)));

		assertTrue(board(panel) instanceof DashGridBoard);
		// Nine parts in the raw dashboard layout, plus the board.
		assertEquals(9 + 1, root(panel).getChildCount());
		Elem_Speed speed = (Elem_Speed) root(panel).getChildAt(0);
		draw(panel);

		Location fix = TestRoutes.fix(25.0, 121.5, System.currentTimeMillis());
		fix.setSpeed(20); // m/s
		sendLocation(fix);
		// 20 m/s x 3.6 = 72, the km/h value the speed part holds.
		assertEquals(72, speed._speed, 0.01);
		draw(panel);
	}

	public static void sense(Activity a, int type, float... values) {
		// Builds a sensor event with the given type and values and hands it to every listener
		// registered with the shadow SensorManager.
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), values).build());
	}

	@Test
	public void compassTurnedByTheSidewaysTiltOnce() {
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", layout(R.raw.digital_dashboard)));
		// The array is fetched once, so the assertion relies on the wheel writing into this same
		// array rather than replacing it.
		float[] heading = ReflectionHelpers.getField((Elem_CompassWheel) root(panel).getChildAt(1), "mValues");

		// tilted sideways: the orientation azimuth turned by 90 degrees, however many readings follow
		sense(panel, Sensor.TYPE_ORIENTATION, 10, 0, 70);
		// Two rounds of accelerometer and magnetic readings follow. The assertion expects 10 + 90
		// = 100, so the 90-degree turn is applied once and these readings do not add it again.
		for (int i = 0; i < 2; i++) {
			sense(panel, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
			sense(panel, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
		}
		assertEquals(100, heading[0], 0.01);
	}

	@Test
	public void navigationPanelFollowsTheRouteAndSpeaksTheTurn() {
		// AsyncTasks run inline on the calling thread, so route work the panel starts finishes
		// within start().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Start and destination lie 0.005 degrees apart in both latitude and longitude; the route
		// itself comes from TestRoutes.TWO_STEPS.
		Place curr = new Place("Current Place", "");
		curr.latitude = 25.0;
		curr.longitude = 121.5;
		Place dest = new Place("Main St", "");
		dest.latitude = 25.005;
		dest.longitude = 121.505;
		// a navigation panel as the designer saves it
		LayoutItem item = new LayoutItem();
		// Parts 200, 201 and 202 become children 0, 1 and 2 (route map, next turn, progress) in
		// list order. Type 2 gives a NavigationGridBoard.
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
		// Before any fix, the distance left equals the plan's total, and the board mirrors the
		// manager's step distance.
		assertEquals(board._naviManager._directionPlan._totalDistance, board._naviManager.getLeftDistance(), 0.001);
		assertEquals(board._naviManager._stepLeftDistance, board._leftDistance, 0.001);

		long t = System.currentTimeMillis();
		// 0.001 degrees of latitude is about 111 m, so the distance left drops by 111 m, within 5
		// m.
		sendLocation(TestRoutes.fix(25.001, 121.5, t));
		double left = board._naviManager.getLeftDistance();
		assertEquals(board._naviManager._directionPlan._totalDistance - 111, left, 5);
		// 11 m before the turn: within the alarm distance at standstill (20 m), spoken once
		sendLocation(TestRoutes.fix(25.0049, 121.5, t + 1000));
		assertEquals(11, board._naviManager._stepLeftDistance, 2);
		// A second fix still inside the alarm distance must not repeat the speech, so the spoken
		// list holds one entry.
		sendLocation(TestRoutes.fix(25.00495, 121.5, t + 1500));
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(Arrays.asList("Turn right onto Main St"), tts.getSpokenTextList());
		// This point lies past the turn, east along Main St, so the plan moves to step 1 with a
		// road angle of 90.
		sendLocation(TestRoutes.fix(25.005, 121.502, t + 2000));

		assertEquals(1, board._naviManager._directionPlan._current_step);
		assertTrue(board._naviManager.getLeftDistance() < left - 400);
		assertEquals(90, board._naviManager._roadAngle, 1);
		assertEquals(board._naviManager._stepLeftDistance, board._naviManager.getLeftDistance(), 0.001); // the last step
		assertEquals(board._naviManager._stepLeftDistance, board._leftDistance, 0.001);
		// The last step has no next turn, so the instruction is empty.
		assertEquals("", nextTurn.getInstruction());
		assertEquals(0.7, progress.getProgress(), 0.05);
		assertFalse(board._naviManager._isArrived);
		// the map keeps the route's shape: a degree of longitude is cos(25°) of one of latitude
		Elem_Route route = (Elem_Route) root(panel).getChildAt(0);
		// The north point's y is negative, hence the minus sign: latlng2Map's y grows southward.
		assertEquals(-route.latlng2Map(new Latlng(25.005, 121.5)).y * Math.cos(Math.toRadians(25)),
				route.latlng2Map(new Latlng(25.0, 121.505)).x, 1);
		// 50 m before the end of the last step
		sendLocation(TestRoutes.fix(25.005, 121.5045, t + 3000));
		assertTrue(board._naviManager._isArrived);
		draw(panel);
	}

	@Test
	public void menuSwitchesHudModeSpeedUnitColourAndGrid() {
		// The board fetched here is kept and checked across the mode switch.
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", layout(R.raw.navigation_classic)));
		GridBoard board = board(panel);

		// The switch puts the panel inside an RRelativeLayout flipped with scaleY -1.
		shadowOf(panel).clickMenuItem(R.id.doswitch);
		assertTrue(root(panel) instanceof RRelativeLayout);
		assertEquals(-1, root(panel).getScaleY(), 0);
		draw(panel);

		shadowOf(panel).clickMenuItem(R.id.speed);
		// One press of the speed item sets the unit to 2.
		assertEquals(2, board.GLOBAL_SPEEDUNIT);

		shadowOf(panel).clickMenuItem(R.id.color);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The colour dialog lists 8 entries. Item 6 sets GLOBAL_COLOR to rgb(255, 69, 0) and
		// SECONDARY_COLOR to white; both are read statically, so the choice is shared across the
		// process.
		assertEquals(8, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(6); // orangered
		assertEquals(Color.rgb(255, 69, 0), GridBoard.GLOBAL_COLOR);
		assertEquals(Color.WHITE, GridBoard.SECONDARY_COLOR);

		// The toggle is checked against whatever the starting value was.
		boolean grid = board._showGrid;
		shadowOf(panel).clickMenuItem(R.id.grid);
		assertEquals(!grid, board._showGrid);
		draw(panel);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land") // grid units as large as the battery's margins ask
	public void partsDrawTheirState() {
		// Re-sends the sticky battery broadcast at 10 of 100, replacing setUp's 80 before the
		// activity starts.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
		// Part 3 (wheel) at (0,0), part 50 (battery) at (0,2), and charts 41 and 42 at column 8
		// become children 0 to 3 in list order.
		NavierPanel panel = start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", panelOf(1,
				"{\"part\":3,\"pin\":{\"x\":0,\"y\":0}},{\"part\":50,\"pin\":{\"x\":0,\"y\":2}},"
				+ "{\"part\":41,\"pin\":{\"x\":8,\"y\":0}},{\"part\":42,\"pin\":{\"x\":8,\"y\":2}}")));
		Elem_CompassWheel wheel = (Elem_CompassWheel) root(panel).getChildAt(0);
		Elem_Battery battery = (Elem_Battery) root(panel).getChildAt(1);
		Elem_GPSChart chart = (Elem_GPSChart) root(panel).getChildAt(2);
		Elem_GpsChart_Large largeChart = (Elem_GpsChart_Large) root(panel).getChildAt(3);

		// the wheel at 100° draws the same, whatever it showed before
		wheel.onSensorChange(new float[] { 60, 0, 0 });
		// A frame at 60 degrees gives the wheel an earlier state; at 100 degrees two successive
		// frames must then be identical.
		frame(wheel);
		wheel.onSensorChange(new float[] { 100, 0, 0 });
		assertTrue(frame(wheel).sameAs(frame(wheel)));

		// at 10 % a short bar from the left of the body, none of it left of the body
		Bitmap b = frame(battery);
		// On the body's middle row, 12 px past the margin must be painted, and half a margin in
		// from the left must stay transparent (0).
		int y = battery._iniTop + battery._height / 2;
		assertNotEquals(0, b.getPixel(battery._iniLeft + battery._margin + 12, y));
		assertEquals(0, b.getPixel(battery._iniLeft + battery._margin / 2, y));

		// a GPS fix, then the fix is lost (GpsStatus is not served here, so the board is told as the screen tells it)
		sendLocation(TestRoutes.fix(25.0, 121.5, System.currentTimeMillis()));
		assertTrue(chart._isFix && largeChart._isFix);
		// GpsStatus is built by reflection with createEmpty. Passing false tells the board the fix
		// is lost, and both chart parts clear _isFix.
		board(panel).onIsGPSFix(ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty"), false);
		assertFalse(chart._isFix || largeChart._isFix);
	}

	@Test
	public void energySavingDrawsFewerFramesAndPausedPartsRest() throws InterruptedException {
		// Energy mode is stored before start so the panel sees it at creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferencesHandler.PREF_ENERGY_MODE, true).commit();
		start(new Intent("idv.xunqun.navior.NavierPanel").putExtra("layout", panelOf(2,
				"{\"part\":200,\"pin\":{\"x\":0,\"y\":0}},{\"part\":14,\"pin\":{\"x\":8,\"y\":0}},"
				+ "{\"part\":15,\"pin\":{\"x\":8,\"y\":2}},{\"part\":16,\"pin\":{\"x\":8,\"y\":6}}")));

		// 20 frames a second: a redraw at most every 50 ms
		shadowOf(Looper.getMainLooper()).idle();
		long start = System.nanoTime();
		int before = pending();
		Thread.sleep(500);
		int redraws = pending() - before;
		long ms = (System.nanoTime() - start) / 1000000;
		assertTrue(redraws + " redraws in " + ms + " ms", redraws > 0 && redraws <= ms / 50 + 1);

		// paused, the three charts, the route's turning and its loading animation rest; resumed, the threads go on
		int charts = running("MovingDataRunable"), turning = running("RoadAngleAnimate");
		_controller.pause();
		assertEquals(charts - 3, running("MovingDataRunable"));
		assertEquals(turning - 1, running("RoadAngleAnimate"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, pending());
		_controller.resume();
		assertEquals(charts, running("MovingDataRunable"));
		assertEquals(turning, running("RoadAngleAnimate"));
	}
}
