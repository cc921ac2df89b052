package idv.xunqun.navier.parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import idv.xunqun.navier.R;

/***
 * The compass is a simple compass round character
 *
 */
@TargetApi(11)
public class Elem_Compass extends Parts  {

	public static final int ELEM_PART = 1;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 4;

	public static final boolean ELEM_ISNAVPART = false;
	public static String ELEM_NAME = "SimpleCompass";
	public static final int ELEM_THUMBNAIL = R.drawable.part_simple_compass;
	
	private float[] mValues = new float[3];
	private Paint mPaint = new Paint();
	private Paint indPaint = new Paint();
	private Path mPath = new Path();
	private Path indPath = new Path();
	private Path textPath_n = new Path();
	private Path textPath_e = new Path();
	private Path textPath_w = new Path();
	private Path textPath_s = new Path();
	private int _TEXTSIZE = 40;
	private Location _location = null;

	public int _width;
	public int _height;
	public int _iniLeft;
	public int _iniTop;
	private int _centerX;// x-center of the part
	private int _centerY;// y-center of the part

	public Elem_Compass(GridBoard parent, int[] pin) {
		super(parent, pin);

		initProperty();
		initPath();
		
		if(Build.VERSION.SDK_INT >= 11){
			this.setPivotX(_centerX);// rotation center is cricle center
			this.setPivotY(_centerY);
			this.setRotationX(60);// tilt the dial
		}
		

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// get center x,y and run to center
		canvas.translate(_centerX, _centerY);
		// init the compass directionsValues[0]是手机绕Z轴转动, 0~360

		if (mValues != null) {
			canvas.rotate(-mValues[0] - 90);
			mPaint.setStyle(Paint.Style.FILL);
			// draw the NSEW on canvas
			canvas.drawTextOnPath("N", textPath_n, _TEXTSIZE / 6, 0, mPaint);
			canvas.drawTextOnPath("E", textPath_e, _TEXTSIZE / 6, 0, mPaint);
			canvas.drawTextOnPath("S", textPath_s, _TEXTSIZE / 6, 0, mPaint);
			canvas.drawTextOnPath("W", textPath_w, _TEXTSIZE / 6, 0, mPaint);
		}

		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(mPath, mPaint);
		canvas.drawPath(indPath, indPaint);

		invalidate();
	}

	@Override
	public void onLocationChange(Location location) {
		_location = location;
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
	public void onSensorChange(float[] orientation) {
		
		if(_location!=null){
			GeomagneticField geoField = new GeomagneticField(
					(float) _location.getLatitude(), (float) _location
							.getLongitude(), (float) _location
							.getAltitude(), System.currentTimeMillis());
			mValues[0] = orientation[0]+geoField.getDeclination();
		}else{			
			mValues[0] = orientation[0];
		}
		
	}


	@Override
	public void setELEM_PIN(int[] pin) {
		ELEM_PIN = pin;
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {

	}

	private void initProperty() {
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		_TEXTSIZE = _parent._unitPixel;// word size follow yunitPixel

	}

	private void initPath() {
		// init the compass base
		mPath.addCircle(0, 0, _width / 4, // center 2xy ,radium
				Path.Direction.CW);// draw direction as clock wise

		// init the heading indicator
		indPath.addCircle(0, 0, _width / 2, // center 2xy ,radium
				Path.Direction.CW);

		// init the paint for compass base
		mPaint.setAntiAlias(true);
		mPaint.setColor(GridBoard.GLOBAL_COLOR);
		mPaint.setStrokeWidth(5);
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTypeface(_parent._defaultFont);
		mPaint.setTextAlign(Paint.Align.CENTER);

		// init indicator paint
		indPaint.setAntiAlias(true);
		indPaint.setColor(GridBoard.GLOBAL_COLOR);
		indPaint.setStrokeWidth(2);
		indPaint.setStyle(Paint.Style.STROKE);
		indPaint.setAlpha(100);

		// init the NSEW of the compass
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);

		// caculate space between word and select fixed space to textPath
		int space = (int) ((_width / 2 * 0.25 - _TEXTSIZE) / 2);
		// draw north
		textPath_n.moveTo(-_TEXTSIZE,
				(float) (-_width / 2 * 0.75) - space);
		textPath_n.lineTo(_TEXTSIZE,
				(float) (-_width / 2 * 0.75) - space);
		// draw east
		textPath_e
				.moveTo((float) (_width / 2 * 0.75) + space, -_TEXTSIZE);
		textPath_e.lineTo((float) (_width / 2 * 0.75) + space,
				_TEXTSIZE / 2);
		// draw west
		textPath_w
				.moveTo((float) (-_width / 2 * 0.75) - space, _TEXTSIZE);
		textPath_w.lineTo((float) (-_width / 2 * 0.75) - space,
				-_TEXTSIZE / 2);
		// draw south
		textPath_s.moveTo(-_TEXTSIZE, 
				(float) (_width / 2 * 0.75) + space + _TEXTSIZE / 2);
		textPath_s.lineTo(_TEXTSIZE,
				(float) (_width / 2 * 0.75) + space + _TEXTSIZE / 2);

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		mPaint.setColor(color);
		indPaint.setColor(color);
	}

	/**
	 * @param canvas
	 * @param uniPixel
	 *           Change from _parent._unitPixel
	 * @param iniLeft
	 *           Change from _iniLeft
	 * @param iniTop
	 *          Change from _iniTop
	 */
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {

		// init base length
		int w = uniPixel * ELEM_WIDTH;
		int h = uniPixel / 2;

		Path path = new Path();
		Paint paint = new Paint();

		// init the compass base
		path.addCircle(0, 0, w / 4, // center 2xy ,radium
				Path.Direction.CW);// draw direction as clock wise

		// init the heading indicator
		path.addCircle(0, 0, w / 2, // center 2xy ,radium
				Path.Direction.CW);

		// init the paint for compass base
		paint.setAntiAlias(true);
		paint.setColor(Color.CYAN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);

		// draw the defualt shadow
		canvas.save();
		canvas.translate(pin[0] * uniPixel + iniLeft + w / 2, pin[1]
				* uniPixel + iniTop + w / 2);// draw the compass centered

		canvas.drawPath(path, paint);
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
		ELEM_NAME = name;
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
	}

}
