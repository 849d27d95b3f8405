/*
 * Events are built with EventBuilder and passed to logEvent, which writes the event name and its
 * parameter map to the log.
 */
package com.calvabex.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named app events with parameters, written to the log (Logcat) under the tag "FBAnalytics".
 */
public class FBAnalytics {

    public enum Param {
        AD_TYPE, AD_PROVIDER
    }

    public static class Event {
        public String name;
        public Map<Param, String> params;
    }

    public static class EventBuilder {
        private final Event event = new Event();

        public EventBuilder(String name) {
            event.name = name;
            // LinkedHashMap keeps parameters in the order added, so the log line lists them that
            // way; adding a Param twice keeps its first position but takes the newer value.
            event.params = new LinkedHashMap<>();
        }

        public EventBuilder add(Param param, String value) {
            event.params.put(param, value);
            return this;
        }

        public Event build() {
            return event;
        }
    }

    public static void logEvent(Event event) {
        Log.i("FBAnalytics", event.name + " " + event.params);
    }
}
