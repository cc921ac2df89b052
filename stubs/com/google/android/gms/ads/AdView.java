/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads, not to be had here):
 * a plain view that keeps its unit id and size and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdSize _adSize;
	private String _adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		_adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	/** Shows no ad. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
