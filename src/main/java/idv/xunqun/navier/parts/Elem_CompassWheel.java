/*
 * Draws a horizontal compass band, 8 units wide and 1 unit tall, on a GridBoard; tick dots and
 * compass-point labels scroll with the first value of the latest sensor event. onSensorChange
 * stores a copy of the event values and adds magnetic declination once onLocationChange has
 * supplied a location. onDraw calls drawData, which lays out 91 one-degree steps across the band
 * from mValues[0], then invalidates so the band keeps redrawing. The constructor runs initProperty
 * before initPath, because the paths and paints are sized from the geometry it computes.
 * drawShadow draws a static cyan preview with a fixed heading.
 */
package idv.xunqun.navier.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.R;

/**
 * Until the first sensor event arrives, mValues holds zeros, so the band is drawn with its center
 * at 90.
 */
public class Elem_CompassWheel extends Parts {

	// some constant for part value
	public static String ELEM_NAME = "Compass Wheel";
	/**
	 * The grid size is 8 units wide by 1 unit tall; the geometry code multiplies it by the board's
	 * unit pixel size.
	 */
	public static final int ELEM_WIDTH = 8, ELEM_HEIGHT = 1, ELEM_PART = 3;
	public static final boolean ELEM_ISNAVPART = false;
	public static final String UNIT_KMH = "Km/h", UNIT_MPH = "Mph";
	public static final int ELEM_THUMBNAIL = R.drawable.part_compasswheel;

	// value of sensor
	private float[] mValues = { 0f, 0f };

	// location used for the geomagnetic declination
	private Location _location = null;

	// center point
	private int _centerX, _centerY;

	// paint
	private Paint _circlePaint, _framePaint, _textPaint;

	// path
	private Path _circlePath, _clipPath, _framePath, _textPath;

	private int textSize;

	private GridBoard _parent;
	private int uniPixel;

	// position
	public int iniLeft, iniTop;
	public int width, _height;

	/**
	 * The order matters: initProperty must fill iniLeft, iniTop, width, _height and textSize
	 * before initPath reads them.
	 */
	public Elem_CompassWheel(GridBoard parent, int[] pin) {
		super(parent, pin);

		_parent = parent;
		uniPixel = _parent._unitPixel;

		initProperty();
		initPath();

	}

	/**
	 * Geometry is derived from the pin: with _unitPixel 90 and pin {1,2}, width is 720, _height is
	 * 90, iniLeft is the margin plus 90, iniTop is the margin plus 180, and textSize is 60.
	 */
	private void initProperty() {
		// dimension
		width = _parent._unitPixel * ELEM_WIDTH;
		_height = _parent._unitPixel * ELEM_HEIGHT;

		// coordinate
		iniTop = _parent._screenHeightMargin + ELEM_PIN[1]
				* _parent._unitPixel;
		iniLeft = _parent._screenWidthMargin + ELEM_PIN[0]
				* _parent._unitPixel;
		_centerX = iniLeft + width / 2;
		_centerY = iniTop + _height / 2;

		// text size
		textSize = (int) (uniPixel / 1.5);
	}

	private void initPath() {

		Typeface font = _parent._defaultFont;

		// frame
		_framePath = new Path();
		// The frame is the part's outline plus a vertical line at its horizontal middle, which
		// serves as the reading mark.
		_framePath.addRect(iniLeft, iniTop, iniLeft + uniPixel * ELEM_WIDTH,
				iniTop + uniPixel * ELEM_HEIGHT, Direction.CCW);
		_framePath.moveTo(iniLeft + width / 2, iniTop);
		_framePath.lineTo(iniLeft + width / 2, iniTop + _height);

		_framePaint = new Paint();
		_framePaint.setColor(GridBoard.GLOBAL_COLOR);
		_framePaint.setStyle(Style.STROKE);
		// This is integer division, so units below 32 give a stroke width of 0, which Android
		// draws as a one-pixel hairline.
		_framePaint.setStrokeWidth(uniPixel / 32);

		// circle
		_circlePath = new Path();
		_circlePaint = new Paint();
		_circlePaint.setColor(GridBoard.GLOBAL_COLOR);

		// text path
		_textPath = new Path();
		_textPaint = new Paint();
		_textPaint.setColor(GridBoard.GLOBAL_COLOR);
		_textPaint.setTextAlign(Align.CENTER);
		_textPaint.setTextSize(textSize);
		_textPaint.setTypeface(font);

		// create clip path
		_clipPath = new Path();
		// This is the same rectangle as the frame; drawData clips to it, so dots and labels
		// outside the band are cut off.
		_clipPath.addRect(iniLeft, iniTop, iniLeft + uniPixel * ELEM_WIDTH,
				iniTop + uniPixel * ELEM_HEIGHT, Direction.CCW);
	}

