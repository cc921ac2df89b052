/*
 * Keeps a running total of the distance between GPS fixes and draws it as a small title over a
 * larger value on a 4 by 2 grid cell. onLocationChange adds the straight-line distance from the
 * stored point to each new GPS fix. onDraw picks meters, yards, kilometers or miles from the size
 * of the total and the board's unit. onInstanceSave and onInstanceRestore carry the total and the
 * last point through a Bundle, so counting resumes where it stopped. drawShadow renders a sample
 * of the layout without an instance.
 */
package idv.xunqun.navier.parts;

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
import android.location.LocationManager;
import android.os.Bundle;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.Latlng;

public class Elem_TotalDistance extends Parts {
    public static final boolean ELEM_ISNAVPART = false;
    public static final int ELEM_PART = 30;
    public static final String UNIT_MPH = "Mph";
    public static final String UNIT_KMH = "Km/h";
    public static String ELEM_NAME = "Distance";
    public static final int ELEM_THUMBNAIL = R.drawable.part_totaldistance;

    /**
     * Last GPS point, used as the start of the next leg; null until the first fix, so that fix
     * adds nothing.
     */
    private Latlng _curLocation = null;

    /**
     * Keys used by both onInstanceSave and onInstanceRestore; both sides must use the same
     * constants.
     */
    public static final String SAVEDSTATE_TOTALDISTANCE_PRELAT = "STATEDSTATE_TOTALDISTANCE_PRELAT";
    public static final String SAVEDSTATE_TOTALDISTANCE_PRELNG = "STATEDSTATE_TOTALDISTANCE_PRELNG";
    public static final String SAVEDSTATE_TOTALDISTANCE_DISTANCE = "STATEDSTATE_TOTALDISTANCE_DISTANCE";

    // total distance in km
    private double _distance = 0;
    private PreferencesHandler _settings;

    private int _centerX;

    private int _centerY;

    public int _height;

    public int _iniLeft;

    public int _iniTop;

    public int _width;

    public static final int ELEM_HEIGHT = 2;

    public static final int ELEM_WIDTH = 4;

    private Paint _textPaint;

    private Path _textPath;

    private Paint _digiPaint;

    private Path _digiPath;

    private int _wordspace;

    /**
     * initProperty runs first because initPath places both baselines from _iniLeft and _iniTop.
     */
    public Elem_TotalDistance(GridBoard parent, int[] pin) {
        super(parent, pin);

        initProperty();
        initPath();

    }

    private void initProperty() {
        // Grid to pixels: at _unitPixel 40 with pin {1, 5} and margins 10 and 20, the cell is 160
        // by 80 pixels and starts at (50, 220).
        _width = ELEM_WIDTH * _parent._unitPixel;
        _height = ELEM_HEIGHT * _parent._unitPixel;
        _iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
                * _parent._unitPixel;
        _iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
                * _parent._unitPixel;

        _centerX = _iniLeft + _width / 2;
        _centerY = _iniTop + _height / 2;

        _settings = new PreferencesHandler(((GridBoard) _parent)._context);

    }

