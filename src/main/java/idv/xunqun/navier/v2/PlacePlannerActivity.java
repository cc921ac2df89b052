/*
 * Lets the user find a destination on a Google map and start navigation toward it. A destination
 * comes from a text or voice search, a saved-place dialog, or a long press on the map, and is
 * shown as map markers with matching pages in a swipeable pager. The "go" button on a page asks
 * DirectionTask for routes from the current position, lists them, and draws them on a second map.
 * "Start" on a route hands the raw route JSON, the waypoints and the current position to
 * RunTimeActivity, then records the destination in the "myplaces" and "syncstate" tables. Position
 * comes from a local broadcast registered in onResume and removed in onPause, with a timer
 * fallback to the map's own location fix.
 */
package idv.xunqun.navier.v2;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import idv.xunqun.navier.LocationService;
import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.Version;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.http.DirectionTask;
import idv.xunqun.navier.http.DirectionTask.DirectionTaskListener;
import idv.xunqun.navier.http.GeoCoderTask;
import idv.xunqun.navier.http.GeoCoderTask.GeoCoderTaskListener;
import idv.xunqun.navier.http.NavierAddress;
import idv.xunqun.navier.http.SearchPlacesTask;
import idv.xunqun.navier.http.SearchPlacesTask.SearchPlacesTaskHandler;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.DirectionRoute;
import idv.xunqun.navier.v2.content.Place;
import idv.xunqun.navier.v2.dialog.HelpDialog;
import idv.xunqun.navier.v2.dialog.PanelChooserDialog;
import idv.xunqun.navier.v2.dialog.PanelChooserDialog.OnPanelChooserListener;
import idv.xunqun.navier.v2.dialog.PlaceChooserDialog;
import idv.xunqun.navier.v2.dialog.PlaceChooserDialog.OnPlaceChoosedListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 這個畫面是可以更多選目的地
 * 
 */
