/*
 * Home screen that pages between the panel list and the places list with a ViewPager, kept in step
 * with action bar tabs, and passes menu and add-panel clicks on to them. On each create it seeds
 * two default panels when nothing has been initialised and no account is set, tells the location
 * service to start listening, and starts a sync for the stored account. Each resume asks the
 * location service to start updating, and each pause asks it to stop.
 */
package idv.xunqun.navier.v2;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import idv.xunqun.navier.LocationService;
import idv.xunqun.navier.NavierPanelDesigner;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.SyncManager;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.PanelStore;

/**
 * 主畫面: the Panels and Places tabs.
 */
public class HomeActivity extends FragmentActivity implements PlacesChooserFragment.PlacesChooserCallback,
		PanelChooserFragment.OnNavierMenuHandler, ActionBar.TabListener {

	private ViewPager mViewPager;
	private PanelChooserFragment mPanelChooserFragment;
	private PlacesChooserFragment mPlacesChooserFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// 重建時沿用分頁器還原的分頁
		mPanelChooserFragment = (PanelChooserFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		if (mPanelChooserFragment == null)
			mPanelChooserFragment = new PanelChooserFragment();
		// Set on every create, restored fragment included, so add clicks reach this activity
		// instance.
		mPanelChooserFragment.setHandler(this);
		mPlacesChooserFragment = (PlacesChooserFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		if (mPlacesChooserFragment == null)
			mPlacesChooserFragment = new PlacesChooserFragment();

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Only positions 0 and 1 exist (getCount is 2); anything but 0 maps to the places
				// list.
				return position == 0 ? mPanelChooserFragment : mPlacesChooserFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe selects the matching tab, and onTabSelected moves the pager on a tab
				// click, so tabs and pages stay in step either way.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		actionBar.addTab(actionBar.newTab().setText(R.string.home_tab_panels).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.home_tab_places).setTabListener(this));

		checkInitial();
		Intent it = new Intent(this, LocationService.class);
		// This action is sent once per create, apart from the start and stop requests of onResume
		// and onPause.
		it.setAction("startListening");
		startService(it);
		doSync();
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

	// 第一次執行: 寫入預設版面
	private void checkInitial() {
		PreferencesHandler settings = new PreferencesHandler(this);
		// Runs only while the initialised flag is false and the account is "NONE", case ignored;
		// the flag is set afterwards, so the defaults are seeded at most once.
		if (settings.getPREF_DATAINITIAL() == false && settings.getPREF_ACCOUNT().equalsIgnoreCase("NONE")) {
			Utility util = new Utility(this);
			addDefaultPanel(util.getStringFromRaw(R.raw.navigation_classic), R.string.panels_navigationclassic, 0);
			addDefaultPanel(util.getStringFromRaw(R.raw.digital_dashboard), R.string.panels_digitaldashboard, 1);
			settings.setPREF_DATAINITIAL(true);
		}
	}

	/**
	 * Renames the layout to the localised string; if the text fails to parse, it is stored
	 * unchanged. The last argument is the current milliseconds plus order, so two panels added in
	 * the same millisecond still get different values, t and t+1.
	 */
	private void addDefaultPanel(String jsonstring, int name, int order) {
		try {
			JSONObject json = new JSONObject(jsonstring);
			json.getJSONObject("layout").put("name", getString(name));
			jsonstring = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PanelStore.addDbPanel(this, jsonstring, String.valueOf(System.currentTimeMillis() + order));
	}

	private void doSync() {
		Intent intent = new Intent(this, SyncManager.class);
		// The sync service gets the stored account as its "account" extra.
		intent.putExtra("account", new PreferencesHandler(this).getPREF_ACCOUNT());
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh goes to whichever tab the pager shows; both fragments must implement
		// HomeFragment, or the cast throws ClassCastException.
		if (item.getItemId() == R.id.refresh) {
			((HomeFragment) (mViewPager.getCurrentItem() == 0 ? mPanelChooserFragment : mPlacesChooserFragment))
					.onRefreschClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 新增面板
	@Override
	public void onAddClick() {
		Intent it = new Intent(this, NavierPanelDesigner.class);
		// Opens the designer in its new-panel mode.
		it.putExtra("action", NavierPanelDesigner.EXTRA_ACTION_NEW);
		startActivity(it);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
