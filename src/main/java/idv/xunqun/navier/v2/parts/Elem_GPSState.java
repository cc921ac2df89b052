/*
 * Draws a dashboard part that shows a small caption and, below it in larger type, the accuracy of
 * the latest location. onLocationChange records the provider and accuracy, and
 * onLocationStatusChange records the provider name as a state string. onDraw picks between them:
 * the rounded accuracy when the last location came from GPS, otherwise the state string.
 * drawShadow paints a fixed cyan preview of the same layout.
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
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.R;

public class Elem_GPSState extends Parts {
	// Constant
	public static String ELEM_NAME = "GPS state";
	public static final int ELEM_PART = 40;
	public static final int ELEM_WIDTH = 4;
	public static final int ELEM_HEIGHT = 2;
	public static final int ELEM_THUMBNAIL = R.drawable.part_gpsstate;
	public static final boolean ELEM_ISNAVPART = false;
	//=======================================================

	// Global
	public int _iniLeft;
	public int _iniTop;
	public int _width; // pixel width
	public int _height; // pixel height
	// ========================================================
		
	// gps state
	private int _centerX;
	private int _centerY;
	private int _wordspace;
	// GPS parameter
	private String _provider = "";
	/**
	 * Starts at -1, but the value is shown only after a GPS-provider location has set _provider
	 * together with this field, so the initial value is never displayed.
	 */
	private float _accuracy = -1;
	/**
	 * Recomputed on every draw, so the values set here and in initProperty are replaced before
	 * anything is drawn.
	 */
	private String _showText = "Not Fix";
	/**
	 * Shown whenever the last location did not come from GPS; onLocationStatusChange replaces it
	 * with the provider name it receives.
	 */
	private String _state = "Not Fix";
	//=======================================================
	
	// Path	
	private Path _textPath;
	private Path _digiPath;
	//=======================================================

	// Painter
	private Paint _textPaint;
	private Paint _digiPaint;




	public Elem_GPSState(GridBoard parent, int[] pin) {
		super(parent, pin);
		// initProperty must run first, because the paths in initPath use _iniLeft and _iniTop.
		initProperty();
		initPath();


	}

	private void initProperty() {
        _width = _parent._unitPixel * ELEM_WIDTH;
        _height = _parent._unitPixel * ELEM_HEIGHT;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
		_showText = "No GPS";
	}

	private void initPath(){
		final Typeface font = this._parent._defaultFont;

        _textPath = new Path();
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
		_textPaint.setAlpha(100);
		_textPaint.setTextSize(this._parent._unitPixel/2);
		
		//Digi
		_digiPath = new Path();
		// The digit baseline is two units down, the bottom edge of the part, and the text size is
		// one unit, so the digits fill the lower half.
		_digiPath.moveTo(_iniLeft, _iniTop + this._parent._unitPixel*2);
		_digiPath.lineTo(
                _iniLeft + this._parent._unitPixel * ELEM_WIDTH,
				_iniTop + this._parent._unitPixel*2);
		
		_digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
        _digiPaint.setTextSize(this._parent._unitPixel);
		
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final String text = "gps accur (M)";
		// Accuracy is shown only when the last location's provider is GPS, compared ignoring case.
		// "%.0f" rounds to whole meters, so 12.6 becomes "13".
		if (_provider != "" && _provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {

			_showText = String.format("%.0f", _accuracy);
			
		} else{
			
			 _showText = _state;

		}
		
		//text
		canvas.save();
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		
		//digital
		canvas.drawTextOnPath(_showText, _digiPath, 0, 0, _digiPaint);
		canvas.restore();


	}

	@Override
	public void onLocationChange(Location location) {

		this._provider = location.getProvider();
		this._accuracy = location.getAccuracy();

		// Requests a redraw so the new provider and accuracy reach the screen.
		invalidate();
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {
		// Stores the provider name, not the status code, as the text shown when the location is
		// not from GPS.
		this._state = provider;
		invalidate();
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
		_textPaint.setColor(primaryColor);
		// setColor also sets alpha, so the caption's translucency is reapplied after it; the
		// digits stay opaque.
		_textPaint.setAlpha(100);
		_digiPaint.setColor(primaryColor);
		
		invalidate();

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
		// Reapplies the global colour; no redraw is requested here.
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setAlpha(100);
		_digiPaint.setColor(GridBoard.GLOBAL_COLOR);
	}

	@Override
	public void setName(String name) {
		// ELEM_NAME is static, so the new name applies to the class and every instance of it.
		ELEM_NAME = name;
		
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {

	}

	@Override
	public void setELEM_PIN(int[] newPIN){
		
	}
	
	/**
	 * Draws a static preview at the grid cell given by elemPIN, using the same two baselines as an
	 * instance. It uses cyan paints, a longer caption, a sample reading and larger digits of 1.5
	 * units.
	 */
	public static void drawShadow(Canvas canvas, 
			int unitPixel, 
			int iniLeft, 
			int iniTop, 
			int[] elemPIN, 
			Context context) {
		
		Typeface font;
		try{
			// If loading the font from assets throws, the preview falls back to the default
			// typeface.
			font = Typeface.createFromAsset(context.getAssets(),"fonts/SquadaOne-Regular.ttf");
		}catch(Exception e){
			font = Typeface.DEFAULT;
		}
		
		// Text
		Path _textPath = new Path();
		_textPath.moveTo(	iniLeft + elemPIN[0] * unitPixel, 
							iniTop + 1 * unitPixel + elemPIN[1] * unitPixel);
		_textPath.lineTo(iniLeft + elemPIN[0] * unitPixel + unitPixel * 4,
							iniTop + unitPixel + elemPIN[1] * unitPixel);
		
		Paint _textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.CYAN);
		_textPaint.setLinearText(true);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		_textPaint.setTypeface(font);
		_textPaint.setTextSize(unitPixel/2);
		_textPaint.setAlpha(100);
		
		//Digi
		Path _digiPath = new Path();
		_digiPath.moveTo(	iniLeft + elemPIN[0] * unitPixel, 
							iniTop + unitPixel * 2 + elemPIN[1] * unitPixel);
		_digiPath.lineTo(iniLeft + elemPIN[0] * unitPixel + unitPixel * 4,
							iniTop + unitPixel*2 + elemPIN[1] * unitPixel);
		
		Paint _digiPaint = new Paint();
		_digiPaint.setAntiAlias(true);
		_digiPaint.setColor(Color.CYAN);
		_digiPaint.setLinearText(true);
		_digiPaint.setTextAlign(Paint.Align.LEFT);
		_digiPaint.setTypeface(font);
		_digiPaint.setTextSize((float) (unitPixel*1.5));
		
		final String text = "gps accuracy(meters) ";
		
		canvas.save();
		// text
		canvas.drawTextOnPath(text, _textPath, 0, 0, _textPaint);
		
		// digital
		canvas.drawTextOnPath("12.5 m", _digiPath, 0, 0, _digiPaint);
		canvas.restore();
		
	}
}
