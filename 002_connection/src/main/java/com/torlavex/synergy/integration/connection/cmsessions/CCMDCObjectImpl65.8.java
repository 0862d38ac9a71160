package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Concrete class for CM connection.
 */
public class CCMDCObjectImpl65 implements CCMDCObject
{
	//For controlling, synergy session.
	Object controller = null;
	//The objects reference.
	Object sessionContext = null;
	
	/**
	 * All reflective calls resolve their classes through this loader.
	 */
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * This shared empty argument array is used for calls to no-argument methods.
	 */
	private final Object[] noParams = new Object[0];
	
	/**
	 * Implementation of the method defined in CCMDCObject interface.
	 * @return A array of strings containing the attributes of the tasks.
	 * The attributes are: displayname, priority, synopsis and release.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#doAssignedTaskQuery()
	 */
	public String[] doAssignedTaskQuery() throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",getClass().getName());
		
		// The login is done lazily, only while no controller exists. Its failures reach the caller
		// unchanged.
		if(controller==null){
			try{
				login();
			}catch(CmsException ce){
				throw ce;
			}catch(BlankPasswordException bpe){
				throw bpe;
			}
		}
		
		final ArrayList results = new ArrayList();
		
		//Fetch attributes of interest.
		final String[] attrsToGet = {"displayname","priority","task_synopsis", "release"};
		
		//Query for tasks currently assigned to this user.
		String uName = null;
		try{
			uName = (String)cu.callMethodByReflection(sessionContext,loader,"getUsername",noParams);
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		// The query is built from the session's user name, so user "u1" gives
		// status='task_assigned' and resolver='u1'.
		final String queryString = "status='task_assigned' and resolver='"+uName+"'";
		
		Object tf = null;
		try{
			tf = cu.callMethodByReflection(getCmRootImpl(),loader,"taskUtils",noParams);
			if(tf==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		List queryResults = null;
		try{
			// The parameter types are given explicitly so the lookup matches queryTasks(session,
			// query, attribute names). The runtime class of sessionContext stands in for the
			// session type.
			queryResults = (List)cu.callMethodByReflection(tf,loader,"queryTasks",new Class[]{sessionContext.getClass(),String.class,Collection.class},new Object[]{sessionContext,queryString,Arrays.asList(attrsToGet)});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		if(queryResults==null){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			// No query result yields an empty array here, not null.
			return new String[results.size()];
		}
			
	
		//There are tasks assigned to this user.
		for(int i=0;i<queryResults.size();i++){
			final Object obj = queryResults.get(i);
			// A null result entry aborts the whole query. Entries whose attributes are missing are
			// only skipped.
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			//Grab the task from the query result.
 			final Object resultTask = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams);
			if(resultTask==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null Task object.",getClass().getName()); 
				throw new CmsException("Error in quering tasks. Null Task object.");
			}
			
			// Get the attributes of the task from query result.
			if(cu.callMethodByReflection(obj,loader,"getAttributes",noParams)==null)
			{	
				continue;
			} 
			Map attributes = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams); // TODO read task attributes only one time
			
			// get the release name
			Object releaseAttribute = attributes.get("release");
			// A task with no release attribute gets an empty release field.
			String releasename = "";
			if (releaseAttribute != null)
			{				
				releasename = (String)cu.callMethodByReflection(releaseAttribute,loader,"getValue",noParams);				
			}
					
			//Grab the task displayname, priority and synopsis and join them with the release in string form.
			String str1 = "";
			try{
				// The session context is passed as the single argument of the getter.
				str1 = ((String)cu.callMethodByReflection(resultTask,loader,"getDisplayName",sessionContext))+"@@@@";
			}catch(Exception e){
				str1="@@@@";
			}
			
			String str2 = "";
			try{
				str2 = ((String)cu.callMethodByReflection(resultTask,loader,"getPriority",sessionContext))+"@@@@";
			}catch(Exception e){
				str2 = "Any@@@@";
			}
			
			String str3 = "";
			try{
				str3 = ((String)cu.callMethodByReflection(resultTask,loader,"getSynopsis",sessionContext))+"@@@@";
			}catch(Exception e){
				str3 = "@@@@";
			}
			
			// Each task becomes four fields joined by "@@@@". For example "12@@@@high@@@@Fix
			// it@@@@2.0". A failed field read leaves an empty field, and priority falls back to
			// "Any", so the separator count stays fixed.
			final String thisTask = str1+str2+str3+releasename;
			
			results.add(thisTask);
		}
		
		String[] retVal = new String[results.size()];
		retVal = (String[])results.toArray(retVal);

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+retVal.toString(),getClass().getName());
		return retVal;
	}
	
		
	/**
	 * Returns one list of string values per task that has an attribute map, in the order of
	 * attrsToGet. Returns an empty list when the query gives no result.
	 */
	public ArrayList doAssignedTaskQuery(String[] attrsToGet) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",getClass().getName());
		
