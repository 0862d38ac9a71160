package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Works on Synergy sessions whose classes live in another class loader. Every call to those
 * objects goes through ConnectionUtils reflection, with types from the fields below.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

	// Session controller; null until login() has been called
	Object controller = null;
	/**
	 * Loads the session-side classes and resolves reflective calls. Objects returned by the
	 * session belong to this loader, not to the caller's.
	 */
	private final ClassLoader loader;
	private final ConnectionUtils cu;

	/**
	 * Shared argument array for the no-argument reflective calls. It is never written to.
	 */
	private final Object noParams[] = new Object[0];
	// Classes loaded through the session's class loader, used as
	// parameter types for the reflective calls.
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> queryClass;
	private Class<?> relationshipTypeClass;
	private Class<?> clientSessionContextClass;

	/**
	 * Wraps a value in single quotes for use in a query string. Values that
	 * contain a single quote cannot be expressed as a query literal and are
	 * rejected.
	 */
	private static String quoteQueryValue(String value) throws CmsException {
		// A single quote cannot be escaped in a query literal, so such values are refused
		// outright. A null value is not rejected and becomes the literal 'null'.
		if (value != null && value.indexOf('\'') >= 0) {
			throw new CmsException("Invalid query value: " + value);
		}
		return "'" + value + "'";
	}

	/**
	 * Unrelates a task and a Change Request.
	 * 
	 * @param taskNumber
	 * @param taskInstance
	 * @param crNumber
	 * @param crInstance
	 * @return displayname of a relation "Deleted associated_task relationship
	 *         from Change Request 'xxxx#1' to task 'mmmm#1'"
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String unRelateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance) throws CmsException,
			BlankPasswordException {

		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task number-"
				+ taskNumber + ", Task Instance-" + taskInstance
				+ ", CR Number-" + crNumber + ". CR Instance-" + crInstance,
				getClass().getName());
		String out = "";
		// Quoting runs before login, so a CR number containing a single quote is rejected without
		// opening a session.
		String queryString = "problem_number=" + quoteQueryValue(crNumber);

		// The first call on this object opens the session. Both login exceptions reach the caller
		// unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Create attribute list
		List<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");

		// Get the CR object
		Object cmRootImpl = getCmRootImpl();
		// This local instance shadows the Class field of the same name. The later queryUtils and
		// controlledObjectUtils calls run on this instance, while the CR factory comes from
		// getCrRootImpl().
		Object cr = null;

		try {
			// Get Change Request factory
			Object crf = cu.callMethodByReflection(getCrRootImpl(), loader,
					"changeRequestUtils", noParams);

			// Query for the specified CR
			Class<?>[] paramTypes3 = new Class[] { clientSessionContextClass,
					String.class, Collection.class };
			Object[] args3 = new Object[] { getClientSessionContext(),
					queryString, attrlist };

			@SuppressWarnings("unchecked")
			List<Object> colist = (List<Object>) cu.callMethodByReflection(crf,
					loader, "queryObjects", paramTypes3, args3);

			// An empty or null result means the CR number matched nothing. That is an error,
			// unlike the unmatched-instance case, which falls through with cr still null.
			if (colist != null && colist.size() > 0) {
				for (int i = 0; i < colist.size(); i++) {

					Object crattrs = colist.get(i);
					if (crattrs == null) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Continuing.",
										getClass().getName());
						continue;
					}
					// Read the cached attributes of
					// ControlledObjectWithAttributes.

					@SuppressWarnings("unchecked")
					Map<String, Object> outattrlist = (Map<String, Object>) cu
							.callMethodByReflection(crattrs, loader,
									"getCachedAttributes", noParams);
					if (outattrlist == null || outattrlist.size() <= 0) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get Attributes. Continuing.",
										getClass().getName());
						continue;
					}
					String crcreatedin = "";
					if (outattrlist.get("created_in") != null) {
						Object createdInAttr = outattrlist.get("created_in");
						crcreatedin = (String) cu.callMethodByReflection(
								createdInAttr, loader, "getValue", noParams);
					}
					// Matching rule: a crInstance of "probtrac" takes the first CR whose
					// attributes could be read. Any other value must equal the CR's created_in
					// exactly. A null crInstance throws NullPointerException here. If nothing
					// matches, cr stays null and no exception is raised at this point.
					if (crInstance.compareTo("probtrac") == 0
							|| crInstance.compareTo(crcreatedin) == 0) {
						cr = crattrs;
						if (cr == null) {
							ConnectionPlugin.traceMessage(
									"unRelateTaskAndCR(): Cannot get Change Request object",
									getClass().getName());
							throw new CmsException(
									"Cannot get Change Request object");
						}
						break;
					}
				}

			} else {
				ConnectionPlugin
						.traceMessage(
								"unRelateTaskAndCR(): Cannot query for Change Request. Invalid Change Request ID.",
								getClass().getName());
				throw new CmsException(
						"Cannot query for Change Request. Invalid Change Request ID.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): " + e.toString(), getClass().getName());
			throw e;

		}

		// Now let's find the task

		queryString = "task_number=" + quoteQueryValue(taskNumber);
		// Create attribute list

		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");

		// Get the task object
		Object task = null;

		try {

			// Querying the given taskNumber
			// to get the actual task object.
			// Query for the task object.

			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);

			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);

			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);

			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);

			Class<?>[] paramTypes2 = new Class[] { clientSessionContextClass,
					queryClass, Collection.class };

			// Calling query method in ControlledObjectUtils by reflection
			// on returned CmRootImpl object.
			Object[] args2 = new Object[] { getClientSessionContext(), query,
					attrlist };

			@SuppressWarnings("unchecked")
			List<Object> tasklist = (List<Object>) cu.callMethodByReflection(
					cobjUtils, loader, "query", paramTypes2, args2);
			if (tasklist != null && tasklist.size() > 0) {
				for (int i = 0; i < tasklist.size(); i++) {

					Object taskattrs = tasklist.get(i);
					if (taskattrs == null) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. "
												+ "Invalid task ID. Continuing.",
										getClass().getName());
						continue;
					}
					// Read the cached attributes of
					// ControlledObjectWithAttributes.

					@SuppressWarnings("unchecked")
					Map<String, Object> outattrlist = (Map<String, Object>) cu
							.callMethodByReflection(taskattrs, loader,
									"getCachedAttributes", noParams);

					if (outattrlist == null || outattrlist.size() <= 0) {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get Attributes. "
												+ "Invalid task ID. Continuing.",
										getClass().getName());
						continue;
					}

					String taskinstance = "";
					if (outattrlist.get("instance") != null) {
						Object instanceAttr = outattrlist.get("instance");
						taskinstance = (String) cu.callMethodByReflection(
								instanceAttr, loader, "getValue", noParams);
					}
					// A taskInstance of "probtrac" accepts the first task with readable
					// attributes. Otherwise the task's instance attribute must equal taskInstance
					// exactly.
					if (taskInstance.compareTo("probtrac") == 0
							|| taskInstance.compareTo(taskinstance) == 0) {
						// Found the task
						task = taskattrs;
						if (task == null) {
							ConnectionPlugin
									.traceMessage(
											"unRelateTaskAndCR(): Cannot get task object. "
													+ "Invalid task ID.",
											getClass().getName());
							throw new CmsException(
									"Cannot retrieve Task object. Invalid task ID.");

						}
						// When no CR matched above, nothing is unrelated and the method returns
						// the empty string rather than throwing. The same happens when the task
						// list is non-empty but no entry matches taskInstance.
						if (cr != null) {
							// Get the ASSOCIATED_TASK field using reflection
							// and invoke unrelateTask on cr with task and
							// that relationship type.

							Field f = relationshipTypeClass
									.getDeclaredField("ASSOCIATED_TASK");

							Class<?>[] paramCRUNRELATETypes = new Class[] {
									clientSessionContextClass, taskClass,
									relationshipTypeClass };

							Object[] argsCRUNRELATE = new Object[] {
									getClientSessionContext(), task,
									f.get(relationshipTypeClass) };

							cu.callMethodByReflection(cr, loader,
									"unrelateTask", paramCRUNRELATETypes,
									argsCRUNRELATE);

							// This text is the method's return value on success. It quotes the
							// numbers as passed in, without instances.
							out = "Deleted  associated_task relationship from Change Request '"
									+ crNumber
									+ "' to task '"
									+ taskNumber
									+ "'";
							ConnectionPlugin
									.traceMessage(
											"unRelateTaskAndCR(): Task and Change Request are unrelated.",
											getClass().getName());
						} else {
							ConnectionPlugin
									.traceMessage(
											"unRelateTaskAndCR(): Cannot get unrelated task "
													+ "and change request. Null change request.",
											getClass().getName());
						}
						break;
					}
				}

			} else {
				ConnectionPlugin
						.traceMessage(
								"unRelateTaskAndCR(): Cannot get Task object. Invalid task ID.",
								getClass().getName());
				throw new CmsException(
						"Cannot get Task object. Invalid task ID.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): Cannot get unrelated task "
							+ "and change request. " + e.toString(), getClass()
							.getName());
			throw new CmsException(e.getMessage(), e);
		}
		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Returns-" + out,
				getClass().getName());
		return out;
	}

	/**
	 * Retrieves a Task Resolver from a task.
	 * 
	 * @param taskNumber
	 * @param taskInstance
	 * @return a string representing the resolver associated with the task
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public String getTaskResolver(String taskNumber, String taskInstance)
			throws BlankPasswordException, CmsException {

		String resolver = "";
		ConnectionPlugin.traceMessage("getTaskResolver(): Task Number-"
				+ taskNumber + ", Task Instance-" + taskInstance,
				getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Get the task object
		Object object = null;

		// Extract the required information by task object
		Object cmRootImpl = getCmRootImpl();
		try {
			// Get Task factory
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null class factory.",
						getClass().getName());
				throw new CmsException(
						"Can't get task resolver. Null Task factory.");
			}

			// Get the specified task
			Class<?>[] paramTypes2 = new Class[] { clientSessionContextClass,
					String.class, String.class, Collection.class };
			// A null attribute spec is passed to getTask. No attributes are requested up front.
			Object[] args2 = new Object[] { getClientSessionContext(),
					taskNumber, taskInstance, null };

			object = cu.callMethodByReflection(factory, loader, "getTask",
					paramTypes2, args2);
			if (object == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task object.",
						getClass().getName());
				throw new CmsException(
						"Can't get task resolver. Null Task object.");
			}
			Object task = object;
			// Get the task resolver
			Class<?>[] paramTypes3 = new Class[] { clientSessionContextClass };
			Object[] args3 = new Object[] { getClientSessionContext() };

			resolver = (String) cu.callMethodByReflection(task, loader,
					"getResolver", paramTypes3, args3);

			// Only a null resolver is an error. An empty string is returned as is.
			if (resolver == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task resolver.",
						getClass().getName());
				throw new CmsException(
						"Can't get task resolver. Null task resolver.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getTaskResolver(): " + e.toString(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getTaskResolver(): Returns-" + resolver,
				getClass().getName());
		return resolver;
	}

	/**
	 * Update the task data.
	 * 
	 * @param taskNumber
	 * @param taskInstance
	 * @param synopsis
	 * @param resolver
	 * @param release
	 * @param priority
	 * @param subsystem
	 * @param platform
	 * @param estimatedeffort
	 * @param estimateddate
	 * @param comments
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void updateTask(String taskNumber, String taskInstance,
			String synopsis, String resolver, String release, String priority,
			String subsystem, String platform, String estimatedeffort,
			Date estimateddate, String comments) throws CmsException,
			BlankPasswordException {
		// The two trace branches differ only in the date. This keeps toString() from being called
		// on a null date.
		if (estimateddate != null) {

			ConnectionPlugin.traceMessage("updateTask(): Task Number-"
					+ taskNumber + ", Task Instance-" + taskInstance
					+ ", Synopsis-" + synopsis + ", Resolver-" + resolver
					+ ", Release-" + release + ", Priority-" + priority
					+ ", Subsystem-" + subsystem + ", Platform-" + platform
					+ ", Estimated Effort-" + estimatedeffort + ", Date-"
					+ estimateddate.toString() + ", Comments-" + comments,
					getClass().getName());
		} else {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-"
					+ taskNumber + ", Task Instance-" + taskInstance
					+ ", Synopsis-" + synopsis + ", Resolver-" + resolver
					+ ", Release-" + release + ", Priority-" + priority
					+ ", Subsystem-" + subsystem + ", Platform-" + platform
					+ ", Estimated Effort-" + estimatedeffort + ", Date-"
					+ ", Comments-" + comments, getClass().getName());
		}

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Get the task object
		Object object = null;

		// Update the task
		try {

			// Query the task object by task number in taskInstance
			// Get taskUtils factory

			Object cmRootImpl = getCmRootImpl();
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task util",
								getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task util");
			}

			// Now get the Task object
			// TaskUtilsImpl.getTask(ClientSessionContext cSC,String taskNumber,
			// String taskInstance,Collection attrSpec)
			Class<?>[] paramTypes2 = new Class[] { clientSessionContextClass,
					String.class, String.class, Collection.class };
			Object[] args2 = new Object[] { getClientSessionContext(),
					taskNumber, taskInstance, null };

			object = cu.callMethodByReflection(factory, loader, "getTask",
					paramTypes2, args2);
			if (object == null) {
				ConnectionPlugin.traceMessage(
						"updateTask(): Cannot update task. Null task object",
						getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task object");
			}
			Object task = object;
			// The task object comes from a different class loader, so all
			// its data is updated through reflection.

			if (task == null) {
				ConnectionPlugin.traceMessage(
						"updateTask(): Cannot update task. Null task.",
						getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task.");

			}

			// Each field is set by its own reflective call in this order. If one fails, the
			// setters before it have already been invoked on the task.
			Class<?>[] paramTypes3 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args3 = new Object[] { getClientSessionContext(),
					comments };

			// The comments argument is stored as the task description.
			cu.callMethodByReflection(task, loader, "setDescription",
					paramTypes3, args3);

			Class<?>[] paramTypes5 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args5 = new Object[] { getClientSessionContext(),
					subsystem };

			cu.callMethodByReflection(task, loader, "setSubsystem",
					paramTypes5, args5);

			Class<?>[] paramTypes36 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args36 = new Object[] { getClientSessionContext(),
					priority };

			cu.callMethodByReflection(task, loader, "setPriority",
					paramTypes36, args36);

			Class<?>[] paramTypes8 = new Class[] { clientSessionContextClass, };
			Object[] args8 = new Object[] { getClientSessionContext() };

			String curresolver = (String) cu.callMethodByReflection(task,
					loader, "getResolver", paramTypes8, args8);

			// A null resolver from the task, or a null resolver argument, fails here with
			// NullPointerException. Only the stored value is trimmed. The argument is compared as
			// given and case-sensitively, so " bob" differs from "bob" and triggers a write.
			curresolver = curresolver.trim();
			// The resolver attribute is written only when it differs from the current value, so an
			// unchanged resolver costs no setAttribute call.
			if (resolver.compareTo(curresolver) != 0) {
				String attname = "resolver";
				Object resolverAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", attname, "string", resolver);
				// The parameter type is the superclass of the built attribute's runtime class, not
				// the class itself. The method lookup goes by these types, so it has to match the
				// type that setAttribute declares, not the concrete type that buildAttribute
				// returns.
				Class<?>[] paramTypes7 = new Class[] {
						clientSessionContextClass,
						resolverAttr.getClass().getSuperclass() };
				Object[] args7 = new Object[] { getClientSessionContext(),
						resolverAttr };

				cu.callMethodByReflection(task, loader, "setAttribute",
						paramTypes7, args7);
			}
			Class<?>[] paramTypes41 = new Class[] { clientSessionContextClass,
					String.class };
			// Estimated effort is passed through as a string. No number parsing happens here.
			Object[] args41 = new Object[] { getClientSessionContext(),
					estimatedeffort };
			cu.callMethodByReflection(task, loader, "setEstimatedTime",
					paramTypes41, args41);

			Class<?>[] paramTypes42 = new Class[] { clientSessionContextClass,
					String.class };
			Object[] args42 = new Object[] { getClientSessionContext(),
					synopsis };
			cu.callMethodByReflection(task, loader, "setSynopsis", paramTypes42,
					args42);

			// "Any" deletes the platform attribute instead of storing the word. A null platform
			// throws NullPointerException, and by then the earlier setters have already been
			// invoked on the task.
			if (platform.compareTo("Any") != 0) {
				String attn = "platform";
				Object platformAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", attn, "string", platform);
				Class<?>[] paramTypes43 = new Class[] {
						clientSessionContextClass,
						platformAttr.getClass().getSuperclass() };
				Object[] args43 = new Object[] { getClientSessionContext(),
						platformAttr };
				cu.callMethodByReflection(task, loader, "setAttribute",
						paramTypes43, args43);
			} else {
				Class<?>[] paramTypes44 = new Class[] {
						clientSessionContextClass, String.class };
				Object[] args44 = new Object[] { getClientSessionContext(),
						"platform" };
				cu.callMethodByReflection(task, loader, "deleteAttribute",
						paramTypes44, args44);
			}

			// Same rule as platform: "Any" deletes the release attribute, and any other value is
			// stored as a string attribute.
			if (release.compareTo("Any") != 0) {
				String attn = "release";
				Object releaseAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", attn, "string", release);
				Class<?>[] paramTypes45 = new Class[] {
						clientSessionContextClass,
						releaseAttr.getClass().getSuperclass() };
				Object[] args45 = new Object[] { getClientSessionContext(),
						releaseAttr };
				cu.callMethodByReflection(task, loader, "setAttribute",
						paramTypes45, args45);
			} else {
				Class<?>[] paramTypes46 = new Class[] {
						clientSessionContextClass, String.class };
				Object[] args46 = new Object[] { getClientSessionContext(),
						"release" };
				cu.callMethodByReflection(task, loader, "deleteAttribute",
						paramTypes46, args46);
			}

			// A null estimated date removes est_completion_date. Otherwise the date is set
			// directly.
			if (estimateddate != null) {
				Class<?>[] paramTypes47 = new Class[] {
						clientSessionContextClass, Date.class };
				Object[] args47 = new Object[] { getClientSessionContext(),
						estimateddate };

				cu.callMethodByReflection(task, loader, "setEstimatedDate",
						paramTypes47, args47);
			} else {
				Class<?>[] paramTypes48 = new Class[] {
						clientSessionContextClass, String.class };
				Object[] args48 = new Object[] { getClientSessionContext(),
						"est_completion_date" };
				cu.callMethodByReflection(task, loader, "deleteAttribute",
						paramTypes48, args48);
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"updateTask(): Cannot update task." + e.toString(),
					getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("updateTask(): Returns-",
				getClass().getName());
	}
}
