/*
 * Sends an account request, with the invite hash set on it, through AccountRestClient, and parses
 * the server's reply body as a User with Gson. The user is stored through PrefManager only when
 * parsing works and the user has both a guid and a secret key. The caller's listener then receives
 * that verdict together with the raw body, so it must be set before the reply arrives.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AccountRestClient;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

/**
 * Creates the user's account on the server and stores the user the server answers with.
 */
public class AccountManager {
    private final Context context;
    /**
     * When this is null, the account can still be stored, but no one is notified.
     */
    private OnResponseRetrievedListener listener;

    public interface OnResponseRetrievedListener {
        void onResponse(boolean success, String response);
    }

    public AccountManager(Context context) {
        this.context = context;
    }

    public void setOnResponseRetrievedListener(OnResponseRetrievedListener listener) {
        this.listener = listener;
    }

    /**
     * inviteHash connects a child's app to its parent; null for a parent's own account.
     */
    public void createAccount(UserAccountRequest request, String inviteHash) {
        // This writes the hash into the caller's request object itself, replacing any value
        // already there.
        request.setInviteHash(inviteHash);
        AccountRestClient client = new AccountRestClient(context);
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, okhttp3.Response rawResponse) {
                User user = null;
                if (success) {
                    try {
                        user = new Gson().fromJson(response, User.class);
                    } catch (JsonSyntaxException e) {
                        // A malformed body is treated as a failed creation rather than letting the
                        // exception escape the callback.
                        user = null;
                    }
                }
                // A successful reply still counts as failed when a field is missing; for example,
                // a body "{}" parses to a User with a null guid, so ok is false and nothing is
                // stored.
                boolean ok = user != null && user.getUserGuid() != null && user.getSecretKey() != null;
                if (ok) PrefManager.getInstance().setUser(user);
                // The raw body is passed on even on failure, so the caller can show the server's
                // message.
                if (listener != null) listener.onResponse(ok, response);
            }
        });
        client.createAccount(request);
    }
}
