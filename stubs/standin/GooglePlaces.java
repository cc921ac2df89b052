/*
 * For the stand-ins of Google's web services (geocoding, directions, local search): the made-up places of
 * places.json (around Taipei and London), distances, and the request / response plumbing they share.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

final class GooglePlaces {

	/** A point within this of a place is on that place's street. */
	static final double STREET_RADIUS = 2000;
	/** A point within this of a place is in that place's city. */
	static final double CITY_RADIUS = 50000;

	static final JSONArray PLACES = load();

	private static JSONArray load() {
		try (InputStream in = GooglePlaces.class.getResourceAsStream("places.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double distance(JSONObject place, double lat, double lng) {
		return distance(place.optDouble("lat"), place.optDouble("lng"), lat, lng);
	}

	/** The place nearest to the point within the radius, or null. */
	static JSONObject nearest(double lat, double lng, double radius) {
		JSONObject best = null;
		for (int i = 0; i < PLACES.length(); i++) {
			JSONObject p = PLACES.optJSONObject(i);
			if (distance(p, lat, lng) <= radius && (best == null || distance(p, lat, lng) < distance(best, lat, lng))) {
				best = p;
			}
		}
		return best;
	}

	/** "lat,lng" as two numbers, or null. */
	static double[] latLng(String s) {
		try {
			String[] v = s.split(",");
			return new double[] { Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static void send(HttpExchange ex, JSONObject body) throws IOException {
		byte[] b = body.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static JSONObject location(double lat, double lng) throws JSONException {
		return new JSONObject().put("lat", lat).put("lng", lng);
	}
}
