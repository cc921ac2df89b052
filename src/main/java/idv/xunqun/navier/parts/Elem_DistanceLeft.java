/*
 * Draws a navigation gauge giving the distance still to travel on the route, as a small caption
 * above a larger number, inside a 4x2-unit cell placed on the parent grid by its pin. The
 * constructor fixes pixel geometry from the parent's unit size and margins, then builds the two
 * text baselines and their paints. onDraw reads the route plan through the parent, which it casts
 * to NavigationGridBoard, chooses metric or imperial units and scale, and draws both strings. The
 * static drawShadow renders a fixed preview of the same layout with no instance or route. Of the
 * callbacks, only the colour change does anything.
 */
package idv.xunqun.navier.parts;

import android.annotation.SuppressLint;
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
import android.os.Bundle;

import idv.xunqun.navier.R;

public class Elem_DistanceLeft extends Parts {

	public final static int 	ELEM_PART = 31;
	public final static int 	ELEM_HEIGHT = 2;
	public final static int 	ELEM_WIDTH = 4;
	public static String 	ELEM_NAME = "Distance Left";
	public final static int	ELEM_THUMBNAIL = R.drawable.part_distanceleft;;
	public final static boolean ELEM_ISNAVPART = true;
	
	private int		_TEXTSIZE;
	private int		_centerX,_centerY;
	public int			_iniLeft,_iniTop,_width,_height;
	
	private Path		_textPath,_digiPath;
	private Paint	_textPaint,_digiPaint;
	private int			_currStep=-1;
	/**
	 * Summed distance of the steps after the current one plus the parent's remaining distance in
	 * the current step; getLeftDistance restarts the sum whenever the plan's step index differs
	 * from _currStep.
	 */
	private double	_distanceInLeftSteps = 0;
	
	
	public Elem_DistanceLeft(GridBoard parent, int[] elemPin) {
		super(parent, elemPin);
		initProperty();
		initPath();
	}

	private void initProperty() {
		
		// Example: with _unitPixel 40, both margins 10 and pin {2,3}, the cell is 160x80 px with
		// left 90 and top 130, so the centre is (170,170).
		_width		= this._parent._unitPixel * ELEM_WIDTH;
		_height		= this._parent._unitPixel * ELEM_HEIGHT;
		_iniTop		= this._parent._screenHeightMargin +
				(ELEM_PIN[1] * this._parent._unitPixel);
		_iniLeft	= this._parent._screenWidthMargin +
				(ELEM_PIN[0] * this._parent._unitPixel);
		_centerX	= _iniLeft + _width / 2;
		_centerY	= _iniTop + _height / 2;
		
	}
	
	private void initPath(){
		Typeface font	=	_parent._defaultFont;
		_textPath = new Path();
		// Both baselines span the full four-unit width; the caption sits one unit below the top
		// and the number two units below it, on the cell's bottom edge.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop + _parent._unitPixel);
		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel/2);
		// Alpha is set after setColor because setColor also replaces the alpha;
		// onGlobalColorChange repeats this order.
		_textPaint.setAlpha(100);
		
