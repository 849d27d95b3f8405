/*
 * Drives VastVideoPlayer through the interactive media ads stub, which reads a VAST document
 * served by the harness and loads its single MP4 into the player. A callback records the play,
 * pause, resume and ended reports, and the order and wording of these reports are asserted as a
 * list. The test then loads the same media again, releases the player, and checks that a tap no
 * longer opens full screen. Last it checks that an ad with neither a vastUrl nor a vastTag is
 * invalid and never placed.
 */
package net.sydalor.sdk.video;

import static net.sydalor.sdk.NtvStubHarness.idleFor;
import static net.sydalor.sdk.NtvStubHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

import net.sydalor.sdk.NtvAdData;
import net.sydalor.sdk.NtvStubHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastVideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    @After
    public void stop() {
        h.server.stop();
    }

    @Test
    public void playsTheVastMediaFileAndMarksAdsWithoutVastInvalid() throws Exception {
        h = new NtvStubHarness(tmp.newFolder(), "{'1':{'adTemplate':11},'2':{'adTemplate':1}}", 1, 2);
        // The stub player plays one millisecond per byte, so this file lasts 1000 ms, which is
        // what the duration assertion and the 1100 ms idle rely on.
        h.write("ntv/ad.mp4", new byte[1000]);
        h.write("ntv/vast.xml", h.json("<VAST version='3.0'><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type='video/mp4'><![CDATA[$ntv/ad.mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes());
        // the VAST ad comes last, so nothing runs on the main looper before the callback is added
        h.prefetch("{'adType':'VIDEO_SCROLL_TO_PLAY','title':'N','coreAdData':{'adID':'v1'}}",
                "{'adType':'VIDEO_CLICK_TO_PLAY','title':'V','vastUrl':'$ntv/vast.xml','coreAdData':{'adID':'v2'}}");
        // Ad 2 is the one with a vastUrl, and the cast holds because both ads get a
        // VastVideoPlayer, as the last assertions show.
        VastVideoPlayer player = (VastVideoPlayer) h.ads.get(2).getVideoPlayer();
        List<String> heard = new ArrayList<>();
        player.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onPlay(AdMediaInfo info) {
                heard.add("play " + info.getUrl());
            }

            @Override
            public void onPause(AdMediaInfo info) {
                heard.add("pause");
            }

            @Override
            public void onResume(AdMediaInfo info) {
                heard.add("resume");
            }

            @Override
            public void onEnded(AdMediaInfo info) {
                heard.add("ended");
            }
        });
        // IMA loads the VAST's media file into the player and starts it once LOADED
        waitFor(() -> player.getVideoState() == VideoState.Play);
        // The VAST document is fetched exactly once, so the media URL comes from that single read.
        assertEquals(1, h.hits("ntv/vast.xml"));
        // A pause followed by a play of the same media is reported as pause then resume, not as a
        // second play.
        player.pauseAd(null);
        player.playAd(null);
        // Idling past the 1000 ms length lets the stub's end timer fire, which produces the ended
        // report.
        idleFor(1100);
        assertEquals(List.of("play " + h.server.baseUrl() + "ntv/ad.mp4", "pause", "resume", "ended"), heard);
        assertEquals(1000, player.getAdProgress().getDurationMs());

        // the next ad loaded into the player starts with onPlay again
        player.loadAd(new AdMediaInfo(h.server.baseUrl() + "ntv/ad.mp4"), null);
        // Unlike the first load, nothing starts this one, so it waits in Ready until playAd is
        // called.
        waitFor(() -> player.getVideoState() == VideoState.Ready);
        player.playAd(null);
        // 100 ms is well short of the 1000 ms length, so the last report is still the play and not
        // ended.
        idleFor(100);
        assertEquals("play " + h.server.baseUrl() + "ntv/ad.mp4", heard.get(heard.size() - 1));
        // released, the player's ads manager is destroyed: a tap reaches it no more
        player.releasePlayer();
        // A tap on the container would open the full-screen fragment if anything still handled it.
        player.getVideoInjectable().getVideoContainer().performClick();
        idleFor(100);
        assertNull(h.controller.get().getSupportFragmentManager().findFragmentByTag("ntv_fullscreen_video"));

        // neither vastUrl nor vastTag: the ad is invalid and isn't placed
        NtvAdData noVast = h.ads.get(1);
        assertFalse(noVast.getCoreAdData().isValid());
        assertTrue(noVast.getVideoPlayer() instanceof VastVideoPlayer);
        // The harness's first recorded report is this ad's failure, and no other report comes
        // ahead of it.
        assertEquals("failed 2 1", h.heard.get(0));
        // The invalid ad leaves cell 1 without an ad view.
        assertNull(h.provider.getAdView(1));
    }
}
