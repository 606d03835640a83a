package com.zalladex.parentconnect.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.msg.AppDataSyncReq;
import com.zalladex.parentconnect.model.Child;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentRestClient extends AbstractRestClientOKHttp {
    public ParentRestClient(Context context) {
        super(context);
    }

    //Update child profiles (add/update) with provided list
    public void updateChildProfiles(List<Child> list) {
        //Build the API request header
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthToken());
        headers.put("X-Edusr", getEdusrHeader());

        //Build the API request
        Gson gson = new Gson();
        buildRequest("/v1/parent/childprofiles", headers, gson.toJson(list), MEDIA_TYPE_JSON);

        //Execute call
        asyncCall(false);
    }

    //Get server info for parent
    public void getServerInfoParent() {
        //Build the API request header
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthToken());

        //Build the API request
        buildRequest(HTTP_METHOD.GET, "/v1/parent/info", headers);

        //Execute call
        asyncCall(true);
    }

    //Delete parent child reference of an app, executed by parent
    public void deleteChildParentRefAsParent(String parentChildId, String appId) {
        //Build the API request header
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthToken());

        //Build the API request
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("parentChildId", parentChildId);
        queryParams.put("appId", appId);
        buildRequest(HTTP_METHOD.DELETE, "/v1/parent/app", headers, queryParams);

        asyncCall(true);
    }

    //Delete child entity from server
    public void deleteChild(String parentChildId) {
        //Build the API request header
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthToken());

        //Build the API request
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("parentChildId", parentChildId);
        buildRequest(HTTP_METHOD.DELETE, "/v1/parent/child", headers, queryParams);

        asyncCall(true);
    }

    //Checks data synch status and returns new data
    public void getData(List<AppDataSyncReq> list) {
        //Build the API request header
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthToken());

        //Build the API request
        Gson gson = new Gson();
        buildRequest("/v1/parent/app/getdata", headers, gson.toJson(list), MEDIA_TYPE_JSON);

        asyncCall(false);
    }
}
