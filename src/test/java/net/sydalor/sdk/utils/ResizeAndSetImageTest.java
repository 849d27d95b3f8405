/*
 * Checks that a placed ad's image view is given a rewritten image URL. A fetch address gets the
 * view's size and a transform for its crop mode inserted before the file name. The upload address
 * on another host is moved onto the server's ntv/image/upload path, and a plain address is left as
 * it is. Each test builds its own harness in a temporary folder, and the After method stops its
 * server.
 */
package net.sydalor.sdk.utils;

import static net.sydalor.sdk.NtvStubHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.calvabex.mflib_common.R;

import net.sydalor.sdk.NtvStubHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizeAndSetImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NtvStubHarness h;

    @After
    public void stop() {
        // Each test starts a new harness with its own server, so that server is stopped here once
        // the test ends.
        h.server.stop();
    }

    /** The image view of the cell's placed ad, on screen; its tag is the URL it was given. */
    private ImageView image(int index) {
        ImageView view = h.show(index).findViewById(R.id.ntv_image);
        // The tag can be set after show returns, so the view is handed back only once a URL is on
        // it.
        waitFor(() -> view.getTag() != null);
        return view;
    }

    private String size(ImageView view) {
        // A 300 by 200 view gives "w_300,h_200,", and the trailing comma lets the crop transform
        // follow it directly.
        return "w_" + view.getWidth() + ",h_" + view.getHeight() + ",";
    }

    @Test
    public void resizesFetchUploadAndPngForEachCropMode() throws Exception {
        h = new NtvStubHarness(tmp.newFolder(), "{'1':{'adTemplate':1},'2':{'adTemplate':11},'3':{'adTemplate':1},'4':{'adTemplate':1}}", 1, 2, 3, 4);
        h.prefetch("{'adType':'STORY','title':'A','imageUrl':'$img/fetch/pic.PNG','cropMode':'ASPECT_FILL','coreAdData':{'adID':'i1'}}",
                "{'title':'B','imageUrl':'https://cdn.example/img/upload/v1/pic.jpg','cropMode':'PADDING','coreAdData':{'adID':'i2'}}",
                "{'title':'C','imageUrl':'$img/fetch/a b.jpg','coreAdData':{'adID':'i3'}}",
                "{'title':'D','imageUrl':'$img/plain.jpg','coreAdData':{'adID':'i4'}}");
        ImageView fill = image(1);
        // ASPECT_FILL maps to c_fill with automatic text gravity, lossy format and sharpening, and
        // the upper-case .PNG name is kept as given.
        assertEquals(h.server.baseUrl() + "img/fetch/" + size(fill) + "c_fill,g_auto:text,f_auto,fl_lossy,e_sharpen:70/pic.PNG", fill.getTag());
        ImageView pad = image(2);
        // The upload address's host and its v1 segment are dropped, and the file is placed under
        // assets/ with the c_pad transform for PADDING.
        String padded = "ntv/image/upload/" + size(pad) + "c_pad,f_auto/assets/pic.jpg";
        assertEquals(h.server.baseUrl() + padded, pad.getTag());
        ImageView fit = image(3);
        // With no cropMode the transform is c_fit, and the space in the file name is sent as %20.
        String fitted = "img/fetch/" + size(fit) + "c_fit,f_auto/a%20b.jpg";
        assertEquals(h.server.baseUrl() + fitted, fit.getTag());
        // A URL with no fetch segment gets no size or transform at all.
        assertEquals(h.server.baseUrl() + "img/plain.jpg", image(4).getTag());
        // Exactly one request arriving at each of these URLs shows the rewritten addresses are the
        // ones actually downloaded.
        waitFor(() -> h.hits(fitted) == 1 && h.hits("img/plain.jpg") == 1 && h.hits(padded) == 1);
    }
}
