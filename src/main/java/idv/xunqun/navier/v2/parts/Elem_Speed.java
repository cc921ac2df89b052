/*
 * Draws an analogue speedometer: a 270 degree arc with labelled ticks from 0 to 160, a needle, and
 * the speed in large digits with its unit below. The speed arrives through onLocationChange, is
 * kept in km/h, and is converted to mph at draw time when the board's unit is not metric. The
 * digits switch to the secondary colour once the speed reaches the alert speed from the
 * preferences. drawShadow repeats the constructor's geometry to draw a fixed 60 km/h preview for
 * the layout designer.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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
 * Speedometer part: a dial with a needle and the current speed.
 */
public class Elem_Speed extends Parts {

	public static final boolean ELEM_ISNAVPART = false;
	/**
	 * Id that Parts.createElem matches against the "part" value of a layout entry.
	 */
	public static final int ELEM_PART = 10;
	public static final int ELEM_THUMBNAIL = R.drawable.part_speed;
	public static String ELEM_NAME = "Speed";

	public static final int ELEM_WIDTH = 8;
	public static final int ELEM_HEIGHT = 8;

	// full scale of the dial (km/h or mph), as the speed charts
	public static final int MAX_VALUE = 160;
	/**
	 * Canvas angles run clockwise from three o'clock, so 135 is lower left and 135 + 270 = 405 is
	 * lower right, leaving the gap at the bottom.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	// km/h
	public float _speed = 0;
	/**
	 * Previous fix, used to work out a speed when GPS reports 0.
	 */
	private Location _preLocation = null;
	private PreferencesHandler _settings;

	private int _centerX, _centerY, _radius;
	private RectF _dialRect;
	private Paint _dialPaint, _needlePaint, _digiPaint, _textPaint;

	public Elem_Speed(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPaint();
	}

	private void initProperty() {
		int iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		int iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		// Half the 8-cell width minus a quarter cell of margin; a 40 px cell gives a radius of
		// 150.
		_radius = _parent._unitPixel * ELEM_WIDTH / 2 - _parent._unitPixel / 4;
		_centerX = iniLeft + _parent._unitPixel * ELEM_WIDTH / 2;
		_centerY = iniTop + _parent._unitPixel * ELEM_HEIGHT / 2;
		_dialRect = new RectF(_centerX - _radius, _centerY - _radius, _centerX + _radius, _centerY + _radius);
		// Source of the alert speed that onDraw compares against.
		_settings = new PreferencesHandler(_parent._context);
	}

	private void initPaint() {
		Typeface tf = _parent._defaultFont;
		_dialPaint = newPaint(GridBoard.GLOBAL_COLOR, tf, _parent._unitPixel / 2);
		_dialPaint.setStyle(Paint.Style.STROKE);
		// Dividing by 6f keeps the fractional stroke width that integer division would lose.
		_dialPaint.setStrokeWidth(_parent._unitPixel / 6f);

		_needlePaint = newPaint(GridBoard.SECONDARY_COLOR, tf, _parent._unitPixel / 2);
		_needlePaint.setStrokeWidth(_parent._unitPixel / 8f);

		_digiPaint = newPaint(GridBoard.GLOBAL_COLOR, tf, _parent._unitPixel * 2);
		_textPaint = newPaint(GridBoard.GLOBAL_COLOR, tf, _parent._unitPixel / 2);
		_textPaint.setAlpha(100);
	}

	private static Paint newPaint(int color, Typeface tf, float textSize) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTypeface(tf);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(textSize);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String unit;
		float spd;
		// Unit 1 is metric; any other value shows mph, and the needle then uses the mph value on
		// the same 0..160 scale.
		if (_parent.GLOBAL_SPEEDUNIT == 1) {
			unit = "Km/h";
			spd = _speed;
		} else {
			unit = "Mph";
			spd = SpeedUnit.kmh2mph(_speed);
		}
		// The alert check uses _speed in km/h, whatever unit is shown.
		_digiPaint.setColor(_speed < _settings.getPREF_ALERT_SPEED() ? GridBoard.GLOBAL_COLOR : GridBoard.SECONDARY_COLOR);

