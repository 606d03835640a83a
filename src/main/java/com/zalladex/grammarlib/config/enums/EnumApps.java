package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

/**
 * The apps of the family. An app's id, as the server and the database store it, is its ordinal.
 */
public enum EnumApps {
    PARENT_CONNECT(R.string.app_name, R.drawable.ic_launcher, new String[]{"en", "de"}, false),
    ENGLISH_GRAMMAR(R.string.app_name_english_grammar, R.drawable.ic_app_english, new String[]{"en"}, false),
    GERMAN_GRAMMAR(R.string.app_name_german_grammar, R.drawable.ic_app_german, new String[]{"de"}, false),
    MATH(R.string.app_name_math, R.drawable.ic_app_math, new String[]{"en", "de"}, true);

    private final int nameResource;
    private final int iconResource;
    private final String[] supportedLanguages;
    private final boolean mathView;

    EnumApps(int nameResource, int iconResource, String[] supportedLanguages, boolean mathView) {
        this.nameResource = nameResource;
        this.iconResource = iconResource;
        this.supportedLanguages = supportedLanguages;
        this.mathView = mathView;
    }

    public int value() {
        return ordinal();
    }

    /** Null for an id that names no app. */
    public static EnumApps byOrdinal(int id) {
        EnumApps[] all = values();
        return id >= 0 && id < all.length ? all[id] : null;
    }

    public String getAppName() {
        return AppLib.getContext().getString(nameResource);
    }

    public int getIconResource() {
        return iconResource;
    }

    /** Language codes the app has its texts in. */
    public String[] getSupportedLanguages() {
        return supportedLanguages;
    }

    /** True for apps whose questions are shown as math pages. */
    public boolean isMathView() {
        return mathView;
    }
}
