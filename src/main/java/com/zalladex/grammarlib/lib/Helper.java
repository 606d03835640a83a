package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

public class Helper {

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** HTML text as styled text; null gives empty text. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A duration in milliseconds as text: format "MS" gives minutes and seconds ("2:05"), any other
     * format hours, minutes and seconds ("1:02:05").
     */
    public static String getTimeDurationAsString(long durationMs, String format) {
        long seconds = durationMs / 1000;
        if ("MS".equals(format)) {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static AlertDialog.Builder getAlertDialogBuider(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** The same time of day, days later (or earlier for a negative count). */
    public static Date getDayAddition(long timestamp, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** The last millisecond of the timestamp's day. */
    public static Date getEndOfDay(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }
}
