/*
 * Draws a two-by-two-cell compass part: an inner and an outer ring plus N, E, S and W letters
 * turned to the latest heading, tilted back on newer platforms. The constructor turns grid cells
 * into pixel bounds from the parent board and builds every path around the origin; onDraw then
 * moves the canvas to the part's centre and rotates it by the stored heading. onLocationChange
 * keeps the last fix, which onSensorChange uses to add magnetic declination to the azimuth. The
 * static drawShadow draws the same two rings, without letters, at a given pin.
 */
package idv.xunqun.navier.parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import idv.xunqun.navier.R;

@TargetApi(11)
public class Elem_SimpleCompass_Tiny extends Parts {

	/** basic information **/
	public static String ELEM_NAME = "SimpleCompass";
	public static final int ELEM_WIDTH = 2;
	public static final int ELEM_HEIGHT = 2;
	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_THUMBNAIL = R.drawable.part_compass_tiny;
	public static final int ELEM_PART = 2;
	public int _width; // to PIX
	public int _height; // to PIX
	public int _iniLeft; // initial location
	public int _iniTop; // initial location

	/** local variables **/
	private int _centerX;
	private int _centerY;
	/**
	 * Only index 0, the heading in degrees, is written or read in this class.
	 */
	private float[] mValues = new float[] { 0, 0 };
	private Paint mPaint = new Paint();
	private Paint indPaint = new Paint();
	private Path mPath = new Path();
	private Path indPath = new Path();

	/** -- Texts path -- **/
	private Path textPath_n = new Path();
	private Path textPath_e = new Path();
	private Path textPath_w = new Path();
	private Path textPath_s = new Path();

	/** -- local setting -- **/
	private int _TEXTSIZE = 20;

