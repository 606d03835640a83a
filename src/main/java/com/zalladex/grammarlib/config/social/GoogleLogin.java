/*
 * Google sign-in through Play services that asks for an ID token for the given web client id and
 * for the email. signIn opens the sign-in screen, and the activity must hand its results to
 * onActivityResult. That method builds the user and passes it to the listener, or shows the error
 * toast.
 */
package com.zalladex.grammarlib.config.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google sign-in through Play services; the result comes back under request code 1001.
 */
public class GoogleLogin extends SocialLogin {
    public static final int REQUEST_CODE = 1001;
    public static final String PROVIDER = "google";
    private final GoogleSignInClient client;

    public GoogleLogin(String webClientId, Activity activity) {
        super(activity);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    /** Opens Play services' sign-in screen. */
    public void signIn() {
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored, so the activity may forward every result here.
        if (requestCode != REQUEST_CODE) return;
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The
            // RuntimeException branch also catches any unexpected result, so every failure ends in
            // the toast.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            signedIn(new SocialUser(account.getDisplayName(), account.getEmail(), PROVIDER, account.getId(), account.getIdToken()));
        } catch (ApiException | RuntimeException e) {
            failed();
        }
    }
}
