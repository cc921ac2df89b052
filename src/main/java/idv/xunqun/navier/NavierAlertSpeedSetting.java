/*
 * Edits the alert speed through two linked fields, one in km/h and one in mph. The preference is
 * kept in km/h, and the mph field shows it converted and truncated to an int. When either field
 * ends with a next, done or none action, the other field is recomputed and the value is saved in
 * km/h.
 */
package idv.xunqun.navier;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import idv.xunqun.navier.utils.Utility;

public class NavierAlertSpeedSetting extends Activity {

	private PreferencesHandler _settings;
	private EditText et_mph, et_kmh;
	private boolean _isMphChange = false;
	private boolean _isKmhChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertspeedsetting);
		initProperties();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.requestLocationServiceUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.requestLocationServiceStop(this);
	}

	private void initProperties() {
		// init settings
		_settings = new PreferencesHandler(this);
		et_kmh = (EditText) findViewById(R.id.kmh);
		et_mph = (EditText) findViewById(R.id.mph);

		// show current Alert Speed
		et_kmh.setText(String.valueOf((int) _settings.getPREF_ALERT_SPEED()),
				TextView.BufferType.EDITABLE);
		et_mph.setText(String.valueOf((int) SpeedUnit.kmh2mph(_settings
				.getPREF_ALERT_SPEED())), TextView.BufferType.EDITABLE);

		et_kmh.setOnEditorActionListener(listener);
		et_mph.setOnEditorActionListener(listener);

	}

	private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.d("mine", "IME action = " + actionId);

			// Other actions are consumed as well, since both paths return true.
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NONE) {
				if (v.equals(et_kmh)) {
					String speed = et_kmh.getText().toString();
					// An empty field falls back to 100 km/h, or to 65 mph below, before the value
					// is parsed.
					if (TextUtils.isEmpty(speed)) {
						speed = "100";
						et_kmh.setText(speed);
					}
					handleEtKmh(Integer.parseInt(speed));
				}
				if (v.equals(et_mph)) {
					String speed = et_mph.getText().toString();
					if (TextUtils.isEmpty(speed)) {
						speed = "65";
						et_mph.setText(speed);
					}
					handleEtMph(Integer.parseInt(speed));

				}
				return true;
			}
			return true;

		}
	};

	private void handleEtMph(int n) {
		// The conversion is computed once for display and once for storage, and both are
		// truncated, so the shown km/h value matches the stored one.
		et_kmh.setText(String.valueOf((int) SpeedUnit.mph2kmh(n)));
		_settings.setPREF_ALERT_SPEED((int) SpeedUnit.mph2kmh(n));
	}

	private void handleEtKmh(int n) {
		et_mph.setText(String.valueOf((int) SpeedUnit.kmh2mph(n)));
		// A km/h value is stored exactly as typed.
		_settings.setPREF_ALERT_SPEED(n);
	}

}
