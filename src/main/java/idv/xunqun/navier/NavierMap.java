/*
 * Shows a map on which the user picks a navigation destination and then hands that destination,
 * plus the current position, to the activity that starts navigation. onCreate reads an optional
 * layout extra, starts LocationService, builds the map and its overlays, and restores state kept
 * across a configuration change. It then wires the buttons and checks network and location
 * settings, showing a wait dialog until the first fix arrives. Fixes come in as
 * "EXTRA_ONLOCATIONCHANGE" local broadcasts, listened for only between onResume and onPause; they
 * fill currentBestLocation, which most buttons need. A map tap goes through involkOnTap to a
 * GeocodingTask, whose result shows an address banner; clicking the banner calls startNavigation.
 */
package idv.xunqun.navier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.http.GeocodingTask;
import idv.xunqun.navier.utils.Utility;

import java.util.HashMap;
import java.util.List;

public class NavierMap extends MapActivity implements
		GeocodingTask.GeocodingTaskHandler {
	/**
	 * Despite the name this is in milliseconds; the countdown uses it as both its total time and
	 * its tick interval, so it finishes 7 seconds after starting.
	 */
	public final static int DEFALUT_POSITIONING_SEC = 7000; // milliseconds
	private final static int DEFAULT_ZOOM_LEVEL = 13;
	/**
	 * Compared with differences of Location.getTime(), which are in milliseconds, so 1000 * 60 * 2
	 * = 120000 ms.
	 */
	private final static int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Ids passed to showDialog and handled by onCreateDialog.
	 */
	private final static int DIALOG_NO_DESTINATION = 0;
	private final static int DIALOG_START_NAVIGATION = 1;
	private final static int DIALOG_CHECK_SENSOR = 2;
	/**
	 * The map view's own overlay list, so adding to it changes what the map draws.
	 */
	public List<Overlay> mapOverlays = null;
	public MapView mapView;
	MapController mapcontroler; // use for setZoom and Animate moving
	public Drawable drawable_2;
	public MyLocationOverlay curLocOverlay; // used GPS Overlay / ZoomButtom /
											// Current Location
	public static final String EXTRA_LAYOUT = "layout";
	/**
	 * Optional serializable layout from the launching intent; every activity started here gets it
	 * again under EXTRA_LAYOUT when it is set.
	 */
	private LayoutItem mLayout = null;
	OnTapOverlay onTapOverlay; // Overlay to perform Taping for
								// destination

	private PowerManager.WakeLock _wl;

	/* Button on the map */
	private ImageButton btn_des;
	private ImageButton btn_focus;
	private ImageButton btn_history;
	private ImageButton btn_favorite;
	private ImageButton btn_search;
	private ImageButton btn_voiceRecognition;

	/* Views */
	RelativeLayout addressLayout;
	private ProgressDialog wait_geocoding_dialog;
	/**
	 * Wait dialog for the first position fix; dismissed either by the countdown's onFinish or by
	 * the first location broadcast.
	 */
	private ProgressDialog pdialog;

	/* Services */
	ConnectivityManager mConnManager;

	/* Database */
	private SQLiteDatabase db;
	MyDBOpenHelper helper;

	/* search */
	private EditText et_searchtext;

	/* Data */
	private boolean isPositioned = false;
	/**
	 * Null until the first broadcast; the receiver replaces it with each broadcast fix without
	 * calling isBetterLocation.
	 */
	Location currentBestLocation;
	public boolean isFixOnMyLocation = true;
	/**
	 * True once the user has tapped a destination; the destination button uses it to choose
	 * between a dialog and panning the map.
	 */
	public boolean isTapDestination = false;
	GeoPoint destination;

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		Intent it = this.getIntent();
		if (it.hasExtra(EXTRA_LAYOUT)) {
			mLayout = (LayoutItem) it.getSerializableExtra(EXTRA_LAYOUT);
		}
		
		setContentView(R.layout.navi_map);
		// Only creates the wake lock; it is acquired in onResume and released in onPause.
		screenBrightSetting();

		Intent intent = new Intent(this, LocationService.class);
		intent.setAction("startListening");
		startService(intent);

		HashMap data;
		// Holds the map built by onRetainNonConfigurationInstance after a configuration change,
		// and is null on a fresh start.
		data = (HashMap) getLastNonConfigurationInstance();

		// Must run before the restore below, because it creates the onTapOverlay whose tapped
		// point is copied into.
		initMap();
		if (data != null) {
			destination = (GeoPoint) data.get("destination");
			isFixOnMyLocation = (Boolean) data.get("isFixOnMyLocation");
			isTapDestination = (Boolean) data.get("isTapDestination");
			// The retained overlay was built with the previous activity instance, so only its
			// tapped point is carried over into the new overlay.
			onTapOverlay.tapedGeopoint = ((OnTapOverlay) data.get("onTapOverlay")).tapedGeopoint;
		}
		// Added after curLocOverlay, so it comes later in the overlay list than the location
		// overlay.
		mapOverlays.add(onTapOverlay);
		initBtn();

		try {
			// Any exception from the settings check is dropped so the map still opens.
			checkInternetAndGPSSettings();
		} catch (Exception ex) {
		}

	} // End of onCreate

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is built once per id by the activity's managed dialogs and then reused on
		// later showDialog calls.
		final AlertDialog.Builder builder;
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NO_DESTINATION:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.naviermap_destnotset))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.naviernaviconfigure_ok), null);
			dialog = builder.create();
			break;
		case DIALOG_START_NAVIGATION:
			builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.naviermap_startnav))
					.setCancelable(false)
					.setPositiveButton(
							"Let's go",
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									startNavigation();
								}
							}
							)
					.setNegativeButton(
							getString(R.string.naviernaviconfigure_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The flag is cleared on a worker thread, and the overlay
									// change is posted through btn_des so it runs on the UI
									// thread.
									new Thread(new Runnable() {
										public void run() {
											isTapDestination = false;
											btn_des.post(new Runnable() {
												public void run() {
													onTapOverlay
															.dismissTapedPoint();
												}
											});
										}

									}).start();

								}
							});
			dialog = builder.create();
			break;
		} // End of switch
		return dialog;
	} // End of onCreateDialog

	private void screenBrightSetting() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A screen-bright wake lock keeps the screen on and bright while it is held.
		this._wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"My Tag");
	}

	/**
	 * Runs two independent checks, so the network dialog and a location dialog can both appear.
	 * With neither GPS nor network location enabled it offers the settings screen. Otherwise it
	 * shows the wait dialog with a timeout, and if only network location is on it also suggests
	 * enabling GPS.
	 */
	private void checkInternetAndGPSSettings() throws Exception {

		// Check Internet Connection
		AlertDialog.Builder builder;
		AlertDialog alert;
		// startNavigation reads this field later, so it relies on this assignment having happened.
		mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnManager.getActiveNetworkInfo() == null) {

			builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.naviermap_connection))
					.setCancelable(true)
					.setPositiveButton(
							getString(R.string.naviernaviconfigure_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent it = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(it);
									dialog.cancel();
								}
							})
					.setNegativeButton(
							getString(R.string.naviernaviconfigure_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			alert = builder.create();
			alert.show();
		} // End of check internet

		// Check GPS Setting
		builder = new AlertDialog.Builder(this);
		if (!LocationService.locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !LocationService.locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			builder.setMessage(
					"It is necessary to turn on location services when using Navier! Do you want to configure your location service settings now?")
					.setCancelable(true)
					.setPositiveButton(
							getString(R.string.naviernaviconfigure_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent it = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(it);
									dialog.cancel();
								}
							})
					.setNegativeButton(
							getString(R.string.naviernaviconfigure_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			alert = builder.create();
			alert.show();
		} else {

			// The first ProgressDialog is replaced at once by the one ProgressDialog.show creates
			// and displays.
			pdialog = new ProgressDialog(this);
			pdialog = ProgressDialog.show(this, "",
					getString(R.string.naviermap_waitposition), false);
			new CountDownTimer(DEFALUT_POSITIONING_SEC,
					DEFALUT_POSITIONING_SEC) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					// If no broadcast has arrived within 7000 ms, the dialog is dismissed and a
					// position-failure toast is shown; otherwise the receiver has already
					// dismissed it.
					if (!isPositioned) {
						try {
							pdialog.dismiss();
							Context context = getApplicationContext();
							CharSequence text = getString(R.string.naviersearchresult_positionfail);
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(context, text,
									duration);
							toast.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}.start();

			// if gps is not enabled but network is, show alert dialogue
			if (!LocationService.locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& LocationService.locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				builder.setMessage(getString(R.string.naviermap_gpsnotenable))
						.setCancelable(true)
						.setPositiveButton(
								getString(R.string.naviernaviconfigure_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent it = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(it);
										dialog.cancel();
									}
								})
						.setNegativeButton(
								getString(R.string.naviernaviconfigure_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				alert = builder.create();
				alert.show();
			}
		}
	} // End of check GPS Setting

	/**
	 * Makes a new helper on each call and closes any open database before opening a writable one;
	 * an SQLException is printed and db keeps its previous reference.
	 */
	private void initDB() {
		try {
			helper = new MyDBOpenHelper(this, null);
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			db = helper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks, in order, network, then a position fix, showing a long toast for the first one that
	 * fails. Otherwise it sends the destination and current place to CusDialog_DesInfo. Example:
	 * latitudeE6 25033000 / 1000000.0 gives 25.033 degrees.
	 */
	private void startNavigation() {
		Context context = getApplicationContext();

		if (mConnManager.getActiveNetworkInfo() == null) {
			CharSequence text = getResources().getText(
					R.string.naviermap_connection);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);

			toast.show();

		} else if (currentBestLocation == null) {
			CharSequence text = getResources().getText(
					R.string.naviermap_gpsnotenable);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);

			toast.show();

		} else {
			Intent it = new Intent(NavierMap.this,
					CusDialog_DesInfo.class);

			Place place = new Place(getString(R.string.naviermap_placename),
					"");
			place.latitude = destination.getLatitudeE6() / 1000000.0;
			place.longitude = destination.getLongitudeE6() / 1000000.0;
			it.putExtra("dest", place);

			Place curPlace = new Place("Current Place", "");
			curPlace.latitude = currentBestLocation.getLatitude();
			curPlace.longitude = currentBestLocation.getLongitude();
			it.putExtra("curr", curPlace);
			if(mLayout != null){
				it.putExtra(EXTRA_LAYOUT, mLayout);
			}
			startActivity(it);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// These keys must match the ones onCreate reads back from getLastNonConfigurationInstance.
		final HashMap data = new HashMap();
		data.put("destination", destination);
		data.put("isFixOnMyLocation", isFixOnMyLocation);
		data.put("isTapDestination", isTapDestination);
		// The whole overlay is kept, but onCreate reads only its tapedGeopoint.
		data.put("onTapOverlay", onTapOverlay);

		return data;
	}

	private void initBtn() {

		/* Destination Clicked */
		btn_des = (ImageButton) findViewById(R.id.imageButton1);
		OnClickListener btn_des_listener = new OnClickListener() {
			public void onClick(View arg0) {
				// Without a tapped destination it shows the "not set" dialog; otherwise it pans
				// the map to the destination.
				if (isTapDestination == false) {
					showDialog(DIALOG_NO_DESTINATION);
				} else {
					mapcontroler.animateTo(destination);
				}
			}
		};
		btn_des.setOnClickListener(btn_des_listener);

		/* Button to focus on current position */
		btn_focus = (ImageButton) this.findViewById(R.id.imageButton2);
		btn_focus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This static flag makes later location broadcasts keep recentring the map; the
				// thread only posts the pan back to the UI thread.
				OnTapOverlay.isFocusCurrentPosition = true;
				Thread t = new Thread(new Runnable() {
					public void run() {
						btn_focus.post(new Runnable() {
							public void run() {
								if (currentBestLocation != null) {

									// Degrees become microdegrees for GeoPoint, e.g. 25.033 * 1E6
									// = 25033000, truncated by the int cast.
									mapcontroler
											.animateTo(new GeoPoint(
													(int) (currentBestLocation
															.getLatitude() * 1E6),
													(int) (currentBestLocation
															.getLongitude() * 1E6)));
								}
							}
						});
					}
				});
				t.start();
			}
		});

		/* History Button */
		btn_history = (ImageButton) this.findViewById(R.id.imageButton3);
		btn_history.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Nothing happens before a fix exists; history and favorite open the same dialog
				// and differ only in the "type" extra.
				if (currentBestLocation != null) {
					Intent it = new Intent(NavierMap.this,
							CusDialog_DesHistory.class);
					it.putExtra("type", CusDialog_DesHistory.INTENT_TYPE_HISTORY);

					Place curPlace = new Place("Current Place", "");
					curPlace.latitude = currentBestLocation.getLatitude();
					curPlace.longitude = currentBestLocation.getLongitude();
					it.putExtra("currlocation", curPlace);
					if(mLayout != null){
						it.putExtra(EXTRA_LAYOUT, mLayout);
					}
					startActivity(it);
				}
			}

		});
		/* Favorite button */
		btn_favorite = (ImageButton) this.findViewById(R.id.imageButton6);
		btn_favorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (currentBestLocation != null) {
					Intent it = new Intent(NavierMap.this,
							CusDialog_DesHistory.class);
					it.putExtra("type", CusDialog_DesHistory.INTENT_TYPE_FAVORITE);

					Place curPlace = new Place("Current Place", "");
					curPlace.latitude = currentBestLocation.getLatitude();
					curPlace.longitude = currentBestLocation.getLongitude();
					it.putExtra("currlocation", curPlace);
					if(mLayout != null){
						it.putExtra(EXTRA_LAYOUT, mLayout);
					}
					startActivity(it);
				}
			}

		});

		/* Search Button */
		btn_search = (ImageButton) this.findViewById(R.id.search);
		btn_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Fires an implicit action only for non-empty text, and searches around the
				// visible map centre rather than the current position.
				Intent it = new Intent(
						"idv.xunqun.navior.LOCALSEARCH");
				Log.d("mine", et_searchtext.getText().toString());
				if (et_searchtext.getText().toString().length() > 0) {
					it.putExtra("keyword", et_searchtext.getText().toString());
					GeoPoint c = mapView.getMapCenter();
					// Microdegrees are turned back into degrees as doubles, e.g. 25033000 / 1E6 =
					// 25.033.
					it.putExtra("latitude", c.getLatitudeE6() / 1E6);
					it.putExtra("longitude", c.getLongitudeE6() / 1E6);
					if(mLayout != null){
						it.putExtra(EXTRA_LAYOUT, mLayout);
					}
					startActivity(it);
				}

			}

		});
		/* Search edit text */
		et_searchtext = (EditText) this.findViewById(R.id.searchtext);
		et_searchtext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.d("mine", "actionid: " + actionId);
						// IME_NULL covers the enter key and IME_ACTION_DONE covers the keyboard's
						// done action. Unlike the button, this path also needs a fix and otherwise
						// toasts.
						if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
							Intent it = new Intent(
									"idv.xunqun.navior.LOCALSEARCH");
							Log.d("mine", et_searchtext.getText().toString());
							if (et_searchtext.getText().toString().length() > 0
									&& currentBestLocation != null) {
								it.putExtra("keyword", et_searchtext.getText()
										.toString());
								GeoPoint c = mapView.getMapCenter();
								it.putExtra("latitude", c.getLatitudeE6() / 1E6);
								it.putExtra("longitude",
										c.getLongitudeE6() / 1E6);
								if(mLayout != null){
									it.putExtra(EXTRA_LAYOUT, mLayout);
								}
								startActivity(it);
							}

							if (currentBestLocation == null) {
								Toast toast = Toast.makeText(NavierMap.this,
										getString(R.string.naviersearchresult_positionfail),
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}

						// Returning false leaves the event unconsumed, so the default editor
						// handling still runs.
						return false;
					}

				});

		/* Voice recognition */
		btn_voiceRecognition = (ImageButton) this
				.findViewById(R.id.voice_recognition);
		btn_voiceRecognition.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Voice search is sent the current position rather than the map centre, so it
				// needs a fix first.
				if (currentBestLocation != null) {
					Intent it = new Intent(
							"idv.xunqun.navior.NAVVOICERECOGNITION");
					it.putExtra("latitude", currentBestLocation.getLatitude());
					it.putExtra("longitude", currentBestLocation.getLongitude());
					if(mLayout != null){
						it.putExtra(EXTRA_LAYOUT, mLayout);
					}
					startActivity(it);
				} else {
					Toast toast = Toast.makeText(NavierMap.this,
							getString(R.string.naviersearchresult_positionfail),
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}

		});
	}

	/**
	 * Records the tapped point as the destination and starts reverse geocoding; the result comes
	 * back through onGeocodingComplete.
	 */
	public void involkOnTap(GeoPoint p) {
		destination = p;
		isTapDestination = true;
		new GeocodingTask(NavierMap.this, destination).execute();
	}

	public void involkOntouch() {
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setLongClickable(true);

		/** map overlay */
		mapOverlays = mapView.getOverlays();
		mapcontroler = mapView.getController();
		mapcontroler.setZoom(DEFAULT_ZOOM_LEVEL);
		drawable_2 = this.getResources().getDrawable(R.drawable.flag);

		// Overlay for my current location
		curLocOverlay = new MyLocationOverlay(this, mapView);

		// Overlay for tap on the screen and get geopoint
		onTapOverlay = new OnTapOverlay(this);

		// Only the location overlay is added here; onTapOverlay is added in onCreate after state
		// is restored.
		mapOverlays.add(curLocOverlay);

		curLocOverlay.enableMyLocation();
	}

	/**
	 * A first fix always wins, one over two minutes newer wins, and one over two minutes older
	 * loses. Between those, a more accurate fix wins, as does a newer one that is not less
	 * accurate. A newer fix from the same provider also wins if it is at most 200 m less accurate.
	 * Example: 30 s newer, accuracy 250 m against 20 m, gives a delta of 230 > 200, so it is
	 * rejected.
	 */
	protected static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean locationSelect = false;

		if (currentBestLocation == null) {
			locationSelect = true;

		} else {
			// Check whether the new location is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				locationSelect = true;
				// If the new location is more than two minutes older (suppose
				// it's cache), it must be worse
			} else if (isSignificantlyOlder) {
				locationSelect = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());

				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					locationSelect = true;
				} else if (isNewer && !isLessAccurate) {
					locationSelect = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					locationSelect = true;
				}
			}
		}
		return locationSelect;
	}

	/**
	 * Null-aware equality: two null providers count as the same.
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	protected void onPause() { // Stop services when exit the activity
		// Undoes onResume: overlays stop, the receiver is unregistered, the wake lock taken in
		// onResume is released, and the location service is asked to stop.
		super.onPause();
		curLocOverlay.disableMyLocation();
		curLocOverlay.disableCompass();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_MessageReceiver);
		_wl.release();
		// Any exception from closing is printed and dropped so the rest of onPause still runs.
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utility.requestLocationServiceStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(_MessageReceiver,
			      new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
		

		/* Resume services */
		curLocOverlay.enableMyLocation();
		curLocOverlay.enableCompass();
		// Hiding and then showing the map view forces it to be laid out and drawn again.
		mapView.setVisibility(View.GONE);
		mapView.setVisibility(View.VISIBLE);
		Utility.requestLocationServiceUpdate(this);

		// Acquired on each resume and released on each pause, so the calls stay paired.
		_wl.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause has already tried to close the database; any exception here is printed and
		// dropped.
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method: showLocation
	 * 
	 * @param loc
	 */
	private void showLocation(Location loc) {
		// Converts degrees to microdegrees and pans only while the focus flag is set.
		int latE6 = (int) (loc.getLatitude() * 1E6);
		int lngE6 = (int) (loc.getLongitude() * 1E6);

		if (OnTapOverlay.isFocusCurrentPosition) {
			mapcontroler.animateTo(new GeoPoint(latE6, lngE6));
		}
	}

	/**
	 * Method:set view on the screen to show address(including button)
	 * 
	 * @param s
	 */
	private void showAddress(final String s) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The banner is inflated once and reused for later addresses; clicking it starts
		// navigation.
		if (addressLayout == null) {
			addressLayout = (RelativeLayout) inflater.inflate(
					R.layout.destination_banner, null);
			OnClickListener addressLayout_listener = new OnClickListener() {
				public void onClick(View v) {

					startNavigation();

				}
			};
			addressLayout.setOnClickListener(addressLayout_listener);
		}

		final RelativeLayout mapwrapper = (RelativeLayout) findViewById(R.id.maperapper);

		// The view change runs from the wrapper's message queue instead of directly inside this
		// call.
		mapwrapper
				.post(new ShowAddressRunnable(mapwrapper, addressLayout, s));
	}

	private class ShowAddressRunnable implements Runnable {
		private String _s;
		private RelativeLayout _address;
		private RelativeLayout _main;

		public ShowAddressRunnable(RelativeLayout main,
				RelativeLayout address, String s) {
			_main = main;
			_address = address;
			_s = s;
		}

		public void run() {
			// Removing first lets the same banner be added again; adding a view that already has a
			// parent throws, while removing a view that is not a child does nothing.
			_main.removeView(_address);
			TextView textView_address = (TextView) _address
					.findViewById(R.id.textView_address);
			textView_address.setText(_s);
			_main.addView(_address);

		}
	}

	/**
	 * On success the address banner is shown; on failure a short search-failure toast is shown
	 * instead.
	 */
	public void onGeocodingComplete(boolean isGeocodeSuccess, String addr) {

		if (isGeocodeSuccess) {
			showAddress(addr);
		} else {
			Context context = this;
			CharSequence text = getString(R.string.naviersearchresult_searchfail);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}

	/**
	 * Shows the sensor-check dialog before running and dismisses it afterwards; doInBackground
	 * does no work and returns null.
	 */
	private class CheckSensorTask extends AsyncTask {

		public CheckSensorTask() {

		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_CHECK_SENSOR);
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissDialog(DIALOG_CHECK_SENSOR);
		}

		@Override
		protected Object doInBackground(Object... curr) {

			return null;
		}

	}

	/**
	 * Registered in onResume for "EXTRA_ONLOCATIONCHANGE" local broadcasts, which carry a Location
	 * under the "location" extra.
	 */
	private BroadcastReceiver _MessageReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	          if(intent.getAction().equals("EXTRA_ONLOCATIONCHANGE")) {
	              
	              // pdialog is only created when a location provider was enabled, so failures
	              // while dismissing it are ignored.
	              if (!isPositioned) {
	      		  	try {
	      		  		pdialog.dismiss();
	      		  	} catch (Exception e) {
	      		  	}
	      		  	isPositioned = true;
	      		}

	      		 Location location= intent.getParcelableExtra("location");
	      		  	
	      		// Recentres on each fix while the focus flag is set.
	      		if (OnTapOverlay.isFocusCurrentPosition) {
	      			mapcontroler.animateTo(new GeoPoint(
	      					(int) (location.getLatitude() * 1E6),
	      					(int) (location.getLongitude() * 1E6)));
	      		}
	      		// Stored unconditionally, so the newest broadcast always becomes the current
	      		// location.
	      		currentBestLocation = location;
	              
	          }
	      }
	  };
} // End of Activity
