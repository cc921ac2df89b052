/*
 * Base View for every dashboard part: holds the board it sits on and its grid pin, and declares
 * the callbacks through which the board passes on location, sensor, GPS, colour, unit, lifecycle
 * and saved state. createElemList turns a layout's JSON array into part instances by matching each
 * entry's "part" id against the ELEM_PART constant of each part class. Each part turns its pin
 * into pixels itself, as the screen margin plus the pin times the board's cell size.
 */
package idv.xunqun.navier.v2.parts;

import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every panel part: a View drawn over the whole board, at the grid
 * position given by its pin.
 */
public abstract class Parts extends View {

	public GridBoard _parent;
	/**
	 * Grid cell as {x, y}, not pixels.
	 */
	public int[] ELEM_PIN;

	public Parts(GridBoard parent, int[] pin) {
		// The View is built on the board's context.
		super(parent._context);
		_parent = parent;
		ELEM_PIN = pin;
	}

	public abstract void onLocationChange(Location location);

	public abstract void onLocationStatusChange(String provider, int status, Bundle extras);

	public abstract void onLocationProviderDisable(String provider);

	public abstract void onSensorChange(SensorEvent event);

	/** values in degrees, [0] azimuth */
	public abstract void onSensorChange(float[] values);

	public abstract void onIsGPSFix(GpsStatus status, boolean isFix);

	public abstract void onGlobalColorChange(int mainColor, int secondColor);

	public abstract void onSpeedUnitChange(int speedUnit);

	public abstract void onPause();

	public abstract void onResume();

	public abstract void setELEM_PIN(int[] pin);

	public abstract void setName(String name);

	public abstract void onInstanceSave(Bundle savedStates);

	public abstract void onInstanceRestore(Bundle savedStates);

	/**
	 * Build the parts of a layout: [{"part": id, "pin": {"x", "y"}}, ...]
	 */
	public static ArrayList<Parts> createElemList(JSONArray parts, GridBoard board) throws JSONException {
		// Parts are kept in the order of the JSON array.
		ArrayList<Parts> list = new ArrayList<Parts>();
		for (int i = 0; i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i);
			// A missing "pin", "x", "y" or "part" throws JSONException and fails the whole list.
			JSONObject jpin = p.getJSONObject("pin");
			int[] pin = new int[] { jpin.getInt("x"), jpin.getInt("y") };
			Parts elem = createElem(p.getInt("part"), pin, board);
			// Entries with an id no case matches give null and are skipped.
			if (elem != null) {
				list.add(elem);
			}
		}
		return list;
	}

	private static Parts createElem(int id, int[] pin, GridBoard board) {
		// Each ELEM_PART is a compile-time constant, and two classes with the same id would not
		// compile as duplicate case labels.
		switch (id) {
		case Elem_Compass.ELEM_PART:
			return new Elem_Compass(board, pin);
		case Elem_SimpleCompass_Tiny.ELEM_PART:
			return new Elem_SimpleCompass_Tiny(board, pin);
		case Elem_CompassWheel.ELEM_PART:
			return new Elem_CompassWheel(board, pin);
		case Elem_Speed.ELEM_PART:
			return new Elem_Speed(board, pin);
		case Elem_SpeedDigital.ELEM_PART:
			return new Elem_SpeedDigital(board, pin);
		case Elem_SpeedDigital_Large.ELEM_PART:
			return new Elem_SpeedDigital_Large(board, pin);
		case Elem_AverageSpeed.ELEM_PART:
			return new Elem_AverageSpeed(board, pin);
		case Elem_SpeedChart.ELEM_PART:
			return new Elem_SpeedChart(board, pin);
		case Elem_SpeedChart_Large.ELEM_PART:
			return new Elem_SpeedChart_Large(board, pin);
		case Elem_Acceleration_Chart.ELEM_PART:
			return new Elem_Acceleration_Chart(board, pin);
		case Elem_MaxSpeed.ELEM_PART:
			return new Elem_MaxSpeed(board, pin);
		case Elem_AccDigital.ELEM_PART:
			return new Elem_AccDigital(board, pin);
		case Elem_DigitalClock.ELEM_PART:
			return new Elem_DigitalClock(board, pin);
		case Elem_TotalTime.ELEM_PART:
			return new Elem_TotalTime(board, pin);
		case Elem_TotalDistance.ELEM_PART:
			return new Elem_TotalDistance(board, pin);
		case Elem_DistanceLeft.ELEM_PART:
			return new Elem_DistanceLeft(board, pin);
		case Elem_GPSState.ELEM_PART:
			return new Elem_GPSState(board, pin);
		case Elem_GPSChart.ELEM_PART:
			return new Elem_GPSChart(board, pin);
		case Elem_GpsChart_Large.ELEM_PART:
			return new Elem_GpsChart_Large(board, pin);
		case Elem_Battery.ELEM_PART:
			return new Elem_Battery(board, pin);
		case Elem_Route.ELEM_PART:
			return new Elem_Route(board, pin);
		case Elem_NextTurn.ELEM_PART:
			return new Elem_NextTurn(board, pin);
		case Elem_RouteProgress.ELEM_PART:
			return new Elem_RouteProgress(board, pin);
		}
		return null;
	}
}
