/*
 * Draws a 4-by-2 grid dashboard part that plots recent acceleration as a line chart scrolling
 * right to left. Each GPS fix updates _curAcceration from the speed change against the previous
 * fix. A background thread copies that value into a 50-slot ring buffer every 2 seconds and
 * advances _idxHead. onDraw walks the buffer backward from the newest sample to build the chart
 * path, then calls invalidate to keep redrawing. onPause and onResume stop and restart the sampler
 * thread, and onInstanceSave and onInstanceRestore carry the buffer, head, latest value, previous
 * fix and speed through a Bundle.
 */
package idv.xunqun.navier.v2.parts;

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

public class Elem_Acceleration_Chart extends Parts{
	public final static int ELEM_PART = 16;
	public static String ELEM_NAME = "Acceleration Chart";
	public static final int ELEM_THUMBNAIL = R.drawable.part_acc;
	public final static int ELEM_WIDTH = 4;
	public final static int ELEM_HEIGHT = 2;
	public final static boolean ELEM_ISNAVPART = false;
	
	//data count
	private final int DATA_COUNT = 50;
	/**
	 * Sample value that maps to the full part height. With _height of two units and the baseline
	 * at mid height, a value of 5 reaches the top edge and -5 the bottom edge; larger magnitudes
	 * fall outside the clip rectangle.
	 */
	private final int MAX_VALUE = 10;
	
	//save states strings
	public static final String SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY = "SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD = "SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_CURACC = "SAVEDSTATE_ACCELERATIONCHAR_CURACC";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION = "SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION";
	public static final String SAVEDSTATE_ACCELERATIONCHAR_PRESPEED = "SAVEDSTATE_ACCELERATIONCHAR_PRESPEED";
	
	private Paint _textPaint;
	Path _textPath;
	private Paint _decorationPaint;
	private Path _decorationPath;
	public int _width; //unit: pixel
	public int _height; //unit: pixel
	public int _iniLeft;
	public int _iniTop;
	/**
	 * Next slot the sampler writes, which is also the oldest sample. It is written by the sampler
	 * thread and read by the drawing thread.
	 */
	private volatile int _idxHead;
	private Paint _baseLinePaint;
	private Path _baseLinePath;
	private Paint _movingDataPaint;
	private Path _movingDataPath;

	private Location _preLocation;

	private float _preSpeed;
	
	/**
	 * unit:km/h
	 */
	private volatile float _curAcceration;
	
	/**
	 * Ring buffer of sampled accelerations indexed through _idxHead; onInstanceRestore can replace
	 * it with the saved array.
	 */
	private volatile float dataArray[] = new float[DATA_COUNT] ;
	private MovingDataRunable _movingData;
	private Thread _movingDataThread;
	
	/**
	 * The runnable zeroes dataArray in its constructor before the thread starts, so the first
	 * frames draw a flat line at the baseline.
	 */
	public Elem_Acceleration_Chart(GridBoard parent, int[] pin) {
		super(parent, pin);
		
		initProperty();
		initPath();
		
		
		//get thread
		_movingData = new MovingDataRunable();
		_movingDataThread = new Thread(_movingData);
		_movingDataThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		_movingDataPath.reset();
		genMovingDataPath();
		
		canvas.save();
		// Clipping to the part's rectangle hides chart points whose values exceed MAX_VALUE / 2 in
		// either direction.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop+_height);
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawTextOnPath("acc. chart", _textPath, 0, 0, _textPaint);
		canvas.restore();
		// Requests the next frame at once, so newly sampled values appear without any other
		// trigger.
		invalidate();


	}
	
	private void initProperty(){
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel ;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
			
	}

