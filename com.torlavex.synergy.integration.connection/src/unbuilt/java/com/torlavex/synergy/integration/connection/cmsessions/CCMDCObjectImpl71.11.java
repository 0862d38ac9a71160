/*
 * Runs change-management queries and a task check-in against an object API that this class reaches
 * only through reflection. Each method calls initializeController, takes a helper object from
 * getCmRoot (savedQueryUtils, purposeUtils, databaseUtils or taskUtils) or from getBaselineUtils,
 * and then invokes named methods on that helper through cu.callMethodByReflection, passing loader
 * and the current client session context. The untyped results are turned into plain Strings,
 * string maps, lists, arrays or attribute maps before they are returned. Many methods trace their
 * inputs and results with ConnectionPlugin.traceMessage, and they trace each CmsException before
 * rethrowing it unchanged. The controller, the loader, the reflection helper cu and the class
 * handles are all inherited state that every call here depends on.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own and overrides methods of CCMDCObjectLatest, so its setup and
 * session state come entirely from that superclass.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	@Override
	public Map<String,String> getAllSavedCRQueries() throws CmsException
	{
		// Runs before getCmRoot or getClientSessionContext is used; every method in this class
		// keeps that order.
		initializeController();
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(this.getCmRoot(),loader,"savedQueryUtils",noParams);
			// Only the name attribute is requested for each query object, and the loop below reads
			// it back out of the cached attributes.
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			// Passes the session context and the attribute list; the result is treated as a list
			// of saved-query holders, each carrying its cached name.
			List<? extends Object> mylst = (List<? extends Object>)cu.callMethodByReflection(maker, loader, "getAllMyQueries", new Class<?>[] {clientSessionContextClass, Collection.class}, new Object[] {getClientSessionContext(), attrlist});
			for(Object cobjattrs : mylst)
			{
				// The name comes back wrapped: it is looked up under "name" in the cached
				// attribute map and then unwrapped with getValue.
				Map<?,?> attrs = (Map<?,?>)cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String)cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				// The query definition itself is fetched with the session context so that its
				// return type and text can be read.
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery", new Class<?>[] {clientSessionContextClass},new Object[] {getClientSessionContext()});			
				Class<?> returnType = (Class<?>)cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Compares Class objects by identity, so only queries whose return type is exactly
				// changeRequestClass are kept, and queries of any other type are dropped.
				if(returnType==changeRequestClass)
				{
					String queryString = (String)cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams);
					// Keyed by query name, so a later query with a duplicate name replaces the
					// earlier one in the map.
					mymap.put(queryName,queryString);				
				}
			}
		}
		catch (CmsException e) 
		{
			// The failure is traced and then rethrown unchanged, so the caller still receives the
			// original CmsException.
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(),this.getClass().getName());
			throw e;
		}
		// An empty map means that no saved query returns change requests.
		return mymap;		
	}
	@Override
	public Map<String,String> getAllSharedCRQueries() throws CmsException
	{		
		initializeController();
		Map<String,String> mymap = new HashMap<String,String>();
		try {
				Object maker = cu.callMethodByReflection(this.getCmRoot(),loader,"savedQueryUtils",noParams);
				ArrayList<String> attrlist = new ArrayList<String>();
				attrlist.add("name");
				List<? extends Object> mylst = (List<? extends Object>)cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class<?>[] {clientSessionContextClass, Collection.class}, new Object[] {getClientSessionContext(), attrlist});
				for(Object cobjattrs : mylst)
				{
					Map<?,?> attrs = (Map<?,?>)cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
					Object queryNameAttr = attrs.get("name");
					String queryName = (String)cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
					Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery", new Class<?>[] {clientSessionContextClass},new Object[] {getClientSessionContext()});			
					Class<?> returnType = (Class<?>)cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
					// Applies the same identity test on changeRequestClass as the saved-query
					// version.
					if(returnType==changeRequestClass)
					{
						String queryString = (String)cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams);
						mymap.put(queryName,queryString);				
					}
				}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(),this.getClass().getName());
			throw e;
		}
		return mymap;
	}
	@Override
	@SuppressWarnings("unchecked")
	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException
	{
		initializeController();
		
		Object maker = cu.callMethodByReflection(this.getCmRoot(),loader,"savedQueryUtils",noParams);		
		List<String> attrs = new ArrayList<String>();
		attrs.add("name");
		// Looks for a personal query with this name first, so a personal query hides a shared
		// query of the same name.
		Object myQuery = cu.callMethodByReflection(maker,loader,"getMyQuery",new Class<?>[] {clientSessionContextClass, String.class, Collection.class},new Object[] {getClientSessionContext(), queryName,attrs});
		if(myQuery==null)
		{
			// The shared lookup runs only when no personal query matched.
			myQuery = cu.callMethodByReflection(maker,loader,"getSharedQuery",new Class<?>[] {clientSessionContextClass, String.class, Collection.class},new Object[] {getClientSessionContext(), queryName,attrs});
		}
		// If neither lookup finds the name, an exception is thrown, so a null result never reaches
		// the getQuery call below.
		if(myQuery==null)
		{
			throw new CmsException("Unable to locate saved/shared query " + queryName);
		}
		Object theSavedQuery = myQuery;
		// The holder is resolved into its query definition with the session context, and a null
		// here is reported with the same message as a missing name.
		Object theQuery = cu.callMethodByReflection(theSavedQuery, loader, "getQuery", new Class<?>[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
		if(theQuery==null)
		{
			throw new CmsException("Unable to locate saved/shared query " + queryName);				
		}
		// Returns the raw query text, which getAllSavedCRQueries and getAllSharedCRQueries also
		// use as map values.
		return (String)cu.callMethodByReflection(theQuery, loader, "getQueryString",noParams);
	}

	@Override
	public Collection<Map<String, String>> getProjectsForBaseline(String baselineName, Collection<String> attributeNames) throws CmsException {
		ConnectionPlugin.traceMessage(String.format("getProjectsForBaseline(): Baseline name-\"%1$s\", Attributes-%2$s", baselineName, attributeNames), this.getClass().getName());
		initializeController();

		// The baseline helper comes from the inherited getBaselineUtils and not from getCmRoot.
		Object baselineUtils = getBaselineUtils();
		// Builds an exact-name query, so a baselineName of rel_1 becomes the query text
		// name='rel_1', and attributeNames are requested on each match.
		@SuppressWarnings("unchecked")
		Collection<?> queriedBaselines = (Collection<?>)
			Cast.uncheckedCast(cu.callMethodByReflection(baselineUtils, loader,
				"queryBaselines",
				new Class<?>[] { clientSessionContextClass, String.class, Collection.class },
				new Object[] { getClientSessionContext(), String.format("name='%s'", baselineName), attributeNames }));
		// Exactly one match is required: zero matches and multiple matches each raise a
		// CmsException with its own message.
		if (queriedBaselines.isEmpty()) {
			throw new CmsException(String.format("Baseline, %s, was not found.", baselineName));
		} else if (queriedBaselines.size() > 1) {
			throw new CmsException(String.format("The baseline, %s, is not unique.", baselineName));
		}
		// Safe to take the first element here because the size is now known to be one.
		Object baseline = queriedBaselines.iterator().next();
		// The same attributeNames are requested for the projects that the baseline includes.
		@SuppressWarnings("unchecked")
		Collection<?> includedProjects = (Collection<?>)
			Cast.uncheckedCast(cu.callMethodByReflection(baseline, loader, "getProjects",
				new Class<?>[] { clientSessionContextClass, Collection.class },
				new Object[] { getClientSessionContext(), attributeNames }));
		// Turns each project into a map of attribute names to string values.
		return attributeMapFromControlledObjects(includedProjects);
	}

	@Override
	public Collection<Map<String, String>> baselineQuery(String queryString, Collection<String> attributeNames) throws CmsException {
		ConnectionPlugin.traceMessage(String.format("baselineQuery(): Query String-\"%1$s\", Attributes-%2$s", queryString, attributeNames), this.getClass().getName());

		initializeController();

		// Unlike getProjectsForBaseline, the caller's queryString is passed as is, and an empty
		// result is returned rather than treated as an error.
		Object sessionContext=getClientSessionContext();
		Object baselineUtils = getBaselineUtils();
		// Holds the baselines that queryBaselines returns for the query text.
		@SuppressWarnings("unchecked")
		Collection<?> queriedProjects = (Collection<?>)
			Cast.uncheckedCast(cu.callMethodByReflection(baselineUtils, loader, "queryBaselines",
				new Class<?>[] { clientSessionContextClass, String.class, Collection.class },
				new Object[] { sessionContext, queryString, attributeNames }));
		return attributeMapFromControlledObjects(queriedProjects);
	}

	@Override
	public List<String> getValidPurposes() throws CmsException
	{
		ConnectionPlugin.traceMessage("getValidPurposes(): " , this.getClass().getName());
		initializeController();
		Object purposeUtil = null;
		try
		{
			// A null helper is turned into a CmsException inside the try block, so it is traced a
			// second time by the catch below before it propagates.
			purposeUtil = cu.callMethodByReflection(this.getCmRoot(), loader, "purposeUtils", noParams);
			if(purposeUtil == null)
			{
				ConnectionPlugin.traceMessage("getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List<?> plist=null;
		try
		{
			// Passes null as the String argument, which is why the parameter types are given
			// explicitly: a null carries no type that reflection could use to pick the method.
			plist = (List<?>)cu.callMethodByReflection(purposeUtil, loader, "getValidPurposes", new Class<?>[]{clientSessionContextClass, String.class}, new Object[]{getClientSessionContext(),null});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// A null or empty result returns null rather than an empty list, so callers must check for
		// null.
		if(plist == null || plist.size()<1)
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", this.getClass().getName());
			return null;
		}
		else
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): Returns-" + plist.toString(), this.getClass().getName());
			List<String> retval = new ArrayList<String>();
			// Each purpose object is reduced to its getName value, and the order of the helper's
			// list is kept.
			for (int i = 0; i < plist.size(); i++)
			{
				Object currentPurpose = plist.get(i);
				String name = (String)cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
				retval.add(name);
			}
			return retval;		
		}			
	}

	@Override
	public List<String> getPurposesForReleaseForUser(String releasename) throws CmsException
	{
		// Follows the same pattern as getPurposesforRelease, but calls the helper's
		// getPurposesForReleaseForUser.
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		initializeController();
		
		Object putil = null;
		try
		{
			putil = cu.callMethodByReflection(this.getCmRoot(), loader, "purposeUtils", noParams);
			if(putil == null)
			{
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List<?> plist=null;
		try
		{
			// The release name is forwarded as given, alongside the session context.
			plist = (List<?>)cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", new Class<?>[]{clientSessionContextClass, String.class}, new Object[]{getClientSessionContext(), releasename});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// As in getValidPurposes, an empty result becomes null.
		if(plist == null || plist.size()<1)
		{
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
			return null;
		}
		else
		{
			// Sized to the source list, because each purpose yields exactly one name.
			ArrayList<String> purposeList = new ArrayList<String>(plist.size());
	        for (int i = 0; i < plist.size(); i++)
	        {
	            Object tempPurpose = plist.get(i);
	            purposeList.add((String)cu.callMethodByReflection(tempPurpose, loader, "getName", noParams));
	        }
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
			return purposeList;		
		}			
	}

	@Override
	public String[] getValidPrioritiesForTasks() throws CmsException
	{
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", this.getClass().getName());
		initializeController();
		Object dbutil = null;
		try
		{
			// Each of the four task-field methods below fetches databaseUtils in the same way and
			// fails with a CmsException when it is null.
			dbutil = cu.callMethodByReflection(this.getCmRoot(), loader, "databaseUtils", noParams);
			if(dbutil == null)
			{
				ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List<?> strlist=null;
		try
		{
			// The helper's list is treated as the list of allowed priority values.
			strlist = (List<?>)cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks", new Class<?>[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		// Every element must be a String, or toArray throws ArrayStoreException; an empty list
		// gives an empty array, not null.
		return strlist.toArray(new String[0]);
	}

	@Override
	public String[] getValidSubsystemsForTasks() throws CmsException
	{
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
		initializeController();
		Object dbutil = null;
		try
		{
			dbutil = cu.callMethodByReflection(this.getCmRoot(), loader, "databaseUtils", noParams);
			if(dbutil == null)
			{
				ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List<?> strlist=null;
		try
		{
			strlist = (List<?>)cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks", new Class<?>[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		// Converted to an array in the same way, with the same String-element requirement.
		return strlist.toArray(new String[0]);
	}

	@Override
	public String[] getValidPlatformsForTasks() throws CmsException
	{
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
		initializeController();
		Object dbutil = null;
		try
		{
			dbutil = cu.callMethodByReflection(this.getCmRoot(), loader, "databaseUtils", noParams);
			if(dbutil == null)
			{
				ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List<?> strlist=null;
		try
		{
			strlist = (List<?>)cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", new Class<?>[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		return strlist.toArray(new String[0]);
	}

	@Override
	public String[] getValidResolversForTasks() throws CmsException
	{
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
		initializeController();
		Object dbutil = null;
		try
		{
			dbutil = cu.callMethodByReflection(this.getCmRoot(), loader, "databaseUtils", noParams);
			if(dbutil == null)
			{
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List<?> strlist=null;
		try
		{
			strlist = (List<?>)cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", new Class<?>[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		return strlist.toArray(new String[0]);
	}
	
	@Override
	public List<String> getPurposesforRelease(String releasename) throws CmsException
	{
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		initializeController();
		
		Object purposeUtil = null;
		try
		{
			purposeUtil = cu.callMethodByReflection(this.getCmRoot(), loader, "purposeUtils", noParams);
			if(purposeUtil == null)
			{
				ConnectionPlugin.traceMessage("getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List<?> plist=null;
		try
		{
			// The release name is forwarded with the session context.
			plist = (List<?>)cu.callMethodByReflection(purposeUtil, loader, "getPurposesForRelease", new Class<?>[]{clientSessionContextClass, String.class}, new Object[]{getClientSessionContext(), releasename});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// An empty result becomes null here too, matching the other purpose methods.
		if(plist == null || plist.size()<1)
		{
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
			return null;
		}
		else
		{
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
			List<String> retval = new ArrayList<String>();
			for (int i = 0; i < plist.size(); i++)
			{
				Object curPurpose = plist.get(i);
				retval.add((String)cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
			}
			return retval;		
		}			
	}
	@Override
	public String checkinTask(String taskNum, String actualEffort,String comments) throws CmsException
	{
		ConnectionPlugin.traceMessage("checkinTask(): Task Num-" + taskNum + ", Actual Effort-" + actualEffort + ", Comments-" + comments, this.getClass().getName());
	
		initializeController();

		// Filled from getVersionDelim in both branches below and used only to build the display
		// format at the end.
		String delim="";

		Object current;
		// A null taskNum means that the current task is checked in instead of a task looked up by
		// number.
		if(taskNum==null)
		{				
			try
			{
				current = this.getCurrentTask();
				delim = getVersionDelim();
			}
			catch(CmsException e)
			{
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		else
		{
			Object tf = null;
			try
			{
				// Task lookup by number needs the taskUtils helper, and a null helper stops the
				// check-in before anything changes.
				tf = cu.callMethodByReflection(this.getCmRoot(), loader, "taskUtils", noParams);
				if(tf == null)
				{
					ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
				}
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
			
			try
			{
				// taskNum.getClass() resolves to String.class, and the null third argument is
				// passed as the attribute collection.
				current = cu.callMethodByReflection(tf, loader, "getTask", new Class<?>[]{clientSessionContextClass,taskNum.getClass(), Collection.class}, new Object[]{this.getClientSessionContext(), taskNum, null});
				delim = getVersionDelim();
			}
			catch(CmsException e)
			{
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		// When no task is found, every update and the completion are skipped, and the empty string
		// is still returned.
		if(current!=null)
		{
			ArrayList<Object> attr = new ArrayList<Object>();
			// Builds an actual_duration attribute of type string from actualEffort through the
			// static buildAttribute helper.
			Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "actual_duration", "string", actualEffort);
			attr.add(effortAttr);
			// An empty effort leaves the stored value untouched instead of writing an empty
			// string.
			if(actualEffort.length()>0)
			{
				try
				{
					cu.callMethodByReflection(current,loader,"setAttributes",new Class<?>[]{clientSessionContextClass, Collection.class}, new Object[]{this.getClientSessionContext(),attr});
				}
				catch(CmsException e)
				{
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
					throw e;			
				}
			}
			ArrayList<Object> attr2 = new ArrayList<Object>();
			// Builds a task_description attribute of type text from the comments.
			Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "task_description", "text", comments);
			attr2.add(commentsAttr);
			// As with effort, empty comments are not written.
			if(comments.length()>0)
			{
				try
				{
					cu.callMethodByReflection(current,loader,"setAttributes",new Class<?>[]{clientSessionContextClass, Collection.class}, new Object[]{this.getClientSessionContext(),attr2});
				}
				catch(CmsException e)
				{
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
					throw e;			
				}
			}
			try
			{			
				// Runs after both attribute writes, so the task is completed with the new effort
				// and description already set.
				cu.callMethodByReflection(this.controller,loader,"completeTask",new Class<?>[] {taskClass},new Object[] {current});
			}
			catch(CmsException e)
			{
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
				
			}
			// For example, if getVersionDelim returned ~, the format would be
			// %name~%version,Status-%status.
			final String format = "%name" + delim + "%version,Status-" + "%status";
			try 
			{
				// A CmsException from this listing is ignored on purpose, so a display failure
				// does not fail a check-in that has already completed.
				this.showTaskRelatedObjects(taskNum, format);
			} catch (CmsException e) 
			{
				// do nothing, just return empty string
			}
		}	
		ConnectionPlugin.traceMessage("checkinTask(): Returns-", this.getClass().getName());
		// Always returns the empty string, whether or not a task was found and completed.
		return "";
	}

}
