/*
 * Checks NavigationManager against the two-step route built by TestRoutes. One case feeds
 * locations and reads back the step index and remaining distance; the other calls the static
 * isBetterLocation filter directly with hand-made locations.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;

import android.location.Location;

import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.v2.content.DirectionRoute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Following a route: a location off it, and the location filter. */
@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

	private DirectionRoute _route;
	private NavigationManager _manager;

	@Before
	public void setUp() throws Exception {
		_route = new DirectionRoute();
		_route.setJson(TestRoutes.route(TestRoutes.TWO_STEPS));
		// Each callback of the panel context does nothing or returns null, false or true, so the
		// manager works only from the route passed beside it.
		_manager = new NavigationManager(new BaseNavierPanelContext() {
			public String getRowRoute() { return null; }
			public Place getCurrPlace() { return null; }
			public void setIsStopAnimation(boolean flag) {}
			public void setIsEndAnimation(boolean flag) {}
			public boolean getIsStopAnimation() { return false; }
			public boolean getIsEndAnimation() { return true; }
			public Place getDestPlace() { return null; }
			public DirectionRoute getDirectionPlan() { return null; }
			public void doTTS(String tts) {}
		}, _route);
	}

	@Test
	public void locationFarOffTheRouteDoesNotAdvanceIt() {
		// 25.001, 121.5 lies on the first step, which runs north along longitude 121.5, and sets
		// the remaining distance used as the baseline.
		_manager.onLocationChange(TestRoutes.fix(25.001, 121.5, 1000));
		double left = _manager.getLeftDistance();

		// 25.02, 121.52 is over a kilometre north-east of the route's end, so the call returns
		// false and neither the step index nor the remaining distance moves.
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
