/*
 * Draws a 4-by-2 grid-unit dashboard part that shows the running mean of GPS speed: a dimmed
 * caption naming the unit, and below it the mean with one decimal. Location fixes arrive at
 * onLocationChange, which scales each speed sample by 3.6 and folds it into _avgSpeed through
 * CountAvg. onDraw reads that mean, converts it to mph unless the board's unit flag is 1, and
 * calls invalidate, so the part keeps redrawing. The mean, the sample count and the previous fix's
 * coordinates are written to a Bundle on save and read back on restore.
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
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

public class Elem_AverageSpeed extends Parts {

	public static final int ELEM_PART = 13;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final String UNIT_KMH = "Km/h";
	public static final String UNIT_MPH = "Mph";
	public static final boolean ELEM_ISNAVPART = false;
	public static String ELEM_NAME = "Average Speed";
	public static final int ELEM_THUMBNAIL = R.drawable.part_averagespeed;

	private int _centerX;
	private int _centerY;
	private Paint _textPaint;
	private Path _textPath;
	private Paint _digiPaint;
	private Path _digiPath;
	public int _width;
	public int _height;
	private int _wordspace;
	public int _iniLeft;
	public int _iniTop;
	private float _avgSpeed = 0;
	/**
	 * Number of samples folded into _avgSpeed so far, held as a float so it can be saved with
	 * putFloat and used directly in the mean's division.
	 */
	private float _count = 0;
	/**
	 * The last fix received, from any provider; it is used only when a GPS fix reports a speed of
	 * zero.
	 */
	private Location _preLocation = null;
	public static final String SAVEDSTATE_AVERAGESPEED_AVGSPEED = "STATEDSTATE_AVERAGESPEED_AVGSPEED";
	public static final String SAVEDSTATE_AVERAGESPEED_COUNT = "STATEDSTATE_AVERAGESPEED_COUNT";
	public static final String SAVEDSTATE_AVERAGESPEED_PRELAT = "STATEDSTATE_AVERAGESPEED_PRELAT";
	public static final String SAVEDSTATE_AVERAGESPEED_PRELNG = "STATEDSTATE_AVERAGESPEED_PRELNG";

	public Elem_AverageSpeed(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
	}

	private void initProperty() {
		// Part size in pixels: one grid unit is _unitPixel pixels, so a 100-pixel unit gives 400
		// by 200.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;// two part of vertical
													// divide,for word part and
													// digital part
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
	}

	private void initPath() {

		Typeface font = _parent._defaultFont;

		_textPath = new Path();
		// Caption baseline, running across the full part width one unit below the top edge.
		_textPath.moveTo(_iniLeft, _iniTop + // baseline top
				_parent._unitPixel);// start-x,start-y
		_textPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, // baseline
																		// right
				_iniTop + _parent._unitPixel);
		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setAlpha(100);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel / 2);

		_digiPath = new Path();
		// Digit baseline at the bottom edge, two units down, so the 1.5-unit digits fill the lower
		// half.
		_digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * 2);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop
				+ _parent._unitPixel * 2);
		_digiPaint = new Paint();
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (_parent._unitPixel * 1.5));

	}

	@Override
	public void onLocationChange(Location location) {

		// A nonzero GPS speed is used as is; 10 m/s becomes 10 / 1000 * 3600 = 36 km/h.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() != 0) {
			float s = location.getSpeed();
			CountAvg(s / 1000 * 3600);
		}

		// A zero GPS speed is replaced by a value computed against the previous fix, scaled the
		// same way. The first such fix, with no previous one, adds nothing. Fixes from other
		// providers never change the mean.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() == 0) {
			if (_preLocation != null) {
				float speed = Utility.caculateSpeed(location, _preLocation);
				CountAvg(speed / 1000 * 3600);
			}
		}

		// Every fix, whatever its provider, becomes the previous fix for the next call.
		_preLocation = location;
	}

	/**
	 * Incremental mean: new = old * n / (n + 1) + s / (n + 1). For example, a mean of 30 over 2
	 * samples plus a sample of 60 gives 20 + 20 = 40, with n becoming 3. The first sample is taken
	 * as the mean directly.
	 */
	private void CountAvg(float s) {
		if (_count == 0) {
			_avgSpeed = s;
			_count += 1;
		} else {
			_avgSpeed = _avgSpeed * _count / (_count + 1) + s
					/ (_count + 1);
			_count += 1;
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float spd = 0;
		String text = "avg. speed ";

		// A unit flag of 1 shows km/h. Any other value converts the stored km/h mean to mph.
		if (_parent.GLOBAL_SPEEDUNIT == 1) {
			text = text + "(" + UNIT_KMH + ")";
			spd = _avgSpeed;
		} else {
			text = text + "(" + UNIT_MPH + ")";
			spd = SpeedUnit.kmh2mph(_avgSpeed);
		}
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);

		// One decimal with a minimum width of three, zero-padded; the sign is dropped.
		canvas.drawTextOnPath(String.format("%03.1f", Math.abs(spd)), _digiPath,
				0, 0, _digiPaint);
		// Requesting a redraw from inside onDraw keeps the part refreshing every frame.
		invalidate();
	}

	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		_textPaint.setColor(color);
		// setColor also replaces the alpha with the new color's own alpha, so the caption's
		// dimming must be applied again.
		_textPaint.setAlpha(100);
		_digiPaint.setColor(color);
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
	 * Static preview drawn at a pin position, using a fixed sample reading and cyan paint. The
	 * font falls back to the default typeface if loading the asset throws. Digits here are one
	 * unit high, against 1.5 units in the live part.
	 */
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {

		Typeface font = null;
		try {
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}

		// init path and paint
		Path textPath = new Path();
		textPath.moveTo(pin[0] * uniPixel + iniLeft, iniTop + // baseline top
				uniPixel + pin[1] * uniPixel);// start-x,start-y

		textPath.lineTo( // my width
				pin[0] * uniPixel + uniPixel * ELEM_WIDTH + iniLeft,
				iniTop + uniPixel + pin[1] * uniPixel);

		Paint textPaint = new Paint();
		textPaint.setColor(Color.CYAN);
		textPaint.setLinearText(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(font);
		textPaint.setTextSize(uniPixel / 2);
		textPaint.setAlpha(100);

		Path digiPath = new Path();
		digiPath.moveTo(pin[0] * uniPixel + iniLeft, uniPixel * 2 + iniTop
				+ pin[1] * uniPixel);

		digiPath.lineTo(pin[0] * uniPixel + uniPixel * ELEM_WIDTH + iniLeft,
				uniPixel * 2 + iniTop + pin[1] * uniPixel);

		Paint digiPaint = new Paint();
		digiPaint.setColor(Color.CYAN);
		digiPaint.setLinearText(true);
		digiPaint.setTextAlign(Paint.Align.LEFT);
		digiPaint.setTypeface(font);
		digiPaint.setTextSize(uniPixel);

		// draw on canvas
		float spd = (float) 34.5;
		String text = "avg. speed (Mph)";
		canvas.save();
		canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
		canvas.drawTextOnPath(String.format("%03.1f", Math.abs(spd)), digiPath,
				0, 0, digiPaint);
		canvas.restore();
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
		// Only the latitude and longitude of the previous fix are kept.
		savedStates.putFloat(SAVEDSTATE_AVERAGESPEED_AVGSPEED, _avgSpeed);
		savedStates.putFloat(SAVEDSTATE_AVERAGESPEED_COUNT, _count);
		if (_preLocation != null) {
			double lat = _preLocation.getLatitude();
			double lng = _preLocation.getLongitude();
			savedStates.putDouble(SAVEDSTATE_AVERAGESPEED_PRELAT, lat);
			savedStates.putDouble(SAVEDSTATE_AVERAGESPEED_PRELNG, lng);
		}
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Any key missing from the Bundle leaves the current field value unchanged.
		if (savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_AVGSPEED)) {
			_avgSpeed = savedStates.getFloat(SAVEDSTATE_AVERAGESPEED_AVGSPEED);
		}

		if (savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_COUNT)) {
			_count = savedStates.getFloat(SAVEDSTATE_AVERAGESPEED_COUNT);
		}

		// The previous fix is rebuilt only when both coordinates are present. It is created as a
		// GPS-provider Location carrying just those two values.
		if (savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_PRELAT)
				&& savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_PRELNG)) {
			double lat = savedStates.getDouble(SAVEDSTATE_AVERAGESPEED_PRELAT);
			double lng = savedStates.getDouble(SAVEDSTATE_AVERAGESPEED_PRELNG);
			_preLocation = new Location(LocationManager.GPS_PROVIDER);
			_preLocation.setLatitude(lat);
			_preLocation.setLongitude(lng);
		}
	}

	@Override
	public void setName(String name) {
		// This writes the static field, so the new name applies to every instance of this class.
		ELEM_NAME = name;
	}

	@Override
	public void onSensorChange(float[] orientation) {

	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {

	}
}
