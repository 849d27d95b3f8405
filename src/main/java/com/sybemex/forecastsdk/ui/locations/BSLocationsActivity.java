/*
 * Manages the saved-location list. showLocations redraws every row from BSFavLocManager after each
 * add or delete. The add button passes the trimmed name to find, which geocodes it off the main
 * thread and posts the result to add through mainHandler. add either shows a not-found toast or
 * saves the place, starts its weather fetch and redraws.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The saved locations: the list with a delete button each, and a place name to add, found
 * through Android's Geocoder. BSFavLocManager's listeners (the forecast screen) hear each change.
 */
public class BSLocationsActivity extends AppCompatActivity {
    Geocoder geocoder;
    private EditText nameInput;
    private LinearLayout list;
    /**
     * Bound to the main looper so that geocoder results arriving on other threads can touch views
     * and show toasts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bslocations);
        geocoder = new Geocoder(this, Locale.getDefault());
        nameInput = findViewById(R.id.et_locationName);
        list = findViewById(R.id.ll_locations);
        findViewById(R.id.btn_addLocation).setOnClickListener(v -> find(nameInput.getText().toString().trim()));
        showLocations();
    }

    private void showLocations() {
        // Cleared first because each call builds every row again; without this, each change would
        // duplicate the list.
        list.removeAllViews();
        for (BSFavoriteLocationModel location : BSFavLocManager.getInstance().getFavorites()) {
            View row = getLayoutInflater().inflate(R.layout.row_location, list, false);
            String state = location.getState();
            ((TextView) row.findViewById(R.id.tv_locationName)).setText(state != null ? location.getName() + ", " + state : location.getName());
            row.findViewById(R.id.btn_deleteLocation).setOnClickListener(v -> {
                BSFavLocManager.getInstance().delete(location.getUuid());
                showLocations();
            });
            list.addView(row);
        }
    }

    /**
     * Looks the name up off the main thread and adds the first place found.
     */
    private void find(String placeName) {
        // Blank input does nothing, including input of only spaces, since the text was trimmed.
        if (placeName.isEmpty()) {
            return;
        }
        // From API 33 the geocoder answers through a listener; older versions have only the
        // blocking call, which runs here on a new thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(placeName, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    mainHandler.post(() -> add(placeName, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    // A geocoder error is passed on as no result, so the user sees the same
                    // not-found toast.
                    mainHandler.post(() -> add(placeName, null));
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocationName(placeName, 1);
                } catch (IOException e) {
                    addresses = null;
                }
                // Copied to a final local because the lambda can't capture addresses, which is
                // assigned in two branches.
                List<Address> found = addresses;
                mainHandler.post(() -> add(placeName, found));
            }).start();
        }
    }

    /**
     * Saves the place as a favourite named by its locality (else as typed) and fetches its weather.
     */
    private void add(String placeName, List<Address> addresses) {
        // Only the first match is used, since find asks for at most one; a match without a
        // latitude counts as not found.
        if (addresses == null || addresses.isEmpty() || !addresses.get(0).hasLatitude()) {
            Toast.makeText(this, getString(R.string.forecast_location_not_found, placeName), Toast.LENGTH_SHORT).show();
            return;
        }
        Address address = addresses.get(0);
        String name = address.getLocality() != null ? address.getLocality() : placeName;
        BSFavoriteLocationModel location = new BSFavoriteLocationModel(new LatLng(address.getLatitude(), address.getLongitude()),
                name, name, address.getAdminArea(), address.getCountryCode());
        BSFavLocManager.getInstance().add(location);
        // Runs after the favourite is added; the input is cleared and the list rebuilt only on
        // success.
        location.refreshWeatherData();
        nameInput.setText("");
        showLocations();
    }
}
