/*
 * Loads a single Facebook Audience Network native ad and, once it has loaded, inflates and fills
 * one ad view that callers fetch with getFbNativeAdView. prefetchFacebookNativeAd creates the ad
 * and its listener. onAdLoaded builds the view only for the ad currently held, so a newer prefetch
 * makes callbacks from the earlier ad do nothing. The built view stays null until a load succeeds,
 * and it is reset to null together with the ad if filling it throws. Load errors are only logged,
 * and no caller is notified.
 */
package com.calvabex.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdProvider {
    private final Context mContext;
    /**
     * Holds the latest requested ad; each prefetch overwrites it, and it is nulled when building
     * the view fails.
     */
    private NativeAd facebookNativeAd = null;
    private View facebookAdView;
    private final int fbNativeAdLayoutResId;

    public FacebookNativeAdProvider(Context context, int fbNativeAdLayoutResId) {
        this.mContext = context;
        this.fbNativeAdLayoutResId = fbNativeAdLayoutResId;
    }

    public void prefetchFacebookNativeAd(NativeAdProperties nativeAdProperties) {
        //Loads only on phones and when Facebook ads are allowed
        if (MFApp.isPhone() && nativeAdProperties.canShowFbAds()) {
            facebookNativeAd = new NativeAd(mContext, nativeAdProperties.getFbSectionContentPid());
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.w("Facebook Native Ad", "onError: " + adError.getErrorMessage() + " Error Code: " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Facebook Native Ad", "Ad Loaded");
                    try {
                        // Drops callbacks for an ad that was cleared after a failure or replaced
                        // by a newer prefetch.
                        if (facebookNativeAd == null) {
                            return;
                        }

                        if (facebookNativeAd != ad) {
                            return;
                        }
                        populateFacebookNativeAdView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Facebook ad clicked callback
                    Analytics.logEvent("Advertisement Tapped", "Selection", "Native Ad");
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped")
                            .add(FBAnalytics.Param.AD_TYPE, "Native")
                            .add(FBAnalytics.Param.AD_PROVIDER, "Facebook")
                            .build());
                    Log.d("Facebook Native Ad", "FB Native ad clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("Facebook Native Ad", "onLoggingImpression");
                }
            };

            // MediaCacheFlag.ALL asks the SDK to cache all media for the ad as part of the load.
            NativeAdBase.NativeAdLoadConfigBuilder loadAdConfig = facebookNativeAd.buildLoadAdConfig().
                    withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).
                    withAdListener(nativeAdListener);

            facebookNativeAd.loadAd(loadAdConfig.build());
        }
    }

    private void populateFacebookNativeAdView() {
        try {
            // Removes any earlier registration before a new view is inflated and registered for
            // the same ad.
            facebookNativeAd.unregisterView();
            //Inflate the ad view
            facebookAdView = View.inflate(mContext, fbNativeAdLayoutResId, null);

            // Set the Text.
            TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
            nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
            Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);
            // INVISIBLE, rather than GONE, keeps the button's space in the layout when there is no
            // call to action.
            nativeAdCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
            TextView nativeAdSponsoredLabel = facebookAdView.findViewById(R.id.txt_sponsor);
            nativeAdSponsoredLabel.setText(facebookNativeAd.getSponsoredTranslation());

            LinearLayout adChoicesContainer = facebookAdView.findViewById(R.id.ad_choices_container);
            // The container is emptied first, so only one AdOptionsView is present even if the
            // view is rebuilt.
            AdOptionsView adOptionsView = new AdOptionsView(mContext, facebookNativeAd, null);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Views that respond to clicks
            List<View> clickableViews = new ArrayList<>();
            // Only the call-to-action button is passed as clickable; taps elsewhere on the layout
            // are not registered as clicks.
            clickableViews.add(nativeAdCallToAction);

            // Set the Media View.
            MediaView nativeAdMedia = facebookAdView.findViewById(R.id.native_ad_media);

            facebookNativeAd.registerViewForInteraction(
                    facebookAdView,
                    nativeAdMedia,
                    clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing both makes getFbNativeAdView return null, and any later onAdLoaded for this
            // load returns early.
            facebookAdView = null;
            facebookNativeAd = null;
        }
    }

    /**
     * Returns null before a successful load or after a failed build; otherwise it returns the same
     * View instance on every call.
     */
    public View getFbNativeAdView() {
        return facebookAdView;
    }
}