		ArrayList out = new ArrayList();

		if(controller==null){
			try{
				login();
			}catch(CmsException ce){
				throw ce;
			}catch(BlankPasswordException bpe){
				throw bpe;
			}
		}
		
		//Query for tasks currently assigned to this user.
		String uName = null;
		try{
			uName = (String)cu.callMethodByReflection(sessionContext,loader,"getUsername",noParams);
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		final String queryString = "status='task_assigned' and resolver='"+uName+"'";	
		Object tf = null;
		try{
			tf = cu.callMethodByReflection(getCmRootImpl(),loader,"taskUtils",noParams);
			if(tf==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		List queryResults = null;
		try{
			queryResults = (List)cu.callMethodByReflection(tf,loader,"queryTasks",new Class[]{sessionContext.getClass(),String.class,Collection.class},new Object[]{sessionContext,queryString,Arrays.asList(attrsToGet)});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		if(queryResults==null){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			return out; 
		}

		for(int i=0;i<queryResults.size();i++){
			final Object obj = queryResults.get(i);
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			// Get the attributes of the task from query result.
			Map attrs = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams);
			if(attrs==null){
				continue;
			}     
 
			ArrayList attrlist = new ArrayList(); 
			for(int k=0;k<attrsToGet.length;k++){
				Object attr = attrs.get(attrsToGet[k]);
				String value = "";
				// A missing attribute still adds an empty string, which keeps its column position.
				if(attr==null){
					attrlist.add(value);
				}else{
					String str  = (String)cu.callMethodByReflection(attr,loader,"getBaseType",noParams);
					if(str==null || str.length()<=0){
						// An attribute with a null or empty base type adds no entry, so a row can
						// be shorter than attrsToGet and the later values shift left.
						continue;
					}
					// Values of base type "time" are formatted with the default-locale
					// SimpleDateFormat pattern. Every other type uses the attribute's toString().
					if(str.compareTo("time")==0){
						Date dt = (Date)cu.callMethodByReflection(attr,loader,"getValue",noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if(dt!=null){
							value = fmt.format(dt);
						}else{
							value = "";
						}
					}else{
						value = attr.toString();
					}
					
					attrlist.add(value);
				}
				
			}
			
			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+out.toString(),getClass().getName());
		return out;
	}
	
	/**
	 * Fetches the given attributes of all change requests assigned to the current user.
	 * @param attrsToGet names of the attributes to read from each change request.
	 * @return A list with one list of attribute values per change request.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public ArrayList doAssignedCRQuery(String[] attrsToGet) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",getClass().getName());
		
		ArrayList out = new ArrayList();

		if(controller==null){
			try{
				login();
			}catch(CmsException ce){
				throw ce;
			}catch(BlankPasswordException bpe){
				throw bpe;
			}
		}
		
		//Query for change requests currently assigned to this user.
		String uName = null;
		try{
			uName = (String)cu.callMethodByReflection(sessionContext,loader,"getUsername",noParams);
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		Object crf = null;
		// Unlike the assigned-item queries, this method attempts no login and uses sessionContext
		// as it stands.
		crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
		if(crf==null){
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}


		String queryString = null;
		List queryResults = null;
		List attrsToGetList = new ArrayList();
		
		attrsToGetList = Arrays.asList(attrsToGet); 		
		Object crapiContext;
			
		try{
			// A new CrapiContext is built from the session context for every call.
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",loader,sessionContext);
			queryString = (String)cu.callMethodByReflection(crf,loader,"getAssignedToMeQueryString",crapiContext);
			// replace the user placeholder of the server's query with the current user name
			queryString = queryString.substring(0,queryString.indexOf("%"))+uName+"'";
			// The declared parameter type is the superclass of CrapiContext, so the reflective
			// lookup has to match a queryObjects method declared with that supertype.
			queryResults = (List)cu.callMethodByReflection(crf,loader,"queryObjects",new Class[]{crapiContext.getClass().getSuperclass(),String.class,Collection.class},new Object[]{crapiContext,queryString,attrsToGetList});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		if(queryResults==null){
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			return out; 
		}

		for(int i=0;i<queryResults.size();i++){
			final Object obj = queryResults.get(i);
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			final Object thisCR = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams);

			// Here the values are read one by one from the controlled change request through
			// getAttribute, not from the map of the query result. The array has one slot per
			// requested name.
			Object[] attrs = new Object[attrsToGet.length];
			for(int k=0;k<attrsToGet.length;k++){

				try{
					attrs[k] = cu.callMethodByReflection(thisCR,loader,"getAttribute",new Class[]{crapiContext.getClass().getSuperclass(),attrsToGet[k].getClass()},new Object[]{crapiContext,attrsToGet[k]});
				}catch(CmsException ce){
					ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
					throw ce;
				}
			}
			
			if(attrs==null){
				continue;
			}     
 
			ArrayList attrlist = new ArrayList(); 
			for(int k=0;k<attrs.length;k++){
				String value = "";
				Object attr = attrs[k];
				if(attr==null){
					attrlist.add(value);
				}else{
					String str  = (String)cu.callMethodByReflection(attr,loader,"getBaseType",noParams);
					if(str==null || str.length()<=0){
						// An attribute with a null or empty base type adds no entry, so the row
						// can be shorter than attrsToGet.
						continue;
					}
					if(str.compareTo("time")==0){
						Date dt = (Date)cu.callMethodByReflection(attrs[k],loader,"getValue",noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if(dt!=null){
							value = fmt.format(dt);
						}else{
							value = "";
						}
					}else{
						value = attrs[k].toString();
					}
					
					attrlist.add(value);
				}
				
			}
			
			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+out.toString(),getClass().getName());
		return out;
	}

	// similar to doAssignedCRQuery(attrsToGet)
	public String getChangeRequestURL(String crID) throws CmsException, BlankPasswordException
	{
		ArrayList crAttrsToGet = new ArrayList();
		crAttrsToGet.add("displayname");
		crAttrsToGet.add("problem_synopsis");
		
		// build query string
		String queryString = "cr('"+crID+"')";
		List queryResults;
		
		Object changeRequest = null;
		Object crf = null;
		
		// No login is attempted here, so sessionContext is used as it stands.
		crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
		if(crf==null){
			ConnectionPlugin.traceMessage("getChangeRequestURL(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		
		Object crapiContext;	
		try{
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",loader,sessionContext);
			
			queryResults = (List)cu.callMethodByReflection(crf,loader,"queryObjects",new Class[]{crapiContext.getClass().getSuperclass(),String.class,Collection.class},new Object[]{crapiContext,queryString,crAttrsToGet});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		// Returns null when no change request matches.
		if(queryResults==null || queryResults.size()<1) // change request not found
		{
			return null;
		}
		
		// Only the first match is used.
		Object crWithAttrs = queryResults.get(0); // only one record should be returned (there is only one change request with a given ID)
		
		changeRequest = cu.callMethodByReflection(crWithAttrs,loader,"getControlledObject",noParams);
		
		// get URL
		URL crURL;
		try
		{
			crURL = (URL)cu.callMethodByReflection(changeRequest,loader,"getShowChangeRequestUrl",crapiContext);
		}
		catch(CmsException ce)
		{
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		// Returns null when the change request gives no URL.
		if(crURL == null) // no URL property
			return null;
		
		return crURL.toString();
	}
	
	// similar to doAssignedTaskQuery(attrsToGet)
	public List getAssociatedTasks(String crID) throws CmsException, BlankPasswordException
	{
		List associatedTasks = null;
		
		// find change request
		ArrayList crAttrsToGet = new ArrayList();
		crAttrsToGet.add("problem_number");
		crAttrsToGet.add("problem_synopsis");
		
		// build query string
		String queryString = "cr('"+crID+"')";
		List queryResults;
		
		//Fetch attributes of interest.
		final String[] attrsToGet = {"displayname","priority","task_synopsis", "release", "version", "instance", "task_description", "status"};
		
		Object changeRequest = null;
		Object crf = null;
		
		crf = cu.callMethodByReflection(getCrRootImpl(),loader,"changeRequestUtils",noParams);
		if(crf==null){
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		Object crapiContext;		
		try{
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",loader,sessionContext);
			queryResults = (List)cu.callMethodByReflection(crf,loader,"queryObjects",new Class[]{crapiContext.getClass().getSuperclass(),String.class,Collection.class},new Object[]{crapiContext,queryString,crAttrsToGet});
		}catch(CmsException ce){
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
		
		if(queryResults==null || queryResults.size()<1) // change request not found
		{
			// Null means the change request was not found. Otherwise a list is returned, which may
			// be empty.
			return null;
		}
		
		Object crWithAttrs = queryResults.get(0); // only one record should be returned (there is only one change request with a given ID)
		changeRequest = cu.callMethodByReflection(crWithAttrs,loader,"getControlledObject",noParams);
		
		// get associated tasks
		try
		{
			// The tasks are requested with the eight attribute names above, and the values come
			// back in each task's attribute map.
			associatedTasks = (List)cu.callMethodByReflection(changeRequest,loader,"getAssociatedTasks",new Class[]{crapiContext.getClass().getSuperclass(),Collection.class},new Object[]{crapiContext,Arrays.asList(attrsToGet)});
		}
		catch(CmsException ce)
		{
			ConnectionPlugin.traceMessage("problemQuery(): "+ce.getMessage(),getClass().getName());
			throw ce;
		}
			
		ArrayList results = new ArrayList();
		for(int i=0; i<associatedTasks.size(); i++){
			final Object obj = associatedTasks.get(i);
			if(obj==null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}
			
			// Get the attributes of the task from query result.
			Map attrs = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams);
			if(attrs==null){
				continue;
			}     
 
			ArrayList attrlist = new ArrayList(); 
			for(int j=0;j<attrsToGet.length;j++){
				Object attr = attrs.get(attrsToGet[j]);
				String value = "";
				if(attr==null){
					attrlist.add(value);
				}else{
					String str  = (String)cu.callMethodByReflection(attr,loader,"getBaseType",noParams);
					if(str==null || str.length()<=0){
						// An attribute with a null or empty base type adds no entry, so the row
						// can be shorter than the eight names.
						continue;
					}
					if(str.compareTo("time")==0){
						Date dt = (Date)cu.callMethodByReflection(attr,loader,"getValue",noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
						if(dt!=null){
							value = fmt.format(dt);
						}else{
							value = "";
						}
					}else{
						value = attr.toString();
					}
					
					attrlist.add(value);
				}
				
			}
			
			results.add(attrlist);
		}
		
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+results.toString(),getClass().getName());
		return results;
	}

	
}
