/*
 * Shows how long the part has been running, as wall-clock time since a start timestamp, drawn as a
 * small label over a large number on a part that is 4 by 2 grid units. The constructor records the
 * start time. onDraw formats the difference to now through getTime on each frame and requests the
 * next frame itself. The start time is saved to and restored from a Bundle, so elapsed time keeps
 * counting across recreation, and the static drawShadow draws a cyan preview with a fixed sample
 * string.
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

/**
 * Display the time elapsed since the part was created
 */
public class Elem_TotalTime extends Parts{
	public static final String SAVEDSTATE_TOTALTIME_STARTTIME = "STATEDSTATE_TOTALTIME_STARTTIME";

	public static String ELEM_NAME = "Time Counter"; 
	public static final int ELEM_PART = 22;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final boolean ELEM_ISNAVPART = false;
	public static final int ELEM_THUMBNAIL  = R.drawable.part_totaltime;
	
	/*--------- MEMBER VARIABLES -----*/
	public int _width;
	public int _height;
	
	private Path _textPath;// text path
	private Path _digiPath;// digital number path
	private Paint _textPaint;// text paint
	private Paint _digiPaint; // digital number paint
	
	private int _wordspace;// width of digital numer

	private int _centerX;
	private int _centerY;
	public int _iniLeft;
	public int _iniTop;

	/**
	 * Start instant in epoch milliseconds; set at construction and replaced by onInstanceRestore
	 * when its key is present.
	 */
	private long _startTime = 0L;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public Elem_TotalTime(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
	}
	
	/**
	 * Initial properties
	 */
	private void initProperty(){
		// Same grid-to-pixel layout as the distance part: the box starts at the margin plus pin
		// times unitPixel and spans 4 by 2 units.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		// The timer starts when the part is constructed, not when it is first drawn.
		_startTime = System.currentTimeMillis();
	}
	
	/**
	 * Initial paths to draw
	 */
	private void initPath(){
		Typeface font ;
		font = _parent._defaultFont;
		/*---------- init for text path --------*/
		_textPath = new Path();
		// The label baseline sits one unit down; the number baseline sits two units down at the
		// part's bottom edge.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + 4 * _parent._unitPixel, _iniTop + _parent._unitPixel);
		
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setAlpha(100);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel / 2);
		
		/*------------- init for digital number path -------*/
		_digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + 2 * _parent._unitPixel);
		_digiPath.lineTo(_iniLeft + 4 * _parent._unitPixel, _iniTop + 2 * _parent._unitPixel);
		
		_digiPaint = new  Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize(_parent._unitPixel);
	}

	/**
	 * Format elapsed milliseconds as seconds, minutes and seconds, or hours and minutes
	 */
	private  String getTime(long millisec)
	{
		String showText = "";
		// Integer division drops partial seconds. Worked: 45000 ms gives 45"; 125000 ms is 125 s,
		// with m = 2 and s = 5, giving 2' 5". 5000000 ms is 5000 s, with h = 1 and m = (5000 -
		// 3600) / 60 = 23, giving 1h 23', with seconds left out.
		long second = millisec / 1000;
		int h ,m , s;
		if (second < 60) {
			showText = second + "\"";
		} else if (second < 60 * 60){
			m = (int) (second / 60);
			s = (int) (second - (m * 60));
			showText = m + "' " + s +"\" ";
		} else {
			h = (int) (second / 3600);
			m = (int) ((second - (h * 3600)) / 60);
			showText = h + "h "+ m + "'" ;
		}
		
		return showText;
	}

	/*------------------------------------------------------------------*/
	/*                 I M P L E M E N T A T I O N	                   */
	/*------------------------------------------------------------------*/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		String str_text = "total time ";
		long currTime = System.currentTimeMillis();
		// A wall-clock difference; nothing stops it between onPause and onResume, so the count
		// includes time spent paused.
		long deltaTime = currTime - _startTime;
		
		String str_digi = getTime(deltaTime);
		
		/*********************** d r a w  t e x t ****************/
		_textPaint.setAlpha(100);
		
		canvas.drawTextOnPath(str_text, _textPath, 0, 0, _textPaint);
		
		/********** draw digital number *****************/

		canvas.drawTextOnPath( str_digi , _digiPath, 0, 0, _digiPaint);
		
		// Continuous redraw, so the seconds keep ticking without any outside trigger.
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
	public void onSensorChange(SensorEvent event) {
		
	}
	
	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		// setColor replaces the alpha too, so the label is set back to 100.
		_textPaint.setColor(color);
		_digiPaint.setColor(color);
		_textPaint.setAlpha(100);

	}
	
	@Override
	public void onSpeedUnitChange(int mode) {
		
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	
	@Override
	public void setELEM_PIN(int[] newPin) {
		
	}
	

	/**
	 * Draw the shadow image of this part on canvas
	 * @param canvas
	 * @param unitPixel
	 * @param System_left
	 * @param System_top
	 * @param pin x,y
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int System_left, int System_top, int[] pin , Context context){
			
		Typeface font = null ;
		try {
			// Any failure to load the asset font falls back to Typeface.DEFAULT.
			font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT ;
		}
		
		Path _textPath = new Path();
		_textPath.moveTo((pin[0] * unitPixel) + System_left, System_top + (unitPixel / 2) + (pin[1] * unitPixel));
		_textPath.lineTo((4 * unitPixel) + System_left + (pin[0] * unitPixel), System_top + (unitPixel / 2) + (pin[1] * unitPixel));
		
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel / 2 );
		
		Path _digiPath = new Path();
		_digiPath.moveTo((pin[0] * unitPixel) + System_left, System_top + (2 * unitPixel) + (pin[1] * unitPixel));
		_digiPath.lineTo((4 * unitPixel) + System_left + (pin[0] * unitPixel), System_top + (2 * unitPixel) + (pin[1] * unitPixel));
		
		Paint _digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (unitPixel * 1.5));

		String str_text = "total time ";
		// Fixed preview text that does not pass through getTime.
		String str_digi = "1h22m3s";
		
		
		canvas.save();
		
		/*********************** d r a w  t e x t ****************/
		canvas.drawTextOnPath(str_text, _textPath, 0, 0, _textPaint);
		
		/********** draw digital number *****************/
		canvas.drawTextOnPath( str_digi  , _digiPath, 0, 0, _digiPaint);
		
		canvas.restore();
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean gpsFix) {
		
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
		// Only the start instant is stored; onDraw derives elapsed time from it.
		savedStates.putLong(SAVEDSTATE_TOTALTIME_STARTTIME, _startTime);
	}
	
	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Without the key, the start time recorded at construction is kept.
		if (savedStates.containsKey(SAVEDSTATE_TOTALTIME_STARTTIME)){
			_startTime = savedStates.getLong(SAVEDSTATE_TOTALTIME_STARTTIME);
		}
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
	}
	
	@Override
	public void setName(String elemName) {
		// Writes the static field, so every instance of this class shares the name.
		ELEM_NAME =elemName;
	}

	@Override
	public void onSensorChange(float[] values) {
		
	}

}
