/*
 * Implements session operations against a change-management server whose client library is reached
 * only through reflection. Every call goes through cu.callMethodByReflection with the shared class
 * loader and with the Class objects kept in fields as parameter types. Public methods first open
 * the session with initializeController or initializeControllerBPE. They then look up server
 * objects by name, path, query or task, read the objects' attribute maps and turn the values into
 * strings. Four-part names are built and parsed as name, version delimiter, version, ":" type ":"
 * instance, and the static attribute-name lists decide which attributes each lookup fetches.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Abstract; holds the reflection handles and attribute-name lists that its methods share.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {

	@Override
	public String getErrorId(CmsException e) throws CmsException {
		if (this.ccmExceptionClass.isInstance(e.getCause())) {
			final Object topError = cu.callMethodByReflection(e.getCause(), loader, "getTopError");
			if (topError != null) {
				final Object errorId = cu.callMethodByReflection(topError, loader, "getErrorID");
				return errorId.toString();
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getMediaType(String ObjectName) throws CmsException, BlankPasswordException {
		// Opens the session, identifies the object with the common attributes, and asks it for its
		// MIME type in the current session context.
		initializeControllerBPE();
		final Object sourceObject = identify(ObjectName, COMMON_ATTR_NAMES);
		final String mediaType = (String) cu.callMethodByReflection(sourceObject, loader, "getMimeType", //$NON-NLS-1$
				new Class<?>[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
		return mediaType;
	}

	@Override
	public String getFixedTask(final String myConnectionName, final String fixTaskID, final String taskInstance)
			throws CmsException, BlankPasswordException {
		initializeControllerBPE();

		// The ID is placed between single quotes in the query, so a fixTaskID of "42" gives
		// task_number='42'.
		final String queryString = "task_number='" + fixTaskID + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		try {
			Object query;
			// A fresh query object is built, its string is set, and it is then run with
			// TASK_RELATED_ATTR_NAMES, so each result carries its subsystem attribute for the
			// instance match below.
			final Object qu = getQueryUtils();
			query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams); //$NON-NLS-1$
			cu.callMethodByReflection(query, loader, "setQueryString", queryString); //$NON-NLS-1$
			final Collection<?> tasklist = (Collection<?>) cu.callMethodByReflection(getControlledObjectUtils(),
					loader, "query", new Class<?>[] {clientSessionContextClass, queryClass, Collection.class}, new Object[] {getClientSessionContext(), query, TASK_RELATED_ATTR_NAMES }); //$NON-NLS-1$
			
			if (tasklist != null && !tasklist.isEmpty()) {
				Object task = null;
				for (Object taskattrs : tasklist) {
					// Null results and results without cached attributes are traced and skipped,
					// so one bad entry does not stop the search.
					if (taskattrs == null) {
						ConnectionPlugin.traceMessage("getFixedTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", getClass().getName()); //$NON-NLS-1$
					} else {
						final Map<String, ?> outattrlist = getCachedAttributes(taskattrs);
						if (outattrlist == null || outattrlist.isEmpty()) {
							ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task attributes. Continuing.", getClass().getName()); //$NON-NLS-1$
						} else {
							// Stays "" when the task has no subsystem attribute, so a requested
							// instance of "" matches exactly such tasks.
							String taskinstance = ""; //$NON-NLS-1$
							if (outattrlist.get("subsystem") != null) { //$NON-NLS-1$
								final Object instanceAttr = outattrlist.get("subsystem"); //$NON-NLS-1$
								taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams); //$NON-NLS-1$
							}
							// A requested instance of "probtrac" takes the first usable task
							// whatever its subsystem; any other value needs an exact,
							// case-sensitive match, and the first matching task wins.
							if (taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0) { //$NON-NLS-1$
								task = taskattrs;
								break;
							}
						}
					}
				}
				// Results existed but none matched the instance, which is reported as an error
				// rather than as "".
				if (task == null) {
					ConnectionPlugin.traceMessage("getFixedTask(): No task matches the requested instance.", getClass().getName()); //$NON-NLS-1$
					throw new CmsException("No task matches the requested instance."); //$NON-NLS-1$
				}
				final Object fixTask = task;
				final Object obj = cu.callMethodByReflection(fixTask, loader, "getFixedTask", new Class<?>[] { clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), TASK_RELATED_ATTR_NAMES }); //$NON-NLS-1$
				// A matched task that fixes nothing yields "" instead of an exception.
				if (obj == null) {
					return ""; //$NON-NLS-1$
				}
				final Object taskToBeFixed = obj;
				final String taskName = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", //$NON-NLS-1$
										new Class<?>[] { clientSessionContextClass },
										new Object[] { getClientSessionContext() });
				return taskName;
			}

			// Reached only when the query returned null or an empty collection.
			ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID."); //$NON-NLS-1$

		} catch (CmsException e) {
			// Every CmsException from the try block, including the two thrown above, is traced
			// here and rethrown unchanged.
			ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task to be fixed." + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		}
	}

	@Override
	public List<CMSHistoryResource> getHistoryInfo(final String inConnectionName, final String path, final IResource res)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getHistoryInfo(): ", getClass().getName()); //$NON-NLS-1$

		initializeControllerBPE();

		final List<CMSHistoryResource> results = Factories.arrayList();

		List<?> theHistory;
		try {
			final Object vLoc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync", //$NON-NLS-1$
					new Class<?>[] {clientSessionContextClass, String.class, Collection.class }, 
					new Object[] {getClientSessionContext(), path, COMMON_ATTR_NAMES });
			
			final Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams); //$NON-NLS-1$
			theHistory = (List<?>) cu.callMethodByReflection(obj, loader, "getHistory", //$NON-NLS-1$
					new Class<?>[] { clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), COMMON_ATTR_NAMES });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw e;
		}

		// Walks the history from last to first, so a server list [v1, v2, v3] yields results [v3,
		// v2, v1].
		for (int i = theHistory.size() - 1; i >= 0; i--) {
			final Object current = theHistory.get(i);
			final Object histObj = cu.callMethodByReflection(current, loader, "getHistoryObject", noParams); //$NON-NLS-1$
			final CMSHistoryResource el = new CMSHistoryResource("", attributeMapFromControlledObject(histObj)); //$NON-NLS-1$
			// Kept under a second name only for readability; the task lookup below uses the same
			// history object.
			final Object thisVersion = histObj;
			Collection<?> assocTasks;
			try {
				assocTasks = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(thisVersion, loader, "getTasks", //$NON-NLS-1$
						new Class<?>[] {clientSessionContextClass, Collection.class }, 
						new Object[] {getClientSessionContext(), FOUR_PART_ATTR_NAMES })
						);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
				throw e;
			}
			// Task IDs are joined with ", ", so IDs 12 and 15 give "12, 15"; when getTasks returns
			// null, el.task keeps its initial value.
			if (assocTasks != null) {
				final StringBuilder associatedTasks = new StringBuilder();
				// The delimiter starts empty and becomes ", " after the first ID, so the string
				// never starts with a comma.
				String taskListDelimiter = ""; //$NON-NLS-1$
				for (final String taskId : getTaskIds(assocTasks)) {
					associatedTasks.append(taskListDelimiter);
					associatedTasks.append(taskId);
					taskListDelimiter = ", "; //$NON-NLS-1$
				}
				el.task = associatedTasks.toString();
			}

			Collection<String> preds = Factories.arrayList();
			final Collection<?> predecessors = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(current,
						loader, "getPredecessors", noParams)); //$NON-NLS-1$

			// Each predecessor entry is reduced to its history object, whose four-part attributes
			// are fetched for the name built below.
			for (final Object p : predecessors) {
				final Object thisPred = cu
						.callMethodByReflection(p, loader, "getHistoryObject", noParams); //$NON-NLS-1$
				Map<?, ?> thisPredAttrs;
				try {
					thisPredAttrs = (Map<?, ?>) cu.callMethodByReflection(thisPred, loader, "getAttributes",
							new Class<?>[] {clientSessionContextClass, Collection.class }, new Object[] {getClientSessionContext(), FOUR_PART_ATTR_NAMES }
							);
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
					throw e;
				}

				// A predecessor without attributes aborts the whole history request rather than
				// just skipping that entry.
				if (thisPredAttrs == null) {
					throw new CmsException("Cannot get attributes for predecessor"); //$NON-NLS-1$
				}
				// Each part is trimmed and the name is assembled as name + version delimiter +
				// version + ":" + cvtype + ":" + subsystem; with delimiter "-", values foo.c, 2,
				// csrc and proj give "foo.c-2:csrc:proj".
				String temp = ((String) cu.callMethodByReflection(thisPredAttrs.get("name"), //$NON-NLS-1$
						loader, "getValue", noParams)).trim(); //$NON-NLS-1$
				String fourPartName = temp;
				temp = getVersionDelim().trim();
				fourPartName = fourPartName + temp;
				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("version"), loader, //$NON-NLS-1$
						"getValue", noParams); //$NON-NLS-1$
				temp = temp.trim();
				fourPartName += temp;
				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("cvtype"), loader, //$NON-NLS-1$
						"getValue", noParams); //$NON-NLS-1$
				temp = temp.trim();
				fourPartName += ":" + temp; //$NON-NLS-1$
				temp = (String) cu.callMethodByReflection(thisPredAttrs.get("subsystem"), loader, //$NON-NLS-1$
						"getValue", noParams); //$NON-NLS-1$
				temp = temp.trim();
				fourPartName += ":" + temp; //$NON-NLS-1$
				preds.add(fourPartName);
			}
			el.setPredecessor(preds);

			Collection<String> succs = Factories.arrayList();
			final Collection<?> successors = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(current,
						loader, "getSuccessors", noParams)); //$NON-NLS-1$
			// Successors go through the same steps as predecessors: history object, four-part
			// attributes, one trimmed four-part name each.
			for (final Object s : successors) {
				final Object thisSucc = cu.callMethodByReflection(s, loader, "getHistoryObject", noParams); //$NON-NLS-1$
				Map<?, ?> thisSuccAttrs;
				try {
					thisSuccAttrs = (Map<?, ?>) cu.callMethodByReflection(thisSucc, loader, "getAttributes", //$NON-NLS-1$
							new Class<?>[] {clientSessionContextClass, Collection.class }, new Object[] {getClientSessionContext(), FOUR_PART_ATTR_NAMES }
							);
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("getHistoryInfo(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
					throw e;
				}
				// As with predecessors, a missing attribute map fails the whole request.
				if (thisSuccAttrs == null) {
					throw new CmsException("Cannot get attributes for successor"); //$NON-NLS-1$
				}

				String temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("name"), //$NON-NLS-1$
						loader, "getValue", noParams);
				temp = temp.trim();
				String fourPartName = temp;
				temp = getVersionDelim().trim();
				fourPartName = fourPartName + temp;
				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("version"), //$NON-NLS-1$
						loader, "getValue", noParams); //$NON-NLS-1$
				temp = temp.trim();
				fourPartName += temp;
				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("cvtype"), //$NON-NLS-1$
						loader, "getValue", noParams); //$NON-NLS-1$
				temp = temp.trim();
				fourPartName += ":" + temp; //$NON-NLS-1$
				temp = (String) cu.callMethodByReflection(thisSuccAttrs.get("subsystem"), //$NON-NLS-1$
						loader, "getValue", noParams); //$NON-NLS-1$
				temp = temp.trim();
				fourPartName += ":" + temp; //$NON-NLS-1$

				succs.add(fourPartName);
			}
			el.setSuccessor(succs);

			// Every element of one call gets the same connection name, taken from the caller.
			el.connectionName = inConnectionName;

			results.add(el);
		}

		return results;
	}

	/**
	 * Returns the text after the last ':', so "foo.c-2:csrc:proj" gives "proj"; a trailing ':'
	 * gives "", and a name without ':' is rejected.
	 */
	protected String getInstance(final String fourPartName) throws CmsException {
		ConnectionPlugin.traceMessage("getInstance(): ", getClass().getName()); //$NON-NLS-1$

		final int lastSeparator = fourPartName.lastIndexOf((int) ':');
		if (lastSeparator == -1) {
			throw new CmsException("Invalid four part name."); //$NON-NLS-1$
		}
		return fourPartName.substring(lastSeparator + 1);
	}

	/**
	 * Ends the name at the first occurrence of the version delimiter when the delimiter is
	 * non-empty and present, otherwise at the first ':'; with delimiter "-", "foo.c-2:csrc:proj"
	 * gives "foo.c", and "foo.c:2:csrc:proj" also gives "foo.c".
	 */
	protected String getName(final String fourPartName) throws CmsException {
		ConnectionPlugin.traceMessage("getName(): ", getClass().getName()); //$NON-NLS-1$

		try {
			final String delim = getVersionDelim();
			int endOfName = fourPartName.indexOf((int) ':');
			// An empty delimiter skips the delimiter search, so the first ':' decides alone.
			if (!delim.isEmpty()) {
				final int traditionalEnd = fourPartName.indexOf(delim);
				if (traditionalEnd != -1) {
					endOfName = traditionalEnd;
				}
			}
			if (endOfName == -1) {
				throw new CmsException("Invalid four part name: " + fourPartName); //$NON-NLS-1$
			}
			return fourPartName.substring(0, endOfName);
		} catch (final BlankPasswordException ex) {
			throw new CmsException(ex.toString());
		}
	}

	@Override
	public String getObjectNameForTask(String taskId) throws CmsException {
		initializeController();
		final Object task = getTask(taskId, FOUR_PART_ATTR_NAMES);
		final Map<String, ?> attributeMap = attributeMapFromControlledObject(task);
		return String.format("%s:%s:%s:%s", attributeMap.get("name"), attributeMap.get("version"), //$NON-NLS-1$ //$NON-NLS-2$
				attributeMap.get("cvtype"), attributeMap.get("subsystem")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Map<String, String> getObjectPropertiesFromFourPartName(String fourPartName, Collection<String> attrNames) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + "Four Part Name-" + (fourPartName) + ", " + "Atributes-" + (attrNames), getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		initializeControllerBPE(); // Open the session
		final Object controlledObject = identify(fourPartName, attrNames);
		final Map<String,String> result = attributeMapFromControlledObject(controlledObject);
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + "Returns-"+ result, getClass().getName());
		return result;
	}
	
	@Override
	@Deprecated
	public String[] getObjectPropertiesFromFourPartName(final String fourPartName, final String[] attrList)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + "Four Part Name-" + (fourPartName) + ", " + "Atributes-" + (attrList), getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		initializeControllerBPE(); // Open the session

		Object obj;
		try {
			// A null object is turned into a CmsException so callers never see a null identify
			// result; the catch traces it and rethrows.
			obj = identify(fourPartName, Arrays.asList(attrList));
			if (obj == null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectWithAttributes object", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object"); //$NON-NLS-1$
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw e;
		}
		final Map<String, ?> attrs = getCachedAttributes(obj);
		if (attrs == null) {
			return null;
		}
		// one entry per requested attribute; missing attributes become ""
		final String[] retVal = new String[attrList.length];
		int i = 0;
		for (i=0; i < attrList.length; i++) {
			final Object current = attrs.get(attrList[i]);
			if (current != null) {
				final String str = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams); //$NON-NLS-1$

				// Time values use a default SimpleDateFormat, so their text follows the default
				// locale's short pattern; a null date gives "".
				if ("time".equals(str)) { //$NON-NLS-1$
					final Date dt = (Date) cu.callMethodByReflection(current, loader, "getValue", noParams); //$NON-NLS-1$
					final SimpleDateFormat fmt = new SimpleDateFormat();
					if (dt != null) {
						retVal[i] = fmt.format(dt);
					} else {
						retVal[i] = ""; //$NON-NLS-1$
					}
				} else if ("boolean".equals(str)) { //$NON-NLS-1$
					final String str2 = cu.callMethodByReflection(current, loader, "getValue", noParams) //$NON-NLS-1$
							.toString();
					// Only a value whose text is exactly "true" becomes "TRUE"; anything else,
					// including "True", becomes "FALSE".
					if (str2.compareTo("true") == 0) { //$NON-NLS-1$
						retVal[i] = "TRUE"; //$NON-NLS-1$
					} else {
						retVal[i] = "FALSE"; //$NON-NLS-1$
					}
				} else {
					// Every other base type is expected to hold a String value and is returned as
					// it is.
					retVal[i] = (String) cu.callMethodByReflection(current, loader, "getValue", noParams); //$NON-NLS-1$
				}
			} else {
				retVal[i] = ""; //$NON-NLS-1$
			}
		}
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + "Returns-" + retVal, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return retVal;
	}

	@Override
	public String[] getObjectPropertiesFromRelativePath(final String relativePath, final String pfpname, final String[] attrList)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): " + "Relative Path-" + (relativePath) + ", " + "Project Four Part Name-"
				+ (pfpname) + ", " + "Atributes-" + (attrList), getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		initializeControllerBPE();
		String waPath = null;
		try {
			waPath = getWAPathFromProjReference(relativePath, pfpname);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", getClass().getName()); //$NON-NLS-1$
			throw e;
		}
		try {
			final String[] str = getObjectPropertiesFromWaPath(waPath, attrList);
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + "Returns-" + str, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			return str;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		}
	}

	
	/**
	 * Class loader passed to every reflective call so the library's classes resolve.
	 */
	protected final ClassLoader loader;
	/**
	 * Performs every reflective method call in this class.
	 */
	protected final ConnectionUtils cu;
	/**
	 * Attribute set for general object lookups, used by getMediaType and for the history object
	 * path; Arrays.asList makes it fixed-size.
	 */
	protected static final Collection<String> COMMON_ATTR_NAMES = Arrays.asList(
			new String[] {"path", "name", "version", "subsystem", "status", "cvtype", "owner", "task", "release", "purpose", "create_time", "modify_time" });
	/**
	 * Shared empty argument array for reflective calls to methods without parameters.
	 */
	protected final Object[] noParams = new Object[0];
	/**
	 * The four attributes needed to build or show a four-part name: history neighbours, task names
	 * and directory walking all request them.
	 */
	protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList(new String[]{"name", "version", "cvtype", "subsystem"});
	/**
	 * Fetched with task query results so getFixedTask can match on subsystem.
	 */
	protected static final Collection<String> TASK_RELATED_ATTR_NAMES = 
		Arrays.asList(new String[]{"displayname", "subsystem","task_number"});
	
	/**
	 * Library Class objects used as parameter types when reflective calls look up overloaded
	 * methods; they are not final and must hold the loaded classes before any method that passes
	 * them runs.
	 */
	protected Class<?> queryClass;
	protected Class<?> directoryClass;
	protected Class<?> clientSessionContextClass;
	/**
	 * Checked in getErrorId to recognise exceptions thrown by the library.
	 */
	protected Class<?> ccmExceptionClass;

	/**
	 * Identification of a directory object from a project and a relative path,
	 * starting at the given directory or at the project's root directory.
	 * 
	 * @return the directory object, or null if it is not found
	 * @throws CmsException
	 */
	protected Object getDirFromRelativePath(final Object project, String relativePath, final Object currentDir) throws CmsException {

		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + "Project-"+ project + ", RelativePath-"+ relativePath + ", Current Dir-"+ currentDir, getClass().getName());

		// The path is normalised and trimmed, then split at the first File.separator into the
		// current component and the rest; with "/" as separator, "src/util/io" gives thisDir "src"
		// and the rest "util/io".
		relativePath = CMUtil.pathFix(relativePath).trim();
		String thisDir;
		final String slash = File.separator;

		int firstSeparator = relativePath.indexOf(slash);
		if (firstSeparator != -1) {
			thisDir = relativePath.substring(0, firstSeparator);
			relativePath = relativePath.substring(firstSeparator + 1);
		} else {
			thisDir = relativePath;
			relativePath = ""; //$NON-NLS-1$
		}

		Object rootDir;
		// A single component with no starting directory returns the project's root directory
		// itself, without looking that component up.
		if (firstSeparator == -1 && currentDir == null) {
			try {
				rootDir = getRootDirectory(project, FOUR_PART_ATTR_NAMES);
				if (rootDir == null) {
					ConnectionPlugin.traceMessage("getDirFromRelativePath(): Cannot get Directory object from relative path. Null Directory object.", getClass().getName()); //$NON-NLS-1$
					throw new CmsException("Cannot get Directory object from relative path. Null Directory object."); //$NON-NLS-1$
				}
			} catch (CmsException ex) {
				ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
				throw ex;
			}

			ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + "Returns-"+ rootDir, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			return rootDir;
		} else if (currentDir == null) {
			try {
				rootDir = getRootDirectory(project, FOUR_PART_ATTR_NAMES);
				if (rootDir == null) {
					ConnectionPlugin.traceMessage("getDirFromRelativePath(): Cannot get Directory object from relative path. Null Directory object.", getClass().getName()); //$NON-NLS-1$
					throw new CmsException("Cannot get Directory object from relative path. Null Directory object."); //$NON-NLS-1$
				}
			} catch (CmsException ex) {
				ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
				throw ex;
			}
			return getDirFromRelativePath(project, relativePath, rootDir);
		}
		List<?> members;
		try {
			// Lists the members of the current directory within the project, with the four-part
			// attributes needed for the name and type checks below.
			members = (List<?>) cu.callMethodByReflection(project, loader, "getMembers", new Class<?>[] { clientSessionContextClass, directoryClass, Collection.class }, 
										new Object[] { getClientSessionContext(), currentDir, FOUR_PART_ATTR_NAMES});
			if (members == null) {
				return null;
			}
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw ex;
		}

		// Takes the first member whose name equals thisDir (case-sensitive) and whose cvtype is
		// "dir"; members without cached attributes are skipped, and recursion continues with the
		// rest until it is empty.
		for (Object member : members) {
			Map<String, ?> memberAttrs = getCachedAttributes(member);
			if (memberAttrs == null) {
				continue;
			}
			
			final String thisName = (String) getValueFromAttrMap(memberAttrs, "name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			final String thisType = (String) getValueFromAttrMap(memberAttrs, "cvtype", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (thisDir.equals(thisName) && "dir".equals(thisType)) { //$NON-NLS-1$
				if (relativePath.isEmpty()) {
					ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + "Returns-"+ (member), getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
					return member;
				}
				return getDirFromRelativePath(project, relativePath, member);
			}
		}
		// No member matched the current component, so the path is reported as not found with null,
		// not with an exception.
		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + "Returns-null", getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

}
