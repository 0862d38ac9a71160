package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Wraps change-request and task operations on a Synergy session; every server call goes through
 * cu.callMethodByReflection with loader, so the server objects are held only as Object.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {
	
	/**
	 * When null, each public method here calls login() before querying.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for no-argument reflective calls; it is never written to, so one
	 * instance serves every call.
	 */
	private final Object[] noParams = new Object[0];
	
	private Class<?> taskClass;
	private Class<?> queryClass;
	private Class<?> relationshipTypeClass;
	

	/**
	 * Relates the task object and change request.
	 * 
	 * @param taskNumber
	 *            Task number
	 * @param taskInstance
	 *            Task instance
	 * @param crNumber
	 *            Change request number
	 * @param crInstance
	 *            Change request instance
	 * @param problemsynopsis
	 *            Problem synopsis
	 * @return Description of the created relationship, or an empty string
	 * @throws CmsException
	 *             Any kind of error in relating change request
	 * @throws BlankPasswordException
	 *             If the password is blank
	 */
	@SuppressWarnings("unchecked")
	public String relateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance, String problemsynopsis)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder(
				"relateTaskAndCR(): Task number-").append(taskNumber).append(
				", Task Instance-").append(taskInstance).append(
				", CR Number-").append(crNumber).append(
				". CR Instance-").append(crInstance).append(
				", Problem Synopsis-").append(problemsynopsis).toString(),
				getClass().getName());
		// out stays empty unless relateTask is actually invoked, so an empty return means no
		// matching change request or task was found.
		String out = "";
		problemsynopsis = "";
		// The catch clauses rethrow unchanged, so a failed or blank-password login ends the call
		// before any query runs.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Example: crNumber 42 gives the query problem_number='42'; crNumber is inserted as given.
		String queryString = new StringBuilder("problem_number='").append(
				crNumber).append("'").toString();
		// The loop below reads created_in and problem_synopsis from getCachedAttributes by name,
		// so both must stay in this list.
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		attrlist.add("problem_synopsis");
		Object cmRootImpl = getCmRootImpl();
		Object cr = null;
		// The query method is looked up with the superclass of the session context's runtime class
		// as its first parameter type; changing that type changes which signature is searched for.
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// query cr with these attributes
			List colist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			// A null or empty result ends the method with CmsException, which the catch below
			// traces and rethrows.
			if (colist == null || colist.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"relateTaskAndCR(): Unable to query change "
								+ "request details. ", getClass().getName());
				throw new CmsException("Unable to get change request details.");
			}
			// Null entries and entries without attributes are skipped; if no entry matches, cr
			// stays null and the method still goes on to the task query.
			for (int i = 0; i < colist.size(); i++) {
				Object crattrs = colist.get(i);
				if (crattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"relateTaskAndCR(): Unable to get queried "
											+ "change request objects. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(crattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"relateTaskAndCR(): Unable to get queried "
									+ "change request attributes. Continuing.",
							getClass().getName());
					continue;
				}
				// A missing created_in attribute leaves crcreatedin empty, so such an entry
				// matches only through "probtrac".
				String crcreatedin = "";
				if (outattrlist.get("created_in") != null) {
					Object created_inAttr = outattrlist.get("created_in");
					crcreatedin = (String) cu.callMethodByReflection(
							created_inAttr, loader, "getValue", noParams);
				}
				// "probtrac" accepts the first usable entry whatever its created_in; any other
				// crInstance must equal created_in exactly. A null crInstance throws
				// NullPointerException here.
				if ((crInstance.compareTo("probtrac") == 0)
						|| (crInstance.compareTo(crcreatedin) == 0)) {
					cr = crattrs;
					Object synopsisAttr = outattrlist.get("problem_synopsis");
					problemsynopsis = (String) cu.callMethodByReflection(
							synopsisAttr, loader, "getValue", noParams);
					if (cr == null) {
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Cannot identify Change"
												+ " Request object. Possibly invalid "
												+ "Change Request ID.",
										getClass().getName());
						throw new CmsException("Cannot identify Change "
								+ "Request object. Possibly invalid " +
								"Change Request ID.");
					}
					// Only the first matching entry is used.
					break;
				}
			}
		} catch (CmsException e) {
			// Only CmsException is caught, so a ClassCastException from the List, Map or String
			// casts leaves the method untraced.
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Failed to relate CR and Task. "
							+ e.toString(), getClass().getName());
			throw e;
		}
		// Example: taskNumber 7 gives task_number='7'.
		queryString = new StringBuilder("task_number='").append(taskNumber)
				.append("'").toString();
		// The same list is reused for the task query; clearing it keeps the change-request
		// attribute names out of the task request.
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");
		Object task = null;
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// query task with these attributes
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			if (tasklist == null || tasklist.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"relateTaskAndCR(): Cannot retrieve "
								+ "Task object. Possibly invalid Task ID.",
						getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly "
						+ "invalid Task ID.");
			}
			for (int i = 0; i < tasklist.size(); i++) {
				Object taskattrs = tasklist.get(i);
				if (taskattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"relateTaskAndCR(): Cannot convert "
											+ "to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"relateTaskAndCR(): Cannot retrieve task "
									+ "attributes. Continuing.",
							getClass().getName());
					continue;
				}
				String taskinstance = "";
				if (outattrlist.get("instance") != null) {
					Object instanceAttr = outattrlist.get("instance");
					taskinstance = (String) cu.callMethodByReflection(
							instanceAttr, loader, "getValue", noParams);
				}
				// Same rule as for the change request, matched against the task's instance
				// attribute instead of created_in.
				if ((taskInstance.compareTo("probtrac") == 0)
						|| (taskInstance.compareTo(taskinstance) == 0)) {
					task = taskattrs;
					if (task == null) {
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Cannot retrieve task object.",
										getClass().getName());
						throw new CmsException("Cannot retrieve Task object. "
								+ "Invalid Task ID.");
					}
					// With no matching change request nothing is related and out stays empty; this
					// is traced, not thrown.
					if (cr != null) {
						// ASSOCIATED_TASK is read with Field.get, which ignores its argument for a
						// static field; if the field were not static, passing the Class object
						// would throw IllegalArgumentException, wrapped below.
						Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
						cu.callMethodByReflection(cr, loader, "relateTask",
								new Class[] {
										getClientSessionContext().getClass()
												.getSuperclass(),
										taskClass,
										relationshipTypeClass },
								new Object[] { getClientSessionContext(), task,
										f.get(relationshipTypeClass) });
						out = new StringBuilder(
								"Created associated_task relationship from Change "
										+ "Request '").append(crNumber).append(
								"' to task '").append(taskNumber)
								.append("'").toString();
						ConnectionPlugin.traceMessage(new StringBuilder(
								"relateTaskAndCR(): ").append(out).toString(),
								getClass().getName());
					} else {
						ConnectionPlugin.traceMessage(
								"relateTaskAndCR(): Cannot relate task "
										+ "and object. Null change request. ",
								getClass().getName());
					}
					break;
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw e;
		} catch (SecurityException e) {
			// Reflection failures are turned into CmsException with the original as cause, so
			// callers only have to handle CmsException and BlankPasswordException.
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw new CmsException(e.getMessage(), e);

		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate "
							+ "Task and Change Request." + e.toString(),
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request."
							+ e.toString(), getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}
		ConnectionPlugin.traceMessage(new StringBuilder(
				"relateTaskAndCR(): Returns-").append(out).toString(),
				getClass().getName());
		return out;
	}

	/**
	 * Removes relationship between task and CR.
	 * 
	 * @param taskNumber
	 *            Task number.
	 * @param taskInstance
	 *            Task instance
	 * @param crNumber
	 *            CR number.
	 * @param crInstance
	 *            CR instance
	 * @return Description of the deleted relationship, or an empty string
	 * @throws CmsException
	 *             Any kind of error in unrelating change request
	 * @throws BlankPasswordException
	 *             If the password is blank
	 */
	@SuppressWarnings("unchecked")
	public String unRelateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance) throws CmsException,
			BlankPasswordException {
		// Follows the same lookup and matching steps as relateTaskAndCR, then calls unrelateTask
		// with the same relationship type.
		ConnectionPlugin.traceMessage(new StringBuilder(
				"unRelateTaskAndCR(): Task number-").append(taskNumber)
				.append(", Task Instance-").append(taskInstance).append(
						", CR Number-").append(crNumber).append(
						". CR Instance-").append(crInstance).toString(),
				getClass().getName());
		String out = "";
		String queryString = new StringBuilder("problem_number='").append(
				crNumber).append("'").toString();
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Unlike relateTaskAndCR, the synopsis is not requested; only created_in is read from
		// these attributes.
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		Object cmRootImpl = getCmRootImpl();
		Object cr = null;
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// query cr with these attributes
			List colist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			if (colist == null || colist.size() <= 0) {
				ConnectionPlugin
						.traceMessage(
								"unRelateTaskAndCR(): Cannot "
										+ "query for Change Request. Invalid Change Request ID.",
								getClass().getName());
				throw new CmsException("Cannot query for Change "
						+ "Request. Invalid Change Request ID.");
			}
			for (int i = 0; i < colist.size(); i++) {
				Object crattrs = colist.get(i);
				if (crattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(crattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin.traceMessage(
							"unRelateTaskAndCR(): Cannot get "
									+ "Attributes. Continuing.", getClass()
									.getName());
					continue;
				}
				String crcreatedin = "";
				if (outattrlist.get("created_in") != null) {
					Object createdInAttr = outattrlist.get("created_in");
					crcreatedin = (String) cu.callMethodByReflection(
							createdInAttr, loader, "getValue", noParams);
				}
				// "probtrac" accepts the first usable entry; otherwise crInstance must equal
				// created_in. A null crInstance throws NullPointerException.
				if ((crInstance.compareTo("probtrac") == 0)
						|| (crInstance.compareTo(crcreatedin) == 0)) {
					cr = crattrs;
					if (cr == null) {
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Cannot get "
										+ "Change Request object",
								getClass().getName());
						throw new CmsException("Cannot get Change "
								+ "Request object");
					}
					break;
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"unRelateTaskAndCR(): " + e.toString(), getClass().getName());
			throw e;
		}
		queryString = new StringBuilder("task_number='").append(taskNumber)
				.append("'").toString();
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");
		Object task = null;
		try {
			// get queryUtils object
			Object qu = cu.callMethodByReflection(cmRootImpl, loader,
					"queryUtils", noParams);
			// get controlledObjectUtils object
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			// get controlled object query
			Object query = cu.callMethodByReflection(qu, loader,
					"getControlledObjectQuery", noParams);
			// set the query string
			cu.callMethodByReflection(query, loader, "setQueryString",
					queryString);
			// query task with these attributes
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader,
					"query", new Class[] {
							getClientSessionContext().getClass()
									.getSuperclass(), queryClass,
							Collection.class }, new Object[] {
							getClientSessionContext(), query, attrlist });

			if (tasklist == null || tasklist.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"unRelateTaskAndCR(): Cannot get "
								+ "Task object. Invalid task ID.",
						getClass().getName());
				throw new CmsException("Cannot get Task object. Invalid "
						+ "task ID.");
			}
			for (int i = 0; i < tasklist.size(); i++) {
				Object taskattrs = tasklist.get(i);
				if (taskattrs == null) {
					ConnectionPlugin
							.traceMessage(
									"unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Invalid task ID. Continuing.",
									getClass().getName());
					continue;
				}
				Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,
						loader, "getCachedAttributes", noParams);
				if (outattrlist == null || outattrlist.size() <= 0) {
					ConnectionPlugin
							.traceMessage(
									"unRelateTaskAndCR(): Cannot get Attributes. Invalid task ID. Continuing.",
									getClass().getName());
					continue;
				}
				String taskinstance = "";
				if (outattrlist.get("instance") != null) {
					Object instanceAttr = outattrlist.get("instance");
					taskinstance = (String) cu.callMethodByReflection(
							instanceAttr, loader, "getValue", noParams);
				}
				if ((taskInstance.compareTo("probtrac") == 0)
						|| (taskInstance.compareTo(taskinstance) == 0)) {
					task = taskattrs;
					if (task == null) {
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Cannot get task "
										+ "object. Invalid task ID.",
								getClass().getName());
						throw new CmsException("Cannot retrieve Task object. "
								+ "Invalid task ID.");
					}
					// With no matching change request nothing is unrelated and out stays empty.
					if (cr != null) {
						// Field.get ignores its argument for a static field; a non-static field
						// would raise IllegalArgumentException, wrapped below.
						Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
						cu.callMethodByReflection(cr, loader, "unrelateTask",
								new Class[] {
										getClientSessionContext().getClass()
												.getSuperclass(),
										taskClass, relationshipTypeClass },
								new Object[] { getClientSessionContext(), task,
										f.get(relationshipTypeClass) });
						out = new StringBuilder(
								"Deleted  associated_task relationship from "
										+ "Change Request '").append(crNumber)
								.append("' to task '").append(taskNumber)
								.append("'").toString();
						ConnectionPlugin.traceMessage(
								"unRelateTaskAndCR(): Task and Change "
										+ "Request are unrelated.", getClass()
										.getName());
					} else {
						ConnectionPlugin
								.traceMessage(
										"unRelateTaskAndCR(): Cannot get "
												+ "unrelated task and change request. Null change request.",
										getClass().getName());
					}
					break;
				}

			}

		} catch (CmsException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated task "
									+ "and change request. " + e.toString(),
							getClass().getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated "
									+ "task and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated "
									+ "task and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated task "
									+ "and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin
					.traceMessage(
							"unRelateTaskAndCR(): Cannot get unrelated task "
									+ "and change request. " + e.toString(),
							getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		ConnectionPlugin.traceMessage(new StringBuilder(
				"unRelateTaskAndCR(): Returns-").append(out).toString(),
				getClass().getName());
		return out;
	}
	
	/**
	 * Returns the resolver of specified task.
	 * 
	 * @param taskNumber
	 *            Task Number
	 * @param taskInstance
	 *            Task Instance
	 * @return Name of task resolver
	 * @throws CmsException
	 *             Any kind of error in retrieving task resolver
	 * @throws BlankPasswordException
	 *             If the password is blank
	 */
	public String getTaskResolver(String taskNumber, String taskInstance)
			throws BlankPasswordException, CmsException {
		String resolver = "";
		ConnectionPlugin.traceMessage(new StringBuilder(
				"getTaskResolver(): Task Number-").append(taskNumber).append(
				", Task Instance-").append(taskInstance).toString(),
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
		Object object = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			// Unlike the query path, the task is fetched directly by number and instance through
			// taskUtils.
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null class factory.",
						getClass().getName());
				throw new CmsException("Can't get task resolver. Null Task "
						+ "factory.");
			}
			// getTask is looked up with the session context's own class as first parameter type,
			// not its superclass as for query; the null collection is passed as the attribute
			// argument.
			object = cu.callMethodByReflection(factory, loader, "getTask",
					new Class[] { getClientSessionContext().getClass(),
							String.class, String.class, Collection.class },
					new Object[] { getClientSessionContext(), taskNumber,
							taskInstance, null });
			if (object == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task object.", getClass()
								.getName());
				throw new CmsException("Can't get task resolver. Null Task object.");
			}
			Object task = object;
			// getResolver takes the session context as its only argument.
			resolver = (String) cu.callMethodByReflection(task, loader,
					"getResolver", getClientSessionContext());
			// A null resolver is reported as CmsException, so this method never returns null.
			if (resolver == null) {
				ConnectionPlugin.traceMessage(
						"getTaskResolver(): Null task resolver.", 
						getClass().getName());
				throw new CmsException("Can't get task resolver. Null task resolver.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getTaskResolver(): "+e.toString(), 
					getClass().getName());
			throw e;
		}
	ConnectionPlugin.traceMessage(new StringBuilder(
			"getTaskResolver(): Returns-").append(resolver).toString(),
			getClass().getName());
	return resolver;
}
}
