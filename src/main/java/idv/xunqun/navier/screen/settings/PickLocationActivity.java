/*
 * Lets the user tap a point on a Mapbox map, turns it into a PlaceRecord by reverse geocoding, and
 * returns that record as JSON to the activity that launched this one. The map is usable only after
 * getMapAsync hands the MapboxMap to the mapbox field, which the tap listener and the location
 * updates both depend on. Live GPS fixes from GpsHelper are observed from onResume; they recenter
 * the camera once per resume and keep a my-location marker current. Once a record exists,
 * invalidateOptionsMenu makes onPrepareOptionsMenu swap in the menu with the confirm action, and
 * that action's handler serializes the record and finishes. Each lifecycle callback overridden
 * here also forwards to the MapView.
 */
package idv.xunqun.navier.screen.settings;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.patloew.rxlocation.RxLocation;
import com.beldelio.navigationlibrary.utils.GpsHelper;

import idv.xunqun.navier.R;
import idv.xunqun.navier.model.db.PlaceRecord;

import io.reactivex.functions.Consumer;

/**
 * Activity for picking a location on the map.
 */
public class PickLocationActivity extends AppCompatActivity {
    /**
     * View references are bound in onCreate by findViewById and are null before that.
     */
    MapView vMap;
    Toolbar vToolbar;
    ViewGroup vFrame;
    TextView vName;
    TextView vAddress;

    /**
     * Stays null until onMapReady runs, so updateMyLocation and the camera move in onResume check
     * it before use.
     */
    public MapboxMap mapbox;

    private MenuItem searchItem;
    private MarkerView mylocationMarker ;
    private MarkerView selectedPlace;

    private Location lastLocation;

    private GpsHelper gpsHelper;
    private RxLocation rxLocation;

    /**
     * Stays null until a tap is geocoded to a non-null Address. It decides which menu
     * onPrepareOptionsMenu inflates, and the confirm action serializes it.
     */
    private PlaceRecord placeRecord = null;


