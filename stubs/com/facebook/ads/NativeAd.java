/*
 * Stand-in for the Audience Network's NativeAd: binds a loaded ad to its views, the media to the
 * MediaView and clicks on the clickable views to the ad's listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickViews) {
        mediaView.setImageDrawable(fill.media);
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> listener.onAdClicked(this));
            clickableViews.add(clickView);
        }
    }
}
