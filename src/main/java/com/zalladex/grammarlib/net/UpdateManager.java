/*
 * Checks the server for a content update and hands a newer one to the subclass. runUpdate builds a
 * private UpdateClient that sends GET /v1/update with the app id and the stored update version.
 * Its listener parses the JSON into an Update and calls processUpdate only when the update has
 * data and a version above the stored one. The callback runs on the network thread, because
 * asyncCall(false) is used.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Asks the server for a content update newer than the stored version and hands it to
 * processUpdate on the network thread.
 */
public abstract class UpdateManager {
    protected Context context;
    protected PrefManager prefManager = PrefManager.getInstance();

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void runUpdate() {
        UpdateClient client = new UpdateClient(context);
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response rawResponse) {
                // A failed call, a non-2xx answer or an empty body ends the update quietly;
                // nothing is retried here.
                if (!success || response == null || response.isEmpty()) return;
                Update update = new Gson().fromJson(response, Update.class);
                // The stored version is checked again. For example, with version 3 stored, an
                // answer carrying version 3 is skipped and one carrying version 4 is processed.
                if (update != null && update.getData() != null && update.getVersion() > prefManager.getUpdateVersion()) {
                    processUpdate(update);
                }
            }
        });
        client.requestUpdate(AppLib.APP_ID.value(), prefManager.getUpdateVersion());
    }

    protected abstract void processUpdate(Update update);

    private static class UpdateClient extends AbstractRestClientOKHttp {
        UpdateClient(Context context) {
            super(context);
        }

        void requestUpdate(int appId, int version) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", getAuthToken());
            Map<String, String> params = new HashMap<>();
            params.put("appId", String.valueOf(appId));
            params.put("version", String.valueOf(version));
            buildRequest(HTTP_METHOD.GET, "/v1/update", headers, params);
            asyncCall(false);
        }
    }
}
