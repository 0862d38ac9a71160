package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Implements CCMDCObject by calling the CM object API only through reflection, with classes
 * resolved through loader. Each public method logs in first when controller is null and rethrows
 * login failures unchanged. Other failures are traced with the method name and then rethrown as
 * they are.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {

	/**
	 * Null until login() succeeds. Every public method checks it and logs in on demand.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls to no-argument methods.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * Declared parameter types for reflective lookups: completeTask and setCurrentTask take
	 * taskClass, and showHistory takes versionedObjectClass.
	 */
	private Class<?> taskClass;
	private Class<?> versionedObjectClass;
	
	/**
	 * Returns the platform names valid for tasks, read through the databaseUtils object of the CM
	 * root.
	 */
	public String[] getValidPlatformsForTasks() throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		Object dbutil = null;
		try {
			Object cmroot = getCmRootImpl();
			dbutil = cu.callMethodByReflection(cmroot, loader, "databaseUtils", noParams);
			if ( dbutil == null ) {
				ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", getClientSessionContext());
		} catch ( CmsException e ){
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		// Every element of the list must be a String, or toArray throws ArrayStoreException.
		return (String[]) strlist.toArray(new String[0]);
	}

	/**
	 * Returns the resolver names valid for tasks, read through the databaseUtils object of the CM
	 * root.
	 */
	public String[] getValidResolversForTasks() throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		Object dbutil = null;
		try {
			Object cmroot = getCmRootImpl();
			dbutil = cu.callMethodByReflection(cmroot, loader, "databaseUtils", noParams);
			if ( dbutil == null ) {
				ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		List strlist = null;
		try {
			strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", getClientSessionContext());
		} catch ( CmsException e ){
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(), this.getClass().getName());
		return (String[]) strlist.toArray(new String[0]);
	}
	
	/**
	 * Returns the purpose names for the given release, read through purposeUtils.
	 */
	public List getPurposesforRelease(String releasename) throws CmsException, BlankPasswordException{

		ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename, this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		Object dbutil = null;
		try {
			Object cmroot = getCmRootImpl();
			dbutil = cu.callMethodByReflection(cmroot, loader, "purposeUtils", noParams);
			if ( dbutil == null ) {
				ConnectionPlugin.traceMessage("getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		List plist = null;
		try {
			plist = (List) cu.callMethodByReflection(dbutil, loader, "getPurposesForRelease", getClientSessionContext(), releasename);
		} catch ( CmsException e ){
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		// Returns null, not an empty list, when the release has no purposes, so callers must check
		// for null.
		if ((plist == null) || (plist.size() < 1)){
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-", this.getClass().getName());
			return null;
		} else {
			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(), this.getClass().getName());
			List<String> retval = new ArrayList<String>();
			// Each element is a purpose object from the loaded API; only its name, read through
			// getName, is returned.
			for ( int i = 0; i < plist.size(); i++ ){
				Object curPurpose = plist.get(i);
				retval.add((String) cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
			}
			return retval;
		}
	}

	/**
	 * Optionally sets the actual effort and the description of a task, then completes it. A null
	 * taskNum means the session's current task. Returns "" when no related-object listing is
	 * available.
	 */
	public String checkinTask(String taskNum, String actualEffort, String comments) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("checkinTask(): Task Num-" + taskNum + ", Actual Effort-" + actualEffort + ", Comments-" + comments,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}

		String delim = "";
		String strobjets [] = null;
		Object current;
		// With no task number, the session's current task is checked in. Otherwise the task is
		// looked up by number, with a null attribute collection.
		if (taskNum == null) {
			try {
				current = getCurrentTask();
				delim = getVersionDelim();
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
		} else {
			Object tf = null;
			try {
				Object cmroot = getCmRootImpl();
				tf = cu.callMethodByReflection(cmroot, loader, "taskUtils", noParams);
				if ( tf == null ) {
					ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
				}
			} catch ( CmsException e ){ 
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
			try {
				current = cu.callMethodByReflection(tf, loader, "getTask", 
						                                          new Class[]{getClientSessionContext().getClass(), taskNum.getClass(), Collection.class},
						                                          new Object[]{getClientSessionContext(), taskNum, null});
				delim = getVersionDelim();
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
		} //if (taskNum == null)

		if ( current != null ) {
			//set actual effort
			ArrayList<Object> attr = new ArrayList<Object>();
			Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", 
					     										  "actual_duration", 
					     										  "string", 
					                  		                      actualEffort);
			attr.add(effortAttr);
			// The attribute is always built, but it is only written when the effort is non-empty,
			// so an empty string leaves actual_duration as it was. actualEffort must not be null,
			// because length() is called on it.
			if ( actualEffort.length() > 0 ) {
				try {
					// setAttributes is looked up with the superclass of the session context's
					// class as its first parameter type, while getTask and identify use the class
					// itself. Each Class array has to match the target method's declared
					// signature.
					cu.callMethodByReflection(current, loader, "setAttributes", 
							                  new Class[] {getClientSessionContext().getClass().getSuperclass(), Collection.class},
							                  new Object[] {getClientSessionContext(), attr} );
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
					throw e;
				} 
			}
			//set comments
			ArrayList<Object> attr2 = new ArrayList<Object>();
			Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", 
					     										      "task_description", 
					     										      "text", 
					                  		                          comments);
			attr2.add(commentsAttr);
			// The same rule applies to comments: an empty string skips the task_description write,
			// and comments must not be null.
			if ( comments.length() > 0 ) { 
				try {
					cu.callMethodByReflection(current, loader, "setAttributes", 
		                  					  new Class[] {getClientSessionContext().getClass().getSuperclass(), Collection.class},
		                  					  new Object[] {getClientSessionContext(), attr2} );
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
					throw e;
				}
			}
			//complete task
			try {
				// Both attribute writes come before completion and rethrow their failures, so the
				// task is not completed when an attribute cannot be set.
				cu.callMethodByReflection(controller, loader, "completeTask", 
		                                           new Class[]{taskClass}, 
                                                   new Object[]{current});
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
			//construct format
			String format = "%name" + delim + "%version," + "Status-" + "%status";

			// The task is already completed here, so failures while listing related objects are
			// swallowed rather than reporting the checkin as failed.
			try {
				showTaskRelatedObjects(taskNum, format);
			} catch ( CmsException e ) {
				strobjets = null;
			} catch ( BlankPasswordException e ) {
				strobjets = null;
			}
		} //if ( current != null )
		if ( strobjets != null ){
			ConnectionPlugin.traceMessage("checkinTask(): Returns-" + strobjets.toString(), this.getClass().getName());
			return strobjets.toString();
		} else {
			ConnectionPlugin.traceMessage("checkinTask(): Returns-", this.getClass().getName());
			return "";
		}
	}

	/**
	 * Makes the task with the given number the session's current task. Throws CmsException when no
	 * task matches the number.
	 */
	public void setDefaultTask(String taskNum) throws CmsException, BlankPasswordException {

		Object obj = null;
		Object newCurrent = null;

		ConnectionPlugin.traceMessage("setDefaultTask(): Task Num-" + taskNum,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		Object tf = null;
		try {
			Object cmroot = getCmRootImpl();
			tf = cu.callMethodByReflection(cmroot, loader, "taskUtils", noParams);
			if ( tf == null ) {
				ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		try {
			obj = cu.callMethodByReflection(tf, loader, "getTask", 
	                  		          new Class[]{getClientSessionContext().getClass(), String.class, Collection.class},
	                  			      new Object[]{getClientSessionContext(), taskNum, null});
			if ( tf == null ) {
				ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
			newCurrent = obj;
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), this.getClass().getName());
			throw e;
	    } 

		if ( newCurrent == null ) {
			ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.", this.getClass().getName());
			throw new CmsException("Cannot perform the operation. Cannot get Task object.");
		} else {
			try {
				cu.callMethodByReflection(controller, loader, "setCurrentTask", 
		                  				  new Class[]{taskClass}, 
		                  				  new Object[]{newCurrent});
			} catch ( CmsException e ){ 
				ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			} 
		}
		ConnectionPlugin.traceMessage("setDefaultTask(): Returns-", this.getClass().getName());
	}

	/**
	 * Clears the session's current task.
	 */
	public void clearDefaultTask() throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("clearDefaultTask(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		try {
			// A null argument carries no runtime type, so taskClass is given explicitly to find
			// setCurrentTask. Passing null as the task clears the current task.
			cu.callMethodByReflection(controller, loader, "setCurrentTask", 
	                 		      new Class[]{taskClass}, 
	                 		      new Object[]{null});
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("clearDefaultTask(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("clearDefaultTask(): Returns-", this.getClass().getName());
	}

	/**
	 * Sets the work area path of the project named by a four-part name, which the helpers split
	 * into name, version, type and instance.
	 */
	public void setWaPath(String newWaPath, String fourPartName) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("setWaPath(): New Path-" + newWaPath + ", FP Name-" + fourPartName,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} catch (CmsException e) {
			throw e;
		} catch (BlankPasswordException e){
			throw e;
		}

		String[] queryAttrs = new String[4];
		queryAttrs[0] = "name";
		queryAttrs[1] = "version";
		queryAttrs[2] = "type";
		queryAttrs[3] = "instance";
	
	
		Object fac = null;
		try {
			Object cmroot = getCmRootImpl();
			fac = cu.callMethodByReflection(cmroot, loader, "controlledObjectUtils", noParams);
			if ( fac == null ) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 

		Object objWithAttrs = null;
		try {
			// identify takes name, type, version and instance in that order, which differs from
			// the order they were parsed and from queryAttrs. The Class array must list the types
			// in that same order for the reflective lookup to find the method.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify", 
	                  								 new Class[]{getClientSessionContext().getClass(), String.class, String.class, String.class, String.class, Collection.class},
	                  								 new Object[]{getClientSessionContext(), name, type, version, instance, Arrays.asList(queryAttrs)});
			if ( objWithAttrs == null ) {
				ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
			}
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object proj = objWithAttrs;
		if ( proj == null ) {
			ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project object.", this.getClass().getName());
			throw new CmsException("Cannot perform the operation. Null Project object.");
		} else {
			Object waProps = null;
			try {
				waProps = cu.callMethodByReflection(proj, loader, "getWorkAreaProperties", getClientSessionContext());
				if ( waProps == null ) {
					ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
				} else {
					// The new path is set on the properties object, and that object is then passed
					// to the project's set-work-area-properties command, which is executed. A null
					// command aborts with CmsException.
					cu.callMethodByReflection(waProps, loader, "setWorkAreaPath", newWaPath);
					Object cmd = cu.callMethodByReflection(proj, loader, "getProjectSetWorkAreaPropertiesCmd", 
							                               getClientSessionContext(), waProps);
					if ( cmd != null ) {
						cu.callMethodByReflection(cmd, loader, "execute", noParams);
					} else {
						ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.", this.getClass().getName());
						throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
					}
				}
			} catch ( CmsException e ){ 
				ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}

		ConnectionPlugin.traceMessage("setWaPath(): Returns-", this.getClass().getName());
	}
	
	/**
	 * Opens the main window of the controller.
	 */
	public void showSynergyCm() throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showSynergyCm(): ", this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		try {
			cu.callMethodByReflection(controller, loader, "showMainWindow", noParams);
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("showSynergyCm(): " + e.toString(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("showSynergyCm(): Returns-", this.getClass().getName());
	}
	
	/**
	 * Shows the history of the project named by fourPartName. The resolved object must be an
	 * instance of versionedObjectClass, the parameter type showHistory is looked up with.
	 */
	public void showProjectHistory(String fourPartName ) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showProjectHistory(): FP Name-" + fourPartName,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		Object tmp = null;
		try {
			tmp = getControlledObjectFromFourPartName(fourPartName);
	        if ( tmp == null ) {
	        	ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.", this.getClass().getName());
	            throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        } else {
	        	Object theProject = null;
                    theProject = tmp;
                    cu.callMethodByReflection(controller, loader, "showHistory", 
        					  new Class[]{versionedObjectClass},
                              new Object[]{theProject});
	        }
		} catch ( CmsException e ){ 
			ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		ConnectionPlugin.traceMessage("showProjectHistory() Returns-", this.getClass().getName());
	}

	/**
	 * Shows the history of any object named by a four-part name. It uses the same showHistory
	 * lookup as project history, so the object must be an instance of versionedObjectClass.
	 */
	public void showObjectHistoryFromFourPartName(String fourpartname) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): four part name-" + fourpartname,  this.getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch ( CmsException e ){
				throw e;
			} catch ( BlankPasswordException e ){
				throw e;
			}
		}
		String[] attrsToGet = new String[1];
		attrsToGet[0] = "name";
        Object obj = null;
        try {
            obj = getControlledObjectFromFourPartName(fourpartname);
            if ( obj == null ) {
            	ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():" + "Internal error. Null VersionedObject.", this.getClass().getName());
                throw new CmsException("Internal error. Null VersionedObject." );
            } else {
                cu.callMethodByReflection(controller, loader, "showHistory", 
                						  new Class[]{versionedObjectClass},
                						  new Object[]{obj});
            }
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): " + e.toString(), this.getClass().getName());
            throw e;
        }
		
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): Returns-", this.getClass().getName());
	}
	
}
