/*
 * Draws how much of the planned route has been covered, as a percentage over a vertical bar that
 * fills from the bottom. The fraction is computed on every draw from the NavigationManager's total
 * route distance and its remaining distance, so none of the board's callbacks have state to keep.
 * drawShadow draws the same bar at a fixed 40% for the layout designer.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.os.Bundle;

import idv.xunqun.navier.NavigationManager;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.RoutePlan;
import idv.xunqun.navier.v2.content.DirectionRoute;

/**
 * Route progress part: a bar filled by the part of the route travelled.
 */
public class Elem_RouteProgress extends NaviParts {

	public static final boolean ELEM_ISNAVPART = true;
	public static final int ELEM_PART = 202;
	public static final int ELEM_THUMBNAIL = R.drawable.part_routeprogress;
	public static String ELEM_NAME = "Route Progress";

	/**
	 * Two cells wide and eight tall: one cell row for the percentage and seven for the bar.
	 */
	public static final int ELEM_WIDTH = 2;
	public static final int ELEM_HEIGHT = 8;

	private int _iniLeft, _iniTop;
	private Paint _barPaint, _fillPaint, _textPaint;

	public Elem_RouteProgress(GridBoard parent, int[] pin) {
		super(parent, pin);
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		_barPaint = newPaint(GridBoard.GLOBAL_COLOR, _parent._defaultFont, _parent._unitPixel);
		// The outline paint strokes while the fill paint keeps the default fill style, giving a
		// frame with a solid level inside.
		_barPaint.setStyle(Paint.Style.STROKE);
		_fillPaint = newPaint(GridBoard.GLOBAL_COLOR, _parent._defaultFont, _parent._unitPixel);
		_textPaint = newPaint(GridBoard.GLOBAL_COLOR, _parent._defaultFont, _parent._unitPixel / 2);
	}

	private static Paint newPaint(int color, Typeface tf, float size) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTypeface(tf);
		// Centred text, so the percentage is drawn about the middle x of the part.
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(size);
		// Three-pixel stroke for the bar outline.
		p.setStrokeWidth(3);
		return p;
	}

	/**
	 * @return the part of the route travelled, 0..1
	 */
	public double getProgress() {
		// Needs a NavigationGridBoard as parent; on any other board this cast fails.
		NavigationManager manager = ((NavigationGridBoard) _parent)._naviManager;
		// No plan or a zero total gives 0 and avoids dividing by zero.
		if (manager._directionPlan == null || manager._directionPlan._totalDistance <= 0) {
			return 0;
		}
		double total = manager._directionPlan._totalDistance;
		// Clamped to 0..1: a total of 10000 with 2500 left gives 0.75, and more left than the
		// total gives 0, not a negative value.
		return Math.max(0, Math.min(1, (total - manager.getLeftDistance()) / total));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBar(canvas, _parent._unitPixel, _iniLeft, _iniTop, getProgress(), _barPaint, _fillPaint, _textPaint);
		invalidate();
	}

	// percentage on top, the bar below it filling from the bottom
	private static void drawBar(Canvas canvas, int unitPixel, int left, int top, double progress,
			Paint barPaint, Paint fillPaint, Paint textPaint) {
		// Half a cell of inset on each side; with a 40 px cell the bar runs from left + 20 to left
		// + 60.
		int barLeft = left + unitPixel / 2, barRight = left + unitPixel * ELEM_WIDTH - unitPixel / 2;
		int barTop = top + unitPixel, barBottom = top + unitPixel * ELEM_HEIGHT;
		// 0.75 prints as "75%", with its baseline three quarters of a cell down.
		canvas.drawText(String.format("%.0f%%", progress * 100), left + unitPixel * ELEM_WIDTH / 2,
				top + unitPixel * 3 / 4, textPaint);
		canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);
		// The fill's top rises with progress: at 0.75 on a 280 px bar it starts 210 px above the
		// bottom.
		canvas.drawRect(barLeft, (float) (barBottom - (barBottom - barTop) * progress), barRight, barBottom, fillPaint);
	}

	@Override
	public void onDirectionReplan(DirectionRoute direction) {
	}

	@Override
	@Deprecated
	public void onRouteReplan(RoutePlan rPlan) {
	}

	@Override
	public void onArrival() {
	}

	@Override
	public void onLeftDistanceNotify(double distanceToDirectionM, double alarmDistance) {
	}

	@Override
	public void onLocationOnRoadChange(Latlng location, double roadAngle) {
	}

	@Override
	public void onSensorChange(float[] values) {
	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {
	}

	@Override
	public void onGlobalColorChange(int mainColor, int secondColor) {
		_barPaint.setColor(mainColor);
		_fillPaint.setColor(mainColor);
		_textPaint.setColor(mainColor);
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {
	}

	@Override
	public void setName(String name) {
		ELEM_NAME = name;
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		onGlobalColorChange(GridBoard.GLOBAL_COLOR, GridBoard.SECONDARY_COLOR);
	}

	/**
	 * Draw the shadow of the part for the designer
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {
		Typeface tf;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			tf = Typeface.DEFAULT;
		}
		Paint bar = newPaint(Color.CYAN, tf, unitPixel);
		bar.setStyle(Paint.Style.STROKE);
		// A fixed 0.4 draws the preview at "40%".
		drawBar(canvas, unitPixel, iniLeft + pin[0] * unitPixel, iniTop + pin[1] * unitPixel, 0.4, bar,
				newPaint(Color.CYAN, tf, unitPixel), newPaint(Color.CYAN, tf, unitPixel / 2));
	}
}
