/*
 * Lets the user pick a destination and a driving route, then starts navigation. A destination can
 * come from a typed or spoken search, a saved place, a long press on the map, or the destination
 * extra. Each of these fills mSearchResults with Place objects. showResultToMap then draws one
 * marker per place into mMarkerList in the same order, so pager page i, marker i and result i
 * always refer to the same place. Pressing Go on a page requests directions from the current
 * position; the parsed routes fill mRouteList, which both the route list and the route map read by
 * index. Starting a route hands its JSON, the destination and the current position to
 * RunTimeActivity, asking for a panel layout first if none was passed in. The phase field lets the
 * back button step from the route list to the results and then out of the screen.
 */
package idv.xunqun.navier.v2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.Version;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.http.DirectionTask;
import idv.xunqun.navier.http.DirectionTask.DirectionTaskListener;
import idv.xunqun.navier.http.GeoCoderTask;
import idv.xunqun.navier.http.NavierAddress;
import idv.xunqun.navier.http.PlaceSearchTask;
import idv.xunqun.navier.http.PlaceSearchTask.OnPlaceSearchListener;
import idv.xunqun.navier.http.SyncPlaceTask;
import idv.xunqun.navier.http.SyncPlaceTask.SyncPlaceHandler;
import idv.xunqun.navier.v2.content.DirectionRoute;
import idv.xunqun.navier.v2.content.Place;
import idv.xunqun.navier.v2.dialog.IntroListDialog;
import idv.xunqun.navier.v2.dialog.PanelChooserDialog;
import idv.xunqun.navier.v2.dialog.PanelChooserDialog.OnPanelChooserListener;
import idv.xunqun.navier.v2.dialog.PlaceChooserDialog;
import idv.xunqun.navier.v2.dialog.PlaceChooserDialog.OnPlaceChoosedListener;
import idv.xunqun.navier.v2.dialog.SimpleNaviConfigDialog;
import idv.xunqun.navier.v2.dialog.SimpleNaviConfigDialog.NaviConfigDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the marker click listener so that tapping a marker on the main map pages the result
 * pager to the matching place.
 */
public class PlanActivity extends FragmentActivity implements OnMarkerClickListener{

    /**
     * Intent extra key for a serializable panel layout; when it is present, startNavigation skips
     * the panel chooser and forwards this value under the same key.
     */
    public static final String EXTRA_LAYOUT = "layout";
    /**
     * Intent extra key for a serializable Latlng; when it is present at creation, that point is
     * shown as the only search result.
     */
    public static final String EXTRA_DESTINATION = "destination";
    
    /**
     * Phase values used by onBackPressed: PLAN_LIST steps back to SEARCH_RESULT, SEARCH_RESULT
     * steps back to INIT, and INIT lets the activity close.
     */
    private static int PHASE_INIT = 0;
    private static int PHASE_SEARCH_RESULT = 1;
    private static int PHASE_PLAN_LIST = 2;
    /**
     * @deprecated Not useing at this point
     */
    private static int PHASE_PLAN_MAP = 3;
    /**
     * Only a successful text search sets SEARCH_RESULT, and only a sent route request sets
     * PLAN_LIST; single results from the place chooser, a long press or the destination extra
     * leave the phase unchanged.
     */
    private int phase = PHASE_INIT;
    
    /**
     * Reads mSearchResults directly, so notifyDataSetChanged must be called after that list is
     * replaced or refilled.
     */
    private SlidePagerAdapter mPagerAdapter;
    /**
     * Main map from the map fragment; it stays null until setUpMapIfNeeded finds it, and most of
     * the search and route code dereferences it.
     */
    private GoogleMap mMap;
    private LinearLayout vPlanFrame;
    private ImageButton vMyLoc;
    private EditText vSearchStr;
    private ImageButton vSearchBtn;
    private ImageButton vMicBtn;
    private ImageButton vPlaceBtn;
    private ViewPager vPager;
    private ProgressBar vSearchProgress;
    
    private LinearLayout vRouteFrame;
    private ProgressBar vRouteProgress;
    private TextView vFrom;
    private TextView vTo;
    private TextView vFromV;
    private TextView vToV;
    private ListView vRouteList;
    /**
     * Second map, in the route_map fragment, on which drawRouteToRouteMap draws every alternative
     * route and the destination marker.
     */
    private GoogleMap vRouteMap;
    private RouteListAdapter mRouteListAdapter;
    
