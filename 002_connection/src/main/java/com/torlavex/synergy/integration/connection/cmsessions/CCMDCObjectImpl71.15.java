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
 * Bridges to the CM client API entirely through reflection on classes from the loader field, so
 * every API object is held as a plain Object and every call goes through
 * ConnectionUtils.callMethodByReflection by method name.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

	/**
	 * Null means no session yet; each public method checks it and calls login() before doing
	 * anything else, then passes it as the target of the UI-level show calls.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu ;
	/**
	 * Shared zero-length argument array for every no-argument reflective call.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * These Class objects supply exact parameter types to the reflective lookup, so overloads are
	 * matched on the API's declared types rather than on the runtime class of each argument.
	 */
	private Class<?> projectClass;
	private Class<?> versionedObjectClass;
	private Class<?> clientSessionContextClass;

    /**
     * Resolves a work area path to its versioned object and asks the controller to display that
     * object's history.
     */
    public void showObjectHistory(String path) throws CmsException, BlankPasswordException  
    {
		ConnectionPlugin.traceMessage( "showObjectHistory(): Path-" +path,
			this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		// Only the name attribute is fetched; nothing else is needed to locate the object.
		final String attrsToGet[] = {"name"};
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		try
		{
			vfu = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"versionedFileUtils" , this.noParams);
			if(vfu== null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedFileUtils object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object.");
			}
			// The path is resolved without a sync, so the object found reflects the work area as
			// it currently stands.
			loc = this.cu.callMethodByReflection( vfu, this.loader,
				"getObjectsFromWorkAreaPathNoSync" ,
				new Class[]{this.clientSessionContextClass ,String.class,Collection.class},
				new Object[]{this.getClientSessionContext(),path,Arrays.asList(attrsToGet)});
			if(loc== null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObjectLocation object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection( loc, this.loader,
				"getControlledObject" , this.noParams);
			if(obj== null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObject object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object.");
			}
			// The parameter type is given explicitly as versionedObjectClass, so the showHistory
			// overload taking the versioned object is the one selected.
			this.cu.callMethodByReflection( this.controller, this.loader,
				"showHistory",new Class[]{this.versionedObjectClass},
					 new Object[] { obj });
	
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showObjectHistory(): "+ e.getMessage(),
				this.getClass().getName());
			throw e;
		} 
		//return
		ConnectionPlugin.traceMessage("showObjectHistory(): Returns-",
				this.getClass().getName());
    }

	/**
	 * Looks up the object by its four-part name and opens the properties dialog for it.
	 */
	public void showPropertiesDialogFromFourPartName(
			String fourPartName) 
	throws CmsException, BlankPasswordException  
	{
		ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromFourPartName(): FP Name-" 
				+fourPartName,this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		Object theProject = null;
		try
		{
			tmp = this.getControlledObjectFromFourPartName(fourPartName);			
			if ( tmp == null )
			{
				ConnectionPlugin.traceMessage(
					"showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theProject = tmp;
			if ( theProject == null )
			{
				ConnectionPlugin.traceMessage(
					"showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null Project object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null Project object.");
			}
			// Passes versionedObjectClass explicitly so the showProperties overload for versioned
			// objects is chosen.
			this.cu.callMethodByReflection( this.controller, this.loader,
					"showProperties",new Class[]{this.versionedObjectClass},
					new Object[] { 
						theProject});
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromFourPartName(): "
				+ e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Returns-",
				this.getClass().getName());
	}

	/**
	 * Same lookup chain as showObjectHistory, ending in the properties dialog instead of history.
	 */
	public void showPropertiesDialogFromWaPath(
			String waPath) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromWaPath(): WA Path-" +waPath,
				this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		final String attrsToGet[] = {"name"};
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		try
		{
			vfu = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"versionedFileUtils" , this.noParams);
			if(vfu== null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedFileUtils object.");
			}
			loc = this.cu.callMethodByReflection( vfu, this.loader,
				"getObjectsFromWorkAreaPathNoSync" ,
				new Class[]{this.clientSessionContextClass ,String.class,Collection.class},
				new Object[]{this.getClientSessionContext(),waPath,Arrays.asList(attrsToGet)});
			if(loc== null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			obj = this.cu.callMethodByReflection( loc, this.loader,
				"getControlledObject" , this.noParams);
			if(obj== null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null VersionedObject object.");
			}
			// No parameter types are given here, unlike the four-part-name variant; the overload
			// match is left to callMethodByReflection with the argument alone.
			this.cu.callMethodByReflection( this.controller, this.loader,
				"showProperties",obj);
	
		}
		catch ( CmsException e ) 
		{
			ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromFourPartName(): "
				+ e.getMessage(),this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage(
				"showPropertiesDialogFromWaPath(): Returns-",
				this.getClass().getName());
    }
    

    /**
     * Fetches the task by number and opens its properties dialog.
     */
    public void showTaskProperties( 
			String taskNum ) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage( 
				"showTaskProperties(): Task Number-" 
				+taskNum, this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
			tf = this.cu.callMethodByReflection(this.getCmRootImpl(), this.loader,
				"taskUtils" , this.noParams);
			if ( tf == null)
			{
				ConnectionPlugin.traceMessage(
					"showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null showTaskProperties object.");
			}
			// A null attribute collection is passed, so no attributes are requested with the task.
			current = (Object) this.cu.callMethodByReflection( tf, this.loader,
					"getTask",new Class[]{this.clientSessionContextClass,String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), taskNum, null});
			if ( current == null )
			{
				ConnectionPlugin.traceMessage(
					"showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theTask = current;			
			if ( theTask == null )
			{
				ConnectionPlugin.traceMessage(
					"showTaskProperties(): Cannot perform the operation. Null Task object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null Task object.");
			}
			this.cu.callMethodByReflection( this.controller, this.loader,
					"showProperties",theTask );
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " 
				+ e.getMessage(), this.getClass().getName());   
			throw e;   
		} 
		ConnectionPlugin.traceMessage(
				"showTaskProperties():  Returns-",this.getClass().getName());
    }
    

    /**
     * Returns the maintain-work-area setting of the project named by the four-part name.
     */
    public boolean hasMaintainedWorkArea( 
			String projectfourpartname ) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage(
				"hasMaintainedWorkArea(): Fp Name-" 
				+projectfourpartname, this.getClass().getName() );
		boolean ret = false;
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		// The four parts are split out by helper methods before any server call, so a malformed
		// name fails here rather than in identify.
		String name = this.getName(projectfourpartname);
		String version = this.getVersion(projectfourpartname);
		String type = this.getCVType(projectfourpartname);
		String instance = this.getInstance(projectfourpartname);
		final String[] queryAttrs = {"name", "version", "type", "instance"};
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		try 
		{
			fac = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"controlledObjectUtils" , this.noParams);                
			if ( fac == null )
			{
				ConnectionPlugin.traceMessage(
					"showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			// identify takes type before version, which differs from the name, version, type,
			// instance order used in the four-part name itself.
			objWithAttrs = (Object) this.cu.callMethodByReflection( fac, this.loader,
					"identify",new Class[]{this.clientSessionContextClass,String.class,
					 String.class, String.class, String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), name, type, version, instance,
					 Arrays.asList(queryAttrs)});
			if ( objWithAttrs == null )
			{
				ConnectionPlugin.traceMessage(
					"showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theProject = objWithAttrs;
			if ( theProject == null )
			{
				ConnectionPlugin.traceMessage(
					"showWA(): Cannot perform the operation. Null Project object.",
					this.getClass().getName() );
				throw new CmsException(
					"Cannot perform the operation. Null Project object.");
			}
			// wp is not null-checked; getMaintainWorkArea must return a non-null Boolean, because
			// booleanValue would otherwise throw NullPointerException, which the CmsException
			// handler does not catch.
			Object wp= cu.callMethodByReflection(theProject, this.loader,
				"getWorkAreaProperties", new Class[]{this.clientSessionContextClass},
				new Object[]{this.getClientSessionContext()});
			final Boolean b = (Boolean)cu.callMethodByReflection(wp, this.loader,
				"getMaintainWorkArea", this.noParams);
			ret =b.booleanValue();
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage(
				"showWA(): " + e.getMessage(),this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage(
				"hasMaintainedWorkArea(): Returns-" +ret,this.getClass().getName());
		return ret;
    }

    /**
     * Returns the file system path of the work area for the project named by the four-part name.
     */
    public String showWA( 
			String fourPartName ) throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage( 
				"showWA(): Fp Name-"+fourPartName, this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		String name = this.getName(fourPartName);
		String version = this.getVersion(fourPartName);
		String type = this.getCVType(fourPartName);
		String instance = this.getInstance(fourPartName);
		final String[] queryAttrs = {"name", "version", "type", "instance"};
		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		String waPath = "";
		Object rootDir = null;
		Object rootDirObj = null;
		try 
		{
			fac = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
				"controlledObjectUtils" , this.noParams);                
			if ( fac == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			objWithAttrs = (Object) this.cu.callMethodByReflection( fac, this.loader,
					"identify",new Class[]{this.clientSessionContextClass,String.class,
					 String.class, String.class, String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), name, type, version, instance,
					 Arrays.asList(queryAttrs)});
			if ( objWithAttrs == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			theProject = objWithAttrs;
			if ( theProject == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null Project object.");
			}
			// A null attribute collection is passed, so only the directory object itself is
			// requested.
			rootDir = this.cu.callMethodByReflection( theProject, this.loader,
					"getRootDirectory", new Class[]{this.clientSessionContextClass,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), null});
			if ( rootDir == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
						this.getClass().getName() );
				throw new CmsException( 
						"Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			rootDirObj = rootDir;			
			if ( rootDirObj == null )
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null rootDirObj object.",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot perform the operation. Null rootDirObj object.");
			}
			// The separator comes from the local file.separator property, so the trim below
			// assumes the path uses the client platform's separator.
			waPath = (String) this.cu.callMethodByReflection( rootDirObj, this.loader,
					"getWorkAreaPath", new Class[]{this.clientSessionContextClass,
					 this.projectClass}, new Object[] {
					 this.getClientSessionContext(), theProject});
			// the work area path is the parent of the root directory's path
			waPath = waPath.substring(0, waPath.lastIndexOf(
					 System.getProperty("file.separator")));
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showWA(): "+ e.getMessage(),
				this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("showWA(): Returns-"+waPath,this.getClass().getName());
		return waPath;
    }


    /**
     * Runs a formatted query for all objects associated with the task and returns one string per
     * result, in the order the query returns them.
     */
    public String[] showTaskRelatedObjects(String taskNum, String format)
    			throws CmsException, BlankPasswordException
    {
		ConnectionPlugin.traceMessage( 
				"showTaskRelatedObjects(): Tak num-"+taskNum+", Format-"+format,
				this.getClass().getName() );
		//check if connection is there
		if ( this.controller == null ) 
		{
			try 
			{
				this.login();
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
		String []retval = null;
		// Both arguments are required; null for either is rejected here, before any server call.
		if(taskNum==null || format ==null )
		{  			
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters",
					this.getClass().getName() );
			throw new CmsException(
					"Invalid parameteres passed. Null parameters");
		}
		final String[] attrs = {"name", "version", "type", "instance"};
		Object current = null;
		Object taskAttrs = null;
		if ( taskNum == null )
		{
			try 
			{
				current = this.getCurrentTask();
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage( 
						"showTaskRelatedObjects(): "+ e.getMessage(),
						this.getClass().getName() );
				throw e;
			}
		}
		else
		{
			Object tf = null;
			try 
			{
				tf = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
					"taskUtils" , this.noParams);
				if ( tf == null )
				{
					ConnectionPlugin.traceMessage(
							"showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
							this.getClass().getName() );
					throw new CmsException(
							"Cannot get objects associated with task. Null TaskUtils object");
				}
				current = this.cu.callMethodByReflection( tf, this.loader,
					"getTask", new Class[]{this.clientSessionContextClass, String.class,
					 Collection.class}, new Object[] {
					 this.getClientSessionContext(), taskNum, null});
				if ( current == null )
				{
					ConnectionPlugin.traceMessage(
							"showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object",
							this.getClass().getName() );
					throw new CmsException(
							"Cannot get objects associated with task. Null Task object");
				}
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage( 
						"showTaskRelatedObjects(): "+ e.getMessage(),
						this.getClass().getName() );
				throw e;
			}
		}
		try 
		{
			 // The result is a map from attribute name to an attribute object, whose string is
			 // read through getValue below.
			 taskAttrs = ( Map<String,Object> ) this.cu.callMethodByReflection(current, this.loader,
			     "getAttributes", new Class[]{this.clientSessionContextClass, Collection.class},
			     new Object[] { this.getClientSessionContext() , Arrays.asList(attrs) });
			if(taskAttrs == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot get objects associated with task. Null Attribute objects");
			}
			}
			catch (CmsException e) 
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): "+ e.getMessage(),
						this.getClass().getName() );
				throw e;
			}
		// A missing attribute leaves its part as an empty string, so the four-part name is still
		// built, with an empty field in that part.
		String name = "";
		if ( ((Map)taskAttrs).get("name") != null )
		{ 
			 name = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("name"), 
					 this.loader, "getValue", this.noParams);
		}
		String version = "";
		if ( ((Map)taskAttrs).get("version") != null )
		{
			 version = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("version"), 
					 this.loader, "getValue", this.noParams);			
		} 
		String type = "";
		if ( ((Map)taskAttrs).get("type") != null )
		{
			 type = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("type"), 
					 this.loader, "getValue", this.noParams);			
		} 
		String instance = "";
		if ( ((Map)taskAttrs).get("instance") != null )
		{
			 instance = (String) this.cu.callMethodByReflection(((Map)taskAttrs).get("instance"), 
					 this.loader, "getValue", this.noParams);			
		}
		String fourPartName = "";
		try 
		{
			// Version is joined with the server's delimiter while type and instance use colons;
			// for example, if getVersionDelim returns "-", the parts "t12", "1", "task", "1" give
			// "t12-1:task:1".
			fourPartName = name + this.getVersionDelim() + version + ":" + type + ":" + instance;
		} 
		catch (BlankPasswordException e) 
		{
			ConnectionPlugin.traceMessage( "showTaskRelatedObjects(): ",
					this.getClass().getName() );
			throw e;
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage( "showTaskRelatedObjects(): ",
					this.getClass().getName() );
			throw e;
		}
        // The four-part name is placed inside single quotes in the query text exactly as built
        // above.
        final String qString = "is_associated_cv_of('" + fourPartName + "')";
 	    Object fac = null;
		try 
		{
			fac = this.cu.callMethodByReflection( this.getCmRootImpl(), this.loader,
					"controlledObjectUtils" , this.noParams);
			if ( fac == null )
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object",
						this.getClass().getName() );
				throw new CmsException(
						"Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage( "showTaskRelatedObjects(): "+ e.getMessage(),
					this.getClass().getName() );
			throw e;
		}
		List results = null;
		try 
		{
			results = (List) this.cu.callMethodByReflection( fac, this.loader,
				"queryFormatted",new Class[]{this.clientSessionContextClass,
					 String.class, String.class},
					 new Object[] {this.getClientSessionContext(), qString, format});
			// A null result list makes the method return null, not an empty array, so callers must
			// handle both; an empty list gives a zero-length array.
			if ( results == null ) return null;
		}
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): "+ e.getMessage(),
					this.getClass().getName());
			throw e;
		} 			
		// Each result element is cast to String; a non-String element throws ClassCastException.
		retval = new String[results.size()];
		for ( int i = 0; i < results.size(); i++ )
		{
			retval[i] = (String) results.get(i);			
		}
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-"+retval,
				this.getClass().getName() );
		return retval;
    }
    
  }
