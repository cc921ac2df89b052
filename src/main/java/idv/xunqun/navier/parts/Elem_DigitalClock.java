/*
 * Shows the current local time as large HH:MM digits on a 4x2-unit GridBoard part, with a colon
 * that toggles on and off about once a second. A small AM/PM marker appears when the 24-hour
 * preference is off. The constructor computes the bounds and text size, then builds paints and
 * text paths relative to the part's top-left corner. onDraw reads the clock, formats it,
 * translates the canvas onto the part, draws along those paths and invalidates itself to keep
 * redrawing. drawShadow paints a fixed sample time for previews.
 */
package idv.xunqun.navier.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.text.TextPaint;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;

import java.util.Calendar;

public class Elem_DigitalClock extends Parts {

	public static String ELEM_NAME = "Digital Clock";
	public static final int ELEM_WIDTH = 4, ELEM_HEIGHT = 2, ELEM_PART = 20;
	public static final int ELEM_THUMBNAIL = R.drawable.part_digitalclock;
	public static final boolean ELEM_ISNAVPART = false;

	// width and height of this part
	public int _width, _height;
	// left and top point
	public int _iniLeft, _iniTop;
	// text size
	private int _TEXTSIZE;

	// center point
	private int _centerX, _centerY;

	private TextPaint _textPaint, _titlePaint;
	private Paint _dashPaint;
	private Path _hourPath, _minPath, _dashPath, _ampmPath;
	/**
	 * _lastTime is the previous onDraw time, and _timeCounter holds the milliseconds since the
	 * colon last toggled.
	 */
	private long _lastTime = 0, _timeCounter;
	private String _h, _m, _ampm;

	GridBoard _parent;
	private PreferencesHandler _pref;

	public Elem_DigitalClock(GridBoard parent, int[] pin) {
		super(parent, pin);

		_parent = parent;
		_pref = new PreferencesHandler(_parent._context);

		initProperty();
		initPath();
	}

	private void initProperty() {
		_width = _parent._unitPixel * this.ELEM_WIDTH;
		_height = _parent._unitPixel * this.ELEM_HEIGHT;

		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;

		// With _unitPixel 90, the part is 360 by 180 pixels and the digit text size is 135.
		_TEXTSIZE = (int) (_parent._unitPixel * 1.5);
	}

