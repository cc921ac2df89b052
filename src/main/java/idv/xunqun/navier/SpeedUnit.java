/*
 * Converts between km/h and mph using the international mile: 100 km/h is about 62.14 mph.
 */
package idv.xunqun.navier;

public class SpeedUnit {

	public static final float KM_PER_MILE = 1.609344f;

	public static float kmh2mph(float kmh) {
		return kmh / KM_PER_MILE;
	}

	public static float mph2kmh(float mph) {
		return mph * KM_PER_MILE;
	}
}
