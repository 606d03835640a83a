package com.zalladex.grammarlib.lib;

/**
 * Adjusts SVG pictures inside question texts.
 */
public class SVGHelper {

    /**
     * Drops the fixed size of the svg elements so that they fit the width of a results row.
     */
    public static String resizeSVG4Resuts(String html) {
        return html.replaceAll("(<svg[^>]*?)\\s(width|height)=\"[^\"]*\"", "$1")
                .replaceAll("(<svg[^>]*?)\\s(width|height)=\"[^\"]*\"", "$1")
                .replace("<svg", "<svg style=\"max-width:100%;height:auto\"");
    }

    /**
     * Turns black strokes and fills light, so that drawings stay visible on a dark page.
     */
    public static String darkenize(String html) {
        return html.replaceAll("(?i)(stroke|fill)=\"(black|#000000|#000)\"", "$1=\"#e0e0e0\"");
    }
}
