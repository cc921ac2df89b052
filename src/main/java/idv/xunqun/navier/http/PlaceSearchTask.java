/*
 * Runs a local place search in the background and reports the matches to the listener on the main
 * thread. The static search method does the work for this task and for SearchPlacesTask. It
 * URL-encodes the query, sends it with the centre point, and turns each entry of
 * responseData.results into a Place. This task reports an empty list and a failed request alike as
 * null, while search itself returns them differently.
 */
package idv.xunqun.navier.http;

import android.os.AsyncTask;
import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import idv.xunqun.navier.LocalSearchRequester;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.v2.content.Place;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Places matching the query around the centre (local search); null when none is found or the request fails. */
public class PlaceSearchTask extends AsyncTask<Void, Void, List<Place>> {

	public interface OnPlaceSearchListener {
		public void onPostExecute(List result);
	}

	private String _query;
	private LatLng _center;
	private OnPlaceSearchListener _listener;

	public PlaceSearchTask(String query, LatLng center, OnPlaceSearchListener listener) {
		_query = query;
		_center = center;
		_listener = listener;
	}

	@Override
	protected List<Place> doInBackground(Void... params) {
		List<Place> list = search(_query, _center);
		// An empty list is turned into null, so the listener needs only one check for "no
		// results".
		return list == null || list.isEmpty() ? null : list;
	}

	@Override
	protected void onPostExecute(List<Place> result) {
		_listener.onPostExecute(result);
	}

	/** @return the places found, nearest first; null when the request fails */
	static ArrayList<Place> search(String query, LatLng center) {
		try {
			LocalSearchRequester requester = new LocalSearchRequester(
					new Latlng(center.latitude, center.longitude), URLEncoder.encode(query, "UTF-8"));
			JSONArray array = requester.string2Object(requester.sendRequest())
					.getJSONObject("responseData").getJSONArray("results");
			ArrayList<Place> list = new ArrayList<Place>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Place p = new Place();
				// lat and lng arrive as strings and are parsed. A missing or malformed value
				// throws, and the whole search then returns null rather than a partial list.
				p.latitude = Double.parseDouble(obj.getString("lat"));
				p.longitude = Double.parseDouble(obj.getString("lng"));
				// Html.fromHtml strips any markup in the title, leaving plain text for the name.
				p.name = Html.fromHtml(obj.getString("title")).toString();
				// Only the first address line is kept; an empty addressLines array throws and
				// fails the whole search.
				p.address = obj.getJSONArray("addressLines").getString(0);
				list.add(p);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
