/*
 * A board element that implements every location, sensor, color, speed-unit, lifecycle and
 * saved-state callback from Parts with an empty body, so events reaching it change nothing and it
 * keeps no state of its own.
 */
package idv.xunqun.navier.parts;

import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

public class Elem_AttitudeIndicator extends Parts {

	public Elem_AttitudeIndicator(GridBoard parent, int[] pin) {
		// The parent board and pin reach the element only through this superclass call.
		super(parent, pin);

	
	}

	@Override
	public void onLocationChange(Location location) {
		
		
	}

	@Override
	public void onLocationStatusChange(String provider, int status,
			Bundle extras) {
		
		
	}

	@Override
	public void onLocationProviderDisable(String providerName) {

	}

	@Override
	public void onSensorChange(SensorEvent event) {

	}

	@Override
	public void onSensorChange(float[] values) {

	}	

	@Override
	public void onGlobalColorChange(int color,int sndColor) {
		
	}

	@Override
	public void onIsGPSFix(GpsStatus gps, boolean isFix) {
		
		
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

	/**
	 * Nothing is written to the bundle, so a later restore has no values for this element.
	 */
	@Override
	public void onInstanceSave(Bundle savedStates) {
	
		
	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
		
		
	}

	@Override
	public void setName(String name) {
		
	}

	/**
	 * A pin passed here is not stored by this class.
	 */
	@Override
	public void setELEM_PIN(int[] pin) {
		
	}
	
}
