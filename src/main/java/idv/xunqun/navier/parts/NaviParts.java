package idv.xunqun.navier.parts;

import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.RoutePlan;
import idv.xunqun.navier.v2.content.DirectionRoute;

public abstract class NaviParts extends Parts{
	
	public NaviParts(GridBoard parent, int[] pin) {
		super(parent, pin);
	}

	@Override
	public void onLocationChange(Location l) {

	}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationProviderDisable(String provider) {

	}

	@Override
	public void onSensorChange(SensorEvent event) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}
	
	@Override
	public void setELEM_PIN(int[] p) {
	}

	/**
	 * A brand new plan is generated.
	 * 
	 * @param plan
	 *            The new plan.
	 */
	public abstract void onDirectionReplan(DirectionRoute plan);
	
	/**
	 * A brand new plan is generated.
	 * 
	 * @param plan
	 *            The new plan.
	 */
	@Deprecated
	public abstract void onRouteReplan(RoutePlan plan);

	/**
	 * A new latlng is in on the route and the shortest distance from current
	 * position and the latlng-route.
	 * 
	 * @param ll
	 *            The latlng in route.
	 * @param dist
	 *            The distance to latlng in route.
	 */
	public abstract void onLocationOnRoadChange(Latlng ll, double dist);
	
	public abstract void onLeftDistanceNotify(double left, double timeLeft);

	/**
	 * To notify when the navigation is completed.
	 */
	public abstract void onArrival();
}
