/*
 * Runs Synergy work area, task and change request operations by calling the session controller and
 * its helper objects through ConnectionUtils reflection with the Synergy API class loader. Each
 * public operation first initializes the controller, then finds its objects by four-part name,
 * query string or number, and then calls the API. The cached Class fields give the parameter types
 * that pick each overload. The helpers getClientSessionContext and getCurrentTask supply the
 * session context and current task passed to most calls, and getCachedAttributes supplies
 * attribute maps. CmsException failures are traced through ConnectionPlugin and rethrown, and
 * reflection errors are wrapped in CmsException.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs task, change request and work area operations through reflective
 * calls into the Synergy session controller.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Empty attribute set, passed to identify and getTask when only the object itself is needed
	 * and no attributes.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * Attributes fetched with the project list in undoCheckoutFromFourPartName.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList("name",
			"version", "cvtype", "subsystem");
	/**
	 * Attributes loaded for each task in unRelateTaskAndCR; "subsystem" is read from this set to
	 * match the task instance.
	 */
	protected static final Collection<String> TASK_RELATED_ATTR_NAMES = Arrays.asList(
			"displayname", "subsystem", "task_number");
	/**
	 * Attributes loaded for each change request in unRelateTaskAndCR; "created_in" is read from
	 * this set to match the CR instance.
	 */
	protected static final Collection<String> CR_RELATED_ATTR_NAMES = Arrays.asList(
			"displayname", "created_in", "problem_number", "problem_synopsis");

	/**
	 * The Synergy session controller.
	 */
	protected Object controller;

	/**
	 * The Synergy API class loader.
	 */
	protected final ClassLoader loader;

	/**
	 * ConnectionUtils object. Used to call out to the Synergy API using
	 * reflection.
	 */
	protected final ConnectionUtils cu;

	/** Zero length Object array */
	protected final Object[] noParams = new Object[0];

	/**
	 * Cached project class object.
	 */
	protected Class<?> projectClass;

	/**
	 * Cached task class object.
	 */
	protected Class<?> taskClass;

	/**
	 * Cached query class object.
	 */
	protected Class<?> queryClass;

	/**
	 * Cached relationship type class object.
	 */
	protected Class<?> relationshipTypeClass;

	/**
	 * Cached versioned object class object.
	 */
	protected Class<?> versionedObjectClass;

	/**
	 * Cached client session context class object.
	 */
	protected Class<?> clientSessionContextClass;

	@Override
	public void syncWorkArea(String fpName, Collection<String> filesToIgnore)
			throws CmsException, BlankPasswordException {
		// The BPE variant is used here because this method declares BlankPasswordException, unlike
		// unuseObjectFromFourPartName.
		initializeControllerBPE();

		// Initialize the ObjectWithAttributes objects.
		Object theProject = null;
		{
			Object pobj = null;
			try {
				// The project must resolve to a non-null object, because it becomes the argument
				// of the reflective sync call below.
				pobj = getControlledObjectFromFourPartName(fpName);
				if (pobj == null) {
					ConnectionPlugin.traceMessage("doDirCmd(): Failed to get " +
							"object from project fp name. Null ObjectWithAttributes object.", getClass().getName());
					throw new CmsException("Failed to get object from project " +
							"fp name. Null ObjectWithAttributes object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from "
						+ "project fp name." + e, getClass().getName());
				throw e;
			}
			theProject = pobj;
		}

		/*
		 * Try sync(Project, List) first. If that method does not exist,
		 * fall back to sync(Project).
		 */
		try {
			cu.callMethodByReflection(controller, loader, "sync", new Class[] {
					projectClass, List.class }, new Object[] { theProject, filesToIgnore });
		} catch (CmsException e) {
			// Only a missing two-argument overload triggers the fallback; any other failure is
			// rethrown unchanged. The one-argument call does not receive filesToIgnore.
			if (e.getCause() instanceof NoSuchMethodException) {
				// Try one more time by reflection
				try {
					cu.callMethodByReflection(controller, loader, "sync",
							new Class[] { projectClass }, new Object[] { theProject });
				} catch (CmsException e2) {
					ConnectionPlugin.traceMessage("reconcileUDB(): " + e2.getMessage(),
							getClass().getName());
					throw e2;
				}
			} else {
				ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(),
						getClass().getName());
				throw e;
			}
		}
	}

	@Override
	public Collection<Map<String, String>> taskQuery(String queryString, Collection<String> attributeNames)
			throws CmsException, BlankPasswordException {
		// Returns one attribute map per task rather than formatted strings, unlike the deprecated
		// overload below.
		ConnectionPlugin.traceMessage(String.format("taskQuery(): Query String-\"%1$s\", " +
				"Attributes-%2$s", queryString, attributeNames), getClass().getName());

		// Initialize the controller.
		initializeControllerBPE();

		Object taskUtils = getTaskUtils();
		// queryTasks takes the session context, the query string and the names of the attributes
		// to load for each returned task.
		Collection<?> queriedTasks = (Collection<?>) Cast.uncheckedCast(cu
				.callMethodByReflection(taskUtils, loader, "queryTasks",
						new Class[] { clientSessionContextClass, String.class, Collection.class },
						new Object[] { getClientSessionContext(), queryString, attributeNames }));

		// Turns each queried task object into a map keyed by attribute name.
		return attributeMapFromControlledObjects(queriedTasks);
	}

	@Override
	@Deprecated
	public String[] taskQuery(String qString, List<String> attrlist, String formatter)
			throws CmsException, BlankPasswordException {
		// Builds one delimited line per matching task. The values follow the order of attrlist and
		// are joined with formatter. For example, attributes ["task_number","status"] with values
		// "12" and "open" and formatter "|" give "12|open".
		ConnectionPlugin.traceMessage("taskQuery(): Query String-" + qString
				+ ", Attributes List-" + attrlist + ", Format String-" + formatter, getClass().getName());

		// Initialize the controller.
		initializeControllerBPE();

		String resultline = null;
		List<String> results = Factories.arrayList();

		// Query tasks with the query string that the user requires.
		// All tasks that satisfy the criteria are listed.
		List<?> queryResults = null;
		try {
			queryResults = (List<?>) cu.callMethodByReflection(getTaskUtils(),
					loader, "queryTasks", new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), qString, attrlist });
			// An empty query gives a zero-length array, because the array is sized from the empty
			// list, not null.
			if (queryResults.isEmpty()) {
				ConnectionPlugin.traceMessage("taskQuery(): Null problem list. "
						+ "There are no tasks matching the required criteria.", getClass().getName());
				ConnectionPlugin.traceMessage("taskQuery(): Returns-null string array.",
						getClass().getName());
				return new String[queryResults.size()];
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e, getClass().getName());
			throw e;
		}

		// Iterate through the list of problems and save the attributes that are
		// listed in attrlist in an array of string.
		for (Object obj : queryResults) {
			// A null element in the results aborts the whole query with CmsException rather than
			// being skipped.
			if (obj != null) {
				resultline = "";
				for (int j = 0; j < attrlist.size(); j++) {

					// If the task has no attribute map, the attribute adds nothing to the line. A
					// missing single attribute adds an empty value.
					Map<String, ?> attrs = getCachedAttributes(obj);
					if (attrs != null) {
						Object myAttribute = attrs.get(attrlist.get(j));
						String value = "";
						if (myAttribute != null) {
							// The attribute's base type decides the formatting: "time" uses the
							// default SimpleDateFormat pattern, "boolean" becomes "TRUE" or
							// "FALSE", and every other type is cast to String.
							String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
							if ("time".equals(str)) {
								Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null) {
									value = fmt.format(dt);
								} else
									value = "";
							} else if ("boolean".equals(str)) {
								String str2 = cu.callMethodByReflection(myAttribute, loader, "getValue", noParams)
										.toString();
								// Only the exact text "true" maps to "TRUE"; any other value,
								// whatever its case, gives "FALSE".
								if (str2.compareTo("true") == 0) {
									value = "TRUE";
								} else
									value = "FALSE";
							} else {
								value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
							}
						}
						// The separator goes in only after a non-empty line. So an empty first
						// value is not followed by formatter.
						if (!resultline.isEmpty()) {
							resultline = resultline + formatter + value;
						} else {
							resultline = value;
						}
					}
				}
				results.add(resultline);
			} else {
				ConnectionPlugin.traceMessage("taskQuery(): Null " +
						"ObjectWithAttributes object.", getClass().getName());
				throw new CmsException("taskQuery(): Null " +
						"ObjectWithAttributes object.");
			}
		}
		// Copies the collected lines into an array of exactly results.size() entries.
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("taskQuery(): Returns-" + retVal, getClass().getName());
		return retVal;
	}

	@Override
	public void undoCheckout(String path) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("undoCheckout(): Path-" + path, getClass().getName());

		// Initialize the controller.
		initializeControllerBPE();

		// Set the list of result attributes. Only "name" is needed.
		String[] objAttrs = new String[1];
		objAttrs[0] = "name";
		try {
			// Undoes the checkout of the file at path within the current task through the
			// controller.
			cu.callMethodByReflection(controller, loader, "undoCheckOut",
					new Class[] { String.class, taskClass }, new Object[] { path, getCurrentTask() });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("undoCheckout(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("undoCheckout(): Returns-", getClass().getName());
	}

	@Override
	public String undoCheckoutFromFourPartName(String fourpartname) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): FP Name-"
				+ fourpartname, getClass().getName());

		// Initialize the controller.
		initializeControllerBPE();

		// Stays empty when the object is deleted instead of having its checkout undone. Callers
		// therefore receive "" in that case.
		String objectpath = "";
		try {
			// Get the versionedObject from fourpartname.
			Object vObj = getControlledObjectFromFourPartName(fourpartname);

			// Get all projects this object is used in.
			Collection<Object> projects = findUseInProjects(vObj, FOUR_PART_ATTR_NAMES);

			// If there are no projects then delete the object.
			if (projects.isEmpty()) {
				// We delete the object here.
				cu.callMethodByReflection(vObj, loader, "delete",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
			} else {
				// Get the path to this object.
				objectpath = (String) cu.callMethodByReflection(vObj, loader, "getWorkAreaPath",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });

				// We undo the checkout of the object here.
				cu.callMethodByReflection(controller, loader, "undoCheckOut",
						new Class[] { String.class, taskClass }, new Object[] { objectpath, getCurrentTask() });
			}
		} catch (CmsException ex) {
			// Any CmsException from lookup, project search, delete or undo is traced and rethrown
			// unchanged.
			ConnectionPlugin.traceMessage(
					"undoCheckoutFromFourPartName(): " + ex.getMessage(), getClass().getName());
			throw ex;
		}
		ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): Returns-", getClass().getName());
		// The work area path of the object whose checkout was undone, or "" if the object was
		// deleted.
		return objectpath;
	}

	@Override
	public String unRelateTaskAndCR(String taskNumber, String taskInstance, String crNumber,
			String crInstance) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task number-" + taskNumber
				+ ", Task Instance-" + taskInstance + ", CR Number-" + crNumber
				+ ". CR Instance-" + crInstance, getClass().getName());

		// Initialize the controller.
		initializeControllerBPE();
		// Stays empty unless a matching change request and task were found and unrelated, so ""
		// means nothing was changed.
		String out = "";

		// Change requests are found by problem number. Several may match, one per instance, and
		// the loop below picks one.
		String queryString = "problem_number='" + crNumber + "'";
		Object cr = null;

		// Get the Change Request object.
		try {
			// The change request utilities come from the CR root object and run the attribute
			// query with CR_RELATED_ATTR_NAMES.
			Object crf = cu.callMethodByReflection(getCrRoot(),
					loader, "changeRequestUtils", noParams);
			Collection<?> colist = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(crf,
					loader, "queryObjects", new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), queryString, CR_RELATED_ATTR_NAMES }));
			// No change request for the number is an error. The task lookup below is then never
			// reached.
			if (colist == null || colist.isEmpty()) {
				ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot query for "
						+ "Change Request. Invalid Change Request ID.", getClass().getName());
				throw new CmsException("Cannot query for Change Request. Invalid Change Request ID.");
			}
			Iterator<?> ii = colist.iterator();

			Object crattrs;
			Map<String, ?> outattrlist;
			String crcreatedin;
			// Loop through the query results.
			while (ii.hasNext()) {
				crattrs = ii.next();
				// Null results and results without attributes are skipped so that a later entry
				// can still match.
				if (crattrs == null) {
					ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get "
							+ "ControlledObjectWithAttributes. " + "Continuing.", getClass().getName());
					continue;
				}

				outattrlist = getCachedAttributes(crattrs);
				if (outattrlist == null || outattrlist.isEmpty()) {
					ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get "
							+ "Attributes. " + "Continuing.", getClass().getName());
					continue;
				}

				// Get and compare the DCM instance value.
				crcreatedin = "";
				if (outattrlist.get("created_in") != null) {
					Object atr = outattrlist.get("created_in");
					crcreatedin = (String) cu.callMethodByReflection(atr, loader, "getValue", noParams);
				}

				// "probtrac" accepts the first usable change request whatever its created_in
				// value. Any other instance must equal created_in exactly.
				if (crInstance.compareTo("probtrac") == 0
						|| crInstance.compareTo(crcreatedin) == 0) {
					cr = crattrs;
					break;
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): " + e, getClass().getName());
			throw e;
		}

		// Get the Task object.
		queryString = "task_number='" + taskNumber + "'";
		Object task = null;
		String taskinstance;

		try {
			// Builds a query object from the query utilities, sets its query string, and runs it
			// with TASK_RELATED_ATTR_NAMES.
			Object qu = getQueryUtils();
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader,
					"setQueryString", queryString);

			Collection<?> tasklist = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(getControlledObjectUtils(), loader,
					"query", new Class[] { clientSessionContextClass, queryClass, Collection.class },
					new Object[] { getClientSessionContext(), query, TASK_RELATED_ATTR_NAMES }));

			// No task for the number is an error, even when a change request was found.
			if (tasklist == null || tasklist.isEmpty()) {
				ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get "
						+ "Task object. Invalid task ID.", getClass().getName());
				throw new CmsException("Cannot get Task object. Invalid task ID.");

			}
			Iterator<?> ti = tasklist.iterator();

			// Get the set of task result attributes.
			Object taskattrs;
			Map<String, ?> outattrlist;
			// Loop through the returned tasks.
			while (ti.hasNext()) {
				taskattrs = ti.next();

				if (taskattrs == null) {
					ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get "
							+ "ControlledObjectWithAttributes. "
							+ "Invalid task ID. " + "Continuing.", getClass().getName());
					continue;
				}

				outattrlist = getCachedAttributes(taskattrs);
				if (outattrlist == null || outattrlist.isEmpty()) {
					ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get "
							+ "Attributes. " + "Invalid task ID. " + "Continuing.", getClass().getName());
					continue;
				}

				// Get and compare the Instance value.
				taskinstance = "";
				if (outattrlist.get("subsystem") != null) {
					Object atr = outattrlist.get("subsystem");
					taskinstance = (String) cu.callMethodByReflection(atr, loader, "getValue", noParams);
				}

				// Same matching rule as for change requests, but against the task's subsystem
				// attribute.
				if (taskInstance.compareTo("probtrac") == 0
						|| taskInstance.compareTo(taskinstance) == 0) {
					task = taskattrs;
					if (cr != null) {
						// Reads the static ASSOCIATED_TASK constant from the relationship type
						// class, so the argument given to f.get is ignored.
						Field f = relationshipTypeClass.
								getDeclaredField("ASSOCIATED_TASK");
						// Removes the associated-task relationship from the change request side.
						// It takes the session context, the task and the relationship type.
						cu.callMethodByReflection(cr, loader, "unrelateTask",
								new Class[] {
										clientSessionContextClass,
										taskClass,
										relationshipTypeClass },
								new Object[] {
										getClientSessionContext(),
										task,
										f.get(relationshipTypeClass) });
						out = "Deleted  associated_task relationship from "
								+ "Change Request '" + crNumber + "' to task '"
								+ taskNumber + "'";
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Task and Change Request are "
										+ "unrelated.", getClass().getName());
						break;
					} else {
						// With no matching change request the loop stops at the first matching
						// task, and out stays "".
						ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
								+ "Cannot get unrelated task and change "
								+ "request. " + "Null change request.", getClass().getName());
						break;
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): " +
					"Cannot get unrelated task and change request. " + e, getClass().getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): " +
					"Cannot get unrelated task and change request. " + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): " +
					"Cannot get unrelated task and change request. " + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): " +
					"Cannot get unrelated task and change request. " + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): " +
					"Cannot get unrelated task and change request. " + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}
		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Returns-" + out, getClass().getName());
		return out;
	}

	@Override
	public void unuseObjectFromFourPartName(String objectName, String projectName)
			throws CmsException {

		// Initialize the controller
		initializeController();

		// Identify the object and the project
		Object theObject = identify(objectName, NO_ATTRIBUTES);
		// Both names are resolved with no attributes, because only the object references are
		// passed on.
		Object theProject = identify(projectName, NO_ATTRIBUTES);

		// Remove the object from the project.
		cu.callMethodByReflection(theProject, loader, "removeMember", new Class[] {
				clientSessionContextClass, versionedObjectClass, taskClass },
				new Object[] { getClientSessionContext(), theObject, getCurrentTask() });
	}

	@Override
	public void updateTask(String taskNumber, String taskInstance,
			String synopsis, String resolver, String release, String priority,
			String subsystem, String platform, String estimatedeffort,
			Date estimateddate, String comments) throws CmsException,
			BlankPasswordException {

		// The two branches differ only in whether the date text is logged.
		if (estimateddate != null) {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-" + taskNumber
					+ ", Task Instance-" + taskInstance + ", Synopsis-" + synopsis
					+ ", Resolver-" + resolver + ", Release-" + release
					+ ", Priority-" + priority + ", Subsystem-" + subsystem
					+ ", Platform-" + platform + ", Estimated Effort-"
					+ estimatedeffort + ", Date-" + estimateddate
					+ ", Comments-" + comments, getClass().getName());
		} else {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-" + taskNumber
					+ ", Task Instance-" + taskInstance + ", Synopsis-" + synopsis
					+ ", Resolver-" + resolver + ", Release-" + release
					+ ", Priority-" + priority + ", Subsystem-" + subsystem
					+ ", Platform-" + platform + ", Estimated Effort-"
					+ estimatedeffort + ", Date-" + ", Comments-" + comments, getClass().getName());
		}

		// Initialize the controller.
		initializeControllerBPE();

		try {
			// Get the Task object.
			Object task = getTask(taskNumber, taskInstance, NO_ATTRIBUTES);

			// Set new values to the task Object's attributes.
			cu.callMethodByReflection(task, loader, "setDescription", new Class[] {
					clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), comments });
			// Description, subsystem and priority are set without comparing them first. A null
			// argument is passed through as given.
			cu.callMethodByReflection(task, loader, "setSubsystem", new Class[] {
					clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), subsystem });
			cu.callMethodByReflection(task, loader, "setPriority", new Class[] {
					clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), priority });
			// The current resolver is trimmed before the comparison, so surrounding whitespace
			// alone does not cause a rewrite. The resolver attribute is rebuilt only when the
			// value really differs.
			String curresolver = (String) cu.callMethodByReflection(task, loader, "getResolver",
					new Class[] { clientSessionContextClass },
					new Object[] { getClientSessionContext() });
			curresolver = curresolver.trim();
			if (resolver.compareTo(curresolver) != 0) {
				Object resolverAttr = buildAttribute("resolver", "string", resolver);
				setAttribute(task, resolverAttr);
			}
			cu.callMethodByReflection(task, loader, "setEstimatedTime", new Class[] {
					clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), estimatedeffort });
			cu.callMethodByReflection(task, loader, "setSynopsis", new Class[] {
					clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), synopsis });
			// "Any" means no platform. An existing platform attribute is deleted, and none is
			// added. For example, platform "Any" on a task with platform "linux" removes the
			// attribute. Any other value is written as a string attribute.
			if (platform.compareTo("Any") != 0) {
				Object platformAttr = buildAttribute("platform", "string", platform);
				setAttribute(task, platformAttr);
			} else {
				// remove the platform attribute
				Boolean exists = (Boolean) cu.callMethodByReflection(task, loader, "hasAttribute",
						new Class[] { clientSessionContextClass, String.class },
						new Object[] { getClientSessionContext(), "platform" });
				// The hasAttribute check comes first, so deleteAttribute is only called for an
				// attribute that exists.
				if (exists)
					cu.callMethodByReflection(task, loader, "deleteAttribute",
							new Class[] { clientSessionContextClass, String.class },
							new Object[] { getClientSessionContext(), "platform" });
			}
			// Same "Any" rule as for platform, applied to the release attribute.
			if (release.compareTo("Any") != 0) {
				Object releaseAttr = buildAttribute("release", "string", release);
				setAttribute(task, releaseAttr);
			} else {
				// remove the release attribute
				Boolean exists = (Boolean) cu.callMethodByReflection(task, loader, "hasAttribute",
						new Class[] { clientSessionContextClass, String.class },
						new Object[] { getClientSessionContext(), "release" });
				if (exists)
					cu.callMethodByReflection(task, loader, "deleteAttribute",
							new Class[] { clientSessionContextClass, String.class },
							new Object[] { getClientSessionContext(), "release" });
			}
			// A null date clears est_completion_date instead of setting it, so a caller cannot
			// leave an existing date untouched.
			if (estimateddate != null) {
				cu.callMethodByReflection(task, loader, "setEstimatedDate",
						new Class[] { clientSessionContextClass, Date.class },
						new Object[] { getClientSessionContext(), estimateddate });
			} else {
				// remove the est_completion_date attribute
				Boolean exists = (Boolean) cu.callMethodByReflection(task, loader, "hasAttribute",
						new Class[] { clientSessionContextClass, String.class },
						new Object[] { getClientSessionContext(), "est_completion_date" });
				if (exists)
					cu.callMethodByReflection(task, loader, "deleteAttribute",
							new Class[] { clientSessionContextClass, String.class },
							new Object[] { getClientSessionContext(), "est_completion_date" });
			}
		} catch (CmsException e) {
			// The updates are not rolled back on failure. Attributes set before the failing call
			// keep their new values.
			ConnectionPlugin.traceMessage("updateTask(): Cannot update task." + e,
					getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("updateTask(): Returns-", getClass().getName());
	}
}
