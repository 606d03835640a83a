/*
 * Holds the figures of one statistics view as plain mutable fields: four totals and two lists of
 * StatTest rows. Nothing is computed here; callers fill the totals and lists through the setters
 * and read them back. Both lists start empty rather than null, so a view that nobody filled reads
 * zero totals and empty lists.
 */
package com.zalladex.grammarlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Figures of one statistics view: totals plus per-group rows and single tests.
 */
public class Stat {
    private int testCount;
    private int totalQuestionCount;
    private int totalQuestionErrors;
    private int totalUniqueQuestionCount;
    /**
     * Rows per group of tests. setTestStats replaces the list object itself rather than copying
     * rows into it.
     */
    private List<StatTest> testStats = new ArrayList<>();
    private List<StatTest> tests = new ArrayList<>();

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public int getTotalQuestionErrors() {
        return totalQuestionErrors;
    }

    public void setTotalQuestionErrors(int totalQuestionErrors) {
        this.totalQuestionErrors = totalQuestionErrors;
    }

    public int getTotalUniqueQuestionCount() {
        return totalUniqueQuestionCount;
    }

    public void setTotalUniqueQuestionCount(int totalUniqueQuestionCount) {
        this.totalUniqueQuestionCount = totalUniqueQuestionCount;
    }

    public List<StatTest> getTestStats() {
        return testStats;
    }

    public void setTestStats(List<StatTest> testStats) {
        this.testStats = testStats;
    }

    public List<StatTest> getTests() {
        return tests;
    }

    public void setTests(List<StatTest> tests) {
        this.tests = tests;
    }
}
