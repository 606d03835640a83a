/*
 * Reads and writes the DataSyncParent table, where each row links a parent-child id and an app id
 * to the hash of a received data item and the local test id stored for it. Each method gets the
 * database from the inherited dbhelper. The read methods walk a cursor into DataSyncPC objects and
 * close it before returning. loadAllForDataSyncReq feeds the outgoing sync request, while exists
 * and insert together keep each received item stored once.
 */
package com.zalladex.parentconnect.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.parentconnect.model.DataSyncPC;

import java.util.ArrayList;
import java.util.List;

public class DataSyncParentDAO extends BaseDAOPC {
    public DataSyncParentDAO(){
        super();
    }

    //Get data sync array for given parent-child id
    public List<DataSyncPC> loadAll(String parentChildId) {
        List<DataSyncPC> list = new ArrayList<DataSyncPC>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Columns are read by position, so this order must match the cursor indexes below: id 0,
        // app id 1, hash 2, test id 3.
        Cursor cursor = db.query("DataSyncParent", new String[] { "ParentChildId", "AppId", "DataHash", "TestId" },
                "ParentChildId=?", new String[] { parentChildId }, null, null, null);

        //loop through the results
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            DataSyncPC dsCA = new DataSyncPC(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getInt(3));
            list.add(dsCA);
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    //Gets data sync array for sending data sync request
    public List<DataSyncPC> loadAllForDataSyncReq() {
        List<DataSyncPC> list = new ArrayList<DataSyncPC>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // The left join returns every Child at least once: child A with hashes h1 and h2 and child
        // B with no sync rows give (A,h1), (A,h2), (B,null).
        final String SQL_GET_CHILDAPPS_FOR_DATASYNC_REQ = "SELECT C.ParentChildId"
                +", CA.DataHash"
                +" FROM Child"
                +" C LEFT OUTER JOIN DataSyncParent"
                +" CA ON C.ParentChildId"
                +" = CA.ParentChildId";
        Cursor cursor = db.rawQuery(SQL_GET_CHILDAPPS_FOR_DATASYNC_REQ, null);

        //loop through the results
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Only id and hash are selected, so app id and test id stay 0.
            DataSyncPC dsCA = new DataSyncPC(cursor.getString(0),
                    cursor.getString(1));
            list.add(dsCA);
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    //Add the child-app entity to DB
    public void insert(DataSyncPC dsCA) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ParentChildId", dsCA.getParentChildGuid());
        values.put("AppId", dsCA.getAppId());
        values.put("DataHash", dsCA.getDataHash());
        values.put("TestId", dsCA.getTestId());
        db.insert("DataSyncParent", null, values);
    }

    //Delete the data sync entries for given app and parent-child id
    public void delete(int appId, String parentChildId) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        String where = "AppId=? AND ParentChildId=?";
        // Selection arguments are strings, so the int app id is converted; both ids must match for
        // a row to go.
        db.delete("DataSyncParent", where, new String[] { String.valueOf(appId), parentChildId });
    }

    //Check if data synch ID already exists
    public boolean exists(String parentChildGUID, int appId, String dataHash) {
        boolean ret = false;
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        final String sqlCheckItems = "SELECT 1 FROM DataSyncParent"
                +" WHERE ParentChildId=?"
                +" AND AppId=?"
                +" AND DataHash=?";
        Cursor cursor = db.rawQuery(sqlCheckItems, new String[] {parentChildGUID, String.valueOf(appId), dataHash});
        // SELECT 1 yields one row per match, so any count above zero means this id, app and hash
        // are already stored.
        if (cursor.getCount() > 0)
            ret = true;
        cursor.close();

        return ret;
    }
}
