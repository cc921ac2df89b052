package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.location.Location;

import idv.xunqun.navier.BaseNavierPanelContext;
import idv.xunqun.navier.NavigationManager;
import idv.xunqun.navier.v2.content.DirectionRoute;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The navigation board: follows the route with a NavigationManager and hands
 * the progress to the navigation parts.
 */
public class NavigationGridBoard extends DashGridBoard {

	public NavigationManager _naviManager;
	// metres left in the current step
	public double _leftDistance = 0;
	private boolean _arrivalNotified = false;

	public NavigationGridBoard(Context context, BaseNavierPanelContext basepanel,
			JSONObject jlayout, GridBoardHandler handler) {
		super(context, basepanel, jlayout, handler);
		initNavigation();
	}

	/**
	 * The route: the context's plan, or the raw Directions JSON it holds (a
	 * whole response, whose first route is taken, or one route).
	 */
	private void initNavigation() {
		DirectionRoute plan = _baseNavierPanel.getDirectionPlan();
		String raw = _baseNavierPanel.getRowRoute();
		if (plan == null && raw != null) {
			try {
				JSONObject json = new JSONObject(raw);
				if (json.has("routes")) {
					raw = json.getJSONArray("routes").getJSONObject(0).toString();
				}
				plan = new DirectionRoute();
				plan.setJson(raw);
			} catch (JSONException e) {
				e.printStackTrace();
				plan = null;
			}
		}
		_naviManager = new NavigationManager(_baseNavierPanel, plan);
		_leftDistance = _naviManager._stepLeftDistance;

		if (plan != null) {
			for (Parts p : _layout._parts_list) {
				if (p instanceof NaviParts) {
					((NaviParts) p).onDirectionReplan(plan);
				}
			}
		}
	}

	@Override
	public void onLocationChangeHandler(Location location) {
		super.onLocationChangeHandler(location);

		if (!_naviManager.onLocationChange(location)) {
			return;
		}
		_leftDistance = _naviManager._stepLeftDistance;
		double alarmDistance = _naviManager.getAlarmDistance(_naviManager._onRoadPosition, location.getSpeed());
		for (Parts p : _layout._parts_list) {
			if (p instanceof NaviParts) {
				NaviParts n = (NaviParts) p;
				n.onLocationOnRoadChange(_naviManager._onRoadPosition, _naviManager._roadAngle);
				n.onLeftDistanceNotify(_leftDistance, alarmDistance);
				if (_naviManager._isArrived && !_arrivalNotified) {
					n.onArrival();
				}
			}
		}
		if (_naviManager._isArrived) {
			_arrivalNotified = true;
		}
	}
}
