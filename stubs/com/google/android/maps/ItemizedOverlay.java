/*
 * Stand-in for Google Maps v1 (com.google.android.maps.ItemizedOverlay), which can't be had here:
 * markers taken from the subclass by populate(), drawn with the default marker at their points.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable _marker;
	private final List<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		_marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		_items.clear();
		for (int i = 0; i < size(); i++) {
			_items.add(createItem(i));
		}
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || _marker == null) {
			return;
		}
		Point p = new Point();
		for (Item item : _items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			_marker.draw(canvas);
			canvas.restore();
		}
	}
}
