/*
 * Synchronises the locally saved places with a remote service in the background and reports the
 * outcome to a SyncPlaceHandler. When the syncstate table holds pending changes, each change is
 * joined with its myplaces row, packed into a JSON document and posted as a form field; otherwise
 * the user's places are fetched with a GET. Either way the server's JSON reply goes to localSync,
 * which rebuilds the myplaces table from it inside one transaction. The syncstate table serves as
 * the pending-change log: a 200 reply to the post clears it, and localSync clears it again while
 * rebuilding. The handler is called last, from onPostExecute, with the result of doInBackground.
 */
package idv.xunqun.navier.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import idv.xunqun.navier.MyDBOpenHelper;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPlaceTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private String mAccount;

    /**
     * The context opens the database through MyDBOpenHelper, the account is sent as the user of
     * both the GET and the POST, and the handler receives the single completion callback.
     */
    private SyncPlaceHandler mHandler;
    
	public SyncPlaceTask(Context context, SyncPlaceHandler listener, String account) {
		mContext = context;
		mHandler = listener;
		mAccount = account;
	}

    /**
     * Endpoint for both the GET and the POST; it is passed through ServerSetting.url before each
     * request.
     */
    private final static String SYNCPLACE_URL = "https://sync-service.example/syncplace";
    /**
     * Form field name under which the JSON document is posted.
     */
    private final static String POST_KEY = "synctable";
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
    
    /**
     * Runs on the UI thread after doInBackground, so the handler is called once per execution with
     * that method's return value.
     */
    @Override
    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);

		// syncstate is cleared by sentMyplaceHttpPost / localSync once the server took it; a failed upload keeps it
		mHandler.onSyncPlaceComplete(result);
    }

	/**
	 * Returns false only when an exception escapes doMyPlacesSync, such as a failed syncstate
	 * query; errors in the HTTP exchange or in localSync are caught and logged inside it, so true
	 * means the local pass finished, not that the server accepted anything.
	 */
	protected Boolean doInBackground(Void... params) {
		try {
			doMyPlacesSync();
		} catch (Exception e1) {
			e1.printStackTrace();
			
			return false;
		}
		return true;
	}

	
