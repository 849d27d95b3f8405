/*
 * Stand-in for the Open Measurement SDK (the ad SDK's build of it): sessions are recorded in
 * AdSession.sessions() and each session records, in order, what happened on it (events()).
 */
package com.iab.omid.library.nativo.adsession.media;

import com.iab.omid.library.nativo.adsession.AdSession;

/** Each media event is recorded on the session it was created for. */
public class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void complete() {
        record("complete");
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void skipped() {
        record("skipped");
    }

    public void playerStateChange(PlayerState state) {
        record("playerStateChange:" + state);
    }

    private void record(String event) {
        session.record(event);
    }
}