		// Dial first, then the needle over it, then the text over both.
		drawDial(canvas, _centerX, _centerY, _radius, _dialRect, _dialPaint, _textPaint);
		drawNeedle(canvas, _centerX, _centerY, _radius, spd, _needlePaint);
		// The digits show the absolute speed rounded to a whole number.
		canvas.drawText(String.format("%.0f", Math.abs(spd)), _centerX, _centerY + _radius / 2, _digiPaint);
		canvas.drawText(unit, _centerX, _centerY + _radius * 3 / 4, _textPaint);

		invalidate();
	}

	// the arc, and a tick with its value every 20
	private static void drawDial(Canvas canvas, int cx, int cy, int radius, RectF rect, Paint arcPaint, Paint textPaint) {
		canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		// Nine ticks: 0, 20, ..., 160.
		for (int v = 0; v <= MAX_VALUE; v += 20) {
			// At v = 80 the angle is 135 + 135 = 270 degrees, straight up, since canvas y grows
			// downward.
			double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * v / MAX_VALUE);
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			// Each tick runs from the rim in to 85% of the radius, with its label at 70%.
			canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * radius * 0.85f, cy + sin * radius * 0.85f, arcPaint);
			canvas.drawText(String.valueOf(v), cx + cos * radius * 0.7f, cy + sin * radius * 0.7f, textPaint);
		}
	}

	private static void drawNeedle(Canvas canvas, int cx, int cy, int radius, float value, Paint paint) {
		// The value is made positive and capped at 160, so 200 pins the needle at the end of the
		// arc.
		double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * Math.min(Math.abs(value), MAX_VALUE) / MAX_VALUE);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * radius * 0.9f, cy + (float) Math.sin(a) * radius * 0.9f, paint);
	}

	@Override
	public void onLocationChange(Location location) {
		// Location.getSpeed is in m/s, and dividing by 1000 then multiplying by 3600 gives km/h:
		// 10 m/s becomes 36 km/h.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() != 0) {
			// GPS has speed
			_speed = location.getSpeed() / 1000 * 3600;
		}
		// When GPS reports a speed of 0.0,
		// compute the speed from two positions
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() == 0 && _preLocation != null) {
			// Speed worked out from this fix and the previous one, converted with the same factor;
			// with no previous fix the old speed is kept.
			_speed = Utility.caculateSpeed(location, _preLocation) / 1000 * 3600;
		}
		// Every fix is kept, including those from other providers, which never set the speed
		// themselves.
		_preLocation = location;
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
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
	}

	@Override
	public void onGlobalColorChange(int mainColor, int secondColor) {
		_dialPaint.setColor(mainColor);
		_digiPaint.setColor(mainColor);
		_textPaint.setColor(mainColor);
		_textPaint.setAlpha(100);
		// The needle takes the secondary colour and everything else the main one.
		_needlePaint.setColor(secondColor);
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

	@Override
	public void setName(String name) {
		ELEM_NAME = name;
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		onGlobalColorChange(GridBoard.GLOBAL_COLOR, GridBoard.SECONDARY_COLOR);
	}

	/**
	 * Draw the shadow of the part for the designer
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {
		Typeface tf;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			tf = Typeface.DEFAULT;
		}
		// Same geometry as initProperty, but worked out from the given pin and cell size.
		int radius = unitPixel * ELEM_WIDTH / 2 - unitPixel / 4;
		int cx = iniLeft + pin[0] * unitPixel + unitPixel * ELEM_WIDTH / 2;
		int cy = iniTop + pin[1] * unitPixel + unitPixel * ELEM_HEIGHT / 2;
		RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

		Paint dialPaint = newPaint(Color.CYAN, tf, unitPixel / 2);
		dialPaint.setStyle(Paint.Style.STROKE);
		dialPaint.setStrokeWidth(unitPixel / 6f);
		Paint textPaint = newPaint(Color.CYAN, tf, unitPixel / 2);
		Paint needlePaint = newPaint(Color.RED, tf, unitPixel / 2);
		needlePaint.setStrokeWidth(unitPixel / 8f);

		drawDial(canvas, cx, cy, radius, rect, dialPaint, textPaint);
		// Preview needle and digits fixed at 60.
		drawNeedle(canvas, cx, cy, radius, 60, needlePaint);
		canvas.drawText("60", cx, cy + radius / 2, newPaint(Color.CYAN, tf, unitPixel * 2));
		canvas.drawText("Km/h", cx, cy + radius * 3 / 4, textPaint);
	}
}
