/*
 * Runs the driving panel screen. onCreate reads the destination, origin, raw route and layout JSON
 * from the launching intent, and the layout's type picks a navigation board or a dashboard board.
 * It then forwards location broadcasts, GPS status events and fused orientation readings to that
 * board. onResume registers sensors, the broadcast receiver, the wake lock, the brightness
 * override and location updates, and onPause undoes each of them. The board calls back through the
 * BaseNavierPanelContext getters and doTTS. doTTS speaks through text-to-speech only when the
 * voice preference is on. The compass heading comes from paired accelerometer and magnetic
 * readings, with the azimuth smoothed over the last ten values.
 */
package idv.xunqun.navier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.v2.parts.DashGridBoard;
import idv.xunqun.navier.v2.parts.GridBoard;
import idv.xunqun.navier.v2.parts.NavigationGridBoard;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.DirectionRoute;
import idv.xunqun.navier.v2.content.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to the grid board as its BaseNavierPanelContext. The activity's own onInit is empty
 * because createTextToSpeech supplies a separate anonymous init listener.
 */
public class NavierPanel extends Activity implements TextToSpeech.OnInitListener,BaseNavierPanelContext {

	public static final String NOTIFICATION_CLEAR_INTENT = "NOTIFICATION_CLEAR_INTENT";
	public static final float MaxStdDeviation = 1.0F;
	private TextToSpeech _tts;
	private final int TTS_CHECK_CODE = 1;
	
	/**
	 * Set only when both place extras are present; otherwise both stay null and getDestPlace and
	 * getCurrPlace return null.
	 */
	public Place _destination,_current;
	public String _raw_route;
	private GridBoard _gridBoard;
	private JSONObject _gridBoardLayout;
	/**
	 * Holds the layout JSON text read from a raw resource by initDefaultLayout. It is used only
	 * when the intent carries no layout extra.
	 */
	public String JSONOBJECT_DEFAULT_LAYOUT;
	
	

	private PreferencesHandler _settings;

	public static final String EXTRA_LAYOUT = "layout";
	public static final String EXTRA_PLACE_DISTINATION = "dest";
	public static final String EXTRA_PLACE_FROM = "curr";
	public static final String EXTRA_ROUTE = "route";

	//sensor related
	final int _matrix_size = 16;
	PowerManager.WakeLock _wl;	
	WindowManager.LayoutParams _layoutParams;
	SensorManager _sensorManager;

	//gps related
	LocationManager _locationManager;
	public GPSStateListener _gpsStateListener; 
	
	//gps related
	public Location _currentBestLocation;
	public long _LastLocationMillis;
	public boolean _isGPSFix = false;
	private ArrayList<HashMap<String, Object>> _colorList = new ArrayList<HashMap<String,Object>>();
	private SimpleAdapter _colorListAdapter;
	private boolean _dontTick = false;
	//used in thread sync
	public boolean _endAnim = false;
	public boolean _stopAnim = false;

	public NavierPanel() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//disable animation flag
		setIsEndAnimation(false);
		
		//get preference
		_settings = new PreferencesHandler(this);
		// Must run before the layout is parsed, because the fallback branch below parses
		// JSONOBJECT_DEFAULT_LAYOUT.
		initDefaultLayout();
		
