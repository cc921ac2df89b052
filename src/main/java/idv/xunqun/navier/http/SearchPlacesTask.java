/*
 * Runs the shared PlaceSearchTask.search in the background and reports to the handler on the main
 * thread. Unlike PlaceSearchTask, it passes an empty list on with ok true. Only a failed request
 * gives ok false, together with a null list.
 */
package idv.xunqun.navier.http;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import idv.xunqun.navier.v2.content.Place;

import java.util.ArrayList;

/** Places matching the query around the centre (local search), nearest first; not ok when the request fails. */
public class SearchPlacesTask extends AsyncTask<Void, Void, ArrayList<Place>> {

	public interface SearchPlacesTaskHandler {
		public void onSearchPlacesResult(Boolean ok, ArrayList<Place> locations);
	}

	private SearchPlacesTaskHandler _handler;
	private String _query;
	private LatLng _center;

	public SearchPlacesTask(SearchPlacesTaskHandler handler, String query, LatLng center) {
		_handler = handler;
		_query = query;
		_center = center;
	}

	@Override
	protected ArrayList<Place> doInBackground(Void... params) {
		return PlaceSearchTask.search(_query, _center);
	}

	@Override
	protected void onPostExecute(ArrayList<Place> result) {
		_handler.onSearchPlacesResult(result != null, result);
	}
}
