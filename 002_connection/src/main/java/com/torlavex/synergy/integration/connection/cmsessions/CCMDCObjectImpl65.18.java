package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Session object whose server calls all go through ConnectionUtils reflection on classes from the
 * given loader. Each public operation logs in first when there is no controller, traces its input,
 * and traces and rethrows any CmsException.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {
	Object controller = null;
	Object sessionContext = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;
	private Class<?> versionedObjectClass;
    
	/**
	 * Runs the work-area conflicts command for the project named by fourPartName, reporting
	 * messages and progress to listeners tied to monitor.
	 */
	public void sync(String fourPartName, IProgressMonitor monitor)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage("sync(): FP Name-" + fourPartName,
						getClass().getName());
		// The login happens lazily on first use, and its failures propagate unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object fac = null;
		Object objWithAttrs = null;
		Object proj = null;
		Object waConfCmd = null;
		// Splitting the four-part name can fail before any server call is made. Both exception
		// types are rethrown unchanged.
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (BlankPasswordException e) {
			throw e;
		} catch (CmsException e) {
			throw e;
		}
		String objAttrs[] = { "name", "version", "type", "instance" };

		CMSMessageListener listener = new CMSMessageListener();
		// The proxy interfaces come from the connection's class loader, so the proxies can be
		// passed to the command's add and remove listener methods. Every call on a proxy is handed
		// to the CMSMessageListener, which acts as the invocation handler.
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { progressListenerClass }, plistener);
		try {
			fac = cu.callMethodByReflection(getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectUtils  object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectUtils  object");
			}
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { sessionContext.getClass(), String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] { sessionContext,
							name, type, version, instance,
							Arrays.asList(objAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null ControlledObjectWithAttributes object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null ControlledObjectWithAttributes  object");
			}
			proj = cu.callMethodByReflection(objWithAttrs, loader,
					"getControlledObject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
						"sync(): Cannot sync project. Null Task Project",
						getClass().getName());
				throw new CmsException("Cannot sync project. Null Task Project");
			}
			waConfCmd = cu.callMethodByReflection(proj, loader,
					"getProjectGetWorkAreaConflictsCmd", sessionContext);
			if (waConfCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"sync(): Cannot sync project. Null GetWorkAreaConflictsCmd  object",
								getClass().getName());
				throw new CmsException(
						"Cannot sync project. Null GetWorkAreaConflictsCmd  object");
			}
			// All three options are switched off before execute(), so this sync checks for neither
			// missing nor uncontrolled files and does not recurse.
			cu.callMethodByReflection(waConfCmd, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { Boolean.valueOf(false) });
			cu.callMethodByReflection(waConfCmd, loader,
					"setCheckForUncontrolledFiles",
					new Class[] { boolean.class },
					new Object[] { Boolean.valueOf(false) });
			cu.callMethodByReflection(waConfCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { Boolean
							.valueOf(false) });
			// The listeners are attached last, just before execute(). The remove calls below must
			// receive these same proxy instances.
			cu.callMethodByReflection(waConfCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader,
					"addProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
			cu.callMethodByReflection(waConfCmd, loader, "execute", noParams);
			cu.callMethodByReflection(waConfCmd, loader,
					"removeMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader,
					"removeProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
		} catch (CmsException e) {
			// On a CmsException, both listener proxies are detached before the exception is traced
			// and rethrown. This mirrors the success path, so both exits end with the listeners
			// removed.
			cu.callMethodByReflection(waConfCmd, loader,
					"removeMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(waConfCmd, loader,
					"removeProgressListener",
					new Class[] { progressListenerClass },
					new Object[] { plistenerProxy });
			ConnectionPlugin.traceMessage("sync(): " + e.getMessage(),
					getClass().getName());

			throw e;
		}
		ConnectionPlugin.traceMessage("sync(): Returns-",
				getClass().getName());
	}
	/**
	 * Returns the work-area path of the object named by fourpartname, or "" when the object is not
	 * found or is not used in any project.
	 */
	public String getWAPathFromFourPartName(String fourpartname)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage(
						"getWAPathFromFourPartName(): FP Name-" + fourpartname,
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
		String objectpath = "";
		Object vObj = null;
		try {
			vObj = cu.callMethodByReflection(
					getControlledObjectFromFourPartName(fourpartname), loader,
					"getControlledObject", noParams);
			if (vObj != null) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("name");
				List lst = (List) cu.callMethodByReflection(vObj, loader,
						"findUseInProjects", new Class[] {
								sessionContext.getClass(), Collection.class },
						new Object[] { sessionContext, list });

				// The path is looked up only when the object is used in at least one project.
				// Otherwise, and also when vObj is null, the result is "".
				if ((lst != null) && (lst.size() >= 1)) {
					objectpath = (String) cu.callMethodByReflection(vObj,
							loader, "getWorkAreaPath", sessionContext);
				} else {
					objectpath = "";
				}
			}

		} catch (CmsException e) {
        	ConnectionPlugin
					.traceMessage(
							"getWAPathFromFourPartName(): " + e.getMessage(),
							getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage(
				"getWAPathFromFourPartName(): Returns-" + objectpath,
				getClass().getName());
		return objectpath;
	}

	/**
	 * If the object is used in a project, undoes its checkout at its work-area path in the current
	 * task. Otherwise, the object itself is deleted. The work-area path is returned, or "" when
	 * none was looked up.
	 */
	public String undoCheckoutFromFourPartName(String fourpartname)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin
				.traceMessage(
						"undoCheckoutFromFourPartName(): FP Name-" + fourpartname,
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
		String objectpath = "";
		Object vObj = null;
		try {

			vObj = cu.callMethodByReflection(
					getControlledObjectFromFourPartName(fourpartname), loader,
					"getControlledObject", noParams);
			// When no controlled object is found, nothing is undone and "" is returned.
			if (vObj != null) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("name");
				List lst = (List) cu.callMethodByReflection(vObj, loader,
						"findUseInProjects", new Class[] {
								sessionContext.getClass(), Collection.class },
						new Object[] { sessionContext, list });

				if ((lst != null) && (lst.size() >= 1)) {
					objectpath = (String) cu.callMethodByReflection(vObj,
							loader, "getWorkAreaPath", sessionContext);
					// A null path, or one only a single character long, is not passed to
					// undoCheckOut. The path is still returned to the caller.
					if ((objectpath != null) && (objectpath.length() > 1)) {
						cu.callMethodByReflection(controller, loader,
								"undoCheckOut", new Class[] { String.class,
										taskClass }, new Object[] { objectpath,
										getCurrentTask() });
					}
				} else {
					// Not used in any project: delete the object itself
					cu.callMethodByReflection(vObj, loader, "delete",
							sessionContext);
				}
			}

		} catch (CmsException e) {
        	ConnectionPlugin
					.traceMessage(
							"undoCheckoutFromFourPartName(): " + e.getMessage(),
							getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage(
				"undoCheckoutFromFourPartName(): Returns-", getClass()
						.getName());
		return objectpath;
	}
	/**
	 * Undoes the checkout at path in the current task.
	 */
	public void undoCheckout(String path)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("undoCheckout(): Path-" + path,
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
		String objAttrs[] = { "name" };
		try {
			cu.callMethodByReflection(controller, loader, "undoCheckOut",
					new Class[] { String.class, taskClass },
					new Object[] { path, getCurrentTask() });

		} catch (CmsException e) {
        	ConnectionPlugin.traceMessage("undoCheckout(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("undoCheckout(): Returns-", getClass().getName());
	}
	/**
	 * Reports whether the object at the work-area path has at least one predecessor.
	 */
	public boolean hasPredecessor(String path)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("hasPredecessor(): Path-" + path, getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object vfu = null;
		Object vobj = null;
		List cobattr = null;
		Object vloc = null;
		String stratr[] = { "name" };
		String attr[] = { "name" };
		try {

			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
			    ConnectionPlugin
						.traceMessage(
								"hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object");
			}
			// This calls getObjectsFromWorkAreaPathNoSync, whereas useVersion() calls
			// getObjectsFromWorkAreaPath.
			vloc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPathNoSync", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							path, Arrays.asList(stratr) });
			if (vloc == null) {
				ConnectionPlugin
						.traceMessage(
								"hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object");
			}
			vobj = cu.callMethodByReflection(vloc, loader,
					"getControlledObject", noParams);
			if (vobj == null) {
				ConnectionPlugin
						.traceMessage(
								"hasPredecessor(): Cannot perform the operation. Null VersionedObject object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object");
			}
			cobattr = (List) cu.callMethodByReflection(vobj, loader,
					"getPredecessors", new Class[] {
							sessionContext.getClass(), Collection.class },
					new Object[] { sessionContext, Arrays.asList(attr) });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("hasPredecessor(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		// A null predecessor list and an empty one both give false.
		if (cobattr != null) {
			if (cobattr.size() <= 0) {
				ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false",
						getClass().getName());
				return false;
			} else {
				ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true",
						getClass().getName());
				return true;
			}
		} else {
			ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false",
					getClass().getName());
			return false;

		}
	}
	/**
	 * Switches the object at path to its recommended version and returns a message describing the
	 * replacement.
	 */
	public String useRecommended(String path)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"useRecommended(): Path-" + path, getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String str = "";
		try {
			str = getRecommendedVersion(path);
			// Nothing is replaced when the recommended version is null or empty, and that value is
			// returned as is. For example, path "a.c" with recommended version "3" returns
			// "Replacing a.c with version 3".
			if (str != null && str.length() > 0) {
				useVersion(path, str);
				str = "Replacing " + path + " with version " + str;
			}
		} catch (CmsException e) {
			throw e;
		} catch (BlankPasswordException e) {
			throw e;
		}
		ConnectionPlugin.traceMessage(
				"useRecommended(): Returns-" + str, getClass().getName());
		return str;
	}
	/**
	 * Makes the project found at path use the given version of the object there.
	 */
	public void useVersion(String path, String version)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"useVersion(): Path-" + path + "' Version-" + version,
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
		Object vfu = null;
		Object vObjLoc = null;
		Object obj = null;
		Object proj = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin
						.traceMessage(
								"useVersion(): Cannot perform the operation. Null VersionedFileUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object");
			}
			String objAttrs[] = { "name" };
			vObjLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							path, Arrays.asList(objAttrs) });
			if (vObjLoc == null) {
			    ConnectionPlugin
						.traceMessage(
								"useVersion(): Cannot perform the operation. Null VersionedObjectLocation object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object");
			}
			obj = cu.callMethodByReflection(vObjLoc, loader,
					"getControlledObject", noParams);
			if (obj == null) {
			    ConnectionPlugin
						.traceMessage(
								"useVersion(): Cannot perform the operation. Null VersionedObject object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object");
			}
			// The project is taken from the location found for the path, not from the object
			// itself.
			proj = cu.callMethodByReflection(vObjLoc, loader, "getProject",
					noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
						"useVersion(): Cannot perform the operation. Null Project object",
						getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project object");
			}
			cu.callMethodByReflection(proj, loader, "useVersion", new Class[] {
					sessionContext.getClass(), versionedObjectClass,
					String.class }, new Object[] { sessionContext, obj,
					version });
		} catch (CmsException e) {
			ConnectionPlugin
					.traceMessage("useVersion(): " + e.getMessage(),
							getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("useVersion(): Returns-",
				getClass().getName());
	}
    /**
     * Sets the purpose of the project named by projectFourPartName, passing subprojects through to
     * setPurpose.
     */
    public boolean modifyProjectPurpose(String newpurpose,
			String projectFourPartName, boolean subprojects)
	throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"modifyProjectPurpose(): New Purpose-" + newpurpose
						+ "' Project FP Name-" + projectFourPartName,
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
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen = null;
		Object obj = null;
		Object cobj = null;
		Object prj = null;
		try {
			name = getName(projectFourPartName);
			version = getVersion(projectFourPartName);
			type = getCVType(projectFourPartName);
			instance = getInstance(projectFourPartName);
		} catch (BlankPasswordException e) {
			throw e;
		} catch (CmsException e) {
			throw e;
		}
		try {
			gen = cu.callMethodByReflection(getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);
			if (gen == null) {
			    ConnectionPlugin
						.traceMessage(
								"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectUtils object");
			}
			// The parameter types name the superclass of the session context's runtime class,
			// while sync() names the runtime class itself. The attribute collection here is null
			// rather than a list of names. Both the type list and the argument values go to the
			// reflective call exactly as written.
			obj = cu.callMethodByReflection(gen, loader, "identify",
					new Class[] { sessionContext.getClass().getSuperclass(),
							String.class, String.class, String.class,
							String.class, Collection.class }, new Object[] {
							sessionContext, name, type, version, instance,
							null });
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
			cobj = cu.callMethodByReflection(obj, loader,
					"getControlledObject", noParams);
			if (cobj == null) {
				ConnectionPlugin.traceMessage(
						"modifyProjectPurpose(): Cannot perform the operation. Null ControlledObject object",
						getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObject object");
			}
			prj = cobj;
			if (prj == null) {
				ConnectionPlugin.traceMessage(
						"modifyProjectPurpose(): Cannot perform the operation. Null Project object",
						getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project object");
			}
			// subprojects is boxed so it matches the boolean.class parameter.
			cu.callMethodByReflection(prj, loader, "setPurpose", new Class[] {
					sessionContext.getClass(), String.class, boolean.class },
					new Object[] { sessionContext, newpurpose,
							Boolean.valueOf(subprojects) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"modifyProjectPurpose(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true",
				getClass().getName());
		// This returns true whenever no exception is thrown; failures surface as exceptions
		// instead of a false result.
		return true;
	}
	/**
	 * Returns the delimiter reported by dcmUtils, never null.
	 */
	public String getDcmDelimiter()
	throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getDcmDelimiter(): ",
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
		Object dbutil = null;
		String dcmdelim = "";
		try {
			dbutil = cu.callMethodByReflection(getCmRootImpl(), loader,
					"dcmUtils", noParams);
			if (dbutil == null) {
			    ConnectionPlugin
						.traceMessage(
								"getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object",
								getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null DcmDatabaseUtils object");
			}
			dcmdelim = (String) cu.callMethodByReflection(dbutil, loader,
					"getDcmDelimiter", sessionContext);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getDcmDelimiter(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		// A null delimiter is returned as "" so callers never get null.
		if (dcmdelim == null) {
			dcmdelim = "";
		}
		ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-" + dcmdelim, getClass().getName());
		return dcmdelim;
	}

	/**
	 * Runs command through databaseUtils and returns its output as a string.
	 */
	public String runCommand(String command) throws CmsException,
	BlankPasswordException {
		ConnectionPlugin.traceMessage("runCommand(): ", getClass().getName());
		Object dbUtils = null;
		String result = "";
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {

				throw e;
			} catch (BlankPasswordException e) {

				throw e;
			}
		}
		// The user's home directory is passed as the working directory for the command.
		String curDir = System.getProperty("user.home");
		try {
			dbUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
					"databaseUtils", noParams);
			result = (String) cu.callMethodByReflection(dbUtils, loader,
					"executeCommand", sessionContext, curDir, command);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("runCommand(): " + e.getMessage(),
					getClass().getName());
			throw e;
		}
		// Only the result is traced, never the command text.
		ConnectionPlugin.traceMessage("runCommand(): returns-" + result,
				getClass().getName());
		return result;
	}
}
