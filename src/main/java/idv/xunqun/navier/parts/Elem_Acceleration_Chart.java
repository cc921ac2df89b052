/*
 * Plots a scrolling line of recent acceleration values inside a box four cells wide and two high.
 * onLocationChange derives _curAcceration from consecutive gps fixes, using the same rules as the
 * digital acceleration part. A background MovingDataRunable copies that value every 2000 ms into
 * the 50-slot ring buffer dataArray at _idxHead and then advances the head. onDraw rebuilds the
 * line on every frame, with the newest sample at the right edge. onPause and onResume stop the
 * sampling thread and start a new one, and onInstanceSave/onInstanceRestore carry the buffer, head
 * and speed state in a Bundle.
 */
package idv.xunqun.navier.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.Utility;

public class Elem_Acceleration_Chart extends Parts {

	public static final int ELEM_PART = 16;
	public static String ELEM_NAME = "Acceleration Chart";
	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_THUMBNAIL = R.drawable.part_acc;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;

	public int _width, _height;
	public int _iniLeft, _iniTop;

	private Path _movingDataPath, _decorationPath, _baseLinePath;
	private Paint _movingDataPaint, _decorationPaint, _baseLinePaint, _textPaint;
	/**
	 * DATA_COUNT sets the ring buffer length, and so the number of points plotted. MAX_VALUE is
	 * the value that reaches a full box height away from the centre line in genMovingDataPath.
	 */
	private final int DATA_COUNT = 50;
	private final int MAX_VALUE = 10;
	/**
	 * These fields are volatile because the sampling thread writes dataArray and _idxHead while
	 * the UI thread reads them in onDraw. _idxHead always points at the next slot to overwrite, so
	 * the newest sample sits at _idxHead - 1.
	 */
	private volatile float dataArray[];
	private volatile int _idxHead; //dataArrayId
	private MovingDataRunable _movingDataRunable;
	private Thread _movingDataThread;

	// Variables for speed
	private Location _preLocation = null;
	private volatile float _preSpeed = 0, _curAcceration;
	Path _textPath;

	public static final String SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY = "SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD = "SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_CURACC = "SAVEDSTATE_ACCELERATIONCHAR_CURACC";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION = "SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_PRESPEED = "SAVEDSTATE_ACCELERATIONCHAR_PRESPEED";
	
	public Elem_Acceleration_Chart(GridBoard parent, int[] pin) {
		super(parent, pin);
		// The buffer has to be allocated before MovingDataRunable is built, because its
		// constructor zero-fills dataArray.
		dataArray = new float[DATA_COUNT];
		initProperty();
		initPath();

		_movingDataRunable = new MovingDataRunable();
		_movingDataThread = new Thread(_movingDataRunable);
		_movingDataThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		_movingDataPath.reset();
		genMovingDataPath();		
		
		canvas.save();
		// The clip keeps line points that fall above, below or left of the box from being drawn
		// outside it.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawTextOnPath("acc. chart",_textPath,0.0f,0.0f,_textPaint);
		canvas.restore();

		// Invalidating from inside onDraw requests the next frame, so new samples appear without
		// any other trigger.
		this.invalidate();
	}

	private void initProperty() {
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
	}

	private void initPath() {
		Typeface font = _parent._defaultFont;
		_textPath = new Path();
		_textPath.moveTo(_iniLeft,
				_iniTop + _parent._unitPixel/2);
		_textPath.lineTo(_iniLeft + _parent._unitPixel* ELEM_WIDTH,
				_iniTop + _parent._unitPixel/2);

		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel/2);
		_textPaint.setAlpha(100);
		
