/*
 * Defines the SQLite schema shared by the app's DAOs and opens it as a process-wide singleton on
 * the context from AppLib. The public constants name the four tables and their columns, and
 * queries elsewhere build their SQL from them. onCreate creates any missing table with its full
 * column set. onUpgrade reruns onCreate, then adds the columns older versions lacked, in version
 * order.
 */
package com.zalladex.parentconnect.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.DatabaseHelper;

public class DBHelperPC extends SQLiteOpenHelper
{
	public static final String dbName = "grammar.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored older version on the next
	 * open. A new column needs both an onCreate entry and a version-gated ALTER in onUpgrade.
	 */
	public static final int dbVersion = 13;
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static DBHelperPC instance;

	public static final String userTestTable = "Test";
	public  static final String userTestColTestID = "TestID";
	public  static final String userTestColUserID = "UserID";
	public  static final String userTestColName = "Name";
	public  static final String userTestColDateStarted = "DateStarted";
	public  static final String userTestColDuration = "Duration";
	public  static final String userTestColErrorCount = "ErrorCount";
	public  static final String userTestColQuestionCount = "QuestionCount";
	public static final String userTestColCategoryID = "CategoryID";
	public static final String userTestColCategoryIDType = "CategoryIDType";

	public static final String testQuestionTable = "TestQuestion";
	public static final String testQuestionColTestQuestionId = "TestQuestionID";
	/**
	 * TestID and Duration exist in both Test and TestQuestion, so joined queries prefix them with
	 * Q. or T. to avoid ambiguous column names.
	 */
	public static final String testQuestionColTestId = "TestID";
	public static final String testQuestionColQuestion = "Question";
	public static final String testQuestionColAnswer = "Answer";
	public static final String testQuestionColCorrect = "Correct";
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
	public static final String childColParentChildId = "ParentChildId";
	public static final String childColName = "Name";
	public static final String childColThumbnail = "Thumbnail";
	public static final String childColSyncStatus = "SyncStatus";
	public static final String childColDateLastSync = "DateLastSync";
	public static final String childColDateLastServerProfileUpdate = "DateLastServerProfileUpdate";

	/**
	 * Each row links a synced test to a child and an app; the stats queries select TestId from it
	 * to limit which tests count. The unique key allows one row per DataHash for a given child and
	 * app.
	 */
	public static final String dataSyncParentTable = "DataSyncParent";
	public static final String dataSyncParentColParentChildId = "ParentChildId";
	public static final String dataSyncParentColAppId = "AppId";
	public static final String dataSyncParentColDataHash = "DataHash";
	public static final String dataSyncParentColTestId = "TestId";

	/**
	 * synchronized keeps two first callers on different threads from each creating a helper.
	 */
	public static synchronized DBHelperPC getInstance()
	{
		if (instance == null)
		{
			instance = new DBHelperPC();
		}
		return instance;
	}

	private DBHelperPC()
	{
		super(AppLib.getContext(), dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS lets onUpgrade call this on an existing database, so only missing tables
		// are created.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + userTestTable + " (" +
				userTestColTestID + " INTEGER PRIMARY KEY," +
				userTestColUserID + " INTEGER," +
				userTestColName + " TEXT," +
				userTestColDateStarted + " INTEGER," +
				userTestColDuration + " INTEGER," +
				userTestColErrorCount + " INTEGER," +
				userTestColQuestionCount + " INTEGER," +
				userTestColCategoryID + " INTEGER," +
				userTestColCategoryIDType + " INTEGER DEFAULT 0" +
				");");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + testQuestionTable + " (" +
				testQuestionColTestQuestionId + " INTEGER PRIMARY KEY," +
				testQuestionColTestId + " INTEGER," +
				testQuestionColQuestion + " TEXT," +
				testQuestionColCorrect + " TEXT," +
				testQuestionColAnswer + " TEXT," +
				testQuestionColDuration + " INTEGER," +
				testQuestionColIsCorrect + " INTEGER," +
				testQuestionColCorrectAnswer + " TEXT," +
				testQuestionColQuestionId + " INTEGER," +
				testQuestionColQuestionSetCode + " TEXT," +
				testQuestionColExplanation + " TEXT," +
				testQuestionColQuestionIntro + " TEXT," +
				testQuestionColNumLocalizationEnabled + " INTEGER" +
				");");

		// The unique ParentChildId is the key that ChildDAO's INSERT OR REPLACE, update and delete
		// rely on.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + childTable + " (" +
				childColChildId + " INTEGER  PRIMARY KEY," +
				childColParentChildId + " TEXT," +
				childColName + " TEXT," +
				childColThumbnail + " TEXT," +
				childColSyncStatus + " INTEGER," +
				childColDateLastSync + " INTEGER," +
				childColDateLastServerProfileUpdate + " INTEGER, " +
				"UNIQUE (" + childColParentChildId + ")" +
				");");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + dataSyncParentTable + " (" +
				dataSyncParentColParentChildId + " TEXT," +
				dataSyncParentColAppId + " INTEGER," +
				dataSyncParentColDataHash + " TEXT," +
				dataSyncParentColTestId + " INTEGER, " +
				"UNIQUE (" + dataSyncParentColParentChildId + ", " +
				dataSyncParentColAppId + ", " +
				dataSyncParentColDataHash + ")" +
				");");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// create any missing tables before adding columns to existing ones
		onCreate(db);
		// The gates are cumulative: a database at version 4 skips this block but runs the ones for
		// versions below 5, 7 and 8, with each ALTER going through
		// DatabaseHelper.executeDBSchemaUpdate.
		if (oldVersion < 3) {
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + childTable + " ADD COLUMN " + childColDateLastServerProfileUpdate + " INTEGER");
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + userTestTable + " ADD COLUMN " + userTestColCategoryID + " INTEGER");
		}

		if (oldVersion < 5) {
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColQuestionId + " INTEGER");
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColQuestionSetCode + " TEXT");
		}

		if (oldVersion < 7) {
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + userTestTable + " ADD COLUMN " + userTestColCategoryIDType + " INTEGER DEFAULT 0");
		}

		if (oldVersion < 8)
		{
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColExplanation + " TEXT");
			DatabaseHelper.executeDBSchemaUpdate(db, "ALTER TABLE " + testQuestionTable + " ADD COLUMN " + testQuestionColQuestionIntro + " TEXT");
		}
	}
}
