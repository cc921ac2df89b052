/*
 * Builds a Retrofit call to the Google Maps Directions JSON endpoint for a route between two
 * coordinates. The request method resolves the query values from the locale, from stored
 * navigation preferences and from an app string resource holding the key, then hands them to the
 * DirectionService interface. It returns a Call that has not been sent yet, so the caller must
 * execute or enqueue it.
 */
package idv.xunqun.navier.api;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.beldelio.navigationlibrary.api.DirectionApi.DirectionResponse;

import idv.xunqun.navier.App;
import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.LocationUtils;
import idv.xunqun.navier.utils.PreferenceUtils;

import java.util.Locale;

import org.json.JSONException;

public class DirectionApi {
    private static final String HOST = "https://maps.googleapis.com";

    public static Call<DirectionResponse> request(double startLat,
                                                double startLng,
                                               double destLat,
                                               double destLng,
                                               boolean alternative) throws JSONException {

        // A new Retrofit instance is built on each call, and the Gson converter turns the JSON
        // reply into a DirectionResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String origin = LocationUtils.toLatLngString(startLat, startLng);
        String destination = LocationUtils.toLatLngString(destLat, destLng);
        // For language "en" and country "US" this gives "en-US".
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // The mode preference is stored as a string index into the mode array, so the default "0"
        // selects its first entry.
        int modeIndex = Integer.valueOf(PreferenceUtils.getPreferences().getString("navigation_mode", "0"));
        String mode = App.getInstance().getResources().getStringArray(R.array.pref_navigation_mode_list)[modeIndex];
        boolean avoidToll = PreferenceUtils.getPreferences().getBoolean("navigation_avoid_tolls", false);
        boolean avoidHighway = PreferenceUtils.getPreferences().getBoolean("navigation_avoid_highway", false);
        boolean avoidFerries = PreferenceUtils.getPreferences().getBoolean("navigation_avoid_ferries", true);

        // The chosen avoid options are joined with "|", so tolls plus ferries gives
        // "tolls|ferries", and none gives an empty string. Ferries default to avoided.
        String avoid = "";
        if(avoidToll) avoid += (avoid.length() == 0) ? "tolls" : "|tolls";
        if(avoidHighway) avoid += (avoid.length() == 0) ? "highways" : "|highways";
        if(avoidFerries) avoid += (avoid.length() == 0) ? "ferries" : "|ferries";

        // The alternative flag is sent as the text "true" or "false".
        return retrofit.create(DirectionService.class)
                .request(origin,
                        destination,
                        language,
                        App.getInstance().getString(R.string.google_browser_api_key),
                        String.valueOf(alternative),
                        mode,
                        avoid);
    }

    public interface DirectionService{
        @GET("maps/api/directions/json")
        Call<DirectionResponse> request(
                @Query("origin") String origin,
                @Query("destination") String destination,
                @Query("language") String language,
                @Query("key") String key,
                @Query("alternatives") String alternative,
                @Query("mode") String mode,
                @Query("avoid") String avoid);
    }

}