	private void initPath(){
		//textPaint setting
				Typeface font = _parent._defaultFont; 
				_textPath = new Path();
				// The label baseline sits half a unit below the part's top edge.
				_textPath.moveTo(_iniLeft, _iniTop+_parent._unitPixel/2);
				_textPath.lineTo(_iniLeft+(4*_parent._unitPixel), _iniTop+_parent._unitPixel/2);

				_textPaint = new Paint();
				_textPaint.setAntiAlias(true);
				_textPaint.setColor(GridBoard.GLOBAL_COLOR);
				_textPaint.setLinearText(true);
				_textPaint.setTextAlign(Paint.Align.LEFT);
				_textPaint.setTypeface(font);
				_textPaint.setTextSize(_parent._unitPixel / 2);
				_textPaint.setAlpha(100);
				
				
				//rect
				_decorationPath = new Path();
				_decorationPath.addRect(_iniLeft, _iniTop, _iniLeft + _width,_iniTop+_height, Path.Direction.CCW);
				
				_decorationPaint = new Paint();
				_decorationPaint.setAntiAlias(true);
				_decorationPaint.setStyle(Paint.Style.STROKE);
				_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
				_decorationPaint.setStrokeWidth(_parent._unitPixel/32);
				
				//base line
				_baseLinePath = new Path();
				_baseLinePath.moveTo(_iniLeft, _iniTop + _height / 2);
				_baseLinePath.lineTo(_iniLeft + _width, _iniTop + _height/2);
				_baseLinePaint = new Paint();
				_baseLinePaint.setAntiAlias(true);
				_baseLinePaint.setStyle(Paint.Style.STROKE);
				_baseLinePaint.setColor(GridBoard.SECONDARY_COLOR);
				_baseLinePaint.setStrokeWidth(_parent._unitPixel/32);
				_baseLinePaint.setAlpha(100);
				
				//moving chart
				_movingDataPath = new Path();
				_movingDataPaint = new Paint();
				_movingDataPaint.setAntiAlias(true);
				_movingDataPaint.setStyle(Paint.Style.STROKE);
				_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
				_movingDataPaint.setStrokeWidth(_parent._unitPixel/8);
				_movingDataPaint.setAntiAlias(true);
	}
	
	/**
	 * Builds the chart from newest to oldest sample. idx starts one slot behind _idxHead and wraps
	 * from -1 to 49, so the most recent write is drawn at the right edge.
	 */
	private void genMovingDataPath(){
		int idx = _idxHead - 1;
		// The +1 offsets integer division so the steps span the width. With _unitPixel 60, _width
		// is 240 and space is 240/49 + 1 = 5, so the last step, i = 48, lands at 48 * 5 = 240
		// pixels left of the right edge, on the left edge.
		int space = (_width/(DATA_COUNT-1))+1;
		if (idx < 0) {
			idx = DATA_COUNT-1;
		}else{
		}
		//re-set path
		_movingDataPath.reset();
		
		// Vertical middle of the part, used as the zero line; positive samples plot above it
		// because screen y grows downward.
		int up = _iniTop +_height/2; //the up position of the chart
		
		//draw first position
		_movingDataPath.moveTo(this._iniLeft + _width ,
				up - (_height * (dataArray[idx] / MAX_VALUE)));
		//draw lines
		for (int i = 0; i < DATA_COUNT-1; i++) {
			idx--;
			if (idx < 0) {
				idx = DATA_COUNT-1;
			}
			_movingDataPath.lineTo(_iniLeft + _width - (i*space), 
					up - (_height * dataArray[idx]/MAX_VALUE));
		}
		
		//close the path
		_movingDataPath.lineTo(_iniLeft, 
				up ); 
	}
	/**
	 * The first fix is only stored. After that, a GPS fix with nonzero speed uses both fixes'
	 * reported speeds, and a GPS fix with zero speed derives speed from the two fixes through
	 * Utility.caculateSpeed. Each speed is divided by 1000 before Utility.caculateAcceration.
	 * Fixes from other providers leave _curAcceration unchanged.
	 */
	@Override
	public void onLocationChange(Location location) {
		if(_preLocation != null){
			//get speed by GPS
			float curAcceSpeed = 0;
			if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
				
				//value from GPS
				if(location.getSpeed() != 0){
					curAcceSpeed = location.getSpeed()/1000f;
					_curAcceration = Utility.caculateAcceration(curAcceSpeed, 
							location.getTime(), 
							_preLocation.getSpeed()/1000f, 
							_preLocation.getTime());
				}

				
			} 
			
			//get speed by location
			if(location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getSpeed() == 0 && _preLocation != null){
				
				//get speed by distance calculation
				curAcceSpeed = Utility.caculateSpeed(location, _preLocation) /1000f;
				_curAcceration = Utility.caculateAcceration(curAcceSpeed, 
						location.getTime(), 
						_preSpeed, 
						_preLocation.getTime());
			} 
			
			// Stores the speed used this round for the distance-based branch on the next fix. It
			// becomes 0 when the fix is not from GPS or when GPS reports zero speed.
			_preSpeed = curAcceSpeed;

		}

