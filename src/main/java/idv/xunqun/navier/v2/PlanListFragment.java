package idv.xunqun.navier.v2;

import android.app.Fragment;

import idv.xunqun.navier.v2.content.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The destinations planned on PlacePlannerActivity, in the order they are visited (the last one is
 * the route's destination).
 */
public class PlanListFragment extends Fragment {

	public PlacesAdapter _placesAdaper = new PlacesAdapter();

	public static class PlacesAdapter {
		public List<Place> _placeList = new ArrayList<Place>();
	}
}
