package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.config.LangManager;

/**
 * Keeps the grading system of the current language.
 */
public class GradeManager {
    private static GradingSystem gradingSystem;

    public static synchronized GradingSystem getGradingSystem() {
        if (gradingSystem == null) {
            gradingSystem = GradingSystem.forLanguage(LangManager.getInstance().getCurrentLanguage());
        }
        return gradingSystem;
    }

    /** The next call builds the grading system of the then current language. */
    public static synchronized void invalidate() {
        gradingSystem = null;
    }
}
