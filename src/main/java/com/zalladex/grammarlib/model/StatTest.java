/*
 * Holds the figures of one statistics row, either a group of tests or a single test, as plain
 * fields set by callers. A row carries counts of tests, questions, unique questions and errors,
 * timing values, and links to the question set, the group and the user's tests it sums up. Nothing
 * is derived here, so each figure is only as consistent as the code that fills it.
 */
package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * Figures of one group of tests (a category or a question set) or of a single test.
 */
public class StatTest {
    private int categoryId;
    private int categoryIdType;
    private int count;
    private int questionCount;
    private int uniqueQuestionCount;
    private int errors;
    private long dateLastTest;
    private long dateStarted;
    /**
     * Stored as int, while UserTest keeps its duration as a long, so copying one into the other
     * needs a narrowing cast.
     */
    private int duration;
    private String code;
    private QuestionSet questionSet;
    /**
     * Protected, unlike the other fields, so subclasses can reach it directly. The value may be a
     * TestClass or a QuestionSetCategory, since both extend QuestionSetGroup.
     */
    protected QuestionSetGroup questionSetGroup;
    /**
     * Has no initial list, so it stays null until setUserTests is called.
     */
    private List<UserTest> userTests;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getUniqueQuestionCount() {
        return uniqueQuestionCount;
    }

    public void setUniqueQuestionCount(int uniqueQuestionCount) {
        this.uniqueQuestionCount = uniqueQuestionCount;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public void setDateLastTest(long dateLastTest) {
        this.dateLastTest = dateLastTest;
    }

    public long getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(long dateStarted) {
        this.dateStarted = dateStarted;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public QuestionSet getQuestionSet() {
        return questionSet;
    }

    public void setQuestionSet(QuestionSet questionSet) {
        this.questionSet = questionSet;
    }

    public QuestionSetGroup getQuestionSetGroup() {
        return questionSetGroup;
    }

    public void setQuestionSetGroup(QuestionSetGroup questionSetGroup) {
        this.questionSetGroup = questionSetGroup;
    }

    public List<UserTest> getUserTests() {
        return userTests;
    }

    public void setUserTests(List<UserTest> userTests) {
        this.userTests = userTests;
    }
}
