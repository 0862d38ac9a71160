/*
 * Runs assigned-to-me and caller-supplied queries for change requests and tasks against a session
 * whose classes are reached only through reflection, with every remote call made by
 * cu.callMethodByReflection using the class loader in loader. Each query method first calls
 * initializeControllerBPE, then gets a utility object (changeRequestUtils from getCrRoot for
 * change requests, getTaskUtils for tasks) and passes getClientSessionContext as the first
 * argument of every call that takes one. Results come back either as one string per item with
 * fields joined by "@@@@", or as one list of strings per item in the order of the requested
 * attribute names. A null result collection yields an empty result, while a null item aborts the
 * whole query with CmsException. Attribute values whose base type is "time" are formatted as
 * dates, and others use toString().
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds the reflection state shared by every query method: the loader, the helper that makes the
 * calls, an empty argument array and the session-context type used to match method signatures.
 */
abstract class CCMDCObjectLatest implements CCMDCObject
{
	/**
	 * Class loader handed to every reflective call below.
	 */
	protected final ClassLoader loader;
	/**
	 * Helper through which all reflective calls go; the query methods log each CmsException it
	 * raises and rethrow it unchanged.
	 */
	protected final ConnectionUtils cu;
	/**
	 * Shared zero-length argument array for reflective calls to no-argument methods such as
	 * getValue, getBaseType and getUsername.
	 */
	protected final Object[] noParams = new Object[0];
	/**
	 * Given as the declared type of the session-context argument in every reflective call that
	 * passes getClientSessionContext.
	 */
	protected Class<?> clientSessionContextClass;

	@Override
	public String[] doAssignedCRQuery() throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",getClass().getName());
		// Runs before any reflective call, as in every query method of this class.
		initializeControllerBPE();

		List<String> results = Factories.arrayList();
		List<String> attrsToGet = Factories.arrayList();
		attrsToGet.add("problem_number");
		attrsToGet.add("problem_synopsis");

		// Change-request utility object on which the query string is built and the query is
		// issued.
		Object crf = cu.callMethodByReflection(getCrRoot(),loader,"changeRequestUtils",noParams);

