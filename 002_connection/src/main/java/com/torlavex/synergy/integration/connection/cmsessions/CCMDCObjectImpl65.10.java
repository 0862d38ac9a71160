package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Carries out Synergy operations by calling session objects reflectively through loader. Every
 * object is held as Object and each method is found by name and parameter types, so a changed name
 * or signature fails only at run time.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {

    Object controller = null;
    Object sessionContext = null;// main sessionContext object
    /**
     * Empty means no delimiter is cached; getVersionDelim returns this value as soon as it is
     * non-empty.
     */
    String delimiter = "";
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    /**
     * Shared empty argument array for reflective calls to no-argument methods; nothing here
     * modifies it.
     */
    private final Object[] noParams = new Object[] { };// used to make a method invocation call with no params
    private Class<?> taskClass;
    private Class<?> directoryClass;
    private Class<?> versionedObjectClass;

    /*
     * This method removes the object at the given work area path from its
     * project in synergy, using the current task.
     */
    public void doUnuse(String path) throws BlankPasswordException, CmsException {
	ConnectionPlugin.traceMessage("doUnuse(): Path-" + path, getClass().getName());

	// Operations log in on first use: a null controller means no connection yet, and login
	// failures reach the caller unchanged.
	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	String[] attrsToGet = { "name" };// attributes retrieved along with the object

	Object vfu = null;
	try {
	    vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	    if (vfu == null) {
		ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
			this.getClass().getName());
		throw new CmsException("Cannot perform unuse. Null VersionedFileUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	// get VersionedObjectLocation Object from the work area path
	Object loc = null;
	try {
	    // The lookup uses path.getClass(), so a null path fails here with a NullPointerException
	    // rather than a CmsException.
	    loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
		    sessionContext.getClass(), path.getClass(), Collection.class },
		    new Object[] { sessionContext, path, Arrays.asList(attrsToGet) });
	    if (loc == null) {
		ConnectionPlugin.traceMessage(
			"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.", this.getClass()
				.getName());
		throw new CmsException("Cannot perform unuse. Null VersionedObjectLocation object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	// get VersionedObject Object from VersionedObjectLocation Object
	Object obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
	if (obj == null) {
	    ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObject object.", this
		    .getClass().getName());
	    throw new CmsException("Cannot perform unuse. Null VersionedObject object.");
	}
	// obtain project object from VersionedObjectLocation Object
	Object myProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);

	// removeMember is looked up with versionedObjectClass and taskClass as parameter types, so
	// both must be set before this runs. The task from getCurrentTask() is passed along with the
	// removal.
	try {
	    // call removeMember to remove the object from the project
	    cu.callMethodByReflection(myProj, loader, "removeMember", new Class[] { sessionContext.getClass(),
		    versionedObjectClass, taskClass }, new Object[] { sessionContext, obj, getCurrentTask() });

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}
	ConnectionPlugin.traceMessage("doUnuse(): Returns-Removed " + path + " from Synergy", this.getClass()
		.getName());
    }

    /**
     * A missing versioned object or task gives false, while missing utility objects or failed
     * calls throw CmsException, so callers must handle both outcomes.
     */
    public boolean associateTaskToObject(String taskNum, String fourpartname) throws BlankPasswordException,
	    CmsException {
	ConnectionPlugin.traceMessage("associateTaskToObject(): Task Number-" + taskNum + ", Object Four Part Name-"
		+ fourpartname, this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}

	Object vObj = null;

	try {
	    vObj = cu.callMethodByReflection(getControlledObjectFromFourPartName(fourpartname), loader,
		    "getControlledObject", noParams);

	    if (vObj == null) {
		ConnectionPlugin.traceMessage(
			"associateTaskToObject(): Cannot perform this operation. VersionedObject object is null.",
			this.getClass().getName());
		return false;
	    }

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
	    throw e;
	}

	Object tf = null;
	try {
	    tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
	    if (tf == null) {
		ConnectionPlugin.traceMessage(
			"associateTaskToObject(): Cannot perform this operation. TaskUtil object is null.", this
				.getClass().getName());
		throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object cobjattrs = null;
	try {
	    // No attribute list is requested for the task; only its controlled object is used below.
	    cobjattrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(),
		    String.class, Collection.class }, new Object[] { sessionContext, taskNum, null });
	    if (cobjattrs == null) {
		ConnectionPlugin
			.traceMessage(
				"associateTaskToObject(): Cannot perform this operation. ControlledObjectWithAttributes object is null.",
				this.getClass().getName());
		throw new CmsException(
			" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
	    }

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object myTask = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams);

	if (myTask == null) {
	    return false;
	}

	try {
	    cu.callMethodByReflection(myTask, loader, "associateObject",
		    new Class[] { sessionContext.getClass(), versionedObjectClass },
		    new Object[] { sessionContext, vObj });
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-true", this.getClass().getName());
	return true;
    }

    /**
     * Unlike associateTaskToObject, a missing object or task throws CmsException instead of
     * returning false. The method returns nothing on success.
     */
    public void disAssociateTask(String taskNum, String fourpartname) throws BlankPasswordException, CmsException {
	ConnectionPlugin.traceMessage("disAssociateTask(): Task Number-" + taskNum + ", Object Four Part Name-"
		+ fourpartname, this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}

	Object vObj = null;

	try {
	    vObj = cu.callMethodByReflection(getControlledObjectFromFourPartName(fourpartname), loader,
		    "getControlledObject", noParams);

	    if (vObj == null) {
		ConnectionPlugin.traceMessage(
			"disAssociateTask(): Cannot disassociate object " + fourpartname + " from task "
				+ taskNum + ". Null VersionedObject object", this.getClass().getName());
		throw new CmsException("Cannot disassociate object " + fourpartname + " from task "
			+ taskNum + ". Null VersionedObject object");

	    }

	} catch (BlankPasswordException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
	    throw e;
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
	    throw e;
	}

	Object tf = null;
	try {
	    tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
	    if (tf == null) {
		ConnectionPlugin.traceMessage(
			"disAssociateTask(): Cannot perform this operation. TaskUtil object is null.", this
				.getClass().getName());
		throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object cobjattrs = null;
	try {
	    cobjattrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(),
		    taskNum.getClass(), Collection.class }, new Object[] { sessionContext, taskNum, null });
	    if (cobjattrs == null) {
		ConnectionPlugin
			.traceMessage(
				"disAssociateTask(): Cannot perform this operation. ControlledObjectWithAttributes object is null.",
				this.getClass().getName());
		throw new CmsException(
			" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
	    }

	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	Object myTask = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams);

	if (myTask == null) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object " + fourpartname
		    + " from task " + taskNum + ". Null Task object", this.getClass().getName());
	    throw new CmsException("Cannot disassociate object " + fourpartname + " from task " + taskNum
		    + ". Null Task object");
	}

	try {
	    cu.callMethodByReflection(myTask, loader, "disassociateObject", new Class[] {
		    sessionContext.getClass(), versionedObjectClass }, new Object[] { sessionContext, vObj });
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-disassociated object " + fourpartname
		+ " from task " + taskNum, this.getClass().getName());
    }

    /*
     * This method obtains the name of the file and retrieves the object from
     * Synergy
     * 
     * @param fourPartName four part name
     */
    private Object getControlledObjectFromFourPartName(String fourPartName) throws CmsException,
	    BlankPasswordException {

	// Returns the ControlledObjectWithAttributes wrapper, not the object itself; callers unwrap it
	// with getControlledObject. It never returns null, because a failed identify throws
	// CmsException.
	ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Object Four Part Name-" + fourPartName,
		this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	String name = getName(fourPartName);
	String version = getVersion(fourPartName);
	String type = getCVType(fourPartName);
	String instance = getInstance(fourPartName);

	Object fac = null;
	try {
	    fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	    if (fac == null) {
		ConnectionPlugin
			.traceMessage(
				"getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectUtils object.",
				this.getClass().getName());
		throw new CmsException(
			"Cannot get object from four part name. Null ControlledObjectUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): " + e.getMessage(), this.getClass()
		    .getName());
	    throw e;
	}

	String[] queryAttrs = { "name", "version", "type", "instance" };// Attributes that
	// are retrieved along with the object.

	Object objWithAttrs = null;
	try {
	    // The session parameter is declared as the superclass of the runtime session class, so the
	    // reflective lookup must match identify by that supertype, while the other calls here use
	    // the runtime class itself. Arguments go as name, type, version, instance, an order that
	    // differs from queryAttrs.
	    objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", new Class[] {
		    sessionContext.getClass().getSuperclass(), String.class, String.class, String.class,
		    String.class, Collection.class }, new Object[] { sessionContext, name, type, version, instance,
		    Arrays.asList(queryAttrs) });

	    if (objWithAttrs == null) {
		ConnectionPlugin
			.traceMessage(
				"getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectWithAttributes object.",
				this.getClass().getName());
		throw new CmsException(
			"Cannot get object from four part name. Null ControlledObjectWithAttributes object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	ConnectionPlugin.traceMessage("disAssociateTask(): Returnsa-" + objWithAttrs.toString(),
		this.getClass().getName());

	return objWithAttrs;

    }

    /*
     * This method retrieves the corresponding Directory object based on
     * relativePath
     */
    /*
     * @param relativePath the path relative to the aggregate in which this
     * file exists inside the Synergy Project
     */
    private Object getDirFromRelativePath(Object project, String relativePath, Object currentDir)
	    throws CmsException, BlankPasswordException {

	// Resolves relativePath one segment at a time, recursing with the remainder and the directory
	// found so far. It returns null when a segment has no matching directory member.
	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Project-" + project.toString() + ", RelativePath-"
		+ relativePath + ", Current Dir-" + currentDir, this.getClass().getName());

	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	String[] queryAttrs = { "name", "version", "type", "instance" };// attributes
	// that are retrieved along with the object.

	relativePath = CMUtil.pathFix(relativePath);
	relativePath = relativePath.trim();// remove leading and trailing blanks
	// Only the platform file separator splits segments; any other separator stays inside a segment
	// name.
	String slash = System.getProperty("file.separator");
	int pos = relativePath.indexOf(slash);

	// get the directory name from relative path
	String thisDir = pos != -1 ? relativePath.substring(0, pos) : relativePath;
	// get the subdirectory path from relative path
	if (pos != -1) {
	    relativePath = relativePath.substring(pos + 1);
	} else {
	    relativePath = "";
	}

	// A single segment with no current directory always returns the root directory, whatever the
	// segment holds, so "" and "anything" both resolve to the root.
	if (pos == -1 && currentDir == null) {// no subdirectory and no current
	    // directory: use the root directory
	    // of the project.

	    Object cobjattr = null;
	    try {
		cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory", new Class[] {
			sessionContext.getClass(), Collection.class },
			new Object[] { sessionContext, Arrays.asList(queryAttrs) });

		if (cobjattr == null) {
		    ConnectionPlugin
			    .traceMessage(
				    "getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
				    this.getClass().getName());
		    throw new CmsException(
			    "Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
		}
	    } catch (CmsException e) {
		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(), this.getClass().getName());
		throw e;
	    }

	    Object dir = cu.callMethodByReflection(cobjattr, loader, "getControlledObject", noParams);

	    ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-" + dir.toString(), this.getClass()
		    .getName());

	    return dir;

	} else if (currentDir == null) {
	    Object cobjattr = null;
	    try {
		cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory", new Class[] {
			sessionContext.getClass(), Collection.class },
			new Object[] { sessionContext, Arrays.asList(queryAttrs) });

		if (cobjattr == null) {
		    ConnectionPlugin
			    .traceMessage(
				    "getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
				    this.getClass().getName());
		    throw new CmsException(
			    "Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
		}
	    } catch (CmsException e) {
		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(), this.getClass().getName());
		throw e;
	    }

	    currentDir = cu.callMethodByReflection(cobjattr, loader, "getControlledObject", noParams);
	    return getDirFromRelativePath(project, relativePath, currentDir);
	}

	List members = null;

	try {
	    members = (List) cu.callMethodByReflection(project, loader, "getMembers", new Class[] {
		    sessionContext.getClass(), directoryClass, Collection.class }, new Object[] { sessionContext,
		    currentDir, Arrays.asList(queryAttrs) });
	    // A null member list gives null, the same result as a segment that matches no member.
	    if (members == null) {
		return null;
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	// A member matches only when its name equals the segment and its type is exactly "dir".
	// Missing attributes default to "", so a member without a type never matches. The first match
	// wins, and when none matches the method returns null rather than throwing.
	for (int i = 0; i < members.size(); i++) {
	    Object member = members.get(i);
	    Map memberAttrs = (Map) cu.callMethodByReflection(member, loader, "getAttributes", noParams);

	    if (memberAttrs != null) {
		String thisName = "";
		if (memberAttrs.get("name") != null) {
		    Object thisNameAttr = memberAttrs.get("name");
		    thisName = (String) cu.callMethodByReflection(thisNameAttr, loader, "getValue", noParams);
		}

		String thisType = "";
		if (memberAttrs.get("type") != null) {
		    thisType = (String) cu.callMethodByReflection(memberAttrs.get("type"), loader, "getValue",
			    noParams);
		}

		if (thisDir.equals(thisName) && thisType.equals("dir")) {
		    // An empty remainder means this was the last segment, so the member itself is the
		    // result. Otherwise the search descends with the member as the new current directory.
		    if (relativePath.length() == 0) {
			ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-"
				+ cu.callMethodByReflection(member, loader, "getControlledObject", noParams)
					.toString(), this.getClass().getName());

			return cu.callMethodByReflection(member, loader, "getControlledObject", noParams);
		    }

		    return getDirFromRelativePath(
			    project,
			    relativePath,
			    cu.callMethodByReflection(member, loader, "getControlledObject", noParams));
		}
	    }
	}

	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-null", this.getClass().getName());

	return null;
    }

    /*
     * This method retrieves the file filters set by the SCM administrator at
     * the system level.
     */
    public List getSystemFileFilters() throws CmsException, BlankPasswordException {
	ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this.getClass().getName());
	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e2) {
		throw e2;
	    }
	}
	Object dbUtil = null;
	try {
	    dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
	    if (dbUtil == null) {
		ConnectionPlugin.traceMessage(
			"getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this
				.getClass().getName());
		throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}
	try {
	    List fileFiltersList = (List) cu.callMethodByReflection(dbUtil, loader, "getSystemFileFilters",
		    sessionContext);
	    if (fileFiltersList != null) {
		return fileFiltersList;
	    }
	    ConnectionPlugin.traceMessage("getSystemFileFilters(): System file filters list is null.", this
		    .getClass().getName());
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getSystemFileFilters(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}
	// Reached only when the server returned no list, so callers must accept null as well as a
	// list.
	return null;
    }

    /**
     * This method determines the version Delimiter for the particular Dataserver to which you are connected.
     */

    public String getVersionDelim() throws CmsException, BlankPasswordException {

	// An empty delimiter counts as not yet fetched, so every call goes to the server until the
	// field holds a non-empty value.
	if (delimiter.length() > 0) {
	    return delimiter; // delimiter previously fetched
	}

	ConnectionPlugin.traceMessage("getVersionDelim(): ", this.getClass().getName());
	if (controller == null) {
	    try {
		login();// open the connection to CM_ROOT
	    } catch (CmsException e) {
		throw e;
	    } catch (BlankPasswordException e) {
		throw e;
	    }
	}
	Object dbUtil = null;
	try {
	    dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
	    if (dbUtil == null) {
		ConnectionPlugin.traceMessage(
			"getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object.", this
				.getClass().getName());
		throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	}

	String vDelim = "";
	try {
	    vDelim = (String) cu.callMethodByReflection(dbUtil, loader, "getVersionDelimiter", sessionContext);
	    // A null delimiter is returned as "", so callers never receive null from this method.
	    if (vDelim == null) {
		ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. Returns-", this.getClass()
			.getName());
		return "";
	    }
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(), this.getClass().getName());
	    throw e;
	} catch (RuntimeException e) {
	    e.printStackTrace();
	}

	ConnectionPlugin.traceMessage("getVersionDelim(): Returns-" + vDelim, this.getClass().getName());

	return vDelim;
    }

}
