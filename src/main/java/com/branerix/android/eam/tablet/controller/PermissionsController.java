/*
 * Caches, per function, the select, insert, update and delete rights of the logged-in user's
 * group, read once from the local r5permissions table. getPermissions loads the cache on first
 * use, and Reset clears it so the next lookup queries the table again.
 */
package com.branerix.android.eam.tablet.controller;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.tablet.Utility;

import java.util.HashMap;

public class PermissionsController {

	private static HashMap<String, FunctionPermissions> permissions;
	
	private static String SQL_FUNCTION_PERMISSIONS = "select * from r5permissions where PRM_GROUP = '%s'";
	
	public static void Reset()
	{
		permissions = null;
	}

	/**
	 * A function with no row is given a new FunctionPermissions that has only its function name
	 * set.
	 */
	public static FunctionPermissions getPermissions(String function)
	{
		if (permissions == null)
		{
			permissions = getPermissions();
		}
		
		if (permissions.containsKey(function))
		{
			return permissions.get(function);
		}
		else
		{
			FunctionPermissions p = new FunctionPermissions();
			p.function = function;
			return p;
		}
	}
	
	/**
	 * Assigns the static cache itself as well as returning it.
	 */
	private static HashMap<String, FunctionPermissions> getPermissions()
	{
	    DBManager dbManager = new DBManager();
	    String grp = Utility.getSession().getLogInUser().getGrp();
	    // escape quotes so the group stays inside the SQL string literal
	    String safeGrp = grp == null ? null : grp.replace("'", "''");
	    GridData gridData = dbManager.getData(String.format(SQL_FUNCTION_PERMISSIONS, safeGrp));

	    permissions = new HashMap<String, FunctionPermissions>();
	    
	    // each flag column holds its marker character when the right is granted
	    for (int i = 0; i < gridData.fieldValues.size(); i++) {
	    	FunctionPermissions p = new FunctionPermissions();
	    	p.function = gridData.getFieldAsString("PRM_FUNCTION", i);
	    	p.select = "?".equals(gridData.getFieldAsString("PRM_SELECT", i));
	    	p.insert = "+".equals(gridData.getFieldAsString("PRM_INSERT", i));
	    	p.update = "*".equals(gridData.getFieldAsString("PRM_UPDATE", i));
	    	p.delete = "X".equals(gridData.getFieldAsString("PRM_DELETE", i));
	    	
	    	// If two rows share a PRM_FUNCTION value, the later row replaces the earlier one.
	    	permissions.put(p.function, p);
	    }
	    

		return permissions;
	}
}
