/*
 * Wraps a Synergy connection for the Mylyn connector: it fetches task rows for a query, looks up
 * the text of a saved query, and picks out the rows modified after a given date. Each lookup first
 * obtains the connection's CMApi through UIPlugin by connection name. A CmsException or
 * BlankPasswordException is never passed on: the message is reported to the UI and null is
 * returned. Rows are lists of strings read by position, and getChangedTasksSince reads positions 0
 * and 11, which in attrsToGet are displayname and modify_time.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SynergyClient {

	/**
	 * Attribute names requested for every task; rows are read by position in this order (0
	 * displayname, 11 modify_time, 14 resolver), so inserting or reordering entries shifts what
	 * every reader of a row gets.
	 */
	public static final String[] attrsToGet = new String[] { "displayname",
															"priority",
															"task_synopsis",
															"release",
															"version",
															"instance",
															"task_description",
															"status",
															"est_completion_date",
															"est_duration",
															"actual_duration",
															"modify_time",
															"task_subsys",
															"platform",
															"resolver"};
	
	/**
	 * Returns null, after reporting, when the connection cannot be obtained or the query fails;
	 * performQuery treats that null as a cancelled query.
	 */
	public Collection<List<String>> getTasksFromQuery(String connectionName, String queryString) {
		CMApi ccm;
		try {
			ccm = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
		
		try {
			return ccm.getCustomTasks(connectionName, attrsToGet, queryString);
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
	}
	
	/**
	 * Both checked exceptions are caught inside and turned into a reported error plus a null
	 * result, so callers receive null instead of an exception.
	 */
	static public String getQueryStringForSavedQuery(String connectionName, String queryName) throws CmsException, BlankPasswordException{
		
		String queryString = "";
		CMApi ccm = null;
		
		try{
		ccm = UIPlugin.getCCMObject(connectionName);
		}catch(CmsException exp)
		{
			UIPlugin.reportMessage(exp.toString(), Message.ERROR);
			return null;	
		}
		
		try {			
			queryString = ccm.getQueryStringForSavedQuery(connectionName, queryName);
			return queryString;
			
		} catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		} catch(BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
		
	}
	
	/**
	 * Collects the display names of rows whose modify_time is strictly after lastModified; a null
	 * row collection gives an empty set, and an equal time stamp does not count as changed.
	 */
	public Set<String> getChangedTasksSince(String connectionName, Date lastModified, Collection<List<String>> results) {
		
		Set<String> changedTaskIds = new HashSet<String>();
		if(results == null)
      		  return changedTaskIds;
        for (List<String> attrList : results) {
                String inLastModified = attrList.get(11).toString();

                String taskId = attrList.get(0).toString();

                // hh is a 12-hour field and aaa the AM/PM marker, so a row's time stamp reads as
                // afternoon only when it carries the PM marker.
                SimpleDateFormat dateformatMMDDYY = new SimpleDateFormat("MM/dd/yy hh:mm aaa");
                Date date = new Date(0);

                try {
                        date = dateformatMMDDYY.parse(inLastModified);

                } catch (ParseException e) {
                        // an unparsable time stamp counts as changed
                        changedTaskIds.add(taskId);

                        continue;
                }

                if (inLastModified == null || date.after(lastModified)) {
                        changedTaskIds.add(taskId);
                }
        }
		
		return changedTaskIds;
	}
}
