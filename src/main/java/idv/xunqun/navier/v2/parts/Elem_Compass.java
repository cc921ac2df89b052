/*
 * Draws a round compass dial on a grid board: two rings plus N, E, S and W letters that turn with
 * the device heading. The constructor sizes the element from its grid pin and the board's unit
 * pixel, builds the ring and letter paths once, then tilts the view back 60 degrees about its
 * centre on Honeycomb and later. The heading arrives through onSensorChange(float[]), which
 * corrects it by magnetic declination once onLocationChange has supplied a location. onDraw reads
 * that stored heading on every frame. The static drawShadow draws only the two rings, for placing
 * the part.
 */
package idv.xunqun.navier.v2.parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import idv.xunqun.navier.R;

/**
 * 
 * This is a simple compass.
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Elem_Compass extends Parts {

	/**
	 * Constructor
	 * @param parent
	 * @param pin
	 */
	public Elem_Compass(GridBoard parent,int[] pin) {
		super(parent,pin);

		// initProperty must run first: initPath reads _width and _TEXTSIZE, and the pivot below
		// reads _centerX and _centerY.
		initProperty();
		initPath();
		
		// for 3D effect
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setPivotX(_centerX);
			setPivotY(_centerY);
			setRotationX(60);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Moves the origin to the dial centre, so the paths built around (0,0) in initPath land on
		// the element.
		canvas.translate(_centerX, _centerY);
		if(mValues !=null){
			// Turns the canvas against the heading so N keeps pointing north; e.g. a heading of 90
			// rotates by -90, which brings N round to the left side.
			canvas.rotate(-mValues[0]);
			mPaint.setStyle(Style.FILL);
			canvas.drawTextOnPath("N", textPath_n, _TEXTSIZE/6, 0, mPaint);
			canvas.drawTextOnPath("E", textPath_e, _TEXTSIZE/6, 0, mPaint);
			canvas.drawTextOnPath("S", textPath_s, _TEXTSIZE/6, 0, mPaint);
			canvas.drawTextOnPath("W", textPath_w, _TEXTSIZE/6, 0, mPaint);
		}
		// The rings are circles about the origin, so the rotation above does not change how they
		// look.
		mPaint.setStyle(Style.STROKE);

		indPaint.setAlpha(100);
		canvas.drawPath(mPath,mPaint);
		canvas.drawPath(indPath,indPaint);
		// Asks for another frame at once, so the dial redraws continuously and shows new headings
		// without any other trigger.
		invalidate();
	}

	@Override
	public void onLocationChange(Location location) {
		_location = location;
	}


	@Override
	public void onSensorChange(SensorEvent event) {
		// DO NOTHING
	}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {
		// DO NOTHING
	}

	@Override
	public void onLocationProviderDisable(String provider) {
		// DO NOTHING
	}

	@Override
	public void onSensorChange(float[] values) {
		// With no location yet, the raw heading is kept without correction.
		if(_location!=null){
			GeomagneticField geoField = new GeomagneticField(
					(float) _location.getLatitude(), 
					(float) _location.getLongitude(), 
					(float) _location.getAltitude(), 
					System.currentTimeMillis());
	    	// Declination is the angle of magnetic north east of true north at this place and
	    	// time, so adding it turns a magnetic heading into a true one.
	    	mValues[0] = values[0] + geoField.getDeclination();
		}else{
			mValues[0] = values[0];
		}
	}

	@Override
	public void setELEM_PIN(int[] pin) {
		// Only stores the pin; the position and paths built in the constructor are not recomputed.
		ELEM_PIN = pin;
	}

	private void initProperty(){
		_width = _parent._unitPixel*ELEM_WIDTH;
		_height = _parent._unitPixel*ELEM_HEIGHT;
		// Position is the board margin plus the pin's grid cell times the unit size; e.g. pin
		// {1,2}, unit 50 and zero margins give left 50, top 100, and with the 4x4 size a centre at
		// (150,200).
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]*_parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]*_parent._unitPixel;
		_centerX = _iniLeft + _width/2;
		_centerY = _iniTop + _height/2;
		_TEXTSIZE = _parent._unitPixel/2;
	}
	private void initPath(){
		// The inner ring's radius is a quarter of the width and the outer ring's radius is half,
		// so the outer ring fills the 4-unit square.
		mPath.addCircle(0, 0, _width/4,Direction.CW);
		indPath.addCircle(0, 0, _width/2, Direction.CW);

		mPaint.setAntiAlias(true);
		mPaint.setColor(GridBoard.GLOBAL_COLOR);
		mPaint.setStrokeWidth(_parent._unitPixel/10);
		
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTypeface(_parent._defaultFont);
		mPaint.setTextAlign(Align.CENTER);
		
		indPaint.setAntiAlias(true);
		indPaint.setColor(GridBoard.GLOBAL_COLOR);
		indPaint.setStrokeWidth(_parent._unitPixel/6);
		indPaint.setStyle(Style.STROKE);
		indPaint.setAlpha(100);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(_TEXTSIZE);
		mPaint.setTextAlign(Align.CENTER);
		
		// The gap is half of what remains of the outer quarter of the radius after one letter
		// height. For example, unit 50 gives (25 - 25)/2 = 0, so the letters sit at 0.75 of the
		// outer radius.
		int space = (int) ( ((_width/2*(1-0.75))-_TEXTSIZE)/2);
		// Each letter is drawn on a short path about twice the width of "n", centred on its
		// compass point.
		float offset = mPaint.measureText("n");
		textPath_n.moveTo((-offset), (float)(-_width/2*0.75) - space);
		textPath_n.lineTo((offset), (float)(-_width/2*0.75) - space);
		// The E and W paths run vertically in opposite directions, so those letters lie sideways
		// along the ring. The S path is pushed out by one offset.
		textPath_e.moveTo((float)(_width/2*0.75) + space, (-offset));
		textPath_e.lineTo((float)(_width/2*0.75) + space, (offset/2));
		textPath_w.moveTo((float)(-_width/2*0.75) - space , (offset));
		textPath_w.lineTo((float)(-_width/2*0.75) - space , (-offset));
		textPath_s.moveTo((-offset), (float)(_width/2*0.75) + space + offset);
		textPath_s.lineTo((offset), (float)(_width/2*0.75) + space + offset);
	}
	
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		// setColor also replaces the alpha, so the translucency is set again after it.
		mPaint.setColor(color);
		indPaint.setColor(color);
		indPaint.setAlpha(100);
	}
	
	@Override
    @SuppressWarnings("deprecation")
    public void onSpeedUnitChange(int speedUnit) {
	}

	//--------private member -------//
	// location
	private Location _location =null;
	
    // font path
    private Paint mPaint = new Paint();
    private Paint indPaint = new Paint();
    private Path mPath = new Path();
    private Path indPath = new Path();
    private Path textPath_n = new Path();
    private Path textPath_e = new Path();
    private Path textPath_w = new Path();
    private Path textPath_s = new Path();
	public int _width,_height,_iniLeft,_iniTop;
	
	private int _TEXTSIZE =40;
	/**
	 * Only index 0 is used: the heading in degrees, with declination added once a location is
	 * known.
	 */
	private float[] mValues = new float[3];
	
	private int _centerX,_centerY;
	
	//dimen
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 4;
	
	// photo id
	public final static int ELEM_THUMBNAIL = R.drawable.part_simple_compass;
    public static String ELEM_NAME = "SimpleCompass";
    
    // is navigation part?
    public final static boolean ELEM_ISNAVPART = false;
    
    public final static int ELEM_PART=1;
    
	/**
	 * Draws both rings in cyan at the pin's grid cell on the given canvas, with the live part's
	 * sizes but without creating one.
	 */
	public static void drawShadow(Canvas canvas,int _unitPixel,int _iniLeft,int _iniTop,int[] _elem_pin,Context _context){
		int _width = _unitPixel * ELEM_WIDTH;
		int _TEXTSIZE = _unitPixel/2;

		
	    int iniTop = _iniTop;
	    int iniLeft = _iniLeft;
	    int childLeft =_unitPixel * _elem_pin[0] + iniLeft;
	    int childTop = _unitPixel * _elem_pin[1] + iniTop;
	    
	    Path mPath = new Path(); // both rings in one path
	    Paint mPaint = new Paint();
	    mPath.addCircle(0, 0, _width/4,Direction.CW);
		mPath.addCircle(0, 0, _width/2, Direction.CW);

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.CYAN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		
		// save and restore keep the translation from affecting later drawing on the same canvas.
		canvas.save();
		canvas.translate(_width/2 + childLeft, _width/2 + childTop);
		canvas.drawPath(mPath,mPaint);
		canvas.restore();
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {

	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// reapply the global color
		mPaint.setColor(GridBoard.GLOBAL_COLOR);
		indPaint.setColor(GridBoard.GLOBAL_COLOR);
	}
	@Override
	public void setName(String name) {
		// ELEM_NAME is static, so the new name applies to every compass instance.
		ELEM_NAME=name;
		
	}
	@Override
	public void onIsGPSFix(GpsStatus status, boolean isGPSFix) {
		
	}
}
