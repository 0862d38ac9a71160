package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements CCMDCObject by calling the server API only through reflection via cu and loader. Each
 * public method logs in lazily when controller is null, so callers need no separate login step.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {

  Object controller = null;
  private final ClassLoader loader;
  private final ConnectionUtils cu;
  private final Object[] noParams = new Object[]{};
  private Class<?> changeRequestClass;

	/**
	 * Returns the user's own saved queries whose return type is the change request class, keyed by
	 * query name. If two queries share a name, the later one in the list replaces the earlier.
	 * Login failures are rethrown unchanged.
	 */
	public HashMap<String,String> getAllSavedCRQueries() throws CmsException,BlankPasswordException
	{
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		HashMap<String,String> mymap = new HashMap<String,String>();
		try{

			//Get the implementor for savedQueryUtils
			Object maker = cu.callMethodByReflection(getCmRootImpl(),loader,"savedQueryUtils", noParams);
						
			List mylst = null;
			
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			mylst = (List)cu.callMethodByReflection(maker,loader,"getAllMyQueries", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), attrlist});
			
			for(Object cobjattrs : mylst)
			{
				
					Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader,"getCachedAttributes", noParams);
						
					Object queryNameAttr = attrs.get("name");
					String queryName = (String)cu.callMethodByReflection(queryNameAttr,loader,"getValue",noParams);
					
					Object thisQuery = cu.callMethodByReflection(cobjattrs,loader,"getCachedQuery", getClientSessionContext());
					Class returnType = (Class)cu.callMethodByReflection(thisQuery,loader,"getReturnType",noParams);
					
					//We want only ChangeRequest based query, hence filter this out.
					if (returnType == changeRequestClass)
					{
						String queryString = (String)cu.callMethodByReflection(thisQuery,loader,"getQueryString",noParams);
						mymap.put(queryName, queryString);
					}
				
			}
			
		}catch(CmsException e)
		{
			
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		return mymap;
	}

	/**
	 * Same as getAllSavedCRQueries, but it reads the shared queries instead of the user's own.
	 */
	public HashMap<String,String> getAllSharedCRQueries() throws CmsException,BlankPasswordException
	{
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		HashMap<String,String> mymap = new HashMap<String,String>();
		try{

			//Get the implementor for savedQueryUtils
			Object maker = cu.callMethodByReflection(getCmRootImpl(),loader,"savedQueryUtils", noParams);
						
			List mylst = null;
			
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			mylst = (List)cu.callMethodByReflection(maker,loader,"getAllSharedQueries", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), attrlist});
			
			for(Object cobjattrs : mylst)
			{
				
					Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader,"getCachedAttributes", noParams);
						
					Object queryNameAttr = attrs.get("name");
					String queryName = (String)cu.callMethodByReflection(queryNameAttr,loader,"getValue", noParams);
					Object thisQuery = cu.callMethodByReflection(cobjattrs,loader,"getCachedQuery",getClientSessionContext());
					Class returnType = (Class) cu.callMethodByReflection(thisQuery,loader,"getReturnType", noParams);
					
					//We want only ChangeRequest based query, hence filter this out.
					if (returnType == changeRequestClass)
					{
						String queryString = (String)cu.callMethodByReflection(thisQuery,loader,"getQueryString", noParams);
						mymap.put(queryName, queryString);
					}
			}
			
		}catch(CmsException e)
		{
			
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
			
			throw e;
		}
		return mymap;
	}

	/**
	 * Looks up a query by name, trying the user's own queries before shared ones. A personal query
	 * therefore hides a shared query with the same name. Throws CmsException when neither exists
	 * or the saved query yields no query object.
	 */
	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException, BlankPasswordException{
		if(controller == null)
			login();
	
		Object maker = cu.callMethodByReflection(getCmRootImpl(),loader,"savedQueryUtils", noParams);
		
		//create the list of attributes to be returned for the saved query object
		List<String> attrs = new ArrayList<String>();
		attrs.add("name");
		
		Object myQuery = cu.callMethodByReflection(maker,loader,"getMyQuery", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), queryName, attrs});
		if(myQuery == null)
		{
			myQuery = cu.callMethodByReflection(maker,loader,"getSharedQuery", new Class[]{getClientSessionContext().getClass(), String.class, Collection.class}, new Object[]{getClientSessionContext(), queryName, attrs});
		}
		if(myQuery == null)
		{
			throw new CmsException("Unable to locate saved/shared query " + queryName); 
		}
		Object theSavedQuery = myQuery;
		
		Object theQuery = cu.callMethodByReflection(theSavedQuery,loader,"getQuery", getClientSessionContext());
		if(theQuery == null)
			throw new CmsException("Unable to locate saved/shared query " + queryName);  
		
			String queryString = (String)cu.callMethodByReflection(theQuery,loader,"getQueryString", noParams);
			return queryString;
	}
	
	/**
	 * Returns one row per project in the named baseline. Each row holds the attrList values in
	 * attrList order, with "" for any attribute the project lacks. Returns null when no baseline
	 * matches or the baseline reports no project list. Throws when the name matches more than one
	 * baseline.
	 */
	public List getProjectsForBaseline(String baseLineName, ArrayList attrList) throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getProjectsForBaseline(): baseline Nane-" + baseLineName + ", Attr-" + attrList.toString(), this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		ArrayList<String> battrList = new ArrayList<String>();
		battrList.add("displayname");
		battrList.add("release");
		battrList.add("owner");
		battrList.add("status");
		
		// The baseline name goes into the query string between single quotes, so only an exact
		// name match is found.
		String command = "name='" + baseLineName + "'";
		List coattrlist = queryBaselineObjects(command, battrList);
		
		if(coattrlist == null)
		    return null;
		  
		// Because this check rejects any list with more than one element, the loop below runs at
		// most once.
		if(coattrlist.size() > 1)
			throw new CmsException("The baseline " + baseLineName + " is not unique.");
			
		Iterator it = coattrlist.iterator();
		ArrayList<ArrayList> prjlist = new ArrayList<ArrayList>();
		List baselinedprojects = null;
		int i=0;
        while(it.hasNext())
		{
		    
			Object cobjattrs = it.next();
			
			if(cobjattrs !=null)
			{
				Object baseline = cobjattrs;
				
				try {
					baselinedprojects = (List)cu.callMethodByReflection(baseline, loader, "getProjects", new Class[]{getClientSessionContext().getClass(), Collection.class}, new Object[]{getClientSessionContext(), attrList});
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getProjectsForBaseline(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
				
				if(baselinedprojects == null)
				   return null;
				
		    	for(int k=0; k<baselinedprojects.size(); k++)
		    	{
		    		ArrayList<String> attrp = new ArrayList<String>();
		    		Object cobjattrsp = baselinedprojects.get(k);
		    	
		    		Map attrs = (Map)cu.callMethodByReflection(cobjattrsp,loader,"getCachedAttributes", noParams);
		    		// A project with no cached attributes still gets a row, but the row is empty,
		    		// so rows are not always attrList.size() long.
		    		if(attrs!=null)
					{
		    			for(int j=0;j<attrList.size();j++)
		 		    	{					    	   
		 		    	   Object attribute = attrs.get(attrList.get(j));
		 		    	   if(attribute!=null)
		 		    	   {
		 		    	            attrp.add(cu.callMethodByReflection(attribute, loader, "getValue", this.noParams).toString());
		 		    	   }
		 		    	   else
		 		    	 	   attrp.add("");
		 		    }		 		    	
		 		    prjlist.add(attrp); 
					}
				else
		 		    prjlist.add(attrp);
	            }
			 }
			 i++;
		  }       
		return prjlist;  
	}

	/**
	 * Runs a baseline query and returns the raw baseline objects. It returns null, never an empty
	 * list, when nothing matches, so callers must test for null.
	 */
	private List queryBaselineObjects(String qString, ArrayList attrlist) throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Query String-" + qString + ", Format-" + attrlist.toString(), this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object maker=null;
		try{
		    maker = cu.callMethodByReflection(getCmRootImpl(),loader,"baselineUtils", noParams);
			if(maker==null)
			{
				ConnectionPlugin.traceMessage("queryBaselineObjects(): Cannot perform the operation. Null baselineUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List coList=null;
		try {
			coList = (List)cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[]{getClientSessionContext().getClass(), qString.getClass(), Collection.class}, new Object[]{getClientSessionContext(), qString, attrlist});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
	    if(coList==null || coList.size()<1)
	    {
	    	ConnectionPlugin.traceMessage("queryBaselineObjects(): There are no baselines matching the specified criteria.", this.getClass().getName());
	    	ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-", this.getClass().getName());
	    	return null;
	    }
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-" + coList.toString(), this.getClass().getName());
        return coList;
		   	  
	}
	
	/**
	 * Runs a baseline query and turns each result into a row of strings aligned with attrlist.
	 * Missing attributes give "". A result with no cached attributes gives an empty row. Returns
	 * null instead of an empty list when nothing matches.
	 */
	public ArrayList baselineQuery(String qString, ArrayList attrlist) throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("baselineQuery(): Query String-" + qString + ", Format-" + attrlist.toString(), this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
	Object maker=null;
	try{
	    maker = cu.callMethodByReflection(getCmRootImpl(),loader,"baselineUtils", noParams);
		if(maker==null)
		{
			ConnectionPlugin.traceMessage("baselineQuery(): Cannot perform the operation. Null baselineUtils object.", this.getClass().getName());
			throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
		}
	}catch(CmsException e)
	{
		ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
		throw e;
	}
	
	List coList=null;
	try {
		coList = (List)cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[]{getClientSessionContext().getClass(), qString.getClass(), Collection.class}, new Object[]{getClientSessionContext(), qString, attrlist});
	} catch (CmsException e) {
		ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
		throw e;
	}
	
	 if(coList==null || coList.size()<1)
	 {
		 ConnectionPlugin.traceMessage("baselineQuery(): There are no baselines matching the specified criteria.", this.getClass().getName());
		 ConnectionPlugin.traceMessage("baselineQuery(): Returns-", this.getClass().getName());
		 return null;
	 }
	else
	{
		ConnectionPlugin.traceMessage("baselineQuery(): Returns-" + coList.toString(), this.getClass().getName());
		
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		for(int k=0; k<coList.size(); k++)
	    {
	    		ArrayList<String> attr = new ArrayList<String>();
	    		Object cobjattrs = coList.get(k);
	    	
	    		Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader,"getCachedAttributes", noParams);
	    		if(attrs!=null)
	    		{
					for(int i=0;i<attrlist.size();i++)
					{
					   Object myAttribute = attrs.get(attrlist.get(i));
					   String value="";
					   if(myAttribute!=null)
					   {
						   
						   String str = (String)cu.callMethodByReflection(myAttribute, loader, "getBaseType", this.noParams);
						   
						   // Formatting is chosen by the attribute's base type. Types other than
						   // "time" and "boolean" must return a String value from getValue, or the
						   // cast fails.
						   if(str.compareTo("time")==0)
				    	   {
				    	     Date dt = (Date)cu.callMethodByReflection(myAttribute, loader, "getValue", this.noParams);
				    	     // A fresh formatter is made per value because SimpleDateFormat keeps
				    	     // mutable state. The no-argument constructor uses the default
				    	     // locale's pattern, so the text depends on where the code runs.
				    	     SimpleDateFormat fmt = new SimpleDateFormat();
				    	     if(dt!=null)
				    	        value = fmt.format(dt);
				    	     else
				    	        value="";
				    	   
				    	   }
				    	   else if(str.compareTo("boolean")==0)
				    	   {
				    	      String str2 = (String)cu.callMethodByReflection(myAttribute, loader, "getValue", this.noParams);
				    	      // Only the exact lower-case "true" maps to "TRUE". Any other value,
				    	      // including "TRUE" or "yes", becomes "FALSE".
				    	      if(str2.compareTo("true")==0)
				    	         value = "TRUE";
				    	      else
				    	         value = "FALSE";
				    	   
				    	   }
				    	   else
				    	   {
				    	      value = (String)cu.callMethodByReflection(myAttribute, loader, "getValue", this.noParams);
				    	   } 					   
				       }
					   attr.add(value);
				    }	 		    	
					list.add(attr); 
					}
					else
			 		    list.add(attr);
				}
			return list;
	}
 }

	/**
	 * Returns the names of the purposes the server reports as valid, in server order. Returns null
	 * when there are none.
	 */
	public 	List getValidPurposes() throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getValidPurposes(): ", this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object dbUtil = null;
		try{
			dbUtil = cu.callMethodByReflection(getCmRootImpl(),loader,"purposeUtils", noParams);
			if(dbUtil==null)
			{
				ConnectionPlugin.traceMessage("getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List plist=null;
		try {
			// The parameter types are given explicitly because the second argument is null. A null
			// has no runtime class from which to find the String overload.
			plist = (List)cu.callMethodByReflection(dbUtil, loader, "getValidPurposes",new Class[]{getClientSessionContext().getClass(), String.class}, new Object[]{getClientSessionContext(), null});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		
		 if(plist==null || plist.size()<1)
		 {
			 ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", this.getClass().getName());
			 return null;
		 }
		else
		{
			ConnectionPlugin.traceMessage("getValidPurposes(): Returns-" + plist.toString(), this.getClass().getName());
			List<String> retval = new ArrayList<String>();
			for(int i=0; i<plist.size(); i++)
			{
				Object currentPurpose = plist.get(i);
					String name = (String)cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
				retval.add(name);
			}
			return retval;
		}
	}

	/**
	 * Returns the names of the purposes available to the current user for the given release.
	 * Returns null instead of an empty list when there are none.
	 */
	public List getPurposesForReleaseForUser(String releasename)throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object putil = null;
		try{
			putil = cu.callMethodByReflection(getCmRootImpl(),loader,"purposeUtils", noParams);
			if(putil==null)
			{
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist=null;
		
		try {
			plist =  (List)cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", getClientSessionContext(), releasename);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		if(plist==null || plist.size()<1)
		{
		  ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
		  return null;
		}
	  else
	  {
			// Sized to the server list because exactly one name is added per purpose.
			ArrayList<String> purposeList = new ArrayList<String>(plist.size());
			for(int i = 0; i < plist.size(); i++)
			{
				
				//we want to obtain the name of the Purpose
				Object tempPurpose = plist.get(i);
				purposeList.add((String) cu.callMethodByReflection(tempPurpose, loader, "getName", noParams));
			}
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
	       return purposeList;
	  }		
	}
		

	/**
	 * Returns the task priorities as an array in server order.
	 */
	public String [] getValidPrioritiesForTasks() throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object dbutil = null;
		try{
			dbutil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils", noParams);
			if(dbutil==null)
			{
				ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List strlist = null;
		try {
			strlist = (List)cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks", getClientSessionContext());
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		
		// toArray into a String[] requires every element to be a String. Any other element type
		// raises ArrayStoreException.
		return (String [])strlist.toArray(new String[0]);
	}

	/**
	 * Returns the task subsystems as an array in server order. Like the priorities, every element
	 * must be a String.
	 */
	public String [] getValidSubsystemsForTasks() throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
		
		if (controller==null)
		{
			try{
				login();
			}catch(CmsException cme){
				throw cme;
			}catch(BlankPasswordException bpe)
			{
				throw bpe;
			}
		}
		
		Object dbutil = null;
		try{
			dbutil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils", noParams);
			if(dbutil==null)
			{
				ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		}catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List strlist = null;
		try {
			strlist = (List)cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks",getClientSessionContext());
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		
		return (String [])strlist.toArray(new String[0]);
	}
	
}
