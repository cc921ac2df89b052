/*
 * Google Maps MapFragment subclass with a public no-argument constructor, marked for API 11.
 */
package idv.xunqun.navier.v2;

import android.annotation.TargetApi;

import com.google.android.gms.maps.MapFragment;

@TargetApi(11)
public class RuntimeMapFragment extends MapFragment {

	public RuntimeMapFragment() {
		super();
	}
}