//*************************************************************************/
//   					 MyPlaces Sync
//*************************************************************************/
	private void doMyPlacesSync() throws Exception {

		ArrayList<HashMap> upstreamList = new ArrayList<HashMap>();

		// Reads the whole pending-change log, newest row first because of _ID DESC, so the posted
		// array lists the most recent changes first.
		String[] columns = { "_ID", "place_id", "sync_state", "fingerprint" };
		String selection = "";
		String[] selectionArgs = {};
		String groupBy = "";
		String having = "";
		String orderBy = "_ID DESC";
		Cursor c = MyDBOpenHelper.getDb(mContext).query("syncstate", columns,
				selection, selectionArgs, groupBy, having, orderBy);

		// for construct json array
		if(c.getCount() > 0) {
			while (c.moveToNext()) {
				HashMap map = new HashMap<String, String>();
				
				// get sync_state
				map.put("sync_state",
						c.getString(c.getColumnIndex("sync_state")));
				// get fingerprint
				map.put("fingerprint",
						c.getString(c.getColumnIndex("fingerprint")));
	
				// A row not marked killed is joined with its myplaces row through place_id to send
				// the full place; a killed row sends only its place_id as _ID plus its state and
				// fingerprint.
				if (!c.getString(c.getColumnIndex("sync_state")).equalsIgnoreCase("killed")) {
					// get place table columns
					String[] columns1 = { "_ID", "place_name", "address",
							"description", "isfavorite", "latitude", "longitude",
							"timestamp", "fingerprint" };
					String selection1 = "_ID=?";
					String[] selectionArgs1 = { c.getString(c
							.getColumnIndex("place_id")) };
					String groupBy1 = "";
					String having1 = "";
					String orderBy1 = "timestamp DESC";
					Cursor c1 = MyDBOpenHelper.getDb(mContext).query("myplaces", columns1,
							selection1, selectionArgs1, groupBy1, having1,
							orderBy1);
					// If no place row matches, _ID stays unset and the check below drops this
					// entry.
					if (c1.getCount() > 0) {
						c1.moveToFirst();
						map.put("_ID", c1.getString(c1.getColumnIndex("_ID")));
						map.put("place_name",
								c1.getString(c1.getColumnIndex("place_name")));
						map.put("address",
								c1.getString(c1.getColumnIndex("address")));
						map.put("description",
								c1.getString(c1.getColumnIndex("description")));
						map.put("latitude",
								c1.getString(c1.getColumnIndex("latitude")));
						map.put("longitude",
								c1.getString(c1.getColumnIndex("longitude")));
						map.put("isfavorite",
								c1.getString(c1.getColumnIndex("isfavorite")));
						map.put("timestamp",
								c1.getString(c1.getColumnIndex("timestamp")));
	
					}
					c1.close();
				} else {
					map.put("_ID", c.getString(c.getColumnIndex("place_id")));
				}
	
				if (map.get("_ID") != null) // a place deleted since it was saved or changed: only its "killed" row goes
				upstreamList.add(map);
			}
			// Posting happens whenever the log had rows, even if every entry was dropped, in which
			// case the JSON carries only the user. A null reply, from a non-200 status or an
			// IOException, makes localSync do nothing; any exception here is logged and swallowed.
			try {
				// http post
				String params = postMyplaceParamOrganize(upstreamList);
				Log.d("GAE", "POST: " + params);
				String results = sentMyplaceHttpPost(params);
				Log.d("GAE", "RECEIVED: " + results);
				localSync(results);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With nothing pending, the server's list is fetched instead and replaces the local
			// one the same way.
			try {
				// http get
				String results = sentMyplaceHttpGet();
				Log.d("GAE", "RECEIVED: " + results);
				localSync(results);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		c.close();

	}

	// http post-json
	private String postMyplaceParamOrganize(ArrayList<HashMap> myplaceList)
			throws JSONException {
		// Builds {"user": account, "myplaces": [...]}; the myplaces key is left out entirely when
		// the list is empty.
		JSONObject jsonRoot = new JSONObject();
		jsonRoot.put("user", mAccount);

		if (myplaceList.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < myplaceList.size(); i++) {
				JSONObject jsonPlace = new JSONObject();

				// add each attribute
				String state = (String) myplaceList.get(i).get("sync_state");
				jsonPlace.put("sync_state", state);
				
				// Each entry from doMyPlacesSync has _ID set, so the 0 default is not reached from
				// there; a place_id of "7" becomes the number 7, and a non-numeric one throws.
				int id = 0;
				if(myplaceList.get(i).get("_ID") != null)
					id = Integer.parseInt((String)myplaceList.get(i).get("_ID"));
				jsonPlace.put("id", id);
								
				// String.valueOf turns a missing fingerprint into the text null rather than
				// omitting the key.
				jsonPlace.put("fingerprint",
						String.valueOf(myplaceList.get(i).get("fingerprint")));
				if (!state.equalsIgnoreCase("killed")) {
					jsonPlace.put("place_name",
							myplaceList.get(i).get("place_name"));
					jsonPlace.put("address", myplaceList.get(i).get("address"));
					jsonPlace.put("description",
							myplaceList.get(i).get("description"));
					// Coordinates and isfavorite are sent as numbers, so they must parse; a null
					// or non-numeric value throws, the caller's catch logs it and nothing is
					// posted.
					jsonPlace.put("latitude", Float
							.parseFloat((String) myplaceList.get(i).get(
									"latitude")));
					jsonPlace.put("longitude", Float
							.parseFloat((String) myplaceList.get(i).get(
									"longitude")));
					jsonPlace.put(
							"isfavorite",
							Integer.parseInt((String) myplaceList.get(i).get(
									"isfavorite")));
					jsonPlace.put("timestamp",
							String.valueOf(myplaceList.get(i).get("timestamp")));
				} else {
					// Killed entries keep the same keys as live ones with empty strings, so every
					// element has one shape: a killed row for place 5 with fingerprint A becomes
					// {"sync_state":"killed","id":5,"fingerprint":"A","place_name":"",...}.
					jsonPlace.put("place_name", "");
					jsonPlace.put("address", "");
					jsonPlace.put("description", "");
					jsonPlace.put("latitude", "");
					jsonPlace.put("longitude", "");
					jsonPlace.put("isfavorite", "");
					jsonPlace.put("timestamp", "");
				}

				// put into array
				jsonArray.put(jsonPlace);
			}
			jsonRoot.put("myplaces", jsonArray);
		}
		return jsonRoot.toString();
	}

	// http get
	private String sentMyplaceHttpGet() throws Exception{
		// construct query string
		String parameter = "?user=" + (mAccount == null ? null : URLEncoder.encode(mAccount, "UTF-8"));
		// Fetches the account's places; a null account is concatenated as the text null in the
		// query string. The body is returned line by line with the platform line separator after
		// each line, whatever the status code, and an IOException yields null, which localSync
		// ignores.
		BufferedReader responseReader = null;
		String resp = null;
		
		try {
            // prepare GET request and then execute perform the http get
			DefaultHttpClient httpClient = GlobalHttpClient.getHttpClient();
			HttpGet httpget = new HttpGet(ServerSetting.url(SYNCPLACE_URL+parameter));
			
			// Sends the default locale in Locale.toString form, for example en_US.
			httpget.addHeader("Accept-Language", Locale.getDefault().toString());
			Log.d("GAE", "GET: " + SYNCPLACE_URL+parameter);
            HttpResponse httpResponse = httpClient.execute(httpget);
            
            // response
            responseReader =  new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            // read response data
            StringBuffer dataBuffer = new StringBuffer("");
            String newLine = System.getProperty("line.separator");
            String inputLine = "";
			while ((inputLine = responseReader.readLine()) != null) {
					dataBuffer.append(inputLine + newLine);
	        }
            responseReader.close();
            
 			resp = dataBuffer.toString();
 			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("mine",e.toString());
			e.printStackTrace();
		} finally {
			if (responseReader != null) {
				try {
					responseReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return resp;
	}
	
	// http post
	public String sentMyplaceHttpPost(String strParam) throws Exception {
		// The JSON travels as a single url-encoded form field named by POST_KEY.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();          
		nvps.add(new BasicNameValuePair(POST_KEY, strParam));
		
		BasicHttpParams parameters = new BasicHttpParams();
		parameters.setParameter(POST_KEY, URLEncoder.encode(strParam, "UTF-8"));

		try {
            // prepare POST request
			DefaultHttpClient httpClient = GlobalHttpClient.getHttpClient();
			HttpPost httpPost = new HttpPost(ServerSetting.url(SYNCPLACE_URL));
           	httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            // perform the http post
           	HttpResponse httpResponse = httpClient.execute(httpPost);
           	Log.d("GAE",String.valueOf(httpResponse.getStatusLine().getStatusCode()));

           	// Only a 200 reply counts: the body is read and the whole syncstate log is deleted
           	// before it is returned, so the log is gone even if localSync then fails. Any other
           	// status, or an IOException, returns null and keeps the log for the next run.
           	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            // response
	    		String s = EntityUtils.toString(httpResponse.getEntity());
	    		Log.d("GAE",s);
	    		
	    		// flush table
	    		MyDBOpenHelper.getDb(mContext).delete("syncstate", "", null);
	    		return s;
           	}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("mine",e.toString());
			e.printStackTrace();
		}
		return null;
	}

	// receive data from server and sync to local db
	public void localSync(String jsonText) throws JSONException {
		// A reply without a myplaces array throws here, before the transaction starts, leaving
		// both tables as they were.
		Integer id;
		String fp;
		if (jsonText != null) {	
			JSONObject jsonRoot = new JSONObject(jsonText);
			JSONArray myplaces = jsonRoot.getJSONArray("myplaces");
			MyDBOpenHelper.getDb(mContext).beginTransaction();
			try {
				// Both tables are emptied inside the transaction, so any failure later in the loop
				// rolls back these deletes too; with myplaces empty, the fingerprint check below
				// finds only rows inserted earlier in this loop, so a repeated fingerprint updates
				// that row instead of adding a second one.
				MyDBOpenHelper.getDb(mContext).delete("myplaces", "", new String[] {});
				MyDBOpenHelper.getDb(mContext).delete("syncstate", "", new String[] {});
				for (int i = 0; i < myplaces.length(); i++) {
					JSONObject jsonPlace = (JSONObject) myplaces.get(i);
					// The id is parsed only as a check, and a non-integer id aborts and rolls back
					// the whole rebuild; the server id is not written, so inserted rows get new
					// local _ID values.
					id = Integer.parseInt(jsonPlace.getString("id"));
					fp = jsonPlace.getString("fingerprint");
					/*
					 * Get data for sqlite
					 */
					HashMap map = new HashMap<String, String>();
					map.put("_ID", jsonPlace.getString("id"));
					map.put("place_name", jsonPlace.getString("place_name"));
					map.put("address", jsonPlace.getString("address"));
					map.put("description", jsonPlace.getString("description"));
					map.put("latitude", jsonPlace.getString("latitude"));
					map.put("longitude", jsonPlace.getString("longitude"));
					map.put("isfavorite", jsonPlace.getString("isfavorite"));
					map.put("timestamp", jsonPlace.getString("timestamp"));
					map.put("fingerprint", jsonPlace.getString("fingerprint"));

					/*
					 * Data process
					 */
					if (checkMyplaceDataAvailable(fp)) {
						updateMyplace2DB(map);
					} else {
						addMyplace2DB(map);
					}
				}
				// Without this mark, endTransaction rolls back the deletes and inserts.
				MyDBOpenHelper.getDb(mContext).setTransactionSuccessful();
			} finally {
				MyDBOpenHelper.getDb(mContext).endTransaction();
			}
		}
	}

	// dateNo is fingerprint
	private boolean checkMyplaceDataAvailable(String dateNo) {
		// True when at least one myplaces row has this fingerprint; the cursor is closed on both
		// paths.
		String[] columns = { "_ID" };
		String selection = "fingerprint=?";
		String[] selectionArgs = { dateNo };
		String groupBy = "";
		String having = "";
		String orderBy = "timestamp DESC";
		Cursor c = MyDBOpenHelper.getDb(mContext).query("myplaces", columns,
				selection, selectionArgs, groupBy, having, orderBy);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Overwrites every field but the fingerprint on all rows sharing the given fingerprint,
	 * storing the values as the strings received.
	 */
	private void updateMyplace2DB(HashMap map) {
		ContentValues args = new ContentValues();
		args.put("place_name", (String) map.get("place_name"));
		args.put("address", (String) map.get("address"));
		args.put("description", (String) map.get("description"));
		args.put("latitude", (String) map.get("latitude"));
		args.put("longitude", (String) map.get("longitude"));
		args.put("isfavorite", (String) map.get("isfavorite"));
		args.put("timestamp", (String) map.get("timestamp"));
		String where = "fingerprint=?";
		String[] whereArgs = { (String) map.get("fingerprint") };
		MyDBOpenHelper.getDb(mContext).update("myplaces", args, where, whereArgs);
	}

	/**
	 * Inserts a new row without _ID, so the database assigns it.
	 */
	private void addMyplace2DB(HashMap map) {
		ContentValues args = new ContentValues();
		args.put("place_name", (String) map.get("place_name"));
		args.put("address", (String) map.get("address"));
		args.put("description", (String) map.get("description"));
		args.put("latitude", (String) map.get("latitude"));
		args.put("longitude", (String) map.get("longitude"));
		args.put("isfavorite", (String) map.get("isfavorite"));
		args.put("timestamp", (String) map.get("timestamp"));
		args.put("fingerprint", (String) map.get("fingerprint"));
		MyDBOpenHelper.getDb(mContext).insert("myplaces", "", args);

		return;
	}

	// handler to receive results
    public interface SyncPlaceHandler {
    	/**
    	 * Called once on the UI thread, with false only when doInBackground caught an exception.
    	 */
    	public void onSyncPlaceComplete(boolean result);
    }    
}
