/*
 * Keeps process-wide state in static fields that onCreate fills once when the process starts: the
 * application context, the server address, four sans-serif typefaces and the starting language,
 * which is set through LangManager. Static getters then hand out that context, the database helper
 * registered with setDBInstance, the user stored by PrefManager, and screen facts read from the
 * context's current configuration. isDarkMode and getEnumScreenSize dereference context, so they
 * need onCreate to have run first.
 */
package com.zalladex.grammarlib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;

import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.enums.EnumScreenSize;
import com.zalladex.grammarlib.model.User;

/**
 * The application base of the apps: holds the app's settings, its context, database and fonts.
 */
public class AppLib extends Application {
    public static EnumApps APP_ID = EnumApps.PARENT_CONNECT;
    public static String APP_PREDEFINED_LNG = "";
    public static String GA_TRACKER_ID = "";
    public static String GOOGLE_WEB_CLIENT_ID = "";
    public static boolean HIDE_PRACTICING = false;
    public static boolean LOCALIZE_NUMBERS = false;
    public static boolean SURPRESS_ATTACHMENT_DARKENIZATION = false;
    /** Base address of the REST server, from the string resource server_url. */
    public static String SERVER_URL;

    /**
     * These start as the platform defaults, so code that reads them before onCreate still gets a
     * usable face; onCreate replaces all four.
     */
    public static Typeface typefaceNormal = Typeface.DEFAULT;
    public static Typeface typefaceBold = Typeface.DEFAULT_BOLD;
    public static Typeface typefaceLite = Typeface.DEFAULT;
    public static Typeface typefaceLiteItalic = Typeface.DEFAULT;

    private static Context context;
    private static SQLiteOpenHelper dbInstance;
    private static EnumApps appPC;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first because PrefManager and LangManager reach their preferences and
        // resources through getContext, and the language step at the end of this method depends on
        // that.
        context = getApplicationContext();
        SERVER_URL = getString(R.string.server_url);
        typefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL);
        typefaceBold = Typeface.create("sans-serif", Typeface.BOLD);
        typefaceLite = Typeface.create("sans-serif-light", Typeface.NORMAL);
        typefaceLiteItalic = Typeface.create("sans-serif-light", Typeface.ITALIC);
        // This must come after context is set, because it reads the stored language and updates
        // the resources of AppLib's context.
        LangManager.getInstance().setCurrentLanguage();
    }

    public static Context getContext() {
        return context;
    }

    public static void setDBInstance(SQLiteOpenHelper db) {
        dbInstance = db;
    }

    public static SQLiteOpenHelper getDBInstance() {
        return dbInstance;
    }

    /** The stored user; its guid is null until the user signed in. */
    public static User getCurrentUser() {
        return PrefManager.getInstance().getUser();
    }

    /** The app whose results the parent looks at. */
    public static void setAppPC(EnumApps app) {
        appPC = app;
    }

    /** Math apps show questions and explanations as web pages. */
    public static boolean isMathView() {
        // Before setAppPC has been called, appPC is null and the result is false.
        return appPC != null && appPC.isMathView();
    }

    public static boolean isDarkMode() {
        // The mask keeps only the night bits of uiMode, so the result is true only for
        // UI_MODE_NIGHT_YES; NO and UNDEFINED give false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static EnumScreenSize getEnumScreenSize() {
        return EnumScreenSize.of(context.getResources().getConfiguration());
    }
}
