/*
 * A singleton event queue. queueEvent appends an event and tries to send. Each HTTP callback
 * clears the sending flag; on a 200 it also drops the sent batch and tries again, so batches go
 * out one after another. All access to the queue and the flag is synchronized on the instance.
 */
package com.lanlevel.nxsignal;

import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the queued events and sends them to the collector, one batch at a time, once the
 * signature is ready: POST {api_server_url}api/events with {"events": [...]} keyed by column
 * name. A 200 answer removes the batch; anything else keeps it for the next send.
 */
public class NxActivityManager implements NxHttpTaskHandler {
    private static final String TAG = "NxActivityManager";
    private static final String SDK_VERSION = "1.0.0";
    private static final String EVENTS_PATH_URL = "api/events";
    // A session goes on while events were sent within this time (in seconds)
    private static final long SESSION_TIMEOUT_SECS = 30 * 60;

    private static NxActivityManager instance;

    private final List<Map<String, Object>> queuedEvents = new ArrayList<Map<String, Object>>();
    /**
     * True while a batch is in flight, so at most one POST is outstanding at a time.
     */
    private boolean sending;

    public static synchronized NxActivityManager getInstance() {
        if (instance == null) {
            instance = new NxActivityManager();
        }
        return instance;
    }

    /** The same options object as NxAndroidHelper's. */
    public NxSignalOptions getNxSignalOptions() {
        return NxAndroidHelper.getInstance().getOptions();
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Lets queued events go out once the generated values are ready; until then sendQueuedEvents
     * returns at once.
     */
    public void notifySignatureReady() {
        sendQueuedEvents();
    }

    synchronized void queueEvent(Map<String, Object> event) {
        queuedEvents.add(event);
        sendQueuedEvents();
    }

    private synchronized void sendQueuedEvents() {
        NxSDKGeneratedValues values = NxSDKGeneratedValues.getInstance();
        if (sending || queuedEvents.isEmpty() || !values.isReady()) {
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        long sessionId = values.getSessionId();
        // A new session starts when none is stored or the last accepted send is more than 1800
        // seconds old. For example, last sent at 1000 and now 2900 gives a gap of 1900, so the
        // session id becomes 2900.
        if (sessionId == 0 || now - values.getLastEventSentTimestamp() > SESSION_TIMEOUT_SECS) {
            sessionId = now;
            values.storeSessionId(sessionId);
        }
        NxAnalyticsConfiguration config = NxConfigurationManager.getInstance().getAnalyticsConfiguration();
        // For example, 7 queued events with a limit of 5 sends the first 5 now and the other 2
        // after a 200 answer.
        int count = Math.min(queuedEvents.size(), config.getMaxEventsPerBatchSend());
        JSONArray batch = new JSONArray();
        for (Map<String, Object> event : queuedEvents.subList(0, count)) {
            // Each event is laid over a copy of the generated values, so its own keys win, and
            // session_id and batch_offline then override both.
            Map<String, Object> sent = new HashMap<String, Object>(values.getGeneratedValues());
            sent.putAll(event);
            sent.put("session_id", sessionId);
            sent.put("batch_offline", false);
            batch.put(new JSONObject(sent));
        }
        sending = true;
        String url = config.getApiServerUrl(getNxSignalOptions().getEnvironment()) + EVENTS_PATH_URL;
        // The batch size travels as companion data so the callback knows how many entries to
        // remove.
        NxHttpService.getInstance().sendPostJson(url, "{\"events\":" + batch + "}", this, count);
    }

    @Override
    public synchronized void handleSuccessfulHttpTaskCallback(NxHttpTask httpTask) {
        sending = false;
        if (httpTask.getStatusCode() != 200) {
            NxLogger.error(TAG, "[handleSuccessfulHttpTaskCallback] Events not accepted, status %d: %s",
                    httpTask.getStatusCode(), httpTask.getStringBody());
            return;
        }
        // While a send is in flight, events only join at the tail, so the first count entries are
        // still the ones that were sent.
        queuedEvents.subList(0, (Integer) httpTask.getCompanionData()).clear();
        // Only an accepted send updates the timestamp that keeps the session alive.
        NxSDKGeneratedValues.getInstance().storeLastEventSentTimestamp(System.currentTimeMillis() / 1000L);
        sendQueuedEvents();
    }

    @Override
    public synchronized void handleFailedHttpTaskCallback(NxHttpTask httpTask) {
        // The batch stays queued and is tried again on the next queueEvent or notifySignatureReady
        // call.
        sending = false;
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Events not sent to %s", httpTask.getTaskUrl());
    }
}
