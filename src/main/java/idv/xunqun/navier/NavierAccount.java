/*
 * Lists the device's Google accounts, marks the account stored in preferences with a sync icon,
 * and lets a premium user switch to another account. Tapping a different account while the network
 * is up clears the data-initialized flag, stores the new account, returns to the home screen and
 * rebuilds the list; lite builds show an upgrade dialog instead. A background task fetches the
 * account's saved layouts from the server into the local layout tables, or seeds two bundled
 * default layouts when the server returns none. The database helpers share the activity's db
 * field, and each one reopens it when it is null or closed.
 */
package idv.xunqun.navier;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.beldelio.utiltools.http.NetworkState;

import idv.xunqun.navier.http.MylayoutCheckRequester;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavierAccount extends ListActivity {
	private final static int DIALOG_FREE_VERSION = 0;
	private final static int DIALOG_SYNC_PROGRESS = 1;
	private AccountManager _accountManager;
	/**
	 * accounts and _strAccounts are parallel arrays, and an index in them equals the row position
	 * in the list view.
	 */
	private Account[] accounts;
	private String[] _strAccounts;
	/**
	 * Rows keyed "name" and "type" that back _listAdapter; the list is cleared and refilled in
	 * place so the adapter keeps pointing at the same object.
	 */
	private ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter _listAdapter;
	private ListView _lv;
	private PreferencesHandler _settings;
	private MyDBOpenHelper helper;
	/**
	 * Shared by every helper below; opened lazily through initDB and closed after most writes.
	 */
	private SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Version.isLite(this))
			setContentView(R.layout.account);
		else
			setContentView(R.layout.account_4premium);

		// initProperties must run first, because getAccountList reads _settings and fills the list
		// behind _listAdapter.
		initProperties();
		getAccountList();
		setListAdapter(_listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The location service runs only while this screen is in the foreground and is stopped
		// again in onPause.
		Utility.requestLocationServiceUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.requestLocationServiceStop(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FREE_VERSION:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.navieraccount_freeversion))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.navieraccount_upgradebtn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent it = new Intent(Intent.ACTION_VIEW);
									// Opens the store listing of the premium package.
									it.setData(Uri.parse("market://details?id=idv.xunqun.navier.premium"));
									startActivity(it);
								}
							})
					.setNegativeButton(
							getString(R.string.navieraccount_cancelbtn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			dialog = builder.create();
			break;

		case DIALOG_SYNC_PROGRESS:
			dialog = ProgressDialog.show(this, "", "Data syncing...", false);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private void initProperties() {
		_accountManager = AccountManager.get(this);
		_settings = new PreferencesHandler(this);

		// Maps "name" to the R.id.name text and the drawable resource id in "type" to the
		// R.id.type image.
		_listAdapter = new SimpleAdapter(this, _list, R.layout.menu_list_item,
				new String[] { "name", "type" }, new int[] { R.id.name,
						R.id.type });

		_lv = getListView();

		_lv.setTextFilterEnabled(true);
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Version.isLite(NavierAccount.this)) {
					showDialog(DIALOG_FREE_VERSION);// show free version
				} else {

					// Tapping the account that is already stored does nothing; the comparison
					// ignores case.
					if (!_strAccounts[position].equalsIgnoreCase(_settings
							.getPREF_ACCOUNT())) {

						if (NetworkState.checkNetworkConnected(NavierAccount.this)) {

							// The flag is cleared and the new account stored before HomeActivity
							// is started.
							_settings.setPREF_DATAINITIAL(false);

							_settings
									.setPREF_ACCOUNT(_strAccounts[position]);

							Intent it = new Intent(NavierAccount.this,
									HomeActivity.class);
							// CLEAR_TOP reuses an existing HomeActivity in the task and finishes
							// the activities above it, including this one.
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);

							// refresh the account list
							getAccountList();
							// After the rebuild, the sync icon moves to the newly stored account.
							_listAdapter.notifyDataSetChanged();
						} else 
							Toast.makeText(NavierAccount.this,
									getString(R.string.naviermap_connection), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

	}

	/**
	 * the purpose of the method to sync the data into db.
	 */
	private void doAccountChange() {
		// Shows the progress dialog, starts the layout task, empties the places and sync-state
		// tables, starts the sync service and then marks the data as initialized.
		showDialog(DIALOG_SYNC_PROGRESS);
		/**
		 * check account and layout. In the initial, the online layout will
		 * download or the defualt layouts will be added.
		 * 
		 */
		CheckAccountLayoutTask task = new CheckAccountLayoutTask(this);
		// execute returns at once, so the deletes below run while the task works in the
		// background.
		task.execute();

		// kill the current db data
		if (db == null || !db.isOpen())
			initDB();
		// An empty where clause deletes every row.
		db.delete("myplaces", "", new String[] {});
		db.delete("syncstate", "", new String[] {});

		/* sync the places */
		doSync();
		db.close();

		_settings.setPREF_DATAINITIAL(true);
	}

	private void initDB() {
		try {
			// Any connection that is still open is closed before a new writable one replaces it;
			// on SQLException the stack trace is printed and db keeps its earlier value.
			helper = new MyDBOpenHelper(this, null);
			if (db != null && db.isOpen())
				db.close();
			db = helper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void getAccountList() {
		HashMap<String, Object> map;

		if (_list.size() > 0) {
			_list.clear();
		}

		// Only accounts of type "com.google" are listed.
		accounts = _accountManager.getAccountsByType("com.google");
		_strAccounts = new String[accounts.length];

		for (int i = 0; i < accounts.length; i++) {
			_strAccounts[i] = accounts[i].name;
			map = new HashMap<String, Object>();
			map.put("name", _strAccounts[i]);

			// Example: with accounts a@x and B@x and a stored account of b@x, the second row gets
			// the sync drawable and the first gets null36.
			if (!_settings.getPREF_ACCOUNT().equalsIgnoreCase(_strAccounts[i])) {
				map.put("type", R.drawable.null36);
			} else {
				map.put("type", R.drawable.sync);
			}
			_list.add(map);

		}

	}

	/**
	 * the method is to sync account and its layout.
	 * 
	 */
	private class CheckAccountLayoutTask extends AsyncTask {
		/**
		 * Expected to be the enclosing NavierAccount, because doInBackground casts it to read
		 * _settings.
		 */
		Context context;

		public CheckAccountLayoutTask(Context c) {
			context = c;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			MylayoutCheckRequester requester = new MylayoutCheckRequester(
					((NavierAccount) context)._settings.getPREF_ACCOUNT(),
					NavierAccount.this);
			String reply;
			try {
				reply = requester.sentHttpRequest();
			
			JSONObject  jsonRoot = new JSONObject(reply);
			
			// A reply without "mylayouts", or with an empty array, goes to the default-layout
			// branch.
			if (jsonRoot.has("mylayouts") && jsonRoot.getJSONArray("mylayouts").length() > 0 ) {
				// delete the old data
				killCurrentDB();
				JSONArray mylayouts = jsonRoot.getJSONArray("mylayouts");
				// add to db or update
				for (int i = 0; i < mylayouts.length(); i++) {
					JSONObject layout = (JSONObject) mylayouts.get(i);

					// the id must be numeric
					Integer.parseInt(layout.getString("id"));
					String fingerprint = layout.getString("fingerprint");
					HashMap data = new HashMap();
					data.put("_ID", layout.getString("id"));
					data.put("layout", layout.getString("layout"));
					data.put("timestamp", layout.getString("timestamp"));
					data.put("fingerprint", layout.getString("fingerprint"));
					// Updates an existing matching row, otherwise inserts a new one.
					if (checkMylayoutDataAvailable(fingerprint)) {
						updateMylayout2DB(data);
					} else {
						addMylayout2DB(data);
					}
				}
			} else {
				// init the default layout
				// remove current layout

				killCurrentDB();
				// add into the SQLite and inset the sync table
				Utility util = new Utility(NavierAccount.this);
				String jsonstring;
				// add navier classic to sqldb and insert the sync
				jsonstring = util.getStringFromRaw(R.raw.navigation_classic);
				JSONObject json;
				try {
					json = new JSONObject(jsonstring);
					json.getJSONObject("layout").put("name",
							getString(R.string.panels_navigationclassic));

					jsonstring = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The same millisecond value serves as timestamp and fingerprint, and it is
				// repeated in the synclayout row.
				long currTimeMillis = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("layout", jsonstring);
				values.put("timestamp", currTimeMillis);
				values.put("fingerprint", currTimeMillis);
				// insert returns the new row id, or -1 on failure, and that value becomes
				// layout_id of the "new" synclayout row.
				long id = db.insert("layout", null, values);

				values = new ContentValues();
				values.put("sync_state", "new");
				values.put("layout_id", id);
				values.put("fingerprint", currTimeMillis);
				db.insert("synclayout", null, values);

				// initial the navier digital dashborad.
				currTimeMillis = System.currentTimeMillis();
				jsonstring = util.getStringFromRaw(R.raw.digital_dashboard);
				try {
					json = new JSONObject(jsonstring);
					json.getJSONObject("layout").put("name",
							getString(R.string.panels_digitaldashboard));

					jsonstring = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				values = new ContentValues();
				values.put("layout", jsonstring);
				values.put("timestamp", currTimeMillis);
				values.put("fingerprint", currTimeMillis);
				id = db.insert("layout", null, values);

				values = new ContentValues();
				values.put("sync_state", "new");
				values.put("layout_id", id);
				values.put("fingerprint", currTimeMillis);
				db.insert("synclayout", null, values);

				// The data-initialized flag is set here only in the default branch.
				_settings.setPREF_DATAINITIAL(true);
			}
			db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached whether or not an exception was caught, so the progress dialog is dismissed
			// in both cases.
			dismissDialog(DIALOG_SYNC_PROGRESS);
			return null;
		}

		/**
		 * kill the exist data
		 */
		private void killCurrentDB() {
			// Empties the layout and synclayout tables before new layouts are written.
			if (db == null || !db.isOpen())
				initDB();
			db.delete("layout", "", new String[] {});
			db.delete("synclayout", "", new String[] {});
		}

		/**
		 * check if the mylayout recrod available
		 * 
		 * @param fingerprint
		 *            fingerprint
		 */
		private boolean checkMylayoutDataAvailable(String fingerprint) {
			// Returns true when one or more layout rows have a layout column equal to the
			// argument; the cursor is closed on both paths.
			if (db == null || !db.isOpen())
				initDB();

			boolean rtn;
			String[] columns = { "_ID" };
			String selection = "layout=?";
			String[] selectionArgs = { fingerprint };
			String groupBy = "";
			String having = "";
			String orderBy = "timestamp DESC";

			Cursor c = db.query("layout", columns,
					selection, selectionArgs, groupBy, having, orderBy);
			if (c.getCount() > 0) {
				rtn = true;
				c.close();
			} else {
				rtn = false;
				c.close();
			}
			return rtn;
		}

		/**
		 * update the mylayout into local DB
		 * 
		 * @param map
		 */
		private void updateMylayout2DB(HashMap map) {
			if (db == null || !db.isOpen())
				initDB();

			/*
			 * upate the mylayout record.
			 */
			ContentValues values = new ContentValues();
			values.put("layout", (String) map.get("layout"));
			values.put("timestamp", (String) map.get("timestamp"));
			// Rows are matched on the incoming layout text, and their layout and timestamp values
			// are then rewritten.
			String[] args = { (String) map.get("layout") };
			db.update("layout", values, "layout=?",
					args);

			// Closing here means the next helper call reopens db through initDB.
			db.close();
		}

		/**
		 * simply add the mylayout to loca db
		 * 
		 * @param map
		 */
		private void addMylayout2DB(HashMap map) {
			if (db == null || !db.isOpen())
				initDB();

			/*
			 * insert the mylayout
			 */
			ContentValues values = new ContentValues();
			values.put("layout", (String) map.get("layout"));
			values.put("timestamp", (String) map.get("timestamp"));
			values.put("fingerprint", (String) map.get("fingerprint"));
			// The new layout row gets no synclayout entry, unlike the bundled defaults.
			db.insert("layout", "", values);

			db.close();
		}
	}

	/**
	 * Hands the stored account to the SyncManager service as the "account" extra.
	 */
	private void doSync() {
		Intent intent = new Intent(this, SyncManager.class);
		intent.putExtra("account",_settings.getPREF_ACCOUNT());
		// start service
		startService(intent);
	}

}
