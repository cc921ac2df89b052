/*
 * Renders a navigation route as a moving map inside a square block of the parent grid board,
 * centred on the current position. onDirectionReplan starts a background task that turns the
 * route's legs, steps and polyline points into one pixel Path; the origin is the route's first
 * point. When the task finishes, onDraw starts drawing the route with its transforms. Location
 * fixes move the displayed position and set a speed-based zoom target, both eased by
 * CountDownTimers. Compass readings and road-angle callbacks set the rotation, and a background
 * thread eases the road angle. The timers, that thread and the UI thread share plain fields.
 */
package idv.xunqun.navier.v2.parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import idv.xunqun.navier.NavigationManager;
import idv.xunqun.navier.R;
import idv.xunqun.navier.StreetMapRequester;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.RoutePlan;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.DirectionLeg;
import idv.xunqun.navier.v2.content.DirectionRoute;
import idv.xunqun.navier.content.DirectionStep;

import java.util.ArrayList;

/**
 * Every coordinate this part draws with is an absolute screen pixel worked out from the pin and
 * the parent's unit size and margins. The static paths are built once, and each frame changes only
 * the canvas transform.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Elem_Route extends NaviParts {
    
    // Will validate location, true: ready to use. false:unevilable,grey out the route
    private boolean _ready = false;
    private long _lastGPStimeStamp = 0;
    
    /**
     * The constructor sets this by casting the GridBoard. It supplies the unit size, the screen
     * margins, the lock-road setting and the navigation manager used for the alarm distance.
     */
    NavigationGridBoard _parent;
    private NavigationManager _NavManager;
    
    private ArrayList _routeList = new ArrayList();
    /**
     * Latest raw fix, null until the first onLocationChange. The declination correction, the
     * heading pointer, the accuracy circle and the alarm radius read it.
     */
    private Location _location;
    
    /**
     * Compass azimuth in degrees. Declination is added once a fix exists, and getHeading negates
     * the result before it is used as a canvas rotation.
     */
    private float _compassValues = 0;
    
    // map scale: degrees of latitude spanning the element width
    public static final float ZOOMIN_MAP_SCALE_RATE =0.005f;
    public static final float NORMAL_MAP_SCALE_RATE =0.01f;
    public static final float ZOOMOUT_MAP_SCALE_RATE =0.05f;
   
    /**
     * Index that picks one of the three rate constants in latlng2Map and distance2Map. _mapscale
     * is private and is only ever set to NORMAL, so with a 400 px width every conversion uses
     * 400/0.01 = 40000 px per degree.
     */
    public static final int ZOOMIN_MAP_SCALE = 0;
    public static final int NORMAL_MAP_SCALE = 1;
    public static final int ZOOMOUT_MAP_SCALE = 2;
    private int _mapscale = NORMAL_MAP_SCALE;
    
    
    public static final int ELEM_PART = 200;
    public static final boolean ELEM_ISNAVPART = true;
    
    /**
     * Size in grid units. initProperty and drawShadow multiply it by the unit pixel size, so a 50
     * px unit gives a 400 px square.
     */
    public static final int ELEM_HEIGHT = 8;
    public static final int ELEM_WIDTH = 8;
    public static final int ELEM_THUMBNAIL = R.drawable.part_direction_route;
    /**
     * Static and not final, so setName on any instance renames every instance.
     */
    public static String ELEM_NAME = "Direction Route";
    
    /**
     * Becomes true only in InitRoutePathTask.onPostExecute. It gates all drawing in onDraw and the
     * _ready update in onLocationChange.
     */
    private boolean _isRouteInit = false;
       
    // Drawing property
    int _pointAniSize;
    public int _height,_width,_iniTop,_iniLeft;
    private int _scaningBarWidth;
    /**
     * The pointer and the route anchor sit a quarter of the width below this centre, which leaves
     * more of the route visible ahead.
     */
    private int _centerX,_centerY;
    
    private Paint _osmPaint;
    private Paint _routePaint;
    private Paint _loadingAniPaint;
    private Paint _loadingTextPaint;
    private Paint _turnPaint;
    private Paint _viewdirectionPaint;
    private Paint _pointerAniPaint;
    private Path _routePath;
    private Path _turnPath;
    private Path _loadingText;
    private Path _loadingAniPath;
    private Path _viewdirectionPath;
    private Path _pointerAniPath;
    
    // Accuracy_Range drawing property
    private Paint _accurcyRangePaint;
    private Path _accurcyRangePath;
    
    // Current Location & Direction property
    private Paint _pointerPaint;
    private Path _pointerPath;
    private Path _headPath; 
    
    /**
     * Displayed position, which glides toward _curLocation over 700 ms after each fix. drawRoute
     * centres the map on it.
     */
    private Latlng _preLocation;
    private Latlng _curLocation;
    /**
     * Previous raw Location, used for the speed fallback. It differs from the interpolated
     * _preLocation only by letter case.
     */
    private Location _prelocation;
    /**
     * Speed in metres per second as Location.getSpeed reports it, or from Utility.caculateSpeed.
     * onLocationChange multiplies it by 3.6, so 10 m/s becomes 36 km/h.
     */
    private float _speed;
    /**
     * Last scale target chosen. It changes at once, while _scaleAnimate carries the value actually
     * drawn and ramps toward it.
     */
    private float _curSpeedScale = 1;
    private float _scaleAnimate=1;
    /**
     * Per-tick latitude and longitude increments read by the interpolation timer. Each new fix
     * overwrites them.
     */
    double stepLng,stepLat;
    float stepSpeed;
    float stepPointer;
    private CountDownTimer _loadingAniTimer,_pointAniTimer;
    /**
     * Current x of the scanning bar's centre line, moved by _loadingAniTimer.
     */
    private int _loadingAniTimer_loc;
    private boolean _loadingAniForward = true;
    /**
     * Dash phase for the turn markers. drawRoute increments it every frame so the dashes crawl.
     */
    private int _phase;
    private Matrix mMatrix;
    
    private Camera _camera;
    private boolean _isArrived;
    private PathEffect _accurcyRangeEffect = new PathEffect();
    /**
     * Set by onDirectionReplan. drawRoute reaches turnPathRegen only after _isRouteInit, and
     * _isRouteInit is set only after a plan has been stored, so the plan is non-null there.
     */
    private DirectionRoute _directionPlan;
    /**
     * Map origin: the first polyline point of the route's first step. latlng2Map maps it to pixel
     * (0,0).
     */
    private Latlng _initPos;
    /**
     * turnPathRegen compares this with the freshly computed alarm radius; a different value, or a
     * forced call, rebuilds the turn markers.
     */
    private double _turnAlertDistance;
    


    // Constructor
    public Elem_Route(GridBoard parent,int[] pin) {
        // The order matters: initProperty sets width and centre, initPath builds paths from them
        // and sets the bar width, and startLoadingAnimation needs both.
        super(parent,pin);
        this._parent = (NavigationGridBoard)parent;
        // Must be assigned before initProperty, which reads the pin's column and row.
        this.ELEM_PIN = pin;
       
        initProperty();
        initPath();
        startLoadingAnimation();

        // Pivots view-level transforms on the element's centre, not on the view's own origin.
        setPivotX(_centerX);
        setPivotY(_centerY);

    }
   
    
    /**
     * Draws the route, the accuracy circle and then the pointer, so the pointer lands on top. The
     * alpha set afterwards applies from the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
                
        if(_isRouteInit) {
            drawRoute(canvas);
            drawAccuracyRange(canvas);
            drawDecoration(canvas);
        }
        
        if(_ready) {

            // 255 is full opacity for a usable fix. 70 greys the route and turn markers when
            // isLocationOK rejects the fix.
            _routePaint.setAlpha(255);
            _turnPaint.setAlpha(255);

        } else {
            _routePaint.setAlpha(70);
            _turnPaint.setAlpha(70);
        }

        // Requests the next frame straight away, so the view redraws continuously. This keeps the
        // dash phase and the eased values moving on screen.
        invalidate();

    }
    
    /**
     * Clearing the volatile flag ends the road-angle loop after its current sleep. Nulling the
     * thread lets onResume start a new one. Any exception is swallowed.
     */
    @Override
    public void onPause() {
        try {
            _doRoadAngleAnimate = false;
            _roadAngleAnimThread = null;
            _loadingAniTimer.cancel();
            _stopMapRetreiving = true;
        } catch(Exception e) {
            
        }
    }
    
    @Override
    public void onResume() {
        // The thread field starts null, so the first onResume starts the animator. Later resumes
        // start one only after onPause has cleared it.
        if(_roadAngleAnimThread == null) {
            _doRoadAngleAnimate = true;
            _roadAngleAnimThread = new Thread(new RoadAngleAnimate());
            _roadAngleAnimThread.start();
        }
        if(!_isRouteInit) {
            _loadingAniTimer.cancel(); // the constructor's run, if it still goes
            _loadingAniTimer.start();
        }
        
    }

    @Override
    public void onSpeedUnitChange(int Unit) {
        
    }

    /**
     * Before the route path exists, _ready keeps the false value set by startLoadingAnimation,
     * because the check below runs only once the route is initialised.
     */
    @Override
    public void onLocationChange(Location location) {
        
                
        _location = location;
        if(_isRouteInit) {
            if(isLocationOK(location)) {
                _ready = true;

            } else {

                _ready = false;

            }
        }

        // The first fix only seeds the displayed position. Each later fix moves it in time/delay =
        // 7 steps of 100 ms; for example, latitude 25.0000 to 25.0007 gives stepLat 0.0001.
        if (_preLocation != null) {
            final int delay = 100;
            long time = 700;
            
            _curLocation = new Latlng(location.getLatitude(),location.getLongitude());
            
            double diffLng = location.getLongitude() - _preLocation.getLng();
            double diffLat = location.getLatitude() - _preLocation.getLat();

            stepLng = diffLng/(time/delay);
            stepLat = diffLat/(time/delay);
            
            CountDownTimer t = new CountDownTimer(time, delay) {
                @Override
                public void onTick(long millisUntilFinished) {
                    _preLocation = new Latlng(_preLocation.getLat() + stepLat, _preLocation.getLng() + stepLng);
                }
                
                @Override
                public void onFinish() {
                    // Snaps to the exact fix, so any tick the timer skips leaves no lasting drift.
                    _preLocation = _curLocation;
                }
            };
            t.start();
            
            
            // Only GPS fixes change the zoom. With a reported speed, that speed is used;
            // 3600*(v/1000) converts m/s to km/h.
            if(location.getProvider().equals("gps") && location.getSpeed() != 0) {
                _speed = getSpeed(location,_prelocation);
                genSmoothSpeed(3600f*(_speed/1000f),time,delay);
            }
            
            // A GPS fix that reports zero speed gets its speed from the previous raw fix instead.
            // Without a previous fix the scale is left unchanged.
            if(location.getProvider().equals("gps") && location.getSpeed() == 0 && _prelocation != null) {
                _speed = Utility.caculateSpeed(location,_prelocation);
                genSmoothSpeed(3600f*(_speed/1000f),time,delay);
             }

             
        } else{
           _preLocation = new Latlng(location.getLatitude(),location.getLongitude());
        }

        // Stored last, so the next call's speed fallback sees this fix as the previous one.
        _prelocation = location;
      
        
    }
    
    
    // Drawing scale targets chosen by speed
    public static final float SLOW_SCALE = 2f;
    /**
     * drawAccuracyRange scales by the animated value around the pointer. drawRoute scales by 1, so
     * only the accuracy circle follows these values.
     */
    public static final float NORMAL_SCALE = 1f;
    public static final float RAPID_SCALE = 1f;
    
    /**
     * Caculate speed from location, if the location hasn't speed, an alternative calculator are provided.
     * @param currlocation
     * @param prelocation
     * @return speed
     */
    private float getSpeed(Location currlocation, Location prelocation) {
        // Falls back to a position-based speed when the fix reports zero. Zero speed with no
        // previous fix returns 0.
        float tempSpeed=0;
        if(currlocation.getSpeed() != 0) {
            tempSpeed = currlocation.getSpeed();
        } else if(prelocation != null) {
            tempSpeed =  Utility.caculateSpeed(currlocation, prelocation);
        }
        return tempSpeed;
    }
    
    /**
     * Shared with the timer's onFinish, so a later call changes the value that an earlier ramp
     * snaps to.
     */
    float _targetScale = 0;
    /**
     * Bands in km/h: above 70 gives RAPID, above 40 up to 70 gives NORMAL, and 40 or less gives
     * SLOW. At 36 km/h going from 1 to 2, the ramp adds (2-1)/7 ≈ 0.143 every 100 ms and ends
     * exactly at 2.
     */
    public void genSmoothSpeed(final float speed,long time, final long delay) {
       
        if(speed > 70) {
            _targetScale = RAPID_SCALE;
        } else if( 40 < speed  && speed <= 70){
            _targetScale = NORMAL_SCALE;
        } else{
            _targetScale = SLOW_SCALE;
        }
        

        if(_targetScale != _curSpeedScale) {
            
            stepSpeed = (_targetScale - _curSpeedScale)/(time/delay);
            // Updated before the ramp ends, so more fixes in the same band do not start another
            // ramp.
            _curSpeedScale = _targetScale;
            
            CountDownTimer t = new CountDownTimer(time, delay) {
                @Override
                public void onTick(long millisUntilFinished) {
                    _scaleAnimate += stepSpeed;
                }
                @Override
                public void onFinish() {
                    _scaleAnimate = _targetScale;
                }
            };
            t.start();
        }
       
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
    public void onSensorChange(float[] values) {
        // GeomagneticField takes latitude, longitude, altitude in metres and a time in
        // milliseconds. Its declination turns the magnetic azimuth into a true-north heading.
        // Without a fix the raw azimuth is used.
        if(_location != null) {
            GeomagneticField geomagneticField = new GeomagneticField(
                    (float) _location.getLatitude(),
                    (float) _location.getLongitude(),
                    (float) _location.getAltitude(),
                    System.currentTimeMillis());

            _compassValues = values[0] + geomagneticField.getDeclination();
            
        } else {
            _compassValues= values[0];
        }
    }

    @Override
    public void setELEM_PIN(int[] pin) {
        
    }
    
    
    
    
    // Private function
    
    private static void makeEffects(PathEffect e, float phase) {
        new DashPathEffect(new float[] { 10, 5, 5, 5 }, phase);
    }
    
    private boolean isLocationOK(Location location) {
        // GPS fixes are always accepted. Other providers pass only at 20 m accuracy or better, so
        // a network fix at 35 m greys the route.
        if(location.getProvider().equals("gps")) {
            return true;
        }
        if(location.getAccuracy() <= 20f) {
            return true;
        } else {
            return false;
        }
            
    }
    
  
    
    /**
     * Example with a 50 px unit, pin {2,3}, width margin 10 and height margin 20: width and height
     * are 400, left is 10+100=110, top is 20+150=170, and the centre is (310,370).
     */
    private void initProperty() {        
        _width = _parent._unitPixel * ELEM_WIDTH;
        _height = _parent._unitPixel * ELEM_HEIGHT;
        _iniTop = _parent._screenHeightMargin + this.ELEM_PIN[1] * _parent._unitPixel;
        _iniLeft = _parent._screenWidthMargin + this.ELEM_PIN[0] * _parent._unitPixel;
        _centerX = _iniLeft + _width/2;
        _centerY = _iniTop + _height/2; 
    }
    
    private void initPath() {
        // Route paint initialize
        _scaningBarWidth = _width/8;
        _loadingAniPath = new Path();
        _loadingAniPaint = new Paint();
        _loadingAniPaint.setAntiAlias(true);
        _loadingAniPaint.setColor((int) (NavigationGridBoard.GLOBAL_COLOR*0.5));
        _loadingAniPaint.setStyle(Style.STROKE);
        _loadingAniPaint.setStrokeWidth(_scaningBarWidth);
        
        
        
        _routePaint = new Paint();
        _turnPaint = new Paint();
        _osmPaint = new Paint();
        _routePaint.setAntiAlias(true);
        _routePaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
        _routePaint.setStrokeJoin(Paint.Join.ROUND);
        _routePaint.setStrokeMiter(10f);
        _routePaint.setStyle(Paint.Style.STROKE);
        _routePaint.setStrokeCap(Paint.Cap.ROUND);
        _routePaint.setStrokeWidth(18f);
        
        _osmPaint.setColor(Color.WHITE);
        _osmPaint.setStrokeJoin(Paint.Join.ROUND);
        _osmPaint.setStrokeMiter(2f);
        _osmPaint.setAlpha(50);
        _osmPaint.setAntiAlias(true);
        _osmPaint.setStyle(Paint.Style.STROKE);
        _osmPaint.setStrokeCap(Paint.Cap.ROUND);
        _osmPaint.setStrokeWidth(3f);
        
        _turnPaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
        _turnPaint.setStyle(Paint.Style.STROKE);
        _turnPaint.setStrokeWidth(3);
        _turnPaint.setAntiAlias(true);
        
        
        
        
        // Pointing path initialize
        _pointAniSize = _width/24;
        // With width 400, _pointAniSize is 16, so the pointer square is 16 px wide. It is centred
        // a quarter width (100 px) below the element centre.
        _pointerPath = new Path();
        _pointerPath.addRect(new RectF(_centerX - _pointAniSize/2, _centerY + (int)(_width*0.25) - _pointAniSize/2,  _centerX + _pointAniSize/2, _centerY + (int)(_width*0.25) + _pointAniSize/2), Path.Direction.CCW);
        
        _headPath = new Path();
        // A triangle 16 px wide whose tip is 32 px above the pointer spot.
        _headPath.moveTo(_centerX, _centerY + (int)(_width*0.25));
        _headPath.lineTo(_centerX - _pointAniSize/2, _centerY + (int)(_width*0.25));
        _headPath.lineTo(_centerX, _centerY + (int)(_width*0.25) - _pointAniSize*2);
        _headPath.lineTo(_centerX + _pointAniSize/2, _centerY + (int)(_width*0.25));
        _headPath.lineTo(_centerX, _centerY + (int)(_width*0.25));
        
        _pointerAniPath = new Path();
        // Integer division by a long: 16 gives a step of 1, and sizes under 10 give 0.
        stepPointer = _pointAniSize/10l;
        _pointAniSize *= 2;

        _pointAniTimer = new CountDownTimer(500, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each 50 ms tick shrinks the outline by stepPointer down to the base size, then
                // jumps back to double size. onFinish restarts the timer, so once started the
                // pulse loops.
                if(_pointAniSize > _width/24) {
                    _pointAniSize = (int) (_pointAniSize - stepPointer);
                } else {
                    _pointAniSize = (_width/24 * 2);
                }

             
                _pointerAniPath.reset();
                _pointerAniPath.addRect(new RectF(_centerX - _pointAniSize/2, _centerY + (int)(_width*0.25) - _pointAniSize/2,  _centerX + _pointAniSize/2, _centerY + (int)(_width*0.25) + _pointAniSize/2), Path.Direction.CCW);
            }
            
            @Override
            public void onFinish() {
                _pointAniTimer.start();
            }
        };
        
        _pointerPaint = new Paint();
        _pointerPaint.setAntiAlias(true);
        _pointerPaint.setStyle(Style.FILL);
        _pointerPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
        _pointerPaint.setStrokeWidth(3);
        
        _pointerAniPaint = new Paint();
        _pointerAniPaint.setAntiAlias(true);
        _pointerAniPaint.setStyle(Style.STROKE);
        _pointerAniPaint.setColor((int) (NavigationGridBoard.SECONDARY_COLOR*0.5));
        _pointerAniPaint.setStrokeWidth(3);
        
        // Accuracy range
        _accurcyRangePath = new Path();
        // Placeholder radius until getAccuracyRangePath rebuilds the circle from a fix.
        _accurcyRangePath.addCircle(_centerX, _centerY + (int)(_width*0.25), 20,Path.Direction.CCW);
        _accurcyRangePaint = new Paint();
        _accurcyRangePaint.setAntiAlias(true);
        _accurcyRangePaint.setStyle(Style.FILL_AND_STROKE);
        _accurcyRangePaint.setColor(Color.TRANSPARENT);
        _accurcyRangePaint.setStrokeWidth(2);
        _accurcyRangePaint.setAntiAlias(true);
        
        _viewdirectionPath = new Path();
        // Built after the doubling, so the bounding box extends ±64 px for width 400. The -30° to
        // 30° arc, joined back to the pointer spot and closed, forms a wedge facing the +x
        // direction.
        _viewdirectionPath.addArc(new RectF(_centerX - _pointAniSize *2, _centerY + (int)(_width*0.25) - _pointAniSize*2,  _centerX + _pointAniSize*2, _centerY + (int)(_width*0.25) + _pointAniSize*2), -30.0f, 60.0f);
        _viewdirectionPath.lineTo(_centerX, _centerY + (int)(_width*0.25));

        _viewdirectionPath.close();
        
        _viewdirectionPaint =new Paint();
        _viewdirectionPaint.setStyle(Style.STROKE);
        _viewdirectionPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
        _viewdirectionPaint.setAlpha(150);
        _viewdirectionPaint.setStrokeWidth(3);
        _viewdirectionPaint.setAntiAlias(true);
    }
    
    
    // Loading animation, restarted every time it finishes
    private void startLoadingAnimation() {
        
        _loadingAniTimer_loc = _iniLeft;
        // With width 400 the bar moves 3 px per 50 ms tick. Widths under 120 px give a step of 0
        // and a still bar.
        int step = _width / 120;
        _ready = false;
               
        _loadingAniTimer = new CountDownTimer(6000,50) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                
                // The bar turns back when its next step would push its half-width past the right
                // or left edge of the element.
                if(_loadingAniTimer_loc + _scaningBarWidth/2 + step  >= _iniLeft + _width) {
                    _loadingAniForward = false;
                }
                if(_loadingAniTimer_loc - _scaningBarWidth/2 - step  <= _iniLeft) {
                    _loadingAniForward = true;
                }
                
                if(_loadingAniForward) {
                    _loadingAniTimer_loc = _loadingAniTimer_loc + step ;

                } else {
                    _loadingAniTimer_loc = _loadingAniTimer_loc - step ;
                }
                

            }
            
            @Override
            public void onFinish() {
                // Restarting in onFinish keeps the 6 s timer looping until onPostExecute or
                // onPause cancels it.
                _loadingAniTimer.start();
            }
        };
        
        _loadingAniTimer.start();
    }
    
    // Default animation 
    private void drawLoadingAnimation(Canvas canvas) {
        // A full-height vertical segment at the timer's x. The paint's stroke width of
        // _scaningBarWidth makes it a bar.
        canvas.save();
        _loadingAniPath.reset();
        _loadingAniPath.moveTo(_loadingAniTimer_loc, _iniTop);
        _loadingAniPath.lineTo(_loadingAniTimer_loc,  _iniTop + _height);
        
        canvas.drawPath(_loadingAniPath, _loadingAniPaint);
        canvas.restore();
            
    }
    
    
    private void drawRoute(Canvas canvas) {
        if(_preLocation != null) {    
            
            // Rebuilds the turn markers for the plan's current leg and step before each frame
            // draws.
            turnPathRegen(false);

            canvas.save();

            getScale();

            // Clipping before the translate keeps the clip in screen coordinates, so the route
            // never draws outside the element.
            canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height, Region.Op.INTERSECT);

            Point temp = latlng2Map(_preLocation);
            
            // Moves the displayed position onto the pointer spot. For example, map point (120,-80)
            // with centre (310,370) and width 400 translates by (190,550) and lands at (310,470).
            canvas.translate(_centerX - temp.x , (float) (_centerY + 0.25 * _width - temp.y));
            
            canvas.scale(1,1,temp.x,temp.y);
            
            
            // In lock-road mode the map turns by the eased road angle. Otherwise it turns by the
            // negated compass heading. Both rotations pivot on the pointer spot.
            if(_parent._settings.getPREF_LOCK_ROAD()) {
                canvas.rotate((float)-_roadAngle, temp.x, temp.y);
                    
            } else {
                canvas.rotate(getHeading(), temp.x, temp.y);
            }
            
            
            
            // A new 30-on, 5-off dash each frame with a rising phase makes the turn circles appear
            // to rotate.
            _turnPaint.setPathEffect(new DashPathEffect(new float[] { 30,5,30,5 },_phase));
            _phase++;
            
            // Stays null until turnPathRegen first builds it.
            if(_turnPath != null) {
                canvas.drawPath(_turnPath, _turnPaint);
            }
            
            canvas.drawPath(_routePath, _routePaint);

            canvas.restore();
        }
    }
    

    private void drawDecoration(Canvas canvas) {      
        canvas.save();
        
        // In lock-road mode the map turns instead, so the triangle is drawn unrotated and points
        // up, even without a fix.
        if(_parent._settings.getPREF_LOCK_ROAD()) {           
                canvas.rotate(0, _centerX, _centerY + (int)(_width*0.25));
                canvas.drawPath(_headPath, _pointerPaint);
                
        }
        
        if(_location != null) {
            if(_location.hasBearing() && !(_parent._settings.getPREF_LOCK_ROAD())) {
                // Without lock-road, the triangle is drawn only when the fix has a bearing. It
                // turns by bearing plus heading, so bearing 90 with compass 60 gives 30°
                // clockwise.
                canvas.rotate(_location.getBearing() + getHeading(), _centerX, _centerY + (int)(_width*0.25));
                canvas.drawPath(_headPath, _pointerPaint);
            }

        }
        
        canvas.restore();
    }

    // Draw the accuracy range from location object
    private void drawAccuracyRange(Canvas canvas) {
        canvas.save();
        
        float scale = getScale();
        canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
        // The circle grows around the pointer spot by the animated speed scale; SLOW_SCALE draws
        // it twice as large.
        canvas.scale(scale, scale,_centerX,_centerY + (int)(_width*0.25));
        canvas.drawPath(getAccuracyRangePath(), _accurcyRangePaint);    //show the accurcy range
        canvas.restore();
        
    }
    
    private Path getAccuracyRangePath() {
        if(_location != null) {
            _accurcyRangePath.reset();
            // Accuracy in metres divided by 1000 gives km, then pixels. At width 400 a 15 m
            // accuracy is about 359.33 × 0.015 ≈ 5.4 px. Without a fix, the last path is returned
            // unchanged.
            float range = (float)distance2Map(_location.getAccuracy()/1000f);
            // Capped at half the width so the circle never spans more than the element.
            _accurcyRangePath.addCircle(_centerX, _centerY + (int)(_width*0.25),  (range > _width/2)?_width/2:range, Path.Direction.CCW);
        }
        return _accurcyRangePath;
    }
    
    private float getScale() {
        return _scaleAnimate;
    }
    
    private float getHeading() {
        float heading = 0;
        try{
            // Negated so the canvas counter-rotates the map: facing east (90°) rotates by -90°,
            // bringing east to the top.
            heading = -_compassValues;
        }catch(Exception e) {
            e.printStackTrace();
        }
        return heading;
    }
    

    private void initGPSCheck(){
   
        System.currentTimeMillis();
        
        CountDownTimer timer = new CountDownTimer(30000, 1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
            }
            
            @Override
            public void onFinish() {
                
            }
        };
        timer.start();
    }

    
    /**
     * Convert the Latlng to point(int) on the map
     */
    public Point latlng2Map(Latlng latlng) {
        // Flat projection relative to _initPos, which must already be set. Longitude is shrunk by
        // cos(latitude). For origin (25.0,121.0), point (25.001,121.001) and 40000 px per degree:
        // x = 0.001 × 0.9063 × 40000 ≈ 36, y = 40, and y is then negated to -40 because screen y
        // grows downward.
        double x=0,y=0;
        y = latlng.getLat();
        x = latlng.getLng();
        
        x = (x - _initPos.getLng()) * latLngRate(_initPos.getLat());
        y = y - _initPos.getLat();

        switch(_mapscale) {
        case ZOOMIN_MAP_SCALE:
            x = x*(_width/ZOOMIN_MAP_SCALE_RATE);
            y = y*(_width/ZOOMIN_MAP_SCALE_RATE);
            y = y*-1;
            break;
        case NORMAL_MAP_SCALE:
            x = x*(_width/NORMAL_MAP_SCALE_RATE);
            y = y*(_width/NORMAL_MAP_SCALE_RATE);
            y = y*-1;
            break;
        case ZOOMOUT_MAP_SCALE:
            x = x*(_width/ZOOMOUT_MAP_SCALE_RATE);
            y = y*(_width/ZOOMOUT_MAP_SCALE_RATE);
            y = y*-1;
            break;
        }
        
        // The int cast truncates toward zero, so sub-pixel detail is dropped.
        return new Point((int)x,(int)y);
        
    }
    
    
    /**
     * Latitude  equal how many degree of longtitude
     * 
     */
    public double latLngRate(double lat) {
        // sin(90° - |lat|) equals cos(lat): 60° gives 0.5, and the poles give 0.
        double radian = (90.0 - Math.abs(lat))*Math.PI/180;
        return Math.abs(Math.sin(radian));
    }
    
   
    /**
     * Convert KM to the length of the map pixil
     * @param km
     * @return map pixes(double)
     */
    public double distance2Map(double km) {
        double scale_rate = 0;
        
        switch(_mapscale) {
        case ZOOMIN_MAP_SCALE:
            scale_rate = _width/ZOOMIN_MAP_SCALE_RATE;
            break;
        case NORMAL_MAP_SCALE:
            scale_rate = _width/NORMAL_MAP_SCALE_RATE;
            break;
        case ZOOMOUT_MAP_SCALE:
            scale_rate = _width/ZOOMOUT_MAP_SCALE_RATE;
            break;
        }
        
        // km per degree
        return scale_rate/111.31955 * km;
    }
    


       
    //Roations show
    private Thread _roadAngleAnimThread;
    /**
     * Displayed road rotation in degrees. The animator thread writes it and drawRoute reads it.
     */
    private double _roadAngle = 0;
    private double _preRoadAngle = 0;
    /**
     * Target angle, written by onLocationOnRoadChange.
     */
    private double _curRoadAngle =0;
    private volatile boolean _doRoadAngleAnimate = true;
    
    /**
     * Polls every 50 ms. When the target changes, it splits the turn into 10 steps in the shorter
     * direction. From 350° toward 10°, delta is -340, which becomes 20, so the angle rises by 2
     * per tick over 500 ms.
     */
    private class RoadAngleAnimate implements Runnable {

        float delta;
        float step;
        double targetAngle=0,preAngle=0;
        int count = 0;
        int max_count = 10;

        @Override
        public void run() {
            
           while(_doRoadAngleAnimate) {
               try{

                   Thread.sleep(50);
                   
                   if(preAngle != _curRoadAngle) {
                       
                       preAngle =  _curRoadAngle;
                       
                       targetAngle = (_curRoadAngle);
                       

                       delta = (float) (targetAngle - _roadAngle);
                       
                       // Lifts a negative difference into the positive range once, so the <180
                       // test below can choose the direction.
                       delta = (delta<0)?delta+360:delta;
                                
                       if(delta <180) {
                           step =  delta / max_count;
                       } else {
                           // A difference of 180 or more turns the other way: 270 becomes a step
                           // of -9.
                           step = -(360 - delta)/max_count;
                       }
                       
                       count = 0;
                       
                       stepup();
                       
                   } else {
                       stepup();
                   }
               } catch(InterruptedException e) {
                   e.printStackTrace();
               }
           }
        }
        
        private void stepup() {
            // Stops after max_count steps, so the angle settles on the target, up to float
            // rounding, and holds there until the next change.
            if(count < max_count) {
                _roadAngle = _roadAngle + step;
                count++;
            }
        }
       
    }
    
    StreetMapRequester _osmRequester;
    private boolean _stopMapRetreiving = false;
    
    
    @Override
    public void onRouteReplan(RoutePlan routePlan) {
        
    }
    
    @Override
    public void onLocationOnRoadChange(Latlng latlng,double difAngle) {
        // Only the angle is used; the position argument is ignored.
        _curRoadAngle = difAngle;
        
    }

    
    @Override
    public void onInstanceSave(Bundle savedStates) {
        
    }
    
    @Override
    public void onInstanceRestore(Bundle savedStates) {

        //must rebind the saved color.
        _loadingAniPaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
        // Alpha is set after the colour because Paint.setColor also replaces the alpha.
        _loadingAniPaint.setAlpha(50);
        _pointerPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
        _pointerAniPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
        _viewdirectionPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
        _viewdirectionPaint.setAlpha(150);
        _routePaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
        _turnPaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
        
    }
    @Override
    public void onGlobalColorChange(int color,int scndColor) {
        //must rebind the saved color.
        _loadingAniPaint.setColor(color);
        // setColor overwrites alpha, so the loading and view-direction alphas are set again after
        // it.
        _loadingAniPaint.setAlpha(50);
        _pointerPaint.setColor(scndColor);
        _pointerAniPaint.setColor(scndColor);
        _viewdirectionPaint.setColor(scndColor);
        _viewdirectionPaint.setAlpha(150);
        _routePaint.setColor(color);
        _turnPaint.setColor(color);
    }
    @Override
    public void setName(String name) {
        // Writes the static field, so the new name applies to every instance.
        Elem_Route.ELEM_NAME  = name;
        
    }
    

    @Override
    public void onArrival() {
        
    }
    
    @Override
    public void onLeftDistanceNotify(double distance, double alarmDistance) {
        
    }
    

    @Override
    public void onIsGPSFix(GpsStatus new_status, boolean isFix) {
        
    }
    
    @Override
    public void onDirectionReplan(DirectionRoute directionPlan) {
        // Each replan stores the plan and starts a new task that builds the route path off the UI
        // thread.
        _directionPlan = directionPlan;
        new InitRoutePathTask().execute(); 
        
    }
    private class InitRoutePathTask extends AsyncTask<Void, Float, Path> {
        public InitRoutePathTask() {}
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(Path result) {
            // Runs on the UI thread: it publishes the finished path, enables route drawing and
            // stops the loading bar.
            super.onPostExecute(result);
            _routePath = result;
            _isRouteInit = true;
            _loadingAniTimer.cancel();
        }

        @Override
        protected Path doInBackground(Void... params) {
            Path path = new Path();
            // Needs at least one leg, step and polyline point, or get(0) throws. The origin must
            // be set before latlng2Map projects any point.
            _initPos = _directionPlan._legList.get(0)._stepList.get(0).polyline_list.get(0);
            
            for(int i=0;i<_directionPlan._legList.size();i++) {
                DirectionLeg leg = _directionPlan._legList.get(i);
                for(int j=0;j<leg._stepList.size();j++) {
                    DirectionStep step = leg._stepList.get(j);
                    for(int k=0;k<step.polyline_list.size();k++) {
                        Point temp = latlng2Map(step.polyline_list.get(k)); 
                        // A moveTo happens at the first point of each step in the first leg. Every
                        // point, including that one, then gets a lineTo, so the legs and steps
                        // join in order.
                        if(i ==0 && k == 0) {
                            path.moveTo(temp.x, temp.y);
                        }
                        path.lineTo(temp.x,temp.y);
                    }
                }
            }
            
            return path;
        }

    }

    
    
    /**
     * Marks the start point of up to three upcoming steps, counting across legs from the plan's
     * current leg and step. With current step 4 of a 5-step first leg, it marks that step and
     * steps 0 and 1 of the next leg.
     */
    private void turnPathRegen(boolean forceDrawTurnDistance) {
        _initPos = _directionPlan._legList.get(0)._stepList.get(0).polyline_list.get(0);
        float alarmDistance = 0f;
        if(_location != null) {
            // The navigation manager's alarm distance is treated as metres, so it is divided by
            // 1000 before distance2Map converts it to pixels.
            alarmDistance = (float) distance2Map(_parent._naviManager.getAlarmDistance(_preLocation, _speed)/1000.0);
        }
        
        // A zero result or no fix falls back to 70 m, about 25 px at width 400.
        alarmDistance = (alarmDistance == 0)?(float) distance2Map(0.07f):alarmDistance;
        if(alarmDistance != _turnAlertDistance || forceDrawTurnDistance) {
            
            _turnPath = new Path();
            
            int count = 0;
            
            for(int i=_directionPlan._current_leg;i<_directionPlan._legList.size();i++) {
                DirectionLeg leg = _directionPlan._legList.get(i);
                int stepStart = (i == _directionPlan._current_leg)?_directionPlan._current_step:0;
               
                
                for(int j = stepStart; j<leg._stepList.size() && count < 3;j++,count++) {
                    DirectionStep step = leg._stepList.get(j);
                    Point temp = latlng2Map(step.polyline_list.get(0));
                    // Each marked step gets a 5 px dot and a circle of alarm radius around it.
                    _turnPath.addCircle(temp.x, temp.y, 5, Path.Direction.CCW);
                    _turnPath.addCircle(temp.x, temp.y, alarmDistance, Path.Direction.CCW);
                }
                // The count carries across legs, so the search ends once three steps are marked.
                if(count >= 3) {
                    return;
                }

            }
        }
    }
    
    /**
     * Same marking as turnPathRegen, but it marks every remaining step rather than three. It
     * assigns _turnPath from the worker thread and returns null, so onPostExecute receives
     * nothing.
     */
    private class TurnPathRegenTask extends AsyncTask<Void, Float, Path> {
        private boolean _forceDrawTurnDistance;
        public TurnPathRegenTask(boolean forceDrawTurnDistance) {
            _forceDrawTurnDistance = forceDrawTurnDistance;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the origin on the UI thread before doInBackground projects any point.
            _initPos = _directionPlan._legList.get(0)._stepList.get(0).polyline_list.get(0);
        }
        
        @Override
        protected void onPostExecute(Path result) {
            super.onPostExecute(result);
        }

        @Override
        protected Path doInBackground(Void... params) {
            float alarmDistance = 0f;
            if(_location != null) {
                alarmDistance = (float) distance2Map(_parent._naviManager.getAlarmDistance(_preLocation, _speed)/1000.0);
            }
            
            alarmDistance = (alarmDistance == 0)?(float) distance2Map(0.07f):alarmDistance;
            if(alarmDistance != _turnAlertDistance || _forceDrawTurnDistance) {
                
                _turnPath = new Path();
                
                for(int i=_directionPlan._current_leg;i<_directionPlan._legList.size();i++) {
                    DirectionLeg leg = _directionPlan._legList.get(i);
                    int stepStart = (i == _directionPlan._current_leg)?_directionPlan._current_step:0;
                   
                    for(int j = stepStart; j<leg._stepList.size();j++) {
                        DirectionStep step = leg._stepList.get(j);
                        Point temp = latlng2Map(step.polyline_list.get(0));
                        _turnPath.addCircle(temp.x, temp.y, 5, Path.Direction.CCW);
                        _turnPath.addCircle(temp.x, temp.y, alarmDistance, Path.Direction.CCW);
                    }
                }
            }
            
            return null;
        }

    }
    
    ///////// Debug tools//////////////
    public void Log(String msg) {
        // Sends msg to logcat at debug level under the tag "parts"; the call resolves to
        // android.util.Log, not to this method.
        Log.d("parts", msg);
    }
    

    
    
    
    
    /**
     * Static preview that needs no instance. It recomputes the element's geometry from the unit
     * size, the given left and top offsets and the pin. It then draws a translucent white circle
     * and a red pointer turned 30°.
     */
    public static void drawShadow(Canvas canvas,int _unitPixel,int iniLeft,int iniTop,int[] pin, Context context) {
        int _height,_width;
        int _centerX,_centerY;
        int _iniTop,_iniLeft;
        

        _iniLeft = iniLeft + pin[0] * _unitPixel;
        _iniTop = iniTop + pin[1] * _unitPixel;
        _width = _unitPixel * ELEM_WIDTH;
        _height = _unitPixel * ELEM_HEIGHT;
        _centerX = _iniLeft + (ELEM_WIDTH * _unitPixel)/2;
        _centerY = _iniTop + (ELEM_HEIGHT * _unitPixel)/2;
        int _pointAniSize;
        
        Path _headPath;
        Path _pointerPath;
        Path _pointerAniPath;
        Path _accurcyRangePath;
        
        Paint _pointerPaint;
        Paint _pointerAniPaint;
        Paint _accurcyRangePaint;
        

        
        //_headPath init
        _pointAniSize = _unitPixel * ELEM_HEIGHT/32;
        _headPath = new Path();
        _headPath.moveTo(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) - _pointAniSize*2);
        _headPath.lineTo(_centerX - _pointAniSize/2, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25)- _pointAniSize*2);
        _headPath.lineTo(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) - _pointAniSize*3);
        _headPath.lineTo(_centerX + _pointAniSize/2, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25)- _pointAniSize*2);
        _headPath.lineTo(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) - _pointAniSize*2);
        
        //_pointerPath init
        _pointAniSize = _unitPixel * ELEM_HEIGHT/32;
        _pointerPath = new Path();
        _pointerPath.addRect(new RectF(_centerX - _pointAniSize/2, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) - _pointAniSize/2,_centerX + _pointAniSize/2,  _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) + _pointAniSize/2), Path.Direction.CCW);
        
        Path _headPath1 = new Path();
        _headPath1.moveTo(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25));
        _headPath1.lineTo(_centerX - _pointAniSize/2, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25));
        _headPath1.lineTo(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) - _pointAniSize);
        _headPath1.lineTo(_centerX + _pointAniSize/2, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25));
        _headPath1.lineTo(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25));
        
        //_pointerAniPath init
        _pointerAniPath = new Path();
        _pointAniSize = _pointAniSize*2;
        _pointerAniPath.addRect(new RectF(_centerX - _pointAniSize/2, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) - _pointAniSize/2,_centerX + _pointAniSize/2,  _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25) + _pointAniSize/2), Path.Direction.CCW);
        
        //_accurcyRangePaint init
        _accurcyRangePaint = new Paint();
        _accurcyRangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _accurcyRangePaint.setColor(Color.WHITE);
        _accurcyRangePaint.setStrokeWidth(2);
        _accurcyRangePaint.setAlpha(50);
        _accurcyRangePaint.setAntiAlias(true);

        //_accurcyRangePath init
        _accurcyRangePath = new Path();
        // Radius of half the element height, centred on the pointer spot a quarter size below the
        // centre.
        _accurcyRangePath.addCircle(_centerX, _centerY + (int)(_unitPixel * ELEM_HEIGHT *0.25), _unitPixel * ELEM_HEIGHT/2, Path.Direction.CCW);
        
   
        
        //_pointerPaint init
        _pointerPaint = new Paint();
        _pointerPaint.setAntiAlias(true);
        _pointerPaint.setStyle(Style.FILL);
        _pointerPaint.setColor(Color.RED);
        _pointerPaint.setStrokeWidth(3);
        
        //_pointerAniPaint init
        _pointerAniPaint = new Paint();
        _pointerAniPaint.setAntiAlias(true);
        _pointerAniPaint.setStyle(Style.STROKE);
        _pointerAniPaint.setColor(Color.RED);
        _pointerAniPaint.setAlpha(150);
        _pointerAniPaint.setStrokeWidth(3);
        

        
        canvas.save();
        // Keeps the preview, including the large circle, inside the element's own square.
        canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
        canvas.drawPath(_accurcyRangePath, _accurcyRangePaint);    //show the accurcy range
        
            // Width equals height here, so this pivot is the same pointer spot the paths were
            // built around.
            canvas.rotate(30, _centerX, _centerY + (int)(_width*0.25));
            canvas.drawPath(_headPath1, _pointerPaint);
            canvas.drawPath(_pointerAniPath, _pointerAniPaint);
            canvas.drawPath(_pointerPath, _pointerPaint);

        

        canvas.restore();
        
    }





}
