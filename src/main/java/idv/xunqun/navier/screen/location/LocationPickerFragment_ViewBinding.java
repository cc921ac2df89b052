/*
 * Binds a LocationPickerFragment to its inflated layout. The constructor looks up each required
 * view (map, toolbar, root, search results list and its frame, place detail frame and its title,
 * image, address, icon and distance, progress bar, show-list and favorite buttons) and assigns it
 * to the fragment's fields. It also attaches debounced click listeners that call showPlaceList,
 * onFavorite and onSend. The three clickable views are also kept in this object so unbind can
 * detach their listeners after nulling the fragment's fields; unbind may run only once.
 */
package idv.xunqun.navier.screen.location;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.mapbox.mapboxsdk.maps.MapView;

import idv.xunqun.navier.R;

public class LocationPickerFragment_ViewBinding implements Unbinder {
    private LocationPickerFragment target;

    private View showPlacesListView;

    private View favoriteView;

    private View placeDetailSendView;

    public LocationPickerFragment_ViewBinding(final LocationPickerFragment target, View source) {
        this.target = target;

        // Each findRequiredViewAsType throws if its id is absent from source or holds a view of
        // another type, so the layout must contain every listed id.
        target.vMap = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mapview, "field 'vMap'", MapView.class);
        target.vToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'vToolbar'", Toolbar.class);
        target.vRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.root, "field 'vRoot'", ViewGroup.class);
        target.vSearchPlacesList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.places_list, "field 'vSearchPlacesList'", RecyclerView.class);
        target.vSearchPlacesListFrame = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_places_list_frame, "field 'vSearchPlacesListFrame'", ViewGroup.class);
        target.vPlaceDetailFrame = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place_detail_frame, "field 'vPlaceDetailFrame'", ViewGroup.class);
        target.vProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progress, "field 'vProgress'", ProgressBar.class);
        View view;
        // The show-list button is bound both as the vShowPlaceList field and as the trigger for
        // showPlaceList, from a single lookup.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.show_places_list, "field 'vShowPlaceList' and method 'showPlaceList'");
        target.vShowPlaceList = butterknife.internal.Utils.castView(view, R.id.show_places_list, "field 'vShowPlaceList'", Button.class);
        showPlacesListView = view;
        // Debounced, so rapid repeated taps call showPlaceList only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showPlaceList();
            }
        });
        target.vPlaceDetailTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place_detail_title, "field 'vPlaceDetailTitle'", TextView.class);
        target.vPlaceDetailImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place_detail_image, "field 'vPlaceDetailImage'", ImageView.class);
        target.vPlaceDetailAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place_detail_address, "field 'vPlaceDetailAddress'", TextView.class);
        target.vPlaceDetailIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place_detail_icon, "field 'vPlaceDetailIcon'", ImageView.class);
        target.vPlaceDetailDistance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place_detail_distance, "field 'vPlaceDetailDistance'", TextView.class);
        // Like the show-list button, the favorite view serves as both the vFavorite field and the
        // onFavorite trigger.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.favorite, "field 'vFavorite' and method 'onFavorite'");
        target.vFavorite = butterknife.internal.Utils.castView(view, R.id.favorite, "field 'vFavorite'", ImageButton.class);
        favoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFavorite();
            }
        });
        // The send view is not stored on the fragment; only its click handler is bound, and
        // placeDetailSendView keeps it for unbind.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.place_detail_send, "method 'onSend'");
        placeDetailSendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSend();
            }
        });
    }

    @Override
    public void unbind() {
        LocationPickerFragment target = this.target;
        // Guards against a second unbind; this.target is cleared straight after, so any repeat
        // call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here, so the fragment must not touch these
        // views after unbind.
        target.vMap = null;
        target.vToolbar = null;
        target.vRoot = null;
        target.vSearchPlacesList = null;
        target.vSearchPlacesListFrame = null;
        target.vPlaceDetailFrame = null;
        target.vProgress = null;
        target.vShowPlaceList = null;
        target.vPlaceDetailTitle = null;
        target.vPlaceDetailImage = null;
        target.vPlaceDetailAddress = null;
        target.vPlaceDetailIcon = null;
        target.vPlaceDetailDistance = null;
        target.vFavorite = null;

        // Removing the listeners keeps the clickable views from holding a reference to the
        // fragment once it is unbound.
        showPlacesListView.setOnClickListener(null);
        showPlacesListView = null;

        favoriteView.setOnClickListener(null);
        favoriteView = null;

        placeDetailSendView.setOnClickListener(null);
        placeDetailSendView = null;
    }
}
