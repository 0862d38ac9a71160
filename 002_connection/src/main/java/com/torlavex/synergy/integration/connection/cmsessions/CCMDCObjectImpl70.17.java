package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Drives the version-control library only through reflection on classes from loader; the Class
 * fields hold types from that loader so that method lookups and proxies match the library's own
 * signatures.
 */
public class CCMDCObjectImpl70 implements CCMDCObject{
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls to methods with no parameters.
	 */
	private final Object[] noParams = new Object[0];
	
	private Class<?> projectClass;
	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;
	private Class<?> workAreaConflictResolutionStrategyClass;
	private Class<?> versionedObjectClass;
	
	
	
	public void syncWorkArea(String fpName, List<String> filesToIgnore)
			throws CmsException, BlankPasswordException {
		// The ignore list is not used; the whole work area is synced.
		syncWorkArea(fpName);
	}
	
	public void syncWorkArea(String fpName)
			throws CmsException, BlankPasswordException {
		// Logs in lazily when no controller exists yet; login failures reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object theProject = null;
		Object pobj = null;
		try {
			// The four-part name is resolved to the controlled object, which is then passed to
			// sync as the project.
			pobj = this.getControlledObjectFromFourPartName(fpName);
			if (pobj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.", this
						.getClass().getName());
				throw new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}
		}
		catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name."+ e.toString(), this
					.getClass().getName());
			throw e;
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name."+ e.toString(), this
					.getClass().getName());
			throw e;
		}
		theProject = pobj;
		if (theProject == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get Project object. Null Project object.", this
					.getClass().getName());
			throw new CmsException(
					"Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
		}

		try {
			// The parameter type is given as projectClass so the lookup matches the declared
			// signature of sync rather than the runtime class of the object.
			cu.callMethodByReflection(controller, loader, "sync", new Class[]{projectClass},new Object[]{theProject});	
		
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " +e.getMessage(), this
					.getClass().getName());
			throw e;
		}
	}

	public void reconcileUWA(String path, boolean ignoreUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("reconcileUWA(): Path-" + path + ", Ignore Uncontrolled-"+ ignoreUncontrolled, this
				.getClass().getName());
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waConfList = null;
		String[] objAttrs = new String[] { "name" };

		try {
			// Each step below depends on the previous one, so any null result stops the reconcile
			// with a CmsException before the command runs.
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedFileUtils object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedFileUtils object");
			}

			// Only the name attribute is requested for the objects at the path; the parameter type
			// comes from the runtime class of the session context.
			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObject object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null VersionedObject object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null Project object");
			}
			
			Object waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object");
			}
			
			// Missing files are always checked here; only the uncontrolled-file check and
			// recursion depend on the arguments.
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[]{versionedObjectClass}, new Object[]{obj});
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{recurseIntoSubprojects});

			if (ignoreUncontrolled) {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{false});
			}
			else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});
			}
			
					
			CMSMessageListener listener = new CMSMessageListener();
			// The listener interfaces belong to loader's class space, so plain instances of the
			// local listener classes cannot be registered directly; dynamic proxies built with
			// loader forward the calls to them.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);
			
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
			
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
			
			// The command result must be a List; a null result ends the method with a
			// CmsException.
			waConfList = (java.util.List)cu.callMethodByReflection(waCmd, loader, "execute", noParams);
			
			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync work area. Null WorkAreaConflictList object");
			}
			
			List conflictList = (List)waConfList;
			if (conflictList != null && !conflictList.isEmpty()) {
				for (int i = 0; i < conflictList.size(); i++) {
					Object waConf = conflictList.get(i);
					// Every conflict is resolved with the UPDATE_WORK_AREA_FROM_DATABASE constant
					// of the strategy class. Each resolve command runs at once, in list order, so
					// an earlier conflict is resolved before a later one is read. An empty list
					// resolves nothing.
					Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
			    Object waConfResolveCmd = cu.callMethodByReflection(waConf, loader, "getWorkAreaConflictResolveCmd", new Class[]{getClientSessionContext().getClass(), workAreaConflictResolutionStrategyClass}, 
			    		new Object[]{getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass)});
			    
			    cu.callMethodByReflection(waConfResolveCmd,loader, "execute", noParams);
				}
			}
			
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUWA(): " +e.getMessage(), this
					.getClass().getName());
			throw e;
		}
		
		catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		
		catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
				
		ConnectionPlugin.traceMessage("reconcileUWA() Returns-", this
				.getClass().getName());
		
	}

	public void reconcileUDB(String path, ArrayList ignoredfiles, boolean ignoreUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
	throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("reconcileUDB(): Path-" + path
				+ ", Ignored Files-" + ignoredfiles + ", IgnoreUncontrolled-"+ ignoreUncontrolled, this
				.getClass().getName());

		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// Only the name attribute is requested; the lookup chain below mirrors reconcileUWA, and
		// any null result aborts the update.
		String[] objAttrs = new String[] { "name" };
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waCmd = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null VersionedFileUtils object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedFileUtils object");
			}

			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					new Object[] { getClientSessionContext(), path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null Project object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null Project object");
			}
			
			waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null GetWorkAreaConflictsCmd object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null GetWorkAreaConflictsCmd object");
			}
			
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[]{versionedObjectClass}, new Object[]{obj});
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});

			// Unlike reconcileUWA, conflicts are collected first and then pushed to the database
			// as a whole under the current task.
			if (ignoreUncontrolled) {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{false});
			}
			else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});
			}

			
			// ignoredfiles must be non-null and hold non-null entries, because each entry is
			// turned into a String. Duplicate patterns collapse in the set.
			Set<String> ignoredResources = new HashSet<String>();
			for (int ind = 0; ind < ignoredfiles.size(); ind++) {
				String str = ignoredfiles.get(ind).toString();

				ConnectionPlugin.traceMessage("Sync - update DB Ignoring pattern " + str, this.getClass().getName());
					
				ignoredResources.add(str);
			}

			// An empty ignore list leaves the command's own ignore setting untouched instead of
			// passing an empty collection.
			if (ignoredResources.size() > 0) {
				cu.callMethodByReflection(waCmd, loader, "setIgnoredFiles", new Class[]{Collection.class}, new Object[]{ignoredResources});
			}
			
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{recurseIntoSubprojects});
			
		
			CMSMessageListener listener = new CMSMessageListener();
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);
			
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
			
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
			
			Object waConfList = (java.util.List)cu.callMethodByReflection(waCmd, loader, "execute", noParams);
			
			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. Null WorkAreaConflictList object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null WorkAreaConflictList object");
			}
			
			// A current task is required for the database update. It is checked only after the
			// conflict scan, so the scan runs even when no task is set.
			Object current = getCurrentTask();
			
			if (current == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area, current task is not set. Null Task object");
			}

			// The update is invoked on the returned conflict list itself, with the session context
			// and the current task.
			cu.callMethodByReflection(waConfList, loader, "updateDatabaseFromWorkArea", getClientSessionContext(), current);
		}
		
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " +e.getMessage(), this
					.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage(
						"sync(): reconcileUDB-", this.getClass().getName());
	}

	
	public void sync(String fourPartName, IProgressMonitor monitor) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("sync(): FP Name-" + fourPartName, this
				.getClass().getName());
		if (controller == null) {
			try {
				login();
			}
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		// These defaults are always replaced by the parsed parts, or the parse throws.
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
	
		Object fac = null;
		Object objWithAttrs = null;
		Object proj = null;
		Object waConfCmd = null;
		
		try {
			// Each part is parsed separately from the same four-part name; a parse failure
			// propagates unchanged.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		}
		catch (BlankPasswordException e) {
			throw e;
		}
		catch (CmsException e) {
			throw e;
		}
		
		// The identify call below takes name, type, version and instance in that order, which
		// differs from the order of queryAttrs.
		String[] queryAttrs = new String[] {"name","version", "type", "instance"};
		// The proxies are created before the try block so the catch block can unregister the same
		// instances.
		CMSMessageListener listener = new CMSMessageListener();
		Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{messageListenerClass}, listener);
		
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[]{progressListenerClass}, plistener);
		
		try {
			fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null ControlledObjectUtils  object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectUtils  object");
			}
			
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
					new Class[]{getClientSessionContext().getClass(), String.class, String.class, String.class, String.class, Collection.class}, 
					new Object[]{getClientSessionContext(), name, type, version, instance, Arrays.asList(queryAttrs)});
			
			if (objWithAttrs == null) {
				ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null ControlledObjectWithAttributes object", this
						.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectWithAttributes  object");
			}
			
			// The identified object is used directly as the project.
			proj = objWithAttrs;
		
			if (proj == null) {
				ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null Task Project", this
						.getClass().getName());
				throw new CmsException(
					"Cannot sync project. Null Task Project");
			}
			
				waConfCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
			
				if (waConfCmd == null) {
					ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object", this
							.getClass().getName());
					throw new CmsException(
							"Cannot sync project. Null GetWorkAreaConflictsCmd  object");
				}
				
				// Missing and uncontrolled files are not checked, and subprojects are not entered.
				// The execute result is discarded, so any conflicts found are not resolved here.
				cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{false});
				cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{false});
				cu.callMethodByReflection(waConfCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{false});
				cu.callMethodByReflection(waConfCmd, loader, "addMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
				cu.callMethodByReflection(waConfCmd, loader, "addProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
				cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);
				// The listeners are unregistered after the run, so the command no longer reports
				// to this run's monitor.
				cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
			  cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
		}
		
		catch (CmsException e) {
			// The same listeners are unregistered on failure before the exception is rethrown.
			cu.callMethodByReflection(waConfCmd, loader, "removeMessageListener", new Class[]{messageListenerClass}, new Object[]{listenerProxy});
		  cu.callMethodByReflection(waConfCmd, loader, "removeProgressListener", new Class[]{progressListenerClass}, new Object[]{plistenerProxy});
			ConnectionPlugin.traceMessage("sync(): "
					+ e.getMessage(), this
					.getClass().getName());
			throw e;
		}
		
		
		ConnectionPlugin.traceMessage("sync(): Returns-", this
				.getClass().getName());
	}
}
