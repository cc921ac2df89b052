/*
 * Fetches the layouts the server keeps for one account with a single synchronous HTTP GET, and
 * returns the response body as text. Any status other than 200 becomes an exception, so callers
 * get either the body or a throw, and must call it off the main thread.
 */
package idv.xunqun.navier.http;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 取得帳號在伺服器上的版面: GET /synclayout?user=<account> → {"mylayouts":[{"id","fingerprint","layout","timestamp"}]}
 */
public class MylayoutCheckRequester {
	public static final String SYNCLAYOUT_URL = "https://sync-server.example/synclayout";
	private String _account;

	public MylayoutCheckRequester(String account, Context context) {
		_account = account;
	}

	public String sentHttpRequest() throws Exception {
		// The account is URL-encoded as UTF-8 so spaces or '&' cannot break the query, and
		// ServerSetting may swap the scheme and host.
		String url = ServerSetting.url(SYNCLAYOUT_URL) + "?user=" + URLEncoder.encode(_account, "UTF-8");
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		request.addHeader("Accept-Language", Locale.getDefault().toString());
		Log.d("GAE", "GET: " + url);
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception("synclayout: HTTP " + response.getStatusLine().getStatusCode());
		}
		// UTF-8 is used only when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