		// Stored for every fix, whatever its provider, so the next call always compares against
		// the latest fix.
		_preLocation = location;
	}
	

	@Override
	public void onLocationStatusChange(String s, int status, Bundle bundle) {

		
	}


	@Override
	public void onLocationProviderDisable(String s) {


		
	}
	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isFix) {


		
	}


	@Override
	public void onSensorChange(SensorEvent event) {


		
	}


	@Override
	public void onSensorChange(float[] v) {

		
	}


	/**
	 * The base line is set twice, and the later call wins, so it ends in secondaryColor at alpha
	 * 100 while the other paints take mainColor.
	 */
	@Override
	public void onGlobalColorChange(int mainColor, int secondaryColor) {
		_decorationPaint.setColor( mainColor );
        _baseLinePaint.setColor( mainColor );
        _movingDataPaint.setColor( mainColor );
        _textPaint.setColor( mainColor );
		_textPaint.setAlpha(100);
        _baseLinePaint.setColor( secondaryColor );
        _baseLinePaint.setAlpha(100);

	}


	@Override
	public void onSpeedUnitChange(int unit) {

		
	}


	@Override
	public void onPause() {
		// Interrupting makes the sampler's sleep throw, which ends run. Clearing the reference
		// lets onResume start a fresh thread.
		if (_movingDataThread != null) {
			_movingDataThread.interrupt();
			_movingDataThread = null;
		}
	}


	@Override
	public void onResume() {
		// Reuses the same runnable, whose constructor does not run again, so the buffer and head
		// carry over the pause.
		if (_movingDataThread == null) {
			_movingDataThread = new Thread(_movingData);
			_movingDataThread.start();
		}
	}


	@Override
	public void onInstanceSave(Bundle bundle) {
		// Each field goes under its own key, and onInstanceRestore reads back exactly these keys.
		bundle.putFloatArray(SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY, dataArray);
		bundle.putInt(SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD, _idxHead);
		bundle.putFloat(SAVEDSTATE_ACCELERATIONCHAR_CURACC, _curAcceration);
		bundle.putParcelable(SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION, _preLocation);
		bundle.putFloat(SAVEDSTATE_ACCELERATIONCHAR_PRESPEED, _preSpeed);
	}


	@Override
	public void onInstanceRestore(Bundle savedInstanceState) {
		// Each value is restored only if its key exists, so a partial Bundle leaves the other
		// fields at their current values.
		if (savedInstanceState.containsKey(SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY)) {
			dataArray = savedInstanceState.getFloatArray(SAVEDSTATE_ACCELERATIONCHAR_DATAARRAY);
		}
		if (savedInstanceState.containsKey(SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD)) {
			_idxHead = savedInstanceState.getInt(SAVEDSTATE_ACCELERATIONCHAR_IDXHEAD);
		}
		if (savedInstanceState.containsKey(SAVEDSTATE_ACCELERATIONCHAR_CURACC)) {
			_curAcceration = savedInstanceState.getFloat(SAVEDSTATE_ACCELERATIONCHAR_CURACC);
		}
		if (savedInstanceState.containsKey(SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION)) {
			_preLocation = savedInstanceState.getParcelable(SAVEDSTATE_ACCELERATIONCHAR_PRELOCATION);
		}
		if (savedInstanceState.containsKey(SAVEDSTATE_ACCELERATIONCHAR_PRESPEED)) {
			_preSpeed = savedInstanceState.getFloat(SAVEDSTATE_ACCELERATIONCHAR_PRESPEED);
		}
		//recover color
		
		_decorationPaint.setColor( GridBoard.GLOBAL_COLOR );
        _baseLinePaint.setColor( GridBoard.GLOBAL_COLOR );
        _movingDataPaint.setColor( GridBoard.GLOBAL_COLOR );
        _textPaint.setColor( GridBoard.GLOBAL_COLOR );
		_textPaint.setAlpha(100);
        _baseLinePaint.setColor( GridBoard.SECONDARY_COLOR );
        _baseLinePaint.setAlpha(100);
	}



	/**
	 * periodically pushes the current acceleration into the chart data on a background thread.
	 */
	private class MovingDataRunable implements Runnable{

		/**
		 * Milliseconds between samples; with 50 slots the chart covers about 100 seconds.
		 */
		private final int INTERVAL = 2000;
		
		public MovingDataRunable() {
			//initial the data array
			for (int i = 0; i < DATA_COUNT; i++) {
				dataArray[i] = 0;
			}
		}
		
		@Override
		public void run() {
			// Runs until interrupted. An interrupt that arrives outside sleep sets the flag, and
			// the next sleep then throws at once.
			while (true) {
				try {
					// Sleeping first means the first sample is written 2 seconds after the thread
					// starts.
					Thread.sleep(INTERVAL); //wait 2 seconds
					
					//caculated acceration
					dataArray[_idxHead] = _curAcceration;
					_idxHead++;
					// Wraps the head from 50 back to 0 to reuse the buffer as a ring.
					if (_idxHead >= DATA_COUNT) {
						_idxHead = 0;
					}
					
				} catch (InterruptedException e) {
					// Returning ends this thread; onResume creates a new one.
					return; // paused
				}

			}
		}
		
	}

	@Override
	public void setName(String name) {


	}

	@Override
	public void setELEM_PIN(int[] eLEM_PIN) {
	}
	/**
	 * draw the shadow of Elem_Acceleration_Chart.
	 * This is for adapter view.
	 * @param canvas
	 * drawing the shadow to this canvas.
	 * @param uniPixel
	 * size of one grid unit in pixels.
	 * @param iniLeft
	 * initial left position.
	 * @param iniTop
	 * initial top position.
	 * @param pin 
	 * it should be pin which own this element.
	 * @param c
	 * the environment of context 
	 */
	public static void drawShadow(Canvas canvas, 
			int uniPixel, 
			int iniLeft, 
			int iniTop, 
			int[] pin,
			Context c){
		// The preview builds its own geometry from the given pin and unit size, using none of the
		// live instance fields.
		int _width = 4*uniPixel; //unit: pixel
		int _height = 2*uniPixel; //unit: pixel
		int _iniTop = iniTop + pin[1]*uniPixel ;
		int _iniLeft = iniLeft + pin[0]*uniPixel;
			
		// The preview uses its own scale and sample count, which differ from the live chart's 10
		// and 50.
		int MAX_VALUE = 160;
		int DATA_COUNT = 100;
		int _idxHead = 0;
		float dataArray[] = new float[DATA_COUNT] ;
		Paint _textPaint;
		Path _textPath;
		Paint _decorationPaint;
		Path _decorationPath;
		Paint _baseLinePaint;
		Path _baseLinePath;
		Paint _movingDataPaint;
		Path _movingDataPath;
		
		//get the font
		Typeface font;
		try {
			font = Typeface.createFromAsset(c.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		
		//textPaint setting
		_textPath = new Path();
		_textPath.moveTo(_iniLeft, _iniTop+uniPixel);
		_textPath.lineTo(_iniLeft+(4*uniPixel), _iniTop+uniPixel);

		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(uniPixel / 2);
		_textPaint.setAlpha(100);
		
		
		//rect
		_decorationPath = new Path();
		_decorationPath.addRect(_iniLeft, _iniTop, _iniLeft + _width,_iniTop+_height, Path.Direction.CCW);
		
		_decorationPaint = new Paint();
		_decorationPaint.setAntiAlias(true);
		_decorationPaint.setStyle(Paint.Style.STROKE);
		_decorationPaint.setColor(Color.CYAN);
		_decorationPaint.setStrokeWidth(uniPixel/32);
		
		//base line
		_baseLinePath = new Path();
		_baseLinePath.moveTo(_iniLeft, _iniTop + _height / 2);
		_baseLinePath.lineTo(_iniLeft + _width, _iniTop + _height/2);
		_baseLinePaint = new Paint();
		_baseLinePaint.setAntiAlias(true);
		_baseLinePaint.setStyle(Paint.Style.STROKE);
		_baseLinePaint.setColor(Color.RED);
		_baseLinePaint.setAlpha(100);
		_baseLinePaint.setStrokeWidth(uniPixel/16);
		
		//moving chart
		_movingDataPath = new Path();
		_movingDataPaint = new Paint();
		_movingDataPaint.setAntiAlias(true);
		_movingDataPaint.setStyle(Paint.Style.STROKE);
		_movingDataPaint.setColor(Color.CYAN);
		_movingDataPaint.setStrokeWidth(uniPixel/8);
			
		
		// count is an int, so each compound update truncates toward zero. For example 20 - 1.2 =
		// 18.8 becomes 18, so the falling stretch steps by 2. Likewise -40 + 1.3 = -38.7 becomes
		// -38, which rises by 2 while count is negative and by 1 once it is not.
		int count = 0;
		//initial the data array
		for (int i = 0; i < DATA_COUNT; i++) {
			if (i < DATA_COUNT / 5) {
				dataArray[i] = count;
				count++;
			}
			
			if (i >= DATA_COUNT / 5 && i < DATA_COUNT/2) {
				dataArray[i] = count;
				count -= 1.2;
			}
			
			if (i >= DATA_COUNT/2 && i < (DATA_COUNT * 8/10)) {
				dataArray[i] = count;
				count += 1.3;
			}
			
			if (i >= (DATA_COUNT * 8/10)) {
				dataArray[i] = count;
				count -= 2;
			}
		}

		// With _idxHead at 0, drawing starts from index 99, the last synthetic value, at the right
		// edge.
		int idx = _idxHead - 1;
		// No rounding correction here. With uniPixel 60 the space is 240/100 = 2, so the last
		// point lands 42 pixels from the left edge and the closing line covers the rest.
		int space = _width/DATA_COUNT;
		if (idx < 0) {
			idx = DATA_COUNT-1;
		}else{
		}
		//re-set path
		_movingDataPath.reset();
		int up = _iniTop +_height/2; //the up position of the chart
		
		//draw first position
		_movingDataPath.moveTo(_iniLeft + _width ,
				up - (_height * (dataArray[idx] / MAX_VALUE)));
		//draw lines
		for (int i = 0; i < DATA_COUNT-1; i++) {
			idx--;
			if (idx < 0) {
				idx = DATA_COUNT-1;
			}
			_movingDataPath.lineTo(_iniLeft + _width - ((i+1)*space), 
					up - (_height * dataArray[idx]/MAX_VALUE));
		}
		//close the path
		_movingDataPath.lineTo(_iniLeft, 
				up ); 
		
		
		_baseLinePaint.setAlpha(100);
		_textPaint.setAlpha(100);
		//draw
		canvas.save();
		// Unlike onDraw, the preview also draws the border rectangle and the base line.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop+_height);
		canvas.drawPath(_decorationPath, _decorationPaint);
		canvas.drawPath(_baseLinePath, _baseLinePaint);
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawTextOnPath("acc. chart", _textPath, 0, 0, _textPaint);

		canvas.restore();

	}


}
