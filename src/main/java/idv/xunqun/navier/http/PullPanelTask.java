/*
 * Downloads the account's layout list from the sync server on a background thread and makes the
 * local "layout" table match it. doInBackground runs doPullPanels, which tries sentMyPanelHttpGet
 * up to three times and passes the first non-null body to updateDb. The integer that comes back
 * becomes one of the RESULT_ codes. AsyncTask brackets the work with onPreExecute and
 * onPostExecute on the UI thread, and each is forwarded to the OnPullPanelListener if one was set
 * before execute.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullPanelTask extends AsyncTask<Void, Void, Integer> {
    public static interface OnPullPanelListener {
        /**
         * This is call on UI thread, it is recommended init the UI here while
         * use asynctask
         */
        void onPreExecute();

        /**
         * Seriously recommended to do all UI operations here in case you may
         * access the invalid UI
         * 
         * @param result
         */
        void onPostExecute(int result);
    }

    /**
     * Holds one layout while the local table and the server list are merged by fingerprint. The
     * initializer sets deleted to true, so a row read from the database stays marked for removal
     * unless a server entry with the same fingerprint replaces it in the map.
     */
    public class TmpLayout {
        String layout, timestamp, fingerPrint;
        boolean deleted;
        {
            deleted = true;
        }
    }

    public static final int RESULT_OK = 0;

    /**
     * Returned when all three fetch attempts gave no body; RESULT_FAIL covers any exception thrown
     * while pulling or applying the response.
     */
    public static final int RESULT_TIMEOUT = 1;

    public static final int RESULT_FAIL = 2;

    private Context mContext;

    private OnPullPanelListener mListener;

    private SyncPanelHandler mHandler;

    private final static String SYNCLAYOUT_URL = "https://layoutsync.example/synclayout";

    private String mAccount;

    public interface SyncPanelHandler {
        void onSyncPanelComplete(boolean ok);
    }

    public void setOnPullPanelListener(OnPullPanelListener l) {
        mListener = l;
    }

    public PullPanelTask(Context c, String account) {
        super();
        mContext = c;
        mAccount = account;
    }

    public void setSyncPanelHandler(SyncPanelHandler handler) {
        mHandler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Any exception, including a malformed response or a layout id that is not an integer,
        // ends in RESULT_FAIL instead of escaping the background thread.
        int resultCode = RESULT_FAIL;
        try {
            resultCode = doPullPanels();
        } catch (Exception e) {
            resultCode = RESULT_FAIL;
            e.printStackTrace();
        }
        return resultCode;
    }
    
    private int doPullPanels() throws Exception {
        String serverResult = null;
        // Stops at the first non-null body. sentMyPanelHttpGet returns null for any exception but
        // does not check the HTTP status, so an error page also ends the loop and goes to
        // updateDb.
        for (int i=0; i<3; i++) {
            Log.d("GAE", "POST: doPullPanels()");
            serverResult = sentMyPanelHttpGet();
            Log.d("GAE", "RECEIVE: " + serverResult);
            if (serverResult != null)
                break;
        }
        return (serverResult != null) ? updateDb(serverResult) : RESULT_TIMEOUT;
    }

    /**
     * Collects the local rows keyed by fingerprint and overlays the server's entries on that map.
     * It then walks the map to delete rows that only existed locally and to write the server's
     * rows; when fingerprints repeat, the last one put wins.
     */
    private int updateDb(String result) throws JSONException {

        // Do panel indexing into a table
        HashMap<String, TmpLayout> pMap = new HashMap<String, TmpLayout>();
        Iterator<Map.Entry<String, TmpLayout>> i = null;

        String[] columns = { "layout", "timestamp", "fingerprint" };
        String selection = "";
        String[] selectionArgs = {};
        Cursor pr = MyDBOpenHelper.getDb(mContext).query(
                "layout", columns, selection, selectionArgs, null,
                null, null);
        while (pr.moveToNext()) {
            TmpLayout t = new TmpLayout();
            t.layout = pr.getString(pr
                    .getColumnIndex("layout"));
            t.timestamp = pr.getString(pr
                    .getColumnIndex("timestamp"));
            t.fingerPrint = pr.getString(pr
                    .getColumnIndex("fingerprint"));

            pMap.put(t.fingerPrint, t);
        }
        pr.close();

        if (result != null) {
            // Rewrite a table from response
            JSONObject j = new JSONObject(result);
            JSONArray arrayMyLayouts = j.getJSONArray("mylayouts");
            // Clear the table
            MyDBOpenHelper.getDb(mContext).delete("layout", "",
                    new String[] {});

            // With an empty array the table stays cleared and the method still reports RESULT_OK.
            if (arrayMyLayouts.length() > 0) {

                for (int k = 0; k < arrayMyLayouts.length(); k++) {
                    JSONObject oo = (JSONObject) arrayMyLayouts.get(k);

                    @SuppressWarnings("unused")
                    Integer id = Integer.parseInt(oo.getString("id"));
                    String fp = oo.getString("fingerprint");

                    // init the layout
                    TmpLayout tmpLayout = new TmpLayout();
                    tmpLayout.fingerPrint = fp;
                    tmpLayout.layout = oo.getString("layout");
                    tmpLayout.timestamp = oo.getString("timestamp");
                    // The server entry replaces the local record under the same key. Example: with
                    // local fingerprints A and B and server entries B and C, A stays marked
                    // deleted while B and C are written.
                    tmpLayout.deleted = false;

                    // put into map
                    pMap.put(fp, tmpLayout);
                }

                i = pMap.entrySet().iterator();
                while (i.hasNext()) {
                    TmpLayout k = i.next().getValue();

                    if (k.deleted) {
                        // deleted no longer writing into db
                        MyDBOpenHelper.getDb(mContext).delete("layout",
                                "fingerprint=?",
                                new String[] { k.fingerPrint });
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("layout", k.layout);
                        cv.put("timestamp", k.timestamp);
                        cv.put("fingerprint", k.fingerPrint);
                        // Chooses between update and insert for each fingerprint by probing the
                        // table; the probe cursor is closed before the next entry.
                        pr = MyDBOpenHelper.getDb(mContext).query(
                                "layout", columns,
                                "fingerprint=?",
                                new String[] { k.fingerPrint }, null, null, null);
                        if (pr.getCount() > 0) {
                            // update
                            MyDBOpenHelper.getDb(mContext).update("layout", cv,
                                    "fingerprint=?",
                                    new String[] { k.fingerPrint });
                        } else {
                            // insert
                            MyDBOpenHelper.getDb(mContext).insert("layout", null, cv);
                        }
                        pr.close();
                    }
                    i.remove();

                }
                return RESULT_OK;
            }
        }
        return RESULT_OK;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The listener is reached only when both the context and the listener are set.
        if (mContext != null && mListener != null) {
            mListener.onPostExecute(result);
        }
    }

    /**
     * Fetch the account's panel list from the server
     * 
     * @return the response body, or null on failure
     */
    private String sentMyPanelHttpGet() throws Exception {
        String result = null;
        BufferedReader reader = null;
        // The account is appended as the user query parameter, and the default locale (for example
        // en_US) is sent as Accept-Language.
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
            // Each line is re-terminated with the platform separator. An empty body yields an
            // empty string, which is non-null and so counts as a response.
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + newLine);
            }
            reader.close();
            result = stringBuffer.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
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

}