	public Elem_SimpleCompass_Tiny(GridBoard grid, int[] pin) {
		super(grid, pin);
		initProperty();
		initPath();
		
		// tilt the compass around its center
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setPivotX(_centerX);
			setPivotY(_centerY);
			setRotationX(60);
		}
		
	}

	private void initProperty() {

		// Example: unit 60, pin {1,2}, width margin 10 and height margin 20 give a 120 by 120 box
		// with left 70, top 140 and centre (130,200).
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;

		// Letters are half a cell tall, so 30 for a 60-pixel unit.
		_TEXTSIZE = _parent._unitPixel / 2;
	}

	private void initPath() {
		// Paths are built around (0,0) because onDraw translates to the centre first; inner ring
		// radius is a quarter of the width, outer ring half.
		mPath.addCircle(0, 0, _width / 4, Path.Direction.CW);
		indPath.addCircle(0, 0, _width / 2, Path.Direction.CW);

		mPaint.setAntiAlias(true);
		mPaint.setColor(GridBoard.GLOBAL_COLOR);
		mPaint.setStrokeWidth(5);
		mPaint.setTextSize(_TEXTSIZE);
		Typeface font = _parent._defaultFont;
		mPaint.setTypeface(font);

		indPaint.setAntiAlias(true);
		indPaint.setColor(GridBoard.GLOBAL_COLOR);
		indPaint.setStrokeWidth(2);
		indPaint.setStyle(Paint.Style.STROKE);
		indPaint.setAlpha(100);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);

		// word space
		int space = (int) ((_width / 2 * 0.25 - _TEXTSIZE) / 2);

		// Each letter sits on a short segment at 0.75 of the outer radius, moved out by space; for
		// width 120 and text 30, space is (15-30)/2, truncated to -7, so the N baseline is at y =
		// -45 + 7 = -38.
		textPath_n.moveTo(-_TEXTSIZE / 2, (float) -((_width / 2 * 0.75)) - space);
		textPath_n.lineTo(_TEXTSIZE / 2, (float) -((_width / 2 * 0.75)) - space);

		// E runs downward and W upward, so those letters are turned a quarter turn opposite ways.
		textPath_e.moveTo((float) (_width / 2 * 0.75) + space, -_TEXTSIZE / 2);
		textPath_e.lineTo((float) (_width / 2 * 0.75) + space, _TEXTSIZE / 2);

		textPath_w.moveTo((float) (-(_width / 2) * 0.75) - space, _TEXTSIZE / 2);
		textPath_w.lineTo((float) (-(_width / 2) * 0.75) - space, -_TEXTSIZE / 2);

		// S is pushed an extra half text size further out than N.
		textPath_s.moveTo(-_TEXTSIZE / 2, (float) ((_width / 2 * 0.75)) + space + _TEXTSIZE / 2);
		textPath_s.lineTo(_TEXTSIZE / 2, (float) ((_width / 2 * 0.75)) + space + _TEXTSIZE / 2);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.translate(_centerX, _centerY);

		if (mValues != null) {
			// A heading of 30 rotates the canvas by -120 degrees; the circles drawn afterwards are
			// unaffected since they are round.
			canvas.rotate(-mValues[0] - 90);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawTextOnPath("N", textPath_n, _TEXTSIZE / 4, 0, mPaint);
			canvas.drawTextOnPath("E", textPath_e, _TEXTSIZE / 4, 0, mPaint);
			canvas.drawTextOnPath("S", textPath_s, _TEXTSIZE / 4, 0, mPaint);
			canvas.drawTextOnPath("W", textPath_w, _TEXTSIZE / 4, 0, mPaint);
		}
		// mPaint is shared with the letters, which switched it to FILL, so the stroke style must
		// be set back before the ring.
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(mPath, mPaint);
		canvas.drawPath(indPath, indPaint);
		// Asking for the next frame here keeps redrawing, so a heading stored by onSensorChange
		// shows without its own invalidate.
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
	public void onSensorChange(float[] orientationValues) {
		/** Magnetic field information */
		if (_location != null) {
			// Declination, in degrees east, is added to the magnetic azimuth for a true heading;
			// without a fix the raw value is kept.
			GeomagneticField geoField = new GeomagneticField((float) _location.getLatitude(),
					(float) _location.getLongitude(), (float) _location.getAltitude(),
					System.currentTimeMillis());
			mValues[0] = orientationValues[0] + geoField.getDeclination();
		} else {
			mValues[0] = orientationValues[0];
		}
	}

	@Override
	public void setELEM_PIN(int[] eLEM_PIN) {
		super.ELEM_PIN = eLEM_PIN;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setName(String name) {
		// ELEM_NAME is static, so a new name applies to every instance.
		ELEM_NAME = name;
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
	}

	@Override
	public void onGlobalColorChange(int main, int second) {
		mPaint.setColor(main);
		indPaint.setColor(main);
		invalidate();
	}

	private Location _location = null;

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {

	}

	@Override
	public void onSpeedUnitChange(int unit) {

	}

	/**
	 * broad castable shadow 
	 * @param canvas example of Bitmap.createBitmap	
	 *   <br>
	 > new Canvas(Bitmap.createBitmap(UNIT_PIXEL*2, UNIT_PIXEL*2, Bitmap.Config.ARGB_8888) 	
	 */
	static public void drawShadow(Canvas canvas, int _unitPixel, int _ini_x, int _ini_y, int[] pin, Context context){
		// Two cells wide, matching ELEM_WIDTH; save and restore leave the caller's canvas
		// transform unchanged.
		int _width = _unitPixel*2;

		Path mPath = new Path();
		Paint mPaint = new Paint();
				
		mPath.addCircle(0, 0, _width / 4, Path.Direction.CW);
		mPath.addCircle(0, 0, _width / 2, Path.Direction.CW);

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.CYAN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);

		
		canvas.save();
		canvas.translate(_ini_x+_unitPixel*pin[0]+_width/2, _ini_y+_unitPixel*pin[1]+_width/2);

		
		canvas.drawPath(mPath, mPaint);
		canvas.restore();
	}

}
