/*
 * Lists the stored panel layouts as tappable rows, launches the chosen one, and manages per-panel
 * actions (use, rename, edit, delete, auto-run) through an operation dialog. onActivityCreated
 * wires the views that belong to the host activity, and each onResume rebuilds the list from
 * PanelStore, launches the auto-run panel once per fragment instance, and resets the filter to
 * "all". The radio buttons pass a filter code to initPanels, while doSyncLayout pushes and pulls
 * panels for a signed-in account and rebuilds the list when the pull ends. The auto-run choice is
 * kept in preferences as a layout fingerprint, with "none" meaning no auto-run.
 */
package idv.xunqun.navier.v2;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.beldelio.utiltools.http.NetworkState;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.NavierPanelDesigner;
import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;
import idv.xunqun.navier.Version;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.http.PullPanelTask;
import idv.xunqun.navier.http.PushPanelTask;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.Layout;
import idv.xunqun.navier.v2.content.Panel;
import idv.xunqun.navier.v2.content.PanelStore;
import idv.xunqun.navier.v2.dialog.LisenceNotAllowDialog;
import idv.xunqun.navier.v2.dialog.PanelChooserDialog_Support;
import idv.xunqun.navier.v2.dialog.PanelNameSettingDialog;
import idv.xunqun.navier.v2.dialog.PanelOperationDialog;

