/*
 * Checks that ad JSON decodes into VideoTrackingProperties and VideoOutOfScreenAction, both with
 * every optional key present and with most keys left out. It also checks that a scroll-to-play
 * video with the RESTART action plays on screen and stops at the start once it is moved off
 * screen.
 */
package com.sydalor.core;

import static net.sydalor.sdk.NtvStubHarness.idleFor;
import static net.sydalor.sdk.NtvStubHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import java.util.List;

import net.sydalor.sdk.NtvAdData;
import net.sydalor.sdk.NtvStubHarness;
import net.sydalor.sdk.video.VideoState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackingPropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    /**
     * Runs after each test and stops the stub server that the harness started.
     */
    @After
    public void stop() {
        h.server.stop();
    }

    @Test
    public void decodesTheAdsVideoSettingsWithAndWithoutOptionalKeys() throws Exception {
        // Two cells, 1 and 2, each with template 1, are prefetched, so h.ads maps each cell to its
        // ad.
        h = new NtvStubHarness(tmp.newFolder(), "{'1':{'adTemplate':1},'2':{'adTemplate':1}}", 1, 2);
        // A 1000-byte file served as both ads' video.
        h.write("ntv/v.mp4", new byte[1000]);
        // The first ad sets every tracking key, and "$t" expands to the server URL plus "t". The
        // second has only an empty list and no preroll or outOfScreenAction.
        h.prefetch("{'adType':'VIDEO_SCROLL_TO_PLAY','title':'All','videoUrl':'$ntv/v.mp4','outOfScreenAction':'2','videoTracking':{"
                        + "'content':{'25%':{'first':[25,50],'third':'$t','qs':'a=1','freq':2}},'preroll':{'mute':{'first':[1]}}},"
                        + "'coreAdData':{'adID':'d1'}}",
                "{'adType':'VIDEO_SCROLL_TO_PLAY','title':'Few','videoUrl':'$ntv/v.mp4','videoTracking':{'content':{'25%':{'first':[]}}},"
                        + "'coreAdData':{'adID':'d2'}}");
        NtvAdData all = h.ads.get(1);
        // The constructor takes the list, the third-party URL, the query string and the frequency.
        // Keys that are left out decode as null strings and a frequency of 0.
        assertEquals(new VideoTrackingProperties(List.of(25, 50), h.server.baseUrl() + "t", "a=1", 2),
                all.getVideoTracking().getContent().get("25%"));
        assertEquals(new VideoTrackingProperties(List.of(1), null, null, 0), all.getVideoTracking().getPreroll().get("mute"));
        // The string '2' decodes to RESTART, while the second ad, which has no key, gets PAUSE.
        assertEquals(VideoOutOfScreenAction.RESTART, all.getOutOfScreenAction());
        // on screen the scroll-to-play video plays; off screen RESTART pauses it at the start
        View view = h.show(1);
        waitFor(() -> all.getVideoPlayer().getVideoState() == VideoState.Play);
        // Advances the looper clock so playback runs before the view is moved.
        idleFor(400);
        // A translation of 100,000 pixels puts the view far off screen, and idling 20 ms lets the
        // visibility change take effect.
        view.setTranslationY(100_000);
        idleFor(20);
        assertEquals(VideoState.Pause, all.getVideoPlayer().getVideoState());
        assertEquals(0, all.getVideoPlayer().getExoPlayer().getPosition());

        NtvAdData few = h.ads.get(2);
        assertEquals(new VideoTrackingProperties(List.of(), null, null, 0), few.getVideoTracking().getContent().get("25%"));
        assertNull(few.getVideoTracking().getPreroll());
        assertEquals(VideoOutOfScreenAction.PAUSE, few.getOutOfScreenAction());
    }
}
