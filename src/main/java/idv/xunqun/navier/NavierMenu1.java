/*
 * Lists the saved dashboard layouts. It reads them through the layout content provider and turns
 * each row into a LayoutItem plus a name/icon map for the SimpleAdapter. _availableLayouts and
 * _list are kept parallel, so index i in one matches index i in the other, and clicks, the context
 * menu and the rename dialog all look items up by that position. On a first run with no account,
 * two default layouts are written straight into the database. Rename and delete write to storage,
 * add a synclayout record, patch both lists in place and start SyncManager. The list reloads on
 * each resume and on each change the observer reports.
 */
package idv.xunqun.navier;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.provider.LayoutProviderMetadata;
import idv.xunqun.navier.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NavierMenu1 extends ListActivity {
	private SimpleAdapter _listAdapter;
	/**
	 * One map per row, with key "name" holding the display name and key "type" holding a drawable
	 * resource id, in the same order as _availableLayouts. The adapter holds this same list
	 * object, so reloads clear and refill it instead of replacing it.
	 */
	private ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced with a new list on every load; each entry carries the row id, JSON text and
	 * fingerprint that rename and delete need.
	 */
	private ArrayList<LayoutItem> _availableLayouts;
	private ListView _listView;

	private PowerManager.WakeLock _wl;
	private PreferencesHandler _settings;

	private LayoutContentObserver _contentOb;

	private EditText etName;

	/**
	 * The item the rename dialog acts on; the context menu sets it before the dialog is shown.
	 */
	private LayoutItem _renamelayout;

	static final String SELECTION = "";
	static final String[] PROJECTION = { "_ID", "fingerprint", "layout", "timestamp" };

	public static final int MENU_ITEM_USE = 0;
	public static final int MENU_ITEM_RENAME = 1;
	public static final int MENU_ITEM_EDIT = 2;
	public static final int MENU_ITEM_DELETE = 3;

	public static final int DIALOG_RENAME = 0;

	private MyDBOpenHelper helper;

	private SQLiteDatabase db;


	/**
	 * Position of the last context-menu target; it stays -1 until a context item has been chosen.
	 */
	private int _currentEdit = -1;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Version.isLite(this)) {
			setContentView(R.layout.menu);
		} else {
			setContentView(R.layout.menu_4premium);
		}

		initProperties();
		
		initDB();

		// initViews must run before onResume, because onResume calls notifyDataSetChanged on the
		// adapter created there.
		initViews();
		this.checkInitial();
		// The wake lock has to exist before onResume acquires it.
		screenBrightSetting();

        Intent it = new Intent(this,LocationService.class);
        it.setAction("startListening");
        startService(it);

		// Starts SyncManager with the stored account on every create.
		doSync();
	}

	private void initProperties() {

		
		
	}

	private void screenBrightSetting() {
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; the lock is
		// only created here and is acquired in onResume.
		_wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"My Tag");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops change callbacks while paused; onResume registers a fresh observer.
		this.unregisterContentObservers();
		Utility.requestLocationServiceStop(this);
		// Pairs with the acquire in onResume, so the screen is held bright only between resume and
		// pause.
		_wl.release();

	}

	private void initAd() {
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentwrapper);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();

		_wl.acquire();

		// Reloads both lists from the provider on every resume, so edits made in the designer show
		// up on return.
		getAvailableLayouts();
		_listAdapter.notifyDataSetChanged();
		registerContentObservers();
		Utility.requestLocationServiceUpdate(this);
	}

	private void registerContentObservers() {
		// The Handler is created on the main thread, so onChange runs there and can safely touch
		// the adapter.
		_contentOb = new LayoutContentObserver(new Handler());
		// notifyForDescendants is true, so changes to row URIs under the table, such as the
		// fingerprint URI used by renameLayout, also trigger a reload.
		getContentResolver().registerContentObserver(
				LayoutProviderMetadata.LayoutTableMetadata.CONTENT_URI, true,
				_contentOb);
	}

	private void unregisterContentObservers() {
		// The null check makes a second call harmless, and setting the field to null marks the
		// observer as gone.
		if (_contentOb != null) {
			getContentResolver().unregisterContentObserver(_contentOb);
			_contentOb = null;
		}

	}

	private void checkInitial() {
		if (_settings == null) {
			_settings = new PreferencesHandler(this);
		}
		// Seeding runs only while the data-initial flag is false and the account is "NONE". The
		// flag is set to true after both inserts, so a later start skips this block.
		if (_settings.getPREF_DATAINITIAL() == false
				&& _settings.getPREF_ACCOUNT().equalsIgnoreCase("NONE")) {
			// getAvailableLayouts closes db after each load, so the handle is reopened here.
			if (db == null || db.isOpen() == false) {
				this.initDB();
			}
			Utility util = new Utility(this);
			String jsonstring = util
					.getStringFromRaw(R.raw.navigation_classic);

			// If the JSON can't be parsed, the raw text is inserted as it is, without the
			// localized name.
			try {
				JSONObject json = new JSONObject(jsonstring);
				json.getJSONObject("layout").put("name",
						getString(R.string.panels_navigationclassic));
				jsonstring = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The timestamp and fingerprint columns get the same millisecond value.
			long currTimeMillis = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("layout", jsonstring);
			values.put("timestamp", currTimeMillis);
			values.put("fingerprint", currTimeMillis);
			db.insert("layout", null, values);

			currTimeMillis = System.currentTimeMillis() + 1; // a fingerprint of its own, never the first panel's
			jsonstring = util.getStringFromRaw(R.raw.digital_dashboard);

			try {
				JSONObject json = new JSONObject(jsonstring);
				json.getJSONObject("layout").put("name",
						getString(R.string.panels_digitaldashboard));
				jsonstring = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();

			}

			ContentValues values1 = new ContentValues();
			values1.put("layout", jsonstring);
			values1.put("timestamp", currTimeMillis);
			values1.put("fingerprint", currTimeMillis);
			db.insert("layout", null, values1);

			_settings.setPREF_DATAINITIAL(true);
			// Later writers find the handle closed and reopen it through initDB.
			db.close();
		}

	}

	private void doSync() {
		if (_settings == null) {
			_settings = new PreferencesHandler(this);
		}
		Intent intent = new Intent(this, SyncManager.class);
		intent.putExtra("account", _settings.getPREF_ACCOUNT());
		startService(intent);

	}

	private void initViews() {

		// Panel Designer button
		ImageButton panelDesigner = (ImageButton) findViewById(R.id.pdesigner);
		panelDesigner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(NavierMenu1.this, NavierPanelDesigner.class);
				it.putExtra("action", NavierPanelDesigner.EXTRA_ACTION_NEW);
				startActivity(it);
			}
		});
		ImageButton settings = (ImageButton) findViewById(R.id.settings);
		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(NavierMenu1.this,PreferenceSettings.class);
				startActivity(it);
			}
		});
		ImageButton account = (ImageButton) findViewById(R.id.account);
		account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(NavierMenu1.this,NavierAccount.class);
				startActivity(it);
			}
		});
		ImageButton about = (ImageButton) findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(NavierMenu1.this,NavierAbout.class);
				startActivity(it);
			}
		});

		_listView = getListView();

		_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes _availableLayouts directly; this works because both lists
				// are filled in the same order.
				LayoutItem layout = _availableLayouts.get(position);
				useLayout(layout);
			}
		});

		_listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				LayoutItem item = _availableLayouts.get(position);
				// Returning false leaves the long press unhandled, so the list goes on to show the
				// context menu registered below.
				return false;

			}
		});

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// The progress bar stands in for an empty list, so it stays visible while the layout table
		// has no rows.
		getListView().setEmptyView(progressBar);

		registerForContextMenu(_listView);

		// "name" fills the text view R.id.name, and "type" supplies the drawable id shown in
		// R.id.type.
		_listAdapter = new SimpleAdapter(this, _list, R.layout.menu_list_item,
				new String[] { "name", "type" }, new int[] { R.id.name,
						R.id.type });
		setListAdapter(_listAdapter);

	}

	private void initDB() {
		try {
			helper = new MyDBOpenHelper(this, null);
			db = helper.getWritableDatabase();
			

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void getAvailableLayouts() {

		new Utility(this);

		_availableLayouts = new ArrayList<LayoutItem>();

		if (_list.size() > 0) {
			_list.clear();
		}

		try {
			// Columns are read by name through getColumnIndex, so their order here doesn't matter.
			String[] columns = { "_ID", "layout", "timestamp", "fingerprint" };
			Cursor c = getContentResolver().query(
					LayoutProviderMetadata.LayoutTableMetadata.CONTENT_URI,
					columns, null, null, null);

			while (c.moveToNext()) {
				LayoutItem obj = new LayoutItem();
				// Every provider row is marked stored and editable, so the context menu offers all
				// four actions for each of them.
				obj._isStored = true;
				obj._isEditable = true;

				obj.LAYOUT_ID = c.getInt(c.getColumnIndex("_ID"));
				obj.LAYOUT_JSONSTR = c.getString(c.getColumnIndex("layout"));
				obj.LAYOUT_NAME = Utility
						.getLayoutName(obj.LAYOUT_JSONSTR);
				obj.LAYOUT_TYPE = Utility
						.getLayoutType(obj.LAYOUT_JSONSTR);
				obj.LAYOUT_FINGERPRINT = c.getString(c
						.getColumnIndex("fingerprint"));

				_availableLayouts.add(obj);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", obj.LAYOUT_NAME);
				// type 1 is a normal panel, anything else a navigation panel
				map.put("type",
						obj.LAYOUT_TYPE == 1 ? R.drawable.nor_panel
								: R.drawable.nav_panel);
				_list.add(map);
			}

			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the activity's own database handle after every load, even though the query
			// uses the content resolver; checkInitial, renameLayout and deleteLayout reopen it
			// when it is closed.
			db.close();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info;
		try {
			// Menus not built from the adapter carry other info types; the cast fails, and no
			// items are added.
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		LayoutItem layout = _availableLayouts.get(info.position);
		if (layout._isEditable == true) {
			menu.add(0, MENU_ITEM_USE, 0,
					getString(R.string.navieroperation_use));
			menu.add(0, MENU_ITEM_RENAME, 1,
					getString(R.string.navieroperation_rename));
			menu.add(0, MENU_ITEM_EDIT, 2,
					getString(R.string.navieroperation_edit));
			menu.add(0, MENU_ITEM_DELETE, 3,
					getString(R.string.navieroperation_delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		LayoutItem layout = _availableLayouts.get(info.position);
		// Remembered so the rename dialog can find the same item by position.
		_currentEdit = info.position;
		switch (item.getItemId()) {

		case MENU_ITEM_USE:
			useLayout(layout);
			break;

		case MENU_ITEM_RENAME:
			_renamelayout = layout;
			// Removing the cached dialog first makes onCreateDialog run again, so the dialog is
			// rebuilt for the layout just chosen instead of reusing the one from an earlier
			// rename.
			removeDialog(NavierMenu1.DIALOG_RENAME);
			showDialog(NavierMenu1.DIALOG_RENAME);
			break;

		case MENU_ITEM_DELETE:
			deleteLayout(layout);
			break;

		case MENU_ITEM_EDIT:
			editLayout(layout);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_RENAME:
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int width = display.getWidth();

			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.namesetting);
			dialog.setTitle("Reanme");

			
			etName = (EditText) dialog.findViewById(R.id.editText1);
			if (_currentEdit != -1) {
				etName.setText(_renamelayout.LAYOUT_NAME);
				_renamelayout = _availableLayouts.get(_currentEdit);
			}
			Button ok = (Button) dialog.findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The finally block closes the dialog even when the stored JSON can't be
						// parsed.
						renameLayout(_renamelayout, etName.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						dismissDialog(DIALOG_RENAME);

					}

				}
			});
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_RENAME);
				}
			});

			return dialog;
		}
		return null;
	}

	private void useLayout(LayoutItem layout) {

		// type 2 is a map panel
		if (layout.LAYOUT_TYPE == 2) {
			Intent it = new Intent(NavierMenu1.this, NavierMap.class);
			it.putExtra("layout", layout);
			startActivity(it);
		} else {
			Intent it = new Intent(NavierMenu1.this, NavierPanel.class);
			it.putExtra("layout", layout);
			startActivity(it);
		}

	}

	/**
	 * Rewrites the name inside the stored JSON. For example, {"layout":{"name":"A",...}} renamed
	 * to "B" becomes {"layout":{"name":"B",...}}. It then writes the new JSON, adds a sync record,
	 * patches the in-memory entry and starts a sync.
	 */
	private void renameLayout(LayoutItem layout, String name)
			throws JSONException {

		if (db == null || db.isOpen() == false) {
			this.initDB();
		}
		String jsonStr = layout.LAYOUT_JSONSTR;

		JSONObject json = new JSONObject(jsonStr);

		((JSONObject) json.get("layout")).put("name", name);

		layout.LAYOUT_JSONSTR = json.toString();
		layout.LAYOUT_NAME = name;

		// update layout
		ContentValues values = new ContentValues();
		values.put("layout", layout.LAYOUT_JSONSTR);
		String[] args = { String.valueOf(layout.LAYOUT_FINGERPRINT) };

		// The row is updated through the provider, addressed by appending the fingerprint to the
		// table URI, with no selection.
		getContentResolver().update(
				Uri.withAppendedPath(LayoutProviderMetadata.LayoutTableMetadata.CONTENT_URI,layout.LAYOUT_FINGERPRINT),
				values, null, null);

		// create sync record
		ContentValues values1 = new ContentValues();
		values1.put("sync_state", "modified");
		values1.put("layout_id", layout.LAYOUT_ID);
		values1.put("fingerprint", layout.LAYOUT_FINGERPRINT);
		db.insert("synclayout", null, values1);

		db.close();

		// Updates the name in both parallel lists at the matching index and stops at the first
		// match.
		for (int i = 0; i < _availableLayouts.size(); i++) {
			LayoutItem obj = _availableLayouts.get(i);
			if (layout.LAYOUT_FINGERPRINT == obj.LAYOUT_FINGERPRINT) {
				obj.LAYOUT_NAME = layout.LAYOUT_NAME;
				_list.get(i).put("name", layout.LAYOUT_NAME);
				break;
			}
		}
		_listAdapter.notifyDataSetChanged();

		doSync();
	}

	private void editLayout(LayoutItem layout) {
		Intent it = new Intent(NavierMenu1.this, NavierPanelDesigner.class);
		it.putExtra("action", NavierPanelDesigner.EXTRA_ACTION_EDIT);
		it.putExtra("layoutitem", layout);
		startActivity(it);
	}

	/**
	 * Deletes the row directly from the database by _ID rather than through the provider. It then
	 * records a "killed" sync entry, drops the item from both lists and starts a sync.
	 */
	private void deleteLayout(LayoutItem layout) {

		if (db == null || db.isOpen() == false) {
			this.initDB();
		}
		// delete layout
		String whereClause = "_ID=?";
		String[] whereArgs = { String.valueOf(layout.LAYOUT_ID) };
		db.delete("layout", whereClause, whereArgs);

		// create sync record
		ContentValues values = new ContentValues();
		values.put("sync_state", "killed");
		values.put("layout_id", layout.LAYOUT_ID);
		values.put("fingerprint", layout.LAYOUT_FINGERPRINT);
		db.insert("synclayout", null, values);

		db.close();

		for (int i = 0; i < _availableLayouts.size(); i++) {
			LayoutItem obj = _availableLayouts.get(i);
			if (layout.LAYOUT_ID == obj.LAYOUT_ID) {
				// Removing the same index from both lists keeps them aligned for later position
				// lookups.
				_availableLayouts.remove(i);
				_list.remove(i);
				break;
			}
		}
		_listAdapter.notifyDataSetChanged();

		doSync();
	}

	/**
	 * On any change under the layout table URI, reloads both lists from the provider and refreshes
	 * the adapter.
	 */
	private class LayoutContentObserver extends ContentObserver {

		public LayoutContentObserver(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			getAvailableLayouts();
			_listAdapter.notifyDataSetChanged();
		}
	}

}
