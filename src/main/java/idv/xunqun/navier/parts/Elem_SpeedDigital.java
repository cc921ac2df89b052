/*
 * Shows the current speed as large digits in a 4x2-cell part, with a small caption naming the
 * unit. onLocationChange turns GPS fixes into a speed in km/h, and onDraw converts it to mph when
 * the board's unit setting is not 1, rounds it and colors it by the alert-speed preference.
 * drawShadow draws a static preview with fixed text and colors.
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
import android.os.Bundle;
import android.os.CountDownTimer;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

/**
 * This parts for 4x2
 *
 */
public class Elem_SpeedDigital extends Parts {
	//static finals
	public static String ELEM_NAME = "Digital Speed";
	public static final int ELEM_PART = 11;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final int ELEM_THUMBNAIL = R.drawable.part_digital_speed;
	public static final boolean ELEM_ISNAVPART = false;
	public final static long TIMER_TOTAL = 1000;
	public final static long TIMER_TICK = 100;
	public static final String UNIT_KMH = "Km/h";
	public static final String UNIT_MPH = "Mph";
	
	//property
	public int _width,_height; 
	public int _iniLeft,_iniTop;
	private int  _centerX,_centerY;
	private float _wordspace;
	private float _duration;
	private PreferencesHandler _settings;
	
	//variable
	private float _speed = 0.0f;
	private float _oldSpeed;
	private Location _preLocation = null;
	/**
	 * Board passed to the constructor; paths and paints are sized from its _unitPixel and colored
	 * from its global colors.
	 */
	private GridBoard _parent;
	private int _animationCount;
	private float _animationStep;
	CountDownTimer _timer;
	
	//path paint
	Paint _textPaint;
	Paint _digiPaint;
	Path _textPath;
	Path _digiPath;
	
	
	/**
	 * 
	 * @param prt
	 * @param pin
	 */
	public Elem_SpeedDigital(GridBoard prt, int[] pin) {
		super(prt,pin);
		_parent = prt;
		ELEM_PIN = pin;
		initProperty();
		initPath();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = "cur. speed ";
		float spd;
		// A unit setting of 1 shows the stored km/h value; any other value converts it through
		// SpeedUnit.kmh2mph.
		if(_parent.GLOBAL_SPEEDUNIT == 1){
			text += "(" + UNIT_KMH +")";
			spd = _speed;
		}else {
			text += "(" + UNIT_MPH +")";
			spd = SpeedUnit.kmh2mph(_speed);
		}
			
		// Digits switch to the secondary color once the speed reaches the alert setting, including
		// when the two are equal.
		if (_speed < _settings.getPREF_ALERT_SPEED()){
			_digiPaint.setColor(_parent.GLOBAL_COLOR);
		}else{
			_digiPaint.setColor(_parent.SECONDARY_COLOR);
		}
		
		canvas.save();
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		// Rounds to a whole number, so 63.6 prints as 64; the absolute value keeps a negative
		// speed from showing a sign.
		canvas.drawTextOnPath(String.format("%.0f", Math.abs(spd)), _digiPath, 0, 0, _digiPaint);
		canvas.restore();

		// Asks for another draw at the end of each draw, so the digits follow new speeds without
		// outside triggers.
		invalidate();
	}

	@Override
	public void onLocationChange(Location location) {
		// A nonzero GPS speed in m/s becomes km/h, so 25 m/s gives 90 km/h; the prior value moves
		// to _oldSpeed.
		if (location.getProvider().equals("gps") &&
				location.getSpeed()!=0){
			_oldSpeed = _speed;
			_speed =  (location.getSpeed() / 1000) * 3600;	
		}
		
		// A zero reported speed falls back to a speed derived from this fix and the previous one;
		// without a previous fix the speed stays as it was.
		if (location.getProvider().equals("gps") &&
				location.getSpeed()==0 &&
				_preLocation != null){
			_oldSpeed = _speed;
			_speed = (Utility.caculateSpeed(location, _preLocation)/1000)*3600 ;	
		}
		
		// Fixes from any provider become the reference for the next call.
		_preLocation = location;
	}

