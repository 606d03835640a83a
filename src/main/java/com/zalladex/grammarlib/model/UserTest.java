/*
 * Carries one finished test and its answered questions, and writes both to the local SQLite
 * database. Callers fill the fields through the setters and then call persistWithQuestions. That
 * method inserts the test row into the Test table and keeps the generated row id as testId. It
 * then stamps that id onto each UserTestQuestion before inserting it through UserTestQuestionDAO,
 * so every stored question points at its test row.
 */
package com.zalladex.grammarlib.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;

import java.util.List;

/**
 * One finished test with its answered questions, as the apps store and upload it.
 */
public class UserTest {
    /**
     * Zero until persistWithQuestions stores the row. After that it holds the row id returned by
     * the insert, cast to int.
     */
    private int testId;
    private int userId;
    private String testName;
    private long dateStarted;
    private long duration;
    private int errorCount;
    private int questionCount;
    /**
     * Boxed, unlike categoryIdType, so it can stay null. In that case ContentValues.put writes a
     * NULL into CategoryID.
     */
    private Integer categoryId;
    private int categoryIdType;
    private List<UserTestQuestion> questions;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(long dateStarted) {
        this.dateStarted = dateStarted;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    /**
     * Inserts the test as a new row, takes the row id as its test id, then inserts every question
     * under that id, all in one transaction.
     */
    public void persistWithQuestions() {
        SQLiteDatabase db = AppLib.getDBInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues v = new ContentValues();
            v.put("UserID", userId);
            v.put("Name", testName);
            v.put("DateStarted", dateStarted);
            v.put("Duration", duration);
            v.put("ErrorCount", errorCount);
            v.put("QuestionCount", questionCount);
            v.put("CategoryID", categoryId);
            v.put("CategoryIDType", categoryIdType);
            // insertOrThrow throws an SQLException on failure instead of returning -1. The method
            // then leaves without marking the transaction successful, so the test row and any
            // questions are rolled back.
            testId = (int) db.insertOrThrow("Test", null, v);
            // With a null question list, only the test row is stored.
            if (questions != null) {
                UserTestQuestionDAO dao = new UserTestQuestionDAO();
                for (UserTestQuestion q : questions) {
                    q.setTestId(testId);
                    dao.insert(db, q);
                }
            }
            // Reached only when every insert succeeded. endTransaction in the finally block
            // commits when this flag is set and rolls back otherwise.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
