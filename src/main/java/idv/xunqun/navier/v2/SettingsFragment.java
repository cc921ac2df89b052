/*
 * Preference fragment that builds its settings screen from the settings_v2 XML resource.
 */
package idv.xunqun.navier.v2;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import idv.xunqun.navier.R;

public class SettingsFragment extends PreferenceFragment {

	public SettingsFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate, which creates the preference manager this call needs.
		addPreferencesFromResource(R.xml.settings_v2);
	}
}
