// Stand-in for the Kochava Tracker SDK (not served by Maven Central): com.kochava.tracker.Tracker; only the members
// the app calls. It keeps the events it is sent, once started, instead of uploading them.
package com.kochava.tracker;

import android.content.Context;

import com.kochava.tracker.events.Event;
import com.kochava.tracker.log.LogLevel;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
    private static final Tracker instance = new Tracker();

    private final List<Event> events = new ArrayList<>();
    private String appGuid;

    public static Tracker getInstance() {
        return instance;
    }

    public void startWithAppGuid(Context context, String appGuid) {
        this.appGuid = appGuid;
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public synchronized void keep(Event event) {
        if (appGuid != null) {
            events.add(event);
        }
    }

    /** The events sent since the tracker started. */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
