/*
 * Reads the test id from the starting intent and lets the subclass load that test's questions into
 * list. The questions are then shown with ResultsDetailAdapter in results_detail_item rows.
 */
package com.zalladex.grammarlib.activity.results;

import android.os.Bundle;
import android.widget.ListView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.List;

/**
 * Every question of one test, chosen by the extra Constants.BUNDLE_TEST_ID.
 */
public abstract class ResultsDetailActivity extends BaseActivity {
    protected List<UserTestQuestion> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.activity_results_detail);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        // When the extra is missing, the test id is 0.
        loadData(getIntent().getIntExtra(Constants.BUNDLE_TEST_ID, 0));
        ListView listView = findViewById(R.id.ListViewResultsDetail);
        // list must already be filled by loadData, since the adapter is built from it here.
        listView.setAdapter(new ResultsDetailAdapter(this, R.layout.results_detail_item, list));
    }

    /** Fills list with the test's questions. */
    protected abstract void loadData(int testId);
}
