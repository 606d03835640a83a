/*
 * Shows the parent's children as a list, or a three-page intro pager when there are none, and
 * keeps that list in step with two kinds of server sync. onCreate sets the data-sync listener,
 * builds the views and starts a background task that records the launch and starts a profile sync.
 * A profile sync that succeeds reloads the children from the database, rebuilds the list and then
 * starts a data sync, whose listener reloads the list again. Each row opens the child's detail or
 * edit screen, or starts a manual sync that spins its icon. Adding a child comes back through
 * onActivityResult, which may open the invite-key dialog.
 */
package com.zalladex.parentconnect.activity.child;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.common.AbstractPagerAdapter;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.net.AbstractServerInfoManager;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.BaseActivityPC;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.config.PrefManagerPC;
import com.zalladex.parentconnect.db.ChildDAO;
import com.zalladex.parentconnect.db.DBUpgradeData;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.net.DataSyncManagerPC;
import com.zalladex.parentconnect.net.ServerInfoManagerPC;
import com.zalladex.parentconnect.net.UpdateManagerPC;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ChildListActivity extends BaseActivityPC implements View.OnClickListener {
    private static final String TAG_FRAGMENT_DATA_SYNC = "tag_fragment_data_sync";
    /**
     * Marks the result of the child-adding screen started by the floating button, so
     * onActivityResult can tell it apart.
     */
    private static final int REQUEST_CODE_CHILD_ADDING = 1;
    /**
     * Time of the last accepted button click, on the elapsedRealtime clock; it starts at 0.
     */
    private long mLastClickTime = 0;

    ViewPager frwPager;
    ScrollView scrollView;
    RelativeLayout contItems;
    /**
     * Set only by loadData and null until the first load; buildChildList treats null like an empty
     * list.
     */
    List<Child> childs;
    /**
     * Row views, reallocated on every rebuild to match the current number of children.
     */
    private RelativeLayout[] viewItem;
    private LayoutInflater layoutInflater;
    private FloatingActionButton fabKid;

    /**
     * True while a row's sync icon is spinning; it holds back list rebuilds that would remove the
     * spinning view.
     */
    private boolean aniSyncRunning = false;
    /**
     * The setting as of the last onResume (or creation). onResume compares it with the current
     * setting to see whether profile sync was switched on since then.
     */
    private boolean prevCloudProfilSyncSettings = PrefManagerPC.getInstance().isPCChildProfileSyncEnabled();
    /**
     * Shared sync manager: its listener is set in onCreate and it is destroyed in onDestroy.
     */
    private DataSyncManagerPC dataSyncMan = DataSyncManagerPC.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_child_list);
        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        // Each completed data sync reloads children from the database; if an icon is spinning, the
        // rebuild waits until the animation ends.
        dataSyncMan.setOnDataSynchronizedListener(new DataSyncManagerPC.OnDataSynchronizedListener() {
            @Override
            public void onDataReceived() {
                loadData();
                if(!aniSyncRunning) { //reload childlist on complete
                    buildChildList();
                }
            }
        });
        buildView();
        buildViewPager();
        // The launch count is read here, before the background task increments it, so it is 0 only
        // on the very first launch.
        if (getPrefManager().getLaunchedCount() < 1) {
            appLaunchedFirstTime();
        }
        // Runs appLaunched and sound preloading off the main thread.
        new BackgroundTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the adding screen returned OK with a child that has a non-empty
        // parent-child id; any other result is ignored.
        if (requestCode == REQUEST_CODE_CHILD_ADDING && resultCode == RESULT_OK) {
            Child child = (Child) data.getSerializableExtra(ConstantsPC.BUNDLE_CHILD_OBJ);
            if (child != null && child.getParentChildId().length() > 0) {
                openGenerateInviteHashDialog(child);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the setting was off at the last resume and is on now, so a profile sync starts
        // and reloads the list itself once it finishes; in every other case the list is reloaded
        // directly.
        if (!prevCloudProfilSyncSettings && PrefManagerPC.getInstance().isPCChildProfileSyncEnabled()) {
            startProfileSync();//start profil sync -> after finished -> datasync and reload data
        } else {
            loadData();
            buildChildList();
        }
        // Stored so the next onResume can detect a switch from off to on.
        prevCloudProfilSyncSettings = PrefManagerPC.getInstance().isPCChildProfileSyncEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void buildView() {
        fabKid = findViewById(R.id.FabKid);
        fabKid.setOnClickListener(this);
        contItems = findViewById(R.id.ContItems);
        scrollView = findViewById(R.id.ScrollView);
    }

    private void buildViewPager() {
        frwPager = findViewById(R.id.ViewPager);
        TabLayout tabLayout = findViewById(R.id.TabLayout);
        tabLayout.setupWithViewPager(frwPager, true);
        AbstractPagerAdapter pagerAdapter = new FRWPagerAdapterPC(this);
        frwPager.setAdapter(pagerAdapter);
    }

    private void buildChildList() {
        // Old rows are cleared first, so a rebuild never shows duplicates.
        contItems.removeAllViews();
        // With no children the intro pager replaces the list.
        if (childs != null && childs.size() >= 1) {
            frwPager.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            viewItem = new RelativeLayout[childs.size()];

            // 0 means no previous row, so the first row gets no BELOW rule.
            int prevItemId = 0;
            for (int i = 0; i < childs.size(); i++) {
                RelativeLayout contItem = buildChildListItem(childs.get(i), prevItemId, i);
                contItems.addView(contItem);
                prevItemId = contItem.getId();
            }
        } else {
            frwPager.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    private RelativeLayout buildChildListItem(final Child child, int prevId, int index) {
        viewItem[index] = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_child_list_item, null);
        // Ids are index + 1, so they are always positive; the prevId > 0 test below relies on
        // this.
        viewItem[index].setId(index + 1);

        RelativeLayout.LayoutParams contItemLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout contItem = viewItem[index].findViewById(R.id.ContItem);
        // The child is kept as the view tag so launchChildDetail can read it from whichever view
        // was tapped.
        contItem.setTag(child);
        contItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchChildDetail(v);
            }
        });

        TextView navigLaunchDetail = viewItem[index].findViewById(R.id.TextViewNavigLaunchDetail);
        navigLaunchDetail.setTypeface(AppLib.typefaceBold);
        navigLaunchDetail.setTag(child);
        navigLaunchDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchChildDetail(v);
            }
        });

        TextView tViewNavigEdit = viewItem[index].findViewById(R.id.TextViewNavigEdit);
        tViewNavigEdit.setTypeface(AppLib.typefaceBold);
        tViewNavigEdit.setTag(child);
        // Edit opens ChildActivity with this child attached, while the floating button opens it
        // without one and waits for a result.
        tViewNavigEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Child child = (Child) v.getTag();
                Intent intent = new Intent(ChildListActivity.this, ChildActivity.class);
                intent.putExtra(ConstantsPC.BUNDLE_CHILD_OBJ, child);
                startActivityWithAnim(intent);
            }
        });

        contItemLp.setMargins(0, 10, 0, 10);
        // Rows sit inside a RelativeLayout, so each must be placed below the one before it; with
        // three children the ids are 1, 2 and 3, and row 3 goes below id 2.
        if (prevId > 0) {
            contItemLp.addRule(RelativeLayout.BELOW, prevId);
        }
        viewItem[index].setLayoutParams(contItemLp);


        if (child.getThumbnail() != null) {
            ImageView imgProfile = viewItem[index].findViewById(R.id.ImgProfilePicture);
            ChildActivity.setThumbnail(imgProfile, child.getThumbnail());
        }
        TextView tChildName = viewItem[index].findViewById(R.id.TextChildName);
        tChildName.setTypeface(AppLib.typefaceNormal);
        tChildName.setText(child.getName());

        //// sync status viewItem
        final ImageView iSyncStatus = viewItem[index].findViewById(R.id.ImgSyncStatus);
        TextView tSyncStatus = viewItem[index].findViewById(R.id.TextSyncStatus);
        RelativeLayout contSync = viewItem[index].findViewById(R.id.ContSync);
        // A manual sync runs a profile sync and a data sync, and passes this row's icon so it
        // spins.
        contSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileSync();
                startDataSync(false, iSyncStatus);
            }
        });

        long dateLastSync = 0;
        int iconId = 0;
        int colorId = 0;
        String msg = "";
        // Connected with a sync time shows that date, connected without one (0) shows a plain
        // label, and any other status shows the warning icon and colour.
        if (child.getSyncStatus() == Child.SYNC_STATUS_CONNECTED) {
            dateLastSync = child.getDateLastSync();

            iconId = R.drawable.ic_sync_black_24dp;
            colorId = R.color.text_highlight;
            if (dateLastSync > 0) {
                Date date = new Date(child.getDateLastSync());
                // Short date and time in the device's original locale, not the app language.
                DateFormat dfm = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale());
                msg = getString(R.string.t_last_sync) + "\n" +  dfm.format(date);
            } else {
                msg = getString(R.string.t_connected);
            }

        } else {
            iconId = R.drawable.ic_sync_problem_black_24dp;
            colorId = R.color.text_very_important;
            msg = getString(R.string.t_disconnected);
        }
        tSyncStatus.setText(msg);
        tSyncStatus.setTextColor(Helper.getColor(this,colorId));
        iSyncStatus.setImageResource(iconId);
        // The same colour tints the icon, so icon and text always match.
        iSyncStatus.setColorFilter(Helper.getColor(this, colorId), PorterDuff.Mode.SRC_ATOP);
        return viewItem[index];
    }

    private void launchChildDetail(View v) {
        Child child = (Child) v.getTag();
        Intent intent = new Intent(this, ChildAppActivity.class);
        intent.putExtra(ConstantsPC.BUNDLE_CHILD_OBJ, child);
        startActivityWithAnim(intent);

    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Floating button: opens the child-adding screen for a result.
        if (v.getId() == R.id.FabKid) {// open child adding screen
            Intent intent = new Intent(this, ChildActivity.class);
            startActivityForResultWithAnim(intent, REQUEST_CODE_CHILD_ADDING);
        }
    }

    /**
     * Runs on the background thread: it records the launch, upgrades stored data, runs the update
     * manager and starts both syncs.
     */
    private void appLaunched() {
        getPrefManager().setAppLastLaunchDateTime();
        getPrefManager().addLaunchedCount();

        new DBUpgradeData().executeDataUpgrade();
        new UpdateManagerPC(this).runUpdate();

        startProfileSync();//start profil sync -> after finished -> datasync and reload data
        // Only this start-up sync is forced; manual and follow-up syncs pass false.
        startDataSync(true, null);
    }


    public synchronized void startProfileSync() {
        ServerInfoManagerPC man = new ServerInfoManagerPC(this);
        man.setOnServerInfoReceivedListener(new AbstractServerInfoManager.OnServerInfoReceivedListener() {
            @Override
            public void onReceived() {
                // Results that arrive while the activity is paused are dropped; onResume reloads
                // from the database then.
                if (!isActivityPaused) {
                    loadData();
                    buildChildList();
                    startDataSync(false, null);
                }
            }

            @Override
            public void onError() {

            }
        });
        man.synchronize();
    }

    /**
     * Starts a data sync; when an icon is given, it first spins that icon and defers list rebuilds
     * until the spin ends.
     */
    private synchronized void startDataSync(boolean forceSync, ImageView icon) {
        if (icon != null) {
            aniSyncRunning = true;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            // A repeat count of 2 plays the rotation three times.
            animation.setRepeatCount(2);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared before the rebuild, so later sync callbacks can rebuild
                    // again.
                    aniSyncRunning = false;
                    buildChildList();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            icon.startAnimation(animation);
        }
        // The sync starts whether or not an icon was given.
        dataSyncMan.sync4ParentConnect(forceSync);
    }

    private void appLaunchedFirstTime() {
        showLanguageSelectionDialog();
    }


    @Override
    protected void showLanguageSelectionDialog() {
        LangManager langMan = LangManager.getInstance();
        final String defaultLanguage = LangManager.getOriginalLocale().getLanguage();
        // The picker appears only when the app declares supported languages, the device language
        // is not one of them and no app language has been chosen.
        if (AppLib.APP_ID.getSupportedLanguages() != null && !langMan.isLanguageSupported(defaultLanguage) && !PrefManager.getInstance().isSetAppLanguage()) {
            super.showLanguageSelectionDialog();
        }
    }

    private void loadData() {
        ChildDAO dao = new ChildDAO();
        // Only replaces the data; callers must call buildChildList to show it.
        childs = dao.loadAll();
    }

    private class BackgroundTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            appLaunched();
            SoundPoolPlayer.getInstance().preLoadAll();
            return null;
        }
    }

    private void openGenerateInviteHashDialog(Child child) {
        Bundle args = new Bundle();
        // The dialog reads the child back from its arguments under this same key.
        args.putSerializable(ConstantsPC.BUNDLE_CHILD_OBJ, child);
        ParentInviteHashDialog dialog = new ParentInviteHashDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), ConstantsPC.TAG_FRAGMENT_DIALOG_PARENT_INVITE_HASH);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared sync manager is released after the base class has finished.
        dataSyncMan.destroy();
    }
}
