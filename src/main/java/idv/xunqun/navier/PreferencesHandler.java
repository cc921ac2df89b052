/*
 * Wraps the app's default SharedPreferences with one getter per key, plus setters for the few
 * values the code writes. Each getter returns a fixed default when the key was never stored. Each
 * setter commits synchronously, so the value is saved before the setter returns and any later
 * PreferencesHandler reads it. The key strings are shared with the preference screens, so renaming
 * one leaves values saved under the old key unread.
 */
package idv.xunqun.navier;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * 設定值 (the app's default SharedPreferences); the keys are the ones res/xml/settings_v2.xml uses.
 */
public class PreferencesHandler {

	public static final String PREF_ACCOUNT = "PREF_ACCOUNT";
	public static final String PREF_DATAINITIAL = "PREF_DATAINITIAL";
	public static final String PREF_SYNC = "PREF_SYNC";
	public static final String PREF_TRANS_TYPE = "PREF_TRANS_TYPE";
	public static final String PREF_AVOID_TOLLS = "PREF_AVOID_TOLLS";
	public static final String PREF_AVOID_HIGHWAY = "PREF_AVOID_HIGHWAY";
	public static final String PREF_SPEED_UNIT = "PREF_SPEED_UNIT";
	public static final String PREF_ALERT_SPEED = "PREF_ALERT_SPEED";
	public static final String PREF_BRIGHTNESS_SETTING = "PREF_BRIGHTNESS_SETTING";
	public static final String PREF_LOCK_SCREEN_ORIENTATION = "PREF_LOCK_SCREEN_ORIENTATION";
	public static final String PREF_NAVI_VOICE = "PREF_NAVI_VOICE";
	public static final String PREF_24HOUR = "PREF_24HOUR";
	public static final String PREF_LOCK_ROAD = "PREF_LOCK_ROAD";
	public static final String PREF_ENERGY_MODE = "PREF_ENERGY_MODE";
	public static final String PREF_SHOW_GRID = "PREF_SHOW_GRID";
	public static final String PREF_COLOR = "PREF_COLOR";
	public static final String PREF_HUD_MODE = "PREF_HUD_MODE";
	public static final String PREF_SHOWMAPINTRO = "PREF_SHOWMAPINTRO";
	public static final String PREF_LISENCEDUSER = "PREF_LISENCEDUSER";
	public static final String PREF_AUTO_RUN_PANEL = "PREF_AUTO_RUN_PANEL";

	/**
	 * Returned by getPREF_ACCOUNT when no account was stored, so callers can compare against it to
	 * tell that no account is set.
	 */
	public static final String ACCOUNT_DEFAULT = "NONE";

	private SharedPreferences _pref;

	public PreferencesHandler(Context context) {
		_pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPREF_ACCOUNT() {
		return _pref.getString(PREF_ACCOUNT, ACCOUNT_DEFAULT);
	}

	public void setPREF_ACCOUNT(String account) {
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded; the setters here ignore that result.
		_pref.edit().putString(PREF_ACCOUNT, account).commit();
	}

	// 預設版面是否已寫入
	public boolean getPREF_DATAINITIAL() {
		return _pref.getBoolean(PREF_DATAINITIAL, false);
	}

	public void setPREF_DATAINITIAL(boolean b) {
		_pref.edit().putBoolean(PREF_DATAINITIAL, b).commit();
	}

	public boolean getPREF_SYNC() {
		// Defaults to true, so syncing counts as on until a false value is stored.
		return _pref.getBoolean(PREF_SYNC, true);
	}

	// Directions mode: driving, walking, bicycling
	public String getPREF_TRANS_TYPE() {
		return _pref.getString(PREF_TRANS_TYPE, "driving");
	}

	public boolean getPREF_AVOID_TOLLS() {
		return _pref.getBoolean(PREF_AVOID_TOLLS, false);
	}

	public boolean getPREF_AVOID_HIGHWAY() {
		return _pref.getBoolean(PREF_AVOID_HIGHWAY, false);
	}

	// 1: km/h, 2: mph
	public int getPREF_SPEED_UNIT() {
		// The value is stored as a string and parsed here. A stored value that is not a number
		// throws NumberFormatException, and a stored value of another type throws
		// ClassCastException.
		return Integer.parseInt(_pref.getString(PREF_SPEED_UNIT, "1"));
	}

	// km/h
	public float getPREF_ALERT_SPEED() {
		// Stored as an int and widened to float on return, so with nothing stored the caller gets
		// 100.0. A value stored under this key as another type throws ClassCastException.
		return _pref.getInt(PREF_ALERT_SPEED, 100);
	}

	public void setPREF_ALERT_SPEED(int kmh) {
		_pref.edit().putInt(PREF_ALERT_SPEED, kmh).commit();
	}

	public boolean getPREF_BRIGHTNESS_SETTING() {
		return _pref.getBoolean(PREF_BRIGHTNESS_SETTING, true);
	}

	public boolean getPREF_LOCK_SCREEN_ORIENTATION() {
		return _pref.getBoolean(PREF_LOCK_SCREEN_ORIENTATION, true);
	}

	public boolean getPREF_NAVI_VOICE() {
		return _pref.getBoolean(PREF_NAVI_VOICE, true);
	}

	public boolean getPREF_24HOUR() {
		return _pref.getBoolean(PREF_24HOUR, true);
	}

	public boolean getPREF_LOCK_ROAD() {
		return _pref.getBoolean(PREF_LOCK_ROAD, false);
	}

	public boolean getPREF_ENERGY_MODE() {
		return _pref.getBoolean(PREF_ENERGY_MODE, false);
	}

	public boolean getPREF_SHOW_GRID() {
		return _pref.getBoolean(PREF_SHOW_GRID, false);
	}

	public int getPREF_COLOR() {
		// Stored as a packed ARGB int; the default is opaque cyan.
		return _pref.getInt(PREF_COLOR, Color.CYAN);
	}

	public boolean getPREF_HUD_MODE() {
		return _pref.getBoolean(PREF_HUD_MODE, false);
	}

	public boolean getPREF_SHOWMAPINTRO() {
		return _pref.getBoolean(PREF_SHOWMAPINTRO, true);
	}

	public void setPREF_SHOWMAPINTRO(boolean b) {
		_pref.edit().putBoolean(PREF_SHOWMAPINTRO, b).commit();
	}

	// licence check: no setter
	public boolean getPREF_LISENCEDUSER() {
		return _pref.getBoolean(PREF_LISENCEDUSER, false);
	}

	// fingerprint of the panel run at start, or "none"
	public String getPREF_AUTO_RUN_PANEL() {
		// The literal "none" is the only marker for no panel, so a real fingerprint must not equal
		// that string.
		return _pref.getString(PREF_AUTO_RUN_PANEL, "none");
	}

	public void setPREF_AUTO_RUN_PANEL(String fingerprint) {
		_pref.edit().putString(PREF_AUTO_RUN_PANEL, fingerprint).commit();
	}
}