	private void initPath() {
		
		Typeface font = _parent._defaultFont;

		// title
		_titlePaint = new TextPaint();
		_titlePaint.setColor(GridBoard.GLOBAL_COLOR);
		_titlePaint.setTypeface(font);
		_titlePaint.setTextSize(_parent._unitPixel / 2);
		_titlePaint.setAlpha(100);
		_titlePaint.setTextAlign(Align.CENTER);

		// text display
		_textPaint = new TextPaint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setTypeface(font);
		_textPaint.setTextAlign(Align.CENTER);

		_dashPaint = new Paint();
		_dashPaint.setColor(GridBoard.GLOBAL_COLOR);
		_dashPaint.setTypeface(font);
		_dashPaint.setTextSize(_TEXTSIZE);
		_dashPaint.setTextAlign(Align.CENTER);

		// The AM/PM path starts at x 0, is as wide as "AM" in the title paint and sits one unit
		// down, placing the marker at the part's upper left.
		_textPaint.setTextSize(_TEXTSIZE / 4);
		_ampmPath = new Path();
		_ampmPath.moveTo(0f, _parent._unitPixel);
		_ampmPath.lineTo(_titlePaint.measureText("AM"), _parent._unitPixel);

		_textPaint.setTextSize(_TEXTSIZE);

		// The colon slot is centered on the part, its width measured at the full _TEXTSIZE set
		// just before. Hours center between x 0 and dash_start and minutes between dash_end and
		// the right edge, all on a baseline at the part's bottom edge.
		final float dash_start = _parent._unitPixel * ELEM_WIDTH / 2
				- _textPaint.measureText(":") / 2;
		final float dash_end = _parent._unitPixel * ELEM_WIDTH / 2
				+ _textPaint.measureText(":") / 2;

		_hourPath = new Path();
		_hourPath.moveTo(0f, _parent._unitPixel * ELEM_HEIGHT);
		_hourPath.lineTo(dash_start, _parent._unitPixel * ELEM_HEIGHT);

		_dashPath = new Path();
		_dashPath.moveTo(dash_start, _parent._unitPixel * ELEM_HEIGHT);
		_dashPath.lineTo(dash_end, _parent._unitPixel * ELEM_HEIGHT);

		_minPath = new Path();
		_minPath.moveTo(dash_end, _parent._unitPixel * ELEM_HEIGHT);
		_minPath.lineTo(_parent._unitPixel * ELEM_WIDTH, _parent._unitPixel
				* ELEM_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// get value
		Calendar c = Calendar.getInstance();
		// Float formatting yields two zero-padded digits, e.g. 7 becomes "07".
		_h = String.format("%02.0f", (float) c.get(Calendar.HOUR_OF_DAY));
		_m = String.format("%02.0f", (float) c.get(Calendar.MINUTE));

		final long now = System.currentTimeMillis();
		// On the first draw _lastTime is 0, so delta is the whole current epoch time and the colon
		// toggles at once.
		long delta = now - _lastTime;
		_timeCounter += delta;
		// 12 hr process
		if (!_pref.getPREF_24HOUR()) {
			int intH = Integer.valueOf(_h);
			_ampm = "AM";
			if (intH == 0)
				_h = "12";
			if (intH == 12)
				_ampm = "PM";
			if (intH > 12) {
				intH -= 12;
				_h = String.format("%2d", intH);
				_ampm = "PM";
			}
		} else {
			_ampm = "";
		}

		// blinking the dots
		if (_timeCounter > 1000) {
			if (_dashPaint.getAlpha() != 0) {
				_dashPaint.setAlpha(0);
			} else {
				_dashPaint.setAlpha(255);
			}
			_timeCounter = 0;
		}

		_lastTime = now;

		canvas.save();
		// Translating to the part's corner places the paths from initPath, which start at 0,0,
		// onto the part.
		canvas.translate(_iniLeft, _iniTop);

		_textPaint.setTextSize(_TEXTSIZE);
		canvas.drawTextOnPath(_h, _hourPath, 0f, 0f, _textPaint);
		canvas.drawTextOnPath(_m, _minPath, 0f, 0f, _textPaint);
		canvas.drawTextOnPath(":", _dashPath, 0f, 0f, _dashPaint);
		_textPaint.setTextSize(_TEXTSIZE / 4);
		canvas.drawTextOnPath(_ampm, _ampmPath, 0f, 0f, _titlePaint);

		canvas.restore();

		// Invalidating from onDraw redraws every frame, which both advances the time and drives
		// the colon blink.
		this.invalidate();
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
	public void onGlobalColorChange(int color, int sndColor) {
		// setColor also replaces alpha, so the title's alpha of 100 is set again; the colon's
		// alpha is reset to the new colour's whatever its blink state.
		_textPaint.setColor(color);
		_titlePaint.setColor(color);
		_titlePaint.setAlpha(100);
		_dashPaint.setColor(color);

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

	// draws a preview of the part with a sample time
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {
		// Draws "14:56" one unit high, centered along a path that spans the part's width at its
		// bottom edge in canvas coordinates. The font falls back to the default typeface if the
		// asset cannot be loaded.
		final int _height = uniPixel * ELEM_HEIGHT;

		final int _TEXTSIZE = uniPixel * 1;

		Path hourPath;

		hourPath = new Path();
		hourPath.moveTo(pin[0] * uniPixel + iniLeft, _height + iniTop
				+ pin[1] * uniPixel);
		hourPath.lineTo(ELEM_WIDTH * uniPixel + iniLeft + pin[0] * uniPixel,
				_height + iniTop + pin[1] * uniPixel);

		Paint textPaint = new Paint();
		textPaint.setColor(Color.CYAN);
		textPaint.setLinearText(true);
		textPaint.setTextAlign(Align.CENTER);
		Typeface font = Typeface.DEFAULT;
		try {
			font = Typeface.createFromAsset(
					context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		textPaint.setTypeface(font);
		textPaint.setTextSize(_TEXTSIZE);

		canvas.save();
		canvas.drawTextOnPath("14:56", hourPath, 0f, 0f, textPaint);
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
		// This is a static field, so the new name applies to every instance.
		ELEM_NAME = name;

	}

	@Override
	public void onSensorChange(float[] orientation) {

	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {

	}

}
