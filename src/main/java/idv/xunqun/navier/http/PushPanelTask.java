/*
 * Uploads pending layout changes from the local "synclayout" table to the sync server on a
 * background thread. doPushPanel reads each pending row and fills in the layout body and timestamp
 * from the "layout" table by fingerprint. postMyPanelParamOrganize turns that list into one JSON
 * document, and sentMyPanelHttpPost sends it, emptying "synclayout" when the server answers 200.
 * Any thrown exception makes doInBackground return false, and onPostExecute passes that flag to
 * the listener. localSync and updateMylayout2DB insert entries from a server reply into "layout",
 * and sentMyPanelHttpGet fetches such a reply for the account.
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

public class PushPanelTask extends AsyncTask<Void, Void, Boolean> {
    private OnPushPanelTaskListener mHandler;
    private Context mContext;

    private final static String SYNCLAYOUT_URL = "https://layoutsync.example/synclayout";
    private final static String POST_KEY = "synctable";
    private String mAccount;

    /**
     * Called on the UI thread: onPreExecute before the work, then onSyncPanelComplete with the
     * outcome, followed by onPostExecute.
     */
    public static interface OnPushPanelTaskListener {
        void onPreExecute();

        void onSyncPanelComplete(boolean ok);
        
        void onPostExecute();
    };

    public PushPanelTask(Context context, OnPushPanelTaskListener handler,
            String account) {
        super();
        mContext = context;
        mHandler = handler;
        mAccount = account;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An empty synclayout table counts as success. A null server reply or any exception from
        // reading, building or posting makes it false.
        boolean ok = true;
        try {
            doPushPanel();
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        if (mHandler != null) {
            // synclayout is cleared by sentMyPanelHttpPost once the server took it; a failed push keeps it
            mHandler.onSyncPanelComplete(ok);
            mHandler.onPostExecute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mHandler != null)
            mHandler.onPreExecute();
    }

    /**
     * Reads rows newest _ID first and turns each into a string map with sync_state, fingerprint
     * and an _ID; the whole list goes out in one request.
     */
    private void doPushPanel() throws Exception {
        // Get the synclayout list from the local db
        ArrayList<HashMap> sList = new ArrayList<HashMap>();
        String[] syncLayoutCols = { "_ID",
                "layout_id", "sync_state",
                "fingerprint" };
        String syncLayoutSelection = "";
        String[] syncLayoutSelectionArgs = {};
        String syncGropBy = "";
        String syncHaving = "";
        String syncOrder = "_ID DESC";
        Cursor sc = MyDBOpenHelper.getDb(mContext).query(
                "synclayout", syncLayoutCols,
                syncLayoutSelection, syncLayoutSelectionArgs, syncGropBy,
                syncHaving, syncOrder);
        if (sc.getCount() > 0) {
            while (sc.moveToNext()) {

                HashMap<String, String> sData = new HashMap<String, String>();
                sData.put(
                        "sync_state",
                        sc.getString(sc
                                .getColumnIndex("sync_state")));
                sData.put(
                        "fingerprint",
                        sc.getString(sc
                                .getColumnIndex("fingerprint")));
                // If the state is not killed, which also means killed layout
                // doesn't need the info. get the layout and timestamp from
                // layout table
                if (!sc
                        .getString(
                                sc.getColumnIndex("sync_state"))
                        .equalsIgnoreCase("killed")) {
                    String[] lColumns = { "_ID",
                            "layout",
                            "timestamp" };
                    String lSelection = "fingerprint=?";
                    String[] lSelectionArgs = { sc.getString(sc
                            .getColumnIndex("fingerprint")) };
                    String lGropBy = "";
                    String lHaving = "";
                    String lOrder = "timestamp DESC";
                    Cursor lc = MyDBOpenHelper.getDb(mContext).query(
                            "layout", lColumns, lSelection,
                            lSelectionArgs, lGropBy, lHaving, lOrder);

                    if (lc.getCount() > 0) {
                        lc.moveToFirst();
                        sData.put("_ID", lc.getString(lc
                                .getColumnIndex("_ID")));
                        sData.put("layout", lc.getString(lc
                                .getColumnIndex("layout")));
                        sData.put(
                                "timestamp",
                                lc.getString(lc
                                        .getColumnIndex("timestamp")));
                    }
                    lc.close();
                } else {
                    // killed layout's id is in synclayout table
                    sData.put("_ID", sc.getString(sc
                            .getColumnIndex("layout_id")));
                }

                sList.add(sData);
            }
            try {
                String mParams = postMyPanelParamOrganize(sList);
                Log.d("GAE", "POST: " + mParams);
                String resultMap = sentMyPanelHttpPost(mParams);
                Log.d("GAE", "RECEIVED: " + resultMap);
                // Turning a null reply into an exception is what makes doInBackground report
                // false. The cursor is closed before the exception is rethrown.
                if (resultMap == null)
                    throw new IOException("push failed");
            } catch (Exception e) {
                e.printStackTrace();
                sc.close();
                throw e;
            }
            sc.close();
        }
        sc.close();
    }

    /**
     * Produces {"user": account, "mylayouts": [...]} and leaves out the array when the list is
     * empty. Example: a killed entry with _ID "7" and fingerprint "ab" becomes
     * {"sync_state":"killed","id":7,"fingerprint":"ab"}. Other states also carry layout and
     * timestamp.
     */
    private String postMyPanelParamOrganize(ArrayList<HashMap> mylayoutList)
            throws JSONException {
        JSONObject jResp = new JSONObject();
        jResp.put("user", mAccount);
        if (mylayoutList.size() > 0) {
            JSONArray jArray = new JSONArray();
            for (int index = 0; index < mylayoutList.size(); index++) {
                JSONObject iObjc;
                try {
                    iObjc = new JSONObject();
                    String state = (String) mylayoutList.get(index).get(
                            "sync_state");
                    iObjc.put("sync_state", state);
                    iObjc.put("id",
                            Integer.parseInt((String) mylayoutList.get(index)
                                    .get("_ID")));
                    iObjc.put("fingerprint", mylayoutList.get(index)
                            .get("fingerprint"));
                    if (!state
                            .equalsIgnoreCase("killed")) {
                        iObjc.put("layout", mylayoutList
                                .get(index).get("layout"));
                        iObjc.put("timestamp", mylayoutList
                                .get(index).get("timestamp"));
                    }
                    jArray.put(iObjc);
                } catch (Exception e) {
                    continue;
                }
            }
            jResp.put("mylayouts", jArray);
        }
        return jResp.toString();
    }

    /**
     * Sends the JSON as the single UTF-8 form field synctable through the shared client from
     * GlobalHttpClient. It returns the body only for HTTP 200. Other statuses, malformed URLs and
     * I/O errors give null, while other exceptions reach the caller.
     */
    public String sentMyPanelHttpPost(String strParam) throws Exception {
        String result = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(POST_KEY, strParam));
        BasicHttpParams hParams = new BasicHttpParams();
        hParams.setParameter(POST_KEY, URLEncoder.encode(strParam, "UTF-8"));

        DefaultHttpClient httpClient = GlobalHttpClient.getHttpClient();

        try {
            HttpPost httpPost = new HttpPost(ServerSetting.url(SYNCLAYOUT_URL));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
                // SQLiteDatabase.delete with an empty where clause removes every row of the table,
                // not only the entries just sent.
                MyDBOpenHelper.getDb(mContext).delete("synclayout", "", null);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("mine", e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetch the account's panel list from the server
     * 
     * @return the response body, or null on failure
     */
    private String sentMyPanelHttpGet() throws Exception {
        // Only MalformedURLException and IOException become a null result here; other exceptions
        // reach the caller. The HTTP status is not checked, so any body is returned, ending with
        // the platform line separator.
        String result = null;
        BufferedReader reader = null;
        String param = "?user=" + mAccount;
        try {
            DefaultHttpClient httpClient = GlobalHttpClient.getHttpClient();
            HttpGet get = new HttpGet(ServerSetting.url(SYNCLAYOUT_URL + param));
            get.addHeader("Accept-Language", Locale.getDefault().toString());
            Log.d("GAE", "GET: " + SYNCLAYOUT_URL + param);
            HttpResponse httpResponse = httpClient.execute(get);

            reader = new BufferedReader(new InputStreamReader(
                    httpResponse.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            String newLine = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + newLine);
            }
            reader.close();
            result = stringBuffer.toString();
            Log.d("GAE", "RECEIVED: " + result);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("mine", e.toString());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Parses a reply shaped like the pull response and inserts one layout row per entry of
     * "mylayouts". A null string does nothing, and a body without that array throws JSONException.
     * An id that does not parse as an integer throws NumberFormatException and stops the loop
     * partway.
     */
    public void localSync(String result) throws JSONException {
        if (result != null) {
            JSONObject j = new JSONObject(result);
            JSONArray arrayMyLayouts = j.getJSONArray("mylayouts");
            if (arrayMyLayouts.length() > 0) {

                for (int k = 0; k < arrayMyLayouts.length(); k++) {
                    JSONObject oo = (JSONObject) arrayMyLayouts.get(k);
                    @SuppressWarnings("unused")
                    Integer id = Integer.parseInt(oo.getString("id"));
                    String fp = oo.getString("fingerprint");

                    HashMap<String, String> syncLayout = new HashMap<String, String>();
                    syncLayout.put("_ID", oo.getString("id"));
                    syncLayout.put("layout", oo.getString("layout"));
                    syncLayout.put("timestamp", oo.getString("timestamp"));
                    syncLayout.put("fingerprint", fp);

                    // Update the mylayout table with different record
                    updateMylayout2DB(syncLayout);

                }
            }
        }
    }

    private boolean checkMylayoutDataAvailable(String fingerprint) {
        return false;
    }

    /**
     * Writes layout, timestamp and fingerprint with insert only, so an existing row with the same
     * fingerprint is not looked up or updated here. The map's _ID entry is not written.
     */
    private void updateMylayout2DB(HashMap map) {
        String tableName = "layout";
        ContentValues ctValues = new ContentValues();
        ctValues.put("layout", (String) map
                .get("layout"));
        ctValues.put("timestamp", (String) map
                .get("timestamp"));
        ctValues.put("fingerprint", (String) map
                .get("fingerprint"));

        MyDBOpenHelper.getDb(mContext).insert(tableName, "", ctValues);
    }
}
