/*
 * Runs the location picker's work for a LocationPickerFragment, and the constructor registers it
 * with that fragment. searchPlaces waits for a device fix from LocationService and then starts a
 * SearchPlacesTask. Its result gets a distance string for each place before it goes to the
 * fragment's showPlaces. setFavorite writes the place to the places table, adds a sync row marked
 * new, and then flags the place in memory.
 */
package idv.xunqun.navier.screen.location;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.http.SearchPlacesTask;
import idv.xunqun.navier.v2.content.Place;

/**
 * The location picker's work: the place search around the device position and the favourites.
 */
public class LocationPickerPresenterImpl {
    private LocationPickerFragment view;

    public LocationPickerPresenterImpl(LocationPickerFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    /** Search the places matching the keyword around the device position (once there is one). */
    public void searchPlaces(final String keyword) {
        // Uses the last fix at once. Otherwise it waits for the first update and unregisters
        // afterwards, so a later fix starts no second search; the service holds a single listener,
        // so a second call made before any fix replaces the pending keyword.
        final LocationService service = LocationService.getInstance();
        if (service.getLastLocation() != null) {
            search(keyword, service.getLastLocation());
            return;
        }
        service.setOnLocationChangedListener(new LocationService.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                service.setOnLocationChangedListener(null);
                search(keyword, location);
            }
        });
    }

    private void search(String keyword, final Location location) {
        new SearchPlacesTask(new SearchPlacesTask.SearchPlacesTaskHandler() {
            @Override
            public void onSearchPlacesResult(Boolean ok, ArrayList<Place> places) {
                // The task can hand back null; an empty list still reaches showPlaces, so the
                // progress bar is hidden either way.
                if (places == null) {
                    places = new ArrayList<Place>();
                }
                for (Place place : places) {
                    // distanceBetween writes the straight-line distance in metres into result[0];
                    // for example, 1234.5 m is shown as "1,234.50 (M)".
                    float[] result = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), place.latitude, place.longitude, result);
                    place.legDistance = String.format("%,.2f (M)", result[0]);
                }
                view.showPlaces(places);
            }
        }, keyword, new LatLng(location.getLatitude(), location.getLongitude())).execute();
    }

    /** Keep the place in my places as a favourite (synced as a new place). */
    public void setFavorite(Place place) {
        SQLiteDatabase db = MyDBOpenHelper.getDb(view.getActivity());
        // One millisecond timestamp serves both as the row timestamp and as the start of the
        // fingerprint.
        String timestamp = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put(MyDBOpenHelper.COL_PLACE_NAME, place.name);
        values.put(MyDBOpenHelper.COL_ADDRESS, place.address);
        values.put(MyDBOpenHelper.COL_LATITUDE, place.latitude);
        values.put(MyDBOpenHelper.COL_LONGITUDE, place.longitude);
        values.put(MyDBOpenHelper.COL_FAVERITE, 1);
        values.put(MyDBOpenHelper.COL_TIMESTAMP, timestamp);
        // The fingerprint is the timestamp with latitude and longitude appended as text; for
        // example, "1500000000000" + 25.03 + 121.56 gives "150000000000025.03121.56".
        values.put(MyDBOpenHelper.COL_FINGERPRINT, timestamp + place.latitude + place.longitude);
        // insert returns the new row id, or -1 on failure; the sync row stores it as its place id.
        long id = db.insert(MyDBOpenHelper.TABLE_NAME, null, values);

        ContentValues state = new ContentValues();
        state.put(MyDBOpenHelper.SYNC_COL_PLACEID, String.valueOf(id));
        state.put(MyDBOpenHelper.SYNC_COL_SYNCSTATE, MyDBOpenHelper.STATE_NEW);
        state.put(MyDBOpenHelper.SYNC_COL_FINGERPRINT, values.getAsString(MyDBOpenHelper.COL_FINGERPRINT));
        db.insert(MyDBOpenHelper.SYNC_TABLE_NAME, null, state);
        // Marking the place in memory keeps the fragment's onFavorite from inserting it again.
        place.isFaverite = 1;
    }
}
