/*
 * Drives a configuration-management object API entirely through reflection: every operation goes
 * through cu.callMethodByReflection with the shared class loader and, for most calls, the client
 * session context as first argument. Each public operation first calls initializeControllerBPE,
 * then resolves a work-area path, relative path or four-part name into controlled objects and
 * their project, and finally invokes a query or command on them. The Class fields serve as
 * parameter types for those reflective lookups, so they must hold the loaded API classes before
 * any operation runs. The protected helpers wrap single reflective calls, turning null results
 * into CmsException where a missing object is an error.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract base; session context, the utility objects and the four-part name parsing are supplied
 * by subclasses, while this class keeps the shared reflective call sequences.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {

	/**
	 * Empty attribute set passed when an object is only located and none of its attributes need to
	 * be fetched, as in getDirectoryEntries.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * Attributes requested when a work-area path is resolved in getDirectoryMembers and doDirCmd;
	 * Arrays.asList gives a fixed-size list, so callers must not add to it.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList("name", "version", "cvtype", "subsystem");

	/**
	 * Class loader handed to every reflective call so the API classes and methods are found in the
	 * loader that holds them.
	 */
	protected final ClassLoader loader;

	protected final ConnectionUtils cu;

	/**
	 * Shared zero-length argument array for no-argument reflective calls such as getProject and
	 * getValue.
	 */
	protected final Object[] noParams = new Object[0];

	/**
	 * Parameter type for the task argument of removeMember in doUnuse.
	 */
	protected Class<?> taskClass;

	/**
	 * Used as the parameter type for both addMessageListener and addProgressMessageListener in
	 * doReconfigure.
	 */
	protected Class<?> messageListenerClass;

	/**
	 * directoryClass appears in the getMembers signature, versionedObjectClass in removeMember,
	 * and clientSessionContextClass as the first parameter type of nearly every call.
	 */
	protected Class<?> directoryClass;
	protected Class<?> versionedObjectClass;
	protected Class<?> clientSessionContextClass;

	@Override
	public Collection<Map<String, String>> getDirectoryMembers(String dir, String projectObjectName,
			Collection<String> attributes) throws BlankPasswordException, CmsException {
		// Precedes any lookup so the session context used by the reflective calls is available.
		initializeControllerBPE();
		// first get the project object we are working within
		Object projectObject = getControlledObjectFromFourPartName(projectObjectName);
		if (projectObject == null) {
			ConnectionPlugin.traceMessage(
					"doDirCmd(): Failed to get object from project fp name. Null Project object.",
					getClass().getName());
			throw new CmsException("Failed to get object from project fp name. Null Project object.");
		}

		Object directoryObject = null;
		File libdir = new File(dir);
		Object proj = null;
		// An absolute path such as "/ws/proj/src" is resolved through the work area; a relative
		// path such as "src/lib" is resolved inside the named project.
		if (libdir.isAbsolute()) {
			Object ovw = cu.callMethodByReflection(
					getVersionedFileUtils(),
					loader,
					"getObjectsFromWorkAreaPathNoSync",
					new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), dir, FOUR_PART_ATTR_NAMES });

			// The controlled object behind the path, whose cvtype decides whether the path names a
			// project or a plain directory.
			directoryObject = cu.callMethodByReflection(ovw, loader, "getControlledObject", noParams);

			// am I directory object a project object?
			Object cvType = cu.callMethodByReflection(directoryObject, loader, "getAttribute",
					new Class[] { clientSessionContextClass, String.class }, new Object[] {
							getClientSessionContext(),
							"cvtype" });

			// When the path names a project, static or not, its root directory is listed within
			// that project.
			if ("project".equals(cvType.toString())) {
				// ... and can we get root directory of this project object?
				boolean isStatic = (Boolean) cu.callMethodByReflection(
						directoryObject,
						loader,
						"isStatic",
						new Class[] { clientSessionContextClass },
						new Object[] { getClientSessionContext() });
				// Both branches end with the path's project as scope and its root directory as the
				// listed directory; a static project's root is fetched directly with the requested
				// attributes, a working one through getRootDirectory.
				if (isStatic) {
					Object rootDirectory = cu.callMethodByReflection(
							directoryObject,
							loader,
							"getRootDirectory",
							new Class[] { clientSessionContextClass, Collection.class },
							new Object[] { getClientSessionContext(), attributes });

					// the path names a static project: list its root directory within it
					projectObject = directoryObject;
					directoryObject = rootDirectory;
				} else {
					// the path names a working project: list its root directory within it
					projectObject = directoryObject;
					directoryObject = getRootDirectory(projectObject, attributes);
				}
			} else {
				// not a project: use the project that contains the directory
				proj = cu.callMethodByReflection(ovw, loader, "getProject", noParams);
				projectObject = proj;
			}
		} else {
			// Relative paths need the named project, which is why its null check comes before this
			// branch.
			directoryObject = getDirFromRelativePath(projectObject, dir, null);
		}

		// Members are fetched with the caller's attribute names so that
		// attributeMapFromControlledObjects can read them from each member.
		Collection<?> members = callGetMembers(projectObject, directoryObject, attributes);

		return attributeMapFromControlledObjects(members);
	}

	/** calls DirectoryEntry methods for each directory entry for the directory
	 * (not the project object) specified in directoryObjectName.
	 * @param directoryObjectName four part specifier.
	 */
	@Override
	public Collection<String> getDirectoryEntries(String directoryObjectName) throws BlankPasswordException, CmsException {
		// Located without attributes since only its entries are read; identify throws CmsException
		// rather than returning null.
		Object obj = identify(directoryObjectName, NO_ATTRIBUTES);

		// iterate over the directory entries getting name, type, and instance.

		Collection<?> memberEntries = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(obj, loader, "getEntries",
				new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() }));

		// Sized to the entry count; an empty directory yields an empty list.
		Collection<String> descriptors = Factories.arrayList(memberEntries.size());
		for (Object entry : memberEntries) {
			String entryName = getDirectoryEntryName(entry);
			String entryType = getDirectoryEntryType(entry);
			String entryInstance = getDirectoryEntryInstance(entry);
			// Builds name:type:instance, e.g. name main.c, type csrc, instance 1 gives
			// "main.c:csrc:1"; MessageFormat renders a null part as "null".
			String descriptor = MessageFormat.format("{0}:{1}:{2}", entryName, entryType, entryInstance);
			descriptors.add(descriptor);
		}
		return descriptors;

	}

	/**
	 * Returns one list of attribute strings per member, in the order of the attributes array,
	 * instead of attribute maps.
	 */
	@Deprecated
	@Override
	public Collection<List<String>> doDirCmd(String dir, String projectObjectName, String[] attributes)
			throws BlankPasswordException, CmsException {
		String message = "Path-" + dir + ", Project FP Name-" + projectObjectName + ", Attributes-" + attributes;
		ConnectionPlugin.traceMessage("doDirCmd(): " + message, getClass().getName());
		initializeControllerBPE();
		Object projectObject;
		try {
			// getting the project object that we depend on
			projectObject = getControlledObjectFromFourPartName(projectObjectName);
			// Turned into a CmsException so the caller sees a failure instead of a later
			// reflective call on null.
			if (projectObject == null) {
				ConnectionPlugin.traceMessage(
						"doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.",
						getClass().getName());
				throw new CmsException("Failed to get object from project fp name. Null ObjectWithAttributes object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e,
					getClass().getName());
			throw e;
		}
		List<?> lsti = null;
		// resolving the relative path within the project
		if (dir.indexOf('@') != -1) {
			int pos = dir.indexOf('@');
			String dir1 = dir.substring(0, pos);
			try {
				Object dirObject = getDirFromRelativePath(projectObject, dir1, null);
				if (dirObject == null) {
					// A directory that cannot be resolved yields null rather than an exception, in
					// both branches.
					return null;
				}
				lsti = (List<?>) cu.callMethodByReflection(
						projectObject,
						loader,
						"getMembers",
						new Class[] { clientSessionContextClass, directoryClass, Collection.class },
						new Object[] { getClientSessionContext(), dirObject, Arrays.asList(attributes) });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(), getClass().getName());
				throw e;
			} catch (NullPointerException npe) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + npe, getClass().getName());
				throw new CmsException("doDirCmd(): " + npe);
			}
		} else {

			try {
				Object vLoc = cu.callMethodByReflection(
						getVersionedFileUtils(),
						loader,
						"getObjectsFromWorkAreaPathNoSync",
						new Class[] { clientSessionContextClass, String.class, Collection.class },
						new Object[] { getClientSessionContext(), dir, FOUR_PART_ATTR_NAMES });
				// fetching folder as a controlled object
				Object dirObject = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
				if (dirObject == null) {
					return null;
				}

				// fetching member attributes within the directory
				lsti = (List<?>) cu.callMethodByReflection(
						projectObject,
						loader,
						"getMembers",
						new Class[] { clientSessionContextClass, directoryClass, Collection.class },
						new Object[] { getClientSessionContext(), dirObject, Arrays.asList(attributes) });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(), getClass().getName());
				throw e;
			} catch (NullPointerException e) {
				ConnectionPlugin.traceMessage("doDirCmd(): " + e, getClass().getName());
				throw new CmsException("doDirCmd(): " + e);
			}
		}
		// Null members are reported as a null result, distinct from an empty directory.
		if (lsti == null) {
			ConnectionPlugin.traceMessage("doDirCmd(): Returns-<null>", getClass().getName());
			return null;
		}
		Collection<List<String>> vtWrapper = Factories.arrayList();
		for (int i = 0; i < lsti.size(); i++) {
			Object member = lsti.get(i);
			// Attribute values come from the member's cache, so only attributes fetched by
			// getMembers above are present.
			Map<String, ?> memberAttrs = getCachedAttributes(member);
			List<String> vs = Factories.arrayList();
			for (int k = 0; k < attributes.length; k++) {
				// A member without a cached map, or without a given attribute, contributes "" at
				// that position so every row keeps one entry per requested attribute.
				if (memberAttrs == null) {
					// Adding at index k appends, because the row holds exactly k entries at this
					// point.
					vs.add(k, "");
					continue;
				}
				Object oattr = memberAttrs.get(attributes[k]);
				if (oattr == null) {
					vs.add(k, "");
					continue;
				}
				String baseType = (String) cu.callMethodByReflection(oattr, loader, "getBaseType", noParams);
				// Time attributes are formatted with the default-locale SimpleDateFormat pattern,
				// a null date giving ""; any other base type's value is cast straight to String.
				if ("time".equals(baseType)) {
					Date dt = (Date) cu.callMethodByReflection(oattr, loader, "getValue", noParams);
					SimpleDateFormat sdf = new SimpleDateFormat();
					String sDt = "";
					if (dt != null) {
						sDt = sdf.format(dt);
					}
					vs.add(k, sDt);
				} else {
					String attrval = (String) cu.callMethodByReflection(oattr, loader, "getValue", noParams);
					vs.add(k, attrval);
				}
			}
			vtWrapper.add(vs);
		}
		message = "Returns-" + vtWrapper;
		ConnectionPlugin.traceMessage("doDirCmd(): " + message, getClass().getName());
		return vtWrapper;
	}

	@Override
	public void doReconfigure(String subdir, IProgressMonitor pm) throws BlankPasswordException, CmsException {
		// Updates the members of the directory that contains the given work-area path: locate the
		// path, get the project's update command, configure it, attach listeners and execute.
		String message = "Command-" + subdir;
		ConnectionPlugin.traceMessage("doReconfigure(): " + message, getClass().getName());
		initializeControllerBPE();
		// Listeners wrap the progress monitor so the command's messages and progress reach it
		// during execute.
		Object messageListener = createMessageListener(pm);
		Object progressListener = createProgressMessageListener(pm);
		Object vLoc;
		try {
			// subdir.getClass() is String.class here; a null subdir fails with
			// NullPointerException before any lookup.
			vLoc = cu.callMethodByReflection(getVersionedFileUtils(),
					loader, "getObjectsFromWorkAreaPath",
					new Class[] { clientSessionContextClass, subdir.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), subdir, Collections.singleton("name") });

			if (vLoc == null) {
				ConnectionPlugin.traceMessage("doReconfigure(): Null VersionedObjectLocation object",
						getClass().getName());
				throw new CmsException("Null VersionedObjectLocation object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		// Obtained without a null check; a missing project fails inside the next reflective call.
		Object proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
		Object uCmd = null;

		try {
			uCmd = cu.callMethodByReflection(
					proj,
					loader,
					"getProjectUpdateMembersCmd",
					new Class[] { clientSessionContextClass },
					new Object[] { getClientSessionContext() });
			if (uCmd == null) {
				ConnectionPlugin.traceMessage("doReconfigure(): Null Project.UpdateMembersCmd object",
						getClass().getName());
				throw new CmsException("Null Project.UpdateMembersCmd object");
			}

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		//Set Recursion to false
		cu.callMethodByReflection(uCmd, loader, "setRecurse", new Class[] { boolean.class },
				new Object[] { Boolean.valueOf(false) });

		try {

			Object directoryEntry = cu.callMethodByReflection(vLoc, loader, "getDirectoryEntry", noParams);
			// The owner of the path's directory entry is the directory holding that entry; a null
			// attribute collection is passed because no attributes are needed.
			Object dir = cu.callMethodByReflection(directoryEntry, loader, "getOwner",
					new Class[] { clientSessionContextClass, Collection.class },
					new Object[] { getClientSessionContext(), null });
			cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);
			//Adding the listeners
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { this.messageListenerClass }, new Object[] { messageListener });
			// The progress listener is registered with the same parameter type as the message
			// listener.
			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener",
					new Class[] { this.messageListenerClass }, new Object[] { progressListener });

			// Runs only after directory and listeners are set, so messages from the update reach
			// the monitor.
			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("doReconfigure(): Returns-", getClass().getName());
	}

	@Override
	public void doUnuse(String subdir) throws BlankPasswordException, CmsException {
		// Removes the object at the given work-area path from the project that contains it, under
		// the current task.
		String message = "Path-" + subdir;
		ConnectionPlugin.traceMessage("doUnuse(): " + message, getClass().getName());
		initializeControllerBPE();
		Object loc;
		try {
			loc = cu.callMethodByReflection(getVersionedFileUtils(),
					loader, "getObjectsFromWorkAreaPath",
					new Class[] { clientSessionContextClass, subdir.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), subdir, Collections.singleton("name") });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		// Object and project both come from the same location, so the object is removed from the
		// project it was found in.
		Object obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);

		try {
			cu.callMethodByReflection(
					myProj,
					loader,
					"removeMember",
					new Class[] { clientSessionContextClass, versionedObjectClass, taskClass },
					new Object[] { getClientSessionContext(), obj, getCurrentTask() });

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("doUnuse(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		message = "Returns-Removed " + subdir + " from Synergy";
		ConnectionPlugin.traceMessage("doUnuse(): " + message, getClass().getName());
	}

	/**
	 * Expand keywords of a workarea file
	 * 
	 * @param waPath
	 *            workarea path of file
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	@Override
	public void expandKeywords(String waPath) throws CmsException, BlankPasswordException {
		// Keyword expansion needs the project as context, so both object and project are taken
		// from the path's location.
		ConnectionPlugin.traceMessage("expandKeywords(): Path-" + waPath, getClass().getName());
		initializeControllerBPE();
		try {
			Object vLoc = cu.callMethodByReflection(
					getVersionedFileUtils(),
					loader,
					"getObjectsFromWorkAreaPath",
					new Class[] { clientSessionContextClass, String.class, Collection.class },
					new Object[] { getClientSessionContext(), waPath, Collections.singleton("name") });

			// Make sure vLoc isn't null
			if (vLoc == null) {
				ConnectionPlugin
						.traceMessage(
								"expandKeywords(): Cannot perform the operation. Null VersionedObjectLocation object.",
								getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);

			Object proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			//Make sure proj isn't null
			if (proj == null) {
				ConnectionPlugin.traceMessage("expandKeywords(): Cannot perform the operation. Null Project object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}

			cu.callMethodByReflection(obj, loader, "expandKeywords", proj);

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("expandKeywords(): " + e, getClass().getName());
			throw e;
		}
	}

	/** lightweight utility function to get an attribute's value using the value from a map or a default. */
	protected Object getValueFromAttrMap(Map<String, ?> attrMap, String attrName, Object dflt) throws CmsException {
		// Returns dflt only when the attribute is absent from the map; a present attribute whose
		// value is null yields null.
		Object attr = attrMap.get(attrName);
		if (attr == null) {
			return dflt;
		} else {
			return cu.callMethodByReflection(attr, loader, "getValue", noParams);
		}
	}

	/** lightweight utility function to get an attribute's value using a controlled object as the attribute source. */
	protected Object getAttributeValue(Object controlledObject, String attrName, Object dflt) throws CmsException {
		// Reads from the cache only, so the attribute must have been requested when the object was
		// fetched, or dflt is returned.
		Map<String, ?> cachedAttributeMap = getCachedAttributes(controlledObject);
		return getValueFromAttrMap(cachedAttributeMap, attrName, dflt);
	}

	/** calls Task.getTaskId to get the task identifier for a collection of task objects. */
	protected Collection<String> getTaskIds(Collection<?> taskObjects) throws CmsException {
		// One id per task in iteration order; an empty collection gives an empty result.
		Collection<String> taskIds = Factories.arrayList(taskObjects.size());
		for (Object singleTask : taskObjects) {
			String taskId = (String) cu.callMethodByReflection(
					singleTask,
					loader,
					"getTaskId",
					new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
			taskIds.add(taskId);
		}
		return taskIds;
	}

	/** invoke controlled object util's identify method to get object using the name, cvtype, version, and instance parts of a four part name. */
	protected Object identify(String fourPartName, Collection<String> attrNames) throws CmsException {
		// The four-part name is split by getName, getCVType, getVersion and getInstance, and the
		// parts are passed with the attribute names.
		Object found = cu.callMethodByReflection(
				getControlledObjectUtils(),
				loader,
				"identify",
				new Class[] {
						clientSessionContextClass, String.class, String.class, String.class, String.class, Collection.class },
				new Object[] { getClientSessionContext(), getName(fourPartName),
						getCVType(fourPartName), getVersion(fourPartName), getInstance(fourPartName), attrNames });
		// A missing object is an error here, unlike doDirCmd, which returns null.
		if (found == null) {
			throw new CmsException("Failed to find object for " + fourPartName);
		}

		return found;
	}


	/** calls ControlledObjectIdentificationCommand to get a collection of objects using the given collection of four part names and the given set of attribute names. */
	protected Collection<?> identifyAll(Collection<String> fourPartNames, Collection<String> attrNames) throws CmsException {
		// A fresh identification command is obtained per call and configured with one
		// specification per four-part name before execute.
		Object objectIdCommand = cu.callMethodByReflection(
				getObjectIdentificationUtils(),
				loader,
				"getControlledObjectIdentificationCmd",
				new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });

		List<?> specs = makeSpecificationList(fourPartNames, attrNames);
		cu.callMethodByReflection(objectIdCommand, loader, "setSpecifications", new Class[] { List.class },
				new Object[] { specs });

		List<List<?>> idObjectResults = (List<List<?>>) Cast.uncheckedCast(cu.callMethodByReflection(objectIdCommand, loader,
				"execute"));
		Collection<Object> objects = Factories.arrayList(fourPartNames.size());

		// Each result entry is a list of matches for one specification; null lists and null
		// matches are skipped, so the output can hold fewer or more objects than names given.
		for (List<?> matchedSpecList : idObjectResults) {
			if (matchedSpecList == null) {
				continue;
			}

			for (Object identified : matchedSpecList) {
				if (identified == null) {
					continue;
				}
				Object controlledObj = cu.callMethodByReflection(identified, loader,
						"getObject");
				objects.add(controlledObj);
			}
		}
		return objects;
	}

	private List<?> makeSpecificationList(Collection<String> fourPartNames, Collection<String> attrNames)
			throws CmsException {
		// The specification constructor is looked up as (String, Set), so attrNames must be a Set
		// at runtime for construction to succeed.
		Class<?>[] contructorArgumentTypes = new Class[] { String.class, Set.class };
		List<Object> specs = Factories.arrayList(fourPartNames.size());
		for (String fourPart : fourPartNames) {
			// One specification per four-part name, each sharing the same attrNames collection.
			Object spec = cu.constructObjectByReflection(
					"com.torlavex.cm.objectapi.ois.specification.ControlledObjectSpecification",
					loader, contructorArgumentTypes, new Object[] { fourPart, attrNames });
			specs.add(spec);
		}
		return specs;
	}

	/** convenience wrapper around raw task utils getTask method. @return tasks with at least given attribute names.*/
	protected Object getTask(String identifier, Collection<String> attrNames) throws CmsException {
		// Turns a null from the raw lookup into CmsException, so callers get either a task or an
		// exception.
		Object taskObj = rawTaskUtilsGetTask(identifier, attrNames);
		if (taskObj == null) {
			throw new CmsException("Failed to find task for " + identifier);
		}

		return taskObj;
	}

	protected Object getTask(String taskNumber, String dcmId, Collection<String> attrNames) throws CmsException {
		Object taskObj = cu.callMethodByReflection(
				getTaskUtils(),
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class, String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, dcmId, attrNames });
		if (taskObj == null) {
			// The message names the task as dcmId#number, e.g. dcmId "db1" and number "42" give
			// "Failed to find task for db1#42".
			throw new CmsException(String.format("Failed to find task for %s#%s", dcmId, taskNumber));
		}
		return taskObj;
	}

	/**
	 * calls controlled object's cached attributes method and casts from Object
	 */
	protected Map<String, ?> getCachedAttributes(Object controlled) throws CmsException {
		// The cast is unchecked; values are attribute objects whose getValue and getBaseType are
		// called reflectively by the callers.
		return (Map<String, ?>) Cast.uncheckedCast(cu.callMethodByReflection(controlled, loader, "getCachedAttributes",
				noParams));
	}

	protected String getName(Object cmObject) throws CmsException {
		String name = (String) cu.callMethodByReflection(
				cmObject,
				loader,
				"getName",
				new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		return name;
	}

	/** calls Project.getMembers method. */
	protected Collection<Object> callGetMembers(Object project, Object dirObject, Collection<String> attrNames)
			throws CmsException {
		// Same reflective getMembers call as in doDirCmd; dirObject must be an instance of
		// directoryClass for the signature to match.
		Collection<?> memberAttrs = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(
				project,
				loader,
				"getMembers",
				new Class[] { clientSessionContextClass, directoryClass, Collection.class },
				new Object[] { getClientSessionContext(), dirObject, attrNames }));

		// Reinterprets the wildcard collection as Collection<Object> for callers; no elements are
		// copied or checked.
		@SuppressWarnings({ "unchecked", "cast" })
		Collection<Object> result = (Collection<Object>) memberAttrs; //cast needed
		return result;
	}

	/** Call the Project method to get the directory object for its underlying root dir. */
	protected Object getRootDirectory(Object project, Collection<String> attrNames) throws CmsException {
		Object dirObject;
		// Used for working projects in getDirectoryMembers; static projects call getRootDirectory
		// on the project object directly.
		dirObject = cu.callMethodByReflection(
				project,
				loader,
				"getRootDirectory",
				new Class[] { clientSessionContextClass, Collection.class },
				new Object[] { getClientSessionContext(), attrNames });
		return dirObject;
	}

}
