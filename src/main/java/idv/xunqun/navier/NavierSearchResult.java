/*
 * An Android map screen that runs a local place search for a keyword near a point passed in its
 * Intent. It shows each result as a card in a ViewFlipper and as a marker on a MapView. The user
 * can page through the results, save the selected one as a favorite in SQLite, or send it to a
 * destination-info screen. HttpRequestTask fetches and parses JSON on a background thread into the
 * shared `list`, then posts ViewSettingRunnable so cards and map markers are built on the UI
 * thread. `_selected` indexes into `list` and moves with the flipper on arrow presses and flings,
 * while `db` is opened in onCreate, closed after each save and in onStop, and reopened on demand.
 */
package idv.xunqun.navier;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavierSearchResult extends MapActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Intent extra keys read in onCreate; latitude and longitude fall back to 0 when absent, and
	 * the keyword is passed through keywordCheck.
	 */
	public static final String EXTRA_LATITUDE = "latitude";
	public static final String EXTRA_LONGITUDE = "longitude";
	public static final String EXTRA_KEYWORD = "keyword";
	public static final String EXTRA_LAYOUT = "layout";

	/**
	 * Zoom level applied by showMap each time results are drawn on the map.
	 */
	static final int DEFAULT_ZOOM_LEVEL = 17;

	/**
	 * Id of the progress dialog, shared by onCreateDialog, HttpRequestTask and both search
	 * handlers.
	 */
	public static final int DIALOG_LOCAL_SEARCH = 1;

	/**
	 * Index into list of the result on screen; reset to 0 on each new search and wrapped at both
	 * ends when paging.
	 */
	private int _selected = 0;
	private LayoutItem _layout = null;
	/**
	 * Result list shared by the task, the buttons, the gesture handler and the overlay;
	 * doInBackground replaces it with a new list for each search.
	 */
	private ArrayList<Place> list = new ArrayList<Place>();
	private MapView _mapview;
	private LocalSearchRequester requester;
	/**
	 * Origin taken from the Intent; used for every distance and as the "Current Place" sent to
	 * navigation, even when later searches are centred on the map instead.
	 */
	private Latlng _curr;
	private String _keyword;
	private GestureDetector mGestureDetector;
	/**
	 * Created in screenBrightSetting, acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock _wl;
	private ImageButton _vBtnFav, _vBtnNav, _vBtnToLeft, _vBtnToRight,
			_vBtnSearch;
	private RelativeLayout _contentWraper;
	private EditText _vEtKeyword;
	private ViewFlipper _vFlipper;

	private Display _display;
	private int _vScreenWidth, _vScreenHeight;

	ConnectivityManager mConnManager;

	/**
	 * Only creates the wake lock, so it must run in onCreate before onResume calls acquire on it.
	 */
	private void screenBrightSetting() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		_wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
	}

	// ********************************************************
	// start HTTP request Task
	// ********************************************************
	private class HttpRequestTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Raw response text; null means the request returned nothing, which onPostExecute reports
		 * with a toast, while JSON errors are only logged.
		 */
		private String _result;
		/**
		 * Shadows the activity field: the origin for this one request, which may be the map centre
		 * rather than the Intent's point.
		 */
		private Latlng _curr;
		private String _keyword;

		public HttpRequestTask(Latlng curr, String keyword) {
			_curr = curr;
			_keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOCAL_SEARCH);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any exception from dismissing the dialog is ignored so the failure toast can still
			// be shown.
			try {
				dismissDialog(DIALOG_LOCAL_SEARCH);
			} catch (Exception e) {
			}
			if (_result == null) {
				Toast.makeText(
						NavierSearchResult.this,
						getString(R.string.naviersearchresult_searchfail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Runs on the background thread; the requester is kept in the activity field.
			requester = new LocalSearchRequester(_curr, _keyword);
			_result = requester.sendRequest();
			String s = _result;

			try {
				if (s == null)
					return null;

				// Assigned before parsing, so after a JSON error the field holds the places parsed
				// up to that point.
				list = new ArrayList<Place>();
				int x = 0;

				JSONObject obj = requester.string2Object(_result);
				JSONArray array;

				// Expected shape is responseData.results, with each entry holding lat, lng, title,
				// addressLines and an optional phoneNumbers array.
				JSONObject responseDataobj = obj.getJSONObject("responseData");
				array = responseDataobj.getJSONArray("results");
				x = array.length();

				for (int i = 0; i < x; i++) {
					obj = (JSONObject) array.get(i);
					Place p = new Place();
					p.latitude = Double.parseDouble(obj.getString("lat"));
					p.longitude = Double.parseDouble(obj.getString("lng"));
					// Titles may carry HTML markup; fromHtml turns them into plain text.
					p.name = android.text.Html.fromHtml(obj.getString("title"))
							.toString();
					p.address = obj.getJSONArray("addressLines").getString(0);
					p.timestamp = java.lang.System.currentTimeMillis();

					// Fingerprint is the concatenated timestamp, latitude and longitude, e.g.
					// 1000, 25.5, 121.5 gives "100025.5121.5".
					p.fingerprint = java.lang.String.valueOf(p.timestamp)
							+ java.lang.String.valueOf(p.latitude)
							+ java.lang.String.valueOf(p.longitude);
					// For phoneNumbers
					if (obj.isNull("phoneNumbers") == false) {
						JSONArray arrphone = null;

						arrphone = obj.getJSONArray("phoneNumbers");
						for (int j = 0; j < arrphone.length(); j++) {
							JSONObject phoneobj = arrphone.getJSONObject(j);
							Place.PhoneNumber phone = new Place.PhoneNumber();
							// An empty type string is shown as "Tel".
							phone.type = phoneobj.getString("type").equals("") ? "Tel"
									: phoneobj.getString("type");
							phone.number = phoneobj.getString("number");

							p.phoneNumbers.add(phone);
						}
					}
					list.add(p);
				}
				// View changes must run on the UI thread, so the finished list is posted to the
				// flipper's queue; after a JSON error nothing is posted.
				_vFlipper.post(new NavierSearchResult.ViewSettingRunnable(list));
				return null;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	};

	// end.......HTTP Task
	// ----------------

	// ********************************************************
	// Methods
	// ********************************************************
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs the normal dispatch to views and then to onTouchEvent; its result is
		// discarded and the event always counts as handled.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);

		// initView must come before the search starts, because ViewSettingRunnable uses _vFlipper
		// and _mapview.
		initView();
		initDB();

		screenBrightSetting();

		mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		mGestureDetector = new GestureDetector(this);

		Intent it = getIntent();

		_keyword = it.getStringExtra(EXTRA_KEYWORD);
		_keyword = keywordCheck(_keyword);

		double lat = it.getDoubleExtra(EXTRA_LATITUDE, 0);
		double lng = it.getDoubleExtra(EXTRA_LONGITUDE, 0);
		_curr = new Latlng(lat, lng);
		// "layout" is the same key as EXTRA_LAYOUT.
		if (it.hasExtra("layout")) {
			_layout = (LayoutItem) it.getSerializableExtra(EXTRA_LAYOUT);
		}

		// The first search uses the origin from the Intent.
		new HttpRequestTask(_curr, _keyword).execute(new Object());
	}

	public void startNavigation(Intent it) {
		// A null active network means no connection, so a toast is shown instead of starting the
		// activity.
		NetworkInfo networkinfo = mConnManager.getActiveNetworkInfo();

		if (networkinfo == null) {
			CharSequence text = getResources().getText(
					R.string.naviermap_connection);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(NavierSearchResult.this, text,
					duration);
			toast.show();
		} else {
			startActivity(it);
		}

	}

	private void initView() {
		// Set screen size value
		_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = _display.getWidth();
		int height = _display.getHeight();
		_vScreenHeight = height;
		_vScreenWidth = width;

		_vBtnToLeft = (ImageButton) findViewById(R.id.btn_toleft);
		_vBtnToRight = (ImageButton) findViewById(R.id.btn_toright);

		// Bottom buttons
		_vBtnSearch = (ImageButton) findViewById(R.id.btn2_search);
		_vEtKeyword = (EditText) findViewById(R.id.keyword);
		_vBtnNav = (ImageButton) findViewById(R.id.btn2_nav);
		_vBtnFav = (ImageButton) findViewById(R.id.btn2_fav);

		_contentWraper = (RelativeLayout) findViewById(R.id.content_wraper);

		_vBtnFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				store2db();
			}
		});

		_vBtnNav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent it = new Intent(NavierSearchResult.this,
							CusDialog_DesInfo.class);
					// list.get throws when there are no results; the catch below reports that as
					// nothing selected.
					it.putExtra("dest", list.get(_selected));
					// The origin is sent as a Place built from _curr.
					Place curPlace = new Place("Current Place", "");
					curPlace.latitude = _curr.getLat();
					curPlace.longitude = _curr.getLng();
					it.putExtra("curr", curPlace);
					if (_layout != null) {
						it.putExtra(EXTRA_LAYOUT, _layout);
					}
					startNavigation(it);
				} catch (Exception e) {
					Toast.makeText(NavierSearchResult.this,
							getString(R.string.naviersearchresult_noselected),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		_vBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_keyword = keywordCheck(_vEtKeyword.getText().toString());
				// A keyword that is empty after conversion does nothing; the try block is the body
				// of this if.
				if(!_keyword.equals(""))
				try {
					showDialog(DIALOG_LOCAL_SEARCH);
					// Old results, cards and overlays are cleared before the task refills them.
					list.clear();
					_selected = 0;
					_vFlipper.removeAllViews();
					_mapview.getOverlays().clear();
					// New searches centre on the current map view, converted from microdegrees,
					// e.g. 25033964 / 1E6 = 25.033964.
					GeoPoint point = _mapview.getMapCenter();
					new HttpRequestTask(new Latlng(point.getLatitudeE6() / 1E6,
							point.getLongitudeE6() / 1E6), _keyword)
							.execute(new Object());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_vBtnToLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (list.size() > 0) {
					// Right-side animations are set only for this backward step, then put back to
					// the left-side ones used by showNext.
					_vFlipper.setInAnimation(getApplicationContext(),
							R.anim.push_right_in);
					_vFlipper.setOutAnimation(getApplicationContext(),
							R.anim.push_right_out);
					_vFlipper.showPrevious();
					_vFlipper.setInAnimation(getApplicationContext(),
							R.anim.push_left_in);
					_vFlipper.setOutAnimation(getApplicationContext(),
							R.anim.push_left_out);

					// Backward wrap keeps the index in step with the flipper, e.g. with 5 results
					// index 0 becomes 4.
					if ((_selected - 1) < 0)
						_selected = list.size() - 1;
					else
						_selected--;

					Latlng start = new Latlng(_curr.getLat(), _curr.getLng());
					Latlng end = new Latlng(list.get(_selected).latitude,
							list.get(_selected).longitude);

					_mapview.getController().animateTo(
							new GeoPoint((int) (list.get(_selected).latitude * 1E6),
									(int) (list.get(_selected).longitude * 1E6)));
				}
			}
		});

		_vBtnToRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (list.size() > 0) {
					// ViewFlipper wraps from its last child to its first, and the index below
					// wraps the same way, from size-1 to 0.
					_vFlipper.showNext();
					// next

					if ((_selected + 1) >= list.size())
						_selected = 0;
					else
						_selected++;

					Latlng start = new Latlng(_curr.getLat(), _curr.getLng());
					Latlng end = new Latlng(list.get(_selected).latitude,
							list.get(_selected).longitude);

					_mapview.getController().animateTo(
							new GeoPoint((int) (list.get(_selected).latitude * 1E6),
									(int) (list.get(_selected).longitude * 1E6)));
				}
			}
		});

		_vEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("mine", "actionid: " + actionId);
				// IME_NULL is what the Enter key on a hardware keyboard sends. Unlike the button,
				// this path searches even with an empty keyword. Returning false leaves default
				// handling in place.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
					try {
						_keyword = keywordCheck(_vEtKeyword.getText()
								.toString());

						if (list != null && list.size() > 0)
							list.clear();
						_selected = 0;
						_vFlipper.removeAllViews();
						_mapview.getOverlays().clear();
						GeoPoint point = _mapview.getMapCenter();
						new HttpRequestTask(new Latlng(point
								.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6), _keyword)
								.execute(new Object());
					} catch (Exception e) {
					}
				}
				return false;
			}
		});

		// Search result

		_vFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		_vFlipper.layout(_vBtnToLeft.getRight(), _vBtnToLeft.getTop(),
				_vBtnToRight.getLeft(), height);

		// Map

		_mapview = (MapView) findViewById(R.id.mapview1);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOCAL_SEARCH:
			// ProgressDialog.show already displays the dialog; it is indeterminate and cancelable
			// with the back key.
			dialog = ProgressDialog.show(this, "", getString(R.string.naviersearchresult_searchplace), true);
			dialog.setCancelable(true);

		}

		// Null for any other id.
		return dialog;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this override; no route is drawn on this map.
		return

		false;
	}

	/**
	 * Location.distanceBetween puts the distance in metres in result[0]; the rest of the array is
	 * ignored.
	 */
	public double distance(Latlng start, Latlng end) {
		float[] result = new float[2];
		Location.distanceBetween(start.getLat(), start.getLng(), end.getLat(),
				end.getLng(), result);
		return result[0];
	}

	MyDBOpenHelper helper;
	private SQLiteDatabase db;

	/**
	 * Adds a "new" sync row for a stored place. It reopens db if needed and closes it afterwards,
	 * so the caller's handle is closed on return.
	 */
	private void putSyncState(String id, String state, String fingerprint) {
		if (db == null || !db.isOpen())
			initDB();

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

		Utility.requestLocationServiceUpdate(this);
		// Paired with the release in onPause, so the screen stays bright only while the activity
		// is in the foreground.
		_wl.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.requestLocationServiceStop(this);
		_wl.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// db is closed here; store2db reopens it when the next save happens.
		db.close();
	}

	/**
	 * Keyword checking, if we have "space", then replace it with "+"
	 */
	private String keywordCheck(String k) {
		// "coffee shop" becomes "coffee+shop"; a null input throws NullPointerException.
		return k.replace(" ", "+");
	}

	/*
	 * Store the selected result into DB as a favorite
	 */
	private void store2db() {
		// db is closed after every save and in onStop, so it is reopened here.
		if (db.isOpen() == false)
			initDB();
		ContentValues values = new ContentValues();
		try {
			Place destination = list.get(_selected);
			// A new timestamp and fingerprint replace the ones set during parsing.
			destination.timestamp = java.lang.System.currentTimeMillis();
			destination.fingerprint = String.valueOf(destination.timestamp)
					+ String.valueOf(destination.latitude)
					+ String.valueOf(destination.longitude);
			destination.isFaverite = 1;

			values.put("place_name", destination.name);
			values.put("address", destination.address);
			values.put("description", destination.description);
			values.put("latitude", destination.latitude);
			values.put("longitude", destination.longitude);
			values.put("isfavorite", destination.isFaverite);
			values.put("timestamp", Double.valueOf(destination.timestamp));
			values.put("fingerprint", destination.fingerprint);
			// The row id returned by insert (-1 on error) is stored on the place and written to
			// the sync table.
			destination.id = db.insert("myplaces", null, values);
			Toast.makeText(NavierSearchResult.this,
					destination.name + getString(R.string.naviersearchresult_setfav),
					Toast.LENGTH_SHORT).show();
			destination.isStroed = true;
			// putSyncState closes db itself before returning.
			putSyncState(String.valueOf(destination.id), "new",
					destination.fingerprint);

			db.close();
		} catch (Exception e) {
			// Reached when no result is selected, e.g. an empty list makes list.get throw.
			Toast.makeText(NavierSearchResult.this,
					getString(R.string.naviersearchresult_noselected), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Handelling the string contained single quote to double quote for SQL
	 * purpose.
	 * 
	 * @param s
	 *            The contain which may has single quote.
	 * @return String itself if s is null string, or formated string which
	 *         replace the single quote int double quote.
	 */
	private String checkDbString(String s) {
		// Strips HTML, then doubles single quotes, e.g. "Joe's" gives "Joe''s"; null is returned
		// unchanged.
		String result;
		if (s == null)
			return s;

		result = "" + Html.fromHtml(s);
		result = result.replace("\'", "\'\'");
		return result;
	}

	private void initDB() {
		try {
			// A new helper is made on each call, and any open handle is closed before it is
			// replaced.
			helper = new MyDBOpenHelper(this, null);
			if (db != null && db.isOpen())
				db.close();
			db = helper.getWritableDatabase();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds an overlay with a marker for every place in list, centres the map on the first result
	 * and sets the zoom; with an empty list, list.get(0) throws.
	 */
	private void showMap() throws Exception {
		// Map overlay Initail

		Drawable drawable_search = this.getResources().getDrawable(
				R.drawable.location_marker);

		// Bounds are set from the drawable's own size so the overlay can draw it.
		drawable_search.setBounds(0, 0,
				drawable_search.getIntrinsicWidth(),
				drawable_search.getIntrinsicHeight());
		SearchResultOverlay overlay = new SearchResultOverlay(drawable_search);

		if (_mapview == null)
			_mapview = (MapView) findViewById(R.id.mapview1);
		_mapview.getOverlays().add(overlay);
		_mapview.getController().animateTo(
				new GeoPoint((int) (list.get(0).latitude * 1E6), (int) (list
						.get(0).longitude * 1E6)));
		_mapview.getController().setZoom(DEFAULT_ZOOM_LEVEL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the gesture detector, which calls back into
		// onFling.
		return mGestureDetector.onTouchEvent(event);
	}

	/*
	 * OnGestureListener Initial
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		// Returning true from onDown lets the detector keep tracking the gesture, which it needs
		// in order to report a fling.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// A swipe to the left (start x greater than end x) moves to the next result, a swipe
			// to the right moves back, and equal x is not handled.
			if (e1.getX() > e2.getX()) {
				_vFlipper.showNext();
				// next
				if ((_selected + 1) >= list.size())
					_selected = 0;
				else
					_selected++;
			} else if (e1.getX() < e2.getX()) {
				_vFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_right_in);
				_vFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_right_out);
				_vFlipper.showPrevious();
				_vFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_left_in);
				_vFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_left_out);
				// previous
				if ((_selected - 1) < 0)
					_selected = list.size() - 1;
				else
					_selected--;
			} else
				return false;

			Latlng start = new Latlng(_curr.getLat(), _curr.getLng());
			Latlng end = new Latlng(list.get(_selected).latitude,
					list.get(_selected).longitude);
			_mapview.getController().animateTo(
					new GeoPoint((int) (list.get(_selected).latitude * 1E6),
							(int) (list.get(_selected).longitude * 1E6)));

		} catch (Exception e) {
		}
		// Exceptions, such as index errors on an empty list, are ignored and the fling is still
		// reported as handled.
		return true;
	}

	public class SearchResultOverlay extends ItemizedOverlay {

		/**
		 * Marker items are built once in the constructor from the contents of list at that moment.
		 */
		private List<OverlayItem> location = new ArrayList<OverlayItem>();
		private Drawable marker;

		public SearchResultOverlay(Drawable defaultMarker) {
			super(defaultMarker);

			marker = defaultMarker;
			for (int i = 0; i < list.size(); i++) {
				Place place = list.get(i);

				GeoPoint point = new GeoPoint(
						(int) (place.latitude * 1E6),
						(int) (place.longitude * 1E6));
				location.add(new OverlayItem(point, place.name, place.address));
				// populate lets ItemizedOverlay read size and createItem again after each item is
				// added.
				populate();
			}
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// boundCenterBottom sets the marker's bounds so its bottom centre sits on the point.
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Called by populate for each index below size.
			return location.get(i);
		}

		@Override
		public int size() {
			return location.size();
		}
	}

	public class ViewSettingRunnable implements Runnable {
		ArrayList<Place> _list;

		public ViewSettingRunnable(ArrayList<Place> mlist) {
			// Keeps the reference it is given; the loop reads the places through this field.
			_list = mlist;
		}

		public void run() {
			LayoutInflater inflater;
			Context mContext;
			mContext = getApplicationContext();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < _list.size(); i++) {
				// One card is inflated per place and added to the flipper in list order.
				View layout = inflater.inflate(R.layout.searchresult_item,
						null);

				TextView vtitle = (TextView) layout.findViewById(R.id.title);
				// The title is limited to half the screen width minus 30 pixels.
				vtitle.setMaxWidth(_vScreenWidth / 2 - 30);

				TextView vaddress = (TextView) layout
						.findViewById(R.id.address);
				TextView vphone = (TextView) layout.findViewById(R.id.phone);
				TextView vdistance = (TextView) layout
						.findViewById(R.id.distance);
				TextView vnumbers = (TextView) layout.findViewById(R.id.number);

				Place obj = _list.get(i);

				vtitle.setText(Html.fromHtml(obj.name));

				// A title that wraps past two lines is cut to its first three characters.
				if (vtitle.getLineCount() > 2)
					vtitle.setText(Html.fromHtml(obj.name.substring(0, 3)));

				vaddress.setText(Html.fromHtml(obj.address));

				ArrayList<Place.PhoneNumber> phonelist = obj.phoneNumbers;

				if (phonelist != null) {
					String strPhone = "";
					for (int j = 0; j < phonelist.size(); j++) {

						Place.PhoneNumber phonemap = phonelist.get(j);

						// Builds lines such as "Tel: 555<br/>Fax: 556<br/>", which fromHtml shows
						// as separate lines.
						strPhone = strPhone + phonemap.type + ": "
								+ phonemap.number + "<br/>";
					}

					vphone.setText(Html.fromHtml(strPhone));
				}

				// Position label, e.g. "2/5" for the second of five results.
				vnumbers.setText((i + 1) + "/" + _list.size());

				// Get the distance
				Latlng start = new Latlng(_curr.getLat(), _curr.getLng());
				Latlng end = new Latlng(_list.get(i).latitude, _list.get(i).longitude);
				Double distance = distance(start, end);
				// Distance in metres with grouping and two decimals, e.g. 1234.5 shows as
				// "1,234.50 (M)" in a locale that groups with commas.
				vdistance.setText(String.format("%,.2f (M)", distance));

				_vFlipper.addView(layout);

				try {
					// Runs once per card, so each pass adds an overlay of all markers and
					// re-centres on the first result; its exceptions are ignored.
					showMap();
				} catch (Exception e) {
				}

			}

		}
	}
}
