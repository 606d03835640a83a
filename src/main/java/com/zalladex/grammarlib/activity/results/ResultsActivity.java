/*
 * Subclasses supply the finished tests through loadData and decide what a tap opens through
 * startDetailActivity. onCreate sets up the action bar and fills list, then shows it through an
 * inner adapter. Each results_item row shows the test's name, its start time and duration, its
 * score and a grade image; when the list is empty, TextNoResults is shown instead.
 */
package com.zalladex.grammarlib.activity.results;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.UserTest;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The list of finished tests; a tapped test opens its detail.
 */
public abstract class ResultsActivity extends BaseActivity {
    protected List<UserTest> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the screen's localized title and enables the action bar title before the layout is
        // set.
        init();
        setContentView(R.layout.activity_results);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        // This must run before the adapter is created, because ResultsAdapter hands list to
        // ArrayAdapter in its constructor.
        loadData();
        ListView listView = findViewById(R.id.ListViewResults);
        listView.setEmptyView(findViewById(R.id.TextNoResults));
        listView.setAdapter(new ResultsAdapter());
        // position indexes list directly, the same list the adapter shows.
        listView.setOnItemClickListener((parent, view, position, id) -> startDetailActivity(list.get(position)));
    }

    /** Fills list. */
    protected abstract void loadData();

    protected abstract void startDetailActivity(UserTest userTest);

    private class ResultsAdapter extends ArrayAdapter<UserTest> {
        ResultsAdapter() {
            super(ResultsActivity.this, R.layout.results_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their texts and image are overwritten.
            View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.results_item, parent, false);
            UserTest t = getItem(position);
            ((TextView) v.findViewById(R.id.TextViewName)).setText(t.getTestName());
            // Dates use the device's original locale, not the app's chosen language. The score
            // below is questions minus errors out of questions, so 10 questions with 3 errors
            // gives 7 of 10.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale());
            ((TextView) v.findViewById(R.id.TextViewDate)).setText(df.format(new Date(t.getDateStarted()))
                    + "  " + Helper.getTimeDurationAsString(t.getDuration(), "MS"));
            ((TextView) v.findViewById(R.id.TextViewScore)).setText(String.format(getString(R.string.t_score),
                    t.getQuestionCount() - t.getErrorCount(), t.getQuestionCount()));
            ((ImageView) v.findViewById(R.id.ImageViewGrade)).setImageResource(GradeManager.getGradingSystem()
                    .getGrade(t.getErrorCount(), t.getQuestionCount()).getImgResource(0));
            return v;
        }
    }
}
