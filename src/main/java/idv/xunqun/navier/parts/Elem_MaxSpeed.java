/*
 * A dashboard part that keeps the highest speed seen from GPS fixes and draws a caption and that
 * number on two horizontal baselines inside a grid area 4 units wide and 2 high. onLocationChange
 * updates _speed and _max in km/h, from the reported speed or, when GPS reports zero, from the
 * previous fix. onDraw shows _max either as km/h or converted to mph. _max survives through the
 * instance bundle, and the static drawShadow paints a preview with a fixed sample value.
 */
package idv.xunqun.navier.parts;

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

public class Elem_MaxSpeed extends Parts{

	/**0: basic information*/
	public static String ELEM_NAME = "Max Speed";
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_THUMBNAIL = R.drawable.part_maxspeed;
	public static final int ELEM_PART = 17;
	public int _width; // to PIX
	public int _height; // to PIX
	public int _iniLeft; // initial location
	public int _iniTop; //initial location
	public static final String UNIT_MPH="Mph";
	public static final String UNIT_KMH="Km/h";

	
	/**1: Special text Paint and paths*/
	Paint _textPaint; //Text _textPaint
	Path _textPath;

	Paint _digiPaint; // Digital paint
	Path _digiPath;

	/**2: Dynamic data*/
	private float _max = 0f;
	private float _speed = 0f;
	private float _oldSpeed = 0f;
	
	/**3: local variables*/
	private int _centerX;
	private int _centerY;
	
	private float _wordspace;
	
	private PreferencesHandler _settings;
	private Location _preLocation;
	
	public Elem_MaxSpeed(GridBoard grid, int[] pin) {
		super(grid, pin);
		initProperty();
		initPath();
	}

	private void initProperty() {
		// Pixel geometry comes from the parent grid, e.g. with _unitPixel 60 and ELEM_PIN {1,2}:
		// width 240, height 120, left = width margin + 60, top = height margin + 120.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;

		// Integer division, so _unitPixel 60 gives 10 and any _unitPixel below 6 gives 0.
		_wordspace = _parent._unitPixel / 6;
		
		_settings = new PreferencesHandler(((GridBoard)_parent)._context);

	}

