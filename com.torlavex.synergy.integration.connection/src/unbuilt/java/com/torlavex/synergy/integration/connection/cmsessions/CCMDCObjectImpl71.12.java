/*
 * Drives a CM client session through reflection, and every public method calls
 * initializeController before doing anything else. Most methods then get a utility object from
 * getCmRoot() (taskUtils, controlledObjectUtils or versionedFileUtils) and use it to resolve a
 * task, project or file object. The resolved object is passed to a method on controller such as
 * setCurrentTask, showHistory or showProperties. Each call goes through cu.callMethodByReflection
 * with the shared loader, and parameter types such as clientSessionContextClass, taskClass,
 * controlledObjectClass and versionedObjectClass come from CCMDCObjectLatest. A caught
 * CmsException is traced and rethrown unchanged, so callers get the original exception.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskCompletionNotifier;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Collection;

/**
 * Overrides the session operations of CCMDCObjectLatest, and every method names its target methods
 * by string. Keeps no state of its own; it uses the inherited cu, loader, controller and session
 * context.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/**
	 * Runs three steps in order: get taskUtils, look the task up with getTask, then pass the task
	 * to the controller's setCurrentTask. A failure at any step throws before setCurrentTask runs,
	 * so the current task is left as it was.
	 */
	@Override
	public void setDefaultTask(String taskNum) throws CmsException 
	{
		ConnectionPlugin.traceMessage("setDefaultTask(): Task Num-"+taskNum, getClass().getName());

		// Called first here, as in every other method of this class.
		initializeController();

		Object tf = null;
		
		try {
			// A null result is thrown inside the same try, so the catch below traces its message a
			// second time before rethrowing it.
			tf = cu.callMethodByReflection(getCmRoot(),loader, "taskUtils", noParams);

			if(tf == null) {
				ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
			}
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		Object obj = null;
		try {
			// The Class array picks the getTask overload taking (session context, String,
			// Collection), and null is passed for the Collection parameter.
			obj = cu.callMethodByReflection(tf,loader, "getTask",new Class[]{clientSessionContextClass,String.class, Collection.class},new Object[]{getClientSessionContext(),taskNum,null});
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): "+e.getMessage(),getClass().getName());
			throw e;
		}

		Object newCurrent = obj;
		// This check is outside any try, so its exception is traced once, unlike the check inside
		// the try above.
		if(newCurrent == null) {
			ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.",getClass().getName());
			throw new CmsException("Cannot perform the operation. Cannot get Task object.");			
		}

		try {
			// taskClass is given as the declared parameter type, so the lookup does not depend on
			// the runtime class of the task object.
			cu.callMethodByReflection(controller,loader, "setCurrentTask", new Class[]{taskClass}, new Object[]{newCurrent});
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("setDefaultTask(): Returns-",getClass().getName());	
	}

	/**
	 * Passes null to the controller's setCurrentTask. The Class array names taskClass explicitly,
	 * because a null argument carries no class that could identify the parameter type.
	 */
	@Override
	public void clearDefaultTask() throws CmsException 
	{
		ConnectionPlugin.traceMessage("clearDefaultTask(): ",getClass().getName());

		initializeController();

		try {
			cu.callMethodByReflection(controller,loader,"setCurrentTask", new Class[]{taskClass}, new Object[]{null});
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("clearDefaultTask(): "+e.getMessage(),getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("clearDefaultTask(): Returns-",getClass().getName());	
	}

	/**
	 * Splits the four-part name and identifies the project with controlledObjectUtils.identify. It
	 * then reads the project's work area properties, sets the new path on that properties object
	 * and builds a command from it with getProjectSetWorkAreaPropertiesCmd. The change is sent by
	 * executing that command.
	 */
	@Override
	public void setWaPath(String newWaPath,String fourPartName) throws CmsException 
	{

		ConnectionPlugin.traceMessage("setWaPath(): New Path-"+newWaPath+", FP Name-"+fourPartName, getClass().getName());

		initializeController();

		String name = "";
		String version = "";
		String type = "";
		String instance = "";

		// The catch only rethrows, so a failure while splitting the name is not traced here,
		// unlike the later steps.
		try{
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		}
		catch(CmsException e) {
			throw e;
		}


		// Attribute names requested along with the identified object; they are passed to identify
		// as a List through Arrays.asList.
		String[] queryAttrs = {"name","version","type","instance"};



		Object fac = null;

		try{

			fac = cu.callMethodByReflection(getCmRoot(),loader,"controlledObjectUtils", noParams);

			if(fac == null) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		Object objWithAttrs = null;

		try{

			// The values are passed in the order name, type, version, instance, which differs from
			// the order they were extracted above. All four are declared as String, so swapping
			// two of them would not stop the method lookup but would identify a different object.
			objWithAttrs = cu.callMethodByReflection(fac,loader,"identify",new Class[]{clientSessionContextClass,String.class,String.class,String.class,String.class,Collection.class},new Object[]{getClientSessionContext(),name,type,version,instance,Arrays.asList(queryAttrs)});

			if(objWithAttrs == null) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		Object proj = objWithAttrs;
		Object waProps = null;
		try{
			waProps = cu.callMethodByReflection(proj,loader, "getWorkAreaProperties",new Class[]{clientSessionContextClass},new Object[]{getClientSessionContext()});

			if(waProps == null) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
			}

			// Changes the waProps object in place, and the next call builds the command from that
			// same changed object. Unlike the other calls here, no Class array is given.
			cu.callMethodByReflection(waProps,loader, "setWorkAreaPath", newWaPath);

			// The declared parameter type is taken from the runtime class of waProps, not from a
			// class field loaded for the session.
			Object cmd = cu.callMethodByReflection(proj,loader, "getProjectSetWorkAreaPropertiesCmd",new Class[]{clientSessionContextClass,waProps.getClass()},new Object[]{getClientSessionContext(),waProps});


			if(cmd == null) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
			}

			// Nothing is sent before this call, and the command is checked for null first.
			cu.callMethodByReflection(cmd,loader, "execute", noParams);

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("setWaPath(): Returns-",getClass().getName());
	}

	/**
	 * Asks the controller to show its main window. The trace logs e.toString(), so the exception
	 * class name appears along with the message, whereas most methods here log only getMessage().
	 */
	@Override
	public void showSynergyCm() throws CmsException 
	{
		ConnectionPlugin.traceMessage("showSynergyCm(): ",getClass().getName());

		initializeController();

		try {
			cu.callMethodByReflection(controller,loader, "showMainWindow",noParams);
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showSynergyCm(): " + e.toString(),getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("showSynergyCm(): Returns-",getClass().getName());	
	}

	/**
	 * Resolves the object with the inherited getControlledObjectFromFourPartName and passes it to
	 * showHistory, declared as versionedObjectClass. A null result becomes a CmsException before
	 * showHistory is called.
	 */
	@Override
	public void showProjectHistory(String fourPartName) throws CmsException 
	{
		ConnectionPlugin.traceMessage("showProjectHistory(): FP Name-"+fourPartName, getClass().getName());

		initializeController();

		Object tmp = null;

		try{
			tmp = getControlledObjectFromFourPartName(fourPartName);

			if(tmp==null) {
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			// to get a project object
			Object theProject = null;

			theProject = tmp;

			cu.callMethodByReflection(controller,loader, "showHistory", new Class[]{versionedObjectClass}, new Object[]{theProject});
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(),getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showProjectHistory() Returns-",getClass().getName());
	}

	/**
	 * Follows the same path as showProjectHistory: resolve from the four-part name, check for
	 * null, then call showHistory with versionedObjectClass.
	 */
	@Override
	public void showObjectHistoryFromFourPartName(String fourpartname) throws CmsException 
	{
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): four part name-"+fourpartname, getClass().getName());

		initializeController();

		String[] attrsToGet = {"name"};

		Object obj = null;
		try{
			obj = getControlledObjectFromFourPartName(fourpartname);

			if(obj == null) {
				ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():Internal error. Null VersionedObject.",getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			cu.callMethodByReflection(controller,loader, "showHistory", new Class[]{versionedObjectClass}, new Object[]{obj});

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): "+e.toString(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): Returns-",getClass().getName());
	}

	/**
	 * Resolves a work-area path in three steps: versionedFileUtils,
	 * getObjectsFromWorkAreaPathNoSync requesting only the "name" attribute, and
	 * getControlledObject on the returned location. The resulting object is shown with
	 * showHistory. Each intermediate result is checked for null and turned into a CmsException.
	 */
	@Override
	public void showObjectHistory(String path) throws CmsException 
	{
		ConnectionPlugin.traceMessage("showObjectHistory(): Path-"+path, getClass().getName());

		initializeController();

		String[] attrsToGet = {"name"};

		Object vfu = null;
		Object loc = null;
		Object obj = null;

		try{
			vfu = cu.callMethodByReflection(getCmRoot(),loader,"versionedFileUtils", noParams);

			if(vfu == null) {
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedFileUtils object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// The result is used as a single location object, and the next line calls
			// getControlledObject on it with no arguments.
			loc = cu.callMethodByReflection(vfu,loader, "getObjectsFromWorkAreaPathNoSync",new Class[]{clientSessionContextClass,String.class,Collection.class},new Object[]{getClientSessionContext(),path,Arrays.asList(attrsToGet)});

			if(loc == null) {
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObjectLocation object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			obj = cu.callMethodByReflection(loc,loader, "getControlledObject",noParams);

			if(obj == null) {
				ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null VersionedObject object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			cu.callMethodByReflection(controller,loader, "showHistory", new Class[]{versionedObjectClass}, new Object[]{obj});

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showObjectHistory(): "+ e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showObjectHistory(): Returns-",getClass().getName());
	}

	/**
	 * Uses the same four-part-name lookup as showProjectHistory but ends with showProperties,
	 * declared with controlledObjectClass instead of versionedObjectClass.
	 */
	@Override
	public void showPropertiesDialogFromFourPartName(String fourPartName) throws CmsException 
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): FP Name-"+fourPartName, getClass().getName());

		initializeController();

		Object tmp = null;
		Object theProject = null;

		try{
			tmp = getControlledObjectFromFourPartName(fourPartName);

			if(tmp==null) {
				ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			theProject = tmp;

			cu.callMethodByReflection(controller,loader, "showProperties", new Class[]{controlledObjectClass}, new Object[]{theProject});
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): "+e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): Returns-",getClass().getName());
	}

	/**
	 * Wraps a CreateTaskCompletionNotifier in a dynamic proxy that implements
	 * completionNotifierClass and Remote. It exports the proxy over RMI and passes the exported
	 * stub, along with defaultRelease, to the controller's createTask.
	 */
	@Override
	public void showCreateTaskDialog(String defaultRelease) throws CmsException
	{
		ConnectionPlugin.traceMessage("showCreateTask(): Path-"+defaultRelease, getClass().getName());

		initializeController();

		try {

			// The notifier is built from connectionName. Proxy.newProxyInstance takes it as the
			// InvocationHandler, so every call made on the proxy goes to its invoke method.
			CreateTaskCompletionNotifier completionNotifier = new CreateTaskCompletionNotifier(connectionName);

			// Proxy exposes the notifier through the interface loaded by the session's class loader
			Object listener = Proxy.newProxyInstance(loader, new Class<?>[] {completionNotifierClass , Remote.class}, completionNotifier);

			// Port 0 lets RMI choose any free port. The stub returned here, not the proxy itself,
			// is what createTask receives.
			Remote stubclass = UnicastRemoteObject.exportObject((Remote) listener, 0);

			cu.callMethodByReflection(controller,loader, "createTask",new Class[]{String.class,completionNotifierClass},new Object[]{defaultRelease,stubclass});


		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("showCreateTask(): "+e.getMessage(), getClass().getName());
			throw e;
		} 
		catch (RemoteException e) {
			// A RemoteException from exporting is rewrapped as a CmsException carrying only its
			// message, and it is not traced, unlike the CmsException branch.
			throw new CmsException(e.getMessage());
		}




		ConnectionPlugin.traceMessage("showCreateTask(): Returns-",getClass().getName());
	}

	/**
	 * Resolves a work-area path exactly as showObjectHistory does, through versionedFileUtils,
	 * getObjectsFromWorkAreaPathNoSync and getControlledObject. It then opens the properties
	 * dialog with showProperties instead of showHistory.
	 */
	@Override
	public void showPropertiesDialogFromWaPath(String waPath) throws CmsException 
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): WA Path-"+ waPath, getClass().getName());

		initializeController();

		String[] attrsToGet = {"name"};

		Object vfu = null;
		Object loc = null;
		Object obj = null;

		try{

			vfu = cu.callMethodByReflection(getCmRoot(),loader,"versionedFileUtils", noParams);

			if(vfu == null) {
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedFileUtils object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
			}

			loc = cu.callMethodByReflection(vfu,loader, "getObjectsFromWorkAreaPathNoSync",new Class[]{clientSessionContextClass,String.class,Collection.class},new Object[]{getClientSessionContext(),waPath,Arrays.asList(attrsToGet)});

			if(loc == null) {
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObjectLocation object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			obj = cu.callMethodByReflection(loc,loader, "getControlledObject",noParams);

			if(obj == null) {
				ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Cannot perform the operation. Null VersionedObject object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
			}

			// The declared parameter type controlledObjectClass is given explicitly, so the
			// overload is not chosen from obj's runtime class.
			cu.callMethodByReflection(controller,loader, "showProperties", new Class[]{controlledObjectClass}, new Object[]{obj});
		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): "+ e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showPropertiesDialogFromWaPath(): Returns-",getClass().getName());
	}

	/**
	 * Looks the task up by number with taskUtils.getTask, as setDefaultTask does. It then passes
	 * the task to showProperties declared as controlledObjectClass, so the task is handled as a
	 * controlled object.
	 */
	@Override
	public void showTaskProperties(String taskNum) throws CmsException {
		ConnectionPlugin.traceMessage("showTaskProperties(): Task Number-"+taskNum, getClass().getName());

		initializeController();

		Object tf = null;
		Object current = null;
		Object theTask = null;

		try
		{
			tf = cu.callMethodByReflection(getCmRoot(),loader, "taskUtils", noParams);

			if(tf == null) {
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null showTaskProperties object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null showTaskProperties object.");
			}

			current = cu.callMethodByReflection(tf,loader, "getTask",new Class[]{clientSessionContextClass,String.class, Collection.class},new Object[]{getClientSessionContext(),taskNum,null});

			if(current == null) {
				ConnectionPlugin.traceMessage("showTaskProperties(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			theTask = current;

			cu.callMethodByReflection(controller,loader, "showProperties", new Class[]{controlledObjectClass}, new Object[]{theTask});

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): "+e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showTaskProperties():  Returns-",getClass().getName());
	}
	
	/**
	 * Identifies the object by its numeric id through controlledObjectUtils and shows its
	 * properties with showProperties. Integer.parseInt turns "42" into 42, but a non-numeric cvid
	 * such as "abc" throws NumberFormatException, which is not a CmsException, so it passes the
	 * catch below untraced.
	 */
	@Override
	public void showTaskPropertiesFromCvid(String cvid) throws CmsException {
		ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid(): Task Number-"+cvid, getClass().getName());

		initializeController();

		Object tf = null;
		Object current = null;
		Object theTask = null;

		try
		{
			tf = cu.callMethodByReflection(getCmRoot(),loader, "controlledObjectUtils", noParams);

			if(tf == null) {
				ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid(): Cannot perform the operation. Null showTaskProperties object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null showTaskProperties object.");
			}

			// int.class in the Class array selects the numeric identify overload rather than the
			// four-String one used by setWaPath. The Collection argument is null.
			current = cu.callMethodByReflection(tf,loader, "identify",new Class[]{clientSessionContextClass,int.class,Collection.class},new Object[]{getClientSessionContext(),Integer.parseInt(cvid),null});

			if(current == null) {
				ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			theTask = current;

			cu.callMethodByReflection(controller,loader, "showProperties", new Class[]{controlledObjectClass}, new Object[]{theTask});

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid(): "+e.getMessage(), getClass().getName());
			throw e;
		}

		ConnectionPlugin.traceMessage("showTaskPropertiesfromCvid():  Returns-",getClass().getName());
	}

	/**
	 * Identifies the project from its four-part name the same way setWaPath does. It then reads
	 * getMaintainWorkArea from the project's work area properties and returns that flag.
	 */
	@Override
	public boolean hasMaintainedWorkArea(String projectfourpartname) throws CmsException 
	{

		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Fp Name-"+projectfourpartname, getClass().getName());

		initializeController();

		boolean ret = false;

		// These run outside the try, so a CmsException from splitting the name reaches the caller
		// without a trace entry from this method.
		String name = getName(projectfourpartname);
		String version = getVersion(projectfourpartname);
		String type = getCVType(projectfourpartname);
		String instance = getInstance(projectfourpartname);

		String[] queryAttrs = {"name","version","type","instance"};

		Object fac = null;
		Object objWithAttrs = null;
		Object theProject = null;

		try{

			fac = cu.callMethodByReflection(getCmRoot(),loader,"controlledObjectUtils", noParams);

			if(fac == null) {
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectUtils object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}

			objWithAttrs = cu.callMethodByReflection(fac,loader,"identify",new Class[]{clientSessionContextClass,String.class,String.class,String.class,String.class,Collection.class},new Object[]{getClientSessionContext(),name,type,version,instance,Arrays.asList(queryAttrs)});

			if(objWithAttrs == null) {
				ConnectionPlugin.traceMessage("showWA(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}

			theProject = objWithAttrs;

			Object wp = cu.callMethodByReflection(theProject,loader, "getWorkAreaProperties",new Class[]{clientSessionContextClass},new Object[]{getClientSessionContext()});

			// The result is cast to Boolean and unboxed into ret. A null result would raise
			// NullPointerException here, which is not a CmsException.
			ret = (Boolean) cu.callMethodByReflection(wp,loader, "getMaintainWorkArea",noParams);

		}
		catch(CmsException e) {
			ConnectionPlugin.traceMessage("showWA(): "+e.getMessage(), getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("hasMaintainedWorkArea(): Returns-"+ret,getClass().getName());
		// ret is either overwritten by the reflective call or left behind by a thrown exception,
		// so its initial false value is never returned as is.
		return ret;
	}
}
