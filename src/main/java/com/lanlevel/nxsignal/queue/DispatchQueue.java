/*
 * Keeps a registry of named queues, each backed by a single-thread executor, so tasks added to a
 * queue run one at a time in the order they were added. While a queue is paused, add stores tasks
 * in a list, and resuming hands them to the executor in order. add and setPauseState lock the same
 * instance, so a task added after a resume can never overtake the held ones.
 */
package com.lanlevel.nxsignal.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named queue of tasks run on one background thread in the order added; a paused queue keeps
 * its tasks until it is resumed.
 */
public class DispatchQueue {

    public enum DrainStrategy {
        SERIAL
    }

    /**
     * Because queues are keyed by name, NxHttpService and NxStorage each get one queue for the
     * life of the process.
     */
    private static final Map<String, DispatchQueue> queues = new HashMap<String, DispatchQueue>();

    private final ExecutorService executor;
    private final List<Runnable> heldTasks = new ArrayList<Runnable>();
    private boolean paused;

    private DispatchQueue(final String key) {
        // The thread is named after the key and marked as a daemon, so it does not keep the JVM
        // alive.
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, key);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized DispatchQueue getQueueWithKey(String key, DrainStrategy strategy) {
        DispatchQueue queue = queues.get(key);
        if (queue == null) {
            queue = new DispatchQueue(key);
            queues.put(key, queue);
        }
        return queue;
    }

    /**
     * Setting the paused state twice is harmless. On resume, held tasks are submitted before the
     * lock is released, so they run ahead of anything added later.
     */
    public synchronized void setPauseState(boolean paused) {
        this.paused = paused;
        if (!paused) {
            for (Runnable task : heldTasks) {
                executor.execute(task);
            }
            heldTasks.clear();
        }
    }

    public synchronized void add(Runnable task) {
        if (paused) {
            heldTasks.add(task);
        } else {
            executor.execute(task);
        }
    }
}
