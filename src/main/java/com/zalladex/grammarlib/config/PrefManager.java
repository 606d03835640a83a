/*
 * Reads and writes each setting directly in the default SharedPreferences of AppLib's context on
 * every call, with no cached copy, so AppLib.onCreate must have run first. Writes use apply, which
 * updates the in-memory preferences at once and saves to disk in the background. Counters are
 * read-then-write pairs, the user is stored as Gson JSON, and data-upgrade ids are kept as a
 * comma-separated string.
 */
package com.zalladex.grammarlib.config;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.User;

import java.util.List;

/**
 * The app's settings and counters, kept in the default shared preferences, where the settings
 * screen keeps its own values under the same keys.
 */
public class PrefManager {
    /**
     * These are the stored key names; renaming one leaves the value saved under the old name
     * unread.
     */
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_CHILD_PROFILE_SYNC = "child_profile_sync_enabled";
    private static final String KEY_LAUNCHED_COUNT = "launched_count";
    private static final String KEY_LAST_LAUNCH = "last_launch";
    private static final String KEY_DATA_UPGRADE = "data_upgrade";
    private static final String KEY_RATE_US = "rate_us";
    private static final String KEY_RATING_COUNTER = "show_rating_counter";
    private static final String KEY_UPDATE_VERSION = "update_version";
    private static final String KEY_USER = "user";

    private static PrefManager instance;

    /**
     * Instances come from getInstance; the protected constructor still lets a subclass be created.
     */
    protected PrefManager() {
    }

    public static synchronized PrefManager getInstance() {
        if (instance == null) instance = new PrefManager();
        return instance;
    }

    /**
     * The preferences are looked up on every access through AppLib's application context.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppLib.getContext());
    }

    public String getAppLanguage() {
        return prefs().getString(KEY_APP_LANGUAGE, "");
    }

    public void setAppLanguage(String language) {
        prefs().edit().putString(KEY_APP_LANGUAGE, language).apply();
    }

    /** True once the user has chosen a language. */
    public boolean isSetAppLanguage() {
        // The empty default stands for no choice, so any stored non-empty code returns true.
        return getAppLanguage().length() > 0;
    }

    public boolean isPCChildProfileSyncEnabled() {
        return prefs().getBoolean(KEY_CHILD_PROFILE_SYNC, false);
    }

    public void setPCChildProfileEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_CHILD_PROFILE_SYNC, enabled).apply();
    }

    public int getLaunchedCount() {
        return prefs().getInt(KEY_LAUNCHED_COUNT, 0);
    }

    public void addLaunchedCount() {
        // Reads the current value and writes it plus one; for example, a count of 4 becomes 5.
        prefs().edit().putInt(KEY_LAUNCHED_COUNT, getLaunchedCount() + 1).apply();
    }

    public void setAppLastLaunchDateTime() {
        prefs().edit().putLong(KEY_LAST_LAUNCH, System.currentTimeMillis()).apply();
    }

    /** Ids of pending data upgrades; null clears them. */
    public void setDataUpgrade(List<Integer> ids) {
        String value = null;
        if (ids != null && !ids.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // The list [3, 7] is stored as "3,7", with no separator before the first id.
            for (Integer id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
            value = sb.toString();
        }
        // A null value here, from a null or empty list, removes the key, so getDataUpgrade returns
        // null again.
        prefs().edit().putString(KEY_DATA_UPGRADE, value).apply();
    }

    /** Null when no data upgrade is pending. */
    public int[] getDataUpgrade() {
        String value = prefs().getString(KEY_DATA_UPGRADE, null);
        if (value == null) return null;
        // "3,7" splits back into [3, 7]; Integer.parseInt throws on any part that is not a number.
        String[] parts = value.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) ids[i] = Integer.parseInt(parts[i]);
        return ids;
    }

    /** One of Constants.RATE_US_*, 0 while unanswered. */
    public int getRateUs() {
        return prefs().getInt(KEY_RATE_US, 0);
    }

    public void setRateUs(int answer) {
        prefs().edit().putInt(KEY_RATE_US, answer).apply();
    }

    public int getShowRatingCounter() {
        return prefs().getInt(KEY_RATING_COUNTER, 0);
    }

    public void addShowRatingCounter() {
        prefs().edit().putInt(KEY_RATING_COUNTER, getShowRatingCounter() + 1).apply();
    }

    public void clearShowRatingCounter() {
        prefs().edit().putInt(KEY_RATING_COUNTER, 0).apply();
    }

    public int getUpdateVersion() {
        return prefs().getInt(KEY_UPDATE_VERSION, 0);
    }

    public void setUpdateVersion(int version) {
        prefs().edit().putInt(KEY_UPDATE_VERSION, version).apply();
    }

    /** The stored account; one with a null guid before sign-in. */
    public User getUser() {
        // The "{}" default gives a User whose fields are all unset.
        User user = new Gson().fromJson(prefs().getString(KEY_USER, "{}"), User.class);
        // Whenever Gson returns null, an empty User is returned instead, so callers never receive
        // null.
        return user != null ? user : new User();
    }

    public void setUser(User user) {
        // The whole user, including its secret key, is saved as one JSON string.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }
}
