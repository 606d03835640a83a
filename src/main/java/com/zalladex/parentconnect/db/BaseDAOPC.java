/*
 * Gives each DAO subclass the shared DBHelperPC singleton and the user id from
 * ConstantsPC.USER_ID, read at construction.
 */
package com.zalladex.parentconnect.db;

import com.zalladex.parentconnect.config.ConstantsPC;

public class BaseDAOPC
{
	protected DBHelperPC dbhelper;
	protected int userId;
	public BaseDAOPC()
	{
		dbhelper = DBHelperPC.getInstance();
		userId = ConstantsPC.USER_ID;
	}
}
