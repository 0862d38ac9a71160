package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMDevClientTaskListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Every server call in this class goes through cu.callMethodByReflection with this.loader, and
 * each public method logs in first when there is no controller yet. Parameter types for those
 * calls come from the Class fields below, so a method is matched against the server's own
 * signature rather than against a compile-time interface.
 */
@SuppressWarnings({ "unused","unchecked" })
public class CCMDCObjectImpl71 implements CCMDCObject {
	// Stays null until a login succeeds; every entry point tests it to decide whether login() must
	// run first.
	Object controller = null;
	// Holds the identifier from the most recent addTaskListener call; a second registration
	// overwrites it, so only one identifier is kept at a time.
	Object id = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	// Shared empty argument array for reflective calls to methods that take no parameters.
	private final Object[] noParams = new Object[0];
	// These Class objects serve as parameter types in reflective lookups. A Class loaded by a
	// different loader is a different type, so they must agree with the classes seen through
	// loader or no method will match.
	private Class<?> projectClass;
	private Class<?> taskClass;
	private Class<?> versionedObjectClass;
	private Class<?> taskEventListenerClass;
	private Class<?> clientSessionContextClass;

	/**
	 * Returns the Work Area path of the object with the passed 4 Part Name,
	 * or an empty string if the object is not used in any project.
	 * @param fourpartname
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public String getWAPathFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): FP Name-" + fourpartname, this.getClass().getName());      
        // The catch blocks only rethrow, so a CmsException or BlankPasswordException from login()
        // reaches the caller unchanged and nothing after it runs.
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }      
        String objectpath = "";
        Object vObj = null;
        
        try
        {       	
            // If no object matches the four-part name, vObj is null and the method returns "".
            vObj = getControlledObjectFromFourPartName(fourpartname);    
            if (vObj!=null)
            {
            	ArrayList<String> list =  new ArrayList<String>();
            	list.add("name");
        		// Asks which projects use the object, requesting only the "name" attribute. A null
        		// or empty list means it is in no project, so there is no work area path to
        		// report.
        		List lst =  (List) cu.callMethodByReflection(vObj, this.loader, "findUseInProjects", new Class[]{this.clientSessionContextClass, java.util.Collection.class}, new Object[]{getClientSessionContext(), list});
        		if ((lst !=null)&&(lst.size()>=1))
        		{
    	        	// The work area path is read only for an object that at least one project
    	        	// uses.
    	        	objectpath = (String)cu.callMethodByReflection(vObj, this.loader, "getWorkAreaPath", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()});           			
        		}
        		else
        		{
        			objectpath = "";
        		}            	
            }
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
      	
        ConnectionPlugin.traceMessage("getWAPathFromFourPartName(): Returns-" + objectpath, this.getClass().getName());        
        return objectpath;
    }

  	/**
	 * Undo checkout the Working Object in the Work Area based on the passed 4 Part Name.
	 * If object has been created but never checked-in the object will be instead deleted.
	 * @param fourpartname
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public String undoCheckoutFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): FP Name-" + fourpartname, this.getClass().getName());      
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }      
        String objectpath = "";
        Object vObj = null;
        
        try
        {       	
            // A null result skips every step and "" is returned.
            vObj = getControlledObjectFromFourPartName(fourpartname);            
            if (vObj!=null)
            {
            	ArrayList<String> list =  new ArrayList<String>();
            	list.add("name");
        		// The project-use check picks the branch: an object used in a project is
        		// un-checked-out through its work area path, and one used nowhere is deleted
        		// instead.
        		List lst =  (List) cu.callMethodByReflection(vObj, this.loader, "findUseInProjects", new Class[]{this.clientSessionContextClass, java.util.Collection.class}, new Object[]{getClientSessionContext(), list});
        		if ((lst !=null)&&(lst.size()>=1))
        		{
    	        	objectpath = (String)cu.callMethodByReflection(vObj, this.loader, "getWorkAreaPath", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()});           			
    	        	// A null, empty or one-character path skips undoCheckOut, but that path is
    	        	// still returned.
    	        	if ((objectpath!=null)&&(objectpath.length()>1))
    	        	{
    	        		// Undo checkout runs on the controller against the path, tied to the
    	        		// current task.
    	        		cu.callMethodByReflection(this.controller, this.loader, "undoCheckOut", new Class[]{java.lang.String.class, this.taskClass}, new Object[]{objectpath, getCurrentTask()});
    	        	}
        		}
        		else //just delete it from database
        		{
        			// An object in no project is deleted from the database and objectpath stays
        			// "", so the caller gets an empty string back.
        			cu.callMethodByReflection(vObj, this.loader, "delete", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()});
        		}
            }
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
      	
        ConnectionPlugin.traceMessage("undoCheckoutFromFourPartName(): Returns-", this.getClass().getName());        
        // Returns the work area path when one was found, otherwise "".
        return objectpath;
    }
	
	/**
	 * Undo checkout the Working Object in the Work Area based on the Work Area Path.
	 * @param Work Area Path
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public void undoCheckout(String path) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("undoCheckout(): Path-" + path, this.getClass().getName());       
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
    
        String[] objAttrs = new String[1];
        objAttrs[0] = "name";

        try
        {
        	// Undo checkout is bound to the current task; any CmsException is traced and rethrown.
        	cu.callMethodByReflection(this.controller, this.loader, "undoCheckOut", new Class[]{java.lang.String.class, this.taskClass}, new Object[]{path, getCurrentTask()});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("undoCheckout(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        ConnectionPlugin.traceMessage("undoCheckout(): Returns-", this.getClass().getName());
    }

	/**
	 * Checks whether the object from the Work Area has predecessor in the server.
	 * This method can be used to check whether the Working Object is modified
	 * or not.
	 * @param Work Area Path
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
    public boolean hasPredecessor(String path) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("hasPredecessor(): Path-" + path, this.getClass().getName());        
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
      
        Object vfu = null;
        Object vobj = null;
        java.util.List cobattr = null;
        Object vloc = null;
                
        String[] stratr = new String[1];
        stratr[0] = "name";
        String[] attr = new String[1];
        attr[0] = "name";

        try
        {
        	// The three lookups each throw CmsException on a null result, so a path that does not
        	// resolve to a controlled object fails rather than returning false.
        	vfu = cu.callMethodByReflection(getCmRootImpl(), this.loader, "versionedFileUtils", this.noParams);
            if (vfu == null)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedFileUtils object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
            }

            // Only the "name" attribute is requested for the objects at this path.
            vloc = cu.callMethodByReflection(vfu, this.loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.util.Collection.class}, new Object[]{getClientSessionContext(), path, java.util.Arrays.asList(stratr)});
            if (vloc == null)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObjectLocation object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
            }

            vobj = cu.callMethodByReflection(vloc, this.loader, "getControlledObject", this.noParams);
            if (vobj == null)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Cannot perform the operation. Null VersionedObject object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object");
            }

			// Only the "name" attribute of each predecessor is requested. Only whether any
			// predecessor exists matters here.
			cobattr = (java.util.List) cu.callMethodByReflection(vobj, this.loader, "getPredecessors", new Class[]{this.clientSessionContextClass, java.util.Collection.class}, new Object[]{getClientSessionContext(), java.util.Arrays.asList(attr)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("hasPredecessor(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
 
        // A null list and an empty list both mean false; one or more entries mean true.
        if (cobattr != null)
        {
            if (cobattr.size() <= 0)
            {
            	ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", this.getClass().getName());            	
                return false;
            }
            ConnectionPlugin.traceMessage("hasPredecessor(): Returns-true", this.getClass().getName());
            return true;
        }
        
        ConnectionPlugin.traceMessage("hasPredecessor(): Returns-false", this.getClass().getName());
        return false;
    }
 
	/**
	 * Update the Working Object to use the recommended version of the object.
	 * If there is no recommended version, this will do nothing and return
	 * what the recommended version lookup returned.
	 * If the operation was successful this returns a message naming the new version.
	 * @param Work Area Path
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public String useRecommended(String path) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("useRecommended(): Path-" + path, this.getClass().getName());       
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
        
        String str = "";
        
        try
        {            
            // A null or empty result means there is no recommended version. That value comes back
            // unchanged, possibly null, and useVersion is not called.
            str = getRecommendedVersion(path);
            if ((str != null) && (str.length() > 0))
            {
            	useVersion(path, str);
            	// For example, path "src/a.c" and version "3" give "Replacing src/a.c with version
            	// 3".
            	str = "Replacing "+path+" with version "+str;
            }        	
        }
        catch (CmsException e)
        {
            throw e;
        }
        catch (BlankPasswordException e)
        {
            throw e;
        }
        
        ConnectionPlugin.traceMessage("useRecommended(): Returns-" + str, this.getClass().getName());
        return str;
    }

	/**
	 * Updates the Working Object in the Project to use different version.
	 * This is useful when the user would like to use a different version
	 * of the object other than the default (recommended) version of the
	 * project.
	 * @param Work Area Path
	 * @param version
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public void useVersion(String path, String version) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("useVersion(): Path-" + path + "' Version-" + version, this.getClass().getName());        
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
        
        Object vfu          = null;
        Object vObjLoc      = null;
        Object obj          = null;
        Object proj         = null;

        try
        {        	 
        	vfu = cu.callMethodByReflection(getCmRootImpl(), this.loader, "versionedFileUtils", this.noParams);
            if (vfu == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedFileUtils object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
            }

            String[] objAttrs = new String[1];
            objAttrs[0] = "name";
            
            // The object and its project are both taken from the same location lookup, so the
            // version change applies to the project that holds this work area path.
            vObjLoc = cu.callMethodByReflection(vfu, this.loader, "getObjectsFromWorkAreaPath", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.util.Collection.class}, new Object[]{getClientSessionContext(), path, java.util.Arrays.asList(objAttrs)});
            if (vObjLoc == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObjectLocation object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
            }

          	 // The two nulls are checked separately, so the exception message says which part of
          	 // the lookup came back empty.
          	 obj = cu.callMethodByReflection(vObjLoc, this.loader, "getControlledObject", this.noParams);
            if (obj == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObject object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object");
            }

            proj = cu.callMethodByReflection(vObjLoc, this.loader, "getProject", this.noParams);
            if (proj == null)
            {
            	ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null Project object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project object");
            }

            // The version is passed as a plain string to the project's useVersion together with
            // the object.
            cu.callMethodByReflection(proj, this.loader, "useVersion", new Class[]{this.clientSessionContextClass, this.versionedObjectClass, java.lang.String.class}, new Object[]{getClientSessionContext(), obj, version});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("useVersion(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
           
        ConnectionPlugin.traceMessage("useVersion(): Returns-", this.getClass().getName());
        return;
    }

 	/**
	 * Modifies the project's purpose.
	 * @param newpurpose
	 * @param projectFourPartName
	 * @param subprojects
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */   
    public boolean modifyProjectPurpose(String newpurpose, String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("modifyProjectPurpose(): New Purpose-" + newpurpose + "' Project FP Name-" + projectFourPartName, this.getClass().getName());        
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
          
        String name = "";
        String version = "";
        String type = "";
        String instance = "";
        
        try
        {
        	 // The four parts are read in the order name, version, type, instance, but identify()
        	 // takes them as name, type, version, instance.
        	 name = getName(projectFourPartName);
             version = getVersion(projectFourPartName);
             type = getCVType(projectFourPartName);
             instance = getInstance(projectFourPartName);
        }
        catch (BlankPasswordException e)
        {
            throw e;
        }
        catch (CmsException e)
        {
            throw e;
        }
 
        Object gen = null;
        Object obj = null;
        Object cobj = null;
        Object prj = null;

        try
        {
        	gen = cu.callMethodByReflection(getCmRootImpl(), this.loader, "controlledObjectUtils", this.noParams);
            if (gen == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectUtils object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object");
            }

         	// A null attribute collection is passed, so no attributes are requested with the
         	// identified object.
         	obj = cu.callMethodByReflection(gen, this.loader, "identify", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.lang.String.class,java.lang.String.class, java.lang.String.class, java.util.Collection.class}, new Object[]{getClientSessionContext(), name, type, version, instance, (java.util.Collection)null});
            if (obj == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObjectWithAttributes object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
            }

            // cobj and prj refer to the same object identify() returned, which is then used as the
            // project.
            cobj = obj;
            if (cobj == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null ControlledObject object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObject object");
            }

            prj = cobj;
            if (prj == null)
            {
            	ConnectionPlugin.traceMessage("modifyProjectPurpose(): Cannot perform the operation. Null Project object", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project object");
            }
  
            // Boolean.valueOf boxes the flag for the boolean.class parameter; reflection unboxes
            // it on the call.
            cu.callMethodByReflection(prj, this.loader, "setPurpose", new Class[]{this.clientSessionContextClass, java.lang.String.class, boolean.class}, new Object[]{getClientSessionContext(), newpurpose, Boolean.valueOf(subprojects)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("modifyProjectPurpose(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        ConnectionPlugin.traceMessage("modifyProjectPurpose(): Returns-true", this.getClass().getName());
        // Always returns true when no exception is thrown; every failure surfaces as an exception.
        return true;
    }
    
	/**
	 * Gets the DCM delimiter from the Synergy Server DB, or an empty string
	 * if DCM is not configured.
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public String getDcmDelimiter() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getDcmDelimiter(): ", this.getClass().getName());        
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
         
        Object dbutil = null;
        String dcmdelim = "";

        try 	       
        {
        	dbutil = cu.callMethodByReflection(getCmRootImpl(), this.loader, "dcmUtils", this.noParams);
        	if (dbutil == null)
        	{
        		ConnectionPlugin.traceMessage("getDcmDelimiter(): Cannot perform the operation. Null DcmDatabaseUtils object", this.getClass().getName());
        		throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
        	}

        	// The server's Boolean is unboxed directly, so the call must return a non-null value.
        	boolean dcmIsConfigured = ((Boolean)cu.callMethodByReflection(dbutil, this.loader, "isDcmConfigured", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()})).booleanValue();
        	// When DCM is not configured, the delimiter stays "".
        	if (dcmIsConfigured)
        	{
        		dcmdelim = (String) cu.callMethodByReflection(dbutil, this.loader, "getDelimiter", new Class[]{this.clientSessionContextClass}, new Object[] {getClientSessionContext()});
        	}
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getDcmDelimiter(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        // A null delimiter from the server becomes "", so callers never receive null.
        if (dcmdelim == null)
        {
        	dcmdelim = "";
        }
        
        ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-" + dcmdelim, this.getClass().getName());
         return dcmdelim;
    }

	/**
	 * Executes a command through the database utilities, with the user's
	 * home directory as the current directory.
	 * @param String command
	 * @return Output of the operation.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */    
    public String runCommand(String command) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("runCommand(): ", this.getClass().getName());        
        String result = "";
        
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
       
      	// The command runs with the user's home directory as its current directory.
      	String curDir=System.getProperty("user.home");
     
        try 	       
        {
    	    Object dbutil = cu.callMethodByReflection(getCmRootImpl(), this.loader, "databaseUtils", this.noParams);
    	    result = (String) cu.callMethodByReflection(dbutil, this.loader, "executeCommand", new Class[]{this.clientSessionContextClass, java.lang.String.class, java.lang.String.class}, new Object[]{getClientSessionContext(), curDir, command});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("runCommand(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        // The trace records the command's entire output.
        ConnectionPlugin.traceMessage("runCommand(): returns-" + result, this.getClass().getName());
         return result;
    }

	/**
	 * Gets the local DCM database ID from the Synergy Server DB, or an empty
	 * string if DCM is not configured.
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */ 
    public String getDBID() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getDBID(): ", this.getClass().getName());        
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
         
        Object dbutil = null;
        String dbid = "";

        try 	       
        {
        	dbutil = cu.callMethodByReflection(getCmRootImpl(), this.loader, "dcmUtils", this.noParams);
        	if (dbutil == null)
        	{
        		ConnectionPlugin.traceMessage("getDBID(): Cannot perform the operation. Null DcmDatabaseUtils object", this.getClass().getName());
        		throw new CmsException("Cannot perform the operation. Null DcmDatabaseUtils object");
        	}

        	boolean dcmIsConfigured = ((Boolean)cu.callMethodByReflection(dbutil, this.loader, "isDcmConfigured", new Class[]{this.clientSessionContextClass}, new Object[]{getClientSessionContext()})).booleanValue();
        	if (dcmIsConfigured)
        	{
        		// The database ID is read from the local DCM database information object.
        		Object dbInfo = cu.callMethodByReflection(dbutil, this.loader, "getLocalDcmDatabaseInformation", new Class[]{this.clientSessionContextClass}, new Object[] {getClientSessionContext()});
        		dbid = (String) cu.callMethodByReflection(dbInfo, this.loader, "getDatabaseId", this.noParams);
        	}
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getDBID(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        
        // This trace runs before the null check below, so it can show "null" even though "" is
        // returned.
        ConnectionPlugin.traceMessage("getDBID(): Returns-" + dbid, this.getClass().getName());

        if (dbid == null)
        {
        	dbid = "";
        }
        
        return dbid;
    }

	/**
	 * Adds DevClientTask event listener
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */ 
	private Object addTaskListener(CMDevClientTaskListener listener) throws CmsException, BlankPasswordException
	{
        ConnectionPlugin.traceMessage("addTaskListener(): Listener-" + listener.toString(), this.getClass().getName());      
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
		
		try
		{
			// The proxy implements both the server's task listener interface and Remote, and
			// forwards every call to the passed listener as its InvocationHandler.
			Object listenerProxy =
				Proxy.newProxyInstance(this.loader, new Class[] {this.taskEventListenerClass,  Remote.class}, listener);
			// Port 0 lets RMI pick any free port. The exported stub, not the proxy itself, is
			// handed to the server so that its callbacks arrive over RMI.
			java.rmi.Remote stubclass = UnicastRemoteObject.exportObject((java.rmi.Remote) listenerProxy, 0);
			// The identifier the server returns is kept in this.id for removeTaskListener.
			this.id = cu.callMethodByReflection(this.controller, this.loader, "addTaskEventListener", new Class[]{this.taskEventListenerClass}, new Object[]{stubclass});
		}
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("addTaskListener(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
		catch (Throwable t)
		{
			t.printStackTrace();
			throw new CmsException (t.getMessage());
		}
		
        // this.id must be non-null here, otherwise toString() throws.
        ConnectionPlugin.traceMessage("addTaskListener(): Returns-" + this.id.toString(), this.getClass().getName());        
        return this.id;
	}

	/**
	 * Removes DevClientTask event listener
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */ 
	private void removeTaskListener(Object inID) throws CmsException, BlankPasswordException
	{
        ConnectionPlugin.traceMessage("removeTaskListener(): Identifier-" + id.toString(), this.getClass().getName());
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }

        try
		{
			// The identifier stored by addTaskListener is what gets passed to
			// removeTaskEventListener.
			cu.callMethodByReflection(this.controller, this.loader,
							"removeTaskEventListener", this.id);
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("removeTaskListener(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("removeTaskListener(): Returns-", this.getClass().getName());
	}
	
	/**
	 * Shows the membership conflicts of the project.
	 * @param inConnectionName
	 * @param fourpartname
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */   
 	public void showProjectConflicts(String inConnectionName, String fourpartname) throws CmsException, BlankPasswordException
	{
        if (this.controller == null)
        {
            try
            {
                login();
            }
            catch (CmsException e)
            {
                throw e;
            }
            catch (BlankPasswordException e)
            {
                throw e;
            }
        }
        
        Object tmp = null;

        try
        {
            // A four-part name that resolves to nothing ends in a CmsException here, before any
            // conflict detection.
            tmp =getControlledObjectFromFourPartName(fourpartname);
            if (tmp == null)
            {
            	ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
            }

            Object theProject = tmp;
            if(theProject == null) return;
        	  
            // The resolved object is passed where the controller expects a project, with the
            // boolean argument set to false.
            cu.callMethodByReflection(this.controller, this.loader, "detectMembershipConflicts", new Class[]{this.projectClass, boolean.class}, new Object[]{theProject, Boolean.valueOf(false)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
	}
}
