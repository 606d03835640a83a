package com.zalladex.grammarlib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;

import java.util.Locale;

/**
 * Base of the app's screens: the app's language, the action bar, screen transitions and the
 * dialogs behind the menu.
 */
public class BaseActivity extends AppCompatActivity {
    /** Time of the last accepted menu click, for the double-click guard. */
    public long mLastClickTime = 0;
    /** Moves the action bar's buttons into the overflow menu. */
    protected boolean hideActionButtons = false;
    private Menu menu;
    private String activityLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(new Locale(LangManager.getInstance().getCurrentLanguage()));
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityLanguage = LangManager.getInstance().getCurrentLanguage();
    }

    /**
     * Sets up the action bar; called by the screens after onCreate. The title is read from this
     * screen's resources, so it follows the app's language.
     */
    protected void init() {
        try {
            int label = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            if (label != 0) setTitle(label);
        } catch (PackageManager.NameNotFoundException e) {
            // no label of its own: the app's title stays
        }
        ActionBar ab = getMyActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLanguageChange();
    }

    public ActionBar getMyActionBar() {
        return getSupportActionBar();
    }

    public PrefManager getPrefManager() {
        return PrefManager.getInstance();
    }

    /** The language this screen was built in. */
    public String getActivityLanguage() {
        return activityLanguage;
    }

    /** Rebuilds the screen when the app's language changed since it was built. */
    public void setLanguageChange() {
        if (activityLanguage != null && !activityLanguage.equals(LangManager.getInstance().getCurrentLanguage())) {
            refreshLocale();
        }
    }

    /** Rebuilds the screen in the current language. */
    public void refreshLocale() {
        recreate();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void refreshMenuItems() {
        if (menu == null || !hideActionButtons) return;
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void finishWithAnim() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's name and version. */
    public void openAppInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(String.format(getString(R.string.t_version), getVersionName()))
                .setPositiveButton(R.string.b_ok, null)
                .show();
    }

    /**
     * Asks for a description and hands the report to an e-mail app, with the test and question it
     * is about when they are known (ids above 0).
     */
    public void showReportBugDialog(final int testId, final int questionId, final String questionText) {
        final EditText input = new EditText(this);
        input.setHint(R.string.t_report_bug_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_report_bug)
                .setView(input)
                .setPositiveButton(R.string.b_send, (dialog, which) -> {
                    StringBuilder body = new StringBuilder(input.getText().toString());
                    body.append("\n\n").append(getString(R.string.app_name)).append(' ').append(getVersionName())
                            .append(", Android ").append(Build.VERSION.RELEASE);
                    if (testId > 0) body.append("\ntest: ").append(testId);
                    if (questionId > 0) body.append("\nquestion: ").append(questionId);
                    if (questionText != null) body.append('\n').append(questionText);
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.report_bug_email)));
                    mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_report_bug) + ": " + getString(R.string.app_name));
                    mail.putExtra(Intent.EXTRA_TEXT, body.toString());
                    startActivity(Intent.createChooser(mail, getString(R.string.action_report_bug)));
                })
                .setNegativeButton(R.string.b_cancel, null)
                .show();
    }

    /** Shares the app's store link. */
    public void showShareDialog() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.t_share_text),
                "https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(Intent.createChooser(share, getString(R.string.action_share)));
    }

    /** Lets the user choose one of the app's languages; the screen is rebuilt in it. */
    protected void showLanguageSelectionDialog() {
        final String[] langs = AppLib.APP_ID.getSupportedLanguages();
        if (langs == null) return;
        String[] names = new String[langs.length];
        for (int i = 0; i < langs.length; i++) {
            names[i] = LangManager.getInstance().getLanguageName(this, langs[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.t_choose_language)
                .setItems(names, (dialog, which) -> {
                    getPrefManager().setAppLanguage(langs[which]);
                    LangManager.getInstance().setCurrentLanguage();
                    GradeManager.invalidate();
                    refreshLocale();
                })
                .show();
    }
}
