package com.zalladex.grammarlib.model;

import java.util.regex.Pattern;

/**
 * Question helpers.
 */
public class Question {
    private static final Pattern JQMATH = Pattern.compile("\\$[^$]+\\$");

    /**
     * jqMath marks formulas with dollar signs, e.g. "$x^2$".
     */
    public static boolean isJQMathQuestion(String text) {
        return text != null && JQMATH.matcher(text).find();
    }
}
