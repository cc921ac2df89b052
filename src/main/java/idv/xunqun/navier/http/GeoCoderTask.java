/*
 * Reverse-geocodes a map point in the background and hands the listener a NavierAddress, or null,
 * on the main thread. Only the first result is used: its formatted address, plus the long name of
 * the last address component whose types include "route". A status other than OK, a missing field
 * or a network failure all yield null.
 */
package idv.xunqun.navier.http;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/** The address at a point (reverse geocoding); null when there is none or the request fails. */
public class GeoCoderTask extends AsyncTask<Void, Void, NavierAddress> {

	public interface GeoCoderTaskListener {
		public void onFinish(NavierAddress addr);
	}

	private LatLng _latlng;
	private GeoCoderTaskListener _listener;

	public GeoCoderTask(Context context, LatLng latlng, GeoCoderTaskListener listener) {
		_latlng = latlng;
		_listener = listener;
	}

	@Override
	protected NavierAddress doInBackground(Void... params) {
		try {
			JSONObject json = GeocodingRequester.string2Object(
					new GeocodingRequester(_latlng.latitude, _latlng.longitude).sentHttpRequest());
			if (!json.getString("status").equals("OK")) {
				return null;
			}
			// getJSONObject(0) throws on an empty results array; the catch turns that into a null
			// address.
			JSONObject result = json.getJSONArray("results").getJSONObject(0);
			NavierAddress addr = new NavierAddress();
			addr.address = result.getString("formatted_address");
			JSONArray components = result.getJSONArray("address_components");
			for (int i = 0; i < components.length(); i++) {
				// Searches the JSON text of the types array for the quoted word, so a longer type
				// that only contains "route" does not match. A later matching component overwrites
				// an earlier one, and with no match the route field stays unset.
				if (components.getJSONObject(i).getJSONArray("types").toString().contains("\"route\"")) {
					addr.route = components.getJSONObject(i).getString("long_name");
				}
			}
			return addr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(NavierAddress result) {
		_listener.onFinish(result);
	}
}
