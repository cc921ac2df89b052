/*
 * Shows the distance remaining on the route. Title and digit paths are built in absolute pixel
 * coordinates of the part's box. Each draw adds up the current leg's steps after the current one,
 * every later leg's total and the parent's _leftDistance. The sum is shown in meters or yards
 * below 1 km, otherwise in km or miles, depending on GLOBAL_SPEEDUNIT. If reading the route fails,
 * 0 is shown, and invalidate keeps the view redrawing; static drawShadow paints a fixed 6.6 km
 * preview.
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
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.v2.content.DirectionRoute;

public class Elem_DistanceLeft extends Parts{
	
	public static String ELEM_NAME = "Distance Left";
	
	public static final int ELEM_THUMBNAIL = R.drawable.part_distanceleft;
	
	public static final boolean ELEM_ISNAVPART = true;
	
	/**
	 * Grid-unit constants; initProperty turns the size into pixels using the parent's _unitPixel.
	 */
	public static final int ELEM_PART = 31;
	
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	
	//Calculated Value in initProperty()
	private int _centerX;
	public int _width;
	
	//Calculated Value in initProperty()
	private int _centerY;
	public int _height;
	
	//Calculated Value in initProperty()
	public int _iniLeft;
	
	//Calculated Value in initProperty()
	public int _iniTop;
	
	//Internal drawing tool
	private Path _textPath;
	private Path _digiPath;
	
	//Internal drawing tool
	private Paint _textPaint;
	private Paint _digiPaint;
	
	/**
	 * Text Size 
	 */
	private int _TEXTSIZE;

	/**
	 * Set back to 0 at the start of every getLeftDistance call, so sums never carry over between
	 * frames.
	 */
	private double _distanceInLeftSteps = 0;
	
	/** Constructor
	 * parent: parent GridBoard
	 * param pin: position pin of this part
	 */
	public Elem_DistanceLeft(GridBoard parent, int[] pin) {
		// _parent and ELEM_PIN are inherited and set by this call, which must happen before
		// initProperty reads them.
		super(parent, pin);
		// initPath needs _iniLeft and _iniTop, so initProperty runs first.
		initProperty();
		initPath();
	}
	
	private void initProperty(){
		// Example with unitPixel 50, pin {1,2}, width margin 0 and height margin 0: width 200,
		// height 100, left 50, top 100.
		_width = _parent._unitPixel * Elem_DistanceLeft.ELEM_WIDTH; 
		_height = _parent._unitPixel * Elem_DistanceLeft.ELEM_HEIGHT;
		//The top-left y of this element
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		//The top-left x of this element
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel; 
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
	}
	
	//Init paint and path properties
	private void initPath(){
		
		Typeface font = _parent._defaultFont;
		
		//Draw title   
		_textPath = new Path();
		// Unlike the clock, these paths use absolute coordinates, so onDraw draws without
		// translating. The title baseline is one unit down and the digit baseline two units down.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel );
		_textPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop + _parent._unitPixel );			
			
		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);	
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		// Alpha is set after the color because setColor would replace it.
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(_parent._unitPixel / 2); //title size
		
		//Draw distance 
		_digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * 2);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop + _parent._unitPixel * 2);			
			
		_digiPaint = new Paint();
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize(_parent._unitPixel);				 
	}
	
	/**
	 * Example: leg 0 has steps of 500, 800 and 1200, the current step is 0, a later leg totals
	 * 3000 and _leftDistance is 200. The sum is 800+1200+3000+200 = 5200, which onDraw shows as
	 * "5.2" Km.
	 */
	private double getLeftDistance (){
		try{
			_distanceInLeftSteps = 0;
			// The cast fails if the parent is not a NavigationGridBoard; that or any other
			// exception here makes the method return 0.
			DirectionRoute plan = ((NavigationGridBoard) _parent)._naviManager._directionPlan; 
			//in leg, in step
			int legidx = plan._current_leg, stepidx = plan._current_step;
			//remaining steps of the current leg
			for (int i = stepidx+1 ; i < plan._legList.get(legidx)._stepList.size() ; i++){				
				_distanceInLeftSteps += plan._legList.get(legidx)._stepList.get(i).distance_value;
			}
			//remaining legs
			for (int i = legidx+1 ; i < plan._legList.size() ; i++){				
				_distanceInLeftSteps +=	plan._legList.get(i)._totalDistance;
			}
			// The parent's _leftDistance is added on top of the step and leg totals.
			_distanceInLeftSteps = _distanceInLeftSteps + ((NavigationGridBoard) _parent)._leftDistance; 
			double _percentage = (((NavigationGridBoard) _parent)._naviManager._directionPlan._totalDistance - 
					_distanceInLeftSteps) / ((NavigationGridBoard) _parent)._naviManager._directionPlan._totalDistance;
			return _distanceInLeftSteps;
		}catch(Exception e){
			return 0;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String title="distance left ";
		String digidata;
		// onDraw treats the result as meters and divides by 1000; a failed lookup gives 0, which
		// shows as "0".
		double _km = getLeftDistance() / 1000;
		//if distance < 1 km
		if(_km < 1 ){
			//1: km/h
			if(_parent.GLOBAL_SPEEDUNIT == 1){
				// GLOBAL_SPEEDUNIT 1 selects metric. Example: 0.45 km shows "450" meter, or
				// 450*1.09361≈492.1, shown as "492" yard.
				title = title + "(meter)";
				digidata = String.format("%.0f", _km * 1000);
			}else{
				title = title + "(yard)";
				digidata = String.format("%.0f", _km * 1000 * 1.09361);
			}				
		}else{
			if(_parent.GLOBAL_SPEEDUNIT == 1){
				// Example: 5.2 km shows "5.2" Km, or 5.2*0.621371192≈3.23, shown as "3.2" mile.
				title = title + "(Km)";
				digidata = String.format("%.1f", _km);
			}else{
				title = title + "(mile)";
				digidata = String.format("%.1f", _km * 0.621371192 );	
			}	
		}			
		canvas.drawTextOnPath(title, _textPath, 0.0f, 0.0f, _textPaint);
		canvas.drawTextOnPath(digidata, _digiPath, 0.0f, 0.0f, _digiPaint);
		// Requests the next frame, so the distance is recomputed continuously.
		invalidate();
	}

	@Override
	public void onLocationChange(Location location) {
		
	}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationProviderDisable(String provider) {
		
	}
	
	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
			
	}

	@Override
	public void onSensorChange(SensorEvent event) {
		
	}
	
	@Override
	public void onSensorChange(float[] event) {
		
	}

	@Override
	public void onGlobalColorChange(int mainColor, int sndColor) {
		// Alpha 100 is reapplied after setColor, and invalidate repaints with the new color
		// straight away.
		_textPaint.setColor(mainColor);
		_digiPaint.setColor(mainColor);
		_textPaint.setAlpha(100);
		invalidate();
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
	public void onInstanceSave(Bundle savedStates) {
		
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Restores the global color and the title's partial transparency.
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
	}

	@Override
	public void setName(String name) {

	}

	@Override
	public void setELEM_PIN(int[] pin) {
		
	}
	
	/**
	 * Preview in absolute canvas coordinates. The title baseline is half a unit down, and the
	 * digits are 1.5 units tall with their baseline at ELEM_HEIGHT units.
	 */
	public static void drawShadow(Canvas nCanvas, int unitPixel, int left,
			int top, int[] shadowXY, Context context) {
		//The top-left y of this element
		int _iniTop = top + shadowXY[1] * unitPixel;
		//The top-left x of this element
		int _iniLeft = left + shadowXY[0] * unitPixel; 
		Typeface font = null;
		try {
			// If the asset font cannot be loaded, the default typeface is used.
			font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font =  Typeface.DEFAULT;
		}
		int y = unitPixel / 2; 
		//Draw title
		Path _textPath = new Path();
		_textPath.moveTo(_iniLeft, _iniTop + y );
		_textPath.lineTo(_iniLeft + unitPixel  * Elem_DistanceLeft.ELEM_WIDTH, _iniTop + y );			
			
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);	
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel / 2); //title size
		
		//Draw distance 
		Path _digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + unitPixel * Elem_DistanceLeft.ELEM_HEIGHT);
		_digiPath.lineTo(_iniLeft + unitPixel * Elem_DistanceLeft.ELEM_WIDTH, _iniTop + unitPixel * Elem_DistanceLeft.ELEM_HEIGHT);			
			
		Paint _digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (unitPixel * 1.5));
		
		//Sample value for the preview
		String title="distance left ";
		String digidata;
		// A fixed sample distance, always formatted as "6.6" in Km.
		double _km = 6.6;
		title = title + "(Km)";
		digidata = String.format("%.1f", _km);
		nCanvas.drawTextOnPath(title, _textPath, 0.0f, 0.0f, _textPaint);
		nCanvas.drawTextOnPath(digidata, _digiPath, 0.0f, 0.0f, _digiPaint);
	}
}
