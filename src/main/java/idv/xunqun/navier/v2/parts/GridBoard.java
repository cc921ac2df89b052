/*
 * Sets up a full-screen dashboard panel on a grid of 16 by 8 square cells, centred on the display,
 * and draws the grid lines itself. The constructor reads preferences, sizes the grid, builds the
 * grid path, then parses a JSON layout into part views. It wraps those parts and this board in one
 * container and hands the container to a GridBoardHandler. A background thread keeps redrawing at
 * a fixed frame rate until the panel context reports the end of animation. Saving and restoring
 * state write this board's settings to a Bundle and pass the same Bundle to every part.
 */
package idv.xunqun.navier.v2.parts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import idv.xunqun.navier.BaseNavierPanelContext;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.RRelativeLayout;
import idv.xunqun.navier.v2.content.Layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GridBoard extends View {

	/** Seeting */
	public final static String SAVEDSTATE_GRIDBOARD_GLOBALCOLOR = "SAVEDSTATE_GRIDBOARD_GLOBALCOLOR";
	public final static String SAVEDSTATE_GRIDBOARD_SECONDARYCOLOR = "SAVEDSTATE_GRIDBOARD_SECONDARYCOLOR";
	public final static String SAVEDSTATE_GRIDBOARD_SPEEDUNIT = "SAVEDSTATE_GRIDBOARD_SPEEDUNIT";
	public final static String SAVEDSTATE_GRIDBOARD_SHOWGRID = "SAVEDSTATE_GRIDBOARD_SHOWGRID";

	/**
	 * Static, so the colour is shared by every GridBoard instance and by any code that reads
	 * GridBoard.GLOBAL_COLOR; restoring or reinitialising one board changes it for all.
	 */
	public static int GLOBAL_COLOR = Color.CYAN;
	public static int SECONDARY_COLOR = Color.RED;
	public int GLOBAL_SPEEDUNIT = 1;

    public Typeface _defaultFont ;

	// Global Animation Control
	public final int ENERGY_SAVING_FPS = 20;
	/**
	 * Used as 1000 / fps with integer division: 20 fps gives a 50 ms interval and 30 fps gives 33
	 * ms.
	 */
	public final int ENERGY_NORMOAL_FPS = 30;

	/** Panel Elements */
	public Context _context;
	public Layout _layout;

	protected BaseNavierPanelContext _baseNavierPanel;
	private GridBoardHandler _handler;

	/**
	 * GridBoard handler
	 */
	public interface GridBoardHandler {
		/**
		 * onLayoutInflate will invoke by layout inflate.
		 * 
		 * @param g
		 */
		public void onLayoutInflate(final View g);
	}

	/** Grid border */
	public final static int HEIGHT_UNIT_COUNT = 8;// grid height must be 8
	/**
	 * Cells are square, so _unitPixel is chosen so that 16 cells fit the width and 8 fit the
	 * height at the same time.
	 */
	public final static int WIDTH_UNIT_COUNT = 16;// grid width must be 16
	/**
	 * Stays 0 until initBoard runs; the margins are the leftover space on each side that centres
	 * the grid.
	 */
	public int _unitPixel = 0, _screenWidth, _screenHeight, _screenWidthMargin,
			_screenHeightMargin;
	public boolean _showGrid = true;

	/**
	 * Makes the hardware-acceleration dialog appear at most once per board.
	 */
	private boolean _checkgpuforce = false;

	/** Primary Information for user setting. */
	public PreferencesHandler _settings;

	/** View Layout */
	private RelativeLayout rl;

	public GridBoard(Context context, BaseNavierPanelContext basepanel,
			JSONObject jlayout, GridBoardHandler handler) {
		super(context);
		_context = context;
		_handler = handler;
		_baseNavierPanel = basepanel;

		// The order matters: initPaints reads GLOBAL_COLOR from initSettings and the margins from
		// initBoard, and initParts needs _settings for the HUD preference.
		initSettings();
		initBoard();
		initPaints();
		initParts(jlayout);// initialize layout

		// Each constructed board starts its own redraw thread, which runs until the panel context
		// reports that animation has ended.
		if (_settings.getPREF_ENERGY_MODE()){
			new Thread(new invalidateRunnable(1000 / ENERGY_SAVING_FPS)).start();
		}
		else{
			new Thread(new invalidateRunnable(1000 / ENERGY_NORMOAL_FPS)).start();
		}
	}

	@TargetApi(11) @Override
	protected void onDraw(Canvas canvas) {
		// Android 3.x enable gpu warning.
		try {
			// The flag is set after the try block, so a failure here is swallowed and the check is
			// not retried on later frames.
			if (!_checkgpuforce && Build.VERSION.SDK_INT >= 11) {
				if (canvas.isHardwareAccelerated()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							_context);
					builder.setMessage(R.string.navierpanel_gpuenable_alert)
							.setTitle(R.string.navierpanel_gpuenable_alert_title)
							.setPositiveButton(R.string.naviernaviconfigure_ok,
									null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		} catch (Exception st) {
			// do nothing.
		}
		_checkgpuforce = true;

		// drawing the grid.
		drawBoard(canvas);
	}

	/**
	 * Needs _layout and its parts list to exist; each part writes its own keys into the same
	 * Bundle.
	 */
	public void saveInstance(Bundle outState) {
		outState.putInt(SAVEDSTATE_GRIDBOARD_GLOBALCOLOR, GLOBAL_COLOR);
		outState.putInt(SAVEDSTATE_GRIDBOARD_SECONDARYCOLOR, SECONDARY_COLOR);
		outState.putInt(SAVEDSTATE_GRIDBOARD_SPEEDUNIT, GLOBAL_SPEEDUNIT);
		outState.putBoolean(SAVEDSTATE_GRIDBOARD_SHOWGRID, _showGrid);

		for (int i = 0; i < _layout._parts_list.size(); i++) {
			Parts p = _layout._parts_list.get(i);
			p.onInstanceSave(outState);
		}
	}

	/**
	 * Each board setting is overwritten only when its key is present, so missing keys keep the
	 * values loaded from preferences.
	 */
	public void restoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(SAVEDSTATE_GRIDBOARD_GLOBALCOLOR)) {
			GLOBAL_COLOR = savedInstanceState
					.getInt(SAVEDSTATE_GRIDBOARD_GLOBALCOLOR);
		}

		if (savedInstanceState.containsKey(SAVEDSTATE_GRIDBOARD_SECONDARYCOLOR)) {
			SECONDARY_COLOR = savedInstanceState
					.getInt(SAVEDSTATE_GRIDBOARD_SECONDARYCOLOR);
		}

		if (savedInstanceState.containsKey(SAVEDSTATE_GRIDBOARD_SPEEDUNIT)) {
			GLOBAL_SPEEDUNIT = savedInstanceState
					.getInt(SAVEDSTATE_GRIDBOARD_SPEEDUNIT);
		}
		
		if (savedInstanceState.containsKey(SAVEDSTATE_GRIDBOARD_SHOWGRID)) {
			_showGrid =savedInstanceState.getBoolean(SAVEDSTATE_GRIDBOARD_SHOWGRID);
		}

		if (savedInstanceState != null) {
			for (int i = 0; i < _layout._parts_list.size(); i++) {
				Parts p = _layout._parts_list.get(i);
				p.onInstanceRestore(savedInstanceState);
			}
		}
	}

	/**
	 * invalidateRunnable controls Canvas refresh rate. It posts an invalidate
	 * every mInterval milliseconds until the panel animation ends.
	 */
	public class invalidateRunnable implements Runnable {
		long mInterval = 0;

		public invalidateRunnable(long interval) {
			mInterval = interval;
		}

		public void run() {
			// Polls the end flag once per interval. While the stop flag is set, no redraw is
			// posted, but the thread keeps sleeping and polling.
			while (!_baseNavierPanel.getIsEndAnimation()) {
				if (!_baseNavierPanel.getIsStopAnimation()) {
					// invalidate is handed to the UI thread with post because this loop runs on a
					// background thread.
					post(new Runnable() {
						public void run() {
							invalidate();
						}
					});

				}

				try {
					Thread.sleep(mInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Does nothing on each tick. On finish it redraws once and starts a fresh timer with the same
	 * duration, so redraws repeat every millisInFuture milliseconds for as long as the chain runs.
	 */
	public class invalidateTimer extends CountDownTimer {
		long millisInFuture;
		long countDownInterval;

		public invalidateTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.countDownInterval = countDownInterval;
		}

		public void onTick(long millisUntilFinished) {
			// do nothing.
		}

		public void onFinish() {
			GridBoard.this.invalidate();

			new invalidateTimer(millisInFuture, countDownInterval).start();
		}

	}

	private void initSettings() {
		_settings = new PreferencesHandler(_context);

		// 是否顯示格線
		_showGrid = _settings.getPREF_SHOW_GRID();

		// 初始化顏色
		setDefaultColor();

		// 初始化車速單位

		GLOBAL_SPEEDUNIT = _settings.getPREF_SPEED_UNIT();
		
		//初始化font
		try {
			// If the asset font cannot be loaded, the platform default typeface is used so that
			// parts always have a font.
			_defaultFont = android.graphics.Typeface.createFromAsset(_context.getAssets(),
                "fonts/SquadaOne-Regular.ttf");
		} catch (Exception e) {
			_defaultFont = android.graphics.Typeface.DEFAULT;
			e.printStackTrace();
		}
		
	}

	private void setDefaultColor() {
		// 初始化顏色
		GLOBAL_COLOR = _settings.getPREF_COLOR();
		// Only this exact stored colour value switches the secondary colour to white; every other
		// value gets red.
		if (GLOBAL_COLOR == -47872) {
			SECONDARY_COLOR = Color.WHITE;
		} else {
			SECONDARY_COLOR = Color.RED;
		}
	}

	public Paint _gridPaint;
	public Path _gridPath;

	private void initBoard() {
		Display display = ((WindowManager) this._context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this._screenWidth = display.getWidth();
		this._screenHeight = display.getHeight();
		
		// Picks the smaller of width/16 and height/8. For example, on 1280x720, 1280/16=80 and
		// 720/8=90, so _unitPixel=80, the width margin is (1280-1280)/2=0 and the height margin is
		// (720-640)/2=40.
		this._unitPixel = (this._screenWidth / WIDTH_UNIT_COUNT > this._screenHeight
				/ HEIGHT_UNIT_COUNT) ? this._screenHeight / HEIGHT_UNIT_COUNT
				: this._screenWidth / WIDTH_UNIT_COUNT;
		this._screenWidthMargin = (this._screenWidth - _unitPixel
				* WIDTH_UNIT_COUNT) / 2;
		this._screenHeightMargin = (this._screenHeight - _unitPixel
				* HEIGHT_UNIT_COUNT) / 2;

	}

	private void initPaints() {
		_gridPaint = new Paint();
		_gridPaint.setColor(GLOBAL_COLOR);
		_gridPaint.setStrokeWidth(1f);
		_gridPaint.setStyle(Paint.Style.STROKE);
		_gridPaint.setAlpha(80);

		_gridPath = new Path();
		// The loops use <=, so the path holds 17 vertical and 9 horizontal lines. After each
		// lineTo, moveTo jumps to the start of the next line so that no connecting segments are
		// drawn.
		_gridPath.moveTo(_screenWidthMargin, _screenHeightMargin);

		float tmpX = _screenWidthMargin, tmpY = _screenHeightMargin;
		// draw vertical
		for (int i = 0; i <= WIDTH_UNIT_COUNT; i++) {
			_gridPath.lineTo(tmpX, tmpY + _unitPixel * HEIGHT_UNIT_COUNT);
			tmpX += _unitPixel;
			tmpY = _screenHeightMargin;
			_gridPath.moveTo(tmpX, tmpY);
		}
		tmpX = _screenWidthMargin;
		tmpY = _screenHeightMargin;

		_gridPath.moveTo(tmpX, tmpY);
		// draw horizontal
		for (int i = 0; i <= HEIGHT_UNIT_COUNT; i++) {
			_gridPath.lineTo(tmpX + _unitPixel * WIDTH_UNIT_COUNT, tmpY);
			tmpY += _unitPixel;
			tmpX = _screenWidthMargin;
			_gridPath.moveTo(tmpX, tmpY);
		}
	}

	/**
	 * InitParts by using default mode.
	 * 
	 * @param layout
	 *            JAON object of layout.
	 */
	public void initParts(JSONObject layout) {
		// Uses mode 1 by default and mode 2 when the HUD preference is on; a missing "layout" key
		// is logged and no parts are built.
		try {
			JSONObject nlayout = layout.getJSONObject("layout");
			int mode = 1;
			if (_settings.getPREF_HUD_MODE() == true) {
				mode = 2;
			}

			initParts(layout, mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void initParts(JSONObject layout, int mode) {
		/** Get Layout json */
		_layout = new Layout();

		// Emptying the old container detaches this view, which must happen before it can be added
		// to a new container, because an Android view can have only one parent.
		if (rl != null) {
			rl.removeAllViews();
		}

		JSONArray parts;
		try {
			JSONObject nlayout = layout.getJSONObject("layout");
			parts = nlayout.getJSONArray("parts");

			// name type parts
			_layout._mode = mode;
			_layout._name = nlayout.getString("name");
			_layout._type = nlayout.getInt("type");
			// The parts get this board as their parent. If any JSON field above is missing, the
			// exception is only logged and _parts_list keeps whatever Layout gives it.
			_layout._parts_list = Parts.createElemList(parts, this);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Any mode other than MODE_NORMAL gets the RRelativeLayout container.
		if (this._layout._mode == Layout.MODE_NORMAL) {
			rl = new RelativeLayout(_context);
		} else {
			rl = new RRelativeLayout(_context);
		}

		for (int i = 0; i < _layout._parts_list.size(); i++) {
			rl.addView(_layout._parts_list.get(i));
		}

		rl.setBackgroundColor(Color.BLACK);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// The board is added after the parts, so the grid is drawn on top of them.
		rl.addView(this); // grid panel
		// The caller decides where the container goes; this method does not attach it itself.
		_handler.onLayoutInflate(rl);
	}

	/**
	 * Keeps the existing parts and only rebuilds the container. Unlike initParts, it sets the
	 * content view directly, so _context must be an Activity.
	 */
	public void modeSwitch(int mode) {
		if (rl != null) {
			rl.removeAllViews();
		}

		if (mode == Layout.MODE_NORMAL) {
			rl = new RelativeLayout(_context);
			this._layout._mode = Layout.MODE_NORMAL;
		} else {
			rl = new RRelativeLayout(_context);
			this._layout._mode = Layout.MODE_HUD;
		}

		for (int i = 0; i < _layout._parts_list.size(); i++) {
			rl.addView(_layout._parts_list.get(i));
		}

		rl.setBackgroundColor(Color.BLACK);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rl.addView(this); // grid panel

		// re-draw view.
		((Activity) _context).setContentView(rl);
	}

	public void drawBoard(Canvas canvas) {
		if (_showGrid) {
			canvas.drawPath(_gridPath, _gridPaint);
		}
	}

	/** OnLocationChange */
	public abstract void onLocationChangeHandler(Location location);

	/** OnLocationStatusChangeHandle */
	public abstract void onLocationStatusChangeHandle(String provider,
			int status, Bundle extras);

	/** OnLocationProviderDisableHandle */
	public abstract void onLocationProviderDisableHandle(String provider);

	/** onIsGPSFix */
	public abstract void onIsGPSFix(GpsStatus gpsStatus, Boolean isFix);

	/** onSensorChangeHandler */
	public abstract void onSensorChangeHandler(SensorEvent event);

	/** onSensorChangeHandler */
	public abstract void onSensorChangeHandler(float values[]);

	/** onResume */
	public abstract void onResume();

	/** onPause */
	public abstract void onPause();

	/** onSpeedUnitChange */
	public abstract void onSpeedUnitChangeHandler(int speedUnit);

	/**
	 * _gridPaint gets its colour only in initPaints, so the grid keeps its construction-time
	 * colour unless an implementation updates it.
	 */
	public abstract void onGlobalColorChange(int color);


}
