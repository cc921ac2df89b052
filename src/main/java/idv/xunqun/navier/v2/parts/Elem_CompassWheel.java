/*
 * Draws a horizontal compass strip for a grid-based dashboard. Sensor azimuth arrives through
 * onSensorChange, is corrected by magnetic declination once a location has been received, and is
 * stored in mValues[0], which drawData reads on every frame. The constructor turns the board's
 * unit size and pin into pixel geometry, then builds the paths and paints that drawing and color
 * changes reuse. The strip spans 90 degrees of heading, with a label every 45 degrees and a dot
 * every 9 degrees. The static drawShadow renders the same strip at a fixed heading with its own
 * paints.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.R;

/**
 * 
 * Horizontal compass wheel showing the heading.
 *
 */
public class Elem_CompassWheel extends Parts {

	/**
	 * Constructor
	 * @param parent
	 * @param pin
	 */
	public Elem_CompassWheel(GridBoard parent,int[] pin) {
		super(parent,pin);
		
		_parent = parent;
		uniPixel = _parent._unitPixel;
		// initProperty must run before initPath, because initPath sizes the text paint with
		// textSize and builds its rectangles from the width, height and origin that initProperty
		// sets.
		initProperty();
		initPath();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawData(canvas);
		// Requests another draw right after each one, so the strip refreshes continuously and
		// shows new headings without any listener calling invalidate.
		invalidate();
	}
	
	private void drawData(Canvas canvas){
		canvas.save();
		canvas.drawPath(_framePath, _framePaint);
		canvas.clipPath(_clipPath);
		_circlePath.reset();
		// draw ticks and labels for 45 degrees on each side of the heading
		float center = mValues[0];
		// The visible window runs from center-45 to center+45, and a negative start is wrapped by
		// 360: a heading of 20 gives start 335, so the loop begins at 335 and wraps through 0 to
		// 65.
		float start = center-45;
		float end = center+45;
		if(start<0)
			start +=360;
		if(end>360)
			end -=360;
		// st is the first whole degree in the window and pst is the pixels per degree, using
		// integer division. ini is the x of degree st, shifted by the fraction st-start, and
		// degree st+i is drawn at ini+i*pst. For a heading of 100.4: start is 55.4, st is 56, and
		// ini is iniLeft+4.5*pst+0.6*pst.
		int st = (int) Math.ceil(start);
		int pst = width/90;
		int ini = (int) (iniLeft+pst*4.5 +pst*(st-start));
		// The 91 steps cover every whole degree from st through st+90, and st is wrapped back
		// under 360 before each switch.
		for(int i=0;i<91;i++){
			if(st>=360)
				st-=360;
			switch(st){
			// Multiples of 45 get a compass label. The x passed is the tick position minus
			// textSize because drawText centres the text over a path 2*textSize long.
			case 0: drawText(canvas, "N", ini+i*pst-textSize, iniTop+textSize);break;
			case 45: drawText(canvas, "NE", ini+i*pst-textSize, iniTop+textSize);break;
			case 90: drawText(canvas, "E", ini+i*pst-textSize, iniTop+textSize);break;
			case 135: drawText(canvas, "SE", ini+i*pst-textSize, iniTop+textSize);break;
			case 180: drawText(canvas, "S", ini+i*pst-textSize, iniTop+textSize);break;
			case 225: drawText(canvas, "SW", ini+i*pst-textSize, iniTop+textSize);break;
			case 270: drawText(canvas, "W", ini+i*pst-textSize, iniTop+textSize);break;
			case 315: drawText(canvas, "NW", ini+i*pst-textSize, iniTop+textSize);break;
			case 360: drawText(canvas, "N", ini+i*pst-textSize, iniTop+textSize);break;
			default: {
				// Other multiples of 9 get a small dot at the strip's vertical middle. Dots
				// accumulate in _circlePath, so each drawPath draws every dot added since drawText
				// last replaced the path.
				if (st % 9 == 0) {
					_circlePath.addCircle(ini + i * pst, iniTop + _height
							/ 2, textSize / 16, Direction.CCW);
					canvas.drawPath(_circlePath, _circlePaint);
				}
			}
			}
			st++;
		}
		canvas.restore();
	}
	
	/**
	 * Builds a horizontal path from ini to ini+2*textSize at top and draws the text centred along
	 * it, since the paint is Align.CENTER, lowered by textSize/6. It also replaces _circlePath, so
	 * dots added before a label are not drawn again.
	 */
	private void drawText(Canvas canvas,String text,int ini,int top){
		_textPath = new Path();
		_circlePath = new Path();
		
		_textPath.moveTo(ini, top);
		_textPath.lineTo(ini+textSize*2, top);

		canvas.drawTextOnPath(text, _textPath, 0, textSize/6, _textPaint);
	}
	
