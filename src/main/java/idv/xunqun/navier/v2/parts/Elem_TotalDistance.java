/*
 * Sums the straight-line distance between successive GPS fixes into a kilometre total and draws it
 * as a small label above a large number on a part that is 4 by 2 grid units on a GridBoard.
 * onLocationChange is the only writer of the running total and of the previous point. onDraw reads
 * the total on every frame and picks meters/yards or km/miles by the board's unit setting.
 * onInstanceSave and onInstanceRestore carry both values through a Bundle, so a recreated part
 * keeps counting where it left off. The static drawShadow paints a cyan preview with a fixed
 * sample value and uses no instance state.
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
import idv.xunqun.navier.content.Latlng;

/**
 * Display the distance travelled, summed from GPS location updates
 */
public class Elem_TotalDistance extends Parts{
	/**
	 * Bundle keys for onInstanceSave and onInstanceRestore; the previous point's latitude and
	 * longitude are stored as two separate doubles.
	 */
	public static final String SAVEDSTATE_TOTALDISTANCE_PRELAT = "STATEDSTATE_TOTALDISTANCE_PRELAT";
	public static final String SAVEDSTATE_TOTALDISTANCE_PRELNG = "STATEDSTATE_TOTALDISTANCE_PRELNG";
	public static final String SAVEDSTATE_TOTALDISTANCE_DISTANCE = "STATEDSTATE_TOTALDISTANCE_DISTANCE";

	public static final int ELEM_PART = 30;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static String ELEM_NAME = "Distance"; 
	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_THUMBNAIL  = R.drawable.part_totaldistance;
	
	public static  final String UNIT_KMH = "Km/h"; // km/h
	public static  final String UNIT_MPH = "Mph"; // mile/h
	
	/*--------- MEMBER VARIABLES -----*/
	public int _width;
	public int _height;
	
	private Path _textPath;// text path
	private Path _digiPath;// digital number path
	private Paint _textPaint;// text paint
	private Paint _digiPaint; // digital number paint
	
	private int _wordspace;// width of digital numer

	private int _centerX;
	private int _centerY;
	public int _iniLeft;
	public int _iniTop;

	private PreferencesHandler _settings;
	/**
	 * Last accepted GPS point; it stays null until the first GPS fix, which only seeds it and adds
	 * no distance.
	 */
	private Latlng _curLocation = null;// position of current/previous location
	/**
	 * Running total in kilometres, not meters; onDraw converts it for display.
	 */
	private double _distance = 0;

	
	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public Elem_TotalDistance(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
	}
	
	/**
	 * Initial properties
	 */
	private void initProperty(){
		// Pixel box from grid units: with unitPixel 40, pin {1,2} and zero margins, left is 40 and
		// top is 80, and the box is 160 by 80.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		_settings = new  PreferencesHandler(_parent._context);
	}
	
	/**
	 * Initial paths to draw
	 */
	private void initPath(){
		Typeface font ;
		font = _parent._defaultFont;
		/*---------- init for text path --------*/
		_textPath = new Path();
		// The label baseline sits one grid unit below the top and spans the full 4-unit width; the
		// number baseline below sits at the part's bottom edge, two units down.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + 4 * _parent._unitPixel, _iniTop + _parent._unitPixel);
		
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setAlpha(100);
		_textPaint.setTypeface(font);
		// The label is half a unit tall and the number one full unit.
		_textPaint.setTextSize(_parent._unitPixel / 2);
		
		/*------------- init for digital number path -------*/
		_digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + 2 * _parent._unitPixel);
		_digiPath.lineTo(_iniLeft + 4 * _parent._unitPixel, _iniTop + 2 * _parent._unitPixel);
		
