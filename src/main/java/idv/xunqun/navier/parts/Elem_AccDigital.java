/*
 * Shows one acceleration figure, rounded to a whole number, under a dimmed caption, in a part four
 * grid cells wide and two high. onLocationChange compares each gps fix with the one before it and
 * stores the result in _curAcceration. onDraw reads that value, converts it when the board is not
 * set to unit 1, and calls invalidate so it redraws on every frame. The constructor must run
 * initProperty before initPath, because the paths are placed from _iniLeft and _iniTop. The static
 * drawShadow paints a preview with fixed sample text and needs no instance.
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

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

public class Elem_AccDigital extends Parts {

	public static final int ELEM_PART = 18;
	public static String ELEM_NAME = "Acceleration";
	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_THUMBNAIL = R.drawable.part_accdigital;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final long TIMER_TOTAL = 1000;
	public static final long TIMER_TICK = 100;
	public static final String UNIT_KMH="Km/h";
	public static final String UNIT_MPH="Mph";
	
	private int _centerX, _centerY;
	public int _width, _height;
	public int _iniLeft, _iniTop;
	private float _wordspace;
	String text = "acceleration";
	Path _textPath, _digiPath;
	Paint _textPaint, _digiPaint;
	
	private PreferencesHandler _settings;
	
	// Variables for speed
	private Location _preLocation;
	/**
	 * _preSpeed keeps the speed found at the previous fix. It serves as the earlier speed when the
	 * current fix reports a speed of zero. _curAcceration is written only by onLocationChange and
	 * read by onDraw.
	 */
	private float _preSpeed, _curAcceration;
	
	public Elem_AccDigital(GridBoard parent, int[] pin) {
		super(parent, pin);
		// initPath reads _iniLeft, _iniTop and the parent's unit size, so it has to come after
		// initProperty.
		initProperty();
		initPath();
	}

	private void initProperty(){
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		// Pixel position is the screen margin plus the pin cell times the unit size. For example,
		// with unitPixel 40, a top margin of 10 and pin {2,3}, the top is 10 + 3*40 = 130.
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;	
		
		_centerX = _iniLeft + _width/2;
		_centerY = _iniTop + _height/2;
		
		_wordspace = _parent._unitPixel/6;
		
		_settings = new PreferencesHandler(((GridBoard) _parent)._context);
	}
	
	/**
	 * Init base path info
	 */
	public void initPath(){
		// load font
		Typeface font = _parent._defaultFont;
		_textPath = new Path();
		// The caption baseline runs across the full four-cell width, one unit below the part's top
		// edge.
		_textPath.moveTo(_iniLeft,
				_iniTop + _parent._unitPixel* 1);
		_textPath.lineTo(_iniLeft + _parent._unitPixel * 4,
				_iniTop + _parent._unitPixel * 1);

		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel/2);
		// Alpha 100 of 255 makes the caption fainter than the digits, which keep the full colour.
		_textPaint.setAlpha(100);

		_digiPath = new Path();
		// The digit baseline sits on the part's bottom edge (ELEM_HEIGHT units down), so the large
		// 1.5-unit text fills the space under the caption.
		_digiPath.moveTo(_iniLeft,
				_iniTop + _parent._unitPixel* ELEM_HEIGHT);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel* ELEM_WIDTH,
				_iniTop + _parent._unitPixel * ELEM_HEIGHT );

		_digiPaint = new Paint();
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint
				.setTextSize((float) (((float) _parent._unitPixel) * 1.5));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float spd=0;
		
		
		// Unit value 1 shows the stored figure as is with a Km/h label. Any other value passes it
		// through SpeedUnit.kmh2mph and labels it Mph.
		if(_parent.GLOBAL_SPEEDUNIT == 1)
		{
			text = "acceleration (Km/h)";
			spd = _curAcceration;
		}
		else
		{
			text = "acceleration (Mph)";
			spd = SpeedUnit.kmh2mph(_curAcceration);
		}
		
		canvas.save();
		// / draw big text
		canvas.drawTextOnPath(text, _textPath, 0.0f, 0.0f,
						_textPaint);
		// "%.0f" rounds to a whole number, so 2.6 is drawn as "3" and -0.4 as "-0".
		canvas.drawTextOnPath(String.format("%.0f", spd), _digiPath, 0.0f, 0.0f,
				_digiPaint);
		canvas.restore();
		
		// Invalidating from inside onDraw schedules the next draw, so the figure keeps refreshing
		// without any other trigger.
		this.invalidate();
	}


	/**
	 * The first fix is only stored, so no acceleration exists before the second fix. After that, a
	 * gps fix with a non-zero reported speed is compared with the previous fix's reported speed,
	 * each divided by 1000. A gps fix reporting zero speed instead gets its speed from the
	 * distance between the two positions, and is compared with _preSpeed.
	 */
	@Override
	public void onLocationChange(Location location) {

		// get location and speed
		if(_preLocation!=null)
		{
			float spd = 0;
			// caculate spd by location
			if(location.getProvider().equals("gps") && location.getSpeed()!=0)
			{
				spd=location.getSpeed()/1000;
				_curAcceration = Utility.caculateAcceration(spd, location.getTime(), _preLocation.getSpeed()/1000, _preLocation.getTime()); 
			}

			// caculate spd by position
			if(location.getProvider().equals("gps") && location.getSpeed()==0 && _preLocation!=null)
			{
				spd=Utility.caculateSpeed(location, _preLocation)/1000;
				_curAcceration = Utility.caculateAcceration(spd, location.getTime(), _preSpeed , _preLocation.getTime());
			}
			// For a fix from any provider other than "gps", neither branch runs: _curAcceration
			// keeps its old value, but _preSpeed is reset to 0.
			_preSpeed = spd;
		
		}
		
		// Every fix becomes the reference for the next call, including the first one and fixes
		// from providers other than gps.
		_preLocation = location;
		
	}


	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {
		
	}


	@Override
	public void onLocationProviderDisable(String providerName) {
		
	}


	@Override
	public void onSensorChange(SensorEvent event) {
		
	}


	@Override
	public void onSensorChange(float[] values) {
		
	}


	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		
		_textPaint.setColor(color);
		_digiPaint.setColor(color);
		// setColor replaces the alpha along with the colour, so the caption's alpha of 100 has to
		// be applied again. The digits take the alpha of the new colour.
		_textPaint.setAlpha(100);
		
		
	}


	@Override
	public void onSpeedUnitChange(int speedUnit) {
		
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
	public void onIsGPSFix(GpsStatus gps, boolean isFix) {
		
	}

	@Override
	public void setName(String name) {
	
	}


	@Override
	public void setELEM_PIN(int[] pin) {
		
	}


	/**
	 * Builds the same two paths from the given unit size and margins, using its own local paints.
	 * If loading the asset font throws, it falls back to Typeface.DEFAULT.
	 */
	public static void drawShadow(Canvas canvas, int unitPixel,int iniLeft, int iniTop, int[] ELEM_PIN, Context context) {
		int _iniTop = iniTop + ELEM_PIN[1] * unitPixel;
		int _iniLeft = iniLeft + ELEM_PIN[0] * unitPixel;		
		
		Typeface font;
		try{font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");}
		catch (Exception e) {
			font = Typeface.DEFAULT;
		}

		Path _textPath = new Path();
		_textPath.moveTo(_iniLeft,
				_iniTop + unitPixel* 1);
		_textPath.lineTo(_iniLeft + unitPixel * 4,
				_iniTop + unitPixel * 1);

		Paint _textPaint = new Paint();
		_textPaint.setColor(0x00ffff);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel/2);
		_textPaint.setAlpha(100);

		Path _digiPath = new Path();
		_digiPath.moveTo(_iniLeft,
				_iniTop + unitPixel* ELEM_HEIGHT);
		_digiPath.lineTo(_iniLeft + unitPixel* ELEM_WIDTH,
				_iniTop + unitPixel * ELEM_HEIGHT );

		Paint _digiPaint = new Paint();
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint
				.setTextSize((float) (((float) unitPixel) * 1));

		
		String text = "acceleration (Mph)";
		
		
		canvas.save();
		// / draw big text
		canvas.drawTextOnPath(text, _textPath, 0.0f, 0.0f,_textPaint);
		// The preview shows the fixed figure "-7" with digits one unit high, smaller than the 1.5
		// units used on the live part.
		canvas.drawTextOnPath("-7", _digiPath, 0.0f, 0.0f,_digiPaint);
		canvas.restore();
	}

}
