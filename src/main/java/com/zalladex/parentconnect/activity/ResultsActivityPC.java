/*
 * Lists one child's tests in one app. The child id and app id come from intent extras, the list is
 * loaded through AppStatsDAO, and tapping a test opens the detail screen. Since this class extends
 * the library results activity, the shared menu comes from BaseActivityPC, called on a temporary
 * instance.
 */
package com.zalladex.parentconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalladex.grammarlib.activity.results.ResultsActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.db.AppStatsDAO;

public class ResultsActivityPC extends ResultsActivity {

    String parentChildId;
    int appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate so the fields are set when base creation runs.
        // Without extras the child id stays null and the app id 0.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            parentChildId = bundle.getString(ConstantsPC.BUNDLE_CHILD_ID);
            appId = bundle.getInt(ConstantsPC.BUNDLE_APP_ID);
        }

        // Must be set before super.onCreate, like the extras above.
        hideActionButtons = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData() {
        list = new AppStatsDAO().loadTests(appId, parentChildId);
    }

    @Override
    protected void startDetailActivity(UserTest userTest) {
        Intent intent = new Intent(getBaseContext(), ResultsDetailActivityPC.class);
        // Only the test id is passed, and the detail screen loads that test's questions by it.
        intent.putExtra(Constants.BUNDLE_TEST_ID, userTest.getTestId());
        startActivityWithAnim(intent);
    }

    /*
      Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This instance is never started. Only its menu method is used, and it acts on this
        // activity.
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
