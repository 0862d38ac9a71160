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
 * Wraps Synergy session operations, calling the Synergy API through reflection.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {
	/**
	 * Null means no session is open yet. Every public operation calls login() first while this is
	 * null.
	 */
	Object controller = null;

	/**
	 * Passed as the first argument of every reflective call, and its runtime class is used as the
	 * first declared parameter type.
	 */
	Object sessionContext = null;

	/**
	 * Resolves the Synergy API types for every reflective call made through cu.
	 */
	private final ClassLoader loader;

	private final ConnectionUtils cu;

	/**
	 * Shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];

	/**
	 * Declared parameter types for reflective method lookups, used where an argument's runtime
	 * class would not match the method signature.
	 */
	private Class<?> projectClass;

	private Class<?> taskClass;

	private Class<?> directoryClass;

	private Class<?> versionedObjectClass;

	private Class<?> cmObjectClass;

	private Class<?> changeRequestClass;

	/**
	 * Checks whether the file at the specified work area path is controlled or not
	 * @param waPath - Work area path of the file. (absolute)
	 * @return True if the file is controlled.
	 */
	@Override
	public boolean isFileControlled(String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("isFileControlled(): WA Path-")
		.append(waPath)
		.toString(), getClass().getName());

		// Lazy login on first use; both exception types reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Only the "name" attribute is requested, since the result is used just to test whether a
		// location exists.
		String attrList[] = new String[1];
		attrList[0] = "name"; //$NON-NLS-1$

		Object vLoc = null;
		 try {
			Object vfu = cu.callMethodByReflection(getCmRootImpl() , loader,
					"versionedFileUtils", noParams); //$NON-NLS-1$
			 if (vfu == null){
				 ConnectionPlugin.traceMessage(
						 "isFileControlled(): Cannot get perform operation. Null VersionedFileUtils object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object."); //$NON-NLS-1$
			 }

			// Any null result is turned into a CmsException, so the path must resolve to a
			// controlled object for this call to succeed.
			vLoc = cu.callMethodByReflection(
					vfu,loader,
					"getObjectsFromWorkAreaPathNoSync", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), String.class, Collection.class},
					new Object[] {sessionContext, waPath, Arrays.asList(attrList)});
			 if (vLoc == null){
				 ConnectionPlugin.traceMessage(
						 "isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("isFileControlled(): ") //$NON-NLS-1$
			.append( e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		if (vLoc != null ){
			ConnectionPlugin.traceMessage(
					"isFileControlled(): Returns-true", getClass().getName()); //$NON-NLS-1$
			return true;
		} else{
			ConnectionPlugin.traceMessage(
					"isFileControlled(): Returns-false", getClass().getName()); //$NON-NLS-1$
			return false;
		}
	}//isFileControlled

	/**
	 * This function gets the work area path from a project reference.
	 * @param projRef -Project reference string of the form directory@project, optionally quoted.
	 * @param pfname - Four part name of the deliverable project object.
	 * @return WA Path - Work area path string.
	 */
	private String getWAPathFromProjReference(String projRef, String pfname)throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("getWAPathFromProjReference(): ") //$NON-NLS-1$
		.append("Proj Ref-")
		.append(projRef)
		.append(", ")
		.append("Project FP Name-")
		.append(pfname)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Keeps only the text between the first and last double quote. For example,
		// "src/main@proj~1" in quotes becomes src/main@proj~1.
		if(projRef.indexOf('\"') != -1)
			projRef = projRef.substring(projRef.indexOf('\"') + 1, projRef.lastIndexOf('\"'));

		String proj = projRef.substring(projRef.indexOf('@')+1);
		// projRef must contain '@' after unquoting. Without it, indexOf gives -1 and substring(0,
		// -1) throws StringIndexOutOfBoundsException.
		String dirPath = projRef.substring(0,projRef.indexOf('@'));

		// The work area is looked up by the four-part name; only the directory part of projRef is
		// used from here on.
		proj = pfname;
		String waPath = ""; //$NON-NLS-1$
		waPath = this.showWA(proj);
		if (waPath == null){
			ConnectionPlugin.traceMessage(
					"getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", //$NON-NLS-1$
					getClass().getName());
			throw new CmsException("Cannot get perform operation. Null work area path."); //$NON-NLS-1$
		}
		// Only the first line of the showWA output is kept.
		if(waPath!=null && waPath.indexOf("\n")!= -1) //$NON-NLS-1$
			waPath = waPath.substring(0,waPath.indexOf("\n")); //$NON-NLS-1$
		// If the path is wrapped in single quotes, the text between the first and last one is
		// taken.
		if(waPath!=null && waPath.indexOf('\'') != -1)
			waPath = waPath.substring(waPath.indexOf('\'')+ 1, waPath.lastIndexOf('\''));

		// Appends the directory with the platform separator. For example, /wa/proj and src/main
		// give /wa/proj/src/main on Unix-like systems.
		waPath = waPath + System.getProperty("file.separator") + dirPath; //$NON-NLS-1$
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append( "getWAPathFromProjReference(): Returns-")
		.append( waPath)
		.toString(), getClass().getName());

		return waPath;


	}//getWAPathFromProjectReference

	/**
	 * Makes a successor relationship between specified 'from' and 'to' parameters.
	 * @param fromObj - FromObj of the relation.
	 * @param toObj - ToObj of the relation.
	 */
	@Override
	public void makeSuccessor(String fromObj, String toObj) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("makeSuccessor(): From Obj-") //$NON-NLS-1$
		.append(fromObj)
		.append(", To Obj-")
		.append(toObj)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object toVo = null;
		Object fVo = null;
			// Resolved outside the try block below, so a failure here propagates without the
			// makeSuccessor() trace message.
			toVo = cu.callMethodByReflection(
					getControlledObjectFromFourPartName(toObj),
					loader,
					"getControlledObject", //$NON-NLS-1$
					noParams);
			if (toVo == null){
				throw new CmsException("");
			}

			try {
				fVo = cu.callMethodByReflection(
						getControlledObjectFromFourPartName(fromObj),
						loader,
						"getControlledObject", noParams); //$NON-NLS-1$
			 if (fVo == null){
				 ConnectionPlugin.traceMessage(
						 "makeSuccessor(): Cannot perform the operation. Null VersionedObject object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null VersionedObject object."); //$NON-NLS-1$
			 }
			// Creates a "successor" relation from fromObj to toObj. The third parameter type is
			// cmObjectClass rather than toVo's runtime class, so the reflective lookup matches the
			// declared signature.
			cu.callMethodByReflection(fVo, loader,
					"relate", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), String.class, cmObjectClass},
					new Object[] {sessionContext, "successor", toVo}); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("makeSuccessor(): ") //$NON-NLS-1$
			.append(e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
			ConnectionPlugin.traceMessage(
					"makeSuccessor(): Returns-", getClass().getName()); //$NON-NLS-1$


	}//makeSuccessor

	/**
	 * This functions moved an object from its current position to the new position.
	 * @param waPath - Work area path of the file.
	 * @param destination - Destination path where the file is to be moved.
	 */
	@Override
	public void moveObject(String waPath,String destination) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage(new StringBuilder()
		.append("moveObject(): WA Path-")  //$NON-NLS-1$
		.append(waPath)
		.append(", Destination-")
		.append(destination)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Only the "name" attribute is requested for each work-area lookup below.
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name"; //$NON-NLS-1$

		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection( getCmRootImpl(), loader,"versionedFileUtils", noParams);  //$NON-NLS-1$
			 if (vfu == null){
				 ConnectionPlugin.traceMessage(
						 "moveObject(): Cannot perform the operation. Null VersionedObject object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null VersionedObject object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("moveObject(): ")   //$NON-NLS-1$
			.append(e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu,loader,
					"getObjectsFromWorkAreaPath", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), waPath.getClass(), Collection.class},
					new Object[] {sessionContext, waPath,Arrays.asList(attrsToGet)});
			 if (loc == null){
				 ConnectionPlugin.traceMessage(
						 "moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append("moveObject(): ")   //$NON-NLS-1$

			.append(e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		// The source object and its owning project both come from the source location and are
		// reused in both branches.
		Object srcObj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); //$NON-NLS-1$
		Object srcProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);  //$NON-NLS-1$

		Path src = new Path(waPath);
		Path dest = new Path(destination);
		// A rename happens only when both paths have the same depth and share every segment but
		// the last, meaning the same parent directory. For example, /wa/p/a.txt to /wa/p/b.txt has
		// 3 segments each and 2 matching, which is 3-1, so it renames to b.txt. /wa/p/a.txt to
		// /wa/p/sub/a.txt differs in depth, so it moves. An identical source and destination
		// matches all 3 segments and takes the move branch.
		if (src.segmentCount() == dest.segmentCount() &&	src.matchingFirstSegments(dest) == src.segmentCount()-1){
			//rename the object.
			String newName = dest.lastSegment();
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				cu.callMethodByReflection(srcObj, loader, "renameAsMemberNoKeywordExpansion", //$NON-NLS-1$
				new Class[] {sessionContext.getClass(), String.class, projectClass, taskClass},
				new Object[] {sessionContext, newName, srcProj, getCurrentTask()} );
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder()
				.append("moveObject(): ")   //$NON-NLS-1$
				.append(e.getMessage())
				.toString(), getClass().getName());

				throw e;
			}
		} else {
			//move the object.
			dest = (Path) dest.removeLastSegments(1);
			destination = dest.toOSString();
			try {
				// The destination's parent directory must itself resolve to a controlled object in
				// a work area, or this throws CmsException.
				loc = cu.callMethodByReflection(vfu,loader,
						"getObjectsFromWorkAreaPath",  //$NON-NLS-1$
						new Class[] {sessionContext.getClass(), destination.getClass(), Collection.class},
						new Object[] {sessionContext, destination, Arrays.asList(attrsToGet)});
				 if (loc == null){
					 ConnectionPlugin.traceMessage(
							 "moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", //$NON-NLS-1$
							 getClass().getName());
					 throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
				 }
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder()
				.append( "moveObject(): ")   //$NON-NLS-1$
				.append( e.getMessage())
				.toString(), getClass().getName());

				throw e;
			}

			Object destProj = cu.callMethodByReflection(loc, loader, "getProject", noParams); //$NON-NLS-1$
			Object destDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); //$NON-NLS-1$

			try {
				// moveMember is invoked on the destination's project, with the source project
				// passed alongside so the member can be moved between projects.
				cu.callMethodByReflection(destProj, loader, "moveMember",  //$NON-NLS-1$
				new Class[] {sessionContext.getClass(),versionedObjectClass, directoryClass, projectClass, taskClass},
				new Object[] {sessionContext, srcObj, destDir, srcProj, getCurrentTask()});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage(new StringBuilder()
				.append("moveObject(): ")   //$NON-NLS-1$
				.append(e.getMessage())
				.toString(), getClass().getName());

				throw e;
			}

		}//else move object
		ConnectionPlugin.traceMessage(
				"moveObject(): Returns-", getClass().getName()); //$NON-NLS-1$


	}//moveObject(String waPath,String destination)

	/**
	 * This function executes a project query achieve the output in specified format.
	 * @param qString : query string
	 * @param format : format string
	 * @return result : array of formatted result strings
	 */
	public String[] projectQuery(String qString, String format) throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage(new StringBuilder()
		.append(  "projectQuery(): ") //$NON-NLS-1$
		.append(  "Query String-")
		.append(  qString)
		.append(  ", Format-")
		.append(  format)
		.toString(), getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object maker = null;
		try {
			maker = cu.callMethodByReflection(getCmRootImpl(), loader, "projectUtils", noParams); //$NON-NLS-1$
			 if (maker == null){
				 ConnectionPlugin.traceMessage(
						 "projectQuery(): Cannot perform the operation. Null ProjectUtils object.", //$NON-NLS-1$
						 getClass().getName());
				 throw new CmsException("Cannot perform the operation. Null ProjectUtils object."); //$NON-NLS-1$
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "projectQuery(): ")  //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}

		String[] results = (String[]) null;
		try {
			// Uses the overload that passes sessionContext, qString and format directly as
			// arguments.
			results = (String[]) cu.callMethodByReflection(maker, loader, "queryObjectsFormatted", sessionContext, qString, format); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "projectQuery(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage(new StringBuilder()
		.append(  "projectQuery(): ") //$NON-NLS-1$
		.append(  "Returns-") //$NON-NLS-1$
		.append(  results.toString())
		.toString(), getClass().getName());

		return results;
	}//projectQuery

	/**
	 * @return Map containing information about all Saved Queries for Tasks
	 */
	@Override
	public Map<String,String> getAllSavedTaskQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Keyed by query name, so a later query with a duplicate name replaces the earlier one. An
		// empty list yields an empty map.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			// Only the "name" attribute is requested; it is read back from the attribute map
			// below.
			attrlist.add("name"); //$NON-NLS-1$
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				// Entries with no controlled object carry no query and are skipped.
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries whose return type is exactly taskClass
				// are kept, and subtypes are not.
				if (returnType==taskClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/**
	 * @return Map containing information about all Shared Queries for Tasks
	 */
	@Override
	public Map<String, String> getAllSharedTaskQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Keyed by query name; duplicates keep the last one seen.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			attrlist.add("name"); //$NON-NLS-1$
			// Same as the saved-query variant, but reads the shared query list.
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries returning exactly taskClass are kept.
				if (returnType==taskClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/**
	 * @return Map containing information about all Saved Queries for Change Requests
	 */
	@Override
	public Map<String, String> getAllSavedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Built from the personal query list; same name-keyed overwrite rule as the task variant.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			attrlist.add("name"); //$NON-NLS-1$
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllMyQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries whose return type is exactly
				// changeRequestClass are kept.
				if (returnType==changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/**
	 * @return Map containing information about all Shared Queries for Change Requests
	 */
	@Override
	public Map<String, String> getAllSharedCRQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		// Built from the shared query list; same name-keyed overwrite rule as the other variants.
		Map<String,String> mymap = new HashMap<String,String>();
		try {
			Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$
			List<String> attrlist = new ArrayList<String>();
			attrlist.add("name"); //$NON-NLS-1$
			List mylst = (List) cu.callMethodByReflection(maker, loader, "getAllSharedQueries", //$NON-NLS-1$
					new Class[] {sessionContext.getClass(), Collection.class},
					new Object[] {sessionContext, attrlist});
			for (Object cobjattrs: mylst) {
				Map attrs = (Map) cu.callMethodByReflection(cobjattrs, loader, "getAttributes", noParams); //$NON-NLS-1$
				Object queryNameAttr = attrs.get("name"); //$NON-NLS-1$
				String queryName = (String) cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams); //$NON-NLS-1$
				Object obj = cu.callMethodByReflection(cobjattrs, loader, "getControlledObject", noParams); //$NON-NLS-1$
				if (obj==null) {
					continue;
				}
				Object thisQuery = cu.callMethodByReflection(obj, loader, "getQuery", sessionContext); //$NON-NLS-1$
				Class returnType = (Class) cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams); //$NON-NLS-1$
				// Class identity comparison: only queries returning exactly changeRequestClass are
				// kept.
				if (returnType==changeRequestClass) {
					String queryString = (String) cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams); //$NON-NLS-1$
					mymap.put(queryName, queryString);
				}
			}
			return mymap;

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder()
			.append(  "getAllSavedTaskQueries(): ") //$NON-NLS-1$
			.append(  e.getMessage())
			.toString(), getClass().getName());

			throw e;
		}
	}

	/*
	 * @param either queryName or the name of the shared query
	 * Returns the query
	 */
	@Override
	public String getQueryStringForSavedOrSharedQuery(String queryName) throws CmsException, BlankPasswordException {
		// Unlike the other methods, login failures propagate here without a trace message.
		if (controller == null) {
			login();
		}

		Object maker = cu.callMethodByReflection(getCmRootImpl(), loader, "savedQueryUtils", noParams); //$NON-NLS-1$

		List<String> attrs = new ArrayList<String>();
		attrs.add("name"); //$NON-NLS-1$

		Object myQuery = cu.callMethodByReflection(maker, loader, "getMyQuery",  //$NON-NLS-1$
			new Class[]{sessionContext.getClass(), String.class, Collection.class},
			new Object[]{sessionContext, queryName, attrs});

		// A personal query takes precedence over a shared query with the same name; shared queries
		// are searched only when no personal one is found.
		if (myQuery==null) {
			myQuery = cu.callMethodByReflection(maker, loader, "getSharedQuery",  //$NON-NLS-1$
					new Class[]{sessionContext.getClass(), String.class, Collection.class},
					new Object[]{sessionContext, queryName, attrs});
		}

		// Each missing link in the chain, whether query entry, controlled object or query, raises
		// the same message naming queryName.
		if (myQuery==null) {
			throw new CmsException("Unable to locate saved/shared query " + queryName); //$NON-NLS-1$
		}

		Object theSavedQuery = cu.callMethodByReflection(myQuery, loader, "getControlledObject", noParams); //$NON-NLS-1$
		if (theSavedQuery==null) {
			throw new CmsException("Unable to locate saved/shared query " + queryName); //$NON-NLS-1$
		}
		Object theQuery = cu.callMethodByReflection(theSavedQuery, loader, "getQuery", sessionContext); //$NON-NLS-1$
		if (theQuery==null) {
			throw new CmsException("Unable to locate saved/shared query " + queryName); //$NON-NLS-1$
		}

		String queryString = (String) cu.callMethodByReflection(theQuery, loader, "getQueryString", noParams); //$NON-NLS-1$

		return queryString;
	}

}
