/*
 * Builds a Directions query string once from two points and the route options, then fetches it
 * with a blocking HTTP GET whose target ServerSetting may redirect. sentHttpRequest returns the
 * body text on status 200 and throws otherwise. string2Object parses that text so that callers can
 * read its status.
 */
package idv.xunqun.navier.http;

import idv.xunqun.navier.content.Latlng;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Directions (JSON) from origin to destination, with alternatives.
 * avoid: 1 tolls, 2 highways, 3 both; units: "metric" / "imperial".
 */
public class DirectionRequester {
	public static final String DIRECTION_URL = "http://maps.googleapis.com/maps/api/directions/json?";
	/**
	 * Indexed by the avoid flags: bit 0 is tolls and bit 1 is highways, and %7C is the URL-encoded
	 * '|' that joins both. Masking with 3 keeps any int in range; for example, avoid 5 becomes 1,
	 * which is tolls only.
	 */
	private static final String[] AVOID = { "", "&avoid=tolls", "&avoid=highways", "&avoid=tolls%7Chighways" };
	private String _parameter;

	public DirectionRequester(Latlng origin, Latlng destination, String mode, int avoid, String units) {
		// Coordinates go in through Java's double-to-string conversion, so the point 25.0, 121.5
		// appears as "25.0,121.5". Mode and units are appended without URL encoding.
		_parameter = "origin=" + origin.getLat() + "," + origin.getLng()
				+ "&destination=" + destination.getLat() + "," + destination.getLng()
				+ "&mode=" + mode + AVOID[avoid & 3] + "&units=" + units + "&alternatives=true";
	}

	/** @return the raw response body */
	public String sentHttpRequest() throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(new HttpGet(ServerSetting.url(DIRECTION_URL + _parameter)));
		// Any status other than 200 becomes an IOException that carries the status line, so
		// callers handle network errors and HTTP errors on the same path.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public static JSONObject string2Object(String str) throws JSONException {
		return new JSONObject(str);
	}
}
