/*
 * Overrides four operations of CCMDCObjectLatest that work on a change-management repository
 * entirely through reflection. Every repository call goes through cu.callMethodByReflection with
 * the inherited loader, the session from getClientSessionContext() and inherited class handles
 * such as clientSessionContextClass. Each public method traces its arguments and then calls
 * initializeController() before it uses getCmRoot() or getCrRoot(). unRelateTaskAndCR finds a
 * change request and a task by query and removes the associated-task link between them.
 * getTaskResolver and updateTask fetch a task by number and instance to read or rewrite its
 * fields, and createWA finds a project by four-part name and either refreshes its work area from
 * the database or turns work-area maintenance on.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Replaces the parent's versions of the four methods below; every other behaviour is inherited
 * unchanged.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {
	
	/**
	 * Returns a message naming the change request and task once their association is deleted. It
	 * returns "" when no task matches taskInstance or when no change request matched crInstance.
	 * Failed lookups and reflection errors are traced and surface as CmsException.
	 */
	@Override
	public String unRelateTaskAndCR(String taskNumber, String taskInstance,
        String crNumber, String crInstance) throws CmsException {

		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Task number-" + taskNumber + ", Task Instance-"
				+ taskInstance + ", CR Number-" + crNumber
				+ ". CR Instance-" + crInstance, this.getClass().getName());

		initializeController();
		String out = "";
		// crNumber is placed inside single quotes in the query below, so a value containing an
		// apostrophe is rejected before any query runs; null passes this check.
		if (!isQueryLiteral(crNumber)) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot query for Change Request. Invalid Change Request ID.",
				this.getClass().getName());
			throw new CmsException("Cannot query for Change Request. Invalid Change Request ID.");
		}
		// For crNumber "42" this builds problem_number='42'.
		String queryString = "problem_number='" + crNumber + "'";
		// created_in must be requested here because the matching loop reads it from each result's
		// cached attributes; the other two names are requested alongside it.
		List<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		// Fetched once here; the task lookup further down reuses it for queryUtils and
		// controlledObjectUtils.
		Object cmRootImpl = getCmRoot();
		Object cr = null;
        try {
			// Get Handle to ChangeRequestUtils.
			Object crf = cu.callMethodByReflection(getCrRoot(), loader
				, "changeRequestUtils", noParams);
			// Change requests are found through the change-request root's utilities, not through
			// the controlled-object query used for tasks below.
			List colist = (List) cu.callMethodByReflection(crf, loader,
				"queryObjects", new Class[] { clientSessionContextClass,
					String.class, Collection.class }, new Object[] {
					getClientSessionContext(), queryString, attrlist });
            // From the List of appropriate ControlledObjectWithAttributes
            // find the one that matches the created_in.
			if (colist == null || colist.size() <= 0) {
				ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
        				+ "Cannot query for Change Request. Invalid Change Request ID.",
        				this.getClass().getName());
				throw new CmsException("Cannot query for Change Request. Invalid Change Request ID.");
			}
			// Keeps the first entry whose created_in matches crInstance and skips null entries or
			// empty attribute maps with a trace. If nothing matches, cr stays null and the method
			// carries on without an error.
			for (int i = 0; i < colist.size(); i++) {
				Object crattrs = colist.get(i);
				if (crattrs == null) {
					ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
	        				+ "Cannot get ControlledObjectWithAttributes. Continuing.",
	        				this.getClass().getName());
				}
				else {
					Map outattrlist = (Map) cu.callMethodByReflection(crattrs,
						loader, "getCachedAttributes", noParams);
					if (outattrlist == null || outattrlist.size() <= 0) {
						ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
		        				+ "Cannot get Attributes. Continuing.",
		        				this.getClass().getName());
					}
					else {
						// When the entry has no created_in attribute the value stays "", so only
						// "probtrac" or an empty crInstance can match that entry.
						String crcreatedin = "";
						if (outattrlist.get("created_in") != null) {
							Object createdInAttr = outattrlist.get("created_in");
							crcreatedin = (String) cu.callMethodByReflection(
								createdInAttr, loader, "getValue", noParams);
						}
						// Example: with crInstance "probtrac" the first usable entry is taken;
						// with crInstance "1" only an entry whose created_in value is "1" is
						// taken.
						if (crInstance.compareTo("probtrac") == 0
							|| crInstance.compareTo(crcreatedin) == 0) {
							// Got the appropriate change request using the
							// created_in attribute.
							cr = crattrs;
							break; // exit for loop
						}
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ e.toString(), this.getClass().getName());
			throw e;
		}

        // The task number is validated only after the change-request query has run, so an invalid
        // task ID still costs one query.
        if (!isQueryLiteral(taskNumber)) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot get Task object. Invalid task ID.",
				this.getClass().getName());
			throw new CmsException("Cannot get Task object. Invalid task ID.");
        }
        // Same quoting rule as the change-request query: task number "7" gives task_number='7'.
        queryString = "task_number='" + taskNumber + "'";
        // The list is reused; clearing it drops the change-request attribute names so the task
        // query asks for instance instead of created_in.
        attrlist.clear();
        attrlist.add("displayname");
        attrlist.add("instance");
        attrlist.add("task_number");
        Object task = null;
        try {
			// Get Handle to QueryUtils.
			Object qu = cu.callMethodByReflection(
				cmRootImpl, loader, "queryUtils", noParams);
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader
				, "controlledObjectUtils", noParams);
			// A query object is obtained and given the query string before being passed to
			// controlledObjectUtils.query, so the string must be set first.
			Object query = cu.callMethodByReflection(qu, loader,
				"getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader,
				"query", new Class[] { clientSessionContextClass,
					queryClass, Collection.class }, new Object[] {
					getClientSessionContext(), query, attrlist });
            // From the List of appropriate ControlledObjectWithAttributes
            // find the one that matches the instance.
			if (tasklist == null || tasklist.size() <= 0) {
				ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
    				+ "Cannot get Task object. Invalid task ID.",
    				this.getClass().getName());
				throw new CmsException("Cannot get Task object. Invalid task ID.");
			}
			// Same first-match rule as the change-request loop, but on the instance attribute
			// compared with taskInstance.
			for (int i = 0; i < tasklist.size(); i++) {
				Object taskattrs = tasklist.get(i);
				if (taskattrs == null) {
					ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
	        				+ "Cannot get ControlledObjectWithAttributes."
	        				+ " Invalid task ID. Continuing.",
	        				this.getClass().getName());
				}
				else {
					Map outattrlist = (Map) cu.callMethodByReflection(taskattrs,
						loader, "getCachedAttributes", noParams);
					if (outattrlist == null || outattrlist.size() <= 0) {
						ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
		        				+ "Cannot get Attributes. Invalid task ID."
		        				+ " Continuing.", this.getClass().getName());
					}
					else {
						String taskinstance = "";
						if (outattrlist.get("instance") != null) {
							Object instanceAttr = outattrlist.get("instance");
							taskinstance = (String) cu.callMethodByReflection(
								instanceAttr, loader, "getValue", noParams);
						}
						if (taskInstance.compareTo("probtrac") == 0
							|| taskInstance.compareTo(taskinstance) == 0) {
							// Got the appropriate task using the instance
							// attribute.
							task = taskattrs;
							// The association is removed only when a change request was matched
							// earlier. Otherwise the task match is only traced and the method
							// returns "".
							if (cr != null) {
								// The relationship constant is looked up by name on
								// relationshipTypeClass; if it is missing, the
								// NoSuchFieldException is converted to a CmsException below.
								Field f = relationshipTypeClass
									.getDeclaredField("ASSOCIATED_TASK");
								cu.callMethodByReflection(cr,
									loader,
									"unrelateTask",
									new Class[] {
										clientSessionContextClass,
										taskClass,
										relationshipTypeClass },
									new Object[] { getClientSessionContext(),
										task, f.get(relationshipTypeClass) });
								// Only this branch sets a non-empty result.
								out = "Deleted " + " associated_task "
									+ "relationship from Change Request '"
									+ crNumber + "'" + " to task '" + taskNumber
									+ "'";
								ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
									+ "Task and Change Request are unrelated.",
									this.getClass().getName());
							}
							else {
								ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				    				+ "Cannot get unrelated task and change request."
				    				+ " Null change request.", this.getClass().getName());
							}
							// Leaves after the first matching task whether or not the unrelate
							// happened, so later entries with the same instance are never
							// considered.
							break; // exit for loop
						}
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot get unrelated task and change request. "
				+ e.toString(), this.getClass().getName());
			throw e;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot get unrelated task and change request. "
				+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot get unrelated task and change request. "
				+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot get unrelated task and change request. "
				+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
				+ "Cannot get unrelated task and change request. "
				+ e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}
		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "
			+ "Returns-" + out, this.getClass().getName());
		return out;
	}

	/**
	 * True when the value is null or has no apostrophe, for example "42" gives true and "4'2"
	 * gives false. Callers use it to guard values that are spliced into a quoted query string.
	 */
	private static boolean isQueryLiteral(String value) {
		return value == null || value.indexOf('\'') < 0;
	}

	/**
	 * Fetches the task through taskUtils.getTask by number and instance and returns its resolver
	 * string. A null factory, task or resolver each raise a CmsException, so the method never
	 * returns null.
	 */
	@Override
    public String getTaskResolver(String taskNumber, String taskInstance) throws CmsException {
		
		ConnectionPlugin.traceMessage("getTaskResolver(): "
			+ "Task Number-" + taskNumber + ", Task Instance-" + taskInstance
			, this.getClass().getName());
		initializeController();
		String resolver = "";
		
		Object cmRootImpl = getCmRoot();

        try {

            // get a tasks factory for a particular session
			Object factory = cu.callMethodByReflection(cmRootImpl, loader
					, "taskUtils", noParams);
            if (factory == null) {
				ConnectionPlugin.traceMessage("getTaskResolver(): "
        				+ "Null class factory."
        				, this.getClass().getName());
				throw new CmsException("Can't get task resolver. Null Task factory.");
            }

            // null is passed for the attribute collection, so no attributes are asked for up
            // front; the resolver is read through its own getter below.
            Object object = cu.callMethodByReflection(factory, loader,
				"getTask", new Class[] { clientSessionContextClass, String.class
                , String.class, Collection.class }, new Object[] {
					getClientSessionContext(), taskNumber, taskInstance, null });
            if (object == null) {
				ConnectionPlugin.traceMessage("getTaskResolver(): "
        				+ "Null task object."
        				, this.getClass().getName());
				throw new CmsException("Can't get task resolver. Null Task object.");
            }
            Object task = object;
            
			resolver = (String) cu.callMethodByReflection(task, loader,
					"getResolver", new Class[] { clientSessionContextClass },
					new Object[] { getClientSessionContext() });
            if (resolver == null) {
				ConnectionPlugin.traceMessage("getTaskResolver(): "
        				+ "Null task resolver."
        				, this.getClass().getName());
				throw new CmsException("Can't get task resolver. Null task resolver.");
			}

        } catch (CmsException e) {
			ConnectionPlugin.traceMessage("getTaskResolver(): "
				+ e.toString(), this.getClass().getName());
            throw e;
        }

		ConnectionPlugin.traceMessage("getTaskResolver(): "
			+ "Returns-" + resolver, this.getClass().getName());
		return resolver;

    }

	/**
	 * Rewrites a task's description, subsystem, priority, resolver, estimated effort, synopsis,
	 * platform, release and estimated completion date, in that order. "Any" for platform or
	 * release, and a null estimateddate, delete the attribute instead of setting it.
	 */
	@Override
	public void updateTask(String taskNumber, String taskInstance,
			String synopsis, String resolver, String release, String priority,
			String subsystem, String platform, String estimatedeffort,
			Date estimateddate, String comments) throws CmsException {

		// Two trace branches exist only because estimateddate.toString() cannot be called on null.
		if (estimateddate != null) {
			ConnectionPlugin.traceMessage("updateTask(): "
					+ "Task Number-" + taskNumber + ", Task Instance-"
					+ taskInstance + ", Synopsis-" + synopsis
					+ ", Resolver-" + resolver
					+ ", Release-" + release
					+ ", Priority-" + priority
					+ ", Subsystem-" + subsystem
					+ ", Platform-" + platform
					+ ", Estimated Effort-" + estimatedeffort
					+ ", Date-" + estimateddate.toString()
					+ ", Comments-" + comments, this
					.getClass().getName());
		}
		else {
			ConnectionPlugin.traceMessage("updateTask(): "
				+ "Task Number-" + taskNumber + ", Task Instance-"
				+ taskInstance + ", Synopsis-" + synopsis
				+ ", Resolver-" + resolver
				+ ", Release-" + release
				+ ", Priority-" + priority
				+ ", Subsystem-" + subsystem
				+ ", Platform-" + platform
				+ ", Estimated Effort-" + estimatedeffort
				+ ", Date-"
				+ ", Comments-" + comments, this
				.getClass().getName());
		}
		initializeController();
		
		try {

			// The task is found the same way as in getTaskResolver, and a null factory or task
			// stops the update before any field is written.
			Object cmRootImpl = getCmRoot();

			// get a tasks factory for a particular session
			Object factory = cu.callMethodByReflection(cmRootImpl, loader,
					"taskUtils", noParams);
			if (factory == null) {
				ConnectionPlugin.traceMessage("updateTask(): "
						+ "Cannot update task. Null task util",
						this.getClass().getName());
				throw new CmsException("Cannot update task. Null task util");
			}

			Object object = cu
					.callMethodByReflection(factory, loader, "getTask",
							new Class[] { clientSessionContextClass,
									String.class, String.class,
									Collection.class },
							new Object[] { getClientSessionContext(),
									taskNumber, taskInstance, null });
			if (object == null) {
				ConnectionPlugin.traceMessage("updateTask(): "
						+ "Cannot update task. Null task object",
						this.getClass().getName());
				throw new CmsException("Cannot update task. Null task object");
			}
			Object task = object;

			// The comments argument is written as the task's description.
			cu.callMethodByReflection(task, loader, "setDescription",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), comments });
			cu.callMethodByReflection(task, loader, "setSubsystem",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), subsystem });
			cu.callMethodByReflection(task, loader, "setPriority",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), priority });

			// The stored resolver is trimmed before comparison, so stored "dev1 " and new "dev1"
			// count as equal and no write happens.
			String curresolver = (String) cu.callMethodByReflection(task,
					loader, "getResolver",
					new Class[] { clientSessionContextClass },
					new Object[] { getClientSessionContext() });
			curresolver = curresolver.trim();
			if (resolver.compareTo(curresolver) != 0) {
				// The resolver is written as a generic string attribute built by the static
				// buildAttribute helper instead of a dedicated setter.
				Object resolverAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "resolver",
						"string", resolver);
				// setAttribute is looked up using the built attribute's superclass as the
				// parameter type, so the reflective lookup finds a method declared with the parent
				// type.
				cu.callMethodByReflection(task, loader, "setAttribute",
						new Class[] { clientSessionContextClass,
								resolverAttr.getClass().getSuperclass() },
						new Object[] { getClientSessionContext(),
								resolverAttr });
			}

			cu.callMethodByReflection(task, loader, "setEstimatedTime",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), estimatedeffort });

			cu.callMethodByReflection(task, loader, "setSynopsis", new Class[] {
					clientSessionContextClass, String.class }, new Object[] {
					getClientSessionContext(), synopsis });

			// "Any" acts as a clear marker: the platform attribute is deleted rather than set to
			// the literal "Any".
			if (platform.compareTo("Any") != 0) {
				Object platformAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
						loader, "buildAttribute", "platform", "string",
						platform);
				cu.callMethodByReflection(task, loader, "setAttribute",
						new Class[] { clientSessionContextClass,
								platformAttr.getClass().getSuperclass() },
						new Object[] { getClientSessionContext(),
								platformAttr });
			}
			else {
				cu.callMethodByReflection(task, loader, "deleteAttribute",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), "platform" });
			}

			// Same rule as platform: "Any" deletes the release attribute, any other value is
			// written as a string attribute.
			if (release.compareTo("Any") != 0) {
				Object releaseAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
						loader, "buildAttribute", "release", "string", release);
				cu.callMethodByReflection(task, loader, "setAttribute",
						new Class[] { clientSessionContextClass,
								releaseAttr.getClass().getSuperclass() },
						new Object[] { getClientSessionContext(),
								releaseAttr });
			}
			else {
				cu.callMethodByReflection(task, loader, "deleteAttribute",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(), "release" });
			}

			// A null date removes est_completion_date; otherwise the date is written through its
			// own setter.
			if (estimateddate != null) {
				cu.callMethodByReflection(task, loader, "setEstimatedDate",
						new Class[] { clientSessionContextClass, Date.class },
						new Object[] { getClientSessionContext(), estimateddate });
			}
			else {
				cu.callMethodByReflection(task, loader, "deleteAttribute",
					new Class[] { clientSessionContextClass, String.class },
					new Object[] { getClientSessionContext(),
						"est_completion_date" });
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("updateTask(): "
					+ "Cannot update task." + e.toString(), this.getClass()
					.getName());
			throw e;
		}

		// The trace shows an empty result because the method returns nothing.
		ConnectionPlugin
				.traceMessage("updateTask(): " + "Returns-", this.getClass()
						.getName());

	}

	/**
	 * Finds the project named by fourPartName. If its work area is already maintained, conflicts
	 * are found, including missing and uncontrolled files recursively, and each is resolved by
	 * updating the work area from the database. Otherwise work-area maintenance is turned on and
	 * saved.
	 */
	@Override
	public void createWA(String fourPartName) throws CmsException {
		ConnectionPlugin.traceMessage("createWA(): " + "Four Part Name-"
				+ fourPartName, this.getClass().getName());
		initializeController();
		// The four parts are split out by inherited helpers before any repository call.
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);

		// These attribute names are passed to identify so the returned object carries its name,
		// version, type and instance.
		String[] queryAttrs = new String[] { "name", "version", "type",
				"instance" };
		Object fac = null;
		Object objWithAttrs = null;
		Object cmRootImpl = getCmRoot();
		try {
			fac = cu
					.callMethodByReflection(cmRootImpl, loader,
							"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): "
										+ "Cannot get ControlledObjectUtils object. "
										+ "Null ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name."
								+ " Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}

		try {
			// identify takes the parts in the order name, type, version, instance, which differs
			// from the order they were extracted above.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { clientSessionContextClass, String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] {
							getClientSessionContext(), name, type, version,
							instance, Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage("createWA(): "
								+ "Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name."
								+ " Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}

		Object theProject = objWithAttrs;

		Object props = null;
		try {
			props = cu
					.callMethodByReflection(theProject, loader,
							"getWorkAreaProperties",
							new Class[] { clientSessionContextClass },
							new Object[] { getClientSessionContext() });
			if (props == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): "
										+ "Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name."
								+ " Cannot get WorkAreaProperties object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}

		// The unboxed flag decides the branch; a null from getMaintainWorkArea would fail here,
		// outside any catch.
		boolean maintainWA = ((Boolean) cu.callMethodByReflection(props, loader,
			"getMaintainWorkArea", noParams)).booleanValue();

		if (maintainWA) {
			Object waConfCmd = null;
			// The conflicts command is built for this session and then configured before execute
			// is called.
			try {
				waConfCmd = cu.callMethodByReflection(theProject, loader,
						"getProjectGetWorkAreaConflictsCmd",
						getClientSessionContext());
				if (waConfCmd == null) {
					ConnectionPlugin
							.traceMessage(
									"createWA(): "
											+ "Cannot create work area from four part name."
											+ " Nulll Project.GetWorkAreaConflictsCmd object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name."
									+ " Cannot get Project.GetWorkAreaConflictsCmd object."
									+ "Nulll Project.GetWorkAreaConflictsCmd object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): "
						+ e.toString(), this.getClass().getName());
				throw e;
			}
			
	        // These three setters run outside a try block, so their failures propagate without the
	        // createWA trace.
	        cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles",
	        	new Class[] { boolean.class }, new Object[] { true });
	        cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles",
	        	new Class[] { boolean.class }, new Object[] { true });
	        cu.callMethodByReflection(waConfCmd, loader, "setRecurse",
		        new Class[] { boolean.class }, new Object[] { true });
			
			Object waConfList = null;
			try {
				waConfList = cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);
				if (waConfList == null) {
					ConnectionPlugin
							.traceMessage(
									"createWA(): "
											+ "Cannot create work area from four part name."
											+ " Nulll WorkAreaConflictList object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name."
									+ " Cannot get WorkAreaConflictList object."
									+ "Nulll WorkAreaConflictList object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): "
					+ e.toString(), this.getClass().getName());
				throw e;
			}

			// The execute result is treated as a list of conflicts; an empty list means nothing to
			// resolve.
			List conflictList = (List) waConfList;
			try {
				if (!conflictList.isEmpty()) {
					for (int i = 0; i < conflictList.size(); i++) {
						Object waConf = conflictList.get(i);
						// The resolution strategy is looked up by name on each pass; a missing
						// constant becomes a CmsException.
						Field f = workAreaConflictResolutionStrategyClass
							.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
						Object waConfResolveCmd = cu
								.callMethodByReflection(
										waConf, loader,
										"getWorkAreaConflictResolveCmd",
										new Class[] {
												clientSessionContextClass,
												workAreaConflictResolutionStrategyClass },
										new Object[] {
												getClientSessionContext(),
												f
														.get(workAreaConflictResolutionStrategyClass) });
						// Each conflict is resolved right away, in list order, before the next
						// conflict's command is built.
						cu.callMethodByReflection(waConfResolveCmd, loader,
								"execute", noParams);
					}
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): "
						+ e.toString(), this.getClass().getName());
				throw e;
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createWA(): "
						+ e.toString(), this.getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (NoSuchFieldException e) {
				ConnectionPlugin.traceMessage("createWA(): "
					+ e.toString(), this.getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
		}
		else {
			// Maintenance is turned on in the properties object first; the change only takes
			// effect when the command below is executed.
			cu.callMethodByReflection(props, loader, "setMaintainWorkArea",
				Boolean.valueOf(true));
			try {
				// No conflict check happens in this branch, because the work area was not
				// maintained before.
				Object cmd = cu.callMethodByReflection(theProject, loader,
						"getProjectSetWorkAreaPropertiesCmd", getClientSessionContext(), props);
				cu.callMethodByReflection(cmd, loader, "execute", noParams);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): "
					+ e.toString(), this.getClass().getName());
				throw e;
			}
		}
		
		// Reached only after the chosen branch finished without an exception.
		ConnectionPlugin
				.traceMessage("createWA(): " + "Returns-", this.getClass()
						.getName());
	}

}
