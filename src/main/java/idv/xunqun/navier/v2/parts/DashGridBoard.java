/*
 * A dashboard board that forwards each location, GPS, sensor, lifecycle and setting event to every
 * part of its layout, in list order. Speed unit and colour changes first update the board-wide
 * values and then pass them on, so every part gets the new settings.
 */
package idv.xunqun.navier.v2.parts;

import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import idv.xunqun.navier.BaseNavierPanelContext;

import org.json.JSONObject;

/**
 * The dashboard board: hands every change to its parts.
 */
public class DashGridBoard extends GridBoard {

	public DashGridBoard(Context context, BaseNavierPanelContext basepanel,
			JSONObject jlayout, GridBoardHandler handler) {
		super(context, basepanel, jlayout, handler);
	}

	@Override
	public void onLocationChangeHandler(Location location) {
		for (Parts p : _layout._parts_list) {
			p.onLocationChange(location);
		}
	}

	@Override
	public void onLocationStatusChangeHandle(String provider, int status, Bundle extras) {
		for (Parts p : _layout._parts_list) {
			p.onLocationStatusChange(provider, status, extras);
		}
	}

	@Override
	public void onLocationProviderDisableHandle(String provider) {
		for (Parts p : _layout._parts_list) {
			p.onLocationProviderDisable(provider);
		}
	}

	@Override
	public void onIsGPSFix(GpsStatus gpsStatus, Boolean isFix) {
		for (Parts p : _layout._parts_list) {
			p.onIsGPSFix(gpsStatus, isFix);
		}
	}

	@Override
	public void onSensorChangeHandler(SensorEvent event) {
		for (Parts p : _layout._parts_list) {
			p.onSensorChange(event);
		}
	}

	@Override
	public void onSensorChangeHandler(float[] values) {
		for (Parts p : _layout._parts_list) {
			p.onSensorChange(values);
		}
	}

	@Override
	public void onResume() {
		for (Parts p : _layout._parts_list) {
			p.onResume();
		}
	}

	@Override
	public void onPause() {
		for (Parts p : _layout._parts_list) {
			p.onPause();
		}
	}

	@Override
	public void onSpeedUnitChangeHandler(int speedUnit) {
		// The unit is stored before the parts are told, so a part that reads GLOBAL_SPEEDUNIT
		// during the loop already sees the new value.
		GLOBAL_SPEEDUNIT = speedUnit;
		for (Parts p : _layout._parts_list) {
			p.onSpeedUnitChange(speedUnit);
		}
	}

	@Override
	public void onGlobalColorChange(int color) {
		GLOBAL_COLOR = color;
		// the secondary colour as at start (GridBoard.setDefaultColor)
		SECONDARY_COLOR = (color == -47872) ? Color.WHITE : Color.RED;
		_gridPaint.setColor(color);
		// setColor also sets the alpha from the colour, so the alpha of 80 out of 255, which keeps
		// the grid faint, has to come after it.
		_gridPaint.setAlpha(80);
		for (Parts p : _layout._parts_list) {
			p.onGlobalColorChange(GLOBAL_COLOR, SECONDARY_COLOR);
		}
	}
}
