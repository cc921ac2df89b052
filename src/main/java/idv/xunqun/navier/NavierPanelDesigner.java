/*
 * An Android activity where the user builds a dashboard panel from parts and saves it as JSON. Two
 * grids in a sliding drawer list the parts, and a click hands one to the LayoutPanel view.
 * setState then shows OK/cancel until that part is stuck or dropped. The save button opens a name
 * dialog, and saveCurrLayout turns the panel's placed parts into a
 * {"layout":{name,mode,type,parts}} object. It inserts or updates a row through PanelStore and
 * starts a PushPanelTask. The adapters fill _partMap when initViews builds them, so initViews must
 * run before loadLayout rebuilds a stored layout from that map.
 */
package idv.xunqun.navier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.http.PushPanelTask;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.PanelStore;
import idv.xunqun.navier.v2.parts.Elem_AccDigital;
import idv.xunqun.navier.v2.parts.Elem_Acceleration_Chart;
import idv.xunqun.navier.v2.parts.Elem_AverageSpeed;
import idv.xunqun.navier.v2.parts.Elem_Battery;
import idv.xunqun.navier.v2.parts.Elem_Compass;
import idv.xunqun.navier.v2.parts.Elem_CompassWheel;
import idv.xunqun.navier.v2.parts.Elem_DigitalClock;
import idv.xunqun.navier.v2.parts.Elem_DistanceLeft;
import idv.xunqun.navier.v2.parts.Elem_GPSChart;
import idv.xunqun.navier.v2.parts.Elem_GPSState;
import idv.xunqun.navier.v2.parts.Elem_GpsChart_Large;
import idv.xunqun.navier.v2.parts.Elem_MaxSpeed;
import idv.xunqun.navier.v2.parts.Elem_NextTurn;
import idv.xunqun.navier.v2.parts.Elem_Route;
import idv.xunqun.navier.v2.parts.Elem_RouteProgress;
import idv.xunqun.navier.v2.parts.Elem_SimpleCompass_Tiny;
import idv.xunqun.navier.v2.parts.Elem_Speed;
import idv.xunqun.navier.v2.parts.Elem_SpeedChart;
import idv.xunqun.navier.v2.parts.Elem_SpeedChart_Large;
import idv.xunqun.navier.v2.parts.Elem_SpeedDigital;
import idv.xunqun.navier.v2.parts.Elem_SpeedDigital_Large;
import idv.xunqun.navier.v2.parts.Elem_TotalDistance;
import idv.xunqun.navier.v2.parts.Elem_TotalTime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavierPanelDesigner extends Activity implements OnTouchListener {
	public static final String LAYOUT_JSONSTRING = "jsonstring";
	/**
	 * Keys of each row map in _list: LAYOUT_NAME holds the layout's name and LAYOUT_TYPE holds a
	 * drawable resource id picked from the layout type.
	 */
	public static final String LAYOUT_NAME = "name";
	public static final String LAYOUT_TYPE = "type";
	public static final boolean LAYOUT_ISSTORED = true;
	/**
	 * Value of _currentEdit when no stored layout is being edited; any other value is an index
	 * into _availableLayouts, and saveCurrLayout uses that to choose insert or update.
	 */
	public static final int NEW_LAYOUT = -1;
	public static final int DIALOG_PANEL_CHOOSER = 1;
	public static final int DIALOG_LAYOUT_NAME = 2;
	public static final int DIALOG_LAYOUT_TYPE = 3;
	/**
	 * Intent extras read in onCreate; the action defaults to EXTRA_ACTION_NEW when absent.
	 */
	public static final String EXTRA_INT_ACTION = "action";
	public static final int EXTRA_ACTION_NEW = 1;
	public static final int EXTRA_ACTION_EDIT = 2;
	public static final String EXTRA_INT_TYPE = "type";
	public static final String EXTRA_LAYOUTITEM = "layoutitem";

	/**
	 * setState uses these values only to record the state and to show or hide _okcancel; only
	 * STATE_EDIT makes the buttons visible.
	 */
	public static final int STATE_NEW = 0; // The state is empty
	public static final int STATE_EDIT = 1; // The state when choosing parts
	public static final int STATE_READY = 2; // The state
												// ok to save

	public int _currentState = STATE_NEW;
	/**
	 * Supplies the account passed to PushPanelTask and SyncManager; it is created in onCreate, and
	 * again in doSync if still null.
	 */
	private PreferencesHandler _settings;
	
	/**
	 * Holds the placed parts in _allPartNails and the grid geometry (_unitPixel and the margins)
	 * that PartNail.setRect reads.
	 */
	LayoutPanel _layoutPanel;
	
	//listview for loading Layout
	ListView _lvLayout;
	
	/**
	 * Closed by handlePartnailClick once a part is picked, so the panel is in view while the part
	 * is positioned.
	 */
	SlidingDrawer _slidingDrawer; // Left part choosing drawer
	LinearLayout _okcancel; // The cancel and OK button for each nail
	
	ImageButton _btn_ok, _btn_cancel;
	ImageButton _btn_new, _btn_load, _btn_save;

	private EditText etName;
	/**
	 * Item labels of the type dialog; position 0 maps to type 1 and any other position to type 2.
	 */
	private CharSequence[] labels;

	/**
	 * Display width in pixels, read once in initViews.
	 */
	int screenWidth;

	/**
	 * Rebuilt from the database by getAvailableLayouts; its order matches the rows of _list, and
	 * _currentEdit indexes into it.
	 */
	ArrayList<LayoutItem> _availableLayouts;

	SimpleAdapter _listAdapter;
	/**
	 * Row data for _listAdapter, cleared and refilled together with _availableLayouts.
	 */
	private ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Template parts keyed by their ELEM id, filled by the two adapters' initParts; loadLayout
	 * copies these templates to rebuild stored parts, and the drawer's grid items are these same
	 * objects.
	 */
	HashMap<Integer, PartNail> _partMap = new HashMap<Integer, PartNail>();
	/**
	 * NEW_LAYOUT means the next save inserts a row; an index means it overwrites that stored
	 * layout.
	 */
	int _currentEdit = NEW_LAYOUT;// This indicate whether is editing existent layout or
							// create a new one.

	int _currentType = 1; //The layout type of a specific editing layout
													

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paneldesigner);

		// Must come before any loadLayout call, because building the adapters here is what fills
		// _partMap.
		initViews();

		//Loading setting...
		_settings = new PreferencesHandler(this);
		
		// Check intent for actions and arguments
		Intent it = getIntent();
		// A missing action extra counts as a new layout, so only an explicit EXTRA_ACTION_EDIT
		// takes the edit path.
		int action = it.getIntExtra(EXTRA_INT_ACTION, EXTRA_ACTION_NEW);
		if (action == EXTRA_ACTION_EDIT) {
			try {
				LayoutItem layoutItem = (LayoutItem) it.getSerializableExtra(EXTRA_LAYOUTITEM);
		
				// The edit path needs _availableLayouts filled first, because
				// loadLayout(LayoutItem) finds the layout by fingerprint in that list; with no
				// match nothing is placed and _currentEdit stays NEW_LAYOUT, so a later save
				// inserts a row.
				getAvailableLayouts();
				loadLayout(layoutItem);
				setState(STATE_READY);
				// The early return skips the new-layout branch; on a JSONException control falls
				// out of the try and leaves the state unchanged.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// The type defaults to 1, and any value other than 1 is written as type 2.
			int type = it.getIntExtra(EXTRA_INT_TYPE, 1);

			//Construct a new Layout JSONObject
			JSONObject json = new JSONObject();
			JSONObject layout = new JSONObject();
			JSONArray parts = new JSONArray();
			try {
				layout.put("name", "Unnamed Panel");
				if(type == 1){
					layout.put("type", 1);
				}else {
					layout.put("type", 2);
				}
				// Mode 1 here, while saveCurrLayout always writes mode 2.
				layout.put("mode", 1);
				layout.put("parts", parts);
				json.put("layout", layout);
				
				setState(STATE_NEW);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		/*
		 * Register and start location service to obtain GPS.
		 */
		Utility.requestLocationServiceUpdate(this); // start location service
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared database is closed on every pause; getAvailableLayouts reopens it through
		// MyDBOpenHelper.getDb when it next queries.
		MyDBOpenHelper.closeDb();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utility.requestLocationServiceStop(this);
	}

	// ------------------------------------- Click Listener

	/**
	 * Initiate all the components of UI.
	 */
	public void initViews() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenWidth = display.getWidth();

		_layoutPanel = (LayoutPanel) findViewById(R.id.layoutPanel);
		// Long presses are forwarded to the panel; returning false reports the event as not
		// consumed.
		_layoutPanel.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				_layoutPanel.onLongClick();
				return false;
			}
		});

		_slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		_okcancel = (LinearLayout) findViewById(R.id.okcancel);

		GridView norGridView = (GridView) findViewById(R.id.norcontent);
		// Building this adapter, and the navigation one below, registers every part in _partMap as
		// a side effect.
		norGridView.setAdapter(new NorPartAdapter());

		GridView navGridView = (GridView) findViewById(R.id.navcontent);
		navGridView.setAdapter(new NavPartAdapter());

		_btn_ok = (ImageButton) findViewById(R.id.ok);
		_btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commits the part being positioned, then hides OK/cancel by moving to
				// STATE_READY.
				_layoutPanel.stickCurrentPartNail();
				setState(STATE_READY);
			}
		});

		_btn_cancel = (ImageButton) findViewById(R.id.cancel);
		_btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the part being positioned; the state still becomes STATE_READY.
				_layoutPanel.cancelCurrentPartNail();
				setState(STATE_READY);
			}
		});

		_btn_new = (ImageButton) findViewById(R.id.new_btn);
		_btn_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the edit index so the next save inserts a new row instead of overwriting
				// the layout that was loaded.
				_currentEdit = NEW_LAYOUT; // Set the buffer in options.
				_layoutPanel.handleNewButton(); // Tell the layoutPanel.
			}
		});

		_btn_save = (ImageButton) findViewById(R.id.save_btn);
		_btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving always goes through the name dialog, whose OK button calls saveCurrLayout
				// with the typed name.
				showDialog(DIALOG_LAYOUT_NAME);
			}
		});
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_PANEL_CHOOSER:
			getAvailableLayouts();
			_listAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Creating a new dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity caches each dialog after onCreateDialog first builds it, so code in these
		// cases runs once per id, not on every showDialog.
		Dialog d = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

		/**
		 * Choose panel layout type
		 */
		case DIALOG_LAYOUT_TYPE:
			labels = new CharSequence[] { "Normal Panel", "Navigation Panel" };

			AlertDialog.Builder typeBuilder = new AlertDialog.Builder(this);
			typeBuilder.setTitle("Panel type");
			typeBuilder.setItems(labels, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					try {
						// List position 0 ("Normal Panel") gives type 1; every other position
						// gives type 2.
						if (which == 0) {
							_currentType = 1;
							
						} else {
							_currentType = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});

			d = typeBuilder.create();
			break;

		/**
		 * The dialog shows list of available panel layout.
		 */
		case DIALOG_PANEL_CHOOSER:

			break;

		/**
		 * The dialog to confirm/set the name of new layout.
		 */
		case DIALOG_LAYOUT_NAME:
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int dialogWidth = display.getWidth();
			d = new Dialog(this);
			d.setContentView(R.layout.namesetting);
			d.setTitle(getString(R.string.navieroperation_setpanelname));

			etName = (EditText) d.findViewById(R.id.editText1);
			// The existing name is filled in only when a stored layout is being edited, and
			// because the dialog is cached, only when it is first built.
			if (_currentEdit != NEW_LAYOUT) {
				etName.setText(_availableLayouts.get(_currentEdit).LAYOUT_NAME);
			}

			Button ok = (Button) d.findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Order matters: the layout is saved under the typed name before the panel
						// and the edit index are reset for a fresh layout.
						saveCurrLayout(etName.getText().toString());
						_layoutPanel.handleNewButton();
						_currentEdit = NEW_LAYOUT;

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs even when saving throws a JSONException, so the dialog always
						// closes.
						dismissDialog(DIALOG_LAYOUT_NAME);
					}
				}
			});

			Button cancel = (Button) d.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_LAYOUT_NAME);
				}
			});
			break;
		}
		return d;
	}

	/**
	 * Starts SyncManager as a service with the current account in the "account" extra, creating
	 * the preferences handler first if needed.
	 */
	private void doSync() {
		if(_settings == null){
			_settings = new PreferencesHandler(this);
		}
		
		Intent intent = new Intent(this,SyncManager.class );
		intent.putExtra("account", _settings.getPREF_ACCOUNT());
		
		startService(intent);
		
		
	}
	
	/**
	 * Save current panel layout into default name
	 * 
	 * @throws JSONException
	 */
	private void saveCurrLayout() throws JSONException {
		// Delegates to saveCurrLayout(String) using the name held in string resources.
		saveCurrLayout(getString(R.string.navierpaneldesigner_defaulelayoutname));
	}
	
	/**
	 * Save current layout into certain name.
	 * 
	 * @param name
	 * @throws JSONException
	 */
	private void saveCurrLayout(String name) throws JSONException {
		
		//create the layout json
		JSONObject json = new JSONObject();
		JSONObject root = new JSONObject();
		JSONArray parts;

		// Stored shape: {"layout":{"name","mode":2,"type","parts":[{"part":id,"pin":{"x","y"}}]}};
		// pins are grid units, not pixels.
		root.put("name", name);
		root.put("mode", 2);
		parts = new JSONArray();

		// The type starts at 1 and becomes 2 as soon as any navigation part is found; for example
		// a compass plus a route part saves as type 2.
		int type = 1;
		for (int i = 0; i < _layoutPanel._allPartNails.size(); i++) {
			PartNail p = _layoutPanel._allPartNails.get(i);
			if (p.ELEM_ISNAVPART) {
				type = 2;
			}
			JSONObject part = new JSONObject();
			part.put("part", p.ELEM_ID);
			JSONObject pin = new JSONObject();
			pin.put("x", p.ELEM_PIN[0]);
			pin.put("y", p.ELEM_PIN[1]);
			part.put("pin", pin);
			parts.put(part);
		}

		root.put("type", type);
		root.put("parts", parts);
		
		
		json.put("layout", root);
		
		//save into db
		if (_currentEdit == NEW_LAYOUT) {
			// A new layout is inserted; otherwise the LayoutItem at _currentEdit gets the new name
			// and JSON and is updated in place.
			insert2Db(json);
		} else {
			LayoutItem item = _availableLayouts.get(_currentEdit);
			item.LAYOUT_NAME = name;
			item.LAYOUT_JSONSTR = json.toString();
			update2Db(item);
		}
		
		//do cleansing and initialize
		_layoutPanel._allPartNails.clear();
		setState(STATE_NEW);
	}

	private void insert2Db(JSONObject json) {
		// The current time in milliseconds, as a string, is passed both to the panel insert and to
		// the "new" sync record keyed by the returned row id.
		long timestamp = System.currentTimeMillis();
		long id = PanelStore.addDbPanel(this, json.toString(), String.valueOf(timestamp));
		PanelStore.addDbSyncPanel(this, id , "new", String.valueOf(timestamp));
		// Each insert or update starts a push for the preference account.
		new PushPanelTask(this, null, _settings.getPREF_ACCOUNT()).execute();
		
		Log.d("layout: ", json.toString());
	}
	
	private void update2Db(LayoutItem item) {
		String json = item.LAYOUT_JSONSTR;
		
		// The stored fingerprint identifies the row to update, and the same fingerprint goes into
		// the "modified" sync record.
		PanelStore.updateDbPanel(this, json, item.LAYOUT_FINGERPRINT);
		PanelStore.addDbSyncPanel(this, item.LAYOUT_ID, "modified", item.LAYOUT_FINGERPRINT);
		new PushPanelTask(this, null, _settings.getPREF_ACCOUNT()).execute();
	}

	/**
	 * Same rule as in saveCurrLayout: 2 if any placed part is a navigation part, otherwise 1,
	 * including when no parts are placed.
	 */
	private int checkLayoutType() {
		for (int i = 0; i < _layoutPanel._allPartNails.size(); i++) {
			PartNail p = _layoutPanel._allPartNails.get(i);
			if (p.ELEM_ISNAVPART) {
				return 2;
			}
		}
		return 1;
	}

	private void loadLayout(LayoutItem layout)throws JSONException{
		for (int i = 0; i < _availableLayouts.size(); i++) {
			LayoutItem obj = _availableLayouts.get(i);
			
			// Fingerprints are compared case-insensitively and the first match wins; its index
			// becomes _currentEdit so a later save updates that row.
			if (layout.LAYOUT_FINGERPRINT.equalsIgnoreCase(obj.LAYOUT_FINGERPRINT)){
				_currentEdit = i;
				loadLayout(i);
				break;
			
			}
		}
	}
	
	/**
	 * Parses the stored JSON of the layout at the given index, rebuilds one PartNail per entry in
	 * "parts", and hands the list to the panel.
	 */
	private void loadLayout(int index) throws JSONException {
		new Utility(this);

		LayoutItem obj = _availableLayouts.get(index);
		JSONObject json = new JSONObject(obj.LAYOUT_JSONSTR);
		json = (JSONObject) json.get("layout");
		JSONArray array = json.getJSONArray("parts");
		ArrayList<PartNail> partlist = new ArrayList<PartNail>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject part = array.getJSONObject(i);
			// optInt yields 0 when "part" is absent; every stored id must be a key of _partMap,
			// otherwise p is null and the next line throws.
			int id = part.optInt("part");
			JSONObject pin = part.getJSONObject("pin");

			PartNail p = _partMap.get(id); // the shared PartNail for this id
			// The copy gets its own pin and rect, so stored parts of the same kind don't share a
			// position; its dimension array is still the template's array.
			p = new PartNail(p.ELEM_NAME, p.ELEM_ID, p.ELEM_DIMENSION, p.ELEM_DRAWABLE, p.ELEM_ISNAVPART); // a part of its own, as from the drawer

			// setPin also computes ELEM_RECT in pixels from _layoutPanel's current unit size and
			// margins.
			p.setPin(new int[] { pin.optInt("x"), pin.optInt("y") });

			partlist.add(p);
		}

		// The panel receives the parts as a complete list.
		_layoutPanel.handleLoadLayout(partlist);
	}

	private void getAvailableLayouts() {
		_availableLayouts = new ArrayList<LayoutItem>();

		// _list is cleared here, before the query, so the list and _availableLayouts are rebuilt
		// together from empty.
		_list.clear();
		new Utility(this);
		_availableLayouts = new ArrayList<LayoutItem>();

		try {
			LayoutItem obj = new LayoutItem();
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// No selection is given, so every row of the "layout" table is read.
			String[] columns = {"_ID", "layout", "timestamp", "fingerprint"};
			String selection = null;
			String[] selectionArgs = new String[] {};
			String groupBy = "";
			String having = "";
			String orderBy = "";
			
			Cursor c = MyDBOpenHelper.getDb(this).query("layout", columns, selection,
					selectionArgs, groupBy, having, orderBy);
			
			while (c.moveToNext()) {
				obj = new LayoutItem();
				// Each row read from the database is marked as stored and editable.
				obj._isStored = true;
				obj._isEditable = true;
				obj.LAYOUT_ID = c.getInt(c.getColumnIndex("_ID"));
				obj.LAYOUT_JSONSTR = c.getString(c.getColumnIndex("layout"));
				// Name and type are parsed out of the stored JSON string by Utility, not read from
				// separate columns.
				obj.LAYOUT_NAME = Utility.getLayoutName(obj.LAYOUT_JSONSTR);
				obj.LAYOUT_TYPE = Utility.getLayoutType(obj.LAYOUT_JSONSTR);
				obj.LAYOUT_FINGERPRINT =c.getString(c.getColumnIndex("fingerprint"));
				_availableLayouts.add(obj);
				map = new HashMap<String, Object>();
				map.put(LAYOUT_NAME, obj.LAYOUT_NAME);
				// Type 1 shows the normal-panel icon; any other type shows the navigation icon.
				map.put(LAYOUT_TYPE, (obj.LAYOUT_TYPE == 1) ? R.drawable.nor_panel
						: R.drawable.nav_panel);
				_list.add(map);
			}
			c.close();

		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A call back method when a part is clicked. It handle the ongoin new nail
	 * procedure.
	 * 
	 * @param p
	 */
	private void handlePartnailClick(PartNail p) {
		// Shows the part's name, closes the drawer, and gives the drawer's own PartNail to the
		// panel as the part being placed; this activity becomes the panel's touch listener.
		Toast.makeText(this, p.ELEM_NAME, Toast.LENGTH_SHORT).show();
		_slidingDrawer.animateClose();
		_layoutPanel.addEditablePartNail(p);
		_layoutPanel.setOnTouchListener(this);

		setState(STATE_EDIT);
	}

	/**
	 * Set the editing state and show or hide the OK/cancel buttons
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Values other than the three states are ignored, leaving both _currentState and the
		// button visibility unchanged.
		switch (state) {
		case STATE_NEW:
			_currentState = STATE_NEW;
			_okcancel.setVisibility(View.INVISIBLE);
			break;
		case STATE_EDIT:
			_currentState = STATE_EDIT;
			_okcancel.setVisibility(View.VISIBLE);
			break;
		case STATE_READY:
			_currentState = STATE_READY;
			_okcancel.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Adapter in charge of showing the normal part thumbnails
	 * 
	 * 
	 */
	public class NorPartAdapter extends BaseAdapter {
		/**
		 * The drawer's list of normal parts, in display order; each entry is also the template
		 * under its id in _partMap.
		 */
		ArrayList<PartNail> _partNails;
		LayoutInflater inflater;

		public NorPartAdapter() {
			_partNails = new ArrayList<NavierPanelDesigner.PartNail>();
			inflater = (LayoutInflater) NavierPanelDesigner.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			initParts();

		}

		/**
		 * Each part gets a localized name, an id, a size in grid units (compass 4 x 4, speed 8 x
		 * 8), a thumbnail and isnavipart = false, and is added to the grid list and to _partMap.
		 */
		private void initParts() {
			PartNail part = new PartNail(getResources().getString(
					R.string.part_compass), PartNail.ELEM_COMPASS, new int[] {
					4, 4 }, Elem_Compass.ELEM_THUMBNAIL, false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_COMPASS, part);

			part = new PartNail(getResources().getString(
					R.string.part_simplecompass_tiny),
					PartNail.ELEM_SIMPLECOMPASS_TINY, new int[] { 2, 2 },
					Elem_SimpleCompass_Tiny.ELEM_THUMBNAIL, false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_SIMPLECOMPASS_TINY, part);

			part = new PartNail(
					getResources().getString(R.string.part_compasswheel),
					PartNail.ELEM_COMPASSWHEEL, new int[] { 8, 1 },
					Elem_CompassWheel.ELEM_THUMBNAIL, false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_COMPASSWHEEL, part);

			part = new PartNail(
					getResources().getString(R.string.part_speed),
					PartNail.ELEM_SPEED, new int[] { 8, 8 },
					Elem_Speed.ELEM_THUMBNAIL, false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_SPEED, part);

			part = new PartNail(
					getResources().getString(R.string.part_speeddigital),
					PartNail.ELEM_SPEEDDIGITAL, new int[] { 4, 2 }, Elem_SpeedDigital.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_SPEEDDIGITAL, part);

			part = new PartNail(
					getResources().getString(
							R.string.part_speeddigital_large),
					PartNail.ELEM_SPEEDDIGITAL_LARGE, new int[] { 8, 6 }, Elem_SpeedDigital_Large.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_SPEEDDIGITAL_LARGE, part);

			part = new PartNail(
					getResources().getString(R.string.part_speedchart),
					PartNail.ELEM_SPEEDCHART, new int[] { 4, 2 }, Elem_SpeedChart.ELEM_THUMBNAIL, false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_SPEEDCHART, part);

			part = new PartNail(
					getResources().getString(R.string.part_speedchart_large),
					PartNail.ELEM_SPEEDCHART_LARGE, new int[] { 8, 4 }, Elem_SpeedChart_Large.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_SPEEDCHART_LARGE, part);
			
			part = new PartNail(getResources().getString(
					R.string.part_accchart), PartNail.ELEM_ACCCHART,
					new int[] {4, 2}, Elem_Acceleration_Chart.ELEM_THUMBNAIL, false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_ACCCHART, part);

			part = new PartNail(
					getResources().getString(R.string.part_maxspeed),
					PartNail.ELEM_MAXSPEED, new int[] { 4, 2 }, Elem_MaxSpeed.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_MAXSPEED, part);			
			
			part = new PartNail(
					getResources().getString(R.string.part_accdigital),
					PartNail.ELEM_ACCDIGITAL, new int[] { 4, 2 }, Elem_AccDigital.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_ACCDIGITAL, part);			
			
			part = new PartNail(
					getResources().getString(R.string.part_digitalclock),
					PartNail.ELEM_DIGITALCLOCK, new int[] { 4, 2 }, Elem_DigitalClock.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_DIGITALCLOCK, part);

			part = new PartNail(
					getResources().getString(R.string.part_averagespeed),
					PartNail.ELEM_AVERAGE_SPEED, new int[] { 4, 2 }, Elem_AverageSpeed.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_AVERAGE_SPEED, part);
			
			part = new PartNail(
					getResources().getString(R.string.part_distance),
					PartNail.ELEM_DISTANCE, new int[] { 4, 2}, Elem_TotalDistance.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_DISTANCE, part);
			
			part = new PartNail(
					getResources().getString(R.string.part_totaltime),
					PartNail.ELEM_TOTALTIME, new int[] { 4, 2 }, Elem_TotalTime.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_TOTALTIME, part);
			
			part = new PartNail(
					getResources().getString(R.string.part_gpsstate),
					PartNail.ELEM_GPS_STATE, new int[] { 4, 2 }, Elem_GPSState.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_GPS_STATE, part);
			
			part = new PartNail(
					getResources().getString(R.string.part_gpschart),
					PartNail.ELEM_GPS_CHART, new int[] { 4, 2 }, Elem_GPSChart.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_GPS_CHART, part);
			
			part = new PartNail(
					getResources().getString(R.string.part_gpschart_large),
					PartNail.ELEM_GPS_CHART_LARGE, new int[] { 8, 4 }, Elem_GpsChart_Large.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_GPS_CHART_LARGE, part);

			part = new PartNail(
					getResources().getString(R.string.part_battery),
					PartNail.ELEM_BATTERY, new int[] { 2, 1 }, Elem_Battery.ELEM_THUMBNAIL,
					false);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_BATTERY, part);
		}

		@Override
		public int getCount() {
			return _partNails.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up by position: each cell gets its own click listener in
			// getView instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.partnail, null);
			PartNail n = _partNails.get(position);
			// The label is the name, a newline, then the size; for the speed part the second line
			// reads "(8 X 8)".
			String intro = new StringBuilder(String.valueOf(n.ELEM_NAME)).append(" \n(").append(n.ELEM_DIMENSION[0])
					.append(" X ").append(n.ELEM_DIMENSION[1]).append(")").toString();
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView text = (TextView) convertView
					.findViewById(R.id.textView1);
			text.setText(intro);
			Drawable d = getResources().getDrawable(n.ELEM_DRAWABLE);
			image.setImageDrawable(d);
			// A new listener is attached on every bind, because a recycled convertView may still
			// hold the listener of a part shown at another position.
			convertView.setOnClickListener(new onPartChoosed(n));
			return convertView;
		}

	}

	
	
	/**
	 * Adapter in charge of showing the navigation part thumbnails
	 * 
	 * 
	 */
	public class NavPartAdapter extends BaseAdapter {
		/**
		 * The drawer's list of navigation parts, each also registered in _partMap.
		 */
		ArrayList<PartNail> _partNails;
		LayoutInflater inflater;

		public NavPartAdapter() {
			_partNails = new ArrayList<NavierPanelDesigner.PartNail>();
			inflater = (LayoutInflater) NavierPanelDesigner.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			initParts();

		}

		/**
		 * Every part here passes isnavipart = true, so placing any of them makes saveCurrLayout
		 * write type 2.
		 */
		private void initParts() {
			PartNail part = new PartNail(getResources().getString(
					R.string.part_route), PartNail.ELEM_ROUTE, new int[] {
					8, 8 }, Elem_Route.ELEM_THUMBNAIL, true);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_ROUTE, part);

			part = new PartNail(getResources().getString(
					R.string.part_nextturn),
					PartNail.ELEM_NEXTTURN, new int[] { 8, 2 }, Elem_NextTurn.ELEM_THUMBNAIL,
					true);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_NEXTTURN, part);

			part = new PartNail(
					getResources().getString(R.string.part_routeprogress), PartNail.ELEM_ROUTE_PROGRESS,
					new int[] { 2, 8 },
					Elem_RouteProgress.ELEM_THUMBNAIL, true);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_ROUTE_PROGRESS, part);
			
			part = new PartNail(
					getResources().getString(R.string.part_distanceleft),
					PartNail.ELEM_DISTANCE_LEFT, new int[] { 4 , 2}, Elem_DistanceLeft.ELEM_THUMBNAIL,
					true);
			_partNails.add(part);
			_partMap.put(PartNail.ELEM_DISTANCE_LEFT, part);
			
		}

		@Override
		public int getCount() {
			return _partNails.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.partnail, null);
			PartNail n = _partNails.get(position);
			// Same label format as the normal grid, for example "(8 X 2)" for the next-turn part.
			String intro = new StringBuilder(String.valueOf(n.ELEM_NAME)).append(" \n(").append(n.ELEM_DIMENSION[0])
					.append(" X ").append(n.ELEM_DIMENSION[1]).append(")").toString();
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView text = (TextView) convertView
					.findViewById(R.id.textView1);
			text.setText(intro);
			Drawable d = getResources().getDrawable(n.ELEM_DRAWABLE);
			image.setImageDrawable(d);
			// As in the normal grid, the listener is rebound on each bind so a recycled cell opens
			// the part now shown in it.
			convertView.setOnClickListener(new onPartChoosed(n));
			return convertView;
		}

	}
	// ---------------------------- Inner Fields

	/**
	 * The element of LayoutPanel. One PartNail represent one available panel on
	 * board. ELEM ID is the tag to distinct different PartNail. It's derived
	 * from static fields of PartNail.
	 * 
	 * 
	 */
	public class PartNail {
		/**
		 * These ids are written to the "part" field of saved layouts and looked up in _partMap
		 * when loading, so changing a value stops stored layouts that use the old value from
		 * loading.
		 */
		public static final int ELEM_COMPASS = 1;
		public static final int ELEM_SIMPLECOMPASS_TINY = 2;
		public static final int ELEM_COMPASSWHEEL = 3;
		public static final int ELEM_AVERAGE_SPEED = 13;
		public static final int ELEM_SPEEDCHART = 14;
		public static final int ELEM_SPEEDCHART_LARGE = 15;
		public static final int ELEM_ACCCHART = 16;
		public static final int ELEM_MAXSPEED = 17;
		public static final int ELEM_ACCDIGITAL = 18;
		public static final int ELEM_DIGITALCLOCK= 20;
		public static final int ELEM_DISTANCE_LEFT = 31;
		public static final int ELEM_SPEED = 10;
		public static final int ELEM_SPEEDDIGITAL = 11;
		public static final int ELEM_SPEEDDIGITAL_LARGE = 12;
		public static final int ELEM_DISTANCE = 30;
		public static final int ELEM_TOTALTIME = 22;
		public static final int ELEM_GPS_STATE = 40;
		public static final int ELEM_GPS_CHART = 41;
		public static final int ELEM_GPS_CHART_LARGE = 42;
		public static final int ELEM_BATTERY = 50;
		
		
		/**
		 * Navigation part ids; the adapters flag these parts as navigation parts.
		 */
		public static final int ELEM_ROUTE = 200;
		public static final int ELEM_NEXTTURN = 201;
		public static final int ELEM_ROUTE_PROGRESS = 202;

		
		public String ELEM_NAME;
		public int ELEM_ID;

		public int[] ELEM_DIMENSION = new int[2]; // Width and height in grid
													// units.
		public int[] ELEM_PIN = new int[2]; // Grid position of the top-left
											// corner of this part.
		public int[] ELEM_RECT = new int[4];
		public int ELEM_DRAWABLE;
		public boolean ELEM_ISNAVPART = false;

		/**
		 * The dimension array is kept by reference, not copied.
		 */
		public PartNail(String name, int id, int[] dimension, int drawable, boolean isnavipart) {
			ELEM_NAME = name;
			ELEM_ID = id;
			ELEM_DIMENSION = dimension;
			ELEM_DRAWABLE = drawable;
			ELEM_ISNAVPART = isnavipart;

		}

		/**
		 * Pin 2,3, size 4 x 2, unitPixel 40 and margins 10,20 give a rect from (90,140) to
		 * (250,220), outlined in white with a 5-pixel stroke.
		 */
		public void drawNail(Canvas canvas, int wMargin, int hMargin, int unitPixel) {
			Rect r = new Rect(ELEM_PIN[0] * unitPixel + wMargin, ELEM_PIN[1]
					* unitPixel + hMargin, ELEM_DIMENSION[0] * unitPixel
					+ wMargin + ELEM_PIN[0] * unitPixel, ELEM_DIMENSION[1]
					* unitPixel + hMargin + ELEM_PIN[1] * unitPixel);

			Paint paint = new Paint();
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(5f);
			paint.setColor(Color.WHITE);
			canvas.drawRect(r, paint);
		}

		public void setPin(int[] pin) {
			// The pin array is kept by reference and the pixel rect is recomputed at once, so
			// ELEM_RECT stays in step with ELEM_PIN.
			ELEM_PIN = pin;
			setRect();

		}

		public void setRect() {
			// Same arithmetic as drawNail, using the panel's own unit and margins; pin 1,0 with
			// size 2,2 at unit 50 and margins 0 gives {50, 0, 150, 100}.
			int left = (ELEM_PIN[0] * _layoutPanel._unitPixel)
					+ _layoutPanel._screenWidthMargin;
			int top = (ELEM_PIN[1] * _layoutPanel._unitPixel)
					+ _layoutPanel._screenHeightMargin;
			int right = left + (ELEM_DIMENSION[0] * _layoutPanel._unitPixel);
			int bottom = top + (ELEM_DIMENSION[1] * _layoutPanel._unitPixel);
			ELEM_RECT = new int[] { left, top, right, bottom };
		}

		/**
		 * Dispatches to the static drawShadow of the part class matching ELEM_ID; an id without a
		 * case draws nothing.
		 */
		public void drawShadow(Canvas canvas, int uniPixel, int iniLeft, int iniTop,
				int[] pin) {
			switch (ELEM_ID) {
			case ELEM_COMPASS:
				Elem_Compass.drawShadow(canvas, uniPixel, iniLeft, iniTop, pin,
						NavierPanelDesigner.this);
				break;
			case ELEM_SIMPLECOMPASS_TINY:
				Elem_SimpleCompass_Tiny.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_COMPASSWHEEL:
				Elem_CompassWheel.drawShadow(canvas, uniPixel, iniLeft, iniTop, pin,
						NavierPanelDesigner.this);
				break;
			case ELEM_AVERAGE_SPEED:
				Elem_AverageSpeed.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_SPEEDCHART:
				Elem_SpeedChart.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_DISTANCE_LEFT:
				Elem_DistanceLeft.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_DIGITALCLOCK:
				Elem_DigitalClock.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_ACCDIGITAL:
				Elem_AccDigital.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_MAXSPEED:
				Elem_MaxSpeed.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_SPEEDCHART_LARGE:
				Elem_SpeedChart_Large.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_ACCCHART:
				Elem_Acceleration_Chart.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_BATTERY:
				Elem_Battery.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_GPS_CHART_LARGE:
				Elem_GpsChart_Large.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_GPS_CHART:
				Elem_GPSChart.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_GPS_STATE:
				Elem_GPSState.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_TOTALTIME:
				Elem_TotalTime.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_DISTANCE:
				Elem_TotalDistance.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_SPEED:
				Elem_Speed.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_SPEEDDIGITAL:
				Elem_SpeedDigital.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			case ELEM_SPEEDDIGITAL_LARGE:
				Elem_SpeedDigital_Large.drawShadow(canvas, uniPixel, iniLeft, iniTop,
						pin, NavierPanelDesigner.this);
				break;
			
			case ELEM_NEXTTURN:
				// These parts get the pin added to their origin
				Elem_NextTurn.drawShadow(canvas, uniPixel, iniLeft + pin[0], iniTop + pin[1], pin,
						NavierPanelDesigner.this);
				break;
			case ELEM_ROUTE_PROGRESS:
				Elem_RouteProgress.drawShadow(canvas, uniPixel, iniLeft + pin[0], iniTop + pin[1],
						pin, NavierPanelDesigner.this);
				break;
			// The route part gets the origin unchanged, unlike the two cases above.
			case ELEM_ROUTE:
				Elem_Route.drawShadow(canvas, uniPixel, iniLeft, iniTop, pin,
						NavierPanelDesigner.this);
				break;
			}
			
		}
	}

	/**
	 * A click listener for a single grid cell; it holds the part shown in that cell and passes it
	 * to handlePartnailClick.
	 */
	public class onPartChoosed implements OnClickListener {
		PartNail _p;

		public onPartChoosed(PartNail p) {
			_p = p;
		}

		@Override
		public void onClick(View v) {
			handlePartnailClick(_p);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("mine", "ACTION: " + event.getAction());
		return false;
	}

}
