/*
 * Links tasks to the tasks they fix, and tasks to change requests, in a change management
 * connection. Each public method calls initializeController, builds a quoted query string from
 * caller IDs checked by checkQueryValue, and runs it against objects reached from getCmRoot or
 * getCrRoot. It then scans the hits for the first entry whose cached instance attribute equals the
 * requested instance; the value "probtrac" accepts any instance. The chosen object then receives
 * getFixedTask, removeFixedTask, canBeFixed and setFixedTask, or relateTask, each named as a
 * string and passed the client session context. Failures reach the caller as CmsException after a
 * trace message prefixed with the method name.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keeps no fields of its own; every method reads inherited members such as loader, noParams, the
 * class objects used as parameter types and the session context, and calls initializeController
 * before touching them.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest
{

	/**
	 * Finds the task numbered fixTaskID in the requested instance, asks it for the task it fixes,
	 * and returns that task's getTaskId value. Returns an empty string when getFixedTask yields
	 * null, and throws CmsException when the query returns nothing or no entry matches the
	 * instance. Unlike removeFixTask, this ID is not split on the DCM delimiter, so it is compared
	 * whole against task_number.
	 */
	@Override
	public String getFixedTask(String myConnectionName, String fixTaskID, String taskInstance) throws CmsException
	{

		initializeController();

		List<String> attrList = new ArrayList<String>();
		// The ID is placed inside single quotes, so checkQueryValue rejects any ID containing a
		// quote before it gets here; for fixTaskID 42 the query is task_number='42'.
		String queryString = new StringBuilder("task_number='") //$NON-NLS-1$
				.append(checkQueryValue(fixTaskID)).append("'").toString();

		Object task = null;
		Object taskToBeFixed;
		String taskName = "";
		Object fixTask;
		List<?> tasklist;
		String taskinstance;
		final Object cmRootImpl = getCmRoot();

		try
		{

			// Only these three attributes are fetched; instance is the one read back below to
			// choose among tasks that share a number.
			attrList.clear();
			attrList.add("displayname");
			attrList.add("instance");
			attrList.add("task_number");

			// A query object is taken from the root's query utilities and given the string, then
			// the controlled-object utilities run it in the client session and return the hits as
			// a list.
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);

			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[]
			{
					clientSessionContextClass, queryClass, Collection.class
			}, new Object[]
			{
					getClientSessionContext(), query, attrList
			});

			if (tasklist != null && tasklist.size() > 0)
			{
				// A number can appear in more than one instance, so the loop keeps the first entry
				// whose instance matches and stops; null entries and entries without cached
				// attributes are traced and skipped.
				for (int i = 0; i < tasklist.size(); i++)
				{
					Object taskattrs = tasklist.get(i);

					if (taskattrs == null)
					{
						ConnectionPlugin.traceMessage(
								"getFixedTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", //$NON-NLS-1$
								getClass().getName());
					} else
					{
						Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(taskattrs,
								loader, "getCachedAttributes", noParams);

						if (outattrlist != null && outattrlist.size() > 0)
						{
							// A task with no instance attribute keeps this empty string, so it
							// matches only when taskInstance is empty or probtrac.
							taskinstance = "";

							if (outattrlist.get("instance") != null)
							{
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue",
										noParams);
							}

							// "probtrac" accepts a task of any instance
							if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) //$NON-NLS-1$
							{
								task = taskattrs;
								break;
							}
						}
						else
						{
							ConnectionPlugin.traceMessage(
									"getFixedTask(): Cannot retrieve task attributes. Continuing.", //$NON-NLS-1$
									getClass().getName());
						}
					}
				}

				// A non-empty result in which nothing matched ends here; the throw is caught
				// below, traced, and rethrown.
				if (task == null)
				{
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
				}
				fixTask = task;
				// Asks the matched task, in the same session and with the same attribute list, for
				// the task it is set to fix.
				Object obj = cu.callMethodByReflection(fixTask, loader, "getFixedTask", new Class[]
				{
						clientSessionContextClass, Collection.class
				}, new Object[]
				{
						getClientSessionContext(), attrList
				});

				if (obj == null)
				{
					return "";
				} else
				{
					taskToBeFixed = obj;
				}

				// The ID reported by the fixed task is what the caller receives.
				taskName = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", new Class[]
				{
					clientSessionContextClass
				}, new Object[]
				{
					getClientSessionContext()
				});
			} else
			{
				// An empty or null result is traced here and again by the catch below, because the
				// throw passes through that handler.
				ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve Task object. Possibly invalid Task ID.", //$NON-NLS-1$
						getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
			}
		} catch (CmsException e)
		{
			// Every CmsException from the lookup, including those thrown in the try itself, is
			// traced with this prefix and rethrown unchanged.
			ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task to be fixed." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw e;
		}
		return taskName;
	}

	/**
	 * Finds the task named by fixTaskID in the requested instance and calls removeFixedTask on it
	 * in the client session. Throws CmsException when the query is empty or no entry matches the
	 * instance.
	 */
	@Override
	public void removeFixTask(String myConnectionName, String fixTaskID, String taskInstance) throws CmsException,
			BlankPasswordException
	{
		initializeController();

		String queryString = "";
		Object task = null;
		List<?> tasklist;
		String taskinstance;
		List<String> attrList = new ArrayList<String>();
		final String dcmdelim = getDcmDelimiter();
		// An ID may carry a database prefix before the DCM delimiter. Suppose the delimiter is
		// '#': then 'db1#42' gives task_number='42' and created_in='db1'. An ID without the
		// delimiter, or one that starts with it (index 0), is used whole as the task number.
		int delimIndex = fixTaskID.indexOf(dcmdelim);
		if (delimIndex > 0)
		{

			final String dbIdFixTask = fixTaskID.substring(0, delimIndex);
			// Everything after the first delimiter is taken as the number, so 'db1#4#2' would give
			// number '4#2'.
			final String fixTaskNumber = fixTaskID.substring(delimIndex + 1, fixTaskID.length());

			queryString = new StringBuilder("task_number='").append(checkQueryValue(fixTaskNumber))
					.append("'").append(" and created_in='").append(checkQueryValue(dbIdFixTask))
					.append("'").toString();
		} else
		{
			queryString = new StringBuilder("task_number='").append(checkQueryValue(fixTaskID)).append("'")
					.toString();
		}

		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");

		final Object cmRootImpl = getCmRoot();
		try
		{
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[]
			{
					clientSessionContextClass, queryClass, Collection.class
			}, new Object[]
			{
					getClientSessionContext(), query, attrList
			});

			// The match scan below works the same way as in getFixedTask: the first task with a
			// matching instance wins.
			if (tasklist != null && tasklist.size() > 0)
			{
				for (int i = 0; i < tasklist.size(); i++)
				{
					Object taskattrs = tasklist.get(i);

					if (taskattrs == null)
					{
						ConnectionPlugin
								.traceMessage(
										"removeFixTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", //$NON-NLS-1$
										getClass().getName());
					} else
					{
						Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(taskattrs,
								loader, "getCachedAttributes", noParams);

						if (outattrlist != null && outattrlist.size() > 0)
						{
							taskinstance = "";

							if (outattrlist.get("instance") != null)
							{
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue",
										noParams);
							}

							if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) //$NON-NLS-1$
							{
								task = taskattrs;
								break;
							}
						}
						else
						{
							ConnectionPlugin.traceMessage(
									"assignTaskToFix(): Cannot retrieve task attributes. Continuing.", //$NON-NLS-1$
									getClass().getName());
						}
					}
				}

				if (task == null)
				{
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
				}
				Object fixTask = task;
				// Runs only on the first matching task; any return value is ignored.
				cu.callMethodByReflection(fixTask, loader, "removeFixedTask", new Class[]
				{
					clientSessionContextClass
				}, new Object[]
				{
					getClientSessionContext()
				});
			} else
			{
				ConnectionPlugin.traceMessage("removeFixTask(): Cannot retrieve Task object. Possibly invalid Task ID.", //$NON-NLS-1$
						getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
			}

		} catch (CmsException e)
		{
			// Both the lookup throws above and failures of removeFixedTask are traced here and
			// rethrown as they are.
			ConnectionPlugin.traceMessage("removeFixTask(): Cannot retrieve task to be fixed." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw e;
		} 
	}

	/**
	 * Makes the task fixTaskID fix the task taskToBeFixedID. It looks up the task to be fixed
	 * first and asks it canBeFixed; only if that is true does it look up the fix task and call
	 * setFixedTask on it with the first task. Returns true once setFixedTask returns, and false
	 * when canBeFixed says no, in which case the fix task is never queried. Both IDs may carry the
	 * same delimiter prefix as in removeFixTask, and each lookup throws CmsException if nothing
	 * matches.
	 */
	@Override
	public boolean assignTaskToFix(String myConnectionName, String fixTaskID, String taskToBeFixedID,
			String taskInstance) throws CmsException
	{
		initializeController();

		final String dcmdelim = getDcmDelimiter();
		String queryString;
		List<String> attrList = new ArrayList<String>();
		Object task = null;
		Object taskToBeFixed;
		boolean taskCanBeFixed = true;
		List<?> tasklist;
		String taskinstance;

		// The first query targets the task to be fixed, not the fix task.
		int delimIndex = taskToBeFixedID.indexOf(dcmdelim);

		if (delimIndex > 0)
		{
			final String dbIdTaskToBeFixed = taskToBeFixedID.substring(0, delimIndex);
			final String taskToBeFixedNumber = taskToBeFixedID.substring(delimIndex + 1, taskToBeFixedID.length());

			queryString = new StringBuilder("task_number='").append(checkQueryValue(taskToBeFixedNumber))
					.append("'").append(" and created_in='")
					.append(checkQueryValue(dbIdTaskToBeFixed)).append("'").toString();
		} else
		{
			queryString = new StringBuilder("task_number='").append(checkQueryValue(taskToBeFixedID))
					.append("'").toString();
		}

		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");

		final Object cmRootImpl = getCmRoot();
		try
		{
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);

			tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[]
			{
					clientSessionContextClass, queryClass, Collection.class
			}, new Object[]
			{
					getClientSessionContext(), query, attrList
			});

			// An empty result throws inside the try, while a non-empty result with no match leaves
			// task null and falls through to the check after the try.
			if (tasklist != null && tasklist.size() > 0)
			{
				for (int i = 0; i < tasklist.size(); i++)
				{
					Object taskattrs = tasklist.get(i);

					if (taskattrs == null)
					{
						ConnectionPlugin
								.traceMessage(
										"assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", //$NON-NLS-1$
										getClass().getName());
					} else
					{
						Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(taskattrs,
								loader, "getCachedAttributes", noParams);
						if (outattrlist != null && outattrlist.size() > 0)
						{
							taskinstance = "";

							if (outattrlist.get("instance") != null)
							{
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue",
										noParams);
							}

							if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) //$NON-NLS-1$
							{
								task = taskattrs;
								break;
							}
						}
						else
						{
							ConnectionPlugin.traceMessage(
									"assignTaskToFix(): Cannot retrieve task attributes. Continuing.", //$NON-NLS-1$
									getClass().getName());
						}
					}
				}
			} else
			{
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", //$NON-NLS-1$
						getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
			}

		} catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw e;
		} 

		// This null check sits outside the try, so an unmatched task to be fixed throws without
		// the catch's trace message.
		taskToBeFixed = task;
		if (taskToBeFixed == null)
		{
			throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
		}

		try
		{
			// The returned Boolean is unboxed and decides whether the second lookup happens at
			// all.
			taskCanBeFixed = (Boolean) cu.callMethodByReflection(taskToBeFixed, loader, "canBeFixed", new Class[]
			{
				clientSessionContextClass
			}, new Object[]
			{
				getClientSessionContext()
			});
		} catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw e;
		}

		if (taskCanBeFixed)
		{
			// Cleared so the second scan starts fresh; the first task is now held in
			// taskToBeFixed.
			task = null;
			delimIndex = fixTaskID.indexOf(dcmdelim);

			if (delimIndex > 0)
			{
				final String dbIdFixTask = fixTaskID.substring(0, delimIndex);
				final String fixTaskNumber = fixTaskID.substring(delimIndex + 1, fixTaskID.length());

				queryString = new StringBuilder("task_number='").append(checkQueryValue(fixTaskNumber))
						.append("'").append(" and created_in='")
						.append(checkQueryValue(dbIdFixTask)).append("'").toString();
			} else
			{
				queryString = new StringBuilder("task_number='").append(checkQueryValue(fixTaskID))
						.append("'").toString();
			}

			try
			{
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
				Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
				Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
				cu.callMethodByReflection(query, loader, "setQueryString", queryString);

				// attrList still holds the same three attributes, so it is reused unchanged for
				// the second query.
				tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[]
				{
						clientSessionContextClass, queryClass, Collection.class
				}, new Object[]
				{
						getClientSessionContext(), query, attrList
				});

				if (tasklist != null && tasklist.size() > 0)
				{
					for (int i = 0; i < tasklist.size(); i++)
					{
						Object taskattrs = tasklist.get(i);

						if (taskattrs == null)
						{
							ConnectionPlugin
									.traceMessage(
											"assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", //$NON-NLS-1$
											getClass().getName());
						} else
						{
							Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(
									taskattrs, loader, "getCachedAttributes", noParams);
							if (outattrlist != null && outattrlist.size() > 0)
							{
								taskinstance = "";

								if (outattrlist.get("instance") != null)
								{
									Object instanceAttr = outattrlist.get("instance");
									taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue",
											noParams);
								}

								if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) //$NON-NLS-1$
								{
									task = taskattrs;
									break;
								}
							}
							else
							{
								ConnectionPlugin.traceMessage(
										"assignTaskToFix(): Cannot retrieve task attributes. Continuing.", //$NON-NLS-1$
										getClass().getName());
							}
						}
					}
				} else
				{
					ConnectionPlugin
							.traceMessage(
									"assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", //$NON-NLS-1$
									getClass().getName());
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
				}

			} catch (CmsException e)
			{

				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + e.toString(), //$NON-NLS-1$
						getClass().getName());
				throw e;
			} 

			// As with the first lookup, a non-empty result with no matching instance ends up here
			// rather than in the catch above.
			if (task == null)
			{
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
			}
			Object fixTask = task;
			try
			{
				// The fix task receives the task to be fixed as its argument, with taskClass as
				// the declared parameter type.
				cu.callMethodByReflection(fixTask, loader, "setFixedTask", new Class[]
				{
						clientSessionContextClass, taskClass
				}, new Object[]
				{
						getClientSessionContext(), taskToBeFixed
				});
				return true;
			} catch (CmsException e)
			{
				ConnectionPlugin.traceMessage(
						"assignTaskToFix(): Cannot Cannot assign task to be fixed." + e.toString(), //$NON-NLS-1$
						getClass().getName());
				throw e;
			} 
		}

		// Reached only when canBeFixed returned false.
		return false;
	}

	/**
	 * Relates the task with the given number and instance to the change
	 * request with the given number through an associated_task relationship.
	 * 
	 * @return a message describing the created relationship, or an empty
	 *         string if no relationship was created
	 */
	@Override
	public String relateTaskAndCR(String taskNumber, String taskInstance, String crNumber, String crInstance,
			String problemsynopsis) throws CmsException
	{
		ConnectionPlugin.traceMessage("relateTaskAndCR(): Task number-" + taskNumber //$NON-NLS-1$
				+ ", Task Instance-" + taskInstance //$NON-NLS-1$
				+ ", CR Number-" + crNumber + ". " //$NON-NLS-1$ //$NON-NLS-2$
				+ "CR Instance-" + crInstance + ", Problem Synopsis-" + problemsynopsis, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		initializeController();

		String out = "";

		String queryString = "";
		Object cr;
		Object task = null;
		List<?> colist;
		List<?> tasklist;
		String taskinstance;
		List<String> attrlist = new ArrayList<String>();

		// Whatever synopsis the caller passed is replaced; it is refilled from the
		// problem_synopsis attribute of the chosen change request.
		problemsynopsis = "";
		// The change request is located by its number alone; crNumber 7 gives problem_number='7'.
		queryString = new StringBuilder("problem_number='").append(checkQueryValue(crNumber)).append("'")
				.toString();

		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		attrlist.add("problem_synopsis");

		final Object cmRootImpl = getCmRoot();
		try
		{

			Object cr0 = null;

			// Change requests are queried through the CR root's changeRequestUtils with a plain
			// query string, not with a query object as for tasks.
			Object crf = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
			colist = (List<?>) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[]
			{
					clientSessionContextClass, String.class, Collection.class
			}, new Object[]
			{
					getClientSessionContext(), queryString, attrlist
			});

			if (colist != null && colist.size() > 0)
			{
				// Takes the first entry with non-empty cached attributes and reads its synopsis.
				// If no entry qualifies, cr stays null, the task lookup still runs, and no
				// relationship is made.
				for (int i = 0; i < colist.size(); i++)
				{
					Object crattrs = colist.get(i);

					if (crattrs == null)
					{
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Unable to get queried change request objects. Continuing.", //$NON-NLS-1$
										getClass().getName());
					} else
					{
						Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(crattrs,
								loader, "getCachedAttributes", noParams);

						if (outattrlist == null || outattrlist.size() <= 0)
						{
							ConnectionPlugin
									.traceMessage(
											"relateTaskAndCR(): Unable to get queried change request attributes. Continuing.", //$NON-NLS-1$
											getClass().getName());
						} else
						{
							cr0 = crattrs;
							{
								Object instanceAttr = outattrlist.get("problem_synopsis");
								problemsynopsis = (String) cu.callMethodByReflection(instanceAttr, loader,
										"getValue", noParams);
							}

							break;
						}
					}
				}
				cr = cr0;
			} else
			{
				ConnectionPlugin.traceMessage("relateTaskAndCR(): Unable to query change request details. ", getClass() //$NON-NLS-1$
						.getName());
				throw new CmsException("Unable to get change request details."); //$NON-NLS-1$
			}
		} catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("relateTaskAndCR(): Failed to relate CR and Task. " + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw e;
		} 

		// The task number is used whole here; no delimiter prefix is split off.
		queryString = new StringBuilder("task_number='").append(checkQueryValue(taskNumber)).append("'")
				.toString();

		// The same list object is refilled with the task attributes for the second query.
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");

		try
		{
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);

			tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[]
			{
					clientSessionContextClass, queryClass, Collection.class
			}, new Object[]
			{
					getClientSessionContext(), query, attrlist
			});

			if (tasklist != null && tasklist.size() > 0)
			{
				for (int i = 0; i < tasklist.size(); i++)
				{
					Object taskattrs = tasklist.get(i);

					if (taskattrs == null)
					{
						ConnectionPlugin
								.traceMessage(
										"relateTaskAndCR(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", //$NON-NLS-1$
										getClass().getName());
					} else
					{
						Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(taskattrs,
								loader, "getCachedAttributes", noParams);
						if (outattrlist != null && outattrlist.size() > 0)
						{
							taskinstance = "";

							if (outattrlist.get("instance") != null)
							{
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue",
										noParams);
							}

							if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) //$NON-NLS-1$
							{
								task = taskattrs;
								// With a null change request the matching task is still found and
								// the loop stops, but out stays empty, so the method returns an
								// empty string.
								if (cr != null)
								{
									// ASSOCIATED_TASK is read as a static field of
									// relationshipTypeClass, so the argument given to Field.get is
									// ignored. If the field is missing, NoSuchFieldException is
									// raised and wrapped below.
									Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");

									cu.callMethodByReflection(cr, loader, "relateTask", new Class[]
									{
											clientSessionContextClass, taskClass, relationshipTypeClass
									}, new Object[]
									{
											getClientSessionContext(), task, f.get(relationshipTypeClass)
									});

									// Only a created relationship sets out, which then becomes the
									// non-empty return value.
									out = "Created associated_task relationship from Change Request '" + crNumber + "' to task '" + taskNumber + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
									ConnectionPlugin.traceMessage("relateTaskAndCR(): " + out, getClass().getName()); //$NON-NLS-1$
								} else
								{
									ConnectionPlugin.traceMessage(
											"relateTaskAndCR(): Cannot relate task and object. Null change request. ", //$NON-NLS-1$
											getClass().getName());
								}
								break;
							}
						}
						else
						{
							ConnectionPlugin.traceMessage(
									"relateTaskAndCR(): Cannot retrieve task attributes. Continuing.", //$NON-NLS-1$
									getClass().getName());
						}
					}
				}
			} else
			{
				ConnectionPlugin.traceMessage(
						"relateTaskAndCR(): Cannot retrieve Task object. Possibly invalid Task ID.", //$NON-NLS-1$
						getClass().getName());
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$
			}
		} catch (CmsException e)
		{
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw e;

		} catch (SecurityException e)
		{
			// Reflection failures around the ASSOCIATED_TASK field are traced and wrapped in
			// CmsException with the original as cause, so callers see a single exception type.
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e)
		{
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e)
		{
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e)
		{
			ConnectionPlugin.traceMessage(
					"relateTaskAndCR(): Cannot relate Task and Change Request." + e.toString(), //$NON-NLS-1$
					getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		// Also reached when tasks were found but none matched the instance, in which case the
		// return is empty.
		ConnectionPlugin.traceMessage("relateTaskAndCR(): Returns-" + out, getClass().getName()); //$NON-NLS-1$
		return out;

	}

	/**
	 * Every ID placed in a query passes through here, because each value sits between single
	 * quotes. A value such as 12'3 would end the literal early, so it is rejected with
	 * CmsException "Invalid ID: 12'3". A null is returned unchanged, and StringBuilder then
	 * appends it as the text null.
	 */
	private static String checkQueryValue(String value) throws CmsException
	{
		if (value != null && value.indexOf('\'') >= 0)
		{
			throw new CmsException("Invalid ID: " + value); //$NON-NLS-1$
		}
		return value;
	}

}
