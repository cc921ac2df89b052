/*
 * Draws a battery icon on the grid board whose inner bar grows with the device's charge level.
 * Geometry is fixed once from the pin and unit size, and the outline and terminal paths are built
 * once. Only the fill rectangle is rebuilt on each frame, from a fresh battery reading, before the
 * part requests its next draw. The color callback and state restore recolor all three paints, and
 * the static drawShadow renders a cyan half-full preview without margins.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import idv.xunqun.navier.R;

public class Elem_Battery extends Parts {
	public final static boolean ELEM_ISNAVPART = false;
	public final static int ELEM_HEIGHT = 1;
	public final static int ELEM_WIDTH = 2;
	public final static int ELEM_PART = 50;
	public static String ELEM_NAME = "Battery";
	public static final int ELEM_THUMBNAIL = R.drawable.part_battery;
	public int _height, _width, _iniTop, _iniLeft;
	/**
	 * Inset in pixels between the cell edges and the outline; the fill sits a further 10 pixels
	 * inside it.
	 */
	public int _margin = 10;
	private Path _headPath;
	private Path _bodyPath;
	private Path _fillPath;
	private Paint _bodyPaint;
	private Paint _headPaint;
	private Paint _fillPaint;
	

	public Elem_Battery(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
	}

	private void initProperty() {
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
	}
	
	/**
	 * Reads the sticky battery-changed broadcast and returns level divided by scale, so level 45
	 * on scale 100 gives 0.45; if both extras are missing, the two -1 defaults divide to 1.0.
	 */
	private float getBatteryLevel() {
	    Intent batteryIntent = null;
	    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // Reads the sticky battery broadcast without registering a receiver
	    batteryIntent = _parent._context.registerReceiver(null, ifilter);
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	    return ((float)level / (float)scale);
	} 

	private void initPath() {
		_bodyPath = new Path();
		// The body takes the left seven-eighths of the width minus the margin: with _unitPixel 40
		// the part is 80 by 40, so the body spans x 10 to 60 and y 10 to 30 from the cell's
		// corner.
		_bodyPath.addRect(_iniLeft + _margin, 
				_iniTop + _margin, 
				_iniLeft + _width * 7 / 8 - _margin,
				_iniTop + _height - _margin, 
				Path.Direction.CCW);

		_headPath =new Path();
		// The terminal fills the last eighth, x 60 to 70 in that example, between integer
		// one-third and two-thirds of the height, y 13 to 26.
		_headPath.addRect(_iniLeft + _width * 7/8 - _margin, 
				_iniTop + _height * 1 / 3,
				_iniLeft + _width - _margin, 
				_iniTop + _height * 2 / 3, 
				Path.Direction.CCW);

		_fillPath = new Path();


		_bodyPaint = new Paint();
		_bodyPaint.setAntiAlias(true);
		_bodyPaint.setColor(GridBoard.GLOBAL_COLOR);
		_bodyPaint.setStyle(Paint.Style.STROKE);
		// The outline stroke scales with the part: 80 pixels wide gives a 2-pixel stroke after
		// integer division.
		_bodyPaint.setStrokeWidth(_width/32);

		_headPaint = new Paint();
		_headPaint.setAntiAlias(true);
		_headPaint.setColor(GridBoard.GLOBAL_COLOR);
		_headPaint.setStyle(Paint.Style.FILL);

		_fillPaint = new Paint();
		_fillPaint.setAntiAlias(true);
		_fillPaint.setColor(GridBoard.GLOBAL_COLOR);
		_headPaint.setStyle(Paint.Style.FILL);
		_fillPaint.setAlpha(100);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fill path is reused across frames, so it must be reset or each frame would add
		// another rectangle to it.
		_fillPath.reset();
		// The fill spans the body width less both insets, scaled by the level: with width 80 and
		// margin 10 that span is 70 - 40 = 30 pixels, so 50 percent charge ends the bar 20 + 15 =
		// 35 pixels from the left edge.
		_fillPath.addRect(_iniLeft + _margin + 10, 
				_iniTop + _margin + 10, 
				(_iniLeft + _margin + 10 + (_width * 7 / 8 - 2 * (_margin + 10)) * getBatteryLevel()), 
				_iniTop + _height  - _margin - 10, 
				Path.Direction.CCW);

		_fillPaint.setAlpha(100);
		canvas.drawPath(_headPath, _headPaint);
		canvas.drawPath(_bodyPath, _bodyPaint);
		canvas.drawPath(_fillPath, _fillPaint);
		// Redraws continuously, querying the battery broadcast on each frame.
		invalidate();
	}

	@Override
	public void onLocationChange(Location location) {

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
	public void onSensorChange(float[] orientationValues) {

	}



	@Override
	public void onGlobalColorChange(int mainColor, int secondColor) {
		_bodyPaint.setColor(mainColor);
		_headPaint.setColor(mainColor);
		_fillPaint.setColor(mainColor);
		_fillPaint.setAlpha(100);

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
	public void setELEM_PIN(int[] pin) {

	}

	/**
	 * The preview uses the full cell without margins, fixes the bar at half the body width, and
	 * fills it with the opaque terminal paint instead of a translucent one.
	 */
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context ) {
		int left = iniLeft + pin[0] * uniPixel;
		int top = iniTop + pin[1] * uniPixel;

		int width = ELEM_WIDTH * uniPixel;
		int height = ELEM_HEIGHT * uniPixel;


		Path _bodyPath = new Path();
		_bodyPath.addRect(left , 
				top, 
				left + width * 7 / 8 ,
				top + height, 
				Path.Direction.CCW);

		Path _headPath =new Path();
		_headPath.addRect(left + width * 7/8, 
				top + height * 1 / 3,
				left + width , 
				top + height * 2 / 3, 
				Path.Direction.CCW);

		Path _fillPath = new Path();


		Paint _bodyPaint = new Paint();
		_bodyPaint.setAntiAlias(true);
		_bodyPaint.setColor(Color.CYAN);
		_bodyPaint.setStyle(Paint.Style.STROKE);
		_bodyPaint.setStrokeWidth(width/32);

		Paint _headPaint = new Paint();
		_headPaint.setAntiAlias(true);
		_headPaint.setColor(Color.CYAN);
		_headPaint.setStyle(Paint.Style.FILL);
		_fillPath.addRect(left, 
				top, 
				(float)(left + width * 7 / 8 * 0.5), 
				top + height, 
				Path.Direction.CCW);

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
		// Restore only reapplies the board's current color, since the part keeps no saved values.
		_bodyPaint.setColor(GridBoard.GLOBAL_COLOR);
		_headPaint.setColor(GridBoard.GLOBAL_COLOR);
		_fillPaint.setColor(GridBoard.GLOBAL_COLOR);

	}

	@Override
	public void setName(String name) {

	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
	}


}
