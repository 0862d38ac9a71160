package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Drives the CM API through reflection: its types are loaded by a separate class loader, and every
 * call goes through ConnectionUtils. The public methods log in lazily whenever no controller is
 * held yet.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {
	private final ClassLoader loader;
	Object sessionContext = null;

	/*
	 * Classes resolved via reflection.
	 */
	private Class<?> projectClass;
	private Class<?> versionedObjectClass;
	private Class<?> progressListenerClass;
	private Class<?> messageListenerClass;

	private Class<?> cmRootImpl;
	private final ConnectionUtils cu;
	Object controller = null;

	/**
	 * Shared empty argument array for the many zero-argument reflective calls. It is never written
	 * to, so one instance serves them all.
	 */
	private final Object[] noParams = new Object[] {};

	@Override
	public SynergyAttachment[] getAllAttachmentsFromTask(String tasknumber) throws CmsException, BlankPasswordException {
		// A null controller means no login has happened yet. login() failures are rethrown
		// unchanged, so callers see the same CmsException or BlankPasswordException.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		// Checked after login, so a missing task number is reported only once a session exists.
		if (tasknumber == null || tasknumber.length() == 0) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} else {
			Object tf = null;
			Object cmRootImpl = getCmRootImpl();
			tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			if (tf == null) {
				ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
						this.getClass().getName());
				throw new CmsException("Cannot identify task" + tasknumber + ". Null TaskUtils object");
			}

			//-- Set up list of attributes to get
			List<String> attrsToFetch = new ArrayList<String>();
			attrsToFetch.add("name");
			attrsToFetch.add("version");
			attrsToFetch.add("type");
			attrsToFetch.add("instance");
			attrsToFetch.add("content_type");
			attrsToFetch.add("owner");
			attrsToFetch.add("create_time");
			attrsToFetch.add("description");
			attrsToFetch.add("size");

			//-- Get delimiter used to separate object name and version
			String delim;
			delim = getVersionDelim();

			// sessionContext must be non-null here because its runtime class is used as the first
			// parameter type. The same holds for every call below that passes
			// sessionContext.getClass().
			Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class,
					java.util.Collection.class }, new Object[] { sessionContext, tasknumber, attrsToFetch });
			if (currentWithAttrs == null) {
				ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
						this.getClass().getName());
				throw new CmsException("Cannot identify task" + tasknumber + ".");
			}
			Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);
			if (theTask == null) {
				ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
						this.getClass().getName());
				throw new CmsException("Cannot identify task" + tasknumber + ".");
			}
			// The attribute map is keyed by the names in attrsToFetch. The name, version, type and
			// instance entries below are assumed to be present.
			Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);

			Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
			// Builds the task's four-part name as name, delim, version, ":", type, ":", instance.
			// For example, name "ctx", delim "~", version "1", type "task" and instance "x" give
			// "ctx~1:task:x".
			StringBuilder taskFpName = new StringBuilder();
			Object nameAttr = taskAttrs.get("name");
			Object versionAttr = taskAttrs.get("version");
			Object typeAttr = taskAttrs.get("type");
			Object instanceAttr = taskAttrs.get("instance");
			taskFpName.append((cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)).toString());
			taskFpName.append(delim);
			taskFpName.append((cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)).toString());
			taskFpName.append(":");
			taskFpName.append((cu.callMethodByReflection(typeAttr, loader, "getValue", noParams)).toString());
			taskFpName.append(":");
			taskFpName.append((cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)).toString());

			StringBuilder qString = new StringBuilder();
			// The query selects the objects linked to this task as Mylyn contexts.
			qString.append("is_associated_mylyn_context_of('");
			qString.append(taskFpName);
			qString.append("')");

			List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", new Class[] { sessionContext.getClass(),
					String.class, java.util.Collection.class }, new Object[] { sessionContext, qString.toString(), attrsToFetch });

			// One attachment per queried object, in query order. An empty result gives an empty
			// array.
			SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments.size()];
			for (int i = 0; i < synergyAttachments.length; i++) {
				SynergyAttachment attachment = new SynergyAttachment();
				Object attrMap = cu.callMethodByReflection(mylynContextAttachments.get(i), loader, "getAttributes", noParams);
				Map map = (Map) attrMap;
				Object name = map.get("name");
				Object valObjName = cu.callMethodByReflection(name, loader, "getValue", noParams);
				Object type = map.get("type");
				Object valObjType = cu.callMethodByReflection(type, loader, "getValue", noParams);
				Object owner = map.get("owner");
				Object valObjOwner = cu.callMethodByReflection(owner, loader, "getValue", noParams);
				Object createTime = map.get("create_time");
				Object valObjCreatetime = cu.callMethodByReflection(createTime, loader, "getValue", noParams);
				Object contentType = map.get("content_type");
				Object valObjContentType = cu.callMethodByReflection(contentType, loader, "getValue", noParams);
				Object description = map.get("description");
				// description and size are optional and are added only when the map holds them.
				// The other five attributes are read unconditionally.
				if (description != null) {
					Object valObjDescription = cu.callMethodByReflection(description, loader, "getValue", noParams);
					attachment.addAttribute("description", valObjDescription.toString());
				}
				Object size = map.get("size");
				if (size != null) {
					Object valObjSize = cu.callMethodByReflection(size, loader, "getValue", noParams);
					attachment.addAttribute("size", valObjSize.toString());
				}

				// The object name is stored under "filename" and create_time under "createtime".
				// These keys differ from the CM attribute names.
				attachment.addAttribute("filename", valObjName.toString());
				attachment.addAttribute("type", valObjType.toString());
				attachment.addAttribute("owner", valObjOwner.toString());
				attachment.addAttribute("createtime", valObjCreatetime.toString());
				attachment.addAttribute("content_type", valObjContentType.toString());
				synergyAttachments[i] = attachment;
			}

			return synergyAttachments;
		}
	}

	@Override
	public void syncWorkArea(String path, List<String> ignoredResources) throws CmsException, BlankPasswordException {
		// The ignore list is not passed on. The path is handled exactly as the four-part name in
		// syncWorkArea(String).
		syncWorkArea(path);
	}

	@Override
	public void syncWorkArea(String fpname) throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		Object theProject = null;
		Object pobj = null;

		/*
		 * Use the four part name to get the project object
		 */
		try {

			// fpname is a project four-part name. A null lookup result is turned into a
			// CmsException.
			pobj = getControlledObjectFromFourPartName(fpname);

			if (pobj == null) {
				ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + " Null ObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("Failed to get object from project fp name." + " Null ObjectWithAttributes object.");
			}
		} catch (BlankPasswordException e) {

			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
			throw e;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
			throw e;
		}

		// pobj wraps the object with its attributes. sync needs the controlled project object
		// itself.
		theProject = cu.callMethodByReflection(pobj, loader, "getControlledObject", noParams);
		if (theProject == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get Project object. " + "Null Project object.", this.getClass().getName());
			throw new CmsException("Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
		}

		//-- Sync work area
		try {

			// projectClass must already be resolved, since it is the declared parameter type of
			// sync.
			cu.callMethodByReflection(controller, loader, "sync", new Class[] { projectClass }, new Object[] { theProject });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), this.getClass().getName());
			throw e; // Throw an CmsException, so that the caller knows about the error
		}

	}

	@Override
	public void reconcileUWA(String path, boolean ignoreUncontrolled, boolean recurseTree, IProgressMonitor monitor) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("reconcileUWA(): Path-" + path + ", Ignore Uncontrolled-" + ignoreUncontrolled, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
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
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin
						.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedFileUtils object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedFileUtils object");
			}

			// Resolves the work-area path to its controlled object and owning project, fetching
			// only "name".
			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { sessionContext.getClass(), String.class,
					java.util.Collection.class }, new Object[] { sessionContext, path, Arrays.asList(objAttrs) });

			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObjectLocation object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null VersionedObject object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null VersionedObject object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null Project object");
			}

			Object waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", sessionContext);
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object", this.getClass()
						.getName());
				throw new CmsException("Cannot sync work area. Null Project.GetWorkAreaConflictsCmd object");
			}

			//-- Set batch options for command
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[] { versionedObjectClass }, new Object[] { obj });
			// Missing files are always checked, whatever the caller's flags.
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[] { boolean.class }, new Object[] { true });

			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { recurseTree });

			// ignoreUncontrolled is inverted: true turns off the uncontrolled-file check.
			if (ignoreUncontrolled == true) {

				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { false });

			} else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { true });
			}

			//-- Add necessary listeners to monitor batch commands
			CMSMessageListener listener = new CMSMessageListener();
			// The listeners are proxies created with the API's class loader so they implement its
			// listener interfaces. CMSMessageListener and CMSProgressListener act as the
			// invocation handlers.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { messageListenerClass }, listener);
			// Progress events from the batch command are forwarded to the Eclipse monitor.
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[] { progressListenerClass }, plistener);
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[] { progressListenerClass }, new Object[] { plistenerProxy });

			//-- Run batch
			waConfList = (List) cu.callMethodByReflection(waCmd, loader, "execute", noParams);

			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUWA(): Cannot sync work area. Null WorkAreaConflictList object", this.getClass().getName());
				throw new CmsException("Cannot sync work area. Null WorkAreaConflictList object");
			}

			//-- Update work area from database
			cu.callMethodByReflection(waConfList, loader, "updateWorkAreaFromDatabase", sessionContext);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUWA(): " + e.getMessage(), this.getClass().getName());
			throw e; // Throw an CmsException, so that the caller knows about the error
		}

		ConnectionPlugin.traceMessage("reconcileUWA() Returns-", this.getClass().getName());
	}

	@Override
	public void reconcileUDB(String path, ArrayList ignoredfiles, boolean ignoreUncontrolled, boolean recurseTree, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("reconcileUDB(): Path-" + path + ", Ignored Files-" + ignoredfiles + ", IgnoreUncontrolled-" + ignoreUncontrolled,
				this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				//-- Could not connect to database. Throw out an exception
				throw e;
			} catch (BlankPasswordException e) {
				//-- No password was supplied. Throw out an exception
				throw e;
			}
		}

		//-- Set up list of attributes to get
		String[] objAttrs = new String[] { "name" };

		// Holds each ignore entry as text while the set is built.
		String ignoreStr;
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		Object waCmd = null;

		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null VersionedFileUtils object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null VersionedFileUtils object");
			}

			vObjLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] { sessionContext.getClass(), String.class,
					java.util.Collection.class }, new Object[] { sessionContext, path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null VersionedObjectLocation object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null VersionedObjectLocation object");
			}

			obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null VersionedObjectLocation object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null VersionedObjectLocation object");
			}

			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null Project object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null Project object");
			}

			waCmd = cu.callMethodByReflection(proj, loader, "getProjectGetWorkAreaConflictsCmd", sessionContext);
			if (waCmd == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null GetWorkAreaConflictsCmd object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null GetWorkAreaConflictsCmd object");
			}

			//-- Set batch options for command
			cu.callMethodByReflection(waCmd, loader, "setStartingMember", new Class[] { versionedObjectClass }, new Object[] { obj });
			cu.callMethodByReflection(waCmd, loader, "setCheckForMissingFiles", new Class[] { boolean.class }, new Object[] { true });

			if (ignoreUncontrolled == true) {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { false });
			}

			else {
				cu.callMethodByReflection(waCmd, loader, "setCheckForUncontrolledFiles", new Class[] { boolean.class }, new Object[] { true });
			}

			//-- Go through list of ignore resources and build HashSet
			Set<String> ignoredResources = new HashSet<String>();

			// ignoredfiles must not be null. Each element is converted with toString, and the set
			// drops duplicate patterns.
			for (int ind = 0; ind < ignoredfiles.size(); ++ind) {
				ignoreStr = ignoredfiles.get(ind).toString();
				ConnectionPlugin.traceMessage("Sync - update DB Ignoring pattern " + ignoreStr, this.getClass().getName());
				ignoredResources.add(ignoreStr);
			}

			// setIgnoredFiles is called only when at least one pattern exists. An empty list
			// leaves the command's own setting in place.
			if (ignoredResources.size() > 0) {
				cu.callMethodByReflection(waCmd, loader, "setIgnoredFiles", new Class[] { java.util.Collection.class }, new Object[] { ignoredResources });
			}

			//-- Set option for recursing tree
			cu.callMethodByReflection(waCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { recurseTree });

			//-- Add necessary listeners to monitor batch commands
			CMSMessageListener listener = new CMSMessageListener();
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] { messageListenerClass }, listener);
			CMSProgressListener plistener = new CMSProgressListener(monitor);
			Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[] { progressListenerClass }, plistener);
			cu.callMethodByReflection(waCmd, loader, "addMessageListener", new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(waCmd, loader, "addProgressListener", new Class[] { progressListenerClass }, new Object[] { plistenerProxy });

			//-- Run batch
			Object waConfList;
			waConfList = (List) cu.callMethodByReflection(waCmd, loader, "execute", noParams);

			if (waConfList == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area. " + "Null WorkAreaConflictList object",
						this.getClass().getName());
				throw new CmsException("Cannot update database from work area. " + "Null WorkAreaConflictList object");
			}

			// The current task is checked only after the conflict scan has run. Without a task, no
			// database update takes place.
			Object current = getCurrentTask();
			if (current == null) {
				ConnectionPlugin.traceMessage("reconcileUDB(): Cannot update database from work area, current task is not set. Null Task object", this
						.getClass().getName());
				throw new CmsException("Cannot update database from work area, current task is not set. " + "Null Task object");
			}

			// Database changes from the work area are made under the current task.
			cu.callMethodByReflection(waConfList, loader, "updateDatabaseFromWorkArea", sessionContext, current);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("reconcileUDB(): " + e.getMessage(), this.getClass().getName());
			throw e; // Throw an CmsException, so that the caller knows about the error
		}

		ConnectionPlugin.traceMessage("sync(): reconcileUDB-", this.getClass().getName());
	}

}
