package com.zalladex.grammarlib.model;

/**
 * The signed-in account as the server created it. A user that never signed in has a null guid.
 */
public class User {
    private String userGuid;
    private String token;
    private String secretKey;
    private String name;
    private String email;

    public String getUserGuid() {
        return userGuid;
    }

    public String getToken() {
        return token;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
