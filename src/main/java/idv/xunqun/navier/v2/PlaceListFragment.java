/*
 * Shows a fragment whose entire view is inflated from the place-list layout; it keeps no state of
 * its own.
 */
package idv.xunqun.navier.v2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import idv.xunqun.navier.R;

public class PlaceListFragment extends Fragment {
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout root's layout parameters are not applied; the framework
		// attaches the returned view to the container.
		return inflater.inflate(R.layout.fragment_placelist, null);
	}
}
