/*
 * Shows the answered questions of one test, loaded through UserTestQuestionDAO by test id, with
 * the app's shared menu reused through a temporary BaseActivityPC.
 */
package com.zalladex.parentconnect.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;

public class ResultsDetailActivityPC extends ResultsDetailActivity {

    @Override
    protected void loadData(int testId) {
        // The list is replaced with every question recorded for the given test id.
        list = new UserTestQuestionDAO().loadAll(testId);
    }

    /*
    Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        BaseActivityPC ba = new BaseActivityPC();
        ba.myOnCreateOptionsMenu(menu, this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseActivityPC ba = new BaseActivityPC();
        ba.myOnOptionsItemSelected(item, this);

        return true;
    }


}
