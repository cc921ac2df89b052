/*
 * Shows route details for a destination passed in by intent and lets the user start navigation,
 * toggle it as a favourite, open a map or open configuration. On every resume an AsyncTask asks
 * DirectionRequester for directions from the current place to the destination, keeps the raw reply
 * for navigation, and posts a summary and a step list back to the UI thread through
 * InfoUpdateRunnablle. Saving goes through store2db, which inserts or updates the destination row
 * in myplaces and then appends a syncstate row; onStop starts SyncManager with the stored account.
 * Methods reopen the database through initDB whenever the handle is null or closed, and close it
 * after each write.
 */
package idv.xunqun.navier;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.http.DirectionRequester;
import idv.xunqun.navier.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusDialog_DesInfo extends ListActivity {
	MyDBOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * Both constants equal 1 without clashing, because one is a dialog id and the other an
	 * activity request code.
	 */
	public final int DIALOG_DATA_RETRIEVING = 1;
	public final int NAVIGATION_CONFIG_REQUEST = 1;
	
	EditText metPlaceTitle;
	TextView mtvRouteInfo;
	Place destination;
	Place current;
	String _raw_route;
	Button mbtnNav;
	Button mbtnFavorite;
	Button mbtnMap;
	Button mbtnConfigure;
	LayoutItem _layout = null;
	private NavigationManager mNavManager;

	
	private PreferencesHandler _settings;
	
	//intent exteral tags
	public static final String EXTRA_CURRENT_PLACE = "curr";
	public static final String EXTRA_LAYOUT = "layout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_settings = new PreferencesHandler(this);
		setContentView(R.layout.desinfo);
		Intent it = getIntent();
		
		//receive layout 
		if(it.hasExtra(EXTRA_LAYOUT)){
			// The layout is optional and is only forwarded to the navigation panel when present.
			_layout = (LayoutItem) it.getSerializableExtra(EXTRA_LAYOUT);
		}
		
		
		
		// Both places must be present: initView reads destination.name and the map button reads
		// coordinates from both.
		destination = (Place) it.getSerializableExtra("dest");
		current = (Place) it.getSerializableExtra(EXTRA_CURRENT_PLACE);
		initView();
	}

	private void initDB() {
		try {
			// An SQLException is only printed, so db keeps whatever value it had before.
			helper = new MyDBOpenHelper(this, null);
			db = helper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mtvRouteInfo = (TextView) findViewById(R.id.routeinfo);
		metPlaceTitle = (EditText) findViewById(R.id.place);
		metPlaceTitle.setText(destination.name);

		mbtnNav = (Button) findViewById(R.id.imageButton1);
		mbtnFavorite = (Button) findViewById(R.id.imageButton2);
		mbtnMap = (Button) findViewById(R.id.imageButton3);
		mbtnConfigure = (Button) findViewById(R.id.imageButton4);

		mbtnNav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startNavigation();
			}
		});

		mbtnFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isFaverite toggles between 0 and 1, with a toast only when it is set; either way
				// the place is saved at once.
				if (destination.isFaverite == 0) {
					destination.isFaverite = 1;
					Toast.makeText(CusDialog_DesInfo.this, metPlaceTitle.getText() 
							+ getString(R.string.naviersearchresult_setfav),
							Toast.LENGTH_SHORT).show();
				} else {
					destination.isFaverite = 0;
				}
				store2db();
			}
		});

		mbtnMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Start and end are each written as a "latitude%20longitude" pair and opened by
				// whatever app handles ACTION_VIEW for the URI.
				Uri uri = Uri
						.parse("http://maps.google.com/maps? f=d&saddr="
								+ current.latitude + "%20"
								+ current.longitude + "&daddr="
								+ destination.latitude + "%20"
								+ destination.longitude + "&hl=en");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		mbtnConfigure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(CusDialog_DesInfo.this,
						NavierNaviConfigure.class);
				startActivityForResult(it, NAVIGATION_CONFIG_REQUEST);
			}
		});

	}

	private void startNavigation() {
		// Saving first gives the destination an id and a sync row before the panel starts;
		// _raw_route stays null until the background request returns a reply.
		store2db();
		Intent intent = new Intent("idv.xunqun.navior.NavierPanel");
		intent.putExtra("dest", destination);
		intent.putExtra(EXTRA_CURRENT_PLACE, current);
		intent.putExtra("route", _raw_route);
		if (_layout != null){
			intent.putExtra(EXTRA_LAYOUT, _layout);
		}
		startActivity(intent);

	}

	/**
	 * Inserts the destination on its first save and updates its row afterwards, then records the
	 * change for syncing and marks the place stored.
	 */
	private void store2db() {
		if (db == null || !db.isOpen()){
			initDB();
		}
			
		// take the name from the title field
		destination.name = metPlaceTitle.getText().toString();
		ContentValues values = new ContentValues();
		
		// First save: the fingerprint joins timestamp, latitude and longitude as text, e.g.
		// 1000.0, 25.0 and 121.5 give "1000.025.0121.5".
		if (destination.isStroed == false) {
			destination.timestamp = System.currentTimeMillis();
			destination.fingerprint = String.valueOf(destination.timestamp)
					+ String.valueOf(destination.latitude)
					+ String.valueOf(destination.longitude);
			values.put("place_name", destination.name);
			values.put("address", destination.address);
			values.put("description", destination.description);
			values.put("latitude", destination.latitude);
			values.put("longitude", destination.longitude);
			values.put("isfavorite", destination.isFaverite);
			values.put("timestamp", destination.timestamp);
			values.put("fingerprint", destination.fingerprint);

			try {
				// insert returns -1 if the row cannot be written; a thrown exception leaves id
				// unchanged.
				destination.id = db.insert("myplaces", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

		} else {
			
			String[] colum = { "_ID" };
			String[] args = {};
			// The row is found by its timestamp; BigDecimal prints a whole-millisecond double as
			// plain digits, e.g. 1.7E12 becomes 1700000000000, so the SQL comparison sees a
			// number.
			String where = "timestamp = "
					+ new BigDecimal(destination.timestamp);
			Cursor csr = db.query("myplaces", colum, where, args, "", "",
					"");
			// When no row matches, nothing is updated, but a "modified" sync row is still added
			// below.
			if (csr.getCount() > 0) {
				csr.moveToFirst();
				int id = csr.getInt(0);
				
				// The new timestamp is written both to the object and to the row, so the next
				// lookup by timestamp still finds this row.
				double timemillis = System.currentTimeMillis();
				destination.timestamp = timemillis;
				values.put("place_name", metPlaceTitle
						.getText().toString());
				values.put("isfavorite", destination.isFaverite);
				values.put("timestamp",
						timemillis);
	
	            try {
	                db.update("myplaces", values, "_ID=?",
	    					new String[] { Integer.toString(id) });
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
			csr.close();
		}
		// Closed here; putSyncState reopens the database itself.
		db.close();
		//put to syncState
		if (destination.isStroed == false){
			putSyncState(String.valueOf(destination.id), "new", destination.fingerprint);
		}else{
			putSyncState(String.valueOf(destination.id), "modified", destination.fingerprint);
		}
		destination.isStroed = true;
	}
	
	private String checkDbString(String obj){
		String s = null;
		if (obj != null){
			s = "" + Html.fromHtml(obj);
			s.replace("'", "''");
		}else{
			s = obj;
		}
		return s;
	}

	/**
	 * Each call appends a new row; earlier rows for the same place are left as they are.
	 */
	private void putSyncState(String id, String state, String fingerprint){
		if (db == null || !db.isOpen()){
			initDB();
		}
		
		ContentValues values = new ContentValues();
		values.put("place_id", id);
		values.put("sync_state", state);
		values.put("fingerprint", fingerprint);
		db.insert("syncstate", null, values);
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database is reopened and the route requested again on every resume, because onPause
		// closed the handle.
		initDB();
		new HttpRequestTask().execute(this);
		Utility.requestLocationServiceUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
	        db.close();
        } catch (SQLException e) {
        }
		Utility.requestLocationServiceStop(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			db.close();
			PreferencesHandler settings = new PreferencesHandler(this);
			// The sync service is started with the account name from preferences after the
			// activity stops.
			Intent intent = new Intent(this, SyncManager.class);
			intent.putExtra("account", settings.getPREF_ACCOUNT());
			startService(intent);
			
        } catch (SQLException e) {}
	}

	/**
	 * The request runs on a worker thread, and view changes are posted to the UI thread through
	 * mtvRouteInfo.
	 */
	private class HttpRequestTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_DATA_RETRIEVING);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Any exception from dismissing the dialog is printed instead of propagated.
				dismissDialog(DIALOG_DATA_RETRIEVING);

			} catch (Exception e) {

				e.printStackTrace();

			}
		}

		@Override
		protected Object doInBackground(Object... curr) {
			
			//check preferences
			String transMode = _settings.getPREF_TRANS_TYPE();
			// Avoidance is a bit mask: tolls add 1 and highways add 2, so avoiding both gives 3.
			int avoid = 0;
			if(_settings.getPREF_AVOID_TOLLS()){
				avoid++;
			}
			if(_settings.getPREF_AVOID_HIGHWAY()){
				avoid+=2;
			}
			
			DirectionRequester rq = new DirectionRequester(new Latlng(
					current.latitude, current.longitude), new Latlng(
					destination.latitude, destination.longitude), transMode,
					avoid, _settings.getPREF_SPEED_UNIT() == 1? "metric":"imperial");
			try {
				String reply_str = rq.sentHttpRequest();
				// The reply is kept before parsing, so navigation receives it even when the status
				// is not OK.
				_raw_route = reply_str;
				JSONObject json = DirectionRequester.string2Object(reply_str);

				String status = json.getString("status");
				JSONArray legs = new JSONArray();
				JSONArray steps = new JSONArray();

				// Only the first route and its first leg are read.
				if (status.equalsIgnoreCase("OK")) {
					legs = json.getJSONArray("routes").getJSONObject(0)
							.getJSONArray("legs");
					steps = legs.getJSONObject(0).getJSONArray("steps");

					String output = "<b>"
							+ getString(R.string.navierdesinfo_destination)
							+ "</b><br/><p>"
							+ legs.getJSONObject(0).getString("end_address")
							+ "</p><br/>"
							+ "<b>"+ getString(R.string.navierdesinfo_distance) + "</b>"
							+ legs.getJSONObject(0).getJSONObject("distance")
									.getString("text") + "<br/>" 
							+ "<b>"+ getString(R.string.navierdesinfo_duration) + "</b>"
							+ legs.getJSONObject(0).getJSONObject("duration")
									.getString("text") + "<br/>";
					// The address from the reply is written to the database only when store2db
					// takes its insert branch.
					destination.address = legs.getJSONObject(0).getString(
							"end_address");

					// Each step becomes one map under key "instruction", bound to R.id.listitem in
					// each list row.
					List<HashMap<String, Spanned>> fillMaps = new ArrayList<HashMap<String, Spanned>>();
					for (int i = 0; i < steps.length(); i++) {
						JSONObject obj = steps.getJSONObject(i);
						HashMap<String, Spanned> map = new HashMap<String, Spanned>();
						map.put("instruction",
								Html.fromHtml(obj.getString("html_instructions")));
						Log.d("mine", obj.getString("html_instructions"));
						fillMaps.add(map);
					}

					SimpleAdapter adapter = new SimpleAdapter(
							CusDialog_DesInfo.this, fillMaps,
							R.layout.simplelist,
							new String[] { "instruction" },
							new int[] { R.id.listitem });

					// Posting to a view runs the update on the UI thread, which the list and text
					// views require.
					mtvRouteInfo
							.post(new InfoUpdateRunnablle(output, adapter));

				} else {

					// Without an adapter the runnable hides the navigation, favourite and map
					// buttons, so a failed route cannot be started.
					mtvRouteInfo.post(new InfoUpdateRunnablle(
							getString(R.string.navierdesinfo_routenotfound)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				mtvRouteInfo.post(new InfoUpdateRunnablle(
						getString(R.string.navierdesinfo_routenotfound)));
			}
			return null;

		}

	}

	/**
	 * The two-argument constructor signals success with a step list, and the one-argument
	 * constructor signals failure.
	 */
	private class InfoUpdateRunnablle implements Runnable {

		private String s;
		SimpleAdapter mAdapter;

		public InfoUpdateRunnablle(String s, SimpleAdapter adapter) {
			super();
			this.s = s;
			mAdapter = adapter;
		}

		public InfoUpdateRunnablle(String s) {
			super();
			this.s = s;
		}

		@Override
		public void run() {

			involkInfoUpdate(s);
			if (mAdapter != null) {
				setListAdapter(mAdapter);
			} else {

				mbtnNav.setVisibility(View.INVISIBLE);
				mbtnFavorite.setVisibility(View.INVISIBLE);
				mbtnMap.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void involkInfoUpdate(String s) {
		mtvRouteInfo.setText(Html.fromHtml(s));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		default:
			return super.onCreateDialog(id);
		case DIALOG_DATA_RETRIEVING:
			// The progress dialog is indeterminate and can be cancelled by the user.
			ProgressDialog mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.navierdesinfo_routeplaning));
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
			return mDialog;
		}
	}

}
