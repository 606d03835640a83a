/*
 * Drives the child list and child edit screens under Robolectric. It then checks the local Child
 * table, what the server reports, and the views. Tests seed children in one of two ways: locally
 * through child, or remotely through ParentRestClient. They wait for background work with waitFor
 * and read results back through stored and texts. A test that needs a server call to fail points
 * the static AppLib.SERVER_URL at a dead address. The delete test sets the URL back before its
 * second attempt. The language test resets the static field and the preference it changed.
 */
package com.zalladex.parentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.parentconnect.activity.child.ChildActivity;
import com.zalladex.parentconnect.activity.child.ChildListActivity;
import com.zalladex.parentconnect.db.ChildDAO;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.model.DataSyncPC;
import com.zalladex.parentconnect.net.ParentRestClient;
import com.zalladex.parentconnect.net.ServerInfoManagerPC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode gives real Bitmaps, so decoded thumbnails report their true width and
 * height and compress to real PNG data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildrenTest extends AppTestBase {

    /**
     * Creates and persists a child with the given name, sync status and last-update time. lastSync
     * is only tested for being positive and its value is never stored. A positive value makes
     * ChildDAO stamp the child's last-sync date itself.
     */
    private Child child(String name, int status, long lastSync, long lastUpdate) {
        Child c = new Child(true);
        c.setName(name);
        c.setSyncStatus(status);
        c.setDateLastUpdate(lastUpdate);
        c.persist();
        if (lastSync > 0) new ChildDAO().setDateLastSync(c.getParentChildId());
        return c;
    }

    /**
     * Looks a child up by id in a fresh load of the table, so it shows whatever screens or sync
     * wrote since. It returns null once the row is gone, which the delete and merge checks rely
     * on.
     */
    private Child stored(String parentChildId) {
        for (Child c : new ChildDAO().loadAll()) if (c.getParentChildId().equals(parentChildId)) return c;
        return null;
    }

    /**
     * Flattens a view tree depth-first into the texts of its TextViews, each followed by a bar.
     * The bar marks where a view ends, so a check can tell a label that ends its view from one
     * followed by more text in the same view.
     */
    private String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Each status case needs its own label: status 1 with a stamped sync, status 1 without, and
     * status 2. The intro pager stays hidden once any child exists.
     */
    @Test
    public void listShowsEachChildWithItsSyncStatus() {
        // Points server calls at a dead address; this check needs only the local table.
        AppLib.SERVER_URL = "http://127.0.0.1:1";
        child("ANNA", 1, 1, 10);
        child("BEN", 1, 0, 10);
        child("CARL", 2, 0, 10);
        ChildListActivity list = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        RelativeLayout items = list.findViewById(R.id.ContItems);
        assertEquals(3, items.getChildCount());
        assertEquals(View.GONE, list.findViewById(R.id.ViewPager).getVisibility());
        String all = texts(items);
        // The label is followed by a newline, not a bar, so ANNA's status view carries more text
        // after the last-sync label.
        assertTrue(all, all.contains("ANNA|" + list.getString(R.string.t_last_sync) + "\n"));
        assertTrue(all.contains("BEN|" + list.getString(R.string.t_connected) + "|"));
        assertTrue(all.contains("CARL|" + list.getString(R.string.t_disconnected) + "|"));
        // The third row is CARL, in insertion order. Its disconnected status is drawn in the
        // very-important text colour.
        TextView carlStatus = items.getChildAt(2).findViewById(R.id.TextSyncStatus);
        assertEquals(list.getColor(R.color.text_very_important), carlStatus.getCurrentTextColor());
    }

    /**
     * A profile that exists only on the server stays out of the list until profile sync is turned
     * on from the last intro page. The tick both saves the preference and pulls the profile down,
     * after which the list fills and the pager hides.
     */
    @Test
    public void withoutChildrenTheIntroPagesShowAndTheirCheckboxStartsTheProfileSync() throws Exception {
        signIn();
        Child fromOtherDevice = new Child(true);
        fromOtherDevice.setName("DORA");
        fromOtherDevice.setDateLastUpdate(5);
        ParentRestClient client = new ParentRestClient(context);
        client.updateChildProfiles(Arrays.asList(fromOtherDevice));
        // Polls until the server's info lists DORA; an exception while polling counts as not yet.
        waitFor(() -> { try { return serverInfo().contains("DORA"); } catch (Exception e) { return false; } });

        ChildListActivity list = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        ViewPager pager = list.findViewById(R.id.ViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // There are three intro pages, and index 2 is the last one, which holds the sync checkbox.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling the main looper lets the pager lay out the page just selected, so its checkbox
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox cloudSync = pager.findViewById(R.id.ChckCloudSync);
        assertFalse(cloudSync.isChecked());
        cloudSync.performClick();
        assertTrue(PrefManager.getInstance().isPCChildProfileSyncEnabled());
        // The download is asynchronous: first the child reaches the table, then the list redraws
        // with one row.
        waitFor(() -> stored(fromOtherDevice.getParentChildId()) != null);
        waitFor(() -> ((RelativeLayout) list.findViewById(R.id.ContItems)).getChildCount() == 1);
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void firstLaunchAsksForTheLanguageWhenTheDeviceLanguageIsNotSupported() throws Exception {
        // The first-launch language prompt reads LangManager's private static originalLocale.
        // Reflection sets it to French to act as a device language the app does not support.
        java.lang.reflect.Field original = com.zalladex.grammarlib.config.LangManager.class.getDeclaredField("originalLocale");
        original.setAccessible(true);
        Object before = original.get(null);
        original.set(null, java.util.Locale.FRENCH);
        try {
            AppLib.SERVER_URL = "http://127.0.0.1:1";
            Robolectric.buildActivity(ChildListActivity.class).setup();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(2, dialog.getListView().getCount());
            // The dialog offers two languages, and picking item 1 saves "de" as the app language.
            shadowOf(dialog.getListView()).performItemClick(1);
            assertEquals("de", PrefManager.getInstance().getAppLanguage());
        } finally {
            // The static field and the preference outlive this test in the same JVM, so both are
            // reset even when an assertion fails.
            original.set(null, before);
            PrefManager.getInstance().setAppLanguage("");
        }
    }

    private ChildActivity openChildScreen(Intent intent) {
        // Runs ChildActivity through create, start and resume with the given intent.
        return Robolectric.buildActivity(ChildActivity.class, intent).setup().get();
    }

    /**
     * Covers the add flow in order: open for result, refuse a blank name, take a camera photo,
     * save, upload, and hand the result back to the list, which then offers the invite-key dialog.
     */
    @Test
    public void addingAChildRefusesABlankNameThenStoresUploadsAndOffersTheInviteKey() throws Exception {
        signIn();
        PrefManager.getInstance().setPCChildProfileEnabled(true);
        ChildListActivity list = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        click(list.findViewById(R.id.FabKid));
        // The FAB starts the child screen for a result. Keeping the request lets the same intent
        // carry that result back to the list at the end.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        ChildActivity screen = openChildScreen(request.intent);
        // A new child has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ButtonDelete).getVisibility());

        ((EditText) screen.findViewById(R.id.EditTextChildName)).setText("   ");
        // The name is only spaces, so OK shows the length-error toast and the screen stays open.
        click(screen.findViewById(R.id.ButtonOK));
        assertEquals(screen.getString(R.string.msg_name_length_err), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        click(screen.findViewById(R.id.ContCamera));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A 600 by 300 photo comes back as the camera's "data" extra. The saved thumbnail is 256
        // by 128: the longer side becomes 256 and the 2:1 ratio is kept.
        Bitmap photo = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ((EditText) screen.findViewById(R.id.EditTextChildName)).setText(" anna ");
        // " anna " is saved as "ANNA", trimmed and upper-cased.
        click(screen.findViewById(R.id.ButtonOK));
        assertTrue(screen.isFinishing());

        List<Child> children = new ChildDAO().loadAll();
        assertEquals(1, children.size());
        Child anna = children.get(0);
        assertEquals("ANNA", anna.getName());
        File picture = new File(anna.getThumbnail());
        assertTrue(picture.exists());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(picture.getPath());
        assertEquals(256, saved.getWidth());
        assertEquals(128, saved.getHeight());
        waitFor(() -> { try { return serverInfo().contains(anna.getParentChildId()); } catch (Exception e) { return false; } });
        // The uploaded profile carries the thumbnail as encoded image text, not as a file path.
        assertTrue(serverInfo().contains("\"thumbnail\":\"iVBOR"));

        // Feeds the screen's own result intent back to the list through the original request.
        // Idling runs the fragment transaction that shows the invite-key dialog.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("frgdialog_inv_hash"));
    }

    /**
     * Edits name and picture, then tries delete twice: once with the server unreachable and once
     * with it back.
     */
    @Test
    public void editingUpdatesTheChildAndDeletingRemovesItHereAndOnTheServer() throws Exception {
        signIn();
        PrefManager.getInstance().setPCChildProfileEnabled(true);
        Child ben = child("BEN", 0, 0, 10);
        ChildListActivity list = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        // Opening the list uploads the pending BEN, and the later server checks build on that.
        waitFor(() -> { try { return serverInfo().contains("BEN"); } catch (Exception e) { return false; } });
        RelativeLayout items = list.findViewById(R.id.ContItems);
        click(items.getChildAt(0).findViewById(R.id.TextViewNavigEdit));
        // The edit screen is started without a result request, so getNextStartedActivity picks it
        // up.
        ChildActivity edit = openChildScreen(shadowOf(list).getNextStartedActivity());
        EditText name = edit.findViewById(R.id.EditTextChildName);
        assertEquals("BEN", name.getText().toString());
        name.setText("Benjamin");
        // The gallery returns a 100 by 400 PNG from the cache dir. Its thumbnail is 64 by 256: the
        // longer side is scaled to 256 and the 1:4 ratio is kept.
        File picked = new File(context.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(edit.findViewById(R.id.ContGallery));
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        click(edit.findViewById(R.id.ButtonOK));
        // The name is read back from the table, upper-cased as on creation.
        assertEquals("BENJAMIN", stored(ben.getParentChildId()).getName());
        Bitmap thumbnail = android.graphics.BitmapFactory.decodeFile(stored(ben.getParentChildId()).getThumbnail());
        assertEquals(64, thumbnail.getWidth());
        assertEquals(256, thumbnail.getHeight());
        waitFor(() -> { try { return serverInfo().contains("BENJAMIN"); } catch (Exception e) { return false; } });

        // Reopening with the stored child in the child_obj extra makes the delete button visible.
        ChildActivity again = openChildScreen(new Intent(context, ChildActivity.class).putExtra("child_obj", stored(ben.getParentChildId())));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ButtonDelete).getVisibility());
        String serverUrl = AppLib.SERVER_URL;
        // With the server unreachable, the confirmed delete ends in the general-error toast. The
        // screen stays open and the row remains, because the local row goes only after the server
        // accepts the delete.
        AppLib.SERVER_URL = "http://127.0.0.1:1";
        click(again.findViewById(R.id.ButtonDelete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.getString(R.string.msg_general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertNotNull(stored(ben.getParentChildId()));
        // With the URL restored, the delete finishes the screen and removes the row. The server
        // then reports the profile as deleted.
        AppLib.SERVER_URL = serverUrl;
        click(again.findViewById(R.id.ButtonDelete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        assertNull(stored(ben.getParentChildId()));
        assertTrue(serverInfo().contains("\"isDeleted\":true"));
    }

    /**
     * Writes a child and its app list through Java serialization, as the child_obj extra requires.
     * The test passes only if no field reached from Child or DataSyncPC throws
     * NotSerializableException.
     */
    @Test
    public void aChildWithItsAppsCanBePassedBetweenScreens() throws Exception {
        Child anna = child("ANNA", 1, 0, 10);
        anna.setApps(Arrays.asList(new DataSyncPC(anna.getParentChildId(), 1, "hash", 3)));
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(anna);
    }

    /**
     * Five local children and one server-only profile cover the merge cases. ANNA has status 1 but
     * was never uploaded, and BEN is pending. CARL is deleted on the server, and DORA is newer
     * here (50 against 20). EVA is status 2 here but has an upload on the server, and FIN exists
     * only on the server.
     */
    @Test
    public void profileSyncMergesServerProfilesAndConnectionStatus() throws Exception {
        signIn();
        PrefManager.getInstance().setPCChildProfileEnabled(true);
        Child connectedNoMore = child("ANNA", 1, 0, 10);
        Child pending = child("BEN", 0, 0, 10);
        Child deletedOnServer = child("CARL", 1, 0, 10);
        Child newerHere = child("DORA", 2, 0, 50);
        Child connected = child("EVA", 2, 0, 10);
        Child onlyOnServer = new Child(true);
        onlyOnServer.setName("FIN");
        onlyOnServer.setDateLastUpdate(10);
        Bitmap pic = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // FIN's picture travels as Base64 text, which the sync has to save as a local file.
        onlyOnServer.setThumbnail(com.zalladex.grammarlib.lib.ImageHelper.encodeToBase64(pic));
        Child olderOnServer = new Child();
        // The same id with date 20 makes an older server copy of the DORA kept locally at 50.
        olderOnServer.setParentChildId(newerHere.getParentChildId());
        olderOnServer.setName("DORA OLD");
        olderOnServer.setDateLastUpdate(20);
        ParentRestClient client = new ParentRestClient(context);
        client.updateChildProfiles(Arrays.asList(onlyOnServer, olderOnServer, deletedOnServer, connected));
        waitFor(() -> { try { return serverInfo().contains("FIN"); } catch (Exception e) { return false; } });
        new ParentRestClient(context).deleteChild(deletedOnServer.getParentChildId());
        waitFor(() -> { try { return serverInfo().contains("\"isDeleted\":true"); } catch (Exception e) { return false; } });
        // EVA's uploaded test on the server goes with her status moving from 2 to 1 after the
        // sync.
        upload(connected.getParentChildId(), "t1.json", 1, "{\"testName\":\"x\"}");

        // The array works as a holder because the anonymous listener can only capture effectively
        // final locals. onError leaves it false, so only a reported success ends the wait.
        final boolean[] received = {false};
        ServerInfoManagerPC sync = new ServerInfoManagerPC(context);
        sync.setOnServerInfoReceivedListener(new com.zalladex.grammarlib.net.AbstractServerInfoManager.OnServerInfoReceivedListener() {
            public void onReceived() { received[0] = true; }
            public void onError() { }
        });
        sync.synchronize();
        waitFor(() -> received[0]);

        // Expected merge: ANNA drops from 1 to 2, BEN stays 0 and is uploaded, and CARL is
        // removed. EVA becomes 1, FIN is created with a thumbnail file, and DORA keeps the newer
        // local name, which also replaces "DORA OLD" on the server.
        assertEquals(2, stored(connectedNoMore.getParentChildId()).getSyncStatus());
        assertEquals(0, stored(pending.getParentChildId()).getSyncStatus());
        assertNull(stored(deletedOnServer.getParentChildId()));
        assertEquals(1, stored(connected.getParentChildId()).getSyncStatus());
        Child fin = stored(onlyOnServer.getParentChildId());
        assertEquals("FIN", fin.getName());
        assertTrue(new File(fin.getThumbnail()).exists());
        assertEquals("DORA", stored(newerHere.getParentChildId()).getName());
        waitFor(() -> { try { return !serverInfo().contains("DORA OLD"); } catch (Exception e) { return false; } });
        assertTrue(serverInfo().contains(pending.getParentChildId()));
    }
}
