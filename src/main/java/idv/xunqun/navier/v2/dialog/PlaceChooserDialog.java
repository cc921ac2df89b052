/*
 * Full-screen dialog that lists places read from the "myplaces" table, newest first. Two radio
 * buttons switch the list between all places and favourites only. onCreateDialog inflates the view
 * and finds the widgets, onActivityCreated loads the rows and attaches the adapter, and each radio
 * change refills the same shared list and notifies the adapter. Tapping a row passes its name,
 * coordinates and address to the registered listener and then closes the dialog.
 */
package idv.xunqun.navier.v2.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.R;
import idv.xunqun.navier.v2.PlacesChooserFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("NewApi")
public class PlaceChooserDialog extends DialogFragment {
	/**
	 * One map per row, keyed by column name, with numbers stored as strings, plus a "star"
	 * drawable id and a formatted "date". The adapter reads this same field, so it must be
	 * refilled in place and never replaced while the adapter is attached.
	 */
	private ArrayList<HashMap<String, Object>> mPlaceList;

	 /**
	  * When this is null, tapping a row does nothing and the dialog stays open.
	  */
	 private OnPlaceChoosedListener mHandler;
		public void setOnPlaceChoosedListener(OnPlaceChoosedListener handler){
			mHandler= handler;
		}

	private ListAdapter mListAdapter;

	// listview
	private ListView mListView;
	/**
	 * Index 0 is history and index 1 is favourites, matching the argument passed to dataAccess.
	 */
	private RadioButton[] mRadioButton = new RadioButton[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = inflater.inflate(R.layout.dialog_placechooser, null);
		
		initViews(view);
		
		// AFTER INFLATE
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		// Both dimensions are set to MATCH_PARENT so the inflated content fills the full-screen
		// dialog.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
		builder.setView(view);
		return builder.create();
	}
	/**
	 * Must run in onCreateDialog, because onActivityCreated sets the adapter on mListView.
	 */
	private void initViews(View view) {
		mListView = (ListView) view.findViewById(R.id.dialog_placelist);
		mRadioButton[0] = (RadioButton) view.findViewById(R.id.radio_history);
		mRadioButton[1] = (RadioButton) view.findViewById(R.id.radio_favorite);
		mRadioButton[0].setOnCheckedChangeListener(onCheckedChangeListener);
		mRadioButton[1].setOnCheckedChangeListener(onCheckedChangeListener);
	}

	// ////////////////
	// CHECKED CHANGED
	// ////////////////
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Switching buttons fires this listener twice: once for the button being unchecked and
			// once for the button being checked. Only the checked call reloads, so each switch
			// queries the database once.
			if (isChecked && buttonView.equals(mRadioButton[0])) {
				dataAccess(0);
				mListAdapter.notifyDataSetChanged();
				mListAdapter.notifyDataSetInvalidated();
			} else if (isChecked && buttonView.equals(mRadioButton[1])) {
				dataAccess(1);
				mListAdapter.notifyDataSetChanged();
				mListAdapter.notifyDataSetInvalidated();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads history (all places) before the adapter is built, because getCount reads
		// mPlaceList.
		dataAccess(0);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
		mListAdapter.notifyDataSetInvalidated();
		
		

	}

