package net.sydalor.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calvabex.ads.NativeAdProperties;
import com.calvabex.ads.NtvNativeAdProvider;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.presenter.AdReceivedListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * The ad SDK against the stub server: a data folder the tests fill, an activity with an ad slot,
 * and NtvNativeAdProvider prefetching a new section's cells, with what its listener hears and the
 * ads assigned recorded. In ad JSON, ' stands for " and $ for the server's root URL.
 */
public class NtvStubHarness {
    public static final String OM_SCRIPT = "var omid = {};";
    public final File data;
    public final StubServer server;
    public final ActivityController<AppCompatActivity> controller;
    public final FrameLayout slot;
    public final NativeAdProperties properties;
    public final NtvNativeAdProvider provider;
    public final List<String> heard = new ArrayList<>();
    public final Map<Integer, NtvAdData> ads = new HashMap<>();

    /** cells: the home section's ad cells, e.g. {'3':{'adTemplate':11}}. */
    public NtvStubHarness(File data, String cells, int... indexes) throws IOException {
        this.data = data;
        server = new StubServer(0, data).start();
        // The OM script answers 400 ms late, as on a slow network; other requests don't wait.
        server.route("/ntv/omsdk.js", exchange -> new Thread(() -> {
            try {
                Thread.sleep(400);
                StubServer.send(exchange, 200, "text/javascript", OM_SCRIPT.getBytes());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start());
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        slot = new FrameLayout(controller.get());
        controller.get().setContentView(slot);
        NativoSDK.init(controller.get(), server.baseUrl() + "ntv/");
        Gson gson = new Gson();
        MyHomeSectionModel.setInstance(gson.fromJson(json("{'nativeAdCells':" + cells + "}"), MyHomeSectionModel.class));
        properties = gson.fromJson(json("{'sectionContentIndexes':" + Arrays.toString(indexes)
                + ",'nativoSectionUrl':'app://home/" + UUID.randomUUID() + "'}"), NativeAdProperties.class);
        provider = new NtvNativeAdProvider(controller.get(), slot) {
            @Override
            public void didAssignAdToLocation(int cellIndex, NtvAdData ntvAdData, String sectionUrl, ViewGroup view) {
                ads.put(cellIndex, ntvAdData);
                super.didAssignAdToLocation(cellIndex, ntvAdData, sectionUrl, view);
            }
        };
        provider.setAdReceivedListener(new AdReceivedListener() {
            @Override
            public void onNativeAdReceived(int source, int index) {
                heard.add("received " + source + " " + index);
            }

            @Override
            public void onNativeAdFailedToLoad(int source, int index) {
                heard.add("failed " + source + " " + index);
            }
        });
    }

    public String json(String text) {
        return text.replace('\'', '"').replace("$", server.baseUrl());
    }

    public void write(String path, byte[] bytes) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Serves the ads as the ad server's answer, ntv/ads.json. */
    public void serve(String... ads) throws IOException {
        write("ntv/ads.json", json("{'ads':[" + String.join(",", ads) + "]}").getBytes());
    }

    /** Serves the ads, prefetches every cell and waits until each is heard of. */
    public void prefetch(String... ads) throws IOException {
        serve(ads);
        int expected = heard.size() + properties.getSectionContentIndexes().length;
        provider.prefetchAllAds(properties);
        waitFor(() -> heard.size() == expected);
    }

    /** Puts the cell's ad view into the slot, on screen. */
    public View show(int index) {
        View view = provider.getAdView(index);
        slot.addView(view);
        shadowOf(getMainLooper()).idle();
        return view;
    }

    public long hits(String pathAndQuery) {
        return server.requests().stream().filter(("GET /" + pathAndQuery)::equals).count();
    }

    /** Runs the main looper (without moving its clock) until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Moves the main looper's clock, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
