/*
 * Runs work-area operations against a version-control repository whose API is reached only through
 * reflection: reconciling the database with files on disk, syncing a project, undoing check-outs,
 * checking for predecessors, switching versions and changing a project's purpose. Each public
 * method starts by tracing its arguments and calling initializeController. It then walks a chain
 * of repository objects through cu.callMethodByReflection with the shared loader, starting from
 * getCmRoot() and passing getClientSessionContext() wherever the repository API takes a session. A
 * null from most steps of a chain is traced and turned into a CmsException, which is usually
 * traced again in the method's catch block and rethrown. Message and progress listeners are
 * bridged into the repository's own listener interfaces with java.lang.reflect.Proxy, so a
 * command's progress reaches an Eclipse IProgressMonitor.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Overrides repository operations of CCMDCObjectLatest. It relies on inherited state: the
 * reflection helper cu, the class loader loader, the noParams argument, the controller object, and
 * cached Class objects for the repository's session context, task, versioned object and listener
 * types.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest 
{
	/**
	 * Update DB for a file in work area
	 * 
	 * @param String
	 *            path
	 * @param Collection
	 *            ignoredfiles
	 * @param boolean
	 *            ignoreUncontrolled
	 * @param boolean
	 *            recurseIntoSubprojects
	 * @param IProgressMonitor
	 *            monitor
	 * @throws CmsException
	 */
	@Override
	public void reconcileUDB(String path, Collection<String> ignoredfiles,
			boolean ignoreUncontrolled, boolean recurseIntoSubprojects,
			final IProgressMonitor monitor) throws CmsException {
		// Scans the work area under path for conflicts, then writes the work area state back into
		// the database under the current task. The chain runs versionedFileUtils,
		// getObjectsFromWorkAreaPath, the controlled object and its project, the project's
		// conflicts command, execute, and finally updateDatabaseFromWorkArea on the returned
		// conflict list.
		ConnectionPlugin.traceMessage(
				"reconcileUDB(): Path-" + path + ", Ignored Files-"
						+ ignoredfiles + ", IgnoreUncontrolled-"
						+ ignoreUncontrolled, this.getClass().getName());
		initializeController(); // initialize the cached objects

		// Only the name attribute is requested for objects resolved from the path. It is wrapped
		// with Arrays.asList because the reflective signature declares a Collection parameter.
		String objAttrs[] = { "name" }; 
							
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waCmd = null;

		try {

			// versionedFileUtils is the entry point for resolving a filesystem path in the work
			// area to repository objects; each later lookup depends on it.
			vfu = cu.callMethodByReflection(getCmRoot(), loader,
					"versionedFileUtils", noParams);

			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedFileUtils object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedFileUtils object");
			}
			// get the VersionedObjectLocation object given the work area path
			// and object attributes to get for the later object(s)
			vObjLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, String.class,
							Collection.class }, new Object[] {
							getClientSessionContext(), path,
							Arrays.asList(objAttrs) });

			if (vObjLoc == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");
			}

			// get the VersionedObject object associated with the file in work
			// area
			obj = cu.callMethodByReflection(vObjLoc, loader,
					"getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null VersionedObjectLocation object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null VersionedObjectLocation object");

			}

			// get the Project object for the object
			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject",
					noParams);
			if (proj == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null Project object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null Project object");
			}

			// create a command to scan for work area conflicts
			waCmd = cu
					.callMethodByReflection(proj, loader,
							"getProjectGetWorkAreaConflictsCmd",
							new Class[] { clientSessionContextClass },
							new Object[] { getClientSessionContext() });
			if (waCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null GetWorkAreaConflictsCmd object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null GetWorkAreaConflictsCmd object");

			}

			// specify the source entry for the scan
			cu.callMethodByReflection(waCmd, loader, "setStartingMember",
					new Class[] { versionedObjectClass },
					new Object[] { obj });

			// Missing files are always checked here, whereas sync turns this check off.
			cu.callMethodByReflection(waCmd, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { true });

			// The flag is inverted: ignoreUncontrolled true passes false to
			// setCheckForUncontrolledFiles, and ignoreUncontrolled false passes true.
			if (ignoreUncontrolled) {
				cu.callMethodByReflection(waCmd, loader,
						"setCheckForUncontrolledFiles",
						new Class[] { boolean.class },
						new Object[] { false });
			} else {
				cu.callMethodByReflection(waCmd, loader,
						"setCheckForUncontrolledFiles",
						new Class[] { boolean.class },
						new Object[] { true });
			}

			// Patterns are copied into a HashSet, so duplicates collapse; for example,
			// ignoredfiles ["*.class", "*.class", "bin"] becomes a two-entry set. ignoredfiles
			// must not be null, because its iterator is taken directly and the resulting
			// NullPointerException is not a CmsException.
			Set<String> ignoredResources = new HashSet<String>();

			String pattern;
			for (Iterator<String> itr = ignoredfiles.iterator(); itr.hasNext();) {
				pattern = itr.next();
				ConnectionPlugin.traceMessage("Sync - update DB Ignoring pattern " + pattern, this.getClass().getName());

				ignoredResources.add(pattern);
				
			}

			// setIgnoredFiles is only called when at least one pattern was given. An empty
			// collection leaves whatever default the command has.
			if (ignoredResources.size() > 0)
				cu.callMethodByReflection(waCmd, loader, "setIgnoredFiles",
						new Class[] { Collection.class },
						new Object[] { ignoredResources});

			// scan all object of the path recursively
			cu.callMethodByReflection(waCmd, loader,
					"setRecurse", new Class[] { boolean.class },
					new Object[] { recurseIntoSubprojects });

			// create output listeners
			CMSMessageListener listener = new CMSMessageListener();

			// The proxy makes the CMSMessageListener handler implement messageListenerClass as
			// loaded by loader, so the command can call it even though this code never names that
			// interface at compile time.
			Object listenerProxy = Proxy
					.newProxyInstance(loader,
							new Class[] { messageListenerClass }, listener);

			// The progress listener wraps the caller's monitor. Progress the command reports
			// through the proxy is therefore forwarded to the Eclipse monitor.
			final CMSProgressListener plistener = new CMSProgressListener(
					monitor);
			Object plistenerProxy = Proxy
					.newProxyInstance(loader,
							new Class[] { progressListenerClass }, plistener);
			// add the output listeners to the command
			cu.callMethodByReflection(waCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });

			cu.callMethodByReflection(waCmd, loader,
					"addProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });

			// execute the scan for conflicts
			Object waConfList = cu.callMethodByReflection(waCmd, loader,
					"execute", noParams);
			// execute returns the conflict list that the database update is applied to. A null
			// result stops the method before anything is written.
			if (waConfList == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area. Null WorkAreaConflictList object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area. Null WorkAreaConflictList object");

			}

			// The current task is checked only after the scan has run, so a missing task still
			// costs a full scan before the CmsException is thrown.
			Object current = getCurrentTask();
			if (current == null) {
				ConnectionPlugin
						.traceMessage(
								"reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update database from work area, current task is not set. Null Task object");
			}

			// The update is recorded under the current task, which is why a task must be set
			// before this call.
			cu.callMethodByReflection(
					waConfList,
					loader,
					"updateDatabaseFromWorkArea",
					new Class[] { clientSessionContextClass, taskClass },
					new Object[] { getClientSessionContext(), current});

		} catch (CmsException e) {
			// Only CmsException is caught and traced. Other runtime exceptions from reflection or
			// casts pass through without this trace.
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("sync(): reconcileUDB-", this.getClass()
				.getName());

	}

	/**
	 * Sync a project
	 * 
	 * @param String
	 *            fourPartName
	 * @param IProgressMonitor
	 *            monitor
	 * @throws CmsException
	 */
	@Override
	public void sync(String fourPartName, final IProgressMonitor monitor)
			throws CmsException {
		// Identifies the project from its four-part name and runs a non-recursive conflicts scan
		// with both the missing-file and the uncontrolled-file checks turned off. The value
		// returned by execute is not used; results reach the caller through the message and
		// progress listeners and the trace.
		ConnectionPlugin.traceMessage(
				"sync(): FP Name-" + fourPartName, this.getClass().getName());
		initializeController(); // initialize the cached objects

		String name = "";
		String version = "";
		String type = "";
		String instance = "";

		Object fac = null;
		Object objWithAttrs = null;
		Object proj = null;
		Object waConfCmd = null;

		try {
			// The four-part name is split by inherited helpers. A parse failure propagates as
			// CmsException before any repository call is made.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (CmsException e) {
			throw e;
		}

		// These are the four identity fields requested along with the identified object.
		String attr[] = { "name", "version", "type", "instance" };

		// create output listeners
		CMSMessageListener listener = new CMSMessageListener();
		// The listener proxies are created before the try block so the catch block can detach the
		// very same instances.
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);

		final CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy
				.newProxyInstance(loader,
						new Class[] { progressListenerClass }, plistener);

		try {

			// get the controlled object factory
			fac = cu.callMethodByReflection(getCmRoot(), loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {

				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectUtils  object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectUtils  object");
			}

			// get the object identified by the 4-part name
			objWithAttrs = cu
					.callMethodByReflection(
							fac,
							loader,
							"identify",
							new Class[] { clientSessionContextClass,
									String.class, String.class, String.class,
									String.class, Collection.class },
							new Object[] { getClientSessionContext(), name,
									type, version, instance, Arrays.asList(attr) });

			if (objWithAttrs == null) {

				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectWithAttributes object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectWithAttributes  object");
			}

			// the identified object is used as the project; no cast is needed with reflection
			proj = objWithAttrs;
			
			// get a command to scan for work area conflicts
			waConfCmd = cu
					.callMethodByReflection(proj, loader,
							"getProjectGetWorkAreaConflictsCmd",
							new Class[] { clientSessionContextClass },
							new Object[] { getClientSessionContext() });

			if (waConfCmd == null) {

				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null GetWorkAreaConflictsCmd  object");
			}

			// Both checks are off, so this scan differs from reconcileUDB, which always checks for
			// missing files.
			cu.callMethodByReflection(waConfCmd, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { false });

			cu.callMethodByReflection(waConfCmd, loader,
					"setCheckForUncontrolledFiles",
					new Class[] { boolean.class },
					new Object[] { false });

			// just scan the work area path
			cu.callMethodByReflection(waConfCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { false });

			cu.callMethodByReflection(waConfCmd, loader,
					"addMessageListener", new Class[] { messageListenerClass },
					new Object[] { listenerProxy });

			cu.callMethodByReflection(waConfCmd, loader,
					"addProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });

			// execute the scan for work area conflicts
			cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);

			// The listeners are detached after a successful execute. The catch block repeats the
			// detach when a failure happens once the command exists, so they are removed on both
			// paths.
			cu.callMethodByReflection(waConfCmd, loader,
					"removeMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });

			cu.callMethodByReflection(waConfCmd, loader,
					"removeProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });

		} catch (CmsException e) {
			// If the failure happened before the command was obtained, no listeners were added and
			// there is nothing to detach.
			if (waConfCmd != null) {
			cu.callMethodByReflection(waConfCmd, loader,
					"removeMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });

			cu.callMethodByReflection(waConfCmd, loader,
					"removeProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
			}

			ConnectionPlugin.traceMessage("sync(): " + e.getMessage(),
					this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("sync(): Returns-", this.getClass()
				.getName());
	}

	/**
	 * Returns the object's work area path given an identity string
	 * 
	 * @param fourpartname
	 * @return String
	 * @throws CmsException
	 */
	@Override
	public String getWAPathFromFourPartName(String fourpartname)
			throws CmsException {
		// Returns the object's work area path only when findUseInProjects reports at least one
		// using project. The result is "" when the four-part name resolves to null, or when the
		// list is null or empty. For example, a list of size 0 yields "", and a list of size 2
		// yields the result of getWorkAreaPath.
		ConnectionPlugin.traceMessage(
				"getWAPathFromFourPartName(): FP Name-" + fourpartname,
				this.getClass().getName());
		initializeController(); // initialize the cached objects

		String objectpath = "";
		Object vObj = null;

		try {
			// get the object corresponding to fourpartname
			vObj = getControlledObjectFromFourPartName(fourpartname);

			if (vObj != null) {
				// Only the name attribute is fetched for the using projects; the list is used
				// solely for its size.
				ArrayList<String> list = new ArrayList<String>();
				list.add("name");

				List<?> lst = (List<?>) cu.callMethodByReflection(vObj, loader,
						"findUseInProjects", new Class[] {
								clientSessionContextClass, Collection.class },
						new Object[] { getClientSessionContext(), list });

				if ((lst != null && lst.size() >= 1)) {
					// get the object's work area path
					objectpath = (String) cu.callMethodByReflection(vObj,
							loader, "getWorkAreaPath", new Class[] { clientSessionContextClass }
							, new Object[] { getClientSessionContext() });
				} else
					objectpath = "";
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): "
					+ e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-"
				+ objectpath, this.getClass().getName());
		return objectpath;
	}

	/**
	 * Undo the check-out of an object in the database
	 * 
	 * @param String
	 *            fourpartname
	 * @return String
	 * @throws CmsException
	 */
	@Override
	public String undoCheckoutFromFourPartName(String fourpartname)
			throws CmsException {
		// Has two outcomes for a resolved object. If it is used in at least one project, the
		// check-out at its work area path is undone through the controller with the current task,
		// and that path is returned. If it is not used in any project, the object is deleted and
		// "" is returned. An unresolved name also returns "".
		ConnectionPlugin.traceMessage(
				"undoCheckoutFromFourPartName(): FP Name-" + fourpartname
						,this.getClass().getName());
		initializeController(); // initialize the cached objects

		String objectpath = "";
		Object vObj = null;

		try {
			// get the object corresponding to fourpartname
			vObj = getControlledObjectFromFourPartName(fourpartname);

			if (vObj != null) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("name");

				List<?> lst = (List<?>) cu.callMethodByReflection(vObj, loader,
						"findUseInProjects", new Class[] {
								clientSessionContextClass, Collection.class },
						new Object[] { getClientSessionContext(), list });

				// The same usage test as in getWAPathFromFourPartName decides between undoing the
				// check-out and deleting the object.
				if ((lst != null) && (lst.size() >= 1)) {

					// get the object's work area path
					objectpath = (String) cu.callMethodByReflection(vObj,
							loader, "getWorkAreaPath", new Class[]{clientSessionContextClass}
							, new Object[] { getClientSessionContext() });
					// undo the checkout (remove the checkout task)
					if (objectpath != null) {
						// The undo goes through the inherited controller by path rather than
						// through the resolved object. When getWorkAreaPath yields null, no undo
						// runs and null is returned.
						cu.callMethodByReflection(
								controller,
								loader,
								"undoCheckOut",
								new Class[] { String.class, taskClass },
								new Object[] { objectpath,
										getCurrentTask() });
					}
				} else 	{
					// the object is not used in any project: delete it
					cu.callMethodByReflection(vObj, loader, "delete", new Class[]{clientSessionContextClass},
							new Object[]{getClientSessionContext()});
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"undoCheckoutFromFourPartName(): " + e.getMessage(), 
					this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): Returns-"
				, this.getClass().getName());
		return objectpath;
	}

	/**
	 * Undo the check-out of an object in the database
	 * 
	 * @param String
	 *            path
	 * @throws CmsException
	 */
	@Override
	public void undoCheckout(String path) throws CmsException {
		// Undoes the check-out for a caller-supplied path through the controller, without
		// resolving the object or checking that it is used in a project. getCurrentTask() is
		// passed as returned, with no null check, unlike reconcileUDB.
		ConnectionPlugin.traceMessage(
				"undoCheckout(): Path-"+ path, 
				this.getClass().getName());
		initializeController(); // initialize the cached objects

		String objAttrs[] = { "name" }; 
				
		try {

			// undo the checkout (remove the checkout task)
			cu.callMethodByReflection(controller, loader, "undoCheckOut",
					new Class[] { String.class, taskClass}, new Object[] {
							path, getCurrentTask() });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"undoCheckout(): " + e.getMessage(), 
					this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("undoCheckout(): Returns-"
				, this.getClass().getName());
	}

	/** 
	 * Returns true if the object corresponding to the specified path has a predecessor
	 * in the database
	 * @param path
	 * @return boolean
	 * @throws CmsException, BlankPasswordException
	 */
	@Override
	public boolean hasPredecessor(String path) throws CmsException, BlankPasswordException {
		// Resolves path with getObjectsFromWorkAreaPathNoSync rather than the
		// getObjectsFromWorkAreaPath used by the other methods, then asks the controlled object
		// for its predecessors. If the path cannot be resolved, a CmsException is thrown instead
		// of returning false.
		ConnectionPlugin.traceMessage(
				"hasPredecessor(): Path-" + path, this.getClass().getName());
		initializeController(); // initialize the cached objects

		Object vfu = null;
		Object vobj = null;

		List<?> cobattr = null;
		Object vloc = null;

		// stratr is used for the location lookup and attr for the predecessor query; both request
		// only the name attribute.
		String stratr[] = { "name" }; 
				
		String attr[] = { "name" }; 
				

		try {

			vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object", 
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object");
			}

			// get the VersionedObjectLocation object given the work area path
			// and object attributes to get for the later object(s)
			vloc = cu.callMethodByReflection(vfu, loader, 
				"getObjectsFromWorkAreaPathNoSync", 
				new Class[] {clientSessionContextClass, String.class, Collection.class},
				new Object[] {getClientSessionContext(), path, Arrays.asList(stratr)});
									
			
			// get the VersionedObject associated with the object location,
			// if the object exists in database
			if (vloc == null) {
				ConnectionPlugin.traceMessage(
						"hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object", 
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object");
			} else {
				vobj = cu.callMethodByReflection(vloc, loader, 
					"getControlledObject", noParams);
			}
			
			if (vobj == null) {
				ConnectionPlugin.traceMessage(
						"hasPredecessor(): Cannot perform the operation. Null VersionedObject object", 
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object");
			} else {
				// get the predecessor versions of vobj object, using the
				// specified attributes
				cobattr = (List<?>) cu.callMethodByReflection(vobj, loader,
						"getPredecessors", new Class[] {
								clientSessionContextClass, Collection.class },
						new Object[] { getClientSessionContext(), Arrays.asList(attr) });
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"hasPredecessor(): "+ e.getMessage(), 
					this.getClass().getName());
			throw e;
		}

		// A null or empty predecessor list both yield false. For example, a list of one
		// predecessor returns true, and an empty list falls through to false.
		if (cobattr != null) {
			if (cobattr.size() > 0) {
				ConnectionPlugin.traceMessage(
						"hasPredecessor(): Returns-true", 
						this.getClass().getName());
				return true;
			}
		}

		ConnectionPlugin.traceMessage(
				"hasPredecessor(): Returns-false", 
				this.getClass().getName());
		return false;
	}

	/** 
	 * Use the recommended version
	 * @param path
	 * @throws CmsException
	 * @return String
	 */
	@Override
	public String useRecommended(String path) throws CmsException {

		// Asks getRecommendedVersion for the path's recommended version and, if one exists,
		// switches to it through useVersion. For path "src/a.c" and recommended version "3", the
		// result is "Replacing src/a.c with version 3". A null or empty version is returned
		// unchanged, and no switch is made.
		ConnectionPlugin.traceMessage(
				"useRecommended(): Path-"+ path,
				this.getClass().getName());
		initializeController(); // initialize the cached objects

		String result = "";

		try {
			// get the object's recommended version
			result = getRecommendedVersion(path);
			if (result != null) {
				if (result.length() > 0) {

					// use that version
					useVersion(path, result);
					result = "Replacing " + path + " with version " + result;
				}
			}
		} catch (CmsException e) {
			throw e;
		}

		ConnectionPlugin.traceMessage(
				"useRecommended(): Returns-"+ result,
				this.getClass().getName());
		return result;
	}
	

	/** 
	 * Use the given version of the given object
	 * 
	 * @param path
	 * @param version
	 * @throws CmsException
	 */
	@Override
	public void useVersion(String path, String version) throws CmsException {
		// Resolves path through the same chain as reconcileUDB: versionedFileUtils, location,
		// controlled object and project. It then asks the project to use the given version of that
		// object. The version string is passed through unvalidated.
		ConnectionPlugin.traceMessage(
				"useVersion(): Path-" + path + "' Version-"	+ version,
				this.getClass().getName());
		initializeController(); // initialize the cached objects

		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;

		try {
			vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"useVersion(): Cannot perform the operation. Null VersionedFileUtils object",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object");
			}

			// Only the name attribute is requested for the resolved objects, as in reconcileUDB.
			String objAttrs[] = { "name" }; 
								
			// get the VersionedObjectLocation object given the work area path
			// and object attributes to get for the later object(s)
			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
							new Class[] {clientSessionContextClass,String.class,Collection.class},
							new Object[] {getClientSessionContext(), path, Arrays.asList(objAttrs)});
			
			// get the VersionedObject associated with the object location
			
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage(
						"useVersion(): Cannot perform the operation. Null VersionedObjectLocation object", 
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object");
			}

			// Both the controlled object and its project come from the same location object, so
			// the version change applies to the object as a member of that project.
			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage(
						"useVersion(): Cannot perform the operation. Null VersionedObject object",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object");
			}

			// get the Project object for the object
			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
						"useVersion(): Cannot perform the operation. Null Project object",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project object");
			}
			
			// use the specified version
			cu.callMethodByReflection(proj, loader, "useVersion",
							new Class[] {
							clientSessionContextClass,
							versionedObjectClass,
							String.class},
							new Object[] {
							getClientSessionContext(), obj, version});

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"useVersion(): " + e.getMessage(), 
					this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("useVersion(): Returns-"
				, this.getClass().getName());
	}

	/** 
	 * Modifies the project's purpose 
	 * @param newpurpose
	 * @param projectFourPartName
	 * @param subprojects
	 * @throws CmsException
	 * @return true
	 */
	@Override
	public boolean modifyProjectPurpose(String newpurpose, String projectFourPartName ,boolean subprojects) throws CmsException
	{
		// Identifies the project by its four-part name and calls setPurpose on it, with
		// subprojects passed through. Failures surface as CmsException, so the return value is
		// true whenever the method returns at all.
		ConnectionPlugin.traceMessage(
				"modifyProjectPurpose(): New Purpose-" + newpurpose	+ "' Project FP Name-"+projectFourPartName,
				this.getClass().getName());
		initializeController(); // initialize the cached objects

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		
		try
		{
			// A malformed four-part name fails here, before the repository is touched.
			name = getName(projectFourPartName);
			version = getVersion(projectFourPartName);
			type = getCVType(projectFourPartName);
			instance = getInstance(projectFourPartName);
		}
		catch (CmsException e)
		{
			throw e;
		}
		Object gen = null;
		Object obj = null;
		Object cobj = null;
		Object prj = null;
		
		try
		{
			gen = cu.callMethodByReflection(getCmRoot(), loader, "controlledObjectUtils", noParams);
			if(gen == null)
			{
				ConnectionPlugin.traceMessage(
							"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object", 
							this.getClass().getName());
					
					throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object");

			}

			//get the project object identified by the 4-part name
			obj  =cu.callMethodByReflection(gen, 
					loader, 
					"identify", 
					new Class[] {clientSessionContextClass, String.class, String.class, String.class, String.class, Collection.class}, 
					new Object[] {getClientSessionContext(), name ,type, 	version, instance, null});

			if(obj == null)
			{
				ConnectionPlugin.traceMessage(
							"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object", 
							this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
			
			}
			// cobj and prj hold the same identified object; setPurpose is invoked reflectively on
			// it directly.
			cobj = obj;
			
			prj = cobj;
			//set the project purpose
			cu.callMethodByReflection(prj, loader, "setPurpose", new Class[]{clientSessionContextClass,String.class, boolean.class}, new Object[]{getClientSessionContext(),newpurpose,subprojects});
	
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage(
				"modifyProjectPurpose(): " + e.getMessage(), 
				this.getClass().getName());
			throw e;
		}
		

		ConnectionPlugin.traceMessage(
				"modifyProjectPurpose(): Returns-true", 
				this.getClass().getName());
		return true;
	
	}

}
