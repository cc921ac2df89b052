package idv.xunqun.navier.manager;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import idv.xunqun.navier.R;
import idv.xunqun.navier.Version;

/**
 * Full-screen (interstitial) ads of the lite version.
 */
public class AdsManager {
    private static AdsManager instance;

    private InterstitialAd interstitialAd;

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /** Start loading an interstitial ad for the activity (lite version only). */
    public void prepareInterstitial(Activity activity) {
        if (Version.isLite(activity)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.admob_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Show the prepared interstitial ad once it is loaded. */
    public void showInterstitial(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
