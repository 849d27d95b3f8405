/*
 * Stand-in for the Open Measurement SDK (the ad SDK's build of it): sessions are recorded in
 * AdSession.sessions() and each session records, in order, what happened on it (events()).
 */
package com.iab.omid.library.nativo.adsession;

public class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded() {
        session.record("loaded");
    }

    public void impressionOccurred() {
        session.record("impression");
    }
}
