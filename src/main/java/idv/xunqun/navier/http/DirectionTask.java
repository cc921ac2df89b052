/*
 * Runs a Directions request off the main thread using the stored route preferences, then reports
 * to the listener on the main thread. doInBackground turns the avoid-tolls and avoid-highways
 * settings into the requester's avoid bits and picks metric or imperial from the speed-unit
 * setting. It keeps the response only when its status is "OK". Otherwise the status text or the
 * exception text becomes the error message passed to onDirectionTaskComplete.
 */
package idv.xunqun.navier.http;

import android.content.Context;
import android.os.AsyncTask;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.content.Latlng;

/**
 * Routes from origin to destination (with alternatives) by the route settings: the whole Directions
 * response on success, else the status or error.
 */
public class DirectionTask extends AsyncTask<Void, Void, String> {

	public interface DirectionTaskListener {
		public void onDirectionTaskComplete(Boolean ok, String jsonResult, String errorMsg);
	}

	private PreferencesHandler _settings;
	private DirectionTaskListener _listener;
	private Latlng _origin, _destination;
	private String _errorMsg;

	public DirectionTask(Context context, DirectionTaskListener listener, Latlng origin, Latlng destination) {
		_settings = new PreferencesHandler(context);
		_listener = listener;
		_origin = origin;
		_destination = destination;
	}

	@Override
	protected String doInBackground(Void... params) {
		int avoid = 0;
		if (_settings.getPREF_AVOID_TOLLS()) {
			// Tolls set bit 0 and highways bit 1, so both settings together give 3, which
			// DirectionRequester maps to avoiding tolls and highways.
			avoid++;
		}
		if (_settings.getPREF_AVOID_HIGHWAY()) {
			avoid += 2;
		}
		try {
			String result = new DirectionRequester(_origin, _destination, _settings.getPREF_TRANS_TYPE(), avoid,
					_settings.getPREF_SPEED_UNIT() == 1 ? "metric" : "imperial").sentHttpRequest();
			_errorMsg = DirectionRequester.string2Object(result).getString("status");
			// _errorMsg also holds "OK" on success, but onPostExecute passes a null message
			// whenever a result exists.
			return _errorMsg.equals("OK") ? result : null;
		} catch (Exception e) {
			e.printStackTrace();
			_errorMsg = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		_listener.onDirectionTaskComplete(result != null, result, result != null ? null : _errorMsg);
	}
}
