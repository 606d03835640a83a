/*
 * Models a child profile on the parent side: local id, the parent-child id that links it to server
 * data, name, thumbnail, sync status, sync and update timestamps, and a deleted marker. persist
 * upserts the object through ChildDAO and delete removes it by parent-child id, so parentChildId
 * must be set before either is called. The DataSyncPC entries it holds are Serializable too, as
 * Serializable requires of its fields.
 */
package com.zalladex.parentconnect.model;

import com.zalladex.grammarlib.lib.RandomString;
import com.zalladex.parentconnect.db.ChildDAO;

import java.io.Serializable;
import java.util.List;

public class Child implements Serializable {
    /**
     * Values kept in syncStatus; a new object starts at 0, the pending value.
     */
    public static final int SYNC_STATUS_PENDING = 0;
    public static final int SYNC_STATUS_CONNECTED = 1;
    public static final int SYNC_STATUS_DISCONNECTED = 2;

    /**
     * Length of the random id made by the generating constructor.
     */
    private static final int PARENT_CHILD_GUID_LENGTH = 18;

    private int childId;
    private String parentChildId;
    private String name;
    private String thumbnail;
    private List<DataSyncPC> apps;
    private int syncStatus;
    private long dateLastSync;
    //Date of a last update
    private long dateLastUpdate;
    //Marker that the child is deleted
    private boolean isDeleted;

    /**
     * Leaves parentChildId null, so it must be set before persist or delete.
     */
    public Child() { }

    //Optionally generates a new random parent-child id
    public Child(boolean generateGuid) {
        if (generateGuid) {
            this.parentChildId = new RandomString(PARENT_CHILD_GUID_LENGTH).nextString();
        }
    }

    public Child(String name, String thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getParentChildId() {
        return parentChildId;
    }

    public void setParentChildId(String parentChildId) {
        this.parentChildId = parentChildId;
    }

    public List<DataSyncPC> getApps() {
        return apps;
    }

    public void setApps(List<DataSyncPC> apps) {
        this.apps = apps;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public long getDateLastSync() {
        return dateLastSync;
    }

    public void setDateLastSync(long dateLastSync) {
        this.dateLastSync = dateLastSync;
    }

    public long getDateLastUpdate() {
        return dateLastUpdate;
    }

    public void setDateLastUpdate(long dateLastUpdate) {
        this.dateLastUpdate = dateLastUpdate;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void persist() {
        new ChildDAO().upsert(this);
    }

    public void delete() {
        // Rows are matched by parentChildId alone; childId plays no part here.
        new ChildDAO().delete(parentChildId);
    }

    public void loadApps() {
    }
}
