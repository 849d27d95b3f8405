/*
 * Builds the inbox once, when the activity is created, from the alerts each location in
 * BSLocationManager's ordered list currently holds. It does not fetch alerts or follow later
 * changes.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts in effect at the saved locations, one row each: "Location: type" and the headline.
 */
public class BSAlertsInboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsalerts_inbox);
        List<String> rows = new ArrayList<>();
        for (BSLocationModel location : new BSLocationManager().getOrderedLocationList(true)) {
            // A location whose alerts were never fetched holds null and adds no rows.
            if (location.getAlerts() == null) {
                continue;
            }
            for (Alert alert : location.getAlerts()) {
                // The headline, when present, goes on a second line of the same row.
                rows.add(location.getName() + ": " + alert.type + (alert.headline != null ? "\n" + alert.headline : ""));
            }
        }
        ListView list = findViewById(R.id.lv_alerts);
        // With no rows at all, the list shows the no-alerts view instead.
        list.setEmptyView(findViewById(R.id.tv_noAlerts));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
