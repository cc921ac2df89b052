/*
 * Puts an activity into immersive full screen after a delay. It posts a runnable to the window's
 * decor view, and the runnable sets the layout-stable, hide-navigation, fullscreen and
 * immersive-sticky system UI flags.
 */
package idv.xunqun.navier.utils;

import android.app.Activity;
import android.view.View;

public class DistanceUtils {

    /**
     * Hide the status and navigation bars of the activity after the delay (full screen).
     */
    public static void hideSystemUiDelayed(final Activity activity, int delayMillis) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With sticky immersive mode, a swipe shows the bars only briefly; they then hide
                // again without these flags being cleared.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }, delayMillis);
    }
}
