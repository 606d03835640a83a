/*
 * Builds a tabbed statistics screen whose set of tabs is decided once in onCreate. There are four
 * fixed tabs, plus a test-plan tab only when the stat manager returns a non-null plan list. Every
 * tab uses the stats_page layout: the pager adapter maps a position to the tab's string id and
 * fills the page's ContStats container by appending TextViews through addText. Apart from the
 * cached plans, figures are loaded from getStatManager each time a page is built, and dates use
 * the device's original locale.
 */
package com.zalladex.grammarlib.activity.stats;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.AbstractPagerAdapter;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.UserTest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Statistics in tabs: summary, question sets, recent activity, single tests and, where the app has
 * any, test plans. The figures come from getStatManager().
 */
public abstract class StatsTabsContainerActivity extends BaseActivity {
    protected String parentChildId;
    protected int appId;
    /**
     * Holds string resource ids in tab order; each id is both the tab's title and the key that
     * buildPage dispatches on.
     */
    private final List<Integer> tabs = new ArrayList<>();
    /**
     * When this is null, no plan tab is added, so buildTestPlans never iterates a null list.
     */
    private List<TestPlan> testPlans;
    /**
     * This is set in onCreate before the pager is attached, because the page builders format dates
     * with it.
     */
    private DateFormat dateFormat;

