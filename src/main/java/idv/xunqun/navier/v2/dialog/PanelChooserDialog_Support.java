/*
 * Lists the panels from PanelStore after a leading no-auto entry and reports the choice to the
 * listener. The choice is either that no panel should run automatically, or the chosen panel. The
 * filter and listener have to be set before the dialog is built and tapped.
 */
package idv.xunqun.navier.v2.dialog;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import idv.xunqun.navier.R;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.v2.content.Layout;
import idv.xunqun.navier.v2.content.Panel;
import idv.xunqun.navier.v2.content.PanelStore;

/**
 * 選擇自動執行的面板, or none. Filter as PanelChooserFragment.initPanels: 0 all, 1 without navigation
 * panels, 2 without dashboards.
 */
public class PanelChooserDialog_Support extends DialogFragment {

	private int mFilter = 0;
	private OnPanelChooserListener mListener;

	public void setFilter(int filter) {
		mFilter = filter;
	}

	public void setOnPanelChooserListener(OnPanelChooserListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ArrayList<LayoutItem> items = new ArrayList<LayoutItem>();
		ArrayList<String> names = new ArrayList<String>();
		// Row 0 is the no-auto entry, so each panel row sits one position after its index in
		// items.
		names.add(getString(R.string.panelchooser_noauto));
		for (Panel p : PanelStore.getPanelStore(getActivity())) {
			// Filter 1 drops navigation panels and filter 2 drops dashboards; other values keep
			// every panel.
			if ((mFilter == 1 && p.getType() == Layout.TYPE_NAVIGATION) || (mFilter == 2 && p.getType() == Layout.TYPE_DASHBOARD))
				continue;
			items.add(p);
			names.add(p.LAYOUT_NAME);
		}
		return new AlertDialog.Builder(getActivity()).setItems(names.toArray(new String[names.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							mListener.onSetToNoAuto();
						} else {
							// Shifts back past the leading entry, so tapping row 3 returns
							// items.get(2).
							mListener.onPanelChoosed(items.get(which - 1));
						}
					}
				}).create();
	}

	public interface OnPanelChooserListener {
		void onPanelChoosed(LayoutItem panelLayout);

		void onSetToNoAuto();
	}
}
