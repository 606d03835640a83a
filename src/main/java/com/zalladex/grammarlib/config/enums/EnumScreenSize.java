package com.zalladex.grammarlib.config.enums;

import android.content.res.Configuration;

/**
 * Screen size classes, each with the asset page that shows math questions at its text size.
 */
public enum EnumScreenSize {
    NORMAL("html/math.html"),
    LARGE("html/math_large.html");

    private final String htmlFile;

    EnumScreenSize(String htmlFile) {
        this.htmlFile = htmlFile;
    }

    public String getHTMLFile() {
        return htmlFile;
    }

    public static EnumScreenSize of(Configuration config) {
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? LARGE : NORMAL;
    }
}
