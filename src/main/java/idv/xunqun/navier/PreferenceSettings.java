/*
 * Hosts the settings fragment as the whole content of an otherwise empty activity.
 */
package idv.xunqun.navier;

import android.app.Activity;
import android.os.Bundle;

import idv.xunqun.navier.v2.SettingsFragment;

/**
 * 設定畫面: shows v2.SettingsFragment (res/xml/settings_v2.xml).
 */
public class PreferenceSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replace, not add, so that a fragment restored on re-creation is swapped out and never
		// stacked under a new one.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
