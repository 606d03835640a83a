/*
 * Signs the user in through a social provider, then creates an account for that user and opens the
 * child list on success. The Facebook SDK is initialised and a Facebook login object is built on
 * every start, though its button is hidden. Google login is built, and its button left visible,
 * only when a Google web client id is configured. Both login objects report back through register,
 * which shows a progress overlay and sends the user's details to AccountManager. The overlay is
 * cleared either by the account response or by a ten-second timeout that shows an error.
 */
package com.zalladex.parentconnect.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.config.social.FacebookLogin;
import com.zalladex.grammarlib.config.social.GoogleLogin;
import com.zalladex.grammarlib.config.social.SocialLogin;
import com.zalladex.grammarlib.config.social.SocialUser;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.BaseActivityPC;
import com.zalladex.parentconnect.activity.child.ChildListActivity;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Arrays;

/**
 * Login Activity
 */
public class LoginActivity extends BaseActivityPC implements View.OnClickListener, SocialLogin.OnSignedInListener {
    private Button bIg, bTw, bFb, bGoogle;
    private RelativeLayout rlContProgress;
    /**
     * Time, on the elapsedRealtime clock, of the last accepted click. Starting at 0 lets the first
     * click through once the device has been up longer than a second.
     */
    private long mLastClickTime = 0;

    private FacebookLogin facebookLogin;
    private GoogleLogin googleLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised before the FacebookLogin object is built further down in
        // onCreate.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.AppThemeWithoutShadow);
        setContentView(R.layout.activity_login);
        super.init();

        getMyActionBar().setElevation(0);


        buildView();

        facebookLogin = new FacebookLogin(LoginActivity.this, Arrays.asList("public_profile", "email"));
        facebookLogin.setOnSignedInListener(this);

        // googleLogin is created only when a client id is set; buildView hides the Google button
        // in exactly the opposite case, so the button is visible only when googleLogin exists.
        if (!AppLib.GOOGLE_WEB_CLIENT_ID.equals("")) {
            googleLogin = new GoogleLogin(AppLib.GOOGLE_WEB_CLIENT_ID, this);
            googleLogin.setOnSignedInListener(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are routed by request code: GoogleLogin.REQUEST_CODE goes to the Google login,
        // 1002 goes to the Facebook login, and any other code is left to the superclass call
        // above.
        if (requestCode == GoogleLogin.REQUEST_CODE)
            googleLogin.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == 1002)
            facebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    private void buildView() {
        bFb = findViewById(R.id.FbButton);
        // The provider name is formatted into the shared b_social_login string, so both buttons
        // use one label template.
        bFb.setText(String.format(getString(R.string.b_social_login), getString(R.string.t_facebook)));
        bFb.setTypeface(AppLib.typefaceBold);
        bFb.setOnClickListener(this);
        // The Facebook button is always hidden here, even though its listener and text are set
        // above.
        bFb.setVisibility(View.GONE);

        bGoogle = findViewById(R.id.GoogleButton);
        bGoogle.setText(String.format(getString(R.string.b_social_login), getString(R.string.t_google)));
        bGoogle.setTypeface(AppLib.typefaceBold);
        bGoogle.setOnClickListener(this);
        if (AppLib.GOOGLE_WEB_CLIENT_ID.equals("")) bGoogle.setVisibility(View.GONE);

        rlContProgress = findViewById(R.id.ContProgressBar);
    }

    private void toast(String str) {
        ToastHandler.showToast(this, str, Toast.LENGTH_LONG);
    }

    @Override
    public void onClick(View v) {
        // Debounce: clicks within one second of the last accepted click are dropped without
        // updating the timestamp. For example, clicks at 5000, 5600 and 6100 ms: 5600 is dropped
        // (600 < 1000), and 6100 is accepted (1100 since 5000).
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.FbButton:
                facebookLogin.onLoginClick();
                break;
            case R.id.GoogleButton:
                googleLogin.signIn();
                break;
        }
    }

    /**
     * Called by a social login once the user has signed in; starts account creation for that user.
     */
    @Override
    public void register(SocialUser user) {
        rlContProgress.setVisibility(View.VISIBLE);

        // Timeout guard: after 10000 ms, if the overlay is still visible (no response has hidden
        // it), it is hidden and a general error is shown. If the response came first, the overlay
        // is already gone and this does nothing.
        rlContProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rlContProgress != null && rlContProgress.getVisibility() == View.VISIBLE) {
                    rlContProgress.setVisibility(View.GONE);
                    toast(getString(R.string.msg_general_error));
                }
            }
        }, 10000);

        // The request carries the provider's name, email, provider id, social id and access token
        // as given by the SocialUser.
        UserAccountRequest request = new UserAccountRequest(user.getName(), user.getEmail(),
                user.getLoginProvider(), user.getSocialId(), user.getAccessToken());

        AccountManager am = new AccountManager(this);
        am.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response) {
                rlContProgress.setVisibility(View.GONE);
                if (success) {
                    // Transition to list view
                    Intent i = new Intent(LoginActivity.this, ChildListActivity.class);
                    // The child list is started with NEW_TASK and CLEAR_TOP, and finish() then
                    // removes this login screen so Back does not return to it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    toast(getString(R.string.msg_general_error));
                }
            }
        });
        am.createAccount(request, null);
    }
}
