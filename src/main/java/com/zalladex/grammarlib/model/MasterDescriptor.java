package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * The content of one app for one category type: its categories and their question sets.
 */
public class MasterDescriptor {
    private int appId;
    private int catType;
    private List<MasterDescriptorCategory> items;

    public int getAppId() {
        return appId;
    }

    public int getCatType() {
        return catType;
    }

    public List<MasterDescriptorCategory> getItems() {
        return items;
    }
}
