package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalladex.grammarlib.AppLib;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The app's language: the user's choice, else the predefined one, else the device language when
 * the app supports it, else the app's first language.
 */
public class LangManager {
    private static LangManager instance;
    private static Locale originalLocale;
    private String currentLanguage;

    public static synchronized LangManager getInstance() {
        if (instance == null) instance = new LangManager();
        return instance;
    }

    /** The device locale, as it was before the app set its own. */
    public static synchronized Locale getOriginalLocale() {
        if (originalLocale == null) originalLocale = Locale.getDefault();
        return originalLocale;
    }

    public boolean isLanguageSupported(String language) {
        String[] langs = AppLib.APP_ID.getSupportedLanguages();
        if (langs == null) return false;
        for (String l : langs) {
            if (l.equals(language)) return true;
        }
        return false;
    }

    /**
     * Works out the language and applies it to the default locale and the app's resources.
     */
    public void setCurrentLanguage() {
        getOriginalLocale();
        String lang = PrefManager.getInstance().getAppLanguage();
        if (lang.isEmpty()) lang = AppLib.APP_PREDEFINED_LNG;
        if (lang.isEmpty()) {
            String device = getOriginalLocale().getLanguage();
            String[] langs = AppLib.APP_ID.getSupportedLanguages();
            lang = isLanguageSupported(device) || langs == null ? device : langs[0];
        }
        currentLanguage = lang;
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = AppLib.getContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public String getCurrentLanguage() {
        if (currentLanguage == null) setCurrentLanguage();
        return currentLanguage;
    }

    /** The language's name in that language, e.g. "Deutsch" for "de". */
    public String getLanguageName(Context context, String language) {
        Locale locale = new Locale(language);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? language : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    public String getCurrenLanguageName(Context context) {
        return getLanguageName(context, getCurrentLanguage());
    }

    /** Writes the text's digits with the digits of the current locale. */
    public static String textFormat(String text) {
        if (text == null) return null;
        char zero = DecimalFormatSymbols.getInstance(Locale.getDefault()).getZeroDigit();
        if (zero == '0') return text;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            sb.append(c >= '0' && c <= '9' ? (char) (zero + (c - '0')) : c);
        }
        return sb.toString();
    }
}
