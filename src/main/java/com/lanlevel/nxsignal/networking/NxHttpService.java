/*
 * Wraps each POST in an NxHttpTask and runs it on a shared serial queue. Because the queue is
 * serial, requests go out one at a time in the order they were added, and the handler runs on the
 * queue's thread, not the caller's.
 */
package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;

import java.io.IOException;

/**
 * Sends requests one after another on a background queue and calls the handler back there.
 */
public class NxHttpService {
    private static final String TAG = "NxHttpService";

    private static NxHttpService instance;

    /**
     * DispatchQueue returns the same queue for the same key, so every caller of this service
     * shares one worker thread.
     */
    private final DispatchQueue queue = DispatchQueue.getQueueWithKey("io.Nx.HttpService", DispatchQueue.DrainStrategy.SERIAL);

    public static synchronized NxHttpService getInstance() {
        if (instance == null) {
            instance = new NxHttpService();
        }
        return instance;
    }

    /** companionData comes back with the task to the handler. */
    public void sendPostJson(final String url, final String jsonBody, final NxHttpTaskHandler handler, Object companionData) {
        // The task is created on the caller's thread, but it is filled in only when the queued
        // runnable runs.
        final NxHttpTask task = new NxHttpTask(url, companionData);
        queue.add(() -> {
            try {
                task.postJson(jsonBody);
            } catch (IOException e) {
                NxLogger.error(TAG, "[sendPostJson] %s failed: %s", url, e.toString());
                // Only an IOException counts as failure; any other exception escapes the runnable,
                // and neither handler method is called.
                handler.handleFailedHttpTaskCallback(task);
                return;
            }
            // This is reached for every HTTP status, including 4xx and 5xx; the handler must check
            // getStatusCode.
            handler.handleSuccessfulHttpTaskCallback(task);
        });
    }
}