	public void initPath() {
		Typeface font = _parent._defaultFont;
		/**initial text paint*/
		_textPath = new Path();

		// The caption baseline sits one unit below the top, spanning the full element width.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop + _parent._unitPixel);

		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setAlpha(100);
		// Integer division here too: _unitPixel 45 gives text size 22.
		_textPaint.setTextSize(_parent._unitPixel / 2);

		/** initial digi paint*/
		_digiPath = new Path();

		// The digits baseline sits at the element's bottom edge, two units below the top.
		_digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * 2);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop + _parent._unitPixel * 2);

		_digiPaint = new Paint();
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (_parent._unitPixel * 1.5));
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float spd = 0;
		// _max is always kept in km/h; setting 1 shows it as is, and any other value converts it
		// for display, so changing units never alters the stored maximum.
		if(_parent.GLOBAL_SPEEDUNIT == 1){
			text = "max speed ("+UNIT_KMH+")";
			spd = _max;
		}else{
			text = "max speed ("+UNIT_MPH+")";
			spd = SpeedUnit.kmh2mph(_max);
		}

		canvas.save();
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		// Rounded to a whole number with no decimals, e.g. 87.6 prints as "88".
		canvas.drawTextOnPath(String.format("%.0f", Math.abs(spd)), _digiPath, 0, 0,
				_digiPaint);

		canvas.restore();
	}
	/**
	 * Overwritten on every draw, so this initial value is never shown.
	 */
	String text = "max speed ";

	@Override
	public void onInstanceSave(Bundle savedStates) {
		// Only _max is saved; _speed and _preLocation start empty after a restore, so the next
		// zero-speed fix cannot use the fallback calculation.
		savedStates.putFloat(SAVEDSTATE_MAXSPEED_MAX, _max);
		invalidate();
	}
	public static final String SAVEDSTATE_MAXSPEED_MAX = "SAVEDSTATE_MAXSPEED_MAX";
	public static final long TIMER_TICK = 100;
	public static final long TIMER_TOTAL = 1000;

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		if(savedStates.containsKey(SAVEDSTATE_MAXSPEED_MAX)){
			_max = savedStates.getFloat(SAVEDSTATE_MAXSPEED_MAX);
		}
		invalidate();
	}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void setName(String name) {
	}

	@Override
	public void onLocationProviderDisable(String provider) {}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {}

	@Override
	public void onSensorChange(float[] orientationValues) {}

	@Override
	public void onSensorChange(SensorEvent event){}

	@Override
	public void setELEM_PIN(int[] elem_pin) {}

	@Override
	public void onLocationChange(Location location) {
		// Location.getSpeed is metres per second, and /1000*3600 turns it into km/h: 10 m/s
		// becomes 36 km/h. Fixes from other providers never change the speed.
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER) &&
				location.getSpeed()!=0){
			/** calculate max speed */
			_oldSpeed = _speed;
			_speed = location.getSpeed()/1000 *3600;
			if(_speed > _max){
				_max = _speed;
			}
		}
		
		/** GPS provider send speed zero*/
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER) && 
				location.getSpeed() == 0 && _preLocation!=null){
			_oldSpeed = _speed;
			_speed = Utility.caculateSpeed(location, _preLocation)/1000*3600;
			if(_speed > _max){
				_max = _speed;
			}
		}
		// Stored after both checks so the fallback always compares with the prior fix, which may
		// come from any provider.
		_preLocation = location;
		
		invalidate();
	}

	@Override
	public void onGlobalColorChange(int main, int second) {
		_textPaint.setColor(main);
		// setColor also replaces the alpha channel, so the caption's 100 alpha must be applied
		// again afterwards.
		_textPaint.setAlpha(100);
		_digiPaint.setColor(main);
		invalidate();
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
	}

	@Override
	public void onSpeedUnitChange(int unit) {
		
	}
	
	/**
	 * broad castable shadow 					<br>
	 * @param canvas example of Bitmap.createBitmap	
	 *   <br>
	 * >> new Canvas(Bitmap.createBitmap(UNIT_PIXEL*2, UNIT_PIXEL*2, Bitmap.Config.ARGB_8888)	
	 */
	static public void drawShadow(Canvas canvas, int _unitPixel, int _ini_x, int _ini_y, int[] pin, Context context){
		// Positions are computed from the passed origin and pin instead of a GridBoard, so this
		// can draw onto any canvas, such as a bitmap preview.
		int _iniTop = _ini_y + pin[1] * _unitPixel;
		int _iniLeft = _ini_x + pin[0] * _unitPixel;
		Typeface _defaultFont;
		try {
			// Any failure loading the asset font falls back to the default typeface.
			_defaultFont = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			_defaultFont = Typeface.DEFAULT;
		}
		/**initial text paint*/
		Path _textPath;
		Paint _textPaint;
		
		_textPath = new Path();

		_textPath.moveTo(_iniLeft, _iniTop + _unitPixel);
		_textPath.lineTo(_iniLeft + _unitPixel * ELEM_WIDTH, _iniTop + _unitPixel);

		_textPaint = new Paint();
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(_defaultFont);
		_textPaint.setTextSize(_unitPixel / 2);
		_textPaint.setAlpha(100);

		/** initial digi paint*/
		Path _digiPath;
		Paint _digiPaint;
		
		_digiPath = new Path();

		_digiPath.moveTo(_iniLeft, _iniTop + _unitPixel * 2);
		_digiPath.lineTo(_iniLeft + _unitPixel * ELEM_WIDTH, _iniTop + _unitPixel * 2);

		_digiPaint = new Paint();
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(_defaultFont);
		// The preview digits are one unit tall, smaller than the 1.5 units used in onDraw.
		_digiPaint.setTextSize((float) (_unitPixel * 1.0));

		canvas.save();
		canvas.drawTextOnPath("max speed (Mph)", _textPath, 0, 0, _textPaint);
		// A fixed sample is shown with one decimal, printing "34.5" under a fixed mph caption.
		canvas.drawTextOnPath(String.format("%03.1f", Math.abs(34.5)), _digiPath, 0, 0,
				_digiPaint);

		canvas.restore();
		
	}
}
