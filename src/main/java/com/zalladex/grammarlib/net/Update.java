package com.zalladex.grammarlib.net;

/**
 * A content update from the server: its version and its gzipped, base64 encoded data.
 */
public class Update {
    private int version;
    private String data;

    public int getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }
}
