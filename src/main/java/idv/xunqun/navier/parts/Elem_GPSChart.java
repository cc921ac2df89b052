/*
 * Draws a GPS signal chart with one bar per reported satellite, its height proportional to
 * signal-to-noise ratio, under a status line giving how many satellites are used in the fix out of
 * those listed. onIsGPSFix stores the satellite list, the fix flag and the arrival time;
 * onLocationChange sets the fix flag from the provider name and requests a redraw; onDraw clips to
 * the 4x2-unit cell, draws the bars, then the status text. Bars are drawn only while the last
 * satellite update is under 5 seconds old; otherwise the status line keeps its previous text.
 * drawShadow paints a static preview with four sample bars.
 */
package idv.xunqun.navier.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.R;

public class Elem_GPSChart extends Parts {

	public final static int ELEM_PART = 41;
	public final static int ELEM_HEIGHT = 2;
	public final static int ELEM_WIDTH = 4;
	public static String ELEM_NAME = "GPS CHART";
	public final static int ELEM_THUMBNAIL = R.drawable.part_gpschart;;
	public final static boolean ELEM_ISNAVPART = false;

	public int _iniLeft, _iniTop, _width, _height;
	/**
	 * True when the last location came from the "gps" provider or the last status callback
	 * reported a fix; it picks the wording of the status line.
	 */
	public boolean _isFix;
	Path _decorationPath,_textPath;
	Paint _decorationPaint,_movingDataPaint,_textPaint;

	/**
	 * Satellite list from the latest GpsStatus; it is walked again on every draw until the next
	 * status update replaces it.
	 */
	private Iterable<GpsSatellite> _satellites;
	/**
	 * Sets the slot width to a tenth of the cell; e.g. width 160 gives 16 px slots, so an eleventh
	 * satellite's slot starts at 160 px, the right edge, where the clip in onDraw hides it.
	 */
	private final int SAT_MAXCOUNT = 10;
	/**
	 * Time of the last satellite update; at its initial 0 the age check in drawMovingDataPath
	 * always fails, so no bars appear before the first update.
	 */
	private long _latestTime = 0;
	/**
	 * Count of drawn satellites used in the fix during the last pass, shown as the first number of
	 * the status line.
	 */
	private int _numOfSat = 0;

	public Elem_GPSChart(GridBoard parent, int[] elemPin) {
		super(parent, elemPin);
		_stateDesc="";
		_isFix = false;
		initProperty();
		initPath();
		
	}

	private void initProperty() {
		_width = this._parent._unitPixel * ELEM_WIDTH;
		_height = this._parent._unitPixel * ELEM_HEIGHT;
		_iniTop = this._parent._screenHeightMargin + (ELEM_PIN[1] * this._parent._unitPixel);
		_iniLeft = this._parent._screenWidthMargin + (ELEM_PIN[0] * this._parent._unitPixel);
		
	}