		// Basic decoration
		_decorationPath = new Path();
		_decorationPath.addRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop
				+ _height, Path.Direction.CCW);
		_decorationPaint = new Paint();
		_decorationPaint.setStyle(Style.STROKE);
		_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
		_decorationPaint.setStrokeWidth(_parent._unitPixel / 32);

		// Base line
		_baseLinePath = new Path();
		_baseLinePath.moveTo(_iniLeft, _iniTop + _height / 2);
		_baseLinePath.lineTo(_iniLeft + _width, _iniTop + _height / 2);
		_baseLinePaint = new Paint();
		_baseLinePaint.setStyle(Style.STROKE);
		_baseLinePaint.setColor(GridBoard.SECONDARY_COLOR);
		_baseLinePaint.setStrokeWidth(_parent._unitPixel / 16);
		_baseLinePaint.setAlpha(100);

		// Moving data
		_movingDataPath = new Path();
		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.STROKE);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		_movingDataPaint.setStrokeWidth(_parent._unitPixel / 8);
		_movingDataPaint.setAntiAlias(true);

	}

	/**
	 * Starts at the newest sample and walks backwards through the ring buffer, wrapping from index
	 * 0 to 49. Each step places the next older sample further left. Height is centre minus height
	 * * value / MAX_VALUE. For example, with a height of 80 and a value of 5, the point is 40 px
	 * above the centre, which is the top edge; larger values are cut off by the clip. With a width
	 * of 160, gap = 160/49 + 1 = 4. The loop therefore spans up to 4*48 = 192 px, and points past
	 * the left edge are clipped too.
	 */
	private void genMovingDataPath() {
		
		
		int id = _idxHead - 1;
		int gap = _width / (DATA_COUNT - 1) + 1;
		if (id < 0)
			id = DATA_COUNT - 1;

		_movingDataPath.reset();		
		_movingDataPath.moveTo( 
				_iniLeft + _width ,
				_iniTop + _height / 2 - (_height * (dataArray[id] / MAX_VALUE)));

		for (int i = 0; i < DATA_COUNT - 1; i++) {
			id--;
			if (id < 0)
				id = DATA_COUNT - 1;
			_movingDataPath.lineTo(_iniLeft + _width - gap * i,
					_iniTop + _height / 2 - (_height*(dataArray[id] / MAX_VALUE)));
		}
		

		// Close the path
		_movingDataPath.lineTo(_iniLeft,
				_iniTop + _height / 2);
	}

	/**
	 * The first fix is only stored. A later gps fix with a non-zero reported speed is compared
	 * with the previous fix's reported speed, both divided by 1000. A zero reported speed is
	 * replaced by one derived from the two positions, which is compared with _preSpeed.
	 */
	@Override
	public void onLocationChange(Location location) {

		// get location and speed
		if (_preLocation != null) 
		{
			float spd = 0;
			// caculate spd by location
			if (location.getProvider().equals("gps")
					&& location.getSpeed() != 0) {
				spd = location.getSpeed() / 1000;
				_curAcceration = Utility.caculateAcceration(spd,
						location.getTime(),
						_preLocation.getSpeed() / 1000,
						_preLocation.getTime());
			}

			// caculate spd by position
			if (location.getProvider().equals("gps")
					&& location.getSpeed() == 0 && _preLocation != null) {
				spd = Utility.caculateSpeed(location,
						_preLocation) / 1000;
				_curAcceration = Utility.caculateAcceration(spd,
						location.getTime(), _preSpeed,
						_preLocation.getTime());
			}
			// For a fix from any provider other than gps, _curAcceration is left as it was, but
			// _preSpeed drops to 0.
			_preSpeed = spd;

		}

		_preLocation = location;

	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {

	}

	@Override
	public void onLocationProviderDisable(String providerName) {

	}


	@Override
	public void onSensorChange(SensorEvent event) {

	}

	@Override
	public void onSensorChange(float[] values) {

	}

	@Override
	public void onGlobalColorChange(int color,int sndColor) {
		_decorationPaint.setColor(color);
		_baseLinePaint.setColor(color);
		_movingDataPaint.setColor(color);
		_textPaint.setColor(color);		
		_textPaint.setAlpha(100);
		// The base line first takes the main colour and is then overwritten with the secondary
		// colour. Alpha is set again after each setColor because setColor replaces it.
		_baseLinePaint.setColor(sndColor);
		_baseLinePaint.setAlpha(100);
	}

	@Override
	public void onIsGPSFix(GpsStatus gps, boolean isFix) {

	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {

	}

	@Override
	public void onPause() {
		// Interrupting ends the runnable's loop through the InterruptedException from sleep.
		// Setting the field to null lets onResume know it must start a new thread.
		if (_movingDataThread != null) {
			_movingDataThread.interrupt();
			_movingDataThread = null;
		}
	}

	@Override
	public void onResume() {
		if (_movingDataThread == null) {
			// The same runnable is reused, so the buffer and head carry on from where sampling
			// stopped.
			_movingDataThread = new Thread(_movingDataRunable);
			_movingDataThread.start();
		}
	}

	private class MovingDataRunable implements Runnable {

		/**
		 * The sampling period is 2000 ms, so 50 slots hold about 100 seconds of history.
		 */
		private final int INTERVAL = 2000;

		public MovingDataRunable() {
			// init
			for (int i = 0; i < DATA_COUNT; i++)
				dataArray[i] = 0;
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(INTERVAL);
					// Stores the latest value, then advances the head and wraps it from 49 back to
					// 0. An interrupt during sleep skips the store and exits the loop.
					dataArray[_idxHead] = _curAcceration;
					_idxHead = (_idxHead + 1) >= DATA_COUNT ? 0 : _idxHead + 1;
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
		savedStates.putFloatArray(SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY, dataArray);
		savedStates.putInt(SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD, _idxHead);
		savedStates.putFloat(SAVEDSTATE_ACCELERATIONCHAR_CURACC, _curAcceration);
		savedStates.putParcelable(SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION, _preLocation);
		savedStates.putFloat(SAVEDSTATE_ACCELERATIONCHAR_PRESPEED, _preSpeed);
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Each key is optional, and a missing one leaves that field as it is. A restored array
		// replaces dataArray itself, and the sampling thread then writes into the new array.
		if(savedStates.containsKey(SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY))
			dataArray = savedStates.getFloatArray(SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY);
		if(savedStates.containsKey(SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD))
			_idxHead = savedStates.getInt(SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD);
		if(savedStates.containsKey(SAVEDSTATE_ACCELERATIONCHAR_CURACC))
			_curAcceration = savedStates.getFloat(SAVEDSTATE_ACCELERATIONCHAR_CURACC);
		if(savedStates.containsKey(SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION))
			_preLocation = (Location) savedStates.getParcelable(SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION);
		if(savedStates.containsKey(SAVEDSTATE_ACCELERATIONCHAR_PRESPEED))
			_preSpeed = savedStates.getFloat(SAVEDSTATE_ACCELERATIONCHAR_PRESPEED);
		
	}

	@Override
	public void setName(String name) {
		
	}

	@Override
	public void setELEM_PIN(int[] pin) {
		
	}

	/**
	 * Draws a static preview of the chart from fixed sample data, with 100 points scaled against
	 * 160. Unlike onDraw, it also draws the frame and the base line. The font falls back to
	 * Typeface.DEFAULT if the asset cannot be loaded.
	 */
	public static void drawShadow(Canvas canvas, int unitPixel,int iniLeft, int iniTop, int[] ELEM_PIN, Context context) {
		int _width = unitPixel * ELEM_WIDTH;
		int _height = unitPixel * ELEM_HEIGHT;
		int _iniTop = iniTop + ELEM_PIN[1] * unitPixel;
		int _iniLeft = iniLeft + ELEM_PIN[0] * unitPixel;		
		final int MAX_VALUE = 160;
		final int DATA_COUNT = 100;
		int _idxHead = 0;
		float dataArray[] = new float[DATA_COUNT];
		
		Typeface font;
		try{font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");}
		catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		
		Path _movingDataPath, _decorationPath, _baseLinePath;
		Paint _movingDataPaint, _decorationPaint, _baseLinePaint, _textPaint;
		Path _textPath;
		
		_textPath = new Path();
		_textPath.moveTo(_iniLeft,
				_iniTop + unitPixel/2);
		_textPath.lineTo(_iniLeft + unitPixel* ELEM_WIDTH,
				_iniTop + unitPixel/2);

		_textPaint = new Paint();
		_textPaint.setColor(0x00ffff);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel/2);
		_textPaint.setAlpha(100);
		
		
		// Basic decoration
		_decorationPath = new Path();
		_decorationPath.addRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop
				+ _height, Path.Direction.CCW);
		_decorationPaint = new Paint();
		_decorationPaint.setStyle(Style.STROKE);
		_decorationPaint.setColor(Color.CYAN);
		_decorationPaint.setStrokeWidth(unitPixel / 32);

		// Base line
		_baseLinePath = new Path();
		_baseLinePath.moveTo(_iniLeft, _iniTop + _height / 2);
		_baseLinePath.lineTo(_iniLeft + _width, _iniTop + _height / 2);
		_baseLinePaint = new Paint();
		_baseLinePaint.setStyle(Style.STROKE);
		_baseLinePaint.setColor(0xff0000);
		_baseLinePaint.setAlpha(100);
		_baseLinePaint.setStrokeWidth(unitPixel / 16);
		

		// Moving data
		_movingDataPath = new Path();
		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.STROKE);
		_movingDataPaint.setColor(Color.CYAN);
		_movingDataPaint.setStrokeWidth(unitPixel / 8);
		
		
		// Sample data
		int data = 0 ; 		
		for(int i = 0 ; i< DATA_COUNT ; i++)
		{
			// The ranges split at sample 20, 50 and 80 out of 100. Because data is an int, each
			// compound step truncates: 20 - 1.2 = 18.8 is stored as 18, and 5 + 1.3 = 6.3 as 6.
			if(i<DATA_COUNT * 20 / 100){dataArray[i] = data;data++;}
			if(i>=DATA_COUNT * 20 / 100 && i<DATA_COUNT * 50 / 100){dataArray[i] = data; data-=1.2;}
			if(i>=DATA_COUNT * 50 / 100 && i<DATA_COUNT * 80 / 100){dataArray[i] = data; data+=1.3;}
			if(i>=DATA_COUNT * 80 / 100){dataArray[i] = data; data-=2;}
		}
		
		// With _idxHead fixed at 0, drawing starts from index 99, the last sample, at the right
		// edge and works back to index 0.
		int id = _idxHead - 1;
		int gap = _width / DATA_COUNT ;
		if (id < 0)
			id = DATA_COUNT - 1;

		_movingDataPath.reset();		
		
		_movingDataPath.moveTo( 
				_iniLeft + _width ,
				_iniTop + _height / 2 - (_height * (dataArray[id] / MAX_VALUE)));

		for (int i = 0; i < DATA_COUNT - 1; i++) {
			id--;
			if (id < 0)
				id = DATA_COUNT - 1;
			// Unlike genMovingDataPath, older points sit gap * (i + 1) from the right edge. With a
			// width of 160, the gap is 160/100 = 1, so the line covers 99 px.
			_movingDataPath.lineTo(_iniLeft + _width - gap * (i + 1),
					_iniTop + _height / 2 - (_height*(dataArray[id] / MAX_VALUE)));
		}
		

		// Close the path
		_movingDataPath.lineTo(_iniLeft,
				_iniTop + _height / 2);
	
		canvas.save();
		//clip every region 
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
		// draw chart
		canvas.drawPath(_decorationPath, _decorationPaint);
		canvas.drawPath(_baseLinePath, _baseLinePaint);
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawTextOnPath("acc. chart", _textPath, 0f, 0f, _textPaint);
		
		canvas.restore();
	}
}
