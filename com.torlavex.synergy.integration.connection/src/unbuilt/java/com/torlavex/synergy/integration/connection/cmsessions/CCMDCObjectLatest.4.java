/*
 * Drives a change-management object API entirely through reflection, so none of its classes are
 * needed at compile time. Each operation gets a utility or command object, sets properties on it
 * through cu.callMethodByReflection with the shared class loader, and then calls execute, which is
 * the step that applies the change. The protected Class fields supply declared parameter types for
 * these reflective lookups. They are not assigned here, so they must be set before the methods
 * that use them run. Most operations first call initializeController or initializeControllerBPE,
 * and getClientSessionContext supplies the session object passed first to most API calls. Failures
 * are traced and then surface as CmsException, and reflection errors from reading static constants
 * are wrapped in one.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Empty attribute list, passed when only the object handle is needed, as in deleteTask and
	 * disassociateTask.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * Attribute names requested when resolving a four-part name through identify. Arrays.asList
	 * makes this a fixed-size list, so callers cannot add to it.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList("name", "version", "cvtype", "subsystem");

	/**
	 * Passed to every reflective call so the API classes are resolved through this loader.
	 */
	protected final ClassLoader loader;
	protected final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls to methods that take no parameters.
	 */
	protected final Object[] noParams = new Object[0];

	/**
	 * Used as declared parameter types when reflective calls look up API methods, for example the
	 * task parameter of relateTask.
	 */
	protected Class<?> taskClass;
	protected Class<?> workAreaConflictResolutionStrategyClass;
	protected Class<?> taskQueryClass;	
	protected Class<?> relationshipTypeClass;
	protected Class<?> versionedObjectClass;
	protected Class<?> clientSessionContextClass;

	@Override
	@Deprecated
	public String createProject(String projectName, String projectVersion, String purpose, String release, String platform,
			String comments) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("createProject(): Project Name-" + projectName + ", Version-" + projectVersion + ", Purpose-" + purpose
				+ ", Release-" + release + ", Platform-" + platform + ", Comments-" + comments, getClass().getName());
			
		// Only the name attribute is requested, so the delegated overload need fetch nothing else;
		// if its map has no name entry, this returns null.
		initializeControllerBPE();
		Collection<String> attributes = Arrays.asList("name");
		Map<String, String> projectAttrs = createProject(projectName, projectVersion, purpose, release, platform, comments, attributes);
		return projectAttrs.get("name");
	}

	@Override
	public void createPurpose(String purposeName, String memberStatus, String status) throws CmsException {
		initializeController();
		// Created through the purpose utilities with the session as the first argument; nothing
		// else is configured.
		cu.callMethodByReflection(getPurposeUtils(), loader,
				"createPurpose",
				new Class[]{clientSessionContextClass, String.class, String.class, String.class},
				new Object[]{getClientSessionContext(),	purposeName, memberStatus, status});
	}

	@Override
	public void createProcessRule(String name, String description,
			String purposeName) throws CmsException {
		initializeController();
		// The command is only built here, bound to the rule name and purpose. The description and
		// baseline mode must be set before execute at the end, which creates the rule.
		Object createCommand = cu.callMethodByReflection(
				getProcessRuleUtils(),
				loader,
				"getGenericProcessRuleCreateCmd",
				new Class[]{clientSessionContextClass, String.class, String.class},
				new Object[]{getClientSessionContext(), name, purposeName});
		cu.callMethodByReflection(createCommand, loader, "setDescription", description);
		// The enum constant is obtained by name through the nested enum's static valueOf, because
		// the enum type is only reachable through the loader.
		Object definedOnProjectGrouping = cu.callStaticMethodByReflection(
				"com.torlavex.cm.objectapi.update.ProcessRule$BaselineSearchMode",
				loader,
				"valueOf",
				"DefinedOnProjectGrouping");
		cu.callMethodByReflection(createCommand, loader, "setBaselineSearchMode", definedOnProjectGrouping);
		
		cu.callMethodByReflection(createCommand, loader, "execute");
	}

	@Override
	public Map<String, String> createFolder(String description, final String taskQueryString, Collection<String> attributeNames) throws CmsException {
		Object folderCreateCmd = cu.callMethodByReflection(getFolderUtils(), loader,
				"getFolderCreateCmd",
				new Class[]{clientSessionContextClass, String.class}, 
				new Object[]{getClientSessionContext(), description});
		
		// Only a non-null query string makes the folder query-based. A task query object is
		// created, given the string and attached, and the queryBased flag is set; with null, a
		// plain folder is created.
		if (taskQueryString != null) {
			Object taskQuery = cu.callMethodByReflection(getQueryUtils(), loader, "getTaskQuery");
			cu.callMethodByReflection(taskQuery, loader, "setQueryString", taskQueryString);
			cu.callMethodByReflection(folderCreateCmd, loader, "setTaskQuery", new Class[] {taskQueryClass}, new Object[]{taskQuery});
			cu.callMethodByReflection(folderCreateCmd, loader, "setQueryBased", new Class[] {boolean.class}, new Object[]{true});
		}
		// These return attributes decide what execute loads on the new folder, and therefore which
		// keys the map from attributeMapFromControlledObject contains.
		cu.callMethodByReflection(folderCreateCmd, loader, "setReturnAttributes", new Class[]{Collection.class}, new Object[]{attributeNames});

		Object newFolder = cu.callMethodByReflection(folderCreateCmd, loader, "execute");

		return attributeMapFromControlledObject(newFolder);
	}

	@Override
	public String createTask(String synopsis, String resolver, String release, String priority, String subsystem,
			String platform, String estimatedeffort, String estimateddate, String comments, Collection<String> crlist)
					throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("createTask(): Synopsis-" + synopsis + ", Resolver-" + resolver + ", Release-" + release + 
				", Priority-" + priority + ", Subsystem-" + subsystem + ", Platform-" + platform + ", Estimated Effort-" + estimatedeffort +
				", Estimated Date-" + estimateddate + ", Comments-" + comments + ", Change Requests-"
				+ " , Problem Synopsis-", getClass().getName());
		initializeControllerBPE();

		Object task;
		String tasknumber;
		
		try {
			// The synopsis is fixed when the command is obtained. The other fields are set on the
			// command before execute.
			Object theCmd = cu.callMethodByReflection(getTaskUtils(), loader,
					"getTaskCreateCmd", 
					new Class[]{clientSessionContextClass, String.class}, 
					new Object[]{getClientSessionContext(), synopsis});
			if (theCmd == null) {
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task command.", getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task command.");
			}
			cu.callMethodByReflection(theCmd, loader, "setResolver",  new Class[]{String.class}, new Object[]{resolver});
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[]{String.class}, new Object[]{release});
			// The value "Any" means no explicit choice, so the setter is skipped and the API's own
			// default stays; the same rule applies to platform and subsystem.
			if (priority.compareTo("Any") != 0) {
				cu.callMethodByReflection(theCmd, loader, "setPriority", new Class[]{String.class}, new Object[]{priority});
			}

			if (platform != null && platform.compareTo("Any") != 0) {
				cu.callMethodByReflection(theCmd, loader, "setPlatform", new Class[]{String.class}, new Object[]{platform});
			}

			cu.callMethodByReflection(theCmd, loader, "setDescription", new Class[]{String.class}, new Object[]{comments});
			if (subsystem.compareTo("Any") != 0) {
				cu.callMethodByReflection(theCmd, loader, "setSubsystem", new Class[]{String.class}, new Object[]{subsystem});
			}

			// Execute returns the created task. The estimated date and time below are set on that
			// task object, not on the command.
			task = cu.callMethodByReflection(theCmd, loader, "execute", noParams);

			if (task == null) {
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory." + synopsis, getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			// A SimpleDateFormat with no pattern uses the default pattern of the default locale. A
			// date string in another format throws ParseException, which is only traced, and the
			// task is kept.
			SimpleDateFormat dfmt = new SimpleDateFormat();

			try {
				Date dt = dfmt.parse(estimateddate);
				if (dt != null) {
					cu.callMethodByReflection(task, loader, "setEstimatedDate", new Class[]{clientSessionContextClass, Date.class},
							new Object[]{getClientSessionContext(), dt});
				}
			} catch (ParseException ex) {
				ConnectionPlugin.traceMessage("createTask(): Cannot set estimated date-" + ex, getClass().getName());
			}

			cu.callMethodByReflection(task, loader, "setEstimatedTime", new Class[]{clientSessionContextClass, String.class},
					new Object[]{getClientSessionContext(), estimatedeffort});

			// The task's display name is what this method returns as the task number.
			tasknumber = (String) cu.callMethodByReflection(task, loader, "getDisplayName", 
					new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createTask(): Cannot create Task. " + e, getClass().getName());
			throw e;
		}

		String dcmdelim = getDcmDelimiter();

		// Each entry may carry a database prefix before the delimiter. With a delimiter "#",
		// "db1#123" becomes "123".
		for (Iterator<String> iter = crlist.iterator(); iter.hasNext();) {
			String incrtext = iter.next();

			// strip the database prefix in front of the delimiter
			int ind = incrtext.indexOf(dcmdelim);
			if (ind >= 0) {
				String incrdatabase = incrtext.substring(0, ind);
				if(!dcmdelim.isEmpty())
				incrtext = incrtext.substring(ind + 1);
			}

			// The number is placed inside a single-quoted query string, so an entry containing a
			// quote is skipped rather than queried.
			if (incrtext.indexOf('\'') >= 0) {
				ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for " + incrtext + ". Continuing.", getClass().getName());
				continue;
			}

			try {
				// For "123" this builds problem_number='123'.
				String queryString = "problem_number='" + incrtext + "'";

				List<String> attrlist = Arrays.asList("displayname", "created_in", "problem_number", "problem_synopsis");
				
				// The change-request utilities come from the root object, and the query returns
				// objects preloaded with the listed attributes.
				Object crRoot = getCrRoot();
				Object crUtils = cu.callMethodByReflection(crRoot, loader, "changeRequestUtils", noParams);
				
				Collection<?> colist = (Collection<?>) cu.callMethodByReflection(crUtils, loader, "queryObjects",
						new Class[]{clientSessionContextClass, String.class, Collection.class},
						new Object[]{getClientSessionContext(), queryString, attrlist});

				// A change request that cannot be found is skipped, and the task is still returned
				// without that association.
				if (colist == null || colist.isEmpty()) {
					ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for " + incrtext + ". Continuing.", getClass().getName());
					continue;
				}

				for (Iterator<?> iter1 = colist.iterator(); iter1.hasNext();) {
					Object crattrs = iter1.next();

					if (crattrs == null) {
						ConnectionPlugin.traceMessage("createTask(): Unable to get change requests for " + incrtext + ". Continuing.", getClass().getName());
						continue;
					}

					// An object whose cached attributes are missing or empty is skipped and not
					// related.
					Map<String, ?> outattrlist = getCachedAttributes(crattrs);

					if (outattrlist == null || outattrlist.isEmpty()) {
						ConnectionPlugin.traceMessage("createTask(): Unable to get change request attributes for " + incrtext + ". Continuing.", getClass().getName());
						continue;
					}

					Object cr = crattrs;
					// ASSOCIATED_TASK is a static field of the relationship type, read
					// reflectively. For a static field Field.get ignores its object argument.
					Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");

					cu.callMethodByReflection(cr, loader, "relateTask",
							new Class[]{clientSessionContextClass, taskClass, relationshipTypeClass},
							new Object[]{getClientSessionContext(), task, f.get(relationshipTypeClass)}); 
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. " + incrtext, getClass().getName());
				throw e;
			} catch (SecurityException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (NoSuchFieldException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
		}

		ConnectionPlugin.traceMessage("createTask(): Task created. Returns-" + tasknumber, getClass().getName());
		return tasknumber;
	}

	@Override
	public void createWA(String fourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("createWA(): Four Part Name-" + fourPartName, getClass().getName());

		initializeControllerBPE();

		Object theProject;
		try {
			// The four-part name is resolved with the standard four attributes; null is treated as
			// failure.
			theProject = identify(fourPartName, FOUR_PART_ATTR_NAMES);
			if (theProject == null) {
				ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Cannot get ControlledObjectUtils object.", getClass().getName());
				throw new CmsException("Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
			throw e;
		}

		Object props; 
		
		try {
			props = cu.callMethodByReflection(theProject, loader, "getWorkAreaProperties",
					new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
			if (props == null) {
				ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Cannot get WorkAreaProperties object.", getClass().getName());
				throw new CmsException("Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
			throw e;
		}

		// The flag chooses the path: an area that is already maintained is brought back in line
		// with the database, otherwise maintenance is turned on.
		boolean maintainWA = (Boolean) cu.callMethodByReflection(props, loader, "getMaintainWorkArea", noParams);
		if (maintainWA) {
			Object waConfCmd;
			try {
				waConfCmd = cu.callMethodByReflection(theProject, loader, "getProjectGetWorkAreaConflictsCmd",
						new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
				if (waConfCmd == null) {
					ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object", getClass().getName());
					throw new CmsException("Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
				throw e;
			}

			// The conflict scan checks missing and uncontrolled files and recurses into
			// subdirectories.
			cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});

			cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});

			cu.callMethodByReflection(waConfCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{true});

			Object waConfList;
			try {
				waConfList = cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);
				if (waConfList == null) {
					ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Cannot get WorkAreaConflictList object.", getClass().getName());
					throw new CmsException("Cannot create work area from four part name. Cannot get WorkAreaConflictList object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
				throw e;
			}


			// The command's result is treated as a collection of conflict objects, each handled
			// below.
			Collection<?> conflictList = Cast.uncheckedCast(waConfList);
			try {
				// resolve every conflict by updating the work area from the database
				for (Object waConf : conflictList) {
					// The resolution strategy constant is read reflectively as a static field, the
					// same way as ASSOCIATED_TASK in createTask.
					Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
					Object waConfResolveCmd = cu.callMethodByReflection(waConf, loader, "getWorkAreaConflictResolveCmd",
							new Class[]{clientSessionContextClass, workAreaConflictResolutionStrategyClass},
							new Object[]{getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass)});

					cu.callMethodByReflection(waConfResolveCmd, loader, "execute", noParams);
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
				throw e;
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (NoSuchFieldException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
		} else {
			// This changes only the local properties object. It takes effect when the
			// SetWorkAreaPropertiesCmd built from it runs its execute.
			cu.callMethodByReflection(props, loader, "setMaintainWorkArea", true);
			try {
				final Object cmd = cu.callMethodByReflection(theProject, loader, "getProjectSetWorkAreaPropertiesCmd",
						new Class[]{clientSessionContextClass, props.getClass()}, new Object[]{getClientSessionContext(), props});
				cu.callMethodByReflection(cmd, loader, "execute", noParams);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e, getClass().getName());
				throw e;
			}
		}

		ConnectionPlugin.traceMessage("createWA(): Returns-", getClass().getName());
	}
	
	@Override
	public String deleteObjectAttribute(String attr, String fourPartName, boolean applyToSubprojects) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-" + attr + ", Four Part Name-" + fourPartName, getClass().getName());
		initializeControllerBPE();

		// The same message is returned whether or not the attribute existed.
		String out = "Attribute " + attr + " deleted.";

		try {
			final Object controlledObject = identify(fourPartName, FOUR_PART_ATTR_NAMES);

			if (controlledObject == null) {
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot delete attribute value. Null ControlledObject object", getClass().getName());
				throw new CmsException("Cannot delete attribute value. Null ControlledObject object");
			}

			Boolean attrExists;
			// The hasAttribute check keeps deleteAttribute from being called on the main object
			// for an attribute it does not have.
			attrExists = (Boolean) cu.callMethodByReflection(controlledObject, loader, "hasAttribute",
				new Class[]{clientSessionContextClass, String.class}, new Object[]{getClientSessionContext(), attr});

			if (attrExists) {
				cu.callMethodByReflection(controlledObject, loader, "deleteAttribute", new Class[] {clientSessionContextClass, String.class},
						new Object[]{getClientSessionContext(), attr});
			}

			if (applyToSubprojects) {
				// Subprojects are fetched with only their name attribute loaded, and
				// deleteAttribute is called on each without a hasAttribute check.
				final Collection<?> subprojects = getSubprojects(controlledObject, true, Collections.singleton("name"));

				for (Object subproject : subprojects){
					cu.callMethodByReflection(subproject, loader, "deleteAttribute", new Class[] {clientSessionContextClass, String.class},
							new Object[]{getClientSessionContext(), attr});
				}
			}

		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): " + ex.getMessage(), getClass().getName());
			throw ex;
		}

		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Returns- " + out, getClass().getName());
		return out;
	}
	
	@Override
	public void deleteTask(final String taskNumber) throws CmsException, BlankPasswordException {
		initializeControllerBPE();

		// A null or empty task number makes this a no-op, with no exception.
		if (taskNumber != null && !taskNumber.isEmpty()) {
			Object current;
			try {
				// No attributes are requested because only the task handle is needed for delete.
				current = getTask(taskNumber, NO_ATTRIBUTES);

				cu.callMethodByReflection(current, loader, "delete", new Class[]{clientSessionContextClass},
						new Object[]{getClientSessionContext()});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("deleteTask(): " + e, getClass().getName());
				throw e;
			}
		}
	}
	
	@Override
	public void disassociateTask(String taskNum, String fourpartname) throws BlankPasswordException, CmsException
	{
		ConnectionPlugin.traceMessage("disAssociateTask(): Task Number-" + taskNum + ", Object Four Part Name-" + fourpartname, getClass().getName());
		
		initializeControllerBPE();

		Object vObj;
		try {
			// The object is resolved before the task, so a bad four-part name fails before any
			// task lookup is done.
			vObj = getControlledObjectFromFourPartName(fourpartname);
			if (vObj == null) {
				ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object " + fourpartname + " from task " + taskNum + ". Null VersionedObject object", getClass().getName());
				throw new CmsException("Cannot disassociate object " + fourpartname + " from task " + taskNum + ". Null VersionedObject object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("associateTaskToObject():" + e, getClass().getName());
			throw e;
		}
		
		Object myTask;
		try {
			myTask = getTask(taskNum, NO_ATTRIBUTES);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		
		try {
			// The versioned object class is the declared parameter type that picks the
			// disassociateObject overload.
			cu.callMethodByReflection(myTask, loader, "disassociateObject",
					new Class[]{clientSessionContextClass, versionedObjectClass},
					new Object[]{getClientSessionContext(), vObj});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-disassociated object " + fourpartname + " from task " + taskNum, getClass().getName());
	}

}
