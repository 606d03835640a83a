/*
 * Immutable holder of one signed-in user. The Facebook and Google logins fill it with name, email,
 * id, their provider constant and the token they got: Facebook's access token or Google's ID
 * token.
 */
package com.zalladex.grammarlib.config.social;

/**
 * A user as a sign-in provider returned them.
 */
public class SocialUser {
    private final String name;
    private final String email;
    /**
     * Set to the login class's PROVIDER constant, "facebook" or "google".
     */
    private final String loginProvider;
    private final String socialId;
    private final String accessToken;

    public SocialUser(String name, String email, String loginProvider, String socialId, String accessToken) {
        this.name = name;
        this.email = email;
        this.loginProvider = loginProvider;
        this.socialId = socialId;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginProvider() {
        return loginProvider;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