import java.util.ArrayList;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PanelChooserFragment extends Fragment implements HomeFragment {

	public static final String ARG_SECTION_NUMBER = "section_number";

	public void setHandler(OnNavierMenuHandler mainActivity) {
		mHandler = mainActivity;

	}

	private LinearLayout mPanelsWrapper, mLoading;
	private RelativeLayout mAutoPanel;
	private TextView mAutoPanelTextView;
	private ImageButton mAddBtn;
	private AdView mAdView;
	private PreferencesHandler mPref;
	/**
	 * Re-entry guard for initPanels: while it is true, any further call to initPanels returns at
	 * once without rebuilding.
	 */
	private boolean initialing = false;
	private LayoutInflater inflater;
	private OnNavierMenuHandler mHandler;
	private ArrayList<LayoutItem> mAvailableLayouts;
	/**
	 * Stays true only until the first onResume, so the auto-run panel is launched once per
	 * fragment instance rather than on every return to this screen.
	 */
	private boolean mFirstRun = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panelchooser, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// mPref must exist before initViews, which reads the auto-run preference to decide whether
		// the auto-run header is shown.
		mPref = new PreferencesHandler(getActivity());
		initViews();
		addAdView();

	}

	/**
	 * The banner is added only for the lite build and goes into the host activity's admob frame;
	 * the colour is opaque black in ARGB form.
	 */
	private void addAdView() {
		if (Version.isLite(getActivity())) {
			mAdView = new AdView(getActivity());
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(getString(R.string.admob_id));
			mAdView.setBackgroundColor(0xff000000);
			FrameLayout layout = (FrameLayout) getActivity().findViewById(
					R.id.admob);
			layout.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	private void destroyAdView() {
		if (mAdView != null)
			mAdView.destroy();
	}

	@Override
	public void onDestroy() {
		// The ad view is released before the superclass teardown; mAdView stays null in non-lite
		// builds, hence the null check.
		destroyAdView();
		super.onDestroy();
	}

	/**
	 * Does nothing when the preference holds "none"; otherwise it launches the first stored panel
	 * whose fingerprint equals the preference. Name and type are parsed from the layout JSON, so
	 * malformed JSON throws JSONException to the caller.
	 */
	private void goToAutoPanel() throws JSONException {
		if (mPref.getPREF_AUTO_RUN_PANEL().equalsIgnoreCase("none"))
			return;
		for (Panel p : PanelStore.getPanelStore(getActivity())) {
			if (p.LAYOUT_FINGERPRINT.equals(mPref.getPREF_AUTO_RUN_PANEL())) {
				LayoutItem item = new LayoutItem();
				item.LAYOUT_FINGERPRINT = p.LAYOUT_FINGERPRINT;
				item.LAYOUT_ID = p.LAYOUT_ID;
				item.LAYOUT_JSONSTR = p.LAYOUT_JSONSTR;
				item.LAYOUT_NAME = Utility.getLayoutName(item.LAYOUT_JSONSTR);
				item.LAYOUT_TYPE = Utility.getLayoutType(item.LAYOUT_JSONSTR);
				item._isEditable = true;
				item._isStored = true;
				usePanel(item, null);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds with no filter so that edits, renames or deletions made in other activities
		// show up on return.
		initPanels(0);
		if (mFirstRun) {
			try {
				// The flag is cleared before the launch attempt, so a JSONException or other
				// failure is not retried on the next resume.
				mFirstRun = false;
				goToAutoPanel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Checking radio0 fires the checked-change listener only if another radio was selected,
		// which then rebuilds the list again with filter 0.
		resetRadioButtonState();
	}

	/**
	 * With the default account, or with no network, the list is only rebuilt from local data; the
	 * no-network path also shows a connection toast. Otherwise, if sync is enabled, a push and a
	 * pull are started back to back, and only the pull's completion refreshes the store and
	 * rebuilds the list.
	 */
	public void doSyncLayout() {

		String account = mPref.getPREF_ACCOUNT();
		if (account.equals(getString(R.string.PREF_ACCOUNT_DEFAULT)))
			initPanels(0);
		else if (NetworkState.checkNetworkConnected(getActivity())) {
			if (isAdded()) {
				if (!mPref.getPREF_SYNC())
					return;
				if (mPref.getPREF_ACCOUNT().equals(
						getString(R.string.PREF_ACCOUNT_DEFAULT)))
					return;

				PushPanelTask pushPanelTask = new PushPanelTask(
						getActivity(),
						new PushPanelTask.OnPushPanelTaskListener() {

							@Override
							public void onSyncPanelComplete(boolean isSuccess) {
							}

							@Override
							public void onPreExecute() {
								mLoading.setVisibility(View.VISIBLE);

							}

							@Override
							public void onPostExecute() {
								mLoading.setVisibility(View.GONE);

							}
						}, mPref.getPREF_ACCOUNT());
				// The push and pull tasks are started together and are not chained; both show and
				// hide the same mLoading view.
				pushPanelTask.execute();

				PullPanelTask pullPanelTask = new PullPanelTask(getActivity(),
						account);

				pullPanelTask
						.setOnPullPanelListener(new PullPanelTask.OnPullPanelListener() {

							@Override
							public void onPreExecute() {
								mLoading.setVisibility(View.VISIBLE);

							}

							@Override
							public void onPostExecute(int newCount) {
								PanelStore
										.notifyLayoutSetChange(getActivity());
								initPanels(0);
								mLoading.setVisibility(View.GONE);

							}
						});
				pullPanelTask.execute();

			}
		} else {

			initPanels(0);

			Toast.makeText(getActivity(),
					getString(R.string.naviermap_connection),
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * require selects the filter: 0 shows every panel, 1 drops navigation panels, 2 drops
	 * dashboard panels. For example, with two navigation panels and one dashboard, require 1
	 * leaves one row and require 2 leaves two.
	 */
	private void initPanels(int require) {
		if (isAdded() == false)
			return;

		if (initialing)
			return;
		initialing = true;

		// Clearing first keeps rows from piling up, since every call appends one view per kept
		// panel.
		mPanelsWrapper.removeAllViews();
		// The store is notified before it is read so that the loop below iterates over current
		// data.
		PanelStore.notifyLayoutSetChange(getActivity());

		// require: 0 = all panels, 1 = skip type 2 (navigation), 2 = skip type 1
		for (final Panel p : PanelStore.getPanelStore(getActivity())) {
			if (require == 2 && p.getType() == Layout.TYPE_DASHBOARD)
				continue;
			else if (require == 1 && p.getType() == Layout.TYPE_NAVIGATION)
				continue;
			View view;
			if (p.getType() == Layout.TYPE_NAVIGATION) {
				view = inflater.inflate(R.layout.panellist_item_nav, null);
			} else {
				view = inflater.inflate(R.layout.panellist_item_nor, null);
			}
			// Each row gets its own final LayoutItem copy so the click, long-click and operation
			// listeners capture that row's panel.
			final LayoutItem item = new LayoutItem();
			item.LAYOUT_FINGERPRINT = p.LAYOUT_FINGERPRINT;
			item.LAYOUT_ID = p.LAYOUT_ID;
			item.LAYOUT_JSONSTR = p.LAYOUT_JSONSTR;
			item.LAYOUT_NAME = p.LAYOUT_NAME;
			item.LAYOUT_TYPE = p.LAYOUT_TYPE;
			item._isEditable = true;
			item._isStored = true;

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView placeView = (TextView) view.findViewById(R.id.place);

			ImageButton config = (ImageButton) view.findViewById(R.id.config);
			config.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PanelOperationDialog dialogOperation = new PanelOperationDialog();
					dialogOperation
							.setOnOperationListener(new PanelOperationDialog.PanelOperationListener() {

								@Override
								public void onOperationClick(int operation) {
									// Operation codes: 0 launches the panel, 1 renames it and
									// rebuilds on completion, 2 opens the designer, 3 deletes it,
									// 4 makes it the auto-run panel.
									switch (operation) {
									case 0:
										usePanel(item, null);
										break;
									case 1:
										PanelNameSettingDialog dialog = new PanelNameSettingDialog();
										dialog.setPanel(p);
										dialog.setOnPanelNameSettingListener(new PanelNameSettingDialog.OnPanelNameSettingListener() {

											@Override
											public void onNameComplete() {
												initPanels(0);

											}
										});
										dialog.show(getFragmentManager(), "");
										break;
									case 2:
										editPanel(item);
										break;
									case 3:
										// The local delete and rebuild happen first; the push to
										// the server is only attempted for a non-default account
										// with sync enabled, and its result is handled by
										// mSyncPanelHandler.
										PanelStore.deletePanel(getActivity(),
												p);
										initPanels(0);
										if (!mPref
												.getPREF_ACCOUNT()
												.equals(getString(R.string.PREF_ACCOUNT_DEFAULT))) {
											if (mPref.getPREF_SYNC()) {
												mLoading.setVisibility(View.VISIBLE);
												PushPanelTask pushPanelTask = new PushPanelTask(
														getActivity(),
														mSyncPanelHandler,
														mPref.getPREF_ACCOUNT());
												pushPanelTask.execute();
											}
										}
										break;
									case 4:
										setAsAutoRun(p);
										break;
									default:
										break;
									}

								}
							}, p.LAYOUT_TYPE);
					dialogOperation.show(getFragmentManager(), "");
				}

			});

			name.setText(p.LAYOUT_NAME);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.panel_width),
					getResources().getDimensionPixelSize(R.dimen.panel_height));
			// Margins are in raw pixels: 24 on the left and right, none above or below.
			layoutParams.setMargins(24, 0, 24, 0);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					usePanel(item, null);
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Long-press opens the same operation dialog as the config button, with the
					// same operation codes.
					PanelOperationDialog dialogOperation = new PanelOperationDialog();
					dialogOperation
							.setOnOperationListener(new PanelOperationDialog.PanelOperationListener() {

								@Override
								public void onOperationClick(int operation) {
									switch (operation) {
									case 0:
										usePanel(item, null);
										break;
									case 1:

										PanelNameSettingDialog dialog = new PanelNameSettingDialog();
										dialog.setPanel(p);
										dialog.setOnPanelNameSettingListener(new PanelNameSettingDialog.OnPanelNameSettingListener() {

											@Override
											public void onNameComplete() {
												initPanels(0);

											}
										});
										dialog.show(getFragmentManager(), "");

										break;
									case 2:
										editPanel(item);
										break;
									case 3:
										PanelStore.deletePanel(getActivity(),
												p);
										initPanels(0);
										if (!mPref
												.getPREF_ACCOUNT()
												.equals(getString(R.string.PREF_ACCOUNT_DEFAULT))) {
											if (mPref.getPREF_SYNC()) {
												mLoading.setVisibility(View.VISIBLE);
												PushPanelTask pushPanelTask = new PushPanelTask(
														getActivity(),
														mSyncPanelHandler,
														mPref.getPREF_ACCOUNT());
												pushPanelTask.execute();
											}
										}
										break;
									case 4:
										setAsAutoRun(p);
										break;
									default:
										break;
									}

								}
							}, p.LAYOUT_TYPE);
					dialogOperation.show(getFragmentManager(), "");
					// Returning true consumes the long-press so the plain click handler does not
					// also launch the panel.
					return true;
				}
			});
			mPanelsWrapper.addView(view, layoutParams);
		}
		mPanelsWrapper.invalidate();

		initialing = false;

	}

	/**
	 * Shared by the delete paths: on failure it shows a connection toast, on success it rebuilds
	 * the list, and in both cases it hides the loading view shown before the push.
	 */
	PushPanelTask.OnPushPanelTaskListener mSyncPanelHandler = new PushPanelTask.OnPushPanelTaskListener() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onSyncPanelComplete(boolean isSuccess) {
			if (!isSuccess) {
				// getString throws IllegalStateException once the fragment is detached, so the
				// toast is attempted inside a catch that discards any error.
				try {
					Toast.makeText(getActivity(),
							getString(R.string.naviermap_connection), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			} else {
				initPanels(0);
			}
			mLoading.setVisibility(View.GONE);
		}

		@Override
		public void onPostExecute() {
		}
	};

	/**
	 * Stores the panel's fingerprint, which goToAutoPanel and initViews later match, and shows its
	 * name in the auto-run header.
	 */
	private void setAsAutoRun(Panel p) {

		mPref.setPREF_AUTO_RUN_PANEL(p.LAYOUT_FINGERPRINT);
		mAutoPanel.setVisibility(View.VISIBLE);
		mAutoPanelTextView.setText(p.LAYOUT_NAME);

	}

	/**
	 * Unlicensed users get only the licence dialog. Navigation panels open PlanActivity and any
	 * other type opens RunTimeActivity, with the item passed under "layout".
	 */
	private void usePanel(LayoutItem item, LatLng defaultPlace) {

		if (mPref.getPREF_LISENCEDUSER()) {
			if (item.LAYOUT_TYPE == Layout.TYPE_NAVIGATION) {
				Intent it = new Intent(getActivity(), PlanActivity.class);
				it.putExtra("layout", item);
				// The destination extra is added only when a place is supplied.
				if (defaultPlace != null) {
					it.putExtra("destination", defaultPlace);
				}
				startActivity(it);
			} else {
				Intent it = new Intent(getActivity(), RunTimeActivity.class);
				it.putExtra("layout", item);

				startActivity(it);
			}
		} else {
			new LisenceNotAllowDialog()
					.show(getActivity().getSupportFragmentManager(), "");
		}
	}

	/**
	 * Opens the designer in edit mode with the item under "layoutitem"; the list is rebuilt by
	 * onResume on return.
	 */
	private void editPanel(LayoutItem layout) {
		Intent it = new Intent(getActivity(), NavierPanelDesigner.class);
		it.putExtra("action", NavierPanelDesigner.EXTRA_ACTION_EDIT);
		it.putExtra("layoutitem", layout);
		startActivity(it);
	}

	RadioButton radioButton0, radioButton1, radioButton2;
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking a sibling radio also calls this listener, so only the newly checked
			// button triggers a rebuild; radio0, radio1 and radio2 map to filters 0, 1 and 2.
			if (isChecked && buttonView.equals(radioButton0)) {
				initPanels(0);
			} else if (isChecked && buttonView.equals(radioButton1)) {
				initPanels(1);
			} else if (isChecked && buttonView.equals(radioButton2)) {
				initPanels(2);
			}

		}
	};

	/**
	 * Every lookup goes through the activity, so this can only run once the activity's layout
	 * exists, which is why it is called from onActivityCreated.
	 */
	private void initViews() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.filled_box));

		mPanelsWrapper = (LinearLayout) getActivity().findViewById(
				R.id.panels_wrapper);
		mLoading = (LinearLayout) getActivity().findViewById(
				R.id.loading_panel);

		radioButton0 = (RadioButton) getActivity().findViewById(R.id.radio0);
		radioButton1 = (RadioButton) getActivity().findViewById(R.id.radio1);
		radioButton2 = (RadioButton) getActivity().findViewById(R.id.radio2);
		radioButton0.setOnCheckedChangeListener(onCheckedChangeListener);
		radioButton1.setOnCheckedChangeListener(onCheckedChangeListener);
		radioButton2.setOnCheckedChangeListener(onCheckedChangeListener);

		ImageButton addButton = (ImageButton) getActivity().findViewById(
				R.id.imageButton1);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), NavierPanelDesigner.class);
				// Opens the designer in new-panel mode; the new panel appears when onResume
				// rebuilds the list.
				it.putExtra("action", NavierPanelDesigner.EXTRA_ACTION_NEW);
				startActivity(it);
			}
		});

		// auto run panel
		mAutoPanelTextView = (TextView) getActivity().findViewById(
				R.id.autorunpanel);
		mAutoPanel = (RelativeLayout) getActivity().findViewById(
				R.id.autopanelwraper);
		mAutoPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelChooserDialog_Support dialog = new PanelChooserDialog_Support();
				// Choosing a panel stores its fingerprint and shows its name; choosing no auto-run
				// stores "none" and hides the header.
				dialog.setOnPanelChooserListener(new PanelChooserDialog_Support.OnPanelChooserListener() {

					@Override
					public void onPanelChoosed(LayoutItem panelLayout) {
						mAutoPanelTextView.setText(panelLayout.LAYOUT_NAME);
						mAutoPanel.setVisibility(View.VISIBLE);
						mPref.setPREF_AUTO_RUN_PANEL(panelLayout.LAYOUT_FINGERPRINT);
					}

					@Override
					public void onSetToNoAuto() {
						mAutoPanel.setVisibility(View.GONE);
						mPref.setPREF_AUTO_RUN_PANEL("none");
					}
				});
				// Filter code 0 is passed to the chooser dialog.
				dialog.setFilter(0);
				dialog.show(getFragmentManager(), "");
			}
		});

		// The header is hidden if no auto-run is set, if the stored fingerprint no longer matches
		// a stored layout (for example after a delete), or if its JSON cannot be parsed.
		if (mPref.getPREF_AUTO_RUN_PANEL().equals("none")) {
			mAutoPanel.setVisibility(View.GONE);
		} else {
			mAutoPanel.setVisibility(View.VISIBLE);
			try {
				String name = getPanelName(mPref.getPREF_AUTO_RUN_PANEL());
				if (name == null) {
					mAutoPanel.setVisibility(View.GONE);
				}else{
					mAutoPanel.setVisibility(View.VISIBLE);
					mAutoPanelTextView.setText(name);
				}
			} catch (JSONException e) {
				mAutoPanel.setVisibility(View.GONE);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Looks up the layout JSON for a fingerprint and parses its name; it returns null when no row
	 * matches, and only the first matching row is read.
	 */
	private String getPanelName(String pref_AUTO_RUN_PANEL)
			throws JSONException {
		SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
		Cursor c = db.query("layout", new String[] { "layout" }, "fingerprint=?",
				new String[] { pref_AUTO_RUN_PANEL }, "", "", "");
		String name = null;
		if (c.getCount() > 0) {
			c.moveToNext();
			name = Utility.getLayoutName(c.getString(c
					.getColumnIndex("layout")));
		}
		// The cursor is closed on both the found and not-found paths, but a JSONException from
		// parsing leaves this method before close is reached.
		c.close();

		return name;
	}

	public interface OnNavierMenuHandler {
		public void onAddClick();
	}

	private void resetRadioButtonState() {
		radioButton0.setChecked(true);

	}

	/**
	 * The refresh action runs a full sync, or a local rebuild when there is no account or no
	 * network.
	 */
	@Override
	public void onRefreschClicked() {
		doSyncLayout();
	}

	
}
