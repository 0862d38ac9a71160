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
 * Results from reflective calls arrive as raw List and Map and are cast without type checks.
 */
@SuppressWarnings("unchecked")
public class CCMDCObjectImpl71 implements CCMDCObject {

	/**
	 * A null controller means no session yet; every public method logs in on first use.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls to methods without parameters.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * These Class objects serve both as reflective parameter types and as identity checks on query
	 * return types, so they must be the classes visible through loader.
	 */
	private Class<?> taskClass;
	private Class<?> changeRequestClass;
	private Class<?> clientSessionContextClass;

	/*
	 * This method returns the list of all the shared queries that return the
	 * task objects
	 * 
	 * @return HashMap<String,String> query names are mapped to query strings
	 */
	public HashMap<String, String> getAllSharedTaskQueries() throws CmsException, BlankPasswordException {
		// The catch blocks rethrow the same exceptions unchanged, so a failed login ends the call
		// before any query is made.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();

		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			// Only the name attribute is requested, so the cached attribute map is expected to
			// hold "name".
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					clientSessionContextClass, Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });
			// Results are keyed by query name, so a later query with the same name replaces an
			// earlier one.
			for (Object cobjattrs : mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Class objects are compared by identity, so a query is kept only when its return
				// type is the very Class held in taskClass; the same class name loaded through
				// another class loader would not match.
				if (returnType == taskClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getAllSavedTaskQueries(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		return mymap;
	}

	/*
	 * This method returns the list of all the saved queries that return the
	 * change request objects
	 * 
	 * @return HashMap<String,String> query names are mapped to query strings
	 */
	public HashMap<String, String> getAllSavedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();

		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			// Only the user's own saved queries are read here, and of those only the ones that
			// return change requests are kept.
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", new Class[] {
					clientSessionContextClass, Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });
			for (Object cobjattrs : mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				if (returnType == changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getAllSavedTaskQueries(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		return mymap;
	}

	/**
	 * Shared queries whose return type is the change request class, mapped from query name to
	 * query string.
	 */
	public HashMap<String, String> getAllSharedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();

		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			// The same shared query list as for tasks is read; only the return type filter below
			// differs.
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					clientSessionContextClass, Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });
			for (Object cobjattrs : mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				if (returnType == changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getAllSavedTaskQueries(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}
		return mymap;
	}

	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException, BlankPasswordException {
		// A failed login propagates to the caller just as in the other methods.
		if (controller == null)
			login();

		Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
		List<String> attrs = new ArrayList<String>();
		attrs.add("name");
		Object myQuery = cu.callMethodByReflection(maker, loader, "getMyQuery", new Class[] {
				clientSessionContextClass, String.class, Collection.class }, new Object[] {
				getClientSessionContext(), queryName, attrs });
		// The personal query is looked up first and the shared one only as a fallback, so a
		// personal query hides a shared query of the same name.
		if (myQuery == null)
			myQuery = cu.callMethodByReflection(maker, loader, "getSharedQuery", new Class[] {
					clientSessionContextClass, String.class, Collection.class }, new Object[] {
					getClientSessionContext(), queryName, attrs });
		// A name found in neither the personal nor the shared queries is an error rather than a
		// null result.
		if (myQuery == null)
			throw new CmsException(new StringBuilder("Unable to locate saved/shared query ").append(queryName)
					.toString());
		Object theSavedQuery = myQuery;
		Object theQuery = cu.callMethodByReflection(theSavedQuery, loader, "getQuery",
				new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		// A saved query with no query behind it is treated the same as a missing query.
		if (theQuery == null)
			throw new CmsException(new StringBuilder("Unable to locate saved/shared query ").append(queryName)
					.toString());
		String queryString = (String) cu.callMethodByReflection(theQuery, loader, "getQueryString", noParams);
		return queryString;
	}

	public List getProjectsForBaseline(String baseLineName, ArrayList attrList) throws CmsException,
			BlankPasswordException {
		// attrList is used here before login, so it must not be null.
		ConnectionPlugin.traceMessage(new StringBuilder("getProjectsForBaseline(): baseline Nane-").append(
				baseLineName).append(", Attr-").append(attrList.toString()).toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// These attributes are fetched with the baseline; the projects are read through the
		// baseline object itself.
		ArrayList<String> battrList = new ArrayList();
		battrList.add("displayname");
		battrList.add("release");
		battrList.add("owner");
		battrList.add("status");
		// The baseline name is placed between single quotes as is, so BL1 gives the query
		// name='BL1'.
		String command = new StringBuilder("name='").append(baseLineName).append("'").toString();
		List coattrlist = queryBaselineObjects(command, battrList);
		// Null here means no baseline matched the name.
		if (coattrlist == null)
			return null;

		// More than one matching baseline is an error, so the loop below handles at most one
		// baseline.
		if (coattrlist.size() > 1)
			throw new CmsException(new StringBuilder("The baseline ").append(baseLineName).append(
					" is not unique.").toString());

		Iterator it = coattrlist.iterator();
		ArrayList<ArrayList> prjlist = new ArrayList<ArrayList>();
		for (int i = 0; it.hasNext(); i++) {
			Object cobjattrs = it.next();
			Object obj = cobjattrs;
			if (obj == null)
				continue;
			Object baseline = obj;
			List baselinedprojects = null;
			try {
				baselinedprojects = (List) cu.callMethodByReflection(baseline, loader, "getProjects", new Class[] {
						clientSessionContextClass, Collection.class }, new Object[] {
						getClientSessionContext(), attrList });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						new StringBuilder("getProjectsForBaseline(): ").append(e.getMessage()).toString(), getClass()
								.getName());
				throw e;
			}

			// A null project list from the server is passed on as null rather than an empty list.
			if (baselinedprojects == null)
				return null;

			// Each project becomes one row of values in attrList order; a missing attribute gives
			// an empty string and a missing attribute map gives an empty row, so the row count
			// equals the project count.
			for (int k = 0; k < (baselinedprojects.size()); k++) {

				ArrayList<String> attrp = new ArrayList<String>();

				cobjattrs = baselinedprojects.get(k);
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				if (attrs != null) {
					for (int j = 0; j < (attrList.size()); j++) {
						Object attribute = attrs.get(attrList.get(j));
						if (attribute != null)
							attrp.add(cu.callMethodByReflection(attribute, loader, "getValue", noParams).toString());
						else
							attrp.add("");
					}

					prjlist.add(attrp);
				} else {
					prjlist.add(attrp);
				}
			}
		}

		return prjlist;
	}

	/*
	 * This method is a private method that assists in the search for list of
	 * object from the baselines.
	 * 
	 * @param: qString - CCM query ArrayList<String> attrlist - attribute
	 * names to return
	 * 
	 * @return List of baseline objects, or null if none match
	 * 
	 * @throws CmsException
	 */
	private List queryBaselineObjects(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder("queryBaselineObjects(): Query String-").append(qString)
				.append(", Format-").append(attrlist.toString()).toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "baselineUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage(
						"queryBaselineObjects(): Cannot perform the operation. Null baselineUtils object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("queryBaselineObjects(): ").append(e.getMessage()).toString(),
					getClass().getName());
			throw e;
		}

		List coList = null;
		try {
			// get the list of objects
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[] {
					clientSessionContextClass, qString.getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), qString, attrlist });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("queryBaselineObjects(): ").append(e.getMessage()).toString(), getClass()
							.getName());
			throw e;
		}

		// Both a null and an empty result are reported as null, never as an empty list, so callers
		// must test for null.
		if ((coList == null || coList.size() < 1)) {
			ConnectionPlugin.traceMessage(
					"queryBaselineObjects(): There are no baselines matching the specified criteria.", getClass()
							.getName());
			ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-", getClass().getName());
			return null;
		}

		ConnectionPlugin.traceMessage(
				new StringBuilder("queryBaselineObjects(): Returns-").append(coList.toString()).toString(), getClass()
						.getName());
		return coList;
	}

	/*
	 * This method returns the result of a free-form baseline search.
	 * 
	 * @return ArrayList<ArrayList<String>> Array of Arraylists containing the
	 * data returned.
	 * 
	 * @param: qString - CCM query ArrayList<String> attrlist - attribute
	 * names to return
	 * 
	 * @throws CmsException
	 */
	@SuppressWarnings("unused")
	public ArrayList baselineQuery(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder("baselineQuery(): Query String-").append(qString).append(
				", Format-").append(attrlist.toString()).toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "baselineUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage(
						"baselineQuery(): Cannot perform the operation. Null baselineUtils object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder("baselineQuery(): ").append(e.getMessage())
					.toString(), getClass().getName());
			throw e;
		}

		List coList = null;
		try {
			// get the list of objects
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines", new Class[] {
					clientSessionContextClass, qString.getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), qString, attrlist });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("baselineQuery(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		if ((coList == null || coList.size() < 1)) {
			ConnectionPlugin.traceMessage(
					"baselineQuery(): There are no baselines matching the specified criteria.", getClass().getName());
			ConnectionPlugin.traceMessage("baselineQuery(): Returns-", getClass().getName());
			return null;
		} else {
			ConnectionPlugin.traceMessage(
					new StringBuilder("baselineQuery(): Returns-").append(coList.toString()).toString(), getClass()
							.getName());
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			for (int k = 0; k < (coList.size()); k++) {
				ArrayList<String> attr = new ArrayList<String>();
				Object cobjattrs = coList.get(k);
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				// A row is added even when the object has no cached attributes, so row k always
				// belongs to the k-th baseline returned.
				if (attrs != null) {

					// Values follow the order of attrlist, and an attribute the object lacks
					// becomes an empty string.
					for (int i = 0; i < (attrlist.size()); i++) {

						Object myAttribute = attrs.get(attrlist.get(i));
						String value = "";

						if (myAttribute != null) {
							String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType",
									noParams);

							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
								// A new formatter with the default pattern and locale of the JVM
								// is built for each time value; the text therefore varies with the
								// platform locale.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							} else {
								if (str.compareTo("boolean") == 0) {
									String str2 = (String) cu.callMethodByReflection(myAttribute, loader, "getValue",
											noParams);
									// Only the exact string "true" yields TRUE; any other value,
									// such as "True" or "yes", is reported as FALSE.
									if ((str2.compareTo("true")) == 0)
										value = "TRUE";
									else
										value = "FALSE";
								} else
									value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue",
											noParams);
							}
						}
						attr.add(value);
					}

					list.add(attr);
				} else
					list.add(attr);

			}
			return list;
		}
	}

	public List getValidPurposes() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPurposes(): ", getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object dbUtil = null;
		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (dbUtil == null) {
				ConnectionPlugin.traceMessage(
						"getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(dbUtil, loader, "getValidPurposes", new Class[] {
					clientSessionContextClass, String.class }, new Object[] { getClientSessionContext(), null });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		// An empty list of purposes is reported as null, not as an empty list.
		if ((plist == null || plist.size() < 1)) {
			ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", getClass().getName());
			return null;
		} else {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): Returns-").append(plist.toString()).toString(), getClass()
							.getName());
			List<String> retval = new ArrayList<String>();
			for (int i = 0; i < plist.size(); i++) {
				Object currentPurpose = plist.get(i);
				String name = (String) cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
				retval.add(name);
			}
			return retval;
		}
	}

	public List getPurposesForReleaseForUser(String releasename) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder("getPurposesforRelease(): Release Name-").append(
				releasename).toString(), getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object putil = null;
		try {
			putil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (putil == null) {
				ConnectionPlugin.traceMessage(
						"getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPlatformsForTasks(): ").append(e.getMessage())
							.toString(), getClass().getName());
			throw e;
		}

		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", new Class[] {
					clientSessionContextClass, String.class }, new Object[] {
					getClientSessionContext(), releasename });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPlatformsForTasks(): ").append(e.getMessage())
							.toString(), getClass().getName());
			throw e;
		}

		// The result holds purpose names, one per purpose object, in the order the server returned
		// them; no purposes gives null.
		if (plist != null && plist.size() >= 1) {
			// Capacity matches the number of purposes, which is also the final size.
			ArrayList<String> purposeList = new ArrayList<String>(plist.size());
			for (int i = 0; i < plist.size(); i++) {
				Object tempPurpose = plist.get(i);
				purposeList.add((String) cu.callMethodByReflection(tempPurpose, loader, "getName", noParams));
			}
			ConnectionPlugin.traceMessage(
					new StringBuilder("getPurposesforRelease(): Returns-").append(plist.toString()).toString(),
					getClass().getName());
			return purposeList;
		} else {
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", getClass().getName());
			return null;
		}
	}

	/**
	 * Priority values valid for tasks, taken from the database utilities of the current session.
	 */
	public String[] getValidPrioritiesForTasks() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object dbutil = null;
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin
						.traceMessage("getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder("getValidPrioritiesForTasks(): ").append(
					e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					new StringBuilder("getValidPurposes(): ").append(e.getMessage()).toString(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(new StringBuilder("getValidPrioritiesForTasks(): Returns-").append(
				strlist.toString()).toString(), getClass().getName());
		// Every element must be a String, otherwise filling the String array fails with an
		// ArrayStoreException.
		return ((String[]) strlist.toArray(new String[strlist.size()]));
	}

}