	private void animSpeed(float newSpeed){
		//setup animation target
		_animationStep = (newSpeed/1000*3600 - _oldSpeed) / 10;
		_animationCount = 1;
		
		_timer = new CountDownTimer(TIMER_TOTAL,TIMER_TICK) {
			public void onTick(long millisUntilFinished) {
				stepUP();
			}
			
			public void onFinish() {
			}
			
			public void stepUP(){
				_speed += _animationStep;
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
	public void onSensorChange(SensorEvent event) {
		
	}

	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		// update gobal color
		_textPaint.setColor(color);;
		_digiPaint.setColor(color);
		// Alpha is set again after setColor because setColor also replaces the alpha.
		_textPaint.setAlpha(100);
	}

	/**
	 * Pixel box from the pin cell and board margins (with unitPixel 50 the part is 200x100 px); it
	 * also creates the preferences handler that onDraw reads the alert speed from.
	 */
	private void initProperty(){
		//pixel
		_width = (_parent._unitPixel *ELEM_WIDTH);
		_height = (_parent._unitPixel *ELEM_HEIGHT);
		_iniTop = (_parent._screenHeightMargin + ELEM_PIN[1]*_parent._unitPixel);	
		_iniLeft =(_parent._screenWidthMargin + ELEM_PIN[0]*_parent._unitPixel) ;
		_centerX = _iniLeft+_width/2;
		_centerY = _iniTop+_height/2;
		_wordspace = _parent._unitPixel/6;
		
		//preferences
		_settings = new PreferencesHandler(_parent._context);
		
		
		
	}
	public void initPath(){
		Typeface font = _parent._defaultFont;
		
		//text path
		_textPath = new Path();
		// Caption baseline sits one cell below the top of the part.
		_textPath.moveTo(_iniLeft, _iniTop+_parent._unitPixel);
		_textPath.lineTo(_iniLeft+_parent._unitPixel*ELEM_WIDTH, _iniTop+_parent._unitPixel);
		_textPaint = new Paint();
		_textPaint.setColor(_parent.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setAlpha(100);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel/2);
		
		//digit path
		_digiPath = new Path();
		// Digit baseline sits two cells down, on the part's bottom edge, with text 1.5 cells tall
		// so the digits fill most of the box.
		_digiPath.moveTo(_iniLeft, _iniTop+_parent._unitPixel*2);
		_digiPath.lineTo(_iniLeft+_parent._unitPixel*ELEM_WIDTH, _iniTop+_parent._unitPixel*2);
		_digiPaint = new Paint();
		_digiPaint.setColor(_parent.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (_parent._unitPixel*1.5));
	}
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
		
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		
	}

	@Override
	public void setName(String value) {
		// ELEM_NAME is static, so this renames every instance of the part.
		ELEM_NAME = value;
		
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {
		//do nothing
	}

	@Override
	public void setELEM_PIN(int[] value) {
		
	}

	/**
	 * 
	 * @param canvas
	 * @param unitPixel
	 * @param parentX
	 * @param parentY
	 * @param pin
	 * @param context
	 */
	public static void drawShadow(Canvas canvas,int unitPixel,
			int parentX,int parentY,int[] pin,Context context){
		
		//pre-works
		Typeface f;
		try {
			f = Typeface.createFromAsset(context.getAssets(),"fonts/AGENCYB.TTF");
		} catch (Exception e) {
			f = Typeface.DEFAULT;
		}
		
		//variables
		Paint _textPaint;
		Paint _digiPaint;
		Path _textPath;
		Path _digiPath;
		
		//path
		_textPath = new Path();
		// The preview caption baseline is half a cell below the top, higher than the one-cell
		// baseline of the live part.
		_textPath.moveTo(parentX+pin[0]*unitPixel, parentY+unitPixel/2+pin[1]*unitPixel);
		_textPath.lineTo(parentX+unitPixel*4+pin[0]*unitPixel, parentY+unitPixel/2+pin[1]*unitPixel);
		
		//paint
		_textPaint = new Paint();
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(f);
		_textPaint.setTextSize(unitPixel/2);
		_textPaint.setAlpha(100);

		//digit path
		_digiPath = new Path();
		_digiPath.moveTo(parentX+pin[0]*unitPixel, parentY+unitPixel*2+pin[1]*unitPixel);
		_digiPath.lineTo(parentX+unitPixel*4+pin[0]*unitPixel, parentY+unitPixel*2+pin[1]*unitPixel);
		_digiPaint = new Paint();
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(f);
		_digiPaint.setTextSize((float) (unitPixel));
		
		canvas.save();
		canvas.drawTextOnPath("cur. speed (Mph)", _textPath, 0, 0, _textPaint);
		// Fixed sample value; %03.1f prints 34.5 as 34.5.
		canvas.drawTextOnPath(String.format("%03.1f", Math.abs(34.5)), _digiPath, 0, 0, _digiPaint);
		canvas.restore();

	}

	@Override
	public void onSensorChange(float[] values) {
		
	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isFix) {
		
	}

}
