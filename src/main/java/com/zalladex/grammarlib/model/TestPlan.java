package com.zalladex.grammarlib.model;

/**
 * A planned series of tests, shown on its own statistics tab when a manager returns any.
 */
public class TestPlan {
    private String name;
    private int testCount;
    private int testsDone;

    public String getName() {
        return name;
    }

    public int getTestCount() {
        return testCount;
    }

    public int getTestsDone() {
        return testsDone;
    }
}
