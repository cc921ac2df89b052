/*
 * Shows the highest GPS speed seen as a 4x2-unit part with a caption and a large number, in km/h
 * or mph according to the board's global unit. onLocationChange converts each GPS location's speed
 * to km/h, or derives one from the previous location when the reported speed is zero, and raises
 * _max; onDraw only formats _max. The maximum survives recreation through onInstanceSave and
 * onInstanceRestore under SAVEDSTATE_MAXSPEED_MAX. The static drawShadow paints a fixed preview
 * for menus.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

public class Elem_MaxSpeed extends Parts {
	public static final String SAVEDSTATE_MAXSPEED_MAX = "SAVEDSTATE_MAXSPEED_MAX";
	public static String ELEM_NAME = "Max Speed";
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final int ELEM_PART = 17;
	public static final int ELEM_THUMBNAIL = R.drawable.part_maxspeed;
	public static final boolean ELEM_ISNAVPART = false;
	public static final long TIMER_TOTAL = 1000;
	public static final long TIMER_TICK = 100;
	public static final String UNIT_KMH = "Km/h";
	public static final String UNIT_MPH = "Mph";

	
	public int _iniLeft;
	public int _iniTop;
	public int _width;
	public int _height;
	 
	Path _textPath ;
	Paint _textPaint;
	Path _digiPath ;
	Paint _digiPaint;
	private float _wordspace;
	/**
	 * Highest speed in km/h, starting at 0; raised only in onLocationChange and replaced by
	 * onInstanceRestore, and the only value onDraw shows.
	 */
	private float _max = 0.0f;
	private int _centerX, _centerY;
	private float _speed = 0.0f;
	private float _oldSpeed = 0.0f;
	private PreferencesHandler _settings;
	/**
	 * Caption, rewritten in onDraw to name the current unit.
	 */
	String text = "max speed ";
	/**
	 * Previous location from any provider, used as the second point when a zero GPS speed must be
	 * derived.
	 */
	private Location _preLocation;


	public Elem_MaxSpeed(GridBoard parent, int[] pin) {
		super(parent,pin);
	

		initProperty();
		initPath();
	}

	/**
	 * for get property size and position
	 */
	private void initProperty() {
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		_wordspace = _parent._unitPixel/6;
		_settings = new PreferencesHandler(_parent._context);
	}

	public void initPath() {
		// path for text
		Typeface font = _parent._defaultFont;

		_textPath = new Path();
		_textPath.moveTo(_iniLeft,			_iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop + _parent._unitPixel);

		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(_parent._unitPixel / 2);

		_digiPath = new Path();
		// Digits sit on the part's bottom edge, two units down, one unit tall, below the half-unit
		// caption.
		_digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * 2);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop
				+ _parent._unitPixel * 2);

		_digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize(_parent._unitPixel);
		
		
	}

	@Override
	public void onLocationChange(Location location) {
		// Converts metres per second to km/h: 10 m/s becomes 10/1000*3600 = 36 km/h. Locations
		// from other providers never change the speed or the maximum.
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getSpeed() != 0){
			_oldSpeed = _speed;			
			_speed = (location.getSpeed()/1000f)*3600f;
			if (_speed > _max){
				_max = _speed;				
			}
		}
		 //Sometimes GPS provider did not have Speed Information.
		//use caculateSpeed() as alternative.
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getSpeed() == 0 && _preLocation != null){
			_oldSpeed = _speed;			
			_speed = (Utility.caculateSpeed(location,_preLocation)/1000f)*3600f;
			if(_speed > _max){
				_max = _speed;				
			}
		}
		// Stored after both checks so the next call measures against this point.
		_preLocation = location;	
		invalidate();		
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {

	}

	@Override
	public void onLocationProviderDisable(String provider) {
	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isFix) {
	}

	@Override
	public void onSensorChange(SensorEvent event) {
	}

	@Override
	public void onSensorChange(float[] delta) {
	}

	@Override
	public void onGlobalColorChange(int mainColor, int sndColor) {
		_textPaint.setColor(mainColor);
		// Set after setColor because setColor also replaces the alpha.
		_textPaint.setAlpha(100);
		_digiPaint.setColor(mainColor);
		invalidate();
	}

	@Override
	public void onSpeedUnitChange(int unit) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onInstanceSave(Bundle saveState) {
		// Only the maximum is saved; the current speed and previous location start over after a
		// restore.
		saveState.putFloat(SAVEDSTATE_MAXSPEED_MAX, _max);
		invalidate();
	}

	@Override
	public void onInstanceRestore(Bundle saveState) {
		if(saveState.containsKey(SAVEDSTATE_MAXSPEED_MAX)){
			_max = saveState.getFloat(SAVEDSTATE_MAXSPEED_MAX);
		}
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		invalidate();
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public void setELEM_PIN(int[] pin) {

	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float spd;
		
		// Unit code 1 selects km/h; any other value converts the stored km/h maximum to mph.
		if (_parent.GLOBAL_SPEEDUNIT == 1) { //km/h
			text = "max speed (Km/h)";
			spd = _max;
		} else { //mph
			text = "max speed (Mph)";
			spd = SpeedUnit.kmh2mph(_max);
		}
		canvas.save();		
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		// Rounded to a whole number, sign dropped: a maximum of 55.6 shows as 56.
		canvas.drawTextOnPath(String.format("%.0f", Math.abs(spd)), _digiPath, 0, 0, _digiPaint);
		canvas.restore();
	}
	/**
	 * DUMMY draw, for shadow icon
	 */
	public static void drawShadow(Canvas canvas, int unitPin, int screenWidthMargin, int screenHeightMargin, int[] anchor, Context context){
		// Preview with a fixed maximum of 34.5 labelled mph, cyan paints and 1.5-unit digits
		// instead of one unit; no unit conversion is applied.
		final int _iniTop = screenHeightMargin 	+ anchor[1]	* unitPin;
		final int _iniLeft = screenWidthMargin + anchor[0]	* unitPin;

		 
		Path _textPath ;
		Paint _textPaint;
		Path _digiPath ;
		Paint _digiPaint;

		// path for text
		Typeface font;
		try {
			// Falls back to the default typeface if the asset cannot be loaded.
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}

		_textPath = new Path();
		_textPath.moveTo(_iniLeft,			_iniTop + unitPin);
		_textPath.lineTo(_iniLeft + unitPin * ELEM_WIDTH, _iniTop + unitPin);

		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(unitPin / 2);

		_digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + unitPin * ELEM_HEIGHT);
		_digiPath.lineTo(_iniLeft + unitPin * ELEM_WIDTH, _iniTop
				+ unitPin * ELEM_HEIGHT);

		_digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float)(unitPin*1.5));
		

		String text = "max speed (Mph)";
		double spd, _max = 34.5;
		spd = _max;
		//---draw picture for menu icons		
		canvas.save();		
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		// The %03.1f pattern prints 34.5 unchanged, keeping one decimal, unlike the whole number
		// the live part shows.
		canvas.drawTextOnPath(String.format("%03.1f", Math.abs(spd)), _digiPath, 0, 0, _digiPaint);
		
		canvas.restore();
	}
}
