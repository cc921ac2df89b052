/*
 * Draws a dashboard part that plots GPS satellite signal strength as a row of vertical bars, one
 * slot per satellite, under a caption giving the fix state and how many satellites were used in
 * the fix. onIsGPSFix stores the latest satellite list, the fix flag and a timestamp. onDraw then
 * clips to the part's rectangle, draws the bars from that stored list, draws the caption and asks
 * for another draw. onLocationChange also writes the fix flag, so the two callbacks share _isFix.
 * The static drawShadow paints a fixed cyan sample of the same layout as a preview, without an
 * instance.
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

public class Elem_GPSChart extends Parts {
	// Constant
	public static String ELEM_NAME = "GPS CHART";
	public static final int ELEM_PART = 41;
	/**
	 * Size in grid units; initProperty multiplies both by _parent._unitPixel to get _width and
	 * _height in pixels.
	 */
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final int ELEM_THUMBNAIL = R.drawable.part_gpschart;
	public static final boolean ELEM_ISNAVPART = false;
	//=======================================================

	// Global
	public int _iniLeft;
	/**
	 * With _iniLeft, this is the part's top-left corner in screen pixels, set once in
	 * initProperty; every path below is built from these values at construction.
	 */
	public int _iniTop;
	public int _width; // pixel width
	public int _height; // pixel height
	// ========================================================
		
	// Setting field of GPSChart
	private final int SAT_MAXCOUNT = 10;
	//=======================================================
	
	// Display variable
	private long _latestTime = 0;
	/**
	 * Satellites used in the fix, recounted from zero on every draw that has fresh satellite data.
	 */
	private int	_numOfSat = 0;
	/**
	 * Caption drawn on every frame. It is empty until the first draw with fresh data, and it is
	 * rewritten only on such draws, so it keeps its last text once the data goes stale.
	 */
	private String _stateDesc = "";
	public boolean _isFix = false;
	// ========================================================

	private Iterable<GpsSatellite> _satellites;
	
	
	// Path	
	Path _decorationPath;
	Path _textPath;
	//=======================================================

	// Painter
	Paint _decorationPaint;
	Paint _textPaint;
	Paint _movingDataPaint;
	//=======================================================

	public Elem_GPSChart(GridBoard parent, int[] pin) {
		super(parent, pin);
		// initProperty must run before initPath, because the paths are built from _iniLeft,
		// _iniTop, _width and _height.
		initProperty();
		initPath();
	}

	private void initProperty() {
        // Example: _unitPixel 40 gives a 160 by 80 pixel area; pin {2,3} with zero margins puts
        // the corner at left 80, top 120.
        _width = _parent._unitPixel * ELEM_WIDTH;
        _height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
	}

	private void initPath(){
		final Typeface font = this._parent._defaultFont;
		
		_decorationPath = new Path();
		// Rectangle over the lower 40% of the part; with _height 80 it spans from top+48 to
		// top+80.
		_decorationPath.addRect(_iniLeft,
                (int) (_iniTop + _height * 0.6),
                _iniLeft + _width,
                _iniTop + _height, Path.Direction.CCW);
		
		_decorationPaint = new Paint();
		_decorationPaint.setAntiAlias(true);
		_decorationPaint.setStyle(Paint.Style.STROKE);
		// Integer division, so the stroke width is 0 whenever _unitPixel is below 32.
		this._decorationPaint.setStrokeWidth(_parent._unitPixel/32);
		_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		// Set the MovingDataPaint
		_movingDataPaint = new Paint();
		_movingDataPaint.setAntiAlias(true);
		_movingDataPaint.setStyle(Paint.Style.FILL);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_textPath = new Path();
		// Caption baseline, one unit below the top of the part and spanning its full width.
		_textPath.moveTo(_iniLeft, _iniTop + this._parent._unitPixel);
		_textPath.lineTo(
                _iniLeft + this._parent._unitPixel * ELEM_WIDTH,
				_iniTop + this._parent._unitPixel);
		
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		// setColor also sets alpha, so the translucent alpha has to come after it;
		// onGlobalColorChange and onInstanceRestore keep the same order.
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(this._parent._unitPixel/2);
		
	
	}
	
	/**
	 * Draws one bar per satellite from the list saved by onIsGPSFix and rebuilds _stateDesc. It
	 * draws nothing when no list has arrived yet, or when the last one is 5 seconds old or more.
	 */
	private void drawMovingDataPath(Canvas canvas){
		
		Path dataPath = new Path();
		Path strokePath = new Path();
		long deltaTime = System.currentTimeMillis()-_latestTime;
		// only draw satellite data received within the last 5 seconds
		if(_satellites != null && deltaTime < 5*1000){
			// Splits the width into SAT_MAXCOUNT slots; 160 / 10 gives 16-pixel bars. Satellites
			// past the tenth get slots beyond the right edge and are cut off by the clip set in
			// onDraw.
			int satSpace = _width/SAT_MAXCOUNT;
			_numOfSat = 0;
			int count = 0;
			// A satellite with the same PRN as the one just before it is not drawn, but count
			// still advances, so its slot stays empty and it still counts toward the total in the
			// caption.
			int prePrn = -1;
			for (GpsSatellite item :_satellites){
				dataPath.reset(); // clear previous information
				strokePath.reset(); // clear previous information
				// start to draw
				int prn = item.getPrn();
				float snr = item.getSnr();
				if(prn!= prePrn){
									
					// Bar height is SNR as a percent of the part height, rising from the bottom
					// edge: SNR 45 with _height 80 gives 36 pixels. An SNR above 100 would exceed
					// the part and is clipped.
					int dataHeight = (int) (_height*snr/100.0f);
					int tint = (int) (155.0f+snr);
				
					// dataPath and strokePath get the same rectangle; both were reset at the top
					// of the loop, so each drawPath call draws only the current bar.
					dataPath.addRect(
                            _iniLeft + satSpace*count,
                            _iniTop + _height - dataHeight,
                            _iniLeft + satSpace * (count + 1),
                            _iniTop + _height, Path.Direction.CCW);
					strokePath.addRect(
                            _iniLeft + satSpace*count,
                            _iniTop + _height - dataHeight,
                            _iniLeft + satSpace * (count + 1),
                            _iniTop + _height, Path.Direction.CCW);
					
					// The outline is always drawn at full opacity. The fill that follows is opaque
					// for satellites used in the fix and alpha 150 for the rest.
					_movingDataPaint.setAlpha(255);
					_movingDataPaint.setStyle(Paint.Style.STROKE);
					_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
					canvas.drawPath(strokePath, _movingDataPaint); 
	
					if (item.usedInFix()){
						this._numOfSat++;
						_movingDataPaint.setAlpha(255);
	
					}else{
						_movingDataPaint.setAlpha(150);
	
					}
	
	
					// Switches the style back to FILL for each bar, because the outline step above
					// changed the shared paint.
					_movingDataPaint.setStyle(Paint.Style.FILL);
					canvas.drawPath(dataPath, _movingDataPaint); 
								
				}
				prePrn = prn;
				count++;
			}
	
			// Start to print GPS's state description
			if (_isFix) {
				this._stateDesc = "gps fixed (" + this._numOfSat +"/"+count+")";
	
			}else{
				this._stateDesc = "gps not fix (" + this._numOfSat +"/"+count+")";
			}
		}
		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The clip keeps the bars and caption inside the part's rectangle, including bars past the
		// tenth slot.
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop 
				+ _height);

		this.drawMovingDataPath(canvas);
		
		canvas.drawTextOnPath(_stateDesc, this._textPath, 0, 0, this._textPaint);
		// Requests another draw right away, so the 5-second staleness check runs again even when
		// no new GPS events arrive.
		this.invalidate();
	}

	@Override
	public void onLocationChange(Location location) {
		// Any location from the GPS provider marks a fix and one from any other provider clears
		// it, until onIsGPSFix sets the flag again.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			this._isFix = true;
	
		} else {
			this._isFix = false;
	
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
	public void onSensorChange(SensorEvent event) {

	}

	@Override
	public void onSensorChange(float[] values) {

	}

	@Override
	public void onGlobalColorChange(int primaryColor, int seconderyColor) {
		_decorationPaint.setColor(primaryColor);
		_movingDataPaint.setColor(primaryColor);
		_textPaint.setColor(primaryColor);
		// Restores the caption's translucency, which setColor just overwrote.
		_textPaint.setAlpha(100);
		this.invalidate();

	}

	@Override
	public void onSpeedUnitChange(int type) {

	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onInstanceSave(Bundle savestate) {
		
	}

	@Override
	public void onInstanceRestore(Bundle savestate) {
		// Reapplies GridBoard.GLOBAL_COLOR rather than a saved colour, since onInstanceSave stores
		// nothing.
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		this.invalidate();
	}

	@Override
	public void setName(String name) {
		
	}

	@Override
	public void setELEM_PIN(int[] newPIN){
		
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		// Only stores the data; it appears on the next onDraw. The timestamp is what the 5-second
		// check in drawMovingDataPath compares against.
		this._isFix = isFix;
		this._satellites = status.getSatellites();
		this._latestTime = System.currentTimeMillis();
	}
	
	/**
	 * Draws a static preview at the grid cell given by elemPIN: a decoration rectangle, four fixed
	 * sample bars and a sample caption, all in cyan and with the same geometry as an instance.
	 */
	public static void drawShadow(Canvas canvas, 
			int unitPixel, 
			int iniLeft, 
			int iniTop, 
			int[] elemPIN, 
			Context context) {
		
		// Set context
		int _width = unitPixel * 4;
		int _height = unitPixel * 2;
		int _iniTop = iniTop + elemPIN[1] * unitPixel;
		int _iniLeft = iniLeft + elemPIN[0] * unitPixel;
		
		Typeface font;
		try{
			font = Typeface.createFromAsset(context.getAssets(),"fonts/SquadaOne-Regular.ttf");
		}catch(Exception e){
			// If loading the font from assets throws, the preview falls back to the default
			// typeface.
			font = Typeface.DEFAULT;
		}
		
		// Path
		Path _decorationPath = new Path();
		_decorationPath.addRect(_iniLeft,
                (int) (_iniTop + _height * 0.6),
                _iniLeft + _width,
                _iniTop + _height, Path.Direction.CCW);
		
		// Painter
		Paint _decorationPaint = new Paint();
		_decorationPaint.setAntiAlias(true);
		_decorationPaint.setStyle(Paint.Style.STROKE);
		_decorationPaint.setStrokeWidth(unitPixel/32);
		_decorationPaint.setColor(Color.CYAN);
		
		// Set the MovingDataPaint
		Paint _movingDataPaint = new Paint();
		_movingDataPaint.setAntiAlias(true);
		_movingDataPaint.setStyle(Paint.Style.FILL);
		_movingDataPaint.setColor(Color.CYAN);
		
		Path _textPath = new Path();
		// The preview puts the caption baseline half a unit down, not the full unit an instance
		// uses.
		_textPath.moveTo(_iniLeft, _iniTop + unitPixel / 2);
		_textPath.lineTo(_iniLeft + unitPixel * 4,
				_iniTop + unitPixel / 2);
		
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel / 2);
		_textPaint.setAlpha(100);
		//=========================================================
		
		canvas.save();
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
		
		canvas.drawPath(_decorationPath, _decorationPaint);
		
		// Draw gps data path
		final Path dataPath = new Path();
		Path strokePath = new Path();
		
		// Draw unit rectangle path
		int satSpace = _width / 10;
		int count = 0;
		
		// Start draw fake data path; the paths keep earlier bars
		dataPath.reset(); // clear previous information
		strokePath.reset(); // clear previous information
		
		{
			int snr = 32;
			// Integer arithmetic: with _height 80, SNR 32 gives 2560 / 100 = 25 pixels.
			int dataHeight = _height * snr / 100;
			int tint = snr + 155;
			
			dataPath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			strokePath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Paint.Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint); 

			// Each sample bar gets alpha 150 for its fill, the look an instance uses for
			// satellites not used in the fix.
			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint); 
			
			count++;
		}
		
		{
			int snr = 23;
			int dataHeight = _height * snr / 100;
			int tint = snr + 155;
			
			dataPath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			strokePath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Paint.Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint); 

			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint); 
							
			count++;
		}
		
		{
			int snr = 12;
			int dataHeight = _height * snr / 100;
			int tint = snr + 155;
			
			dataPath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			strokePath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Paint.Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint); 

			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint); 
							
			count++;
		}
		
		{
			int snr = 38;
			int dataHeight = _height * snr / 100;
			int tint = snr + 155;
			
			dataPath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			strokePath.addRect(
                    _iniLeft + satSpace*count,
                    _iniTop + _height - dataHeight,
                    _iniLeft + satSpace * (count + 1),
                    _iniTop + _height, Path.Direction.CCW);
			
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Paint.Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint); 

			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint); 
		}

		//=============================================================
		
		
		String _stateDesc = "(3/4)  Fixed";
		
		canvas.drawTextOnPath("gps chart " + _stateDesc, _textPath, 0, 0, _textPaint);
		
		canvas.restore();
	}
}
