/*
 * Carries the social sign-in details that AccountRestClient.createAccount serialises with Gson as
 * the POST body. setInviteHash adds an optional invite key; otherwise it stays null.
 */
package com.zalladex.grammarlib.net.msg;

/**
 * Account creation from a social sign-in.
 */
public class UserAccountRequest {
    private String name;
    private String email;
    private String loginProvider;
    private String socialId;
    private String accessToken;
    private String inviteHash;

    public UserAccountRequest(String name, String email, String loginProvider, String socialId, String accessToken) {
        this.name = name;
        this.email = email;
        this.loginProvider = loginProvider;
        this.socialId = socialId;
        this.accessToken = accessToken;
    }

    public void setInviteHash(String inviteHash) {
        this.inviteHash = inviteHash;
    }
}
