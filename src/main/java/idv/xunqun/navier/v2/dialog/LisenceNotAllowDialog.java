/*
 * Builds an alert with an icon, a title and a message from resources, plus a single OK button
 * whose null listener simply dismisses the dialog.
 */
package idv.xunqun.navier.v2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import idv.xunqun.navier.R;

/**
 * 未授權: shown when the licence check (PREF_LISENCEDUSER) does not pass.
 */
public class LisenceNotAllowDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_alert)
				.setTitle(R.string.lisence_notallow_title).setMessage(R.string.lisence_notallow)
				.setPositiveButton(R.string.naviernaviconfigure_ok, null).create();
	}
}
