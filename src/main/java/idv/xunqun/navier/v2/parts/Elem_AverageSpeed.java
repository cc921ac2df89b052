/*
 * Shows a running average of GPS speed as a small label above a large number on the grid board.
 * Each location update becomes a km/h sample, taken from the reported GPS speed or, when that is
 * zero, from the distance to the previous fix, and CountAvg folds it into the mean. onDraw reads
 * the mean, converts it to mph unless the board's unit flag is 1, and requests the next frame. The
 * mean, the sample count and the previous fix's coordinates are carried through the saved state
 * Bundle, and the static drawShadow renders a cyan preview with a fixed sample value.
 */
package idv.xunqun.navier.v2.parts;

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
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

public class Elem_AverageSpeed extends Parts {
	public final static boolean ELEM_ISNAVPART = false;
	public final static int ELEM_HEIGHT = 2;
	public final static int ELEM_WIDTH = 4;
	public final static int ELEM_PART = 13;
	public static final String SAVEDSTATE_AVERAGESPEED_AVGSPEED = "STATEDSTATE_AVERAGESPEED_AVGSPEED";
	public static final String SAVEDSTATE_AVERAGESPEED_PRELAT = "STATEDSTATE_AVERAGESPEED_PRELAT";
	public static final String SAVEDSTATE_AVERAGESPEED_PRELNG = "STATEDSTATE_AVERAGESPEED_PRELNG";
	public static final String SAVEDSTATE_AVERAGESPEED_COUNT = "STATEDSTATE_AVERAGESPEED_COUNT";
	
	public static String ELEM_NAME = "Average Speed";
	public static final int ELEM_THUMBNAIL = R.drawable.part_averagespeed;
	public int _height, _width, _iniTop, _iniLeft;
	private int _centerX, _centerY, _wordspace;
	private Paint _textPaint, _digiPaint;
	private Path _textPath, _digiPath;
	/**
	 * Running mean in km/h; it is converted to mph only at display time, never in storage.
	 */
	private float _avgSpeed = 0;
	/**
	 * Kept as a float and saved with putFloat; zero means the next sample replaces the mean
	 * outright.
	 */
	private float _count = 0;
	/**
	 * Last location seen from any provider, used to derive a speed when a GPS fix reports zero.
	 */
	private Location _preLocation = null;

	public Elem_AverageSpeed(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
	}

	/**
	 * Converts the pin's grid cell into pixels: with _unitPixel 40, zero margins and pin {1, 2},
	 * the part spans 160 by 80 pixels from left 40, top 80, centered at (120, 120).
	 */
	private void initProperty() {
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
	}

	private void initPath() {
		Typeface font = _parent._defaultFont;

		// Text path
		_textPath = new Path();
		// The label runs along a baseline one unit below the top, the middle of the two-unit-high
		// box, at half-unit text size.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop
				+ _parent._unitPixel);

		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setAlpha(100);
		_textPaint.setTextAlign(Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel / 2);