	/**
	 * Renders a preview that needs no instance. It recomputes geometry from the given unit,
	 * margins and pin, uses a larger text size (uniPixel/1.5 rather than uniPixel/2) and cyan
	 * paints, and falls back to the default typeface if the asset font throws while loading.
	 */
	public static void drawShadow(Canvas canvas,int _unitPixel,int _iniLeft,int _iniTop,int[] _elem_pin,Context _context){
		int uniPixel =  _unitPixel;
		int iniLeft = _iniLeft + _elem_pin[0]*uniPixel;
		int iniTop = _iniTop + _elem_pin[1]*uniPixel;
		int width = uniPixel * ELEM_WIDTH;
		int _height = uniPixel * ELEM_HEIGHT;
		int textSize = (int) (uniPixel/1.5);
		Typeface _defaultFont = null;
		
		try {
			_defaultFont = Typeface.createFromAsset(_context.getAssets(),
			"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			_defaultFont = Typeface.DEFAULT;
		}
		
		Path _framePath = new Path();
		_framePath.addRect(iniLeft, iniTop, iniLeft+ uniPixel*ELEM_WIDTH, iniTop + uniPixel*ELEM_HEIGHT, Direction.CCW);
		_framePath.moveTo(width/2+iniLeft, iniTop);
		_framePath.lineTo(width/2+iniLeft, iniTop+_height);
		Paint _framePaint = new Paint();
		_framePaint.setAntiAlias(true);
		_framePaint.setColor(Color.CYAN);
		_framePaint.setStyle(Style.STROKE);
		_framePaint.setStrokeWidth(uniPixel/32);
		Path _circlePath = new Path();
		Paint _circlePaint = new Paint();
		_circlePaint.setAntiAlias(true);
		_circlePaint.setColor(Color.CYAN);
		Path _textPath = new Path();
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setTextAlign(Align.CENTER);
		_textPaint.setTextSize(textSize);
		_textPaint.setTypeface(_defaultFont);
		Path _clipPath = new Path();
		_clipPath.addRect(iniLeft, iniTop, iniLeft+ uniPixel*ELEM_WIDTH, iniTop + uniPixel*ELEM_HEIGHT, Direction.CCW);
		
		canvas.save();
		canvas.drawPath(_framePath, _framePaint);
		canvas.clipRect(new Rect(iniLeft,iniTop,iniLeft+uniPixel*ELEM_WIDTH,iniTop+uniPixel*ELEM_HEIGHT));

		// draw ticks and labels around a fixed sample heading
		float center =100;
		// With the fixed heading of 100 the window is 55 to 145. Its only multiples of 45 are 90
		// and 135, so E and SE are the only labels handled, and dots fall at 63, 72, 81, 99, 108,
		// 117, 126 and 144.
		float start = center-45;
		float end = center+45;
		if(start<0)
			start +=360;
		if(end>360)
			end -=360;
		int st = (int) Math.ceil(start);
		int pst = width/90;
		int ini = (int) (iniLeft+pst*4.5 +pst*(st-start));
		for(int i=0;i<91;i++){
			if(st>=360)
				st-=360;
			switch(st){
			case 90: {
				Path textPath =new Path();
				_circlePath = new Path();
				textPath.moveTo(ini+i*pst-textSize, iniTop+textSize);
				textPath.lineTo(ini+i*pst-textSize+textSize*2, iniTop+textSize);
				canvas.drawTextOnPath("E", textPath, 0, textSize/6, _textPaint);
				break;
			}
			case 135: {
				Path textPath =new Path();
				_circlePath = new Path();
				textPath.moveTo(ini+i*pst-textSize, iniTop+textSize);
				textPath.lineTo(ini+i*pst-textSize+textSize*2, iniTop+textSize);
				canvas.drawTextOnPath("SE", textPath, 0, textSize/6, _textPaint);
				break;
				
			}
			default: {
				if (st % 9 == 0) {
					_circlePath.addCircle(ini + i * pst, iniTop + _height
							/ 2, textSize / 16, Direction.CCW);
					canvas.drawPath(_circlePath, _circlePaint);
				}
			}
			}
			st++;
		}
		canvas.restore();

	}
	
	@Override
	public void onLocationChange(Location location) {
		// The stored location is what lets onSensorChange look up the declination at this
		// position.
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
		if(_location!=null){
			// Adds the magnetic declination at the stored position and current time (degrees, east
			// positive) to the raw azimuth, turning a magnetic bearing into a true one; without a
			// location the raw value is used. The sum is not wrapped into 0 to 360: 358 plus 4
			// gives 362, and drawData copes by wrapping st.
			GeomagneticField geoField = new GeomagneticField(
					(float) _location.getLatitude(), 
					(float) _location.getLongitude(), 
					(float) _location.getAltitude(), 
					System.currentTimeMillis());
	    	mValues[0] = values[0] + geoField.getDeclination();
		}else{
			mValues[0] = values[0];
		}
	}
	
	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		// All three paints take the primary color, and the continuous redraw shows it on the next
		// frame.
		_textPaint.setColor(color);
		_circlePaint.setColor(color);
		_framePaint.setColor(color);
	}
	
