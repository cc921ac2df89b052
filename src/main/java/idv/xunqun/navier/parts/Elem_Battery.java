/*
 * Draws a battery gauge on the grid: an outlined body, a solid terminal nub to its right and a
 * translucent fill whose width follows the current charge. The geometry is worked out once in the
 * constructor from the parent's unit pixel size, screen margins and the inherited ELEM_PIN. onDraw
 * rebuilds only the fill, reading the battery level on every frame. The static drawShadow draws a
 * cyan preview that is always half full, using the unit size, offsets and pin passed to it. Most
 * listener callbacks do nothing.
 */
package idv.xunqun.navier.parts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import idv.xunqun.navier.R;

public class Elem_Battery extends Parts {

	public static final int ELEM_PART = 50;
	public static final int ELEM_HEIGHT = 1;
	public static final int ELEM_WIDTH = 2;
	public static final boolean ELEM_ISNAVPART = false;
	public static String ELEM_NAME = "Battery";
	public static final int ELEM_THUMBNAIL = R.drawable.part_battery;

	private Paint _bodyPaint;
	private Path _bodyPath;
	private Paint _headPaint;
	private Path _headPath;
	private Paint _fillPaint;
	private Path _fillPath;

	public int _width;
	public int _height;
	public int _iniLeft;
	public int _iniTop;

	/**
	 * initProperty must run before initPath, because the paths and the stroke width are built from
	 * _width, _height, _iniLeft and _iniTop.
	 */
	public Elem_Battery(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
		
	}

	private void initProperty() {

		// Size is the footprint in grid units times the unit pixel size. For example, a 40 px unit
		// gives 80 x 40 px.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
	}

	/**
	 * Calling registerReceiver with a null receiver returns the sticky ACTION_BATTERY_CHANGED
	 * intent without registering anything. Level divided by scale gives the charge as a fraction,
	 * so 45/100 gives 0.45.
	 */
	private float getBatteryLevel() {
		// batteryLevel is a fraction of full charge (0..1)
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = ((GridBoard) _parent)._context.registerReceiver(
				null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		return level / (float) scale;
	}

	private void initPath() {

		_bodyPath = new Path();

		// Integer math sets the body's right edge. With an 80 px width, 80*7/8 = 70 px from the
		// left.
		_bodyPath.addRect(_iniLeft, _iniTop, _iniLeft + _width * 7 / 8, // body =
																		// 7/8
																		// of
																		// width
				_iniTop + _height, android.graphics.Path.Direction.CCW);

		_headPath = new Path();
		// The nub fills the last eighth of the width and the middle third of the height. A 40 px
		// height gives 13 to 26 px from the top.
		_headPath.addRect(_iniLeft + _width * 7 / 8,
				_iniTop + _height * 1 / 3, _iniLeft + _width, _iniTop
						+ _height * 2 / 3, android.graphics.Path.Direction.CCW);
		_fillPath = new Path();

		_bodyPaint = new Paint();
		_bodyPaint.setColor(GridBoard.GLOBAL_COLOR);
		_bodyPaint.setStyle(Style.STROKE);
		// This is integer division, so an 80 px width gives a 2 px stroke.
		_bodyPaint.setStrokeWidth(_width / 32);

		_headPaint = new Paint();
		_headPaint.setColor(GridBoard.GLOBAL_COLOR);

		_headPaint.setStyle(Style.FILL);

		_fillPaint = new Paint();
		_fillPaint.setColor(GridBoard.GLOBAL_COLOR);
		_headPaint.setStyle(Style.FILL);

		// Alpha 200 of 255 lets the outline show through the fill.
		_fillPaint.setAlpha(200);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without reset, each frame would add another rectangle to the same path.
		_fillPath.reset();
		// _width*7/8 is computed as an int first, then scaled by the float level. For example, 70
		// * 0.45 gives a right edge 31.5 px in.
		_fillPath.addRect(_iniLeft, _iniTop, _iniLeft + _width * 7 / 8
				* getBatteryLevel(), _iniTop + _height,
				android.graphics.Path.Direction.CCW);

		// The fill is drawn last so it sits on top of the outline.
		canvas.drawPath(_headPath, _headPaint);
		canvas.drawPath(_bodyPath, _bodyPaint);
		canvas.drawPath(_fillPath, _fillPaint);

		// Invalidating from onDraw schedules another draw, so the level is re-read continuously.
		invalidate();

	}

	@Override
	public void onLocationChange(Location location) {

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
		_bodyPaint.setColor(color);
		_headPaint.setColor(color);
		_fillPaint.setColor(color);
		// setColor also replaces the alpha, so the fill's translucency has to be set again
		// afterwards.
		_fillPaint.setAlpha(200);

	}

	@Override
	public void setELEM_PIN(int[] pin) {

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

	/**
	 * Uses the same 7/8 body and middle-third nub geometry as the live part, but with fixed cyan
	 * paints. The fill reuses the nub's solid paint.
	 */
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {

		// init the base position
		int w_left = iniLeft + pin[0] * uniPixel;
		int w_top = iniTop + pin[1] * uniPixel;
		int w = uniPixel * ELEM_WIDTH;
		int h = uniPixel * ELEM_HEIGHT;

		// init path and paint
		Path _bodyPath = new Path();

		_bodyPath.addRect(w_left, w_top, w_left + w * 7 / 8, // body = 7/8 of
																// width
				w_top + h, android.graphics.Path.Direction.CCW);

		Path _headPath = new Path();
		_headPath.addRect(w_left + w * 7 / 8, w_top + h * 1 / 3, w_left + w,
				w_top + h * 2 / 3, android.graphics.Path.Direction.CCW);
		Path _fillPath = new Path();

		Paint _bodyPaint = new Paint();
		_bodyPaint.setColor(Color.CYAN);
		_bodyPaint.setStyle(Style.STROKE);
		_bodyPaint.setStrokeWidth(w / 32);

		Paint _headPaint = new Paint();
		_headPaint.setColor(Color.CYAN);
		_headPaint.setStyle(Style.FILL);

		// Draw on canvas
		_fillPath.addRect(w_left, w_top,
				w_left + w * 7 / 8 * (float) 0.5, w_top + h,
				android.graphics.Path.Direction.CCW);
		canvas.save();
		canvas.drawPath(_headPath, _headPaint);
		canvas.drawPath(_bodyPath, _bodyPaint);
		canvas.drawPath(_fillPath, _headPaint);
		canvas.restore();

	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
		
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		
	}

	@Override
	public void setName(String name) {
		
	}

	@Override
	public void onSensorChange(float[] orientation) {
		
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
	}
}
