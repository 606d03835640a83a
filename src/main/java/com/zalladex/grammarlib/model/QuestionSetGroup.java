package com.zalladex.grammarlib.model;

/**
 * A named group of question sets: a category or a test class of the master descriptor.
 */
public class QuestionSetGroup {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
