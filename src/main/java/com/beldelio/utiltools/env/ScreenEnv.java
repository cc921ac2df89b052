package com.beldelio.utiltools.env;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Static helpers that read the default display and screen configuration of a Context.
 */
public class ScreenEnv {
	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	/**
	 * True if this device is a tablet.
	 * @param activityContext must be an Activity
	 */
	public static boolean isTabletDevice(Context activityContext) {
	    // Verifies if the Generalized Size of the device is XLARGE to be considered a Tablet
	    boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
	                       Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    
	    // If XLarge, checks if the density is one of the accepted tablet densities
	    if (xlarge) {
	        DisplayMetrics metrics = new DisplayMetrics();
	        // This cast throws ClassCastException unless the context is an Activity. It is reached
	        // only on XLARGE screens, so a non-Activity caller fails only on those devices.
	        Activity activity = (Activity) activityContext;
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // A tablet needs both the XLARGE size class and one of these densities. Any other
	        // densityDpi returns false even on an XLARGE screen.
	        return metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
	                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
	                || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
	                || metrics.densityDpi == DisplayMetrics.DENSITY_TV 
	                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH;
	    }

	    return false;
	}
}
