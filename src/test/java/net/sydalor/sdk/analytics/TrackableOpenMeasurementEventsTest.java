/*
 * Checks the Open Measurement sessions the SDK builds for three ads with different rate types. It
 * checks the late-served OM script, the impression type, the vendor and verification scripts, and
 * the ordered event names that each session records. It also checks when the impression fires (at
 * render, on show, or never) and the media events that a play, pause and resume of a video
 * produce.
 */
package net.sydalor.sdk.analytics;

import static net.sydalor.sdk.NtvStubHarness.idleFor;
import static net.sydalor.sdk.NtvStubHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iab.omid.library.nativo.adsession.AdSession;
import com.iab.omid.library.nativo.adsession.ImpressionType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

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
public class TrackableOpenMeasurementEventsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    @After
    public void stop() {
        h.server.stop();
    }

    /**
     * The event names recorded, in order, by the OM session of the ad in the given cell.
     */
    private List<String> events(int index) {
        return h.ads.get(index).getOmSession().events();
    }

    @Test
    public void impressionOnlyForTheRateTypeAndVideoEvents() throws Exception {
        // Three cells, each with template 1, take ads A, B and C in order.
        h = new NtvStubHarness(tmp.newFolder(), "{'1':{'adTemplate':1},'2':{'adTemplate':1},'3':{'adTemplate':1}}", 1, 2, 3);
        h.write("ntv/v.mp4", new byte[1000]);
        // A has rate type 3 and a vendor with parameters, B has rate type 9 and a vendor without
        // parameters, and C is a click-to-play video with rate type 2.
        h.prefetch("{'title':'A','rateType':3,'coreAdData':{'adID':'o1','omVendors':[{'vendorKey':'vk','url':'$ntv/vendor.js','parameters':'p=1'}]}}",
                "{'title':'B','rateType':9,'coreAdData':{'adID':'o2','omVendors':[{'vendorKey':'vk2','url':'$ntv/vendor.js'}]}}",
                "{'adType':'VIDEO_CLICK_TO_PLAY','title':'C','rateType':2,'videoUrl':'$ntv/v.mp4','coreAdData':{'adID':'o3'}}");
        AdSession viewable = h.ads.get(1).getOmSession();
        // the first session gets the script that was served late
        assertEquals(NtvStubHarness.OM_SCRIPT, viewable.context.omidJsScript);
        // Rate type 3 configures a viewable impression.
        assertEquals(ImpressionType.VIEWABLE, viewable.configuration.impressionType);
        // A vendor with parameters gives two script entries: the vendor's own, then the
        // verification script from the ad server's ntv/ path.
        assertEquals("vk", viewable.context.scripts.get(0).vendorKey);
        assertEquals(h.server.baseUrl() + "ntv/omsdk-verification.js", viewable.context.scripts.get(1).url.toString());
        // Before showing, A's session has only registered, started and loaded, with no impression.
        assertEquals(List.of("registerAdView", "start", "loaded"), events(1));
        // a vendor without parameters gets a plain script
        assertEquals(h.server.baseUrl() + "ntv/vendor.js", h.ads.get(2).getOmSession().context.scripts.get(0).url.toString());
        // rate type 2: the impression at render
        assertEquals(1, Collections.frequency(events(3), "impression"));

        h.show(1);
        h.show(2);
        // Showing fires A's impression once, but B's rate type 9 records none.
        assertEquals(1, Collections.frequency(events(1), "impression"));
        assertEquals(0, Collections.frequency(events(2), "impression"));

        VideoPlayer player = h.ads.get(3).getVideoPlayer();
        waitFor(() -> player.getVideoState() == VideoState.Ready);
        player.play();
        // Play 600 ms, pause, resume and play another 600 ms: quartiles split around the pause,
        // and the video ends within the 1200 ms of clock time.
        idleFor(600);
        player.pause();
        player.play();
        idleFor(600);
        // Friendly-obstruction events are dropped from the sequence and checked separately below.
        List<String> media = events(3).stream().filter(e -> !e.startsWith("friendly")).collect(Collectors.toList());
        assertEquals(List.of("registerAdView", "start", "loaded", "impression", "firstQuartile", "midpoint", "pause",
                "resume", "thirdQuartile", "complete"), media);
        assertTrue(events(3).contains("friendlyObstruction:VIDEO_CONTROLS"));
    }
}
