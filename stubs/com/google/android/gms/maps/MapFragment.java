/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.MapFragment (Play services can't be
 * had here): a framework Fragment placed with <fragment android:name=...>; its view is a blank surface and
 * getMap() gives the GoogleMap stand-in that keeps markers, polylines, camera and listeners.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private GoogleMap _map;

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null here; the library's getMap gives null until the fragment's view is ready.
	 */
	public GoogleMap getMap() {
		if (_map == null) {
			_map = new GoogleMap(this);
		}
		return _map;
	}

	@Override
	public void onDestroy() {
		if (_map != null) {
			_map.setMyLocationEnabled(false);
		}
		super.onDestroy();
	}
}