		_digiPaint = new  Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize(_parent._unitPixel);
	}

	/*------------------------------------------------------------------*/
	/*                 I M P L E M E N T A T I O N	                   */
	/*------------------------------------------------------------------*/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		String str_text = "distance ";
		String str_digi = "";
		// below 1 km show meters/yards, otherwise km/miles
		if (_distance < 1 ) {
			if (_parent.GLOBAL_SPEEDUNIT == 1) {
				str_text += "(meter)";
				str_digi = String.format("%.0f", _distance * 1000) + " m";
			} else {
				str_text += "(yard)";
				str_digi = String.format("%.0f", _distance * 1000 * 1.09361) + " y";
			}
		}
		else {
			if (_parent.GLOBAL_SPEEDUNIT == 1) {
				str_text += "(Km)";
				str_digi = String.format("%.1f", _distance) + " km";
			} else {
				str_text += "(mile)";
				str_digi = String.format("%.1f", _distance * 0.621371192) + " ml";
			}
		}
		/*********************** d r a w  t e x t ****************/
		_textPaint.setAlpha(100);
		
		canvas.drawTextOnPath(str_text, _textPath, 0, 0, _textPaint);
		
		/********** draw digital number *****************/

		canvas.drawTextOnPath( str_digi , _digiPath, 0, 0, _digiPaint);
		
		// Requests another draw at once, so the part redraws continuously and shows new totals
		// without the location callback invalidating it.
		invalidate();
	}

	@Override
	public void onLocationChange(Location curLocation) {
		// only gps location correct
		if (curLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			// 1. calculate distance between pre-location and cur-location
			Latlng curLoc = new Latlng(curLocation.getLatitude(), curLocation.getLongitude()); 
			// Fixes from other providers are ignored and do not move the previous point. For GPS
			// fixes, Location.distanceBetween writes the great-circle distance in meters into
			// dis[0], and dividing by 1000 keeps the total in kilometres.
			if (_curLocation != null) {
				float[] dis = new float[1];
				Location.distanceBetween( _curLocation.getLat(), _curLocation.getLng(), curLoc.getLat(), curLoc.getLng(), dis);
				_distance += dis[0]/1000; 
			}
			// Each GPS fix becomes the new previous point, so each update adds only the leg since
			// the last fix; after a restore, the first leg is measured from the saved point.
			_curLocation = curLoc;
		}
	}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public void onLocationProviderDisable(String provider) {
		
	}

	@Override
	public void onSensorChange(SensorEvent event) {
		
	}
	
	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		// setColor replaces the alpha too, so the label is set back to 100 afterwards.
		_textPaint.setColor(color);
		_digiPaint.setColor(color);
		_textPaint.setAlpha(100);

	}
	
	@Override
	public void onSpeedUnitChange(int mode) {
		
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	
	@Override
	public void setELEM_PIN(int[] newPin) {
		
	}
	

	/**
	 * Draw the shadow image of this part on canvas
	 * @param canvas
	 * @param unitPixel
	 * @param System_left
	 * @param System_top
	 * @param pin x,y
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int System_left, int System_top, int[] pin , Context context){
			
		Typeface font = null ;
		try {
			// Any failure to load the asset font falls back to Typeface.DEFAULT, so the preview
			// still draws.
			font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT ;
		}
		
		Path _textPath = new Path();
		// The preview label baseline sits only half a unit below the pin's top, and the number is
		// drawn at 1.5 units, unlike the live part.
		_textPath.moveTo((pin[0] * unitPixel) + System_left, System_top + (unitPixel / 2) + (pin[1] * unitPixel));
		_textPath.lineTo((4 * unitPixel) + System_left + (pin[0] * unitPixel), System_top + (unitPixel / 2) + (pin[1] * unitPixel));
		
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel / 2 );
		
		Path _digiPath = new Path();
		_digiPath.moveTo((pin[0] * unitPixel) + System_left, System_top + (2 * unitPixel) + (pin[1] * unitPixel));
		_digiPath.lineTo((4 * unitPixel) + System_left + (pin[0] * unitPixel), System_top + (2 * unitPixel) + (pin[1] * unitPixel));
		
		Paint _digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (unitPixel * 1.5));
		
		// sample value for the preview
		double distance = 2.3;

		String str_text = "distance ";
		// Formats the fixed 2.3 sample as "2.3 km"; the preview always shows km whatever the unit
		// setting.
		String str_digi = String.format("%03.1f", Math.abs(distance)) + " km";
		
		
		canvas.save();
		
		/*********************** d r a w  t e x t ****************/
		canvas.drawTextOnPath(str_text, _textPath, 0, 0, _textPaint);
		
		/********** draw digital number *****************/
		canvas.drawTextOnPath( str_digi  , _digiPath, 0, 0, _digiPaint);
		
		canvas.restore();
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean gpsFix) {
		
	}

	
	@Override
	public void onInstanceSave(Bundle savedStates) {
		savedStates.putDouble(SAVEDSTATE_TOTALDISTANCE_DISTANCE, _distance);
		// The previous point is saved only once a GPS fix has been seen; onInstanceRestore needs
		// both coordinate keys before it rebuilds it.
		if (_curLocation != null) {
			double lat = _curLocation.getLat();
			double lng = _curLocation.getLng();
			savedStates.putDouble(SAVEDSTATE_TOTALDISTANCE_PRELAT, lat);
			savedStates.putDouble(SAVEDSTATE_TOTALDISTANCE_PRELNG, lng);
		}
	}
	
	@Override
	public void onInstanceRestore(Bundle savedStates) {
		if (savedStates.containsKey(SAVEDSTATE_TOTALDISTANCE_DISTANCE)){
			_distance = savedStates.getDouble(SAVEDSTATE_TOTALDISTANCE_DISTANCE);
		}
		if (savedStates.containsKey(SAVEDSTATE_TOTALDISTANCE_PRELAT) && savedStates.containsKey(SAVEDSTATE_TOTALDISTANCE_PRELNG)) {
			double lat = savedStates.getDouble(SAVEDSTATE_TOTALDISTANCE_PRELAT);
			double lng = savedStates.getDouble(SAVEDSTATE_TOTALDISTANCE_PRELNG);
			_curLocation = new Latlng(lat, lng);
		}
		// Both paints take GridBoard.GLOBAL_COLOR again; the label alpha returns to 100 on the
		// next onDraw.
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
	}
	
	@Override
	public void setName(String elemName) {
		// Writes the static field, so every instance of this class shares the name.
		ELEM_NAME = elemName;
	}

	@Override
	public void onSensorChange(float[] values) {
		
	}

}
