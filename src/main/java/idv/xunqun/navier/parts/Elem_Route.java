/*
 * Draws a tilted moving-map navigation view: the planned route as a polyline, dashed rings at each
 * step's start, a GPS accuracy disc, and a fixed pointer with a pulsing square and a heading
 * marker. A route arrives through onRouteReplan, which projects each step's points into pixels
 * relative to the route's first point. Location fixes drive a 700 ms glide of the drawn position
 * and a speed-dependent zoom animation, while compass and road-angle callbacks feed the map
 * rotation. onDraw repaints and calls invalidate every frame, and until a fix passes isLocationOK
 * it dims the route and sweeps a scanning bar. Timers started in the constructor and a background
 * thread restarted in onResume animate the shared fields, and onPause cancels the timers and ends
 * the thread's loop.
 */
package idv.xunqun.navier.parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import idv.xunqun.navier.NavigationManager;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.DirectionStep;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.RoutePlan;
import idv.xunqun.navier.osm.OsmWay;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.DirectionRoute;

import java.util.ArrayList;

/**
 * Navigation part occupying an 8 by 8 block of grid units on its NavigationGridBoard parent; all
 * geometry is computed once from the pin position and the parent's unit size.
 */
@TargetApi(12)
public class Elem_Route extends NaviParts {    
	/** For naviParts Interface **/
	public static String ELEM_NAME = "Direction Route";
	public static final int ELEM_PART = 200;
	/**
	 * Size in grid units; initProperty and drawShadow multiply it by the parent's _unitPixel to
	 * get pixels.
	 */
	public static final int ELEM_HEIGHT = 8;
	public static final int ELEM_WIDTH = 8;
	public static final boolean ELEM_ISNAVPART = true;
	public static final int ELEM_THUMBNAIL = R.drawable.part_direction_route;
	
