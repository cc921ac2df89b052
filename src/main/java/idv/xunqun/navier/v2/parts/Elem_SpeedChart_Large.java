/*
 * Draws a scrolling, filled chart of recent speed inside a grid-board cell, plus a static preview
 * of the same chart. Fixes from the "gps" provider update a shared current speed in km/h. A
 * background thread copies that speed into a 50-slot ring buffer every two seconds. Each onDraw
 * rebuilds a path that runs from the newest sample at the right edge back to the oldest, then asks
 * for another frame. The thread is stopped by onPause and restarted by onResume. The buffer, head
 * index, speed and last location go through the save and restore bundle methods.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.Utility;

public class Elem_SpeedChart_Large extends Parts {
    public static final boolean ELEM_ISNAVPART = false;
    public static String ELEM_NAME = "Large Speed Chart";
    /**
     * Size in grid units; initProperty multiplies these by the board's unit pixel size.
     */
    public static final int ELEM_HEIGHT = 4;
    public static final int ELEM_WIDTH = 8;
    public static final int ELEM_THUMBNAIL = R.drawable.part_speedchart;
    public static final int ELEM_PART = 15;
    public int _width, _height, _iniTop, _iniLeft;
    /**
     * Ring buffer length; at one sample per two seconds the chart spans about 100 seconds.
     */
    private final int DATA_COUNT = 50;
    /**
     * Speed drawn at the top edge; a sample of 80 sits at half height, and anything above 160
     * falls outside the clip.
     */
    private final int MAX_VALUE = 160;
    private Location _preLocation = null;
    /**
     * Written by onLocationChange, read by the sampling thread and by onDraw, hence volatile.
     */
    private volatile float _curSpeed = 0;
    Paint _movingDataPaint, _textPaint, _linePaint, _alartPaint;
    Path _movingDataPath, _decorationPath, _alertPath, _textPath, _maxValuePath;
    private float _maxSpeed = 0;
    /**
     * Slot the sampling thread writes next, so the newest sample is at _idxHead - 1, wrapping to
     * 49 when the head is 0.
     */
    private volatile int _idxHead = 0;
    private volatile float dataArray[] = new float[DATA_COUNT];
    private MovingDataRunable _movingData;
    private Thread _movingDataThread;


    public Elem_SpeedChart_Large(GridBoard parent, int[] pin) {
        super(parent, pin);

        // initProperty must run before initPath, which reads _width, _height, _iniTop and
        // _iniLeft.
        initProperty();
        initPath();

        _movingData = new MovingDataRunable();
        _movingDataThread = new Thread(_movingData);
        _movingDataThread.start();
    }

    private void initProperty() {
        _width = _parent._unitPixel * ELEM_WIDTH;
        _height = _parent._unitPixel * ELEM_HEIGHT;
        // Pixel origin is the margin plus pin cells; with unit 50, pin {2,1} and zero margins,
        // left is 100 and top is 50.
        _iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
        _iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
    }

    private void initPath() {
        Typeface font = _parent._defaultFont;

        _textPath = new Path();
        // Horizontal text baseline one unit below the top edge, across the full width.
        _textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
        _textPath.lineTo(_iniLeft + _parent._unitPixel * ELEM_WIDTH, _iniTop + _parent._unitPixel);

        _movingDataPath = new Path();
        _decorationPath = new Path();
        _decorationPath.addRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height, Path.Direction.CCW);

        _alertPath = new Path();
        // The alert line's height is fixed here from the preference read at construction, so a
        // later preference change does not move it.
        _alertPath.moveTo(_iniLeft, _iniTop + _height - (_parent._settings.getPREF_ALERT_SPEED() / MAX_VALUE) * _height);
        _alertPath.lineTo(_iniLeft + _width, _iniTop + _height - (_parent._settings.getPREF_ALERT_SPEED() / MAX_VALUE) * _height);

        _maxValuePath = new Path();

        _textPaint = new Paint();
        _textPaint.setAntiAlias(true);
        _textPaint.setColor(GridBoard.GLOBAL_COLOR);
        _textPaint.setLinearText(true);
        _textPaint.setTextAlign(Align.LEFT);
        _textPaint.setTypeface(font);
        _textPaint.setAlpha(100);// 0~255

        _textPaint.setTextSize(_parent._unitPixel / 2);

        _movingDataPaint = new Paint();
        _movingDataPaint.setStyle(Style.FILL);
        _movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
        _movingDataPaint.setAlpha(200);
        _movingDataPaint.setAntiAlias(true);

        _linePaint = new Paint();
        _linePaint.setAntiAlias(true);
        _linePaint.setStyle(Style.STROKE);
        _linePaint.setStrokeWidth(_parent._unitPixel / 32);
        _linePaint.setColor(GridBoard.GLOBAL_COLOR);

        _alartPaint = new Paint();
        _alartPaint.setAntiAlias(true);
        _alartPaint.setStyle(Style.STROKE);
        _alartPaint.setStrokeWidth(_parent._unitPixel / 32);
        _alartPaint.setColor(GridBoard.SECONDARY_COLOR);

    }

    private void genMovingDataPath() {
        int index = _idxHead - 1;
        // Integer step plus one; with width 400, 400 / 49 = 8, so the step is 9 and the 49 steps
        // span 441 px, and the oldest points land left of the chart where the clip hides them.
        int space = (_width / (DATA_COUNT - 1)) + 1;
        // Wraps the newest-sample index when the head is at slot 0.
        if (index < 0) {
            index = DATA_COUNT - 1;
        }

        // Seeds the running maximum with the newest sample before the backward walk compares the
        // others.
        _maxSpeed = dataArray[index];
        _movingDataPath.reset();
        // The newest sample sits on the right edge; y is measured up from the bottom, so speed 0
        // is the bottom edge.
        _movingDataPath.moveTo(_iniLeft + _width, _iniTop + _height - (_height * (dataArray[index] / MAX_VALUE)));
        for (int i = 0; i < DATA_COUNT - 1; i++) {
            // Walks backward through the ring, wrapping from 0 to 49, so each of the 50 slots is
            // visited once.
            --index;
            if (index < 0) {
                index = DATA_COUNT - 1;
            }
            if (dataArray[index] > _maxSpeed) _maxSpeed = dataArray[index];
            _movingDataPath.lineTo(_iniLeft + _width - ((i + 1) * space), _iniTop + _height - ((_height * dataArray[index]) / MAX_VALUE));
        }
        // Drops to the bottom-left, then the bottom-right, and closes, so the curve fills down to
        // the baseline as a solid area.
        _movingDataPath.lineTo(_iniLeft, _iniTop + _height);
        _movingDataPath.lineTo(_iniLeft + _width, _iniTop + _height);
        _movingDataPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        genMovingDataPath();
        // Clipping hides points outside the chart rectangle, such as speeds above 160 or the
        // oldest points past the left edge.
        canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
        // Fill colour depends only on the live speed, not on the stored samples.
        if (_curSpeed > _parent._settings.getPREF_ALERT_SPEED()) // 超速
        {
            _movingDataPaint.setColor(GridBoard.SECONDARY_COLOR);
        } else {
            _movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
        }
        canvas.drawPath(_movingDataPath, _movingDataPaint);
        canvas.drawPath(_alertPath, _alartPaint);

        _maxValuePath.reset();
        // Horizontal marker at the current speed, rebuilt every frame.
        _maxValuePath.moveTo(_iniLeft, (_iniTop + _height - (_curSpeed / MAX_VALUE) * _height));
        _maxValuePath.lineTo(_iniLeft + _width, (_iniTop + _height - (_curSpeed / MAX_VALUE) * _height));
        canvas.drawPath(_maxValuePath, _linePaint);

        canvas.drawTextOnPath("speed chart", _textPath, 0, 0, _textPaint);
        // Schedules the next draw at once, so the chart keeps redrawing and new samples from the
        // thread show up without any other trigger.
        invalidate();
    }

    @Override
    public void onLocationChange(Location location) {
        if (location.getProvider().equals("gps") && location.getSpeed() != 0) {
            // Converts m/s to km/h; 15 m/s becomes 15 / 1000 * 3600 = 54 km/h.
            _curSpeed = location.getSpeed() / 1000 * 3600;
        }
        // When the GPS speed is zero, speed is instead computed from this fix and the previous
        // one, if a previous one exists.
        if (location.getProvider().equals("gps") && location.getSpeed() == 0 && _preLocation != null) {
            float speed = Utility.caculateSpeed(location, _preLocation);
            _curSpeed = speed / 1000 * 3600;
        }

        // Stored for every provider, so the next zero-speed GPS fix is compared with the latest
        // location of any kind.
        _preLocation = location;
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
    public void onGlobalColorChange(int color, int sndColor) {
        _textPaint.setColor(color);
        _movingDataPaint.setColor(color);
        _linePaint.setColor(color);
        _alartPaint.setColor(sndColor);

        // setColor also replaces the alpha, so the text's faint alpha is set again afterwards.
        _textPaint.setAlpha(100);
        invalidate();

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void setELEM_PIN(int[] pin) {

    }

    @Override
    public void onSpeedUnitChange(int speedUnit) {

    }

    @Override
    public void onPause() {
        if (_movingDataThread != null) {
            // Interrupting breaks the sleep in run, which returns; nulling the field lets onResume
            // start a fresh thread.
            _movingDataThread.interrupt();
            _movingDataThread = null;
        }
    }

    @Override
    public void onResume() {
        if (_movingDataThread == null) {
            // Reuses the same runnable, so the buffer and head index continue where they stopped.
            _movingDataThread = new Thread(_movingData);
            _movingDataThread.start();
        }
    }


    public static final String SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED = "SAVEDSTATE_SPEEDCHART_CURSPEED";
    public static final String SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD = "SAVEDSTATE_SPEEDCHART_IDXHEAD";
    public static final String SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY = "SAVEDSTATE_SPEEDCHART_DATAARRAY";
    public static final String SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION = "SAVEDSTATE_SPEEDCHART_PRELOCATION";

    @Override
    public void onInstanceSave(Bundle savedStates) {
        savedStates.putFloat(SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED, _curSpeed);
        savedStates.putInt(SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD, _idxHead);
        // The array and the head index are saved together so the ring order stays consistent on
        // restore.
        savedStates.putFloatArray(SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY, dataArray);
        if (_preLocation != null) {
            savedStates.putParcelable(SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION, _preLocation);
        }
    }

    @Override
    public void onInstanceRestore(Bundle savedStates) {
        // Each value is restored only if its key is present, so a partial bundle leaves the other
        // fields unchanged.
        if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED))
            _curSpeed = savedStates.getFloat(SAVEDSTATE_SPEEDCHARTLARGE_CURSPEED);
        if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD))
            _idxHead = savedStates.getInt(SAVEDSTATE_SPEEDCHARTLARGE_IDXHEAD);
        if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION))
            _preLocation = savedStates.getParcelable(SAVEDSTATE_SPEEDCHARTLARGE_PRELOCATION);
        if (savedStates.containsKey(SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY))
            dataArray = savedStates.getFloatArray(SAVEDSTATE_SPEEDCHARTLARGE_DATAARRAY);

        // Paints are reset from GridBoard's static colours rather than taken from the bundle.
        _textPaint.setColor(GridBoard.GLOBAL_COLOR);
        _movingDataPaint.setColor(GridBoard.GLOBAL_COLOR);
        _linePaint.setColor(GridBoard.GLOBAL_COLOR);
        _alartPaint.setColor(GridBoard.SECONDARY_COLOR);
        _textPaint.setAlpha(100);
    }


    private class MovingDataRunable implements Runnable {
        private final int INTERVAL = 2000;

        public MovingDataRunable() {
            // Clears the buffer when the runnable is built, so a new chart starts flat at the
            // bottom edge.
            for (int i = 0; i < DATA_COUNT; i++) {
                dataArray[i] = 0;
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Sleeps before each sample, so the first sample is taken two seconds after
                    // the thread starts.
                    Thread.sleep(INTERVAL);
                    dataArray[_idxHead] = _curSpeed;
                    ++_idxHead;
                    // Wraps the head after slot 49 back to 0, overwriting the oldest sample.
                    if (_idxHead >= DATA_COUNT) _idxHead = 0;
                } catch (InterruptedException e) {
                    // An interrupt from onPause ends the loop.
                    return; // paused
                }
            }
        }
    }

    /**
     * Draw shadow of speedPart
     *
     * @param canvas
     * @param uniPixel
     * @param iniLeft
     * @param iniTop
     * @param pin
     * @param context
     */
    public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft, int iniTop, int[] pin, Context context) {
        // Preview-only locals: 100 samples and a head of 0, so the newest sample is slot 99 at the
        // right edge.
        int MAX_VALUE = 160;
        int DATA_COUNT = 100;
        int _idxHead = 0;

        iniLeft += pin[0] * uniPixel;
        iniTop += pin[1] * uniPixel;
        int width = ELEM_WIDTH * uniPixel;
        int height = ELEM_HEIGHT * uniPixel;

        float dataArray[] = new float[DATA_COUNT];
        Typeface font;
        Paint _movingDataPaint, _textPaint, _linePaint, _alartPaint;
        Path _movingDataPath, _decorationPath, _alertPath, _textPath, _maxValuePath;


        try {
            // Falls back to the default typeface if the font asset cannot be loaded.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
        } catch (Exception e) {
            font = Typeface.DEFAULT;
        }
        _textPath = new Path();
        _textPath.moveTo(iniLeft, uniPixel / 2 + iniTop);
        _textPath.lineTo(ELEM_WIDTH * uniPixel + iniLeft, uniPixel / 2 + iniTop);

        _movingDataPath = new Path();
        _decorationPath = new Path();
        _decorationPath.addRect(iniLeft, iniTop, iniLeft + width, iniTop + height, Path.Direction.CCW);

        _alertPath = new Path();
        // 0 / MAX_VALUE is integer zero, so the alert line lies on the bottom edge.
        _alertPath.moveTo(iniLeft, iniTop + height - (0 / MAX_VALUE) * height);
        _alertPath.lineTo(iniLeft + width, iniTop + height - (0 / MAX_VALUE) * height);

        _maxValuePath = new Path();

        _textPaint = new Paint();
        _textPaint.setAntiAlias(true);
        _textPaint.setColor(Color.CYAN);
        _textPaint.setLinearText(true);
        _textPaint.setTextAlign(Align.LEFT);
        _textPaint.setTypeface(font);
        _textPaint.setTextSize(uniPixel / 2);

        _movingDataPaint = new Paint();
        _movingDataPaint.setStyle(Style.FILL);
        _movingDataPaint.setColor(Color.CYAN);
        _movingDataPaint.setAlpha(200);
        _movingDataPaint.setAntiAlias(true);

        _linePaint = new Paint();
        _linePaint.setAntiAlias(true);
        _linePaint.setStyle(Style.STROKE);
        _linePaint.setStrokeWidth(uniPixel / 32);
        _linePaint.setColor(Color.CYAN);

        _alartPaint = new Paint();
        _alartPaint.setAntiAlias(true);
        _alartPaint.setStyle(Style.STROKE);
        _alartPaint.setStrokeWidth(uniPixel / 32);
        _alartPaint.setColor(Color.RED);

        // fill data
        int iniValue = 60;
        // Builds a fixed profile: slots 0 to 19 hold 60, slots 20 to 49 fall by 1 to 31, slots 50
        // to 79 rise from 30 to 59, and slots 80 to 99 fall by 2 from 60 to 22.
        for (int i = 0; i < DATA_COUNT; i++) {
            if (i < DATA_COUNT * 0.2) {
                dataArray[i] = iniValue;
            }
            if (i >= DATA_COUNT * 0.2 && i < DATA_COUNT * 0.5) {
                dataArray[i] = iniValue;
                // Truncating 59.3 gives 59, so each step subtracts exactly 1.
                iniValue = (int) (iniValue - 0.7);
            }
            if (i >= DATA_COUNT * 0.5 && i < DATA_COUNT * 0.8) {
                dataArray[i] = iniValue;
                // Truncating 31.3 gives 31, so each step adds exactly 1.
                iniValue = (int) (iniValue + 1.3);
            }
            if (i >= DATA_COUNT * 0.8) {
                dataArray[i] = iniValue;
                iniValue -= 2;
            }
        }

        int index = _idxHead - 1;
        // Same spacing rule as genMovingDataPath, but divided by 99 gaps for the 100 samples.
        int space = (width / (DATA_COUNT - 1)) + 1;
        if (index < 0) {
            index = DATA_COUNT - 1;
        }

        _movingDataPath.reset();
        _movingDataPath.moveTo(iniLeft + width, iniTop + height - (height * (dataArray[index] / MAX_VALUE)));
        for (int i = 0; i < DATA_COUNT - 1; i++) {
            --index;
            if (index < 0) {
                index = DATA_COUNT - 1;
            }
            _movingDataPath.lineTo(iniLeft + width - ((i + 1) * space), iniTop + height - ((height * dataArray[index]) / MAX_VALUE));
        }
        _movingDataPath.lineTo(iniLeft, iniTop + height);
        _movingDataPath.lineTo(iniLeft + width, iniTop + height);
        _movingDataPath.close();
        // save and restore keep the clip from leaking onto whatever the caller draws on this
        // canvas afterwards.
        canvas.save();
        canvas.clipRect(iniLeft, iniTop, iniLeft + width, iniTop + height);

        canvas.drawPath(_movingDataPath, _movingDataPaint);
        canvas.drawPath(_decorationPath, _linePaint);

        _maxValuePath.reset();
        // The marker also uses zero, so it too is drawn along the bottom edge.
        _maxValuePath.moveTo(iniLeft, (iniTop + height - (0 / MAX_VALUE) * height));
        _maxValuePath.lineTo(iniLeft + width, (iniTop + height - (0 / MAX_VALUE) * height));
        canvas.drawPath(_maxValuePath, _linePaint);

        canvas.drawPath(_alertPath, _alartPaint);
        canvas.drawTextOnPath("speed chart", _textPath, 0, 0, _textPaint);

        _maxValuePath.reset();
        _maxValuePath.moveTo(iniLeft, (iniTop + height - (0 / MAX_VALUE) * height));
        _maxValuePath.lineTo(iniLeft + width, (iniTop + height - (0 / MAX_VALUE) * height));
        canvas.drawPath(_maxValuePath, _linePaint);
        canvas.restore();
    }

    @Override
    public void onIsGPSFix(GpsStatus status, boolean isFix) {

    }


}
