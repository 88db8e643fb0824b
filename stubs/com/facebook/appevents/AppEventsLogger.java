// Stand-in for the app-events service behind NPAccount's fb* calls: receives the events and the
// app's activation state and keeps them in memory for a caller to read.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> events = new ArrayList<>();
    private static boolean active;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** valueToSum and parameters (JSON) may be null. */
    public void logEvent(String eventName, Double valueToSum, String parameters) {
        synchronized (events) {
            events.add(eventName + "|" + valueToSum + "|" + parameters);
        }
    }

    /** The link the app was installed from; none is known here, so the fetch is only recorded. */
    public static String fetchDeferredAppLink(Context context) {
        synchronized (events) {
            events.add("fetchDeferredAppLink");
        }
        // Always null here; the real SDK fetches this through AppLinkData's asynchronous callback.
        return null;
    }

    public static void activateApp(Context context) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    /** The events received so far, each "name|value|parameters". */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
