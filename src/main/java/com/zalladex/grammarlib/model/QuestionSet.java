package com.zalladex.grammarlib.model;

/**
 * One question set of an app, named by its code in test results.
 */
public class QuestionSet {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
