package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Talks to the session objects only through reflection with the stored class loader, so every
 * session type is held as a plain Object or Class.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu; 
	private final Object[] noParams = new Object[0]; 
	private Class<?> clientSessionContextClass;

	/**
	 * Runs the given task query and reads the requested attributes of each
	 * task found. Time attributes are formatted as dates.
	 * 
	 * @return a list holding one list of attribute values per task
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public ArrayList doCustomTaskQuery(String queryString, String attrsToGet[])
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
				getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();

		// Logs in only when no controller is set yet; an existing session is reused as it is.
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader,
					"taskUtils", noParams);
			if (tf == null) {
				ConnectionPlugin
						.traceMessage(
								"doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
								getClass().getName());
				throw new CmsException(
						"Cannot query. Null TaskUtils object.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): " + e.getMessage(), getClass()
							.getName());
			throw e;
		}

		List queryResults = null;
		try {
			// The argument types must match the queryTasks signature exactly, since the method is
			// looked up by reflection with these classes.
			queryResults = (List) cu.callMethodByReflection(tf,
					loader, "queryTasks", new Class[] {
							clientSessionContextClass, String.class,
							java.util.Collection.class }, new Object[] {
							getClientSessionContext(), queryString,
							Arrays.asList(attrsToGet) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"taskQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		// A null result means no tasks were found, not a failure, so an empty list is returned.
		if (queryResults == null) { // returning early -> no tasks found
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return out;
		}

		// Read the result set
		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			// One null entry aborts the whole query and drops every row already read.
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"doAssignedTaskQuery(): Error in quering tasks. Null Task object.",
								getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null Task object.");
			}
			Object taskObj = obj;
			
			Map attrs = (Map) cu.callMethodByReflection(taskObj, loader,
							"getCachedAttributes", noParams);
			// A task with no cached attribute map adds no row at all, so the result can have fewer
			// rows than the query found.
			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<String>();
				for (int j = 0; j < attrsToGet.length; j++) {
					// A missing attribute still adds an empty string, which keeps the later values
					// in their columns.
					Object attr = attrs.get(attrsToGet[j]);
					String value = "";
					if (attr == null) {
						attrlist.add(value);
					} else {						
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);

						// An attribute whose base type is null or empty adds nothing, so that row
						// ends up shorter than attrsToGet.
						if (str != null && str.length() > 0) {
							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(
										attr, loader, "getValue", noParams);
								// The no-argument SimpleDateFormat uses the default pattern and
								// locale, so the text of a time value depends on the JVM it runs
								// in.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							}
							else
							{
								value = attr.toString();
							}
							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Returns-" + out.toString(),
				getClass().getName());
		return out;
	}

	/**
	 * Runs the given change request query and reads the requested attributes
	 * of each CR found. Time attributes are formatted as dates.
	 * 
	 * @return a list holding one list of attribute values per CR
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public ArrayList doCustomCRQuery(String queryString,
			String attrsToGet[]) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
				getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();

		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object crf = null;
		crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams); 

		if (crf == null) {
			ConnectionPlugin
					.traceMessage(
							"doCustomCRQuery(): Cannot query. Null TaskUtils object.",
							getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		List queryResults = null;
		List<String> attrsToGetList = new ArrayList<String>();
		// Arrays.asList gives a fixed-size view of attrsToGet, which is enough because the query
		// only reads it.
		attrsToGetList = Arrays.asList(attrsToGet);

		try {
			queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] {
							clientSessionContextClass, String.class, Collection.class }, new Object[] {
							getClientSessionContext(), queryString, attrsToGetList });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		if (queryResults == null) { // returning early -> no CRs found
			ConnectionPlugin.traceMessage(
					"doCustomCRQuery(): There are no assigned CRs.",
					getClass().getName());
			ConnectionPlugin.traceMessage(
					"doCustomCRQuery(): Returns-no CR assigned.",
					getClass().getName());
			return out;
		}

		// Read the result set
		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"doCustomCRQuery(): Error in querying CRs. Null ChangeReuqest object.",
								getClass().getName());
				throw new CmsException(
						"Error in querying CRs. Null ChangeRequest object.");
			}
			Object thisCR = obj;

			// Unlike tasks, each CR attribute is fetched with its own reflective call, so the cost
			// grows with CRs times attributes.
			Object[] attrs = new Object[attrsToGet.length];

			for (int j = 0; j < attrsToGet.length; j++) {

				try {
					// The parameter type comes from the runtime class of the name, so a null entry
					// in attrsToGet throws a NullPointerException here.
					attrs[j] = cu.callMethodByReflection(thisCR, loader,
							"getAttribute", new Class[] {
									clientSessionContextClass,
									attrsToGet[j].getClass() }, new Object[] {
									getClientSessionContext(), attrsToGet[j] });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("doCustomCRQuery(): "
							+ e.getMessage(), getClass().getName());
					throw e;
				}
			}

			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<String>();
				for (int k = 0; k < attrs.length; k++) {
					String value = "";
					Object attr = attrs[k];
					// Same column rules as the task query: missing gives an empty string, and an
					// empty base type adds nothing.
					if (attr == null) {
						attrlist.add(value);
					} else {
						
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);

						if (str != null && str.length() > 0) {
							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(
										attrs[k], loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							}
							else
							{
								value = attrs[k].toString();
							}
							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage(
				"doCustomCRQuery(): Returns-" + out.toString(),
				getClass().getName());
		return out;
	}
	
	/**
	 * Asks the change request utilities for the query string that selects CRs assigned to the
	 * current user, logging in first if no session exists.
	 */
	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException {
	    
	    Object maker = null;
	    String queryString = "";
	    
	    if (controller == null)
	        try {
	        	this.login();
	        } catch (CmsException e) {
	            throw e;
	        } catch (BlankPasswordException e) {
	        	throw e;
	        }

	    try {
			Object crObj = cu.callMethodByReflection(
					getCrRootImpl(), loader, "changeRequestUtils", noParams);
			maker = crObj;

		    if (maker == null) {
		        ConnectionPlugin
						.traceMessage(
		                        "getAssignedToMeQueryString(): Cannot query. Null TaskUtils object.",
		                        getClass().getName());
				throw new CmsException(
						"Cannot query. Null CRUtils object.");
		    }
			// The returned string can be passed on as the queryString of doCustomCRQuery.
			queryString = (String) cu.callMethodByReflection(maker, loader,
					"getAssignedToMeQueryString",
	                new Class[] { clientSessionContextClass },
	                new Object[] { getClientSessionContext() });
	        return queryString;
	    } catch (CmsException e) {
	        ConnectionPlugin.traceMessage(
	                "getAllSavedTaskQueries(): " + e.getMessage(), getClass()
	                        .getName());
	        throw e;
	    }
	}
}
