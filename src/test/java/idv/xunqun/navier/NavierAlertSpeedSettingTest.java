/*
 * Robolectric tests for NavierAlertSpeedSetting: editing either field and pressing done updates
 * the other field and stores the speed in km/h.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert speed set in km/h, shown in mph and stored in km/h. */
@RunWith(RobolectricTestRunner.class)
public class NavierAlertSpeedSettingTest {

	@Test
	public void speedInKmhIsShownInMphAndStored() {
		NavierAlertSpeedSetting a = Robolectric.buildActivity(NavierAlertSpeedSetting.class).setup().get();
		EditText kmh = (EditText) a.findViewById(R.id.kmh);
		EditText mph = (EditText) a.findViewById(R.id.mph);
		assertEquals("100", kmh.getText().toString());
		// The default is 100 km/h: 100 / 1.609 ≈ 62.1, shown as 62.
		assertEquals("62", mph.getText().toString());

		kmh.setText("120");
		kmh.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// 120 / 1.609 ≈ 74.6 is shown as 74, so the converted value is cut down rather than
		// rounded.
		assertEquals("74", mph.getText().toString());
		assertEquals(120, (int) new PreferencesHandler(RuntimeEnvironment.getApplication()).getPREF_ALERT_SPEED());
	}

	@Test
	public void emptyMphFieldMeans65() {
		NavierAlertSpeedSetting a = Robolectric.buildActivity(NavierAlertSpeedSetting.class).setup().get();
		EditText mph = (EditText) a.findViewById(R.id.mph);
		mph.setText("");
		mph.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// An empty mph field falls back to 65; 65 × 1.609 ≈ 104.6 gives 104 km/h, again cut down.
		assertEquals("65", mph.getText().toString());
		assertEquals("104", ((EditText) a.findViewById(R.id.kmh)).getText().toString());
		assertEquals(104, (int) new PreferencesHandler(RuntimeEnvironment.getApplication()).getPREF_ALERT_SPEED());
	}
}
