/*
 * Draws an 8x4-cell speed history chart: a background thread copies the latest GPS-derived speed
 * into a 50-slot ring buffer every two seconds, and each draw rebuilds a filled shape from that
 * buffer with the newest sample at the right edge. onLocationChange writes _curSpeed, the sampler
 * thread reads it and writes dataArray and _idxHead, and onDraw reads all three, so these are
 * shared across threads and declared volatile. onPause stops the sampler and onResume starts a new
 * thread on the same runnable, so the history carries over a pause. drawShadow is a static preview
 * that draws the same layout with fixed colors and a made-up curve.
 */
package idv.xunqun.navier.parts;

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
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.Utility;

/**
 * This Parts for 8x4
 *
 */
public class Elem_SpeedChart_Large extends Parts{
	//definition
	public static String ELEM_NAME = "Large Speed Chart";
	public static final int ELEM_PART = 15;
	/**
	 * Size in grid cells; initProperty multiplies these by the board's _unitPixel to get pixels.
	 */
	public static final int ELEM_WIDTH = 8;
	public static final int ELEM_HEIGHT = 4;
	public static final int ELEM_THUMBNAIL = R.drawable.part_speedchart;
	public static final boolean ELEM_ISNAVPART = false;

	//property
	public int _width,_height;
	public int _iniLeft,_iniTop;
	
	//data
	private final int DATA_COUNT = 50;
	/**
	 * Speed in km/h that maps to the top edge of the chart: a sample of 80 sits halfway up, and
	 * anything above 160 lands above the top and is cut off by the clip in onDraw.
	 */
	private final int MAX_VALUE = 160;
	private Location _preLocation = null;
	private volatile float _curSpeed = 0.0f;
	private float _maxSpeed=0.0f;
	/**
	 * Slot the sampler writes next; the newest sample sits at _idxHead-1, which wraps to slot 49
	 * when _idxHead is 0.
	 */
	private volatile int _idxHead= 0 ;
	private volatile float[] dataArray = new float[DATA_COUNT];
	private MovingDataRunable _movingDataRunable;
	private Thread _movingDataThread;
	
	//Path and Paint
	Path _textPath;
	Path _movingDataPath;
	Path _decorationPath;
	Path _maxValuePath;
	Path _alertPath;
	Paint _textPaint;
	Paint _movingDataPaint;
	Paint _linePaint;
	Paint _alartPaint;


	/**
	 * Sampler: every INTERVAL ms it copies _curSpeed into the ring buffer, so the 50 slots hold
	 * the last 100 seconds of speed.
	 */
	private class MovingDataRunable implements Runnable{
		private final int INTERVAL = 2000;
		/**
		 * Zeroes the buffer once, at construction; onResume reuses this instance, so a restart
		 * keeps the existing samples.
		 */
		public MovingDataRunable(){
			for(int i=0;i<DATA_COUNT;i++){
				dataArray[i] = 0.0f;
			}
		}
		@Override
		public void run() {
			while (true){
				try {
					Thread.sleep(INTERVAL);
					// The write happens before the head advances, which is why readers take
					// _idxHead-1 as the newest sample.
					dataArray[_idxHead] = _curSpeed;
					_idxHead++;
					if(_idxHead >= DATA_COUNT){
						_idxHead = 0;
					}
				} catch (InterruptedException e) {
					// An interrupt from onPause wakes the sleep and ends the loop, letting the
					// thread finish.
					break;
				}
			}
		}
		
	}
	
	/**
	 * construct of {@link Elem_SpeedChart_Large}
	 * @param prt
	 * @param pin
	 */
	public Elem_SpeedChart_Large(GridBoard prt, int[] pin) {
		super(prt, pin);
		initProperty();
		initPath();
		
		//start thread
		_movingDataRunable = new MovingDataRunable();
		_movingDataThread = new Thread(_movingDataRunable);
		_movingDataThread.start();	
	}

