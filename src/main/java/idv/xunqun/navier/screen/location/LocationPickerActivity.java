/*
 * Runs the location-picking screen, which a caller launches for a result with request code 10,
 * optionally carrying a "keyword" extra. onCreate binds LocationService, inflates the layout,
 * finds the LocationPickerFragment it declares, hands that fragment to a new presenter, forwards
 * any keyword to the fragment's place search and prepares an interstitial ad. onPause and onResume
 * pause and resume LocationService in step with the screen. Back presses go to the fragment first,
 * and the activity only finishes and shows the interstitial when the fragment does not consume
 * them.
 */
package idv.xunqun.navier.screen.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import idv.xunqun.navier.R;
import idv.xunqun.navier.manager.AdsManager;
import idv.xunqun.navier.screen.BaseActivity;
import idv.xunqun.navier.utils.DistanceUtils;

public class LocationPickerActivity extends BaseActivity {
    LocationPickerPresenterImpl presenter;
    LocationPickerFragment fragment;

    public static void start(Activity activity) {
        // Both launchers use request code 10, so the caller's onActivityResult cannot tell them
        // apart by code; only the extra differs.
        activity.startActivityForResult(new Intent(activity, LocationPickerActivity.class), 10);
    }

    public static void startWithKeyword(Activity activity, String keyword) {
        Intent intent = new Intent(activity, LocationPickerActivity.class);
        intent.putExtra("keyword", keyword);
        activity.startActivityForResult(intent, 10);
    }

    private void setSystemUiListener(){
        //full screen setting
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A visibility of 0 means no system UI flags are set, so the bars have just
                // reappeared; they are hidden again after 3000 ms.
                if (visibility == 0) {
                    DistanceUtils.hideSystemUiDelayed(LocationPickerActivity.this, 3000);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Relies on fragment having been assigned in onCreate; if it returns true, the fragment
        // consumed the press and the screen stays open.
        if(!fragment.handleBackPressed()) {
            super.onBackPressed();
            // Shown after super.onBackPressed has begun finishing the activity, so the ad appears
            // as the screen closes.
            AdsManager.getInstance().showInterstitial(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationService.getInstance().bind(this);
        setContentView(R.layout.activity_location_picker);
        ButterKnife.bind(this);

        setSystemUiListener();

        // The fragment comes from the layout, so this lookup must follow setContentView; a null
        // here would surface later in onBackPressed.
        fragment = (LocationPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        presenter = new LocationPickerPresenterImpl(fragment);

        // Only launches made through startWithKeyword carry this extra, so plain start opens
        // without a search.
        if(getIntent().hasExtra("keyword")) {
            String keyword = getIntent().getStringExtra("keyword");
            fragment.searchPlaces(keyword);
        }

        AdsManager.getInstance().prepareInterstitial(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationService.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationService.getInstance().resume();
    }

}
