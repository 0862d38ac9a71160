package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Queries baselines, purposes, priorities, subsystems, platforms and resolvers
 * through reflective calls into the connected session.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {

	/**
	 * A null controller means no session exists yet. Every public query calls login() first while
	 * it is null, so callers never log in themselves.
	 */
	Object controller = null;
	Object sessionContext = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * This empty array is shared by every reflective call that takes no arguments.
	 */
	private final Object[] noParams = new Object[] {};

	// Get all projects for a given baseline
	//
	// returns list of projects in baseline
	@Override
	public List getProjectsForBaseline(String baseLineName, ArrayList attrList) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("getProjectsForBaseline(): baseline Nane-" + baseLineName + ", Attr-"
				+ attrList.toString(), this.getClass().getName());
		// Login if session not yet created
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		ArrayList<String> battrList = new ArrayList<String>();
		battrList.add("displayname");
		battrList.add("release");
		battrList.add("owner");
		battrList.add("status");
		// The baseline is matched only by its name attribute. The four attributes in battrList
		// shape the baseline query, while the project rows use attrList.
		String command = "name='" + baseLineName + "'";
		List coattrlist = queryBaselineObjects(command, battrList);
		// Check if baseline present or not
		if (coattrlist == null) {
			// Baseline not present so return
			return null;
		}
		// A null result covers both "no such baseline" and "empty result", because
		// queryBaselineObjects never returns an empty list. Two or more matches are an error, so
		// the loop below runs at most once.
		if (coattrlist.size() > 1) {
			throw (new CmsException("The baseline " + baseLineName + " is not unique."));
		}
		// Baseline with name Baseline exists so check for projects in it
		Iterator it = coattrlist.iterator();
		ArrayList<ArrayList<String>> prjlist = new ArrayList<ArrayList<String>>();
		while (it.hasNext()) {
			// Use reflection on controlled object
			Object cobjattrs = it.next();
			Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams);

			// Baseline objects without a controlled object are skipped
			if (obj != null) {
				// Baseline exists so get the project list
				Object baseline = obj;
				// Get project list
				List baselinedprojects = null;
				try {
					// Parameter types are passed as the runtime class of sessionContext plus
					// Collection, so the lookup finds the method that takes the session and the
					// attribute names.
					baselinedprojects = (List) cu.callMethodByReflection(baseline, loader, "getProjects", new Class[] {
							sessionContext.getClass(), Collection.class },
							new Object[] { sessionContext, attrList });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getProjectsForBaseline(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
				// Check if all Projects are retrieved or not
				if (baselinedprojects == null) {
					// If the projects of the matching baseline come back null, the whole call
					// returns null rather than an empty list.
					return null;
				}
				// Each row holds one string per name in attrList, in the same order. For attrList
				// [name, owner] and a project without owner, the row is ["p1", ""]. A project with
				// no attribute map adds an empty row, so rows can differ in length.
				for (int k = 0; k < baselinedprojects.size(); k++) {
					ArrayList<String> attrp = new ArrayList<String>();
					Object cobjattrsp = baselinedprojects.get(k);
					// Get the attributes of the project
					Map attrs = (Map) cu.callMethodByReflection(cobjattrsp, loader, "getAttributes", noParams);
					if (attrs != null) {
						// The attribute map is present
						for (int j = 0; j < attrList.size(); j++) {
							Object attribute = attrs.get(attrList.get(j));
							if (attribute != null) {
								attrp.add(cu.callMethodByReflection(attribute, loader, "getValue", noParams).toString());
							} else {
								attrp.add("");
							}
						}
						// Add project to list
						prjlist.add(attrp);
					} else {
						// Add the empty list to the project list
						prjlist.add(attrp);
					}
				}
			}
		}
		return prjlist;
	}

	// Baseline query returning the baseline objects themselves
	private List queryBaselineObjects(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		// Returns the raw baseline objects rather than attribute strings. The result is null when
		// nothing matches, and never an empty list.
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Query String-" + qString + ", Format-" + attrlist.toString(),
				this.getClass().getName());
		// Login if session not yet created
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
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		// Get the query object
		List coList = null;
		try {
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines",
					new Class[] { sessionContext.getClass(), qString.getClass(), Collection.class }, new Object[] {
							sessionContext, qString, attrlist });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("queryBaselineObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if query object is a null value or not */
		if (coList != null && coList.size() >= 1) {
			/* Query object is not a null value */
			ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-" + coList.toString(), this.getClass().getName());
			return coList;
		}
		ConnectionPlugin.traceMessage("queryBaselineObjects(): There are no baselines matching the specified criteria.", this.getClass()
				.getName());
		ConnectionPlugin.traceMessage("queryBaselineObjects(): Returns-", this.getClass().getName());
		return null;
	}

	// Baseline query returning the attribute values of each baseline
	@Override
	public ArrayList baselineQuery(String qString, ArrayList attrlist) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("baselineQuery(): Query String-" + qString + ", Format-" + attrlist.toString(), this
				.getClass().getName());
		// Login if session not yet created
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
				ConnectionPlugin.traceMessage("baselineQuery(): Cannot perform the operation. Null baselineUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null baselineUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		// Get the query object
		List coList = null;
		try {
			coList = (List) cu.callMethodByReflection(maker, loader, "queryBaselines",
					new Class[] { sessionContext.getClass(), qString.getClass(), Collection.class }, new Object[] {
							sessionContext, qString, attrlist });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("baselineQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if query object is a null value or not */
		if (coList != null && coList.size() >= 1) {
			/* Query object is not a null value */
			ConnectionPlugin.traceMessage("baselineQuery(): Returns-" + coList.toString(), this.getClass().getName());
			// Each baseline becomes one row of strings in attrlist order. A missing attribute
			// gives "", and a baseline without an attribute map gives an empty row.
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			for (int k = 0; k < coList.size(); k++) {
				ArrayList<String> attr = new ArrayList<String>();
				Object cobjattrs = coList.get(k);
				// Get the attribute map of cobjattrs and put it in attrs
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams);
				if (attrs == null) {
					// Add the empty list for this baseline
					list.add(attr);
				} else {
					for (int i = 0; i < attrlist.size(); i++) {
						// Get the attribute with the requested name
						Object obs = attrs.get(attrlist.get(i));
						String value = "";
						if (obs != null) {
							// The base type decides the formatting: time values are formatted as
							// dates, boolean values are normalised to TRUE/FALSE, and anything
							// else is cast to String as it is.
							String str = (String) cu.callMethodByReflection(obs, loader, "getBaseType", noParams);
							// check if the string str is "time" or not
							if (str.compareTo("time") == 0) {
								// Time type attribute
								Date dt = (Date) cu.callMethodByReflection(obs, loader, "getValue", noParams);
								// A new SimpleDateFormat() uses the default pattern and locale of
								// the running JVM, so the same date can be formatted differently
								// on different machines.
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null) {
									value = fmt.format(dt);
								} else {
									// A time attribute with no value gives an empty cell, the same
									// as a missing attribute.
									value = "";
								}
							} else if (str.compareTo("boolean") == 0) {
								// Boolean type attribute
								String str2 = (String) cu.callMethodByReflection(obs, loader, "getValue", noParams);
								// Only the exact lowercase string "true" maps to "TRUE". Any other
								// value, including "TRUE" or "yes", maps to "FALSE".
								if (str2.compareTo("true") == 0) {
									value = "TRUE";
								} else {
									value = "FALSE";
								}
							} else {
								value = (String) cu.callMethodByReflection(obs, loader, "getValue", noParams);
							}
						}
						attr.add(value);
					}
					list.add(attr);
				}
			}
			return list;
		} else {
			/* Query object is a null value */
			ConnectionPlugin.traceMessage("baselineQuery(): There are no baselines matching the specified criteria.",
					this.getClass().getName());
			ConnectionPlugin.traceMessage("baselineQuery(): Returns-", this.getClass().getName());
			// No match returns null, not an empty list, in line with queryBaselineObjects.
			return null;
		}
	}

	/**
	 * Returns the names of all valid purposes, in the order the purpose list gives them, or null
	 * when there are none.
	 */
	@Override
	public List getValidPurposes() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPurposes(): ", this.getClass().getName());
		// Login if session not yet created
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
						"getValidPurposes(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist = null;

		try {
			// The parameter types are given explicitly because the second argument is null, and a
			// null argument has no class from which the method signature could be taken.
			plist = (List) cu.callMethodByReflection(dbUtil, loader, "getValidPurposes", new Class[] {
					sessionContext.getClass(), String.class }, new Object[] { sessionContext, null });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if the list is not a null value */
		if (plist != null) {
			if (plist.size() >= 1) {
				ConnectionPlugin.traceMessage("getValidPurposes(): Returns-" + plist.toString(), this.getClass().getName());
				// Only the name of each purpose is kept. The purpose objects themselves are not
				// returned.
				List<String> retval = new ArrayList<String>();
				for (int i = 0; i < plist.size(); i++) {
					Object currentPurpose = plist.get(i);
					String name = (String) cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
					retval.add(name);
				}

				return retval;
			}
			/* List does not have any elements */
		}
		/* List is a null value */

		ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", this.getClass().getName());
		// Both a null list and an empty list end here, so the caller gets null and never an empty
		// list.
		return null;
	}

	/**
	 * Returns the names of the purposes for the given release, as returned by
	 * getPurposesForReleaseForUser. It returns null when there are none.
	 */
	@Override
	public List getPurposesForReleaseForUser(String releasename) throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		// Login if session not yet created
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
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null PurposeUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist = null;
		try {
			// The session and release name are passed without a parameter type array, unlike the
			// calls that pass null or a Collection.
			plist = (List) cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser", sessionContext,
					releasename);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if the list is not a null value */
		if (plist != null) {
			if (plist.size() >= 1) {
				ArrayList<String> purposeList = new ArrayList<String>(plist.size());
				for (int i = 0; i < plist.size(); i++) {
					Object tempPurpose = plist.get(i);
					// The name is converted with toString(), so a null name would throw
					// NullPointerException here. getPurposesforRelease casts instead, which lets a
					// null name through.
					purposeList.add(cu.callMethodByReflection(tempPurpose, loader, "getName", noParams).toString());
				}

				ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
				return purposeList;
			}
			/* List does not have any elements */
		}
		/* List is a null value */
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
		return null;
	}

	/**
	 * Priorities, subsystems, platforms and resolvers all follow the same pattern. Each fetches
	 * the database utility object, calls the matching method with the session, and copies the
	 * result into a String array.
	 */
	@Override
	public String[] getValidPrioritiesForTasks() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", this.getClass().getName());
		// Login if session not yet created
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
				ConnectionPlugin.traceMessage(
						"getValidPrioritiesForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPrioritiesForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPurposes(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		// toArray(new String[0]) requires every element of the returned list to be a String. Any
		// other element type makes toArray throw ArrayStoreException.
		ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing priorities for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	// DatabaseUtils class
	@Override
	public String[] getValidSubsystemsForTasks() throws CmsException, BlankPasswordException {
		// Same steps as getValidPrioritiesForTasks, but it calls getValidSubsystemsForTasks.
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
		// Login if session not yet created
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
				ConnectionPlugin.traceMessage(
						"getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing subsystems for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	@Override
	public String[] getValidPlatformsForTasks() throws CmsException, BlankPasswordException {
		// Same steps as getValidPrioritiesForTasks, but it calls getValidPlatformsForTasks.
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
		// Login if session not yet created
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
				ConnectionPlugin.traceMessage(
						"getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing platforms for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	@Override
	// Resolvers
	public String[] getValidResolversForTasks() throws CmsException, BlankPasswordException {
		// Same steps as getValidPrioritiesForTasks, but it calls getValidResolversForTasks.
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
		// Login if session not yet created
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
				ConnectionPlugin.traceMessage(
						"getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", sessionContext);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(), this.getClass()
				.getName());
		// return list containing resolvers for tasks
		return (String[]) strlist.toArray(new String[0]);
	}

	/**
	 * Same steps as getPurposesForReleaseForUser, but it calls getPurposesForRelease, and the
	 * names are cast to String rather than converted with toString().
	 */
	@Override
	// PurposeUtils class
	// getPurposesforRelease
	public List getPurposesforRelease(String releasename) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		// Login if session not yet created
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
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
			if (dbutil == null) {
				ConnectionPlugin.traceMessage(
						"getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(dbutil, loader, "getPurposesForRelease", sessionContext,
					releasename);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		/* Check if the list is not a null value */
		if (plist != null) {
			if (plist.size() >= 1) {
				ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass()
						.getName());
				List<String> retval = new ArrayList<String>();
				for (int i = 0; i < plist.size(); i++) {
					Object curPurpose = plist.get(i);
					retval.add((String) cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
				}
				return retval;
			}
			/* List does not have any elements */
		}
		/* List is a null value */
		ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
		// Both a null list and an empty list return null.
		return null;
	}
}