	/**
	 * Pixel box of the part: the pin gives the top-left cell, offset by the board's screen
	 * margins; with unitPixel 50 the chart is 400x200 px.
	 */
	private void initProperty(){
		_width = (_parent._unitPixel *ELEM_WIDTH);
		_height = (_parent._unitPixel *ELEM_HEIGHT);
		_iniTop = (_parent._screenHeightMargin + ELEM_PIN[1]*_parent._unitPixel);	
		_iniLeft =(_parent._screenWidthMargin + ELEM_PIN[0]*_parent._unitPixel) ;
	}
	private void initPath(){
		Typeface font = _parent._defaultFont;
		
		//path
		_textPath = new Path();
		_textPath.moveTo(_iniLeft, _iniTop+_parent._unitPixel);
		_textPath.lineTo(_iniLeft+_parent._unitPixel*ELEM_WIDTH, _iniTop+_parent._unitPixel);
		_movingDataPath = new Path();
		_decorationPath = new Path();
		_decorationPath.addRect(_iniLeft, _iniTop, _iniLeft+_width, _iniTop+_height, Direction.CCW);
		_alertPath= new Path();
		// Horizontal line at the preference alert speed on the same scale as the data: y = bottom
		// - alert/MAX_VALUE*height.
		_alertPath.moveTo(_iniLeft, _iniTop+_height-(_parent._settings.getPREF_ALERT_SPEED()/MAX_VALUE)*_height);
		_alertPath.lineTo(_iniLeft+_width, _iniTop+_height-(_parent._settings.getPREF_ALERT_SPEED()/MAX_VALUE)*_height);
		_maxValuePath = new Path();
		
		//paint
		_textPaint = new Paint();
		_textPaint.setColor(_parent.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(_parent._unitPixel/2);
		
		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.FILL);
		_movingDataPaint.setColor(_parent.GLOBAL_COLOR);
		_movingDataPaint.setAlpha(200);
		_movingDataPaint.setAntiAlias(true);
		
		_linePaint = new Paint();
		_linePaint.setStyle(Style.STROKE);
		_linePaint.setStrokeWidth(_parent._unitPixel/32);
		_linePaint.setColor(_parent.GLOBAL_COLOR);
		
		_alartPaint = new Paint();
		_alartPaint.setStyle(Style.STROKE);
		_alartPaint.setStrokeWidth(_parent._unitPixel/32);
		_alartPaint.setColor(_parent.SECONDARY_COLOR);
	}

