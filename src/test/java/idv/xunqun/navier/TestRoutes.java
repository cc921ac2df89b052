/*
 * Builds Directions-format JSON from a list of points, one step per consecutive pair, with
 * distances from Location.distanceBetween and polylines in the encoded format. It also builds GPS
 * locations with 5 m accuracy to feed the navigation code.
 */
package idv.xunqun.navier;

import android.location.Location;

/** Small Directions-format routes and fixes for the tests. */
public class TestRoutes {

	// A (25.000, 121.500) north to B (25.005, 121.500), then east to C (25.005, 121.505)
	public static final double[][] TWO_STEPS = { { 25.0, 121.5 }, { 25.005, 121.5 }, { 25.005, 121.505 } };

	/** one route of a Directions response: one leg, one step between each two points */
	public static String route(double[][] pts) {
		StringBuilder steps = new StringBuilder();
		// Step distances are truncated to whole metres before summing, so the leg's value equals
		// the sum of its steps' values.
		int total = 0;
		String[] instructions = { "Head <b>north</b>", "Turn <b>right</b> onto Main St" };
		for (int i = 0; i < pts.length - 1; i++) {
			float[] d = new float[1];
			Location.distanceBetween(pts[i][0], pts[i][1], pts[i + 1][0], pts[i + 1][1], d);
			total += (int) d[0];
			// The encoded polyline can contain backslashes, which are doubled so the text stays
			// valid inside a JSON string.
			steps.append(i > 0 ? "," : "").append("{\"distance\":{\"text\":\"").append((int) d[0]).append(" m\",\"value\":")
					.append((int) d[0]).append("},\"duration\":{\"text\":\"1 min\",\"value\":60},")
					.append("\"start_location\":").append(point(pts[i])).append(",\"end_location\":").append(point(pts[i + 1]))
					.append(",\"travel_mode\":\"DRIVING\",\"html_instructions\":\"").append(instructions[i % 2])
					.append("\",\"polyline\":{\"points\":\"").append(encode(pts[i], pts[i + 1]).replace("\\", "\\\\")).append("\"}}");
		}
		// Northeast is the last point and southwest the first, which matches TWO_STEPS because it
		// ends north-east of where it starts.
		return "{\"summary\":\"Main St\",\"bounds\":{\"northeast\":" + point(pts[pts.length - 1]) + ",\"southwest\":" + point(pts[0])
				+ "},\"overview_polyline\":{\"points\":\"" + encode(pts).replace("\\", "\\\\") + "\"},\"legs\":[{\"distance\":{\"text\":\""
				+ total + " m\",\"value\":" + total + "},\"duration\":{\"text\":\"2 mins\",\"value\":120},\"steps\":[" + steps + "]}]}";
	}

	/** a whole Directions response holding the route */
	public static String response(double[][] pts) {
		return "{\"status\":\"OK\",\"routes\":[" + route(pts) + "]}";
	}

	public static Location fix(double lat, double lng, long time) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(time);
		l.setAccuracy(5);
		return l;
	}

	private static String point(double[] p) {
		return "{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}";
	}

	// Google's encoded polyline format (1e5)
	private static String encode(double[]... pts) {
		StringBuilder sb = new StringBuilder();
		// Each point is written as its difference from the previous one, and the first as its
		// difference from 0.
		long plat = 0, plng = 0;
		for (double[] p : pts) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long v : new long[] { lat - plat, lng - plng }) {
				// Zigzag sign folding: shift left one bit and invert if negative, so -1 becomes 1
				// and 17 becomes 34.
				v = v < 0 ? ~(v << 1) : v << 1;
				while (v >= 0x20) {
					// Emits 5 bits at a time, lowest first, setting 0x20 while more follow and
					// adding 63; 34 gives 'a' (97) and then '@' (64).
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				sb.append((char) (v + 63));
			}
			plat = lat;
			plng = lng;
		}
		return sb.toString();
	}
}
