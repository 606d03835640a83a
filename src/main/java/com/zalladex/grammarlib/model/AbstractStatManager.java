package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * Source of the figures that the statistics tabs show.
 */
public abstract class AbstractStatManager {

    protected Stat createStatInstance() {
        return new Stat();
    }

    /** Per question set, each with its tests. */
    public abstract Stat loadQuestionSetStats();

    /** Per category totals plus every single test. */
    public abstract Stat loadStatsWithTests();

    /** Per category totals. */
    public abstract Stat loadSummary();

    public abstract List<StatTest> loadQuestionSetsWithoutUserTests();

    public abstract List<StatTest> loadLastQuestionSet();

    public abstract List<StatTest> loadLastWeekActivity();

    public abstract Stat loadStatsForQuestionSet(String questionSetCode);

    /** Null when the app has no test plans. */
    public abstract List<TestPlan> loadTestPlans();
}
