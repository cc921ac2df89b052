/*
 * Shows the places a keyword search finds. searchPlaces shows the progress bar and asks the
 * presenter, which later calls showPlaces with the results; these feed both the RecyclerView
 * adapter and the map markers. Tapping a row opens the detail frame and centres the map on that
 * place. The row's go action, or onSend from the detail, turns the place into a PlaceRecord JSON
 * string, sets it as the activity's OK result and finishes the activity. The map arrives
 * asynchronously, so markers are drawn both when results arrive and when the map becomes ready.
 * setPresenter must run before searchPlaces.
 */
package idv.xunqun.navier.screen.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import idv.xunqun.navier.R;
import idv.xunqun.navier.model.db.PlaceRecord;
import idv.xunqun.navier.v2.content.Place;

/**
 * Places found for a keyword around the device position: a list, the chosen place's detail and the map.
 * The chosen place goes back to the caller as JSON (PlaceRecord) in the "place" extra of the result.
 */
public class LocationPickerFragment extends Fragment {
    MapView vMap;
    Toolbar vToolbar;
    ViewGroup vRoot;
    RecyclerView vSearchPlacesList;
    ViewGroup vSearchPlacesListFrame;
    ViewGroup vPlaceDetailFrame;
    ProgressBar vProgress;
    Button vShowPlaceList;
    TextView vPlaceDetailTitle;
    ImageView vPlaceDetailImage;
    TextView vPlaceDetailAddress;
    ImageView vPlaceDetailIcon;
    TextView vPlaceDetailDistance;
    ImageButton vFavorite;

    private Unbinder unbinder;
    private LocationPickerPresenterImpl presenter;
    private MapboxMap mapbox;
    /**
     * Markers currently on the map, kept so that the next showMarkers call can remove them before
     * it draws the new result set.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Backing list of the adapter; showPlaces replaces it by reference, so the adapter reads the
     * new list after notifyDataSetChanged.
     */
    private ArrayList<Place> places = new ArrayList<>();
    /**
     * The place shown in the detail frame, or null while the list shows; onFavorite and onSend act
     * on it.
     */
    private Place selectedPlace;
    private PlacesAdapter adapter = new PlacesAdapter();

    public void setPresenter(LocationPickerPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_picker, container, false);
        unbinder = ButterKnife.bind(this, view);
        vSearchPlacesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        vSearchPlacesList.setAdapter(adapter);
        // MapView needs its lifecycle forwarded by hand: this onCreate here, and the matching
        // calls in onStart through onDestroyView.
        vMap.onCreate(savedInstanceState);
        // If the search results came back before the map was ready, the showMarkers call in this
        // callback draws them.
        vMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mapbox = mapboxMap;
                showMarkers();
            }
        });
        return view;
    }

    public void searchPlaces(String keyword) {
        vToolbar.setTitle(keyword);
        vProgress.setVisibility(View.VISIBLE);
        presenter.searchPlaces(keyword);
    }

    void showPlaces(ArrayList<Place> places) {
        // Results can arrive after the view is destroyed (onDestroyView sets unbinder to null);
        // the views are then gone, so the results are dropped.
        if (unbinder == null) {
            return;
        }
        this.places = places;
        vProgress.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        showMarkers();
    }

    private void showMarkers() {
        // Before the map is ready there is nothing to draw on; the map-ready callback calls this
        // method again.
        if (mapbox == null) {
            return;
        }
        // Removes the previous search's markers so that repeated searches do not stack pins.
        for (Marker marker : markers) {
            mapbox.removeMarker(marker);
        }
        markers.clear();
        // One icon object is shared by every marker added in this pass.
        Icon icon = IconFactory.getInstance(getActivity()).fromResource(R.drawable.ic_action_location);
        for (Place place : places) {
            markers.add(mapbox.addMarker(new MarkerViewOptions()
                    .position(new LatLng(place.latitude, place.longitude)).icon(icon)));
        }
    }

    private void showPlaceDetail(Place place) {
        selectedPlace = place;
        vPlaceDetailTitle.setText(place.name);
        vPlaceDetailAddress.setText(place.address);
        vPlaceDetailDistance.setText(place.legDistance);
        // isFaverite equal to 1 shows the filled star; any other value shows the empty one.
        vFavorite.setImageResource(place.isFaverite == 1 ? R.drawable.star_small_enable : R.drawable.star_small);
        vSearchPlacesListFrame.setVisibility(View.GONE);
        vPlaceDetailFrame.setVisibility(View.VISIBLE);
        // When the map is not ready yet, only the text detail changes and the camera stays where
        // it is.
        if (mapbox != null) {
            // Zoom level 15 centres closely on the single chosen place.
            mapbox.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.latitude, place.longitude), 15));
        }
    }

    void showPlaceList() {
        selectedPlace = null;
        vPlaceDetailFrame.setVisibility(View.GONE);
        vSearchPlacesListFrame.setVisibility(View.VISIBLE);
    }

    /** @return true when the back press closed the place detail */
    public boolean handleBackPressed() {
        // Back first closes an open detail frame and reports the press as handled; with the list
        // showing it returns false and leaves the press to the caller.
        if (vPlaceDetailFrame.getVisibility() == View.VISIBLE) {
            showPlaceList();
            return true;
        }
        return false;
    }

    void onFavorite() {
        // Only a place not yet marked as favourite (0) is stored, so pressing the star again
        // inserts no second row.
        if (selectedPlace.isFaverite == 0) {
            presenter.setFavorite(selectedPlace);
            vFavorite.setImageResource(R.drawable.star_small_enable);
        }
    }

    void onSend() {
        sendPlace(selectedPlace);
    }

    private void sendPlace(Place place) {
        // Only the name, address and coordinates go back; the distance text and the favourite
        // state are dropped.
        PlaceRecord record = new PlaceRecord.Builder()
                .name(place.name)
                .address(place.address)
                .location(place.latitude, place.longitude)
                .build();
        Intent intent = new Intent();
        // Gson turns the record into a JSON object with name, address, latitude and longitude,
        // stored under the "place" extra.
        intent.putExtra("place", new Gson().toJson(record));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        vMap.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        vMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vMap.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        vMap.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        vMap.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        vMap.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed before unbinding, while vMap still refers to the view.
        vMap.onDestroy();
        unbinder.unbind();
        // A null unbinder is what showPlaces checks to tell that the view is gone.
        unbinder = null;
    }

    private class PlacesAdapter extends RecyclerView.Adapter<PlaceViewHolder> {
        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_location_picker_place, parent, false));
        }

        @Override
        public void onBindViewHolder(PlaceViewHolder holder, int position) {
            // Reads the fragment's current places field, so rows always reflect the latest
            // showPlaces call.
            holder.bind(places.get(position));
        }

        @Override
        public int getItemCount() {
            return places.size();
        }
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView vTitle;
        TextView vAddress;
        TextView vGo;
        TextView vDistance;

        private Place place;

        PlaceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Keeps the place so the row's go and root clicks act on what this holder currently shows;
         * a recycled holder is rebound with a new place.
         */
        void bind(Place place) {
            this.place = place;
            vTitle.setText(place.name);
            vAddress.setText(place.address);
            vDistance.setText(place.legDistance);
        }

        void onGo() {
            sendPlace(place);
        }

        void onRoot() {
            showPlaceDetail(place);
        }
    }

    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        ViewGroup vContainer;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
