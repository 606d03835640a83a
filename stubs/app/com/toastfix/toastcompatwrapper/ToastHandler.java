/*
 * Stand-in for the toast wrapper library, which no registry here serves: it shows a plain
 * Android Toast on the main thread. Only the members the app calls.
 */
package com.toastfix.toastcompatwrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHandler {

    public static void showToast(final Context context, final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
