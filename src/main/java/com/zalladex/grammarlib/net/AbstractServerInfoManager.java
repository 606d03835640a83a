/*
 * Base for fetching account information: subclasses start the request in synchronize and parse the
 * answer in handleResponse, and can notify the listener stored here through onReceived or onError.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

/**
 * Fetches the account's information from the server and stores it locally.
 */
public abstract class AbstractServerInfoManager {
    protected Context context;
    protected OnServerInfoReceivedListener listenerOnParentInfo;

    public interface OnServerInfoReceivedListener {
        void onReceived();

        void onError();
    }

    public AbstractServerInfoManager(Context context) {
        this.context = context;
    }

    public void setOnServerInfoReceivedListener(OnServerInfoReceivedListener listener) {
        this.listenerOnParentInfo = listener;
    }

    public abstract void synchronize();

    protected abstract void handleResponse(String response);
}
