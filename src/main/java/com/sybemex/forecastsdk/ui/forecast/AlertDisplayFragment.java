/*
 * Fills its layout from BSFavLocManager's visible location when the view is created: the name goes
 * in one text view and all of its alerts, as a single text, in another. The text is built once, so
 * alerts that arrive later show only when the view is created again.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The visible location's alerts, over the forecast screen. Its close button pops it off the back
 * stack and tells the close listener.
 */
public class AlertDisplayFragment extends Fragment {
    private Runnable closeListener;

    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alertdisplay, container, false);
        // With no visible location, the two text views keep whatever the layout gives them.
        BSLocationModel location = BSFavLocManager.getInstance().getVisibleLocation();
        if (location != null) {
            ((TextView) view.findViewById(R.id.tv_alertLocation)).setText(location.getName());
            ((TextView) view.findViewById(R.id.tv_alertText)).setText(alertsText(location));
        }
        view.findViewById(R.id.btn_alertClose).setOnClickListener(v -> {
            // The listener runs right after the pop is requested; a fragment manager carries out
            // popBackStack asynchronously.
            getParentFragmentManager().popBackStack();
            if (closeListener != null) {
                closeListener.run();
            }
        });
        return view;
    }

    /**
     * Each alert: its type, headline, expiry (in the location's time zone) and description.
     */
    private String alertsText(BSLocationModel location) {
        // A null list (not fetched) and an empty one both show the no-alerts string.
        if (location.getAlerts() == null || location.getAlerts().isEmpty()) {
            return getString(R.string.forecast_no_alerts);
        }
        // The US locale keeps day and month names in English: a short weekday, short month, day
        // and 12-hour time with AM or PM.
        SimpleDateFormat expiry = new SimpleDateFormat("EEE MMM d, h:mma", Locale.US);
        expiry.setTimeZone(location.getTimezone());
        StringBuilder text = new StringBuilder();
        for (Alert alert : location.getAlerts()) {
            text.append(alert.type).append('\n');
            if (alert.headline != null) {
                text.append(alert.headline).append('\n');
            }
            if (alert.expires != null) {
                text.append(getString(R.string.forecast_alert_expires, expiry.format(alert.expires))).append('\n');
            }
            if (alert.description != null) {
                text.append(alert.description).append('\n');
            }
            text.append('\n');
        }
        // trim drops the blank line left after the last alert.
        return text.toString().trim();
    }
}