    public abstract AbstractStatManager getStatManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.activity_stats_tabs);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale());
        tabs.add(R.string.t_stats_summary);
        tabs.add(R.string.t_stats_question_sets);
        tabs.add(R.string.t_stats_recent);
        tabs.add(R.string.t_stats_tests);
        testPlans = getStatManager().loadTestPlans();
        // An empty, non-null list still adds the tab, which then shows no rows.
        if (testPlans != null) tabs.add(R.string.t_stats_test_plans);
        int[] pages = new int[tabs.size()];
        // Every page uses the same layout; only buildPage makes the tabs differ.
        java.util.Arrays.fill(pages, R.layout.stats_page);
        ViewPager pager = findViewById(R.id.ViewPagerStats);
        pager.setAdapter(new StatsPagerAdapter(pages));
        ((TabLayout) findViewById(R.id.TabLayoutStats)).setupWithViewPager(pager);
    }

    private class StatsPagerAdapter extends AbstractPagerAdapter {
        StatsPagerAdapter(int[] pages) {
            super(StatsTabsContainerActivity.this, pages);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the string of the id stored at that position.
            return getString(tabs.get(position));
        }

        @Override
        protected void buildPage(ViewGroup container, int position) {
            LinearLayout cont = container.findViewById(R.id.ContStats);
            // Every id other than the four fixed ones falls through to the plan tab, which exists
            // only when testPlans is non-null.
            int tab = tabs.get(position);
            if (tab == R.string.t_stats_summary) buildSummary(cont);
            else if (tab == R.string.t_stats_question_sets) buildQuestionSets(cont);
            else if (tab == R.string.t_stats_recent) buildRecent(cont);
            else if (tab == R.string.t_stats_tests) buildTests(cont);
            else buildTestPlans(cont);
        }
    }

    private void buildSummary(LinearLayout cont) {
        AbstractStatManager man = getStatManager();
        Stat stat = man.loadSummary();
        addTotals(cont, stat);
        // The count shown here is the size of the list of question sets without user tests.
        addText(cont, getString(R.string.t_stats_sets_practised, man.loadQuestionSetsWithoutUserTests().size()), false);
        for (StatTest st : stat.getTestStats()) {
            // A stat with no question-set group gets "-" as its heading.
            addText(cont, st.getQuestionSetGroup() != null ? st.getQuestionSetGroup().getName() : "-", true);
            addText(cont, figures(st), false);
        }
    }

    private void buildQuestionSets(LinearLayout cont) {
        final AbstractStatManager man = getStatManager();
        for (final StatTest st : man.loadQuestionSetStats().getTestStats()) {
            TextView title = addText(cont, setName(st), true);
            // Tapping a set's title opens a dialog with its answer and error totals across every
            // test.
            title.setOnClickListener(v -> showQuestionSet(man, st));
            addText(cont, figures(st), false);
            addUserTests(cont, st.getUserTests());
        }
    }

    private void buildRecent(LinearLayout cont) {
        AbstractStatManager man = getStatManager();
        addText(cont, getString(R.string.t_stats_last_question_set), true);
        List<StatTest> last = man.loadLastQuestionSet();
        // A null or empty result shows the no-results text under the heading.
        if (last == null || last.isEmpty()) addText(cont, getString(R.string.t_no_results), false);
        else for (StatTest st : last) addText(cont, setName(st) + "\n" + figures(st), false);
        addText(cont, getString(R.string.t_stats_last_week), true);
        for (StatTest st : man.loadLastWeekActivity()) {
            addText(cont, figures(st), false);
            addUserTests(cont, st.getUserTests());
        }
    }

    private void buildTests(LinearLayout cont) {
        Stat stat = getStatManager().loadStatsWithTests();
        addTotals(cont, stat);
        for (StatTest t : stat.getTests()) {
            // Each test row shows the start time, the duration in "MS" format, and then the
            // question and error counts.
            addText(cont, dateFormat.format(new Date(t.getDateStarted())) + "  "
                    + Helper.getTimeDurationAsString(t.getDuration(), "MS") + "\n"
                    + getString(R.string.t_stats_answers_errors, t.getQuestionCount(), t.getErrors()), false);
        }
    }

    private void buildTestPlans(LinearLayout cont) {
        for (TestPlan p : testPlans) {
            // Shows each plan's done and total test counts, for example 3 of 10 as "3/10".
            addText(cont, p.getName() + ": " + p.getTestsDone() + "/" + p.getTestCount(), false);
        }
    }

    /** The figures of one question set, answers counted in every test. */
    private void showQuestionSet(AbstractStatManager man, StatTest st) {
        // Loaded again on every tap, so the dialog reflects the stored data at that moment.
        Stat qs = man.loadStatsForQuestionSet(st.getCode());
        new AlertDialog.Builder(this)
                .setTitle(setName(st))
                .setMessage(getString(R.string.t_stats_answers_errors, qs.getTotalQuestionCount(), qs.getTotalQuestionErrors()))
                .setPositiveButton(R.string.b_ok, null)
                .show();
    }

    private void addTotals(LinearLayout cont, Stat stat) {
        // Passes four figures in this order: test count, total questions, total errors and unique
        // questions.
        addText(cont, getString(R.string.t_stats_totals, stat.getTestCount(), stat.getTotalQuestionCount(),
                stat.getTotalQuestionErrors(), stat.getTotalUniqueQuestionCount()), false);
    }

    private void addUserTests(LinearLayout cont, List<UserTest> tests) {
        // A null list adds no rows.
        if (tests == null) return;
        for (UserTest t : tests) {
            addText(cont, "  " + dateFormat.format(new Date(t.getDateStarted())) + "  "
                    + getString(R.string.t_stats_answers_errors, t.getQuestionCount(), t.getErrorCount()), false);
        }
    }

    private String setName(StatTest st) {
        // Falls back to the numeric code when the set or its name is null; for example, code 42
        // shows as "42".
        return st.getQuestionSet() != null && st.getQuestionSet().getName() != null ? st.getQuestionSet().getName() : String.valueOf(st.getCode());
    }

    private String figures(StatTest st) {
        // Passes test count, questions, errors and unique questions, in that order.
        return getString(R.string.t_stats_figures, st.getCount(), st.getQuestionCount(), st.getErrors(), st.getUniqueQuestionCount());
    }

    private TextView addText(LinearLayout cont, String text, boolean title) {
        // Inflated without attaching so the text and font are set before the view is added; the
        // title flag chooses both the layout and the bold face.
        TextView tv = (TextView) getLayoutInflater().inflate(title ? R.layout.stats_title : R.layout.stats_text, cont, false);
        tv.setTypeface(title ? AppLib.typefaceBold : AppLib.typefaceNormal);
        tv.setText(text);
        cont.addView(tv);
        return tv;
    }
}
