package com.zalladex.grammarlib.net;

import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a sync task on a worker thread, at most once per given interval unless forced.
 */
public abstract class AbstractDataSyncManager {
    private ExecutorService executor;
    private long lastRun = -1;

    /**
     * Starts the task unless it ran less than minInterval ms ago; runNow starts it anyway.
     */
    protected synchronized void startSync(final int taskType, int minInterval, boolean runNow) {
        long now = SystemClock.elapsedRealtime();
        if (!runNow && lastRun >= 0 && now - lastRun < minInterval) {
            return;
        }
        lastRun = now;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(taskType);
            }
        });
    }

    protected abstract void runTask(int taskType);

    /**
     * Stops the worker thread; a later sync starts a new one.
     */
    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
