/*
 * Offers a list of place operations, with labels taken from the place_operations string array. It
 * reports the chosen operation's code, not its row position, to the listener.
 * setOnOperationListener must run before the dialog is created, because it supplies both the
 * listener and the codes.
 */
package idv.xunqun.navier.v2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import idv.xunqun.navier.R;

/**
 * 地點操作: 0 navigate, 1 rename, 2 set favourite, 3 delete.
 */
public class PlaceOperationDialog extends DialogFragment {

	private PlaceOperationListener mListener;
	private int[] mOperations;

	public void setOnOperationListener(PlaceOperationListener listener, boolean isFavouriteTab) {
		mListener = listener;
		// a favourite needs no "set favourite"
		mOperations = isFavouriteTab ? new int[] { 0, 1, 3 } : new int[] { 0, 1, 2, 3 };
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] all = getResources().getStringArray(R.array.place_operations);
		String[] items = new String[mOperations.length];
		for (int i = 0; i < items.length; i++) {
			// Labels are picked by code; for example, in the favourite tab the codes {0,1,3} take
			// labels 0, 1 and 3 of the array.
			items[i] = all[mOperations[i]];
		}
		return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Maps the tapped row back to its code: in the favourite tab, row 2 reports code
				// 3.
				mListener.onOperationClick(mOperations[which]);
			}
		}).create();
	}

	public interface PlaceOperationListener {
		void onOperationClick(int operation);
	}
}
