/*
 * Tests the DFP native ad provider on the AdInventory's entries. Ads added per unit and targeting
 * are fetched for each configured index, results reach the listener only after the main looper
 * runs, and the built views carry the ad's texts and image. The tests also check that a refreshed
 * index destroys the ad it replaces. They check too that a destroyed activity or an sw600dp screen
 * gets no ad.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.calvabex.presenter.AdReceivedListener;
import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DfpNativeAdProviderTest {
    /**
     * Records each listener callback as ok or fail with its source and index, in arrival order.
     */
    private final List<String> heard = new ArrayList<>();
    private final AdReceivedListener listener = new AdReceivedListener() {
        public void onNativeAdReceived(int source, int index) { heard.add("ok " + source + "," + index); }
        public void onNativeAdFailedToLoad(int source, int index) { heard.add("fail " + source + "," + index); }
    };

    private static NativeAdProperties props(String unit) {
        // Gson's lenient reading accepts the unquoted keys and single quotes. Indexes 2, 5 and 9
        // are the slots to fill.
        return new Gson().fromJson("{sectionContentIndexes:[2,5,9],dfpSectionContentCode:'" + unit + "'}",
                NativeAdProperties.class);
    }

    @Test
    public void prefetchFillsIndexesAndBuildsViews() {
        ColorDrawable image = new ColorDrawable(0xff3366cc);
        NativeAd rain = new NativeAd("Rain at noon", "Acme", "Open", new MediaContent(image));
        // Three ads on one unit: one targeted at section home, one at section radar and one
        // without targeting.
        AdInventory.add("/unit/a", Map.of("section", "home"), rain);
        AdInventory.add("/unit/a", Map.of("section", "radar"), new NativeAd("Other", "X", "Go", null));
        AdInventory.add("/unit/a", Map.of(), new NativeAd("Snow", null, "", new MediaContent(image)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DfpNativeAdProvider provider = new DfpNativeAdProvider(activity, R.layout.native_ad_dfp, listener);

        // With section=home, index 2 gets the home ad, index 5 the untargeted one, and index 9
        // fails because the radar ad doesn't match. The source number in the callbacks is 1.
        provider.prefetchAllAds(props("/unit/a"), "section=home&pos=feed");
        // Results arrive through the main looper, so nothing is heard until it runs.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok 1,2", "ok 1,5", "fail 1,9"), heard);
        assertNull(provider.getAdView(9));

        NativeAdView view = provider.getAdView(2);
        assertEquals("Acme", ((TextView) view.findViewById(R.id.tvPubDate)).getText().toString());
        assertEquals("Rain at noon", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        TextView cta = view.findViewById(R.id.tvCallToAction);
        assertEquals(View.VISIBLE, cta.getVisibility());
        assertEquals("Open", cta.getText().toString());
        assertSame(image, ((ImageView) view.findViewById(R.id.ivThumbnail)).getDrawable());

        // The Snow ad has no advertiser and an empty call to action, so both views are gone.
        View noAdvertiser = provider.getAdView(5);
        assertEquals(View.GONE, noAdvertiser.findViewById(R.id.tvPubDate).getVisibility());
        assertEquals(View.GONE, noAdvertiser.findViewById(R.id.tvCallToAction).getVisibility());

        ShadowLog.clear();
        view.performClick();
        // A tap logs the ad event under two log tags.
        assertEquals("Advertisement Tapped, Selection, Native Ad", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertEquals("AdTapped {AD_TYPE=Native, AD_PROVIDER=DFP}", ShadowLog.getLogsForTag("FBAnalytics").get(0).msg);

        // a refresh of index 2 destroys the ad it replaces
        AdInventory.add("/unit/a", Map.of(), new NativeAd("Hail", "B", "Go", null));
        // Null targeting takes the newly added untargeted ad. A null media content on the old ad
        // shows it was destroyed.
        provider.prefetchAd(props("/unit/a"), 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rain.getMediaContent());
    }

    @Test
    public void destroyedActivityOrNonPhoneGetsNoAd() {
        AdInventory.add("/unit/b", Map.of(), new NativeAd("H", "A", "C", null));
        var controller = Robolectric.buildActivity(Activity.class).setup();
        DfpNativeAdProvider provider = new DfpNativeAdProvider(controller.get(), R.layout.native_ad_dfp, listener);
        provider.prefetchAd(props("/unit/b"), 2, null);
        // The activity is destroyed before the looper delivers the result, so no callback comes
        // and no view is kept.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        assertNull(provider.getAdView(2));

        AdInventory.add("/unit/c", Map.of(), new NativeAd("H", "A", "C", null));
        // The qualifier holds for the rest of this test. On an sw600dp screen the provider gives
        // neither an ad nor a callback.
        RuntimeEnvironment.setQualifiers("sw600dp");
        Activity tablet = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new DfpNativeAdProvider(tablet, R.layout.native_ad_dfp, listener);
        provider.prefetchAllAds(props("/unit/c"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        assertNull(provider.getAdView(2));
    }
}
