/*
 * Stores a list of pending data-upgrade ids through PrefManager. executeDataUpgrade first opens
 * the database via DBHelperPC, which runs any create or upgrade, then clears the stored list when
 * it holds entries.
 */
package com.zalladex.parentconnect.db;

import com.zalladex.grammarlib.config.PrefManager;

import java.util.ArrayList;

public class DBUpgradeData extends BaseDAOPC
{
	public static void setDataUpgrade(ArrayList<Integer> list)
	{
		PrefManager.getInstance().setDataUpgrade(list);
	}

	public void executeDataUpgrade() {
		// open the database before handling pending upgrades
		DBHelperPC.getInstance().getReadableDatabase();
		PrefManager prefs = PrefManager.getInstance();
		int[] upgLst = prefs.getDataUpgrade();
		if (upgLst == null) return;
		for (int i = 0; i < upgLst.length; i++)
		{
			prefs.setDataUpgrade(null);
		}
	}
}
