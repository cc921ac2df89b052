/*
 * Builds query URLs for a local place search from a keyword and an optional position, sends them
 * as HTTP GET requests and returns the reply body as text, or null when the request or the read
 * fails. All three request methods build the query the same way. previousPage and nextPage also
 * move a page counter and add a start offset equal to the page index times the page size. The last
 * page index comes only from string2Object, which reads it from a parsed reply, so a reply must be
 * passed through it before nextPage can move forward.
 */
package idv.xunqun.navier;

import android.util.Log;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.http.ServerSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSearchRequester {

	/**
	 * Results asked for per page; also the step between start offsets, so page 2 begins at result
	 * 16.
	 */
	private int _param_rsz = 8;
	private int _curr_page = 0;
	private int _total_page = 0;
	/**
	 * Fixed when the object is built, with rsz=8 taken from the field above; every request appends
	 * its query to this public base.
	 */
	public String LOCALSEARCH_API = new StringBuilder(
			"http://ajax.googleapis.com/ajax/services/search/local?v=1.0&")
			.append("rsz=").append(_param_rsz).append("&")
			.append("key=YOUR_API_KEY").toString();

	/**
	 * Optional; when null, no sll position parameter is sent.
	 */
	private Latlng _curr;
	private String _keyword;

	public LocalSearchRequester(Latlng loc, String keyword) {
		_curr = loc;
		_keyword = keyword;
	}

	/**
	 * Send a Google Local Search API request to retrieve place information
	 * @return the JSON response as a string, or null on failure
	 */
	public String sendRequest() {
		// The keyword is appended exactly as given; a null keyword becomes the text "null".
		String q = new StringBuilder("&q=").append(_keyword).toString();
		if (_curr != null) {
			// The position goes out as "lat,lng" in the sll parameter.
			q += new StringBuilder("&sll=").append(_curr.getLat()).append(",")
					.append(_curr.getLng()).toString();
		}

		String url_local = new StringBuilder()
				.append(LOCALSEARCH_API).append(q).toString();
		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			// The assembled URL goes through ServerSetting.url before the request is built from
			// it.
			HttpGet request = new HttpGet(ServerSetting.url(url_local));
			// log only the query part so the API key stays out of the log
			Log.d("mine", q);
			// Any failure from here on lands in a catch block, and the method then falls through
			// to return null.
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer out = new StringBuffer("");
			String line;
			// Every line gets the platform separator added, so the result ends with a separator
			// even when the body did not.
			String newLine = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				out.append(new StringBuilder(line).append(newLine).toString());
			}
			in.close();
			return out.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			Log.d("mine",ioe.toString());
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the reader when reading fails partway; on success it runs after the close
			// above.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Send previous page request to Google Local Search API
	 * @return JSONString
	 */
	public String previousPage(){
		// Stops at page 0, so a call on the first page requests page 0 again with start=0.
		if(_curr_page >0)
			_curr_page--;
		// For example, page 3 gives start 24.
		int start = _curr_page * _param_rsz;
		String q = new StringBuilder("&q=").append(_keyword).toString();
		if (_curr != null) {
			q += new StringBuilder("&sll=").append(_curr.getLat()).append(",")
					.append(_curr.getLng()).toString();
		}
		q += new StringBuilder("&start=").append(start).toString();

		String url_local = new StringBuilder()
				.append(LOCALSEARCH_API).append(q).toString();

		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(ServerSetting.url(url_local));
			Log.d("mine", q);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer out = new StringBuffer("");
			String line;
			String newLine = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				out.append(new StringBuilder(line).append(newLine).toString());
			}
			in.close();
			return out.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			Log.d("mine",ioe.toString());
			ioe.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Send next page request to Google Local Search API
	 * @return JSONString
	 */
	public String nextPage(){
		// Advances only while below _total_page, which stays 0 until string2Object has read a
		// cursor, so before that nextPage keeps requesting page 0. With 4 pages, _total_page is 3,
		// and calls made on page 3 keep sending start=24.
		if(_curr_page < _total_page)
			_curr_page++;
		int start = _curr_page * _param_rsz;
		String q = new StringBuilder("&q=").append(_keyword).toString();
		if (_curr != null) {
			q += new StringBuilder("&sll=").append(_curr.getLat()).append(",")
					.append(_curr.getLng()).toString();
		}
		q += new StringBuilder("&start=").append(start).toString();

		String url_local = new StringBuilder()
				.append(LOCALSEARCH_API).append(q).toString();

		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(ServerSetting.url(url_local));
			Log.d("mine", q);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer out = new StringBuffer("");
			String line;
			String newLine = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				out.append(new StringBuilder(line).append(newLine).toString());
			}
			in.close();
			return out.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			Log.d("mine",ioe.toString());
			ioe.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Parses the reply and updates _total_page as a side effect; throws JSONException if the text
	 * is not a JSON object or responseData is missing or not an object.
	 */
	public JSONObject string2Object(String response) throws JSONException{
		JSONObject json = new JSONObject(response);
		// the reply's cursor lists its pages
		JSONObject cursor = json.getJSONObject("responseData").optJSONObject("cursor");
		// optJSONObject gives null when there is no cursor; then _total_page keeps its previous
		// value.
		if (cursor != null && cursor.has("pages"))
			_total_page = cursor.getJSONArray("pages").length() - 1;
		return json;
	}
}
