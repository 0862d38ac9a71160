/*
 * Runs queries for tasks, problems and change requests against an API that is reached only by
 * reflection, and turns the returned objects into strings, string lists or attribute maps. Every
 * method but getChangeRequestURL first calls initializeController. Each method then gets a
 * utilities object from a root object (getCmRoot or getCrRoot), calls a query method with the
 * client session context, a query string and the wanted attribute names, and reads attributes off
 * each result. The string forms join values with a caller-supplied separator or with the fixed
 * marker "@@@@". Caught CmsExceptions are traced and rethrown unchanged.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.Cast;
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
 * CCMDCObject implementation that calls the Synergy Java API by reflection.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Returns one attribute map per task that matches queryString, and asks the query to load only
	 * attributeNames. The task utilities come from getTaskUtils, and the conversion of the result
	 * objects to maps is done by attributeMapFromControlledObjects from the parent class.
	 */
	@Override
	public Collection<Map<String, String>> taskQuery(String queryString, Collection<String> attributeNames) 
		throws CmsException {
		ConnectionPlugin.traceMessage(String.format(
				"taskQuery(): Query String-\"%1$s\", Attributes-%2$s", 
				queryString, attributeNames), getClass().getName());
		
		// The controller is set up before the session context or any utilities object is looked
		// up, in the same order as the other query methods here.
		initializeController();
		Object sessionContext = getClientSessionContext();
			
		Object taskUtils = getTaskUtils();
		Collection<?> queriedProjects = (Collection<?>) Cast.uncheckedCast(
			cu.callMethodByReflection(taskUtils, loader, "queryTasks", 
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {sessionContext, queryString, attributeNames})); 
		
		return attributeMapFromControlledObjects(queriedProjects);
	}

	/**
	 * Each matching task becomes one line holding the values of attrlist in list order, joined by
	 * formatter. Time values go through a default SimpleDateFormat, booleans become TRUE or FALSE,
	 * and any other type is cast to String. For example, attrlist [displayname, status] with
	 * formatter "|" gives lines such as "a|b".
	 */
	@Override
	@Deprecated
	public String[] taskQuery(String qString, List<String> attrlist,
			String formatter) throws CmsException {
		ConnectionPlugin.traceMessage(new StringBuilder("taskQuery(): Query String-").append(qString).append(", Attributes List-").append(attrlist.toString()).append(", Format String-").append(formatter).toString(),
				getClass().getName());

		initializeController();

		List<String> results = new ArrayList<String>();
		List<?> queryResults = null;

		Object cmRootImpl = getCmRoot();

		Object tf;
		try {
			// Here the task utilities object comes directly from the cm root's taskUtils method,
			// not from getTaskUtils as in the collection-based overload.
			tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			queryResults = (List<?>) cu.callMethodByReflection(tf, loader, "queryTasks", 
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {getClientSessionContext(), qString, attrlist});
			// An empty result returns a zero-length array, because size() is 0 here; the trace
			// text says null, but the method does not return null.
			if (queryResults.isEmpty()) {
				ConnectionPlugin.traceMessage("taskQuery(): Null problem list. There are no tasks matching the required criteria.",
						getClass().getName());
				ConnectionPlugin.traceMessage("taskQuery(): Returns-null string array.",
						getClass().getName());
				return new String[queryResults.size()];
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): "+e.toString(),
					getClass().getName());
			throw e;
		}

		// A null entry in the result list aborts the whole query with CmsException instead of
		// being skipped.
		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin.traceMessage(
						"taskQuery(): Null ObjectWithAttributes object.", 
						getClass().getName());
				throw new CmsException(
						"taskQuery(): Null ObjectWithAttributes object.");
			}
			
			String resultline = "";
			
			for (int j = 0; j < attrlist.size(); j++) {
				// The cached map is read again for every column. When it is null, the column is
				// skipped without adding a separator.
				Map<?, ?> attrs = (Map<?, ?>) cu.callMethodByReflection(obj, loader, 
						"getCachedAttributes", noParams);
				
				if (attrs == null) continue;
							
				Object myAttribute = attrs.get(attrlist.get(j));
				
				String value = "";
				if (myAttribute != null) {
					String str = (String) cu.callMethodByReflection(myAttribute, loader, 
						"getBaseType", noParams);
					
					// Only the exact base type names "time" and "boolean" get special handling.
					// Any other value must be a String, or the cast throws ClassCastException.
					if (str.compareTo("time") == 0) {
						Date dt = (java.util.Date) cu.callMethodByReflection(myAttribute, loader, 
							"getValue", noParams);
						// A SimpleDateFormat made with no pattern uses the default pattern and
						// locale of the JVM, so the date text depends on the host settings.
						SimpleDateFormat fmt = new SimpleDateFormat();
						
						if (dt != null)
							value = fmt.format(dt);
						else
							value = "";
					} else if (str.compareTo("boolean") == 0) {
						String str2 = cu.callMethodByReflection(myAttribute, loader, 
							"getValue", noParams).toString();
						
						// The value's toString must equal "true" exactly. Any other text,
						// including "TRUE", becomes FALSE.
						if (str2.compareTo("true") == 0)
							value = "TRUE";
						else
							value = "FALSE";
					} else {
						value = (String) cu.callMethodByReflection(myAttribute, loader, 
							"getValue", noParams);
					}
				}
				
				// The separator is added only when the line already holds text, so leading empty
				// values vanish. Values "", "a", "b" with "," give "a,b", while "a", "", "b" give
				// "a,,b".
				if (resultline.length() > 0)
					resultline = resultline + formatter + value;
				else
					resultline = value;

			}
			
			results.add(resultline);
		}

		// toArray fills the presized array. The trace below prints the array's default toString,
		// not its elements.
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage(new StringBuilder("taskQuery(): Returns-").append(retVal.toString()).toString(),
				getClass().getName());

		return retVal;
	}

	/**
	 * Runs a general object query through the controlled object utilities and builds one
	 * separator-joined line per result. Unlike taskQuery, every value is cast to String with no
	 * base-type handling, and a missing attribute is skipped instead of being written as empty.
	 */
	@Override
	public String[] problemQuery(String qString, List<String> attrlist,
			String formatter) throws CmsException {
		ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): Query String-").append(qString).append(", Attributes List-").append(attrlist.toString()).append(", Format String-").append(formatter).toString(),
				getClass().getName());

		initializeController();

		List<String> results = new ArrayList<String>();

		try {
			Object co = getCmRoot();
			// A null utilities object becomes a CmsException, which the catch below traces and
			// rethrows.
			Object coutil = cu.callMethodByReflection(co, loader, "controlledObjectUtils", noParams);
			if (coutil == null) {
				ConnectionPlugin.traceMessage("problemQuery(): Cannot query problem. Null ControlledObjectUtils object.",
						getClass().getName());
				throw new CmsException("Cannot query proble. Null ControlledObjectUtils object.");
			}

			List<?> problist = (List<?>) cu.callMethodByReflection(coutil, loader, "queryObjects", 
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {getClientSessionContext(), qString, attrlist});
			// A null or empty result gives a zero-length array, because results is still empty at
			// this point.
			if (problist == null || problist.size() <= 0) {
				ConnectionPlugin.traceMessage("problemQuery(): Null problem list. There are no problems matching the required criteria.",
						getClass().getName());
				ConnectionPlugin.traceMessage("problemQuery(): Returns-null string array.",
						getClass().getName());
				return new String[results.size()];
			}

			for (int l = 0; l < problist.size(); l++) {
				Object crattrs = problist.get(l);

				// Null entries and results with no cached attributes are skipped, so the returned
				// array can be shorter than the query result.
				if (crattrs == null) continue;

				Map<?, ?> outattrlist = (Map<?, ?>) cu.callMethodByReflection(crattrs, loader, 
						"getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) continue;

				String resultline = "";
				// An absent attribute adds nothing, not even a separator. Lines for different
				// problems can therefore hold different numbers of fields, and a field's position
				// does not identify its attribute.
				for (int j = 0; j < attrlist.size(); j++) {
					Object crattr = outattrlist.get(attrlist.get(j));
					if (crattr == null) continue;

					String value = (String) cu.callMethodByReflection(crattr, loader, 
							"getValue", noParams);
					if (resultline.length() > 0)
						resultline = resultline + formatter + value;
					else
						resultline = value;
				}

				results.add(resultline);
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
					getClass().getName());
			throw e;
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): Returns-").append(retVal.toString()).toString(),
				getClass().getName());

		return retVal;
	}
	
	@Override public String[] doAssignedCRQuery() throws CmsException {
		ConnectionPlugin.traceMessage(
				"doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
				getClass().getName());
		initializeController();
		List<String> results = new ArrayList<String>();
		List<String> attrsToGet = new ArrayList<String>(2);
		attrsToGet.add("problem_number");
		attrsToGet.add("problem_synopsis");
		
		// changeRequestUtils is read from the CR root, not from the CM root that the task queries
		// use.
		Object crf = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
		if(crf == null){
			ConnectionPlugin
			.traceMessage(
					"doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
					getClass().getName());
			throw new CmsException (
					"Cannot query. Null CRUtils object.");
		}
		String queryString = null;
		List<?> queryResults = null;
		try {
			queryString = (String) cu.callMethodByReflection(crf, loader, "getAssignedToMeQueryString",
					new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
			queryResults = (List<?>) cu.callMethodByReflection(crf, loader, "queryObjects",
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {getClientSessionContext(), queryString, attrsToGet});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
					getClass().getName());
			throw e;
		}



		// Only a null result returns early. An empty list falls through the loop and produces the
		// same zero-length array.
		if (queryResults == null) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultCR = obj;
			// Results with no cached attributes are left out. For the others, the synopsis is
			// fetched through getAttribute with the session context, not from the cached map.
			if(cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams)!= null){
				String synopsisname = "";
				Object synopsisAttribute;

				try{
					synopsisAttribute = cu.callMethodByReflection(resultCR, loader, "getAttribute",
							new Class[] {clientSessionContextClass, String.class},
							new Object[] {getClientSessionContext(), "problem_synopsis"});
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
							getClass().getName());
					throw e;
				}

				if (synopsisAttribute != null)
					synopsisname = (String)cu.callMethodByReflection(synopsisAttribute, loader, "getValue", noParams);
				String str1="";
				// Any failure while reading the number, not only a CmsException, still appends the
				// marker, so the entry becomes "@@@@" plus the synopsis. Number "42" with synopsis
				// "Crash" gives "42@@@@Crash".
				try{
					str1+=(String) cu.callMethodByReflection(resultCR, loader, "getChangeRequestNumber",
							new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
					str1+="@@@@";
				}catch(Exception e){
					str1+="@@@@";
				}

				String thisCR = str1
				+ synopsisname;

				results.add(thisCR);
			}
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(retVal.toString()).toString(),
				getClass().getName());	    	

		return retVal;
	}
	
	/**
	 * Returns one list of string values per change request assigned to the current user. The
	 * values follow the order of attrsToGet, except where an entry is dropped below. The
	 * assigned-to-me query is rebuilt around the session's username.
	 */
	@Override public Collection<List<String>> doAssignedCRQuery(String[] attrsToGet)
	throws CmsException {
		ConnectionPlugin.traceMessage(
				"doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
				getClass().getName());
		initializeController();
		Collection<List<String>> out = new ArrayList<List<String>>();
		String uName = null;
		try {
			// The username is read from the client session context through getUsername and is
			// spliced into the query further down.
			uName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					new StringBuilder("doAssignedCRQuery(): ").append(
							e.getMessage()).toString(),
							getClass().getName());
			throw e;
		}

		Object crf = null;
		crf = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
		if(crf == null){
			ConnectionPlugin
			.traceMessage(
					"doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
					getClass().getName());
			throw new CmsException (
					"Cannot query. Null CRUtils object.");
		}
		String queryString = null;
		List<?> queryResults = null;

		List<String> attrsToGetList = new ArrayList<String>();
		// Arrays.asList wraps attrsToGet as a fixed-size list backed by the array, and that list
		// is what the query receives.
		attrsToGetList = Arrays.asList(attrsToGet);

		try {
			queryString = (String) cu.callMethodByReflection(crf, loader, "getAssignedToMeQueryString",
					new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});

			// Keeps the template up to its first '%' and closes it with the username and a quote.
			// A hypothetical template "resolver='%'" with user "user1" becomes "resolver='user1'".
			// A template without '%' makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException, which this catch does not handle.
			queryString = queryString.substring(0,queryString.indexOf("%"))+uName+"'";
			queryResults = (List<?>) cu.callMethodByReflection(crf, loader, "queryObjects",
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {getClientSessionContext(), queryString, attrsToGetList});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
					getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj =  queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object thisCR = obj;

			Object attrs[] = new Object[attrsToGet.length];


			for(int j=0; j<attrsToGet.length; j++){
				try{
					// The getAttribute parameter type is taken from the runtime class of the name,
					// which is String for every non-null entry. A null name fails here with
					// NullPointerException.
					attrs[j] = 
						cu.callMethodByReflection(thisCR, loader, 
								"getAttribute",
								new Class[] {clientSessionContextClass, attrsToGet[j].getClass()},
								new Object[] {getClientSessionContext(), attrsToGet[j]});
				}catch(CmsException e){
					ConnectionPlugin
					.traceMessage(
							new StringBuilder("problemQuery(): ")
							.append(e.getMessage()).toString(),
							getClass().getName());
					throw e;
				}
			}
			List<String> attrlist = new ArrayList<String>();
			for (Object attr : attrs) {
				String value= "";
				// A null attribute still adds an empty string, so the later values keep their
				// positions.
				if(attr == null){
					attrlist.add(value);
				}
				else{
					String str = (String) cu.callMethodByReflection(attr, loader, 
							"getBaseType", noParams);
					// A null or blank base type drops the value entirely, which shifts the later
					// values one place left in the list.
					if(str == null || str.length() <= 0) continue;
					if (str.compareTo("time") == 0) {
						Date dt = (java.util.Date) cu.callMethodByReflection(attr, loader, 
								"getValue", noParams);
						// As in taskQuery, dates use the JVM's default pattern and locale.
						SimpleDateFormat fmt = new SimpleDateFormat();
						if (dt != null)
							value = fmt.format(dt);
						else
							value = "";
					} else {
						// Attributes that are not times use the attribute object's own toString,
						// not getValue as the other methods here do.
						value = attr.toString();
					}				
					attrlist.add(value);
				}
			}

			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(out.toString()).toString(),
				getClass().getName());	    	

		return out;
	}
	
	/**
	 * Finds a change request by id with the query cr('id') and returns the show URL of the first
	 * match as text. It returns null when nothing matches or the URL is null. Id "12" gives the
	 * query cr('12'). This method does not call initializeController before using the roots.
	 */
	@Override public String getChangeRequestURL(String crID)
		throws CmsException {
		List<String> crAttrsToGet = new ArrayList<String>();
		crAttrsToGet.add("displayname");
		crAttrsToGet.add("problem_synopsis");
		String queryString = new StringBuilder("cr(").append("'").append(crID).append("'")
				.append(")").toString();
		
		Object changeRequest = null;
		Object crf = null;
		crf = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
		if(crf == null){
			ConnectionPlugin
			.traceMessage(
					"getChangeRequestURL(): Cannot query. Null TaskUtils object.",
					getClass().getName());
			throw new CmsException (
					"Cannot query. Null CRUtils object.");
		}
		
		List<?> queryResults = null;
		try {
			queryResults = (List<?>) cu.callMethodByReflection(crf, loader, "queryObjects",
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {getClientSessionContext(), queryString, crAttrsToGet});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
					getClass().getName());
			throw e;
		}
		// Only the first result is used; any further matches are ignored.
		if((queryResults != null) && (queryResults.size()>=1)){
			Object crWithAttrs = queryResults.get(0);
			changeRequest = crWithAttrs;
		}
		else{
			return null;
		}
		
		URL crURL;
		try {
			crURL = (URL) cu.callMethodByReflection(changeRequest, loader, "getShowChangeRequestUrl",
					new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
					getClass().getName());
			throw e;
		}
		if(crURL == null){
			return null;
		}
		else{
			return crURL.toString();			
		}
	}

	/**
	 * Requires the id to match exactly one change request. It then asks that request for its
	 * associated tasks with the given attributes and turns them into maps the same way taskQuery
	 * does.
	 */
	@Override public Collection<Map<String,String>> getAssociatedTasks(
		String crId, Collection<String> attributeNames) throws CmsException {
		ConnectionPlugin.traceMessage(String.format(
			"getAssociatedTasks(): CR-\"%1$s\", Attributes-%2$s", 
			crId, attributeNames), getClass().getName());
		initializeController();
		Object crUtils = getChangeRequestUtils();
		Collection<?> queriedCRs = (Collection<?>) Cast.uncheckedCast(
			cu.callMethodByReflection(crUtils, loader, "queryObjects",
				new Class[] {clientSessionContextClass, String.class, Collection.class},
				new Object[] {getClientSessionContext(), String.format("cr('%s')", crId), attributeNames}));
		// Zero matches and more than one match both raise CmsException, so the method never
		// returns the tasks of a request picked at random.
		if (queriedCRs.isEmpty()) {
			throw new CmsException(String.format("CR, %s, was not found.", crId));
		} else if (queriedCRs.size() > 1) {
			throw new CmsException(String.format("The cr, %s, is not unique.", crId));
		} else {
			Object cr = queriedCRs.iterator().next();
			Collection<?> associatedTasks = (Collection<?>)Cast.uncheckedCast(
				cu.callMethodByReflection(cr, loader, "getAssociatedTasks",
					new Class[] {clientSessionContextClass, Collection.class},
					new Object[] {getClientSessionContext(), attributeNames}));
			return attributeMapFromControlledObjects(associatedTasks);
		}
	}
	
	@Override public String[] doAssignedTaskQuery()
	throws CmsException {
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
				getClass().getName());
		initializeController();
		List<String> results = new ArrayList<String>();
		String[] attrsToGet = new String[] {
			"displayname", 
			"priority", 
			"task_synopsis", 
			"release"
		};

		String uName = null;
		try {
			uName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					new StringBuilder("doAssignedTaskQuery(): ").append(
							e.getMessage()).toString(),
							getClass().getName());
			throw e;
		}



		// The query is built here from the session username, not taken from a template held by the
		// utilities object as in doAssignedCRQuery.
		String queryString = new StringBuilder("status='task_assigned' and resolver='")
		.append(uName).append("'").toString();

		Object tf = null;
		try {
			// A null task utilities object is thrown inside the try, so it is traced once by the
			// catch and then rethrown.
			tf = cu.callMethodByReflection(getCmRoot(), loader, "taskUtils", noParams);
			if(tf == null){
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
						getClass().getName());
				throw new CmsException (
						"Cannot query. Null TaskUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					new StringBuilder("doAssignedTaskQuery(): ").append(
							e.getMessage()).toString(),
							getClass().getName());
			throw e;
		}
		List<?> queryResults = null;
		try {
			queryResults = (List<?>) cu.callMethodByReflection(tf, loader, "queryTasks",
					new Class[] {clientSessionContextClass, String.class, Collection.class},
					new Object[] {getClientSessionContext(), queryString, Arrays.asList(attrsToGet)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): "+e.getMessage(),
					getClass().getName());
			throw e;
		}



		if (queryResults == null) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			if (obj == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultTask = obj;

			// The cached map is fetched twice. Only the release comes from it; the other three
			// fields come from getter calls on the task.
			if(cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams)!= null){
				Map<?, ?> attributes = (Map<?, ?>) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);


				Object releaseAttribute = attributes.get("release");

				String releasename = "";
				// A missing release attribute leaves the last field empty, and the entry then ends
				// right after the third marker.
				if (releaseAttribute != null)
					releasename = (String)cu.callMethodByReflection(releaseAttribute, loader, "getValue", noParams);
				
				String str1="";
				
				try{
					str1+=(String) cu.callMethodByReflection(resultTask, loader, "getDisplayName",
							new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
					str1+="@@@@";
				}catch(Exception e){
					str1+="@@@@";
				}
				
				String str2="";
				
				// A failed priority lookup gives "Any@@@@" instead of an empty field. Display
				// "t1", a failed priority, synopsis "Fix" and release "r2" give
				// "t1@@@@Any@@@@Fix@@@@r2".
				try{
					str2+=(String) cu.callMethodByReflection(resultTask, loader, "getPriority",
							new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
					str2+="@@@@";
				}catch(Exception e){
					str2="Any@@@@";
				}
				
				String str3="";
				
				try{
					str3+=(String) cu.callMethodByReflection(resultTask, loader, "getSynopsis",
							new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
					str3+="@@@@";
				}catch(Exception e){
					str3+="@@@@";
				}
				

				String thisTask = str1
				+ str2
				+ str3
				+ releasename;


				results.add(thisTask);
			}
		}

		// The trace prints the array's default toString, not the task strings.
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(retVal.toString()).toString(),
				getClass().getName());	    	

		return retVal;
	}
}
