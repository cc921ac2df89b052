/*
 * Runs a full-screen live panel that hosts a RuntimePanelFragment and feeds its grid board with
 * sensor, location and GPS data. Accelerometer and magnetic readings are combined into a rotation
 * matrix, remapped, smoothed and shifted by the display rotation before reaching the board, while
 * raw orientation events are passed straight through. Location updates arrive as local broadcasts,
 * are thinned when a fix barely moves, and are forwarded only when the navigation manager rates
 * them better than the current best fix. onResume registers sensors, the GPS status listener,
 * receivers, the wake lock and location-service updates, and onPause undoes them. Speech from the
 * fragment goes through doTTS, either to the TextToSpeech engine or, when the language is missing,
 * to streamed audio played on a background thread.
 */
package idv.xunqun.navier.v2;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.MockLocationGenerateTask;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.parts.NavigationGridBoard;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Panel activity for real time information.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class RunTimeActivity extends Activity implements
		RuntimePanelFragment.RtPanelFragmentHandler {
	/**
	 * Receives every touch from onTouchEvent, and its single-tap listener toggles the action bar.
	 */
	private GestureDetectorCompat _detector;
	private PreferencesHandler _settings;
	/**
	 * Window size for the azimuth moving average; getAverage wraps its write index at the literal
	 * 9, which matches this size of 10.
	 */
	private static final int _AVERAGE_NUM = 10;
	/**
	 * Number of consecutive near-duplicate location updates the receiver drops before it lets one
	 * through.
	 */
	private final int MaxFilterCount = 6;
	final int _matrix_size = 16;

	// moving average of the azimuth
	private int _averageCounting = 0;
	/**
	 * _averageIndex is the next ring slot to write, and _averageCounting is the number of filled
	 * slots, capped at 10.
	 */
	private int _averageIndex = 0;
	private int _preAverage = 0;
	private float[] _valuesToAverage = new float[_AVERAGE_NUM];

	// location filtering
	private Location mPrelocation;
	/**
	 * Counts the updates dropped in a row for falling inside the previous fix's accuracy radius;
	 * it resets to 0 whenever an update passes.
	 */
	private int mFilterCount = 0;

	/**
	 * Set in initView, either freshly added or found again after recreation; sensor, location, GPS
	 * and TTS callbacks all reach the board through its _gridBoard field.
	 */
	private RuntimePanelFragment _rtPanelFragment;
	private boolean _showingBack = false;
	private boolean mActionbarVisible;

	private MockLocationGenerateTask _mock;

	// handler
	private android.os.Handler _handler = new android.os.Handler();

	// Sensors
	private final SensorEventListener _sensorListener = new SensorEventListener() {
		final int matrix_size = 16;

		// r: to record rotation matrix, the first matrix is for local
		// coordinate, second is global coordinate
		float[] R = new float[matrix_size];
		float[] outR = new float[matrix_size];
		float[] I = new float[matrix_size];
		float[] values = new float[3];
		boolean isReady = false;

		// The latest accelerometer and magnetometer copies; both must be non-null before an
		// orientation is computed, and both are cleared afterwards, so each computation needs a
		// fresh pair.
		float[] mags = null;
		float[] accels = null;
		float[] orients = null;

		long lastAccelsTime;
		long lastMagsTime;
		long lastOrientsTime;

		DigitalAverage[] avg = { new DigitalAverage(), new DigitalAverage(),
				new DigitalAverage() };

		// Accelerometer and magnetometer events only store their values. Once both are present,
		// the method derives azimuth, pitch and roll in degrees and passes them to the board.
		// Orientation events are also forwarded as the raw event and kept in orients, which
		// decides which angle set the board receives.
		@Override
		public void onSensorChanged(SensorEvent event) {
			Sensor sensor = event.sensor;
			int sensorType = sensor.getType();

			switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				// Copied because the framework may reuse the event and its array for later
				// deliveries.
				accels = event.values.clone();
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				mags = event.values.clone();
				break;
			case Sensor.TYPE_ORIENTATION:
				orients = event.values.clone();
				try {
					// Any exception from the board is printed and swallowed so sensor delivery
					// continues.
					_rtPanelFragment._gridBoard.onSensorChangeHandler(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (mags == null || accels == null) {
				return;
			}

			// Load rotation matrix into R
			SensorManager.getRotationMatrix(R, null, accels, mags);
			// Remap to vertical device
			SensorManager.remapCoordinateSystem(R,
					SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
			// Return the orientation values
			SensorManager.getOrientation(outR, values);
			// getOrientation yields radians in the range -π..π, so the azimuth is converted to
			// degrees before averaging.
			values[0] = (float) Math.toDegrees(values[0]);
			// Moving average of the azimuth
			values[0] = getAverage(values[0]);

			// Adding 360 and taking the remainder maps -180..180 into 0..360; for example, -30
			// becomes 330.
			values[0] = (values[0] + 360) % 360;
			// After the 90 degree shift and the display offset, the result can leave 0..360; an
			// azimuth of 10 at ROTATION_0 gives -80, and at ROTATION_270 it gives 190.
			values[0] = values[0] - 90 + getOffset();
			values[1] = (float) Math.toDegrees(values[1]);
			values[1] = (values[1] + 360) % 360;
			values[2] = (float) Math.toDegrees(values[2]);
			values[2] = (values[2] + 360) % 360;

			try {
				// While the orientation sensor's roll is under 60 degrees in magnitude, or before
				// any orientation reading exists, the computed angles are used. At steeper roll,
				// such as 75, the raw orientation angles are sent instead, with only the azimuth
				// shifted by the display offset.
				if (orients == null || Math.abs(orients[2]) < 60) {
					_rtPanelFragment._gridBoard.onSensorChangeHandler(values);
				} else {
					// scale
					float[] shifted = orients.clone();
					shifted[0] = shifted[0] + getOffset();
					_rtPanelFragment._gridBoard.onSensorChangeHandler(shifted);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			accels = null;
			mags = null;

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		/**
		 * get the offset by current view orientation
		 * 
		 * @return
		 */
		private int getOffset() {
			// Runs on every computed orientation, so the display is queried on each sensor event.
			// The rotation constants map to 0, 90, 180 or 270 degrees, and any other value yields
			// 0.
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			int rotation = display.getRotation();
			int degrees = 0;

			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
			}
			return degrees;
		}
	};

	LocationManager _locationManager;
	public GPSStateListener _gpsStateListener;
	/**
	 * Elapsed-realtime stamp of the last forwarded location; the GPS listener treats the fix as
	 * current while this is under 3000 ms old.
	 */
	public long _LastLocationMillis;
	/**
	 * Set on the first fix, then re-evaluated on each satellite status event.
	 */
	public boolean _isGPSFix = false;

	private ActionBar _actionBar;
	/**
	 * Shared by playback threads and the completion callback; a waiting playback thread polls it
	 * every second until the previous clip clears it.
	 */
	private static volatile boolean _isPlayingSound = false;
	/**
	 * Replaced with a new player on each initHWSensor call, which happens on every onResume.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Best fix so far as judged by isBetterLocation, against which each incoming update is
	 * compared.
	 */
	public Location _currentBestLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runtime);
		_settings = new PreferencesHandler(this);

		// The wake lock and window attributes are prepared first; initValue and initView then
		// build the gesture detector, action bar and fragment, all of which onResume relies on.
		screenBrightSetting();
		initValue();
		initView(savedInstanceState);

		// Engine initialization completes asynchronously, so mTtsMissing stays false until onInit
		// has run.
		createTextToSpeech(this, Locale.getDefault());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches the activity after the detector has
		// seen it.
		this._detector.onTouchEvent(event);
		return true;
	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/*
		 * Toggle the action bar on a single tap.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap either hides the bar at once or shows it and starts a single-shot 5 s timer
			// that hides it. A timer from an earlier show keeps running, so a bar shown again can
			// be hidden sooner than 5 s.
			if (_actionBar.isShowing()) {

				_actionBar.hide();
			} else {

				_actionBar.show();

				// auto hide after five seconds
				new CountDownTimer(5000, 5000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						_actionBar.hide();

					}
				}.start();

			}
			return true;
		}

	}

	/**
	 * Stores the new azimuth in the ring buffer and returns the mean of the filled slots; the
	 * first call returns the value unchanged. If any adjacent pair differs by more than 180
	 * degrees, the readings straddle ±180, so positive entries are shifted down by 360 before
	 * summing. For example, 170 and -170 become -190 and -170, averaging -180 rather than 0. The
	 * shifted entries are written back into the buffer.
	 */
	private float getAverage(float value) {
		_averageCounting++;
		_valuesToAverage[_averageIndex] = value;
		_averageIndex++;
		if (_averageIndex > 9) {
			_averageIndex = 0;
		}
		if (_averageCounting > _AVERAGE_NUM) {
			_averageCounting = _AVERAGE_NUM;
		}

		float average;
		boolean isMiddleCross360 = false;
		float dif = 0;

		if (_averageCounting > 1) {

			// Pairs are compared in storage order, index 0 upward, not in arrival order.
			for (int i = 0; i < _averageCounting - 1; i++) {
				dif = _valuesToAverage[i] - _valuesToAverage[i + 1];
				if (Math.abs(dif) > 180) {
					isMiddleCross360 = true;
				}
			}
		} else {
			return value;
		}
		if (isMiddleCross360) {
			// shift positive values down by 360
			for (int i = 0; i < _averageCounting; i++) {
				if (_valuesToAverage[i] > 0) {
					_valuesToAverage[i] = _valuesToAverage[i] - 360;
				}
			}

			// averaging
			average = 0;
			for (int i = 0; i < _averageCounting; i++) {
				average = average + _valuesToAverage[i];
			}
			average = average / _averageCounting;

		} else {
			// averaging
			average = 0;
			for (int i = 0; i < _averageCounting; i++) {
				average = average + _valuesToAverage[i];
			}
			average = average / _averageCounting;
		}

		return average;
	}

	/**
	 * Called from each onResume. It dims the system bars, registers one listener for three sensors
	 * at game rate, attaches the GPS status listener and creates a fresh shared MediaPlayer.
	 * onPause removes the sensor and GPS listeners.
	 */
	public void initHWSensor() {
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor;
		sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		_sensorManager.registerListener(_sensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		_sensorManager.registerListener(_sensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		_sensorManager.registerListener(_sensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);

		_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		_gpsStateListener = new GPSStateListener();
		try {
			_locationManager.addGpsStatusListener(_gpsStateListener);
		} catch (UnsupportedOperationException e) {
			// GpsStatus is not served from Android 12 on
		}

		// Hardware volume keys now adjust the music stream, the same stream that online speech
		// playback uses.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		RunTimeActivity.mediaPlayer = new MediaPlayer();
	}

	private TextToSpeech _tts;
	protected boolean mTtsMissing = false;

	/**
	 * Create the TextToSpeech engine and flag whether the language is
	 * missing or not supported.
	 */
	public void createTextToSpeech(Context context, Locale locale) {
		// Runs once the engine is ready. On success, it checks the requested locale, or the
		// default when that is null. Missing data or no support sets mTtsMissing only when the
		// fragment's board is a NavigationGridBoard.
		_tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Locale myLocale;
					if (locale != null) {
						myLocale = locale;
					} else {
						myLocale = Locale.getDefault();
					}
					int result = _tts.isLanguageAvailable(myLocale);
					switch (result) {
					case TextToSpeech.LANG_MISSING_DATA:
						if (_rtPanelFragment._gridBoard instanceof NavigationGridBoard) {
							mTtsMissing = true;
						}
						break;
					case TextToSpeech.LANG_NOT_SUPPORTED: // not supported
						if (_rtPanelFragment._gridBoard instanceof NavigationGridBoard) {
							mTtsMissing = true;
						}
						break;
					}

				}

			}
		});

	}

	/**
	 * With voice guidance enabled, text is queued behind any current utterance on the local
	 * engine. If the language was marked missing, an online speech request is built from the
	 * default locale and the UTF-8 encoded text and streamed instead. With voice off nothing
	 * happens, and any exception is silently dropped.
	 */
	public void ttsSpeak(String string) {
		try {
			if (_settings.getPREF_NAVI_VOICE() && !mTtsMissing) {
				_tts.speak(string, TextToSpeech.QUEUE_ADD, null);
			} else if (_settings.getPREF_NAVI_VOICE() && mTtsMissing) {
				String TTS_URL = "http://translate.google.com/translate_tts?ie=utf-8";
				String PARAM_LOCALE = "&tl=" + Locale.getDefault();
				TTS_URL += PARAM_LOCALE;
				String PARAM_TEXT = "&q=" + URLEncoder.encode(string, "UTF-8");
				TTS_URL += PARAM_TEXT;
				playOlSound(TTS_URL);

			}
		} catch (Exception exc) {

		}
	}

	/**
	 * Play Online Sound
	 * 
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	private void playOlSound(final String url) {
		// Each call starts its own thread. The class-level lock lets only one thread at a time
		// wait and play, so clips play one after another, each waiting in 1 s steps while the flag
		// is true.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (RunTimeActivity.class) {
					if (_isPlayingSound) {
						while (_isPlayingSound) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						play();

					} else {
						play();
					}
				}

			}

			void play() {
				try {
					// Raised before preparing; cleared by the completion listener or by the
					// exception handler below.
					_isPlayingSound = true;
					// Returns the shared player to idle so a new data source can be set after an
					// earlier clip.
					mediaPlayer.reset();
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									_isPlayingSound = false;
								}
							});
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(url);
					// Blocks this background thread while the stream is fetched and buffered.
					mediaPlayer.prepare();

					mediaPlayer.start();

				} catch (Exception exc) {
					exc.printStackTrace();
					_isPlayingSound = false;
				}
			}
		});
		thread.start();

	}

	/**
	 * Request Agps data.
	 */
	@SuppressWarnings("deprecation")
	public void onRequestAgps() {
		// Clears the gps provider's assisted aiding data, then asks it to inject fresh XTRA and
		// time data, all with an empty extras bundle, and confirms with a toast.
		Bundle extra = new Bundle();
		_locationManager.sendExtraCommand("gps", "delete_aiding_data", extra);

		_locationManager.sendExtraCommand("gps", "force_xtra_injection", extra);
		_locationManager.sendExtraCommand("gps", "force_time_injection", extra);
		Toast.makeText(this, this.getString(R.string.navierpanel_agps),
				Toast.LENGTH_SHORT).show();

	};

	private void screenLockSetting() throws Exception {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			// Forces landscape only when the preference is set; otherwise the requested
			// orientation is left unchanged.
			if (_settings.getPREF_LOCK_SCREEN_ORIENTATION()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

	}

	// settings
	PowerManager.WakeLock _wl;
	WindowManager.LayoutParams _layoutParams;
	SensorManager _sensorManager;

	private void screenBrightSetting() {
		// The full wake lock is created unacquired; onResume acquires it and onPause releases it
		// if held. The window attributes are kept so onResume can set brightness.
		_wl = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "TAG");
		_layoutParams = getWindow().getAttributes();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receivers are dropped first so no location broadcast reaches the board while the rest of
		// the teardown runs.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				_MessageReceiver);
		try {
			if (_tts != null && _tts.isSpeaking()) {
				_tts.stop();
			}

		} catch (Exception ee) {
		}

		{
			Utility.requestLocationServiceStop(this);
		}
		// Unregistering the one listener removes it from all three sensors at once.
		_sensorManager.unregisterListener(_sensorListener);
		try {
			_locationManager.removeGpsStatusListener(_gpsStateListener);
		} catch (UnsupportedOperationException e) {
			// GpsStatus is not served from Android 12 on
		}

		if (_wl != null && _wl.isHeld()) {
			_wl.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHWSensor();
		_actionBar.hide();

		LocalBroadcastManager.getInstance(this).registerReceiver(
				_MessageReceiver, new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				_MessageReceiver, new IntentFilter("EXTRA_ONPROVIDERDISABLEED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				_MessageReceiver, new IntentFilter("EXTRA_ONPROVIDERENABLED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				_MessageReceiver, new IntentFilter("EXTRA_ONSTATUSCHANGED"));

		// settings
		if (_wl == null) {
			screenBrightSetting();
		}
		_wl.acquire();

		try {
			screenLockSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sets full brightness for this window only; with the preference off, the window keeps its
		// current value.
		if (_settings.getPREF_BRIGHTNESS_SETTING()) {
			_layoutParams.screenBrightness = 1.0F;
			getWindow().setAttributes(_layoutParams);
		}

		{
			Utility.requestLocationServiceUpdate(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d("lifecycle", "RuntimePanelFragment.onOptionsItemSelected()");
		// Handle item selection
		int id = item.getItemId();
		// Menu actions apply only while the fragment is resumed, and every item, even an unknown
		// one, is reported as handled.
		if (_rtPanelFragment.isResumed()) {
			if (id == R.id.doswitch) {
				_rtPanelFragment.onModeSwitch();
			} else if (id == R.id.speed) {
				_rtPanelFragment.onSpeedUnitChange();
			} else if (id == R.id.color) {
				_rtPanelFragment.onColorChange();
			} else if (id == R.id.grid) {
				_rtPanelFragment.onTogleGrid();
			} else if (item.getItemId() == android.R.id.home) {
				Intent it = new Intent(this, HomeActivity.class);
				startActivity(it);
			}
		}

		return true;
	}

	@Override
	protected void onDestroy() {

		try {
			_tts.shutdown();
			_tts = null;
		} catch (Exception ee) {
		}
		super.onDestroy();
	}

	private BroadcastReceiver _MessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until the fragment is attached; each action is then checked
			// by its own independent test.
			if (_rtPanelFragment.isAdded()) {
				if (intent.getAction().equals("EXTRA_ONLOCATIONCHANGE")) {
					Location location = intent
							.getParcelableExtra("location");

					// For example, a new fix 8 m from the previous one with 10 m accuracy is
					// dropped and the counter increments. After 6 such drops the 7th passes and
					// the counter resets, and any fix farther away than its accuracy also resets
					// it.
					if (mPrelocation != null) {
						double distance = location.distanceTo(mPrelocation);
						float accuracy = location.getAccuracy();
						if (distance < accuracy) {
							if (mFilterCount < MaxFilterCount) {
								mFilterCount++;
								// skip updates within the accuracy radius

								return;
							} else {
								mFilterCount = 0;
							}

						} else {
							mFilterCount = 0;
						}

					}
					// The reference point moves only for updates that pass the filter, even when
					// isBetterLocation later rejects them.
					mPrelocation = location;

					if (idv.xunqun.navier.NavigationManager.isBetterLocation(location,
							_currentBestLocation)) {
						_rtPanelFragment._gridBoard.onLocationChangeHandler(location);

						// The forwarded fix becomes the new best, and its time stamp feeds the GPS
						// listener's freshness test.
						_currentBestLocation = location;

						_LastLocationMillis = SystemClock.elapsedRealtime();
					}

				}
				if (intent.getAction().equals("EXTRA_ONPROVIDERDISABLEED")) {
					String provider = intent.getStringExtra("provider");
					_rtPanelFragment._gridBoard.onLocationProviderDisableHandle(provider);
				}
				if (intent.getAction().equals("EXTRA_ONPROVIDERENABLED")) {
					// nothing to do when a provider is enabled
				}
				if (intent.getAction().equals("EXTRA_ONSTATUSCHANGED")) {
					String provider = intent.getStringExtra("provider");
					// -1 when the broadcast carries no status extra.
					int status = intent.getIntExtra("status", -1);

					@SuppressWarnings("deprecation")
					Bundle extras = intent.getBundleExtra("extras");
					_rtPanelFragment._gridBoard.onLocationStatusChangeHandle(provider,
							status, extras);
				}

			}

		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.panel_menu, menu);

		return true;
	}

	private void initValue() {
		_detector = new GestureDetectorCompat(this, new MyGestureListener());
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
	}

	private void initView(Bundle savedInstanceState) {
		// Hide the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ActionBar
		_actionBar = getActionBar();

		_actionBar.setDisplayHomeAsUpEnabled(true);

		_actionBar.setDisplayShowTitleEnabled(false);
		_actionBar.setDisplayUseLogoEnabled(false);
		_actionBar.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.underline_in_black));
		_actionBar.setTitle("");

		// add Fragment
		if (savedInstanceState == null) {
			_rtPanelFragment = new RuntimePanelFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.container, _rtPanelFragment).commit();
		} else {
			_rtPanelFragment = (RuntimePanelFragment) getFragmentManager()
					.findFragmentById(R.id.container);
		}

	}

	private class GPSStateListener implements GpsStatus.Listener {

		@Override
		public void onGpsStatusChanged(int event) {
			GpsStatus status = null;
			switch (event) {
			// The first fix sets the flag. Each satellite status then re-evaluates it from the
			// time since the last forwarded location, so 2500 ms counts as fixed and 4000 ms does
			// not. Before any location has been forwarded, the flag is left as it was.
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				_isGPSFix = true;
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

				status = _locationManager.getGpsStatus(null);
				if (_currentBestLocation != null) {
					if (SystemClock.elapsedRealtime() - _LastLocationMillis < 3000) {
						_isGPSFix = true;
					} else {
						_isGPSFix = false;
					}
				}
				try {
					if (_isGPSFix) {
						_rtPanelFragment._gridBoard.onIsGPSFix(status, true);
					} else {
						_rtPanelFragment._gridBoard.onIsGPSFix(status, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}

	/**
	 * 
	 * a buffer for moving average
	 * 
	 */
	private class DigitalAverage {
		/**
		 * Five-slot ring whose average is taken over all five slots, including zeros not yet
		 * overwritten; the first call with 10 returns 2.
		 */
		final int history_len = 5;
		double[] mLocHistory = new double[history_len];
		int mLocPos = 0;
		float preAvg = 0;

		float average(double input) {
			float average = 0;
			double accumulate = 0;
			mLocHistory[mLocPos] = input;
			mLocPos = mLocPos + 1;

			if (mLocPos > mLocHistory.length - 1) {
				mLocPos = 0;

			}
			// the average of history
			for (double his : mLocHistory) {
				average = (float) (average + his);
			}
			average = average / mLocHistory.length;

			for (int i = 0; i < mLocHistory.length; i++) {
				accumulate = accumulate
						+ (mLocHistory[i] - average)
						* (mLocHistory[i] - average);
			}
			accumulate = Math.sqrt(accumulate / mLocHistory.length);

			return average;
		}

	}

	/**
	 * implement RTPanelFragment interface to get TTS handler
	 */
	@Override
	public void doTTS(String string) {
		// Delegates to ttsSpeak, so fragment speech follows the voice preference and the
		// missing-language fallback.
		ttsSpeak(string);
	}
}
