/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.GoogleMap (Play services can't be had
 * here): draws nothing; keeps the markers, polylines, camera and listeners the screens set. The my-location
 * layer listens to the device's GPS and network providers while enabled. Tests act on the map as a user
 * would with performLongClick and performMarkerClick.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final MapFragment _fragment;
	private final UiSettings _uiSettings = new UiSettings();
	private final List<Marker> _markers = new ArrayList<Marker>();
	private final List<Polyline> _polylines = new ArrayList<Polyline>();
	private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnMarkerClickListener _onMarkerClick;
	private OnMapLongClickListener _onMapLongClick;
	private OnMyLocationChangeListener _onMyLocationChange;
	private Location _myLocation;
	private LocationListener _locationListener;

	GoogleMap(MapFragment fragment) {
		_fragment = fragment;
	}

	public void setMyLocationEnabled(boolean enabled) {
		LocationManager lm = (LocationManager) _fragment.getActivity().getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		if (enabled && _locationListener == null) {
			_locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					_myLocation = location;
					if (_onMyLocationChange != null) {
						_onMyLocationChange.onMyLocationChange(location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				try {
					Location last = lm.getLastKnownLocation(provider);
					if (last != null && (_myLocation == null || last.getTime() > _myLocation.getTime())) {
						_myLocation = last;
					}
					lm.requestLocationUpdates(provider, 1000, 0, _locationListener, Looper.getMainLooper());
				} catch (Exception e) {
					// provider missing or no permission
				}
			}
		} else if (!enabled && _locationListener != null) {
			lm.removeUpdates(_locationListener);
			_locationListener = null;
			_myLocation = null;
		}
	}

	/** The last fix of the my-location layer, null while it is off or has none. */
	public Location getMyLocation() {
		return _myLocation;
	}

	public UiSettings getUiSettings() {
		return _uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return _camera;
	}

	public Projection getProjection() {
		View v = _fragment.getView();
		return new Projection(_camera, v == null ? 0 : v.getWidth(), v == null ? 0 : v.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		if (update._position != null) {
			_camera = update._position;
		} else if (update._bounds != null) {
			LatLngBounds b = update._bounds;
			_camera = new CameraPosition(new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
					(b.southwest.longitude + b.northeast.longitude) / 2), _camera.zoom);
		} else {
			_camera = new CameraPosition(update._target, Float.isNaN(update._zoom) ? _camera.zoom : update._zoom);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		_onMarkerClick = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		_onMapLongClick = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		_onMyLocationChange = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
	}

	public void clear() {
		_markers.clear();
		_polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		_markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline();
		_polylines.add(p);
		return p;
	}

	/** For tests: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return _markers;
	}

	/** For tests: the polylines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return _polylines;
	}

	/** For tests: a long press on the map at the point. */
	public void performLongClick(LatLng point) {
		_onMapLongClick.onMapLongClick(point);
	}

	/** For tests: a tap on the marker. */
	public void performMarkerClick(Marker marker) {
		_onMarkerClick.onMarkerClick(marker);
	}
}
