/*
 * Holds only a parent-child id, with no other state or behaviour.
 */
package com.zalladex.parentconnect.model;

public class ConnectedChild {
    private String parentChildId;

    public String getParentChildId() {
        return parentChildId;
    }

    public void setParentChildId(String parentChildId) {
        this.parentChildId = parentChildId;
    }
}
