/*
 * Reverse-geocodes one GeoPoint in the background and returns the formatted address of the first
 * result. onPreExecute shows a cancelable progress dialog on the handler, which must also be a
 * Context. onPostExecute reports success or failure to the handler and then dismisses the dialog.
 */
package idv.xunqun.navier.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import idv.xunqun.navier.R;

public class GeocodingTask extends AsyncTask<Void, Float, String> {

	public interface GeocodingTaskHandler {
		public void onGeocodingComplete(boolean isSucceed, String address);
	}

	GeocodingTaskHandler _context;
	GeoPoint _destination;
	ProgressDialog _dialog;

	public GeocodingTask(GeocodingTaskHandler c, GeoPoint destination) {
		this._context = c;
		this._destination = destination;

	}

	@Override
	protected String doInBackground(Void... params) {
		String result;
		try {
			// Turns microdegrees into degrees; for example, 25033000 becomes 25.033.
			GeocodingRequester request = new GeocodingRequester(
					_destination.getLatitudeE6() / 1e6,
					_destination.getLongitudeE6() / 1e6);
			result = request.sentHttpRequest();
			Log.i("http", result);
			// Any exception, such as an empty "results" array or a missing key, is caught and ends
			// in null.
			if (result != null)
				return GeocodingRequester.string2Object(result)
						.getJSONArray("results").getJSONObject(0)
						.getString("formatted_address");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		new ProgressDialog((Context) _context);
		// The arguments are an empty title, the search message, indeterminate false and cancelable
		// true.
		_dialog = ProgressDialog.show((Context) _context, "",
				((Context) _context).getString(R.string.naviersearchresult_searchplace),
				false, true);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is reported as failure, with a null address.
		if (result == null) {
			_context.onGeocodingComplete(false, result);
		} else {
			_context.onGeocodingComplete(true, result);
		}
		if (_dialog.isShowing())
			_dialog.dismiss();
	}
}