	@Override
    @SuppressWarnings("deprecation")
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

	private void initProperty(){
		// Converts grid units to pixels: the strip is ELEM_WIDTH by ELEM_HEIGHT units, placed at
		// the pin offset from the board margins. textSize uses integer division, so a unit of 45
		// pixels gives 22.
		width = _parent._unitPixel*ELEM_WIDTH;
		_height = _parent._unitPixel*ELEM_HEIGHT;
		iniTop = _parent._screenHeightMargin + ELEM_PIN[1]*_parent._unitPixel;
		iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]*_parent._unitPixel;
		_centerX = iniLeft + width/2;
		_centerY = iniTop + _height/2;
		textSize = uniPixel/2;
	}
	
	private void initPath(){
		Typeface _defaultFont = _parent._defaultFont;
		_framePath = new Path();
		// The frame is the strip outline plus a vertical line at its horizontal middle. The clip
		// path is the same rectangle, so drawData hides ticks that fall beyond the edges.
		_framePath.addRect(iniLeft, iniTop, iniLeft+ uniPixel*ELEM_WIDTH, iniTop + uniPixel*ELEM_HEIGHT, Direction.CCW);
		_framePath.moveTo(width/2+iniLeft, iniTop);
		_framePath.lineTo(width/2+iniLeft, iniTop+_height);
		_framePaint = new Paint();
		_framePaint.setAntiAlias(true);
		_framePaint.setColor(GridBoard.GLOBAL_COLOR);
		_framePaint.setStyle(Style.STROKE);
		_framePaint.setStrokeWidth(uniPixel/32);
		
		_circlePath = new Path();
		_circlePaint = new Paint();
		_circlePaint.setAntiAlias(true);
		_circlePaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_textPath = new Path();
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setTextAlign(Align.CENTER);
		_textPaint.setTextSize(textSize);
		_textPaint.setTypeface(_defaultFont);
		
		_clipPath = new Path();
		_clipPath.addRect(iniLeft, iniTop, iniLeft+ uniPixel*ELEM_WIDTH, iniTop + uniPixel*ELEM_HEIGHT, Direction.CCW);
	}
	
	//--------private member -------//

	private Paint _circlePaint;
	private Path _circlePath;
	private Paint _textPaint;
	private Path _textPath;
	private Paint _framePaint;
	private Path _framePath;
	private Path _clipPath;
	
	// location
	private GridBoard _parent;
	private Location _location =null;
	public int width,_height,iniLeft,iniTop;
	/**
	 * mValues[0] holds the heading in degrees; onSensorChange writes it and drawData reads it.
	 */
	private float[] mValues = {0,0};
	private int _centerX,_centerY,textSize,uniPixel;
	
	//dimen
	public final static int ELEM_WIDTH = 8,ELEM_HEIGHT = 1;
	
	// photo id
	public final static int ELEM_THUMBNAIL = R.drawable.part_compasswheel;
    public static String ELEM_NAME = "Compass Wheel";
    
    // is navigation part?
    public final static boolean ELEM_ISNAVPART = false;
    
    public final static int ELEM_PART = 3;
    public final static String UNIT_KMH ="Km/h",UNIT_MPH="Mph";
	
	@Override
	public void onInstanceSave(Bundle savedStates) {

	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// reapply the global color
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_circlePaint.setColor(GridBoard.GLOBAL_COLOR);
		_framePaint.setColor(GridBoard.GLOBAL_COLOR);
	}
	@Override
	public void setName(String name) {
		// ELEM_NAME is static, so a rename applies to every instance of this class.
		ELEM_NAME=name;
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isGPSFix) {
		
	}
}
