/*
 * Shows the distance to the next manoeuvre on the top row and the next step's instruction on the
 * row below, inside a box 8 grid cells wide and 2 tall. The distance is pushed in by the board
 * through onLeftDistanceNotify and onDirectionReplan, while the instruction is read from the
 * board's NavigationManager on every draw. Both onDraw and the designer's drawShadow go through
 * the same drawTurn, so the live part and its preview share one layout. onDraw calls invalidate,
 * so the part keeps asking to be redrawn.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.text.Html;

import idv.xunqun.navier.R;
import idv.xunqun.navier.content.DirectionStep;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.RoutePlan;
import idv.xunqun.navier.v2.content.DirectionRoute;

/**
 * Next turn part: the next step's instruction and the distance to it.
 */
public class Elem_NextTurn extends NaviParts {

	public static final boolean ELEM_ISNAVPART = true;
	/**
	 * Id that Parts.createElem matches against the "part" value of a layout entry.
	 */
	public static final int ELEM_PART = 201;
	public static final int ELEM_THUMBNAIL = R.drawable.part_nextturn;
	/**
	 * Not final and static, so setName on any instance renames every Next Turn part.
	 */
	public static String ELEM_NAME = "Next Turn";

	public static final int ELEM_WIDTH = 8;
	public static final int ELEM_HEIGHT = 2;

	// metres to the turn
	private double _distance = 0;
	/**
	 * Pixel top-left corner: the screen margin plus the pin times the cell size, worked out once
	 * in the constructor.
	 */
	private int _iniLeft, _iniTop;
	private Paint _textPaint, _digiPaint;

	public Elem_NextTurn(GridBoard parent, int[] pin) {
		super(parent, pin);
		_iniLeft = _parent._screenWidthMargin + ELEM_PIN[0] * _parent._unitPixel;
		_iniTop = _parent._screenHeightMargin + ELEM_PIN[1] * _parent._unitPixel;
		// Instruction text is half a cell high, and alpha 100 of 255 dims it next to the
		// full-strength digits.
		_textPaint = newPaint(GridBoard.GLOBAL_COLOR, _parent._defaultFont, _parent._unitPixel / 2);
		_textPaint.setAlpha(100);
		_digiPaint = newPaint(GridBoard.GLOBAL_COLOR, _parent._defaultFont, _parent._unitPixel);
	}

	private static Paint newPaint(int color, Typeface tf, float size) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTypeface(tf);
		// Left alignment makes the x passed to drawText the left edge of the text.
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextSize(size);
		return p;
	}

	/**
	 * @return the next step's instruction as plain text, or "" at the last step
	 */
	public String getInstruction() {
		// Needs a NavigationGridBoard as parent; on any other board this cast fails.
		DirectionStep next = ((NavigationGridBoard) _parent)._naviManager.getNextStep();
		if (next == null || next.html_instructions == null) {
			return "";
		}
		// Html.fromHtml drops the tags, so "Turn <b>left</b>" becomes "Turn left".
		return Html.fromHtml(next.html_instructions).toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The unit is read from the board on every draw, which is why onSpeedUnitChange has
		// nothing to do.
		drawTurn(canvas, _parent._unitPixel, _iniLeft, _iniTop, getInstruction(),
				formatDistance(_distance, _parent.GLOBAL_SPEEDUNIT), _textPaint, _digiPaint);
		invalidate();
	}

	// "(m) 120" on the first row, the instruction on the second
	private static void drawTurn(Canvas canvas, int unitPixel, int left, int top, String instruction,
			String distance, Paint textPaint, Paint digiPaint) {
		canvas.save();
		// Text that runs past the 8 by 2 cell box is cut off, not drawn over neighbouring parts.
		canvas.clipRect(left, top, left + unitPixel * ELEM_WIDTH, top + unitPixel * ELEM_HEIGHT);
		canvas.drawText(distance, left, top + unitPixel, digiPaint);
		// Baseline at 1.75 cells; with a 40 px cell the instruction sits at top + 70.
		canvas.drawText(instruction, left, top + unitPixel * 2 - unitPixel / 4, textPaint);
		canvas.restore();
	}

	private static String formatDistance(double metres, int speedUnit) {
		// Unit 1 is metric: 850 gives "850 m", 2400 gives "2.4 Km".
		if (speedUnit == 1) {
			return (metres < 1000) ? String.format("%.0f m", metres) : String.format("%.1f Km", metres / 1000);
		}
		// Any other unit is imperial at 1.09361 yards per metre: 1000 m gives "1094 yard", 2000 m
		// is 2187 yards, giving "1.2 mile".
		double yards = metres * 1.09361;
		return (yards < 1760) ? String.format("%.0f yard", yards) : String.format("%.1f mile", yards / 1760);
	}

	@Override
	public void onLeftDistanceNotify(double distanceToDirectionM, double alarmDistance) {
		_distance = distanceToDirectionM;
	}

	@Override
	public void onDirectionReplan(DirectionRoute direction) {
		// After a replan the shown distance restarts at the full distance_value of the route's
		// current step.
		_distance = direction._legList.get(direction._current_leg)._stepList.get(direction._current_step).distance_value;
	}

	@Override
	@Deprecated
	public void onRouteReplan(RoutePlan rPlan) {
	}

	@Override
	public void onArrival() {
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
		_digiPaint.setColor(mainColor);
		_textPaint.setColor(mainColor);
		// setColor also replaces alpha, so the dimming has to be set again after it.
		_textPaint.setAlpha(100);
	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {
	}

	@Override
	public void setName(String name) {
		ELEM_NAME = name;
	}

	@Override
	public void onInstanceSave(android.os.Bundle savedStates) {
	}

	@Override
	public void onInstanceRestore(android.os.Bundle savedStates) {
		onGlobalColorChange(GridBoard.GLOBAL_COLOR, GridBoard.SECONDARY_COLOR);
	}

	/**
	 * Draw the shadow of the part for the designer
	 */
	public static void drawShadow(Canvas canvas, int unitPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {
		Typeface tf;
		try {
			// Falls back to the default typeface when the font asset can't be loaded.
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			tf = Typeface.DEFAULT;
		}
		drawTurn(canvas, unitPixel, iniLeft + pin[0] * unitPixel, iniTop + pin[1] * unitPixel,
				"Turn left onto Main St", "350 m", newPaint(Color.CYAN, tf, unitPixel / 2),
				newPaint(Color.CYAN, tf, unitPixel));
	}
}
