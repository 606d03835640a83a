package com.zalladex.grammarlib.net.msg;

import java.util.List;

/**
 * Asks for a child's data of one type, listing the hashes already held.
 */
public class AppDataSyncReq {
    private String parentChildId;
    private int dataType;
    private List<String> dataHashes;

    public AppDataSyncReq(String parentChildId, int dataType, List<String> dataHashes) {
        this.parentChildId = parentChildId;
        this.dataType = dataType;
        this.dataHashes = dataHashes;
    }

    public String getParentChildId() {
        return parentChildId;
    }

    public List<String> getDataHashes() {
        return dataHashes;
    }
}
