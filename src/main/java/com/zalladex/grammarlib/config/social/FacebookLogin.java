/*
 * Signs in from an existing Facebook access token. When the current token is valid and holds every
 * requested permission, a Graph "me" request reads name, email and id, and that user with the
 * token goes to the listener; otherwise the error toast shows. Activity results are passed on to
 * the SDK's callback manager.
 */
package com.zalladex.grammarlib.config.social;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;

import java.util.List;

/**
 * Facebook sign-in on the Facebook SDK's core: the user of the current access token is read from
 * the Graph API. Results of Facebook screens come back under request code 1002.
 */
public class FacebookLogin extends SocialLogin {
    public static final String PROVIDER = "facebook";
    private final List<String> permissions;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookLogin(Activity activity, List<String> permissions) {
        super(activity);
        this.permissions = permissions;
    }

    public void onLoginClick() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing or expired token, or one lacking any requested permission, fails at once
        // without contacting Facebook.
        if (token == null || token.isExpired() || !token.getPermissions().containsAll(permissions)) {
            failed();
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, (json, response) -> {
            // This runs after executeAsync; a null JSON object means the request returned no user.
            if (json == null) {
                failed();
                return;
            }
            signedIn(new SocialUser(json.optString("name"), json.optString("email"), PROVIDER,
                    json.optString("id"), token.getToken()));
        });
        request.executeAsync();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
