/*
 * Statistics tabs for one child in one app. The child id and app id are read from intent extras
 * before base creation, and a stat manager built from them is handed to the library container. The
 * menu is reused from BaseActivityPC.
 */
package com.zalladex.parentconnect.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.parentconnect.config.AppStatManager;
import com.zalladex.parentconnect.config.ConstantsPC;

public class StatsActivityPC extends StatsTabsContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // These assign fields inherited from the container. Without extras they keep their
            // earlier values.
            parentChildId = bundle.getString(ConstantsPC.BUNDLE_CHILD_ID);
            appId = bundle.getInt(ConstantsPC.BUNDLE_APP_ID);
        }

        hideActionButtons = true;

        super.onCreate(savedInstanceState);
    }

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

    @Override
    public AbstractStatManager getStatManager() {
        // Each call returns a new manager built from the current app id and child id.
        return new AppStatManager(appId, parentChildId);
    }

}
