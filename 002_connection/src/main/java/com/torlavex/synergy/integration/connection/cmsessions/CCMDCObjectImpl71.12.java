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
 * Implements CCMDCObject by calling methods reflectively through cu on objects whose classes come
 * from loader. Every public method first logs in when controller is null, so any of them may be
 * the first call.
 */
public class CCMDCObjectImpl71 implements CCMDCObject 
{
    /**
     * A null value means no session yet; each public method checks it and calls login() before
     * doing any other work.
     */
    Object controller = null;
    private final ClassLoader loader;
    
    private final ConnectionUtils cu;
    
    /**
     * One shared empty argument array, passed to every reflective call that takes no parameters.
     */
    private final Object[] noParams = new Object[0];
    
    // Classes used as parameter types in the reflective calls.
	private Class<?> projectClass ;
	private Class<?>taskClass;
    private Class<?> directoryClass;
    private Class<?> versionedObjectClass;
    private Class<?> cmObjectClass;
    private Class<?> clientSessionContextClass;

    @Override
	public String getRecommendedVersion(String waPath) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-" + waPath, this.getClass().getName());
    	// Log in lazily. CmsException and BlankPasswordException from login() reach the caller
    	// unchanged, and nothing after this runs.
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	// Only the "version" attribute is requested, so the cached attribute map read at the end
    	// is looked up by that key alone.
    	String[] attrList = {"version"};
    	Object vfu = null;
    	try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			if(vfu == null) {
	    		ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		
		Object vLoc = null;
		try {
			// waPath.getClass() supplies the String parameter type, so a null waPath throws
			// NullPointerException here before the reflective call is made.
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", 
				new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class},
				new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if(vfu == null) {
	    		ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		
		// The controlled object and its project both come from the same location, so the
		// recommendation is made in the context of the project that owns the work area path.
		Object vObj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);
		Object theProj = cu.callMethodByReflection(vLoc, loader,"getProject", noParams);
		
		Object obj = null;
		try {
			obj = cu.callMethodByReflection(theProj, loader,"recommend", 
					   	new Class[]{clientSessionContextClass, versionedObjectClass, Collection.class},
					   	new Object[]{getClientSessionContext(), vObj, Arrays.asList(attrList)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		// A missing attribute map and a missing "version" attribute both end in a null return
		// rather than an exception.
		Map currentAttrs = (Map)cu.callMethodByReflection(obj, loader,"getCachedAttributes", noParams);
		if(currentAttrs == null)
		{
            //don't continue, we failed to get the attributes
            return null;
        }
		if(currentAttrs.get("version") != null)
		{
			ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-" + (String)cu.callMethodByReflection(currentAttrs.get("version"), loader,"getValue",noParams), this.getClass().getName());
			return (String)cu.callMethodByReflection(currentAttrs.get("version"), loader,"getValue",noParams);
		}
		
		return null;
	}
    
    @Override
	public String[] getReleases() throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getReleases(): ", this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	Object dbUtil = null;
    	try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader,"databaseUtils", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
    	try {
			@SuppressWarnings("unchecked")
			List str = (List)cu.callMethodByReflection(dbUtil, loader,"getActiveReleases", 
							new Class[]{clientSessionContextClass},new Object[]{getClientSessionContext()});
			ConnectionPlugin.traceMessage("getReleases(): Returns-" + str.toString(), this.getClass().getName());
			// toArray(new String[0]) allocates a String array of the list's size; any element that
			// is not a String raises ArrayStoreException.
			return (String[])str.toArray(new String[0]);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
  	}
    
    
    @Override
	public String[] getSuccessors(String waPath) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getSuccessors(): waPath-" + waPath, this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	String[] attrList = {"version"};
    	Object vfu = null;
    	try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			if(vfu == null) {
				ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		Object vLoc = null;
		try {
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", 
				new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class},
				new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if(vfu == null) {
				ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		Object obj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);
		
		List results = null;
		try {
			results = (List)cu.callMethodByReflection(obj, loader,"getSuccessors", 
					   							new Class[]{ clientSessionContextClass,Collection.class},
								                new Object[]{ getClientSessionContext(),Arrays.asList(attrList)});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getSuccessors(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		// retVal has one slot per successor, in list order. A successor without cached attributes
		// or without a version gets "" instead of being dropped, so three successors always give
		// three entries.
		String [] retVal = new String[results.size()];
		for(int i = 0; i < results.size(); i ++)
		{
			Object curObj = results.get(i);
			Map attr = (Map)cu.callMethodByReflection(curObj, loader,"getCachedAttributes",noParams);
			if(attr == null ||(attr.get("version") == null))
			{
				retVal[i] = "";
			}
			else
			{
				retVal[i] =(String)cu.callMethodByReflection(attr.get("version"), loader,"getValue",noParams);
			}
		}
		ConnectionPlugin.traceMessage("getSuccessors(): Returns-" + retVal, this.getClass().getName());
		return retVal;        

    }
    
    @Override
	public String getUserName() throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("getUserName(): ", this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	String userName = "";
    	try {
			userName =  (String)cu.callMethodByReflection(getClientSessionContext(), loader,"getUsername",noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getUserName(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		ConnectionPlugin.traceMessage("getUserName(): Returns-" + userName, this.getClass().getName());
		return userName;
    }

    @Override
	public boolean isFileControlled(String waPath) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("isFileControlled(): WA Path-" + waPath, this.getClass().getName());
    	if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
    	String[] attrList = { "name" };
		Object vLoc = null;
		try {
	    	Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			if(vfu == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync", 
					new Class[]{clientSessionContextClass, String.class, Collection.class},
					new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if(vLoc == null) {
				ConnectionPlugin.traceMessage("isFileControlled(): Cannot get perform operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get perform operation. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("isFileControlled(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }

		Object cObj = cu.callMethodByReflection(vLoc, loader,"getControlledObject", noParams);
		// A null controlled object means the path is not under control and gives false. A failed
		// location lookup throws instead.
		if(cObj == null)
		{
			// object is not controlled
    		ConnectionPlugin.traceMessage("isFileControlled(): Returns-false", this.getClass().getName());
			return false;
		}
		// object is controlled
		ConnectionPlugin.traceMessage("isFileControlled(): Returns-true", this.getClass().getName());
    	return true;
    }
    
   
	// Get work area path from a project reference and the project's 4-part name.
    private String getWAPathFromProjReference(String projRef, String pfname) throws CmsException, BlankPasswordException
    {
    	ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Proj Ref-" + projRef + ", Project FP Name-" + pfname, this.getClass().getName());
		if (controller == null) {
	        try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
	    }
    	// remove the quotes if present
    	if(projRef.indexOf('"') != -1)
    	{
    		projRef = projRef.substring(projRef.indexOf('"')+1,projRef.lastIndexOf('"'));
    	}
		String proj = projRef.substring(projRef.indexOf('@')+1); 
		// Everything before the first '@' is the directory part; the work area is found from
		// pfname through showWA.
		String dirPath = projRef.substring(0,projRef.indexOf('@'));
		
		proj = pfname;
		
		String waPath = "";
		waPath = showWA(proj);
		
		
		if(waPath == null) {
			ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Cannot get perform operation. Null work area path.", this.getClass().getName());
			throw new CmsException("Cannot get perform operation. Null work area path.");
		}
		
		// only use the first line
		if(waPath.indexOf("\n") != -1)
		{
    		waPath = waPath.substring(0,waPath.indexOf("\n"));
    	}		
    	// remove the quotes if present
    	if(waPath.indexOf('\'') != -1)
    	{
    		// Keeps only the text between the first and the last single quote.
    		waPath = waPath.substring(waPath.indexOf('\'')+1,waPath.lastIndexOf('\''));
    	}
    	// Joins with the platform separator; for example a first line of '/wa/proj' and a dirPath
    	// of src/x give /wa/proj/src/x on a '/' system.
    	waPath = waPath + System.getProperty("file.separator") + dirPath;
    	ConnectionPlugin.traceMessage("getWAPathFromProjReference(): Returns-" + waPath, this.getClass().getName());
     
    	return waPath;
    }


	@Override
	public void makeSuccessor(String fromObj, String toObj) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("makeSuccessor(): From Obj-" + fromObj + ", To Obj-" + toObj, this.getClass().getName());
		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
        Object toVo=null,fVo= null;
        // The target is resolved first. If it is null, a CmsException with an empty message is
        // thrown and no trace is written.
        toVo=getControlledObjectFromFourPartName(toObj);
        if(toVo==null)
        {
        	throw new CmsException("");   
        }
        try {
            fVo = getControlledObjectFromFourPartName(fromObj);
			if(fVo == null) {
				ConnectionPlugin.traceMessage("makeSuccessor(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}
	    	// Relates fromObj to toObj under the relationship name "successor", inside the current
	    	// session context.
	    	cu.callMethodByReflection(fVo, loader,"relate",new Class[]{clientSessionContextClass,String.class,cmObjectClass},
					new Object[]{getClientSessionContext(),"successor",toVo});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("makeSuccessor(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
    	ConnectionPlugin.traceMessage("makeSuccessor(): Returns-", this.getClass().getName());
	}


	@Override
	public void moveObject(String waPath, String destination) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("moveObject(): WA Path-" + waPath + ", Destination-" + destination, this.getClass().getName());
		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }

		String[] attrsToGet = {"name"};
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader,"versionedFileUtils", noParams);
			 if (vfu == null) {
        		 ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
                 throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
             }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }

		Object destProj = null;
		Object destDir = null;
		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPath", 
					new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class},
					 new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrsToGet)});
			 if (loc == null) {
				 ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
			     throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			 }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object srcObj = cu.callMethodByReflection(loc, loader,"getControlledObject", noParams);
		Object srcProj = cu.callMethodByReflection(loc, loader,"getProject", noParams);

		Path src = new Path(waPath);
		Path dest = new Path(destination);
		
		// check if we are doing a rename, as that is the same as a move
		if((src.segmentCount() == dest.segmentCount()) &&
		   (src.matchingFirstSegments(dest) == src.segmentCount()-1))
		{
			String newName = dest.lastSegment();
			// now create a destination of just the path
			dest = (Path)dest.removeLastSegments(1);
			destination = dest.toOSString();
			
            try {
				// The rename is done in the source project under the current task. The object
				// stays in its directory and only its name changes.
				cu.callMethodByReflection(srcObj, loader,"renameAsMemberNoKeywordExpansion", 
                             new Class[]{clientSessionContextClass, String.class, projectClass, taskClass},
							 new Object[]{getClientSessionContext(), newName, srcProj, getCurrentTask()});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
            }
		}
		else
		{
			// strip up the hierarchy as we are moving between directories
			dest = (Path)dest.removeLastSegments(1);
			destination = dest.toOSString();

			try {
				// The parent of destination must resolve in the work area. Its controlled object
				// is used as the target directory, and its project receives moveMember, with
				// srcProj passed as the source project.
				loc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPath", 
		        		new Class[]{clientSessionContextClass, destination.getClass(), Collection.class},
		                new Object[]{getClientSessionContext(),destination, Arrays.asList(attrsToGet)});
	    		if (loc == null) {
	            	ConnectionPlugin.traceMessage("moveObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
	                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
	            }
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
    		
			destProj = cu.callMethodByReflection(loc, loader,"getProject", noParams);
			destDir = cu.callMethodByReflection(loc, loader,"getControlledObject", noParams);
			
			try {
				cu.callMethodByReflection(destProj, loader,"moveMember", new Class[]{clientSessionContextClass, versionedObjectClass, directoryClass, projectClass, taskClass},
			                    new Object[]{getClientSessionContext(), srcObj, destDir, srcProj, getCurrentTask()});
            } catch (CmsException e) {
            	ConnectionPlugin.traceMessage("moveObject(): " + e.getMessage(), this.getClass().getName());
				throw e;
            }
		}

		ConnectionPlugin.traceMessage("moveObject(): Returns-", this.getClass().getName());
	}


	@Override
	public String[] projectQuery(String qString, String format) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("projectQuery(): Query String-" + qString + ", Format-" + format, this.getClass().getName());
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
			maker =  cu.callMethodByReflection(getCmRootImpl(), loader,"projectUtils", noParams);
	        if (maker == null) {
	        	ConnectionPlugin.traceMessage("projectQuery(): Cannot perform the operation. Null ProjectUtils object.", this.getClass().getName());
	        	throw new CmsException("Cannot perform the operation. Null ProjectUtils object.");
	        }
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
  		String[] results = null;
  		try {
  			results = (String[])cu.callMethodByReflection(maker, loader, "queryObjectsFormatted",
  					new Class[]{clientSessionContextClass, String.class, String.class},
  					new Object[]{getClientSessionContext(), qString, format});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("projectQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    }
		ConnectionPlugin.traceMessage("projectQuery(): Returns-" + results.toString(), this.getClass().getName());
  		return results;
  	}


	@Override
	public HashMap<String,String> getAllSavedTaskQueries() throws CmsException, BlankPasswordException {
		if (controller == null) {
            try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
        }
		// Maps each saved query name to its query string. No saved queries give an empty map, and
		// a later query with a duplicate name overwrites the earlier one.
		HashMap<String,String> mymap = new HashMap<String, String>();
		
		try {
			Object maker =  cu.callMethodByReflection(getCmRootImpl(), loader,"savedQueryUtils", noParams);	
			ArrayList<String> attrlist = new ArrayList<String>();
			attrlist.add("name");
			List mylst = (List)cu.callMethodByReflection(maker, loader, "getAllMyQueries",
					new Class[]{clientSessionContextClass, Collection.class},
					new Object[]{getClientSessionContext(), attrlist});
			for(Object cobjattrs : mylst){
				Map attrs = (Map)cu.callMethodByReflection(cobjattrs,loader, "getCachedAttributes", noParams);
				Object queryNameAttr = attrs.get("name");
				String queryName = (String)cu.callMethodByReflection(queryNameAttr, loader, "getValue", noParams);
				Object thisQuery=cu.callMethodByReflection(cobjattrs,loader,"getCachedQuery",new Class[]{clientSessionContextClass}
				,new Object[]{getClientSessionContext()});
				Class returnType=(Class)cu.callMethodByReflection(thisQuery, loader, "getReturnType", noParams);
				//it means this is a query designed for returning task related information
				if(returnType==taskClass){
					String queryString =(String)cu.callMethodByReflection(thisQuery, loader, "getQueryString", noParams);
					mymap.put(queryName, queryString);
				}
			}
			} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		return mymap;		
	}
	

}
