package com.zalladex.grammarlib.net.msg;

/**
 * One uploaded test of an app: its hash and its gzipped, base64 encoded JSON.
 */
public class AppData {
    private int appId;
    private String dataHash;
    private String data;

    public int getAppId() {
        return appId;
    }

    public String getDataHash() {
        return dataHash;
    }

    public String getData() {
        return data;
    }
}
