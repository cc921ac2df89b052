package idv.xunqun.navier.v2.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.content.LayoutItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The planner's dialogs: which panels the chooser offers, the route options it stores. */
@RunWith(RobolectricTestRunner.class)
public class PlanDialogsTest {

	private LayoutItem _chosen;
	private int _avoid = -1;

	@Before
	@After
	public void freshDb() {
		MyDBOpenHelper.closeDb();
	}

	private static void addPanel(Activity a, String name, int type) {
		ContentValues v = new ContentValues();
		v.put("layout", "{\"layout\":{\"name\":\"" + name + "\",\"type\":" + type + ",\"mode\":1,\"parts\":[]}}");
		v.put("fingerprint", name);
		MyDBOpenHelper.getDb(a).insert("layout", null, v);
	}

	@Test
	public void panelChooserWithFilter2OffersOnlyNavigationPanels() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		addPanel(a, "Dash", 1);
		addPanel(a, "Route", 2);
		PanelChooserDialog d = new PanelChooserDialog();
		d.setOnPanelChooserListener(new PanelChooserDialog.OnPanelChooserListener() {
			@Override
			public void onPanelChoosed(LayoutItem layout) {
				_chosen = layout;
			}
		});
		d.setFilter(2);
		d.show(a.getFragmentManager(), "");
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("Route", _chosen.LAYOUT_NAME);
		assertEquals(2, _chosen.LAYOUT_TYPE);
	}

	@Test
	public void routeOptionsAreStoredAndGivenAsAvoidValue() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(PreferencesHandler.PREF_AVOID_TOLLS, true).commit();
		new SimpleNaviConfigDialog(a, new SimpleNaviConfigDialog.NaviConfigDialogListener() {
			@Override
			public void onOk(int tollLimitation) {
				_avoid = tollLimitation;
			}
		}).show(a.getSupportFragmentManager(), "");
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.getListView().isItemChecked(0));
		shadowOf(dialog.getListView()).performItemClick(1); // avoid highways too
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, _avoid);
		assertTrue(new PreferencesHandler(a).getPREF_AVOID_HIGHWAY());
	}
}
