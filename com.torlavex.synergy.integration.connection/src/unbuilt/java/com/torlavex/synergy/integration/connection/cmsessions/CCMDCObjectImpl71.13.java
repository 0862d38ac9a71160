/*
 * Runs session operations against a configuration-management server by calling its client API
 * through reflection. Each call goes through `cu.callMethodByReflection` with the shared `loader`,
 * and most calls pass `getClientSessionContext()` as their first argument. Every method except
 * `showWA` calls `initializeController()` before doing any work. A null result from a step is
 * turned into a `CmsException`. Most failures are traced with `ConnectionPlugin.traceMessage` and
 * then rethrown.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Overrides operations of `CCMDCObjectLatest` and relies on inherited state such as `cu`,
 * `loader`, `controller` and the API `Class` objects used as reflective parameter types.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Turns a four-part name into the parent directory of its work area. It splits the name into
	 * name, version, type and instance, and passes these to `controlledObjectUtils().identify`. It
	 * then treats the identified object as a project and asks its root directory for the work-area
	 * path. The last path element is cut off before the path is returned.
	 */
	@Override
	public String showWA( String fpname ) throws CmsException {
		ConnectionPlugin.traceMessage("showWA(): Fp Name-" + fpname, getClass()
				.getName());

		String fp_name = getName(fpname); // object name
		String fp_version = getVersion(fpname); // version
		String fp_type = getCVType(fpname); // object type
		String fp_dbid = getInstance(fpname);

		// These attribute names are requested on the identified object, so it carries its four
		// parts when it is later passed as the project.
		String[] args = { "name", "version", "type", "instance" };
		Object cou = null;
		Object cowa = null;
		Object pobj = null;
		String wps = "";
		Object collr = null;
		Object cdobr = null;

		try {
			// invoke method in CmRoot object API
			cou = cu.callMethodByReflection(getCmRoot(), loader,
					"controlledObjectUtils", noParams);
			if (cou == null) {
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.", getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectUtils object.");
			}

			// invoke controlledObjectUtils.identify(context, name, type, version, instance, attribute names)
			cowa = cu.callMethodByReflection(cou, loader, "identify",
					new Class[] { clientSessionContextClass, String.class,
							String.class, String.class, String.class,
							Collection.class },
					new Object[] { getClientSessionContext(), fp_name, fp_type,
							fp_version, fp_dbid, Arrays.asList(args) });
			// A null at any step stops the chain with a `CmsException`, because the next
			// reflective call would otherwise have no target.
			if (cowa == null) {
				ConnectionPlugin.traceMessage(
						"showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", getClass()
								.getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			// The identified object is used both as the receiver of `getRootDirectory` and as the
			// `projectClass` argument of `getWorkAreaPath`.
			pobj = cowa;
			// call project.getRootDirectory() 
			collr = cu.callMethodByReflection(pobj, loader,
					"getRootDirectory", new Class[] { clientSessionContextClass,
							Collection.class }, new Object[] { getClientSessionContext(), null });

			// This null check reuses the message text of the identify step, so the trace alone
			// does not show which of the two calls returned null.
			if (collr == null) {
				ConnectionPlugin.traceMessage(
						"showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", getClass()
								.getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			} else {
				cdobr = collr;
			}
			// call directory.getWorkAreaPath() 
			wps = (String) cu.callMethodByReflection(cdobr, loader,
					"getWorkAreaPath",
					new Class[] { clientSessionContextClass, projectClass },
					new Object[] { getClientSessionContext(), pobj });

			// The path must contain at least one separator, because `lastIndexOf` returns -1
			// otherwise. `substring(0, -1)` would then throw `StringIndexOutOfBoundsException`
			// instead of this `CmsException`.
			if (wps == null || wps.lastIndexOf(System.getProperty("file.separator")) < 0) {
				throw new CmsException(
						"Cannot perform the operation. Null or invalid work area path.");
			}
			// drop the last path element
			wps = wps.substring(0, wps.lastIndexOf(System.getProperty("file.separator")));
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("showWA(): Returns-" + wps, getClass().getName());
		return wps;
	}

	/**
	 * Looks up the task by number with an empty column set, because only the task handle is
	 * needed. It then fetches the objects associated with the task, carrying the caller's
	 * attribute names. `attributeMapFromControlledObjects` converts them into one name-to-value
	 * map per object.
	 */
	@Override
	public Collection<Map<String, String>> getObjectsAssociatedWithTask(String tsknumber, Collection<String> attributes) throws CmsException {
		ConnectionPlugin.traceMessage(String.format("getObjectsAssociatedWithTask(): task #-\"%1$s\", Attributes-%2$s", tsknumber, attributes), getClass().getName());
		initializeController();
		// call TaskUtils.getTask(context, task number, column names)
		Object tu = getTaskUtils();
		Object task = cu.callMethodByReflection(tu, loader,
				"getTask", new Class[] { clientSessionContextClass, String.class, Collection.class },
				new Object[] { getClientSessionContext(), tsknumber, Collections.emptySet() });
		
		// call Task.getAssociatedObjects(context, column names)
		// list of Object's
		Collection<?> associatedObjects = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(task, loader, 
				"getAssociatedObjects", new Class[] { clientSessionContextClass, Collection.class }, 
				new Object[] { getClientSessionContext(), attributes }));
		return attributeMapFromControlledObjects(associatedObjects);
	}	

	/**
	 * Builds a four-part name from the task's own name, version, type and instance attributes. It
	 * then runs the query `is_associated_cv_of('<that name>')` through `queryFormatted`, using the
	 * caller's format. Each formatted result row is returned as one array element.
	 */
	@Override
	@Deprecated
	public String[] showTaskRelatedObjects( String tsknum, String fmt ) throws CmsException {
		ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Tak num-" + tsknum + ", Format-" + fmt, getClass().getName());
		initializeController();
		// `id` exists only for the null check. The task number itself is what is passed to
		// `getTask`.
		Object id = tsknum;
		if (id == null || fmt == null) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters", getClass().getName());
			throw new CmsException(
					"Invalid parameteres passed. Null parameters");
		}
		String[] colnames = { "name", "version", "type", "instance" };
		Object task_utils = null;
		Object task = null;
		try {
			task_utils = cu.callMethodByReflection(getCmRoot(), loader,
					"taskUtils", noParams);
			if (task_utils == null) {
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object", getClass().getName());
				throw new CmsException(
						"Cannot get objects associated with task. Null TaskUtils object");
			}
			// call taskUtils.getTask(context, task number, column names)
			task = cu.callMethodByReflection(task_utils, loader,
					"getTask", new Class[] { clientSessionContextClass, String.class, Collection.class }, 
					new Object[] { getClientSessionContext(), tsknum, null });
			if (task == null) {
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object", getClass().getName());
				throw new CmsException(
						"Cannot get objects associated with task. Null Task object" );
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		Map<?, ?> taskattrs = null;
		try {
			// invoke task.getAttributes(context, column names)
			taskattrs = (Map<?, ?>) cu
					.callMethodByReflection(task, loader,
							"getAttributes", new Class[] { clientSessionContextClass, Collection.class }, new Object[] {
							    getClientSessionContext(), Arrays.asList(colnames) });
			if (taskattrs == null) {
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects", getClass().getName());
				throw new CmsException(
						"Cannot get objects associated with task. Null Attribute objects");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), getClass().getName());		
			throw e;
		}
		String ofname = "";
		String ov = "";
		String otype = "";
		String oinst = "";
		// A missing attribute leaves its part as an empty string. A present one is read through
		// its `getValue` method and cast to `String`. For instance, a missing version still yields
		// a name shaped like `name<delim>:type:inst`.
		if (taskattrs.get("name") != null) {
			ofname = (String) cu.callMethodByReflection(taskattrs
					.get("name"), loader, "getValue",
					noParams);
		}

		if (taskattrs.get("version") != null) {
			ov = (String) cu.callMethodByReflection(taskattrs
					.get("version"), loader, "getValue",
					noParams);
		}
		if (taskattrs.get("type") != null) {
			otype = (String) cu.callMethodByReflection(taskattrs
					.get("type"), loader, "getValue",
					noParams);
		}

		if (taskattrs.get("instance") != null) {
			oinst = (String) cu.callMethodByReflection(taskattrs
					.get("instance"), loader, "getValue",
					noParams);
		}

		String fp_name = "";
		try {
			// If `getVersionDelim()` returns "~" and the parts are "a", "2", "t" and "i", the
			// result is "a~2:t:i". The query then becomes `is_associated_cv_of('a~2:t:i')`.
			fp_name = ofname + getVersionDelim() + ov + ":" + otype + ":"
					+ oinst;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", getClass().getName() );
			throw e;
		}

		String qs = "is_associated_cv_of(\'" + fp_name + "\')";
		Object cou = null;
		try {
			cou = cu.callMethodByReflection(getCmRoot(), loader,
					"controlledObjectUtils", noParams);
			if (cou == null) {
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object", getClass().getName());
				throw new CmsException(
						"Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		List<?> rels = null;
		try {
			rels = (List<?>) cu.callMethodByReflection(cou, loader,
					"queryFormatted",
					new Class[] { clientSessionContextClass, String.class, String.class },
					new Object[] { getClientSessionContext(), qs, fmt });
			// A null query result makes the method return null rather than an empty array, so
			// callers must handle both.
			if (rels == null)
				return null;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), getClass().getName());		
			throw e;
		}
		// Each element is cast to `String`, so a row of any other type would throw
		// `ClassCastException` here.
		String[] retval = new String[rels.size()];
		for ( int i=0; i<rels.size(); i++)
			retval[i] = (String)rels.get(i);
		
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-" + retval, getClass().getName());
		return retval;
	}

	/**
	 * Resolves the project from its four-part name and asks the controller to `sync` it. If the
	 * first attempt fails with a message containing " is not available for class ", the identical
	 * call is made exactly once more. Any other failure, or a second failure, is traced and
	 * rethrown. The trace prefixes `doDirCmd()` and `reconcileUDB()` are the ones these lines
	 * write.
	 */
	@Override
	public void syncWorkArea(String fourPartName) throws CmsException {
		initializeController();
		Object pobj;
		Object theProject = null;
		try {
			pobj = getControlledObjectFromFourPartName(fourPartName);
			if (pobj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), getClass()
					.getName());
			throw e;
		}
		theProject = pobj;

		try {
			cu.callMethodByReflection(this.controller, loader, "sync", new Class[] { projectClass },
					new Object[] { theProject });
		} catch (CmsException e) {			
			// The retry depends only on this message text. Because the arguments are the same, the
			// second call can succeed only if the condition behind the first failure has since
			// cleared.
			if(e.getMessage().contains(" is not available for class ")) {
				// retry the same call once
				try {  
					cu.callMethodByReflection(this.controller, loader, "sync", 
							new Class[] { projectClass }, 
							new Object[] { theProject } ); 
				} catch (CmsException e1) {
				ConnectionPlugin.traceMessage("reconcileUDB(): " + e1.getMessage(), getClass().getName()); 
				throw e1; }
			} else {
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), getClass().getName());
			throw e; }
		}
	}

	/**
	 * First tries the two-argument `sync(project, List)` so the given filesets are ignored. If the
	 * controller has no such method, indicated by a `NoSuchMethodException` cause, it falls back
	 * to `sync(project)`. In that case the filesets to ignore are not applied.
	 */
	@Override
	public void syncWorkArea(String fourPartName, Collection<String> filesetsToIgnore) throws CmsException {
		initializeController();
		Object pobj;
		Object theProject = null;
		try {
			pobj = getControlledObjectFromFourPartName(fourPartName);
			if (pobj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), getClass()
					.getName());
			throw e;
		}
		theProject = pobj;

		try {  
			cu.callMethodByReflection(this.controller, loader, "sync", 
					new Class[] { projectClass, List.class }, 
					new Object[] { theProject, filesetsToIgnore } ); 
		} catch (CmsException e) {    
			// Only a missing-method cause triggers the fallback. Errors raised inside the
			// two-argument `sync` itself are traced and rethrown.
			if (e.getCause() instanceof NoSuchMethodException) {
				// try again, this deals with the two versions of sync that are available
				try {  
					cu.callMethodByReflection(this.controller, loader, "sync", 
							new Class[] { projectClass }, 
							new Object[] { theProject } ); 
				} catch (CmsException e1) {
				ConnectionPlugin.traceMessage("reconcileUDB(): " + e1.getMessage(), getClass().getName()); 
				throw e1; }
			} else {
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), getClass().getName());
			throw e; }
		}
	}	
	
	
	/**
	 * Maps the work-area path to its controlled object and owning project, then builds the
	 * project's work-area-conflicts command starting from that object. Missing-file checks are
	 * always on, recursion follows `recurseIntoSubdirs`, and uncontrolled files are checked only
	 * when `ignoreuncontrolled` is false. Messages and progress are forwarded to the listeners,
	 * the command is executed, and every conflict found is resolved with
	 * `UPDATE_WORK_AREA_FROM_DATABASE`. In that strategy the database side is applied to the work
	 * area.
	 */
	@Override
	public void reconcileUWA( String workareapath, boolean ignoreuncontrolled, 
			boolean recurseIntoSubdirs, IProgressMonitor pm) throws CmsException {
		ConnectionPlugin.traceMessage("reconcileUWA(): Path-" + workareapath + ", Ignore Uncontrolled-" + ignoreuncontrolled, getClass().getName());  
		initializeController();
		Object vfu = null;
		Object wsloc = null;
		Object obj = null;
		Object proj = null;
		Object confl = null;
		String[] attrnames = { "name" };
		try {

			// invoke VersionedFileUtils.getObjectsFromWorkAreaPath(context, path, column names)
			// which returns VersionedObjectLocation object
			vfu = cu.callMethodByReflection(getCmRoot(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedFileUtils object", getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedFileUtils object");
			}
			// Only the "name" attribute is requested, because the location is used just to reach
			// its controlled object and project.
			wsloc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath",
					new Class[] { clientSessionContextClass, String.class, Collection.class }, 
					new Object[] { getClientSessionContext(), workareapath, Arrays.asList(attrnames) });
			if (wsloc == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object", getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObjectLocation object");
			}

			// invoke versionedObjectLocation.getControlledObject()
			obj = cu.callMethodByReflection(wsloc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObject object", getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedObject object");
			}

			// invoke versionedObjectLocation.getProject()
			proj = cu.callMethodByReflection(wsloc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project object", getClass().getName());
				throw new CmsException("Cannot sync work area. Null Project object");
			}

			// invoke project.getProjectGetWorkAreaConflictsCmd(Context context)
			Object pwac = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });

			// invoke setStartingMember
			cu.callMethodByReflection(pwac, loader, "setStartingMember",
					new Class[] { versionedObjectClass },
					new Object[] { obj });

			// invoke setCheckForMissingFiles
			cu.callMethodByReflection(pwac, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { true });

			// invoke setRecurse
			cu.callMethodByReflection(pwac, loader, "setRecurse", new Class[] { boolean.class },
					new Object[] { recurseIntoSubdirs });
			
			// Both branches set the same flag, to the opposite of `ignoreuncontrolled`: true gives
			// false, and false gives true.
			if (ignoreuncontrolled)
				// invoke setCheckForUncontrolledFiles
				cu			
						.callMethodByReflection(pwac, loader,
								"setCheckForUncontrolledFiles", new Class[] { boolean.class },
								new Object[] { false });
			else
				cu			
				.callMethodByReflection(pwac, loader,
						"setCheckForUncontrolledFiles", new Class[] { boolean.class },
						new Object[] { true });
			
			CMSMessageListener cmsml = new CMSMessageListener();
			// The proxy is created in the API's class loader so it implements that loader's
			// listener interface. `Proxy.newProxyInstance` requires its handler to be an
			// `InvocationHandler`, so `cmsml` receives every listener call.
			Object ml = Proxy
					.newProxyInstance(loader,
							new Class[] { messageListenerClass},
							cmsml);
			
			// Progress is forwarded to the Eclipse `IProgressMonitor` passed in by the caller.
			CMSProgressListener cmspml = new CMSProgressListener(pm);
			Object pml = Proxy
					.newProxyInstance(loader,
							new Class[] { progressListenerClass},
							cmspml);
			
		    // Both listeners are registered before `execute`, so they receive messages and
		    // progress produced while the command runs.
		    cu.callMethodByReflection( pwac, loader, "addMessageListener", 
		    		new Class[] { messageListenerClass }, 
		    		new Object[] { ml } );
		    
		    cu.callMethodByReflection( pwac, loader, "addProgressListener", 
		    		new Class[] { progressListenerClass }, 
		    		new Object[] { pml } );		    
			
			// execute the work area conflicts command
		    confl = cu.callMethodByReflection(pwac,
					loader, "execute", noParams);

			// The result is cast to `List` below. A non-null result that is not a `List` would
			// throw `ClassCastException`, which is not caught by this method.
			if (confl == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object", getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null WorkAreaConflictList object");
			}

			// applying resolve
			List<?> c = (List<?>) confl;

			// if conflicts found, resolve them
			if (!c.isEmpty()) {
				// An empty conflict list runs no resolve commands. Otherwise conflicts are
				// resolved one at a time, in list order, and the first failure stops the rest.
				for (int i = 0; i < c.size(); i++) {
					Object wsconf = c.get(i);

					// The strategy constant is looked up by name on each pass. `Field.get` ignores
					// its argument for a static field, so passing the class object reads the
					// constant's value.
					Field fn = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");

					// invoke
					// WorkAreaConflict.getWorkAreaConflictResolveCmd(Context
					// context, WorkAreaConflictResolutionStrategy resolutionStrategy)
					Object wsconfrescmd = cu
							.callMethodByReflection(
									wsconf,
									loader,
									"getWorkAreaConflictResolveCmd",
									new Class[] {clientSessionContextClass, workAreaConflictResolutionStrategyClass },
									new Object[] {
											getClientSessionContext(),
											fn.get(workAreaConflictResolutionStrategyClass) });

					// invoke workareaconflictresolvecommand.execute()
					cu.callMethodByReflection(
									wsconfrescmd, loader, "execute",
									noParams);
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUWA(): " + e.getMessage(), getClass().getName());
			throw e;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass()
					.getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass()
					.getName());
			throw new CmsException(e.getMessage(), e);
		}
		// This trace is reached only when every step, including all conflict resolutions,
		// completed without an exception.
		ConnectionPlugin.traceMessage("reconcileUWA() Returns-", getClass().getName());
	}

}
