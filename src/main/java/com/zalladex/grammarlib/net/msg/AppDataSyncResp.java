/*
 * The server's new data for one child and data type. The fields have no setters or constructor, so
 * they can only be filled by reflection-based parsing such as Gson.
 */
package com.zalladex.grammarlib.net.msg;

import java.util.List;

/**
 * A child's new data of one type.
 */
public class AppDataSyncResp {
    private String parentChildId;
    private int dataType;
    private List<AppData> data;

    public String getParentChildId() {
        return parentChildId;
    }

    public int getDataType() {
        return dataType;
    }

    public List<AppData> getData() {
        return data;
    }
}
