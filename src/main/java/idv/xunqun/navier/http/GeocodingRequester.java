/*
 * Does a reverse-geocoding lookup. The constructor builds a latlng query from one coordinate pair.
 * sentHttpRequest sends it as an HTTP GET and returns the whole response body as text, and
 * string2Object can parse that text into JSON.
 */
package idv.xunqun.navier.http;

import android.util.Log;

import idv.xunqun.navier.content.Latlng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingRequester {
	public static final String GEOCODING_URL = "http://maps.google.com/maps/api/geocode/json?";
	private double _latitude, _longitude;
	private String _parameter;
	HttpClient client;
	HttpGet request;
	Latlng destination;

	public GeocodingRequester(double latitude, double longitude) {
		_latitude = latitude;
		_longitude = longitude;
		// For 25.0 and 121.5 this gives "latlng=25.0,121.5&sensor=true".
		_parameter = "latlng=" + latitude + "," + longitude + "&sensor=true";
	}

	public String sentHttpRequest() throws Exception {
		BufferedReader in = null;
		try {
			client = new DefaultHttpClient();
			request = new HttpGet(ServerSetting.url(GEOCODING_URL + _parameter));
			// Asks for results in the device's default locale.
			request.addHeader("Accept-Language", Locale.getDefault().toString());
			Log.d("mine", GEOCODING_URL + _parameter);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Each line gets the platform line separator appended, so the returned text ends with
			// one.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			return sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("mine", e.toString());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a caught MalformedURLException or IOException, so the caller gets
		// null; other exceptions propagate.
		return null;
	}

	public static JSONObject string2Object(String str) throws JSONException {
		return new JSONObject(str);
	}

}
