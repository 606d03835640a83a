/*
 * Carries one data sync entry that mirrors a DataSyncParent row: the parent-child id, app id, data
 * hash and local test id. persist inserts a new row on every call, so duplicates are avoided by
 * calling exists first, as insertUserTest does.
 */
package com.zalladex.parentconnect.model;

import com.zalladex.parentconnect.db.DataSyncParentDAO;

import java.io.Serializable;

public class DataSyncPC implements Serializable {
    private String parentChildGuid;
    private int appId;
    private String dataHash;
    private int testId;

    //Used for getting data (dataSync)
    public DataSyncPC(String parentChildGuid, String dataHash) {
        // App id and test id stay 0. loadAllForDataSyncReq builds entries this way, and the hash
        // is null for a child with no sync rows.
        this.parentChildGuid = parentChildGuid;
        this.dataHash = dataHash;
    }

    //Used for insert and load
    public DataSyncPC(String parentChildGuid, int appId, String dataHash, int testId) {
        this.parentChildGuid = parentChildGuid;
        this.appId = appId;
        this.dataHash = dataHash;
        this.testId = testId;
    }

    public String getParentChildGuid() {
        return parentChildGuid;
    }

    public void setParentChildGuid(String parentChildGuid) {
        this.parentChildGuid = parentChildGuid;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void persist() {
        new DataSyncParentDAO().insert(this);
    }
}
