/*
 * Parses one leg object of a Google Directions response. It produces the display strings, the
 * total distance and an ordered list of DirectionStep objects, one for each entry of the leg's
 * steps array.
 */
package idv.xunqun.navier.v2.content;

import idv.xunqun.navier.content.DirectionStep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leg of a Directions route.
 */
public class DirectionLeg {

	public String _distanString;
	public String _durationString;
	// metres
	public double _totalDistance;
	public List<DirectionStep> _stepList = new ArrayList<DirectionStep>();

	public void setJson(JSONObject leg) throws JSONException {
		_distanString = leg.getJSONObject("distance").getString("text");
		_durationString = leg.getJSONObject("duration").getString("text");
		// The distance "value" is the leg length in metres; DirectionRoute adds these up for the
		// route total.
		_totalDistance = leg.getJSONObject("distance").getDouble("value");

		JSONArray steps = leg.getJSONArray("steps");
		// Steps are appended in response order; calling setJson a second time adds to the same
		// list rather than replacing it.
		for (int i = 0; i < steps.length(); i++) {
			JSONObject s = steps.getJSONObject(i);
			DirectionStep step = new DirectionStep();
			step.distance_text = s.getJSONObject("distance").getString("text");
			step.distance_value = s.getJSONObject("distance").getInt("value");
			step.duration_text = s.getJSONObject("duration").getString("text");
			step.duration_value = s.getJSONObject("duration").getInt("value");
			step.endlocation_lat = s.getJSONObject("end_location").getDouble("lat");
			step.endlocation_lng = s.getJSONObject("end_location").getDouble("lng");
			step.startlocation_lat = s.getJSONObject("start_location").getDouble("lat");
			step.startlocation_lng = s.getJSONObject("start_location").getDouble("lng");
			// travel_mode and html_instructions fall back to an empty string when absent; any
			// other missing key throws JSONException and stops the parse partway.
			step.travel_mode = s.optString("travel_mode");
			step.html_instructions = s.optString("html_instructions");
			step.setPolyline(s.getJSONObject("polyline").getString("points"));
			_stepList.add(step);
		}
	}
}
