/*
 * Taps an ad's video container to open the full-screen dialog fragment, then checks its title,
 * author and share button and how its exit button behaves. The static full-screen flag must follow
 * the dialog. The exit must still work after the activity saves its state, and it must release the
 * player after a recreation. Every check idles the main looper first so that fragment transactions
 * and clicks have taken effect.
 */
package net.sydalor.sdk.video.fullscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.sydalor.sdk.NtvStubHarness;
import net.sydalor.sdk.R;
import net.sydalor.sdk.video.VideoPlayer;
import net.sydalor.sdk.video.VideoState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoDialogFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    @After
    public void stop() {
        h.server.stop();
    }

    /** Taps the cell's video, which opens it full screen. */
    private Dialog launch(int index) {
        h.ads.get(index).getVideoPlayer().getVideoInjectable().getVideoContainer().performClick();
        // The fragment is added by a transaction posted to the main looper, so it is idled before
        // the dialog is read.
        shadowOf(getMainLooper()).idle();
        return fragment().getDialog();
    }

    private DialogFragment fragment() {
        // Gives null when no full-screen fragment is attached, which is how a closed dialog is
        // detected.
        return (DialogFragment) h.controller.get().getSupportFragmentManager().findFragmentByTag("ntv_fullscreen_video");
    }

    @Test
    public void showsTheAdSharesOnlyNonVastVideosAndReleasesAfterSavedState() throws Exception {
        h = new NtvStubHarness(tmp.newFolder(), "{'1':{'adTemplate':1},'2':{'adTemplate':1}}", 1, 2);
        h.write("ntv/v.mp4", new byte[1000]);
        // Ad 1 plays a direct videoUrl and has an author, while ad 2 carries an inline vastTag;
        // both use the same story URL.
        h.prefetch("{'adType':'VIDEO_CLICK_TO_PLAY','title':'Vid','authorName':'Ann','videoUrl':'$ntv/v.mp4',"
                        + "'sponsoredArticleURL':'$story','coreAdData':{'adID':'f1'}}",
                "{'adType':'VIDEO_CLICK_TO_PLAY','title':'Vast','vastTag':'<VAST/>','sponsoredArticleURL':'$story','coreAdData':{'adID':'f2'}}");
        Dialog dialog = launch(1);
        // The dialog being shown and the static full-screen flag must agree.
        assertTrue(dialog.isShowing() && VideoPlayer.FullScreenCompanion.isFullscreen());
        assertEquals("Vid", ((TextView) dialog.findViewById(R.id.ntv_fullscreen_title)).getText().toString());
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.ntv_fullscreen_author)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ntv_fullscreen_share).getVisibility());
        dialog.findViewById(R.id.ntv_fullscreen_exit).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing() || VideoPlayer.FullScreenCompanion.isFullscreen());
        // Exiting removes the fragment itself, not only its dialog.
        assertNull(fragment());

        // a VAST video isn't shared
        dialog = launch(2);
        // For a VAST video the share view is absent from the dialog's layout, not just hidden.
        assertNull(dialog.findViewById(R.id.ntv_fullscreen_share));
        // back from the background (state saved, no recreation), the exit leaves full screen
        h.controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        // No recreation happened, so the dialog fetched before the background trip is still the
        // live one.
        dialog.findViewById(R.id.ntv_fullscreen_exit).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(VideoPlayer.FullScreenCompanion.isFullscreen());

        // the player is released on the first exit after a saved state (here, a recreation)
        VideoPlayer player = h.ads.get(1).getVideoPlayer();
        launch(1);
        // After a recreation the old dialog reference is stale, so the new one is looked up
        // through the fragment again.
        h.controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(fragment().getDialog().isShowing());
        // A recreation alone leaves the player Ready, not released.
        assertEquals(VideoState.Ready, player.getVideoState());
        fragment().getDialog().findViewById(R.id.ntv_fullscreen_exit).performClick();
        shadowOf(getMainLooper()).idle();
        // Init shows that this exit, the first after the saved state, released the player.
        assertEquals(VideoState.Init, player.getVideoState());
    }
}