	/**
	 * Rebuilds _movingDataPath from the ring buffer, walking backwards from the newest sample at
	 * the right edge toward older samples on the left, then closes the shape along the bottom so
	 * it can be filled. It also records the largest buffered sample in _maxSpeed.
	 */
	private void genMovingDataPath(){
		int idx = _idxHead -1; //cuz cureent pointer haven't add new dataz
		// Horizontal step between samples, rounded up: with a 400 px width, 400/49 = 8, plus 1
		// gives 9, so the 49 steps span 441 px and the oldest points fall left of the box, where
		// the clip in onDraw hides them.
		int width_unit = _width / (DATA_COUNT-1) + 1;  //+1 modulator
		
		if(idx <0 ) idx = DATA_COUNT-1;
		_maxSpeed = dataArray[idx];
		
		_movingDataPath.reset();
		_movingDataPath.moveTo(_iniLeft+_width, 
				_iniTop+_height-(_height*(dataArray[idx]/MAX_VALUE)));
		for(int j=0;j<DATA_COUNT-1;j++){
			idx--;
			// Wraps the backward walk, so the 49 iterations visit every other slot once, oldest
			// last.
			if (idx < 0) idx = DATA_COUNT-1;
			
			if (dataArray[idx] > _maxSpeed) _maxSpeed = dataArray[idx];
			_movingDataPath.lineTo(_iniLeft+_width-(j+1)*width_unit, 
					_iniTop+_height-(_height*dataArray[idx]/MAX_VALUE)); //Y reversed , INDEX MAX = DATA_COUNT-1
		}
		// Drops to the bottom-left and bottom-right corners so the closed path encloses the area
		// under the curve.
		_movingDataPath.lineTo(_iniLeft, _iniTop+_height);
		_movingDataPath.lineTo(_iniLeft+_width, _iniTop+_height);
		_movingDataPath.close();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//generate path now!
		genMovingDataPath();
		
		// Limits all drawing to the part's box, cutting off points past the left edge or above
		// MAX_VALUE.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft+_width, _iniTop+_height);
		// The fill turns to the secondary color while the current speed is above the alert
		// setting, and back to the global color otherwise.
		if (_curSpeed > _parent._settings.getPREF_ALERT_SPEED() ){
			_movingDataPaint.setColor(_parent.SECONDARY_COLOR);		
		}else {
			_movingDataPaint.setColor(_parent.GLOBAL_COLOR);
		}
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawPath(_alertPath, _alartPaint);
		
		_maxValuePath.reset();
		// Line at the current speed; 40 km/h on a 200 px tall chart sits 50 px above the bottom.
		_maxValuePath.moveTo(_iniLeft, _iniTop+_height-(_curSpeed/MAX_VALUE)*_height);
		_maxValuePath.lineTo(_iniLeft+_width, _iniTop+_height-(_curSpeed/MAX_VALUE)*_height);
		canvas.drawPath(_maxValuePath, _linePaint);
		canvas.drawTextOnPath("speed chart", _textPath, 0, 0, _textPaint);

		// Asks for another draw at the end of each draw, so the chart keeps refreshing as new
		// samples arrive.
		invalidate();
	}
	@Override
	public void onLocationChange(Location location) {
		// A GPS fix with a nonzero reported speed is used directly; m/s divided by 1000 and
		// multiplied by 3600 gives km/h, so 10 m/s becomes 36 km/h.
		if (location.getProvider().equals("gps") &&
				location.getSpeed()!=0){
			_curSpeed = (location.getSpeed() / 1000) * 3600;
		}
		// When GPS reports zero, speed is derived from this fix and the previous one through
		// Utility.caculateSpeed and converted the same way; the first fix has no predecessor and
		// leaves _curSpeed unchanged.
		if (location.getProvider().equals("gps") &&
				location.getSpeed()==0 &&
				_preLocation != null){
			_curSpeed = (Utility.caculateSpeed(location, _preLocation)/1000)*3600;	
		}		
		// Every fix, from any provider, becomes the reference for the next zero-speed fix.
		_preLocation = location;
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {
		// do nothing
	}

	@Override
	public void onLocationProviderDisable(String provider) {
		// do nothing
	}

	@Override
	public void onSensorChange(SensorEvent event) {
		// do nothing
	}

	@Override
	public void onGlobalColorChange(int color,int sndColor) {
		// update gobal color pd
		_textPaint.setColor(color);;
		_movingDataPaint.setColor(color);
		_linePaint.setColor(color);
		_alartPaint.setColor(sndColor);
		// Alpha is set again after setColor because setColor also replaces the alpha.
		_textPaint.setAlpha(100);
		invalidate();
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {
		// do nothing
	}

	@Override
	public void onPause() {
		if (_movingDataThread != null) {
			// Interrupting ends the sampler loop; nulling the field lets onResume see that a new
			// thread is needed.
			_movingDataThread.interrupt();
			_movingDataThread = null;
		}
	}

	@Override
	public void onResume() {
		// Starts a thread only when the field is null, so repeated resumes don't stack samplers.
		if (_movingDataThread == null) {
			_movingDataThread = new Thread(_movingDataRunable);
			_movingDataThread.start();
		}
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {		
		// Saves the buffer with its head index and current speed so the chart continues where it
		// left off; the previous fix is saved only if one exists.
		savedStates.putFloat(SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED, _curSpeed);
		savedStates.putInt(SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD, _idxHead);
		savedStates.putFloatArray(SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY, dataArray);
		if (_preLocation!=null) savedStates.putParcelable(SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION, _preLocation);
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Each value is restored only if its key is present, so a bundle missing a key keeps the
		// current value for it.
		if(savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED))
			_curSpeed = savedStates.getFloat(SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED);
		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD))
			_idxHead = savedStates.getInt(SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD);
		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION))
			_preLocation = savedStates.getParcelable(SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION);
		if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY))
			dataArray = savedStates.getFloatArray(SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY);
	}

	public static final String SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED = "SAVEDSTATE_SPEEDCHART_CURSPEED";
	public static final String SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY = "SAVEDSTATE_SPEEDCHART_DATAARRAY";
	public static final String SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD = "SAVEDSTATE_SPEEDCHART_IDXHEAD";
	public static final String SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION = "SAVEDSTATE_SPEEDCHART_PRELOCATION";



	@Override
	public void setName(String value) {
		// do nothing
	}

	@Override
	public void setELEM_PIN(int[] value) {
		// do nothing
	}

	/**
	 * 
	 * @param canvas
	 * @param unitPixel
	 * @param parentX
	 * @param parentY
	 * @param pin
	 * @param context
	 */
	public static void drawShadow(Canvas canvas,int unitPixel,
			int parentX,int parentY,int[] pin,Context context){
		// Preview of the part at the pin position on a board at (parentX, parentY): it repeats the
		// layout of initPath and genMovingDataPath with a local 100-sample curve, fixed cyan and
		// red paints, and the alert and speed lines at the bottom edge.
		final int pinneddLEFT = parentX + pin[0]*unitPixel;
		final int pinneddTOP = parentY + pin[1] * unitPixel;
		final int _width = (unitPixel *ELEM_WIDTH);
		final int _height = (unitPixel *ELEM_HEIGHT);
		final int MAX_VALUE = 160;
		final int DATA_COUNT = 100;
		final int _idxHead = 0;
		float[] dataArray = new float[DATA_COUNT];
		
		int tmpVal = 60;
		Path _textPath;
		Path _movingDataPath;
		Path _decorationPath;
		Path _maxValuePath;
		Path _alertPath;
		Paint _textPaint;
		Paint _movingDataPaint;
		Paint _linePaint;
		Paint _alartPaint;
		Typeface f;
		// Falls back to the default typeface if the font asset cannot be loaded.
		try {
			f = Typeface.createFromAsset(context.getAssets(),"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			f = Typeface.DEFAULT;
		}
		
		//path
		_textPath = new Path();
		_textPath.moveTo(pinneddLEFT, pinneddTOP+(unitPixel/2));
		_textPath.lineTo(pinneddLEFT+unitPixel*ELEM_WIDTH, pinneddTOP+(unitPixel/2));
		_movingDataPath = new Path();
		_decorationPath = new Path();
		_decorationPath.addRect(pinneddLEFT, pinneddTOP, pinneddLEFT+_width, pinneddTOP+_height, Direction.CCW);
		_alertPath= new Path();
		_alertPath.moveTo(pinneddLEFT, pinneddTOP+_height-(0f)*_height);
		_alertPath.lineTo(pinneddLEFT+_width, pinneddTOP+_height-(0f)*_height);
		_maxValuePath = new Path();
		
		//paint
		_textPaint = new Paint();
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(f);
		_textPaint.setTextSize(unitPixel/2);
		_textPaint.setAlpha(100);
		
		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.FILL);
		_movingDataPaint.setColor(Color.CYAN);
		_movingDataPaint.setAlpha(200);
		_movingDataPaint.setAntiAlias(true);
		
		_linePaint = new Paint();
		_linePaint.setStyle(Style.STROKE);
		_linePaint.setStrokeWidth(unitPixel/32);
		_linePaint.setColor(Color.CYAN);
		
		_alartPaint = new Paint();
		_alartPaint.setStyle(Style.STROKE);
		_alartPaint.setStrokeWidth(unitPixel/32);
		_alartPaint.setColor(Color.RED);
		
		//generate value
		for(int i=0;i<DATA_COUNT;i++){
			// Builds a sample curve: flat for the first 20 samples, falling over the next 30,
			// rising over the next 30 and falling again over the last 20.
			if(i < 20) dataArray[i] = tmpVal;
			if(i >=20 && i<50){
				dataArray[i] = tmpVal;
				tmpVal-=0.7;
			}
			if(i >=50 && i<80) {
				dataArray[i] = tmpVal;
				tmpVal+=1.3;
			}
			if(i >=80) {
				dataArray[i] = tmpVal;
				tmpVal-=2.0;
			}
		}
		
		// _idxHead is 0 here, so drawing starts from the last sample at the right edge and walks
		// back to the first.
		int idx = _idxHead -1; //cuz cureent pointer haven't add new dataz
		int width_unit = _width / (DATA_COUNT-1) + 1;  //+1 modulator
		
		if(idx <0 ) idx = DATA_COUNT-1;
		
		_movingDataPath.reset();
		_movingDataPath.moveTo(pinneddLEFT+_width,
				pinneddTOP+_height-(_height*(dataArray[idx]/MAX_VALUE)));
		for(int j=0;j<DATA_COUNT-1;j++){
			idx--;
			if (idx < 0) idx = DATA_COUNT-1;
			
			_movingDataPath.lineTo(pinneddLEFT+_width-(j+1)*width_unit,
					pinneddTOP+_height-(_height*dataArray[idx]/MAX_VALUE)); //Y reversed , INDEX MAX = DATA_COUNT-1
		}
		_movingDataPath.lineTo(pinneddLEFT, pinneddTOP+_height);
		_movingDataPath.lineTo(pinneddLEFT+_width, pinneddTOP+_height);
		_movingDataPath.close();
		//---- end of generate path-----
		
		canvas.clipRect(pinneddLEFT, pinneddTOP, pinneddLEFT+_width, pinneddTOP+_height);
		canvas.drawPath(_movingDataPath, _movingDataPaint);
		canvas.drawPath(_decorationPath, _linePaint);
		
		_maxValuePath.reset();
		_maxValuePath.moveTo(pinneddLEFT, pinneddTOP+_height-(0f)*_height);
		_maxValuePath.lineTo(pinneddLEFT+_width, pinneddTOP+_height-(0f)*_height);
		canvas.drawPath(_maxValuePath, _linePaint);
		
		canvas.drawPath(_alertPath, _alartPaint);
		canvas.drawTextOnPath("speed chart", _textPath, 0, 0, _textPaint);
		
		_maxValuePath.reset();
		_maxValuePath.moveTo(pinneddLEFT, pinneddTOP+_height-(0f)*_height);
		_maxValuePath.lineTo(pinneddLEFT+_width, pinneddTOP+_height-(0f)*_height);
		canvas.drawPath(_maxValuePath, _linePaint);
		
		canvas.restore();
	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isFix) {
		// do nothing		
	}
}
