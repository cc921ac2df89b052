/*
 * Shows the about screen and fills the version field with a label followed by the installed
 * package's version name. If the package lookup throws, the stack trace is printed and the field
 * keeps the text from the layout.
 */
package idv.xunqun.navier;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 關於: the app's name and version.
 */
public class NavierAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText(getString(R.string.navierabout_version) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
