/*
 * Runs custom task and change-request queries and bulk object identification against a session API
 * reached only through reflection calls on cu with loader. Each query method calls
 * initializeController, obtains a utility object from a root, runs the query with the client
 * session context, then turns every result object into a row of strings, one per requested
 * attribute. A "time" base type is formatted with a default SimpleDateFormat, other types use
 * toString, and a missing attribute becomes an empty string. identifyAll configures an
 * identification command, executes it and flattens the matches. Failures surface as CmsException,
 * usually after a trace message.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Overrides the two custom query methods and identifyAll of CCMDCObjectLatest; all other behaviour
 * is inherited.
 */
public class CCMDCObjectImpl71
    extends CCMDCObjectLatest
{

	/**
	 * Returns one row per task whose getCachedAttributes result is non-null; tasks without cached
	 * attributes add no row, and a null task in the results aborts the whole query.
	 */
	@Override
	@Deprecated
	@SuppressWarnings({"deprecation", "unchecked"})
	public Collection<List<String>> doCustomTaskQuery(String queryString,
	       String[] attrsToGet)
	       throws CmsException
	{
	    ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch" +
	       " all tasks assigned to current user.",
	       this.getClass().getName());

	    // Runs before any reflective call, so the controller is ready when cu, loader and the
	    // session context are used below.
	    initializeController();

	    Collection<List<String>> out = new java.util.ArrayList<List<String>>();

	    Object TaskUtils = null;

	    try
	    {
	        // A null taskUtils result is thrown inside the try, so the catch traces it a second
	        // time before rethrowing it.
	        TaskUtils = cu.callMethodByReflection(getCmRoot(),
	           loader, "taskUtils", noParams);
	        if (TaskUtils == null)
	        {
	            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query." +
	               " Null TaskUtils object.",
	            this.getClass().getName());
	            throw new CmsException("Cannot query. Null TaskUtils object.");
	        }
	    }
	    catch (CmsException e)
	    {
	        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " +
	           e.getMessage(), this.getClass().getName());
	        throw e;
	    }

	    List<?> queryResults = null;
	    try{

	        // The method is looked up by the exact parameter types session context class, String
	        // and Collection; Arrays.asList passes the array as a fixed-size list view.
	        queryResults = 
	           (List<?>)cu.callMethodByReflection(TaskUtils,
	           loader, "queryTasks", 
	           new Class<?>[]{clientSessionContextClass, String.class, Collection.class}, 
	           new Object[]{getClientSessionContext(), queryString, Arrays.asList(attrsToGet)});

	    }
	    catch (CmsException e)
	    {
	        ConnectionPlugin.traceMessage("taskQuery(): " + e.getMessage(),
	           this.getClass().getName());
	        throw e;
	    }

	    // A null result means no matching tasks, so an empty collection is returned rather than an
	    // exception thrown.
	    if (queryResults == null){
	        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no" +
	           " assigned tasks.",
	           this.getClass().getName());

	        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" +
	           "no task assigned.",
	           this.getClass().getName());
	        return out;
	    }
	    for(int i = 0; i < queryResults.size(); i++)
	    {
	        Object obj = queryResults.get(i);
	        if (obj == null)
	        {
	            ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error" +
	              " in quering tasks. Null Task object.",
	               this.getClass().getName());
	            throw new CmsException("Error in quering tasks. Null Task object.");
	        }

	        // Values come from the task's attribute cache as a map keyed by attribute name, with
	        // no extra round trip per attribute.
	        Map<?,?> attrs = (Map<?,?>)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
	        if(attrs != null)
	        {            
	            ArrayList<String> attrlist = new ArrayList<String>();
	            // Row order follows attrsToGet: for {"status","modify_time"} with "status" absent
	            // from the map and "modify_time" holding a time value, the row is "" followed by
	            // the formatted date.
	            for(String element : attrsToGet)
	            {
	                Object attr = attrs.get(element);
	                String value = "";
	                if (attr == null)
	                {
	                    attrlist.add(value);
	                    continue;
	                }
	                String str = (String)cu.callMethodByReflection(attr,
	                   loader, "getBaseType", noParams);
	                // An attribute whose base type is null or empty appends nothing, so that row
	                // ends up shorter than attrsToGet.
	                if (str != null && str.length() > 0)
	                {
	                    if (str.compareTo("time") == 0)
	                    {
	                        Date dt = (Date)cu.callMethodByReflection(attr,
	                           loader, "getValue", noParams);
	                        // The no-argument constructor uses the default pattern and locale of
	                        // the running JVM, so the output text depends on the host settings.
	                        SimpleDateFormat fmt = new SimpleDateFormat();
	                        if (dt != null)
	                        {
	                            value = fmt.format(dt);
	                        }
	                        else
	                        {
	                            value = "";
	                        }
	                    }
	                    else
	                    {
	                        value = attr.toString();
	                    }
	                    attrlist.add(value);
	                }
	            }

	            out.add(attrlist);
	        }
	    }
	    ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"
	       + out.toString(),
	       this.getClass().getName());
	    return out;
	}

	/**
	 * Unlike the task query, each attribute is read from the change request by a getAttribute call
	 * taking the session context, and every non-null result object yields a row.
	 */
	@Override
	public Collection<List<String>> doCustomCRQuery(String queryString,
	       List<String> attrsToGet)
	       throws CmsException
	{

		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch" +
		       " all CRs assigned to current user.",
		       this.getClass().getName());

		initializeController();

		Collection<List<String>> out = new java.util.ArrayList<List<String>>();

		Object CrUtils = null;
		// This lookup has no surrounding try, so a CmsException from it propagates without a trace
		// message.
		CrUtils = cu.callMethodByReflection(getCrRoot(),
		       loader, "changeRequestUtils", noParams);
		if (CrUtils == null)
		{
			ConnectionPlugin.traceMessage("doCustomCRQuery(): Cannot query." +
			       " Null TaskUtils object.",
			this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		
		List<?> queryResults = null;
		 
	    // Query takes queryString and attrsToGet
       
		try
		{
            
			// attrsToGet is handed to queryObjects as-is, so the caller's list is what the query
			// sees.
			queryResults = 
			   (List<?>)cu.callMethodByReflection(CrUtils,
			   loader, "queryObjects", 
			   new Class<?>[]{clientSessionContextClass, String.class, Collection.class}, 
			   new Object[]{getClientSessionContext(), queryString, attrsToGet});
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
			   this.getClass().getName());
			throw e;
		}
		
		if (queryResults == null){
		    ConnectionPlugin.traceMessage("doCustomCRQuery(): There are no" +
		       " assigned CRs.",
		       this.getClass().getName());

		    ConnectionPlugin.traceMessage("doCustomCRQuery(): Returns-" +
		       "no CR assigned.",
		       this.getClass().getName());
		    return out;
		}

		
		for(int i = 0; i < queryResults.size(); i++)
	    {
			Object obj = queryResults.get(i);
	        if (obj == null)
	        {
	            ConnectionPlugin.traceMessage("doCustomCRQuery(): Error" +
	              " in querying CRs. Null ChangeReuqest object.",
	              this.getClass().getName());
	            throw new CmsException("Error in querying CRs. Null ChangeRequest object.");
	        }
	        
	        // All requested attributes are fetched first and converted afterwards, so one failing
	        // getAttribute call aborts the whole query with no partial result.
	        Object thisCR = obj; 
	        
	        List<Object> attrs = new ArrayList<Object>(attrsToGet.size());
	        
	        for(String attrName: attrsToGet){
	        	
	            try
	            {
	                // attrName.getClass() resolves to String.class; a null name in attrsToGet
	                // throws NullPointerException here instead of a CmsException.
	                attrs.add(cu.callMethodByReflection(thisCR,
	                   loader, "getAttribute", 
	                   new Class<?>[]{clientSessionContextClass, attrName.getClass()}, 
	                   new Object[]{getClientSessionContext(), attrName}));
	            }
	            catch (CmsException e)
	            {
	                ConnectionPlugin.traceMessage("doCustomCRQuery(): " +
	                   e.getMessage(), this.getClass().getName());
	                throw e;
	            }
	            
	        }
     
	        List<String> attrlist = new ArrayList<String>();
	        
	        for(Object attr: attrs)
	        {
	            String value = "";
	            if (attr == null)
	            {
	                attrlist.add(value);
	                continue;
	            }
	            String str = (String)cu.callMethodByReflection(attr,
	               loader, "getBaseType", noParams);
	            // As in the task query, a null or empty base type appends no value, so the row can
	            // be shorter than attrsToGet.
	            if (str != null && !str.isEmpty())
	            {
	                if (str.compareTo("time") == 0)
	                {
	                    // A "time" attribute with a null value gives an empty string, the same as
	                    // a missing attribute.
	                    java.util.Date dt = (java.util.Date)cu.callMethodByReflection(attr,
	                       loader, "getValue", noParams);
	                    java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat();
	                    if (dt != null)
	                    {
	                        value = fmt.format(dt);
	                    }
	                    else
	                    {
	                        value = "";
	                    }
	                }
	                else
	                {
	                    value = attr.toString();
	                }
	                attrlist.add(value);
	            }
	        }
	        
	        out.add(attrlist);
	    }
		
		ConnectionPlugin.traceMessage("doCustomCRQuery(): Returns-" + out.toString(),
		this.getClass().getName());
		
		return out;
   }

   /**
    * Returns the identified objects flattened into one collection, in the order the command
    * reports them.
    */
   @SuppressWarnings("unchecked")
   @Override
   protected Collection<?> identifyAll(Collection<String> objectNames, Collection<String> attributeNames) throws CmsException {
      List<String> objectSpecList;
      // A List argument is passed to the command unchanged, while any other collection is copied
      // into a new list because setObjectSpecifications takes a List.
      if (objectNames instanceof List) {
         objectSpecList = (List<String>) objectNames;
      }
      else {
         objectSpecList = Factories.arrayList(objectNames);
      }
      // The command is bound to the current session context, and both setters must run before
      // execute for the names and specifications to apply.
      Object objectIdCommand = cu.callMethodByReflection(getObjectIdentificationUtils(), loader, "getControlledObjectIdentificationCmd", 
         new Class<?>[]{clientSessionContextClass}, 
         new Object[]{getClientSessionContext()});
      cu.callMethodByReflection(objectIdCommand, loader, "setAttributeNames", 
         new Class<?>[]{Collection.class}, 
         new Object[]{attributeNames});
      cu.callMethodByReflection(objectIdCommand, loader, "setObjectSpecifications", 
         new Class<?>[]{List.class}, 
         new Object[]{objectSpecList});
      // Each inner list holds the matches for one specification; null inner lists and null matches
      // are skipped, so the result size can differ from objectNames and positions no longer line
      // up with the input names.
      List<List<?>> identifiedObjects = (List<List<?>>)Cast.uncheckedCast(cu.callMethodByReflection(objectIdCommand, loader, "execute")); // List<List<IdentifiedObject>>
      // The size of objectNames only sets the starting capacity; the result grows if a
      // specification matches several objects.
      Collection<Object> result = Factories.arrayList(objectNames.size());
      for (List<?> matchedSpecList : identifiedObjects) {
         if (matchedSpecList == null) {
            continue;
         }
         for (Object identified : matchedSpecList) {
            if (identified == null) {
               continue;
            }
            result.add(cu.callMethodByReflection(identified, loader, "getObject"));
         }
      }
      return result;
   }
}
