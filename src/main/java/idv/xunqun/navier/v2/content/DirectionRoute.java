/*
 * Parses one route object of a Google Directions response. It reads the summary, the bounding box,
 * the decoded overview polyline and the legs, whose metre distances add up to the route total.
 * _current_leg and _current_step hold the position along the route and start at zero. A static
 * helper turns waypoints back into a JSON array string.
 */
package idv.xunqun.navier.v2.content;

import idv.xunqun.navier.content.DirectionStep;
import idv.xunqun.navier.content.Latlng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One route of a Google Directions response, with the progress along it
 * (advanced by NavigationManager).
 */
public class DirectionRoute {

	public static class Bound {
		public double latitude;
		public double longitude;
	}

	public String _oriJsonString;
	public String mSummary;
	public Bound bound_ne = new Bound();
	public Bound bound_sw = new Bound();
	public List<Latlng> _overview_polyline = new ArrayList<Latlng>();
	public List<DirectionLeg> _legList = new ArrayList<DirectionLeg>();

	// metres
	public double _totalDistance = 0;

	// progress
	public int _current_leg = 0;
	public int _current_step = 0;

	public void setJson(String json) throws JSONException {
		// The raw string is stored before parsing, so it is set even when a later key is missing
		// and setJson throws.
		_oriJsonString = json;
		JSONObject route = new JSONObject(json);

		mSummary = route.optString("summary");

		JSONObject bounds = route.getJSONObject("bounds");
		bound_ne.latitude = bounds.getJSONObject("northeast").getDouble("lat");
		bound_ne.longitude = bounds.getJSONObject("northeast").getDouble("lng");
		bound_sw.latitude = bounds.getJSONObject("southwest").getDouble("lat");
		bound_sw.longitude = bounds.getJSONObject("southwest").getDouble("lng");

		_overview_polyline = DirectionStep.decodePoly(route.getJSONObject("overview_polyline").getString("points"));

		JSONArray legs = route.getJSONArray("legs");
		for (int i = 0; i < legs.length(); i++) {
			DirectionLeg leg = new DirectionLeg();
			leg.setJson(legs.getJSONObject(i));
			_legList.add(leg);
			// Adds onto the existing total; for example, legs of 1200 m and 800 m give 2000 m on a
			// fresh object.
			_totalDistance += leg._totalDistance;
		}
	}

	/**
	 * @return [{"lat":..,"lng":..}, ...]
	 */
	public static String wayPointToJsonString(ArrayList<Latlng> points) throws JSONException {
		// Each point becomes {"lat":..,"lng":..} in list order; an empty list gives "[]".
		JSONArray array = new JSONArray();
		for (Latlng p : points) {
			JSONObject o = new JSONObject();
			o.put("lat", p.getLat());
			o.put("lng", p.getLng());
			array.put(o);
		}
		return array.toString();
	}
}
