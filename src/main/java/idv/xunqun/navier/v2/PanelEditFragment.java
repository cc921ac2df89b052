/*
 * Fragment that shows the panel editor layout and keeps its host activity as the edit callback.
 */
package idv.xunqun.navier.v2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import idv.xunqun.navier.R;

public class PanelEditFragment extends Fragment {

	private OnPanelEditHandler mCallback;
	
	public interface OnPanelEditHandler {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnPanelEditHandler, or this cast throws
		// ClassCastException during attach.
		mCallback = (OnPanelEditHandler) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the framework adds the returned view to the container.
		return inflater.inflate(R.layout.fragment_paneleditor, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
}
