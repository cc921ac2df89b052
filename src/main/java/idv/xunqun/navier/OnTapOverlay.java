/*
 * Map overlay that remembers the last tapped map point, draws a flag bitmap on it and passes taps
 * and touches on to the owning NavierMap. onTap stores the point and invalidates the map, so the
 * next draw paints the flag. Any touch clears the shared focus flag. dismissTapedPoint clears the
 * point and redraws the map, which removes the flag.
 */
package idv.xunqun.navier;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class OnTapOverlay extends Overlay {
	public GeoPoint tapedGeopoint;
	public NavierMap parent;
	public Paint paint;
	public Projection projection;
	/**
	 * Static, so it is shared by every instance. Touch events set it to false, and nothing in this
	 * class sets it back to true.
	 */
	public static boolean isFocusCurrentPosition = true;

	public OnTapOverlay(NavierMap con) {
		parent = con;
		paint = new Paint();
		paint.setShadowLayer(5f, 10f, 10f, Color.BLACK);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		tapedGeopoint = p;
		mapView.invalidate();
		parent.involkOnTap(p);
		return super.onTap(p, mapView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		isFocusCurrentPosition = false;
		parent.involkOntouch();
		return super.onTouchEvent(e, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (tapedGeopoint != null) {
			Point ssPoint = new Point();
			projection = mapView.getProjection();
			projection.toPixels(tapedGeopoint, ssPoint);
			Bitmap markerBitmap = BitmapFactory.decodeResource(
					parent.getResources(), R.drawable.flag);
			// Puts the flag's bottom edge on the tapped pixel, with its left edge 10 px to the
			// left; for example, a tap at (200,300) with a 40 px tall flag draws at (190,260).
			canvas.drawBitmap(markerBitmap, ssPoint.x - 10, ssPoint.y
					- markerBitmap.getHeight(), null);
		}
		// Shadow is always passed as false, so the base overlay only draws its non-shadow pass.
		super.draw(canvas, mapView, false);
	}

	public void dismissTapedPoint() {
		this.tapedGeopoint = null;
		parent.mapView.invalidate();
	}
}
