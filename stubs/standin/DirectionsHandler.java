/*
 * Stand-in for Google Directions (maps.googleapis.com/maps/api/directions/json?origin=..&destination=..
 * &mode=..&units=..&alternatives=..): an L-shaped route, first north/south then east/west (a straight one when
 * origin and destination share a latitude or longitude); with alternatives=true also the other L. Real
 * distances, durations at the mode's speed, instructions naming the streets of nearby made-up places,
 * encoded polylines, bounds.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class DirectionsHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = GooglePlaces.query(ex);
			double[] o = GooglePlaces.latLng(String.valueOf(q.get("origin")));
			double[] d = GooglePlaces.latLng(String.valueOf(q.get("destination")));
			JSONObject reply = new JSONObject();
			JSONArray routes = new JSONArray();
			reply.put("routes", routes);
			if (o == null || d == null) {
				GooglePlaces.send(ex, reply.put("status", "INVALID_REQUEST"));
				return;
			}
			String mode = q.getOrDefault("mode", "driving");
			boolean metric = !"imperial".equals(q.get("units"));
			boolean straight = Math.abs(o[0] - d[0]) < 1e-5 || Math.abs(o[1] - d[1]) < 1e-5;
			routes.put(route(straight ? new double[][] { o, d } : new double[][] { o, { d[0], o[1] }, d }, mode, metric));
			if (!straight && "true".equals(q.get("alternatives"))) {
				routes.put(route(new double[][] { o, { o[0], d[1] }, d }, mode, metric));
			}
			GooglePlaces.send(ex, reply.put("status", "OK"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject route(double[][] pts, String mode, boolean metric) throws JSONException {
		double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 13.9; // m/s
		JSONArray steps = new JSONArray();
		Set<String> streets = new LinkedHashSet<String>();
		List<String> headings = new ArrayList<String>();
		double total = 0;
		for (int i = 0; i + 1 < pts.length; i++) {
			double[] a = pts[i], b = pts[i + 1];
			double metres = GooglePlaces.distance(a[0], a[1], b[0], b[1]);
			total += metres;
			JSONObject near = GooglePlaces.nearest((a[0] + b[0]) / 2, (a[1] + b[1]) / 2, GooglePlaces.STREET_RADIUS);
			String street = near == null ? null : near.getString("street");
			String heading = heading(a, b);
			headings.add(heading);
			String html;
			// Steps here never carry the maneuver field that Google Directions gives for turns.
			JSONObject step = new JSONObject();
			if (i == 0) {
				html = "Head <b>" + heading + "</b>" + (street == null ? "" : " on <b>" + street + "</b>");
			} else {
				// turn left when the new heading is counter-clockwise of the last one
				double[] p = pts[i - 1];
				double cross = (a[1] - p[1]) * (b[0] - a[0]) - (a[0] - p[0]) * (b[1] - a[1]);
				String turn = cross > 0 ? "left" : "right";
				html = "Turn <b>" + turn + "</b>" + (street == null ? "" : " onto <b>" + street + "</b>");
			}
			if (street != null) {
				streets.add(street);
			}
			steps.put(step.put("distance", distance(metres, metric)).put("duration", duration(metres / speed))
					.put("start_location", GooglePlaces.location(a[0], a[1]))
					.put("end_location", GooglePlaces.location(b[0], b[1])).put("html_instructions", html)
					.put("polyline", new JSONObject().put("points", encode(new double[][] { a, b })))
					.put("travel_mode", mode.toUpperCase(Locale.US)));
		}
		double[] o = pts[0], d = pts[pts.length - 1];
		// The leg has end_address but no start_address, which Google Directions legs also carry.
		JSONObject leg = new JSONObject().put("distance", distance(total, metric)).put("duration", duration(total / speed))
				.put("end_address", address(d))
				.put("start_location", GooglePlaces.location(o[0], o[1]))
				.put("end_location", GooglePlaces.location(d[0], d[1])).put("steps", steps);
		return new JSONObject().put("summary", String.join(" and ", streets.isEmpty() ? headings : streets))
				.put("bounds", new JSONObject()
						.put("northeast", GooglePlaces.location(Math.max(o[0], d[0]), Math.max(o[1], d[1])))
						.put("southwest", GooglePlaces.location(Math.min(o[0], d[0]), Math.min(o[1], d[1]))))
				.put("legs", new JSONArray().put(leg))
				.put("overview_polyline", new JSONObject().put("points", encode(pts)));
	}

	private static String heading(double[] a, double[] b) {
		if (Math.abs(b[0] - a[0]) >= Math.abs(b[1] - a[1])) {
			return b[0] >= a[0] ? "north" : "south";
		}
		return b[1] > a[1] ? "east" : "west";
	}

	private static String address(double[] p) throws JSONException {
		JSONObject a = GeocodingHandler.address(p[0], p[1]);
		return a == null ? p[0] + "," + p[1] : a.getString("formatted_address");
	}

	private static JSONObject distance(double metres, boolean metric) throws JSONException {
		String text;
		if (metric) {
			text = metres < 1000 ? Math.round(metres) + " m"
					: metres < 100000 ? String.format(Locale.US, "%.1f km", metres / 1000) : Math.round(metres / 1000) + " km";
		} else {
			double miles = metres / 1609.344;
			text = miles < 0.1 ? Math.round(metres * 3.28084) + " ft"
					: miles < 100 ? String.format(Locale.US, "%.1f mi", miles) : Math.round(miles) + " mi";
		}
		return new JSONObject().put("text", text).put("value", Math.round(metres));
	}

	private static JSONObject duration(double seconds) throws JSONException {
		long mins = Math.max(1, Math.round(seconds / 60));
		String text = mins < 60 ? mins + (mins == 1 ? " min" : " mins")
				: mins / 60 + (mins / 60 == 1 ? " hour" : " hours")
						+ (mins % 60 == 0 ? "" : " " + mins % 60 + (mins % 60 == 1 ? " min" : " mins"));
		return new JSONObject().put("text", text).put("value", Math.round(seconds));
	}

	/** Google's encoded polyline (1e5). */
	static String encode(double[][] pts) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : pts) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long v : new long[] { lat - lastLat, lng - lastLng }) {
				v = v < 0 ? ~(v << 1) : v << 1;
				while (v >= 0x20) {
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				sb.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}
}