    /**
     * Routes parsed from the latest directions response; it is replaced as a whole on each
     * successful response and indexed by list row position.
     */
    protected ArrayList<DirectionRoute> mRouteList;
    /**
     * Matched in onActivityResult to recognise the voice recognition result.
     */
    private final int VOICE_RECOGNITION_REQUEST_CODE = 0;

    /**
     * Places now shown; index i is pager page i and mMarkerList element i.
     */
    protected List<Place> mSearchResults;
    /**
     * Place whose Go button was pressed last; the route config dialog's OK uses it to request
     * routes again.
     */
    protected Place mChoosedPlace;
    /**
     * Rebuilt by showResultToMap in the same order as mSearchResults.
     */
    private ArrayList<Marker> mMarkerList;
    /**
     * Marker now highlighted; it is turned back into a red pin when another page is selected.
     */
    private Marker mLastMarker;
    /**
     * Row chosen in the route list; -1 means no choice yet, in which case row 0 carries the
     * selected mark.
     */
    protected int mSelectedRoute = -1;
    private PreferencesHandler mPref;
    /**
     * Latest fix from the location listener, used by startNavigation when the map has no current
     * location.
     */
    private Location mLastLocation;
    /**
     * Refreshed in onResume; doSearch uses half of each value as the screen center.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Destination of the route plan, set by showPlanFrame; used for the route map marker and the
     * waypoint JSON.
     */
    private Place mSelectedDest;
	/**
	 * Once true, location updates no longer move the main camera.
	 */
	private boolean mIsMapSetup;
	private SupportMapFragment vRouteMapFragment;
	/**
	 * Created only for the lite version; the show, hide and destroy helpers do nothing while it is
	 * null.
	 */
	private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        
        mPref = new PreferencesHandler(this);
        
        // Must run before the destination block, which uses mPagerAdapter, vPager and mMap created
        // here.
        initViews(savedInstanceState);
        
