/*
 * Drives a Mapbox map for a navigation panel: it draws the route line, a rotating my-location
 * marker and a turn marker, and moves the camera to follow the vehicle. Positions arrive through
 * the handle* callbacks and are pushed into a BearingCamEvaluator, whose listener animates the
 * camera and moves the marker. A user scroll pauses camera following for BACK_TIME and shows a
 * countdown button that returns the camera to the locked position when it runs out or is tapped.
 * Nothing is drawn until getMapAsync delivers the map, so map stays null until then. Background
 * work for polylines and icons is kept in disposables so onPause can drop it, and the host must
 * forward the Android lifecycle calls to the MapView.
 */
package idv.xunqun.navier.screen.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.models.Position;
import com.beldelio.navigationlibrary.model.DirectionRoute;
import com.beldelio.navigationlibrary.model.DirectionSign;
import com.beldelio.navigationlibrary.model.DirectionStep;
import com.beldelio.navigationlibrary.model.SimpleLatLng;

import idv.xunqun.navier.R;
import idv.xunqun.navier.constant.PanelReference;
import idv.xunqun.navier.service.NavigationEventCenter;
import idv.xunqun.navier.service.NavigationService;
import idv.xunqun.navier.utils.BearingCamEvaluator;
import idv.xunqun.navier.utils.MapUtils;
import idv.xunqun.navier.utils.SharePrefHandler;
import idv.xunqun.navier.utils.UiUtils;
import idv.xunqun.navier.view.OvalProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NavigationPanelMapboxController implements NavigationPanelMapController {
    /**
     * Length in ms of the opening phase after the route is first shown; during it, locked
     * positions use the slow top-down camera in animCameraAtVeryFirst instead of the follow
     * camera.
     */
    private static int AT_VERY_FIRST_TIMING = 7000;
    private final ViewGroup parent;
    /**
     * Gets smoothed camera positions and headings from the evaluator. The camera moves only when
     * the user has not scrolled in the last BACK_TIME ms, but the marker is updated every time,
     * rotated against the road angle from NavigationEventCenter.
     */
    private final BearingCamEvaluator.BearingCamListener bearingCamListener = new BearingCamEvaluator.BearingCamListener() {
        @Override
        public void onCamChanged(double lat, double lng, float heading) {
            if (!isInScrollBufferTime()) {
                animCamera(lat, lng, heading);
            }
            updateMyLocation(new LatLng(lat, lng), heading, NavigationEventCenter.instance().roadAngle);
        }
    };
    MapView vMap;
    ViewGroup vBackToNav;
    OvalProgressView vBackProgress;
    PanelReference.MAPTHEME mapTheme;
    private MapboxMap map;
    private CountDownTimer scrollCountdownTimer;
    private final int ANIMATION_DURATION = 300;
    private boolean isHud = false;
    private float movementHeading = 0;
    private CompositeDisposable disposables = new CompositeDisposable();
    private BearingCamEvaluator bearingCamEvaluator;
    private Location currentLocation;
    /**
     * Set only when initMapView shows a route; while it is 0, atVeryFirst() is false, because the
     * current clock minus 0 is far above 7000.
     */
    private long atVeryFirstTimestamp = 0;
    /**
     * Stays empty until handleStepChanged sets it; no turn marker is drawn while it is empty or
     * "---".
     */
    private String nextRoadName = "";
    private Marker maneuverMarker;
    /**
     * Route lines now on the map; drawRoute removes and clears them before adding a new one, so
     * only the latest route line stays.
     */
    private List<Polyline> polylines;
    private MarkerView mylocationMarker;
    /**
     * Last on-route point from handleLockedPosition; distanceTooFar treats null as too far.
     */
    private LatLng lockedPosition;
    private PanelContract.Presenter presenter;
    private Context context;
    private DirectionRoute route;
    /**
     * Time of the last user scroll; 0 means no scroll pause is active.
     */
    private long lastScrollTime = 0;
    /**
     * Used both as the length of the scroll pause and as the length of the back-to-navigation
     * countdown.
     */
    private static final int BACK_TIME = 7 * 1000;
    /**
     * Largest distance in meters between the GPS fix and the locked position for the fix to count
     * as on the route.
     */
    private static final int MAX_METER_TO_LOCK_POSITION_ON_ROUTE = 30;

    /**
     * Finds the views, wires the back button and applies the style, then creates the MapView with
     * the saved state. All work that needs the map is done in the getMapAsync callback. The
     * evaluator is created last, so the null checks in the handle* methods skip pushes made before
     * the map is ready.
     */
    public NavigationPanelMapboxController(Context context, PanelContract.Presenter presenter, ViewGroup v_interact, DirectionRoute route, Bundle savedInstanceState) {
        this.parent = v_interact;
        this.presenter = presenter;
        this.context = context;
        this.route = route;

        vMap = parent.findViewById(R.id.mapView);
        vBackToNav = parent.findViewById(R.id.back_to_navi);
        vBackProgress = parent.findViewById(R.id.oval_progress);
        vBackToNav.setOnClickListener(v -> onBackToNavi());

        mapTheme = PanelReference.MAPTHEME.findThemeSetting();
        // Runs before the map exists, so drawRoute returns early here and only the style URL takes
        // effect.
        changStyle(mapTheme.getStyle());
        vMap.onCreate(savedInstanceState);
        vMap.getMapAsync(mapboxMap -> {
            this.map = mapboxMap;
            MapUtils.setupMapLanguage(map);
            initMapView();
            Location location = PanelGpsHelperProvider.getInstance().getGpsHelper().getLastLocation();
            if (location != null && NavigationEventCenter.instance().getRoute() != null) {
                // Takes the heading of the first step of the first leg as the opening camera
                // bearing; an empty leg or step list would throw here.
                double bearing = NavigationEventCenter.instance().getRoute().legList.get(0).stepList.get(0).getHeading(0);
                handleLockedPosition(new LatLng(location.getLatitude(), location.getLongitude()), bearing);
                handlePlanInitialed(NavigationEventCenter.instance().getRoute());
            }
            bearingCamEvaluator = new BearingCamEvaluator(context, bearingCamListener);
        });
    }

    /**
     * Reads the style URL from the PARAM_NAVIMAP_STYLE preference, falling back to the default
     * theme style, and then redraws the route. A NullPointerException from drawing is caught and
     * printed, so a style change does not end in a crash.
     */
    public void changStyle(String style) {
        if (vMap == null) {
            return;
        }
        String styleUrl = SharePrefHandler.getSharedPrefences().getString("PARAM_NAVIMAP_STYLE", PanelReference.MAPTHEME.default_style.getStyle());
        vMap.setStyleUrl(styleUrl);

        try {
            drawRoute(route);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the camera to the point with the heading as bearing. Tilt comes from the "map_tilt"
     * preference (default 60) only while navigation is available; otherwise the map is flat. The
     * animation uses the default duration.
     */
    private void animCamera(double lat, double lng, double heading) {
        if (map == null || presenter == null) {
            return;
        }

        int viewAngle = SharePrefHandler.getSharedPrefences().getInt("map_tilt", 60);
        double zoom = map.getCameraPosition().zoom;
        CameraPosition.Builder position = new CameraPosition.Builder()
                .bearing(heading)
                .tilt(presenter.isNavigationAvailable() ? viewAngle : 0)
                .target(new LatLng(lat, lng));

        // this.zoom is the level chosen by speed in handleSpeedChanged. The zoom is only set when
        // it differs from the map's, e.g. map at 17 and speed level 16 makes the camera animate to
        // 16.
        if (zoom != this.zoom) {
            position.zoom(this.zoom);
        }

        map.animateCamera(CameraUpdateFactory.newCameraPosition(position.build()));
    }

    /**
     * Opening camera: top-down at zoom 15, animated over 3600 ms, which is slower than the follow
     * animations.
     */
    private void animCameraAtVeryFirst(double lat, double lng, double heading) {
        if (map == null) {
            return;
        }
        CameraPosition position = new CameraPosition.Builder()
                .bearing(heading)
                .tilt(0)
                .zoom(15)
                .target(new LatLng(lat, lng))
                .build();
        int interval = 3600;
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), interval);
    }

    /**
     * E.g. with the timestamp at t, a call at t+5000 returns true and a call at t+8000 returns
     * false.
     */
    private boolean atVeryFirst() {
        return System.currentTimeMillis() - atVeryFirstTimestamp < AT_VERY_FIRST_TIMING;
    }

    /**
     * results[0] holds the distance in meters from Location.distanceBetween; e.g. 25 m gives false
     * and 31 m gives true.
     */
    private Boolean distanceTooFar(Location location) {
        if (lockedPosition == null) {
            return true;
        }
        float[] results = new float[3];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lockedPosition.getLatitude(),
                lockedPosition.getLongitude(), results);
        if (results[0] > MAX_METER_TO_LOCK_POSITION_ON_ROUTE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draw new route line to the map, should not be null.
     *
     * @param bean routeBean
     * @throws NullPointerException
     */
    private void drawRoute(DirectionRoute bean) throws NullPointerException {
        // Returns silently before the map is ready or when no route is given.
        if (map == null) {
            return;
        }

        if (bean == null) {
            return;
        }

        // Refreshed so the fallback line color follows the current theme setting.
        mapTheme = PanelReference.MAPTHEME.findThemeSetting();
        // Old lines are removed on the calling thread before the new one is built, so a redraw
        // never shows two routes.
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                map.removePolyline(polyline);
            }
        }

        // The list is created on first use and reused afterwards.
        if (polylines == null) {
            polylines = new ArrayList<>();
        } else {
            this.polylines.clear();
        }

        // Builds the line options on the computation scheduler from overviewPolyline, colored by
        // the PARAM_ROUTE_COLOR preference or the theme primary color, at 80% opacity and 3 dp
        // width. The line is added on the main thread, and the empty error handler drops failures
        // without drawing anything.
        Disposable disposable = Observable.just(bean)
                .subscribeOn(Schedulers.computation())
                .map(v -> {
                    PolylineOptions options = new PolylineOptions();
                    int color = SharePrefHandler.getSharedPrefences().getInt("PARAM_ROUTE_COLOR", mapTheme.getPrimaryColor());
                    for (SimpleLatLng pos : v.overviewPolyline) {
                        options.add(new LatLng(pos.getLatitude(), pos.getLongitude()));
                    }
                    options.color(color).alpha(0.8f).width(UiUtils.dpToPx(3));
                    return options;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Polyline line = map.addPolyline(v);
                    this.polylines.add(line);
                }, throwable -> {
                });

        // Kept in disposables so onPause can cancel a line that has not yet been added.
        disposables.add(disposable);
    }

    /**
     * Sets up gestures, padding, the scroll countdown and the first camera. If a route is present
     * it is drawn, framed and the opening phase starts.
     */
    private void initMapView() {
        if (map == null) {
            return;
        }

        // Gestures do not turn off tracking, so the follow camera can take over again after a
        // scroll.
        map.getTrackingSettings().setDismissAllTrackingOnGesture(false);
        map.getUiSettings().setAllGesturesEnabled(true);

        // Top padding of 70% of the view height moves the camera focus toward the bottom; e.g. a
        // 1000 px view gets 700 px of padding.
        map.setPadding(0, (int) (vMap.getHeight() * 0.7), 0, 0);

        // Each scroll restarts a BACK_TIME countdown that ticks every 100 ms. The progress shows
        // the percentage left, e.g. 3500 ms left of 7000 gives 50. When it ends, the camera
        // returns to NavigationEventCenter's locked position and the button hides; with no locked
        // position the button stays shown.
        map.setOnScrollListener(() -> {
            lastScrollTime = System.currentTimeMillis();
            if (scrollCountdownTimer != null) {
                scrollCountdownTimer.cancel();
            }
            scrollCountdownTimer = new CountDownTimer(BACK_TIME, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    vBackProgress.setProgress((int) ((millisUntilFinished * 100) / BACK_TIME));
                }

                @Override
                public void onFinish() {
                    if (NavigationEventCenter.instance().lockedPosition != null) {
                        animCamera(NavigationEventCenter.instance().lockedPosition.getLatitude(), NavigationEventCenter.instance().lockedPosition.getLongitude(), NavigationEventCenter.instance().roadAngle);
                        showBackToNavi(false);
                    }
                }

            }.start();
            vBackProgress.setProgress(0);
            showBackToNavi(true);
        });

        Location location = PanelGpsHelperProvider.getInstance().getGpsHelper().getLastLocation();

        // Both branches center on the last fix at zoom 13; without navigation, Mapbox's own
        // location display and its tracking settings are also turned on.
        if (location != null) {
            if (presenter != null && presenter.isNavigationAvailable()) {
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(13)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            } else {
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(13)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                map.setMyLocationEnabled(true);
                map.getTrackingSettings().setMyLocationTrackingMode(4);
                map.getTrackingSettings().setMyBearingTrackingMode(4);
            }
        }

        // Draws the route, fits both bound corners into view and starts the opening-phase clock
        // used by atVeryFirst.
        if (route != null) {
            drawRoute(route);
            showBoundingBox(new LatLng(route.bound_ne.getLatitude(), route.bound_ne.getLongitude()),
                    new LatLng(route.bound_sw.getLatitude(), route.bound_sw.getLongitude()));

            atVeryFirstTimestamp = System.currentTimeMillis();
        }

    }

    /**
     * True within BACK_TIME of the last scroll; onBackToNavi sets lastScrollTime to 0 to end the
     * pause at once.
     */
    private boolean isInScrollBufferTime() {
        return System.currentTimeMillis() - lastScrollTime < BACK_TIME;
    }

    /**
     * Converts each Position to a LatLng in the same order; an empty list gives an empty array.
     */
    private LatLng[] simplyfyPoints(List<Position> pos) {
        LatLng[] ps = new LatLng[pos.size()];

        for (int i = 0; i < pos.size(); i++) {
            ps[i] = new LatLng(pos.get(i).getLatitude(), pos.get(i).getLongitude());
        }

        return ps;
    }

    private Boolean shouldLockOnRoute(Location curLocation) {
        return !distanceTooFar(curLocation);
    }

    /**
     * Acts only on a change of visibility, so repeated calls with the same value do not restart
     * animations. On hide, the view becomes GONE only after the slide-up animation ends.
     */
    private void showBackToNavi(boolean show) {

        if (show && vBackToNav.getVisibility() == View.GONE) {
            vBackToNav.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down_at_top);
            vBackToNav.startAnimation(animation);

        } else if (!show && vBackToNav.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_at_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vBackToNav.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            vBackToNav.startAnimation(animation);
        }
    }

    /**
     * Fits both corners with 50 px padding; the bounds are built even before the map exists, but
     * the camera moves only once it does.
     */
    private void showBoundingBox(LatLng ne, LatLng sw) {

        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(ne)
                .include(sw)
                .build();
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * Runs only while navigation is available. The marker is created once as a flat icon centered
     * on the point and later only moved. Its rotation is gpsHeading minus carHeading, e.g. 90 and
     * 80 give 10 degrees. onPause clears it, so it is created again after resuming.
     */
    private void updateMyLocation(LatLng l, float gpsHeading, double carHeading) {
        if (map == null)
            return;
        if (l == null)
            return;
        if (presenter == null || !presenter.isNavigationAvailable()) {
            return;
        }

        if (mylocationMarker == null) {
            mapTheme = PanelReference.MAPTHEME.findThemeSetting();
            IconFactory icon = IconFactory.getInstance(context);
            mylocationMarker = map.addMarker(new MarkerViewOptions()
                    .position(new LatLng(l.getLatitude(), l.getLongitude()))
                    .anchor(0.5f, 0.5f)
                    .flat(true)
                    .icon(icon.fromResource(R.drawable.ic_navigation_48px)));

        } else {
            mylocationMarker.setPosition(new LatLng(l.getLatitude(), l.getLongitude()));
        }


        mylocationMarker.setRotation(gpsHeading - (float) carHeading);

    }

    /**
     * Keeps the latest fix for handleLockedPosition. It feeds the evaluator only while
     * NavigationService is not started; otherwise the evaluator gets positions only through
     * handleLockedPosition.
     */
    @Override
    public void handleLocationChange(Location location) {
        if (location == null) {
            return;
        }

        if (!NavigationService.isStarted()) {
            if (bearingCamEvaluator != null)
                bearingCamEvaluator.push(location);
        }
        currentLocation = location;
    }

    /**
     * Wraps the point in a Location with an empty provider name so the evaluator can take it. In
     * the opening phase it also runs the top-down camera with the given direction. Afterwards it
     * pushes only outside the scroll pause, so no positions pile up while the user looks around.
     */
    @Override
    public void handleLockedPosition(LatLng lockedPosition, double direction) {
        this.lockedPosition = lockedPosition;

        Location nextLocation = new Location("");
        nextLocation.setLatitude(lockedPosition.getLatitude());
        nextLocation.setLongitude(lockedPosition.getLongitude());
        if (atVeryFirst()) {
            animCameraAtVeryFirst(this.lockedPosition.getLatitude(), this.lockedPosition.getLongitude(), direction);

            if(bearingCamEvaluator != null) bearingCamEvaluator.push(nextLocation);

        } else {
            if(currentLocation != null) {
                LatLng target = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
            boolean locked = false;
            // During navigation
            if (currentLocation != null) {
                locked = shouldLockOnRoute(currentLocation);
            }

            if (!isInScrollBufferTime()) {
                if(bearingCamEvaluator != null) bearingCamEvaluator.push(nextLocation);
            }
        }
    }

    /**
     * Stores the new route and redraws it; a NullPointerException from drawing is caught and
     * printed.
     */
    @Override
    public void handlePlanInitialed(DirectionRoute route) {
        this.route = route;
        try {
            drawRoute(route);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Together with ZOOM_ALLOW_INTERVAL, this limits zoom changes to one every 10 s.
     */
    private long lastZoomTime = 0;
    private static final long ZOOM_ALLOW_INTERVAL = 10 * 1000;
    /**
     * Default level and result of handleSpeedChanged; applied by the next animCamera.
     */
    private int zoom = 17;

    /**
     * Maps speed to zoom: below 30 gives 17, 30 up to below 80 gives 16, and 80 or more gives 14,
     * e.g. 45 gives 16. NaN fails both comparisons and gives 14. A call within 10 s of the last
     * change is ignored.
     */
    @Override
    public void handleSpeedChanged(float speed) {
        long currentTimestamp = System.currentTimeMillis();

        if (currentTimestamp - lastZoomTime < ZOOM_ALLOW_INTERVAL) {
            return;
        }

        if ((speed) < 30) {
            zoom = 17;
        } else if ((speed) < 80 && (speed) >= 30) {
            zoom = 16;
        } else {
            zoom = 14;
        }

        lastZoomTime = currentTimestamp;
    }

    /**
     * Stores the road name shown on the next turn marker.
     */
    @Override
    public void handleStepChanged(DirectionRoute route) {
        this.nextRoadName = route.getNextRoadName();
    }

    /**
     * Replaces the turn marker. The icon is drawn on the computation scheduler from a round white
     * background, the sign's image and the road name. It is placed at the step's end point,
     * anchored at bottom center.
     */
    @Override
    public void handleTurnNotification(DirectionStep nextStep, DirectionSign imgType) {
        if (nextStep == null) {
            return;
        }
        if (map == null) {
            return;
        }

        if (nextRoadName == null || nextRoadName.length() == 0 || nextRoadName.equalsIgnoreCase("---")) {
            return;
        }


        IconFactory icon = IconFactory.getInstance(context);
        if (maneuverMarker != null) {
            // The old marker is removed before the new icon exists, so if the icon is null or
            // fails, no turn marker is shown.
            map.removeMarker(maneuverMarker);
        }

        try {
            Disposable disposable = Observable.just(imgType)
                    .subscribeOn(Schedulers.computation())
                    .map(v -> MapUtils.createMarkerIcon(context.getResources().getDrawable(R.drawable.shape_round_white),
                            context.getResources().getDrawable(imgType.getImageRes()), nextRoadName))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                        if (v != null) {
                            maneuverMarker = map.addMarker(new MarkerViewOptions()
                                    .position(new LatLng(nextStep.endlocationLat, nextStep.endlocationLng))
                                    .title(nextRoadName)
                                    .anchor(0.5f, 1)
                                    .icon(icon.fromBitmap(v)));
                        }
                    }, throwable -> {
                    });

            // Tracked so onPause can cancel an icon still being built.
            disposables.add(disposable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the map vertically by animating scaleY from 1 to -1 when HUD mode starts, and back
     * when it ends, over 300 ms. Requests that match the current state, or that come while a flip
     * is still running, do nothing. isHud changes on the first animation frame.
     */
    @Override
    public void hudMode(final boolean b) {
        // Flip the map vertically when entering or leaving HUD mode
        ValueAnimator animator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }
        if (!isHud && b) {
            animator = ValueAnimator.ofFloat(1, -1);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (vMap == null) {
                        return;
                    }
                    float val = (float) animation.getAnimatedValue();
                    vMap.setScaleY(val);
                    isHud = b;
                }
            });
            valueAnimator = animator;
            valueAnimator.start();
        } else if (isHud && !b) {
            animator = ValueAnimator.ofFloat(-1, 1);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (vMap == null) {
                        return;
                    }
                    float val = (float) animation.getAnimatedValue();
                    vMap.setScaleY(val);
                    isHud = b;
                }
            });
            valueAnimator = animator;
            valueAnimator.start();
        }
    }

    /**
     * The last flip animation, checked so a new flip waits until it ends.
     */
    private ValueAnimator valueAnimator;

    /**
     * Stops the countdown, ends the scroll pause and runs onFinish at once, so the camera returns
     * now; before any scroll there is no timer and nothing happens.
     */
    void onBackToNavi() {
        if (scrollCountdownTimer != null) {
            scrollCountdownTimer.cancel();
            lastScrollTime = 0;
            scrollCountdownTimer.onFinish();
        }
    }

    public MapView getMapView() {
        return vMap;
    }
    
    /**
     * The MapView lifecycle calls are forwarded as they come; the host must call them in Android
     * order.
     */
    public void onDestroy() {
        vMap.onDestroy();
    }
    
    public void onLowMemory() {
        vMap.onLowMemory();
    }

    /**
     * Drops the route, stops camera transitions, removes all drawn lines and markers, and cancels
     * pending background work. The location marker is set to null so it is created again after
     * resuming.
     */
    public void onPause() {
        this.route = null;
        if(map != null) {
            map.cancelTransitions();
            map.clear();
        }
        mylocationMarker = null;
        disposables.clear();
        vMap.onPause();
    }

    /**
     * After onPause the route is null, so any route held by NavigationEventCenter counts as
     * different and is adopted and drawn again.
     */
    public void onResume() {
        vMap.onResume();
        if (NavigationEventCenter.instance().getRoute() != null &&
                (NavigationEventCenter.instance().getRoute() == null ||
                !NavigationEventCenter.instance().getRoute().equals(route))) {
            this.route = NavigationEventCenter.instance().getRoute();
            try {
                drawRoute(route);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the MapView state plus the route as JSON under "routeBean"; Gson writes a null route
     * as "null".
     */
    public void onSaveInstanceState(Bundle outState) {
        vMap.onSaveInstanceState(outState);
        outState.putString("routeBean", new Gson().toJson(route));
    }

    public void onStart() {
        vMap.onStart();
    }

    public void onStop() {
        vMap.onStop();
    }

    /**
     * Only stores the route; it is drawn on the next drawRoute call, such as a style change or a
     * resume.
     */
    @Override
    public void setRoute(DirectionRoute directionRoute) {
        this.route = directionRoute;
    }

}
