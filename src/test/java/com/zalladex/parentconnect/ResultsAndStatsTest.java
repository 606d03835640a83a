/*
 * Checks the results list, the question detail and the statistics screens for one child and app 1.
 * store writes the tests straight into the tables, as the data sync does. In testJson each answer
 * flag adds one question and marks it right or wrong, so the figures asserted below trace back to
 * the store calls.
 */
package com.zalladex.parentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.parentconnect.activity.ResultsActivityPC;
import com.zalladex.parentconnect.activity.ResultsDetailActivityPC;
import com.zalladex.parentconnect.activity.StatsActivityPC;
import com.zalladex.parentconnect.config.AppStatManager;
import com.zalladex.parentconnect.model.DataSyncPC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ResultsAndStatsTest extends AppTestBase {
    private static final String CHILD = "child-1";
    /**
     * One day is 86,400,000 milliseconds. The long literal keeps products such as 10 * DAY in long
     * arithmetic beside currentTimeMillis.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Stores a synced test of app 1 for the child, as the data sync does. */
    private UserTest store(String json) {
        // Parses the JSON and saves the test with its questions. It then writes a DataSyncPC row
        // linking the test id to CHILD and app 1, with a hash built from that id.
        UserTest test = new Gson().fromJson(json, UserTest.class);
        test.persistWithQuestions();
        new DataSyncPC(CHILD, 1, "hash" + test.getTestId(), test.getTestId()).persist();
        return test;
    }

    private String texts(View v) {
        // Same flattening as in the other tests, except each TextView ends with a newline, so a
        // row reads as lines.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private Intent forChild(Class<?> screen) {
        // The child screens take the child and app from these two extras.
        return new Intent(context, screen).putExtra("child_id", CHILD).putExtra("app_id", 1);
    }

    @Test
    public void resultsListTheTestsNewestFirstAndTheDetailShowsEveryQuestion() {
        long now = System.currentTimeMillis();
        store(testJson("EN_ARTICLES", now - DAY, true, false, true));
        UserTest newest = store(testJson("EN_PLURALS", now, false, true));
        ResultsActivityPC results = Robolectric.buildActivity(ResultsActivityPC.class, forChild(ResultsActivityPC.class)).setup().get();
        ListView list = results.findViewById(R.id.ListViewResults);
        assertEquals(2, list.getAdapter().getCount());
        String first = texts(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.startsWith("EN_PLURALS\n"));
        assertTrue(first.contains("1 of 2 correct"));

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(newest.getTestId(), detail.getIntExtra(Constants.BUNDLE_TEST_ID, -1));
        ResultsDetailActivityPC questions = Robolectric.buildActivity(ResultsDetailActivityPC.class, detail).setup().get();
        ListView rows = questions.findViewById(R.id.ListViewResultsDetail);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // Empty TextViews add blank lines, so runs of newlines are collapsed and a leading one is
        // dropped before comparing.
        assertEquals("Q1 of EN_PLURALS\na0\nc0\n0:04\n", texts(row).replaceAll("\n+", "\n").replaceFirst("^\n", ""));
        ImageView mark = row.findViewById(R.id.ImageViewAnswer);
        assertEquals(R.drawable.no, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMathRowRecycledBeforeItsPageLoadedShowsItsNewQuestion() {
        UserTest test = store(testJson("MA_ADD", System.currentTimeMillis(), true, false));
        AppLib.setAppPC(EnumApps.MATH);
        try {
            Intent detail = new Intent(context, ResultsDetailActivityPC.class).putExtra(Constants.BUNDLE_TEST_ID, test.getTestId());
            ListView rows = Robolectric.buildActivity(ResultsDetailActivityPC.class, detail).setup().get().findViewById(R.id.ListViewResultsDetail);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View row = rows.getChildAt(0);
            rows.getAdapter().getView(1, row, rows);
            WebView page = row.findViewById(R.id.WebViewQuestion);
            shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/html/math.html");
            assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("Q2 of MA_ADD"));
        } finally {
            // The app choice is static, so it is cleared even when an assertion fails.
            AppLib.setAppPC(null);
        }
    }

    private String tab(ViewPager pager, int position) {
        // instantiateItem builds a tab's page directly, so each tab can be read without swiping to
        // it.
        return texts((View) pager.getAdapter().instantiateItem(pager, position));
    }

    @Test
    public void statisticsTabsShowTheFiguresOfTheStoredTests() {
        long now = System.currentTimeMillis();
        store(testJson("EN_ARTICLES", now - 2 * DAY, true, true, false));
        store(testJson("EN_ARTICLES", now - 10 * DAY, true, false));
        store(testJson("EN_PLURALS", now - DAY, true, true));
        store(testJson("EN_ARTICLES", now - DAY, true, true, true, true, true).replace("\"duration\":60000,", "\"duration\":0,"));
        StatsActivityPC stats = Robolectric.buildActivity(StatsActivityPC.class, forChild(StatsActivityPC.class)).setup().get();
        ViewPager pager = stats.findViewById(R.id.ViewPagerStats);
        assertEquals(4, pager.getAdapter().getCount());

        String summary = tab(pager, 0);
        assertTrue(summary, summary.contains("Tests: 3\nAnswers: 7\nErrors: 2\nDifferent questions: 3"));
        assertTrue(summary.contains("Question sets practised: 2"));
        assertTrue(summary.contains("Tenses\nTests: 3, answers: 7, errors: 2, different questions: 3"));

        String sets = tab(pager, 1);
        assertTrue(sets, sets.contains("Articles\nTests: 2, answers: 5, errors: 2, different questions: 3"));
        assertTrue(sets.contains("Plurals\nTests: 1, answers: 2, errors: 0, different questions: 2"));

        String recent = tab(pager, 2);
        assertTrue(recent, recent.contains("Plurals\nTests: 1, answers: 2, errors: 0"));
        assertTrue(recent.contains("Last 7 days\nTests: 2, answers: 5, errors: 1"));
        assertTrue(tab(pager, 3).contains("Tests: 3\nAnswers: 7"));

        // Tapping the Articles row opens a dialog with its answer and error figures.
        ViewGroup setsPage = (ViewGroup) pager.getAdapter().instantiateItem(pager, 1);
        ViewGroup rows = setsPage.findViewById(R.id.ContStats);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Articles".equals(((TextView) rows.getChildAt(i)).getText().toString())) rows.getChildAt(i).performClick();
        }
        AlertDialog figures = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Answers: 5, errors: 2", ((TextView) figures.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void questionSetCodesWithQuotesAndTheLastWeekWindowAreHandled() {
        long now = System.currentTimeMillis();
        store(testJson("EN_O'CLOCK", now, true, false));
        store(testJson("EN_OLD", now - 8 * DAY, true));
        AppStatManager man = new AppStatManager(1, CHILD);
        List<StatTest> sets = man.loadQuestionSetStats().getTestStats();
        assertEquals(2, sets.size());
        assertEquals("EN_O'CLOCK", sets.get(0).getCode());
        assertEquals(1, sets.get(0).getUserTests().size());
        assertEquals(2, man.loadLastQuestionSet().get(0).getQuestionCount());
        StatTest week = man.loadLastWeekActivity().get(0);
        assertEquals(1, week.getCount());
        assertEquals(1, week.getErrors());
        assertNull(man.loadTestPlans());
    }
}
