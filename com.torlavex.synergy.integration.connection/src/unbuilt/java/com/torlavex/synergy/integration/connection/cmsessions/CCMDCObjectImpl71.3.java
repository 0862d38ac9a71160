/*
 * Carries out change-management operations (merging directories, comparing with a predecessor,
 * creating projects, objects and tasks, deleting tasks and syncing the database from a work area)
 * by calling the CM API's methods by name through cu.callMethodByReflection, using the inherited
 * loader and class handles such as versionedObjectClass, taskClass and clientSessionContextClass.
 * Every overriding method calls initializeController before it uses the controller, loader or
 * session context. Most methods follow a command pattern: get a factory or utility object, ask it
 * for a command, configure the command with setters, then call execute. Many failure paths trace
 * the error through ConnectionPlugin.traceMessage and rethrow the CmsException unchanged.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Inherits the controller, loader, reflection helper cu and class handles from CCMDCObjectLatest
 * and replaces selected operations with implementations built on the API's command objects.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Resolves both four-part names to versioned objects and asks the controller to merge them
	 * under the current task; if either name fails to resolve, a CmsException is raised before any
	 * merge is attempted.
	 */
	@Override
	public void mergeDirectories(String fpname1, String fpname2)
			throws CmsException {
		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-"
				+ fpname1 + ", Four Part Name2-" + fpname2, getClass().getName());
		initializeController();
		try {
			Object vObj1 = getControlledObjectFromFourPartName(fpname1);
			Object vObj2 = getControlledObjectFromFourPartName(fpname2);
			if (vObj1 == null || vObj2 == null) {
				ConnectionPlugin
						.traceMessage(
								"mergeDirectories():Internal error. Null VersionedObject.",
								getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			Object currentTask = getCurrentTask();
			// The explicit Class array selects the merge method that takes two
			// versionedObjectClass parameters and a taskClass parameter, in that order.
			cu.callMethodByReflection(controller, loader, "merge",
					new Class[] { versionedObjectClass, versionedObjectClass,
							taskClass }, new Object[] { vObj1, vObj2,
							currentTask });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"mergeDirectories(): " + e.toString(), getClass()
							.getName());
			// Only CmsException is caught; it is traced and then rethrown unchanged, so callers
			// still receive the original exception.
			throw e;
		}
	    ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", getClass().getName());		
	}

	/**
	 * Compares the object at the given work area path with its predecessor.
	 */
	@Override
	public void compareWithPred(String waPath) throws CmsException {
		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-" + waPath,
				getClass().getName());
		initializeController();
		try {
			// The raw work area path is passed straight to the controller's
			// compareWithPredecessor, without first resolving it to an object as mergeDirectories
			// does.
			cu.callMethodByReflection(controller, loader,
					"compareWithPredecessor", waPath);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("compareWithPred(): " + e.toString(),
					getClass().getName());
			throw e;
		}
	    ConnectionPlugin.traceMessage("compareWithPred(): Returns-", getClass().getName());
	}

	/**
	 * Builds a project-create command from the projectUtils factory, fills in its fields, executes
	 * it and returns the new project's name from the cached "name" attribute. It returns an empty
	 * string when the result has attributes but no name entry, and it throws when the result has
	 * no attributes at all.
	 */
	@Override
	@Deprecated
	public String createProject(String projectname, String projectversion,
			String purpose, String release, String platform, String comments)
			throws CmsException {
		ConnectionPlugin.traceMessage("createProject(): Project Name-"
						+ projectname + ", Version-" + projectversion
						+ ", Purpose-" + purpose + ", Release-" + release
						+ ", Platform-" + platform + ", Comments-" + comments,
				getClass().getName());
		initializeController();

		// Only the name attribute is requested back, because that is the only value the method
		// reads from the result after execute.
		List<String> attr = new ArrayList<String>();
		attr.add("name");

		Object obj = null;
		try {
			Object factory = null;
			Object cmRootImpl = getCmRoot();
			// The factory comes from the CM root, and the command it hands out is bound to the
			// current client session context.
			factory = cu.callMethodByReflection(cmRootImpl, loader,
					"projectUtils", noParams);
			if (factory == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null ProjectUtils object.",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ProjectUtils object");
			}

			Object theCmd = cu.callMethodByReflection(factory, loader,
					"getProjectCreateCmd",
					new Class[] { clientSessionContextClass },
					new Object[] { getClientSessionContext() });
			
			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null Project.CreateCmd object.",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project.CreateCmd object");
			}

			Object currentTask = getCurrentTask();
			cu.callMethodByReflection(theCmd, loader, "setName",
					new Class[] { String.class }, new Object[] { projectname });
			cu.callMethodByReflection(theCmd, loader, "setVersion",
					new Class[] { String.class },
					new Object[] { projectversion });
			cu.callMethodByReflection(theCmd, loader, "setRelease",
					new Class[] { String.class }, new Object[] { release });
			cu.callMethodByReflection(theCmd, loader, "setComment",
					new Class[] { String.class }, new Object[] { comments });
			cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { currentTask });
			cu.callMethodByReflection(theCmd, loader, "setPurpose",
					new Class[] { String.class }, new Object[] { purpose });
			cu.callMethodByReflection(theCmd, loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { attr });

			// A platform of "Any" leaves setPlatform uncalled, so "Any" means no platform
			// restriction; any other value is passed through as given.
			if (platform.compareTo("Any") != 0) {
				cu.callMethodByReflection(theCmd, loader, "setPlatform",
						platform);
			}

			// The return value is a ControlledObjectWithAttributes.
			obj = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null ControlledObjectWithAttributes"
										+ "object.", getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes"
								+ " object");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"createProject(): Error-" + e.toString(), getClass()
							.getName());
			throw e;
		}

		// The cached attributes are read outside the try block, so a failure here propagates
		// without the "Error-" trace written for the earlier steps.
		Map<?, ?> attrs = (Map<?, ?>) cu.callMethodByReflection(obj, loader,
				"getCachedAttributes", noParams);
		Integer attrSize = new Integer(attrs.size());
		// An empty attribute map is treated as a failed creation and raises an exception, whereas
		// a non-empty map that lacks "name" is not an error.
		if (attrSize.intValue() > 0) {
			Object nameAttr = attrs.get("name");
			if (nameAttr != null) {

				String nameValue = (String) cu.callMethodByReflection(
						nameAttr, loader, "getValue", noParams);

				ConnectionPlugin.traceMessage("createProject(): Returns-"
						+ nameValue, getClass().getName());
				return nameValue;
			} else {
				// This branch returns an empty string and writes no trace message.
				return "";
			}
		} else {
			ConnectionPlugin.traceMessage(
					"createProject(): Failed to create project "
							+ projectname, getClass().getName());
			throw new CmsException("Failed to create project " + projectname);

		}
	}

	/**
	 * Syncs the database from the work area, starting at one member. Both names are resolved with
	 * identify, the project supplies a sync-to-database command bound to the session, and the
	 * object becomes that command's starting member. Unlike the other methods, it neither traces
	 * nor catches errors.
	 */
	@Override
	public void updateDatabaseFromWorkArea(String objectName, String projectName) throws CmsException {
		initializeController();
		Object theObject = identify(objectName, NO_ATTRIBUTES);
		Object theProject = identify(projectName, NO_ATTRIBUTES);
		Object syncCommand = cu.callMethodByReflection(theProject, loader, "getProjectSyncToDatabaseCmd", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
		cu.callMethodByReflection(syncCommand, loader, "setStartingMember", new Class[]{versionedObjectClass}, new Object[]{theObject});
		// The execute result is ignored; success is indicated only by the absence of an exception.
		cu.callMethodByReflection(syncCommand, loader, "execute");
	}

	/**
	 * Creates an object of the given type in the directory of the given work
	 * area path, or a project when the type is "project".
	 * 
	 * @param pathOrName
	 *            The work area path of the object to create.
	 */
	@Override
	public void createObject(String pathOrName, String type)
			throws CmsException {
		ConnectionPlugin.traceMessage("createObject(): Name-" + pathOrName
				+ ", Type-" + type, getClass().getName());
		// For a normal type, the path is split into a directory and a name, and the directory is
		// resolved to a location that yields both the directory object and its project. The
		// project then creates a command that is configured and executed. The project type takes a
		// separate branch that does not use the path.
		initializeController();
		String result = "No oject created";
		// This single-entry "name" list is passed both to the location lookup and to the create
		// command as its return attributes.
		Collection<String> attrs = Arrays
				.asList(new String[] { "name" });
		// For "project", the controller's createProject is called with a null parameter-type array
		// and two null arguments; pathOrName appears only in the trace text.
		if ("project".equals(type)) {
			try {
				cu.callMethodByReflection(controller, loader, "createProject",
						null, new Object[] { null, null });
				result = "Project created - " + pathOrName;
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"createObject(): Failed to create project "
								+ pathOrName + "\n" + e, getClass().getName());
				throw e;
			}
		} else {
			// The split uses the platform file separator. For example, "/ws/proj/src/Foo.java"
			// gives name "Foo.java" and dirPath "/ws/proj/src". With no separator, lastIndexOf
			// returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
			String name = pathOrName.substring(pathOrName
					.lastIndexOf(System.getProperty("file.separator")) + 1);
			String dirPath = pathOrName.substring(0, pathOrName
					.lastIndexOf(System.getProperty("file.separator")));
			Object loc = null;

			Object vfu = getVersionedFileUtils();
			try {
				// The directory's work area path is mapped to a location object; both
				// getControlledObject and getProject are read from it below.
				loc = (cu.callMethodByReflection(vfu, loader,
						"getObjectsFromWorkAreaPath", new Class[] {
								clientSessionContextClass, String.class,
								Collection.class }, new Object[] {
								getClientSessionContext(), dirPath, attrs }));
				if (loc == null) {
					ConnectionPlugin
							.traceMessage(
									"createObject(): Cannot perform the operation. Null VersionedObjectLocation object",
									getClass().getName());
					throw new CmsException(
							"Cannot perform the operation. Null VersionedObjectLocation object");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"createObject(): Failed to create object " + pathOrName
								+ "\n" + e, getClass().getName());
				throw e;
			}

			Object theDir = cu.callMethodByReflection(loc, loader,
					"getControlledObject", noParams);
			if (theDir == null) {
				String message = "Failed to create object "
						+ pathOrName
						+ ", Cannot get directory object.";
				ConnectionPlugin.traceMessage("createObject(): "
						+ message, getClass().getName());
				throw new CmsException(message);
			}

			Object theProj = cu.callMethodByReflection(loc, loader,
					"getProject", noParams);
			if (theProj == null) {
				ConnectionPlugin
						.traceMessage(
								"createObject(): Cannot perform the operation. Null Project object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project object");
			}

			Object theCmd = null;
			try {
				// The create command comes from the owning project and is bound to the session and
				// to the resolved directory, so the new object is placed inside that directory.
				theCmd = cu.callMethodByReflection(theProj, loader,
						"getVersionedObjectCreateCmd", new Class[] {
								clientSessionContextClass, directoryClass },
						new Object[] { getClientSessionContext(),
								theDir });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"createObject(): Failed to create object " + pathOrName
								+ "\n" + e, getClass().getName());
				throw e;
			}

			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"createObject(): Cannot perform the operation. Null     VersionedObject.CreateCmd object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null     VersionedObject.CreateCmd object");
			}

			cu.callMethodByReflection(theCmd, loader, "setName",
					new Class[] { String.class }, new Object[] { name });
			cu.callMethodByReflection(theCmd, loader, "setType",
					new Class[] { String.class }, new Object[] { type });
			// Fetching and setting the current task has its own try block, so a failure here is
			// traced with the object path before it is rethrown.
			try {
				Object currentTask = getCurrentTask();
				cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { currentTask });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"createObject(): Failed to create object " + pathOrName
								+ "\n" + e, getClass().getName());
				throw e;
			}
			cu.callMethodByReflection(theCmd, loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { attrs });

			Object coattr = null;
			try {
				// The return value is a ControlledObjectWithAttributes.
				coattr = cu.callMethodByReflection(theCmd, loader, "execute",
						noParams);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(
						"createObject(): Failed to create object " + pathOrName
								+ "\n" + e, getClass().getName());
				throw e;
			}

			// The result string is used only in the closing trace; the method itself returns
			// nothing.
			if (coattr != null)
				result = coattr.toString();
		}

		ConnectionPlugin.traceMessage("createObject(): Created object "
				+ pathOrName + ". Returns-" + result, getClass().getName());
	}

	/**
	 * Adds a file to the Synergy database.
	 * 
	 * @param projectName
	 *            The Synergy database project that the file will be added to.
	 * @param relativePathStr
	 *            Path of the file relative to the project.
	 * @param type
	 *            Synergy database type of the file to be created, or null.
	 */
	@Override
	public void createObject(String projectName, String relativePathStr, String type)
			throws CmsException {
		initializeController();
		IPath relativePath = new Path(relativePathStr.replaceAll("\\\\", "/"));
		String objectName  = relativePath.lastSegment();
		IPath directoryPath = relativePath.removeLastSegments(1).removeTrailingSeparator();
		Object theProject = identify(projectName, NO_ATTRIBUTES);
		// The directory is resolved against the project itself with getObjectFromRelativePath,
		// using the slash-separated form of directoryPath.
		Object directory = getObjectFromRelativePath(theProject, directoryPath
				.toString(), NO_ATTRIBUTES);
		Object createCommand = cu.callMethodByReflection(theProject, loader,
				"getVersionedObjectCreateCmd", new Class[]{clientSessionContextClass, directoryClass}, new Object[]{getClientSessionContext(), directory});
		cu.callMethodByReflection(createCommand, loader, "setName", objectName);
		// When type is null, setType is skipped and the command is executed without a type set by
		// this method.
		if (type != null)
			cu.callMethodByReflection(createCommand, loader, "setType", type);
		Object currentTask = getCurrentTask();
		cu.callMethodByReflection(createCommand, loader, "setTask", new Class[]{taskClass}, new Object[]{currentTask});
		cu.callMethodByReflection(createCommand, loader, "execute");
	}

	/**
	 * Looks up a task by its number through the task utilities and deletes it within the current
	 * session.
	 */
	@Override
	public void deleteTask(String tasknumber) throws CmsException {
		initializeController();
		// A null or empty task number makes the method return quietly; initializeController has
		// already run by then.
		if (tasknumber == null || tasknumber.isEmpty())
			return;

		Object tf = getTaskUtils();

		Object current = null;
		try {				
			current = cu.callMethodByReflection(tf, loader, "getTask", 
					new Class[]{clientSessionContextClass, String.class, Collection.class}, 
					new Object[]{getClientSessionContext(), tasknumber, null});
			// A lookup that returns null is turned into a CmsException, so a missing task is
			// reported rather than skipped.
			if (current == null) {
				ConnectionPlugin
						.traceMessage(
								"deleteTask(): Cannot get objects associated with task. Null Task object",
								getClass().getName());
				throw new CmsException(
						"Cannot get objects associated with task. Null Task object");
			}
			cu.callMethodByReflection(current, loader, "delete", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
		} catch (CmsException e) { 
			ConnectionPlugin.traceMessage("deleteTask(): " + e.toString(), this.getClass().getName());
			throw e;
		}
	}

	/**
	 * Creates a task from the taskUtils factory, sets its fields, executes the command, then sets
	 * the estimated date and effort on the returned task and reads its display name as the result.
	 * For each entry in inccrlist, the matching change requests are related to the new task.
	 */
	@Override
	public String createTask(String tasksynopsis, String taskresolver,
			String taskrelease, String taskpriority, String tasksubsystem,
			String taskplatform, String taskeffort, String taskestimateddate,
			String taskcomment, Collection<String> inccrlist)
			throws CmsException {
		// The two trace branches differ only in whether the change-request list is printed, so
		// toString is never called on a null list.
		if (inccrlist != null) {
			ConnectionPlugin.traceMessage("createTask(): Synopsis-"
					+ tasksynopsis + ", Resolver-" + taskresolver
					+ ", Release-" + taskrelease + ", Priority-"
					+ taskpriority + ", Subsystem-" + tasksubsystem
					+ ", Platform-" + taskplatform + ", Estimated Effort-"
					+ taskeffort + ", Estimated Date-" + taskestimateddate
					+ ", Comments-" + taskcomment + ", Change Requests-"
					+ inccrlist.toString(), getClass().getName());
		} else {
			ConnectionPlugin.traceMessage("createTask(): Synopsis-"
					+ tasksynopsis + ", Resolver-" + taskresolver
					+ ", Release-" + taskrelease + ", Priority-"
					+ taskpriority + ", Subsystem-" + tasksubsystem
					+ ", Platform-" + taskplatform + ", Estimated Effort-"
					+ taskeffort + ", Estimated Date-" + taskestimateddate
					+ ", Comments-" + taskcomment + ", Change Requests-"
					+ " , Problem Synopsis-", getClass().getName());
		}

		initializeController();
		String tasknumber = "";
		// A platform of "Any" becomes null so that the null check below skips setPlatform.
		// Priority and subsystem follow the same "Any" rule but are compared in place.
		if (taskplatform.compareTo("Any") == 0) {
			taskplatform = null;
		}
		Object task = null;
		
		Object cmRootImpl = getCmRoot();
		 
		try {
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin
						.traceMessage(
								"createTask(): Failed to create Task. Cannot create Task factory.",
								getClass().getName());
				throw new CmsException(
						"Failed to create Task. Cannot create Task factory.");
			}

			Object theCmd = cu.callMethodByReflection(factory, loader,
					"getTaskCreateCmd", new Class[] {
							clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(),
							tasksynopsis });
			
			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"createTask(): Failed to create Task. Cannot create Task command.",
								getClass().getName());
				throw new CmsException(
						"Failed to create Task. Cannot create Task command.");
			}

			cu.callMethodByReflection(theCmd, loader, "setResolver",
					new Class[] { String.class },
					new Object[] { taskresolver });
			cu.callMethodByReflection(theCmd, loader, "setRelease",
					new Class[] { String.class },
					new Object[] { taskrelease });
			if (taskpriority.compareTo("Any") != 0)
				cu.callMethodByReflection(theCmd, loader, "setPriority",
						new Class[] { String.class },
						new Object[] { taskpriority });

			if (taskplatform != null)
				cu.callMethodByReflection(theCmd, loader, "setPlatform",
						new Class[] { String.class },
						new Object[] { taskplatform });

			cu.callMethodByReflection(theCmd, loader, "setDescription",
					new Class[] { String.class },
					new Object[] { taskcomment });
			if (tasksubsystem.compareTo("Any") != 0)
				cu.callMethodByReflection(theCmd, loader, "setSubsystem",
						new Class[] { String.class },
						new Object[] { tasksubsystem });

			// The return value is the created task.
			task = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			if (task == null) {
				ConnectionPlugin
						.traceMessage(
								"createTask(): Failed to create Task. Cannot create Task factory."
										+ tasksynopsis, getClass()
										.getName());
				throw new CmsException(
						"Failed to create Task. Cannot create Task factory.");

			}

			// A SimpleDateFormat built with no pattern uses the default pattern and symbols of the
			// default locale, so taskestimateddate must be written in that form. A ParseException
			// is traced and ignored, which leaves the date unset while task creation continues.
			SimpleDateFormat dfmt = new SimpleDateFormat();
			try {
				Date dt = dfmt.parse(taskestimateddate);
				if (dt != null)
					cu.callMethodByReflection(task, loader, "setEstimatedDate", 
							new Class[]{clientSessionContextClass, Date.class}, 
							new Object[]{getClientSessionContext(), dt});
				
			} catch (ParseException ex) {
				ConnectionPlugin.traceMessage("createTask(): "
						+ "Cannot set estimated date-" + ex.toString(),
						getClass().getName());
			}

			cu.callMethodByReflection(task, loader, "setEstimatedTime", 
					new Class[]{clientSessionContextClass, String.class}, 
					new Object[]{getClientSessionContext(), taskeffort});
			// The task's display name is what this method returns as the task number.
			tasknumber = (String) cu.callMethodByReflection(task, loader, "getDisplayName", 
							new Class[]{clientSessionContextClass}, 
							new Object[]{getClientSessionContext()});

			// When there are no change requests to link, the method returns here and skips the
			// closing "Task created" trace.
			if (inccrlist == null || inccrlist.isEmpty()) {
				return tasknumber;
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"createTask(): Cannot create Task. " + e.toString(),
					getClass().getName());
			throw e;
		}

		String incrtext;
		String dcmdelim = "";
		try {
			// The delimiter separates an optional created_in prefix from the problem number in
			// each list entry; a null delimiter is normalised to an empty string.
			dcmdelim = getDcmDelimiter();
			if (dcmdelim == null)
				dcmdelim = "";
		} catch (CmsException e) {
			throw e;
		}

		for (java.util.Iterator<String> i = inccrlist.iterator(); i.hasNext();) {
			String createdin = "";
			incrtext = (String) i.next();
			// With delimiter "#", the entry "dbA#42" gives createdin "dbA" and incrtext "42",
			// while "42" gives index -1 and createdin "probtrac". With an empty delimiter, indexOf
			// returns 0, so createdin becomes empty and incrtext stays whole.
			int ind = incrtext.indexOf(dcmdelim);
			if (ind < 0)
				createdin = "probtrac";
			else {
				createdin = incrtext.substring(0, ind);
				if (dcmdelim.length() > 0)
					incrtext = incrtext.substring(ind + 1);
			}

			try {
				// The problem number is placed in single quotes to form the query, for example
				// problem_number='42'.
				String queryString = "problem_number='" + incrtext + "'";
				ArrayList<String> attrlist = new ArrayList<String>();
				attrlist.add("displayname");
				attrlist.add("created_in");
				attrlist.add("problem_number");
				attrlist.add("problem_synopsis");
				// Change-request utilities come from getCrRoot, a different root from the CM root
				// that supplied the task factory.
				Object crUtils = cu.callMethodByReflection(getCrRoot(), loader,
						"changeRequestUtils", noParams);
				List<?> colist = (List<?>) cu.callMethodByReflection(crUtils, loader, "queryObjects", 
								new Class[]{clientSessionContextClass, String.class, Collection.class}, 
								new Object[]{getClientSessionContext(), queryString, attrlist });

				// A null or empty query result is traced and that entry is skipped; task creation
				// does not fail because of it.
				if (colist == null || colist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"createTask(): Unable to get controlled objects for "
									+ incrtext + ". Continuing.", getClass()
									.getName());
				} else {
					for (int l = 0; l < colist.size(); l++) {
						Object crattrs = colist.get(l);
						if (crattrs == null) {
							ConnectionPlugin
									.traceMessage(
											"createTask(): Unable to get change requests for "
													+ incrtext + ". Continuing.",
											getClass().getName());
						} else {
							Map<?, ?> outattrlist = (Map<?, ?>) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
							if (outattrlist == null || outattrlist.size() <= 0) {
								ConnectionPlugin
										.traceMessage(
												"createTask(): Unable to get change request attributes for "
														+ incrtext
														+ ". Continuing.",
												getClass().getName());
							} else {
								String crcreatedin = "";
								// When created_in is absent, crcreatedin stays empty, so only
								// entries with a "probtrac" prefix or an empty prefix can still
								// match.
								if (outattrlist.get("created_in") != null) {
									Object created_inAttr = outattrlist.get("created_in");
									crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
								}
								// A null value means the attribute exists but getValue returned
								// null; that change request is traced and skipped.
								if (crcreatedin == null) {
									ConnectionPlugin
											.traceMessage(
													"createTask(): Unable to get change request attribute value for "
															+ incrtext
															+ ". Continuing.",
													getClass().getName());
								} else {
									// A change request is related when the entry had no prefix
									// ("probtrac") or its prefix equals the request's created_in.
									// For example, "dbA#42" links only those problem-42 requests
									// whose created_in is "dbA".
									if (createdin.compareTo("probtrac") == 0
											|| createdin
													.compareTo(crcreatedin) == 0) {
										Object cr = crattrs;

										// The ASSOCIATED_TASK constant is read reflectively from
										// relationshipTypeClass; f.get is passed the Class object,
										// and that argument is ignored when the field is static.
										Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
										cu.callMethodByReflection(cr, loader, "relateTask", 
												new Class[]{clientSessionContextClass, taskClass, relationshipTypeClass}, 
												new Object[]{getClientSessionContext(), task, f.get(relationshipTypeClass)});
									}
								}
							}
						}
					}
				}
			} catch (CmsException e) {
				// A failure on any entry ends the loop with an exception, and reflection errors
				// are wrapped in CmsException. This method does not remove the task that was
				// already created above.
				ConnectionPlugin.traceMessage(
						"createTask(): Unable to associate change request with task. "
								+ incrtext, getClass().getName());
				throw e;
			} catch (SecurityException e) {
				ConnectionPlugin.traceMessage(
						"createTask(): Unable to associate change request with task. "
								+ incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (NoSuchFieldException e) {
				ConnectionPlugin.traceMessage(
						"createTask(): Unable to associate change request with task. "
								+ incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				ConnectionPlugin.traceMessage(
						"createTask(): Unable to associate change request with task. "
								+ incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage(
						"createTask(): Unable to associate change request with task. "
								+ incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
		}

		ConnectionPlugin
				.traceMessage("createTask(): Task created. Returns-"
						+ tasknumber, getClass().getName());
		// This point is reached only after every change-request entry has been processed without
		// an exception.
		return tasknumber;
	}
}
