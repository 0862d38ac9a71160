package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.Path;

/**
 * Every call into the CM API goes through cu.callMethodByReflection with this object's loader, so
 * API types appear here only as Object or as the Class fields below. Each public method logs in
 * first when controller is still null, and rethrows CmsException and BlankPasswordException from
 * login unchanged.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {

	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no parameters; it is never
	 * written to.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * These Class fields are the declared parameter types in the reflective relate,
	 * renameAsMemberNoKeywordExpansion and moveMember lookups. taskClass is also compared by
	 * identity against saved query return types.
	 */
	private Class<?> projectClass;
	private Class<?> taskClass;
	private Class<?> directoryClass;
	private Class<?> versionedObjectClass;
	private Class<?> cmObjectClass;

	/**
	 * Resolves the work-area path to its controlled object and returns the version attribute of
	 * each successor, one entry per successor in list order. An entry is the empty string when
	 * that successor has no cached attributes or no version value.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String[] getSuccessors( String waPath ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "getSuccessors(): waPath-" + waPath, getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		String[] retVal = null;
		// Only the version attribute is requested, so it is the only cached attribute the loop
		// below can read.
		String[] attrList = new String[1];
		attrList[0] = "version";
		Object vfu = null;

		try
		{
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				ConnectionPlugin.traceMessage(
						"getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.",
						getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. " + e1.getMessage(),
					getClass().getName());
			throw e1;
		}

		Object vLoc = null;

		try
		{
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
					getClientSessionContext().getClass(), waPath.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null)
			{
				ConnectionPlugin
						.traceMessage(
								"getSuccessors(): Cannot get recommended version. Null VersionedObjectLocation object.",
								getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getSuccessors(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);

		List results = null;
		try
		{
			results = (List) cu.callMethodByReflection(obj, loader, "getSuccessors", new Class[] {
					getClientSessionContext().getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), Arrays.asList(attrList) });
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getSuccessors(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		retVal = new String[results.size()];

		for (int i = 0; i < results.size(); i++)
		{
			Object curObj = results.get(i);
			Map attr = (Map) cu.callMethodByReflection(curObj, loader, "getCachedAttributes", noParams);
			// Writing an empty string instead of skipping keeps index i of the result aligned with
			// index i of the successor list.
			if ((attr == null) || (attr.get("version")) == null)
			{
				retVal[i] = "";
			}
			else
			{
				retVal[i] = (String) cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
			}
		}

		ConnectionPlugin.traceMessage("getSuccessors(): Returns-" + retVal, getClass().getName());
		return retVal;
	}

	public String getUserName() throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "getSuccessors(): ", getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}

		String userName = "";

		try
		{
			userName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("getUserName(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		ConnectionPlugin.traceMessage("getUserName(): Returns-" + userName, getClass().getName());
		return userName;
	}

	/**
	 * True when the path resolves to a location that has a controlled object; a location whose
	 * controlled object is null counts as uncontrolled. A null utilities object or null location
	 * throws CmsException instead of returning false.
	 */
	public boolean isFileControlled( String waPath ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "isFileControlled(): WA Path-" + waPath, getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		Object vLoc = null;
		String[] attrList = new String[1];
		attrList[0] = "name";

		try
		{
			Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				ConnectionPlugin
						.traceMessage(
								"isFileControlled(): Cannot get perform operation. Null VersionedFileUtils object.",
								getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
					getClientSessionContext().getClass(), String.class, Collection.class }, new Object[] {
					getClientSessionContext(), waPath, Arrays.asList(attrList) });
			if (vLoc == null)
			{
				ConnectionPlugin
						.traceMessage(
								"isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.",
								getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object.");
			}
		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("isFileControlled(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}

		Object cObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		if (cObj != null)
		{
			// The WA path refers to a controlled object
			ConnectionPlugin.traceMessage("isFileControlled(): Returns-true", getClass()
					.getName());
			return true;
		}

		// The WA path refers to an uncontrolled object
		ConnectionPlugin.traceMessage( "isFileControlled(): Returns-false", getClass().getName() );
		return false;

	}

	@SuppressWarnings("unused")
	private String getWAPathFromProjReference( String projRef, String pfname ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "getWAPathFromProjReference(): Proj Ref-" + projRef + ", Project FP Name-"
				+ pfname, getClass().getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}

		if (projRef.indexOf('\"') != -1)
		{
			projRef = projRef.substring(projRef.indexOf('\"') + 1, projRef.lastIndexOf('\"'));
		}

		String proj = projRef.substring(projRef.indexOf('@') + 1);
		String dirPath = projRef.substring(0, projRef.indexOf('@'));
		proj = pfname;
		String waPath = "";
		waPath = showWA(proj);
		if (waPath == null)
		{
			ConnectionPlugin.traceMessage(
					"getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", getClass()
							.getName());
			throw new CmsException("Cannot get perform operation. Null work area path.");
		}

		if (waPath.indexOf("\n") != -1)
		{
			waPath = waPath.substring(0, waPath.indexOf("\n"));
		}

		if (waPath.indexOf('\'') != -1)
		{
			waPath = waPath.substring(waPath.indexOf('\'') + 1, waPath.lastIndexOf('\''));
		}

		waPath = waPath + System.getProperty("file.separator") + dirPath;
		ConnectionPlugin.traceMessage( "getWAPathFromProjReference(): Returns-" + waPath, getClass().getName() );
		return waPath;
	}

	/**
	 * Resolves both four-part names and relates fromObj to toObj under the relationship name
	 * "successor". toObj is resolved first; if it is null, a CmsException with an empty message is
	 * thrown without tracing, and fromObj is never looked up.
	 */
	public void makeSuccessor( String fromObj, String toObj ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "makeSuccessor(): From Obj-" + fromObj + ", To Obj-" + toObj, getClass()
				.getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		Object toVo = null;
		Object fVo = null;

		toVo = getControlledObjectFromFourPartName(toObj);
		if (toVo == null)
		{
			throw new CmsException("");
		}
		try
		{
			fVo = getControlledObjectFromFourPartName(fromObj);
			if (fVo == null)
			{
				ConnectionPlugin.traceMessage(
						"makeSuccessor(): Cannot perform the operation. Null VersionedObject object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			cu.callMethodByReflection(fVo, loader, "relate", new Class[] {
					getClientSessionContext().getClass(), String.class, cmObjectClass },
					new Object[] { getClientSessionContext(), "successor", toVo });
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("makeSuccessor(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage( "makeSuccessor(): Returns-", getClass().getName() );
	}

	/**
	 * Renames the object in place when only the last path segment differs, otherwise moves it into
	 * the parent directory of destination. Either branch passes srcProj and the current task to
	 * the CM call.
	 */
	public void moveObject( String waPath, String destination ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "moveObject(): WA Path-" + waPath + ", Destination-" + destination, getClass()
				.getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";

		Object vfu = null;

		try
		{
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
			if (vfu == null)
			{
				ConnectionPlugin.traceMessage(
						"moveObject(): Cannot perform the operation. Null VersionedObject object.", getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("moveObject(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}
		Object loc = null;
		try
		{
			loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
					getClientSessionContext().getClass(), waPath.getClass(), Collection.class },
					new Object[] { getClientSessionContext(), waPath, Arrays.asList(attrsToGet) });
			if (loc == null)
			{
				ConnectionPlugin.traceMessage(
						"moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
						getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}

		}
		catch (CmsException e1)
		{
			ConnectionPlugin.traceMessage("moveObject(): " + e1.getMessage(), getClass().getName());
			throw e1;
		}
		Object srcObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		Object srcProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
		// Example: "a/b/c.txt" to "a/b/d.txt" has three segments each with the first two matching,
		// so the object is renamed to d.txt. "a/b/c.txt" to "a/x/c.txt" matches only one leading
		// segment, so it is moved instead.
		Path src = new Path(waPath);
		Path dest = new Path(destination);

		// Check if we're doing an in-place-rename of the selected object
		if (((src.segmentCount() == dest.segmentCount()) && (src.matchingFirstSegments(dest) == (src.segmentCount() - 1))))
		{
			// If renamed in place, rename the object
			String newName = dest.lastSegment();
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try
			{
				cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", new Class[] {
						getClientSessionContext().getClass(), String.class, projectClass, taskClass }, new Object[] {
						getClientSessionContext(), newName, srcProj, getCurrentTask() });
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}
		}
		else
		{
			// The last segment of destination is the object's name, so its parent is the directory
			// to look up; "a/x/c.txt" becomes "a/x". That name itself is not passed to moveMember.
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			// If moved, move the object
			try
			{
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {
						getClientSessionContext().getClass(), destination.getClass(), Collection.class },
						new Object[] { getClientSessionContext(), destination, Arrays.asList(attrsToGet) });
				if (loc == null)
				{
					ConnectionPlugin
							.traceMessage(
									"moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
									getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
				}
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}

			// moveMember is invoked on the destination location's project, with the source object,
			// the destination directory and srcProj as arguments.
			Object destProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			Object destDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
			try
			{
				cu.callMethodByReflection(destProj, loader, "moveMember", new Class[] {
						getClientSessionContext().getClass(), versionedObjectClass, directoryClass, projectClass,
						taskClass }, new Object[] { getClientSessionContext(), srcObj, destDir, srcProj,
						getCurrentTask() });
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), getClass().getName());
				throw e;
			}
		}
		ConnectionPlugin.traceMessage( "moveObject(): Returns-", getClass().getName() );
	}

	/**
	 * Returns the String array from queryObjectsFormatted as is; qString and format are passed
	 * straight through.
	 */
	public String[] projectQuery( String qString, String format ) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage( "projectQuery(): Query String-" + qString + ", Format-" + format, getClass()
				.getName() );
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		Object maker = null;

		try
		{
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "projectUtils", noParams);
			if (maker == null)
			{
				ConnectionPlugin.traceMessage("projectQuery(): Cannot perform the operation. Null ProjectUtils object.",
						getClass()
								.getName());
				throw new CmsException("Cannot perform the operation. Null ProjectUtils object.");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		String[] results = (String[]) null;

		try
		{
			results = (String[]) cu.callMethodByReflection(maker, loader, "queryObjectsFormatted",
					getClientSessionContext(), qString, format);

		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("projectQuery(): Returns-" + results.toString(), getClass()
				.getName());
		return results;
	}

	/**
	 * Returns a HashMap of all saved task queries with names corresponding to
	 * query strings
	 */
	public HashMap<String, String> getAllSavedTaskQueries() throws CmsException, BlankPasswordException
	{
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();
		try
		{
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			// Only the name attribute is fetched, since it is the only cached attribute read from
			// each query below.
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", new Class[] {
					getClientSessionContext().getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });

			for (Object cobjattrs : mylst)
			{
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						getClientSessionContext());
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Identity comparison: a query is kept only when its return type is the very Class
				// object held in taskClass, and all others are skipped. Queries sharing a name
				// overwrite each other, so the last one listed wins. An empty query list yields an
				// empty map.
				if (returnType == taskClass)
				{
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		return mymap;
	}

	/**
	 * Returns a HashMap of all shared task queries with names corresponding to
	 * query strings
	 */
	public HashMap<String, String> getAllSharedTaskQueries() throws CmsException, BlankPasswordException
	{
		if (controller == null)
		{
			try
			{
				login();
			}
			catch (CmsException e1)
			{
				throw e1;
			}
			catch (BlankPasswordException e1)
			{
				throw e1;
			}
		}
		HashMap<String, String> mymap = new HashMap<String, String>();
		try
		{
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams);
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", new Class[] {
					getClientSessionContext().getClass(), Collection.class }, new Object[] {
					getClientSessionContext(), attrlist });

			for (Object cobjattrs : mylst)
			{
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery = cu.callMethodByReflection(cobjattrs, loader, "getCachedQuery",
						getClientSessionContext());
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				// Same filter as for saved queries: only return types identical to taskClass are
				// kept, a repeated name keeps the last query string, and no shared queries gives
				// an empty map.
				if (returnType == taskClass)
				{
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString",
							noParams);
					mymap.put(queryName, queryString);
				}
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), getClass().getName());
			throw e;
		}

		return mymap;
	}

}
