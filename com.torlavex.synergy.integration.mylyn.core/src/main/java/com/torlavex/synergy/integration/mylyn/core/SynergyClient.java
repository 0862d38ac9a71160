/*
 * Runs task queries against a Synergy connection obtained from UIPlugin and works out which
 * returned tasks changed since a given time. getTasksFromQuery fills attrsToGet with fifteen
 * attribute names and asks CMApi for rows holding those attributes; getChangedTasksSince then
 * reads each row by positions in that same array. Connection and query failures are reported
 * through UIPlugin and turn into a null result rather than an exception.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SynergyClient {

	/**
	 * Shared by all calls to getTasksFromQuery, which overwrites all fifteen slots each time; the
	 * slot order fixes the row positions getChangedTasksSince reads.
	 */
	public String[] attrsToGet = new String[15];
	public SynergyClient() {
		
	}

	public List getTasksFromQuery(String connectionName, String queryString) {

		List results = null;

		attrsToGet[0] = "displayname";
		attrsToGet[1] = "priority";
		attrsToGet[2] = "task_synopsis";
		attrsToGet[3] = "release";
		attrsToGet[4] = "version";
		attrsToGet[5] = "instance";
		attrsToGet[6] = "task_description";
		attrsToGet[7] = "status";
		attrsToGet[8] = "est_completion_date";
		attrsToGet[9] = "est_duration";
		attrsToGet[10] = "actual_duration";
		attrsToGet[11] = "modify_time";
		attrsToGet[12] = "task_subsys";
		attrsToGet[13] = "platform";
		attrsToGet[14] = "resolver";
		
		CMApi api = null;
		// Getting the connection and running the query are separate steps, and a failure in either
		// reports the exception text and returns null.
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}	

    	try {
			results = api.getCustomTasks(connectionName, attrsToGet, queryString);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}

		
		return results;
	}

   /**
    * Looks up the query text saved under queryName for the connection, giving null after any
    * reported failure instead of throwing.
    */
   public static String getQueryStringForSavedQuery(String connectionName, String queryName) throws CmsException, BlankPasswordException {
   	String queryString = "";
   	CMApi api = null;
   	
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}	

    	try {
			queryString = api.getQueryStringForSavedQuery(connectionName, queryName);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
	    return queryString;
   }


	/*
	 * Compares the modify_time attribute of each queried task with the
	 * given date; tasks modified later, or whose modify time cannot be
	 * parsed, are reported as changed.
	 */
	public Set<String> getChangedTasksSince(String connectionName, Date lastModified, List results) {
		Set<String> changedTaskIds = new HashSet<String>();
		// A null list, as getTasksFromQuery returns after a failure, yields an empty set.
		if (results == null)
			return changedTaskIds;

	    for (int i = 0; i < results.size(); i++) {
	    	ArrayList attrList = (ArrayList) results.get(i);
	    	// Position 11 holds modify_time and position 0 holds displayname, which serves as the
	    	// task id.
	    	String inLastModified = attrList.get(11).toString();
	    	String taskId = attrList.get(0).toString();
	    	
	    	// The pattern expects a two-digit month, day and year, a 12-hour clock time and an
	    	// AM/PM marker; a new formatter is built for each row.
	    	SimpleDateFormat dateformatMMDDYY = new SimpleDateFormat( "MM/dd/yy hh:mm aaa" ); 
	    	Date date = new Date(0);
	    	try {
				date = dateformatMMDDYY.parse(inLastModified);
			} catch (ParseException e) {
				changedTaskIds.add(taskId);
				continue;
			}
	    	
			// Only a parsed time strictly later than lastModified marks the task changed; an equal
			// time does not.
			if (inLastModified == null || date.after(lastModified)) {
				changedTaskIds.add(taskId);
			}
    	
	    }
		return changedTaskIds;
	}

}
