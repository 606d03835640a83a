package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.ThreadHelper;
import com.zalladex.grammarlib.model.User;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the REST clients: builds one request against the server set in AppLib.SERVER_URL and
 * runs it asynchronously, reporting the outcome to the listener.
 */
public abstract class AbstractRestClientOKHttp {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    public enum HTTP_METHOD {GET, POST, PUT, DELETE}

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    protected Context context;
    private Request request;
    private OnResponseRetrievedListener listener;

    public interface OnResponseRetrievedListener {
        /**
         * success is true for a 2xx answer; response is the body, null when nothing came back.
         */
        void onResponse(boolean success, String response, Response rawResponse);
    }

    public AbstractRestClientOKHttp(Context context) {
        this.context = context;
    }

    public void setOnResponseRetrievedListener(OnResponseRetrievedListener listener) {
        this.listener = listener;
    }

    /** POST with a body. */
    protected void buildRequest(String path, Map<String, String> headers, String body, MediaType mediaType) {
        request = newBuilder(url(path).build(), headers).post(RequestBody.create(body, mediaType)).build();
    }

    /** A request without body or query parameters. */
    protected void buildRequest(HTTP_METHOD method, String path, Map<String, String> headers) {
        buildRequest(method, path, headers, null);
    }

    /** A request without body; the parameters go into the query string. */
    protected void buildRequest(HTTP_METHOD method, String path, Map<String, String> headers, Map<String, String> queryParams) {
        HttpUrl.Builder url = url(path);
        if (queryParams != null) {
            for (Map.Entry<String, String> p : queryParams.entrySet()) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
        }
        Request.Builder builder = newBuilder(url.build(), headers);
        RequestBody empty = method == HTTP_METHOD.GET ? null : RequestBody.create(new byte[0], null);
        request = builder.method(method.name(), empty).build();
    }

    private HttpUrl.Builder url(String path) {
        return HttpUrl.get(AppLib.SERVER_URL + path).newBuilder();
    }

    private Request.Builder newBuilder(HttpUrl url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                builder.header(h.getKey(), h.getValue() != null ? h.getValue() : "");
            }
        }
        return builder;
    }

    /**
     * Runs the built request on okhttp's threads. With callbackOnUiThread the listener is called on
     * the main thread, otherwise on the network thread.
     */
    protected void asyncCall(final boolean callbackOnUiThread) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callbackOnUiThread, false, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                deliver(callbackOnUiThread, response.isSuccessful() && body != null, body, response);
            }
        });
    }

    private void deliver(boolean onUiThread, final boolean success, final String body, final Response response) {
        if (listener == null) return;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                listener.onResponse(success, body, response);
            }
        };
        if (onUiThread) ThreadHelper.runOnUiThread(r);
        else r.run();
    }

    /** The Authorization header of the signed-in user. */
    protected String getAuthToken() {
        User user = AppLib.getCurrentUser();
        return user.getToken() != null ? "Bearer " + user.getToken() : "";
    }

    /** The X-Edusr header: the signed-in user's guid. */
    protected String getEdusrHeader() {
        String guid = AppLib.getCurrentUser().getUserGuid();
        return guid != null ? guid : "";
    }
}
