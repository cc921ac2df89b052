/*
 * Renames a stored place in a dialog whose text field starts with the map's place_name value. OK
 * updates myplaces by the map's _ID and adds a modified row to syncstate with the place's
 * fingerprint. It then notifies the listener. setPlace must be given a map whose _ID and
 * fingerprint values are strings, because both are cast to String.
 */
package idv.xunqun.navier.v2.dialog;

import java.util.HashMap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.R;

/**
 * 地點名稱: renames a place of myplaces and marks it modified for the sync.
 */
public class PlaceNameSettingDialog extends DialogFragment {

	private HashMap<String, Object> mPlace;
	private OnPlaceNameSettingListener mListener;

	public void setPlace(HashMap<String, Object> place) {
		mPlace = place;
	}

	public void setOnPanelNameSettingListener(OnPlaceNameSettingListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText name = new EditText(getActivity());
		name.setText((String) mPlace.get("place_name"));
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.navieroperation_rename).setView(name)
				.setPositiveButton(R.string.naviernaviconfigure_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SQLiteDatabase db = MyDBOpenHelper.getDb(getActivity());
						ContentValues values = new ContentValues();
						values.put("place_name", name.getText().toString());
						// The new name is written exactly as typed, empty text included; the
						// in-memory map still holds the old name afterwards.
						db.update("myplaces", values, "_ID=?", new String[] { (String) mPlace.get("_ID") });
						ContentValues sync = new ContentValues();
						sync.put("place_id", (String) mPlace.get("_ID"));
						sync.put("sync_state", "modified");
						sync.put("fingerprint", (String) mPlace.get("fingerprint"));
						// Each rename appends another sync row instead of updating an earlier one.
						db.insert("syncstate", null, sync);
						if (mListener != null) {
							mListener.onNameComplete();
						}
					}
				}).setNegativeButton(R.string.naviernaviconfigure_cancel, null).create();
	}

	public interface OnPlaceNameSettingListener {
		void onNameComplete();
	}
}
