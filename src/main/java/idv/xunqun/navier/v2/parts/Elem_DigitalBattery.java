/*
 * A grid part that adds no behaviour of its own. The constructor only passes the board and pin to
 * Parts, and every callback is left empty: location, sensors, GPS fix, colour, speed unit, naming,
 * pause and resume, and saved state.
 */
package idv.xunqun.navier.v2.parts;

import android.hardware.SensorEvent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

public class Elem_DigitalBattery extends Parts {

	public Elem_DigitalBattery(GridBoard parent,int[] pin) {
		super(parent,pin);
	}


	@Override
	public void onInstanceSave(Bundle savedStates) {

	}

	@Override
	public void onInstanceRestore(Bundle savedStates) {
	}

	@Override
	public void onLocationChange(Location location) {
		
	}

	@Override
	public void onLocationStatusChange(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationProviderDisable(String provider) {
		
	}

	@Override
	public void onSensorChange(SensorEvent event) {
		
	}

	@Override
	public void onSensorChange(float[] _orientation) {
		
	}

	@Override
	public void onGlobalColorChange(int color, int sndColor) {
		
	}

	@Override
    @SuppressWarnings("deprecation")
    public void onSpeedUnitChange(int speedUnit) {
	}

	@Override
	public void setName(String name) {
		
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

	@Override
	public void onIsGPSFix(GpsStatus status, boolean isGPSFix) {
		
	}
}
