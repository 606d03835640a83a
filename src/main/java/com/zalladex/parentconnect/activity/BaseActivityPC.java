/*
 * Base for this app's screens, building the shared options menu and handling its items. The menu
 * logic lives in public methods that take the target activity. That lets activities extending
 * other library base classes reuse it by calling these methods on a throwaway instance, with the
 * menu and click state belonging to the passed activity. It also tracks whether the activity is
 * paused.
 */
package com.zalladex.parentconnect.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.parentconnect.R;

public class BaseActivityPC extends BaseActivity {

    /**
     * Set to true in onPause and back to false in onResume.
     */
    protected boolean isActivityPaused = false;

    long mLastClickTime = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        myOnCreateOptionsMenu(menu,this);
        return true;
    }

    public void myOnCreateOptionsMenu(Menu menu, BaseActivity activity) {
        activity.setMenu(menu);
        activity.setLanguageChange();
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        inflater.inflate(R.menu.overflow, menu);
        // Both menus are inflated first, and only then is the license purchase item hidden.
        menu.findItem(R.id.action_buy_license_pc).setVisible(false);
        activity.refreshMenuItems();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        myOnOptionsItemSelected(item,this);
        return true;
    }

    /**
     * A click within 500 ms of the last accepted one on the same activity is ignored and returns
     * false. For example, clicks at 10,000 ms and 10,300 ms run only the first, while one at
     * 10,600 ms runs. Any other click returns true, even for an unknown item id.
     */
    public boolean myOnOptionsItemSelected(MenuItem item, BaseActivity activity) {
        // Prevent double click on a menu item
        if (SystemClock.elapsedRealtime() - activity.mLastClickTime < 500) {
            return false;
        }
        activity.mLastClickTime = SystemClock.elapsedRealtime();

        int id = item.getItemId();

        if (id == android.R.id.home) {
            activity.finishWithAnim();
        }else if(id == R.id.action_about_app) {
            activity.openAppInfoDialog();
        } else if (id == R.id.action_report_bug) {
            activity.showReportBugDialog(0, 0, null);
        } else if (id == R.id.action_rate_app) {
            // The user's choice to rate is recorded before the store is opened.
            activity.getPrefManager().setRateUs(Constants.RATE_US_YES);
            AppStoreManager.openAppStore(activity, activity.getPackageName());
        }else if(id == R.id.action_settings) {
            Intent i = new Intent(activity, PreferencesActivityPC.class);
            // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivityWithAnim(i);
            return true;
        }else if(id == R.id.action_share) {
            activity.showShareDialog();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityPaused = false;
    }

}
