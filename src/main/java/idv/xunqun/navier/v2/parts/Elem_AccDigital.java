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

/**
 * Four-by-two grid part that shows the current acceleration as a whole number under a dimmed
 * label, in the board's speed unit.
 */
public class Elem_AccDigital extends Parts{
	//global setting
	public static final int ELEM_PART = 18;
	public static String ELEM_NAME = "Acceleration";
	public static final int ELEM_THUMBNAIL = R.drawable.part_accdigital;
	public final static int ELEM_WIDTH = 4;
	public final static int ELEM_HEIGHT = 2;
	public final static boolean ELEM_ISNAVPART = false;
	
	public static final long TIMER_TOTAL = 1 * 1000;
	public static final long TIMER_TICK = 1 * 100;
	
	//canvas paramters
	Paint _textPaint;
	Path _textPath;
	Paint _digiPaint;
	Path _digiPath;
	String text = "acceleration";
	public int _width; //unit: pixel
	public int _height; //unit: pixel
	public int _iniLeft;
	public int _iniTop;
	private int _centerX;
	private int _centerY;
	private float _wordspace;

	private Location _preLocation;

	private float _preSpeed;
	
	/**
	 * unit:km/h
	 */
	private float _curAcceration;
	
	public static final String UNIT_KMH = "Km/h";
	
	public static final String UNIT_MPH = "Mph";
	
	private PreferencesHandler _settings;
	
	
	/**
	 * initial the Elem_AccDigital
	 * @param parent
	 * It must be the GridBoard which the element belong to.
	 * @param pin
	 * this parameter decide the element's position in the G-Board.
	 */
	public Elem_AccDigital(GridBoard parent, int[] pin) {
		super(parent,pin);
		
		initProperty();
		initPath();
	}
	
	private void initProperty() {
		// Size and position come from the grid. With _unitPixel 60, pin {1,3}, width margin 10 and
		// height margin 20, left is 10+60=70 and top is 20+180=200, and the box is 240 by 120
		// pixels.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel ;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + (_width /2);
		_centerY = _iniTop + (_height/2);
		_wordspace = _parent._unitPixel/6;
		
		_settings = new PreferencesHandler(_parent._context);
	}
	
	public void initPath(){
		//textPaint setting
				Typeface font = _parent._defaultFont; 
				//------ text paint---------//

				//initial the text path
				_textPath = new Path();
				// The label baseline sits one unit below the top and the digit baseline two units
				// below; both span the full four-unit width.
				_textPath.moveTo(_iniLeft, _iniTop+_parent._unitPixel);
				_textPath.lineTo(_iniLeft+(4*_parent._unitPixel), _iniTop+_parent._unitPixel);

				//initial the text
				_textPaint = new Paint();
				_textPaint.setAntiAlias(true);
				_textPaint.setColor(GridBoard.GLOBAL_COLOR);
				_textPaint.setLinearText(true);
				_textPaint.setTextAlign(Paint.Align.LEFT);
				_textPaint.setTypeface(font);
				// Sizes use integer division, so with _unitPixel 61 the label is 30 pixels tall
				// while the digits are a full unit.
				_textPaint.setTextSize(_parent._unitPixel/2);
				// Alpha 100 of 255 dims the label; the digits stay opaque.
				_textPaint.setAlpha(100);
				
				//--------digit paint --------//
				//initial the digit path
				_digiPath = new Path();
				_digiPath.moveTo(_iniLeft, _iniTop+(2*_parent._unitPixel));
				_digiPath.lineTo(_iniLeft+(4*_parent._unitPixel), _iniTop+(2*_parent._unitPixel));
				
				//initial the text
				_digiPaint = new Paint();
				_digiPaint.setAntiAlias(true);
				_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
				_digiPaint.setLinearText(true);
				_digiPaint.setTextAlign(Paint.Align.LEFT);
				_digiPaint.setTypeface(font);
				_digiPaint.setTextSize(_parent._unitPixel);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float spd;
		// A GLOBAL_SPEEDUNIT of 1 selects km/h; any other value converts the stored km/h figure to
		// mph.
		if(_parent.GLOBAL_SPEEDUNIT == 1) {
			//km/h unit
			text = "acceleration (Km/h)";
			spd = _curAcceration;
		}else {
			text = "acceleration (Mph)";
			spd = SpeedUnit.kmh2mph(_curAcceration);
		}
			
		canvas.save();
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		// "%.0f" rounds to a whole number, so 3.6 shows as "4".
		canvas.drawTextOnPath(String.format("%.0f", spd), _digiPath, 0, 0, _digiPaint);
		canvas.restore();
		// Requesting another frame at the end of every draw keeps the value refreshing without
		// waiting for a location event.
		invalidate();		
	}


