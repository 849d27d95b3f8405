/*
 * Hosts a CurrentBasicDataView from the view_current layout and forwards updates to it. Null or
 * empty input becomes the matching clear call instead of a display call. Tapping the inner view
 * asks the delegate to select tab 1.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.sybemex.forecastsdk.R;

import java.util.List;
import java.util.TimeZone;

final class CurrentDataView extends BaseDataView {

    private final CurrentBasicDataView currentBasicDataView;

    public CurrentDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View headerView = LayoutInflater.from(context).inflate(R.layout.view_current, this, true);
        this.currentBasicDataView = headerView.findViewById(R.id.view_currentbasicdata);
        // The delegate is read when the tap happens, so it may be set after construction. Taps are
        // ignored while it is null.
        this.currentBasicDataView.setOnClickListener(view -> {
            if (this.delegate != null) {
                this.delegate.tapForTabLayout(1);
            }
        });
    }

    public void updateCurrentData(Condition obs) {

        // A null observation clears only some fields of the inner view.
        if (obs == null) {
            currentBasicDataView.displayEmptyCurrentData();
            return;
        }

        currentBasicDataView.displayCurrentData(obs);
    }

    public void updateAlertsData(List<Alert> alerts) {

        // An empty result hides the alert row, which keeps displayAlertData's non-empty
        // requirement satisfied.
        if (CollectionUtils.isEmpty(alerts)) {
            currentBasicDataView.displayEmptyAlertData();
            return;
        }

        currentBasicDataView.displayAlertData(alerts);
    }

    public void emptyAlertsData() {
        currentBasicDataView.displayEmptyAlertData();
    }

    public void updateSunEventsData(SunEvents data, TimeZone tz) {
        // Missing sun events clear only the sunrise and sunset fields.
        if (data == null) {
            currentBasicDataView.displayEmptySunData();
            return;
        }

        currentBasicDataView.displaySunData(data, tz);
    }

    /**
     * This field is package-private and has no setter; the owning code assigns it directly.
     */
    TabLayoutAction delegate;

    public void setOnAlertClickListener(OnClickListener listener) {
        currentBasicDataView.setAlertClickListener(listener);
    }

}
