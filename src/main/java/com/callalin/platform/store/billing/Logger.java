/*
 * Logs to Android's Log and, when NexonStore.isDebugEnabled() is true, also forwards each line to
 * registered LogListeners. A single lazily created instance holds the listener list. The static
 * add and remove methods and each level method reach that list through getLogger. A forwarded line
 * looks like "D/tag: msg".
 */
package com.callalin.platform.store.billing;

import android.util.Log;

import com.callalin.platform.store.NexonStore;

import java.util.ArrayList;

public class Logger {

    private static Logger logger;
    private ArrayList<LogListener> logListeners;

    /**
     * Synchronized so that concurrent first calls create one instance; the listener list is
     * assigned before the instance is returned.
     */
    public static synchronized Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
            logger.logListeners = new ArrayList<LogListener>();
        }
        return logger;
    }

    /**
     * Duplicates are allowed: a listener added twice gets each line twice, and each remove call
     * drops one copy.
     */
    public static void addLogListener(LogListener listener) {
        getLogger().logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
         getLogger().logListeners.remove(listener);
    }


    public static void v(final String tag, final String msg) {
        Log.d(tag, msg);
        // Android logging happens first in every case; forwarding is skipped when debug is off or
        // no listener is registered.
        if (!NexonStore.isDebugEnabled() || getLogger().logListeners == null || getLogger().logListeners.isEmpty()) {
            return;
        }
        // Listeners run on the logging thread in registration order; adding or removing a listener
        // from inside onLog can throw ConcurrentModificationException.
        for (LogListener listener : getLogger().logListeners) {
            listener.onLog("I/" + tag + ": " + msg);
        }
    }

    public static void d(final String tag, final String msg) {
        Log.d(tag, msg);
        if (!NexonStore.isDebugEnabled() || getLogger().logListeners == null || getLogger().logListeners.isEmpty()) {
            return;
        }
        for (LogListener listener : getLogger().logListeners) {
            listener.onLog("D/" + tag + ": " + msg);
        }
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
        if (!NexonStore.isDebugEnabled() || getLogger().logListeners == null || getLogger().logListeners.isEmpty()) {
            return;
        }
        for (LogListener listener : getLogger().logListeners) {
            listener.onLog("W/" + tag + ": " + msg);
        }
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
        if (!NexonStore.isDebugEnabled() || getLogger().logListeners == null || getLogger().logListeners.isEmpty()) {
            return;
        }
        for (LogListener listener : getLogger().logListeners) {
            listener.onLog("E/" + tag + ": " + msg);
        }
    }

    /**
     * Receives each forwarded line already prefixed with its level letter and tag.
     */
    public interface LogListener {
        void onLog(String msg);
    }

}