		// Digital path
		_digiPath = new Path();
		// The number's baseline sits on the bottom edge of the box, two units down, at full-unit
		// text size, so it fills the lower row.
		_digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * 2);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop
				+ _parent._unitPixel * 2);

		_digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize(_parent._unitPixel);

	}

	@Override
	public void onLocationChange(Location location) {
		// Only GPS fixes contribute; getSpeed is in metres per second, and dividing by 1000 then
		// multiplying by 3600 gives km/h, so 10 m/s becomes a 36 km/h sample.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() != 0) {
			//Use GPS value if there were any.
			float speed = location.getSpeed();
			float spd = speed / 1000 * 3600;
			CountAvg(spd);

		}
		
		//GPS speed is sometimes reported as 0,
		//so in that case the speed is calculated from the distance to the previous location.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() == 0
				&& _preLocation != null) {
			// The helper's result is treated as metres per second and converted the same way; a
			// zero-speed fix with no previous location adds no sample.
			float speed = Utility.caculateSpeed(location, _preLocation);
			float spd = speed / 1000 * 3600;
			CountAvg(spd);

		}

		// Recorded after both checks and for any provider, so the next zero-speed GPS fix measures
		// against whichever fix arrived last.
		_preLocation = location;

	}
	
	/**
	 * Incremental mean, avg = avg*n/(n+1) + s/(n+1), with no running sum kept: a mean of 30 over 2
	 * samples plus a 60 sample gives 20 + 20 = 40, and the count becomes 3.
	 */
	private void CountAvg(float s) {
		if (_count == 0) {
			_avgSpeed = s;
			_count++;
		} else {
			_avgSpeed = (_avgSpeed * _count / (_count + 1))
					+ s
					/ (_count + 1);
			_count++;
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
	public void onGlobalColorChange(int mainColor, int secondColor) {
		_textPaint.setColor(mainColor);
		// setColor replaces the paint's alpha as well, so the label's translucency is reapplied
		// after it; the digits stay opaque.
		_textPaint.setAlpha(100);
		_digiPaint.setColor(mainColor);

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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			String text = "avg. speed ";
			float spd;
			// A unit flag of 1 shows the stored km/h mean directly; any other value converts it to
			// mph.
			if (_parent.GLOBAL_SPEEDUNIT == 1) {
				text += "(" + UNIT_KMH + ")";
				spd = _avgSpeed;
			} else {
				text += "(" + UNIT_MPH + ")";
				spd = SpeedUnit.kmh2mph(_avgSpeed);
			}
			canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);

			// Math.abs drops any negative sign and %03.1f keeps one decimal, so a mean of 42.26
			// prints as 42.3.
			canvas.drawTextOnPath(
					String.format("%03.1f", Math.abs(spd)),	_digiPath, 0, 0, _digiPaint);
		// Requesting another draw from inside onDraw keeps the part redrawing continuously, so new
		// averages appear without any other trigger.
		invalidate();
	}

	public final static String UNIT_KMH = "Km/h";
	public final static String UNIT_MPH = "Mph";

	/**
	 * Static preview: loads its own font from assets, falling back to the default typeface if
	 * loading throws, offsets everything by the pin, draws in cyan with a 1.5-unit number, and
	 * always shows the mph label with the sample value 34.5.
	 */
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {
		Typeface font;
		try {
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		// Text path
		Path _textPath = new Path();
		_textPath.moveTo(iniLeft + pin[0] * uniPixel, iniTop + uniPixel + pin[1]
				* uniPixel);
		_textPath.lineTo(iniLeft + uniPixel * ELEM_WIDTH + pin[0] * uniPixel,
				iniTop + uniPixel + pin[1] * uniPixel);

		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(uniPixel / 2);
		_textPaint.setAlpha(100);

		// Digital path
		Path _digiPath = new Path();
		_digiPath.moveTo(iniLeft + pin[0] * uniPixel, iniTop + uniPixel * 2
				+ pin[1] * uniPixel);
		_digiPath.lineTo(iniLeft + uniPixel * ELEM_WIDTH + pin[0] * uniPixel,
				iniTop + uniPixel * 2 + pin[1] * uniPixel);

		Paint _digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (uniPixel * 1.5));

		canvas.save();
		String text = "avg. speed (" + UNIT_MPH + ")";
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);

		canvas.drawTextOnPath(String.format("%03.1f", Math.abs(34.5)),
				_digiPath, 0, 0, _digiPaint);
		canvas.restore();
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
		savedStates.putFloat(SAVEDSTATE_AVERAGESPEED_AVGSPEED, _avgSpeed);
		savedStates.putFloat(SAVEDSTATE_AVERAGESPEED_COUNT, _count);
		
		// Coordinates are stored only when a previous fix exists, so on restore the missing keys
		// mean there is none.
		if (_preLocation != null) {
			double lat = _preLocation.getLatitude();
			double lng = _preLocation.getLongitude();
			savedStates.putDouble(SAVEDSTATE_AVERAGESPEED_PRELAT, lat);
			savedStates.putDouble(SAVEDSTATE_AVERAGESPEED_PRELNG, lng);
		}
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		if (savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_AVGSPEED))
			_avgSpeed = savedStates.getFloat(SAVEDSTATE_AVERAGESPEED_AVGSPEED);
		if (savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_COUNT))
			_count = savedStates.getFloat(SAVEDSTATE_AVERAGESPEED_COUNT);
		// Both coordinates must be present; the rebuilt fix is tagged as GPS and carries only
		// latitude and longitude from the saved one.
		if (savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_PRELAT)
				&& savedStates.containsKey(SAVEDSTATE_AVERAGESPEED_PRELNG)) {
			double lat = savedStates.getDouble(SAVEDSTATE_AVERAGESPEED_PRELAT);
			double lng = savedStates.getDouble(SAVEDSTATE_AVERAGESPEED_PRELNG);
			_preLocation = new Location(LocationManager.GPS_PROVIDER);
			_preLocation.setLatitude(lat);
			_preLocation.setLongitude(lng);
		}
		// Reapplies the board's current color, then the label alpha that setColor overwrites.
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
	}

	@Override
	public void setName(String name) {
		// Writes the static name, so the change applies to the class and all its instances, not
		// just this one.
		ELEM_NAME = name;
	}

	@Override
	public void onSensorChange(float[] orientationValues) {
		
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
	}

}