		//set screen bright
		screenBrightSetting();
		// Reads _settings, so it depends on the preferences handler created just above.
		try {
			screenLockSetting();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
			
		
		Intent it = getIntent();
		// Both extras are required; if only one is present, neither place is read.
		if(it.hasExtra(EXTRA_PLACE_DISTINATION) && it.hasExtra(EXTRA_PLACE_FROM)){
			_destination = (Place)it.getSerializableExtra(EXTRA_PLACE_DISTINATION);
			_current = (Place)it.getSerializableExtra(EXTRA_PLACE_FROM);
		}
		if(getIntent().hasExtra(EXTRA_ROUTE)){
			_raw_route = getIntent().getStringExtra(EXTRA_ROUTE);
			
		}
		
		
		//inflate ui layout
		try {
			// If parsing fails or the "layout" or "type" keys are missing, the exception is only
			// printed and _gridBoard is left unset.
			if(getIntent().hasExtra(EXTRA_LAYOUT)){
				LayoutItem layout = (LayoutItem) getIntent().getSerializableExtra(EXTRA_LAYOUT);
					_gridBoardLayout = new JSONObject(layout.LAYOUT_JSONSTR);
			}else{
				_gridBoardLayout = new JSONObject(JSONOBJECT_DEFAULT_LAYOUT);
			}
			
			// Type 2 builds a NavigationGridBoard and any other value builds a DashGridBoard. The
			// board sets the screen content through MyGridViewHandler.onLayoutInflate.
			int type = _gridBoardLayout.getJSONObject("layout").getInt("type");
			if(type == 2){
				//inflate new navigation gridBoard
				_gridBoard = new NavigationGridBoard(this, this, _gridBoardLayout, new MyGridViewHandler());
			}else{
				_gridBoard = new DashGridBoard(this, this, _gridBoardLayout, new MyGridViewHandler());		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passes the default locale; the init listener falls back to the default again if the
		// locale is null.
		createTextToSpeech(this, Locale.getDefault());
		
		
		log_life("NavierPanel.onCreate()");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Board state is written into the bundle before the superclass saves its own state.
		_gridBoard.saveInstance(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The board restores only from a non-null bundle.
		if(savedInstanceState!=null){
			_gridBoard.restoreInstance(savedInstanceState);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//enable animation flag
		setIsStopAnimation(false);		

		//init hw sensor
		initHWSensor();
		_gridBoard.onResume();
		
		// Register _MessageReceiver to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(_MessageReceiver,new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(_MessageReceiver,new IntentFilter("EXTRA_ONPROVIDERDISABLEED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(_MessageReceiver,new IntentFilter("EXTRA_ONPROVIDERENABLED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(_MessageReceiver,new IntentFilter("EXTRA_ONSTATUSCHANGED"));
		
		// The wake lock is created in screenBrightSetting during onCreate and released again in
		// onPause, so acquire and release stay paired per resume.
		_wl.acquire();    
		
		// Forces full brightness only while the preference is on; onPause resets the override
		// under the same preference check.
		if(_settings.getPREF_BRIGHTNESS_SETTING()){
			_layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		    getWindow().setAttributes(_layoutParams);
		}		
		
		//start location updating service
		Utility.requestLocationServiceUpdate(this);

		log_life("NavierPanel.onResume()");
	}
	

	@Override
	protected void onPause() {
		super.onPause();
				
		//disable animation flag
		setIsStopAnimation(true);
		
		//remove receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_MessageReceiver);
		
		//pause gridBoard
		_gridBoard.onPause();
		
		if(_settings.getPREF_BRIGHTNESS_SETTING()){
			_layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
	        getWindow().setAttributes(_layoutParams);
		}
		
		// An exception from stopping speech or releasing the wake lock skips the rest of this
		// block, including the log line.
		try {
			
			if (null != _tts && _tts.isSpeaking())
			 _tts.stop();
			
			_wl.release();	
			log_life("NavierPanel.onPause()");
		} catch (Exception e) {
			// ignored if not init _tts
		}
		// _sensorManager and _gpsStateListener were assigned in initHWSensor during onResume, so
		// both are set by the time onPause runs.
		_sensorManager.unregisterListener(_sensorListener);
		try {
			_locationManager.removeGpsStatusListener(_gpsStateListener);
		} catch (UnsupportedOperationException e) {
			// GpsStatus is not served from Android 12 on
		}
		
		//pause location updating service
		Utility.requestLocationServiceStop(this);
	}
	
	
	@Override
	protected void onDestroy() {
		
		//enable animation flag
		setIsEndAnimation(true);
		
		// Nulling _tts makes later ttsSpeak calls throw, and ttsSpeak swallows that exception.
		try {
			_tts.shutdown();
			_tts = null;
		} catch (Exception e) {
			// ingored if not _tts
		}
		
		log_life("NavierPanel.onDestroy()");
		super.onDestroy();
	}

	

	/**
	 * setUp hardware sensor
	 */
	public void initHWSensor(){
		//Get accelerator Sensor
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Registers all three sensors on one listener at game rate; the listener tells their
		// events apart by sensor type.
		Sensor accel =null;
		accel = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		_sensorManager.registerListener(_sensorListener, accel,
				SensorManager.SENSOR_DELAY_GAME);
		//get magnetic Sensor
		Sensor mag=null;
		mag = _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		_sensorManager.registerListener(_sensorListener, mag,
				SensorManager.SENSOR_DELAY_GAME);
		//Get Orientation Sensor
		Sensor ori=null;
		// Orientation readings go straight to the board and are also kept for the tilt check in
		// the listener.
		ori = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		_sensorManager.registerListener(_sensorListener, ori,
				SensorManager.SENSOR_DELAY_GAME);
		

		_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// A new listener is made on each resume; onPause removes it from the location manager.
		_gpsStateListener = new GPSStateListener();
		try {
			_locationManager.addGpsStatusListener(_gpsStateListener);
		} catch (UnsupportedOperationException e) {
			// GpsStatus is not served from Android 12 on
		}
		
		//set default volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}



	private void screenLockSetting() throws Exception{
		//lock to landscape if os version is gingerbread or higher
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD && _settings.getPREF_LOCK_SCREEN_ORIENTATION()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	
	//beging text to speeches
	public void createTextToSpeech(Context context,final Locale locale) {
		// The three available results need no action. Missing data and an unsupported language
		// show a toast only when the board is a NavigationGridBoard.
		_tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Locale sys_locale = locale;
					if (locale == null)
						sys_locale = Locale.getDefault();

					int status_code = _tts.isLanguageAvailable(sys_locale);
					switch (status_code) {
					case TextToSpeech.LANG_AVAILABLE:
						break;
					case TextToSpeech.LANG_COUNTRY_AVAILABLE:
						break;
					case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
						break;
					case TextToSpeech.LANG_MISSING_DATA:
						// notify user that must download tts data for
						// functionality
						if(_gridBoard instanceof NavigationGridBoard)
						Toast.makeText(
								NavierPanel.this,
								getString(R.string.navierpanel_ttsdatamissing),
								Toast.LENGTH_SHORT).show();
						break;
					case TextToSpeech.LANG_NOT_SUPPORTED:
						// notify user that TTS does not support this
						// language.
						if(_gridBoard instanceof NavigationGridBoard)
						Toast.makeText(NavierPanel.this,
								getString(R.string.navierpanel_ttsnotsupport),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
			}
		});

	}
	
	//do text to speech
	public void ttsSpeak(String speakString){
		try {
			// QUEUE_ADD appends after any utterance already playing instead of cutting it off.
			if(_settings.getPREF_NAVI_VOICE())
				_tts.speak(speakString, TextToSpeech.QUEUE_ADD, null);
		} catch (Exception e) {
			//ignored if _tts is not created
		}
		
	}
	
	
	public void initDefaultLayout(){		
		JSONOBJECT_DEFAULT_LAYOUT = new Utility(this).getStringFromRaw(R.raw.navigation_classic);
	}

	
	
	
	private void screenBrightSetting() {
		// screen light setting and checking
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Only created here; it is acquired in onResume.
			_wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

			// Keeps the window's attribute object, so brightness edits in onResume and onPause
			// take effect through setAttributes.
			_layoutParams = getWindow().getAttributes();
	}


	@Override
	public void onInit(int status) {

	}



	//----------- Broadcast receiver objects ------------//

	private BroadcastReceiver _MessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				// A location is forwarded only if isBetterLocation prefers it over the current
				// best. The first location is compared against null because no best exists yet.
				if(intent.getAction().equals("EXTRA_ONLOCATIONCHANGE")){
					Location location = intent.getParcelableExtra("location");
					if(NavigationManager.isBetterLocation(location, _currentBestLocation)){
						_gridBoard.onLocationChangeHandler(location);		
						
						_currentBestLocation = location;
						_LastLocationMillis = SystemClock.elapsedRealtime();
					}
				}
				
				if(intent.getAction().equals("EXTRA_ONPROVIDERDISABLEED")){
					String provider = intent.getStringExtra("provider");
					_gridBoard.onLocationProviderDisableHandle(provider);
					
				}
				
				// This action is registered in onResume but nothing is done with it.
				if(intent.getAction().equals("EXTRA_ONPROVIDERENABLED")){
				}
				
				if(intent.getAction().equals("EXTRA_ONSTATUSCHANGED")){
					String provider = intent.getStringExtra("provider");
					// Status is -1 when the broadcast carries no status extra.
					int status  = intent.getIntExtra("status", -1);
					Bundle extra = intent.getBundleExtra("extras");
					
					_gridBoard.onLocationStatusChangeHandle(provider,status,extra);
				}
			
		}
	};
	
	
/**
	 * Gps state listener
	 */
	private class GPSStateListener implements GpsStatus.Listener {

		/**
		 * The first-fix event sets the flag. Each satellite status event then recomputes it from
		 * the age of the last accepted location and reports it to the board together with the
		 * satellite status.
		 */
		public void onGpsStatusChanged(int event) {
			switch (event) {
			// Get first mLocation
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				_isGPSFix = true;
				break;
				// The status of the satellite generated changes
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				GpsStatus gs = _locationManager.getGpsStatus(null);
				
				// if no mLocation arrived for 3000ms or more,
				// consider as out of fix, waiting for mLocation intent
				if(_currentBestLocation!=null){
					// For example, a location accepted 2500 ms ago keeps the fix, while one
					// accepted 3200 ms ago drops it. Before any location is accepted, the flag
					// keeps whatever value the first-fix event set.
					_isGPSFix = (SystemClock.elapsedRealtime()-_LastLocationMillis<3000)?true:false;
				}
				if(_isGPSFix){
					_gridBoard.onIsGPSFix(gs, true);
				}else{
					_gridBoard.onIsGPSFix(gs, false);
				}
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;

			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.panel_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Toggles between normal and HUD mode based on the board's current layout mode.
		if(id == R.id.doswitch){
			//switch ui mode
			int type = (_gridBoard._layout._mode == Layout.MODE_NORMAL) ?
					Layout.MODE_HUD:Layout.MODE_NORMAL;
			_gridBoard.modeSwitch(type);
			
		}
		
		if(id == R.id.speed){
			//km or mile
			int type = (_gridBoard.GLOBAL_SPEEDUNIT== 1) ?
					2:1;
			_gridBoard.onSpeedUnitChangeHandler(type);
		}
		
		if(id==R.id.color){
			// The string array needs at least eight entries, because setColorItem reads indexes 0
			// through 7.
			String [] colors = getResources().getStringArray(R.array.color_prompt);
			_colorListAdapter = new SimpleAdapter(this,_colorList,R.layout.color_list_item,
					new String[]{"name","type"},new int[]{R.id.colorname,R.id.colortype});
			setColorItem(colors);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.navierpanel_color));
			//set select color click listener
			builder.setAdapter(_colorListAdapter, new onColorClick(this,colors));	
		    AlertDialog alert = builder.create();
		    alert.show();
		}
		
		
		
		if(id==R.id.grid){
			// Only flips the board flag; nothing here asks the board to redraw.
			_gridBoard._showGrid = !_gridBoard._showGrid;
		}
		
		// Returns true for every item, including ones not handled above.
		return true;
	}
	
	/**
	 * Color events
	 *
	 */
	private class onColorClick implements DialogInterface.OnClickListener{
		Context context;
		String []colors;
		public onColorClick(Context c,String[] colors){
			context = c;
			this.colors = colors;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Positions 0 to 7 follow the same order as the rows built in setColorItem; any other
			// position leaves cyan.
			int color = Color.CYAN;
			switch(which){
			case 0:
				color = Color.CYAN;
				break;
			case 1:
				color = Color.LTGRAY;
				break;
			case 2:
				color = Color.WHITE;
				break;
			case 3:
				color = Color.YELLOW;
				break;
			case 4:
				color = Color.GREEN;
				break;
			case 5:
				color = Color.BLUE;
				break;
			case 6:
				color = Color.rgb(255, 69, 0);//orangered
				break;
			case 7:
				color = Color.rgb(135, 206, 235);//skyblue
				break;
			}
			
			// The static color is set before the board is notified, so code reading
			// GridBoard.GLOBAL_COLOR already sees the new value.
			GridBoard.GLOBAL_COLOR = color;
			_gridBoard.onGlobalColorChange(color);
		}
	}

	private void setColorItem(String[] colors){
		// Clearing first keeps the list at eight rows however often the color menu is opened.
		_colorList.clear();
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("name", colors[0]);
		map.put("type", R.drawable.color_cyan);
		_colorList.add(map);
		
		HashMap<String,Object> map1 = new HashMap<String, Object>();
		map1.put("name", colors[1]);
		map1.put("type", R.drawable.color_lightgray);
		_colorList.add(map1);
		
		HashMap<String,Object> map2 = new HashMap<String, Object>();
		map2.put("name", colors[2]);
		map2.put("type", R.drawable.color_white);
		_colorList.add(map2);
		
		HashMap<String,Object> map3 = new HashMap<String, Object>();
		map3.put("name", colors[3]);
		map3.put("type", R.drawable.color_yellow);
		_colorList.add(map3);
		
		HashMap<String,Object> map4 = new HashMap<String, Object>();
		map4.put("name", colors[4]);
		map4.put("type", R.drawable.color_green);
		_colorList.add(map4);
		
		HashMap<String,Object> map5 = new HashMap<String, Object>();
		map5.put("name", colors[5]);
		map5.put("type", R.drawable.color_blue);
		_colorList.add(map5);
		
		HashMap<String,Object> map6 = new HashMap<String, Object>();
		map6.put("name", colors[6]);
		map6.put("type", R.drawable.color_orangered);
		_colorList.add(map6);
		
		HashMap<String,Object> map7 = new HashMap<String, Object>();
		map7.put("name", colors[7]);
		map7.put("type", R.drawable.color_skyblue);
		_colorList.add(map7);
	}

	/**
	 * Log function to output the life information
	 * @param msg
	 */
	private void log_life(String msg){
		Log.d("life",msg);
	}
	
	public boolean getIsEndAnimation(){
		return _endAnim;
	}
	public void setIsEndAnimation(boolean value){
		_endAnim = value;
	}
	public boolean getIsStopAnimation(){
		return _stopAnim;
	}
	public void setIsStopAnimation(boolean value){
		_stopAnim = value;
	}

	//-------------
	protected class MyGridViewHandler implements GridBoard.GridBoardHandler{

		@Override
		public void onLayoutInflate(View layoutview) {
			// The board hands over its inflated root view, which becomes the activity's content.
			setContentView(layoutview);
		}
		
	}





	/**
	 * Keeps a ring of five samples and returns the mean of all five slots, including unfilled
	 * zeros. For example, a first value of 10 gives (10+0+0+0+0)/5 = 2.
	 */
	private class DigitalAverage{
		final int history_len = 5;
		double []mLocHistory = new double[history_len];
		int mLocPos = 0;
		float preAvg = 0;
		float average(double value){
			float mLocavg = 0;
			double mLocvariance = 0;
			mLocHistory[mLocPos] = value;
			mLocPos ++;
			if(mLocPos > mLocHistory.length-1)
			    mLocPos = 0;

			for(double locHistory : mLocHistory) {
			    mLocavg += locHistory;
			}
			mLocavg = mLocavg / mLocHistory.length;

			for (int i=0;i<mLocHistory.length;i++){
			    mLocvariance += (mLocHistory[i] - mLocavg)
			            * (mLocHistory[i] - mLocavg);
			}

			float stdDeviation = (float) Math.sqrt(mLocvariance
			        / mLocHistory.length);
			return mLocavg;
		}
	}
	
	/**
	 * Stores the new azimuth in a ten-slot ring and averages the filled slots. If any neighbouring
	 * pair differs by more than 180 degrees, every positive value is shifted down by 360 first.
	 * For example, 170 and -170 become -190 and -170, averaging -180, which the caller turns into
	 * 180; a plain mean would give 0. The shifted values are written back into the buffer, so
	 * later calls see them.
	 */
	private float getAverage(float newAverage) {		
		 _valuesToAverage[_averageIndex] = newAverage;
		if (_averageIndex < (_AVERAGE_NUM-1)) {
			_averageIndex++;
		} else {
			_averageIndex = 0;
		}
		if(_averageCounting < _AVERAGE_NUM)
			_averageCounting ++;
		
		float valueAverage = newAverage;		
		float valueSum = 0;
		boolean is360Cross = false;
		// With a single sample stored, the new value is returned unchanged.
		if (_averageCounting > 1) {
			//check is cross 360
			for(int i=0;i<_averageCounting-1;i++){
				if(Math.abs(_valuesToAverage[i]-_valuesToAverage[i+1])>180.0f){
					is360Cross = true;
				}
			}
			
			
			if(is360Cross){
				//reassign value array
				for(int i=0; i<_averageCounting; i++){
					if(_valuesToAverage[i]>0)
						_valuesToAverage[i] = _valuesToAverage[i] - 360.0f;
				}
				valueSum=0;
				
				//redo calculate
				for(int i=0; i<_averageCounting; i++){
					valueSum+=_valuesToAverage[i];
				}
				
				valueAverage = valueSum / _averageCounting;
			}else{
				valueSum=0;
				for(int i=0;i<_averageCounting;i++){
					valueSum+=_valuesToAverage[i];
				}
				valueAverage = valueSum / _averageCounting;
			}
		}
		
		return valueAverage;
	}
	
	/**
	 * _averageCounting grows up to _AVERAGE_NUM and then stays there, while _averageIndex wraps
	 * from 9 back to 0.
	 */
	private int _averageCounting = 0;
	private int _averageIndex = 0;
	private final static int _AVERAGE_NUM = 10;
	private float _valuesToAverage[] = new float[_AVERAGE_NUM];
	private int _preAverage = 0;
	
	final private SensorEventListener _sensorListener = new SensorEventListener() {
		private long lastMagsTime, lastAccelsTime, lastOrientsTime;
		final int matrix_size = 16;
		float[] R = new float[matrix_size];
		float [] outR = new float [matrix_size];
		float[] I = new float[matrix_size];
		float[] values = new float[3];
		boolean isReady = false;
		float [] mags = null;
		float [] accels = null;
		float [] orients = null;
		DigitalAverage avg[] = {
				new DigitalAverage(),
				new DigitalAverage(),
				new DigitalAverage()
		};
		
				
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Sensor sensor = event.sensor;
			
			int sensorType = sensor.getType();

			switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				// Accelerometer and magnetic arrays are cloned because the platform may reuse an
				// event's values array.
				accels = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mags = event.values.clone();
				break;
			case Sensor.TYPE_ORIENTATION:
				orients = event.values;
				_gridBoard.onSensorChangeHandler(event);
				break;
			}		

			//since use SensorManager.getRotationMatrix, no need to use segmental sensor check
			if (mags != null && accels != null) {

				SensorManager.getRotationMatrix(R, null, accels, mags);
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_X, outR);
				SensorManager.getOrientation(outR, values);

				// The azimuth is averaged in the -180 to 180 range that getOrientation gives, then
				// moved to 0 to 360, so -30 becomes 330. Pitch and roll are only normalized, not
				// averaged.
				float m_azimuth = (float) Math.toDegrees(values[0]);
				m_azimuth = getAverage(m_azimuth);
				m_azimuth = ((m_azimuth +360) % 360);
				values[0] = m_azimuth;
				
				float m_pitch = (float) Math.toDegrees(values[1]);
				m_pitch = ((m_pitch +360) % 360);
				values[1] = m_pitch;
				
				float m_roll = (float) Math.toDegrees(values[2]);
				m_roll = ((m_roll +360) % 360);
				values[2] = m_roll;
				
				try {

					//if left-right tilt is less than 60 degree
					if(orients == null || Math.abs(orients[2])<60){					
						_gridBoard.onSensorChangeHandler(values);
					}else{
						//shift the orientation azimuth by 90 degrees
						float[] shifted = orients.clone();
						shifted[0] += 90;
						_gridBoard.onSensorChangeHandler(shifted);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Clearing both readings means each fused result needs a new accelerometer and
				// magnetic pair.
				accels = null;
				mags = null;
				
			}

		}
	};
	
	
	@Override
	public Place getDestPlace() {
		return _destination;
	}

	@Override
	public Place getCurrPlace() {
		return _current;
	}

	@Override
	public String getRowRoute() {
		// Returns the raw route string from EXTRA_ROUTE, or null when the intent had none.
		return _raw_route;
	}

	@Override
	public void doTTS(String s) {
		// Speech goes through ttsSpeak, so it is silent when the voice preference is off or the
		// engine is gone.
		ttsSpeak(s);
		
	}

	@Override
	public DirectionRoute getDirectionPlan() {
		// Returns null; the board receives route data through getRowRoute instead.
		return null;
	}

}
