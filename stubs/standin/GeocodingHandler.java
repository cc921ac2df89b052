/*
 * Stand-in for Google's reverse geocoding (maps.google.com/maps/api/geocode/json?latlng=..): the street of
 * the nearest made-up place within 2 km, or only its city within 50 km, else ZERO_RESULTS.
 */
package standin;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class GeocodingHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = GooglePlaces.query(ex);
			double[] p = GooglePlaces.latLng(String.valueOf(q.get("latlng")));
			JSONObject reply = new JSONObject();
			JSONArray results = new JSONArray();
			reply.put("results", results);
			if (p == null) {
				reply.put("status", "INVALID_REQUEST");
			} else {
				JSONObject r = address(p[0], p[1]);
				if (r != null) {
					results.put(r);
				}
				reply.put("status", r == null ? "ZERO_RESULTS" : "OK");
			}
			GooglePlaces.send(ex, reply);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The geocoding result at the point, or null. */
	static JSONObject address(double lat, double lng) throws JSONException {
		JSONObject place = GooglePlaces.nearest(lat, lng, GooglePlaces.CITY_RADIUS);
		if (place == null) {
			return null;
		}
		String street = GooglePlaces.distance(place, lat, lng) <= GooglePlaces.STREET_RADIUS
				? place.getString("street") : null;
		JSONArray components = new JSONArray();
		if (street != null) {
			components.put(component(street, "route"));
		}
		components.put(component(place.getString("city"), "locality"));
		components.put(component(place.getString("country"), "country"));
		// Unlike Google's geocoder, a result here has no geometry, place_id or types.
		return new JSONObject()
				.put("formatted_address", (street == null ? "" : street + ", ") + place.getString("city") + ", "
						+ place.getString("country"))
				.put("address_components", components);
	}

	private static JSONObject component(String name, String type) throws JSONException {
		// Components lack the short_name that Google's geocoder also gives.
		return new JSONObject().put("long_name", name).put("types", new JSONArray().put(type));
	}
}