		_digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel*2);
		_digiPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop + _parent._unitPixel*2);
		_digiPaint = new Paint();
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (_parent._unitPixel * 1.5));
	}
	
	/*
	 * Distance still to go: the steps after the current one plus what is
	 * left of the current step. Returns 0 if the route is not available.
	 */
	private double getLeftDistance(){
		try{
			// On a step change the sum restarts and adds distance_value for every step after the
			// current index; e.g. current step 1 with steps of 500, 300, 200 and 400 gives 200 +
			// 400 = 600.
			if(_currStep != ((NavigationGridBoard)_parent)._naviManager.mRoutePlan._current_step){				
				_distanceInLeftSteps = 0;
				//This is new step
				for(int i=((NavigationGridBoard)_parent)._naviManager.mRoutePlan._current_step+1;
						i<((NavigationGridBoard)_parent)._naviManager.mRoutePlan.arr_steps.size();i++){
					_distanceInLeftSteps += ((NavigationGridBoard)_parent)
							._naviManager.mRoutePlan.arr_steps.get(i).distance_value;
				}
			}
			// The remaining distance within the current step is then added, e.g. 600 + 120 = 720,
			// which onDraw treats as metres.
			_distanceInLeftSteps += ((NavigationGridBoard)_parent)._leftDistance;
			double persent = (((NavigationGridBoard)_parent)._naviManager
					.mRoutePlan._totalDistance - _distanceInLeftSteps)
					/ ((NavigationGridBoard)_parent)._naviManager
					.mRoutePlan._totalDistance;
			return _distanceInLeftSteps;
		}catch(Exception e){
			// Any failure, such as a parent that is not a NavigationGridBoard or a missing route
			// plan, makes the gauge show 0 rather than breaking the draw.
			return 0;
		}
	}
	
	
	
	@SuppressLint("DefaultLocale") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String valueS = "distance left ",packS="";
		double result=getLeftDistance()/1000d;
		// Under 1 km the value is shown whole in metres or yards; e.g. 720 gives "720" metric or
		// 720 * 1.09361 ≈ "787" yards. From 1 km up it has one decimal, e.g. 6600 gives "6.6" km
		// or "4.1" miles.
		if(result<1){
			if(_parent.GLOBAL_SPEEDUNIT ==1){
				valueS+="(meter)";
				packS=String.format("%.0f", 1000*result);
			}else{
				valueS+="(yard)";
				packS=String.format("%.0f", 1000*result*1.09361);
			}
		}else{
			if(_parent.GLOBAL_SPEEDUNIT ==1){
				valueS+="(Km)";
				packS=String.format("%.1f", result);
			}else{
				valueS+="(mile)";
				packS=String.format("%.1f", result*0.621371192);
			}
		}
		canvas.drawTextOnPath(valueS, _textPath, 0, 0, _textPaint);
		canvas.drawTextOnPath(packS, _digiPath, 0, 0, _digiPaint);
		// Invalidating inside onDraw schedules the next draw, so the gauge keeps redrawing and
		// tracks route progress without any location callback.
		this.invalidate();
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
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isGPSFix) {
	}

	@Override
	public void onSensorChange(SensorEvent event) {
	}

	@Override
	public void onSensorChange(float[] accData) {
	}

	@Override
	public void onGlobalColorChange(int color, int lightColor) {
		// Only the caption gets its reduced alpha back; the number takes whatever alpha the new
		// colour carries.
		_textPaint.setColor(color);
		_digiPaint.setColor(color);
		_textPaint.setAlpha(100);
	}

	@Override
	public void onSpeedUnitChange(int unit) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onInstanceSave(Bundle outBundle) {
	}

	@Override
	public void onInstanceRestore(Bundle oldStates) {
	}

	@Override
	public void setName(String newName) {
	}

	@Override
	public void setELEM_PIN(int[] pin) {
	}

	@SuppressLint("DefaultLocale") 
	public static void drawShadow(Canvas canvas, int UNIT_PIXEL,
			int SCREEN_WIDTH, int SCREEN_HEIGHT, int[] ELEM_POSITION,
			Context context) {
		// SCREEN_WIDTH and SCREEN_HEIGHT act as the margins here, offset by the pin exactly as
		// initProperty does with the parent's margins.
		int TOP = SCREEN_HEIGHT + (ELEM_POSITION[1] * UNIT_PIXEL);
		int LEFT = SCREEN_WIDTH + (ELEM_POSITION[0] * UNIT_PIXEL);

		Typeface font;
		// If the font asset cannot be loaded, the platform default typeface is used so the preview
		// still draws.
		try{
			font	=	Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		}catch(Exception e){
			 font	=	Typeface.DEFAULT;
		}
		Path path = new Path();
		path.moveTo(LEFT, TOP + UNIT_PIXEL);
		path.lineTo(LEFT + UNIT_PIXEL * 4, TOP + UNIT_PIXEL);
		Paint paint = new Paint();
		paint.setColor(Color.CYAN);
		paint.setLinearText(true);
		paint.setTextAlign(Align.LEFT);
		paint.setTypeface(font);
		paint.setTextSize(UNIT_PIXEL/2);
		paint.setAlpha(100);
		Path digiPath = new Path();
		digiPath.moveTo(LEFT, TOP + UNIT_PIXEL*2);
		digiPath.lineTo(LEFT + UNIT_PIXEL * 4, TOP + UNIT_PIXEL*2);
		Paint digiPaint = new Paint();
		digiPaint.setColor(Color.CYAN);
		digiPaint.setLinearText(true);
		digiPaint.setTextAlign(Align.LEFT);
		digiPaint.setTypeface(font);
		// The preview number is one unit tall, against 1.5 units in a live gauge.
		digiPaint.setTextSize((float) (UNIT_PIXEL * 1));
		final String name = "distance left ";
		// sample value for the preview
		final double distance = 6.6d;
		String temp = name, packS = "";
		temp += "(Km)";
		packS = String.format("%.1f", distance);
		canvas.drawTextOnPath(temp, path, 0, 0, paint);
		canvas.drawTextOnPath(packS, digiPath, 0, 0, digiPaint);
	}
}
