/*
 * Runs a one-shot background sync of saved places and layouts between the local SQLite database
 * and a remote server, for the account passed in the start intent. onStartCommand checks the sync
 * preference and the account, then an AsyncTask runs the place sync and then the layout sync
 * before stopping the service. Each sync reads its pending-change table. If that table has rows,
 * they are joined with the current data, serialized to JSON and POSTed; otherwise the full server
 * copy is fetched by GET. Either way, the server's JSON reply is merged into the local tables by
 * localSync. The shared db field is closed after most writes, so methods that begin with database
 * work first reopen it through initDB when it is null or closed.
 */
package idv.xunqun.navier;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import idv.xunqun.navier.http.ServerSetting;
import idv.xunqun.navier.provider.LayoutProviderMetadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager extends Service {
	/**
	 * Intent extra holding the account name; the value "NONE", in any letter case, turns syncing
	 * off.
	 */
	public static final String EXTRA_ACCOUNT = "account";
	private static final String SYNCPLACE_URL = "https://sync-server.example/syncplace";
	private static final String SYNCLAYOUT_URL = "https://sync-server.example/synclayout";
	/**
	 * Form field name under which the JSON payload is POSTed to both endpoints.
	 */
	private static final String POST_KEY = "synctable";

	/**
	 * Replaced with a new helper on every initDB call.
	 */
	MyDBOpenHelper helper;
	private PreferencesHandler _settings;
	private DefaultHttpClient client;
	private String _account;
	/**
	 * One connection shared by every database step here; it is null until initDB first runs and is
	 * closed again after most writes.
	 */
	private SQLiteDatabase db = null;
	/**
	 * The last upload payload, kept only so it can be logged.
	 */
	private String _params;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			_settings = new PreferencesHandler(getApplication());
			_account = intent.getStringExtra(EXTRA_ACCOUNT);

			// A missing account extra makes equalsIgnoreCase throw; the catch absorbs it and falls
			// through to stopSelf, the same path a disabled sync preference takes.
			if (_settings.getPREF_SYNC()
					&& !_account.equalsIgnoreCase("NONE")) {
				new ServiceTask().execute(new Object());

				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.naviernaviconfigure_datasync),
						Toast.LENGTH_SHORT).show();
				// Returns without stopping the service, because the task's onPostExecute stops it
				// once both syncs finish.
				return START_NOT_STICKY;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	private class ServiceTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Places are synced before layouts, and both share one try, so an exception from the
			// place sync skips the layout sync.
			try {
				doMyPlacesSync();
				doMyLayoutSync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closed in its own try so the connection is released even after a failed sync; the
			// catch also absorbs a null db.
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after doInBackground returns, ending the service that
			// onStartCommand left running.
			stopSelf();
		}
	}

	/**
	 * Builds {"user": account, "mylayouts": [...]} from the rows gathered by doMyLayoutSync, and
	 * leaves out the array when the list is empty. Each entry holds sync_state, a numeric id and
	 * the fingerprint, plus layout and timestamp unless the state is "killed".
	 */
	private String postMylayoutParamOrganize(ArrayList<HashMap> mylayoutList)
			throws JSONException {

		JSONObject root = new JSONObject();
		root.put("user", _account);

		if (mylayoutList.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < mylayoutList.size(); i++) {
				try {
					JSONObject obj = new JSONObject();
					String sync_state = (String) mylayoutList.get(i).get(
							"sync_state");

					obj.put("sync_state", sync_state);
					// A pending row whose layout was not found in the provider has no _ID, so
					// Integer.parseInt(null) throws NumberFormatException here and only that entry
					// is left out.
					obj.put("id",
							Integer.parseInt((String) mylayoutList.get(i).get(
									"_ID")));
					obj.put("fingerprint",
							mylayoutList.get(i).get("fingerprint"));

					if (!sync_state.equalsIgnoreCase("killed")) {
						obj.put("layout", mylayoutList.get(i).get("layout"));
						obj.put("timestamp",
								mylayoutList.get(i).get("timestamp"));
					}

					jsonArray.put(obj);
				} catch (Exception e) {
					// entries that cannot be serialized are skipped
				}
			}
			root.put("mylayouts", jsonArray);
		}
		return root.toString();
	}

	/**
	 * Builds {"user": account, "myplaces": [...]} for upload. For example, a killed row with _ID
	 * "7" becomes {"sync_state":"killed","id":7,"fingerprint":...} with every place field set to
	 * "".
	 */
	private String postMyplaceParamOrganize(ArrayList<HashMap> myplaceList)
			throws JSONException {

		JSONObject root = new JSONObject();
		root.put("user", _account);

		if (myplaceList.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < myplaceList.size(); i++) {
				JSONObject obj = new JSONObject();
				String sync_state = (String) myplaceList.get(i)
						.get("sync_state");

				obj.put("sync_state", sync_state);
				// There is no per-entry catch here, so one non-numeric _ID, latitude, longitude or
				// isfavorite aborts the whole payload, and the caller's catch then skips the
				// upload.
				obj.put(
						"id",
						Integer.parseInt((String) myplaceList.get(i).get("_ID")));
				// String.valueOf turns a null fingerprint into the text "null" instead of dropping
				// the key, which JSONObject.put would do with a null value.
				obj.put("fingerprint",
						String.valueOf(myplaceList.get(i).get("fingerprint")));

				if (!sync_state.equalsIgnoreCase("killed")) {
					obj.put("place_name",
							myplaceList.get(i).get("place_name"));
					obj.put("address", myplaceList.get(i).get("address"));
					obj.put("description",
							myplaceList.get(i).get("description"));
					// Coordinates are stored locally as text and sent as floats, so "25.03" is
					// sent as 25.03.
					obj.put("latitude", Float.parseFloat((String) myplaceList
							.get(i).get("latitude")));
					obj.put("longitude", Float.parseFloat((String) myplaceList
							.get(i).get("longitude")));
					obj.put("isfavorite",
							Integer.parseInt((String) myplaceList.get(i).get(
									"isfavorite")));
					obj.put("timestamp",
							String.valueOf(myplaceList.get(i).get("timestamp")));
				} else {
					obj.put("place_name", "");
					obj.put("address", "");
					obj.put("description", "");
					obj.put("latitude", "");
					obj.put("longitude", "");
					obj.put("isfavorite", "");
					obj.put("timestamp", "");
				}

				jsonArray.put(obj);
			}
			root.put("myplaces", jsonArray);
		}

		return root.toString();
	}

	/**
	 * Closes any open connection before replacing it, so the previous one is not left open. On
	 * SQLException the error is only printed and db keeps its old value, which may be null or
	 * closed.
	 */
	private void initDB() {
		try {
			helper = new MyDBOpenHelper(this, null);
			if (db != null && db.isOpen())
				db.close();
			db = helper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// get GAE server data /synclayout?user=<account>
	private String sentMylayoutHttpGet() throws Exception {

		BufferedReader in = null;

		try {
			String paramStr = "?user=" + _account;

			client = new DefaultHttpClient();
			HttpGet request = new HttpGet(ServerSetting.url(SYNCLAYOUT_URL + paramStr));
			// Sends the default locale's toString form, for example "en_US", as Accept-Language.
			request.addHeader("Accept-Language", Locale.getDefault().toString());
			Log.d("GAE", "GET: " + SYNCLAYOUT_URL + paramStr);

			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Every line, the last one included, gets the platform line separator appended, so a
			// one-line body "{...}" comes back as "{...}\n"; the JSON parser ignores the trailing
			// whitespace.
			String NL = System.getProperty("line.separator");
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

		// Reached only after a MalformedURLException or an IOException; the null result makes
		// localSync skip merging.
		return null;
	}

	// get GAE server data /syncplace?user=<account>
	private String sentMyplaceHttpGet() throws Exception {

		BufferedReader in = null;

		try {
			// Uses the same request and reading steps as the layout GET, against the place
			// endpoint; a null return after an I/O failure leaves local places untouched.
			String paramStr = "?user=" + _account;

			client = new DefaultHttpClient();
			HttpGet request = new HttpGet(ServerSetting.url(SYNCPLACE_URL + paramStr));
			request.addHeader("Accept-Language", Locale.getDefault().toString());
			Log.d("GAE", "GET: " + SYNCPLACE_URL + paramStr);

			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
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

		return null;
	}

	// upload GAE server data method
	public String sentMylayoutHttpPost(String data) throws Exception {

		// The JSON travels as a single form field, which UrlEncodedFormEntity percent-encodes in
		// UTF-8 into a body such as synctable=%7B%22user%22....
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair(POST_KEY, data));

		BasicHttpParams param = new BasicHttpParams();
		param.setParameter(POST_KEY, URLEncoder.encode(data, HTTP.UTF_8));

		try {
			client = new DefaultHttpClient();
			HttpPost request = new HttpPost(ServerSetting.url(SYNCLAYOUT_URL));

			request.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));

			HttpResponse response = client.execute(request);
			Log.d("GAE",
					String.valueOf(response.getStatusLine().getStatusCode()));
			// Only a 200 reply counts as accepted: the pending layout queue is then emptied and
			// the body returned. Any other status returns null and keeps the queue, so the next
			// run posts the same changes again.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(response.getEntity());
				Log.d("GAE", msg);

				// delete sync table
				db.delete("synclayout", "", null);

				// Closed here; the caller's next localSync reopens it through initDB.
				db.close();
				return msg;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("mine", e.toString());
			e.printStackTrace();
		}

		return null;
	}

	// upload GAE server data method
	public String sentMyplaceHttpPost(String data) throws Exception {

		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair(POST_KEY, data));

		BasicHttpParams param = new BasicHttpParams();
		param.setParameter(POST_KEY, URLEncoder.encode(data, HTTP.UTF_8));

		try {
			client = new DefaultHttpClient();
			HttpPost request = new HttpPost(ServerSetting.url(SYNCPLACE_URL));

			request.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));

			HttpResponse response = client.execute(request);
			Log.d("GAE",
					String.valueOf(response.getStatusLine().getStatusCode()));
			// Same contract as the layout POST, but a 200 reply empties syncstate, the pending
			// place queue.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(response.getEntity());
				Log.d("GAE", msg);

				// delete sync table
				db.delete("syncstate", "", null);

				db.close();
				return msg;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("mine", e.toString());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Merges a server reply into the local tables, and only closes the connection when the reply
	 * is null. Places are matched by fingerprint: a match is updated, otherwise a new row is
	 * inserted with a locally assigned id. Layouts are replaced wholesale when the reply holds at
	 * least one.
	 */
	public void localSync(String data) throws JSONException {
		if (db == null || !db.isOpen())
			initDB();

		if (data != null) {
			JSONObject root = new JSONObject(data);
			JSONArray myplaces, mylayouts;
			JSONObject ob;

			if (root.has("myplaces")) {
				myplaces = root.getJSONArray("myplaces");
				// Each update or insert below closes db and the next step reopens it, so the
				// connection is opened and closed once per place.
				for (int i = 0; i < myplaces.length(); i++) {
					ob = (JSONObject) myplaces.get(i);

					Integer id = Integer.parseInt(ob.getString("id"));
					String fingerprint = ob.getString("fingerprint");

					HashMap imap = new HashMap();
					imap.put("_ID", ob.getString("id"));
					imap.put("place_name", ob.getString("place_name"));
					imap.put("address", ob.getString("address"));
					imap.put("description", ob.getString("description"));
					imap.put("latitude", ob.getString("latitude"));
					imap.put("longitude", ob.getString("longitude"));
					imap.put("isfavorite", ob.getString("isfavorite"));
					imap.put("timestamp", ob.getString("timestamp"));
					imap.put("fingerprint", ob.getString("fingerprint"));

					// check id & fingerprint

					if (checkMyplaceDataAvailable(fingerprint))
						updateMyplace2DB(imap);
					else
						addMyplace2DB(imap);
				}
			}

			if (root.has("mylayouts")) {
				mylayouts = root.getJSONArray("mylayouts");
				// An empty mylayouts array leaves the local layouts as they are instead of wiping
				// them.
				if (mylayouts.length() > 0) {

					// Overwrite
					db.delete("layout", "", new String[] {});

					for (int i = 0; i < mylayouts.length(); i++) {

						ob = (JSONObject) mylayouts.get(i);

						Integer id = Integer.parseInt(ob.getString("id"));
						String fingerprint = ob.getString("fingerprint");

						HashMap imap = new HashMap();
						imap.put("_ID", ob.getString("id"));
						imap.put("layout", ob.getString("layout"));
						imap.put("timestamp", ob.getString("timestamp"));
						imap.put("fingerprint", fingerprint);

						addMylayout2DB(imap);
					}
				}
			}
		}
		db.close();
	}

	/**
	 * Returns true when at least one layout row has the given fingerprint; the ordering has no
	 * effect on the count.
	 */
	private boolean checkMylayoutDataAvailable(String fingerprint) {
		// check id & fingerprint
		if (db == null || !db.isOpen())
			initDB();

		String[] columns = { "_ID" };
		String selection = "fingerprint=?";
		String[] selectionArgs = { fingerprint };
		String groupBy = "";
		String having = "";
		String orderBy = "timestamp DESC";
		Cursor c = db.query("layout", columns, selection, selectionArgs,
				groupBy, having, orderBy);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Returns true when at least one place row has the given fingerprint. With duplicate
	 * fingerprints it still returns true, and updateMyplace2DB then rewrites every matching row.
	 */
	private boolean checkMyplaceDataAvailable(String fingerprint) {
		if (db == null || !db.isOpen())
			initDB();

		String[] columns = { "_ID" };
		String selection = "fingerprint=?";
		String[] selectionArgs = { fingerprint };
		String groupBy = "";
		String having = "";
		String orderBy = "timestamp DESC";
		Cursor c = db.query("myplaces", columns, selection, selectionArgs,
				groupBy, having, orderBy);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Empties the pending place queue directly, without contacting the server, and then closes the
	 * connection.
	 */
	public void clearSyncTable() {
		if (db == null || !db.isOpen())
			initDB();

		// delete sync table
		db.delete("syncstate", "", new String[] {});

		db.close();
	}

	/**
	 * _ID is not copied from the map, so SQLite assigns the local id. Coordinates and the favorite
	 * flag are inserted as the text the server sent.
	 */
	private void addMyplace2DB(HashMap imap) {
		if (db == null || !db.isOpen())
			initDB();

		ContentValues values = new ContentValues();
		values.put("place_name", (String) imap.get("place_name"));
		values.put("address", (String) imap.get("address"));
		values.put("description", (String) imap.get("description"));
		values.put("latitude", (String) imap.get("latitude"));
		values.put("longitude", (String) imap.get("longitude"));
		values.put("isfavorite", (String) imap.get("isfavorite"));
		values.put("timestamp", (String) imap.get("timestamp"));
		values.put("fingerprint", (String) imap.get("fingerprint"));

		db.insert("myplaces", "", values);
		db.close();
	}

	/**
	 * The row goes in through the content provider at CONTENT_URI, not through db; db is only
	 * opened and closed around that insert.
	 */
	private void addMylayout2DB(HashMap imap) {
		if (db == null || !db.isOpen())
			initDB();

		ContentValues values = new ContentValues();
		values.put("layout", (String) imap.get("layout"));
		values.put("timestamp", (String) imap.get("timestamp"));
		values.put("fingerprint", (String) imap.get("fingerprint"));

		getContentResolver().insert(
				LayoutProviderMetadata.LayoutTableMetadata.CONTENT_URI, values);
		db.close();
	}

	/**
	 * Rewrites layout and timestamp in every layout row with the given fingerprint; the
	 * fingerprint is the key and stays unchanged.
	 */
	private void updateMylayout2DB(HashMap imap) {
		if (db == null || !db.isOpen())
			initDB();

		ContentValues values = new ContentValues();
		values.put("layout", (String) imap.get("layout"));
		values.put("timestamp", (String) imap.get("timestamp"));

		String[] fingerprints = { (String) imap.get("fingerprint") };
		db.update("layout", values, "fingerprint=?", fingerprints);
		db.close();
	}

	/**
	 * Rewrites every place field except _ID and fingerprint in each row matching the fingerprint.
	 */
	private void updateMyplace2DB(HashMap imap) {
		if (db == null || !db.isOpen())
			initDB();

		ContentValues values = new ContentValues();
		values.put("place_name", (String) imap.get("place_name"));
		values.put("address", (String) imap.get("address"));
		values.put("description", (String) imap.get("description"));
		values.put("latitude", (String) imap.get("latitude"));
		values.put("longitude", (String) imap.get("longitude"));
		values.put("isfavorite", (String) imap.get("isfavorite"));
		values.put("timestamp", (String) imap.get("timestamp"));
		String[] fingerprints = { (String) imap.get("fingerprint") };
		db.update("myplaces", values, "fingerprint=?", fingerprints);
		db.close();
	}

	/**
	 * With rows in syncstate, the pending changes are uploaded and the reply merged. With none,
	 * the full server list is downloaded and merged.
	 */
	private void doMyPlacesSync() throws Exception {
		if (db == null || !db.isOpen())
			initDB();

		HashMap imap;
		ArrayList<HashMap> upstreamList = new ArrayList<HashMap>();

		// check sync table has data?
		String[] columns = { "_ID", "place_id", "sync_state", "fingerprint" };
		String selection = "";
		String[] selectionArgs = {};
		String groupBy = "";
		String having = "";
		// The newest queued change comes first, so upload order follows the queue id in descending
		// order.
		String orderBy = "_ID DESC";
		Cursor c = db.query("syncstate", columns, selection, selectionArgs,
				groupBy, having, orderBy);
		if (c.getCount() > 0) {
			// upload data to server
			while (c.moveToNext()) {
				imap = new HashMap();

				imap.put("sync_state",
						c.getString(c.getColumnIndex("sync_state")));
				imap.put("fingerprint",
						c.getString(c.getColumnIndex("fingerprint")));

				// Live changes are filled in from the myplaces row found by place_id. Killed rows
				// carry only their state, their fingerprint and place_id as _ID.
				if (!c.getString(c.getColumnIndex("sync_state")).equalsIgnoreCase("killed")) {

					String[] columns2 = { "_ID", "place_name", "address",
							"description", "isfavorite", "latitude",
							"longitude", "timestamp", "fingerprint" };
					String selection2 = "_ID=?";
					String[] selectionArgs2 = { c.getString(c.getColumnIndex("place_id")) };
					String groupBy2 = "";
					String having2 = "";
					String orderBy2 = "timestamp DESC";
					Cursor c2 = db.query("myplaces", columns2, selection2,
							selectionArgs2, groupBy2, having2, orderBy2);
					// If no place row matches, _ID stays unset and the check below drops the
					// entry.
					if (c2.getCount() > 0) {
						c2.moveToFirst();
						imap.put("_ID", c2.getString(c2.getColumnIndex("_ID")));
						imap.put("place_name",
								c2.getString(c2.getColumnIndex("place_name")));
						imap.put("address",
								c2.getString(c2.getColumnIndex("address")));
						imap.put("description",
								c2.getString(c2.getColumnIndex("description")));
						imap.put("latitude",
								c2.getString(c2.getColumnIndex("latitude")));
						imap.put("longitude",
								c2.getString(c2.getColumnIndex("longitude")));
						imap.put("isfavorite",
								c2.getString(c2.getColumnIndex("isfavorite")));
						imap.put("timestamp",
								c2.getString(c2.getColumnIndex("timestamp")));
					}
					c2.close();
				} else {
					imap.put("_ID",
							c.getString(c.getColumnIndex("place_id")));
				}

				if (imap.get("_ID") != null) // a place deleted since it was saved or changed: only its "killed" row goes
				upstreamList.add(imap);
			}

			try {
				_params = postMyplaceParamOrganize(upstreamList);
				Log.d("GAE", "POST: " + _params);
				String LOG = sentMyplaceHttpPost(_params);
				Log.d("GAE", "RECEIVED: " + LOG);

				// localSync reopens the connection that the POST closed. After a failed upload the
				// reply is null, so it only closes the connection again.
				localSync(LOG);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		} else {
			try {
				String LOG = sentMyplaceHttpGet();
				Log.d("GAE", "RECEIVED: " + LOG);

				localSync(LOG);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		c.close();
	}

	/**
	 * Follows the same queue-or-download flow as the place sync, but against synclayout and the
	 * layout content provider. Pending layouts are looked up by fingerprint rather than by their
	 * stored layout_id.
	 */
	private void doMyLayoutSync() throws Exception {
		if (db == null || !db.isOpen())
			initDB();

		HashMap imap;
		ArrayList<HashMap> upstreamList = new ArrayList<HashMap>();

		// check sync table ready?
		String[] columns = { "_ID", "layout_id", "sync_state", "fingerprint" };
		String selection = "";
		String[] selectionArgs = {};
		String groupBy = "";
		String having = "";
		String orderBy = "_ID DESC";
		Cursor c = db.query("synclayout", columns, selection, selectionArgs,
				groupBy, having, orderBy);
		if (c.getCount() > 0) {
			// upload data to server
			while (c.moveToNext()) {
				imap = new HashMap();

				imap.put("sync_state",
						c.getString(c.getColumnIndex("sync_state")));
				imap.put("fingerprint",
						c.getString(c.getColumnIndex("fingerprint")));

				if (!c.getString(c.getColumnIndex("sync_state")).equalsIgnoreCase("killed")) {

					String[] columns2 = { "_ID", "layout", "timestamp" };
					String selection2 = "fingerprint=?";
					String[] selectionArgs2 = { c.getString(c.getColumnIndex("fingerprint")) };
					String orderBy2 = "timestamp DESC";
					Cursor c2 = getContentResolver().query(
							LayoutProviderMetadata.LayoutTableMetadata.CONTENT_URI, columns2,
							selection2, selectionArgs2, orderBy2);
					// When no layout matches, the entry is still queued without an _ID, and
					// postMylayoutParamOrganize later drops it in its per-entry catch.
					if (c2.getCount() > 0) {
						c2.moveToFirst();
						imap.put("_ID", c2.getString(c2.getColumnIndex("_ID")));
						imap.put("layout",
								c2.getString(c2.getColumnIndex("layout")));
						imap.put("timestamp",
								c2.getString(c2.getColumnIndex("timestamp")));
					}
					c2.close();
				} else
					imap.put("_ID", c.getString(c.getColumnIndex("layout_id")));

				upstreamList.add(imap);
			}

			try {
				_params = postMylayoutParamOrganize(upstreamList);
				Log.d("GAE", "POST: " + _params);
				String LOG = sentMylayoutHttpPost(_params);
				Log.d("GAE", "RECEIVED: " + LOG);

				// If the reply holds a non-empty mylayouts array, that array replaces the whole
				// local layout table.
				localSync(LOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
			c.close();
			db.close();
		} else {
			try {
				// With an empty queue the server copy is fetched, and any layouts it holds
				// overwrite the local ones.
				String LOG = sentMylayoutHttpGet();
				Log.d("GAE", "RECEIVED: " + LOG);

				localSync(LOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
	}
}
