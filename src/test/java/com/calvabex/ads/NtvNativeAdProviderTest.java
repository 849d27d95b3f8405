/*
 * Exercises the native ad provider end to end through NtvStubHarness, whose stub server answers
 * the ad requests. Prefetching reports per placement to a listener, and getAdView builds a layout
 * chosen by that placement's adTemplate. Clicks start an activity for the ad's URL, and
 * invalidateCachedAds drops the cached views and empties those already handed out. The harness is
 * built inside the test and its server is stopped in stop(), which assumes h was assigned.
 */
package com.calvabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvabex.ads.nativo.NativoLayout;
import com.calvabex.mflib_common.R;

import java.util.List;

import net.sydalor.sdk.NtvStubHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NtvNativeAdProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    @After
    public void stop() {
        h.server.stop();
    }

    @Test
    public void prefetchesPlacesClicksAndInvalidates() throws Exception {
        // The trailing 3 and 7 match the two placements the listener hears about below; 3 uses
        // template 11, 7 uses template 1, and 9 is only requested later.
        h = new NtvStubHarness(tmp.newFolder(), "{'3':{'adTemplate':11},'7':{'adTemplate':1},'9':{'adTemplate':1}}", 3, 7);
        h.prefetch("{'title':'First','authorName':'Ann','clickUrl':'$click/1','coreAdData':{'adID':'a1'}}",
                "{'adType':'STORY','title':'Second','sponsoredArticleURL':'$story/2','coreAdData':{'adID':'a2'}}");
        assertEquals(List.of("received 2 3", "received 2 7"), h.heard);
        // One ads.json request for each prefetched placement, both carrying the url=app query.
        assertEquals(2, h.server.requests().stream().filter(r -> r.startsWith("GET /ntv/ads.json?url=app")).count());

        // template 11: the small story (image beside the text); others: the media item
        NativoLayout small = (NativoLayout) h.provider.getAdView(3);
        LinearLayout smallTemplate = (LinearLayout) small.getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, smallTemplate.getOrientation());
        assertEquals("First", ((TextView) small.findViewById(R.id.ntv_title)).getText().toString());
        assertEquals("Ann", ((TextView) small.findViewById(R.id.ntv_author)).getText().toString());
        ViewGroup media = (ViewGroup) h.provider.getAdView(7);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) media.getChildAt(0)).getOrientation());
        assertEquals("Second", ((TextView) media.findViewById(R.id.ntv_title)).getText().toString());

        // a click opens the click-out URL, a story's click its landing page
        smallTemplate.performClick();
        // getNextStartedActivity pops the intent, so each click is checked against the next
        // started activity in order.
        Intent clickOut = shadowOf(h.controller.get()).getNextStartedActivity();
        // The $click prefix in the served ad resolves against the stub server's base URL, as the
        // expected value shows.
        assertEquals(h.server.baseUrl() + "click/1", clickOut.getDataString());
        media.getChildAt(0).performClick();
        assertEquals(h.server.baseUrl() + "story/2", shadowOf(h.controller.get()).getNextStartedActivity().getDataString());

        h.provider.invalidateCachedAds(h.properties);
        assertNull(h.provider.getAdView(3));
        // The layout already returned for placement 3 is emptied too, not only dropped from the
        // cache.
        assertEquals(0, small.getChildCount());

        // an ad without content can't be placed: the listener hears the failure
        h.serve("{'coreAdData':{'adID':'empty'}}");
        h.provider.prefetchAd(h.properties, 9);
        // The failure arrives asynchronously, so the test waits for a third notice instead of
        // checking right after prefetchAd.
        NtvStubHarness.waitFor(() -> h.heard.size() == 3);
        assertEquals("failed 2 9", h.heard.get(2));
        assertNull(h.provider.getAdView(9));
    }
}
