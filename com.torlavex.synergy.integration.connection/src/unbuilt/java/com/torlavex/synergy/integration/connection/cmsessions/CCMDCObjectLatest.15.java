package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskCompletionNotifier;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for Synergy connections that drives the Synergy Java API purely through reflection on
 * classes from loader. controller, id and the cached Class fields must be set up before any
 * operation here runs. Most operations call initializeControllerBPE first, so a blank password
 * surfaces as BlankPasswordException before any query.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Passed where only an object's identity is needed and no attributes should be fetched.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * The attribute lists are fixed-size, shared across all instances, and passed straight to the
	 * Synergy queries, so they must not be modified.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList("name", "version", "cvtype",
			"subsystem");

	protected static final Collection<String> TASK_RELATED_ATTR_NAMES = Arrays.asList("displayname", "subsystem",
			"task_number");

	protected static final Collection<String> CR_RELATED_ATTR_NAMES = Arrays.asList("displayname", "created_in",
			"problem_number", "problem_synopsis");

	/**
	 * A controller is used by a majority of the operations provided in this abstract 
	 * class. The Connection never needs to know what type of controller is used.
	 */
	protected Object controller;

	/**
	 * Controller identifier used with the base Synergy Java API.
	 */
	protected Object id;

	/**
	 * Passed to the completion notifiers so their callbacks are tagged with this connection's
	 * name.
	 */
	protected String connectionName = "";

	/**
	 * The ClassLoader used to load the Synergy Base API classes required
	 * for actions of this connection.
	 */
	protected final ClassLoader loader;

	/**
	 * Contains useful methods which for reflection and assist with the creation of objects and use of utility objects.
	 */
	protected final ConnectionUtils cu;

	/**
	 * Empty object array used when invoking methods via reflection.
	 */
	protected final Object[] noParams = new Object[] {};

	/*
	 * Frequently encountered classes cached in fields.
	 */
	protected Class<?> taskClass;
	/**
	 * These are used as parameter types for reflective lookups, so each must be loaded through
	 * loader before the methods that use it run.
	 */
	protected Class<?> queryClass;
	protected Class<?> relationshipTypeClass;
	protected Class<?> versionedObjectClass;
	protected Class<?> completionNotifierClass;
	protected Class<?> clientSessionContextClass;
	protected Class<?> typeAndIgnoreEvaluatorClass;

	/**
	 * Relates a task and a change request in Synergy.
	 * <p>
	 * Looks up the change request with the given problem number and the task with the given task number, and creates an
	 * associated_task relationship from the change request to the task.
	 * </p>
	 * 
	 * @param taskNumber
	 *            the number of the task
	 * @param taskInstance
	 *            the instance (subsystem) of the task, or "probtrac" to match any
	 * @param crNumber
	 *            the problem number of the change request
	 * @param crInstance
	 *            the database the change request was created in, or "probtrac" to match any
	 * @param problemsynopsis
	 *            ignored; overwritten with the synopsis of the found change request
	 * @return a message describing the created relationship, or an empty string
	 * @throws CmsException
	 */
	@Override
	public String relateTaskAndCR(String taskNumber, String taskInstance, String crNumber, String crInstance,
			String problemsynopsis) throws CmsException, BlankPasswordException {

		{
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Task number-" + taskNumber + ", Task Instance-"
					+ taskInstance + ", CR Number-" + crNumber + ". CR Instance-" + crInstance + ", Problem Synopsis-"
					+ problemsynopsis, getClass().getName());
		}

		String out = "";
		// Whatever the caller passed is only traced. The value returned through this local comes
		// from the matched change request and never reaches the caller.
		problemsynopsis = "";
		this.initializeControllerBPE();

		String queryString = "problem_number=" + "'" + crNumber + "'";
		Object cr = null;
		try {
			Object crf = cu.callMethodByReflection(this.getCrRoot(), loader, "changeRequestUtils", noParams);
			Collection<?> colist = (Collection) Cast.uncheckedCast(cu.callMethodByReflection(crf, loader,
					"queryObjects", new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), queryString, CR_RELATED_ATTR_NAMES }));

			// A missing or empty result aborts before any task is queried.
			if (colist == null || colist.isEmpty()) {
				ConnectionPlugin
						.traceMessage("relateTaskAndCR(): Unable to query change request details. ", getClass().getName());
				throw new CmsException("Unable to get change request details.");
			} else {
				// iterate through the collection and check for the created_in
				// attribute..
				Iterator<?> it = colist.iterator();
				String crcreatedin;

				// The first change request whose created_in equals crInstance wins, and later
				// matches are ignored. "probtrac" accepts the first usable entry. If none match,
				// cr stays null and the task lookup still runs.
				while (it.hasNext()) {
					Object crattrs = it.next();

					if (crattrs == null) {
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Unable to get queried change request objects. Continuing.",
										getClass().getName());
						continue;
					}

					Map<String, ?> outattrlist = getCachedAttributes(crattrs);

					if (outattrlist == null || outattrlist.isEmpty()) {
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Unable to get queried change request attributes. Continuing.",
										getClass().getName());
						continue;
					} else {
						// Reset for each entry so that an entry without created_in compares as an
						// empty string instead of reusing the previous entry's value.
						crcreatedin = "";

						if (outattrlist.get("created_in") != null) {
							Object created_inAttr = outattrlist.get("created_in");
							crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue",
									noParams);
						}

						// compare the instance with instance of crcreatedin
						if (crInstance.compareTo("probtrac") == 0 || crInstance.compareTo(crcreatedin) == 0) {
							cr = crattrs;
							Object synopsisAttr = outattrlist.get("problem_synopsis");
							problemsynopsis = (String) cu
									.callMethodByReflection(synopsisAttr, loader, "getValue", noParams);

							break;
						} else {
							continue;
						}
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Failed to relate CR and Task. " + e, getClass().getName());
			throw e;
		}

		// query for getting the task.
		queryString = "task_number=" + "'" + taskNumber + "'";
		Object task = null;
		try {
			Object qu = this.getQueryUtils();

			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);

			Collection<?> tasklist = (Collection<?>) cu.callMethodByReflection(this.getControlledObjectUtils(), loader,
					"query", new Class[] { clientSessionContextClass, queryClass, Collection.class },
					new Object[] { getClientSessionContext(), query, TASK_RELATED_ATTR_NAMES });

			if (tasklist == null || tasklist.isEmpty()) {
				ConnectionPlugin.traceMessage(
						"relateTaskAndCR(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}

			// iterate through the collection and check for the subsystem
			// attribute..
			Iterator<?> it = tasklist.iterator();
			String taskinstance;

			while (it.hasNext()) {

				Object taskattrs = it.next();

				if (taskattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"relateTaskAndCR(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
					continue;
				}

				Map<String, ?> outattrlist = getCachedAttributes(taskattrs);

				if (outattrlist == null || outattrlist.isEmpty()) {
					ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot retrieve task attributes. Continuing.",
							getClass().getName());
					continue;
				} else {
					// compare taskInstance with the subsystem of the task
					taskinstance = "";

					if (outattrlist.get("subsystem") != null) {
						Object instanceAttr = outattrlist.get("subsystem");
						taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					}

					// A null taskInstance fails here. A task without a subsystem only matches
					// "probtrac" or an empty taskInstance.
					if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) {
						task = taskattrs;

						// When no change request matched, the task is still found but nothing is
						// related. The method then returns an empty string without throwing, so
						// callers must treat an empty result as "not related".
						if (cr != null) {
							// ASSOCIATED_TASK is a static field, so the object passed to f.get is
							// ignored and relationshipTypeClass stands in for it. Reflection
							// failures here are wrapped in CmsException below, keeping the
							// original as the cause.
							Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
							cu.callMethodByReflection(cr, loader, "relateTask", new Class[] { clientSessionContextClass, taskClass,
									relationshipTypeClass }, new Object[] { getClientSessionContext(), task,
									f.get(relationshipTypeClass) });

							out = "Created associated_task relationship from Change Request '" + crNumber + "' to "
									+ "task '" + taskNumber + "'";

							ConnectionPlugin.traceMessage("relateTaskAndCR(): " + out, getClass().getName());
						} else {
							ConnectionPlugin.traceMessage(
									"relateTaskAndCR(): Cannot relate task and object. Null change request. ",
									getClass().getName());
						}

						// Only the first matching task is considered, even when cr is null.
						break;
					} else {
						continue;
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request." + e, getClass().getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request." + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request." + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request." + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot relate Task and Change Request." + e, getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		// Empty when no change request matched or no task matched the instance.
		ConnectionPlugin.traceMessage("relateTaskAndCR(): Returns-" + out, getClass().getName());
		return out;
	}

	/**
	 * Removes a task from a Synergy fix.
	 * 
	 * @param myConnectionName
	 *            the connection to use (not used).
	 * @param fixTaskID
	 *            the task to remove
	 * @param taskInstance
	 *            the database where the task exists
	 */
	@Override
	public void removeFixTask(String myConnectionName, String fixTaskID, String taskInstance) throws CmsException,
			BlankPasswordException {

		this.initializeControllerBPE();

		String queryString = "";
		String dcmdelim = this.getDcmDelimiter();

		// fixTaskID may carry a database prefix, as in "db1<delim>42", which becomes
		// task_number='42' and created_in='db1'. A delimiter at index 0, or none at all, makes the
		// whole ID the task number. The number is taken from one character past the delimiter, so
		// a one-character delimiter is assumed.
		int delimIndex = fixTaskID.indexOf(dcmdelim);
		if (delimIndex > 0) {
			String dbIdFixTask = fixTaskID.substring(0, delimIndex);
			String fixTaskNumber = fixTaskID.substring(delimIndex + 1, fixTaskID.length());
			queryString = "task_number=" + "'" + fixTaskNumber + "'" + " and created_in=" + "'" + dbIdFixTask + "'";
		} else {
			queryString = "task_number=" + "'" + fixTaskID + "'";
		}

		Object task = null;
		try {
			Object qu = this.getQueryUtils();
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			Collection<?> tasklist = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(
					this.getControlledObjectUtils(), loader, "query", new Class[] { clientSessionContextClass,
							queryClass, Collection.class },
					new Object[] { getClientSessionContext(), query, TASK_RELATED_ATTR_NAMES }));

			if (tasklist == null || tasklist.isEmpty()) {
				ConnectionPlugin.traceMessage(
						"removeFixTask(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}

			// iterate through the collection and check for the subsystem
			// attribute..
			String taskinstance;

			// Only the first task whose subsystem equals taskInstance is used; "probtrac" accepts
			// any task with attributes. Entries that are null or have no attributes are skipped.
			for (Object taskattrs : tasklist) {

				if (taskattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"removeFixTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
					continue;
				}

				Map<String, ?> outattrlist = getCachedAttributes(taskattrs);

				if (outattrlist == null || outattrlist.isEmpty()) {
					ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
							getClass().getName());
					continue;
				}
				// compare taskInstance with the subsystem of the task
				taskinstance = "";
				if (outattrlist.get("subsystem") != null) {
					Object instanceAttr = outattrlist.get("subsystem");
					taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
				}

				if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) {
					task = taskattrs;
					break;
				}
			}
			if (task == null) {
				ConnectionPlugin.traceMessage("removeFixTask(): No task found for instance " + taskInstance + ".",
						getClass().getName());
				throw new CmsException("No task found for instance " + taskInstance + ".");
			}
			Object fixTask = task;
			cu.callMethodByReflection(fixTask, loader, "removeFixedTask",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("removeFixTask(): Cannot retrieve task to be fixed." + e, getClass().getName());
			throw e;
		}
		return;
	}

	/**
	 * Unregisters the controller's task event listener with the given identifier.
	 */
	protected void removeTaskListener(Object inID) throws CmsException {

		ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-" + inID, getClass().getName());

		try {
			cu.callMethodByReflection(controller, loader, "removeTaskEventListener", inID);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("removeTaskListener(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("removeTaskListener(): Returns-", getClass().getName());

	}

	/**
	 * Runs a <code>ccm</code> command-line command.
	 * <p>
	 * Runs the specified CM Synergy command-line command through the database utilities, using the user's home directory
	 * as the current directory.
	 * </p>
	 * 
	 * @param command
	 *            String. The CM Synergy command to run, not including the <code>ccm</code>.
	 * @return Returns the output from running the command.
	 * @throws CmsException
	 *             if running the command fails.
	 */
	@Override
	public String runCommand(String command) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("runCommand(): ", getClass().getName());
		this.initializeControllerBPE();

		String result = "";
		// The command runs with the user's home directory as the current directory, so relative
		// paths in it resolve there.
		String curDir = System.getProperty("user.home");

		try {
			Object dbutil = this.getDatabaseUtils();

			result = (String) cu.callMethodByReflection(dbutil, loader, "executeCommand", new Class[] {
							clientSessionContextClass, String.class, String.class },new Object[] {
									getClientSessionContext(), curDir, command });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("runCommand(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("runCommand(): returns-" + result, getClass().getName());
		return result;
	}

	/**
	 * Sets the default task for this connection.
	 * 
	 * @param taskNum
	 *            String. The task to set as the default for this connection.
	 * @throws CmsException
	 */
	@Override
	public void setDefaultTask(String taskNum) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("setDefaultTask(): Task Num-" + taskNum, getClass().getName());
		this.initializeControllerBPE();

		Object newCurrent;
		try {
			// The task is looked up without attributes, since only its identity is needed to make
			// it the default.
			newCurrent = this.getTask(taskNum, NO_ATTRIBUTES);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		try {
			rawSetDefaultTask(newCurrent);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("setDefaultTask(): Returns-", getClass().getName());

	}

	/**
	 * Syncs the project's work area into the database, starting from the given member. Both names
	 * are resolved without fetching attributes. Unlike the other operations, this one uses
	 * initializeController and does no tracing, so its exceptions pass through unlogged.
	 */
	@Override
	public void updateDatabaseFromWorkArea(String objectName, String projectName) throws CmsException {

		this.initializeController();
		Object theObject = this.identify(objectName, NO_ATTRIBUTES);
		Object theProject = this.identify(projectName, NO_ATTRIBUTES);
		Object syncCommand = cu.callMethodByReflection(theProject, loader, "getProjectSyncToDatabaseCmd",
				new Class[] { clientSessionContextClass, typeAndIgnoreEvaluatorClass },
				new Object[] { getClientSessionContext(), this.getTypeAndIgnoreEvaluator() });
		cu.callMethodByReflection(syncCommand, loader, "setStartingMember", new Class[] { versionedObjectClass },
				new Object[] { theObject });
		cu.callMethodByReflection(syncCommand, loader, "execute");
	}

	/**
	 * Set the work area path of given project in Synergy database.
	 * 
	 * @param newWaPath
	 *            the working directory path to be set to
	 * @param fourPartName
	 *            the Four part name for the project
	 * @throws CmsException
	 */
	@Override
	public void setWaPath(String newWaPath, String fourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("setWaPath(): New Path-" + newWaPath + ", FP Name-" + fourPartName, getClass().getName());
		this.initializeControllerBPE();
		Object proj;

		try {
			proj = this.identify(fourPartName, FOUR_PART_ATTR_NAMES);
			if (proj == null) {
				ConnectionPlugin
						.traceMessage(
								"setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		try {
			Object waProps = cu.callMethodByReflection(proj, loader, "getWorkAreaProperties",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
			if (waProps == null) {
				ConnectionPlugin
						.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null WorkAreaProperties " + "object.");
			}
			// Changing waProps only edits the local properties object. The path is stored only
			// when the command below is executed.
			cu.callMethodByReflection(waProps, loader, "setWorkAreaPath", newWaPath);

			// The runtime class of waProps is used as the parameter type, so the method lookup
			// matches whatever concrete class getWorkAreaProperties returned.
			Object cmd = cu.callMethodByReflection(proj, loader, "getProjectSetWorkAreaPropertiesCmd", new Class[] {
					clientSessionContextClass, waProps.getClass() }, new Object[] { getClientSessionContext(), waProps });

			if (cmd == null) {
				ConnectionPlugin
						.traceMessage(
								"setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project." + "SetWorkAreaPropertiesCmd object.");
			}

			cu.callMethodByReflection(cmd, loader, "execute", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("setWaPath(): Returns-", getClass().getName());
	}

	/**
	 * Shows the Create new Task Dialog.
	 * 
	 * @param defaultRelease
	 *            String. The default release to be used for the newly created Task.
	 * @throws CmsException
	 */
	@Override
	public void showCreateTaskDialog(String defaultRelease) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showCreateTask(): Path-" + defaultRelease, getClass().getName());
		this.initializeControllerBPE();
		try {
			CreateTaskCompletionNotifier completionNotifier = new CreateTaskCompletionNotifier(connectionName);
			Remote stubclass;

			// The proxy is created in loader so the Synergy notifier interface resolves. Remote is
			// added so the proxy can be exported. Every call on it is forwarded to
			// completionNotifier.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { completionNotifierClass, Remote.class },
					completionNotifier);

			// Port 0 lets the RMI runtime pick an anonymous port. The exported stub, not the proxy
			// itself, is handed to the controller, so completion callbacks arrive over RMI.
			stubclass = UnicastRemoteObject.exportObject((Remote) listenerProxy, 0);
			cu.callMethodByReflection(controller, loader, "createTask",
					new Class[] { String.class, completionNotifierClass }, new Object[] {
							defaultRelease, stubclass });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showCreateTask(): " + e.getMessage(), getClass().getName());
			throw e;
		} catch (RemoteException e) {
			// Only the message is kept; the RemoteException is not attached as the cause.
			throw new CmsException(e.getMessage());
		}
		ConnectionPlugin.traceMessage("showCreateTask(): Returns-", getClass().getName());

	}

	/**
	 * Opens the Task query dialog.
	 * 
	 * @throws CmsException
	 */
	@Override
	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException {

		this.initializeControllerBPE();

		try {
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(connectionName);
			Remote stubclass;

			// Same RMI callback setup as showCreateTaskDialog, with the query notifier as handler.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { completionNotifierClass, Remote.class },
					completionNotifier);

			stubclass = UnicastRemoteObject.exportObject((Remote) listenerProxy, 0);
			cu.callMethodByReflection(controller, loader, "createTaskQuery",
					new Class[] { completionNotifierClass }, new Object[] { stubclass });

		} catch (RemoteException e) {
			// Only the message is kept; the RemoteException is not attached as the cause.
			// CmsException from createTaskQuery passes through untraced.
			throw new CmsException(e.getMessage());
		}
	}

	/**
	 * Shows the version history of the specified Synergy object.
	 * 
	 * @param path
	 *            String. The work area path of the Synergy object to show history for.
	 * @throws CmsException
	 */
	@Override
	public void showObjectHistory(String path) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showObjectHistory(): Path-" + path, getClass().getName());
		this.initializeControllerBPE();

		String[] attrsToGet = { "name" }; // the minimal information to get the
											// objects.

		try {

			// Resolves the path without syncing the work area first. Only "name" is fetched, since
			// the history view needs just the object identity.
			Object loc = cu.callMethodByReflection(this.getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
					new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), path, Arrays.asList(attrsToGet) });
			if (loc == null) {
				ConnectionPlugin
						.traceMessage(
								"showProjectHistory(): Cannot perform the operation. Null VersionedObjectLocation object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			Object obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"showProjectHistory(): Cannot perform the operation. Null VersionedObject object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}
			cu.callMethodByReflection(controller, loader, "showHistory", new Class[] { versionedObjectClass },
					new Object[] { obj });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showObjectHistory(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showObjectHistory(): Returns-", getClass().getName());
	}
	
}
