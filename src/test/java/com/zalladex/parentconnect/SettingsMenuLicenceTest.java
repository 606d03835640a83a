/*
 * Robolectric tests of the parent app's settings screen, its options menu on two screens, the
 * menu's guard against quick repeat selections, and the two licence purchase screens. settings()
 * finds the preference fragment in a PreferencesActivityPC. select() and checkMenu() drive each
 * menu item through the activity's own onCreateOptionsMenu and onOptionsItemSelected, then read
 * what it left behind: the latest dialog, the next started intent or the finishing flag. Some
 * tests change static state (AppLib.APP_ID, AppLib.SERVER_URL, the PrefManager and LangManager
 * singletons), and that state stays for later tests in the same process unless a test writes it
 * back.
 */
package com.zalladex.parentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.parentconnect.activity.BaseActivityPC;
import com.zalladex.parentconnect.activity.PreferencesActivityPC;
import com.zalladex.parentconnect.activity.StatsActivityPC;
import com.zalladex.parentconnect.activity.child.ChildListActivity;
import com.zalladex.parentconnect.activity.license.LicensePurchase1Activity;
import com.zalladex.parentconnect.activity.license.LicensePurchase2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SettingsMenuLicenceTest extends AppTestBase {

    /**
     * The settings screen places its fragment in android.R.id.content. The cast assumes that
     * fragment is a PreferenceFragmentCompat, and the result is null while no fragment is attached
     * there.
     */
    private PreferenceFragmentCompat settings(PreferencesActivityPC activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsSwitchTheLanguageAndStoreTheProfileSync() {
        ActivityController<PreferencesActivityPC> controller = Robolectric.buildActivity(PreferencesActivityPC.class).setup();
        ListPreference language = settings(controller.get()).findPreference("app_language");
        assertEquals(2, language.getEntries().length);
        assertEquals("Deutsch", language.getEntries()[1].toString());
        CheckBoxPreference sync = settings(controller.get()).findPreference("child_profile_sync_enabled");
        // A click toggles the checkbox, so the assertion below also requires that profile sync
        // starts switched off.
        sync.performClick();
        assertTrue(PrefManager.getInstance().isPCChildProfileSyncEnabled());

        // callChangeListener only runs the preference's listener with "de", as a user's choice
        // would, without writing the value itself; the listener is then expected to switch
        // LangManager.
        language.callChangeListener("de");
        // Runs whatever the listener posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", LangManager.getInstance().getCurrentLanguage());
        PreferencesActivityPC rebuilt = controller.get();
        assertEquals("Einstellungen", rebuilt.getTitle().toString());
        assertEquals("Deutsch", ((ListPreference) settings(rebuilt).findPreference("app_language")).getSummary().toString());
        // PrefManager and LangManager are singletons that outlive this test, so the stored
        // language is overwritten and LangManager told to reapply it, rather than leaving "de" for
        // later tests.
        PrefManager.getInstance().setAppLanguage("");
        LangManager.getInstance().setCurrentLanguage();
    }

    @Test
    public void languageListIsLeftOutForAnAppWithOneLanguage() {
        // APP_ID is a static field read while the screen builds; the finally block writes
        // PARENT_CONNECT back even when an assertion fails.
        AppLib.APP_ID = EnumApps.ENGLISH_GRAMMAR;
        try {
            PreferencesActivityPC activity = Robolectric.buildActivity(PreferencesActivityPC.class).setup().get();
            assertNull(settings(activity).findPreference("app_language"));
            assertNotNull(settings(activity).findPreference("child_profile_sync_enabled"));
        } finally {
            AppLib.APP_ID = EnumApps.PARENT_CONNECT;
        }
    }

    /** Selects the menu item as a user does, a second after the previous selection. */
    private void select(BaseActivity activity, int itemId) {
        // The clock is moved on first because selections closer than 500 ms are dropped (see
        // aSecondSelectionWithin500msIsIgnored); without this the steps in checkMenu would run
        // into that guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_buy_license_pc).isVisible());
        MenuItem item = menu.findItem(itemId);
        // For an id the inflated menu lacks, findItem gives null and a bare RoboMenuItem carrying
        // just the id is passed, which lets checkMenu also send android.R.id.home.
        activity.onOptionsItemSelected(item != null ? item : new org.robolectric.fakes.RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each step reads its own outcome
     * before the next selection, and the rate, settings and share steps each see only the intent
     * their own item started.
     */
    private void checkMenu(BaseActivity activity) {
        select(activity, R.id.action_about_app);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        about.dismiss();
        select(activity, R.id.action_report_bug);
        // Report bug must open a new dialog that is showing, not leave the dismissed about dialog
        // as the latest one.
        assertTrue(ShadowDialog.getLatestDialog() != about && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        select(activity, R.id.action_rate_app);
        assertEquals("market://details?id=com.zalladex.parentconnect", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Constants.RATE_US_YES, PrefManager.getInstance().getRateUs());
        select(activity, R.id.action_settings);
        assertEquals(PreferencesActivityPC.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.action_share);
        // The share item starts a chooser, which carries the actual share intent in EXTRA_INTENT;
        // the text checked is that inner intent's.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.zalladex.parentconnect"));
        select(activity, android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyMenuItemWorksOnTheChildListAndOnTheStatisticsScreen() {
        // Points the screens' network calls at port 1 on the loopback address, where no server is
        // expected to listen.
        AppLib.SERVER_URL = "http://127.0.0.1:1";
        checkMenu(Robolectric.buildActivity(ChildListActivity.class).setup().get());
        Intent stats = new Intent(context, StatsActivityPC.class).putExtra("child_id", "c").putExtra("app_id", 1);
        checkMenu(Robolectric.buildActivity(StatsActivityPC.class, stats).setup().get());
    }

    @Test
    public void aSecondSelectionWithin500msIsIgnored() {
        PreferencesActivityPC screen = Robolectric.buildActivity(PreferencesActivityPC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.action_share);
        // A separate BaseActivityPC instance runs the guard directly against the settings
        // activity: accepted at 0 ms, refused at 300 ms, accepted at 600 ms.
        BaseActivityPC helper = new BaseActivityPC();
        assertTrue(helper.myOnOptionsItemSelected(share, screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(helper.myOnOptionsItemSelected(share, screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This call is 300 ms after the refused one but 600 ms after the accepted one, so the 500
        // ms window counts from the last accepted selection; counting from the refused call would
        // refuse this one too.
        assertTrue(helper.myOnOptionsItemSelected(share, screen));
    }

    @Test
    public void licenceScreensShowTheirTextsAndProducts() {
        LicensePurchase1Activity first = Robolectric.buildActivity(LicensePurchase1Activity.class).setup().get();
        assertTrue(((TextView) first.findViewById(R.id.TextPurchaseFull)).getText().toString().startsWith("The full version"));
        first.findViewById(R.id.ButtonNext).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LicensePurchase2Activity.class.getName(), next.getComponent().getClassName());
        // The intent ButtonNext started is reused to build the second screen, so any extras the
        // first screen set reach it.
        LicensePurchase2Activity second = Robolectric.buildActivity(LicensePurchase2Activity.class, next).setup().get();
        Spinner family = second.findViewById(R.id.SpinnerFamilyProducts);
        Spinner subject = second.findViewById(R.id.SpinnerSubjectProducts);
        assertEquals(2, family.getAdapter().getCount());
        assertEquals(3, subject.getAdapter().getCount());
        // getSelectedItem returns the adapter's item itself, so this equality with a String only
        // holds if the family items are plain strings.
        assertEquals("Family licence, 1 year", family.getSelectedItem());
        assertTrue(((TextView) second.findViewById(R.id.TextFamilyProducts)).getText().toString().startsWith("Family licence"));
    }
}
