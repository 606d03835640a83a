/*
 * Base of the provider sign-ins. Subclasses report a user through signedIn, which passes it to the
 * registered listener, or report a failure through failed, which shows a general error toast on
 * the activity.
 */
package com.zalladex.grammarlib.config.social;

import android.app.Activity;
import android.widget.Toast;

import com.toastfix.toastcompatwrapper.ToastHandler;
import com.zalladex.grammarlib.R;

/**
 * A sign-in with a provider; a signed-in user is handed to the listener to register.
 */
public abstract class SocialLogin {
    protected final Activity activity;
    protected OnSignedInListener listener;

    public interface OnSignedInListener {
        void register(SocialUser user);
    }

    protected SocialLogin(Activity activity) {
        this.activity = activity;
    }

    public void setOnSignedInListener(OnSignedInListener listener) {
        this.listener = listener;
    }

    protected void signedIn(SocialUser user) {
        // Without a listener the user is dropped.
        if (listener != null) listener.register(user);
    }

    protected void failed() {
        ToastHandler.showToast(activity, activity.getString(R.string.msg_general_error), Toast.LENGTH_LONG);
    }
}