		if (crf == null) 
		{
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
		List<?> queryResults = null;
		try 
		{
			// The Class arrays name the parameter types to match, with the session-context type
			// first, so they must agree with the argument arrays position by position.
			queryString = (String) cu.callMethodByReflection(crf,loader,"getAssignedToMeQueryString", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext()	});
			queryResults = (List<?>) cu.callMethodByReflection(crf,loader,"queryObjects", new Class[] { clientSessionContextClass,String.class, Collection.class }, new Object[] { getClientSessionContext(), queryString, attrsToGet });
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		// A null result list counts as no matches: results is still empty here, so this returns a
		// zero-length array rather than null.
		if (queryResults == null) 
		{
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.",getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++) 
		{
			Object obj = queryResults.get(i);
			// One null entry aborts the whole query instead of being skipped.
			if (obj == null) 
			{
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object resultCR = obj;
			String synopsisname = "";
			Object synopsisAttribute = null;
			try 
			{
				synopsisAttribute = cu.callMethodByReflection(resultCR,loader,"getAttribute", new Class[] {clientSessionContextClass,String.class }, new Object[] {getClientSessionContext(),"problem_synopsis" });
			} 
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),getClass().getName());
				throw e;
			}
			// A missing synopsis attribute leaves synopsisname as the empty string.
			if (synopsisAttribute != null) {
				synopsisname = (String) cu.callMethodByReflection(synopsisAttribute,	loader, "getValue", noParams);
			}
			String numberPart ="";
			// Any failure reading the number, not only CmsException, still keeps the separator, so
			// the entry becomes "@@@@" + synopsis. A null number becomes "null@@@@" through string
			// concatenation.
			try {
				numberPart = (String) cu.callMethodByReflection(resultCR, loader, "getChangeRequestNumber", new Class[] {clientSessionContextClass }, new Object[] {getClientSessionContext()}) + "@@@@";
			} catch (Exception e) {
				numberPart ="@@@@";
			}
			String thisCR =  numberPart+synopsisname;
			results.add(thisCR);
		}
		
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + Arrays.toString(retVal),getClass().getName());
		
		return (retVal);
	}

	/**
	 * Returns one list per assigned change request, holding the values of attrsToGet in order.
	 * Unlike the no-argument form, the query string is rebuilt from the server template with the
	 * current user name.
	 */
	@Override
	public Collection<List<String>> doAssignedCRQuery(String[] attrsToGet)
			throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",getClass().getName());
		Collection<List<String>> out = Factories
				.arrayList();
		initializeControllerBPE();
		String uName = null;

		try {
			// Login name read from the session context; it is spliced into the query string below.
			uName = (String) cu.callMethodByReflection(
					getClientSessionContext(), loader, "getUsername", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doAssignedCRQuery(): " + e.getMessage(), getClass()
							.getName());
			throw e;
		}

		// /path to change request library
		Object crf = null;
		crf = cu.callMethodByReflection(getCrRoot(), loader,
				"changeRequestUtils", noParams);

		if (crf == null) {
			ConnectionPlugin.traceMessage(
					"doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
					getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		String queryString = null;
		List<?> queryResults = null;
		List<String> attrsToGetList = Factories
				.arrayList();
		// attrsToGetList becomes a fixed-size list view over the caller's array and is passed as
		// the requested attribute collection.
		attrsToGetList = Arrays.asList(attrsToGet);
		try {
			queryString = (String) cu.callMethodByReflection(crf, loader,
					"getAssignedToMeQueryString", new Class[] { clientSessionContextClass },
					new Object[] {getClientSessionContext() });
			// Keeps the template up to its first "%" and closes it with the user name and a quote,
			// so a template ending x='%' with user ann becomes x='ann'. The template must contain
			// "%", because indexOf returns -1 otherwise and substring then throws
			// StringIndexOutOfBoundsException, which is not caught here.
			queryString = queryString.substring(0, queryString.indexOf("%"));
			queryString = queryString + uName + "'";
			queryResults = (List<?>) cu.callMethodByReflection(crf, loader,
					"queryObjects", new Class[] { clientSessionContextClass, String.class, Collection.class },
							new Object[] { getClientSessionContext(), queryString, attrsToGetList});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"problemQuery(): " + e.getMessage(), getClass()
							.getName());
			throw e;
		}

		// Returns the empty list, never null, when the query yields nothing.
		if (queryResults == null) {
			ConnectionPlugin
					.traceMessage(
							"doAssignedTaskQuery(): There are no assigned tasks.",
							getClass().getName());
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return out;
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

			Object thisCR = obj;
			// Every requested attribute is fetched before any is formatted. The second parameter
			// type is the element's runtime class, which is String for each String element.
			Object[] attrs = new Object[attrsToGet.length];
			for (int j = 0; j < attrsToGet.length; j++) {
				try {
					attrs[j] = cu.callMethodByReflection(thisCR,
							loader, "getAttribute", new Class[] { clientSessionContextClass, attrsToGet[j].getClass()},
							new Object[] { getClientSessionContext(), attrsToGet[j] });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage(
							"problemQuery(): " + e.getMessage(),
							getClass().getName());
					throw e;
				}

			}
			List<String> attrlist = Factories.arrayList();
			// A missing attribute yields "", but an attribute whose base type is null or empty
			// adds nothing, so that row is shorter than attrsToGet and later values move one place
			// left.
			for (Object attr : attrs) {

				String value = "";
				if (attr == null) {
					attrlist.add(value);

				} else {

					String baseType = (String) cu
							.callMethodByReflection(attr, loader, "getBaseType", noParams);

					if (baseType != null && !baseType.isEmpty()) {

						// Time values use SimpleDateFormat's default pattern and locale, and a
						// null date gives "". Every other base type uses the attribute's
						// toString().
						if ("time".equals(baseType)) {
							Date dt = (Date) cu.callMethodByReflection(attr,
									loader, "getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();

							if (dt != null) {
								value = fmt.format(dt);
							} else {
								value = "";
							}
						} else {
							value = attr.toString();
						}
						attrlist.add(value);
					}
				}
			}
			out.add(attrlist);

		}

		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Returns-" + out.toString(), getClass()
						.getName());
		return out;
	}

	@Override
	public String[] doAssignedTaskQuery() throws CmsException,
	BlankPasswordException {

		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
				getClass().getName());

		initializeControllerBPE();

		List<String> results = Factories.arrayList();
		Collection<?> queryResults = null;
		String queryString = null;

		// Attributes requested with the task query; only release is later read from the cached
		// attribute map, and the other three come from getter calls.
		String[] attrsToGet = { "displayname", "priority", "task_synopsis", "release" };

		String uName = null;
		try {
			uName = (String) cu.callMethodByReflection(
					getClientSessionContext(), loader, "getUsername", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): " + e.getMessage(), getClass()
					.getName());
			throw e;
		}

		// The user name is inserted as returned, between single quotes.
		queryString = "status='task_assigned' and resolver='" + uName + "'";

		try {
			queryResults = (Collection<?>) Cast
					.uncheckedCast(cu.callMethodByReflection(getTaskUtils(),
							loader, "queryTasks", new Class[] { clientSessionContextClass,
									String.class, Collection.class },
									new Object[] { getClientSessionContext(), queryString, Arrays.asList(attrsToGet) }));
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"problemQuery(): " + e.getMessage(), getClass()
					.getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin
			.traceMessage(
					"doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			// results is empty at this point, so a null collection yields a zero-length array.
			return new String[results.size()];
		}

		for (Object resultTask : queryResults) 
		{
			// A single null task aborts the whole query.
			if (resultTask == null) 
			{
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			// Attributes come from getCachedAttributes, keyed by attribute name, instead of one
			// getAttribute call each.
			Map<String, ?> attributes = getCachedAttributes(resultTask);

			// We query attributes with reflection.

			Object releaseAttribute = attributes.get("release");
			String releasename = "";

			if (releaseAttribute != null) {
				releasename = (String) cu.callMethodByReflection(releaseAttribute, loader, "getValue", noParams);
			}

			String namePart = "";
			try 
			{
				// Each getter failure still keeps its separator, so field positions stay fixed. A
				// failed priority becomes "Any@@@@", and the other fields become empty. A null
				// return turns into "null" through concatenation.
				namePart = (String) cu.callMethodByReflection(resultTask, loader, "getDisplayName", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext() }) + "@@@@";
			} 
			catch (Exception e) 
			{
				namePart = "@@@@";
			}
			String priorityPart = "";
			try 
			{
				priorityPart = (String) cu.callMethodByReflection(resultTask, loader, "getPriority", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext() }) + "@@@@";
			}
			catch (Exception e) 
			{
				priorityPart = "Any@@@@";
			}

			String synopsisPart ="";
			try 
			{
				synopsisPart = (String) cu.callMethodByReflection(resultTask, loader, "getSynopsis", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext() }) + "@@@@";
			}
			catch (Exception e) 
			{
				synopsisPart ="@@@@";
			}
			// Release comes last with no trailing separator, and it is empty when the attribute is
			// absent.
			String thisTask = namePart + priorityPart + synopsisPart + releasename;
			results.add(thisTask);
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Returns-" + Arrays.toString(retVal), getClass()
				.getName());
		return (retVal);
	}

	/**
	 * Runs the same task query as the no-argument form, but returns one list per task with the
	 * values of attrsToGet, read from the cached attribute map.
	 */
	@Override
	public Collection<List<String>> doAssignedTaskQuery(String[] attrsToGet) throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",getClass().getName());
		Collection<List<String>> out = Factories.arrayList();

		initializeControllerBPE();
		Collection<?> queryResults = null;
		String queryString = null;

		String uName = null;
		try 
		{
			uName = (String) cu.callMethodByReflection( getClientSessionContext(), loader, "getUsername", noParams);
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		queryString = "status='task_assigned' and resolver='" + uName + "'";

		try 
		{
			queryResults = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(getTaskUtils(),loader, "queryTasks",new Class[] { clientSessionContextClass,String.class, Collection.class },new Object[] { getClientSessionContext(), queryString, Arrays.asList(attrsToGet) }));
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		if (queryResults == null) 
		{
			ConnectionPlugin.traceMessage( "doAssignedTaskQuery(): There are no assigned tasks.", getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.",getClass().getName());
			return out;
		}

		for (Object obj : queryResults) 
		{
			if (obj == null) 
			{
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Map<String, ?> attrs = getCachedAttributes(obj);

			List<String> attrlist = Factories.arrayList();
			// Names absent from the map give "". An attribute with a null or empty base type adds
			// nothing, so a row can be shorter than attrsToGet.
			for (String element : attrsToGet) 
			{

				String value = "";
				Object attr = attrs.get(element);
				if (attr == null)
				{
					attrlist.add(value);
				} 
				else 
				{
					String baseType = (String) cu.callMethodByReflection(attr, loader, "getBaseType", noParams);

					if (baseType != null && !baseType.isEmpty()) 
					{
						// Uses the same date formatting as the change-request variant, and a null
						// date again gives "".
						if ("time".equals(baseType)) 
						{
							Date dt = (Date) cu.callMethodByReflection(attr,loader, "getValue", noParams);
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
			}
			out.add(attrlist);

		}

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"+ out.toString(), getClass().getName());
		return out;

	}

	/**
	 * Runs the caller's query string unchanged on the change-request utility object and returns
	 * one list per change request with the values of attrsToGet in order.
	 */
	@Override
	public Collection<List<String>> doCustomCRQuery(String queryString,	List<String> attrsToGet) throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",getClass().getName());
		Collection<List<String>> out = Factories.arrayList();
		initializeControllerBPE();

		// path to change request library
		Object crf = null;
		crf = cu.callMethodByReflection(getCrRoot(),loader,"changeRequestUtils",noParams);

		if (crf == null) 
		{
			ConnectionPlugin.traceMessage("doCustomCRQuery(): Cannot query. Null TaskUtils object.",getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}

		List<?> queryResults = null;
		try {
			// attrsToGet serves both as the requested attribute collection and as the per-item
			// lookup list below.
			queryResults = (List<?>) cu.callMethodByReflection(crf,loader,"queryObjects", new Class[] { clientSessionContextClass, String.class, Collection.class },new Object[] { getClientSessionContext(), queryString, attrsToGet });
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		if (queryResults == null) 
		{
			ConnectionPlugin.traceMessage("doCustomCRQuery(): There are no assigned CRs.",getClass().getName());
			ConnectionPlugin.traceMessage("doCustomCRQuery(): Returns-no CR assigned.",	getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) 
		{
			Object obj = queryResults.get(i);
			if (obj == null) 
			{
				ConnectionPlugin.traceMessage("doCustomCRQuery(): Error in querying CRs. Null ChangeReuqest object.",getClass().getName());
				throw new CmsException("Error in querying CRs. Null ChangeRequest object.");
			}

			Object thisCR = obj;

			List<Object> attrs = Factories.arrayList(attrsToGet.size());
			for (String attrName : attrsToGet) {
				try 
				{
					// A CmsException for any one attribute aborts the whole query.
					attrs.add(cu.callMethodByReflection(thisCR, loader, "getAttribute",new Class[] { clientSessionContextClass,attrName.getClass() }, new Object[] {getClientSessionContext(), attrName}));
				} 
				catch (CmsException e) 
				{
					ConnectionPlugin.traceMessage("doCustomCRQuery(): " + e.getMessage(),getClass().getName());
					throw e;
				}
			}

			List<String> attrlist = Factories.arrayList();
			for (Object attr : attrs) 
			{
				// Unlike the other list-returning methods, a missing attribute is recorded as null
				// rather than "", so it keeps its position in the row.
				if (attr == null) 
				{
					attrlist.add(null);
					continue;
				}

				String value;
				String baseType = (String) cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
				// Attributes with a null or empty base type are dropped, which shortens the row.
				if (baseType == null || baseType.isEmpty()) 
				{
					continue;
				}

				if ("time".equals(baseType)) 
				{
					Date dt = (Date) cu.callMethodByReflection(attr, loader,"getValue", noParams);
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
			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage("doCustomCRQuery(): Returns-" + out.toString(), getClass().getName());
		return out;

	}

	/**
	 * Deprecated. Runs the caller's query string through queryTasks and builds rows the same way
	 * as the attribute form of doAssignedTaskQuery: missing names give "", time values are
	 * date-formatted, and null or empty base types are dropped.
	 */
	@Override
	@Deprecated
	public Collection<List<String>> doCustomTaskQuery(String queryString,String[] attrsToGet) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", getClass().getName());
		Collection<List<String>> out = Factories.arrayList();
		initializeControllerBPE();

		Collection<?> queryResults = null;
		try {
			queryResults = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(getTaskUtils(),loader, "queryTasks",new Class[] { clientSessionContextClass, String.class,Collection.class }, new Object[] {getClientSessionContext(), queryString,Arrays.asList(attrsToGet) }));
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		if (queryResults == null) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", getClass().getName());
			return out;
		}

		// A null task aborts the query, and the rest of the tasks are read through the cached
		// attribute map.
		for (Object obj : queryResults) {
			if (obj == null) {
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null Task object.",getClass().getName());
				throw new CmsException("Error in quering tasks. Null Task object.");
			}
			Map<String, ?> attrs = getCachedAttributes(obj);

			List<String> attrlist = Factories.arrayList();
			for (String element : attrsToGet) 
			{
				String value = "";
				Object attr = attrs.get(element);
				if (attr == null) {

					attrlist.add(value);
				} else {
					String baseType = (String) cu.callMethodByReflection(attr,loader, "getBaseType", noParams);

					if (baseType != null && !baseType.isEmpty()) { 
						if ("time".equals(baseType)) {
							Date dt = (Date) cu.callMethodByReflection(attr,loader, "getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();

							if (dt != null) {
								value = fmt.format(dt);
							} else {
								value = "";
							}
						} else {
							value = attr.toString();
						}
						attrlist.add(value); 
					}
				}
			}
			out.add(attrlist);
		}

		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(),getClass().getName());
		return out;

	}
}