	@Override
	public void onLocationChange(Location location) {
		// The first fix is only stored, because a rate needs two timestamps.
		if(_preLocation != null){
			//get speed by GPS
			float curAcceSpeed = 0;
			// When the GPS reports a nonzero speed, both speeds come from the reported values of
			// the two fixes.
			if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
				
				//value from GPS
				if(location.getSpeed() != 0){
					curAcceSpeed = location.getSpeed()/1000f;
					_curAcceration = Utility.caculateAcceration(curAcceSpeed, 
							location.getTime(), 
							_preLocation.getSpeed()/1000f, 
							_preLocation.getTime());
				}

				
			} 
			
			//get speed by location
			if(location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getSpeed() == 0 && _preLocation != null){
				
				//get speed by distance calculation
				curAcceSpeed = Utility.caculateSpeed(location, _preLocation) /1000f;
				// When GPS reports zero speed, the current speed is derived from the distance to
				// the previous fix and compared with the last stored speed.
				_curAcceration = Utility.caculateAcceration(curAcceSpeed, 
						location.getTime(), 
						_preSpeed, 
						_preLocation.getTime());
			} 
			
			// For other providers neither branch runs, so _preSpeed becomes 0 and the shown
			// acceleration keeps its last value.
			_preSpeed = curAcceSpeed;

		}

		_preLocation = location;
	}


	@Override
	public void onLocationStatusChange(String s, int status, Bundle bundle) {
		
	}


	@Override
	public void onLocationProviderDisable(String s) {

	}


	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isFix) {

	}


	@Override
	public void onSensorChange(SensorEvent event) {



	}


	@Override
	public void onSensorChange(float[] v) {


	}


	@Override
	public void onGlobalColorChange(int mainColor, int color1) {
		_textPaint.setColor(mainColor);
		_digiPaint.setColor(mainColor);
		// setColor also replaces the alpha, so the label's alpha of 100 has to be set again
		// afterwards.
		_textPaint.setAlpha(100);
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
	public void onInstanceSave(Bundle bundle) {
				

	}


	@Override
	public void onInstanceRestore(Bundle savedInstanceState) {
		//recover the color
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		
	}


	@Override
	public void setName(String name) {

	}


	@Override
	public void setELEM_PIN(int[] eLEM_PIN) {
	}
	/**
	 * draw the shadow of Elem_AccDigital.
	 * This is for adapter view.
	 * @param canvas
	 * drawing the shadow to this canvas.
	 * @param uniPixel
	 * size of one grid unit in pixels.
	 * @param iniLeft
	 * initial left position.
	 * @param iniTop
	 * initial top position.
	 * @param pin 
	 * it should be pin which own this element.
	 * @param c
	 * the environment of context 
	 */
	public static void drawShadow(Canvas canvas, 
			int uniPixel, 
			int iniLeft, 
			int iniTop, 
			int[] pin,
			Context c){

		//get the font
		Typeface font;
		// The preview builds its own paints from a context and falls back to the default typeface
		// if the font asset cannot be loaded.
		try {
			font = Typeface.createFromAsset(c.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		
		//initial the text path
		Path textPath = new Path();
		// This uses the same layout as the live part, offset by pin units from the given origin
		// instead of from the board margins.
		textPath.moveTo(pin[0]*uniPixel+iniLeft, iniTop+uniPixel+(pin[1]*uniPixel));
		textPath.lineTo(iniLeft+(4*uniPixel)+(pin[0]*uniPixel), iniTop+uniPixel+(pin[1]*uniPixel));

		//initial the text
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.CYAN);
		textPaint.setAlpha(100);
		textPaint.setLinearText(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(font);
		textPaint.setTextSize(uniPixel/2);
		
		//initial the digit path
		Path digiPath = new Path();
		digiPath.moveTo(pin[0]*uniPixel+iniLeft, iniTop+(2*uniPixel)+(pin[1]*uniPixel));
		digiPath.lineTo(iniLeft+(4*uniPixel)+(pin[0]*uniPixel), iniTop+(2*uniPixel)+(pin[1]*uniPixel));
		
		//initial the text
		Paint digiPaint = new Paint();
		digiPaint.setAntiAlias(true);
		digiPaint.setColor(Color.CYAN);
		digiPaint.setLinearText(true);
		digiPaint.setTextAlign(Paint.Align.LEFT);
		digiPaint.setTypeface(font);
		digiPaint.setTextSize(uniPixel*1);
		String text = "acceleration (Mph)";
		//draw
		canvas.save();
		canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
		// The preview always shows a fixed sample value and the Mph label.
		canvas.drawTextOnPath("-7", digiPath, 0, 0, digiPaint);
		canvas.restore();


	}
	 
}