        /*
         * If there is any destinations 
         */
        if(getIntent().hasExtra(EXTRA_DESTINATION)){
        	// setUpMapIfNeeded cleared this flag; setting it again stops the first location fix
        	// from moving the camera away from the destination.
        	mIsMapSetup = true;
        	Latlng l = (Latlng) getIntent().getExtras().getSerializable(EXTRA_DESTINATION);
        	Place p = new Place();
        	p.name = l.getName();
        	p.latitude = l.getLat();
        	p.longitude = l.getLng();
        	// The extra carries only a name and coordinates, so the address is left empty.
        	p.address = "";
        	// Reuses the existing list when there is one, so the destination becomes the only
        	// result.
        	if(mSearchResults != null)
                mSearchResults.clear();
            else{
                mSearchResults = new ArrayList<Place>();
            }
        	mSearchResults.add(p);
        	mPagerAdapter.notifyDataSetChanged();
        	// Markers must exist before the pager is shown, because page selection calls
        	// moveToMarker, which reads mMarkerList by index.
        	showResultToMap();
            showPager();
            vPager.setCurrentItem(0);
            //move to the destination
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.latitude, p.longitude), 14));
            
        }
        
        //add adview if is a lite version
        addAdView();
    }
    
    @Override
    protected void onPause() {
        // Closes the shared database handle; setFavorit gets a handle again through getDb when
        // needed.
        MyDBOpenHelper.closeDb();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Screen size is read again on each resume so that doSearch's center point follows the
        // current window size.
        getScreenDimension();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
		//destroy ad
    	destroyAdView();
        super.onDestroy();
    }
    
    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognition() {
        //display a "Listening..."
        Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        it.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        it.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.naviervrecognition_vc));
        it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for up to five candidates, though onActivityResult uses only the first one.
        it.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        
        startActivityForResult(it, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the voice request with RESULT_OK is handled; a cancelled recognition passes
        // straight to super without a message.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            //set text and search
            if(results != null  && results.size() > 0){
                // The top candidate goes into the search box because doSearch reads its query from
                // there.
                vSearchStr.setText(results.get(0));
                doSearch();
            } else {
                Toast.makeText(this, getString(R.string.naviermap_destnotset), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getScreenDimension(){
        Display dis = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        // getSize fills the point with the display width and height in pixels.
        dis.getSize(p);
        mScreenWidth = p.x;
        mScreenHeight = p.y;
    }
    
    /**
     * Finds and wires every view, creates the pager and route list adapters, then sets up both
     * maps; onCreate depends on all of this being done.
     */
    private void initViews(Bundle savedInstanceState) {
        //init plan frame
        vPlanFrame = (LinearLayout) findViewById(R.id.plan_frame);
        // hideRouteFrame does nothing while the route views are still null, so at this point only
        // the plan frame is hidden.
        hidePlanFrame();
        
        //init route frame
        vRouteFrame = (LinearLayout) findViewById(R.id.route_frame);
        vRouteProgress = (ProgressBar) findViewById(R.id.routeProgressBar);
        // The route views exist now, so this call shows the route progress bar and makes the route
        // frame invisible.
        hideRouteFrame();//hide default
        
        final View mainV = findViewById(R.id.main_wraper);
        mainV.requestFocus();//prevent the keyboard show after starting
        
        vMyLoc = (ImageButton) findViewById(R.id.myloc);
        vMyLoc.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Uses the map's own location layer; if there is no fix yet the click does
                // nothing, otherwise it zooms to level 16.
                Location loc = mMap.getMyLocation();
                if(loc != null){
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(loc.getLatitude(), loc.getLongitude()), 16));
                }
            }
        });
        
        vSearchStr = (EditText) findViewById(R.id.search_string);
        vSearchStr.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these keyboard actions starts a search.
                if(actionId == EditorInfo.IME_ACTION_DONE 
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH){
                    doSearch();
                }
                // The action is not reported as consumed, so the editor's default handling for it
                // still runs.
                return false;
            }
        });
        vSearchBtn = (ImageButton) findViewById(R.id.search_btn);
        vSearchBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        vSearchProgress = (ProgressBar) findViewById(R.id.search_progress);
        // Stays hidden until a search runs; doSearch swaps it with the search button and back
        // again.
        vSearchProgress.setVisibility(View.GONE);
        vMicBtn = (ImageButton) findViewById(R.id.mic);
        vMicBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });
        vPlaceBtn = (ImageButton) findViewById(R.id.places);
        vPlaceBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The chooser's callback replaces the results with the single chosen place and
                // shows it just as a search result would be shown.
                PlaceChooserDialog pDialog = new PlaceChooserDialog();
                pDialog.setOnPlaceChoosedListener(new OnPlaceChoosedListener() {
                    
                    @Override
                    public void OnClick(String place_name, double latitude, double longitude, String address) {
                        
                        Place p = new Place();
                        p.name = place_name;
                        p.latitude = latitude;
                        p.longitude = longitude;
                        p.address = address;
                        
                        if(mSearchResults != null)
                            mSearchResults.clear();
                        else{
                            mSearchResults = new ArrayList<Place>();
                        }
                        mSearchResults.add(p);
                        mPagerAdapter.notifyDataSetChanged();
                        showResultToMap();
                        showPager();
                        vPager.setCurrentItem(0);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 14));
                    }
                });
                // Shown with the platform fragment manager, while SimpleNaviConfigDialog uses the
                // support one.
                pDialog.show(getFragmentManager(), "");
            }
        });
        
        vPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new SlidePagerAdapter();
        vPager.setAdapter(mPagerAdapter);
        
        vPager.setOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                // Selecting a page moves the camera to that place and highlights its marker.
                moveToMarker(index);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        // The pager stays hidden until there are results; hidePager also shows the ad banner when
        // one exists.
        hidePager();
        
        /*
         * Begin routemap part
         */
        setUpMapIfNeeded();
        
        MapFragment frag = (MapFragment) getFragmentManager().findFragmentById(R.id.route_map);
        // Route map taken from a second platform map fragment, separate from mMap.
        vRouteMap = frag.getMap();
        
        vFrom = (TextView) findViewById(R.id.from);
        vTo = (TextView) findViewById(R.id.to);
        vFromV = (TextView) findViewById(R.id.from_v);
        vToV = (TextView) findViewById(R.id.to_v);
        vRouteList = (ListView) findViewById(R.id.routeList);
        mRouteListAdapter = new RouteListAdapter();
        vRouteList.setAdapter(mRouteListAdapter);
        
        
    }
    
    /**
     * Animates to result index at zoom 14, turns the old highlighted marker back into a centered
     * red pin, and shows the new one as a default pin. index must be valid for both mSearchResults
     * and mMarkerList, which showResultToMap keeps the same length.
     */
    protected void moveToMarker(int index) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(
                        mSearchResults.get(index).latitude
                        , mSearchResults.get(index).longitude)
                , 14));
        
        //restore the last
        if(mLastMarker != null) {
            // The old marker may belong to a map that showResultToMap has cleared; any exception
            // from updating it is ignored.
            try{
                mLastMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pin_red));
                mLastMarker.setAnchor(0.5f, 0.5f);
            }catch(Exception e) {
                
            }
        }
        
        //highlight selected 
        mLastMarker = mMarkerList.get(index);
        // defaultMarker takes a hue from 0 to 360 on the library's color wheel.
        mLastMarker.setIcon(BitmapDescriptorFactory.defaultMarker(330));
        // Anchor (0.5, 1) puts the pin's tip on the position, while red pins are anchored at their
        // center.
        mLastMarker.setAnchor(0.5f, 1f);
    }

    /**
     * The pager and the ad banner are toggled oppositely, so they are never shown together.
     */
    private void hidePager() {
    	showAdView();
        vPager.setVisibility(View.GONE);
    }

    private void showPager() {
    	hideAdView();
        vPager.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Only lite versions get a banner, added to the admob frame and loaded with a default ad
	 * request.
	 */
	private void addAdView() {
		if(Version.isLite(this)){
			mAdView = new AdView(this);

			mAdView.setBackgroundColor(Color.WHITE);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(getString(R.string.admob_id));
			FrameLayout wrap = (FrameLayout) findViewById(R.id.admob);
			wrap.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}
	
	private void destroyAdView() {
		
		if(mAdView != null)
    		mAdView.destroy();
	}
	
	private void showAdView() {
		
		if(mAdView != null)
			mAdView.setVisibility(View.VISIBLE);
	}

	private void hideAdView() {
		if(mAdView != null)
			mAdView.setVisibility(View.GONE);
	}
	
    /**
     * Shows the plan and route frames, records p as the destination and requests directions from
     * the map's current location to p. On success the "routes" array becomes mRouteList, the list
     * is refreshed and route 0 is drawn. Without a location fix it shows a toast and the phase
     * stays as it was.
     */
    private void showPlanFrame(final Place p) {
        vPlanFrame.setVisibility(View.VISIBLE);
        showRouteFrame();
        // Must be set before the directions arrive, because drawRouteToRouteMap puts its marker at
        // mSelectedDest.
        mSelectedDest = p;
        vTo.setText(p.name);
        vToV.setText(p.address);
        
        Location loc = mMap.getMyLocation();
        if(loc!=null){
            //get route 
            DirectionTask task = new DirectionTask(PlanActivity.this, new DirectionTaskListener() {
                
                @Override
                public void onDirectionTaskComplete(Boolean status, String msg, String errorMsg) {
                    // When status is false, the previous mRouteList and views are left as they
                    // were; JSON errors are only logged.
                    try {
                        if(status){
                            //parse msg
                            JSONObject o = new JSONObject(msg);
                            JSONArray array = o.getJSONArray("routes");
                            mRouteList = new ArrayList<DirectionRoute>();
                            for(int i = 0; i < array.length(); i++){
                                //init from string
                                DirectionRoute route = new DirectionRoute();
                                // getString on an object element returns its JSON text, which
                                // DirectionRoute.setJson parses.
                                route.setJson(array.getString(i).toString());
                                mRouteList.add(route);
                            }
                            mRouteListAdapter.notifyDataSetChanged();
                            //show first one
                            if(mRouteList.size() > 0)
                                drawRouteToRouteMap(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Latlng(loc.getLatitude(), loc.getLongitude()), new Latlng(p.latitude, p.longitude));
            task.execute();
            
            // Set as soon as the request is sent, not when the response arrives.
            phase = PHASE_PLAN_LIST;
        }else{
            Toast.makeText(this, getString(R.string.naviersearchresult_positionfail), Toast.LENGTH_SHORT).show();//can't getPosition
        }
    }
    
    /**
     * INVISIBLE keeps the frame's layout space while the progress bar shows; the null check lets
     * initViews call this before the views are found.
     */
    private void hideRouteFrame() {
    	if(vRouteProgress !=null && vRouteFrame != null){
    		vRouteProgress.setVisibility(View.VISIBLE);
    		vRouteFrame.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void showRouteFrame() {
    	vRouteProgress.setVisibility(View.GONE);
    	vRouteFrame.setVisibility(View.VISIBLE);
    }
    
    /**
     * Clears the route map and draws every other route in gray first, then route idx in red so
     * that it is drawn on top. The camera jumps to the current position, then animates to the
     * chosen route's bounds widened by 0.004 degrees on each side: sw (25.000, 121.500) and ne
     * (25.100, 121.600) become (24.996, 121.496) and (25.104, 121.604). A marker is then added at
     * the destination.
     */
    protected void drawRouteToRouteMap(int idx) {

        vRouteMap.clear();
        //draw nonselected first
        for(int i = 0; i < mRouteList.size(); i++){
            if(i != idx) {
                DirectionRoute g = mRouteList.get(i);
                PolylineOptions po = new PolylineOptions();
                po.color(Color.GRAY);
                for(Latlng l : g._overview_polyline){
                    po.add(new LatLng(l.getLat(),l.getLng()));
                }
                vRouteMap.addPolyline(po);
                
                LatLngBounds currentScreen = new LatLngBounds(new LatLng(g.bound_sw.latitude-0.004, g.bound_sw.longitude - 0.004), new LatLng(g.bound_ne.latitude + 0.004, g.bound_ne.longitude + 0.004));
            }
        }
        DirectionRoute g = mRouteList.get(idx);
        PolylineOptions po = new PolylineOptions();
        po.color(Color.RED);
        for(Latlng l : g._overview_polyline){
            po.add(new LatLng(l.getLat(),l.getLng()));

        }
        vRouteMap.addPolyline(po);
        //zoom to this point
        LatLngBounds b = new LatLngBounds(new LatLng(g.bound_sw.latitude-0.004, g.bound_sw.longitude - 0.004), new LatLng(g.bound_ne.latitude + 0.004, g.bound_ne.longitude + 0.004));
        // The current position comes from the main map, since the route map has no location layer
        // enabled here.
        vRouteMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude())));
        vRouteMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b, 1)); //padding is 1. that's tricky
        // Clears any camera change listener on the route map.
        vRouteMap.setOnCameraChangeListener(null);
        //addmarker to destination
        vRouteMap.addMarker(
        		new MarkerOptions().position(new LatLng(mSelectedDest.latitude, mSelectedDest.longitude))
						.anchor(0.5f, 0.5f)
        				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pin_red))
        		);
    }
    
    
    /**
     * Hides the route frame first, so the progress state is reset for the next plan.
     */
    private void hidePlanFrame() {
        hideRouteFrame();
        vPlanFrame.setVisibility(View.INVISIBLE);
        
    }
    
    @Override
    public void onBackPressed() {
        // PLAN_LIST returns to the results, SEARCH_RESULT returns to the bare map, and any other
        // phase uses the default back action.
        if(phase == PHASE_SEARCH_RESULT){
            phase = PHASE_INIT;
            hidePager();
            
        }else if(phase == PHASE_PLAN_LIST){
            phase = PHASE_SEARCH_RESULT;
            hidePlanFrame();
        }else
            super.onBackPressed();
    }

    /**
     * Does nothing if the box is empty or the map has no location fix. Otherwise it searches for
     * the text around the map point at the screen center and swaps the search button for the
     * progress bar. On a result it replaces the results, redraws the markers, shows page 0 and
     * clears the box.
     */
    protected void doSearch() {
        String text = vSearchStr.getText().toString();
        if(!TextUtils.isEmpty(text)){
            //myLoc is required
            Location myLoc = mMap.getMyLocation();
            if(myLoc!=null) {
                //do search here
                LatLng center = mMap.getProjection().fromScreenLocation(new Point(mScreenWidth/2,mScreenHeight/2));
                vSearchProgress.setVisibility(View.VISIBLE);
                vSearchBtn.setVisibility(View.GONE);
                PlaceSearchTask task = new PlaceSearchTask(text, center, new OnPlaceSearchListener() {
                    
                    @Override
                    public void onPostExecute(List result) {
                        if(result!=null){
                            // The old list is emptied and then replaced by the result list object
                            // itself.
                            if(mSearchResults!=null) mSearchResults.clear();
                            hidePager();
                            mSearchResults = result;
                            mPagerAdapter.notifyDataSetChanged();
                            // The box is cleared only when results arrive, so a failed search
                            // keeps the text for another try.
                            vSearchStr.setText("");
                            //draw markers on map
                            showResultToMap();
                            showPager();
                            vPager.setCurrentItem(0, true);
                            //mark searchresult on map
                            moveToMarker(0);
                            //set phase to search result
                            phase = PHASE_SEARCH_RESULT;
                        }else{
                            //seach result empty
                            try{
                                // Any exception while showing the toast is ignored.
                                Toast.makeText(PlanActivity.this, getString(R.string.naviersearchresult_searchfail), Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                
                            }
                        }
                        // Runs on both outcomes, so the search button comes back after a success
                        // or a failure.
                        vSearchProgress.setVisibility(View.GONE);
                        vSearchBtn.setVisibility(View.VISIBLE);
                    }
                });
                task.execute();
            }
        }
    }    
    
    /**
     * clear removes every marker and shape from the main map, including the old highlighted
     * marker. One centered red pin is then added per place, in list order, so that marker i
     * matches page i.
     */
    protected void showResultToMap() {
        mMap.clear();
        if(mMarkerList != null)
            mMarkerList.clear();
         else
            mMarkerList = new ArrayList<Marker>();
        
        for(Place p : mSearchResults){
            Marker m = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(p.latitude, p.longitude))
                .title(p.name)
                .draggable(false)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pin_red))
                );
            mMarkerList.add(m);
        }
    }
    

    /**
     * Runs its body only while mMap is null. It clears mIsMapSetup so the first location fix
     * centers the camera at zoom 16, enables the location layer but hides its built-in button in
     * favour of vMyLoc, and adds a long press handler that reverse geocodes. If the fragment gives
     * no map, it returns before adding any listener.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
        	mIsMapSetup = false;
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap == null) return;
            mMap.setOnMarkerClickListener(this);
            if (mMap != null) {
                //show my postition
                mMap.setMyLocationEnabled(true);
                //hide default button
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                //add my location change listener
                
                try{
                    mMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
                        
                        @Override
                        public void onMyLocationChange(Location location) {
                            // Kept as a fallback for startNavigation when the map reports no
                            // location.
                            mLastLocation = location;
                            
                            //move camera to current position, if only and if is called the first
                            if(!mIsMapSetup){
                            	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                            	mIsMapSetup = true;
                            }
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            //add long click listener
            mMap.setOnMapLongClickListener(new OnMapLongClickListener() {
                
                @Override
                public void onMapLongClick(final LatLng latlng) {
                    // A long press reverse geocodes the point; a null address is ignored, and
                    // otherwise the place shows as the single result, with its route name as the
                    // title, or an empty string.
                    GeoCoderTask task = new GeoCoderTask(PlanActivity.this, latlng, new GeoCoderTask.GeoCoderTaskListener(){

                        @Override
                        public void onFinish(NavierAddress addr) {
                            if(addr == null) return;
                            //create place instance, and processing as same as search
                            Place p = new Place();
                            p.name = addr.route == null ? "" : addr.route;
                            p.latitude = latlng.latitude;
                            p.longitude = latlng.longitude;
                            p.address = addr.address == null ? "" : addr.address;
                            
                            if(mSearchResults != null)
                                mSearchResults.clear();
                            else{
                                mSearchResults = new ArrayList<Place>();
                            }
                            mSearchResults.add(p);
                            mPagerAdapter.notifyDataSetChanged();
                            showResultToMap();
                            showPager();
                            vPager.setCurrentItem(0);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(p.latitude, p.longitude), 14));
                            
                        }});
                    task.execute();
                }
            });
        }
    }
    
    
    /**
     * One page per search result, built from mSearchResults by index.
     */
    private class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            
            return mSearchResults == null ? 0 : mSearchResults.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages
            // from an earlier result list do not stay on screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view ==((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so pages are rebuilt from mSearchResults rather than restored.
            return null;
        }

        /**
         * Removes the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
        /**
         * Inflates a page for result index, shows its name and address, and binds Go to the route
         * plan and the star to saving the place as a favorite.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int index) {
            mMap.getMyLocation();
            
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, then added to the pager by hand below.
            View v = inflater.inflate(R.layout.fragment_seach_result_page, null);
            final TextView vName = (TextView) v.findViewById(R.id.name);
            final TextView vAddr = (TextView) v.findViewById(R.id.addr);
            ImageButton vGo = (ImageButton) v.findViewById(R.id.go);
            final ImageButton vFavor = (ImageButton) v.findViewById(R.id.fav);
            
            vGo.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //go navi here
                    mChoosedPlace = mSearchResults.get(index);
                    // Sends this page's place to the route request and the plan frame.
                    showPlanFrame(mChoosedPlace);
                }
            });
            // Captured when the page is built, so the favorite saves this place as it was then.
            final Place place = mSearchResults.get(index);
            vFavor.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //create instance
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("address", place.address);
                    // The address is also stored as the description.
                    map.put("description", place.address);
                    map.put("latitude", String.valueOf(place.latitude));
                    map.put("longitude", String.valueOf(place.longitude));
                    map.put("place_name", place.name);
                    setFavorit(map);
                    // The toast text is the place name followed by the saved suffix string.
                    Toast.makeText(PlanActivity.this
                            , new StringBuilder(String.valueOf(place.name)).append(getString(R.string.naviersearchresult_setfav)).toString()
                            , Toast.LENGTH_LONG).show();
                    
                }
            });
            vName.setText(place.name);
            vAddr.setText(place.address);
            ((ViewPager) container).addView(v, 0);
            // The view itself is the page key, which isViewFromObject compares by identity.
            return v;
        }

    }


    /**
     * Starts RunTimeActivity with the route JSON as "route", the waypoint JSON as "dest" and the
     * current position as "curr". Without a layout extra it first asks for a panel and builds the
     * intent in the chooser's callback; with one, it forwards that layout and falls back to
     * mLastLocation when the map has no fix.
     */
    private void startNavigation(String plan, LatLng from, String dst_list)
            throws JSONException {
        
        if(!getIntent().hasExtra(EXTRA_LAYOUT)){
            PanelChooserDialog d = new PanelChooserDialog();
            d.setOnPanelChooserListener(new OnPanelChooserListener() {
                
                @Override
                public void onPanelChoosed(LayoutItem layout) {
                    try {
                        
                        Intent it = new Intent(PlanActivity.this, RunTimeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(EXTRA_LAYOUT, layout);
                        bundle.putString("dest", dst_list);
                        bundle.putSerializable("curr",
                                        new Latlng(mMap.getMyLocation().getLatitude(),
                                                mMap.getMyLocation().getLongitude()));
                        bundle.putString("route", plan);
                        it.putExtras(bundle);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            d.setFilter(2);
            d.show(getFragmentManager(), "");
        }else{
            //start navi
            if(mLastLocation == null && mMap.getMyLocation() == null){
                Toast.makeText(this, getString(R.string.naviersearchresult_positionfail), Toast.LENGTH_LONG).show();
                return;
            }
            Latlng currLatlng;
            if(mMap.getMyLocation() == null){
                currLatlng = new Latlng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            }else{
                currLatlng = new Latlng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
            }
            
            try {
                Intent it = new Intent(this, RunTimeActivity.class);
                Bundle bundle = new Bundle();
                // Forwards the layout extra exactly as this activity received it.
                bundle.putSerializable(EXTRA_LAYOUT, getIntent().getSerializableExtra(EXTRA_LAYOUT));
                bundle.putString("dest", dst_list);
                bundle.putSerializable("curr", currLatlng);
                bundle.putString("route", plan);
                it.putExtras(bundle);
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the tapped marker's index and pages the pager there, which in turn highlights it
     * through onPageSelected. Returning false lets the map also run its default marker behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        for(int i = 0; i < mMarkerList.size(); i++){
            if(marker.equals(mMarkerList.get(i))){
                vPager.setCurrentItem(i, true);
                break;
            }
        }
        return false;
    }
    
    /**
     * One row per route in mRouteList; recycled rows get fresh listeners bound to their current
     * position on each getView.
     */
    private class RouteListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        public RouteListAdapter(){
            
        }
        @Override
        public int getCount() {
            return mRouteList == null ? 0 : mRouteList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // A recycled row is reused; only a new row is inflated.
            if(v == null){
                v = inflater.inflate(R.layout.view_navi_plan_item, null);
            }
            TextView vDura = (TextView) v.findViewById(R.id.duration);
            TextView vDistance = (TextView) v.findViewById(R.id.distance);
            TextView vSummary = (TextView) v.findViewById(R.id.summary);
            ImageButton vShowlist = (ImageButton) v.findViewById(R.id.showlist);
            ImageButton vConfig = (ImageButton) v.findViewById(R.id.config);
            Button vStart = (Button) v.findViewById(R.id.start_navi);
            final ImageButton vSelected = (ImageButton) v.findViewById(R.id.selected);
            
            // With mSelectedRoute at -1, only row 0 is marked; after row 2 is tapped, only row 2
            // is.
            if((mSelectedRoute == -1 && position == 0) || mSelectedRoute == position) vSelected.setVisibility(View.VISIBLE);
            else vSelected.setVisibility(View.INVISIBLE);
            
            v.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mSelectedRoute = position;
                    
                    // Redraws every row so the selected mark moves, then redraws the map with this
                    // route in red.
                    notifyDataSetInvalidated();
                    drawRouteToRouteMap(position);
                }
            });
            
            vStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //append destinations
                        JSONArray wayarray = new JSONArray();
                        JSONObject wayobj = new JSONObject();
                        wayobj.put("lat", mSelectedDest.latitude);
                        wayobj.put("lng", mSelectedDest.longitude);
                        wayarray.put(wayobj);
                        // Passes this route's stored JSON text as the navigation plan.
                        startNavigation
                            (mRouteList.get(position)._oriJsonString, new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()), wayarray.toString());
                    } catch(Exception e) {
                        // Any exception here, including one from reading the current location, is
                        // shown as a position failure.
                        Toast.makeText(PlanActivity.this, getString(R.string.naviersearchresult_positionfail), Toast.LENGTH_LONG).show();
                    }
                }
            });
            
            vConfig.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // On OK the dialog's callback requests routes again for mChoosedPlace.
                    SimpleNaviConfigDialog dialog = new SimpleNaviConfigDialog(PlanActivity.this, new NaviConfigDialogListener() {
                        
                        @Override
                        public void onOk(int tollLimitation) {
                            showPlanFrame(mChoosedPlace);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                }
            });
            
            vShowlist.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   // Opens a dialog with this row's route.
                   IntroListDialog d = new IntroListDialog(PlanActivity.this, mRouteList.get(position));
                   d.show(getFragmentManager(), "");
                }
            });
            
            DirectionRoute route = mRouteList.get(position);
            // Duration and distance come from the route's first leg, so each route needs at least
            // one leg.
            vDura.setText(route._legList.get(0)._durationString);
            vDistance.setText(route._legList.get(0)._distanString);
            vSummary.setText(route.mSummary);
            return v;
        }
        
    }

    /**
     * Inserts the place into myplaces as a favorite, records sync state "new" for it, and starts a
     * sync when an account other than the default is set and sync is enabled.
     */
    private void setFavorit(HashMap<String, String> parms) {
        SQLiteDatabase db = MyDBOpenHelper.getDb(this);
        ContentValues values = new ContentValues();
        String timestamp = String.valueOf(System.currentTimeMillis());//current timestamp

        values.put("address", parms.get("address"));
        values.put("description", parms.get("description"));
        // The fingerprint joins the timestamp, latitude and longitude text: timestamp T with
        // "25.0" and "121.5" gives "T25.0121.5".
        values.put("fingerprint", 
                new StringBuilder(timestamp)
                    .append(parms.get("latitude"))
                    .append(parms.get("longitude")).toString());
        values.put("latitude", parms.get("latitude"));
        values.put("longitude", parms.get("longitude"));
        values.put("place_name", parms.get("place_name"));
        values.put("timestamp", timestamp);
        values.put("isfavorite", Integer.valueOf(1));

        //insert
        String place_id = String.valueOf(db.insert("myplaces", null, values));
        //log sync status to new
        putSyncState(place_id, "new", (String) values.get("fingerprint"));

        //if user login, do sync right now
        if(!mPref.getPREF_ACCOUNT().equals(getString(R.string.PREF_ACCOUNT_DEFAULT))
                && mPref.getPREF_SYNC()
                ) {
            // The sync result is not acted on.
            SyncPlaceHandler handler = new SyncPlaceHandler() {

                @Override
                public void onSyncPlaceComplete(boolean result) {
                }
            };
            SyncPlaceTask task = new SyncPlaceTask(PlanActivity.this, handler, mPref.getPREF_ACCOUNT());
            task.execute();
        }
    }

    /**
     * Adds one row to syncstate with the place id, state and fingerprint.
     */
    private void putSyncState(String place_id, String state, String fingerprint) {
        SQLiteDatabase db = MyDBOpenHelper.getDb(this);
        ContentValues cv = new ContentValues();
        cv.put("place_id", place_id);
        cv.put("sync_state", state);
        cv.put("fingerprint", fingerprint);

        db.insert("syncstate", null, cv);
    }

}
