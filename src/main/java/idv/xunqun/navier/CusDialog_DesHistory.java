/*
 * Lists saved places from the local "myplaces" SQLite table, either the non-favorite history rows
 * or the favorite rows depending on the launch intent's type extra, and lets the user open,
 * rename, delete, clear or star them. onCreate reads the extras, opens the database, picks a
 * layout and fills mPlaceList through dataAccess; that list backs the SimpleAdapter. Each
 * context-menu action first stores the chosen row's position, id and fingerprint in fields, then
 * edits the table and the in-memory list, and appends a row to "syncstate" through putSyncState.
 * Any context action also sets _unSync, so onStop starts SyncManager. The edit helpers reopen db
 * when it is closed and close it when done.
 */
package idv.xunqun.navier;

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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CusDialog_DesHistory extends ListActivity {

    /**
     * Dialog id matched in onCreateDialog, where it builds an indeterminate, cancelable progress
     * dialog; DIALOG_DES_RENAME below is the other id.
     */
    private static final int DIALOG_DATA_RETRIEVING = 0;

    /**
     * The caller must put a serializable Place under EXTRA_CURR_LOCATION and an Integer under
     * EXTRA_TYPE, because onCreate casts the type extra and unboxes it into an int.
     */
    public final static String EXTRA_CURR_LOCATION = "currlocation";
    public final static String EXTRA_TYPE = "type";

    /**
     * With INTENT_TYPE_HISTORY, dataAccess selects isfavorite=0 rows and the context menu gains
     * delete-all and set-favorite entries; any other value is handled as the favorites view.
     */
    public final static int INTENT_TYPE_HISTORY = 0;
    public final static int INTENT_TYPE_FAVORITE = 1;

    public final static float  VIEW_WIDTH_RATIO  = 0.9f;
    public final static float  VIEW_HEIGHT_RATIO = 0.9f;

    /**
     * Binds each mPlaceList map to a historylist_item row, using the keys star, place_name,
     * address and date.
     */
    private SimpleAdapter mPoiAdapter;

    ImageView img_star;
    TextView tv_name, tv_address, tv_timestamp;

    /**
     * Shared by every query, update and insert in this class; initDB opens it, and the edit
     * helpers, onPause and onStop close it.
     */
    MyDBOpenHelper helper;

    private LocationManager locationManager;

    private SQLiteDatabase db;

    /**
     * Item ids passed to menu.add in onCreateContextMenu and switched on in onContextItemSelected.
     */
    private final int MENU_ITEM_RENAME = 0;
    private final int MENU_ITEM_DELETE = 1;
    private final int MENU_ITEM_SETASFAVORITE = 2;
    private final int MENU_DELETE_ALL = 3;
    
    public int mDefaultType;
    
    private final static int DIALOG_DES_RENAME = 1;

    /**
     * Set in onContextItemSelected before any action runs; the rename dialog, renameDes,
     * setFavorite, deleteDes and putSyncState read them later, so they must hold the current row
     * before any of these run.
     */
    private int mSelectedPosition;
    private String mSelectedId;
    private String mSelectedFingerprint;

    /**
     * Becomes true after any context-menu action, and onStop then starts the sync service.
     */
    private boolean _unSync = false;

    /**
     * One map per listed row; _ID, isfavorite, latitude, longitude and timestamp are kept as
     * strings, star holds a drawable resource id and date holds the text from timeRepresent.
     */
    private ArrayList<HashMap<String, Object>> mPlaceList = new ArrayList<HashMap<String, Object>>();
    /**
     * Passed unchanged to CusDialog_DesInfo as the "curr" extra when a row is clicked.
     */
    private Place mCurrBestLocation;

    LayoutInflater mInflater;

    /**
     * Reassigned in onCreateDialog and onPrepareDialog because the rename dialog is built once and
     * then reused; the OK button reads whichever field value is current.
     */
    EditText mRenameText;

    private boolean mBusy = false;
    private ConnectivityManager mConnManager;
    /**
     * Optional; when present it is forwarded as the "layout" extra on row clicks.
     */
    private LayoutItem mLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        mCurrBestLocation = (Place) it.getSerializableExtra(EXTRA_CURR_LOCATION);
        // The Integer cast plus unboxing needs the EXTRA_TYPE extra to be present.
        mDefaultType = (Integer) it.getSerializableExtra(EXTRA_TYPE);
        if(it.hasExtra("layout"))
			mLayout = (LayoutItem) it.getSerializableExtra("layout");
        
        // db must be opened before dataAccess below, which calls db.isOpen() without a null check.
        initDB();

        DisplayMetrics dm =  new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater factory = LayoutInflater.from(this);
        View view;
        // Picks one of four layouts: history or favorite, each in a Lite or a premium variant.
        if (mDefaultType == INTENT_TYPE_HISTORY)
        	if(Version.isLite(this))
        		view = factory.inflate(R.layout.deshistory, null);
        	else
        		view = factory.inflate(R.layout.deshistory_4premium, null);
        else
        	if(Version.isLite(this))
        		view = factory.inflate(R.layout.desfavorite, null);
        	else
        		view = factory.inflate(R.layout.desfavorite_4premium, null);

        setContentView(view);

        initView();

        // Keys and view ids pair up by position, so "star" fills R.id.star, "place_name" fills
        // R.id.name, and so on.
        mPoiAdapter = new SimpleAdapter(this, mPlaceList, R.layout.historylist_item,
                new String[]{"star", "place_name", "address", "date"},
                new int[]{R.id.star, R.id.name, R.id.address, R.id.timestamp});

        // Fills mPlaceList before the adapter is attached. Because db is non-null afterwards,
        // onResume does not load the list a second time.
        dataAccess();
        setListAdapter(mPoiAdapter);

        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

    }

    private void initView() {
        mInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Lite builds wire button1 to open the premium app's market page; if the layout has no
        // such button, the resulting exception is swallowed.
        if(Version.isLite(this)) { //button for premium version.
            try {
				Button upgradeBtn = (Button) findViewById(R.id.button1);
				upgradeBtn.setOnClickListener(new View.OnClickListener(){
				    @Override
				    public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("market://details?id=idv.xunqun.navier.premium"));
					startActivity(it);
				    }
				});
			} catch (Exception e) {
			}
        }

    }

    /**
     * mConnManager and locationManager are assigned in onResume, which runs before the list can
     * receive a click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Context context = getApplicationContext();
        //Check Internet connection
        if (mConnManager.getActiveNetworkInfo()==null){
            // Stops before opening the detail screen when there is no active network.
            CharSequence text = "Internet connection is not avaliable, please check network settings.";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }
        //check GPS
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) 
        	|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ){
            //ok
        } else{
        	// Needs either the GPS or the network location provider to be enabled; otherwise it
        	// shows a toast and returns.
        	CharSequence text = "Position service is not avaliable, please check location source settings.";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        	return;
        }
        
        Intent it = new Intent(this, CusDialog_DesInfo.class);

        // get destination
        final HashMap<String, Object> map = mPlaceList.get(position);

        // Rebuilds a Place from the string values that dataAccess stored; for example "_ID" "12"
        // parses to 12, and the millisecond timestamp string parses into a double.
        Place place = new Place();
        place.id = Integer.parseInt((String) map.get("_ID"));
        place.address = (String) map.get("address");
        place.name = (String) map.get("place_name");
        place.description = (String) map.get("description");
        place.timestamp = Double.parseDouble((String) map.get("timestamp"));
        place.latitude = Double.parseDouble((String) map.get("latitude"));
        place.longitude = Double.parseDouble((String) map.get("longitude"));
        place.fingerprint = (String) map.get("fingerprint");
        // Flags the place as coming from local storage.
        place.isStroed = true;

        it.putExtra("dest", place);
        it.putExtra("curr", mCurrBestLocation);
        if(mLayout != null) it.putExtra("layout", mLayout);
        startActivity(it);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info;
        // A menuInfo that is not an AdapterContextMenuInfo makes the method return, leaving the
        // menu without items.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        String name = (String) mPlaceList.get(info.position).get("place_name");
        menu.setHeaderTitle(name);

        // The fourth argument sets display order 0 to 3: rename, delete, then delete-all and
        // set-favorite in the history view only.
        menu.add(0, MENU_ITEM_RENAME, 0, getString(R.string.navieroperation_rename));
        menu.add(0, MENU_ITEM_DELETE, 1, getString(R.string.navieroperation_delete));
        // Delete-all and set-favorite only make sense for history rows, which are all
        // non-favorite.
        if (mDefaultType == INTENT_TYPE_HISTORY){
            menu.add(0, MENU_DELETE_ALL, 2, getString(R.string.navieroperation_deleteall));
            menu.add(0, MENU_ITEM_SETASFAVORITE, 3, getString(R.string.navieroperation_setfavorite));
        }

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final HashMap<String, Object> map = mPlaceList.get(info.position);

        // The selection is saved before the switch because rename finishes later in the dialog's
        // OK callback, which reads these fields.
        mSelectedPosition = info.position;
        mSelectedId = (String) map.get("_ID");
        mSelectedFingerprint = (String) map.get("fingerprint");

    	switch (item.getItemId()) {
            case MENU_ITEM_RENAME:
                showDialog(DIALOG_DES_RENAME);

                break;
            case MENU_ITEM_DELETE:
                // The list entry is removed first, so the notifyDataSetChanged call inside
                // deleteDes already sees the shorter list.
                mPlaceList.remove(info.position);
                deleteDes(mSelectedId);
                break;
            case MENU_ITEM_SETASFAVORITE:
                setFavorite(info.position);
                break;
            case MENU_DELETE_ALL:
            	// Only offered in the history view, where every listed row has isfavorite=0, so
            	// clearing the whole list matches the rows deleteAllNotFavorite removes.
            	mPlaceList.clear();
                deleteAllNotFavorite();

                break;
            default:
                break;
        }
        //notice to sync state
        _unSync = true;

        return true;
    }

    /**
     * Sets isfavorite to 1 for mSelectedId; the row then belongs to the favorites view, so it is
     * dropped from this history list.
     */
    private void setFavorite(int pos) {
        ProgressDialog progrogDialog = ProgressDialog.show(this, "", "Processing. Please wait...", true);

        if (db==null || !db.isOpen()) initDB();

        ContentValues values1 = new ContentValues();
        values1.put("isfavorite", 1);
        db.update("myplaces", values1, "_ID=?", new String[]{mSelectedId});

        mPlaceList.remove(pos);
        
        // Logged while db is still open; it is closed two lines later.
        this.putSyncState(mSelectedId, "modified", mSelectedFingerprint);

        mPoiAdapter.notifyDataSetChanged();

        db.close();
        progrogDialog.dismiss();
    }



    /**
     * Writes the new name to the table and patches the cached map in place instead of reloading
     * the list, then logs a "modified" sync row.
     */
    private void renameDes(String name) throws SQLException {
        ProgressDialog progrogDialog = ProgressDialog.show(this, "", "Processing. Please wait...", true);

        if (db==null || !db.isOpen())
            initDB();

        ContentValues values1 = new ContentValues();
        values1.put("place_name", name );
        db.update("myplaces", values1, "_ID=?", new String[]{mSelectedId});

        mPlaceList.get(mSelectedPosition).put("place_name", name);
        mPoiAdapter.notifyDataSetChanged();
        
        this.putSyncState(mSelectedId, "modified", mSelectedFingerprint);

        db.close();
        progrogDialog.dismiss();
    }


    /**
     * Callers remove the list entry themselves; the sync row takes mSelectedFingerprint, so the
     * selection fields must describe poiId.
     */
    private void deleteDes(String poiId) throws SQLException {
        ProgressDialog progrogDialog = ProgressDialog.show(this, "", "Processing. Please wait...", true);

        if (db==null || !db.isOpen())
            initDB();

        db.delete("myplaces", "_ID=?", new String[]{poiId});
        this.putSyncState(poiId, "killed", mSelectedFingerprint);
        mPoiAdapter.notifyDataSetChanged();
        db.close();
        progrogDialog.dismiss();

    }

    /**
     * add sync action to db.
     * @param poiId
     * @param action "killed" or "modified"
     * @param fingerprint
     */
    private void putSyncState(String poiId, String action, String fingerprint){
    	// Reopens db if a helper closed it, then inserts one syncstate row per call, so repeated
    	// edits of a place add several rows.
    	if(db == null || !db.isOpen()) initDB();
    	
    	ContentValues values = new ContentValues();
        values.put("place_id",poiId);
        values.put("sync_state", action);
        values.put("fingerprint", fingerprint);
        db.insert("syncstate", null, values);
    }
    /**
     * Logs a "killed" sync row for every non-favorite place before deleting them, because their
     * ids and fingerprints are no longer readable after the delete.
     */
    private void deleteAllNotFavorite() {
        ProgressDialog progrogDialog = ProgressDialog.show(this, "", "Processing. Please wait...", true);

        if (db==null || !db.isOpen())
            initDB();

        
        //put sync state
        String[] cols = {"_ID", "fingerprint"};
        // Empty strings for groupBy, having and orderBy leave those clauses out of the query.
        Cursor c = db.query("myplaces", cols, "isfavorite=?", new String[]{"0"}, "", "", "");
        while(c.moveToNext()){
			String id = c.getString(c.getColumnIndex("_ID"));
			String fp = c.getString(c.getColumnIndex("fingerprint"));
			this.putSyncState(id, "killed", fp);
		}
        
        
        db.delete("myplaces", "isfavorite=?", new String[]{"0"});
        c.close();

        
        mPoiAdapter.notifyDataSetChanged();
        db.close();
        progrogDialog.dismiss();
    }

    /**
     * Builds a fresh helper on each call; if an SQLException occurs it is printed and db keeps its
     * previous value.
     */
    private void initDB() {
        try {
            helper = new MyDBOpenHelper(this, null);
            db = helper.getReadableDatabase();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    

    /**
     * Runs on every showDialog call, while onCreateDialog runs once per id, so this refreshes the
     * text with the currently selected row's name.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        mRenameText = (EditText)dialog.findViewById(R.id.rename);
        mRenameText.setText((String)mPlaceList.get(mSelectedPosition).get("place_name"));
    }

    /**
     * Called once per dialog id; the created dialog is cached and reused, and onPrepareDialog
     * refreshes it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;

        switch (id)
        {

            case DIALOG_DES_RENAME:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate( R.layout.desrename, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Set place name")
                        .setView(textEntryView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Renames the row chosen when the menu was opened, using the text currently in
                    // mRenameText.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK so do some stuff */
                        renameDes(mRenameText.getText().toString());
                    }
                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                });

                // Fills the field with the current name when the dialog is first built.
                mRenameText = (EditText) textEntryView.findViewById(R.id.rename);
                mRenameText.setText((String)mPlaceList.get(mSelectedPosition).get("place_name"));

                dialog = builder.create();
                break;
            }
            case DIALOG_DATA_RETRIEVING:
            {
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage("Waiting for data retrieving...");
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setCancelable(true);
                ((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                break;
            }
            // Unknown ids fall back to the framework's own handling.
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The system services are fetched again on every resume; the list is reloaded only when db is
     * still null.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //init connection manager
        mConnManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        if (db==null) {
            initDB();
            dataAccess();
        }
        
        //start location updates
        Utility.requestLocationServiceUpdate(this);

    }

    /**
     * Appends rows to mPlaceList without clearing it, so it expects an empty list when it runs.
     */
    private void dataAccess() {
        String []ret_cols = {
                "_ID",
                "place_name",
                "address",
                "description",
                "isfavorite",
                "latitude",
                "longitude",
                "timestamp",
                "fingerprint"
        };
        String selection;
        // The view type chooses between non-favorite history rows and favorite rows.
        if (mDefaultType == INTENT_TYPE_HISTORY) selection = "isfavorite=0";
        else selection = "isfavorite=1";
        String[] selectionArgs = {};
        String groupBy = "";
        String having = "";
        // Newest places come first.
        String orderBy = "timestamp DESC";

        // Assumes db is non-null and reopens it only when it has been closed.
        if (!db.isOpen())   initDB();

        Cursor c = db.query(
                "myplaces",
                ret_cols,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );

        // Column indices are looked up once, outside the row loop.
        int index_id               = c.getColumnIndex("_ID");
        int index_name             = c.getColumnIndex("place_name");
        int index_address          = c.getColumnIndex("address");
        int index_description      = c.getColumnIndex("description");
        int index_faverite         = c.getColumnIndex("isfavorite");
        int index_latitude         = c.getColumnIndex("latitude");
        int index_longitude        = c.getColumnIndex("longitude");
        int index_timestamp        = c.getColumnIndex("timestamp");
        int index_fingerprint = c.getColumnIndex("fingerprint");


        while (c.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Numbers are stored as strings because onListItemClick parses them back with
            // Integer.parseInt and Double.parseDouble.
            map.put("_ID", String.valueOf(c.getInt(index_id)));
            map.put("place_name", c.getString(index_name));
            map.put("address", c.getString(index_address));
            map.put("isfavorite", String.valueOf(c.getInt(index_faverite)));
        	// A non-favorite row gets the plain star icon and a favorite row gets the enabled one.
        	if (c.getInt(index_faverite) == 0) map.put("star", R.drawable.star_small);
        	else       					  	   map.put("star", R.drawable.star_small_enable);
            map.put("latitude", String.valueOf(c.getDouble(index_latitude)));
            map.put("longitude", String.valueOf(c.getDouble(index_longitude)));

            map.put("description", c.getString(index_description));

            // The stored timestamp is read as milliseconds since the epoch and shown in the
            // device's default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(c.getLong(index_timestamp));
            map.put("date", timeRepresent(calendar));
            map.put("timestamp", String.valueOf(c.getLong(index_timestamp)));
            
            map.put("fingerprint", c.getString(index_fingerprint));

            mPlaceList.add(map);
        }

        // clean up
        c.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The edit helpers and putSyncState reopen db on demand after this close.
        db.close();
        
        //stop location updates
        Utility.requestLocationServiceStop(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        db.close();
        
        // Starts SyncManager with the stored account only when a context-menu action ran during
        // this visit.
        if(_unSync){
	    	PreferencesHandler settings = new PreferencesHandler(this);
	    	Intent intent = new Intent(this, SyncManager.class);
            intent.putExtra("account", settings.getPREF_ACCOUNT());    
            startService(intent);
        }

    }

    /**
     * Builds "year-MONTH-day hour:minute", padding only the minute; for example, hour 9 and minute
     * 7 give "9:07", and the day 5 stays "5".
     */
    private String timeRepresent(Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        sb.append(monthString(calendar.get(Calendar.MONTH)));
        sb.append("-");
        sb.append(calendar.get(Calendar.DATE));
        sb.append(" ");
        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        if (calendar.get(Calendar.MINUTE) < 10)
            sb.append("0");
        sb.append(calendar.get(Calendar.MINUTE));
        return sb.toString();
    }

    /**
     * Maps the zero-based Calendar month constants to upper-case English names; any other value,
     * such as Calendar.UNDECIMBER (12), falls to the default.
     */
    private String monthString(int i) {
        String month = "";
        switch (i) {
            case Calendar.JANUARY:
                month = "JANUARY";
                break;
            case Calendar.FEBRUARY:
                month = "FEBRUARY";
                break;
            case Calendar.MARCH:
                month = "MARCH";
                break;
            case Calendar.APRIL:
                month = "APRIL";
                break;
            case Calendar.MAY:
                month = "MAY";
                break;
            case Calendar.JUNE:
                month = "JUNE";
                break;
            case Calendar.JULY:
                month = "JULY";
                break;
            case Calendar.AUGUST:
                month = "AUGUST";
                break;
            case Calendar.SEPTEMBER:
                month = "SEPTEMBER";
                break;
            case Calendar.OCTOBER:
                month = "OCTOBER";
                break;
            case Calendar.NOVEMBER:
                month = "NOVEMBER";
                break;
            case Calendar.DECEMBER:
                month = "DECEMBER";
                break;
            default:
                month = "UNDECIMBER";
        }

        return month;
    }
    
    /**
     * rename listener.
     */
    private class OnDesRenameListener implements View.OnClickListener {
        public OnDesRenameListener(String poi_id) {
        }

        @Override
        public void onClick(View v) {
        }
    }

}
