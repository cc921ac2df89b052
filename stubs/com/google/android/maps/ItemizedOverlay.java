/*
 * Stand-in for Google Maps v1 (com.google.android.maps.ItemizedOverlay), which can't be had here:
 * an overlay of markers; like the stand-in map, it draws nothing.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		return d;
	}
}