    private void initPath() {

        Typeface font = _parent._defaultFont;

        // The title baseline sits one unit below the top and the value baseline on the bottom
        // edge, and both span the full 4-unit width.
        _textPath = new Path();
        _textPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel);
        _textPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop
                + _parent._unitPixel);

        _textPaint = new Paint();
        _textPaint.setColor(GridBoard.GLOBAL_COLOR);
        _textPaint.setLinearText(true);
        _textPaint.setTextAlign(Align.LEFT);
        // The title is drawn at alpha 100 out of 255, so it stays dimmer than the value.
        _textPaint.setAlpha(100);
        _textPaint.setTypeface(font);
        _textPaint.setTextSize(_parent._unitPixel / 2);

        _digiPath = new Path();
        _digiPath.moveTo(_iniLeft, _iniTop + _parent._unitPixel * 2);
        _digiPath.lineTo(_iniLeft + _parent._unitPixel * 4, _iniTop
                + _parent._unitPixel * 2);

        _digiPaint = new Paint();
        _digiPaint.setColor(GridBoard.GLOBAL_COLOR);
        _digiPaint.setLinearText(true);
        _digiPaint.setTextAlign(Align.LEFT);
        _digiPaint.setTypeface(font);
        // The value is 1.5 units tall, three times the half-unit title.
        _digiPaint.setTextSize((float) (1.5 * _parent._unitPixel));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String digiText = "";
        String titleText = "distance ";
        // Unit 1 is metric and any other unit is imperial. Below 1 km the total shows as whole
        // meters or yards: 0.4567 km gives "457 m", or 456.7 * 1.09361 rounds to "499 y". From 1
        // km up it shows one decimal: 10 km gives "10.0 km" or "6.2 ml".
        if (_distance < 1) {
            if (_parent.GLOBAL_SPEEDUNIT == 1) {
                titleText += "(meter)";
                digiText = String.format("%.0f", _distance * 1000) + " m";
            } else {
                titleText += "(yard)";
                digiText = String.format("%.0f", _distance * 1000 * 1.09361)
                        + " y";
            }

        } else {
            if (_parent.GLOBAL_SPEEDUNIT == 1) {
                titleText += "(Km)";
                digiText = String.format("%.1f", _distance) + " km";
            } else {
                titleText += "(mile)";
                digiText = String.format("%.1f", _distance * 0.621371192)
                        + " ml";
            }
        }

        canvas.drawTextOnPath(titleText, _textPath, 0, 0, _textPaint);
        canvas.drawTextOnPath(digiText, _digiPath, 0, 0, _digiPaint);
        // Asks for the next draw at once, so a growing total appears with no other trigger.
        invalidate();
    }

    @Override
    public void onLocationChange(Location location) {
        Latlng curLoc;
        // Only GPS fixes count; fixes from other providers neither add distance nor move the
        // stored point.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            curLoc = new Latlng(location.getLatitude(), location.getLongitude());
            if (_curLocation != null) {
                float[] result = new float[1];
                // distanceBetween writes the distance in meters to result[0]. Dividing by 1000
                // adds kilometers, so a 250 m leg adds 0.25.
                Location.distanceBetween(_curLocation.getLat(),
                        _curLocation.getLng(), curLoc.getLat(),
                        curLoc.getLng(), result);
                _distance += result[0] / 1000f;

            }
            // The new fix becomes the start of the next leg, so the total is a sum of straight
            // lines between successive fixes.
            _curLocation = curLoc;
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
    public void onSensorChange(float[] orientation) {
        
    }

    @Override
    public void onGlobalColorChange(int color, int sndColor) {
        // setColor replaces the alpha with the color's own, so the title's alpha of 100 is set
        // again afterwards; the value keeps the color's alpha.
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
    public void setELEM_PIN(int[] pin) {
        
    }

    /**
     * Draws a cyan preview of the layout at the given pin with a fixed sample value. iniLeft and
     * iniTop are the margins, and the pin offset is added to each coordinate.
     */
    public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft,
            int iniTop, int[] pin, Context context) {

        Typeface font;
        try {
            // A failed font load falls back to Typeface.DEFAULT.
            font = Typeface.createFromAsset(context.getAssets(),
                    "fonts/SquadaOne-Regular.ttf");
        } catch (Exception e) {
            font = Typeface.DEFAULT;
        }

        Path textPath = new Path();
        textPath.moveTo(iniLeft + pin[0] * unitPixel, iniTop + unitPixel + pin[1] * unitPixel);
        textPath.lineTo(iniLeft + 4 * unitPixel + pin[0] * unitPixel,
                iniTop + unitPixel + pin[1] * unitPixel);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.CYAN);
        textPaint.setLinearText(true);
        textPaint.setTextAlign(Align.LEFT);
        textPaint.setTypeface(font);
        textPaint.setTextSize(unitPixel / 2);
        textPaint.setAlpha(100);

        Path digiPath = new Path();
        digiPath.moveTo(iniLeft + pin[0] * unitPixel, iniTop + ELEM_HEIGHT * unitPixel + pin[1] * unitPixel);
        digiPath.lineTo(iniLeft + 4 * unitPixel + pin[0] * unitPixel, iniTop + ELEM_HEIGHT * unitPixel + pin[1] * unitPixel);

        Paint digiPaint = new Paint();
        digiPaint.setColor(Color.CYAN);
        digiPaint.setLinearText(true);
        digiPaint.setTextAlign(Align.LEFT);
        digiPaint.setTypeface(font);
        // The sample value uses a text size of one unit, smaller than the 1.5 units of a live
        // instance.
        digiPaint.setTextSize( unitPixel);

        canvas.save();

        canvas.drawTextOnPath("distance ", textPath, 0, 0, textPaint);
        // "%03.1f" of 2.3 gives "2.3", which already fills the width of 3, so the sample reads
        // "2.3 km".
        canvas.drawTextOnPath(String.format("%03.1f", Math.abs(2.3)) + " km",
                digiPath, 0, 0, digiPaint);

        canvas.restore();

    }

    @Override
    public void onInstanceSave(Bundle savedStates) {
        // The total is always saved; the last point is saved only once a GPS fix has been seen.
        savedStates.putDouble(SAVEDSTATE_TOTALDISTANCE_DISTANCE, _distance);
        if (_curLocation != null) {
            double lat, lng;
            lat = _curLocation.getLat();
            lng = _curLocation.getLng();
            savedStates.putDouble(SAVEDSTATE_TOTALDISTANCE_PRELAT, lat);
            savedStates.putDouble(SAVEDSTATE_TOTALDISTANCE_PRELNG, lng);
        }
    }

    @Override
    public void onInstanceRestore(Bundle savedStates) {
        if (savedStates.containsKey(SAVEDSTATE_TOTALDISTANCE_DISTANCE)) {
            _distance = savedStates.getDouble(SAVEDSTATE_TOTALDISTANCE_DISTANCE);

        }
        // The point is restored only when both coordinates are present, so the next GPS fix
        // measures its leg from where counting stopped instead of starting fresh.
        if (savedStates.containsKey(SAVEDSTATE_TOTALDISTANCE_PRELAT) && savedStates.containsKey(SAVEDSTATE_TOTALDISTANCE_PRELNG)) {
            double lat, lng;
            lat = savedStates.getDouble(SAVEDSTATE_TOTALDISTANCE_PRELAT);
            lng = savedStates.getDouble(SAVEDSTATE_TOTALDISTANCE_PRELNG);
            
            _curLocation = new Latlng(lat, lng);
        }
    }


    @Override
    public void setName(String string) {
        // ELEM_NAME is static, so this renames the class for every instance.
        ELEM_NAME = string;
    }

    @Override
    public void onIsGPSFix(GpsStatus status, boolean isFix) {
        
    }

}
