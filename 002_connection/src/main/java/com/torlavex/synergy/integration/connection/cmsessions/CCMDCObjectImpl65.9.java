package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Drives a session entirely through reflection on classes that come from loader. A null controller
 * means no login has happened yet, so each public method logs in before its first reflective call.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {

	Object controller = null; 
	Object sessionContext = null;

	private final ClassLoader loader;
	private final ConnectionUtils cu;

	/**
	 * Shared empty argument array, passed to every no-argument reflective call.
	 */
	private final Object[] noParams = new Object[0];

	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> directoryClass;
	private Class<?> versionedObjectClass;

	public ArrayList doCustomTaskQuery(String queryString,
			String[] attrsToGet) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.",
						getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<>();

		// Lazy login. Both exception types are rethrown unchanged, so callers see the original
		// login failure.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils",
					noParams);
			if (tf == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Cannot query. Null TaskUtils object.",
						getClass().getName());
				throw new CmsException("Cannot query. Null TaskUtils object.");

			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		List queryResults = null;
		try {
			// Parameter types are built from the runtime class of sessionContext, so the lookup
			// depends on login having set sessionContext to a non-null value.
			queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks",
					new Class[] { sessionContext.getClass(), String.class,
					Collection.class }, new Object[] { sessionContext,
						queryString, Arrays.asList(attrsToGet) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		// A null result list gives an empty list, not null, so callers can iterate without
		// checking.
		if (queryResults == null) {
			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): There are no assigned tasks.",
					getClass().getName());

			ConnectionPlugin.traceMessage(
					"doAssignedTaskQuery(): Returns-no task assigned.",
					getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++) {
			Object obj = queryResults.get(i);
			// One null element aborts the whole query instead of being skipped.
			if (obj == null) {
				ConnectionPlugin
				.traceMessage(
						"doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Error in quering tasks. Null ObjectWithAttributes object.");
			}
			Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getAttributes",
					noParams);
			// An object whose attribute map is null adds no row at all, so the output can have
			// fewer rows than queryResults.
			if (attrs != null) {
				ArrayList<String> attrlist = new ArrayList<>();
				for (int j = 0; j < attrsToGet.length; j++) {
					Object attr = attrs.get(attrsToGet[j]);

					String value = "";
					// A missing attribute adds an empty string, which keeps later values in their
					// columns.
					if (attr == null) {
						attrlist.add(value);
					} else {
						String str = (String) cu.callMethodByReflection(attr, loader,
								"getBaseType", noParams);
						// If the base type is null or empty, nothing is added for that attribute,
						// so the row is shorter than attrsToGet and later values shift left.
						if (str != null && str.length() > 0) {
							// Time values are formatted with the default-locale SimpleDateFormat
							// pattern, and a null date becomes "". Every other type uses toString.
							if (str.compareTo("time") == 0) {
								Date dt = (Date) cu.callMethodByReflection(attr,
										loader, "getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if (dt != null)
									value = fmt.format(dt);
								else
									value = "";
							} else
								value = attr.toString();

							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-"
				+ out.toString(), getClass().getName());
		return out;
	}

	public ArrayList doDirCmd(String objectPath, String projectFPName,
			String[] resultAttrs) throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath
				+ ", Project FP Name-" + projectFPName + ", Attributes-"
				+ resultAttrs.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		List lst = null;
		Object theProject = null;
		Object theDir = null;
		Object pobj = null;

		try {
			pobj = getControlledObjectFromFourPartName(projectFPName);
			if (pobj == null) {
				ConnectionPlugin
				.traceMessage(
						"doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException(
						"Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}
		} catch (BlankPasswordException e1) {
			ConnectionPlugin
			.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e1.toString(), getClass().getName());
			throw e1;
		} catch (CmsException e1) {
			ConnectionPlugin
			.traceMessage(
					"doDirCmd(): Failed to get object from project fp name."
							+ e1.toString(), getClass().getName());
			throw e1;
		}
		theProject = cu.callMethodByReflection(pobj, loader,
				"getControlledObject", noParams);

		if (theProject == null) {
			ConnectionPlugin
			.traceMessage(
					"doDirCmd(): Failed to get Project object. Null Project object.",
					getClass().getName());
			throw new CmsException(
					"Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");

		}
		// Used only by the work-area branch below, as the attributes to fetch for the path lookup.
		String[] attrList = new String[4];
		attrList[0] = "name";
		attrList[1] = "version";
		attrList[2] = "type";
		attrList[3] = "instance";
		// A path containing '@' is resolved inside the project; otherwise via the work area.
		if (objectPath.indexOf('@') != -1) {
			// Only the text before the first '@' is used as the directory path. For example,
			// "src/sub@x" resolves "src/sub" inside the project.
			int pos = objectPath.indexOf('@');
			String dirPath = objectPath.substring(0, pos);
			try {
				theDir = getDirFromRelativePath(theProject, dirPath, null);
				// A directory that cannot be resolved returns null rather than throwing.
				if (theDir == null) {
					return null;
				}

				lst = (List) cu.callMethodByReflection(theProject, loader,
						"getMembers", new Class[] { sessionContext.getClass(),
							directoryClass, Collection.class }, new Object[] {
							sessionContext, theDir, Arrays.asList(resultAttrs) });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
						getClass().getName());
				throw e;
			} catch (NullPointerException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(),
						getClass().getName());
				throw new CmsException("doDirCmd(): " + e.toString());
			}
		} else {
			try {
				Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
						"versionedFileUtils", noParams);

				Object vLoc = cu.callMethodByReflection(vfu, loader,
						"getObjectsFromWorkAreaPathNoSync", new Class[] {
							sessionContext.getClass(), String.class, Collection.class },
							new Object[] { sessionContext, objectPath,
							Arrays.asList(attrList) });
				theDir = cu.callMethodByReflection(vLoc, loader,
						"getControlledObject", noParams);

				lst = (List) cu.callMethodByReflection(theProject, loader,
						"getMembers", new Class[] { sessionContext.getClass(),
							directoryClass, Collection.class }, new Object[] {
							sessionContext, theDir, Arrays.asList(resultAttrs) });

			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(),
						getClass().getName());
				throw e;
			} catch (NullPointerException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.toString(),
						getClass().getName());
				throw new CmsException("doDirCmd(): " + e.toString());
			}
		}
		// A null member list returns null, while an empty list returns an empty result. Callers
		// must tell these apart.
		if (lst == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Returns-"
					+ lst, getClass().getName());
			return null;
		}
		ArrayList<ArrayList<String>> objattrlist = new ArrayList<>();
		for (int i = 0; i < lst.size(); i++) {
			Object obj = lst.get(i);
			Map attrResults = (Map) cu.callMethodByReflection(obj, loader,
					"getAttributes", noParams);
			ArrayList<String> attrlist = new ArrayList<>();

			// Every row here has exactly resultAttrs.length entries. A null attribute map or a
			// missing attribute gives "" in that position.
			for (int k = 0; k < resultAttrs.length; k++) {
				if (attrResults == null) {
					attrlist.add(k, "");
				} else {
					Object curAttr = attrResults.get(resultAttrs[k]);
					if (curAttr == null) {
						attrlist.add(k, "");
					} else {
						String str = (String) cu.callMethodByReflection(curAttr,
								loader, "getBaseType", noParams);
						if (str.compareTo("time") == 0) {
							Date dt = (Date) cu.callMethodByReflection(curAttr,
									loader, "getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();
							String attrval = "";
							if (dt != null)
								attrval = fmt.format(dt);
							attrlist.add(k, attrval);
						} else {
							// Non-time values are taken from getValue and cast to String, unlike
							// the toString used in doCustomTaskQuery.
							String attrval = (String) cu.callMethodByReflection(
									curAttr, loader, "getValue", noParams);
							attrlist.add(k, attrval);
						}
					}
				}
			}
			objattrlist.add(i, attrlist);
		}
		ConnectionPlugin.traceMessage("doDirCmd(): Returns-"
				+ objattrlist.toString(), getClass().getName());
		return objattrlist;
	}

	public void doReconfigure(final String cmd,
			IProgressMonitor monitor) throws BlankPasswordException, CmsException {

		// Both listeners are wrapped in proxies of the loader's message listener interface. This
		// lets the command, loaded by loader, call back into plugin classes. The first proxy
		// receives general messages, the second reports progress to monitor.
		final CMSMessageListener theListener = new CMSMessageListener();

		Object listener = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, theListener);

		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);

		ConnectionPlugin.traceMessage("doReconfigure(): Command-" + cmd,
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
		String[] attrList = new String[1];
		attrList[0] = "name";
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null VersionedFileUtils object", getClass()
						.getName());
				throw new CmsException(
						"Null VersionedFileUtils object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure():" + e.getMessage(), getClass()
					.getName());
			throw e;
		}
		Object vLoc = null;
		try {
			// cmd is resolved as a work-area path. The resulting location supplies both the
			// directory and the project that owns it.
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
						sessionContext.getClass(), cmd.getClass(), Collection.class },
						new Object[] { sessionContext, cmd, Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null VersionedObjectLocation object",
						getClass().getName());
				throw new CmsException("Null VersionedObjectLocation object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		Object dir = cu.callMethodByReflection(vLoc, loader, "getDirectory",
				noParams);
		Object proj = cu.callMethodByReflection(vLoc, loader, "getProject",
				noParams);

		Object uCmd = null;
		try {
			uCmd = cu.callMethodByReflection(proj, loader,
					"getProjectUpdateMembersCmd", sessionContext);
			if (uCmd == null) {
				ConnectionPlugin
				.traceMessage(
						"doReconfigure(): Null Project.UpdateMembersCmd object",
						getClass().getName());
				throw new CmsException("Null Project.UpdateMembersCmd object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		// The update is limited to the directory found from the work-area path.
		cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);
		// This update is not recursive, unlike reconfigureProject, which updates the project
		// recursively.
		cu.callMethodByReflection(uCmd, loader, "setRecurse", new Class[] { boolean.class }, new Object[] { false });
		try {
			// Listeners are attached before execute so that messages produced during execution
			// reach the monitor.
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass }, new Object[] { listener });
			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener",
					new Class[] { messageListenerClass }, new Object[] { plistenerProxy });

			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("doReconfigure(): Returns-",
				getClass().getName());

	}

	public void reconfigureProject(String fourPartName,
			IProgressMonitor monitor) throws BlankPasswordException, CmsException {
		CMSMessageListener listener = new CMSMessageListener();
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);
		ConnectionPlugin.traceMessage(
				"reconfigureProject(): Four Part Name-" + fourPartName,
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
		String[] queryAttrs = new String[1];
		queryAttrs[0] = "name";
		// The four-part name is split into its parts here. Note that identify takes them in the
		// order name, type, version, instance, not the order they are read.
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		Object fac = null;

		try {
			fac = cu.callMethodByReflection(getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);

			if (fac == null) {
				ConnectionPlugin
				.traceMessage(
						"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t",
						getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					"reconfigureProject(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		Object objWithAttrs = null;
		try {
			// The first parameter type is the superclass of the session context's runtime class.
			// This signature is matched against that type, not against the runtime class used in
			// the other calls.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { sessionContext.getClass().getSuperclass(),
						String.class, String.class, String.class, String.class, Collection.class },
						new Object[] { sessionContext, name, type, version, instance,
						Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
				.traceMessage(
						"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t",
						getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					"reconfigureProject(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		// Unwraps the project from the result that carries its attributes. This project receives
		// the update command.
		final Object theProject = cu.callMethodByReflection(objWithAttrs, loader,
				"getControlledObject", noParams);

		Object uCmd = null;

		try {
			uCmd = cu.callMethodByReflection(theProject, loader,
					"getProjectUpdateMembersCmd", sessionContext);
			if (uCmd == null) {
				ConnectionPlugin
				.traceMessage(
						"reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t",
						getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
			}
			// Recursive, so the whole project tree is updated, not a single directory.
			cu.callMethodByReflection(uCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { true });

			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });

			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { plistenerProxy });
			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		} catch (CmsException e) {
			ConnectionPlugin
			.traceMessage(
					"reconfigureProject(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("reconfigureProject(): Returns-",
				getClass().getName());
		return;
	}

	/**
	 * Resolves a work-area path and removes the object found there from its owning project. The
	 * removal is made under the current task, and a confirmation message is returned.
	 */
	public String unuseObjectFromFourPartName(String path)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage(
				"doUnuse(): Path-" + path, getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";

		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
						getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		Object loc = null;
		try {
			// The path is looked up with only the name attribute requested. The location gives
			// both the object and its project.
			loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					new Class[] { sessionContext.getClass(), path.getClass(), Collection.class },
					new Object[] { sessionContext, path, Arrays.asList(attrsToGet) });
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.",
						getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedObjectLocation object.");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}


		Object obj = cu.callMethodByReflection(loc, loader, "getControlledObject",
				noParams);
		if (vfu == null) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): Cannot perform unuse. Null VersionedObject object.",
					getClass().getName());
			throw new CmsException("Cannot perform unuse. Null VersionedObject object.");
		}
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject",
				noParams);

		try {
			// The removal is recorded against getCurrentTask(). taskClass must already be set for
			// the parameter type lookup to match.
			cu.callMethodByReflection(myProj, loader, "removeMember",
					new Class[] { sessionContext.getClass(), versionedObjectClass,
						taskClass },
						new Object[] { sessionContext, obj, getCurrentTask() });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(
				"doUnuse(): Returns-" + "Removed " + path + " from Synergy",
				getClass().getName());
		// The returned text is the same message written to the trace.
		return "Removed " + path + " from Synergy";
	}

}
