/*
 * A compass part for the grid board that sizes and places itself from its pin and the board's unit
 * size, then draws an inner ring, a faint outer ring and the letters N, E, S and W. Heading values
 * arrive through onSensorChange(float[]) and are stored for onDraw, which rotates the canvas by
 * the negative heading before drawing. When a location has already arrived through
 * onLocationChange, the magnetic declination for that place is added to the heading. On API 11 and
 * above the whole view is tilted 60 degrees about its horizontal axis.
 */
package idv.xunqun.navier.v2.parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import idv.xunqun.navier.R;

@TargetApi(11)
public class Elem_SimpleCompass_Tiny extends Parts { 
	public static final int ELEM_HEIGHT = 2;
	public static final int ELEM_WIDTH = 2;
	public static final int ELEM_THUMBNAIL = R.drawable.part_compass_tiny;
	public static final int ELEM_PART = 2;
	public static String ELEM_NAME = "SimpleCompass";
	public static final boolean ELEM_ISNAVPART = false;

	public int _height; // height
	public int _width;// width
	// draw center
	private int _centerX;
	private int _centerY;
	// position
	public int _iniTop;
	public int _iniLeft;
	/**
	 * Only index 0 is read or written; it holds the heading in degrees.
	 */
	private float[] mValues;
	private Paint mPaint;
	private Paint indPaint;
	private Path mPath; //locator path
	private Path indPath; //position indicator 
	private Path textPath_n;
	private Path textPath_e;
	private Path textPath_w;
	private Path textPath_s;
	private int _TEXTSIZE;
	private Location _location;

