/*
 * Gets an invite hash for a child from the server and shows it in the dialog that asked for it.
 * The current user is captured at construction. generate sends the user id and the child's
 * parent-child id through AccountRestClient, and the listener then either shows the hash or
 * reports an error. Both paths cast the fragment to ParentInviteHashDialog, so the fragment must
 * be of that type.
 */
package com.zalladex.parentconnect.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AccountRestClient;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.child.ParentInviteHashDialog;
import com.zalladex.parentconnect.config.PrefManagerPC;

import okhttp3.Response;

public class InviteHashManager {
    public static final int INVITE_HASH_VALIDITY_MIN = 30;
    /**
     * Longer answers count as errors: a 10-character result is shown, an 11-character one is not.
     */
    private static final int MAX_HASH_LENGTH = 10;

    PrefManagerPC prefMan = PrefManagerPC.getInstance();
    private AbstractDialogFragment fragment;
    private User user;
    private Child child;

    public InviteHashManager(AbstractDialogFragment fragment, Child child) {
        this.fragment = fragment;
        this.child = child;
        this.user = AppLib.getCurrentUser();
    }

    //Populate invite hash by making server call
    public void generate() {
        // Without a user id no request is sent; the error is shown and logged instead.
        if (user.getUserGuid() == null) {
            showError(R.string.msg_general_error, "Parent extGUID is null.");
            return;
        }

        AccountRestClient client = new AccountRestClient(fragment.getActivity());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean responseOk, String result, Response rawResponse) {
                if (! responseOk || result == null || result.length() > MAX_HASH_LENGTH) {
                    showError(R.string.msg_general_error, "ParentInviteHash error writing."+result);
                    return;
                }

                //Show hash to the current dialog
                if (fragment != null && fragment.getActivity() != null) {
                    ((ParentInviteHashDialog) fragment).showInviteHash(result);
                }
            }
        });
        client.inviteHash(user.getUserGuid(), child.getParentChildId());
    }

    private void showError(int messageResId, String additionalMsg) {
        if (fragment != null) {
            ((ParentInviteHashDialog)fragment).showErrMsg(messageResId);
        }
        // Only a non-null detail message is recorded, wrapped in an Exception so Crashlytics logs
        // it as a non-fatal report.
        if (additionalMsg != null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(additionalMsg));
        }
    }

}
