/*
 * Stand-in for the Open Measurement SDK (the ad SDK's build of it): sessions are recorded in
 * AdSession.sessions() and each session records, in order, what happened on it (events()).
 */
package com.iab.omid.library.nativo.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    private static final List<AdSession> sessions = new ArrayList<>();

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    private final List<String> events = new ArrayList<>();

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        AdSession session = new AdSession(configuration, context);
        sessions.add(session);
        return session;
    }

    /** Every session created so far. */
    public static List<AdSession> sessions() {
        return new ArrayList<>(sessions);
    }

    /** What happened on this session, in order. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    public void start() {
        record("start");
    }

    public void registerAdView(View view) {
        record("registerAdView");
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        record("friendlyObstruction:" + purpose);
    }

    /** Records what happened on the session (the events call it). */
    public void record(String event) {
        events.add(event);
    }
}
