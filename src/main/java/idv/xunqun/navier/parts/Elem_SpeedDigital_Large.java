/*
 * Shows the current speed as large digits on a board cell 8 by 6 grid units in size. The
 * constructor works out pixel geometry from the pin and builds the paint and the baseline path.
 * onLocationChange stores the speed in km/h from GPS fixes. onDraw formats that speed in the
 * board's unit, colors it by the alert threshold and asks for another redraw. The static
 * drawShadow draws a sample reading for a pin without needing an instance.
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
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SpeedUnit;
import idv.xunqun.navier.utils.Utility;

public class Elem_SpeedDigital_Large extends Parts {
    public static String ELEM_NAME = "Digital Speed";
    public static final int ELEM_THUMBNAIL = R.drawable.part_digital_speed_large;
    public static final int ELEM_WIDTH = 8;
    public static final int ELEM_HEIGHT = 6;
    public static final int ELEM_PART = 12;
    public static final boolean ELEM_ISNAVPART = false;
    public static final long TIMER_TICK = 200;
    public static final long TIMER_TOTAL = 1000;

    public static final String UNIT_MPH = "Mph";
    public static final String UNIT_KMH = "Km/h";

    private PreferencesHandler _settings;

    public int _width;

    public int _height;

    public int _iniLeft;
    public int _iniTop;
    private int _centerX;
    private int _centerY;

    private float _duration;
    CountDownTimer _timer;
    private float _wordspace;

    Paint _digPaint; // number paint
    Path _digPath;
    Path _unitPath;

	/**
	 * Last speed in km/h, whatever the display unit; onDraw converts it only for display.
	 */
	private float _speed = 0f;
	private float _oldSpeed;
	private float _animationStep;
	private int _animationCount;
	/**
	 * Previous fix from any provider, used to work out speed when a GPS fix reports zero; null
	 * until the first fix.
	 */
	private Location _preLocation = null;

    private GridBoard _parent;

    /**
     * ELEM_PIN and _parent are assigned before initProperty, which reads both. initProperty must
     * run before initPath because the path is built from _iniLeft and _iniTop.
     */
    public Elem_SpeedDigital_Large(GridBoard parent, int[] pin) {
        super(parent, pin);
        ELEM_PIN = pin;
        _parent = parent;
        initProperty();
        initPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String showText = "";
        // Unit 1 shows the stored km/h rounded to a whole number, and any other unit converts with
        // SpeedUnit.kmh2mph first. Math.abs drops the sign, so -0.4 shows as "0" and not "-0".
        if (_parent.GLOBAL_SPEEDUNIT == 1) {
            showText = String.format("%.0f", Math.abs(_speed));
        } else {
        	showText = String.format("%.0f",
                    Math.abs(SpeedUnit.kmh2mph(_speed)));
        }

        // The threshold is compared with the km/h value, not with the displayed number; a speed
        // equal to the alert already gets the secondary color.
        if (_speed < _settings.getPREF_ALERT_SPEED()) {
            _digPaint.setColor(GridBoard.GLOBAL_COLOR);
        } else {
            _digPaint.setColor(GridBoard.SECONDARY_COLOR);
        }
        canvas.drawTextOnPath(showText, _digPath, 0, 0, _digPaint);

        // Asks for another draw right after this one, so the digits keep following _speed with no
        // other trigger.
        invalidate();
    }

    @Override
    public void onSensorChange(SensorEvent event) {
        
    }

    @Override
    public void onSpeedUnitChange(int unit) {

    }

    @Override
    public void onLocationChange(Location location) {
        // A GPS fix with a nonzero speed is converted from m/s: 10 m/s gives 10 / 1000 * 3600 = 36
        // km/h.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
        	if (location.getSpeed() != 0){
        		// update by GPS module, m/s to km/h
        		_oldSpeed = _speed;
        		_speed = location.getSpeed()/1000 * 3600;
        	}
        }
        
        // When GPS reports exactly zero, the speed is worked out from this fix and the previous
        // one and converted the same way. On the first fix there is no previous point, so the
        // speed stays as it was.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER) 
        		&& location.getSpeed() == 0 ){
        	if (_preLocation != null){
                // update by self-calculator
        		float speed = Utility.caculateSpeed(location, _preLocation);
        		_oldSpeed = _speed;
                _speed = speed/1000 * 3600;
        	}
        }
        
        	// Every fix becomes the previous point, including fixes from other providers, which
        	// otherwise leave the speed untouched.
        	_preLocation = location;
        	
    }
    
    private void animSpeed(float speed) {
    	_animationStep = (speed/1000* 3600 - _oldSpeed)/(TIMER_TOTAL/TIMER_TICK);
    	_animationCount = 1;
    	_timer = new CountDownTimer(TIMER_TOTAL, TIMER_TICK) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				stepUP();
				
			}
			
			@Override
			public void onFinish() {}
			
			public void stepUP(){
				_speed = _speed + _animationStep;
				_animationCount ++;
			}
		};
		_timer.start();
	}

	@Override
    public void onLocationStatusChange(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationProviderDisable(String provider) {

    }

    @Override
    public void setELEM_PIN(int[] pin) {

    }

    private void initProperty() {
        // Grid units to pixels: with _unitPixel 40, pin {2, 3} and margins 10 and 20, the element
        // is 320 by 240 pixels and its top-left corner is at (90, 140).
        _width = ELEM_WIDTH * _parent._unitPixel;
        _height = ELEM_HEIGHT * _parent._unitPixel;
        _iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
                * _parent._unitPixel;
        _iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
                * _parent._unitPixel;

        _centerX = _iniLeft + _width / 2;
        _centerY = _iniTop + _height / 2;

        _wordspace = _parent._unitPixel / 6;

        _settings = new PreferencesHandler(_parent._context);

    }

    public void initPath() {

        _digPaint = new Paint();
        _digPaint.setColor(GridBoard.GLOBAL_COLOR);
        _digPaint.setLinearText(true);
        _digPaint.setTextAlign(Paint.Align.CENTER);
        // Text is 0.8 of the element height, which is 192 px at _unitPixel 40; center alignment
        // puts the digits in the middle of the path.
        _digPaint.setTextSize((ELEM_HEIGHT) * 0.8f * _parent._unitPixel);
        Typeface font = _parent._defaultFont;
        _digPaint.setTypeface(font);

        // The path runs along the bottom edge and serves as the text baseline; in the example
        // above it goes from (90, 380) to (410, 380).
        _digPath = new Path();
        _digPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * ELEM_HEIGHT);
        _digPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop
                + _parent._unitPixel * ELEM_HEIGHT);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onGlobalColorChange(int color, int sndcolor) {
        // onDraw sets the color again on each frame from GridBoard's static colors, so this value
        // lasts only until the next draw.
        _digPaint.setColor(color);
    }

    /**
     * Draws a fixed sample reading in cyan for a cell at the given pin. iniLeft and iniTop are the
     * board margins, and the pin offset is added to them here.
     */
    public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft,
            int iniTop, int[] pin, Context context) {

        Typeface font;
        // Any failure loading the asset font falls back to Typeface.DEFAULT, so the preview still
        // draws.
        try {
            font = Typeface.createFromAsset(context.getAssets(),
                    "fonts/SquadaOne-Regular.ttf");
        } catch (Exception e) {
            font = Typeface.DEFAULT;
        }

        Path digPath = new Path();
        digPath.moveTo(iniLeft + pin[0] * unitPixel, iniTop
                + ELEM_HEIGHT * unitPixel + pin[1] * unitPixel);
        digPath.lineTo(iniLeft + ELEM_WIDTH * unitPixel + pin[0] * unitPixel,
                iniTop + ELEM_HEIGHT * unitPixel + pin[1] * unitPixel);

        Paint digPaint = new Paint();
        digPaint.setColor(Color.CYAN);
        digPaint.setLinearText(true);
        digPaint.setTextAlign(Paint.Align.CENTER);
        digPaint.setTypeface(font);
        canvas.save();
        digPaint.setTextAlign(Paint.Align.CENTER);
        digPaint.setTextSize((ELEM_HEIGHT) * 0.8f * unitPixel);
        // The offset of -unitPixel / 6 lifts the digits a little above the bottom edge; integer
        // division makes this -6 at 40.
        canvas.drawTextOnPath("065", digPath, 0, -unitPixel / 6, digPaint);

        canvas.restore();

    }

    @Override
    public void onInstanceSave(Bundle savedStates) {
        
    }
    
    @Override
    public void onInstanceRestore(Bundle savedStates) {
        
    }

    @Override
    public void setName(String string) {
        // ELEM_NAME is static, so the new name applies to the class and every instance.
        ELEM_NAME = string;
    }
    @Override
    public void onSensorChange(float[] orientation) {
        
    }

    @Override
    public void onIsGPSFix(GpsStatus status, boolean isFix) {
        
    }

}
