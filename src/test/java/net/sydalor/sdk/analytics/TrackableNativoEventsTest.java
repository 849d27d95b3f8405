/*
 * Checks the tracking requests a click-to-play video ad sends, counted from the stub server's
 * request log. Showing the ad must fire each impression pixel and tag once. Two full plays must
 * fire each video tracking point according to its frequency, and an ad with no base tracking URL
 * must report an error.
 */
package net.sydalor.sdk.analytics;

import static net.sydalor.sdk.NtvStubHarness.idleFor;
import static net.sydalor.sdk.NtvStubHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydalor.core.CoreErrorReporting;

import net.sydalor.sdk.NtvStubHarness;
import net.sydalor.sdk.video.VideoPlayer;
import net.sydalor.sdk.video.VideoState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackableNativoEventsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    @After
    public void stop() {
        h.server.stop();
    }

    @Test
    public void firesPixelsTagsAndVideoTrackingByFrequency() throws Exception {
        h = new NtvStubHarness(tmp.newFolder(), "{'1':{'adTemplate':1},'2':{'adTemplate':1}}", 1, 2);
        h.write("ntv/v.mp4", new byte[1000]);
        h.prefetch("{'adType':'VIDEO_CLICK_TO_PLAY','title':'V','videoUrl':'$ntv/v.mp4','videoBaseTrackingUrl':'$ntv/v?p=',"
                        + "'videoTracking':{'content':{'videoStart':{'first':[0],'freq':2},'25%':{'first':[25],'qs':'k=1'},"
                        + "'videoEnd':{'first':[100],'freq':1,'third':'$ntv/t?e=end'}}},"
                        + "'coreAdData':{'adID':'a1','cpmImpressionPixelUrl':'$ntv/px?e=cpm',"
                        + "'cpmThirdPartyTags':'<img src=$ntv/t?e=tag1><script src=$ntv/t?e=tag2></script>',"
                        + "'vCPMImpressionPixelUrl':'$ntv/px?e=vcpm','vCPMThirdPartyTags':'$ntv/t?e=vtag',"
                        + "'percent70ImpressionPixelUrl':'$ntv/px?e=p70','finalIMPGroup':'$ntv/t?e=final'}}",
                "{'adType':'VIDEO_CLICK_TO_PLAY','title':'W','videoUrl':'$ntv/v.mp4',"
                        + "'videoTracking':{'content':{'videoStart':{'first':[0]}}},'coreAdData':{'adID':'a2'}}");
        h.show(1);
        // The HTML tag string holds two URLs, an img and a script src, and each is requested on
        // its own, just like the plain pixel URLs.
        String[] pixels = {"px?e=cpm", "t?e=tag1", "t?e=tag2", "px?e=vcpm", "t?e=vtag", "px?e=p70", "t?e=final"};
        // hits counts exact "GET /ntv/..." entries, so each pixel must be requested exactly once.
        waitFor(() -> java.util.Arrays.stream(pixels).allMatch(p -> h.hits("ntv/" + p) == 1));

        // played twice: videoStart (multiple) and 25% (every) fire each time, videoEnd (once) once
        VideoPlayer player = h.ads.get(1).getVideoPlayer();
        // play() is called only once the player reports Ready.
        waitFor(() -> player.getVideoState() == VideoState.Ready);
        for (int run = 0; run < 2; run++) {
            player.play();
            // Advancing the clock 1100 ms runs the video to Finished on each pass.
            idleFor(1100);
            assertEquals(VideoState.Finished, player.getVideoState());
        }
        // Tracking URLs are the base URL plus the percent, plus "," and the qs when one is set. So
        // 25% with qs k=1 requests "v?p=25,k=1", and videoStart requests "v?p=0".
        waitFor(() -> h.hits("ntv/v?p=25,k=1") == 2 && h.hits("ntv/v?p=0") == 2 && h.hits("ntv/t?e=end") == 1);
        // videoEnd also hits the base URL with 100, once, besides its third-party URL.
        assertEquals(1, h.hits("ntv/v?p=100"));

        // without a base URL the tracking reports an error
        VideoPlayer second = h.ads.get(2).getVideoPlayer();
        // The second ad has tracking points but no videoBaseTrackingUrl.
        waitFor(() -> second.getVideoState() == VideoState.Ready);
        second.play();
        String expected = "Video tracking failed. Could not find base tracking url. AdID: a2";
        // The error is expected among CoreErrorReporting's recorded errors straight after play(),
        // with no idling.
        assertTrue(CoreErrorReporting.getReportedErrors().stream().anyMatch(e -> e.getMessage().equals(expected)));
    }
}
