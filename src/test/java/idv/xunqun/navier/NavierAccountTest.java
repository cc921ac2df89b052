/*
 * Robolectric tests for NavierAccount's list of the two accounts added in the fixture. The lite
 * build answers a tap with an upgrade offer. The premium tests rename the app's package through
 * reflection before starting the screen, and the @After method restores the name so later tests
 * see the lite build again.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account for sync. The lite build offers the upgrade; the premium one (here: the test's own setup gives
 * the app the premium package name) stores the chosen account and opens v2.HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NavierAccountTest {

	private Object _apk;
	private String _name;

	@Before
	public void accounts() {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		// Accounts appear in the list in this order, so position 1 is the second account.
		shadowOf(am).addAccount(new Account("driver@gmail.com", "com.google"));
		shadowOf(am).addAccount(new Account("other@gmail.com", "com.google"));
	}

	private void premium() throws Exception {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		// Reaches the framework's private package fields through the base context; the original
		// name is kept in _name for lite().
		Field f = base.getClass().getDeclaredField("mPackageInfo");
		f.setAccessible(true);
		_apk = f.get(base);
		Field n = _apk.getClass().getDeclaredField("mPackageName");
		n.setAccessible(true);
		_name = (String) n.get(_apk);
		n.set(_apk, "idv.xunqun.navier.premium");
	}

	@After
	public void lite() throws Exception {
		// Restores only when premium() ran, since _apk stays null otherwise.
		if (_apk != null) {
			Field n = _apk.getClass().getDeclaredField("mPackageName");
			n.setAccessible(true);
			n.set(_apk, _name);
		}
	}

	@Test
	public void liteBuildOffersTheUpgrade() {
		ListActivity a = NavierMenu1Test.start(NavierAccount.class);
		assertEquals(2, a.getListAdapter().getCount());
		a.getListView().performItemClick(null, 0, 0);

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.navieraccount_freeversion), shadowOf(d).getMessage().toString());
		// Accepting the offer opens the market page of the premium package. No account is stored,
		// so the setting stays NONE.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=idv.xunqun.navier.premium",
				shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals("NONE", new PreferencesHandler(a).getPREF_ACCOUNT());
	}

	@Test
	public void premiumBuildStoresTheChosenAccountAndOpensHome() throws Exception {
		premium();
		ListActivity a = NavierMenu1Test.start(NavierAccount.class);
		// Confirms that the build check reads the renamed package.
		assertFalse(Version.isLite(a));
		a.getListView().performItemClick(null, 1, 1);

		PreferencesHandler settings = new PreferencesHandler(a);
		assertEquals("other@gmail.com", settings.getPREF_ACCOUNT());
		// Choosing an account is expected to clear the data-initial flag.
		assertFalse(settings.getPREF_DATAINITIAL());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals("idv.xunqun.navier.v2.HomeActivity", home.getComponent().getClassName());
		// Home opens with CLEAR_TOP, and the chosen row's icon switches to the sync drawable.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(R.drawable.sync, ((java.util.Map<?, ?>) a.getListAdapter().getItem(1)).get("type"));
	}

	@Test
	public void premiumBuildWithoutNetworkKeepsTheAccount() throws Exception {
		premium();
		// With no active network, the choice is refused with the connection toast; nothing is
		// stored and no screen opens.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListActivity a = NavierMenu1Test.start(NavierAccount.class);
		a.getListView().performItemClick(null, 0, 0);

		assertEquals("NONE", new PreferencesHandler(a).getPREF_ACCOUNT());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.naviermap_connection), ShadowToast.getTextOfLatestToast());
	}
}
