/*
 * Shows one child's linked apps, each with its test count, average grade image and last test time.
 * From here the parent can open results or stats for an app, remove an app link, or open an invite
 * dialog from the floating button. The Child comes from the intent extras in onCreate. Statistics
 * are reloaded and the list rebuilt in every onResume, so returning from another screen or
 * deleting a link shows fresh data. Back presses go through a rate-us check that counts openings
 * of this screen and may show a dialog before closing.
 */
package com.zalladex.parentconnect.activity.child;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.BaseActivityPC;
import com.zalladex.parentconnect.activity.ResultsActivityPC;
import com.zalladex.parentconnect.activity.StatsActivityPC;
import com.zalladex.parentconnect.config.AppStatManager;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.db.DataSyncParentDAO;
import com.zalladex.parentconnect.model.AppStat;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.net.ParentRestClient;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import okhttp3.Response;

public class ChildAppActivity extends BaseActivityPC implements View.OnClickListener {

    /**
     * Number of openings this screen counts before the rate-us dialog is offered; onCreate adds
     * one each time, and showing the dialog resets the count.
     */
    private static final int SHOW_RATE_US_FREQUENCY = 5;

    private Child child;
    /**
     * Taken once when the activity is constructed and used to turn error and question counts into
     * a grade image.
     */
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();
    private RelativeLayout contItems;
    private RelativeLayout contGenPINText;
    private FloatingActionButton fabApp;
    private TextView tGenPIN;
    AppStatManager appStatManager;
    private RelativeLayout[] viewItem; //apps in viewItem and appList should 1:1 relationship

    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views created afterwards use it; the
        // zero elevation below removes the action bar shadow.
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_child_app);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActionBar().setElevation(0.0f);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            child = (Child) extras.getSerializable(ConstantsPC.BUNDLE_CHILD_OBJ);
        }
        appStatManager = new AppStatManager();
        // Each creation of this screen counts toward SHOW_RATE_US_FREQUENCY, which
        // getRateUsDialogAndQuitActivity reads back.
        getPrefManager().addShowRatingCounter();
        buildView();
        // no data load in method onCreate() because after back from a call of another actitivy onCreate() is not called
    }

    @Override
    public void onResume(){
        super.onResume();
        loadDataAndBuildList();
    }

    private void loadDataAndBuildList(){
        // Stats must be loaded before buildAppList, which reads them through getApps.
        appStatManager.loadStats(child != null ? child.getParentChildId() : null);
        buildAppList();
    }

    private void buildView(){
        fabApp = findViewById(R.id.FabApp);
        fabApp.setOnClickListener(this);
        // child is read here without a null check, so this screen expects a Child in its extras;
        // the picture is loaded with ChildActivity's path split.
        if(child.getThumbnail() != null){
            ImageView iChildImage = findViewById(R.id.ImgProfilePicture);
            ChildActivity.setThumbnail(iChildImage, child.getThumbnail());
        }
        contItems = findViewById(R.id.ContItems);
        contGenPINText = findViewById(R.id.ContGeneratePIN);
        tGenPIN = findViewById(R.id.TextParentGenPIN);
        tGenPIN.setTypeface(AppLib.typefaceNormal);
        tGenPIN.setText(Helper.fromHtml(getString(R.string.t_parent_connect_gen_pin)));
        TextView tConnect = findViewById(R.id.TextParentConnect);
        tConnect.setTypeface(AppLib.typefaceNormal);
    }

    private void buildAppList(){
        // clear view (added from previous calls)
        contItems.removeAllViews();
        RelativeLayout relLayout;
        Set<AppStat> appStatSet = appStatManager.getApps();
        int prevViewID = 0;
        int i = 0;
        // A null or empty set shows the invite hint in place of the list. Otherwise the hint is
        // hidden and one row is built per app, each placed below the previous one.
        if(appStatSet == null || appStatSet.size() < 1){
            contGenPINText.setVisibility(View.VISIBLE);
        } else {
            contGenPINText.setVisibility(View.GONE);
            // viewItem is reallocated to the current set size on each rebuild, which keeps the
            // index i in step with the loop over the set.
            viewItem = new RelativeLayout[appStatSet.size()];
            for(AppStat app : appStatSet){
                relLayout = buildAppView(app, prevViewID, i);
                prevViewID = relLayout.getId();
                contItems.addView(relLayout);
                i++;
            }
        }
    }

    private RelativeLayout buildAppView(final AppStat app, int prevViewID, int i) {
        // The row is inflated with a null parent, so its layout params are set in code below.
        viewItem[i] = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_child_app_item, null);
        // Row ids start at 1 so that prevViewID 0 can mean no row yet. With three apps the ids are
        // 1, 2 and 3: row 2 is placed BELOW 1, row 3 BELOW 2, and row 1 gets no rule and sits at
        // the top.
        viewItem[i].setId(i + 1);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout contApp = viewItem[i].findViewById(R.id.ContItem);
        contApp.setTag(app.getEnumApp());
        contApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
            }
        });
        // The top and bottom margins of 10 are in pixels, as setMargins takes them.
        relParams.setMargins(0, 10, 0, 10);
        if(prevViewID > 0)
            relParams.addRule(RelativeLayout.BELOW, prevViewID);
        viewItem[i].setLayoutParams(relParams);
        // configure connectApp view
        TextView tAppName = viewItem[i].findViewById(R.id.TextAppName);
        tAppName.setTypeface(AppLib.typefaceNormal);
        tAppName.setText(app.getEnumApp().getAppName());
        ImageView iAppIcon = viewItem[i].findViewById(R.id.ImgAppIcon);
        iAppIcon.setImageResource(app.getEnumApp().getIconResource());
        // app statistics
        TextView tLabelTestCount = viewItem[i].findViewById(R.id.TextViewTestCount);
        tLabelTestCount.setTypeface(AppLib.typefaceLite);
        // Each row is freshly inflated, so the colon is appended to each label only once per
        // build.
        tLabelTestCount.append(":");
        TextView tTestCount = viewItem[i].findViewById(R.id.TextViewTestCountVal);
        tTestCount.setTypeface(AppLib.typefaceNormal);
        TextView tLabelTestAvgGrade = viewItem[i].findViewById(R.id.TextViewTestAvgGrade);
        tLabelTestAvgGrade.setTypeface(AppLib.typefaceLite);
        tLabelTestAvgGrade.append(":");
        ImageView iTestAvgGrade = viewItem[i].findViewById(R.id.ImageViewGrade);
        TextView tLabelLastTest = viewItem[i].findViewById(R.id.TextViewLastTest);
        tLabelLastTest.setTypeface(AppLib.typefaceLite);
        tLabelLastTest.append(":");
        TextView tLastTest = viewItem[i].findViewById(R.id.TextViewLastTestVal);
        tLastTest.setTypeface(AppLib.typefaceNormal);
        tTestCount.setText(String.valueOf(app.getTestCnt()));
        // The timestamp is passed straight to Date, which takes milliseconds, and is formatted as
        // a short date and time in the locale from LangManager.getOriginalLocale.
        long timestampLasttest = app.getTsLastTest();
        Date d = new Date(timestampLasttest);
        tLastTest.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale()).format(d));
        // With no questions the grade image is left as the layout sets it, so getGrade is only
        // called with a question count of at least 1.
        if (app.getQuestionCnt() > 0) {
            iTestAvgGrade.setImageResource(gradingSystem.getGrade(app.getErrorCnt(), app.getQuestionCnt()).getImgResource(0));
        }
        // navigation buttons to details and stats activities
        TextView tNavigAppDetails = viewItem[i].findViewById(R.id.TextViewNavigLaunchDetail);
        tNavigAppDetails.setTypeface(AppLib.typefaceBold);
        tNavigAppDetails.setOnClickListener(this);
        // Both navigation links carry the app's int value as their tag; onClick casts it back to
        // int for byOrdinal and for the BUNDLE_APP_ID extra. Every row shares this listener and
        // tells apps apart only by the tag.
        tNavigAppDetails.setTag(app.getEnumApp().value());
        TextView tNavigAppStats = viewItem[i].findViewById(R.id.TextViewNavigLaunchStats);
        tNavigAppStats.setTypeface(AppLib.typefaceBold);
        tNavigAppStats.setOnClickListener(this);
        tNavigAppStats.setTag(app.getEnumApp().value());
        RelativeLayout contDelete = viewItem[i].findViewById(R.id.ContDeleteSubject);
        contDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each row's delete listener captures its own app, so the dialog gets that app's
                // value and the child's parent-child id.
                openDeleteDialog(app.getEnumApp().value(), child.getParentChildId());
            }
        });
        ImageView iDelete = viewItem[i].findViewById(R.id.ImgDeleteIcon);
        iDelete.setColorFilter(Helper.getColor(AppLib.getContext(), R.color.button2_color), PorterDuff.Mode.SRC_ATOP);
        return viewItem[i];
    }

    @Override
    public void onClick(View view){
    	// avoid double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int viewId = view.getId();
        if (viewId ==  R.id.FabApp) {
            // The invite dialog opens only for a Child with a non-empty parent-child id.
            if (child != null && child.getParentChildId().length() > 0) {
                openGenerateInviteHashDialog(child);
            }
        // launch apps' detail activity
        } else if (viewId ==  R.id.TextViewNavigLaunchDetail) {
            Intent iResDetail = new Intent(this, ResultsActivityPC.class);
            iResDetail.putExtra(ConstantsPC.BUNDLE_CHILD_ID, child.getParentChildId());
            int appID = (int) view.getTag();
            // AppLib's current app is set before the results screen starts, alongside the id
            // passed in the extras.
            AppLib.setAppPC(EnumApps.byOrdinal(appID));
            iResDetail.putExtra(ConstantsPC.BUNDLE_APP_ID, appID);
            startActivityWithAnim(iResDetail);
        // launch apps' stats activity
        } else if (viewId ==  R.id.TextViewNavigLaunchStats) {
            Intent iResDetail = new Intent(this, StatsActivityPC.class);
            iResDetail.putExtra(ConstantsPC.BUNDLE_CHILD_ID, child.getParentChildId());
            int appID = (int) view.getTag();
            // Same steps as the detail link, but this one opens the stats screen.
            AppLib.setAppPC(EnumApps.byOrdinal(appID));
            iResDetail.putExtra(ConstantsPC.BUNDLE_APP_ID, appID);
            startActivityWithAnim(iResDetail);
        }
    }

    private void openGenerateInviteHashDialog(Child child) {
        Bundle args = new Bundle();
        // The dialog fragment gets the Child through its arguments bundle and is shown under a
        // fixed tag in the support fragment manager.
        args.putSerializable(ConstantsPC.BUNDLE_CHILD_OBJ, child);
        ParentInviteHashDialog pihd = new ParentInviteHashDialog();
        pihd.setArguments(args);
        pihd.show(getSupportFragmentManager(), ConstantsPC.TAG_FRAGMENT_DIALOG_PARENT_INVITE_HASH);
    }

    private void getRateUsDialogAndQuitActivity(){
        // if rating on AppStore wasn't confirmed
        int rateUsCounter = getPrefManager().getShowRatingCounter();
        int rateUs = getPrefManager().getRateUs();
        // The screen just closes while fewer than 5 openings are counted or once the user has
        // answered yes or no; a later answer keeps the dialog eligible. At counter 5 with no
        // answer, the dialog shows and the counter is cleared, so it appears again only after 5
        // more openings.
        if(rateUsCounter < SHOW_RATE_US_FREQUENCY || rateUs == Constants.RATE_US_YES || rateUs == Constants.RATE_US_NO){
            finishWithAnim();
            return;
        }
        getPrefManager().clearShowRatingCounter();
        // create dialog
        AlertDialog.Builder alertDialog = Helper.getAlertDialogBuider(this);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.rate_us_title));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.rate_us_text));
        // set rate button and listener
        alertDialog.setPositiveButton(getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // open the app in the app store
                String appPackageName = getPackageName();
                AppStoreManager.openAppStore(ChildAppActivity.this, appPackageName);
                // Yes stores RATE_US_YES, so from then on the check above closes the screen
                // directly.
                getPrefManager().setRateUs(Constants.RATE_US_YES);
                dialog.dismiss();
                finish();
            }
        });
        // Set the Cancel Button
        alertDialog.setNegativeButton(getString(R.string.rate_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                getPrefManager().setRateUs(Constants.RATE_US_NO);
                finishWithAnim();
            }
        });
        alertDialog.setNeutralButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                // Later stores RATE_US_LATER, which the check above does not block.
                getPrefManager().setRateUs(Constants.RATE_US_LATER);
                finishWithAnim();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed(){
        // A back press never closes the screen directly; it always goes through the rate-us check.
        getRateUsDialogAndQuitActivity();
    }

    private void openDeleteDialog(final int appId, final String childParentId) {
        // create dialog
        AlertDialog.Builder alertDialog = Helper.getAlertDialogBuider(this);
        alertDialog.setMessage(getString(R.string.dialog_delete_record));
        // set delete button and listener
        alertDialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteApp(dialog, appId, childParentId);
            }
        });
        // Set the Cancel Button
        alertDialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    private void deleteApp(final DialogInterface dialog, final int appId, final String childParentId) {
        // delete app reference on the server, then locally
        ParentRestClient parc = new ParentRestClient(this);
        parc.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response rawResponse) {
                dialog.dismiss();
                if (!success) {
                    // The link stays here as on the server, so the user can try again.
                    ToastHandler.showToast(ChildAppActivity.this, getString(R.string.msg_general_error), Toast.LENGTH_SHORT);
                    return;
                }
                // The local rows for this app and child are removed only after success, then the
                // stats are reloaded so the row disappears; if no apps remain, the invite hint
                // appears.
                new DataSyncParentDAO().delete(appId, childParentId);
                loadDataAndBuildList();
            }
        });
        // The app id is sent as a string together with the parent-child id.
        parc.deleteChildParentRefAsParent(childParentId, String.valueOf(appId));
    }

}
