/*
 * Draws an 8x4-unit GPS satellite signal chart on the parent GridBoard, with one bar per reported
 * satellite whose height follows its SNR and a caption counting the satellites used in the fix.
 * onIsGPSFix stores the satellite list and a timestamp, and both onIsGPSFix and onLocationChange
 * set the fix flag. onDraw reads this shared state on every frame through drawMovingDataPath,
 * which also rewrites the caption text. Geometry is computed once in the constructor, so
 * initProperty must run before initPath builds its paths. The static drawShadow paints a fixed
 * preview with four sample bars without needing an instance.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.R;

/**
 * Size: 8x4 
 */
public class Elem_GpsChart_Large extends Parts  {
	/**
	 * Grid footprint and catalogue data; width and height are in grid units and become pixels when
	 * multiplied by the parent's _unitPixel.
	 */
	public static String ELEM_NAME = "GPS CHART LARGE";
	public static final int ELEM_WIDTH = 8;
	public static final int ELEM_HEIGHT = 4;
	public static final int ELEM_PART = 42;
	public static final int ELEM_THUMBNAIL = R.drawable.part_gpschart;
	public static final boolean ELEM_ISNAVPART = false;
	
	/**
	 * Pixel geometry of the part, set only by initProperty, which the constructor calls before
	 * initPath builds every path from these values.
	 */
	public int _iniLeft;
	public int _iniTop;
	public int _width;
	public int _height;
	
	/**
	 * Number of bar slots across the width; a bar is _width divided by this, so an eleventh or
	 * later satellite lands beyond the right edge and is cut off by the clip in onDraw.
	 */
	private final int SAT_MAXCOUNT = 10;
	Path _textPath ;
	Paint _textPaint;
	/**
	 * Caption suffix, empty until the first frame with fresh satellite data; after that it keeps
	 * its last value even while the data is stale.
	 */
	private String _stateDesc;
	
	Path _decorationPath ;
	Paint _decorationPaint;
	
	Paint _movingDataPaint ;
	
	/**
	 * Latest satellite list and its arrival time, written by onIsGPSFix and read on every draw,
	 * where data 5000 ms old or older is ignored.
	 */
	private Iterable<GpsSatellite> _satellites;
	private long _latestTime=0;
	public boolean _isFix = false;
	/**
	 * Count of satellites flagged as used in the fix during the last fresh frame; reset at the
	 * start of each such frame.
	 */
	private int _numOfSat = 0;

	public Elem_GpsChart_Large(GridBoard parent, int[] pin) {
		super(parent, pin);
		_stateDesc = "";
		initProperty();
		initPath();
	}

	/**
	 * Converts grid units to pixels: with _unitPixel 40 and ELEM_PIN {2,3}, the part is 320x160
	 * px, placed 80 px right and 120 px down from the screen margins.
	 */
	private void initProperty() {
		_width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
	}

	private void initPath() {
		// path for text
		Typeface font = _parent._defaultFont;
		
		// path for decoration 
		_decorationPath = new Path();
		// Outline of the lower 40 percent of the part, from 0.6 of the height down to the bottom;
		// with a 160 px height it spans y offsets 96 to 160.
		_decorationPath.addRect(_iniLeft, (int)(_iniTop + _height*0.6), _iniLeft + _width, _iniTop+_height, Path.Direction.CCW);
		
		_decorationPaint = new Paint();
		_decorationPaint.setAntiAlias(true);
		_decorationPaint.setStyle(Paint.Style.STROKE);
		// Integer division: a _unitPixel below 32 gives width 0, which Android draws as a
		// one-pixel hairline.
		_decorationPaint.setStrokeWidth(_parent._unitPixel/32);		
		_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_movingDataPaint = new Paint();
		_movingDataPaint.setAntiAlias(true);
		_movingDataPaint.setStyle(Paint.Style.FILL);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_textPath = new Path();
		// Caption baseline runs one unit below the top across the full eight-unit width.
		_textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
		_textPath.lineTo(_iniLeft + _parent._unitPixel*8 , _iniTop + _parent._unitPixel);

		
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(_parent._unitPixel/2);
		// Alpha is set after setColor because setColor replaces the alpha as well; 100 of 255
		// draws the caption dimmer than the bars.
		_textPaint.setAlpha(100);
	}

