/*
 * Defines the app's local SQLite schema and brings older copies of it up to date, on top of
 * Android's SQLiteOpenHelper. The schema has four tables: tests, their questions, children, and
 * per-child sync records. SQLiteOpenHelper calls onCreate for a new database file and onUpgrade
 * when the stored version is below dbVersion. Table and column names are public constants so that
 * queries in other classes can reuse them. onUpgrade first reruns onCreate to make any absent
 * table, then uses existsColumnInTable to find columns that version 3 added and adds them with
 * ALTER TABLE.
 */
package com.zalladex.parentconnect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    public static final String dbName = "grammar.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older file,
     * with oldVersion set to the stored number; a version 2 file, for example, enters the
     * oldVersion < 3 branch.
     */
    public static final int dbVersion = 3;

    public static final String userTestTable = "Test";
    public static final String userTestColTestID = "TestID";
    public static final String userTestColUserID = "UserID";
    public static final String userTestColName = "Name";
    public static final String userTestColDateStarted = "DateStarted";
    public static final String userTestColDuration = "Duration";
    public static final String userTestColErrorCount = "ErrorCount";
    public static final String userTestColQuestionCount = "QuestionCount";
    public static final String userTestColCategoryID = "CategoryID";
    /**
     * onCreate gives this column DEFAULT 0, so rows inserted without it read back 0.
     */
    public static final String userTestColCategoryIDType = "CategoryIDType";

    public static final String testQuestionTable = "TestQuestion";
    public static final String testQuestionColTestQuestionId = "TestQuestionID";
    /**
     * Holds the same value as the Test table's TestID, which is how a question row is tied to its
     * test; the schema declares no foreign key, so SQLite does not enforce the link.
     */
    public static final String testQuestionColTestId = "TestID";
    public static final String testQuestionColQuestion = "Question";
    public static final String testQuestionColCorrect = "Correct";
    public static final String testQuestionColAnswer = "Answer";
    public static final String testQuestionColDuration = "Duration";
    public static final String testQuestionColIsCorrect = "IsCorrect";
    public static final String testQuestionColCorrectAnswer = "CorrectAnswer";
    public static final String testQuestionColQuestionId = "QuestionId";
    public static final String testQuestionColQuestionSetCode = "QuestionSetCode";
    public static final String testQuestionColExplanation = "Explanation";
    public static final String testQuestionColQuestionIntro = "QuestionIntro";
    public static final String testQuestionColNumLocalizationEnabled = "NumLocEnabled";

    public static final String childTable = "Child";
    public static final String childColChildId = "ChildId";
    /**
     * Stored as TEXT. The DataSyncParent table keys its rows by the same value.
     */
    public static final String childColParentChildId = "ParentChildId";
    public static final String childColName = "Name";
    public static final String childColThumbnail = "Thumbnail";
    public static final String childColSyncStatus = "SyncStatus";
    public static final String childColDateLastSync = "DateLastSync";
    public static final String childColDateLastServerProfileUpdate = "DateLastServerProfileUpdate";

    public static final String dataSyncParentTable = "DataSyncParent";
    public static final String dataSyncParentColParentChildId = "ParentChildId";
    public static final String dataSyncParentColAppId = "AppId";
    public static final String dataSyncParentColDataHash = "DataHash";
    public static final String dataSyncParentColTestId = "TestId";

    /**
     * Passing a null factory gives default cursors. The file is opened or created only when a
     * readable or writable database is first requested, not here.
     */
    public DBHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each CREATE uses IF NOT EXISTS so that onUpgrade can call onCreate again without failing
        // on tables that already exist.
        String sqlQueryCreateTestTable = "CREATE TABLE IF NOT EXISTS " + userTestTable + " ("
                + userTestColTestID + " INTEGER PRIMARY KEY,"
                + userTestColUserID + " INTEGER,"
                + userTestColName + " TEXT,"
                + userTestColDateStarted + " INTEGER,"
                + userTestColDuration + " INTEGER,"
                + userTestColErrorCount + " INTEGER,"
                + userTestColQuestionCount + " INTEGER,"
                + userTestColCategoryID + " INTEGER,"
                + userTestColCategoryIDType + " INTEGER DEFAULT 0);";
        db.execSQL(sqlQueryCreateTestTable);

        String sqlQueryCreateTestQuestionTable = "CREATE TABLE IF NOT EXISTS " + testQuestionTable + " ("
                + testQuestionColTestQuestionId + " INTEGER PRIMARY KEY,"
                + testQuestionColTestId + " INTEGER,"
                + testQuestionColQuestion + " TEXT,"
                + testQuestionColCorrect + " TEXT,"
                + testQuestionColAnswer + " TEXT,"
                + testQuestionColDuration + " INTEGER,"
                + testQuestionColIsCorrect + " INTEGER,"
                + testQuestionColCorrectAnswer + " TEXT,"
                + testQuestionColQuestionId + " INTEGER,"
                + testQuestionColQuestionSetCode + " TEXT,"
                + testQuestionColExplanation + " TEXT,"
                + testQuestionColQuestionIntro + " TEXT,"
                + testQuestionColNumLocalizationEnabled + " INTEGER);";
        db.execSQL(sqlQueryCreateTestQuestionTable);

        // The UNIQUE constraint lets at most one Child row hold a given ParentChildId; a second
        // insert with that id hits a constraint conflict, handled by whatever conflict algorithm
        // the caller uses.
        String sqlQueryCreatChildTable = "CREATE TABLE IF NOT EXISTS "
                + childTable + " ("
                + childColChildId + " INTEGER "
                + " PRIMARY KEY,"
                + childColParentChildId + " TEXT,"
                + childColName + " TEXT,"
                + childColThumbnail + " TEXT,"
                + childColSyncStatus + " INTEGER,"
                + childColDateLastSync + " INTEGER,"
                + childColDateLastServerProfileUpdate + " INTEGER, "
                + "UNIQUE (" + childColParentChildId + "));";
        db.execSQL(sqlQueryCreatChildTable);

        // Declares no primary key, only a three-column UNIQUE constraint. Rows (child "a", app 1,
        // hash "x") and (child "a", app 1, hash "y") can both exist, but repeating a triple is
        // rejected. SQLite treats NULLs as distinct here, so a triple containing NULL never
        // conflicts.
        String sqlQueryCreateDataSyncParent = "CREATE TABLE IF NOT EXISTS "
                + dataSyncParentTable + " ("
                + dataSyncParentColParentChildId + " TEXT,"
                + dataSyncParentColAppId + " INTEGER,"
                + dataSyncParentColDataHash + " TEXT,"
                + dataSyncParentColTestId + " INTEGER, "
                + "UNIQUE (" + dataSyncParentColParentChildId
                + ", " + dataSyncParentColAppId + ", " + dataSyncParentColDataHash + "));";
        db.execSQL(sqlQueryCreateDataSyncParent);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs first so that tables missing from an older file exist before the column checks
        // below read them.
        onCreate(db);

        // Every column check runs before any ALTER executes.
        List<String> queries = new ArrayList<>();
        // Existing tables are not rebuilt by onCreate, so a database older than version 3 gets
        // its missing columns only through these ALTERs; a table onCreate just made has them.
        if (oldVersion < 3) {
            // Without this check, the ALTER would fail with a duplicate-column error on a Child
            // table that onCreate had just built with the column.
            if (!existsColumnInTable(db, childTable, childColDateLastServerProfileUpdate)) {
                queries.add("ALTER TABLE " + childTable + " ADD COLUMN "
                        + childColDateLastServerProfileUpdate + " INTEGER");
            }
            if (!existsColumnInTable(db, userTestTable, userTestColCategoryID)) {
                queries.add("ALTER TABLE " + userTestTable + " ADD COLUMN " + userTestColCategoryID + " INTEGER");
            }
        }
        for (String query : queries) {
            db.execSQL(query);
        }
    }

    /**
     * Returns true only when the table can be read and its result set has the named column. If the
     * table is missing, rawQuery throws; that exception is caught and reported as false, which
     * makes onUpgrade queue an ALTER for that table.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query the table's columns without fetching any rows
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            return false;
        } finally {
            // Runs on every exit path, including both early returns and the catch, so the cursor
            // is always closed.
            if (mCursor != null) mCursor.close();
        }
    }
}
