/*
 * Preferences manager for this app, built on the library PrefManager; the private constructor
 * makes getInstance the only way to get it, and it creates the instance on first call.
 */
package com.zalladex.parentconnect.config;

import com.zalladex.grammarlib.config.PrefManager;

/**
 * Preferences manager.
 */
public class PrefManagerPC extends PrefManager {

    private PrefManagerPC() {
    }

    private static PrefManagerPC instance;

    public static PrefManagerPC getInstance() {
        if (instance == null)
            instance = new PrefManagerPC();
        return instance;
    }
}
