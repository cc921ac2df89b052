/*
 * Shows the panel operations from the panel_operations array resource and forwards the tapped
 * position to the listener unchanged. The listener's operation codes therefore follow that array's
 * order. setOnOperationListener supplies both the listener and the layout type, and has to be
 * called before the dialog is created.
 */
package idv.xunqun.navier.v2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import idv.xunqun.navier.R;
import idv.xunqun.navier.v2.content.Layout;

/**
 * 面板操作: 0 use, 1 rename, 2 edit, 3 delete, 4 set as auto-run panel.
 */
public class PanelOperationDialog extends DialogFragment {

	private PanelOperationListener mListener;
	private int mLayoutType;

	public void setOnOperationListener(PanelOperationListener listener, int layoutType) {
		mListener = listener;
		mLayoutType = layoutType;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Navigation layouts get the navigation icon; every other type gets the other one.
		return new AlertDialog.Builder(getActivity())
				.setIcon(mLayoutType == Layout.TYPE_NAVIGATION ? R.drawable.nav_panel : R.drawable.nor_panel)
				.setItems(R.array.panel_operations, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onOperationClick(which);
					}
				}).create();
	}

	public interface PanelOperationListener {
		void onOperationClick(int operation);
	}
}
