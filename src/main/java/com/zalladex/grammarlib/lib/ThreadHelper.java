package com.zalladex.grammarlib.lib;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static Handler mainHandler;

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static synchronized void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }
}
