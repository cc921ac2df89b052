/*
 * Draws a live digital clock inside its grid box. The constructor works out the box's pixel bounds
 * from the parent's unit size, margins and pin, then builds paints and paths measured from the
 * box's top-left corner. Each onDraw reads the current time and formats hours and minutes, with a
 * 12-hour AM/PM label unless the 24-hour preference is set. It toggles the colon's alpha about
 * once a second, draws into the translated box and calls invalidate so drawing keeps repeating.
 * Color callbacks and instance restore recolor all three paints, while static drawShadow paints a
 * fixed sample with no instance.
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
import android.text.TextPaint;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;

import java.util.Calendar;

public class Elem_DigitalClock extends Parts {
	
	/**
	 * Assigned first in the constructor because the PreferencesHandler, initProperty and initPath
	 * all read it.
	 */
	GridBoard _parent;
	
    /**
     * Not final: setName overwrites it, and because it is static the new name applies to the class
     * and every clock instance.
     */
    public static String ELEM_NAME = "Digital Clock";
	
	public static final int ELEM_PART = 20;
	
	/**
	 * Size in grid units; initProperty multiplies both by _unitPixel, so with 60 px per unit the
	 * box is 240 by 120 px.
	 */
	public static final int ELEM_WIDTH = 4;
	
	public static final int ELEM_HEIGHT = 2;
	
	public static final int ELEM_THUMBNAIL = R.drawable.part_digitalclock;
	
	public static final boolean ELEM_ISNAVPART = false;
	
	//internal drawing tool
	private Path _hourPath;
	
	private Path _minPath;
	
	private Path _dashPath;
	
	private Path _ampmPath;
	
	/**
	 * Rebuilt on every onDraw from the current time and the 24-hour preference.
	 */
	private String _h;
	
	private String _m;
	
	private String _ampm;
	
	private TextPaint _textPaint;
	
	private Paint _dashPaint;
	
	private TextPaint _titlePaint;
	
	//for _dashPaint blink
	private long _lastTime = 0;
	
	//for _dashPaint blink
	private long _timeCounter; 
	
	//Calculated Value in initProperty()
	private int _centerX;
	
	//Calculated Value in initProperty()
	private int _centerY;
	
	//Calculated Value in initProperty()
	private int _TEXTSIZE;
	
	//Calculated Value in initProperty()
	public int _width;
	
	//Calculated Value in initProperty()
	public int _height;
	
	//Calculated Value in initProperty()
	public int _iniLeft;
	
	//Calculated Value in initProperty()
	public int _iniTop;
	
	/**
	 * Read on every frame, so changing the 24-hour setting takes effect on the next draw.
	 */
	private PreferencesHandler _pref; 
	
	/** Constructor
	*@param parent: parent GridBoard
	*@param pin: position pin of this part
	*/
	public Elem_DigitalClock(GridBoard parent, int[] pin) {
		super(parent, pin);
		_parent = parent;		
		_pref = new PreferencesHandler(_parent._context);
		// initProperty must run before initPath, which reads _TEXTSIZE.
		initProperty();
		initPath();
	}

	private void initProperty() {
		// Example with unitPixel 60, pin {2,3}, width margin 10 and height margin 20: width 240,
		// height 120, top 20+3*60=200, left 10+2*60=130, center (250,260).
		_width = _parent._unitPixel * Elem_DigitalClock.ELEM_WIDTH; 
		_height = _parent._unitPixel * Elem_DigitalClock.ELEM_HEIGHT;
		//The top-left y of this element
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		//The top-left x of this element
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel; 
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		// Digits are drawn at one unit tall, which is half the box height.
		_TEXTSIZE = _parent._unitPixel;
	}
	
	private void initPath() {
		
		// Every path below starts at x 0 in local coordinates because onDraw translates the canvas
		// to the box's top-left corner.
		Typeface font = _parent._defaultFont;
		
		//Draw title  
		_titlePaint = new TextPaint();
		_titlePaint.setAntiAlias(true);
		_titlePaint.setColor(GridBoard.GLOBAL_COLOR); //title color
		_titlePaint.setTypeface(font);
		_titlePaint.setTextSize(_parent._unitPixel / 2); //title size
		// Alpha 100 of 255 makes the label semi-transparent.
		_titlePaint.setAlpha(100); //title transparent
		_titlePaint.setTextAlign(Paint.Align.LEFT);
		
		//Draw clock
		_textPaint = new TextPaint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR); //clock color
		_textPaint.setTypeface(font);
		_textPaint.setTextAlign(Paint.Align.LEFT);

		_dashPaint = new Paint();
		_dashPaint.setAntiAlias(true);
		_dashPaint.setColor(GridBoard.GLOBAL_COLOR); //clock color
		_dashPaint.setTypeface(font);	
		_dashPaint.setTextSize(_TEXTSIZE);
		_dashPaint.setTextAlign(Paint.Align.CENTER);
		
		//Draw am/pm title
		_textPaint.setTextSize(_TEXTSIZE / 4);
		_ampmPath = new Path();
		// The label baseline sits one unit down, and the path is as long as the title paint's
		// measured width of the AM label.
		_ampmPath.moveTo(0, _parent._unitPixel);
		_ampmPath.lineTo(_titlePaint.measureText("Cur. time (AM)"), _parent._unitPixel);		
		
		//Draw Hour , Min , and dash
		_textPaint.setTextSize(_TEXTSIZE);
		// Hour, colon and minutes share a baseline at two units, the bottom of the box; with 60 px
		// per unit they span x 0–60, 60–120 and 120–240.
		float dash_l = _parent._unitPixel;
		float dash_r = _parent._unitPixel * 2;
		_hourPath = new Path();
		_hourPath.moveTo(0, _parent._unitPixel * 2);
		_hourPath.lineTo(dash_l, _parent._unitPixel * 2);
		_dashPath = new Path();
		_dashPath.moveTo(dash_l, _parent._unitPixel * 2);
		_dashPath.lineTo(dash_r, _parent._unitPixel * 2);
		_minPath = new Path();
		_minPath.moveTo(dash_r, _parent._unitPixel * 2);
		_minPath.lineTo(_parent._unitPixel * 4, _parent._unitPixel * 2);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Calendar c = Calendar.getInstance();
		// Formatting as a float with %02.0f zero-pads to two digits, so 9 becomes "09".
		_h = String.format("%02.0f",(float) c.get(Calendar.HOUR_OF_DAY));
		_m = String.format("%02.0f",(float) c.get(Calendar.MINUTE));
		
		//Blink the dash between Hour and Min
		long now = System.currentTimeMillis();
		// Milliseconds since the previous frame. On the first frame _lastTime is 0, so the
		// difference is the whole epoch time and the colon toggles immediately.
		long timeDiff = now - _lastTime;
		_timeCounter += timeDiff;
		
		// In 12-hour mode, 0 becomes "12" AM and 12 stays "12" PM. Hours 13–23 drop 12 and use
		// %2d, which pads with a space, so 15 becomes " 3" PM. Hours 1–11 keep zero padding, so 9
		// stays "09".
		if(!_pref.getPREF_24HOUR()){
			int ihour = Integer.valueOf(_h);
			_ampm = "Cur. time (AM)";
			if (ihour == 0) {
				_h = "12";
			} 
			if (ihour > 12) {
				ihour = ihour - 12;
				_h = String.format("%2d", ihour);
				_ampm = "Cur. time (PM)";
			} else if (ihour == 12) {
				_ampm = "Cur. time (PM)";
			}
		}else{
			_ampm = "Cur. time";
		}
		
		// After more than 1000 ms the colon flips between invisible and opaque. The counter resets
		// to 0, so any extra milliseconds are dropped rather than carried over.
		if(_timeCounter > 1000){
			if (_dashPaint.getAlpha() != 0) {
				_dashPaint.setAlpha(0);
			} else {
				_dashPaint.setAlpha(255);
			}
			_timeCounter = 0;
		}		
		_lastTime = now;
		
		//draw 
		canvas.save();
		// save and restore keep this translation from affecting later drawing on the same canvas.
		canvas.translate(_iniLeft, _iniTop);
		// Reset each frame because the size is cut to a quarter further down.
		_textPaint.setTextSize(_TEXTSIZE);
		canvas.drawTextOnPath(_h, _hourPath, 0.0f, 0.0f, _textPaint);
		canvas.drawTextOnPath(_m, _minPath, 0.0f, 0.0f, _textPaint);	
		canvas.drawTextOnPath(":", _dashPath, 0.0f, 0.0f, _dashPaint);
		
		// Draw am/pm title
		_textPaint.setTextSize(_TEXTSIZE / 4);
		// The label is drawn with the title paint, so it uses half-unit text at alpha 100.
		canvas.drawTextOnPath(_ampm, _ampmPath , 0.0f, 0.0f, _titlePaint);
		
		canvas.restore();
		// Requesting another draw makes onDraw run as a continuous loop, which drives both the
		// clock update and the blink timer.
		invalidate(); //repeat drawing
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
	public void onGlobalColorChange(int mainColor, int sndColor) {
		// Paint.setColor also replaces alpha, so the title's transparency is set again afterwards.
		// The colon's blink alpha likewise takes the new color's alpha until its next toggle.
		_textPaint.setColor(mainColor);
		_titlePaint.setColor(mainColor);
		_titlePaint.setAlpha(100);
		_dashPaint.setColor(mainColor);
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
	public void setELEM_PIN(int[] pin) {
		
	}

	@Override
	public void setName(String name) {
		ELEM_NAME = name;		
		
	}
	
	/**
	 * Draws a static preview in absolute canvas coordinates: the offset is left/top plus shadowXY
	 * times unitPixel, and the time text is two units tall in cyan at alpha 100.
	 */
	public static void drawShadow(Canvas nCanvas, int unitPixel, int left,
			int top, int[] shadowXY, Context context) {
		//The top-left y of this element
		int _iniTop = top + shadowXY[1] * unitPixel;
		//The top-left x of this element
		int _iniLeft = left + shadowXY[0] * unitPixel;
		int _TEXTSIZE = unitPixel * 2;
		
		Typeface font = null;
		try {
			// If the asset font cannot be loaded, the default typeface is used instead.
			font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		int _COLOR = Color.CYAN;
		
		Path _hourPath = new Path();
		// The time runs four units wide on a baseline two units below the preview's top.
		_hourPath.moveTo(_iniLeft, unitPixel * 2 + _iniTop);
		_hourPath.lineTo(unitPixel * 4 + _iniLeft, unitPixel * 2 + _iniTop);
		
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(_COLOR); //clock color
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setAntiAlias(true);
		_textPaint.setTextSize(_TEXTSIZE);
		_textPaint.setAlpha(100);
		
		//Draw title  
		Paint _titlePaint = new TextPaint();
		_titlePaint.setAntiAlias(true);
		_titlePaint.setColor(_COLOR); //title color
		_titlePaint.setTypeface(font);
		_titlePaint.setTextSize(unitPixel / 2); //title size
		_titlePaint.setAlpha(100); //title transparent
		_titlePaint.setTextAlign(Paint.Align.LEFT);
		
		Path _ampmPath = new Path();
		_ampmPath.moveTo(_iniLeft, _iniTop + unitPixel);
		_ampmPath.lineTo(_iniLeft + _titlePaint.measureText("Cur. time"), _iniTop + unitPixel);	
		
		nCanvas.save();
		//draw time
		String time = "14:56";
		nCanvas.drawTextOnPath(time, _hourPath, 0.0f, 0.0f, _textPaint);
		
		//draw title
		nCanvas.drawTextOnPath("Cur. time", _ampmPath , 0.0f, 0.0f, _titlePaint);
		
		nCanvas.restore();
	}

	@Override	
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
	}
	
	@Override	
	public void onInstanceSave(Bundle savedStates) {
		
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		// Recolors from the global color; the title's alpha of 100 is reapplied because setColor
		// overwrites it.
		_textPaint.setColor(GridBoard.GLOBAL_COLOR); //clock color
		_titlePaint.setColor(GridBoard.GLOBAL_COLOR); //title color
		_titlePaint.setAlpha(100); //title transparent
		_dashPaint.setColor(GridBoard.GLOBAL_COLOR); //clock color
	}

	@Override
	public void onSensorChange(float[] orientation) {
		
	}
}
