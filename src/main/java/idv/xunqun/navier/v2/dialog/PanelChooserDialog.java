/*
 * Reads every row of the layout table, ordered by _ID, into LayoutItems and shows their names; a
 * tap hands the matching item to the registered listener. setFilter and setOnPanelChooserListener
 * have to be called before the dialog is created and before a row is tapped. mPanelList and the
 * name list are filled together in one loop, so a row's position indexes its item directly.
 */
package idv.xunqun.navier.v2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.utils.Utility;
import idv.xunqun.navier.v2.content.Layout;

import java.util.ArrayList;

/**
 * Lists the stored panels to choose one.
 * filter: 0 all panels, 2 without dashboards (type 1).
 */
public class PanelChooserDialog extends DialogFragment {

	public interface OnPanelChooserListener {
		public void onPanelChoosed(LayoutItem layout);
	}

	private int mFilter = 0;
	private OnPanelChooserListener mListener;
	private ArrayList<LayoutItem> mPanelList = new ArrayList<LayoutItem>();

	public void setFilter(int filter) {
		mFilter = filter;
	}

	public void setOnPanelChooserListener(OnPanelChooserListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Cursor c = MyDBOpenHelper.getDb(getActivity()).query("layout",
				new String[] { "_ID", "layout", "fingerprint" }, null, null, null, null, "_ID");
		ArrayList<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			LayoutItem item = new LayoutItem();
			item.LAYOUT_ID = c.getLong(0);
			item.LAYOUT_JSONSTR = c.getString(1);
			item.LAYOUT_FINGERPRINT = c.getString(2);
			// Name and type are derived from the stored layout JSON rather than read from columns
			// of their own.
			item.LAYOUT_NAME = Utility.getLayoutName(item.LAYOUT_JSONSTR);
			item.LAYOUT_TYPE = Utility.getLayoutType(item.LAYOUT_JSONSTR);
			item._isStored = true;
			// With filter 2, dashboard layouts are skipped before either list is touched, which
			// keeps the two lists aligned. Any other filter value keeps every row.
			if (mFilter == 2 && item.LAYOUT_TYPE == Layout.TYPE_DASHBOARD)
				continue;
			mPanelList.add(item);
			names.add(item.LAYOUT_NAME);
		}
		c.close();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.plan_choosepanel)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onPanelChoosed(mPanelList.get(which));
					}
				}).create();
	}
}
