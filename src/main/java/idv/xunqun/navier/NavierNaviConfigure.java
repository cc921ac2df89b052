package idv.xunqun.navier;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 路線設定: travel mode, avoid tolls, avoid highways (res/xml/naviconfigure.xml), read by
 * CusDialog_DesInfo through PreferencesHandler.
 */
public class NavierNaviConfigure extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.naviconfigure);
	}
}
