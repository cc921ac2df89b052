/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads, not to be had here):
 * a full-screen ad that never loads, so it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Loads no ad. */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
