/*
 * Plots recent speed as a filled area chart inside a dashboard grid part. Location callbacks keep
 * _curSpeed in km/h, while a background thread copies it every two seconds into the ring buffer
 * dataArray at _idxHead. onDraw walks that buffer from newest to oldest to build the chart path,
 * adds the alert threshold and current-speed lines, then asks for another draw. onPause stops the
 * sampling thread and onResume starts a new one, and the Bundle hooks carry the buffer, head index
 * and speeds across a restart. drawShadow renders a static preview from mock data, with no
 * instance state.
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
import idv.xunqun.navier.utils.Utility;

public class Elem_SpeedChart extends Parts {

	public static final boolean ELEM_ISNAVPART = false;

	/**
	 * Size in grid units; initProperty multiplies both by _parent._unitPixel to get pixels.
	 */
	public static final int ELEM_WIDTH = 4, ELEM_HEIGHT = 2;
	public static final int ELEM_PART = 14;
	public static String ELEM_NAME = "Speed Chart";
	public static final int ELEM_THUMBNAIL = R.drawable.part_speedchart;
	public static final String SAVEDSTATE_SPEEDCHART_PRELOCATION = "SAVEDSTATE_SPEEDCHART_PRELOCATION";
	public static final String SAVEDSTATE_SPEEDCHART_CURSPEED = "SAVEDSTATE_SPEEDCHART_CURSPEED";
	public static final String SAVEDSTATE_SPEEDCHART_IDXHEAD = "SAVEDSTATE_SPEEDCHART_IDXHEAD";
	public static final String SAVEDSTATE_SPEEDCHART_DATAARRAY = "SAVEDSTATE_SPEEDCHART_DATAARRAY";

	/**
	 * Ring buffer length; at one sample per 2000 ms the chart spans 100 seconds.
	 */
	private final int DATA_COUNT = 50;
	/**
	 * Speed in km/h that maps to the top edge, so 80 km/h plots at half the height.
	 */
	private final int MAX_VALUE = 160;

	public int _width;
	public int _height;

	public int _iniTop;
	public int _iniLeft;

	Path _movingDataPath;
	Path _alertPath;
	Path _textPath;
	Path _maxValuePath;
	Path _decorationPath;

	Paint _movingDataPaint;
	Paint _alartPaint;
	Paint _linePaint;
	Paint _textPaint;

	private Location _preLocation = null;
	private volatile float _curSpeed = 0;
	private float _maxSpeed = 0;
	/**
	 * Slot the next sample goes into; the newest sample sits one slot before it, wrapping to the
	 * end.
	 */
	private volatile int _idxHead = 0;
	/**
	 * Written by the sampling thread and read by onDraw on the UI thread.
	 */
	private volatile float dataArray[] = new float[DATA_COUNT];
	private MovingDataRunable _movingDataRunable;
	private Thread _movingDataThread;

	public Elem_SpeedChart(GridBoard parent, int[] pin) {
		super(parent, pin);

		// initProperty must run first because initPath builds its geometry from _iniLeft, _iniTop,
		// _width and _height.
		initProperty();
		initPath();
		// The runnable's constructor zeroes dataArray before the thread starts writing to it.
		_movingDataRunable = new MovingDataRunable();
		_movingDataThread = new Thread(_movingDataRunable);
		_movingDataThread.start();
	}

	private void initProperty() {
		_width = ELEM_WIDTH * _parent._unitPixel;
		_height = ELEM_HEIGHT * _parent._unitPixel;

		// Pixel origin is the screen margin plus the pinned grid cell (column ELEM_PIN[0], row
		// ELEM_PIN[1]) times the unit size.
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;

	}

	private void initPath() {
		Typeface font = _parent._defaultFont;

		_textPath = new Path();
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + ELEM_WIDTH * _parent._unitPixel, _iniTop
				+ _parent._unitPixel);

		_movingDataPath = new Path();

		_alertPath = new Path();
		// The alert y is bottom minus height times alert/160; with height 200 and alert 100 it is
		// _iniTop + 75. The threshold is read only here, when the part is built.
		_alertPath
				.moveTo(_iniLeft, _iniTop + _height - _height
						* (_parent._settings.getPREF_ALERT_SPEED() / (float) MAX_VALUE));
		_alertPath.lineTo(_iniLeft + _width, _iniTop + _height - _height
				* (_parent._settings.getPREF_ALERT_SPEED() / (float) MAX_VALUE));

		_maxValuePath = new Path();

		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel / 2);

		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Paint.Style.FILL);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		_movingDataPaint.setAlpha(200);
		_movingDataPaint.setAntiAlias(true);

		_linePaint = new Paint();
		_linePaint.setStyle(Paint.Style.STROKE);
		_linePaint.setStrokeWidth(_parent._unitPixel / 32);
		_linePaint.setColor(GridBoard.GLOBAL_COLOR);

		_alartPaint = new Paint();
		_alartPaint.setStyle(Paint.Style.STROKE);
		_alartPaint.setStrokeWidth(_parent._unitPixel / 32);
		_alartPaint.setColor(GridBoard.SECONDARY_COLOR);

	}

	/**
	 * Starts at the newest sample on the right edge and steps left once per older sample, 49
	 * segments in all. It then closes along the bottom to make a fillable polygon and records the
	 * largest sample in _maxSpeed.
	 */
	private void genMovingDataPath() {
		int ptr = _idxHead - 1;

		// Integer step plus one, so width 400 gives 400/49 = 8, then 9 pixels. The leftmost points
		// can land past the left edge, where the clip in onDraw cuts them off.
		int step = _width / (DATA_COUNT - 1) + 1;
		// When the head is at slot 0 the newest sample is in the last slot.
		if (ptr < 0) {
			ptr = DATA_COUNT - 1;
		}
		_maxSpeed = dataArray[ptr];

		_movingDataPath.reset();
		_movingDataPath.moveTo(_iniLeft + _width, _iniTop + _height
				- (_height * (dataArray[ptr] / (float) MAX_VALUE)));
		for (int k = 0; k < DATA_COUNT - 1; k++) {

			// Pre-decrement walks backwards through the ring and wraps from 0 to the last slot.
			if (--ptr < 0) {
				ptr = DATA_COUNT - 1;
			}

			if (dataArray[ptr] > _maxSpeed) {
				_maxSpeed = dataArray[ptr];
			}

			_movingDataPath
					.lineTo(
							_iniLeft + _width - step * (k + 1),
							_iniTop
									+ _height
									- (_height * dataArray[ptr] / MAX_VALUE));
		}

		// Drop to the bottom-left corner and return to the bottom-right corner so the fill covers
		// the area under the curve.
		_movingDataPath.lineTo(_iniLeft, _iniTop + _height);
		_movingDataPath.lineTo(_iniLeft + _width, _iniTop + _height);
		_movingDataPath.close();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Save and restore around the clip so it does not leak into later drawing on the same
		// canvas.
		canvas.save();

		this.genMovingDataPath();

		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);

		// The fill switches to the secondary color while the current speed is above the alert
		// threshold.
		if (_curSpeed > _parent._settings.getPREF_ALERT_SPEED()) {
			_movingDataPaint.setColor(GridBoard.SECONDARY_COLOR);

		} else {
			_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		}
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawPath(_alertPath, _alartPaint);

		// draw current speed line
		_maxValuePath.reset();
		// Uses the same scale as the chart; speeds above 160 land above the top and are clipped
		// away.
		_maxValuePath.moveTo(_iniLeft, _iniTop + _height
				- (_curSpeed / MAX_VALUE) * _height);
		_maxValuePath.lineTo(_iniLeft + _width, _iniTop + _height
				- (_curSpeed / MAX_VALUE) * _height);
		canvas.drawPath(_maxValuePath, _linePaint);

		canvas.drawTextOnPath("speed chart", _textPath, 0, 0, _textPaint);
		canvas.restore();

		// Schedules the next frame, so the view keeps redrawing and picks up new samples and speed
		// changes.
		invalidate();
	}

	// reading sensors
	@Override
	public void onLocationChange(Location location) {
		// GPS speed is in metres per second and is converted to km/h, so 25 m/s gives 90 km/h.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() != 0) {

			this._curSpeed = location.getSpeed() / 1000 * 3600; // km/h

		} else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& location.getSpeed() == 0 && _preLocation != null) {
			// A GPS fix that reports zero speed gets a speed derived from this fix and the
			// previous one. It goes through the same km/h conversion.
			float speed = Utility.caculateSpeed(location, _preLocation);

			// update cur speed
			_curSpeed = speed / 1000 * 3600; // km/h

		}
		// Every fix is kept as the previous one, including fixes that are not from GPS.
		this._preLocation = location;

	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {

	}

	@Override
	public void onLocationProviderDisable(String provider) {

	}

	@Override
	public void onIsGPSFix(GpsStatus location, boolean isGPSFix) {

	}

	@Override
	public void onSensorChange(SensorEvent event) {

	}

	@Override
	public void onSensorChange(float[] event) {

	}

	@Override
	public void setName(String name) {
	}

	@Override
	public void setELEM_PIN(int[] pin) {
	}

	// view control//
	@Override
	public void onGlobalColorChange(int priColor, int secondColor) {
		_movingDataPaint.setColor(priColor);

		_linePaint.setColor(priColor);

		_textPaint.setColor(priColor);

		// Alpha is set again after setColor, because setColor also replaces the paint's alpha with
		// the color's own.
		_alartPaint.setColor(secondColor);
		_textPaint.setAlpha(100);

	}

	// state saving//
	@Override
	public void onInstanceSave(Bundle savedStates) {

		savedStates.putFloat(SAVEDSTATE_SPEEDCHART_CURSPEED, this._curSpeed);

		savedStates.putInt(SAVEDSTATE_SPEEDCHART_IDXHEAD, this._idxHead);

		savedStates.putFloatArray(SAVEDSTATE_SPEEDCHART_DATAARRAY,
				this.dataArray);

		// The previous location is stored only when one exists; Location is Parcelable.
		if (_preLocation != null) {
			savedStates.putParcelable(SAVEDSTATE_SPEEDCHART_PRELOCATION,
					this._preLocation);
		}
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Each key is checked on its own, so a missing key leaves the current value in place.
		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHART_CURSPEED)) {
			this._curSpeed = savedStates
					.getFloat(SAVEDSTATE_SPEEDCHART_CURSPEED);
		}

		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHART_IDXHEAD)) {
			this._idxHead = savedStates.getInt(SAVEDSTATE_SPEEDCHART_IDXHEAD);
		}

		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHART_PRELOCATION)) {
			this._preLocation = savedStates
					.getParcelable(SAVEDSTATE_SPEEDCHART_PRELOCATION);
		}

		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHART_DATAARRAY)) {
			// Replaces the array reference; the sampling thread reads the field on each tick, so
			// it writes into the restored array.
			this.dataArray = savedStates
					.getFloatArray(SAVEDSTATE_SPEEDCHART_DATAARRAY);
		}

	}

	@Override
	public void onResume() {
		// Starts a thread only after onPause has cleared the old one, so two samplers never run at
		// once.
		if (_movingDataThread == null) {
			_movingDataThread = new Thread(_movingDataRunable);
			_movingDataThread.start();
		}
	}

	@Override
	public void onPause() {
		if (_movingDataThread != null) {
			// Interrupting wakes the thread's sleep with InterruptedException, which ends its
			// loop.
			_movingDataThread.interrupt();
			_movingDataThread = null;
		}
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {

	}

	/**
	 * this method is for render by a particular Canvas, not an original
	 * element's canvas
	 * 
	 * @param canvas
	 * @param unitPixel
	 * @param ox
	 * @param oy
	 * @param elemPin
	 * @param context
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int ox, int oy,
			int[] elemPin, Context context) {

		// ox and oy act as the margins that the instance version reads from the parent.
		int screenWidth = ox;
		int screenHeight = oy;
		int DATA_COUNT = 100;
		int MAX_VALUE = 160;

		int _iniTop = screenHeight + elemPin[1] * unitPixel;
		int _iniLeft = screenWidth + (elemPin[0] * unitPixel);
		int _width = ELEM_WIDTH * unitPixel;
		int _height = ELEM_HEIGHT * unitPixel;

		float[] dataArray = new float[DATA_COUNT];

		Typeface font;
		// If the asset font cannot be loaded, the default typeface is used instead.
		try {
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/SquadaOne-Regular.ttf"); // squada one
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}

		Path _movingDataPath = new Path();
		Path _decorationPath = new Path();
		_decorationPath.addRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop
				+ _height, Path.Direction.CCW);

		Path _alertPath = new Path();
		_alertPath.moveTo(_iniLeft, _iniTop + _height - _height * (0));
		_alertPath.lineTo(_iniLeft + _width, _iniTop + _height - _height * (0));
		Path _maxValuePath = new Path();

		Paint _movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Paint.Style.FILL);
		_movingDataPaint.setColor(Color.CYAN);
		_movingDataPaint.setAlpha(200);
		_movingDataPaint.setAntiAlias(true);

		Paint _linePaint = new Paint();
		_linePaint.setStyle(Paint.Style.STROKE);
		_linePaint.setStrokeWidth(unitPixel / 32);
		_linePaint.setColor(Color.CYAN);

		Paint _alartPaint = new Paint();
		_alartPaint.setStyle(Paint.Style.STROKE);
		_alartPaint.setStrokeWidth(unitPixel / 32);
		_alartPaint.setColor(Color.RED);

		Path _textPath = new Path();
		_textPath.moveTo(_iniLeft, _iniTop + unitPixel / 2);
		_textPath.lineTo(_iniLeft + ELEM_WIDTH * unitPixel, _iniTop
				+ unitPixel / 2);

		Paint _textPaint = new Paint();
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel / 2);
		_textPaint.setAlpha(100);

		// generate mock data
		float num = 60;
		// Mock curve: flat at 60 for 20 samples, then down by 1 per sample to 31, since the int
		// cast truncates. It then climbs from 30 to 59 and falls by 2 from 60 to 22.
		for (int i = 0; i < DATA_COUNT; i++) {
			if (i < 20)
				dataArray[i] = num;
			if (i >= 20 && i < 50) {
				dataArray[i] = num;
				num = (int) (num - 0.7f);

			}

			if (i >= 50 && i < 80) {
				dataArray[i] = num;
				num = (int) (num + 1.3f);

			}

			if (i >= 80) {
				dataArray[i] = num;
				num -= 2f;
			}
		}

		// draw data path
		int ptr = -1;

		float step = _width / (DATA_COUNT - 1) + 1;
		if (ptr < 0) {
			ptr = DATA_COUNT - 1;
		}

		_movingDataPath.moveTo(_iniLeft + _width, _iniTop + _height
				- (_height * dataArray[ptr] / (float) MAX_VALUE));
		// Walks all 100 samples; the last iteration wraps back to the final slot.
		for (int k = 0; k < DATA_COUNT; k++) {

			if (--ptr < 0) {
				ptr = DATA_COUNT - 1;
			}

			_movingDataPath
					.lineTo(
							_iniLeft + _width - step * (k + 1),
							_iniTop
									+ _height
									- (_height * dataArray[ptr] / MAX_VALUE));
		}

		_movingDataPath.lineTo(_iniLeft, _iniTop + _height);
		_movingDataPath.lineTo(_iniLeft + _width, _iniTop + _height);
		_movingDataPath.close();

		// draw graph
		canvas.save();

		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);

		canvas.drawPath(_movingDataPath, _movingDataPaint);

		canvas.drawPath(_decorationPath, _linePaint);

		canvas.drawPath(_alertPath, _alartPaint);

		// draw speed line
		_maxValuePath.reset();
		// The integer 0 / MAX_VALUE is 0, so the speed line sits on the bottom edge.
		_maxValuePath.moveTo(_iniLeft, _iniTop + _height - (0 / MAX_VALUE)
				* _height);
		_maxValuePath.lineTo(_iniLeft + _width, _iniTop + _height
				- (0 / MAX_VALUE) * _height);
		canvas.drawPath(_maxValuePath, _linePaint);

		canvas.drawTextOnPath("speed chart", _textPath, 0, 0, _textPaint);
		canvas.restore();

	}

	/*
	 * this Runable is for moving data, the interval is INTERVAL
	 */
	private class MovingDataRunable implements Runnable {
		/**
		 * Sampling period in milliseconds.
		 */
		private final int INTERVAL = 2000;

		public MovingDataRunable() {
			super();
			// Zeroes the buffer so the chart begins flat on the bottom edge.
			for (int i = 0; i < DATA_COUNT; i++) {
				dataArray[i] = 0;
			}
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(INTERVAL);
					// Records the current speed in the head slot, then advances the head and wraps
					// it to 0 after slot 49.
					dataArray[_idxHead] = _curSpeed;
					_idxHead++;
					if (_idxHead >= DATA_COUNT) {
						_idxHead = 0;
					}
				} catch (InterruptedException e) {
					break;
				}
			}

		}

	}

}
