/*
 * Reads a parent's view of one child's test history for one app. Every query limits Test rows to
 * the TestIDs listed in DataSyncParent for the given AppId and ParentChildId, then counts, sums or
 * lists them. All queries except loadAppStats and loadTests also drop tests with no CategoryID or
 * a Duration of zero or less. loadStats is the shared engine for the question-set and last-week
 * variants; when asked, it calls loadUserTestsStat once per result row on the same database
 * handle. Question-set metadata for each row comes from ContentLoaderPC.
 */
package com.zalladex.parentconnect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.parentconnect.config.ContentLoaderPC;
import com.zalladex.parentconnect.model.AppStat;
import com.zalladex.parentconnect.model.StatTestPC;

import java.util.ArrayList;
import java.util.List;

import static com.zalladex.parentconnect.db.DBHelperPC.*;

public class AppStatsDAO extends BaseDAOPC
{
	/**
	 * Appended after the child filter with two millisecond bounds; SQL BETWEEN includes both ends,
	 * so a test started exactly at either bound counts.
	 */
	private static String WHERE_USER_TEST_LAST_WEEK = " AND DateStarted BETWEEN %s AND %s";
	/**
	 * Callers double single quotes in the code before formatting, so a code such as a'b yields
	 * QuestionSetCode = 'a''b'.
	 */
	private static String WHERE_QUESTION_SET = " AND QuestionSetCode = '%s'";
	/**
	 * Marker that is never sent to SQL: when loadStats receives it as questionSetCondition, it
	 * builds a WHERE_QUESTION_SET filter from each result row's own code for that row's user
	 * tests.
	 */
	private static String CONDITION_DYNAMIC_QUESTION_SET_CODE = "QScode";

