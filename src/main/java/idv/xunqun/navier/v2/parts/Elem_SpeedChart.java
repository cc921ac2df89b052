/*
 * Draws a speed history chart as one part on the grid board. A background thread copies the latest
 * speed into a 50-slot ring buffer every two seconds, and onLocationChange keeps that speed
 * updated from GPS fixes. onDraw rebuilds a filled area path from the buffer, newest sample on the
 * right, then calls invalidate so it redraws again. onPause and onResume stop and restart the
 * sampling thread. save and restore keep the buffer across instance state. The static drawShadow
 * paints a preview from made-up data.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.Utility;

public class Elem_SpeedChart extends Parts{
	
	// Part Properties
	public static final int ELEM_HEIGHT = 2;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_THUMBNAIL = R.drawable.part_speedchart;
	public static final int ELEM_PART = 14;
	public static String ELEM_NAME = "Speed Chart";
	public static final boolean ELEM_ISNAVPART = false;
	
	// Status 
	private final int DATA_COUNT = 50;
	/**
	 * Speed that maps to the full chart height; higher values plot above the box and are cut off
	 * by the clip in onDraw.
	 */
	private final int MAX_VALUE = 160;
	
	public int _height; // height
	public int _width;// width
	// position
	public int _iniTop;
	public int _iniLeft;
	
	
	//Recode moving data
	private Location _preLocation = null;
	private volatile float _curSpeed = 0;
	private float _maxSpeed = 0;
	/**
	 * Next slot the sampler writes; the newest sample sits one slot before it. The sampler thread
	 * writes it and the UI thread reads it.
	 */
	private volatile int _idxHead = 0;
	/**
	 * Ring buffer of speed samples, written by the sampler thread and read by onDraw; restore
	 * replaces the whole array.
	 */
	private volatile float[] dataArray = new float[DATA_COUNT];
	private MovingDataRunable _movingData;
	private Thread _movingDataThread;
	
	Path _textPath;
	Path _alertPath;
	Path _movingDataPath;
	Path _decorationPath;
	Path _maxValuePath;
	Paint _textPaint;
	Paint _linePaint;
	Paint _alartPaint;
	Paint _movingDataPaint;
	

	
	
	public Elem_SpeedChart(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
		
		_movingData = new MovingDataRunable();
		_movingDataThread = new Thread(_movingData);
		_movingDataThread.start();
	}
	

	private void initProperty() {


		// Size comes from grid units, e.g. a unitPixel of 40 gives 160 by 80 pixels.
		this._width = _parent._unitPixel * ELEM_WIDTH;
		this._height = _parent._unitPixel * ELEM_HEIGHT;
	
		// The pin gives the grid column and row, offset by the board's screen margins.
		this._iniTop = _parent._screenHeightMargin + this.ELEM_PIN[1]
				* _parent._unitPixel;
		this._iniLeft = _parent._screenWidthMargin + this.ELEM_PIN[0]
				* _parent._unitPixel;
		
	}


	private void initPath() {
		
		
		Typeface _font = _parent._defaultFont;
		

		
		_textPath = new Path();
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft+_parent._unitPixel*4, _iniTop +_parent._unitPixel);
		
		_movingDataPath = new Path();
		
		_alertPath= new Path();
		// Alert line height: with alert speed 80 and height 80, y is top + 80 - 80/160*80, so
		// mid-height. The path is built once here, so it shows the alert speed set at
		// construction.
		_alertPath.moveTo(_iniLeft, _iniTop+ _height - _parent._settings.getPREF_ALERT_SPEED()/(float)MAX_VALUE*_height);
		_alertPath.lineTo(_iniLeft + _width, _iniTop+ _height - _parent._settings.getPREF_ALERT_SPEED()/(float)MAX_VALUE*_height);
		
		_maxValuePath = new Path();
		
		
		// paint object
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(_font);
		_textPaint.setTextSize(_parent._unitPixel / 2);
		
		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.FILL);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		_movingDataPaint.setAlpha(200);
		_movingDataPaint.setAntiAlias(true);
		
		_linePaint = new Paint();
		_linePaint.setAntiAlias(true);
		_linePaint.setStyle(Style.STROKE);
		// Integer division, so a unit below 32 gives width 0, which Android draws as a hairline.
		_linePaint.setStrokeWidth(_parent._unitPixel / 32);
		_linePaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_alartPaint = new Paint();
		_alartPaint.setAntiAlias(true);
		_alartPaint.setStyle(Style.STROKE);
		_alartPaint.setStrokeWidth(_parent._unitPixel / 32);
		_alartPaint.setColor(GridBoard.SECONDARY_COLOR);
	}
	
	
	// Walks the ring buffer backwards from the newest sample, right to left
	private void genMovingDataPath(){
		
		int IDX = _idxHead-1;
		// Integer step: width 160 gives 160/49 = 3, plus 1 = 4. 49 steps of 4 span 196 pixels, so
		// the oldest points land left of the box and are clipped.
		int xStept = _width / (DATA_COUNT -1) + 1;
		
		if(IDX <0)
			IDX = DATA_COUNT -1;
		
		// Also collects the highest of the 50 samples while walking the buffer.
		_maxSpeed = dataArray[IDX];
		_movingDataPath.reset();
		_movingDataPath.moveTo(_iniLeft+_width, _iniTop +_height - _height*(dataArray[IDX]/MAX_VALUE));
		
		// One start point plus 49 more visits each of the 50 slots once, going back in time.
		for(int i=0; i<DATA_COUNT -1;i++){
			IDX--;
			if(IDX <0)
				IDX = DATA_COUNT -1;
			
			if(dataArray[IDX] > _maxSpeed)
				_maxSpeed = dataArray[IDX];
			
			_movingDataPath.lineTo(_iniLeft+_width-xStept*(i+1), _iniTop +_height-_height*dataArray[IDX]/MAX_VALUE);
		}
		
		// Dropping to the bottom corners and closing turns the line into a fillable area.
		_movingDataPath.lineTo(_iniLeft, _iniTop +_height);
		_movingDataPath.lineTo(_iniLeft+_width , _iniTop +_height);
		_movingDataPath.close();
		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		// Rebuilt every frame because the sampler thread keeps moving the head and overwriting
		// samples.
		genMovingDataPath();
		// Limits drawing to the part's box; the save above and the restore below keep the clip
		// from reaching other parts.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft+_width, _iniTop+ _height);

		// Alarm color
		if(_curSpeed > _parent._settings.getPREF_ALERT_SPEED())
			_movingDataPaint.setColor(GridBoard.SECONDARY_COLOR);
		else
			_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawPath(_alertPath, _alartPaint);
		
		
		//Current speed line
		_maxValuePath.reset();
		_maxValuePath.moveTo(_iniLeft, _iniTop+ _height - _height*(_curSpeed/MAX_VALUE));
		_maxValuePath.lineTo(_iniLeft+_width, _iniTop+ _height -_height*(_curSpeed/MAX_VALUE));
		canvas.drawPath(_maxValuePath, _linePaint);
		
		canvas.drawTextOnPath("speed chart", _textPath, 0, 0,
				_textPaint);
		
		canvas.restore();
		// Asks for the next frame at once, so the chart redraws continuously.
		invalidate();
	}
	

	@Override
	public void onLocationChange(Location location) {
		// The GPS speed in metres per second becomes km/h, e.g. 10 m/s gives 36.
		if(location.getProvider().equals(
				LocationManager.GPS_PROVIDER)
				&& location.getSpeed() != 0) {
			float gpsV = location.getSpeed();
			_curSpeed = gpsV / 1000.0f * 3600.0f;
		}

		// If gps speed is 0, then use GPS Location to calculate speed
		if(location.getProvider().equals(
				LocationManager.GPS_PROVIDER)
				&& location.getSpeed() == 0
				 && _preLocation != null) {

			// With a reported speed of zero, the result from the previous fix is converted the
			// same way as metres per second.
			float dis = Utility.caculateSpeed(location, _preLocation);
			_curSpeed = dis / 1000.0f * 3600.0f;
		}
		
		// Stored on every fix, from any provider, so the next zero-speed GPS fix compares against
		// it.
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
	public void onGlobalColorChange(int color, int color2nd) {
		// Only the alert line takes the second color. The text alpha is set again because setColor
		// replaces the alpha too.
		_movingDataPaint.setColor(color);
		_linePaint.setColor(color);
		_textPaint.setColor(color);
		_alartPaint.setColor(color2nd);
		_textPaint.setAlpha(100);
		
		
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {

	}

	@Override
	public void onPause() {
		// The interrupt makes the sampler's sleep throw, which ends run. The null lets onResume
		// start a fresh thread with the same Runnable, so the buffer is kept.
		if (_movingDataThread != null) {
			_movingDataThread.interrupt();
			_movingDataThread = null;
		}
	}

	@Override
	public void onResume() {
		if (_movingDataThread == null) {
			_movingDataThread = new Thread(_movingData);
			_movingDataThread.start();
		}
	}
	
	
	public static final String SAVEDSTATE_SPEEDCHART_CURSPEED = "SAVEDSTATE_SPEEDCHART_CURSPEED";
	public static final String SAVEDSTATE_SPEEDCHART_PRELOCATION = "SAVEDSTATE_SPEEDCHART_PRELOCATION";
	public static final String SAVEDSTATE_SPEEDCHART_IDXHEAD = "SAVEDSTATE_SPEEDCHART_IDXHEAD";
	public static final String SAVEDSTATE_SPEEDCHART_DATAARRAY = "SAVEDSTATE_SPEEDCHART_DATAARRAY";
	
	@Override
	public void onInstanceSave(Bundle savedInstanceState) {
		// Saves the buffer with its head so the chart resumes at the same place; the previous fix
		// is saved only if there is one.
		savedInstanceState.putFloat(SAVEDSTATE_SPEEDCHART_CURSPEED, _curSpeed);
		savedInstanceState.putInt(SAVEDSTATE_SPEEDCHART_IDXHEAD, _idxHead);
		savedInstanceState.putFloatArray(SAVEDSTATE_SPEEDCHART_DATAARRAY, dataArray);
		if( _preLocation != null)
			savedInstanceState.putParcelable(SAVEDSTATE_SPEEDCHART_PRELOCATION, _preLocation);
		
		
	}
	
	@Override
	public void onInstanceRestore(Bundle savedInstanceState) {
		// Each key is read only if present, so a missing value keeps its current state.
		if(savedInstanceState.containsKey(SAVEDSTATE_SPEEDCHART_CURSPEED))
			_curSpeed = savedInstanceState.getFloat(SAVEDSTATE_SPEEDCHART_CURSPEED);
		
		if(savedInstanceState.containsKey(SAVEDSTATE_SPEEDCHART_IDXHEAD))
			_idxHead = savedInstanceState.getInt(SAVEDSTATE_SPEEDCHART_IDXHEAD);
		
		if(savedInstanceState.containsKey(SAVEDSTATE_SPEEDCHART_PRELOCATION))
			_preLocation = savedInstanceState.getParcelable(SAVEDSTATE_SPEEDCHART_PRELOCATION);
		
		if(savedInstanceState.containsKey(SAVEDSTATE_SPEEDCHART_DATAARRAY))
			dataArray = savedInstanceState.getFloatArray(SAVEDSTATE_SPEEDCHART_DATAARRAY);
		
		// Colors go back to the board's current globals, along with the text alpha.
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		_linePaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_alartPaint.setColor(GridBoard.SECONDARY_COLOR);
		_textPaint.setAlpha(100);
	}

	@Override
	public void setName(String name) {
		
	}

	@Override
	public void setELEM_PIN(int[] pin) {
		
	}
	
	private class MovingDataRunable implements Runnable {
		private final int INTERVAL = 2000;
		
		/**
		 * Runs once, in the part's constructor, zeroing the shared buffer; threads started later
		 * by onResume reuse this object and do not clear it.
		 */
		public MovingDataRunable(){
			for (int i=0;i<DATA_COUNT;i++)
				dataArray[i] = 0;
		}

		@Override
		public void run() {

			for (;;) {

				try {
					Thread.sleep(INTERVAL);
					// Write first, then advance with wrap-around: a head of 49 goes back to 0.
					dataArray[_idxHead] = _curSpeed;
					_idxHead = _idxHead+1 >= DATA_COUNT ? 0 : _idxHead+1;
				} catch (InterruptedException e) {
					return; // paused
				}

			}
		}

	}
	
	

	/**
	 * Static preview with 100 fixed samples, fixed colors and a frame rectangle. It uses no clip,
	 * no board and no live data.
	 */
	public static void drawShadow(Canvas canvas, int unit, int initLeft, int initTop, int[] pin, Context ctx){
		int left = initLeft + pin[0]*unit;
		int top = initTop + pin[1]*unit;
		int _width = unit * 4;
		int _height = unit * 2;
		int DATA_COUNT = 100;
		int MAX_VALUE = 160;
		float[] dataArray = new float[DATA_COUNT];
		
		Typeface _font;
		
		try {
			_font = Typeface.createFromAsset(ctx.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			_font = Typeface.DEFAULT;
		}
		

		
		Path _movingDataPath = new Path();
		
		Path _decorationPath = new Path();
		_decorationPath.addRect(left, top, left + _width, top + _height, Direction.CCW);
		
		Path _alertPath = new Path();
		// 0/MAX_VALUE is integer division giving 0, so the alert line sits on the bottom edge.
		_alertPath.moveTo(left, top+ _height - (float)(0/MAX_VALUE)*_height);
		_alertPath.lineTo(left + _width, top+ _height - (float)(0/MAX_VALUE)*_height);
		
		Path _maxValuePath = new Path();
		
		// paint object
		Paint _movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.FILL);
		_movingDataPaint.setColor(Color.CYAN);
		_movingDataPaint.setAlpha(200);
		_movingDataPaint.setAntiAlias(true);
		
		Paint _linePaint = new Paint();
		_linePaint.setStyle(Style.STROKE);
		_linePaint.setStrokeWidth(unit / 32);
		_linePaint.setColor(Color.CYAN);
		
		Paint _alartPaint = new Paint();
		_alartPaint.setStyle(Style.STROKE);
		_alartPaint.setStrokeWidth(unit / 32);
		_alartPaint.setColor(Color.RED);
		
		Path _textPath = new Path();
		// The text baseline is half a unit below the top here, not one unit as in the live part.
		_textPath.moveTo(left, unit/ 2 + top);
		_textPath.lineTo(unit*4 + left, unit/2 +top);
		
		Paint _textPaint = new Paint();
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(_font);
		_textPaint.setTextSize(unit / 2);
		
		// sample data for the preview
		int data = 60;
		// The casts truncate, so each step moves by whole units. Slots 0 to 19 hold 60, slots 20
		// to 49 drop from 60 to 31 by 1, slots 50 to 79 rise from 30 to 59, and slots 80 to 99
		// fall from 60 to 22 by 2.
		for(int i=0;i<DATA_COUNT;i++){
			if(i < 20)
				dataArray[i] =  data;
			if(i >= 20 && i <50) {
				dataArray[i] = data;
				data = (int) (data - 0.7);
			}
			if(i >= 50 && i <80) {
				dataArray[i] = data;
				data = (int) (data + 1.3);
			}
			if(i >= 80 ) {
				dataArray[i] = data;
				data -= 2;
			}
		}
		
		// Starts at the last slot, 99, as if the head were at 0.
		int IDX = 0;
		IDX--;
		// Integer division before the float: unit 40 gives 160/99 = 1, plus 1 = 2.
		float xStept = _width / (DATA_COUNT -1) + 1;
		
		if(IDX <0)
			IDX = DATA_COUNT -1;
		
		_movingDataPath.moveTo(left+_width, top +_height - _height*(dataArray[IDX]/MAX_VALUE));
		
		// Runs 100 times after the start point, so the last pass wraps to slot 99 again and that
		// slot is plotted twice.
		for(int i=0; i<DATA_COUNT;i++){
			IDX--;
			if(IDX <0)
				IDX = DATA_COUNT -1;
			
			_movingDataPath.lineTo(left+_width-xStept*(i+1), top +_height-_height*dataArray[IDX]/MAX_VALUE);
		}
		
		_movingDataPath.lineTo(left, top +_height);
		_movingDataPath.lineTo(left+_width , top +_height);
		_movingDataPath.close();
		
		
		canvas.save();
		
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawPath(_decorationPath, _linePaint);
		
		canvas.drawPath(_alertPath, _alartPaint);
		
		_maxValuePath.reset();
		// As with the alert line, the integer zero puts this line on the bottom edge.
		_maxValuePath.moveTo(left, top+ _height - _height*(0/MAX_VALUE));
		_maxValuePath.lineTo(left+_width, top+ _height -_height*(0/MAX_VALUE));
		canvas.drawPath(_maxValuePath, _linePaint);
		
		canvas.drawTextOnPath("speed chart", _textPath, 0, 0,
				_textPaint);
		
		canvas.restore();
		
	}
		

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFixed) {
		
	}

}
