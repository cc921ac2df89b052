/*
 * Draws a dashboard part that counts the time elapsed since a start time, as a dim caption above a
 * larger readout, and redraws itself continually. Construction turns the grid pin into a pixel box
 * and records the start time, then builds the two baseline paths and paints that onDraw uses with
 * getTime's formatted text. The start time is saved to and restored from a Bundle so the count can
 * continue after state is saved. A static method draws a fixed sample of the same layout at any
 * grid point.
 */
package idv.xunqun.navier.parts;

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

public class Elem_TotalTime extends Parts {
	public static final int ELEM_PART = 22;
	/**
	 * Footprint in grid units; initProperty scales it by the parent's unit size, so the box is
	 * four units wide and two tall.
	 */
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final boolean ELEM_ISNAVPART = false;
	/**
	 * Not final: setName overwrites it, and because it is static the new name is shared by every
	 * instance.
	 */
	public static String ELEM_NAME = "Time Counter";
	public static final int ELEM_THUMBNAIL = R.drawable.part_totaltime;
	
	private Path _textPath;
	private Path _digiPath;
	public int _iniLeft;
	public int _iniTop;
	public int _width;
	public int _height;
	private int _centerX;
	private int _centerY;
	private int _wordspace;
	private Paint _textPaint;
	private Paint _digiPaint;
	
	private long _startTime = 0; //absolute time of start in ms
	
	public Elem_TotalTime(GridBoard parent, int[] pin) {
		super(parent, pin);
		initProperty();
		initPath();
	}
	
	private void initProperty(){
		// Converts the grid pin to pixels: with a 50 px unit, 10 px margins and pin (2,3), the box
		// starts at left 110 and top 160 and measures 200 by 100.
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		// The count runs from construction unless onInstanceRestore later replaces this value.
		_startTime = System.currentTimeMillis();
	}
	
	private void initPath() {
		Typeface font = _parent._defaultFont;

		// TOTAL TIME
		_textPath = new Path();
		// Caption baseline sits one unit below the top and spans the full four-unit width; the
		// readout baseline below sits two units down, on the box's bottom edge.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + (_parent._unitPixel * 4), _iniTop
				+ _parent._unitPixel);
		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel / 2);
		// Must follow setColor, which also replaces the alpha; this dims the caption relative to
		// the readout.
		_textPaint.setAlpha(100);

		// DIGITAL
		_digiPath = new Path();
		_digiPath.moveTo(_iniLeft, _iniTop + (_parent._unitPixel * 2));
		_digiPath.lineTo(_iniLeft + (_parent._unitPixel * 4), _iniTop
				+ (_parent._unitPixel * 2));
		_digiPaint = new Paint();
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (_parent._unitPixel * 1.5));
	}
	
	/**
	 * Truncates to whole seconds, and the units coarsen as time grows: 45000 ms gives "45 s",
	 * 125000 ms gives "2 m 5", and 3725000 ms gives "1 h 2", with seconds dropped once an hour is
	 * reached.
	 */
	private String getTime(long millisec){
		long sec = millisec / 1000;
		String showText;
		if(sec < 60){
			showText = sec + " s";
		}else if(sec < 3600){
			int m = (int)(sec / 60);
			int s = (int) (sec - m*60);
			showText = m + " m " + s;
		}else {
			int h = (int) (sec / 3600);
			int m = (int) ((sec-h*3600) / 60);
			showText = h + " h " + m;
		}
		
		return showText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = "total time ";
		long currTime = System.currentTimeMillis();
		// Elapsed time is recomputed from the wall clock on each draw rather than accumulated, so
		// a skipped frame does not shift the count.
		long deltaTime = currTime - _startTime;
		String time = getTime(deltaTime);
		
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		canvas.drawTextOnPath(time, _digiPath, 0, 0, _digiPaint);
		// Requesting another draw from inside onDraw keeps frames coming, so the readout advances
		// without any outside trigger.
		invalidate();
	}

	@Override
	public void onLocationChange(Location l) {
	}
	
	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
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
	}
	
	@Override
	public void onGlobalColorChange(int newColor, int newSndColor) {
		_textPaint.setColor(newColor);
		_digiPaint.setColor(newColor);
		// Only the caption is dimmed again; setColor gave both paints the new color's alpha.
		_textPaint.setAlpha(100);
	}

	@Override
	public void onSpeedUnitChange(int newUnit) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public void setELEM_PIN(int[] p) {
	}
	
	@Override
	public void setName(String name) {
		ELEM_NAME = name;
	}

	@Override
	public void onInstanceSave(Bundle sate) {
		sate.putLong(SAVEDSTATE_TOTALTIME_STARTTIME, _startTime);
	}

	@Override
	public void onInstanceRestore(Bundle state) {
		// Without the key, the start time recorded at construction is kept.
		if(state.containsKey(SAVEDSTATE_TOTALTIME_STARTTIME))
			_startTime = state.getLong(SAVEDSTATE_TOTALTIME_STARTTIME);
	}
	
	public static final String SAVEDSTATE_TOTALTIME_STARTTIME = "STATEDSTATE_TOTALTIME_STARTTIME";
	
	//STATIC PART

	public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft, int iniTop, int[] point, Context context) {
		//define position
		int x = point[0];
		int y = point[1];
		
		// Falls back to the default typeface if loading the asset font throws.
		Typeface font;
		try {
			// load font
			 font = Typeface.createFromAsset(context.getAssets(),
			 "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			//use default font
			font = Typeface.DEFAULT;
		}
		
		// TOTAL TIME
		Path textPath = new Path();
		// Same layout as the live part, offset by the grid point times the unit size, but the
		// readout text is one unit tall instead of 1.5.
		textPath.moveTo(iniLeft + (x * unitPixel), iniTop + unitPixel + (y * unitPixel));
		textPath.lineTo(iniLeft + (unitPixel * 4) + (x * unitPixel), iniTop + unitPixel + (y * unitPixel));
		Paint textPaint = new Paint();
		textPaint.setColor(Color.CYAN);
		textPaint.setLinearText(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(font);
		textPaint.setTextSize(unitPixel / 2);
		textPaint.setAlpha(100);

		// DIGITAL
		Path digiPath = new Path();
		digiPath.moveTo(iniLeft + (x * unitPixel), iniTop + (unitPixel * 2) + (y * unitPixel) );
		digiPath.lineTo(iniLeft + (unitPixel * 4) + (x * unitPixel), iniTop + (unitPixel * 2) + (y * unitPixel));
		Paint digiPaint = new Paint();
		digiPaint.setColor(Color.CYAN);
		digiPaint.setLinearText(true);
		digiPaint.setTextAlign(Paint.Align.LEFT);
		digiPaint.setTypeface(font);
		digiPaint.setTextSize((float) unitPixel);

		String text = "total time ";
		String time = "1h22m3s";
		
		canvas.save();
		canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
		canvas.drawTextOnPath(time,  digiPath, 0, 0, digiPaint);
		canvas.restore();
	}
}
