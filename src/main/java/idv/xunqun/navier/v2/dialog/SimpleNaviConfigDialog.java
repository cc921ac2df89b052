/*
 * Shows two check boxes, avoid tolls and avoid highways, seeded from the stored preferences. OK
 * writes both back and reports them as one code; Cancel drops the changes. The two-argument
 * constructor loads the preferences and the current choices. After recreation through the empty
 * constructor, onCreateDialog restores them from the saved state, and mListener stays unset.
 */
package idv.xunqun.navier.v2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import idv.xunqun.navier.PreferencesHandler;
import idv.xunqun.navier.R;

/**
 * Route options: avoid tolls, avoid highways (the preferences the route requests read).
 * onOk gets them as the requester's avoid value: 1 tolls, 2 highways, 3 both.
 */
public class SimpleNaviConfigDialog extends DialogFragment {

	public interface NaviConfigDialogListener {
		public void onOk(int tollLimitation);
	}

	private NaviConfigDialogListener mListener;
	private SharedPreferences mPref;
	/**
	 * Index 0 is tolls and index 1 is highways. The same array backs the dialog's check state and
	 * the saved instance state.
	 */
	private boolean[] mChecked;

	public SimpleNaviConfigDialog() {
	}

	public SimpleNaviConfigDialog(Context context, NaviConfigDialogListener listener) {
		mListener = listener;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		PreferencesHandler settings = new PreferencesHandler(context);
		mChecked = new boolean[] { settings.getPREF_AVOID_TOLLS(), settings.getPREF_AVOID_HIGHWAY() };
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			mChecked = savedInstanceState.getBooleanArray("checked");
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.plan_routeoptions)
				.setMultiChoiceItems(new String[] { getString(R.string.pref_avoid_tolls),
						getString(R.string.pref_avoid_highway) }, mChecked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Keeps mChecked in step with each tick, so the OK button and
								// onSaveInstanceState both see the current choice.
								mChecked[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.naviernaviconfigure_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPref.edit().putBoolean(PreferencesHandler.PREF_AVOID_TOLLS, mChecked[0])
								.putBoolean(PreferencesHandler.PREF_AVOID_HIGHWAY, mChecked[1]).commit();
						// Tolls add 1 and highways add 2 to the code: only highways gives 2, both
						// give 3, and neither gives 0.
						if (mListener != null) // a recreated screen has no route to plan again
							mListener.onOk((mChecked[0] ? 1 : 0) + (mChecked[1] ? 2 : 0));
					}
				})
				.setNegativeButton(R.string.naviernaviconfigure_cancel, null).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreateDialog reads back on recreation.
		outState.putBooleanArray("checked", mChecked);
	}
}
