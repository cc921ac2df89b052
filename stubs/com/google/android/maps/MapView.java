/*
 * Stand-in for Google Maps v1 (com.google.android.maps.MapView), which can't be had here: draws no
 * tiles; keeps centre, zoom and overlays, draws the overlays and hands them touches and taps
 * (a touch that goes down and up in place is a tap at the point under it).
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private final MapController _controller = new MapController(this);
	private final Projection _projection = new Projection(this);
	private GeoPoint _center = new GeoPoint(0, 0);
	private int _zoom = 1;
	private float _downX, _downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public MapController getController() {
		return _controller;
	}

	public Projection getProjection() {
		return _projection;
	}

	public GeoPoint getMapCenter() {
		return _center;
	}

	public int getZoomLevel() {
		return _zoom;
	}

	void setCenter(GeoPoint p) {
		_center = p;
		invalidate();
	}

	int setZoom(int zoom) {
		_zoom = Math.max(1, Math.min(21, zoom));
		invalidate();
		return _zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : new ArrayList<Overlay>(_overlays)) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (Overlay o : new ArrayList<Overlay>(_overlays)) {
			o.onTouchEvent(e, this);
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			_downX = e.getX();
			_downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(e.getX() - _downX) <= slop && Math.abs(e.getY() - _downY) <= slop) {
				GeoPoint p = _projection.fromPixels((int) e.getX(), (int) e.getY());
				for (int i = _overlays.size() - 1; i >= 0; i--) {
					if (_overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
		}
		return true;
	}
}
