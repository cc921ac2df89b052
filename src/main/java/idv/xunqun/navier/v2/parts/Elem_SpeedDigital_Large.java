/*
 * Draws an 8-by-6-cell part on a GridBoard that shows only the current speed as large centred
 * digits. onLocationChange turns GPS fixes into km/h in _speed. onDraw reads _speed on every
 * frame, converts it to miles per hour unless the board's unit setting is 1, and switches to the
 * secondary colour at or above the alert speed from preferences. initProperty must run before
 * initPath, which lays the digit path along the bottom edge of the area that initProperty places.
 * The static drawShadow paints a fixed "065" sample in the same layout.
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
import android.os.CountDownTimer;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

/**
 * Digital speed part
 */
public class Elem_SpeedDigital_Large extends Parts {

	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_PART = 12;

	public static final String UNIT_KMH = "Km/h";
	public static final String UNIT_MPH = "Mph";
	public static String ELEM_NAME = "Digital Speed";
	public static final int ELEM_THUMBNAIL = R.drawable.part_digital_speed_large;

	/**
	 * Size in grid cells, so a 40 px cell gives 320 by 240 px.
	 */
	public static final int ELEM_WIDTH = 8;
	public static final int ELEM_HEIGHT = 6;

	Paint _digPaint;	
	Path _digPath;
	Path _unitPath;
	
	public int _width;
	public int _height;
	public int _iniTop;
	public int _iniLeft;
	private float _wordspace;

	private int _centerX;
	private int _centerY;

	private float _duration;

	private PreferencesHandler _settings;
	/**
	 * Current speed in km/h, shared by the location callback, the timer and onDraw.
	 */
	private float _speed = 0;

	private Location _preLocation = null;

	// animation
	private float _oldSpeed;
	private float _animationStep;
	private int _animationCount;

	CountDownTimer _timer;

	/**
	 * Ticks of 200 ms over 1000 ms give about five animation steps.
	 */
	public static final long TIMER_TICK = 200;
	public static final long TIMER_TOTAL = 1000;

	private GridBoard _parent;

	/**
	 * The pin holds the grid column at index 0 and the row at index 1. initProperty uses it to
	 * place the part.
	 */
	public Elem_SpeedDigital_Large(GridBoard parent,  int pin[]) {
		super(parent, pin);
		ELEM_PIN = pin;
		this._parent = parent;
		initProperty();
		initPath();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw current speed ---> digital
		String showText;
		// No unit caption is drawn, so the digits alone show either km/h (setting 1) or mph.
		if (_parent.GLOBAL_SPEEDUNIT == 1) {
			showText = String.format("%.0f", Math.abs(_speed));			
		} else {
			showText = String.format("%.0f", Math.abs(SpeedUnit.kmh2mph(_speed)));
		}

		// The alert check compares the km/h value even when mph is displayed.
		if (_speed < _settings.getPREF_ALERT_SPEED()) {
			_digPaint.setColor(GridBoard.GLOBAL_COLOR);
		}else{
			_digPaint.setColor(GridBoard.SECONDARY_COLOR);
		}
		
		canvas.drawTextOnPath(showText, _digPath, 0, 0, _digPaint);
		
		// Invalidating from onDraw keeps the part redrawing every frame.
		invalidate();
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {
	}

	@Override
	public void onLocationChange(Location location) {
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() != 0) {
			// GPS has speed
			_oldSpeed = _speed;
			// The m/s speed becomes km/h, so 15 m/s becomes 54.
			_speed = location.getSpeed() / 1000 * 3600;
		}
		// When GPS reports a speed of 0.0,
		// compute the speed from two positions
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() == 0 && _preLocation != null) {

			// When GPS reports zero and a previous location exists, the speed is derived from the
			// two positions. Otherwise _speed is left as it was.
			_oldSpeed = _speed;
			_speed = (Utility.caculateSpeed(location, _preLocation)
					/ 1000 * 3600);
		}

