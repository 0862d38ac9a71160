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
 * Drives the CM client entirely through reflection. Every client object is held as a plain Object,
 * and its methods are called by name through cu, with classes resolved from loader.
 */
public class CCMDCObjectImpl70 implements CCMDCObject
{
	/**
	 * Null means no session yet. Each public method calls login() before touching the client while
	 * this is null.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * One shared empty argument array, reused for every reflective call that takes no arguments.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * Used as the declared parameter type when looking up getWorkAreaPath in showWA.
	 */
	private Class<?> projectClass;
	/**
	 * Used as the declared parameter type when looking up showHistory and showProperties, so the
	 * object passed has to be an instance of this class.
	 */
	private Class<?> versionedObjectClass;
	
	public void showObjectHistory(String path) throws CmsException,
			BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showObjectHistory(): Path-"+path, this.getClass().getName());
		
		// Log in lazily on first use. Both exception types from login() propagate to the caller
		// unchanged.
		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String[] attrsToGet = new String[1];
		// Only the name attribute is requested for the object found at the work area path.
		attrsToGet[0] = "name";
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		
		try
		{
			vfu = cu.callMethodByReflection( getCmRootImpl(),loader,"versionedFileUtils", noParams );
			if(vfu == null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
			}
			
			// The parameter types are given explicitly, so the lookup matches the runtime class of
			// the session context rather than any supertype.
			loc = cu.callMethodByReflection( vfu,loader,"getObjectsFromWorkAreaPathNoSync",
											new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
											new Object[] {  getClientSessionContext(), path , Arrays.asList( attrsToGet ) } 
						   );
			
			if(loc == null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			
			
			obj = cu.callMethodByReflection( loc,loader,"getControlledObject", noParams );
			if(obj == null)
			{
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}
			// The declared type versionedObjectClass selects the showHistory overload. The runtime
			// class of obj is not used for the lookup.
			cu.callMethodByReflection( controller,loader,"showHistory",
					new Class[] { versionedObjectClass   },
					new Object[] { obj } 
			);
		
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showObjectHistory(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showObjectHistory(): Returns-", this.getClass().getName());
	}

	public void showPropertiesDialogFromFourPartName(String fourPartName) throws CmsException,	BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): FP Name-"+fourPartName, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		Object tmp = null;
		Object theProject = null;
		
		try
		{
			tmp = getControlledObjectFromFourPartName( fourPartName ); 
			if(tmp == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			
			theProject = tmp;
			if(theProject == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}
			
			// The lookup is on showProperties(versionedObjectClass), so the object found from the
			// four-part name must be an instance of that class.
			cu.callMethodByReflection( controller,loader,"showProperties",
					new Class[] { versionedObjectClass   },
					new Object[] { theProject } 
			);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Returns-", this.getClass().getName());			
	}

	public void showPropertiesDialogFromWaPath(String waPath)
			throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): WA Path-"+waPath, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		
		try
		{
			vfu = cu.callMethodByReflection( getCmRootImpl(),loader,"versionedFileUtils", noParams );
			if(vfu == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
			}
			
			loc = cu.callMethodByReflection( vfu,loader,"getObjectsFromWorkAreaPathNoSync",
											new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
											new Object[] {  getClientSessionContext(), waPath , Arrays.asList( attrsToGet ) } 
						   );
			
			if(loc == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			
			
			obj = cu.callMethodByReflection( loc,loader,"getControlledObject", noParams );
			if(obj == null)
			{
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			// Unlike showPropertiesDialogFromFourPartName, no explicit parameter types are given
			// here. The overload is left to cu to pick from the argument.
			cu.callMethodByReflection( controller,loader,"showProperties",obj);			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Returns-", this.getClass().getName());			
	}

	public void showTaskProperties(String taskNum) throws CmsException,	BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showTaskProperties(): Task Number-"+taskNum, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		Object tf = null;
		Object current = null;
		Object theTask = null;
		
		try
		{			
			tf = cu.callMethodByReflection( getCmRootImpl(),loader,"taskUtils", noParams );
			if(tf == null)
			{
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null showTaskProperties object.");
			}
			
			// The attribute collection is passed as null, while the session context's class and
			// String fix the overload.
			current = cu.callMethodByReflection( tf,loader,"getTask", 
					new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
					new Object[] { getClientSessionContext() ,taskNum , null } 
			);
			
			if(current == null)
			{
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			
			theTask = current;
			if(theTask == null)
			{
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null Task object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Task object.");
			}
				
			cu.callMethodByReflection( controller,loader,"showProperties",theTask);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showTaskProperties():  Returns-", this.getClass().getName());		
	}

	public boolean hasMaintainedWorkArea(String projectfourpartname)
			throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Fp Name-"+projectfourpartname, this.getClass().getName());
		boolean ret = false;

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name = getName(projectfourpartname);
		String version = getVersion(projectfourpartname);
		String type = getCVType(projectfourpartname);
		String instance = getInstance(projectfourpartname);
		// Attribute order here is name, version, type, instance. identify takes name, type,
		// version, instance, so the arguments are reordered below.
		String[] queryAttrs = new String[4];
		queryAttrs[0] = "name";
		queryAttrs[1] = "version";
		queryAttrs[2] = "type";		
		queryAttrs[3] = "instance";	

		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		
		try
		{
			fac = cu.callMethodByReflection( getCmRootImpl(),loader,"controlledObjectUtils", noParams );
			if(fac == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			
			// Argument order is name, type, version, instance, which differs from the four-part
			// name order. Keep the two in step if either changes.
			objWithAttrs = cu.callMethodByReflection( fac,loader,"identify",
					new Class[] { getClientSessionContext().getClass() , String.class , String.class , String.class, String.class, Collection.class	},
					new Object[] { getClientSessionContext(), name,type,version,instance,Arrays.asList( queryAttrs ) } 
					 );
			
			if(objWithAttrs == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			theProject = objWithAttrs;
			if(theProject == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}
			
			// wp is the project's WorkAreaProperties object
			Object wp = cu.callMethodByReflection( theProject,loader,"getWorkAreaProperties",getClientSessionContext() );
			// The reflective call returns a boxed Boolean, which is unwrapped to the returned
			// flag.
			ret = ((Boolean)cu.callMethodByReflection( wp,loader,"getMaintainWorkArea", noParams )).booleanValue();
			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Returns-"+ret, this.getClass().getName());
		return ret;
	}

	public String showWA(String fourPartName) throws CmsException,	BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showWA(): Fp Name-"+fourPartName, this.getClass().getName());

		if(controller == null)
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		String[] queryAttrs = new String[4];
		queryAttrs[0] = "name";
		queryAttrs[1] = "version";
		queryAttrs[2] = "type";		
		queryAttrs[3] = "instance";	

		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;
		String waPath = "";
		Object rootDir = null;
		Object rootDirObj = null;
		
		try
		{
			fac = cu.callMethodByReflection( getCmRootImpl(),loader,"controlledObjectUtils", noParams );
			if(fac == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
			
			objWithAttrs = cu.callMethodByReflection( fac,loader,"identify",
					new Class[] { getClientSessionContext().getClass().getSuperclass() , String.class , String.class , String.class, String.class, Collection.class	},
					new Object[] { getClientSessionContext(), name,type,version,instance,Arrays.asList( queryAttrs ) } 
					 );
			
			if(objWithAttrs == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			theProject = objWithAttrs;
			if(theProject == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null Project object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object.");
			}

			// The attribute collection is passed as null. Only the root directory object is
			// needed, to reach its work area path.
			rootDir = cu.callMethodByReflection( theProject,loader,"getRootDirectory", 
					new Class[] { getClientSessionContext().getClass() , Collection.class },
					new Object[] { getClientSessionContext() ,  null } );
			
			if(rootDir == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
			
			rootDirObj = rootDir;
			
			if(rootDirObj == null)
			{
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null rootDirObj object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null rootDirObj object.");
			}

			// The work area path is the parent directory of the root directory's path
			waPath = (String)cu.callMethodByReflection(rootDirObj,loader,"getWorkAreaPath",	new Class[] { getClientSessionContext().getClass(),projectClass },
					 new Object[] { getClientSessionContext(), theProject });
			// Cuts at the last platform separator, e.g. "/ws/proj-1/proj" becomes "/ws/proj-1" on
			// a system whose separator is "/".
			waPath = waPath.substring(0,waPath.lastIndexOf(System.getProperty("file.separator")));
			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showWA(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showWA(): Returns-"+waPath, this.getClass().getName());
		return waPath;
	}

	public String[] showTaskRelatedObjects(String taskNum, String format)
			throws CmsException, BlankPasswordException 
	{
		ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Tak num-"+taskNum+", Format-"+format, this.getClass().getName());

		if(controller == null)
		{
			try
			{
				login();
			}
			catch(CmsException e)
			{
				throw e;
			} 
			catch (BlankPasswordException e) 
			{
				throw e;
			}
		}

		// Both arguments are checked only after login, so a call with a null argument still opens
		// a session when none exists.
		if((taskNum == null) || (format == null)){
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Invalid parameteres passed. Null parameters", this.getClass().getName());
			throw new CmsException("Invalid parameteres passed. Null parameters");
		}
		
		String[] attrs = new String[4];
		attrs[0] = "name" ;
		attrs[1] = "version" ;
		attrs[2] = "type" ;
		attrs[3] = "instance" ;
		
		// tf is only assigned in the task-number branch below.
		Object tf,current = null;
		
		if( taskNum == null )
		{
			// Get current task
			try
			{
				current = getCurrentTask();				
			}catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		else
		{// Get the task from the task number			
			try
			{
				tf = cu.callMethodByReflection( getCmRootImpl(),loader,"taskUtils",noParams	);
				
				if(tf == null)
				{
					ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
				}
				
				current = cu.callMethodByReflection( tf,loader, "getTask", 
						new Class[] { getClientSessionContext().getClass() , String.class , Collection.class },
						new Object[] { getClientSessionContext() ,taskNum , null  }
				);
				
				
				if(current == null)
				{
					ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Task object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null Task object");
				}
			}
			catch (CmsException e)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}
		
		Map ht = null;
		// Get the task's attributes
		Object taskAttrs = null;
		
		try
		{			
			// As with identify in showWA, the declared session parameter type is the superclass of
			// the context's runtime class.
			taskAttrs = cu.callMethodByReflection( current,loader,"getAttributes",
					new Class[] { getClientSessionContext().getClass().getSuperclass() , Collection.class },
					new Object[] { getClientSessionContext() ,Arrays.asList(attrs) }			
			);
			
			
			if(taskAttrs == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null Attribute objects", this.getClass().getName());
				throw new CmsException("Cannot get objects associated with task. Null Attribute objects");
			}
			
			// The attributes come back as a Map keyed by attribute name. Each value is an
			// attribute object whose getValue gives the string.
			ht = (Map)taskAttrs;	
		}catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		// An attribute missing from the map leaves its part as an empty string instead of failing.
		String name = "";
		
		if(ht.get("name") != null){
			name = (String)cu.callMethodByReflection( ht.get("name"),loader, "getValue",noParams );
		}
		
		String version = "";
		if(ht.get("version") != null){
			version = (String)cu.callMethodByReflection( ht.get("version"),loader,"getValue",noParams);
		}
		
		String type = "";
		if(ht.get("type") != null){
			type = (String)cu.callMethodByReflection( ht.get("type"),loader,"getValue",noParams);
		}
		
		String instance = "" ;		
		if(ht.get("instance") != null){
			instance = (String)cu.callMethodByReflection( ht.get("instance"),loader,"getValue",noParams);
		}
		
		String fourPartName = "";
		
		try {
			// Four-part name order is name, version delimiter, version, type, instance. For
			// example "foo.c", "2", "csrc", "1" give "foo.c" + delimiter + "2:csrc:1". A missing
			// version gives "foo.c" + delimiter + ":csrc:1".
			fourPartName = name+getVersionDelim()+version+":"+type+":"+instance;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", this.getClass().getName());
			throw e;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): ", this.getClass().getName());
			throw e;
		}
		// The four-part name is inserted between single quotes exactly as built above.
		String qString = "is_associated_cv_of('"+fourPartName+"')";
		
		Object fac = null;
		
		try {
			fac = cu.callMethodByReflection( getCmRootImpl(),loader,"controlledObjectUtils",noParams );
			if(fac == null)
			{
				ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null ControlledObjectUtils object", this.getClass().getName());
				throw new CmsException("Cannot get objects associated with task. Null ControlledObjectUtils object");
			}
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		List results = null;
		
		try{
			// The query is run with the caller's format string, and each result row is expected as
			// one String.
			results = (List)cu.callMethodByReflection( fac,loader,"queryFormatted",getClientSessionContext(),qString,format );
			if(results == null)
			{
				// A null query result returns null to the caller, not an empty array. An empty
				// list still yields a zero-length array.
				return null;
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("showTaskRelatedObjects(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		// Copies the rows into an array of the same length, casting each element to String.
		String[] retval = new String[results.size()];
		
		for(int i=0; i<results.size(); i++){
			retval[i] = (String)results.get(i);
		}
			
		ConnectionPlugin.traceMessage("showTaskRelatedObjects() Returns-"+retval, this.getClass().getName());
		return retval;
	}
}
