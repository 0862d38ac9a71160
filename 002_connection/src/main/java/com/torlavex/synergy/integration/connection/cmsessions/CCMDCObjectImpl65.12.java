package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements CCMDCObject entirely through reflective calls made with the stored class loader.
 * Every result is handed back as strings.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {
	  /**
	   * Every public method treats a null controller as not logged in and calls login() before
	   * anything else.
	   */
	  Object controller = null;
	  Object sessionContext = null;
	  private final ClassLoader loader;
	  private final ConnectionUtils cu;
	  /**
	   * Shared empty argument array for the no-argument reflective calls. It is never written to.
	   */
	  private final Object[] noParams = new Object[0];
	  private Class<?> versionedObjectClass;  

	  @SuppressWarnings("unchecked")
	public String[] getObjectPropertiesFromFourPartName(String fourPartName, String[] attrList) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Four Part Name-"+fourPartName+", Atributes-"+attrList.toString(), getClass().getName());	    
	    // Log in lazily on first use. Both exception types are rethrown unchanged, so the caller
	    // sees the login failure itself.
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    // The four-part name is split into its parts up front. A parse failure is traced and
	    // rethrown before any reflective lookup.
	    String name = "",version = "", type = "", instance = "";
	    Object gen = null, obj = null;
	    try
	    {
	      name = getName(fourPartName);
	      version = getVersion(fourPartName);
	      type = getCVType(fourPartName);
	      instance = getInstance(fourPartName);   
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. " + e.toString(), getClass().getName());	    	
	    	throw e;
	    }
	    
	    try
	    {
	  	  // A null utilities object is turned into a CmsException so that later calls never run on
	  	  // null.
	  	  gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	  	  if(gen == null)
		  {

		      ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectUtils object", getClass().getName());		  
		      throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
		  }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties "+e.getMessage(), getClass().getName());
	    	throw e;
	    }
	    try
	    {
	  	  // The first parameter type here is the session context's superclass, while the other
	  	  // reflective calls in this class pass its concrete class. Keep each form as it is when
	  	  // editing a call. The arguments go in the order name, type, version, instance, which
	  	  // differs from the order in which they were parsed.
	  	  obj = cu.callMethodByReflection(gen, loader, "identify", new Class[]{sessionContext.getClass().getSuperclass(), String.class, String.class, String.class, String.class, Collection.class}, new Object[]{sessionContext, name, type, version, instance, Arrays.asList(attrList)});
	  	  if(obj == null)
		  {
			  ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectWithAttributes object", getClass().getName());
		      throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object");
		  }
   	    }
   	    catch(CmsException e)
   	    {
   	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): "+e.getMessage(), getClass().getName());
   	    	throw e;
   	    }
	    Map<String, Object> attrs = (Map<String, Object>)cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
	    // A null attribute map returns null instead of an array, so callers must handle both.
	    if(attrs == null)
	    	return null;
	    // Slot i holds the value for attrList[i]. An attribute absent from the map yields an empty
	    // string.
	    String[] retVal = new String[attrs.size()];
	    int i = 0;
	    for( i = 0; i < attrList.length; i++)
	    {
	      Object current = attrs.get(attrList[i]);
	      if(current != null)
	      {
	        String str = (String)cu.callMethodByReflection(current, loader, "getBaseType", noParams);
	        if(str.compareTo("time")==0)
	        {
	          Date dt = (Date)cu.callMethodByReflection(current, loader, "getValue", noParams);
	          // A no-argument SimpleDateFormat uses the default locale's pattern, so the output
	          // text depends on the JVM locale. A null date gives an empty string.
	          SimpleDateFormat fmt = new SimpleDateFormat();
	          if(dt != null)
	          {
	            retVal[i] = (String)fmt.format(dt);
	          }
	          else
	          {
	            retVal[i] = "";
	          }
	        }
	        else
	          if(str.compareTo("boolean")==0)
	          {
	            // Only a value whose text is exactly "true" becomes "TRUE". Any other value,
	            // including "True", maps to "FALSE".
	            String str2 = (cu.callMethodByReflection(current, loader, "getValue", noParams)).toString();
	            if(str2.compareTo("true") == 0)
	            {
	              retVal[i] = "TRUE";
	            }
	            else
	            {
	              retVal[i] = "FALSE";
	            }
	          }
	          else
	          {
	            retVal[i] = (String)cu.callMethodByReflection(current, loader, "getValue", noParams);
	          }
	      }
	      else
	      {
	        retVal[i] = "";
	      }
	    }
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Returns-"+retVal.toString(), getClass().getName());	    
	    return retVal;
	  }


	  @SuppressWarnings("unchecked")
	public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-"+waPath+", Atributes-"+attrList.toString(), getClass().getName());
	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    
	    Object vfu = null, vLoc = null;
	    try
	    {
	  	  // The attribute list is passed to the lookup so the returned location carries those
	  	  // attributes.
	  	  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu == null)
		  {
		      ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", getClass().getName());
			  throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
		  }
	    }
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), getClass().getName());
			throw e;
		}
	
		try
		{
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), String.class, Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
		    
			if(vLoc == null)
		  {
		      ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.", getClass().getName());
			  throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
		  }
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), getClass().getName());
			throw e;
		}

	    // Unlike the four-part-name variant, a null map is not checked here.
	    Map<String, Object> currentAttrs = (Map<String, Object>)cu.callMethodByReflection(vLoc, loader, "getAttributes", noParams);
	    
	    String[] attrValues = new String[currentAttrs.size()];
	    int i = 0;
	    for(i = 0; i < attrList.length; i++)
	    {
	      Object thisAttr = currentAttrs.get(attrList[i]);
	      // An attribute missing from the map leaves its slot null rather than an empty string.
	      if(thisAttr != null)
	      {
	        String type = (String)cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
	        // This matches any base type that contains "time", unlike the exact comparison in
	        // getObjectPropertiesFromFourPartName. Non-time values use toString(), so booleans
	        // come back as "true" or "false" and are not upper-cased.
	        if(type.indexOf("time") >= 0)
	        {
	          Date dt = (Date)cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
	      	  SimpleDateFormat fmt = new SimpleDateFormat();
	          if(dt != null)
	          {
	        	  attrValues[i] = (String) fmt.format(dt);
	          }
	          else
	          {
	        	  attrValues[i] = "";
	          }
	        }
	        else
	        {
	        	attrValues[i] = (cu.callMethodByReflection(thisAttr, loader, "getValue", noParams)).toString();
	        }
	      }
	    }
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+attrValues.toString(), getClass().getName());	    
	    return attrValues;
	  }


	  public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-"+relativePath+", Project Four Part Name-"+pfpname+", Atributes-"
	    					+attrList.toString(), getClass().getName());
	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    String waPath = null;
	    String[] str = null;
	    try
	    {
	  	  // The relative path is resolved against the project to a work area path first. The
	  	  // lookup is then delegated to getObjectPropertiesFromWaPath, so both share its null and
	  	  // formatting rules.
	  	  waPath = getWAPathFromProjReference(relativePath, pfpname);
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", getClass().getName());	    	
	    	throw e;
	    }
	    try
	    {
		    str = getObjectPropertiesFromWaPath(waPath, attrList);
		    ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+str.toString(), getClass().getName());
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), getClass().getName());	    	
	    	throw e;
	    }
	    catch(BlankPasswordException e)
	    {
	    	ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), getClass().getName());	    	
	    	throw e;
	    }
	    return str;
	  }


	  @SuppressWarnings("unchecked")
	public String[] getPredecessors(String waPath) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getPredecessors(): Path-"+waPath, getClass().getName());
	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }

	    // Only the "version" attribute is requested, because each result contributes just its
	    // version string.
	    String[] attrList = new String[1];
	    attrList[0] = "version";

	    Object vLoc = null;
	    Object vfu = null;
	    try
	    {
	  	  // A missing utilities object is reported as a CmsException rather than surfacing later
	  	  // as a null dereference.
	  	  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.", getClass().getName());	    	      
		      throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    
	    try
	    {
	      vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), waPath.getClass(), Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObjectLocation object.", getClass().getName());	    	      
		      throw new CmsException("Cannot get predecessor. Null VersionedObjectLocation object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    // A null controlled object ends the lookup with a CmsException before predecessors are
	    // requested.
	    Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
	    if(obj == null)
	    {
	      ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", getClass().getName());	    	      
	      throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
	    }
	    List<Object> results = null;
	    try
	    {
		    results = (List<Object>)cu.callMethodByReflection(obj, loader, "getPredecessors", new Class[]{sessionContext.getClass(), Collection.class}, new Object[]{sessionContext, Arrays.asList(attrList)});
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    // There is one entry per predecessor, in list order. A predecessor without a version
	    // attribute yields an empty string.
	    String[] retVal = new String[results.size()];
	    for(int i = 0; i < results.size(); i++){
	      Object result = results.get(i);
	      Map<String, Object> attr = (Map<String, Object>)cu.callMethodByReflection(result, loader, "getAttributes", noParams);
	      if(attr != null && (attr.get("version")) != null)
	      {
	        retVal[i] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
	      }
	      else
	      {
	        retVal[i] = "";
	      }
	    }
	    ConnectionPlugin.traceMessage("getPredecessors(): Returns-", getClass().getName());	    
	    return retVal;
	  }


	  @SuppressWarnings("unchecked")
	public String getRecommendedVersion(String waPath) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-"+waPath, getClass().getName());	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }

	    String[] attrList = new String[1];
	    attrList[0] = "version";

	    Object vLoc = null;
	    Object vfu = null;
	    try
	    {
	  	  vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		  if(vfu == null)
		  {
		      ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
		  }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    try
	    {
	      vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), waPath.getClass(), Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedObjectLocation object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), getClass().getName());	    	      		      
	    	throw e;
	    }
	    // The object and its project both come from the same location, so the recommendation
	    // refers to that path's project.
	    Object vObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
	    Object theProj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
	    Object obj = null;
	    try
	    {
	  	  // The recommendation is asked of the project that contains the object at this path.
	  	  // versionedObjectClass is passed as the declared type of the object argument.
	  	  obj = cu.callMethodByReflection(theProj, loader, "recommend", new Class[]{sessionContext.getClass(), versionedObjectClass, Collection.class}, new Object[]{sessionContext, vObj, Arrays.asList(attrList)});
	    }
   	    catch(CmsException e)
   	    {
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), getClass().getName());	    	   	    	
   	    	throw e;
   	    }
	    Map<String, Object> currentAttrs = (Map<String, Object>) cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
	    if(currentAttrs != null && (currentAttrs.get("version")) != null)
	    {
	    	// getValue is called twice, once for the trace and once for the result. No version
	    	// attribute returns null, not an empty string.
	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-"+((String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams)), getClass().getName());		    
	    	return (String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams);
	    }
	    else
	    {
	    	return null;
	    }
	  }


	  @SuppressWarnings("unchecked")
	public String[] getReleases() throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getReleases(): ", getClass().getName());	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}	    
	    }
	    Object dbUtil = null;
	    try
	    {
	  	  dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), getClass().getName());	    	   	    		    	
	    	throw e;
	    }
		try
		{
			// The session context is passed as the only argument, without an explicit
			// parameter-type array.
			List<String> str = (List<String>) cu.callMethodByReflection(dbUtil, loader, "getActiveReleases", sessionContext);
			ConnectionPlugin.traceMessage("getReleases(): Returns-"+str.toString(), getClass().getName());	    	
			// The zero-length array only fixes the element type. toArray returns a String[] sized
			// to the list, so an empty list gives an empty array.
			return str.toArray(new String[]{});
		}
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), getClass().getName());	    	   	    		    	
	    	throw e;
	    }
	  }


	  @SuppressWarnings("unchecked")
	public String[] getSuccessors(String waPath) throws CmsException, BlankPasswordException
	  {
	    ConnectionPlugin.traceMessage("getSuccessors(): waPath-"+waPath, getClass().getName());	    
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    String[] attrList = new String[1];
	    attrList[0] = "version";

	    Object vLoc = null;
	    Object vfu = null;
	    try {
	    	vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedFileUtils object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. "+e.getMessage(), getClass().getName());	    	      		      	    	
	    	throw e;
	    }
	    try
	    {
	      vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{sessionContext.getClass(), waPath.getClass(), Collection.class}, new Object[]{sessionContext, waPath, Arrays.asList(attrList)});
	      if(vfu == null)
	      {
	          ConnectionPlugin.traceMessage("getSuccessors(): Cannot get recommended version. Null VersionedObjectLocation object.", getClass().getName());	    	      		      
		      throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
	      }
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getSuccessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
	    List<Object> results = null;
	    try
	    {
	    	results = (List<Object>)cu.callMethodByReflection(obj, loader, "getSuccessors", new Class[]{sessionContext.getClass(), Collection.class}, new Object[]{sessionContext, Arrays.asList(attrList)});
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getSuccessors(): "+e.getMessage(), getClass().getName());	    	
	    	throw e;
	    }
	    // There is one entry per successor, in list order. A successor without a version attribute
	    // yields an empty string.
	    String[] retVal = new String[results.size()];
	    for(int i = 0; i < results.size(); i++){
	      Object curObj = results.get(i);
	      Map<String, Object> attr = (Map<String, Object>)cu.callMethodByReflection(curObj, loader, "getAttributes", noParams);
	      if(attr != null && (attr.get("version")) != null)
	      {
	        retVal[i] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
	      }
	      else
	      {
	        retVal[i] = "";
	      }
	    }
	    ConnectionPlugin.traceMessage("getSuccessors(): Returns-"+retVal, getClass().getName());	    
	    return retVal;
	  }


	  public String getUserName() throws CmsException, BlankPasswordException
	  {
		ConnectionPlugin.traceMessage("getSuccessors(): ", getClass().getName());
		
	    if(controller == null)
	    {
	      try {
			login();
		} catch (CmsException e1) {
			throw e1;
		} catch (BlankPasswordException e1) {
			throw e1;
		}
	    }
	    String userName = "";
	    try
	    {
	      // The user name is read from the logged-in session context, which is why login must run
	      // first.
	      userName = (String)cu.callMethodByReflection(sessionContext, loader, "getUsername", noParams);
	    }
	    catch(CmsException e)
	    {
	    	ConnectionPlugin.traceMessage("getUserName(): "+e.getMessage(), getClass().getName());	    	    	
	    	throw e;
	    }
	    ConnectionPlugin.traceMessage("getUserName(): Returns-"+userName, getClass().getName());	    	    
	    return userName;
	  }

}
