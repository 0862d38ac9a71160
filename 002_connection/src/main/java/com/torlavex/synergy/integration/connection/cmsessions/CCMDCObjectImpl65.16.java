package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements CCMDCObject without holding any server type directly. Each server object is kept as
 * Object and reached by method name through cu.callMethodByReflection using loader.
 */
public class CCMDCObjectImpl65 implements CCMDCObject
{
	Object controller = null;
	Object sessionContext = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * Declared type used for the project parameter when getWorkAreaPath is looked up in showWA.
	 */
	private Class<?> projectClass = null;
	
	public void showPropertiesDialogFromWaPath(String waPath) throws CmsException,
	                                                                 BlankPasswordException
	{

		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): WA Path-" + waPath,
		                              this.getClass().getName());
		// Logs in only while no controller is held. Either login failure reaches the caller
		// unchanged.
		if (controller == null)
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
		
		final String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
		
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		
		try
		{
		   vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
		   
		   if (vfu == null)
		   {
			   ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
		   }
		   
		   // Resolves the work-area path to its versioned object, requesting only the name
		   // attribute.
		   loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
				   new Class[] {
		           sessionContext.getClass(),
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   waPath,
					   Arrays.asList(attrsToGet)
		       });
		   
		   if (loc == null)
		   {
			   ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
		   }
		   
		   obj = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);
		   if (obj == null)
		   {
			   ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
		   }
           
           // showProperties receives the object unwrapped from the location, not the location
           // itself.
           cu.callMethodByReflection(controller, loader, "showProperties", obj);
           
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Returns-",
				  this.getClass().getName());
	}
	
	public void showTaskProperties(String taskNum) throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showTaskProperties(): Task Number-" + taskNum,
		                              this.getClass().getName());
		// Logs in only while no controller is held, as in the other entry points.
		if (controller == null)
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
		
		Object tf = null;
		Object current = null;
		Object theTask = null;
		
		try
		{
		   tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
		   
		   if (tf == null)
		   {
			   ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null showTaskProperties object.");
		   }
		   
		   // No attribute collection is passed, since only the controlled object is used
		   // afterwards.
		   current = cu.callMethodByReflection(tf, loader, "getTask", 
				   new Class[] {
		           sessionContext.getClass(),
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   taskNum,
					   null
		       });
		   
		   if (current == null)
		   {
			   ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
		   
		   theTask = cu.callMethodByReflection(current, loader, "getControlledObject", noParams);
		   if (theTask == null)
		   {
			   ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null Task object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null Task object.");
		   }
           
           // The task shown is the object unwrapped from the lookup result.
           cu.callMethodByReflection(controller, loader, "showProperties", theTask);
           
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		ConnectionPlugin.traceMessage("showTaskProperties():  Returns-",
				  this.getClass().getName()); 
	}
	
	public boolean hasMaintainedWorkArea(String projectfourpartname) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Fp Name-" + projectfourpartname,
		                              this.getClass().getName());
		
		boolean ret = false;
		// Logs in only while no controller is held. ret stays false unless the project's work-area
		// properties are read.
		if (controller == null)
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
		
		// The four-part name is split into its parts here; they feed identify below.
		String name = getName(projectfourpartname);
		String version = getVersion(projectfourpartname);
		String type = getCVType(projectfourpartname);
		String instance = getInstance(projectfourpartname);
		
		final String[] attrsToGet = new String[4];
		attrsToGet[0] = "name";
		attrsToGet[1] = "version";
		attrsToGet[2] = "type";
		attrsToGet[3] = "instance";
		
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		
		try
		{
		   fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		   
		   if (fac == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
		   }
		   
		   // Arguments go in the order name, type, version, instance, which is not the order the
		   // parts are read above. Swapping type and version identifies a different object.
		   objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
				   new Class[] { 
		           sessionContext.getClass(),
		           String.class,
		           String.class,
		           String.class,
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   name ,
					   type ,
					   version ,
					   instance ,
					   Arrays.asList(attrsToGet)
		       });
		   
		   if (objWithAttrs == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
		   
		   theProject = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
		   if (theProject == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null Project object.");
		   }
           
           Object wp = cu.callMethodByReflection(theProject, loader, "getWorkAreaProperties", sessionContext);
           // The Boolean result is unboxed, so a null return from getMaintainWorkArea raises
           // NullPointerException.
           ret = (Boolean) cu.callMethodByReflection(wp, loader, "getMaintainWorkArea", noParams);
           
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Returns-" + ret,
				  this.getClass().getName());
		
		return ret;
	}
		
	public String showWA(String fourPartName) throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showWA(): Fp Name-" + fourPartName,
		                              this.getClass().getName());

		if (controller == null)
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
		
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		
		final String[] attrsToGet = new String[4];
		attrsToGet[0] = "name";
		attrsToGet[1] = "version";
		attrsToGet[2] = "type";
		attrsToGet[3] = "instance";
		
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		String waPath = "";
		Object rootDir = null;
		Object rootDirObj = null;
		
		try
		{
		   fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		   
		   if (fac == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
		   }
		   
		   // The first parameter type is the superclass of the session context's runtime class, so
		   // the identify signature looked up must declare that supertype rather than the concrete
		   // class.
		   objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
				   new Class[] { 
		           sessionContext.getClass().getSuperclass(),
		           String.class,
		           String.class,
		           String.class,
		           String.class,
		           Collection.class
		       }, 
		       new Object[] {
					   sessionContext,
					   name ,
					   type ,
					   version ,
					   instance ,
					   Arrays.asList(attrsToGet)
		       });
		   
		   if (objWithAttrs == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
		   
		   theProject = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
		   if (theProject == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null Project object.");
		   }
           
		   // No attribute collection is passed. The result wraps the root directory and is
		   // unwrapped below before its path is asked for.
		   rootDir = cu.callMethodByReflection(theProject, loader, "getRootDirectory", 
				   new Class[] {
						   sessionContext.getClass(),
				           Collection.class
				       }, 
				       new Object[] {
				    	   sessionContext,
				    	   null
				    });
		   
           if (rootDir == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		   }
           
           rootDirObj = cu.callMethodByReflection(rootDir, loader, "getControlledObject", noParams);
           if (rootDirObj == null)
		   {
			   ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null rootDirObj object.",
						  this.getClass().getName());
		       throw new CmsException("Cannot perform the operation. Null rootDirObj object.");
		   }
           
           // The second parameter type is projectClass rather than theProject.getClass(), so the
           // lookup uses that declared type. The result is then cut at its last separator of the
           // local platform: with "/" as separator, "/ws/proj/proj" becomes "/ws/proj". A path
           // with no separator makes lastIndexOf return -1, and substring then throws
           // StringIndexOutOfBoundsException.
           waPath = (String) cu.callMethodByReflection(rootDirObj, loader, "getWorkAreaPath", 
				   new Class[] {
						   sessionContext.getClass(),
						   projectClass
				       }, 
				   new Object[] {
				    	   sessionContext,
				    	   theProject
				    });
           
           // Drop the last path element of the root directory's path
           waPath = waPath.substring(0, waPath.lastIndexOf(System.getProperty("file.separator")));
           
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		ConnectionPlugin.traceMessage("showWA(): Returns-" + waPath,
				  this.getClass().getName());
		
		return waPath;
	}

	public String[] showTaskRelatedObjects(String taskNum, String format) throws CmsException,
	                                                                             BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Tak num-" + taskNum +
		                              ", Format-" + format,
		                              this.getClass().getName());
		if (controller == null)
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
		
		// This check runs only after login, so null arguments still cause a login before being
		// rejected.
		if ((taskNum == null) || (format == null))
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters",
					  this.getClass().getName()); 
			throw new CmsException("Invalid parameteres passed. Null parameters");
		}
		
		final String[] attrs = new String[4];
		attrs[0] = "name";
		attrs[1] = "version";
		attrs[2] = "type";
		attrs[3] = "instance";
		
		Object current = null;
		
		if (taskNum == null)
		{
			try
			{
			   current = getCurrentTask();
			}
			catch (CmsException e)
	   		{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
	  					  this.getClass().getName());
	   	    	throw e;
	   		}
		}
		else
		{
			Object tf = null;
			
			try
			{
			   tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
			   
			   if (tf == null)
			   {
				   ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
							  this.getClass().getName());
			       throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
			   }
			   
			   current = cu.callMethodByReflection(tf, loader, "getTask", 
					   new Class[] {
			           sessionContext.getClass(),
			           String.class,
			           Collection.class
			       }, 
			       new Object[] {
						   sessionContext,
						   taskNum,
						   null
			       });
			   
			   current = cu.callMethodByReflection(current, loader, "getControlledObject", noParams);
			   if (current == null)
			   {
				   ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object",
							  this.getClass().getName());
			       throw new CmsException("Cannot get objects associated with task. Null Task object");
			   }
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
						  this.getClass().getName());
			    throw e;
			}
		}
				
		Map taskAttrs = null;
		
		try
		{
			// getAttributes is looked up with the session context's superclass as its first
			// parameter type, while the argument passed is the session context itself.
			taskAttrs = (Map) cu.callMethodByReflection(current, loader, "getAttributes",
					   new Class[] {
			           sessionContext.getClass().getSuperclass(),
			           Collection.class
			       }, 
			       new Object[] {
						   sessionContext,
						   Arrays.asList(attrs)
			       });
			
			if (taskAttrs == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects",
						  this.getClass().getName());
			    throw new CmsException("Cannot get objects associated with task. Null Attribute objects");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		// Each attribute is optional; a missing one stays an empty string, so the four-part name
		// never contains "null".
		String name = "";
		if (taskAttrs.get("name") != null)
		{
			name = (String) cu.callMethodByReflection(taskAttrs.get("name"), loader, "getValue", noParams);
		}
		
		String version = "";
		if (taskAttrs.get("version") != null)
		{
			version = (String) cu.callMethodByReflection(taskAttrs.get("version"), loader, "getValue", noParams);
		}
		
		String type = "";
		if (taskAttrs.get("type") != null)
		{
			type = (String) cu.callMethodByReflection(taskAttrs.get("type"), loader, "getValue", noParams);
		}
		
		String instance = "";
		if (taskAttrs.get("instance") != null)
		{
			instance = (String) cu.callMethodByReflection(taskAttrs.get("instance"), loader, "getValue", noParams);
		}
		
		String fourPartName = "";
		
		try
		{
			// Joins name, the version delimiter, version, type and instance, the last three
			// separated by colons. With delimiter "-" and attributes "a", "1", "task", "x" this
			// gives "a-1:task:x", and an absent type and instance give "a-1::". getVersionDelim
			// can fail with either exception, which is traced and rethrown.
			fourPartName = name + getVersionDelim() + version + ":"
			+ type + ":" + instance;
		}
		catch(BlankPasswordException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ",
					this.getClass().getName());
			throw e;
			
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ",
						this.getClass().getName());
			throw e;
		}
		
		// The four-part name is placed inside single quotes, for example
		// is_associated_cv_of('a-1:task:x').
		String qString = "is_associated_cv_of('" + fourPartName + "')";
		Object fac = null;
		
		try
		{
		   fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
		   
		   if (fac == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object",
						  this.getClass().getName());
			    throw new CmsException("Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		List results = null;
		
		try
		{
		   // Rows come back in the caller's format. A null list returns null at once, skipping the
		   // closing trace. An empty list yields a zero-length array.
		   results =  (List) cu.callMethodByReflection(fac, loader, "queryFormatted", sessionContext, qString,
				   format);
		   
		   if (results == null)
		   {
		       return null;
		   }
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(),
					  this.getClass().getName());
		    throw e;
		}
		
		String[] retval = new String[results.size()];
		
		for (int i = 0; i < results.size(); i++)
		{
			// Every row must be a String; any other element type raises ClassCastException.
			retval[i] = (String) results.get(i);
		}
		
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-" + retval,
				  this.getClass().getName());
		
		return retval;
	}

}