		// Kept for every provider as the earlier point for the next zero-speed fix.
		_preLocation = location;

	}

	/**
	 * @param setSpeed
	 *            new speed (m/s)
	 */
	private void animSpeed(float setSpeed) {
		// animation speed
		_animationStep = (setSpeed / 1000 * 3600 - _oldSpeed) / 5;

		// The step is a fifth of the gap. From 36 km/h toward 20 m/s (72 km/h), each tick adds 7.2
		// km/h.
		_animationCount = 1;
		_timer = new CountDownTimer(TIMER_TOTAL, TIMER_TICK) {

			// call back per Tick
			@Override
			public void onTick(long millisUntilFinished) {
				stepUP();
			}

			// call back when finish
			@Override
			public void onFinish() {
			}

			public void stepUP() {
				// step up an animation step
				_speed += _animationStep;
				// Count number +1
				_animationCount++;
			}
		};
		_timer.start();
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {
	}

	@Override
	public void onLocationProviderDisable(String provider) {
	}

	@Override
	public void onSensorChange(SensorEvent sensorEvent) {
	}

	@Override
	public void setELEM_PIN(int[] ELEM_PIN) {
	}

	/**
	 * Initialize property of the digital speed part
	 */
	private void initProperty() {
		this._width = _parent._unitPixel * ELEM_WIDTH;
		this._height = _parent._unitPixel * ELEM_HEIGHT;
		// The top-left pixel is the board margin plus the pin's cell offset, so pin {1, 2} with a
		// 40 px cell and margins of 0 gives left 40 and top 80.
		this._iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		this._iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		this._centerX = _iniLeft + _width / 2;
		this._centerY = _iniTop + _height / 2;
		this._wordspace = _parent._unitPixel / 6;
		_settings = new PreferencesHandler(_parent._context);
	}

	/**
	 * Initialize the path for digital
	 */
	public void initPath() {

		// text paint init
		_digPaint = new Paint();
		_digPaint.setAntiAlias(true);
		_digPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digPaint.setLinearText(true);
		// Centre alignment puts the digits at the middle of the 8-cell-wide path, whatever their
		// count.
		_digPaint.setTextAlign(Paint.Align.CENTER);
		// Text 4.8 cells high (6 * 0.8) fits below the 6-cell top, because the baseline lies on
		// the bottom edge.
		_digPaint.setTextSize(_parent._unitPixel*6 *0.8f );
		Typeface tf = _parent._defaultFont;
		_digPaint.setTypeface(tf);
		
		// text path 
		_digPath = new Path();
		_digPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * ELEM_HEIGHT);
		_digPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH,
				_iniTop + _parent._unitPixel * ELEM_HEIGHT);

	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onGlobalColorChange(int color, int secondColor) {
		// The second colour is unused here, because onDraw sets the alert colour each frame from
		// GridBoard.
		_digPaint.setColor(color);
	}

	/**
	 * Draw the shadow of digital part
	 * 
	 * @param canvas
	 * @param unitPixel
	 * @param iniLeft
	 * @param iniTop
	 * @param elem_pin
	 * @param context
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft,
			int iniTop, int[] elem_pin, Context context) {

		Typeface tf;
		// The font is read from assets on each call, with the default typeface as fallback if
		// loading throws.
		try {
			tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			tf = Typeface.DEFAULT;
		}

		
		// digital text path 
		Path digPath = new Path();
		// The baseline is the part's bottom edge, offset by the pin's cells from iniLeft and
		// iniTop.
		digPath.moveTo(iniLeft + elem_pin[0] * unitPixel, iniTop + unitPixel
				* ELEM_HEIGHT + elem_pin[1] * unitPixel);
		digPath.lineTo(iniLeft + unitPixel * ELEM_WIDTH + elem_pin[0]
				* unitPixel, iniTop + unitPixel * ELEM_HEIGHT + elem_pin[1]
				* unitPixel);
		Paint digPaint = new Paint();
		digPaint.setAntiAlias(true);
		digPaint.setColor(Color.CYAN);
		digPaint.setLinearText(true);
		digPaint.setTypeface(tf);
		digPaint.setTextAlign(Paint.Align.CENTER);
		digPaint.setTypeface(tf);
		
		// draw current speed ---> digital		
		canvas.save();			
			digPaint.setTextAlign(Paint.Align.CENTER);
			digPaint.setTextSize(unitPixel*6*0.8f);
			// The vertical offset of -unitPixel / 6 (integer division) lifts the sample slightly
			// above the baseline, which the live onDraw does not do.
			canvas.drawTextOnPath("065", digPath, 0, -unitPixel / 6, digPaint);
		canvas.restore();
		
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Only the colour is reset from the board global; the bundle is not read.
		_digPaint.setColor(GridBoard.GLOBAL_COLOR);
	
	}

	@Override
	public void setName(String name) {
		// This sets a static field shared by every instance of the class.
		ELEM_NAME=name;
	}

	@Override
	public void onSensorChange(float[] event) {
		
	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isGPSFix) {
		
	}

}