	public Elem_SimpleCompass_Tiny(GridBoard parent, int[] pin) {
		super(parent, pin);
		mValues = new float[] {0.0f ,0.0f};
		mPaint = new Paint();
		indPaint = new Paint();
		mPath = new Path();
		indPath = new Path();
		textPath_n = new Path();
		textPath_e = new Path();
		textPath_w = new Path();
		textPath_s = new Path();
		_TEXTSIZE = 20;
		_location = null;
		initProperty();
		initPath();
		// initProperty must run before initPath and the pivot calls, because the paths need _width
		// and _TEXTSIZE and the pivot needs _centerX and _centerY.
		if (Build.VERSION.SDK_INT >= 11) {
		    // API 11
			setPivotX(_centerX);
			setPivotY(_centerY);
			setRotationX(60);
			
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All paths are built around (0,0), so moving the origin to the dial center places them
		// over the part's cells.
		canvas.translate(_centerX, _centerY); 
		
		if (mValues != null) {
			// A heading of 90 rotates the canvas by -90, which brings the E letter to the top; the
			// rings are circles at the origin, so rotation leaves them unchanged.
			canvas.rotate(-mValues[0]);
			mPaint.setStyle(Style.FILL);
			canvas.drawTextOnPath("N", textPath_n, _TEXTSIZE / 4, 0,
					mPaint);
			canvas.drawTextOnPath("E", textPath_e, _TEXTSIZE / 4, 0,
					mPaint);
			canvas.drawTextOnPath("S", textPath_s, _TEXTSIZE / 4, 0,
					mPaint);
			canvas.drawTextOnPath("W", textPath_w, _TEXTSIZE / 4, 0,
					mPaint);
		}
		// mPaint is shared, so it is switched to FILL for the letters and back to STROKE for the
		// ring.
		mPaint.setStyle(Style.STROKE); 
		
		// setColor elsewhere replaces the alpha, so alpha is set again on every frame.
		indPaint.setAlpha(100);
		canvas.drawPath(mPath, mPaint);
		canvas.drawPath(indPath, indPaint);
		
		// Invalidating inside onDraw schedules the next frame, so the dial redraws continuously
		// and the sensor callback never needs to invalidate.
		invalidate();
	}

	@Override
	public void onLocationChange(Location location) { 
		_location = location;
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
	public void onSensorChange(float[] values) {
		// Without a stored location the raw heading is used. Otherwise, for example, a heading of
		// 10 with a declination of -3 stores 7.
		if ( _location != null) {
			float declination=0;
			GeomagneticField geoField = new GeomagneticField (
					(float)_location.getLatitude(),
					(float)_location.getLongitude(),
					(float)_location.getAltitude(), 
					System.currentTimeMillis() );
			declination = geoField.getDeclination();
			mValues[0] = values[0] + declination;
			
		} else {
		mValues[0] = values[0];
		}
	}
	
	@Override
	public void setELEM_PIN(int[] pin) {
		this.ELEM_PIN = pin; 
	}

	private void initProperty() {

		// With _unitPixel 60, pin {3,1} and zero margins, the width is 120, the left edge 180, the
		// top 60, the center (240,120) and the text size 20.
		this._width = _parent._unitPixel * ELEM_WIDTH;
		this._height = _parent._unitPixel * ELEM_HEIGHT;

		this._iniTop = _parent._screenHeightMargin + this.ELEM_PIN[1]
				* _parent._unitPixel;
		this._iniLeft = _parent._screenWidthMargin + this.ELEM_PIN[0]
				* _parent._unitPixel;

		this._centerX = _iniLeft + _width / 2; // figure circle center
		this._centerY = _iniTop + _height / 2; // figure circle center
		
		_TEXTSIZE = _parent._unitPixel / 3;
		
	}

	private void initPath() {

		mPath.addCircle(0, 0, _width / 4, Direction.CW);

		indPath.addCircle(0, 0, _width / 2, Direction.CW);

		mPaint.setAntiAlias(true);
		mPaint.setColor(GridBoard.GLOBAL_COLOR);
		mPaint.setStrokeWidth(_parent._unitPixel / 10);
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTypeface(_parent._defaultFont);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
				
		indPaint.setAntiAlias(true);
		indPaint.setColor(GridBoard.GLOBAL_COLOR);
		// The outer ring's stroke is thicker than the inner ring's (_unitPixel/6 against /10).
		indPaint.setStrokeWidth(_parent._unitPixel / 6);
		indPaint.setStyle(Paint.Style.STROKE);
		indPaint.setAlpha(100);

		
		mPaint.setStyle(Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		
		// With width 120 and text size 20: (60*0.25 - 20)/2 = -2.5, which truncates to -2. The N
		// baseline therefore sits at -45+2 = -43, between the inner ring (radius 30) and the outer
		// ring (radius 60).
		int ydelate = (int) ((( _width / 2 * 0.25) - _TEXTSIZE)/2);
		
		// measure text width
		float value = mPaint.measureText("n");
		
		// Each path is a short segment about two letter widths long. The E path runs downward and
		// the W path upward, which turns those letters 90 degrees. The S baseline is pushed out by
		// one more letter width.
		textPath_n.moveTo(-value, (float) - (_width / 2 * 0.75) -ydelate);
		textPath_n.lineTo(value, (float) - (_width / 2 * 0.75) -ydelate);
		
		textPath_e.moveTo( (float) (_width / 2 * 0.75) +ydelate, -value);
		textPath_e.lineTo( (float) (_width / 2 * 0.75) +ydelate, value /2);
		
		textPath_w.moveTo( (float) (-_width / 2 * 0.75) -ydelate, value);
		textPath_w.lineTo( (float) (-_width / 2 * 0.75) -ydelate, -value);
		
		textPath_s.moveTo(-value, (float) (_width / 2 * 0.75) +ydelate + value);
		textPath_s.lineTo(value, (float) (_width / 2 * 0.75) +ydelate +value);

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onGlobalColorChange(int color, int color2nd) {
		// Alpha is reapplied after setColor, because setColor takes the color's own alpha.
		mPaint.setColor(color); 
		indPaint.setColor(color);
		indPaint.setAlpha(100);
		invalidate(); 
	}

	@Override
	public void onSpeedUnitChange(int unit) {
		
	}

	/**
	 * Draws a static preview of both rings as one cyan path at the pin's position, without needing
	 * an instance.
	 */
	public static void drawShadow(Canvas canvas, int unit, int initLeft,
			int initTop, int[] pin, Context ctx) {

		int width = unit * ELEM_WIDTH;
		int centerX = unit / 2;

		Path mPath = new Path();
		Paint mPaint = new Paint();

		mPath.addCircle(0, 0, width / 4, Direction.CW);

		mPath.addCircle(0, 0, width / 2, Direction.CW);

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.CYAN);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(5);

		// save and restore keep the translation from leaking into the caller's later drawing.
		canvas.save();
		canvas.translate(initLeft + pin[0] * unit + width / 2, initTop + pin[1]
				* unit + width / 2);

		canvas.drawPath(mPath, mPaint);
		canvas.restore();
	}

	@Override
	public void onInstanceSave(Bundle savedInstanceState) {

	}
	
	@Override
	public void onInstanceRestore(Bundle savedInstanceState) {
		mPaint.setColor(GridBoard.GLOBAL_COLOR);
		indPaint.setColor(GridBoard.GLOBAL_COLOR);
	}

	@Override
	public void setName(String name) {
		// ELEM_NAME is static, so this renames every instance.
		ELEM_NAME = name;
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFixed) {
	}

}