	private void initPath() {
		Typeface font = _parent._defaultFont;
		_decorationPath = new Path();
		// The rectangle covers the lower 40% of the cell; e.g. height 80 starts it 48 px below the
		// top.
		_decorationPath.addRect(_iniLeft, (int)(_iniTop + (0.6 * _height)),
				_iniLeft + _width, _iniTop + _height, Direction.CCW);
		_decorationPaint = new Paint();
		_decorationPaint.setStyle(Style.STROKE);
		// Integer division gives 0 for units under 32 px, which Android strokes as a hairline.
		_decorationPaint.setStrokeWidth(this._parent._unitPixel / 32);
		_decorationPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_movingDataPaint = new Paint();
		_movingDataPaint.setStyle(Style.FILL);
		_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
		
		_textPath = new Path();
		// The status baseline sits one unit down, across the middle of the cell.
		_textPath.moveTo(_iniLeft, _iniTop+_parent._unitPixel);
		_textPath.lineTo(_iniLeft+_parent._unitPixel*4, _iniTop+_parent._unitPixel);
		_textPaint=new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Align.LEFT);
		_textPaint.setTypeface(font);
		// Alpha follows setColor because setColor replaces the alpha as well.
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(_parent._unitPixel/2);
		
		
	}

	private String _stateDesc = "";

	/**
	 * moving data path
	 * 
	 * @param canvas
	 */
	private void drawMovingDataPath(Canvas canvas) {
		// The two paths are reused for every satellite and reset at the top of each pass through
		// the loop.
		Path dataPath = new Path();
		Path strokePath = new Path();
		long pauseTime = System.currentTimeMillis() - _latestTime;
		// No bars are drawn and _stateDesc is left unchanged when no list has arrived or the last
		// one is 5000 ms old or more.
		if (_satellites == null || pauseTime >= 5000)
			return;
		int unitWidth = _width / SAT_MAXCOUNT;
		_numOfSat = 0;
		int counter = 0; // moving cursor
		// Only a satellite whose PRN matches the one just before it is skipped; counter still
		// advances, so it leaves an empty slot and still counts toward the total.
		int preprn = -1; // ignore the same satellites
		for (GpsSatellite sat : _satellites) {
			dataPath.reset();
			strokePath.reset();
			// all the nearby satellites
			int prn = sat.getPrn();
			float snr = sat.getSnr();

			if (prn != preprn) {
				// compute the path
				int dataHeight = (int) ((_height * snr) / 100.0f);
				int dataColor = (int) (snr + 155);
				// Each bar fills its slot from the cell bottom upward; the same rectangle goes
				// into both paths so the outline and fill coincide.
				dataPath.addRect(_iniLeft + (unitWidth * counter), _iniTop
						+ _height - dataHeight, _iniLeft + (unitWidth *
								(counter + 1)), _iniTop + _height,
						Direction.CCW);
				strokePath.addRect(_iniLeft + (unitWidth * counter), _iniTop
						+ _height - dataHeight, _iniLeft + (unitWidth *
								(counter + 1)), _iniTop + _height,
						Direction.CCW);

				_movingDataPaint.setAlpha(255);
				_movingDataPaint.setStyle(Style.STROKE);
				// The outline is recoloured from the static GridBoard.GLOBAL_COLOR on every bar,
				// so it follows that field rather than the colour passed to onGlobalColorChange.
				_movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
				canvas.drawPath(strokePath, _movingDataPaint);

				// Satellites used in the fix get an opaque fill and are counted; others get alpha
				// 150 so they look fainter.
				if (sat.usedInFix()) {
					_numOfSat++;
					_movingDataPaint.setAlpha(255);
				} else {
					_movingDataPaint.setAlpha(150);
				}
				_movingDataPaint.setStyle(Style.FILL);
				canvas.drawPath(dataPath, _movingDataPaint);

			}
			preprn = prn;
			counter++;
		}

		if (_isFix) {
			// Example: 3 of 5 listed satellites used in the fix gives "gps fixed (3/5)"; the total
			// includes skipped duplicates.
			_stateDesc = "gps fixed ("+_numOfSat+"/"+counter+")";
		} else {
			_stateDesc = "gps not fix ("+_numOfSat+"/"+counter+")";
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		//real time chart
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft+_width, _iniTop+_height);
		drawMovingDataPath(canvas);
		
		//State draw
		canvas.drawTextOnPath(_stateDesc, _textPath, 0, 0, _textPaint);
	}

	@Override
	public void setELEM_PIN(int[] pin) {
	}

	@Override
	public void onLocationChange(Location location) {
		// Any provider other than "gps" clears the flag, and the redraw requested here also shows
		// the latest satellite data.
		if (location.getProvider().equals("gps")) {
			_isFix = true;
		} else {
			_isFix = false;
		}
		this.invalidate();
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {
	}

	@Override
	public void onLocationProviderDisable(String provider) {
	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, boolean isGPSFix) {
		_isFix = isGPSFix;
		// No redraw is requested here; the stored list and timestamp take effect at the next draw.
		_satellites = gpsStatus.getSatellites();
		_latestTime = System.currentTimeMillis();
	}

	@Override
	public void onSensorChange(SensorEvent event) {
	}

	@Override
	public void onSensorChange(float[] accData) {
		
	}

	@Override
	public void onGlobalColorChange(int color, int lightColor) {
		_decorationPaint.setColor(color);
		_movingDataPaint.setColor(color);
		_textPaint.setColor(color);
		// Alpha is reapplied after setColor so the status text stays dimmed.
		_textPaint.setAlpha(100);
		this.invalidate();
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

	public static void drawShadow(Canvas canvas, int UNIT_PIXEL,
			int SCREEN_WIDTH, int SCREEN_HEIGHT, int[] ELEM_POSITION,
			Context context) {
		// Preview geometry matches initProperty, with the screen arguments acting as margins.
		int WIDTH = UNIT_PIXEL * ELEM_WIDTH;
		int HEIGHT = UNIT_PIXEL * ELEM_HEIGHT;
		int TOP = SCREEN_HEIGHT + (ELEM_POSITION[1] * UNIT_PIXEL);
		int LEFT = SCREEN_WIDTH + (ELEM_POSITION[0] * UNIT_PIXEL);

		Typeface font;
		try{
			font	=	Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		}catch(Exception e){
			 font	=	Typeface.DEFAULT;
		}
		Path _decorationPath;
		 Paint _decorationPaint,_movingDataPaint,_textPaint; 

			_decorationPath = new Path();
			_decorationPath.addRect(LEFT, (int)(TOP + (0.6 * HEIGHT)),
					LEFT + WIDTH, TOP + HEIGHT, Direction.CCW);
			_decorationPaint = new Paint();
			_decorationPaint.setStyle(Style.STROKE);
			_decorationPaint.setStrokeWidth(UNIT_PIXEL / 32);
			_decorationPaint.setColor(Color.CYAN);
			
			_movingDataPaint = new Paint();
			_movingDataPaint.setStyle(Style.FILL);
			_movingDataPaint.setColor(Color.CYAN);
			
			Path _textPath = new Path();
			// The preview text baseline is half a unit down, higher than the one-unit baseline of
			// a live chart.
			_textPath.moveTo(LEFT, TOP+UNIT_PIXEL/2);
			_textPath.lineTo(LEFT+UNIT_PIXEL*4, TOP+UNIT_PIXEL/2);
			_textPaint=new Paint();
			_textPaint.setColor(Color.CYAN);
			_textPaint.setLinearText(true);
			_textPaint.setTextAlign(Align.LEFT);
			_textPaint.setTypeface(font);
			_textPaint.setTextSize(UNIT_PIXEL/2);
			_textPaint.setAlpha(100);
			
		 
			// Save and restore bracket the clip so the preview does not limit later drawing on the
			// same canvas.
			canvas.save();
			canvas.clipRect(LEFT, TOP, LEFT+WIDTH, TOP+HEIGHT);
			//decoration
			canvas.drawPath(_decorationPath, _decorationPaint);
			

			// sample bars; the paths are not reset between bars
			Path dataPath = new Path();
			Path strokePath = new Path();
			int unitWidth = WIDTH / 10;
			int counter = 0; // moving cursor
			dataPath.reset();
			strokePath.reset();

			int snr = 32;
			// Example: SNR 32 in an 80 px cell gives 2560 / 100 = 25 px, truncated by integer
			// division.
			int dataHeight = HEIGHT * snr / 100;
			int dataColor = snr + 155;
			dataPath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			strokePath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint);
			// Sample fills use alpha 150, the look of a satellite not used in the fix.
			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint);

			snr = 23;
			dataHeight = HEIGHT * snr / 100;
			dataColor = snr + 155;
			// Each sample bar moves one slot to the right.
			counter++;
			dataPath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			strokePath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint);
			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint);

			snr = 12;
			dataHeight = HEIGHT * snr / 100;
			dataColor = snr + 155;
			counter++;
			dataPath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			strokePath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint);
			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint);

			snr = 38;
			dataHeight = HEIGHT * snr / 100;
			dataColor = snr + 155;
			counter++;
			dataPath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			strokePath.addRect(LEFT + (unitWidth * counter), TOP
					+ HEIGHT - dataHeight, LEFT + (unitWidth *
							(counter + 1)), TOP + HEIGHT,
					Direction.CCW);
			_movingDataPaint.setAlpha(255);
			_movingDataPaint.setStyle(Style.STROKE);
			_movingDataPaint.setColor(Color.CYAN);
			canvas.drawPath(strokePath, _movingDataPaint);
			_movingDataPaint.setAlpha(150);
			_movingDataPaint.setStyle(Style.FILL);
			canvas.drawPath(dataPath, _movingDataPaint);

			// The sample status text is fixed and does not come from any satellite data.
			String _stateDesc = "(3/4)  Fixed";
			String temp="gps chart " + _stateDesc; 
			canvas.drawTextOnPath(temp, _textPath, 0, 0, _textPaint);
			canvas.restore();
			
	
	}
}
