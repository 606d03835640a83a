package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pages of the WebViews that show math questions.
 */
public class HTMLHelper {

    /** Replaces the content of the page's element with the given id. */
    public static void jsReplace(WebView wv, String elementId, String html) {
        Gson gson = new Gson();
        wv.evaluateJavascript("document.getElementById(" + gson.toJson(elementId) + ").innerHTML="
                + gson.toJson(html) + ";", null);
    }

    /** Lets jqMath render the formulas of the page again, where the page loads jqMath. */
    public static void jsJQMathReload(WebView wv) {
        wv.evaluateJavascript("if (window.M && M.parseMath) M.parseMath(document.body);", null);
    }

    public static String loadFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return FileHelper.readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
