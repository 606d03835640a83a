package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON file of the assets and builds objects from it with Gson.
 */
public class JSONResourceReader {
    private final String jsonString;

    public JSONResourceReader(Resources resources, String assetPath, Context context) throws IOException {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            jsonString = FileHelper.readStream(in);
        }
    }

    public <T> T constructUsingGson(Class<T> type) {
        return new Gson().fromJson(jsonString, type);
    }
}
