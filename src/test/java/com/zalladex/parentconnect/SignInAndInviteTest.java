/*
 * Robolectric tests of Google sign-in and of invite key creation for a child. signInWithGoogle()
 * starts the login screen and answers the Google sign-in request it makes with a made-up
 * successful result. openInviteDialog() stores a child, opens its app screen and presses generate
 * in the invite dialog. Results arrive asynchronously, so each outcome is awaited with waitFor
 * before it is asserted.
 */
package com.zalladex.parentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.User;
import com.zalladex.parentconnect.activity.SplashActivity;
import com.zalladex.parentconnect.activity.child.ChildAppActivity;
import com.zalladex.parentconnect.activity.child.ChildListActivity;
import com.zalladex.parentconnect.activity.login.LoginActivity;
import com.zalladex.parentconnect.model.Child;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

public class SignInAndInviteTest extends AppTestBase {

    private LoginActivity signInWithGoogle(String idToken) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.GoogleButton));
        // The login screen must start the Google sign-in for result with request code 1001;
        // receiveResult matches the reply to that request by its intent, so the reply reaches the
        // screen under the same code.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        Intent result = new Intent();
        // The result carries the account, with the given id token, and a success status, so the
        // screen is expected to treat the sign-in as completed.
        result.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("g-1", idToken, "ann@example.com",
                "Ann", null, null, null, 4102444800L, "obf", new HashSet<>()));
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, result);
        return login;
    }

    @Test
    public void googleSignInStoresTheUserAndSplashThenOpensTheChildList() {
        LoginActivity login = signInWithGoogle("id-token");
        waitFor(login::isFinishing);
        assertEquals(ChildListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        User user = AppLib.getCurrentUser();
        // Twenty and sixteen are the guid and secret key lengths that StubServer's account
        // endpoint issues.
        assertEquals(20, user.getUserGuid().length());
        assertEquals(16, user.getSecretKey().length());

        // With a user now stored, a fresh splash screen is expected to route straight to the child
        // list.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ChildListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedAccountCreationShowsTheErrorAndStoresNoUser() {
        // A null id token must end in the general error toast rather than a stored account.
        LoginActivity login = signInWithGoogle(null);
        waitFor(() -> context.getString(R.string.msg_general_error).equals(ShadowToast.getTextOfLatestToast()));
        // getCurrentUser still returns an object here, so the missing account shows as a null
        // guid.
        assertNull(AppLib.getCurrentUser().getUserGuid());
        assertTrue(!login.isFinishing());
    }

    private DialogFragment openInviteDialog(Child child) {
        child.persist();
        Intent intent = new Intent(context, ChildAppActivity.class).putExtra("child_obj", child);
        ChildAppActivity screen = Robolectric.buildActivity(ChildAppActivity.class, intent).setup().get();
        click(screen.findViewById(R.id.FabApp));
        // The dialog fragment and then its view appear only after posted work runs, so each is
        // awaited before use.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("frgdialog_inv_hash") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("frgdialog_inv_hash");
        waitFor(() -> dialog.getView() != null);
        click(dialog.getView().findViewById(R.id.ButtonGenerate));
        return dialog;
    }

    @Test
    public void inviteKeyIsGeneratedAndShown() {
        signIn();
        Child child = new Child(true);
        child.setName("ANNA");
        DialogFragment dialog = openInviteDialog(child);
        TextView key = dialog.getView().findViewById(R.id.TextInviteHash);
        waitFor(() -> key.getText().length() > 0);
        // Eight characters from A to Z and 0 to 9, the alphabet and length that StubServer's
        // inviteHash draws from.
        assertTrue(key.getText().toString().matches("[A-Z0-9]{8}"));
        String validity = ((TextView) dialog.getView().findViewById(R.id.TextKeyValidity)).getText().toString();
        assertTrue(validity.contains("30") && validity.contains("ANNA"));
        Button ok = dialog.getView().findViewById(R.id.ButtonGenerate);
        // Once a key is shown, the generate button is relabelled OK, and pressing it must close
        // the dialog.
        assertEquals(context.getString(R.string.b_ok), ok.getText().toString());
        click(ok);
        waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void refusedInviteKeyShowsTheError() {
        signIn();
        User user = AppLib.getCurrentUser();
        // Keeps the signed-in guid but replaces the token with "expired" and the secret key with
        // "x"; the invite request is then expected to be refused, with the general error toast and
        // no key shown.
        PrefManager.getInstance().setUser(new com.google.gson.Gson().fromJson(
                "{\"userGuid\":\"" + user.getUserGuid() + "\",\"token\":\"expired\",\"secretKey\":\"x\"}", User.class));
        Child child = new Child(true);
        child.setName("BEN");
        DialogFragment dialog = openInviteDialog(child);
        waitFor(() -> context.getString(R.string.msg_general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TextView) dialog.getView().findViewById(R.id.TextInviteHash)).getText().length());
    }
}
