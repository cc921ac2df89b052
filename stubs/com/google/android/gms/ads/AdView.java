/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads, not to be had here):
 * a plain view that shows no ad and, like a banner that loaded none, takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Size and unit ID are ignored here, unlike the SDK, whose loadAd throws if either is unset.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** Shows no ad. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
