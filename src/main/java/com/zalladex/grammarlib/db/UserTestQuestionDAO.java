/*
 * Reads and writes the answered questions of tests in table TestQuestion. loadAll turns each row
 * of one test into a UserTestQuestion, and insert writes one back through the database handle the
 * caller gives. Booleans are stored as 1 and 0.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Answered questions of the tests, table TestQuestion of the app's database.
 */
public class UserTestQuestionDAO {
    private static final String TABLE = "TestQuestion";
    /**
     * Order matters: loadAll reads the cursor by position, so index 1 is TestID, 6 IsCorrect and
     * 12 NumLocEnabled. Adding or moving a name shifts every index after it.
     */
    private static final String[] COLUMNS = {"TestQuestionID", "TestID", "Question", "Correct", "Answer",
            "Duration", "IsCorrect", "CorrectAnswer", "QuestionId", "QuestionSetCode", "Explanation",
            "QuestionIntro", "NumLocEnabled"};

    /**
     * The questions of one test in the order they were answered.
     */
    public List<UserTestQuestion> loadAll(int testId) {
        List<UserTestQuestion> list = new ArrayList<>();
        SQLiteDatabase db = AppLib.getDBInstance().getReadableDatabase();
        // Rows are sorted by TestQuestionID ascending; an unknown testId gives an empty list.
        Cursor c = db.query(TABLE, COLUMNS, "TestID=?", new String[]{String.valueOf(testId)},
                null, null, "TestQuestionID");
        while (c.moveToNext()) {
            UserTestQuestion q = new UserTestQuestion();
            // Column 0, TestQuestionID, is not copied into the question.
            q.setTestId(c.getInt(1));
            q.setQuestion(c.getString(2));
            q.setCorrect(c.getString(3));
            q.setAnswer(c.getString(4));
            q.setDuration(c.getLong(5));
            // Any stored value other than 1 reads as false.
            q.setCorrect(c.getInt(6) == 1);
            q.setCorrectAnswer(c.getString(7));
            q.setQuestionId(c.getInt(8));
            q.setQuestionSetCode(c.getString(9));
            q.setExplanation(c.getString(10));
            q.setQuestionIntro(c.getString(11));
            q.setNumLocalizationEnabled(c.getInt(12) == 1);
            list.add(q);
        }
        c.close();
        return list;
    }

    /**
     * TestQuestionID is not among the values written. insertOrThrow throws SQLException when the
     * row cannot be written, rather than returning -1.
     */
    public void insert(SQLiteDatabase db, UserTestQuestion q) {
        ContentValues v = new ContentValues();
        v.put("TestID", q.getTestId());
        v.put("Question", q.getQuestion());
        v.put("Correct", q.getCorrect());
        v.put("Answer", q.getAnswer());
        v.put("Duration", q.getDuration());
        v.put("IsCorrect", q.isCorrect() ? 1 : 0);
        v.put("CorrectAnswer", q.getCorrectAnswer());
        v.put("QuestionId", q.getQuestionId());
        v.put("QuestionSetCode", q.getQuestionSetCode());
        v.put("Explanation", q.getExplanation());
        v.put("QuestionIntro", q.getQuestionIntro());
        v.put("NumLocEnabled", q.isNumLocalizationEnabled() ? 1 : 0);
        db.insertOrThrow(TABLE, null, v);
    }
}
