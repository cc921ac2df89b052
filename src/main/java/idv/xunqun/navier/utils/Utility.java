/*
 * Small helpers used by the screens: reading raw resources as text, pulling the name and type out
 * of a layout's JSON, asking the location service to start or stop, and deriving speed and
 * acceleration from two timed samples. Only the raw-resource reader needs an instance, for its
 * context; the rest are static.
 */
package idv.xunqun.navier.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import idv.xunqun.navier.LocationService;
import idv.xunqun.navier.content.DirectionStep;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.v2.content.Layout;

public class Utility {

	private Context _context;

	public Utility(Context context) {
		_context = context;
	}

	// 讀取 raw 資源
	public String getStringFromRaw(int rawResId) {
		InputStream in = _context.getResources().openRawResource(rawResId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			// Copies 4096-byte chunks until read returns -1, then decodes the whole buffer once as
			// UTF-8, so a multibyte character split across two chunks stays intact.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getLayoutName(String layoutJson) {
		try {
			// Expects {"layout":{"name":...}}; malformed JSON or a missing key gives an empty
			// name.
			return new JSONObject(layoutJson).getJSONObject("layout").getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 1: dashboard, 2: navigation
	public static int getLayoutType(String layoutJson) {
		try {
			return new JSONObject(layoutJson).getJSONObject("layout").getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON or a missing type falls back to the dashboard type.
			return Layout.TYPE_DASHBOARD;
		}
	}

	public static void requestLocationServiceUpdate(Context context) {
		// Both requests go through startService with an action, so the running service gets
		// ACTION_START or ACTION_STOP as a start command.
		context.startService(new Intent(context, LocationService.class).setAction(LocationService.ACTION_START));
	}

	public static void requestLocationServiceStop(Context context) {
		context.startService(new Intent(context, LocationService.class).setAction(LocationService.ACTION_STOP));
	}

	public static List<Latlng> decodePoly(String encoded) {
		return DirectionStep.decodePoly(encoded);
	}

	// m/s
	public static float caculateSpeed(Location cur, Location prev) {
		// Times are in milliseconds: 50 m covered between samples 2000 ms apart gives 25 m/s, and
		// a zero or negative interval gives 0 instead of dividing by it.
		float sec = (cur.getTime() - prev.getTime()) / 1000f;
		if (sec <= 0) {
			return 0;
		}
		return cur.distanceTo(prev) / sec;
	}

	// speeds in km/s, times in ms: km/h gained per second
	public static float caculateAcceration(float curSpeed, long curTime, float preSpeed, long preTime) {
		float sec = (curTime - preTime) / 1000f;
		if (sec <= 0) {
			return 0;
		}
		// Speeds 0.010 and 0.005 km/s taken 1000 ms apart give 0.005 * 3600 / 1 = 18 km/h gained
		// per second.
		return (curSpeed - preSpeed) * 3600 / sec;
	}
}
