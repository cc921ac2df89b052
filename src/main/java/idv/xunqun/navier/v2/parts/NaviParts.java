package idv.xunqun.navier.v2.parts;

import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.RoutePlan;
import idv.xunqun.navier.v2.content.DirectionRoute;

/**
 * Implements every general Parts callback as a no-op, so subclasses only need the navigation
 * callbacks below.
 */
public abstract class NaviParts extends Parts {

	public NaviParts(GridBoard parent, int[] pin) {
		super(parent, pin);
	}

	
	/**
	 * Calls to change the pin have no effect on navigation parts.
	 */
	@Override
	public void setELEM_PIN(int[] pin) {
		// do nothing
	}

	@Override
	public void onLocationChange(Location location) {
		// do nothing

	}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {
		// do nothing

	}

	@Override
	public void onLocationProviderDisable(String provider) {
		// do nothing

	}

	@Override
	public void onSensorChange(SensorEvent event) {
		// do nothing

	}

	@Override
	public void onResume() {
		// do nothing

	}

	@Override
	public void onPause() {
		// do nothing

	}
	
	/**
	 * 
	 * Route rePlan callback
	 * 
	 * @param rPlan
	 */
	@Deprecated
	public abstract void onRouteReplan(RoutePlan rPlan);

	/**
	 * Receives the re-planned direction route. onRouteReplan above is deprecated.
	 */
	public abstract void onDirectionReplan(DirectionRoute direction);

	/**
	 * 
	 * Arrive in destination callback
	 * 
	 */
	public abstract void onArrival();

	/**
	 * 
	 * Arrive next direction/s may change the route.
	 * 
	 * @param distanceToDirectionM
	 * @param alarmDistance
	 */
	public abstract void onLeftDistanceNotify(double distanceToDirectionM,
			double alarmDistance);

	/**
	 * 
	 * Update position on route
	 * 
	 * @param location
	 * @param roadAngle
	 */
	public abstract void onLocationOnRoadChange(Latlng location, double roadAngle);
}
