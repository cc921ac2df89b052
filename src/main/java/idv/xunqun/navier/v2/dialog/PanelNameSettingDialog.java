/*
 * Edits a panel's name in a dialog whose text field starts with the current name. OK writes the
 * new name into the panel's layout JSON and updates the stored row found by the panel's
 * fingerprint. It then adds a modified sync record and notifies the listener. setPanel must be
 * called before the dialog is created.
 */
package idv.xunqun.navier.v2.dialog;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import idv.xunqun.navier.R;
import idv.xunqun.navier.v2.content.Panel;
import idv.xunqun.navier.v2.content.PanelStore;

/**
 * 面板名稱: renames a panel inside its layout JSON and marks it modified for the sync.
 */
public class PanelNameSettingDialog extends DialogFragment {

	private Panel mPanel;
	private OnPanelNameSettingListener mListener;

	public void setPanel(Panel panel) {
		mPanel = panel;
	}

	public void setOnPanelNameSettingListener(OnPanelNameSettingListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText name = new EditText(getActivity());
		name.setText(mPanel.LAYOUT_NAME);
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.navieroperation_setpanelname).setView(name)
				.setPositiveButton(R.string.naviernaviconfigure_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The name lives inside the "layout" object of the JSON, so the stored
							// string is parsed, changed and written back whole.
							JSONObject json = new JSONObject(mPanel.LAYOUT_JSONSTR);
							json.getJSONObject("layout").put("name", name.getText().toString());
							PanelStore.updateDbPanel(getActivity(), json.toString(), mPanel.LAYOUT_FINGERPRINT);
							PanelStore.addDbSyncPanel(getActivity(), mPanel.LAYOUT_ID, "modified", mPanel.LAYOUT_FINGERPRINT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (mListener != null) {
							mListener.onNameComplete();
						}
					}
				}).setNegativeButton(R.string.naviernaviconfigure_cancel, null).create();
	}

	public interface OnPanelNameSettingListener {
		void onNameComplete();
	}
}
