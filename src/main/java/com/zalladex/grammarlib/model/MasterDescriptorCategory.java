package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * A category of the master descriptor with its question sets.
 */
public class MasterDescriptorCategory {
    private int catId;
    private String name;
    private String description;
    private List<QuestionSet> items;

    public int getCatId() {
        return catId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<QuestionSet> getItems() {
        return items;
    }
}