	private NavigationManager _NavManager;
	private boolean _isArrived;
	/** For CountDownTimer in loading animation **/
	private CountDownTimer _loadingAniTimer;
	/** For CountDownTimer in point Animation **/
	private CountDownTimer _pointAniTimer;
	/**	Status is ready or not. Because of GPS signal is not stable, the route 
	 * 	needs to wait GPS status to be stable.	*/
	private boolean _ready = false;
	/** The time stamp of the last GPS signal**/
	@SuppressWarnings("unused")
	private long  _lastGPStimeStamp = 0;
	/** The width of the element **/
	public int _width;
	/** The height of the element **/
	public int _height;
	/** The top position of the element **/
	public int _iniTop;
	/** The most left position of the element **/
	public int _iniLeft;
	/** Loading Animation paint **/
	private Paint _loadingAniPaint;
	/** Loading text paint **/
	@SuppressWarnings("unused")
	private Paint _loadingTextPaint;
	/** Accuracy range of GPS signal area paint **/
	private Paint _accurcyRangePaint;
	/** view direction paint **/
	private Paint _viewdirectionPaint; 
	/** Route styling paint **/
	private Paint _routePaint;
	/** Turning point paint **/
	private Paint _turnPaint;
	private Paint _osmPaint;
	/** Route pointer styling paint **/
	private Paint _pointerPaint;
	/** Route pointer Animation effect paint **/
	private Paint _pointerAniPaint;
	/** Route pointer Animation path **/
	private Path _pointerAniPath;
	/** Loading animation path **/
	private Path _loadingAniPath;
	/** Accuracy range path **/
	private Path _accurcyRangePath;
	/** Route pointer path **/
	private Path _pointerPath;
	/** Route View Direction **/
	private Path _viewdirectionPath;
	/** Route pointer view direction **/
	private Path _headPath;
	/** Route path **/
	private Path _routePath;
	/** Turning point path **/
	private  Path _turnPath;
	/** Loading text path **/
	@SuppressWarnings("unused")
	private Path _loadingText;
	/** The scanning bar width of scanning bar in Animation effect **/
	private int _scaningBarWidth;
	/** The center x of element **/
	private int _centerX;
	/** The center y of element **/
	private int _centerY;
	/** The position of scanning bar in Animation effect **/
	private int _loadingAniTimer_loc;
	/** Start position of the route **/
	private Latlng _initPos;
	/** The current location **/
	private Location _location;
	/** The current latitude and longtitude **/
	private Latlng _curLocation;
	/** The location of previous location **/
	private Latlng _preLocation;
	/** Route plan object **/
	private RoutePlan _plan;
	/** The step instruction list **/
	private ArrayList _routeList = new ArrayList();
	/** Osm way list **/
	private ArrayList<OsmWay> _wayList = new ArrayList<OsmWay>();
	/** Compass information**/
	private float _compassValues = 0;
	/** Regen the turn path by these value **/
	private double _turnAlertDistance;
	/** The parent layout **/
	NavigationGridBoard _parent;
	/** Camera for the pointer transformation **/
	private Camera _camera;
	/** The transformation matrix of pointer**/
	private Matrix _matrix;
	/**
	 * Selects one of the three rate constants below; latlng2Map and distance2Map both switch on
	 * it, so projected points and projected distances stay on the same scale. Each rate is the
	 * number of degrees of latitude that spans the element width, e.g. NORMAL with width 400 gives
	 * 400/0.01 = 40000 px per degree.
	 */
	private int _mapscale = 1;
	public static final int ZOOMIN_MAP_SCALE = 0;
	public static final float ZOOMIN_MAP_SCALE_RATE = 0.005f;
	public static final int NORMAL_MAP_SCALE = 1;
	public static final float NORMAL_MAP_SCALE_RATE = 0.01f;
	public static final int ZOOMOUT_MAP_SCALE = 2;
	public static final float ZOOMOUT_MAP_SCALE_RATE = 0.05f;
	/**
	 * Dash offset for the turn rings, incremented on every drawRoute call so the dashes appear to
	 * crawl.
	 */
	private int _phase;
	/** Routing is planned finished or not**/
	private boolean _isRouteInit = false;
	/** scale animation **/
	private float _curSpeedScale = 1f;
	/**
	 * Canvas scale actually applied by getScale; genSmoothSpeed's timer moves it toward
	 * _targetScale in small steps.
	 */
	private float _scaleAnimate = 1f;
	/** loading animate switch **/
	private boolean _loadingAniForward = true;
	/**
	 * Zoom factors chosen by genSmoothSpeed: a smaller scale shows more map, used at higher speed.
	 */
	public static final float RAPID_SCALE = 0.5f;
	public static final float NORMAL_SCALE = 1.0f;
	public static final float SLOW_SCALE = 2.0f;
	private PathEffect _accurcyRangeEffect = new PathEffect();
	/** The variable storing previous locattion		 */
	private Location _prelocation = null;
	/** The current speed **/
	private float _speed;
	float _targetScale = 0;
	/**
	 * Starts as the pointer base size width/24 and is then reused as the pulsing square's current
	 * side length, cycling between twice the base and the base.
	 */
	int _pointAniSize;
	/**
	 * Order matters: initProperty must compute width and centre before initPath builds shapes from
	 * them, and startLoadingAnimation reads _iniLeft. The view is then tilted 60 degrees about the
	 * X axis around the element centre to give the map a perspective look.
	 */
	public Elem_Route(GridBoard parent, int[] pin) {
		super(parent, pin);
		this._parent = (NavigationGridBoard) parent;
		this.ELEM_PIN = pin;
		initProperty();
		initPath();
		startLoadingAnimation();
		
		setCameraDistance(2f);
		setPivotX(_centerX);
		setPivotY(_centerY);
		setRotationX(60f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			// Route layers exist only after onRouteReplan has built the paths and set
			// _isRouteInit.
			if (_isRouteInit) {
				drawRoute(canvas);
				drawAccuracyRange(canvas);
				drawDecoration(canvas);
			}
			// The alpha is set after drawRoute has run, so a change of _ready shows from the next
			// frame.
			if (this._ready){
				_routePaint.setAlpha(0xFF);
				_turnPaint.setAlpha(0xFF);
			}else{
				_routePaint.setAlpha(70);
				_turnPaint.setAlpha(70);
				drawLoadingAnimation(canvas);
			}
			// Requests another frame right away, which keeps every animation moving without a
			// separate redraw trigger.
			invalidate();
	}
	
	@Override
	public void onPause() {
		// Any exception is swallowed; clearing the flag ends the road-angle thread after its
		// current 200 ms sleep.
		try{
			this._doRoadAngleAnimate = false;
			this._stopMapRetreiving = true;
			_pointAniTimer.cancel();
			_loadingAniTimer.cancel();
		}catch(Exception e){}
	}

	@Override
	public void onResume() {
		this._doRoadAngleAnimate = true;
		// restart the animation timers; cancel first, the constructor already started them
		_pointAniTimer.cancel();
		_pointAniTimer.start();
		_loadingAniTimer.cancel();
		_loadingAniTimer.start();
		// restart the animation thread if it ended after a pause
		if (_roadAngleAnimThread == null || !_roadAngleAnimThread.isAlive()){
			_roadAngleAnimThread = new Thread(new RoadAngleAnimate());
			_roadAngleAnimThread.start();
		}
		doStreetMapRequester();
	}
	private Thread _roadAngleAnimThread; 
	/**
	 * Volatile because the RoadAngleAnimate thread reads it while onPause and onResume write it.
	 */
	private volatile boolean _doRoadAngleAnimate = true;
	@Override
	public void onSpeedUnitChange(int unit) {
	}

	/**
	 * Keeps two previous positions: _prelocation is the last raw fix used for speed, _preLocation
	 * is the drawn position that glides toward each new fix.
	 */
	@Override
	public void onLocationChange(Location location) {
		// check GPS signal  stable or not just when initialize route.
		_location = location;
		// _ready is re-evaluated only once a route exists; before that it stays false as
		// startLoadingAnimation left it.
		if (_isRouteInit)
		if (isLocationOK(location)){
			_ready = true;
		}else{
			_ready = false;
		}
		if(_preLocation != null){
			
			final long finish = 700;
			final long tick = 100;
			_curLocation = new Latlng(location.getLatitude(),
					location.getLongitude());
			double diff_x = location.getLongitude() - _preLocation.getLng();
			double diff_y = location.getLatitude() - _preLocation.getLat();
			// 700/100 is integer division giving 7, so with a latitude change of 0.0007 each tick
			// adds 0.0001.
			this.stepLng =  diff_x / (float) (finish/tick);
			this.stepLat =  diff_y / (float) (finish/tick);
			
			new CountDownTimer(finish, tick) {
				@Override
				public void onTick(long arg0) {
					// Each tick adds one step; the number of ticks delivered can differ from
					// seven, so onFinish snaps to the exact fix.
					_preLocation = new Latlng(_preLocation.getLat()
							+ stepLat, _preLocation.getLng() + stepLng);
				}

				@Override
				public void onFinish() {
					// make location exactly
					_preLocation = _curLocation;
				}
			}.start();
			// calculate the speed
			// If device supports GPS doppler measurement, then just use
			// getSpeed
			if (location.getProvider().equals("gps")
					&& location.getSpeed() != 0) {
				_speed = this.getSpeed(location, _prelocation);
				genSmoothSpeed(_speed/1000f*3600f, finish, tick);
			}
			// With no reported speed, speed is estimated from the two raw fixes, which needs a
			// previous fix; fixes from other providers leave speed unchanged.
			if (location.getProvider().equals("gps")
					&& location.getSpeed() == 0){
					if (_prelocation != null){
					_speed = Utility.caculateSpeed(location, _prelocation);
					genSmoothSpeed(_speed/1000f*3600f, finish, tick);
					}
				}
		}else{
			// The first fix seeds the drawn position without animation; if a route arrived
			// earlier, initRoutePath already set it to the route start, so the branch above runs
			// instead.
			_preLocation = new Latlng(location.getLatitude(), location.getLongitude());
		}			 
			_prelocation = location;
	}
	
	/**
	 * Per-tick increments shared with the interpolation timer started in onLocationChange.
	 */
	double stepLat;
	double stepLng;
	private void doStreetMapRequester(){
		_wayList.clear();
	}

	/**
	 * Get speed measured by gps.
	 * @param currlocation
	 * @param prelocation
	 * @return
	 */
	private float getSpeed(Location currlocation, Location prelocation) {
		float speed = 0;
		if (currlocation.getSpeed() != 0)
			speed = currlocation.getSpeed();
		else if (prelocation != null)
			speed = Utility.caculateSpeed(currlocation,
					prelocation);
		return speed;
	}
	
	/**
	 * s is in km/h: above 70 picks 0.5, above 40 up to 70 picks 1.0, anything else 2.0. A change
	 * from 1.0 to 0.5 with 700/100 gives a step of -0.5/7, about -0.071 per tick, and onFinish
	 * snaps to the target. _curSpeedScale is updated at once, so later fixes in the same speed
	 * band start no new timer.
	 */
	public void genSmoothSpeed(final float s, final long finish, final long tick) {
		if (s > 70){
			this._targetScale = RAPID_SCALE;
		}else if(40 < s && s <=70){
			this._targetScale = NORMAL_SCALE;
		}else{
			this._targetScale = SLOW_SCALE;
		}
		
		if (this._targetScale != this._curSpeedScale){
			stepSpeed = (this._targetScale - this._curSpeedScale) / (float) (finish/tick);
			_curSpeedScale = this._targetScale;
			new CountDownTimer(finish, tick) {
				@Override
				public void onTick(long arg0) {
					_scaleAnimate += stepSpeed;
				}
				@Override
				public void onFinish() {
					_scaleAnimate = _targetScale;
				}
			}.start();
		}
	}
	
	/**
	 * Shared with the latest zoom timer; starting a new one overwrites it.
	 */
	float stepSpeed;
	/**
	 * Amount the pulsing square shrinks per 50 ms tick, set in initPath.
	 */
	float stepPointer;
	
	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {}

	@Override
	public void onLocationProviderDisable(String provider) {}

	@Override
	public void onSensorChange(SensorEvent event) {}

	/**
	 * values[0] is a magnetic azimuth; once a location is known the local declination from
	 * GeomagneticField is added so the heading refers to true north.
	 */
	@Override
	public void onSensorChange(float[] values) {
		if (_location != null) {
			GeomagneticField geoField = new GeomagneticField(
					(float) _location.getLatitude(),
					(float) _location.getLongitude(),
					(float) _location.getAltitude(),
					System.currentTimeMillis());
			_compassValues =  values[0] + geoField.getDeclination();
		} else {
			_compassValues = values[0];
		}
	}

	@Override
	public void setELEM_PIN(int[] ELEM_PIN) {
		
		
		
	}
	
	/**
	 * create a dash path effect
	 * @param e
	 * @param phase
	 */
	@SuppressWarnings("unused")
	private static void makeEffects(PathEffect e, float phase) { 
    	e = new DashPathEffect(new float[]{10,5,5,5}, phase); 
    }
	
	/**
	 * Fixes from the gps provider always pass; fixes from other providers pass only with an
	 * accuracy radius of 20 m or less.
	 */
	private boolean isLocationOK(Location location) {
		return (location.getProvider().equals("gps") || location.getAccuracy()<=20);
	}

	/**
	 * initialize the properties(ex. width, height and position..) for UI elements
	 */
	private void initProperty() {
		_width = this._parent._unitPixel * ELEM_WIDTH;
		_height = this._parent._unitPixel * ELEM_HEIGHT;
		_iniTop = this._parent._screenHeightMargin + ELEM_PIN[1]
				* this._parent._unitPixel;
		_iniLeft = this._parent._screenWidthMargin + ELEM_PIN[0]
				* this._parent._unitPixel;
		_centerX = _iniLeft + _width / 2;
		_centerY = _iniTop + _height / 2;
	}

	/**
	 * construct Path object for UI elements
	 */
	private void initPath() {
		// The scanning bar is one eighth of the element width, also used as its stroke width.
		_scaningBarWidth = _width/8;
		_loadingAniPath = new Path();
		
		_loadingAniPaint = new Paint();
		_loadingAniPaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
		_loadingAniPaint.setStyle(Paint.Style.STROKE);
		_loadingAniPaint.setStrokeWidth(_scaningBarWidth);
		_loadingAniPaint.setAlpha(50);
		
		_routePaint = new Paint();
		_turnPaint = new Paint();
		_osmPaint = new Paint();
		_routePaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
		_routePaint.setStrokeJoin(Paint.Join.ROUND);
		_routePaint.setStrokeMiter(10);
		_routePaint.setAntiAlias(true);
		_routePaint.setStyle(Paint.Style.STROKE);
		_routePaint.setStrokeCap(Paint.Cap.ROUND);
		_routePaint.setStrokeWidth(18);
		_turnPaint.setColor(NavigationGridBoard.GLOBAL_COLOR);
		_turnPaint.setStyle(Paint.Style.STROKE);
		_turnPaint.setStrokeWidth(6);
		_turnPaint.setAntiAlias(true);
		
		// All pointer shapes sit on an anchor a quarter width below the centre, (_centerX,
		// _centerY + width/4); drawRoute moves the current position onto that same point. With
		// width 400 the base size is 16 px.
		_pointAniSize = _width/24;
		_pointerPath = new Path();
		_pointerPath.addRect(new RectF(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize/2, _centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))+_pointAniSize/2), Path.Direction.CCW);
		_headPath = new Path();
		// Builds a small triangle pointing up, between two and three base sizes above the anchor.
		_headPath.moveTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*3);
		_headPath.lineTo(_centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		
		_pointerAniPath = new Path();
		// _pointAniSize/10 is integer division, so a base of 16 gives a step of 1.0 px.
		stepPointer = (float) (_pointAniSize/10);
		// The pulse starts at twice the base size, e.g. 32 px.
		_pointAniSize = _pointAniSize*2;
		// Each 50 ms tick shrinks the square until it reaches the base size, then resets it to
		// double; onFinish restarts the timer so the pulse runs until cancelled. From 32 to 16 at
		// 1 px per tick takes 16 ticks, longer than one 500 ms run, and the size carries over
		// across restarts.
		_pointAniTimer = new CountDownTimer(500,50) {
			@Override
			public void onTick(long arg0) {
				if(_pointAniSize > _width/24){
					_pointAniSize -= stepPointer;
				}else{
					_pointAniSize = (_width/24)*2;
				}
				_pointerAniPath.reset();
				_pointerAniPath.addRect(new RectF(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize/2, _centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))+_pointAniSize/2), Path.Direction.CCW);
				
			}
			@Override
			public void onFinish() {
				_pointAniTimer.start();
			}
		};
		_pointAniTimer.start();
		
		_pointerPaint = new Paint();
		_pointerPaint.setStyle(Paint.Style.FILL);
		_pointerPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
		_pointerPaint.setStrokeWidth(3);
		
		_pointerAniPaint = new Paint();
		_pointerAniPaint.setStyle(Paint.Style.STROKE);
		_pointerAniPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
		_pointerAniPaint.setAlpha(150);
		_pointerAniPaint.setStrokeWidth(3);
		
		_accurcyRangePath = new Path();
		// Placeholder 20 px circle; getAccuracyRangePath replaces it once a location is known.
		_accurcyRangePath.addCircle(_centerX,_centerY+((int)(_width*0.25)) , 20, Path.Direction.CCW);
		_accurcyRangePaint = new Paint();
		_accurcyRangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_accurcyRangePaint.setColor(Color.WHITE);
		_accurcyRangePaint.setStrokeWidth(2);
		_accurcyRangePaint.setAlpha(50);
		_accurcyRangePaint.setAntiAlias(true);
		
		_viewdirectionPath = new Path();
		// Uses the already doubled size, so for width 400 the 60 degree wedge from -30 to +30
		// degrees has a radius of 64 px and closes back to the anchor.
		_viewdirectionPath.addArc(new RectF(_centerX - (_pointAniSize)*2, _centerY+((int)(_width*0.25))-(_pointAniSize)*2, _centerX + (_pointAniSize)*2, _centerY+((int)(_width*0.25))+(_pointAniSize)*2), -30, 60);
		_viewdirectionPath.lineTo(_centerX, _centerY+(int)(_width*0.25));
		_viewdirectionPath.close();
		_viewdirectionPaint = new Paint();
		_viewdirectionPaint.setStyle(Paint.Style.STROKE);
		_viewdirectionPaint.setColor(NavigationGridBoard.SECONDARY_COLOR);
		_viewdirectionPaint.setAlpha(150);
		_viewdirectionPaint.setStrokeWidth(3);
		_viewdirectionPaint.setAntiAlias(true);
		
		_camera = new Camera();
		_camera.save();
		_camera.rotateX(20);
		_matrix = new Matrix();
		_camera.getMatrix(_matrix);
		_camera.restore();
	}
	
	/**
	 * initialize the route information depending on the step instruction
	 */
	private void initRoutePath() {
		//Get the start point
		DirectionStep step = (DirectionStep) _routeList.get(0);
		// The route start becomes the origin for latlng2Map, so it must be set before any point is
		// projected.
		_initPos = step.polyline_list.get(0);
		
		// Start constructing the Path object
		_routePath = new Path();
		Point temp;
		try {
			// First direction step
			for(int i=0;i<_routeList.size();i++) {
				step = (DirectionStep) _routeList.get( i);
				temp = latlng2Map(step.polyline_list.get(0));
				// Each step begins its own subpath with moveTo, so consecutive steps are not
				// joined by an extra segment.
				_routePath.moveTo(temp.x, temp.y);
				//Latter direction steps
				for (int j = 1; j < step.polyline_list.size(); j++) {
					temp = latlng2Map(step.polyline_list.get(j));
					_routePath.lineTo(temp.x, temp.y);
				}
			}
		} catch (Exception e) {
		}
		// Regen turn point path
		this.turnPathRegen(true);
		// The drawn position restarts at the route origin; the next fix then glides from there.
		_preLocation = _initPos;
	}
	/** 
	 * start loading animation and initiate the CountDownTimer
	 */
	private void startLoadingAnimation() {
		// The bar bounces between the element's left and right edges, moving width/120 px per 50
		// ms tick, e.g. 3 px for width 400; the edge tests allow for half the bar width plus one
		// step. onFinish restarts the 6 s timer so it loops.
		_loadingAniTimer_loc = _iniLeft;
		final int step = _width / 120;
		_ready = false;
		_loadingAniTimer = new CountDownTimer(6000, 50) {

			@Override
			public void onTick(long arg0) {
				if ((_loadingAniTimer_loc+ _scaningBarWidth/2 + step) >= _iniLeft + _width) {
					_loadingAniForward = false;
				}
				if ((_loadingAniTimer_loc - _scaningBarWidth/2 - step) <= _iniLeft) {
					_loadingAniForward = true;
				}
				if (_loadingAniForward) {
					_loadingAniTimer_loc = _loadingAniTimer_loc + step;
				} else {
					_loadingAniTimer_loc = _loadingAniTimer_loc - step;
				}
			}

			@Override
			public void onFinish() {
				_loadingAniTimer.start();
			}
		};
		_loadingAniTimer.start();
	}

	/**
	 * draw loading animation effect
	 * @param canvas
	 */
	private void drawLoadingAnimation(Canvas canvas) {
		canvas.save();
		_loadingAniPath.reset();
		// A vertical line over the full element height at the bar's current x.
		_loadingAniPath.moveTo(this._loadingAniTimer_loc, _iniTop);
		_loadingAniPath.lineTo(this._loadingAniTimer_loc, _iniTop + _height);
		canvas.drawPath(_loadingAniPath, _loadingAniPaint);
		canvas.restore();
	}

	/**
	 * draw route information depends on the object loaded
	 * @param canvas
	 */
	private void drawRoute(Canvas canvas) {
		// Translates so the projected current position lands on the pointer anchor, then scales
		// and rotates about that point, so the map moves under a fixed pointer. Example: position
		// (100, -50), centre (260, 320), width 400 translates by (160, 470), placing it at (260,
		// 420), the anchor.
		canvas.save();
		float scale;
		
		// map scale depends on the current location
		if (this._preLocation != null) {
			scale = this.getScale();
			canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop
					+ _height);
			
			Point temp = latlng2Map(this._preLocation);
			canvas.translate(_centerX - temp.x, (float) (_centerY + 0.25 * _width - temp.y));
			canvas.scale(scale, scale, temp.x, temp.y);
			
			// rotate the map
			if (_parent._settings.getPREF_LOCK_ROAD()){
				canvas.rotate((float) -_roadAngle, temp.x, temp.y);
			}else {
				canvas.rotate((float) this.getHeading(), temp.x, temp.y);
			}
			
			// Rebuilds the rings only if the alarm-distance radius changed since the last call.
			this.turnPathRegen(false);
			
			// Animation for turning point
			_turnPaint.setPathEffect(new DashPathEffect(new float[]{30, 5, 30, 5}, _phase));			
			_phase ++ ;
			
			// draw the turning point
			canvas.drawPath(_turnPath, _turnPaint);
			
			// draw the route
			canvas.drawPath(_routePath, _routePaint);
		}
		
		canvas.restore();
	}

	/**
	 * generate turning point of route.
	 * @param forceDrawTurnDistance
	 */
	private void turnPathRegen(boolean forceDrawTurnDistance) {
		// set initial position
		DirectionStep step = (DirectionStep) _routeList.get(0);
		_initPos = step.polyline_list.get(0);
		
		float ratio = 0;
		
		// _location stays null until the first fix, so the fallback radius is used.
		if (_location != null)
			ratio =(float) this.distance2Map(this._parent._naviManager.getAlarmDistance(_preLocation, _speed)/1000.0);
		
		ratio = (float) (ratio==0? distance2Map(0.07f):ratio);
		
		if (ratio == this._turnAlertDistance && !forceDrawTurnDistance)
			return;
		
		// create turning point path
		try {
			_turnPath = new Path();
			Point temp;
			// First direction step
			for (int i = 0; i < _routeList.size(); i++) {
				step = (DirectionStep) _routeList.get(i);
				temp = latlng2Map(step.polyline_list.get(0));
				_turnPath.addCircle(temp.x, temp.y, 5, Path.Direction.CCW);
				_turnPath.addCircle(temp.x, temp.y, ratio, Path.Direction.CCW);
			}
		} catch (Exception e) {
		}
		
		// Stored so the next call can skip rebuilding when nothing changed.
		_turnAlertDistance = ratio; 
		
	}

	private void drawDecoration(Canvas canvas) {
		canvas.save();
		
		// create view direction
		if (_parent._settings.getPREF_LOCK_ROAD()){
			// Since getHeading returns -compass-90, this angle reduces to compass minus road
			// angle, e.g. compass 90 and road 30 turn the wedge by 60 degrees.
			canvas.rotate((float) -this._roadAngle - this.getHeading() -90, _centerX,
					_centerY + (int) (_width * 0.25));
			canvas.drawPath(_viewdirectionPath, _viewdirectionPaint);
		}
		// Only one of the two rotations applies because the branches require opposite road-lock
		// settings.
		if (_location != null && this._location.hasBearing() && !this._parent._settings.getPREF_LOCK_ROAD()) {
			canvas.rotate(_location.getBearing() + this.getHeading(), _centerX,
					_centerY + (int) (_width * 0.25));
			canvas.drawPath(_headPath, _pointerPaint);
		}
		

		// create pointer and its animation path
		canvas.drawPath(_pointerAniPath, _pointerAniPaint);
		canvas.drawPath(_pointerPath, _pointerPaint);
		
		canvas.restore();
	}

	/**
	 * draw the accuracy range depending on the location's accuracy
	 * @param canvas
	 */
	private void drawAccuracyRange(Canvas canvas) {
		
		
		canvas.save();
		float scale = this.getScale();
		canvas.clipRect(_iniLeft, _iniTop, _iniLeft + _width, _iniTop + _height);
		canvas.scale(scale, scale, _centerX, _centerY + (int) (_width * 0.25));
		
		canvas.drawPath(getAccuracyRangePath(), _accurcyRangePaint);
		
		canvas.restore();
	}

	/**
	 * create accuracy circle
	 * @return
	 */
	private Path getAccuracyRangePath() {
		if (_location != null) {
			this._accurcyRangePath.reset();
			// Accuracy in metres /1000 gives km, then pixels; e.g. 10 m at NORMAL scale with width
			// 400 is about 3.6 px. The radius is capped at half the element width.
			float ratio = (float) this.distance2Map(_location.getAccuracy()/1000);
			this._accurcyRangePath.addCircle(_centerX, _centerY+(int)(_width*0.25), ratio>_width/2?_width/2:ratio ,Path.Direction.CCW);
		}
		return _accurcyRangePath;
	}
	
	/**
	 * get current scale animation value
	 * @return scale
	 */
	private float getScale() {
		return this._scaleAnimate;
	}

	/**
	 * Replaces the list reference with the caller's list.
	 */
	public void involkOsmWayList(ArrayList<OsmWay> ways) {
		_wayList = ways;
	}
	
	/**
	 * get current azimuth
	 * @return
	 */
	private float getHeading() {
		float heading;
		try {
			heading = -_compassValues - 90;
		} catch (Exception e) {
			e.printStackTrace();
			heading = 0;
		}
		return heading;
	}

	//GPS status checking timer
	private void initGPSCheck() {
		final long prePassTime = System.currentTimeMillis();
		final int period = 1;
		final int length = 30;
		new CountDownTimer(1000*length, 1000*period) {
			@Override
			public void onTick(long arg0) {
			}
			@Override
			public void onFinish() {
			}
		}.start();
	}

	/**
	 * earn the coordinate of the target
	 * @param latlng
	 * @return
	 */
	//Translate latlng to current map
	public Point latlng2Map(Latlng latlng) {
		double lat = latlng.getLat();
		double lng = latlng.getLng();
		
		double x = (lng - _initPos.getLng()) * latLngRate(_initPos.getLat());
		double y = lat - _initPos.getLat();
				
		//calculate the coordinate according to map scale
		switch (this._mapscale) {
		case ZOOMIN_MAP_SCALE:
			x = x * (_width / ZOOMIN_MAP_SCALE_RATE);
			y = y * (_width / ZOOMIN_MAP_SCALE_RATE) * -1;
			break;
		case NORMAL_MAP_SCALE:
			x = x * (_width / NORMAL_MAP_SCALE_RATE);
			y = y * (_width / NORMAL_MAP_SCALE_RATE) * -1;
			break;
		case ZOOMOUT_MAP_SCALE:
			x = x * (_width / ZOOMOUT_MAP_SCALE_RATE);
			y = y * (_width / ZOOMOUT_MAP_SCALE_RATE) * -1;
			break;
		}
		
		return new Point((int) x, (int) y);
	}

	/**
	 * calculate the angle of deviation
	 * @param lat
	 * @return
	 */
	public double latLngRate(double lat) {
		// sin(90 - |lat|) equals cos(lat), the length of a degree of longitude relative to one of
		// latitude at that latitude.
		return Math.abs(Math.sin((90 - Math.abs(lat)) * Math.PI / 180));
	}

	
	/**
	 * calculate the distance to coordinate
	 * @param km distance in km
	 * @return
	 */
	public double distance2Map(double km) {
		//calculate the coordinate according to map scale
		double scale = 0;
		switch (this._mapscale) {
		case ZOOMIN_MAP_SCALE:
			scale = (_width / ZOOMIN_MAP_SCALE_RATE);
			break;
		case NORMAL_MAP_SCALE:
			scale = (_width / NORMAL_MAP_SCALE_RATE);
			break;
		case ZOOMOUT_MAP_SCALE:
			scale = (_width / ZOOMOUT_MAP_SCALE_RATE);
			break;
		}
		// 111.31955 km per degree of latitude turns km into degrees, then into pixels on the same
		// scale latlng2Map uses for y.
		return scale / 111.31955 * km;
	}
	
	public void setRoute() throws Exception {
		
	}

	
	/**
	 * record process log
	 * @param msg
	 */
	public void Log(String msg) {
		Log.d("parts", msg);
	}

	/**
	 * Takes the step list from the new plan, builds the route and ring paths, and only then sets
	 * the flag that makes onDraw draw them.
	 */
	@Override
	public void onRouteReplan(RoutePlan route) {
		this._plan = null;
		this._plan = route;// store route into local variable
		// Store Step instruction list
		this._routeList = null;
		_routeList = this._plan.arr_steps;
		this.initRoutePath();
		this._isRouteInit = true;
	}

	@Override
	public void onArrival() {
	}
	
	@Override
	public void onGlobalColorChange(int color, int color_second) {
		// Alpha is set again after setColor because setColor also replaces the paint's alpha.
		this._loadingAniPaint.setColor(color);
		this._loadingAniPaint.setAlpha(50);
		this._pointerPaint.setColor(color_second);
		this._pointerAniPaint.setColor(color_second);
		this._viewdirectionPaint.setColor(color_second);
		this._viewdirectionPaint.setAlpha(150);
		this._routePaint.setColor(color);
		this._turnPaint.setColor(color);
	
	}

	@Override
	public void onLeftDistanceNotify(double meters, double arrivalTime) {
	}
	/**
	 * Static preview of the part for layout purposes, needing no instance: it repeats
	 * initProperty's geometry, uses a smaller base size width/32, draws in red, and shows a
	 * full-size accuracy disc of radius width/2.
	 */
	public static void drawShadow(Canvas canvas, int _unitPixel, int _screenWidthMargin, int _screenHeightMargin, int[] ELEM_PIN, Context c) {
		int _width = _unitPixel * ELEM_WIDTH;
		int _height = _unitPixel * ELEM_HEIGHT;
		int _iniTop = _screenHeightMargin +ELEM_PIN[1]* _unitPixel;
		int _iniLeft =  _screenWidthMargin +ELEM_PIN[0]
		   * _unitPixel;
		int _centerX = _iniLeft + _width / 2;
		int _centerY = _iniTop + _height / 2;
		Path _headPath;
		int _pointAniSize = _width/32;
		
		_headPath = new Path();
		_headPath.moveTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*3);
		_headPath.lineTo(_centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		
		
		Path _pointerPath;
		_pointAniSize = _width/32;
		
		Path _pointerAniPath;
		Paint _pointerPaint;
		Paint _pointerAniPaint;
		Paint _accurcyRangePaint;
		Path _accurcyRangePath;
		
		_pointerPath = new Path();
		_pointerPath.addRect(new RectF(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize/2, _centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))+_pointAniSize/2), Path.Direction.CCW);
		
		_headPath = new Path();
		_headPath.moveTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*3);
		_headPath.lineTo(_centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		_headPath.lineTo(_centerX, _centerY+((int)(_width*0.25))-_pointAniSize*2);
		
		_pointerAniPath = new Path();
		// The pulse square is drawn at its largest, twice the base size.
		_pointAniSize = _pointAniSize*2;
		_pointerAniPath.addRect(new RectF(_centerX-_pointAniSize/2, _centerY+((int)(_width*0.25))-_pointAniSize/2, _centerX+_pointAniSize/2, _centerY+((int)(_width*0.25))+_pointAniSize/2), Path.Direction.CCW);
		
		_accurcyRangePaint = new Paint();
		_accurcyRangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_accurcyRangePaint.setColor(Color.WHITE);
		_accurcyRangePaint.setStrokeWidth(2);
		_accurcyRangePaint.setAlpha(50);
		_accurcyRangePaint.setAntiAlias(true);
		_accurcyRangePath = new Path();
		_accurcyRangePath.addCircle(_centerX,_centerY+((int)(_width*0.25)) , (_width/2), Path.Direction.CCW);
		
		_pointerPaint = new Paint();
		_pointerPaint.setStyle(Paint.Style.FILL);
		_pointerPaint.setColor(Color.RED);
		_pointerPaint.setStrokeWidth(3);
		
		_pointerAniPaint = new Paint();
		_pointerAniPaint.setStyle(Paint.Style.STROKE);
		_pointerAniPaint.setColor(Color.RED);
		_pointerAniPaint.setAlpha(150);
		_pointerAniPaint.setStrokeWidth(3);
		
		canvas.save();
		
		canvas.drawPath(_accurcyRangePath, _accurcyRangePaint);
		// Rotated after the disc, so only the pointer shapes are turned 30 degrees about the
		// anchor.
		canvas.rotate(30, _centerX, _centerY+((int)(_width*0.25)));
		canvas.drawPath(_headPath, _pointerPaint);
		canvas.drawPath(_pointerAniPath, _pointerAniPaint);
		canvas.drawPath(_pointerPath, _pointerPaint);
		canvas.restore();
	}
	
	@Override
	public void onInstanceSave(Bundle bundle) {
		
	}
	
	@Override
	public void onInstanceRestore(Bundle savedInstanceState) {
		
	}
	/**
	 * Change the ELEM_NAME
	 */
	@Override
	public void setName(String title){
		// ELEM_NAME is static, so the new title applies to every instance of this class.
		ELEM_NAME = title;
	}
	/**
	 * handle the event, road angle change.
	 */
	private volatile double _roadAngle = 0;
	private double _preRoadAngle = 0;
	/**
	 * Target angle set by onLocationOnRoadChange and read by the animation thread.
	 */
	private volatile double _curRoadAngle = 0;
	private boolean _stopMapRetreiving = false;
	@Override
	public void onLocationOnRoadChange(Latlng location, double angle) {
		_curRoadAngle = angle;
	}

	/**
	 * Every 200 ms checks for a new target and moves toward it in five equal steps, taking the
	 * shorter way round. Example: current 350, target 10: delta -340 becomes 20, step +4, ending
	 * at 370, the same direction as 10. Current 10, target 350: delta 340, step -4, ending at -10.
	 */
	private class RoadAngleAnimate implements Runnable{
        double targetAngle = 0;
        double preAngle = 0;
        float delta;
        float step;
        int count = 0;
        int max_count = 5; 
		@Override
		public void run() {
			while(_doRoadAngleAnimate){
				try {
					Thread.sleep(200);
					// Compares with the last target seen, not with the current angle, so a target
					// is planned only once.
					if (this.preAngle != _curRoadAngle){
						this.preAngle = _curRoadAngle;
						this.targetAngle = _curRoadAngle;
						delta = (float) (this.targetAngle-_roadAngle);
						delta = delta<0?delta+360:delta;
						if (delta < 180){
							step = delta/max_count;	
						}else{
							step = -((360-delta)/max_count);
						}
						count = 0;
						stepup();
					}else{
						stepup();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Stops after max_count steps so the angle settles on the target until a new one arrives.
		 */
		private void stepup(){
			if(count < max_count){
				_roadAngle += step;
				count++;
			}
		}
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
		
		
	}

	@Override
	public void onDirectionReplan(DirectionRoute directionPlan) {
		
		
	}

	

	
}