	/**
	 * Totals across all of the child's synced tests for the app: test count, summed questions and
	 * errors, and the latest DateStarted. An aggregate query without GROUP BY yields exactly one
	 * row, so the loop reads it once and breaks.
	 */
	public AppStat loadAppStats(int appId, String currentChildId)
	{
		AppStat result = new AppStat();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " +
						"COUNT(TestID), SUM(QuestionCount), SUM(ErrorCount), MAX(DateStarted) " +
						"FROM Test " +
						"WHERE " +
						"TestID IN ( " +
						"SELECT TestId " +
						"FROM DataSyncParent " +
						"WHERE AppId=? AND ParentChildId=?" +
						")",
				new String[]{appId + "", currentChildId}
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			result.setTestCnt(cursor.getInt(0));
			result.setQuestionCnt(cursor.getInt(1));
			result.setErrorCnt(cursor.getInt(2));
			result.setTsLastTest(cursor.getLong(3));
			break;
		}
		cursor.close();
		return result;
	}

	/**
	 * Lists the child's synced tests newest first, with no Duration or CategoryID filter. The
	 * eight selected columns are read by position, so any change to the column array needs
	 * matching getter indexes.
	 */
	public List<UserTest> loadTests(int appId, String currentChildId)
	{
		List<UserTest> result = new ArrayList<>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor = db.query(userTestTable,
				new String[]{userTestColTestID, userTestColName, userTestColDateStarted, userTestColDuration, userTestColErrorCount, userTestColQuestionCount, userTestColCategoryID, userTestColCategoryIDType},
				userTestColTestID + " IN " +
						"(" +
						"SELECT " + dataSyncParentColTestId +
						" FROM " + dataSyncParentTable +
						" WHERE " +
						dataSyncParentColAppId + " =? AND + " +
						dataSyncParentColParentChildId + "=?" +
						")", new String[]{appId + "", currentChildId},
				null, null, userTestColDateStarted + " DESC"
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			UserTest userTest = new UserTest();
			userTest.setTestId(cursor.getInt(0));
			userTest.setTestName(cursor.getString(1));
			userTest.setDateStarted(cursor.getLong(2));
			userTest.setDuration(cursor.getLong(3));
			userTest.setErrorCount(cursor.getInt(4));
			userTest.setQuestionCount(cursor.getInt(5));
			userTest.setCategoryId(cursor.getInt(6));
			userTest.setCategoryIdType(cursor.getInt(7));
			result.add(userTest);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	/**
	 * Adds one StatTestPC per CategoryID/CategoryIDType pair to stat, ordered by that pair's
	 * latest test, then stores totals summed over the pairs. For each group, a second query counts
	 * the distinct QuestionId values answered in that category, so the total unique count is a
	 * per-category sum: a question answered under two categories adds 2. Example: groups of 3
	 * tests/30 questions/4 errors and 2 tests/20 questions/1 error give totals of 5, 50 and 5.
	 */
	public void loadGeneralStatsByCategory(int appId, String currentChildId, Stat stat)
	{
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT CategoryID,CategoryIDType," +
				"COUNT(TestID)," +
				"SUM(QuestionCount)," +
				"SUM(ErrorCount), " +
				"MAX(DateStarted ) dateLastTest " +
				"FROM Test " +
				"WHERE CategoryID IS NOT NULL" +
				" AND Duration > 0" +
				" AND TestID IN ( " +
				"SELECT TestId " +
				"FROM DataSyncParent " +
				"WHERE AppId=? AND ParentChildId=?" +
				")" +
				"GROUP BY CategoryID, CategoryIDType" +
				" ORDER BY dateLastTest DESC", new String[]{appId + "", currentChildId});
		int testCount = 0;
		int questionCount = 0;
		int errorCount = 0;
		int uniqueCount = 0;
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			String uniqueCntSql = "SELECT COUNT(DISTINCT QuestionId) FROM " +
					testQuestionTable + " Q " +
					" INNER JOIN " + userTestTable + " T ON" +
					" Q." + testQuestionColTestId + " = T." + userTestColTestID +
					" WHERE CategoryID = " + c.getInt(0) +
					" AND CategoryIDType = " + c.getInt(1) +
					" AND T." + userTestColDuration + " > 0" +
					" AND T." + userTestColTestID + " IN " +
					"(" +
					"SELECT " + dataSyncParentColTestId +
					" FROM " + dataSyncParentTable +
					" WHERE " +
					dataSyncParentColAppId + "=? AND " +
					dataSyncParentColParentChildId + "=?" +
					")";
			// Opened while c is still being iterated and closed before c advances, so at most two
			// cursors are open at once.
			Cursor c2 = db.rawQuery(uniqueCntSql, new String[]{appId + "", currentChildId});
			c2.moveToFirst();
			StatTestPC st = new StatTestPC();
			st.setCategoryId(c.getInt(0));
			st.setCategoryIdType(c.getInt(1));
			st.setQuestionSetGroup(appId, c.getInt(0), c.getInt(1));
			st.setCount(c.getInt(2));
			st.setQuestionCount(c.getInt(3));
			st.setErrors(c.getInt(4));
			st.setDateLastTest(c.getLong(5));
			st.setUniqueQuestionCount(c2.getInt(0));
			stat.getTestStats().add(st);
			testCount += st.getCount();
			questionCount += st.getQuestionCount();
			errorCount += st.getErrors();
			uniqueCount += st.getUniqueQuestionCount();
			c2.close();
			c.moveToNext();
		}
		stat.setTestCount(testCount);
		stat.setTotalQuestionCount(questionCount);
		stat.setTotalQuestionErrors(errorCount);
		stat.setTotalUniqueQuestionCount(uniqueCount);
		c.close();
	}

	/**
	 * One StatTest per synced test with a CategoryID and a positive Duration, in whatever order
	 * SQLite returns them, since no ORDER BY is given.
	 */
	public List<StatTest> loadTestsAll(int appId, String currentChildId)
	{
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		List<StatTest> res = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT CategoryID, QuestionCount, DateStarted, Duration, ErrorCount, CategoryIDType FROM " + userTestTable +
			" WHERE CategoryID IS NOT NULL AND Duration > 0" +
				" AND TestID IN ( " +
			"SELECT TestId " +
			"FROM DataSyncParent " +
			"WHERE AppId=? AND ParentChildId=?" +
			")",
			 new String[]{appId + "", currentChildId});

		c.moveToFirst();
		while (!c.isAfterLast())
		{
			StatTest st = new StatTest();
			st.setCategoryId(c.getInt(0));
			st.setQuestionCount(c.getInt(1));
			st.setDateStarted(c.getLong(2));
			st.setDuration(c.getInt(3));
			st.setErrors(c.getInt(4));
			st.setCategoryIdType(c.getInt(5));
			res.add(st);
			c.moveToNext();
		}
		c.close();
		return res;
	}

	/**
	 * Counts answered question rows, not distinct questions, for one question set across the
	 * child's qualifying tests. Errors are rows whose IsCorrect is not 1: five rows with IsCorrect
	 * values 1,1,0,1,0 give a count of 5 and 2 errors.
	 */
	public void loadTestsForQuestionSet(Stat stat, String questionSetCode, int appId, String currentChildId)
	{
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String selectSql = "SELECT QuestionId,IsCorrect" +
				" FROM " + testQuestionTable + " Q" +
				" INNER JOIN " + userTestTable + " T ON" +
				" Q." + testQuestionColTestId + "= T." + userTestColTestID +
				" WHERE T.CategoryID IS NOT NULL AND T.Duration > 0" +
				" AND Q." + testQuestionColQuestionSetCode + " = ?" +
				" AND T." + userTestColTestID + " IN " +
					"(" +
					"SELECT " + dataSyncParentColTestId +
					" FROM " + dataSyncParentTable +
					" WHERE " +
					dataSyncParentColAppId + "=? AND " +
					dataSyncParentColParentChildId + "=?" +
					")";
		// Bind order follows the placeholders: question set code first, then app id, then child
		// id.
		Cursor c = db.rawQuery(selectSql, new String[]{String.valueOf(questionSetCode), appId + "", currentChildId});
		c.moveToFirst();
		int cnt = 0;
		int cntsuc = 0;
		while (!c.isAfterLast())
		{
			cnt++;
			cntsuc += (c.getInt(1) == 1) ? 1 : 0;
			c.moveToNext();
		}
		c.close();
		stat.setTotalQuestionCount(cnt);
		stat.setTotalQuestionErrors(cnt - cntsuc);
	}

	/**
	 * Passing the marker as questionSetCondition makes each row's user tests filter on that row's
	 * own code.
	 */
	public List<StatTest> loadQuestionSetsStats(int appId, String currentChildId, boolean loadUserTests)
	{
		return loadStats(appId, currentChildId, loadUserTests, null, " GROUP BY " + "Q." + testQuestionColQuestionSetCode, " ORDER BY dateLastTest DESC", CONDITION_DYNAMIC_QUESTION_SET_CODE);
	}

	/**
	 * The formatted filter narrows the main query and is also passed unchanged to every user-test
	 * query.
	 */
	public List<StatTest> loadQuestionSetsStats(int appId, String currentChildId, boolean loadUserTests, String questionSetCode)
	{
		String condition = String.format(WHERE_QUESTION_SET, String.valueOf(questionSetCode).replace("'", "''"));
		return loadStats(appId, currentChildId, loadUserTests, condition, " GROUP BY " + "Q." + testQuestionColQuestionSetCode, " ORDER BY dateLastTest DESC", condition);
	}

	/**
	 * Covers tests started from seven days back (as Helper.getDayAddition computes it) to the end
	 * of today. With no GROUP BY, the aggregate returns a single row covering the whole window,
	 * and the same window filter applies to the user tests.
	 */
	public List<StatTest> loadLastWeekStats(int appId, String currentChildId, boolean loadUserTests)
	{
		String from = String.valueOf(Helper.getDayAddition(System.currentTimeMillis(), -7).getTime());
		String to = String.valueOf(Helper.getEndOfDay(System.currentTimeMillis()).getTime());
		String condition = String.format(WHERE_USER_TEST_LAST_WEEK, from, to);
		return loadStats(appId, currentChildId, loadUserTests, condition, null, null, condition);
	}

	/**
	 * condition, groupByClause and orderByClause are raw SQL fragments appended in that order
	 * after the child filter, so condition must start with " AND"; a null fragment is omitted.
	 * Only the app and child ids are bound parameters. Errors are answered rows minus
	 * SUM(IsCorrect): 10 rows with 7 correct give 3. The test count is the number of distinct
	 * TestIDs, and orderByClause may use the dateLastTest alias.
	 */
	public List<StatTest> loadStats(int appId, String currentChildId, boolean loadUserTests, String condition, String groupByClause, String orderByClause, String questionSetCondition)
	{
		String sql = "SELECT" +
				" COUNT(*)," +
				" COUNT( DISTINCT Q." + testQuestionColQuestionId +")," +
				" SUM(Q." + testQuestionColIsCorrect + ")," +
				" Q." + testQuestionColQuestionSetCode + "," +
				" MAX (CategoryID)," +
				" MAX (CategoryIDType)," +
				" MAX (DateStarted ) dateLastTest," +
				" COUNT(DISTINCT Q." + testQuestionColTestId + ")" +
				" FROM " + testQuestionTable + " Q " +
				" INNER JOIN " + userTestTable + " T ON" +
				" Q." + testQuestionColTestId + "= T." + userTestColTestID +
				" WHERE T.CategoryID IS NOT NULL AND T.Duration > 0" +
				" AND T." + userTestColTestID + " IN " +
				"(" +
				"SELECT " + dataSyncParentColTestId +
				" FROM " + dataSyncParentTable +
				" WHERE " +
				dataSyncParentColAppId + "=? AND " +
				dataSyncParentColParentChildId + "=?" +
				")" +
				(condition != null ? condition : "") +
				(groupByClause != null ? groupByClause : "") +
				(orderByClause != null ? orderByClause : "");

		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[]{appId + "", currentChildId});
		List<StatTest> statsList = new ArrayList<>();
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			int questionCnt = c.getInt(0);
			int uniqueQuestionCnt = c.getInt(1);
			String questionSetCode = c.getString(3);
			int correctCnt = c.getInt(2);
			int categoryId = c.getInt(4);
			int catIdType = c.getInt(5);
			long dateLastTest = c.getLong(6);
			int testCnt = c.getInt(7);
			StatTest st = new StatTest();
			st.setQuestionCount(questionCnt);
			st.setUniqueQuestionCount(uniqueQuestionCnt);
			st.setErrors(questionCnt - correctCnt);
			st.setCode(questionSetCode);
			st.setCategoryId(categoryId);
			st.setCategoryIdType(catIdType);
			st.setDateLastTest(dateLastTest);
			st.setCount(testCnt);
			st.setQuestionSet(ContentLoaderPC.getQuestionSetFromCode(appId, questionSetCode));
			st.setQuestionSetGroup(ContentLoaderPC.getQuestionSetGroupById(appId, categoryId, catIdType));
			statsList.add(st);
			if (loadUserTests)
			{
				String conditionSql = null;
				// replace dynamic questionSetCode by the code of the current row
				if (questionSetCondition != null)
				{
					conditionSql = questionSetCondition.equals(CONDITION_DYNAMIC_QUESTION_SET_CODE) ? String.format(WHERE_QUESTION_SET, String.valueOf(questionSetCode).replace("'", "''")) : questionSetCondition;
				}
				// Reuses db so each row's extra query runs on the handle already open; with
				// loadUserTests false, no per-row query is made.
				List<UserTest> userTests = loadUserTestsStat(db, conditionSql, appId, currentChildId);
				st.setUserTests(userTests);
			}
			c.moveToNext();
		}
		c.close();
		return statsList;
	}

	/**
	 * Lists each qualifying test with its answered-row count and its errors, computed as COUNT(*)
	 * minus SUM(IsCorrect): 12 rows with 9 correct give 3. The condition goes before the child
	 * filter and must start with " AND"; null adds no filter. A null db falls back to a new
	 * readable handle.
	 */
	private List<UserTest> loadUserTestsStat(SQLiteDatabase db, String condition, int appId, String currentChildId)
	{
		String sql = "SELECT " +
				"T." + userTestColTestID + ", T." + userTestColDateStarted + ", COUNT(*), SUM(" + testQuestionColIsCorrect + ")" +
				" FROM " + testQuestionTable + " Q  INNER JOIN " + userTestTable + " T ON Q." + testQuestionColTestId + " = T." + userTestColTestID +
				" WHERE T." + userTestColCategoryID + " IS NOT NULL AND T." + userTestColDuration + " > 0" +
				(condition != null ? condition : "") +
				" AND T." + userTestColTestID + " IN " +
				"(" +
				"SELECT " + dataSyncParentColTestId +
				" FROM " + dataSyncParentTable +
				" WHERE " +
				dataSyncParentColAppId + "=? AND " +
				dataSyncParentColParentChildId + "=?" +
				")" +
				" GROUP BY T." + userTestColTestID;

		if (db == null)
		{
			db = dbhelper.getReadableDatabase();
		}
		Cursor cursor = db.rawQuery(sql, new String[]{appId + "", currentChildId});
		cursor.moveToFirst();
		List<UserTest> stats = new ArrayList<>();
		while (!cursor.isAfterLast())
		{
			UserTest userTest = new UserTest();
			userTest.setTestId(cursor.getInt(0));
			userTest.setDateStarted(cursor.getLong(1));
			userTest.setQuestionCount(cursor.getInt(2));
			userTest.setErrorCount(cursor.getInt(2) - cursor.getInt(3));
			stats.add(userTest);
			cursor.moveToNext();
		}
		cursor.close();
		return stats;
	}

	/**
	 * Returns a StatTest holding only the QuestionSetCode of the newest qualifying answered
	 * question by DateStarted. Because of LIMIT 1 the loop runs at most once, and with no match
	 * setCode is never called.
	 */
	public StatTest loadLast(int appId, String currentChildId)
	{
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		StatTest st = new StatTest();
		String selectSql = "SELECT QuestionSetCode" +
				" FROM " + testQuestionTable + " Q " +
				" INNER JOIN " + userTestTable + " T ON" +
				" Q." + testQuestionColTestId + "= T." + userTestColTestID +
				" WHERE T.CategoryID IS NOT NULL  AND T.Duration > 0" +
				" AND T." + userTestColTestID + " IN " +
				"(" +
				"SELECT " + dataSyncParentColTestId +
				" FROM " + dataSyncParentTable +
				" WHERE " +
				dataSyncParentColAppId + "=? AND " +
				dataSyncParentColParentChildId + "=?" +
				")" +
				" ORDER BY " + userTestColDateStarted + " DESC" +
				" LIMIT 1;";
		Cursor cursor = db.rawQuery(selectSql, new String[]{appId + "", currentChildId});
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			st.setCode(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return st;
	}
}
