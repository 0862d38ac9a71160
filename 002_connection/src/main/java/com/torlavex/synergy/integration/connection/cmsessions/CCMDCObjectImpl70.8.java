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
 * This class provides the implementations for integration with the 
 * ChangeSynergy Java API (version 7). The API classes are loaded
 * through the given class loader and called by reflection.
 * 
 */
public class CCMDCObjectImpl70 implements CCMDCObject {


	/**
	 * Null until login() runs; the query methods that test it log in first, so a later call reuses
	 * the same session.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls to methods that take no parameters.
	 */
	private final Object[] noParams = new Object[] {};

	public String[] doAssignedCRQuery() throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());

		if (this.controller == null) {
			try{
			this.login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e){
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		List<String> attrsToGet = new ArrayList<String>(2);
		attrsToGet.add("problem_number");
		attrsToGet.add("problem_synopsis");

		// The CR utilities come from the CR root object; without them no query can run, so a null
		// result ends the call with an exception.
		Object crf = cu.callMethodByReflection( this.getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
		List queryResults = null;
		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryString = (String) cu.callMethodByReflection(
					crf, loader, "getAssignedToMeQueryString", new Class[] { crapiContext.getClass().getSuperclass() }, new Object[] { crapiContext });
			queryResults =	(List) cu.callMethodByReflection(
							crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
											crapiContext, queryString, attrsToGet});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			// results is still empty here, so this returns a zero-length array, not null.
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultCR = obj;

			if (resultCR == null) {
				ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null Task object.");
			}

			Object attributes = cu.callMethodByReflection( obj, loader, "getCachedAttributes", noParams);

			if (attributes != null) { /*
										 * CR found. Now fetch CR number and synopsis
										 */

				Object synopsisAttribute;
				try{
					synopsisAttribute = cu.callMethodByReflection( resultCR, loader, "getAttribute", crapiContext, "problem_synopsis");
						
				}
				catch (CmsException e){
					ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}

				String synopsisname = "";
				if (synopsisAttribute != null) {
					synopsisname = (String) cu.callMethodByReflection( synopsisAttribute, loader, "getValue", noParams);
				}

				String str = "";
				try{
					str = (String) cu.callMethodByReflection( resultCR, loader, "getChangeRequestNumber", crapiContext);
					// The marker is added only after the number is read, so a failed read falls to
					// the catch and still yields "@@@@".
					str = str + "@@@@";
				}catch(Exception e){
					// Keeping the marker when the number cannot be read puts the synopsis in the
					// same position, e.g. "@@@@Crash on save".
					str = "@@@@";
				}
				
				String thisCR = str + synopsisname;

				results.add(thisCR);
			}
		} /* end for obj: queryResults */

		String[] retVal = new String[results.size()];
		retVal = (String[]) results.toArray(retVal);
		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;

	}

	
	/**
	 * Returns one inner list of strings per assigned CR, with values in the order of attrsToGet. A
	 * non-null attribute whose base type is null or empty adds no entry, so an inner list can be
	 * shorter than attrsToGet.
	 */
	public ArrayList/* <ArrayList<String>> */doAssignedCRQuery(
			String[] attrsToGet) throws CmsException,BlankPasswordException {

		ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());
		ArrayList/* <ArrayList<String>> */out = new ArrayList(); 

		if (this.controller == null) {
			try{
			this.login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e){
				throw e;
			}
		}

		String uName = null;
		try{
			uName = (String) cu.callMethodByReflection(
										this.getClientSessionContext(), loader, "getUsername",noParams);
		}catch(CmsException e){
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object crf = null;		
			crf = cu.callMethodByReflection(this.getCrRootImpl(), loader,
					"changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
				

		
		List queryResults = null;
		List attrsToGetList = new ArrayList();
		// Fixed-size list view over the caller's array, passed as the attribute names to fetch.
		attrsToGetList = Arrays.asList(attrsToGet);

		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryString = (String) cu.callMethodByReflection(
					crf, loader, "getAssignedToMeQueryString", new Class[] { crapiContext.getClass().getSuperclass() }, new Object[] { crapiContext });
			// Cuts the query string at its first '%' and appends the user name and a closing
			// quote. For example, "x='%y'" becomes "x='" + name + "'". The string must contain
			// '%'; otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
			queryString = queryString.substring(0,queryString.indexOf("%"))+uName+"'";
		
			queryResults =	(List) cu.callMethodByReflection(crf, loader, "queryObjects",new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
															crapiContext, queryString, attrsToGetList});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}
			Object thisCR = obj;

			Object[] attrs = new Object[attrsToGet.length];

			for (int j = 0; j < attrsToGet.length; j++) {
				try{
					// The second parameter type is taken from the runtime class of the attribute
					// name, which is String.
					attrs[j] = cu.callMethodByReflection( thisCR, loader, "getAttribute" , new Class[] { crapiContext.getClass().getSuperclass(), attrsToGet[j].getClass() },  new Object[] { crapiContext, attrsToGet[j] });
				}
				catch (CmsException e){
					ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
			}

			if (attrs != null) { /* Attribute Set found*/
			
				ArrayList attrlist =  new ArrayList(); /*ArrayList of attribute values for P CR attr set*/
				
				for (int k = 0; k<attrs.length ; k++){ /*Loop to get attribute value from attribute object*/
					String value = "";
					Object attr = attrs[k];
					// A missing attribute still takes its slot as "", keeping later values
					// aligned.
					if (attr == null){
						attrlist.add(value);
					}
					else{
						/*Check attribute type to format dates and assign values of attribs */	
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);
						
						if (str != null && str.length() > 0){
							if (str.compareTo("time") == 0){
									
								Date dt = (Date)cu.callMethodByReflection(
										attrs[k], loader, "getValue", noParams);
								// SimpleDateFormat() uses the default pattern and locale of the
								// running JVM, so the date text depends on where this code runs.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if(dt!=null)
								value = fmt.format(dt);
								else 
								value = "";
								
							} else{
									// Attributes that are not time values use the attribute
									// object's toString(), not getValue().
									value = attrs[k].toString();
								}
								
							attrlist.add(value);
						}
				
					}	
				} 

				out.add(attrlist);
				/*add values for the attribute set as ArrayList<String>*/
				}
			}
		/* end for obj: queryResults */

		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + out.toString(), this.getClass().getName());
		return out;

	}

	
	
	/**
	 * Returns the show-URL of the first CR matching crID as a string, or null when nothing matches
	 * or the API returns no URL.
	 */
	public String getChangeRequestURL (String crID) throws CmsException,BlankPasswordException{ 

		ArrayList crAttrsToGet = new ArrayList(); 
		crAttrsToGet.add("displayname");
		crAttrsToGet.add("problem_synopsis");

		/*Query Object*/
		Object crWithAttrs = null;
		Object changeRequest = null;
		Object crf = null;			
			crf = cu.callMethodByReflection(this.getCrRootImpl(), loader,
					"changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage( "getChangeRequestURL(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		// crID is placed verbatim inside the query, e.g. "12" gives "cr('12')".
		String queryString = "cr('"+crID+"')";
		List queryResults = null;
		
		URL crURL = null;
		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryResults =	(List) cu.callMethodByReflection(crf, loader, "queryObjects",new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
															crapiContext, queryString, crAttrsToGet});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// Only the first match is used; an empty or null result yields null.
		if ((queryResults == null) || (queryResults.size() < 1)) {
			return null;
		}

	

		crWithAttrs = (Object)queryResults.get(0);
		changeRequest= crWithAttrs;
		
		/*Get Synergy CR URL*/
		try{
			crURL =	(URL) cu.callMethodByReflection(changeRequest, loader,
												"getShowChangeRequestUrl", new Class[] { crapiContext.getClass().getSuperclass()}, new Object[] { crapiContext }); 
			
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		if (crURL == null) { 
			return null;
		}

		return crURL.toString();
	}


	/**
	 * Returns one inner list per task associated with the CR, with values in the order of
	 * taskAttrsToGet. Returns null when no CR matches crID.
	 */
	public List getAssociatedTasks (String crID) throws CmsException,BlankPasswordException{  

		List associatedTasks = null;

		ArrayList crAttrsToGet = new ArrayList(); //To get CR Object
		crAttrsToGet.add("problem_number");
		crAttrsToGet.add("problem_synopsis");

		String queryString = "cr('"+crID+"')";
		String[] taskAttrsToGet = new String[] {"displayname" ,
												"priority",
												"task_synopsis" ,
												"release","version","instance","task_description","status"};


		/*Query Object*/
		Object crWithAttrs = null;
		Object changeRequest = null;
		Object crf = null;
			crf = cu.callMethodByReflection(this.getCrRootImpl(), loader,
					"changeRequestUtils", noParams);

		if (crf == null) {
			ConnectionPlugin.traceMessage( "doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		
		List queryResults = null;

		Object crapiContext = null;
		try{
			crapiContext = cu.constructObjectByReflection(
					"com.torlavex.cm.crapi.CrapiContext", loader,
					this.getClientSessionContext());
			queryResults =	(List) cu.callMethodByReflection(crf, loader, "queryObjects",new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] {
																crapiContext, queryString, crAttrsToGet});
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		

		if ((queryResults == null) || (queryResults.size() < 1)) {
			return null;
		}

		crWithAttrs = (Object)queryResults.get(0);
		changeRequest= crWithAttrs;
		
		try{
			// Passing taskAttrsToGet asks the API to fetch those attributes, so they can be read
			// from each task's cached map below.
			associatedTasks =	 (List) cu.callMethodByReflection(changeRequest, loader, "getAssociatedTasks", new Class[] { crapiContext.getClass().getSuperclass(),Collection.class }, new Object[] { crapiContext,Arrays.asList(taskAttrsToGet)}); 
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}


		ArrayList results = new ArrayList();
		
		for (int i = 0; i < associatedTasks.size(); i++) {
			Object obj = associatedTasks.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}
			
			// Tasks whose cached attribute map is null are left out of the result.
			Map attrs =(Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);

			if (attrs!=null){

				ArrayList attrlist =  new ArrayList(); /*ArrayList of attribute values for P CR attr set*/
			
				for (int j = 0; j<taskAttrsToGet.length ; j++){ /*Loop to get attribute value from attribute object*/
					// Looked up by attribute name; a name absent from the map adds "".
					Object attr = attrs.get(taskAttrsToGet[j]);
					String value = "";
					if (attr == null){
						attrlist.add(value);
					}
					else{
						/*Check attribute type to format dates and assign values of attribs */	
						String str = (String) cu.callMethodByReflection(
								attr, loader, "getBaseType", noParams);
						
						if (str != null && str.length() > 0){
							if (str.compareTo("time") == 0){
									
								Date dt = (Date)cu.callMethodByReflection(
										attr, loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if(dt!=null)
								value = fmt.format(dt);
								else 
								value = "";
								
							} else{
									value = attr.toString();
								}
								
							attrlist.add(value);
						}
				
					}	
				}	
				results.add(attrlist);	
			}
		}
	
		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + results.toString(), this.getClass().getName());
		return results;

	}

	public String[] doAssignedTaskQuery() throws CmsException,BlankPasswordException {

		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());

		if (this.controller == null) {
			try{
			this.login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e){
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		String[] attrsToGet = new String[] {"displayname" ,
											"priority",
											"task_synopsis" ,
											"release"
											};

		String uName = null;
		try{
			uName = (String) cu.callMethodByReflection(
										this.getClientSessionContext(), loader, "getUsername",noParams);
		}catch(CmsException e){
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		

		// The user name is read from the session context, so the result depends on who is logged
		// in.
		String queryString = "status='task_assigned' and resolver='" + uName+"'";
		Object tf = null;
		try{
			tf = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"taskUtils", noParams);

			if (tf == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");
			}
		}catch (CmsException e) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List queryResults = null;

		try{
			// Unlike the CR queries, this lookup uses the session context's own runtime class as
			// the first parameter type.
			queryResults = (List) cu.callMethodByReflection(
				tf, loader, "queryTasks", new Class[] { this.getClientSessionContext().getClass(), String.class, Collection.class }, new Object[] {
									this.getClientSessionContext(), queryString,
									Arrays.asList(attrsToGet) });
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage( "problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			// results is still empty here, so this returns a zero-length array.
			return new String[results.size()];
		}
		

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultTask = obj;

			if (resultTask == null) {
				ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null Task object.");
			}

			// Tasks without cached attributes are skipped.
			if (cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams) != null) {

				Map attributes = (Map) cu.callMethodByReflection(
						obj, loader, "getCachedAttributes", noParams);

				Object releaseAttribute = attributes.get("release");

				// Stays "" when the task has no release attribute, so the string then ends after
				// the last marker.
				String releasename = "";
				if (releaseAttribute != null) {
					releasename = (String) cu.callMethodByReflection(
							releaseAttribute, loader, "getValue", noParams);
				}

				String str1 = "";
				try{
					str1 = (String) cu.callMethodByReflection(
											resultTask, loader, "getDisplayName", this.getClientSessionContext());
					str1 = str1 + "@@@@";
				}catch(Exception e){
					str1 = "@@@@";
				}
				
				String str2 = "";
				try{
					str2 = (String) cu.callMethodByReflection(
									resultTask, loader, "getPriority", this.getClientSessionContext());
					str2 = str2 + "@@@@";
				}catch(Exception e){
					// A priority that cannot be read is shown as "Any", while the other fields
					// fall back to an empty value.
					str2 = "Any@@@@";
				}
					
				String str3 = "";
				try{
					str3 = (String) cu.callMethodByReflection(
											resultTask, loader, "getSynopsis", this.getClientSessionContext());
					str3 = str3 + "@@@@";
				}catch(Exception e){
					str3 = "@@@@";
				}
				
				// The release comes last and has no marker after it, e.g. "task12@@@@Any@@@@Fix
				// save@@@@2.0".
				String thisTask = str1 + str2 + str3 + releasename;
				results.add(thisTask);
			}
		}/* end for obj: queryResults */

		String[] retVal = new String[results.size()];
		retVal = (String[]) results.toArray(retVal);
		ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;
	}


}
