/*
 * Reads and writes rows of the Child table, using the unique ParentChildId text as the key for
 * replacement, updates and deletion. Each method takes a database handle from the shared helper
 * and runs a single statement.
 */
package com.zalladex.parentconnect.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.parentconnect.model.Child;

import java.util.ArrayList;
import java.util.List;

public class ChildDAO extends BaseDAOPC
{
	/**
	 * Returns all children, reading the seven selected columns by position; the stored
	 * DateLastServerProfileUpdate goes into the child's dateLastUpdate.
	 */
	public List<Child> loadAll()
	{
		List<Child> res = new ArrayList<>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c = db.query(DBHelperPC.childTable, new String[]{
						DBHelperPC.childColChildId,
						DBHelperPC.childColParentChildId,
						DBHelperPC.childColName,
						DBHelperPC.childColThumbnail,
						DBHelperPC.childColSyncStatus,
						DBHelperPC.childColDateLastSync,
						DBHelperPC.childColDateLastServerProfileUpdate
				}, null, null, null, null, null
		);
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			Child child = new Child();
			child.setChildId(c.getInt(0));
			child.setParentChildId(c.getString(1));
			child.setName(c.getString(2));
			child.setThumbnail(c.getString(3));
			child.setSyncStatus(c.getInt(4));
			child.setDateLastSync(c.getLong(5));
			child.setDateLastUpdate(c.getLong(6));
			res.add(child);
			c.moveToNext();
		}
		c.close();
		return res;
	}

	/**
	 * INSERT OR REPLACE resolves a clash on the unique ParentChildId by deleting the old row and
	 * inserting a new one. DateLastSync, which is absent from the column list, is therefore not
	 * carried over from the replaced row.
	 */
	public void upsert(Child child)
	{
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		String sql = "INSERT OR REPLACE INTO " + DBHelperPC.childTable + "(" +
				DBHelperPC.childColParentChildId + ", " +
				DBHelperPC.childColName + ", " +
				DBHelperPC.childColThumbnail + ", " +
				DBHelperPC.childColSyncStatus + ", " +
				DBHelperPC.childColDateLastServerProfileUpdate + ") " +
				"VALUES (?,?,?,?,?)";
		db.execSQL(sql, new String[]{
				child.getParentChildId(), child.getName(),
				child.getThumbnail(), String.valueOf(child.getSyncStatus()),
				String.valueOf(child.getDateLastUpdate())
		});
	}

	/**
	 * Stamps the current time and marks the child connected; a ParentChildId with no row changes
	 * nothing.
	 */
	public void setDateLastSync(String parentChildId)
	{
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelperPC.childColDateLastSync, System.currentTimeMillis());
		values.put(DBHelperPC.childColSyncStatus, Child.SYNC_STATUS_CONNECTED);
		db.update(DBHelperPC.childTable, values, DBHelperPC.childColParentChildId + " = ?", new String[] {parentChildId});
	}

	/**
	 * True only when at least one row matched; since ParentChildId is unique, at most one can
	 * match.
	 */
	public boolean delete(String parentChildId) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		return db.delete(DBHelperPC.childTable, DBHelperPC.childColParentChildId + "=?", new String[] {parentChildId}) > 0;
	}
}
