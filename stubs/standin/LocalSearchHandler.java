/*
 * Stand-in for Google's retired AJAX Local Search (ajax.googleapis.com/ajax/services/search/local?q=..&sll=..):
 * the made-up places whose name or kind holds every word of q, within 50 km of sll, nearest first, rsz per
 * page from start. An unknown keyword gives no results.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class LocalSearchHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = GooglePlaces.query(ex);
			String keyword = q.get("q");
			if (keyword == null || keyword.trim().length() == 0) {
				GooglePlaces.send(ex, new JSONObject().put("responseData", JSONObject.NULL));
				return;
			}
			final double[] sll = q.containsKey("sll") ? GooglePlaces.latLng(q.get("sll")) : null;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < GooglePlaces.PLACES.length(); i++) {
				JSONObject p = GooglePlaces.PLACES.getJSONObject(i);
				String text = (p.getString("name") + " " + p.getString("tags")).toLowerCase(Locale.US);
				boolean match = sll == null || GooglePlaces.distance(p, sll[0], sll[1]) <= GooglePlaces.CITY_RADIUS;
				for (String word : keyword.toLowerCase(Locale.US).trim().split("\\s+")) {
					match &= text.contains(word);
				}
				if (match) {
					found.add(p);
				}
			}
			if (sll != null) {
				found.sort(Comparator.comparingDouble(p -> GooglePlaces.distance(p, sll[0], sll[1])));
			}
			int start = Integer.parseInt(q.getOrDefault("start", "0"));
			int rsz = Integer.parseInt(q.getOrDefault("rsz", "4"));
			JSONArray results = new JSONArray();
			for (int i = start; i < Math.min(found.size(), start + rsz); i++) {
				results.put(result(found.get(i)));
			}
			// Unlike Google's AJAX Local Search, the reply has no responseStatus or
			// responseDetails, and responseData has no cursor.
			GooglePlaces.send(ex, new JSONObject()
					.put("responseData", new JSONObject().put("results", results)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject result(JSONObject p) throws JSONException {
		String street = p.getString("number") + " " + p.getString("street");
		// Results lack fields the real service gave, such as url and streetAddress.
		JSONObject r = new JSONObject().put("title", p.getString("name"))
				.put("lat", String.valueOf(p.getDouble("lat"))).put("lng", String.valueOf(p.getDouble("lng")))
				.put("addressLines", new JSONArray().put(street + ", " + p.getString("city"))
						.put(p.getString("country")));
		if (p.has("phone")) {
			r.put("phoneNumbers", new JSONArray().put(new JSONObject().put("type", "").put("number", p.getString("phone"))));
		}
		return r;
	}
}
