package idv.xunqun.navier;

import android.location.Location;
import android.text.Html;

import idv.xunqun.navier.content.DirectionStep;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.v2.content.DirectionLeg;
import idv.xunqun.navier.v2.content.DirectionRoute;

import java.util.List;

/**
 * Follows a DirectionRoute: advances its leg and step as locations arrive
 * along it, and speaks the next instruction when the turn comes near.
 */
public class NavigationManager {

	// farther than this from the route (metres), a location is off the route
	public final static int ONROUTE_DISTANCE = 25;
	// this near to the end (metres), the destination is reached
	public final static int ARRIVE_DISTANCE = 80;

	public DirectionRoute _directionPlan;
	private BaseNavierPanelContext _panelContext;

	// metres left in the current step
	public double _stepLeftDistance = 0;
	// the point on the route nearest to the last location, and the road's bearing there
	public Latlng _onRoadPosition;
	public double _roadAngle = 0;
	public boolean _isArrived = false;

	// the step whose instruction was spoken last
	private int _spokenLeg = -1, _spokenStep = -1;

	public NavigationManager(BaseNavierPanelContext panelContext, DirectionRoute plan) {
		_panelContext = panelContext;
		_directionPlan = plan;
		// before the first fix on the route, none of the first step is driven
		if (plan != null) {
			_stepLeftDistance = plan._legList.get(0)._stepList.get(0).distance_value;
		}
	}

	/**
	 * Follow the route with a new location.
	 * 
	 * @return false when there is no route or the location is off it
	 */
	public boolean onLocationChange(Location location) {
		if (_directionPlan == null) {
			return false;
		}
		double minDistance = ONROUTE_DISTANCE;
		int minLeg = -1, minStep = -1, minIndex = -1;
		double[] minPoint = null;

		// search forward from the current step only
		for (int i = _directionPlan._current_leg; i < _directionPlan._legList.size(); i++) {
			List<DirectionStep> steps = _directionPlan._legList.get(i)._stepList;
			int j = (i == _directionPlan._current_leg) ? _directionPlan._current_step : 0;
			for (; j < steps.size(); j++) {
				List<Latlng> line = steps.get(j).polyline_list;
				for (int k = 0; k < line.size() - 1; k++) {
					double[] p = nearestPoint(line.get(k), line.get(k + 1), location);
					double d = distance(location.getLatitude(), location.getLongitude(), p[0], p[1]);
					if (d < minDistance) {
						minDistance = d;
						minLeg = i;
						minStep = j;
						minIndex = k;
						minPoint = p;
					}
				}
			}
		}
		if (minLeg == -1) {
			return false;
		}

		_directionPlan._current_leg = minLeg;
		_directionPlan._current_step = minStep;

		// distance left in the step: to the end of this segment, then the rest of the line
		List<Latlng> line = _directionPlan._legList.get(minLeg)._stepList.get(minStep).polyline_list;
		Latlng end = line.get(minIndex + 1);
		double left = distance(minPoint[0], minPoint[1], end.getLat(), end.getLng());
		for (int k = minIndex + 1; k < line.size() - 1; k++) {
			left += distance(line.get(k).getLat(), line.get(k).getLng(), line.get(k + 1).getLat(), line.get(k + 1).getLng());
		}
		_stepLeftDistance = left;
		_onRoadPosition = new Latlng(minPoint[0], minPoint[1]);
		Latlng start = line.get(minIndex);
		_roadAngle = Math.toDegrees(Math.atan2((end.getLng() - start.getLng()) * Math.cos(Math.toRadians(end.getLat())),
				end.getLat() - start.getLat()));

		DirectionStep next = getNextStep();
		if (next == null) {
			_isArrived = _stepLeftDistance <= ARRIVE_DISTANCE;
		} else if (_stepLeftDistance <= getAlarmDistance(_onRoadPosition, location.getSpeed())
				&& !(_spokenLeg == minLeg && _spokenStep == minStep)) {
			_spokenLeg = minLeg;
			_spokenStep = minStep;
			_panelContext.doTTS(Html.fromHtml(next.html_instructions).toString());
		}
		return true;
	}

	/**
	 * @return the step after the current one (maybe in the next leg), or null at the last step
	 */
	public DirectionStep getNextStep() {
		if (_directionPlan == null) {
			return null;
		}
		DirectionLeg leg = _directionPlan._legList.get(_directionPlan._current_leg);
		if (_directionPlan._current_step + 1 < leg._stepList.size()) {
			return leg._stepList.get(_directionPlan._current_step + 1);
		}
		if (_directionPlan._current_leg + 1 < _directionPlan._legList.size()) {
			return _directionPlan._legList.get(_directionPlan._current_leg + 1)._stepList.get(0);
		}
		return null;
	}

	/**
	 * @return metres left on the whole route
	 */
	public double getLeftDistance() {
		if (_directionPlan == null) {
			return 0;
		}
		double left = _stepLeftDistance;
		List<DirectionStep> steps = _directionPlan._legList.get(_directionPlan._current_leg)._stepList;
		for (int i = _directionPlan._current_step + 1; i < steps.size(); i++) {
			left += steps.get(i).distance_value;
		}
		for (int i = _directionPlan._current_leg + 1; i < _directionPlan._legList.size(); i++) {
			left += _directionPlan._legList.get(i)._totalDistance;
		}
		return left;
	}

	/**
	 * Radius around a turn (metres) within which it is announced: grows with
	 * the square of the speed.
	 */
	public double getAlarmDistance(Latlng pos, float speedMps) {
		float speedKmh = speedMps * 3600 / 1000;
		return (speedKmh * speedKmh) * 0.2 + 20;
	}

	// the point of segment a-b nearest to the location, {lat, lng}
	private static double[] nearestPoint(Latlng a, Latlng b, Location location) {
		double cos = Math.cos(Math.toRadians(location.getLatitude()));
		double ax = (a.getLng() - location.getLongitude()) * cos, ay = a.getLat() - location.getLatitude();
		double bx = (b.getLng() - location.getLongitude()) * cos, by = b.getLat() - location.getLatitude();
		double dx = bx - ax, dy = by - ay;
		double t = 0;
		if (dx != 0 || dy != 0) {
			t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
		}
		return new double[] { a.getLat() + t * (b.getLat() - a.getLat()), a.getLng() + t * (b.getLng() - a.getLng()) };
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	// NavierMap's filter
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		return NavierMap.isBetterLocation(location, currentBestLocation);
	}
}
