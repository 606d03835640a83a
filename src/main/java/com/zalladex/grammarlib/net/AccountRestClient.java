package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Account calls: creating the account and issuing a child's invite key.
 */
public class AccountRestClient extends AbstractRestClientOKHttp {

    public AccountRestClient(Context context) {
        super(context);
    }

    public void createAccount(UserAccountRequest request) {
        buildRequest("/v1/account", new HashMap<String, String>(), new Gson().toJson(request), MEDIA_TYPE_JSON);
        asyncCall(true);
    }

    /**
     * Asks for a new invite key for the child; the answer's body is the bare key.
     */
    public void inviteHash(String userGuid, String parentChildId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthToken());
        JsonObject body = new JsonObject();
        body.addProperty("userGuid", userGuid);
        body.addProperty("parentChildId", parentChildId);
        buildRequest("/v1/parent/invitehash", headers, body.toString(), MEDIA_TYPE_JSON);
        asyncCall(true);
    }
}
