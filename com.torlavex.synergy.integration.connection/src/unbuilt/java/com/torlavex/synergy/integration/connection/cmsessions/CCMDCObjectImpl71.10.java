/*
 * Exposes change-management repository operations (successor versions, user name, control checks,
 * work-area path building, successor links, moves and renames, project queries and saved or shared
 * task queries) on top of a client API that is reached only by reflection. Most methods first call
 * initializeController, then get a helper object such as versionedFileUtils, projectUtils or
 * savedQueryUtils from getCmRoot(), and invoke methods on it by name through
 * cu.callMethodByReflection with the loader, usually passing getClientSessionContext() as the
 * first argument. Work-area paths are turned into location objects whose controlled object and
 * project feed the later calls. Failures surface as CmsException, mostly traced through
 * ConnectionPlugin.traceMessage and then rethrown.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Overrides only the operations below; the reflective helper cu, the loader, noParams and the
 * cached Class objects such as clientSessionContextClass and taskClass are not declared here and
 * come from the superclass chain.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Resolves waPath to its versioned location, takes its controlled object and asks it for its
	 * successors, requesting only the "version" attribute. The returned array has one entry per
	 * successor, in list order, and a successor with no cached attribute map or no version entry
	 * gives "" rather than null, so callers never get null elements.
	 */
	@Override
	public String[] getSuccessors(String waPath) throws CmsException {
		ConnectionPlugin.traceMessage("getSuccessors(): waPath-" + waPath, getClass().getName());

		initializeController();
		String[] attrList = new String[1];
		attrList[0] = "version";
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin
						.traceMessage(
								"getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.",
								getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(
					"getSuccessors(): Cannot get recommended version. " + e.getMessage(), getClass().getName());
			throw e;
		}
		Object vLoc = null;
		try {
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
					clientSessionContextClass, waPath.getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), waPath, Arrays.asList(attrList) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): " + e.getMessage(), getClass().getName());

			throw e;
		}
		Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		List<?> results = null;
		try {
			results = (List<?>) cu.callMethodByReflection(obj, loader, "getSuccessors",
					new Class[] { clientSessionContextClass, Collection.class },
					new Object[] { getClientSessionContext(), Arrays.asList(attrList) });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		String[] retVal = new String[results.size()];
		for (int i = 0; i < results.size(); i++) {
			Object curObj = results.get(i);
			Map<?, ?> attr = (Map<?, ?>) cu.callMethodByReflection(curObj, loader, "getCachedAttributes", noParams);

			if (attr != null && attr.get("version") != null) {
				// The map value is an attribute object rather than the string itself, so its
				// getValue is invoked reflectively and the result cast to String.
				retVal[i] = (String) cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
			} else {
				retVal[i] = "";
			}
		}
		ConnectionPlugin.traceMessage("getSuccessors(): Returns-" + retVal, getClass().getName());

		return retVal;
	}

	/**
	 * Reads the user name directly from the client session context with no repository lookup. The
	 * initial "" is never returned on failure, because any CmsException is traced and rethrown.
	 */
	@Override
	public String getUserName() throws CmsException {
		ConnectionPlugin.traceMessage("getSuccessors(): ", getClass().getName());

		initializeController();

		String userName = "";
		try {
			userName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getUserName(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getUserName(): Returns-" + userName, getClass().getName());

		return userName;
	}

	/**
	 * A path counts as controlled only when its location has a non-null controlled object. A
	 * missing VersionedFileUtils or a null location is thrown as CmsException rather than answered
	 * with false, so callers must tell "not controlled" apart from "lookup failed". Only "name" is
	 * requested, since the answer depends on whether the object is present, not on its attributes.
	 */
	@Override
	public boolean isFileControlled(String waPath) throws CmsException {
		ConnectionPlugin.traceMessage("isFileControlled(): WA Path-" + waPath, getClass().getName());

		initializeController();
		String[] attrList = new String[1];
		attrList[0] = "name";
		Object vLoc = null;
		try {
			Object vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. "
						+ "Null VersionedFileUtils object.", getClass().getName());

				throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
					clientSessionContextClass, String.class, Collection.class }, new Object[] {
					getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. "
						+ "Null VersionedObjectLocation object.", getClass().getName());

				throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("isFileControlled(): " + e.getMessage(), getClass().getName());

			throw e;
		}
		Object cObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		if (cObj != null) {
			ConnectionPlugin.traceMessage("isFileControlled(): Returns-true", getClass().getName());

			return true;
		} else {
			ConnectionPlugin.traceMessage("isFileControlled(): Returns-false", getClass().getName());

			return false;
		}

	}

	/**
	 * Builds a file-system path from the work-area root reported by showWA(pfname) and the
	 * directory part of projRef; the lookup goes by pfname, and only the text before '@' is taken
	 * from projRef. Example: projRef "\"src/lib@p1\"" gives dirPath "src/lib"; if showWA returns
	 * "'/ws/p1' x\nmore", the first line is kept, the text between its outer single quotes is
	 * "/ws/p1", and the result on Unix is "/ws/p1/src/lib".
	 */
	@Override
	protected String getWAPathFromProjReference(String projRef, String pfname) throws CmsException {
		ConnectionPlugin.traceMessage(
				"getWAPathFromProjReference(): Proj Ref-" + projRef + ", Project FP Name-" + pfname, getClass()
						.getName());

		// projRef has the form dirPath@project, optionally wrapped in double quotes
		if (projRef.indexOf('\"') != -1)
			projRef = projRef.substring(projRef.indexOf('\"') + 1, projRef.lastIndexOf('\"'));
		String proj = projRef.substring(projRef.indexOf('@') + 1);
		// projRef must contain '@'; without one, indexOf yields -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String dirPath = projRef.substring(0, projRef.indexOf('@'));
		proj = pfname;
		String waPath = "";
		waPath = showWA(proj);
		if (waPath == null) {
			ConnectionPlugin
					.traceMessage(
							"getWAPathFromProjReference(): Cannot get perform operation. Null work area path.",
							getClass().getName());

			throw new CmsException("Cannot get perform operation. Null work area path.");
		}
		// Only the first line of the showWA output is used, so any further lines are dropped.
		if (waPath.indexOf("\n") != -1)
			waPath = waPath.substring(0, waPath.indexOf("\n"));
		// With exactly one single quote, the begin index exceeds the end index and substring
		// throws.
		if (waPath.indexOf('\'') != -1)
			waPath = waPath.substring(waPath.indexOf('\'') + 1, waPath.lastIndexOf('\''));
		// The separator comes from the running platform, so the join is "/" on Unix and "\" on
		// Windows.
		waPath += System.getProperty("file.separator") + dirPath;
		ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Returns-" + waPath, getClass().getName());

		return waPath;
	}

	/**
	 * Both arguments are four-part names resolved to controlled objects, and relate is called on
	 * the fromObj object with the relation name "successor" and the toObj object as target. The
	 * target is resolved first, so when it is missing the source is never looked up.
	 */
	@Override
	public void makeSuccessor(String fromObj, String toObj) throws CmsException {
		ConnectionPlugin.traceMessage("makeSuccessor(): From Obj-" + fromObj + ", To Obj-" + toObj, getClass()
				.getName());

		initializeController();
		Object toVo = null;
		Object fVo = null;
		toVo = getControlledObjectFromFourPartName(toObj);

		if (toVo == null) {
			throw new CmsException("");
		}
		try {
			fVo = getControlledObjectFromFourPartName(fromObj);
			if (fVo == null) {
				ConnectionPlugin.traceMessage("makeSuccessor(): Cannot perform the operation. "
						+ "Null VersionedObject object.", getClass().getName());

				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			cu.callMethodByReflection(fVo, loader, "relate", new Class[] { clientSessionContextClass, String.class,
					cmObjectClass }, new Object[] { getClientSessionContext(), "successor", toVo });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("makeSuccessor(): " + e.getMessage(), getClass().getName());

			throw e;
		}
		ConnectionPlugin.traceMessage("makeSuccessor(): Returns-", getClass().getName());

	}

	/**
	 * Handles two cases, chosen by comparing the path segments of waPath and destination. When
	 * both have the same segment count and share every segment but the last, the object is only
	 * renamed in place (else branch). Otherwise any missing destination directories are created,
	 * the object is renamed if its last segment changes, and it is then moved into the
	 * destination's parent directory. Example: "a/b/x.c" to "a/b/y.c" is a rename, and "a/b/x.c"
	 * to "a/c/d/x.c" is a move.
	 */
	@Override
	public void moveObject(String waPath, String destination) throws CmsException {
		ConnectionPlugin.traceMessage("moveObject(): WA Path-" + waPath + ", Destination-" + destination, getClass()
				.getName());

		initializeController();
		Object voCheckoutCmd = null;
		Object loc = null;
		Object destProj = null;
		Object destDir = null;

		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. "
						+ "Null VersionedObject object.", getClass().getName());

				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());

			throw e;
		}

		try {
			loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
					clientSessionContextClass, waPath.getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), waPath, Arrays.asList(attrsToGet) });

			if (loc == null) {
				ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. "
						+ "Null VersionedObjectLocation object.", getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		// srcObj and srcProj are the source's controlled object and project; srcProj is passed as
		// the member's project to both the rename and the move.
		Object srcObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		Object srcProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);

		Path src = new Path(waPath);
		Path dest = new Path(destination);
		// True for anything but a rename among siblings: a different depth, or the same depth
		// under a different parent.
		if (src.segmentCount() != dest.segmentCount() || src.matchingFirstSegments(dest) != src.segmentCount() - 1) {
			String oldName = src.lastSegment();
			String newName = dest.lastSegment();
			// Example: dest "a/c/d/x.c" against src "a/b/x.c" matches 1 leading segment, so
			// startHere is 2 and the loop visits i=2 ("a/c") and i=3 ("a/c/d"), stopping before
			// the file itself. The shared leading directories are skipped because they already
			// exist as ancestors of the source.
			int startHere = dest.matchingFirstSegments(src) + 1;
			for (int i = startHere; i < dest.segmentCount(); i++) {

				IPath subDest = dest.removeLastSegments(dest.segmentCount() - i);
				String destFile = subDest.toOSString();
				try {
					// A directory is created both when the lookup returns null and when it throws,
					// so any lookup failure is treated as "does not exist"; a failure inside
					// createObject propagates to the caller.
					loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, destFile.getClass(), Collection.class }, new Object[] {
							getClientSessionContext(), destFile, Arrays.asList(attrsToGet) });
					if (loc == null) {
						createObject(subDest.toOSString(), "dir");
					}
				} catch (CmsException e) {
					createObject(subDest.toOSString(), "dir");
				}
			}
			// The rename happens under the old parent before the move, so moveMember then carries
			// the object that already has its new name.
			if (!oldName.equals(newName)) {
				try {
					// When the object is derivable it is checked out first, with keyword expansion
					// off and the current task attached, and srcObj is replaced by the object
					// execute returns, so the rename and the move act on that checked-out object.
					boolean canCheckout = (Boolean) cu.callMethodByReflection(srcObj, loader, "isDerivable",
							new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
					if (canCheckout) {

						voCheckoutCmd = cu.callMethodByReflection(srcObj, loader, "getVersionedObjectCheckOutCmd",
								new Class[] { clientSessionContextClass, projectClass }, new Object[] {
										getClientSessionContext(), srcProj });

						cu.callMethodByReflection(voCheckoutCmd, loader, "setKeywordExpansion",
								new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

						cu.callMethodByReflection(voCheckoutCmd, loader, "setTask", new Class[] { taskClass },
								new Object[] { getCurrentTask() });

						srcObj = cu.callMethodByReflection(voCheckoutCmd, loader, "execute", noParams);
					}
					cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", new Class[] {
							clientSessionContextClass, String.class, projectClass, taskClass }, new Object[] {
							getClientSessionContext(), newName, srcProj, getCurrentTask() });
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());

					throw e;
				}
			}
			// moveMember needs the destination directory object, not the target path, so the
			// parent of the destination is looked up; the loop above created it if it was missing,
			// and a null result here is an error.
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
						clientSessionContextClass, destination.getClass(), Collection.class }, new Object[] {
						getClientSessionContext(), destination, Arrays.asList(attrsToGet) });

				if (loc == null) {
					ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. "
							+ "Null VersionedObjectLocation object.", getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}

			destProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			destDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);

			try {
				// moveMember is invoked on the destination's project, with the source's project
				// passed as a separate argument alongside the source object, the destination
				// directory and the current task.
				cu.callMethodByReflection(destProj, loader, "moveMember", new Class[] { clientSessionContextClass,
						versionedObjectClass, directoryClass, projectClass, taskClass }, new Object[] {
						getClientSessionContext(), srcObj, destDir, srcProj, getCurrentTask() });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}
		} else {
			// Rename among siblings: only the new last segment is needed, and no directory lookup
			// or move follows. As in the move branch, a derivable object is checked out first and
			// the rename then runs on the checked-out object; otherwise the original object is
			// renamed.
			String newName = dest.lastSegment();
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				boolean canCheckout = (Boolean) cu.callMethodByReflection(srcObj, loader, "isDerivable",
						new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
				if (canCheckout) {
					voCheckoutCmd = cu.callMethodByReflection(srcObj, loader, "getVersionedObjectCheckOutCmd",
							new Class[] { clientSessionContextClass, projectClass }, new Object[] {
									getClientSessionContext(), srcProj });

					cu.callMethodByReflection(voCheckoutCmd, loader, "setKeywordExpansion",
							new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

					cu.callMethodByReflection(voCheckoutCmd, loader, "setTask", new Class[] { taskClass },
							new Object[] { getCurrentTask() });

					srcObj = cu.callMethodByReflection(voCheckoutCmd, loader, "execute", noParams);
					cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", new Class[] {
							clientSessionContextClass, String.class, projectClass, taskClass }, new Object[] {
							getClientSessionContext(), newName, srcProj, getCurrentTask() });
				} else {
					cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", new Class[] {
							clientSessionContextClass, String.class, projectClass, taskClass }, new Object[] {
							getClientSessionContext(), newName, srcProj, getCurrentTask() });
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}
		}

		ConnectionPlugin.traceMessage("moveObject(): Returns-", getClass().getName());

	}

	/**
	 * Runs queryString through the project utilities, asking for exactly the attributes in
	 * attributeNames, and converts each returned controlled object into a name-to-value map via
	 * attributeMapFromControlledObjects. Unlike most methods here, a CmsException from the
	 * reflective call propagates without being traced in this method.
	 */
	@Override
	public Collection<Map<String, String>> projectQuery(String queryString, Collection<String> attributeNames)
			throws CmsException {

		ConnectionPlugin.traceMessage(String.format("projectQuery(): Query String-\"%1$s\", Attributes-%2$s",
				queryString, attributeNames), getClass().getName());

		initializeController();

		Object sessionContext = getClientSessionContext();

		Object projectUtils = getProjectUtils();

		@SuppressWarnings("unchecked")
		Collection<Object> queriedProjects = (Collection<Object>) Cast.uncheckedCast(cu.callMethodByReflection(
				projectUtils, loader, "queryObjects", new Class[] { clientSessionContextClass, String.class,
						Collection.class }, new Object[] { sessionContext, queryString, attributeNames }));

		return attributeMapFromControlledObjects(queriedProjects);

	}

	/**
	 * Formatting is done by the repository's queryObjectsFormatted call using format, and the
	 * array is returned as received. The project utilities come from getCmRoot here, and a null
	 * result is reported as CmsException before any query runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public String[] projectQuery(String qString, String format) throws CmsException {

		ConnectionPlugin.traceMessage("projectQuery(): Query String-" + qString + ", Format-" + format, getClass()
				.getName());

		initializeController();
		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRoot(), loader, "projectUtils", noParams);
			if (maker == null) {
				ConnectionPlugin.traceMessage("projectQuery(): Cannot perform the operation. "
						+ "Null ProjectUtils object.", getClass().getName());

				throw new CmsException("Cannot perform the operation. Null ProjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		String results[] = null;
		try {
			results = (String[]) cu.callMethodByReflection(maker, loader, "queryObjectsFormatted", new Class[] {
					clientSessionContextClass, String.class, String.class }, new Object[] { getClientSessionContext(),
					qString, format });
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("projectQuery(): Returns-" + results.toString(), getClass().getName());

		return results;
	}

	/**
	 * Lists the current user's saved queries with only "name" cached and keeps those whose query
	 * return type is the task class, mapping each query name to its query string. Other kinds of
	 * query are skipped, an empty list gives an empty map, and when two queries share a name the
	 * later one overwrites the earlier.
	 */
	@Override
	public Map<String, String> getAllSavedTaskQueries() throws CmsException {
		@SuppressWarnings("rawtypes")
		List mylst;
		String queryName;
		@SuppressWarnings("rawtypes")
		Class returnType;
		Map<String, String> mymap;
		initializeController();
		mymap = new HashMap<String, String>();
		try {
			String queryString;
			Object maker = cu.callMethodByReflection(getCmRoot(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");

			mylst = (List<?>) cu.callMethodByReflection(maker, loader, "getAllMyQueries", new Class[] {
					clientSessionContextClass, Collection.class },
					new Object[] { getClientSessionContext(), attrlist });

			for (Object cobjattrs : mylst) {
				Map<?, ?> attrs = (Map<?, ?>) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes",
						noParams);
				// Reading "name" relies on its having been requested through attrlist; its
				// getValue gives the string used as the map key.
				Object queryNameAttr = attrs.get("name");
				queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);

				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery", new Class[] {
						clientSessionContextClass }, new Object[] { getClientSessionContext() });

				// The return type is compared by identity with taskClass, so it matches only when
				// both Class objects come from the same class loader.
				returnType = (Class<?>) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				if (returnType == taskClass) {
					queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams);
					mymap.put(queryName, queryString);
				}
			}
			return mymap;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), getClass().getName());

			throw e;
		}
	}

	/**
	 * Same filtering and mapping as getAllSavedTaskQueries, but over getAllSharedQueries, so the
	 * map holds the shared task queries instead of the user's own.
	 */
	@Override
	public Map<String, String> getAllSharedTaskQueries() throws CmsException {
		@SuppressWarnings("rawtypes")
		List mylst;
		String queryName;
		@SuppressWarnings("rawtypes")
		Class returnType;
		Map<String, String> mymap;
		initializeController();
		mymap = new HashMap<String, String>();
		try {
			String queryString;
			Object maker = cu.callMethodByReflection(getCmRoot(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");

			mylst = (List<?>) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					clientSessionContextClass, Collection.class },
					new Object[] { getClientSessionContext(), attrlist });

			for (Object cobjattrs : mylst) {
				Map<?, ?> attrs = (Map<?, ?>) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes",
						noParams);
				Object queryNameAttr = attrs.get("name");
				queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);

				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery", new Class[] {
						clientSessionContextClass }, new Object[] { getClientSessionContext() });

				returnType = (Class<?>) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				if (returnType == taskClass) {
					queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams);
					mymap.put(queryName, queryString);
				}

			}
			return mymap;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), getClass().getName());

			throw e;
		}
	}

}
