/*
 * Tests the Facebook native ad provider on the AdInventory's entries. A prefetch loads from the
 * placement's entries and builds the view only after the main looper runs, and a later load
 * replaces that view. A load that finds nothing leaves the last view in place, and nothing loads
 * when the properties turn Facebook ads off.
 */
package com.calvabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.facebook.ads.AdInventory;
import com.facebook.ads.AdOptionsView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeAdProviderTest {

    private static NativeAdProperties props(boolean showFbAds, String pid) {
        // Gson reads the unquoted keys and the single-quoted id leniently.
        return new Gson().fromJson("{showFbAds:" + showFbAds + ",fbSectionContentPid:'" + pid + "'}", NativeAdProperties.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void prefetchBuildsViewAndLaterLoadsReplaceIt() {
        ColorDrawable image = new ColorDrawable(0xffcc6633);
        AdInventory.add("pid_1", "First Co", "Shop", "Sponsored", image);
        AdInventory.add("pid_1", "Second Co", "Install", "Sponsored", image);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookNativeAdProvider provider = new FacebookNativeAdProvider(activity, R.layout.native_ad_facebook);

        // Two prefetches take both entries in order. After the looper runs, the view shows the
        // second, so the later load wins.
        provider.prefetchFacebookNativeAd(props(true, "pid_1"));
        provider.prefetchFacebookNativeAd(props(true, "pid_1"));
        // No view exists before the main looper runs.
        assertNull(provider.getFbNativeAdView());
        shadowOf(Looper.getMainLooper()).idle();
        View view = provider.getFbNativeAdView();
        assertEquals("Second Co", text(view, R.id.native_ad_title));
        assertEquals("Install", text(view, R.id.native_ad_call_to_action));
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_call_to_action).getVisibility());
        assertEquals("Sponsored", text(view, R.id.txt_sponsor));
        // An AdOptionsView is placed in the choices container.
        assertTrue(((ViewGroup) view.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdOptionsView);
        assertSame(image, ((ImageView) view.findViewById(R.id.native_ad_media)).getDrawable());

        ShadowLog.clear();
        // Tapping the call to action logs the tap under both log tags, with Facebook as provider.
        view.findViewById(R.id.native_ad_call_to_action).performClick();
        assertEquals("Advertisement Tapped, Selection, Native Ad", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertEquals("AdTapped {AD_TYPE=Native, AD_PROVIDER=Facebook}", ShadowLog.getLogsForTag("FBAnalytics").get(0).msg);

        provider.prefetchFacebookNativeAd(props(true, "pid_1"));
        shadowOf(Looper.getMainLooper()).idle();
        // no fill left: the earlier view stays
        assertSame(view, provider.getFbNativeAdView());
    }

    @Test
    public void nothingLoadsWhenFacebookAdsAreNotAllowed() {
        AdInventory.add("pid_2", "Co", "Shop", "Sponsored", new ColorDrawable(0xff000000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookNativeAdProvider provider = new FacebookNativeAdProvider(activity, R.layout.native_ad_facebook);
        // With showFbAds false the prefetch loads nothing, even though pid_2 has an entry.
        provider.prefetchFacebookNativeAd(props(false, "pid_2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(provider.getFbNativeAdView());
    }
}