	/**
	 * prepare data list
	 * 
	 * @param history
	 */
	private void dataAccess(int history) {
		String[] columns = {"_ID", "place_name", "address", "description", "isfavorite",
				"latitude", "longitude", "timestamp", "fingerprint"};
		// The history argument picks the filter: 0 means no selection (every row), and any other
		// value keeps only rows with isfavorite=1. For example, dataAccess(1) yields favourites
		// only, newest first.
		String selection = history == 0 ? "" : "isfavorite=1";
		String[] selectionArgs = {};
		String groupBy = "";
		String having = "";
		String orderBy = "timestamp DESC";
		// Only the cursor is closed here; the database object is left open.
		SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
		Cursor c = db.query("myplaces", columns, selection, selectionArgs, groupBy, having, orderBy);

		int index_id = c.getColumnIndex("_ID");
		int index_name = c.getColumnIndex("place_name");
		int index_address = c.getColumnIndex("address");
		int index_description = c.getColumnIndex("description");
		int index_faverite = c.getColumnIndex("isfavorite");
		int index_latitude = c.getColumnIndex("latitude");
		int index_longitude = c.getColumnIndex("longitude");
		int index_timestamp = c.getColumnIndex("timestamp");
		int index_fingerprint = c.getColumnIndex("fingerprint");

		// Clearing instead of reassigning keeps the adapter's view of the list valid.
		if (mPlaceList != null)
			mPlaceList.clear();
		else
			mPlaceList = new ArrayList<HashMap<String, Object>>();

		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			// Coordinates are stored as strings; the row click handler turns them back into
			// doubles with Double.parseDouble.
			map.put("_ID", String.valueOf(c.getInt(index_id)));
			map.put("place_name", c.getString(index_name));
			map.put("address", c.getString(index_address));
			map.put("isfavorite", String.valueOf(c.getInt(index_faverite)));

			// A flag of 0 gives the plain star, and any other value gives the enabled star.
			if (c.getInt(index_faverite) == 0) {
				map.put("star", R.drawable.star_small);
			} else {
				map.put("star", R.drawable.star_small_enable);
			}
			map.put("latitude", String.valueOf(c.getDouble(index_latitude)));
			map.put("longitude", String.valueOf(c.getDouble(index_longitude)));
			map.put("description", c.getString(index_description));

			// The stored timestamp is read as epoch milliseconds and formatted by
			// PlacesChooserFragment.timeRepresent for the date column.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(c.getLong(index_timestamp));
			map.put("date", PlacesChooserFragment.timeRepresent(calendar));
			map.put("timestamp", String.valueOf(c.getLong(index_timestamp)));
			map.put("fingerprint", c.getString(index_fingerprint));
			mPlaceList.add(map);
		}
		c.close();
	}

	// //////////
	// LIST
	// //////////
	/**
	 * For listed places
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Both star drawables are loaded once per adapter; getView shows the plain one only when
		 * the row's "star" id equals star_small.
		 */
		Drawable startedDrawable = getResources().getDrawable(R.drawable.star_small_enable);
		Drawable nonStartedDrawable = getResources().getDrawable(R.drawable.star_small);

		public ListAdapter() {

			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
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
			// Row ids are list positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when one is passed in; a new row is inflated only when
			// none is.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.placelist_item_narrow, null);
			}

			ImageButton star = (ImageButton) convertView.findViewById(R.id.imageButton1);
			ImageButton button = (ImageButton) convertView.findViewById(R.id.config);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView addr = (TextView) convertView.findViewById(R.id.addr);

			// BIND DATA
			star.setImageDrawable(((int) mPlaceList.get(position).get("star")) == R.drawable.star_small ? nonStartedDrawable
					: startedDrawable);
			name.setText((String) mPlaceList.get(position).get("place_name"));
			date.setText((String) mPlaceList.get(position).get("date"));
			addr.setText((String) mPlaceList.get(position).get("address"));

			// BIND LISTENER
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new listener is bound each time the row is shown, capturing that row's
					// position, so a recycled view never keeps a stale row.
					if (mHandler != null) {
						mHandler.OnClick((String) mPlaceList.get(position).get("place_name"),
								Double.parseDouble((String) mPlaceList.get(position).get(
										"latitude")),
								Double.parseDouble((String) mPlaceList.get(position).get(
										"longitude")),
								(String) mPlaceList.get(position).get("address"));
						// The dialog closes only after the callback has run.
						getDialog().dismiss();
					}
				}

			});

			return convertView;

		}
	}
	/**
	 * Called with the chosen place's name, latitude, longitude and address.
	 */
	public interface OnPlaceChoosedListener {
		void OnClick(String name, double lat, double lon, String addr);
	}

}
