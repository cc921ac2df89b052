/*
 * Shows places from the myplaces SQLite table in a list, switching between all places (newest
 * first) and favorites only, with per-row operations and a clear-history action. dataAccess fills
 * the shared mPlaceList and refreshList rebuilds the adapter over it; every change path calls them
 * in that order. Deletes and favorite changes also append a row to syncstate. When a non-default
 * account is set and sync is enabled, a SyncPlaceTask runs, and its handler reloads the list and
 * hides the loading view. Opening PlanActivity requires a licensed user; otherwise
 * LisenceNotAllowDialog is shown.
 */
package idv.xunqun.navier.v2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelio.utiltools.http.NetworkState;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.http.SyncPlaceTask;
import idv.xunqun.navier.v2.dialog.LisenceNotAllowDialog;
import idv.xunqun.navier.v2.dialog.PlaceNameSettingDialog;
import idv.xunqun.navier.v2.dialog.PlaceOperationDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class PlacesChooserFragment extends Fragment implements HomeFragment{

	private ListView mListView;
	private LinearLayout mLoading;
	private RadioButton radioButton0;
	private RadioButton radioButton1;
	private ImageButton addButton;
	private ImageButton trashButton;
	private PreferencesHandler mPref;
	public static final int TYPE_ALL = 0;
	public static final int TYPE_FAV = 1;
	LayoutInflater inflater;
	/**
	 * One map per row, with ids, flags and coordinates stored as strings, plus an Integer drawable
	 * id under star and a formatted date; the adapter and the listeners index it by list position.
	 */
	private ArrayList<HashMap<String,Object>> mPlaceList;
	private PlacesChooserCallback mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement PlacesChooserCallback, or this cast throws
		// ClassCastException on attach.
		mCallback = (PlacesChooserCallback) activity;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_placechooser, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPref = new PreferencesHandler(getActivity());
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs after onCreateView has returned the layout, so the activity-level findViewById
		// calls in initViews can reach the fragment's views.
		initViews();
		// It must exist before onResume calls dataAccess, which clears and refills it.
		mPlaceList = new ArrayList<HashMap<String,Object>>();
		mPref.getPREF_ACCOUNT();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume returns to the all-places view; if this changes the radio selection,
		// setChecked fires onCheckedChangeListener, which loads once more before this call
		// continues.
		dataAccess(TYPE_ALL);
		refreshList();
	}
	
	private SyncPlaceTask.SyncPlaceHandler mSyncPlaceHandler = new SyncPlaceTask.SyncPlaceHandler() {

		@Override
		public void onSyncPlaceComplete(boolean result) {
			dataAccess(TYPE_ALL);
			refreshList();
			mLoading.setVisibility(View.GONE);
		}
	};
	
	private void doSyncPlace() {

		String account = mPref.getPREF_ACCOUNT();
		// Sync starts only when the stored account differs from the default-account string and the
		// sync preference is on; the same test guards every sync start in this class.
		if (!account.equals(getString(R.string.PREF_ACCOUNT_DEFAULT))
				&& mPref.getPREF_SYNC()) {

			if (NetworkState.checkNetworkConnected(getActivity())) {
				// Skips starting the task when the fragment is no longer attached, since the
				// handler and the task both need the activity.
				if (isAdded()) {
					mLoading.setVisibility(View.VISIBLE);
					SyncPlaceTask mTask = new SyncPlaceTask(getActivity(),
							mSyncPlaceHandler, account);
					mTask.execute();

				}
			} else {
				// Without a connection only a toast is shown; the local list is still reloaded
				// below.
				Toast.makeText(getActivity(),
						getString(R.string.naviermap_connection),
						Toast.LENGTH_LONG).show();
			}

		}
		// Shows local data immediately; if a task was started, its handler reloads again on
		// completion.
		dataAccess(TYPE_ALL);
		refreshList();

	}
	
	private void refreshList(){
		if(isAdded()){
			// A new adapter is built on each refresh; it reads mPlaceList directly rather than
			// copying it, so any later dataAccess must be followed by another refresh.
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
			mListAdapter.notifyDataSetInvalidated();
		}
	}
	
	private ListAdapter mListAdapter;
	
	private void initViews(){
		mListView = (ListView) getActivity().findViewById(R.id.placelist);
		mLoading = (LinearLayout) getActivity().findViewById(R.id.loading_place);
		radioButton0 = (RadioButton) getActivity().findViewById(R.id.radio_history);
		radioButton1 = (RadioButton) getActivity().findViewById(R.id.radio_favorite);
	
		radioButton0.setOnCheckedChangeListener(onCheckedChangeListener);
		radioButton1.setOnCheckedChangeListener(onCheckedChangeListener);
		
		addButton = (ImageButton) getActivity().findViewById(R.id.btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mPref.getPREF_LISENCEDUSER()){
					Intent it = new Intent(getActivity(),PlanActivity.class);
					startActivity(it);
				}else{
					// Unlicensed users get the license dialog instead of the planning screen.
					new LisenceNotAllowDialog().show(getActivity().getSupportFragmentManager(), "");
				}
			}
		});
		
		trashButton = (ImageButton) getActivity().findViewById(R.id.btn_trash);

		trashButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.navieroperation_deleteall))
				.setIcon(R.drawable.ic_alert)
				.setMessage(R.string.navieroperation_deleteall_desc)
				.setPositiveButton(getString(R.string.naviernaviconfigure_ok), new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cleanHistories();
					}
				})
				.setNegativeButton(getString(R.string.naviernaviconfigure_cancel), new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();

			}
		});
	
	}
	
	private void cleanHistories(){
		SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
		String[] texts = new String[]{"_ID","fingerprint"};
		// Reads ids and fingerprints of non-favorite rows before deleting them, because the killed
		// markers written to syncstate need these values once the places are gone.
		Cursor c = db.query("myplaces", texts, "isfavorite=?", new String[]{String.valueOf(0)}, "", "", "");
		while(c.moveToNext()){
			String id = c.getString(c.getColumnIndex("_ID"));
			String fp = c.getString(c.getColumnIndex("fingerprint"));
			putSyncState(id, "killed", fp);			
		}
		// Uses the same isfavorite=0 filter as the query above, so favorites are kept.
		db.delete("myplaces", "isfavorite=?", new String[]{String.valueOf(0)});
		c.close();
		dataAccess(TYPE_ALL);
		refreshList();
		
		if (!mPref.getPREF_ACCOUNT().equals(
				getString(R.string.PREF_ACCOUNT_DEFAULT))
				&& mPref.getPREF_SYNC()) {
			mLoading.setVisibility(View.VISIBLE);

			SyncPlaceTask mTask = new SyncPlaceTask(getActivity(),
					mSyncPlaceHandler, mPref.getPREF_ACCOUNT());
			mTask.execute();
		}
	}
	
	/**
	 * Always inserts, never updates, so repeated changes to one place leave one syncstate row per
	 * change.
	 */
	private void putSyncState(String id, String state, String fingerprint) {
		SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
		ContentValues values = new ContentValues();
		values.put("place_id", id);
		values.put("sync_state", state);
		values.put("fingerprint", fingerprint);
		db.insert("syncstate", null, values);
	}
	
	/**
	 * In the radio group both buttons report a change: the unchecked one falls through both
	 * branches and only refreshes, while the checked one reloads data. The trash button is hidden
	 * for favorites because clearing only removes non-favorites.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked && buttonView.getId() == R.id.radio_history){
				dataAccess(TYPE_ALL);
				trashButton.setVisibility(View.VISIBLE);
			}else if(isChecked && buttonView.getId() == R.id.radio_favorite){
				dataAccess(TYPE_FAV);
				trashButton.setVisibility(View.GONE);
			}
			refreshList();
		}
	};
	
	private void dataAccess(int type){
		
		// Keeps the radio buttons in step with the loaded type; any type other than TYPE_ALL is
		// treated as favorites.
		if(type == TYPE_ALL)radioButton0.setChecked(true);
		else radioButton1.setChecked(true);
		
		String[] columnsString = new String[]{"_ID","place_name","address","description","isfavorite","latitude","longitude","timestamp","fingerprint"};
		Cursor c = MyDBOpenHelper.getDb(getActivity()).query("myplaces", 
				columnsString, 
				type == TYPE_ALL ? "":"isfavorite=1", new String[]{}, "", "", "timestamp DESC");
		int index_id = c.getColumnIndex("_ID");
		int index_name = c.getColumnIndex("place_name");
		int index_address = c.getColumnIndex("address");
		int index_description = c.getColumnIndex("description");
		int index_faverite = c.getColumnIndex("isfavorite");
		int index_latitude = c.getColumnIndex("latitude");
		int index_longitude = c.getColumnIndex("longitude");
		int index_timestamp = c.getColumnIndex("timestamp");
		int index_fingerprint = c.getColumnIndex("fingerprint");
		
		// Cleared before the loop so rows never repeat across reloads; an empty table leaves an
		// empty list.
		mPlaceList.clear();
		while(c.moveToNext()){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_ID", String.valueOf(c.getInt(index_id)));
			map.put("place_name", c.getString(index_name));
			map.put("address", c.getString(index_address));
			// The flag is stored as a string such as "1", which setFavorit parses back with
			// Integer.parseInt.
			map.put("isfavorite", String.valueOf(c.getInt(index_faverite)));
			// Only 0 gives the plain star; any other flag value shows the enabled star.
			if (c.getInt(index_faverite) == 0) {
				map.put("star", R.drawable.star_small);
			} else {
				map.put("star", R.drawable.star_small_enable);
			}
			map.put("latitude", String.valueOf(c.getDouble(index_latitude)));
			map.put("longitude", String.valueOf(c.getDouble(index_longitude)));
			map.put("description", c.getString(index_description));
			
			Calendar calendar = Calendar.getInstance();
			// The stored timestamp is read as epoch milliseconds; the readable date is for
			// display, and the raw value is kept as a string.
			calendar.setTimeInMillis(c.getLong(index_timestamp));
			map.put("date", timeRepresent(calendar));
			map.put("timestamp", String.valueOf(c.getLong(index_timestamp)));
			map.put("fingerprint", c.getString(index_fingerprint));
			mPlaceList.add(map);		

		}
		c.close();
	}
	
	/**
	 * Formats year-MON-day hour:minute in the calendar's time zone with no zero padding; for
	 * example MONTH 2 and MINUTE 5 give the parts MAR and 5, not 05.
	 */
	public static String timeRepresent(Calendar calendar){
		
		
		return new StringBuilder()
				.append(calendar.get(Calendar.YEAR))
				.append("-")
				.append(monthString(calendar.get(Calendar.MONTH)))
				.append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH))
				.append(" ")
				.append(calendar.get(Calendar.HOUR_OF_DAY))
				.append(":")
				.append(calendar.get(Calendar.MINUTE))
				.toString();
	}
	
	/**
	 * Maps Calendar.MONTH values 0 to 11 to three-letter names; any other value, such as 12
	 * (Calendar.UNDECIMBER), falls to the default.
	 */
	public static String monthString(int i){
		String string = "";
		switch(i){
		case 0:
			string = "JAN";
			break;
		case 1:
			string = "FEB";
			break;
		case 2:
			string = "MAR";
			break;
		case 3:
			string = "APR";
			break;
		case 4:
			string = "MAY";
			break;
		case 5:
			string = "JUN";
			break;
		case 6:
			string = "JUL";
			break;
		case 7:
			string = "AUG";
			break;
		case 8:
			string = "SEP";
			break;
		case 9:
			string = "OCT";
			break;
		case 10:
			string = "NOV";
			break;
		case 11:
			string = "DEC";
			break;
		default:
			string = "UNDECIMBER";
			break;
		}
		return string;
	}
	
	private class ListAdapter extends BaseAdapter {
		
		/**
		 * The star drawables are loaded once per adapter and shared by all rows.
		 */
		Drawable startedDrawable;
		Drawable nonStartedDrawable;
		
		public ListAdapter() {
			startedDrawable = getResources().getDrawable(R.drawable.star_small_enable);
			nonStartedDrawable = getResources().getDrawable(R.drawable.star_small);
		}

		@Override
		public int getCount() {
			return mPlaceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlaceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows keep their old contents and listeners, so every text, icon and
				// listener below is reassigned on each call.
				convertView = inflater.inflate(R.layout.placelist_item, null);
			}
			ImageButton star = (ImageButton) convertView.findViewById(R.id.imageButton1);
			ImageButton config = (ImageButton) convertView.findViewById(R.id.config);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView addr = (TextView) convertView.findViewById(R.id.addr);

			
			// Compares the stored drawable id with star_small; any other id shows the enabled
			// star.
			star.setImageDrawable(((Integer)mPlaceList.get(position).get(
					"star")) == R.drawable.star_small ? nonStartedDrawable
					: startedDrawable);
			name.setText((String) mPlaceList.get(position).get("place_name"));
			date.setText((String) mPlaceList.get(position).get("date"));
			addr.setText((String) mPlaceList.get(position).get("address"));
			config.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlaceOperationDialog dialog = new PlaceOperationDialog();
					// The second argument reports whether the favorites view is the one currently
					// shown.
					dialog.setOnOperationListener(new MyPlaceOperationListener(position), radioButton1.isChecked());
					dialog.show(getFragmentManager(), "");
				}
			});
			
			star.setOnClickListener(new OnStarClickListener(position));
			
			// This listener captures the row's map itself, not its position, so a tap uses the
			// data the row was bound with.
			convertView.setOnClickListener(new OnPlaceClickListener(mPlaceList.get(position)));
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					PlaceOperationDialog dialog = new PlaceOperationDialog();
					dialog.setOnOperationListener(new MyPlaceOperationListener(position), radioButton1.isChecked());
					dialog.show(getFragmentManager(), "");
					return true;
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * It keeps the row position from bind time and looks the row up in mPlaceList only when an
	 * operation is chosen; codes other than 0 to 3 do nothing.
	 */
	class MyPlaceOperationListener implements PlaceOperationDialog.PlaceOperationListener{
		private int mPosition;
		public MyPlaceOperationListener(int position){
			mPosition = position;
		}
		@Override
		public void onOperationClick(int operation) {
			switch(operation){
			// Code 0 opens PlanActivity without a destination extra, unlike a row tap, which
			// passes the place.
			case 0:
				if(mPref.getPREF_LISENCEDUSER()){
					Intent it = new Intent(getActivity(),PlanActivity.class);
					startActivity(it);
				}else{
					new LisenceNotAllowDialog().show(getActivity().getSupportFragmentManager(), "");
				}
				break;		
			case 1:
				PlaceNameSettingDialog dialog = new PlaceNameSettingDialog();
				dialog.setPlace(mPlaceList.get(mPosition));
				dialog.setOnPanelNameSettingListener(new PlaceNameSettingDialog.OnPlaceNameSettingListener() {
					@Override
					public void onNameComplete() {
						// After a rename it reloads the all-places view, then syncs under the
						// usual account and preference test.
						dataAccess(TYPE_ALL);
						refreshList();
						if(!mPref.getPREF_ACCOUNT().equals(getString(R.string.PREF_ACCOUNT_DEFAULT)) && mPref.getPREF_SYNC()){
							mLoading.setVisibility(View.VISIBLE);
							SyncPlaceTask mTask = new SyncPlaceTask(getActivity(), mSyncPlaceHandler, mPref.getPREF_ACCOUNT());
							mTask.execute();
						}
					}
				});
				dialog.show(getFragmentManager(), "");
				break;
			case 2:
				// Code 2 only ever sets the flag to 1; setFavorit does nothing for a place that is
				// already a favorite.
				setFavorit(mPlaceList.get(mPosition));
				break;
			case 3:
				// Code 3 deletes the single row by its _ID and records its fingerprint as killed.
				deleteDes((String) mPlaceList.get(mPosition).get("_ID"), (String) mPlaceList.get(mPosition).get("fingerprint"));
				break;
			}
		}
		
	}
	
	
	private class OnPlaceClickListener implements View.OnClickListener{
		
		HashMap<String, Object> mPlace;
		public OnPlaceClickListener(HashMap<String, Object> placemap) {
			mPlace = placemap;
		}
		
		@Override
		public void onClick(View v) {
			if(mPref.getPREF_LISENCEDUSER()){
				// Coordinates stored as strings by dataAccess are parsed back to doubles; a null
				// place name is sent as an empty string.
				Latlng latlng = new Latlng(Double.parseDouble((String) mPlace.get("latitude")),Double.parseDouble((String)mPlace.get("longitude")));
				latlng.setName((String)mPlace.get("place_name")==null?"":(String)mPlace.get("place_name"));
				Intent it = new Intent(getActivity(),PlanActivity.class);
				Bundle bundle = new Bundle();
				// The place is passed to PlanActivity as a serialized Latlng under the destination
				// key.
				bundle.putSerializable("destination", latlng);
				it.putExtras(bundle);
				startActivity(it);
			}else{
				new LisenceNotAllowDialog().show(getActivity().getSupportFragmentManager(), "");
			}
		}
		
	}
	
	private void deleteDes(String id, String fingerPrint) throws SQLException{
		SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
		// Deletes the local row first, then appends the killed marker with the id and fingerprint
		// passed in by the caller.
		db.delete("myplaces", "_ID=?", new String[]{id});
		putSyncState(id, "killed", fingerPrint);
		dataAccess(TYPE_ALL);
		refreshList();
		if(!mPref.getPREF_ACCOUNT().equals(getString(R.string.PREF_ACCOUNT_DEFAULT)) && mPref.getPREF_SYNC()){
			mLoading.setVisibility(View.VISIBLE);
			SyncPlaceTask mTask = new SyncPlaceTask(getActivity(), mSyncPlaceHandler, mPref.getPREF_ACCOUNT());
			mTask.execute();
		}
	}
	
	private void setFavorit(HashMap place){
		// Places already marked 1 are skipped, so no database write, syncstate row or sync happens
		// for them.
		if(Integer.parseInt((String)(place.get("isfavorite")))!=1){
			SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
			
			ContentValues values = new ContentValues();
			values.put("isfavorite", 1);
			db.update("myplaces", values, "_ID=?", new String[]{(String)(place.get("_ID"))});
			// The change is recorded as modified, not killed, so the place is kept as a favorite.
			putSyncState((String)place.get("_ID"), "modified", (String)place.get("fingerprint"));
			dataAccess(TYPE_ALL);
			refreshList();
			if(!mPref.getPREF_ACCOUNT().equals(getString(R.string.PREF_ACCOUNT_DEFAULT)) && mPref.getPREF_SYNC()){
				mLoading.setVisibility(View.VISIBLE);
				SyncPlaceTask mTask = new SyncPlaceTask(getActivity(), mSyncPlaceHandler, mPref.getPREF_ACCOUNT());
				mTask.execute();
			}
		}
	}
	
	private class OnStarClickListener implements View.OnClickListener{
		int mPosition;
		public OnStarClickListener(int position) {
			mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
			// Only reads the favorite flag; the star tap changes nothing
			Integer.valueOf((String) mPlaceList.get(mPosition).get(
					"isfavorite"));
		}
		
	}

	
	@Override
	public void onRefreschClicked() {
		doSyncPlace();
	}



	/**
	 * It declares no methods; the only requirement is that the host activity implements it, which
	 * onAttach enforces through its cast.
	 */
	public interface PlacesChooserCallback {

	}
}
