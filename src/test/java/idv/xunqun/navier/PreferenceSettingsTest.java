/*
 * Changes preferences through the framework objects of the settings and route-option screens, then
 * reads them back with PreferencesHandler, which must see what the screens wrote. The settings
 * screen's content is a fragment found at android.R.id.content once the main looper has run; the
 * route-options activity exposes findPreference itself.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen (v2.SettingsFragment on settings_v2.xml) and the route options screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {

	@Test
	public void aChangedSettingIsWhatPreferencesHandlerReturns() {
		PreferenceSettings a = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
		// Idling the main looper lets the fragment transaction commit; before that,
		// findFragmentById can return null.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		// The handler is made before the values change and still reports the new ones, so its
		// getters read the stored values on each call.
		PreferencesHandler settings = new PreferencesHandler(a);
		assertEquals(1, settings.getPREF_SPEED_UNIT());

		((ListPreference) f.findPreference(PreferencesHandler.PREF_SPEED_UNIT)).setValue("2");
		((CheckBoxPreference) f.findPreference(PreferencesHandler.PREF_SHOW_GRID)).setChecked(true);

		assertEquals(2, settings.getPREF_SPEED_UNIT());
		assertTrue(settings.getPREF_SHOW_GRID());
	}

	@Test
	public void alertSpeedEntryOpensItsScreen() {
		PreferenceSettings a = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		int pos = -1;
		// Finds the row holding the alert-speed preference by identity; pos stays -1 if none
		// matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == f.findPreference(PreferencesHandler.PREF_ALERT_SPEED)) {
				pos = i;
			}
		}
		list.performItemClick(null, pos, pos);

		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(NavierAlertSpeedSetting.class.getName(), started.getComponent().getClassName());
		// Opening the screen leaves the stored alert speed at 100.
		assertEquals(100, (int) new PreferencesHandler(a).getPREF_ALERT_SPEED());
	}

	@Test
	public void routeOptionsAreWhatPreferencesHandlerReturns() {
		NavierNaviConfigure a = Robolectric.buildActivity(NavierNaviConfigure.class).setup().get();
		((ListPreference) a.findPreference(PreferencesHandler.PREF_TRANS_TYPE)).setValue("walking");
		((CheckBoxPreference) a.findPreference(PreferencesHandler.PREF_AVOID_HIGHWAY)).setChecked(true);

		PreferencesHandler settings = new PreferencesHandler(a);
		assertEquals("walking", settings.getPREF_TRANS_TYPE());
		assertTrue(settings.getPREF_AVOID_HIGHWAY());
		assertFalse(settings.getPREF_AVOID_TOLLS());
	}
}