	/**
	 * Draws bars while data is fresh and rebuilds _stateDesc. Both paths are reset per satellite
	 * so each draw covers only the current bar. Each bar is outlined at full opacity, then filled
	 * at alpha 255 if the satellite is used in the fix or 150 otherwise, so the shared paint's
	 * style and alpha are switched on every pass.
	 */
	private void drawMovingDataPath(Canvas canvas) {
		// draw one signal bar per satellite
		
		Path dataPath = new Path();
		Path stroePath = new Path();
		long deltaTime = System.currentTimeMillis() - _latestTime;
		
		// Draws nothing here, leaving the frame and the old caption, when no status has arrived
		// yet or the last one is 5000 ms old or more.
		if(_satellites!=null && deltaTime < 5000){
			int space = _width/SAT_MAXCOUNT;
			_numOfSat =0;
			
			int count =0, dataHeight, alpha;
			float snr;
			// Compared only with the immediately preceding PRN: a PRN repeated right after itself
			// draws no bar, yet count still advances, so its slot stays blank and it is included
			// in the total.
			int prePrn = -1;
			for(GpsSatellite s :_satellites ){
				dataPath.reset();
				stroePath.reset();
				int prn =s.getPrn();
				snr = s.getSnr(); // 0~ 100;
				if(prn != prePrn){
					// SNR is taken as 0 to 100 and scaled to the full height: with _height 160 and
					// SNR 45 the bar is 72 px tall, from y offset 88 to the bottom; values above
					// 100 would exceed the height and be clipped.
					dataHeight = (int)(_height*snr/100);
					alpha = (int)(155+snr);
										
					// rect data
					dataPath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
					stroePath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
									
					// draw rect
					_movingDataPaint.setAlpha(255);
					_movingDataPaint.setStyle(Paint.Style.STROKE);
					_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
					
					canvas.drawPath(stroePath, _movingDataPaint);
					// draw data
					if(s.usedInFix()){
						_numOfSat++;
						_movingDataPaint.setAlpha(255);
					}else{
						_movingDataPaint.setAlpha(150);
					}
					_movingDataPaint.setStyle(Paint.Style.FILL);
															
					canvas.drawPath(dataPath, _movingDataPaint);
				}
				prePrn = prn;
				count++;
			}
			// set show number 
			if(_isFix){
				_stateDesc = "("+_numOfSat+"/"+count+")  Fixed";
			}else{
				_stateDesc = "("+_numOfSat+"/"+count+")";
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clipping to the part's rectangle keeps overflowing bars and the caption inside the 8x4
		// area.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft+_width, _iniTop+_height);
		
		// draw deco rect
		canvas.drawPath(_decorationPath, _decorationPaint);
		
		// draw data
		drawMovingDataPath(canvas);
		
		// draw text
		canvas.drawTextOnPath("gps chart " +  _stateDesc, _textPath, 0, 0, _textPaint);
					
		// Requests the next frame at once, so the chart redraws continuously and the 5000 ms
		// freshness check is re-evaluated even when no GPS events arrive.
		invalidate();
	}

	@Override
	public void onLocationChange(Location location) {
		// Any GPS-provider location marks the chart as fixed; a location from another provider
		// clears the flag until the next status or location.
		if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
			_isFix = true;
		}else{
			_isFix  = false ;
		}
		
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {

	}

	@Override
	public void onLocationProviderDisable(String provider) {

	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isFix) {
		_isFix = isFix;
		// Stores the status's satellite list for the next draw and stamps the time the freshness
		// check compares against.
		_satellites = gpsStatus.getSatellites();
		_latestTime = System.currentTimeMillis();
	}

	@Override
	public void onSensorChange(SensorEvent event) {

	}

	@Override
	public void onSensorChange(float[] delta) {

	}

	@Override
	public void onGlobalColorChange(int mainColor, int sndColor) {
		// repaint
		_decorationPaint.setColor(mainColor);
		_movingDataPaint.setColor(mainColor);
		_textPaint.setColor(mainColor);
		// Re-set after setColor because the new color carries its own alpha.
		_textPaint.setAlpha(100);
		invalidate();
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
	public void onInstanceSave(Bundle saveState) {

	}

	@Override
	public void onInstanceRestore(Bundle saveState) {
		// repaint
		_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);		
	}

	@Override
	public void setName(String name) {

	}

	@Override
	public void setELEM_PIN(int[] pin) {

	}
	
	/**
	 * DUMMY draw, for shadow icon
	 */
	public static void drawShadow(Canvas canvas, int unitPin, int screenWidthMargin, int screenHeightMargin, int[] anchor, Context context){
		// Same layout as a live part, computed from the arguments instead of a parent board, drawn
		// in cyan with sample SNRs 32, 23, 12 and 38 and a fixed caption.
		final int 	_width = unitPin * ELEM_WIDTH;
		final int _height = unitPin * ELEM_HEIGHT;
		final int _iniTop = screenHeightMargin 	+ anchor[1]	* unitPin;
		final int _iniLeft = screenWidthMargin + anchor[0]	* unitPin;
		
		Path _textPath ;
		Paint _textPaint;
		String _stateDesc = "(3/4)  Fixed";
		
		Path _decorationPath ;
		Paint _decorationPaint;
		
		Paint _movingDataPaint ;
		
		
		
		// path for text
		Typeface font;
		try {
			// Falls back to the default typeface if the asset cannot be loaded.
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		
		// path for decoration 
		_decorationPath = new Path();
		_decorationPath.addRect(_iniLeft, (int)(_iniTop + _height*0.6), _iniLeft + _width, _iniTop+_height, Path.Direction.CCW);
		
		_decorationPaint = new Paint();
		_decorationPaint.setAntiAlias(true);
		_decorationPaint.setStyle(Paint.Style.STROKE);
		_decorationPaint.setStrokeWidth(unitPin/32);		
		_decorationPaint.setColor(Color.CYAN);
		
		_movingDataPaint = new Paint();
		_movingDataPaint.setAntiAlias(true);
		_movingDataPaint.setStyle(Paint.Style.FILL);
		_movingDataPaint.setColor(Color.CYAN);
		
		_textPath = new Path();
		// Caption sits half a unit below the top here, half a unit higher than in the live part.
		_textPath.moveTo(_iniLeft, _iniTop + unitPin/2);
		_textPath.lineTo(_iniLeft + unitPin*8 , _iniTop + unitPin/2);

		
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPin/2);
		_textPaint.setAlpha(100);
		
		// draw deco rect
		canvas.save();
		
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft+_width, _iniTop+_height);
		
		canvas.drawPath(_decorationPath, _decorationPaint);

		// draw dummy data
		Path dataPath = new Path();
		Path stroePath = new Path();
		
		// Same ten slots as SAT_MAXCOUNT; with unitPin 40 each bar is 32 px wide.
		int space = _width/10;
		int count =0, snr, dataHeight, alpha;
		
		snr =32; // 0~ 100;
		// Integer arithmetic: with _height 160, SNR 32 gives 5120/100, truncated to 51 px.
		dataHeight = _height*snr/100;
		alpha = 155+snr;
		// rect data
		dataPath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
		stroePath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
						
		// draw rect
		_movingDataPaint.setAlpha(255);
		_movingDataPaint.setStyle(Paint.Style.STROKE);
		_movingDataPaint.setColor(Color.CYAN);
		
		canvas.drawPath(stroePath, _movingDataPaint);
		// draw data
		_movingDataPaint.setAlpha(150);
		_movingDataPaint.setStyle(Paint.Style.FILL);
												
		canvas.drawPath(dataPath, _movingDataPaint);
	
		count++;
		
		snr =23; // 0~ 100;
		dataHeight = _height*snr/100;
		alpha = 155+snr;
		// rect data
		dataPath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
		stroePath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
						
		// draw rect
		_movingDataPaint.setAlpha(255);
		_movingDataPaint.setStyle(Paint.Style.STROKE);
		_movingDataPaint.setColor(Color.CYAN);
		
		canvas.drawPath(stroePath, _movingDataPaint);
		// draw data
		_movingDataPaint.setAlpha(150);
		_movingDataPaint.setStyle(Paint.Style.FILL);
												
		canvas.drawPath(dataPath, _movingDataPaint);
		count++;
		
		snr =12; // 0~ 100;
		dataHeight = _height*snr/100;
		alpha = 155+snr;
		// rect data
		dataPath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
		stroePath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
						
		// draw rect
		_movingDataPaint.setAlpha(255);
		_movingDataPaint.setStyle(Paint.Style.STROKE);
		_movingDataPaint.setColor(Color.CYAN);
		
		canvas.drawPath(stroePath, _movingDataPaint);
		// draw data
		_movingDataPaint.setAlpha(150);
		_movingDataPaint.setStyle(Paint.Style.FILL);
												
		canvas.drawPath(dataPath, _movingDataPaint);
		count++;
		
		snr =38; // 0~ 100;
		dataHeight = _height*snr/100;
		alpha = 155+snr;
		// rect data
		dataPath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
		stroePath.addRect(_iniLeft+space*count, _iniTop+_height-dataHeight, _iniLeft+(count+1)*space, _iniTop+_height, Path.Direction.CCW);
						
		// draw rect
		_movingDataPaint.setAlpha(255);
		_movingDataPaint.setStyle(Paint.Style.STROKE);
		_movingDataPaint.setColor(Color.CYAN);
		
		canvas.drawPath(stroePath, _movingDataPaint);
		// draw data
		_movingDataPaint.setAlpha(150);
		_movingDataPaint.setStyle(Paint.Style.FILL);
												
		canvas.drawPath(dataPath, _movingDataPaint);
		
		canvas.drawTextOnPath("gps chart " +  _stateDesc, _textPath, 0, 0, _textPaint);
		
		// Restores the state saved before the clip, so the caller's canvas is unclipped for later
		// drawing.
		canvas.restore();
	}
}
