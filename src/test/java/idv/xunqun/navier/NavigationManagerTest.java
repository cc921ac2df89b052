package idv.xunqun.navier;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.v2.content.DirectionRoute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Following a route: progress, the distance left, the spoken turn, and the location filter. */
@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

	private final List<String> _spoken = new ArrayList<String>();
	private DirectionRoute _route;
	private NavigationManager _manager;

	@Before
	public void setUp() throws Exception {
		_route = new DirectionRoute();
		_route.setJson(TestRoutes.route(TestRoutes.TWO_STEPS));
		_manager = new NavigationManager(new BaseNavierPanelContext() {
			public String getRowRoute() { return null; }
			public Place getCurrPlace() { return null; }
			public void setIsStopAnimation(boolean flag) {}
			public void setIsEndAnimation(boolean flag) {}
			public boolean getIsStopAnimation() { return false; }
			public boolean getIsEndAnimation() { return true; }
			public Place getDestPlace() { return null; }
			public DirectionRoute getDirectionPlan() { return null; }
			public void doTTS(String tts) { _spoken.add(tts); }
		}, _route);
	}

	@Test
	public void locationsAlongTheRouteAdvanceItAndSpeakTheTurnOnce() {
		long t = 1000000;
		assertTrue(_manager.onLocationChange(TestRoutes.fix(25.001, 121.5, t)));
		assertEquals(0, _route._current_step);
		double left1 = _manager.getLeftDistance();
		assertEquals(_route._totalDistance - 111, left1, 5);
		assertTrue(_spoken.isEmpty());

		// 11 m before the turn: within the alarm distance at standstill (20 m)
		assertTrue(_manager.onLocationChange(TestRoutes.fix(25.0049, 121.5, t + 1000)));
		assertEquals(0, _route._current_step);
		assertEquals(11, _manager._stepLeftDistance, 2);
		assertEquals(1, _spoken.size());
		assertEquals("Turn right onto Main St", _spoken.get(0));
		_manager.onLocationChange(TestRoutes.fix(25.00495, 121.5, t + 2000));
		assertEquals(1, _spoken.size());

		// round the corner
		assertTrue(_manager.onLocationChange(TestRoutes.fix(25.005, 121.502, t + 3000)));
		assertEquals(0, _route._current_leg);
		assertEquals(1, _route._current_step);
		double left2 = _manager.getLeftDistance();
		assertTrue(left2 < left1);
		assertEquals(_manager._stepLeftDistance, left2, 0.001);
		assertEquals(90, _manager._roadAngle, 1);
	}

	@Test
	public void locationFarOffTheRouteDoesNotAdvanceIt() {
		_manager.onLocationChange(TestRoutes.fix(25.001, 121.5, 1000));
		double left = _manager.getLeftDistance();

		assertFalse(_manager.onLocationChange(TestRoutes.fix(25.02, 121.52, 2000)));
		assertEquals(0, _route._current_step);
		assertEquals(left, _manager.getLeftDistance(), 0.001);
	}

	@Test
	public void betterLocationIsTheNewerMoreAccurateFix() {
		Location best = TestRoutes.fix(25, 121, 1000000);
		best.setAccuracy(50);
		assertTrue(NavigationManager.isBetterLocation(best, null));

		Location newer = TestRoutes.fix(25, 121, 1005000);
		newer.setAccuracy(10);
		assertTrue(NavigationManager.isBetterLocation(newer, best));

		// much older than the best one
		Location stale = TestRoutes.fix(25, 121, 1000000 - 3 * 60 * 1000);
		stale.setAccuracy(1);
		assertFalse(NavigationManager.isBetterLocation(stale, best));

		// newer but far less accurate, from another provider
		Location coarse = TestRoutes.fix(25, 121, 1005000);
		coarse.setProvider("network");
		coarse.setAccuracy(500);
		assertFalse(NavigationManager.isBetterLocation(coarse, best));
	}
}