public class PlacePlannerActivity extends FragmentActivity implements
		SearchPlacesTaskHandler, OnMarkerClickListener {

	static final String DRAGIMG_TAG = "drag_img";
	/**
	 * Passed to CountDownTimer as milliseconds, so the wait for a first position fix lasts 7
	 * seconds.
	 */
	public static final int DEFALUT_POSITIONING_SEC = 7000;

	public static final String EXTRA_LAYOUT = "layout";
	public static final String EXTRA_DESTINATION = "destination";

	private GoogleMap _map;
	private RelativeLayout _container;
	private EditText _searchTextView;
	private ImageView _searchButton;
	private ImageView _btnVoiceRecognition;
	private ProgressBar _searchProgress;
	private ImageButton _myloc;
	private ImageButton _places;

	private ViewPager _pager;
	private SlidePagerAdapter _pagerAdapter;
	/**
	 * Current search results, replaced wholesale by each search, saved-place pick or long press;
	 * pages and markers are built from it by index.
	 */
	private List<Place> mSearchResults;

	// Place List Fragement
	static PlanListFragment _planListFragment;
	private PlaceListFragment _placeListFragment;

	private PreferencesHandler mPref;

	private FrameLayout _dragArea;
	LocationListener _locationListener;

	private boolean _showingBack = false;
	private boolean _isMapAvailable = false;
	private PolylineOptions _polylineOptions;
	private Polyline _routePolygon;

	private int _markerResource = R.drawable.ic_place_pin;
	private FrameLayout mAdWrapperLayout;
	private AdView mAdView;

	/**
	 * Markers in the same order as mSearchResults, so index i in one matches index i in the other
	 * for moveToMarker and onMarkerClick.
	 */
	private ArrayList<Marker> _markerList;

	/**
	 * Raw JSON of the route whose "Start" was pressed; startNavigation forwards it under the
	 * "route" key and shows a "route not found" toast while it is null.
	 */
	private String _rowJsonResult = null;

	/**
	 * Set after the first broadcast fix centres the map, so later fixes do not move the camera
	 * again.
	 */
	private boolean isInitialPosition = false;
	private int mCount = 0;

	protected ArrayList<DirectionRoute> mRouteList;
	private Marker mLastMarker;
	private TextView vFrom;
	private TextView vTo;
	private LinearLayout vRouteFrame;
	private ListView vRouteList;
	private RouteListAdapter mRouteListAdapter;
	/**
	 * -1 means the user has not tapped a route row yet, in which case row 0 is shown as selected.
	 */
	protected int mSelectedRoute = -1;
	private GoogleMap vRouteMap;
	private ProgressBar vRouteProgress;
	private LinearLayout vPlanFrame;
	private Place mSelectedDest;

	private String mPlaceName;
	private ProgressDialog pdialog;
	/**
	 * Set by the first location broadcast; the positioning timer only falls back to the map's own
	 * fix or a failure toast while this is still false.
	 */
	private boolean isPositioned;
	private ConnectivityManager mConnManager;

	protected Location mLastLocation;
	/**
	 * Last broadcast location; the voice button, startNavigation and the nearest-result search use
	 * it when the map itself has no location.
	 */
	private Location currentBestLocation;

	/**
	 * Active only between onResume and onPause, when it is registered for the
	 * "EXTRA_ONLOCATIONCHANGE" action.
	 */
	private BroadcastReceiver _MessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("EXTRA_ONLOCATIONCHANGE")) {
				// On the first fix, the wait dialog from checkInternetAndGPSSettings is dismissed;
				// the try also covers the case where that dialog was never created.
				if (!isPositioned) {
					try {
						if (pdialog.isShowing()) {
							pdialog.dismiss();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					isPositioned = true;
				}

				mLastLocation = intent
						.getParcelableExtra("location");


				// The camera is moved once, at zoom 12, and only when the broadcast carried a
				// location and the map was created.
				if (!isInitialPosition && mLastLocation!=null && _map != null) {
					CameraPosition cameraPosition = CameraPosition
							.builder()
							.zoom(12.0f)
							.tilt(30.0f)
							.target(new LatLng(mLastLocation.getLatitude(),
									mLastLocation.getLongitude())).build();
					_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							mLastLocation.getLatitude(), mLastLocation
									.getLongitude()), 12.0f));
					isInitialPosition = true;
				}
				// Copied on every broadcast, so a broadcast without a "location" extra resets
				// currentBestLocation to null.
				currentBestLocation = mLastLocation;
			}
		}
	};

	private boolean _isPlaceStored = false;

	/**
	 * Order matters: initViews must create the map and pager before the settings check, because
	 * the timer started there calls initMap and reads _map.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPref = new PreferencesHandler(this);
		// Set up the content view
		setContentView(R.layout.activity_place_planner);
		initViews(savedInstanceState);
		// request location update
		Utility.requestLocationServiceUpdate(this);
		// check connectin
		try {
			// Any exception from the checks, for example from the static location manager, is
			// discarded, so the remaining checks are skipped without notice.
			checkInternetAndGPSSettings();

		} catch (Exception e) {
		}


		showIntro();
	}


	/**
	 * Phase values 1 and 2 match the literal case labels in onBackPressed; showPlanFrame sets
	 * PHASE_PLAN_LIST.
	 */
	private static int PHASE_INIT = 0;
	private static int PHASE_SEARCH_RESULT = 1;
	private static int PHASE_PLAN_LIST = 2;
	private static int PHASE_PLAN_MAP = 3;
	private int phase = PHASE_INIT;

	/**
	 * Back steps out one level at a time: from the route plan it hides the plan frame and returns
	 * to search results, then it clears the map and hides the pager, and only from the initial
	 * phase does it leave the activity.
	 */
	@Override
	public void onBackPressed() {
		switch (phase) {
		case 1:
			phase = PHASE_INIT;
			_map.clear();
			this.hidePager();
			break;
		case 2:
			phase = PHASE_SEARCH_RESULT;
			this.hidePlanFrame();
			break;
		default:
			super.onBackPressed();
		}
	}

	/**
	 * The help dialog appears once; the preference is cleared right after it is shown.
	 */
	private void showIntro() {
		if (mPref.getPREF_SHOWMAPINTRO()) {
			DialogFragment helpDialog = new HelpDialog();
			helpDialog.show(getFragmentManager(), null);
			mPref.setPREF_SHOWMAPINTRO(false);
		}
	}

	/**
	 * Runs three checks in order: no active network offers wireless settings, no location provider
	 * offers location settings, otherwise a wait dialog and a positioning timer start, with an
	 * extra GPS prompt when only the network provider is on.
	 */
	private void checkInternetAndGPSSettings() throws Exception {
		// Check Internet
		mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = mConnManager.getActiveNetworkInfo();
		// A null active network means no connection; only a dialog is shown and the method goes on
		// to the location checks.
		if (activeNetInfo == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.naviermap_connection))
					.setCancelable(true)
					.setPositiveButton(
							getString(R.string.naviernaviconfigure_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									Intent it = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(it);
									dialog.cancel();
								}
							})
					.setNegativeButton(
							getString(R.string.naviernaviconfigure_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
		}

		// check GPS location
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both providers off: only the settings prompt is shown and no wait dialog or timer is
		// started.
		if (!LocationService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !LocationService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			builder.setMessage(getString(R.string.naviermap_gpsnotenable))
					.setCancelable(true)
					.setPositiveButton(
							getString(R.string.naviernaviconfigure_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									Intent it = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(it);
									dialog.cancel();
								}
							})
					.setNegativeButton(
							getString(R.string.naviernaviconfigure_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();

		} else {
			// Show the waiting dialog
			ProgressDialog pd = new ProgressDialog(this);
			// Non-cancelable wait dialog; it is dismissed by the first location broadcast or by
			// the timer.
			pdialog = ProgressDialog
					.show(this, "",
							getString(R.string.naviermap_waitposition), false);

			// stop waiting for a position once the timeout has passed
			new CountDownTimer(DEFALUT_POSITIONING_SEC,
					DEFALUT_POSITIONING_SEC) {
				// The tick interval equals the total duration, so all the work happens in
				// onFinish.
				public void onTick(long millisUntilFinished) {
				}

				// After the timeout, the map is created if earlier attempts failed; if no
				// broadcast fix arrived, the map's own location fix is used instead, or a position
				// failure toast is shown.
				public void onFinish() {
					if (!_isMapAvailable) {
						_isMapAvailable = initMap();
					}

					if (!isPositioned) {

						// The map's own location can exist even when no broadcast came, so the
						// camera still centres at zoom 12.
						if (_isMapAvailable && _map.getMyLocation() != null) {
							if (pdialog.isShowing()) {
								pdialog.dismiss();
							}
							LatLng lastPosition = new LatLng(_map
									.getMyLocation().getLatitude(), _map
									.getMyLocation().getLongitude());

							_map.moveCamera(CameraUpdateFactory.newLatLngZoom(
									lastPosition, 12.0f));
						} else {
							try {
								pdialog.dismiss();
								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												getString(R.string.naviersearchresult_positionfail),
												Toast.LENGTH_SHORT);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}
			}.start();

			// check GPS enable
			if (!LocationService.locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& LocationService.locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

				// Reached when network positioning works but GPS is off, so the user is asked to
				// enable GPS while the wait dialog runs.
				builder.setMessage(getString(R.string.naviermap_gpsnotenable))
						.setCancelable(true)
						.setPositiveButton(
								getString(R.string.naviernaviconfigure_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										Intent it = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(it);
										dialog.cancel();
									}
								})
						.setNegativeButton(
								getString(R.string.naviernaviconfigure_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Wires every view once: map, buttons, search box, result pager, plan and route frames, route
	 * list and ad banner; several frames start hidden and are shown as the user moves through the
	 * phases.
	 */
	private void initViews(final Bundle savedInstanceState) {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The result may be false when the map fragment has no map yet; the positioning timer
		// retries it.
		_isMapAvailable = initMap();

		_myloc = (ImageButton) findViewById(R.id.myloc);
		_myloc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses only the broadcast location, so the button does nothing until the first fix
				// arrives.
				if (mLastLocation != null) {
					_map.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(mLastLocation.getLatitude(),
									mLastLocation.getLongitude()), 16));
				}
			}
		});

		_places = (ImageButton) findViewById(R.id.places);
		_places.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment dialog = new PlaceChooserDialog();
				((PlaceChooserDialog) dialog)
						.setOnPlaceChoosedListener(new OnPlaceChoosedListener() {

							@Override
							public void OnClick(String name, double lat,
									double lng, String addr) {
								// A chosen saved place becomes the only search result, so the
								// pager shows one page and the map one marker, as with a long
								// press.
								Place place = new Place();
								place.name = name;
								place.latitude = lat;
								place.longitude = lng;
								place.address = addr;
								if (mSearchResults != null) {
									mSearchResults.clear();
								} else {
									mSearchResults = new ArrayList<Place>();
								}
								mSearchResults.add(place);
								_pagerAdapter.notifyDataSetChanged();
								showResultToMap();
								showPager();
								_pager.setCurrentItem(0);
								_map.animateCamera(CameraUpdateFactory
										.newLatLngZoom(new LatLng(lat, lng), 12));
							}
						});
				dialog.show(getFragmentManager(), "");
			}
		});

		// Voice Recognition Button
		_btnVoiceRecognition = (ImageView) findViewById(R.id.voice);
		_btnVoiceRecognition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice search needs a position from either source, otherwise only a toast is
				// shown.
				if (currentBestLocation == null && _map.getMyLocation() == null) {
					Toast.makeText(
							PlacePlannerActivity.this,
							getString(R.string.naviersearchresult_positionfail),
							Toast.LENGTH_SHORT).show();
				} else {

					Intent it = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					it.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
							getClass().getPackage().getName());
					it.putExtra(RecognizerIntent.EXTRA_PROMPT,
							getString(R.string.naviervrecognition_vc));
					it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					it.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

					// Request code 123 is matched in onActivityResult; up to 5 matches are asked
					// for, but only the first one is used.
					startActivityForResult(it, 123);
				}

			}
		});
		// Register Drag Listeners
		_container = (RelativeLayout) findViewById(R.id.container);
		_container.setOnDragListener(new OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				return false;
			}
		});

		_searchTextView = (EditText) findViewById(R.id.search_text);
		_searchTextView.setOnDragListener(new OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Any drag event over the search box clears its text; returning false declines the
				// drag.
				_searchTextView.setText("");
				return false;
			}
		});
		// Only IME_ACTION_DONE searches, yet returning true consumes every editor action.
		_searchTextView.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// hide virtual keyboard on search
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);

					String name = _searchTextView.getText().toString();
					doSearch(name);
				}
				return true;
			}
		});

		_searchButton = (ImageView) findViewById(R.id.search_btn);
		_searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = _searchTextView.getText().toString();
				doSearch(name);
			}
		});
		_searchProgress = (ProgressBar) findViewById(R.id.searchProgress);
		// The search button and the progress bar take turns: exactly one of the two is visible.
		hideSeachProgreass();

		_pager = (ViewPager) findViewById(R.id.pager);
		_pagerAdapter = new SlidePagerAdapter();
		_pager.setAdapter(_pagerAdapter);

		_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Swiping or setting a page moves the camera to its marker and highlights it,
				// which keeps pager and map in step.
				moveToMarker(index);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Pager, plan frame and route frame start hidden; search results, the "go" button and the
		// direction callback reveal them.
		hidePager();

		// Plan List
		vPlanFrame = (LinearLayout) findViewById(R.id.plan_frame);
		hidePlanFrame();

		// Routes Frame
		vRouteFrame = (LinearLayout) findViewById(R.id.route_frame);
		vRouteProgress = (ProgressBar) findViewById(R.id.routeProgressBar);
		// Route Map
		vRouteMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.route_map)).getMap();
		vRouteMap.setMyLocationEnabled(true);

		// Leaves the route progress bar visible so it shows while routes load, until
		// showRouteFrame swaps them.
		hideRouteFrame();

		// Route Frame
		vFrom = (TextView) findViewById(R.id.from);
		vTo = (TextView) findViewById(R.id.to);

		vRouteList = (ListView) findViewById(R.id.routeList);
		mRouteListAdapter = new RouteListAdapter();
		vRouteList.setAdapter(mRouteListAdapter);

		// add AdView if it need
		addAdView();

		// Any GooglePlayServicesNotAvailableException is ignored, so the activity keeps running
		// without Maps being initialised.
		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
		}
	}

	/**
	 * Centres on result index at zoom 14, turns the previous highlight back into the red pin and
	 * gives the new marker the default pin at hue 330; index must be valid in both mSearchResults
	 * and _markerList.
	 */
	protected void moveToMarker(int index) {
		LatLng latlng = new LatLng(mSearchResults.get(index).latitude,
				mSearchResults.get(index).longitude);

		_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));

		if (mLastMarker != null) {
			try {
				mLastMarker.setIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_marker_pin_red));
			} catch (Exception e) {
			}
		}

		// Relies on _markerList having been built from the same list, in the same order, as the
		// pager pages.
		mLastMarker = _markerList.get(index);
		mLastMarker.setIcon(BitmapDescriptorFactory.defaultMarker(330));
		mLastMarker.setAnchor(0.5f, 1f);
	}

	/**
	 * Blank or whitespace-only text is ignored; the search runs around the current map camera
	 * target, and onSearchPlacesResult receives the result.
	 */
	private void doSearch(String name) {
		if (name.trim().length() > 0) {
			showSeachProgreass();
			SearchPlacesTask task = new SearchPlacesTask(this, name,
					getMapCenter());
			task.execute();
		}
	}

	private void hidePager() {
		_pager.setVisibility(View.GONE);
	}

	private void showPager() {
		_pager.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs the map's own location fix; without it only a toast appears and the phase stays
	 * unchanged.
	 */
	private void showPlanFrame(Place dest) {
		mSelectedDest = dest;

		vTo.setText(dest.name);
		Location currLocation = _map.getMyLocation();
		if (currLocation != null) {

			DirectionTask task = new DirectionTask(this,
					new DirectionTaskListener() {
						@Override
						public void onDirectionTaskComplete(Boolean ok,
								String jsonResult, String result) {
							// The route frame is revealed even when the request failed, in which
							// case the list keeps its previous routes.
							showRouteFrame();
							try {
								if (ok) {
									JSONObject json = new JSONObject(jsonResult);
									JSONArray routeArray = json
											.getJSONArray("routes");

									// Each element of the "routes" array becomes one
									// DirectionRoute, parsed from that element's JSON text.
									mRouteList = new ArrayList<DirectionRoute>();

									for (int i = 0; i < routeArray.length(); i++) {
										DirectionRoute route = new DirectionRoute();
										route.setJson(routeArray.getString(i)
												.toString());
										mRouteList.add(route);
									}

									// The list redraws from mRouteList, and route 0 is drawn as
									// the selected one, matching the row that is marked while
									// mSelectedRoute is -1.
									mRouteListAdapter.notifyDataSetChanged();

									// draw route to map
									if (mRouteList.size() > 0)
										drawRouteToRouteMap(0);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new Latlng(currLocation.getLatitude(), currLocation
							.getLongitude()), new Latlng(dest.latitude,
							dest.longitude));
			task.execute();

			// The phase and the plan frame change at once, before the asynchronous direction
			// result arrives.
			phase = PHASE_PLAN_LIST;
			vPlanFrame.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this,
					getString(R.string.naviersearchresult_positionfail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears the route map, draws every other route in gray and then the selected one in red, so
	 * the red line is added last and lies on top.
	 */
	protected void drawRouteToRouteMap(int selected) {
		vRouteMap.clear();
		// Draw all route
		for (int i = 0; i < mRouteList.size(); i++) {
			if (i != selected) {
				DirectionRoute route = mRouteList.get(i);
				PolylineOptions rectOptions = new PolylineOptions();
				rectOptions.color(Color.GRAY);
				for (Latlng geo : route._overview_polyline) {
					rectOptions.add(new LatLng(geo.getLat(), geo.getLng()));
				}
				vRouteMap.addPolyline(rectOptions);
			}
		}

		// Draw the choosed
		DirectionRoute route = mRouteList.get(selected);
		PolylineOptions rectOptions = new PolylineOptions();
		rectOptions.color(Color.RED);
		for (Latlng geo : route._overview_polyline) {
			rectOptions.add(new LatLng(geo.getLat(), geo.getLng()));
		}

		vRouteMap.addPolyline(rectOptions);

		// Fit To Bound
		LatLngBounds bynd = new LatLngBounds(new LatLng(
				route.bound_sw.latitude - 0.004, route.bound_sw.longitude
						- 0.004), new LatLng(route.bound_ne.latitude + 0.004,
				route.bound_ne.longitude + 0.004));

		if (vRouteMap.getMyLocation() != null) {
			vRouteMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(vRouteMap
					.getMyLocation().getLatitude(), vRouteMap.getMyLocation()
					.getLongitude())));
		}
		// The bounds pad the route's corners by 0.004 degrees, e.g. south-west (25.000, 121.500)
		// becomes (24.996, 121.496), with a 1 pixel edge; the earlier move to the user's position
		// only sets a starting point for the animation.
		vRouteMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bynd, 1));
		vRouteMap.setOnCameraChangeListener(null);
	}

	private void hidePlanFrame() {
		vPlanFrame.setVisibility(View.GONE);
	}

	/**
	 * Hiding the routes means showing the loading spinner in their place.
	 */
	private void hideRouteFrame() {
		vRouteProgress.setVisibility(View.VISIBLE);
		vRouteFrame.setVisibility(View.INVISIBLE);
	}

	private void showRouteFrame() {
		vRouteProgress.setVisibility(View.GONE);
		vRouteFrame.setVisibility(View.VISIBLE);

	}

	private void hideSeachProgreass() {
		_searchProgress.setVisibility(View.GONE);
		_searchButton.setVisibility(View.VISIBLE);
	}

	private void showSeachProgreass() {
		_searchProgress.setVisibility(View.VISIBLE);
		_searchButton.setVisibility(View.GONE);
	}

	/**
	 * The camera target, used as the search origin and as the fallback point for choosing the
	 * nearest result.
	 */
	private LatLng getMapCenter() {
		CameraPosition centerCamearaPosition = _map.getCameraPosition();
		return centerCamearaPosition.target;
	}

	/**
	 * Only the lite version gets a banner; otherwise mAdView and mAdWrapperLayout stay null, which
	 * destroyAdView and hideAdView guard against.
	 */
	private void addAdView() {
		// check if it is lite-version ot not
		if (Version.isLite(PlacePlannerActivity.this)) {
			// Add ad banner
			mAdView = new AdView(PlacePlannerActivity.this);
			mAdView.setBackgroundColor(Color.BLACK);
			mAdWrapperLayout = (FrameLayout) findViewById(R.id.admob);
			mAdWrapperLayout.addView(mAdView);

			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad.
			mAdView.loadAd(adRequest);
		}
	}

	private void destroyAdView() {
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	private void hideAdView() {
		if (Version.isLite(PlacePlannerActivity.this)) {
			mAdWrapperLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @return false when init failed
	 */
	private boolean initMap() {
		// Returns true only when the map fragment yields a map, and then wires marker clicks, the
		// hidden my-location layer and reverse geocoding on long press.
		boolean ret = false;
		_map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();
		if (_map != null) {
			_map.setOnMarkerClickListener(this);
			// Enable my location
			_map.setMyLocationEnabled(true);
			_map.getUiSettings().setMyLocationButtonEnabled(false);
			_map.setOnMapLongClickListener(new OnMapLongClickListener() {

				@Override
				public void onMapLongClick(final LatLng latLng) {
					// A long press shows the search spinner, so the search button stays hidden
					// until geocoding returns.
					showSeachProgreass();
					// Get address
					GeoCoderTask task = new GeoCoderTask(
							PlacePlannerActivity.this, latLng,
							new GeoCoderTaskListener() {

								@Override
								public void onFinish(NavierAddress addr) {
									hideSeachProgreass();
									if (addr != null
											&& PlacePlannerActivity.this != null) {

										Place place = new Place();
										// Null route or address parts become empty strings, so the
										// page and the saved record never hold null text.
										place.name = addr.route == null ? ""
												: addr.route;
										place.latitude = latLng.latitude;
										place.longitude = latLng.longitude;
										place.address = addr.address == null ? ""
												: addr.address;

										if (mSearchResults != null) {
											mSearchResults.clear();
										} else {
											mSearchResults = new ArrayList<Place>();
										}
										mSearchResults.add(place);
										_pagerAdapter.notifyDataSetChanged();
										showResultToMap();
										showPager();
										_pager.setCurrentItem(0);
										_map.animateCamera(CameraUpdateFactory
												.newLatLngZoom(new LatLng(
														latLng.latitude,
														latLng.longitude), 12));

									}
								}
							});

					task.execute();
				}
			});

			// The empty listener does nothing; positions reach this activity through the broadcast
			// receiver instead.
			_map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location location) {
				}
			});

			ret = true;
		}
		return ret;
	}

	/**
	 * Rebuilds every marker from mSearchResults, so markers and pages share one order; clearing
	 * the map also removes any drawn polyline.
	 */
	protected void showResultToMap() {
		_map.clear();
		if (_markerList != null) {
			_markerList.clear();
		} else {
			_markerList = new ArrayList<Marker>();
		}
		for (Place place : mSearchResults) {
			Marker marker = _map
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(place.latitude, place.longitude))
							.title(place.name)
							.draggable(false)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_marker_pin_red)));
			_markerList.add(marker);
		}
	}

	/**
	 * The map is cleared, and the old markers with it, before the next search result adds new
	 * ones.
	 */
	private void cleanSearchResult() {
		_markerList = new ArrayList<Marker>();
		_map.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The spinner is hidden for every returned activity result, whatever request it answers.
		hideSeachProgreass();
		// Fill the list view with the strings the recognizer thought it could
		// have heard
		if (requestCode == 123 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() > 0) {
				// Process result to querystring
				_searchTextView.setText(matches.get(0));
				this.doSearch(matches.get(0));
			}
		}
	}

	/**
	 * Registers the receiver and restarts location updates, which onPause stops, so fixes arrive
	 * only while the activity is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Register mMessageReceiver to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				_MessageReceiver,
				new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
		// request location update
		Utility.requestLocationServiceUpdate(this);
	}

	@Override
	public void onDestroy() {
		destroyAdView();
		super.onDestroy();
	}

	/**
	 * Closes the shared database, stops the location broadcasts and asks the location service to
	 * stop updating.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// close database
		MyDBOpenHelper.closeDb();
		LocalBroadcastManager.getInstance(PlacePlannerActivity.this)
				.unregisterReceiver(_MessageReceiver);
		Utility.requestLocationServiceStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_placeplanner, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, with no other effect.
		return true;
	}

	/**
	 * A tap on a marker turns the pager to the matching page, which runs moveToMarker; returning
	 * false keeps the map's default tap behaviour as well.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		for (int i = 0; i < _markerList.size(); i++) {
			if (marker.equals(_markerList.get(i))) {
				_pager.setCurrentItem(i, true);
				break;
			}
		}
		return false;
	}

	/**
	 * Drag shadow the same size as the view, held far below the shadow so the shadow floats above
	 * the finger.
	 */
	private class MyDragShadowBuilder extends View.DragShadowBuilder {

		View _view;

		public MyDragShadowBuilder(View v) {
			super(v);
			_view = v;
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			int width, height;
			width = _view.getWidth();
			height = _view.getHeight();
			size.set(width, height);
			// The touch point sits two view heights down, e.g. a 40x60 view gives touch (20, 120).
			touch.set(width / 2, height * 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {

			super.onDrawShadow(canvas);
		}
	}

	/**
	 * Lists mRouteList, one row per route, marks the selected one, and starts navigation from a
	 * row's "Start" button.
	 */
	private class RouteListAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public RouteListAdapter() {
		}

		@Override
		public int getCount() {
			// An empty list until the first direction result arrives.
			return mRouteList == null ? 0 : mRouteList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through convertView, so every field and both listeners are set again
		 * for each position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_navi_plan_item,
						null);
			}

			TextView duration = (TextView) convertView
					.findViewById(R.id.duration);
			TextView distance = (TextView) convertView
					.findViewById(R.id.distance);
			TextView summary = (TextView) convertView
					.findViewById(R.id.summary);
			ImageButton button = (ImageButton) convertView
					.findViewById(R.id.config);
			Button start = (Button) convertView.findViewById(R.id.start_navi);
			ImageButton vSelected = (ImageButton) convertView
					.findViewById(R.id.selected);

			// the first route counts as selected until the user picks one
			if ((mSelectedRoute == -1 && position == 0)
					|| mSelectedRoute == position) {
				vSelected.setVisibility(View.VISIBLE);
			} else {
				vSelected.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedRoute = position;
					// Invalidating redraws all rows, so the selected mark moves to the tapped row
					// while the map redraws with it in red.
					notifyDataSetInvalidated();
					drawRouteToRouteMap(position);
				}
			});

			// The font is loaded from assets each time a row is built.
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Black.ttf");
			start.setTypeface(font);
			start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONArray wayarray = new JSONArray();
						JSONObject wayobj = new JSONObject();
						wayobj.put("lat", mSelectedDest.latitude);
						wayobj.put("lng", mSelectedDest.longitude);
						wayarray.put(wayobj);
						// A new plan fragment replaces the static one and holds just the chosen
						// destination, which startNavigation and storeDestination2db then read.
						_planListFragment = new PlanListFragment();
						_planListFragment._placesAdaper._placeList.add(mSelectedDest);
						// The JSON stored is the one for this row's route, not necessarily the
						// route marked as selected.
						_rowJsonResult = mRouteList.get(position)._oriJsonString;
						startNavigation();
					} catch (Exception e) {
					}
				}
			});

			// _legList must hold at least one leg, or get(0) throws; duration and distance come
			// from the first leg only.
			DirectionRoute route = mRouteList.get(position);
			duration.setText(route._legList.get(0)._durationString);
			distance.setText(route._legList.get(0)._distanString);
			summary.setText(route.mSummary);

			return convertView;
		}
	}

	/*** Navigation ***/

	private boolean startNavigation() {
		// Returns true when it stops for a missing destination or after launching navigation, and
		// false when no route JSON exists.
		boolean cancel = false;
		// Must set destination
		if (_planListFragment._placesAdaper._placeList.size() == 0) {
			cancel = true;
			showAlert(getString(R.string.naviermap_destnotset));
		} else {
			// Cannot get route information
			if (_rowJsonResult == null) {
				cancel = false;
				Toast.makeText(this,
						getString(R.string.navierdesinfo_routenotfound),
						Toast.LENGTH_LONG).show();
			} else {
				// Without a layout extra the user picks a panel layout in a dialog, filtered with
				// 2; with one, the given layout is used and navigation starts at once.
				if (!getIntent().hasExtra(PlacePlannerActivity.EXTRA_LAYOUT)) {
					// Let User choose runtime panel layout
					DialogFragment selectDailog = new PanelChooserDialog();
					((PanelChooserDialog) selectDailog)
							.setOnPanelChooserListener(new OnPanelChooserListener() {

								@Override
								public void onPanelChoosed(
										LayoutItem panelLayout) {
									try {
										Intent it = new Intent(
												PlacePlannerActivity.this,
												RunTimeActivity.class);
										Bundle bun = new Bundle();
										bun.putSerializable(
												PlacePlannerActivity.EXTRA_LAYOUT,
												panelLayout);
										ArrayList<Latlng> geolist = new ArrayList<Latlng>();
										for (Place place : _planListFragment._placesAdaper._placeList) {
											geolist.add(new Latlng(
													place.latitude,
													place.longitude));
										}

										String waypoints = DirectionRoute
												.wayPointToJsonString(geolist);
										bun.putString("dest", waypoints);
										bun.putSerializable(
												"curr",
												new Latlng(_map
														.getMyLocation()
														.getLatitude(),
														_map.getMyLocation()
																.getLongitude()));
										bun.putString("route", _rowJsonResult);

										it.putExtras(bun);
										startActivity(it);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
					((PanelChooserDialog) selectDailog).setFilter(2);
					// Navigation starts only in the listener once a panel is picked; the map's own
					// location must exist then, otherwise the exception is printed and nothing
					// starts.
					selectDailog.show(getFragmentManager(), "");
				} else {
					if (currentBestLocation == null
							&& _map.getMyLocation() == null) {
						Toast.makeText(
								this,
								getString(R.string.naviersearchresult_positionfail),
								Toast.LENGTH_LONG).show();
					} else {

						Latlng curr;

						// The map's own location fix is preferred; the broadcast location is used
						// only when the map has none.
						if (_map.getMyLocation() == null) {
							curr = new Latlng(currentBestLocation.getLatitude(),
									currentBestLocation.getLongitude());
						} else {
							curr = new Latlng(_map.getMyLocation()
									.getLatitude(), _map.getMyLocation()
									.getLongitude());
						}

						try {
							Intent it = new Intent(PlacePlannerActivity.this,
									RunTimeActivity.class);
							Bundle bun = new Bundle();
							// The "layout" key equals EXTRA_LAYOUT, so RunTimeActivity gets the
							// layout under the same name on both branches.
							bun.putSerializable("layout", getIntent()
									.getSerializableExtra(EXTRA_LAYOUT));
							ArrayList<Latlng> geolist = new ArrayList<Latlng>();
							for (Place place : _planListFragment._placesAdaper._placeList) {
								geolist.add(new Latlng(place.latitude,
										place.longitude));
							}

							String waypoints = DirectionRoute
									.wayPointToJsonString(geolist);
							bun.putString("dest", waypoints);
							bun.putSerializable("curr", curr);
							bun.putString("route", _rowJsonResult);

							it.putExtras(bun);
							startActivity(it);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// store selected place to db
				storeDestination2db(0);
				// The destination is stored in both branches right after the dialog is shown or
				// the activity is started, whether or not a panel is later chosen.
				cancel = true;
			}
		}
		return cancel;
	}

	/**
	 * Stores or updates the last place in the plan list, then appends a sync row: a first store
	 * inserts a full record marked "new", a repeat updates name and timestamp marked "modified".
	 */
	private void storeDestination2db(int isFaverite) {
		SQLiteDatabase db = MyDBOpenHelper
				.getDb(PlacePlannerActivity.this);
		Place destPlace = _planListFragment._placesAdaper._placeList
				.get(_planListFragment._placesAdaper._placeList.size() - 1);
		ContentValues values = new ContentValues();
		// A first store sets the timestamp and a fingerprint built by joining the string forms of
		// timestamp, latitude and longitude.
		if (!destPlace.isStroed) {
			// write record to DB
			destPlace.timestamp = System.currentTimeMillis();
			destPlace.fingerprint = String.valueOf(destPlace.timestamp)
					+ String.valueOf(destPlace.latitude)
					+ String.valueOf(destPlace.longitude);
			values.put("place_name",
					destPlace.name);
			values.put("address",
					destPlace.address);
			values.put("description",
					destPlace.description);
			values.put("latitude",
					destPlace.latitude);
			values.put("longitude",
					destPlace.longitude);
			values.put("isfavorite",
					isFaverite);
			values.put("timestamp",
					destPlace.timestamp);
			values.put("fingerprint",
					destPlace.fingerprint);

			try {
				destPlace.id = db.insert(
						"myplaces", null,
						values);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String[] colum = { "_ID" };
			String[] args = {};
			// BigDecimal prints the double timestamp as plain digits, e.g. 1.5E12 becomes
			// 1500000000000, so the SQL comparison does not meet an exponent.
			String where = "timestamp" + " = "
					+ new BigDecimal(destPlace.timestamp);
			Cursor csr = db.query("myplaces",
					colum, where, args, "", "", "");

			// update exists item
			if (csr.getCount() > 0) {
				csr.moveToFirst();
				int id = csr.getInt(0);
				double timemillis = System.currentTimeMillis();
				destPlace.timestamp = timemillis;
				values.put("place_name",
						destPlace.name);
				values.put("timestamp",
						timemillis);

				try {
					db.update("myplaces",
							values, "_ID" + "=?",
							new String[] { Integer.toString(id) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			csr.close();
		}

		// put to sync table
		String syncState;
		// The sync row uses the id from the insert, or the id already held by the place on a
		// repeat store.
		if (!destPlace.isStroed) {
			syncState = "new";
			putSyncState(String.valueOf(destPlace.id), syncState,
					destPlace.fingerprint);
		} else {
			syncState = "modified";
			putSyncState(String.valueOf(destPlace.id), syncState,
					destPlace.fingerprint);
		}
		// Marks the place so the next store for the same object takes the update path.
		destPlace.isStroed = true;
	}

	/**
	 * Appends one row to "syncstate" and closes the database handle obtained from the helper.
	 */
	private void putSyncState(String id, String state, String fingerprint) {
		SQLiteDatabase db = MyDBOpenHelper.getDb(this);
		ContentValues values = new ContentValues();
		values.put("place_id", id);
		values.put("sync_state", state);
		values.put("fingerprint", fingerprint);
		db.insert("syncstate", null, values);
		db.close();
	}

	@SuppressWarnings("deprecation")
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(
						getString(R.string.naviernaviconfigure_ok), null)
				.setIcon(getWallpaper());
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Appends the decoded points to _polylineOptions, which must already exist.
	 */
	private void addPolyLine(String polystring) {
		List<Latlng> polyList = Utility.decodePoly(polystring);
		for (Latlng p : polyList) {
			_polylineOptions.add(new LatLng(p.getLat(), p.getLng()));
		}
	}

	/**
	 * Builds one page per search result with name, address and a "go" button that opens the route
	 * plan for that result.
	 */
	private class SlidePagerAdapter extends PagerAdapter {

		/**
		 * Set by the "go" button to the result of that page and passed to showPlanFrame.
		 */
		protected Place mChoosedPlace;

		@Override
		public int getCount() {
			return mSearchResults == null ? 0 : mSearchResults.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Captured as final so the click listener opens the result of this page.
			final int index = position;
			Location currLocation = _map.getMyLocation();
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = inflater.inflate(R.layout.view_search_result_page, null);

			// name, address view
			TextView vName = (TextView) v.findViewById(R.id.name);
			TextView vAddr = (TextView) v.findViewById(R.id.addr);
			ImageButton vGo = (ImageButton) v.findViewById(R.id.go);
			// "go" needs a location fix inside showPlanFrame; otherwise it only shows a toast.
			vGo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mChoosedPlace = mSearchResults.get(index);
					showPlanFrame(mChoosedPlace);
				}
			});

			LatLng currLatLng = currLocation == null ? null : new LatLng(currLocation.getLatitude(),
					currLocation.getLongitude());

			Place p = mSearchResults.get(position);

			vName.setText(p.name);
			vAddr.setText(p.address);

			float[] result = new float[3];
			if (currLatLng != null) {
				Location.distanceBetween(currLatLng.latitude, currLatLng.longitude,
						p.latitude, p.longitude, result);
			}

			((ViewPager) collection).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, needed because the
			// result list is replaced wholesale.
			return POSITION_NONE;
		}

	}

	/**
	 * Shows the pager whether or not the search worked; on success it replaces the results, adds a
	 * red marker per place and animates to the one nearest the current position.
	 */
	@Override
	public void onSearchPlacesResult(Boolean ok, ArrayList<Place> locations) {
		hideSeachProgreass();
		showPager();
		if (ok) {
			_searchTextView.setText("");
			// The adapter reads mSearchResults directly, so the pages change as soon as it is
			// notified.
			mSearchResults = locations;
			_pagerAdapter.notifyDataSetChanged();

			if (locations.size() > 0) {
				// "{N}" in the message is replaced by the result count, e.g. 5 places give "5".
				Toast.makeText(
						this,
						getString(R.string.naviermap_nplacesfound).replace(
								"{N}", String.valueOf(locations.size())),
						Toast.LENGTH_LONG).show();
				// Put the markers to map
				cleanSearchResult();

				_markerList = new ArrayList<Marker>();

				for (Place p : locations) {
					MarkerOptions mo = new MarkerOptions()
							.position(new LatLng(p.latitude, p.longitude))
							.draggable(false)
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_marker_pin_red))
							.snippet(p.address)
							.title(p.name);
					Marker m = _map.addMarker(mo);
					_markerList.add(m);
				}

				// move camera
				if (locations.size() > 0) {

					Place nearestPoint = null;
					double minValue = 0;
					// no fix yet: nearest to the map centre, around which the search ran
					LatLng from = currentBestLocation == null ? getMapCenter() : new LatLng(
							currentBestLocation.getLatitude(), currentBestLocation.getLongitude());

					for (Place p : locations) {
						// Nearness is the sum of absolute degree differences, e.g. from (25.0,
						// 121.5), a place at (25.1, 121.5) scores 0.1 and one at (25.03, 121.56)
						// scores 0.09, so the second wins.
						double pValue = Math.abs(p.latitude
								- from.latitude)
								+ Math.abs(p.longitude
										- from.longitude);
						if (nearestPoint == null) {
							minValue = pValue;
							nearestPoint = p;
						} else {
							// Strict less-than keeps the earlier place on a tie.
							if (pValue < minValue) {
								nearestPoint = p;
								minValue = pValue;
							}
						}

					}

					CameraPosition cameraPosition = CameraPosition
							.builder()
							.zoom(12.0f)
							.tilt(0f)
							.target(new LatLng(nearestPoint.latitude,
									nearestPoint.longitude)).build();
					_map.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}

			} else {
				Toast.makeText(this,
						getString(R.string.naviersearchresult_searchfail),
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(this,
					getString(R.string.naviersearchresult_searchfail),
					Toast.LENGTH_SHORT).show();
		}
	}

}
