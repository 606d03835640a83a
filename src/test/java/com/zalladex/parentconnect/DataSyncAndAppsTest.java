/*
 * Tests how children's uploaded tests reach the parent's database and how the per-app list on a
 * child's screen shows them. Also covers the launch-time descriptor update and a schema upgrade.
 * Most tests invite a child so its uploads are accepted, upload test JSON, run DataSyncManagerPC
 * and count the rows DataSyncParentDAO links to the child. Server failures come from swapping
 * AppLib.SERVER_URL, which the same test restores.
 */
package com.zalladex.parentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.FileHelper;
import com.zalladex.grammarlib.net.AccountRestClient;
import com.zalladex.parentconnect.activity.child.ChildAppActivity;
import com.zalladex.parentconnect.activity.child.ChildListActivity;
import com.zalladex.parentconnect.config.ContentLoaderPC;
import com.zalladex.parentconnect.db.ChildDAO;
import com.zalladex.parentconnect.db.DBHelper;
import com.zalladex.parentconnect.db.DBHelperPC;
import com.zalladex.parentconnect.db.DataSyncParentDAO;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.net.DataSyncManagerPC;
import com.zalladex.parentconnect.net.UpdateManagerPC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataSyncAndAppsTest extends AppTestBase {

    /** A child the parent invited, so the server counts the child's uploads as the parent's. */
    private Child connectedChild(String name) {
        Child child = new Child(true);
        child.setName(name);
        child.persist();
        boolean[] done = {false};
        AccountRestClient client = new AccountRestClient(context);
        // The flag takes the call's outcome, so a failed invite never satisfies the wait.
        client.setOnResponseRetrievedListener((ok, body, raw) -> done[0] = ok);
        client.inviteHash(AppLib.getCurrentUser().getUserGuid(), child.getParentChildId());
        waitFor(() -> done[0]);
        return child;
    }

    /**
     * Counts the tests the data sync has linked to the child.
     */
    private int synced(Child child) {
        return new DataSyncParentDAO().loadAll(child.getParentChildId()).size();
    }

    /**
     * Fresh read, because the sync writes the table, not the Child object the test holds.
     */
    private Child reload(Child child) {
        for (Child c : new ChildDAO().loadAll()) if (c.getParentChildId().equals(child.getParentChildId())) return c;
        return null;
    }

    @Test
    public void dataSyncStoresEachNewTestOnceAndStampsTheChild() throws Exception {
        signIn();
        Child anna = connectedChild("ANNA");
        long now = System.currentTimeMillis();
        upload(anna.getParentChildId(), "1.json", 1, testJson("EN_PRESENT_SIMPLE", now - 5000, true, false, true));
        upload(anna.getParentChildId(), "2.json", 1, testJson("EN_PRESENT_SIMPLE", now - 5000, true, false, true));
        upload(anna.getParentChildId(), "3.json", 3, testJson("MA_ADD", now, true, true));
        boolean[] reloaded = {false};
        DataSyncManagerPC sync = DataSyncManagerPC.getInstance();
        // The listener marks the point where the synced data is stored; its flag ends the wait.
        sync.setOnDataSynchronizedListener(() -> reloaded[0] = true);
        sync.sync4ParentConnect(true);
        waitFor(() -> reloaded[0]);

        assertEquals(2, synced(anna));
        assertEquals(3, new com.zalladex.parentconnect.db.AppStatsDAO().loadAppStats(1, anna.getParentChildId()).getQuestionCnt());
        // After the sync the child is stamped with status 1 and a last-sync date.
        Child stamped = reload(anna);
        assertEquals(1, stamped.getSyncStatus());
        assertTrue(stamped.getDateLastSync() > 0);

        upload(anna.getParentChildId(), "4.json", 3, testJson("MA_MULT", now, false));
        reloaded[0] = false;
        // After the false call, half a second and an idle main looper pass without the listener
        // firing. The true call that follows fetches the new math test, so the count reaches 3.
        sync.sync4ParentConnect(false);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(reloaded[0]);
        sync.sync4ParentConnect(true);
        waitFor(() -> reloaded[0]);
        assertEquals(3, synced(anna));
    }

    @Test
    public void launchCountsUpdatesTheDescriptorAndSyncsAndTheSyncAreaSyncsAgain() throws Exception {
        signIn();
        Child anna = connectedChild("ANNA");
        upload(anna.getParentChildId(), "1.json", 1, testJson("EN_ARTICLES", System.currentTimeMillis(), true));
        // Before the list opens this lookup gives "Tenses"; after the update the loader also finds
        // "Server category".
        assertEquals("Tenses", ContentLoaderPC.getQuestionSetGroupById(1, 1, 2).getName());
        ChildListActivity list = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        waitFor(() -> synced(anna) == 1 && PrefManager.getInstance().getUpdateVersion() == 2);
        assertEquals(1, PrefManager.getInstance().getLaunchedCount());
        assertTrue(FileHelper.readToString("mdescriptor").contains("Server category"));
        assertEquals("Server category", ContentLoaderPC.getQuestionSetGroupById(1, 7, 2).getName());
        waitFor(() -> reload(anna).getSyncStatus() == 1);

        upload(anna.getParentChildId(), "2.json", 1, testJson("EN_PLURALS", System.currentTimeMillis(), false));
        RelativeLayout items = list.findViewById(R.id.ContItems);
        waitFor(() -> items.getChildCount() == 1);
        // Advances the main looper clock by six minutes before the tap. The tap then animates the
        // status icon while the second test is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(6));
        items.getChildAt(0).findViewById(R.id.ContSync).performClick();
        ImageView icon = items.getChildAt(0).findViewById(R.id.ImgSyncStatus);
        assertNotNull(icon.getAnimation());
        waitFor(() -> synced(anna) == 2);
    }

    @Test
    public void anOldDatabaseGetsItsMissingColumnsOnUpgrade() {
        // The shared helper is closed before its database file is deleted and rebuilt.
        DBHelperPC.getInstance().close();
        context.deleteDatabase(DBHelper.dbName);
        SQLiteDatabase old = context.openOrCreateDatabase(DBHelper.dbName, 0, null);
        old.execSQL("CREATE TABLE Test (TestID INTEGER PRIMARY KEY, Name TEXT, Duration INTEGER)");
        old.setVersion(2);
        old.close();
        // Opening through DBHelper finds version 2 and runs the upgrade before returning.
        SQLiteDatabase upgraded = new DBHelper(context).getWritableDatabase();
        upgraded.execSQL("INSERT INTO Test (TestID, CategoryID) VALUES (1, 7)");
        upgraded.execSQL("INSERT INTO Child (ParentChildId, DateLastServerProfileUpdate) VALUES ('c', 5)");
        upgraded.close();
    }

    @Test
    public void updateIsSkippedWhenTheStoredVersionIsNotOlder() throws Exception {
        signIn();
        PrefManager.getInstance().setUpdateVersion(2);
        new UpdateManagerPC(context).runUpdate();
        Thread.sleep(500);
        assertFalse(new java.io.File(context.getFilesDir(), "mdescriptor").exists());
    }

    @Test
    public void childAppsListOneRowPerAppAndDeletingALinkRemovesIt() throws Exception {
        signIn();
        Child anna = connectedChild("ANNA");
        long now = System.currentTimeMillis();
        upload(anna.getParentChildId(), "1.json", 1, testJson("EN_ARTICLES", now, true, true, true, true));
        upload(anna.getParentChildId(), "2.json", 1, testJson("EN_PLURALS", now, true, true, true, true));
        // Every math answer is wrong while every English answer is right, so the rows get
        // different grade images.
        upload(anna.getParentChildId(), "3.json", 3, testJson("MA_ADD", now, false, false, false));
        DataSyncManagerPC.getInstance().sync4ParentConnect(true);
        waitFor(() -> synced(anna) == 3);

        Intent intent = new Intent(context, ChildAppActivity.class).putExtra("child_obj", anna);
        ChildAppActivity screen = Robolectric.buildActivity(ChildAppActivity.class, intent).setup().get();
        RelativeLayout rows = screen.findViewById(R.id.ContItems);
        assertEquals(2, rows.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ContGeneratePIN).getVisibility());
        // Rows are matched by name, so the check does not depend on row order.
        View english = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.TextAppName)).getText().toString();
            ImageView grade = row.findViewById(R.id.ImageViewGrade);
            if (name.equals("English Grammar")) {
                english = row;
                assertEquals("2", ((TextView) row.findViewById(R.id.TextViewTestCountVal)).getText().toString());
                assertEquals(R.drawable.grade_1, shadowOf(grade.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals("Math Practice", name);
                assertEquals("1", ((TextView) row.findViewById(R.id.TextViewTestCountVal)).getText().toString());
                assertEquals(R.drawable.grade_5, shadowOf(grade.getDrawable()).getCreatedFromResId());
            }
        }
        String serverUrl = AppLib.SERVER_URL;
        // With the server unreachable, the delete shows the general-error toast, and neither the
        // row nor any synced test goes.
        AppLib.SERVER_URL = "http://127.0.0.1:1";
        english.findViewById(R.id.ContDeleteSubject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.getString(R.string.msg_general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, synced(anna));
        assertEquals(2, rows.getChildCount());
        // With the URL back, the English row and both its tests go, leaving only the math test.
        AppLib.SERVER_URL = serverUrl;
        click(english.findViewById(R.id.ContDeleteSubject));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, synced(anna));
        // A further sync still leaves one test, so the deleted tests are not fetched again.
        DataSyncManagerPC.getInstance().sync4ParentConnect(true);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, synced(anna));
    }

    @Test
    public void childWithoutAppsShowsThePinHintAndBackAsksForARatingOnTheFifthOpening() {
        Child ben = new Child(true);
        ben.setName("BEN");
        ben.persist();
        Intent intent = new Intent(context, ChildAppActivity.class).putExtra("child_obj", ben);
        for (int opening = 1; opening <= 5; opening++) {
            ActivityController<ChildAppActivity> c = Robolectric.buildActivity(ChildAppActivity.class, intent).setup();
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.ContGeneratePIN).getVisibility());
            c.get().onBackPressed();
            if (opening < 5) {
                assertTrue(c.get().isFinishing());
            } else {
                assertFalse(c.get().isFinishing());
                AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
                // The neutral button stores RATE_US_LATER and resets the counter to 0. The screen
                // finishes once the main looper has run the work the click queued.
                rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertTrue(c.get().isFinishing());
            }
        }
        assertEquals(Constants.RATE_US_LATER, PrefManager.getInstance().getRateUs());
        assertEquals(0, PrefManager.getInstance().getShowRatingCounter());
    }
}