	/**
	 * Draws the frame, then inside the clip walks 91 whole degrees, starting at the first whole
	 * degree at or above center - 45. save and restore keep the clip from affecting later drawing.
	 */
	private void drawData(Canvas canvas) {

		canvas.save();

		canvas.drawPath(_framePath, _framePaint);
		canvas.clipPath(_clipPath);
		_circlePath.reset();

		float mValue = mValues[0];
		// The band's middle stands for the reading plus 90: a reading of 0 gives center 90, so the
		// walk covers 45 through 135.
		float center = 90 + mValue;
		float center_n45 = center - 45;
		float center_p45 = center + 45;

		// The left edge is wrapped once into range: a reading of -80 gives center 10 and left edge
		// -35, which becomes 325.
		if (center_n45 < 0)
			center_n45 += 360;
		if (center_p45 > 360)
			center_p45 -= 360;

		// draw text according to degree
		int degree = (int) Math.ceil(center_n45);// left degree

		// pixels per degree
		final int pixel_1degree = width / 90;
		// x position of the left-most degree
		final int initCompensation = (int) (iniLeft + 4.5 * pixel_1degree + (degree - center_n45)
				* pixel_1degree);

		// draw a dot every 9 degrees and a label every 45 degrees,
		// from 45 degrees left to 45 degrees right of the center
		for (int i = 0; i <= 90; i++) {

			// 360 ---> 0
			if (degree >= 360) {
				// Degrees count upward from the left edge, so they restart at 0 on reaching 360; a
				// left edge of 330 runs 330 to 359, then 0 to 60.
				degree -= 360;
			}

			// pixel_1degree is width / 90, truncated. initCompensation is the x of the first whole
			// degree plus a 4.5-degree offset. With width 720, pixel_1degree is 8, and a reading
			// of 0 puts degree 45 at iniLeft + 36, so E (i = 45) is centered at iniLeft + 396.
			// Each label passes startX minus textSize, and drawText's centered path turns that
			// back into a label centered on the degree's x.
			switch (degree) {
			case 0:
			case 360:
				drawText(
						canvas,
						"N",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 45:
				drawText(
						canvas,
						"NE",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 90:
				drawText(
						canvas,
						"E",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 135:
				drawText(
						canvas,
						"SE",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 180:
				drawText(
						canvas,
						"S",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 225:
				drawText(
						canvas,
						"SW",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 270:
				drawText(
						canvas,
						"W",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			case 315:
				drawText(
						canvas,
						"NW",
						i
								* pixel_1degree
								+ initCompensation - textSize,
						iniTop + textSize);
				break;
			default:
				// Dots mark multiples of 9 that no label case caught; multiples of 45 are also
				// multiples of 9, so labels replace those dots. _circlePath keeps growing until
				// drawText replaces it, so each drawPath redraws every dot added since the last
				// label.
				if (degree % 9 == 0) {
					_circlePath
							.addCircle(
									i * pixel_1degree + initCompensation,
									iniTop + _height / 2,
									textSize / 16, Direction.CCW);
					canvas.drawPath(_circlePath, _circlePaint);
				}
				break;
			}

			degree += 1;
		}

		canvas.restore();
	}

	/**
	 * Builds a fresh path two text sizes long starting at (startX, startY). With centered
	 * alignment, the string sits at startX + textSize, and the vOffset of textSize / 6 moves it
	 * down from the path. It also gives drawData a new, empty _circlePath.
	 */
	private void drawText(Canvas canvas, String string, int startX, int startY) {

		// reset path
		_textPath = new Path();
		_circlePath = new Path();
		_textPath.moveTo(startX, startY);
		_textPath.lineTo(startX + textSize * 2, startY);

		// draw with path
		canvas.drawTextOnPath(string, _textPath, 0f, textSize / 6, _textPaint);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		drawData(canvas);
		// Requesting a redraw from inside onDraw keeps the band redrawing every frame, so new
		// sensor values appear without any other trigger.
		this.invalidate();

	}

	/**
	 * The location is kept only for the declination in onSensorChange; while it is null, that
	 * correction is skipped.
	 */
	@Override
	public void onLocationChange(Location location) {
		// get location
		_location = location;

	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {

	}

	@Override
	public void onLocationProviderDisable(String provider) {

	}

	@Override
	public void onSensorChange(SensorEvent event) {

		// Keeps a private copy of the event's array; drawData reads only index 0.
		mValues = event.values.clone();

		if (_location != null) {

			// Declination is given in degrees east of true north for the last position and the
			// current time; adding it turns the magnetic reading into a true-north reading.
			GeomagneticField geoField = new GeomagneticField(
					(float) _location.getLatitude(),
					(float) _location.getLongitude(),
					(float) _location.getAltitude(),
					System.currentTimeMillis());

			mValues[0] = mValues[0] + geoField.getDeclination();

		} else {
			mValues[0] = mValues[0];
		}

	}

	@Override
	public void onSensorChange(float[] orientation) {
		// unused
	}

	/**
	 * Recolours all three paints; the next onDraw uses the new colour.
	 */
	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		_textPaint.setColor(color);
		_circlePaint.setColor(color);
		_framePaint.setColor(color);

	}

	@Override
	public void onSpeedUnitChange(int speedUnit) {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}

	@Override
	public void setELEM_PIN(int[] pin) {

	}

	// draws a preview of the part with a fixed heading
	public static void drawShadow(Canvas canvas, int uniPixel, int iniLeft,
			int iniTop, int[] pin, Context context) {

		// Position
		final int Left = iniLeft + pin[0] * uniPixel;
		final int Top = iniTop + pin[1] * uniPixel;

		final int width = uniPixel * ELEM_WIDTH;
		final int _height = uniPixel * ELEM_HEIGHT;

		Typeface font = Typeface.DEFAULT;

		// Loads the preview font from the app's assets; any exception falls back to the default
		// typeface.
		try {
			font = Typeface.createFromAsset(
					context.getAssets(),
					"fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			font = Typeface.DEFAULT;
		}
		
		Path _textPath, _circlePath, _framePath;
		Paint _textPaint, _frame;
		// frame
		_framePath = new Path();
		_framePath.addRect(Left, Top, Left + uniPixel * ELEM_WIDTH, Top
				+ uniPixel * ELEM_HEIGHT, Direction.CCW);
		_framePath.moveTo(Left + width / 2, Top);
		_framePath.lineTo(Left + width / 2, Top + _height);

		_frame = new Paint();
		_frame.setColor(Color.CYAN);
		_frame.setStyle(Style.STROKE);
		_frame.setStrokeWidth(uniPixel / 32);

		// circle
		_circlePath = new Path();
		Paint _circlePaint = new Paint();
		_circlePaint.setColor(Color.CYAN);

		// text path
		_textPath = new Path();
		_textPaint = new Paint();
		_textPaint.setColor(Color.CYAN);
		_textPaint.setTextAlign(Align.CENTER);
		// The preview text is half a unit high, smaller than the live part's unit / 1.5.
		final int titleSize = uniPixel / 2;
		_textPaint.setTextSize(titleSize);
		_textPaint.setTypeface(font);

		// create clip path
		Path clipPath = new Path();
		clipPath.addRect(Left, Top, Left + uniPixel * ELEM_WIDTH, Top
				+ uniPixel * ELEM_HEIGHT, Direction.CCW);

		// draw
		
		canvas.save();
		canvas.drawPath(_framePath,_frame);
		// Clips to a Rect with the same bounds as the frame.
		canvas.clipRect(new Rect(Left, Top, Left + uniPixel * ELEM_WIDTH, Top
				+ uniPixel * ELEM_HEIGHT));


		// A fixed center of 100 gives a walk from 55 to 145, so only E at 90 and SE at 135 can
		// appear. With uniPixel 90, pixel_1degree is 8 and initCompensation is Left + 36, so E
		// falls at i = 35, centered at Left + 316.
		int degree = 100;
		float center_n45 = degree - 45;
		float center_p45 = degree + 45;

		if (center_n45 < 0)
			center_n45 += 360;
		if (center_p45 > 360)
			center_p45 -= 360;

		// draw text according to degree
		degree = (int) Math.ceil(center_n45);// left degree

		// pixels per degree
		final int pixel_1degree = width / 90;
		// x position of the left-most degree
		final int initCompensation = (int) (Left + 4.5 * pixel_1degree + (degree - center_n45)
				* pixel_1degree);

		// draw a dot every 9 degrees and a label every 45 degrees,
		// from 45 degrees left to 45 degrees right of the center
		for (int i = 0; i <= 90; i++) {

			// 360 ---> 0
			if (degree >= 360) {
				degree -= 360;
			}

			switch (degree) {
			case 90:

				_textPath = new Path();
				_circlePath = new Path();
				_textPath.moveTo(i * pixel_1degree + initCompensation
						- titleSize, Top + titleSize);
				_textPath.lineTo(i * pixel_1degree + initCompensation
						- titleSize + titleSize * 2, Top + titleSize);
				canvas.drawTextOnPath("E", _textPath, 0f, titleSize / 6,
						_textPaint);
				break;
			case 135:

				_textPath = new Path();
				_circlePath = new Path();
				_textPath.moveTo(i * pixel_1degree + initCompensation
						- titleSize, Top + titleSize);
				_textPath.lineTo(i * pixel_1degree + initCompensation
						- titleSize + titleSize * 2, Top + titleSize);
				canvas.drawTextOnPath("SE", _textPath, 0f, titleSize / 6,
						_textPaint);
				break;
			default:
				if (degree % 9 == 0) {
					_circlePath
							.addCircle(
									i * pixel_1degree + initCompensation,
									Top + _height / 2, titleSize / 16,
									Direction.CCW);
					canvas.drawPath(_circlePath, _circlePaint);
				}
				break;
			}

			degree += 1;
		}

		canvas.restore();
	}

	@Override
	public void onInstanceSave(Bundle savedStates) {

	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {

	}

	@Override
	public void setName(String name) {
		// ELEM_NAME is static, so the new name applies to every instance of this class.
		ELEM_NAME = name;

	}

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isFix) {

	}

}
