/*
 * Holds usage counters for one app: tests, questions and errors, plus the timestamp of the last
 * test. Each counter and the timestamp start at 0, and the app stays null until setEnumApp is
 * called.
 */
package com.zalladex.parentconnect.model;

import com.zalladex.grammarlib.config.enums.EnumApps;

/**
 * Application statistics for a particular app (not scores)
 */
public class AppStat {
    EnumApps enumApp;
    int testCnt = 0;
    int questionCnt = 0;
    int errorCnt = 0;
    long tsLastTest = 0;

    public EnumApps getEnumApp() {
        return enumApp;
    }

    public void setEnumApp(EnumApps enumApp) {
        this.enumApp = enumApp;
    }

    public int getTestCnt() {
        return testCnt;
    }

    public void setTestCnt(int testCnt) {
        this.testCnt = testCnt;
    }

    public int getQuestionCnt() {
        return questionCnt;
    }

    public void setQuestionCnt(int questionCnt) {
        this.questionCnt = questionCnt;
    }

    public int getErrorCnt() {
        return errorCnt;
    }

    public void setErrorCnt(int errorCnt) {
        this.errorCnt = errorCnt;
    }

    public long getTsLastTest() {
        return tsLastTest;
    }

    public void setTsLastTest(long tsLastTest) {
        this.tsLastTest = tsLastTest;
    }
}