    /**
     * Only registered in onMapReady, so mapbox is already set when addSelectedMarker is called
     * from here.
     */
    private MapboxMap.OnMapClickListener onMapClickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public void onMapClick(@NonNull LatLng point) {
            // A new RxLocation is built for every tap and replaces the one held in the field.
            rxLocation = new RxLocation(PickLocationActivity.this);

            rxLocation.geocoding().fromLocation(point.getLatitude(), point.getLongitude())
                    .subscribe(new Consumer<Address>() {
                        @Override
                        public void accept(Address address) throws Exception {
                            // A null address leaves the panel and the record unchanged, although
                            // the marker still moves to the tapped point.
                            if (address != null) {
                                vName.setText(address.getSubLocality());
                                vAddress.setText(address.getAddressLine(0));
                                // The three-argument showFrame makes the info panel visible and
                                // writes the same name and address texts again.
                                showFrame(true, address.getSubLocality(), address.getAddressLine(0));
                                placeRecord = new PlaceRecord.Builder()
                                        .name(address.getSubLocality())
                                        .address(address.getAddressLine(0))
                                        .location(address.getLatitude(), address.getLongitude())
                                        .build();
                                // Makes the framework call onPrepareOptionsMenu, which now finds
                                // placeRecord non-null and inflates the menu with the check
                                // action.
                                invalidateOptionsMenu();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // An error from geocoding leaves the earlier record and panel as they
                        // were.
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });

            // The marker goes to the tapped point whether or not geocoding yields an address.
            addSelectedMarker(point);

        }
    };
    /**
     * Records whether the camera has been centered on a fix since the last onResume, which resets
     * it so that each resume recenters once.
     */
    private boolean isFixed = false;

    /**
     * Launch this activity
     * The picked place is returned as JSON in the "place" extra of onActivityResult.
     * @param activity the activity that start this activity
     * @param requestCode use for reponse.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickLocationActivity.class),
                requestCode);
    }

    /**
     * Removes the previous selection marker first, so at most one selection marker is on the map.
     * The 0.5, 0.5 anchor centers the icon on the point.
     */
    private void addSelectedMarker(LatLng pos) {
        if (selectedPlace != null) {
            mapbox.removeMarker(selectedPlace);
        }
        IconFactory iconFactory = IconFactory.getInstance(this);
        MarkerViewOptions markerViewOptions = new MarkerViewOptions().position(new LatLng(pos.getLatitude(), pos.getLongitude()))
                .anchor(0.5f, 0.5f)
                .flat(true);
        Icon icon = iconFactory.fromResource(R.drawable.ic_action_location);
        selectedPlace = mapbox.addMarker(markerViewOptions.icon(icon));
    }

    private void initMap(Bundle savedInstanceState) {
        // The MapView must receive onCreate with the saved state before the map is requested
        // asynchronously.
        vMap.onCreate(savedInstanceState);
        vMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mapbox = mapboxMap;
                mapboxMap.setOnMapClickListener(onMapClickListener);
            }
        });
    }

    private void initMenu(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        // The cast requires the action_search item in the inflated menu to declare a SearchView as
        // its action view.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    private void initView() {
        setSupportActionBar(vToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Home-as-up produces android.R.id.home, which onOptionsItemSelected treats as cancelling.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.pick_a_location);
    }

    private void showFrame(boolean isShow) {
        if (isShow) {
            vFrame.setVisibility(View.VISIBLE);
        } else {
            vFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the panel and also sets its two text fields.
     */
    private void showFrame(boolean isShow, String name, String address) {
        showFrame(isShow);
        vName.setText(name);
        vAddress.setText(address);
    }

    private void updateMyLocation(Location location) {
        // Fixes that arrive before the map is ready, or null fixes, are dropped and draw no
        // marker.
        if (mapbox == null || location == null) {
            return;
        }

        // The marker is created on the first usable fix. Later fixes only move it, so only one
        // my-location marker exists.
        if (mylocationMarker == null) {
            IconFactory iconFactory = IconFactory.getInstance(this);
            MarkerViewOptions markerViewOptions = new MarkerViewOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .anchor(0.5f, 0.5f)
                    .flat(true);
            Icon icon = iconFactory.fromResource(R.drawable.mapbox_mylocation_icon_default);
            mylocationMarker = mapbox.addMarker(markerViewOptions.icon(icon));
        } else {
            mylocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        vMap = (MapView) findViewById(R.id.map);
        vToolbar = (Toolbar) findViewById(R.id.toolbar);
        vFrame = (ViewGroup) findViewById(R.id.info_frame);
        vName = (TextView) findViewById(R.id.name);
        vAddress = (TextView) findViewById(R.id.address);

        initView();

        // Created once here. Updates start in onResume and stop in onPause.
        gpsHelper = new GpsHelper(this);


        initMap(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_pick_location_activity, menu);
        initMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vMap.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        vMap.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_check is only in the check menu, which is inflated once placeRecord is non-null,
        // so the JSON written here comes from a geocoded record.
        if (item.getItemId() == R.id.action_check) {
            Gson gson = new Gson();
            Intent intent = new Intent();
            // Gson writes the record's fields as a JSON string. The caller reads it from the
            // "place" extra.
            intent.putExtra("place", gson.toJson(placeRecord));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up button returns RESULT_CANCELED with no data intent.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        vMap.onPause();
        gpsHelper.stopLocationUpdate();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first makes the two menu layouts replace each other instead of adding their
        // items together on every prepare.
        menu.clear();
        if (placeRecord == null) {
            getMenuInflater().inflate(R.menu.activity_pick_location_activity, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_pick_location_activity_check, menu);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMap.onResume();

        // Reset before observing, so the first fix after this resume centers the camera again.
        isFixed = false;
        // The activity is the lifecycle owner, so the observer receives fixes only while the
        // activity is active.
        gpsHelper.getLiveLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                // For example, the first non-null fix after a resume, once the map is ready, moves
                // the camera to that fix at zoom 14 and sets isFixed. Later fixes skip this block
                // and only move the marker through updateMyLocation.
                if (location != null && !isFixed && mapbox != null) {
                    mapbox.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            14
                    ));
                    isFixed = true;
                }
                updateMyLocation(location);
                lastLocation = location;
            }
        });
        // Updates are started after the observer is attached, so the first fix is delivered to it.
        gpsHelper.startLocationUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own camera state into the same bundle that initMap later passes
        // back to vMap.onCreate.
        vMap.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        vMap.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        vMap.onStop();
    }
}
