package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Runs CM Synergy work area operations through reflection on classes from loader. The first
 * operation logs in whenever controller is still null.
 */
public class CCMDCObjectImpl71 implements CCMDCObject{
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImpl;
	private Class<?> projectClass;
	private Class<?> taskClass;
	private Class<?> clientSessionContextClass;


	/**
	 * Checks in the object at waPath with the quote-trimmed comment and no task. Returns a
	 * confirmation message.
	 */
	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("checkinObject(): Path-"
				+ waPath + ", Comment-" + comment, this.getClass().getName());
		
		// The catch blocks rethrow unchanged, so login failures reach the caller as thrown.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			}catch (BlankPasswordException e) {
				throw e;
							}
		}
		
		// take only the text between the first and the last double quote
		if( comment != null && comment.indexOf('"') != -1
				&& comment.lastIndexOf('"') > comment.indexOf('"')) { // check for null comment
			// For example, the comment fix "typo" here becomes typo. A single quote, or none,
			// leaves the comment unchanged.
			comment = comment.substring(comment.indexOf('"') + 1, comment.lastIndexOf('"'));
		}
		
		// Only the name attribute is requested, because check-in needs nothing else from the
		// lookup.
		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");
		
		
		Object vfu = null, vLoc = null, obj = null, proj = null;
		try{
			// This local Object shadows the Class-typed field of the same name for the rest of the
			// block.
			final Object cmRootImpl  = getCmRootImpl();
			vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
			// Each lookup step is null-checked so that a missing object ends in a traced
			// CmsException rather than a reflective call on null.
			if ( vfu == null){
				ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
	    		throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", 
										new Class[]{clientSessionContextClass, String.class, Collection.class}, 
										new Object[]{getClientSessionContext(), waPath, attrList});
            if ( vLoc == null){
            	ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
        		throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
            }
            obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
            if ( obj == null){
            	ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
        		throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
            }
            proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
            if ( proj == null){
            	ConnectionPlugin.traceMessage("checkinObject(): Cannot perform the operation. Null Project object.", this.getClass().getName());
        		throw new CmsException(" Cannot perform the operation. Null Project object.");
            }
            
            // The task argument is null, so the explicit parameter-type array is what lets the
            // reflective lookup find the three-argument checkIn overload.
            cu.callMethodByReflection(obj, loader, "checkIn", 
									  new Class[]{clientSessionContextClass, String.class, taskClass}, 
									  new Object[]{getClientSessionContext(), comment, null});
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("checkinObject(): " + e.toString() + comment, this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("checkinObject(): Returns-Object " + waPath + " checked in", this.getClass().getName());
		return ("Object " + waPath + " checked in");
	}


	/**
	 * Reports which existing versions a checkout of waPath would run parallel to, based on the
	 * current task.
	 */
	public String getparallelOnCheckOut(String waPath) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Path-" + waPath, this.getClass().getName());
		List cobjattr;
		String name, version, release;
		// These names are both requested from the server and read back as map keys in the loop
		// below, so the two must stay in step.
		String attrList[] = {"name", "version", "release"};
		String output = "";
		Object versionedObject = null;
		
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			}catch (BlankPasswordException e) {
				throw e;
			}
			
		}
		
		Object vfu = null, vLoc = null, obj = null, proj = null;
		try{
			final Object cmRootImpl = getCmRootImpl();
							
            vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
            if ( vfu == null){
            	ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
            }
            
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync",
											 new Class[]{clientSessionContextClass, String.class, Collection.class},
											 new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
            
			if ( vLoc == null){
            	ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
            }
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());
				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}
			proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
			if (proj == null) {
				ConnectionPlugin.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());
				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}
			// Parallels are computed against the current task, so the result can change when the
			// current task changes.
			final Object currentTask = getCurrentTask();
			cobjattr = (List) cu.callMethodByReflection(obj, loader, "getParallelsForCheckOut",
					new Class[] {clientSessionContextClass, projectClass, taskClass, Collection.class},
					new Object[] {getClientSessionContext(), proj, currentTask, Arrays.asList(attrList)});
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("getparallelOnCheckOut(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		// An empty list yields "TRUE", meaning no parallel versions. Otherwise each entry with an
		// attribute map adds one newline-terminated line. If every map is null, the result is ""
		// rather than "TRUE".
		if(cobjattr.size() > 0){
			for(int i = 0; i < cobjattr.size(); i++){
				versionedObject = cobjattr.get(i);
				// An entry whose attribute map is null is skipped and adds nothing to the output.
				Map attrMap = (Map) cu.callMethodByReflection(versionedObject, loader, "getCachedAttributes", noParams);
				
				if (attrMap != null) {
					name = "";
					Object nameAttr = attrMap.get("name");
					if (nameAttr != null) {
						name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
					}
					version = "";
					Object versionAttr = attrMap.get("version");
					if (versionAttr != null) {
						version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
					}
					release = "";
					Object releaseAttr = attrMap.get("release");
					if (releaseAttr != null) {
						release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
					}

					output = (output + "New version of '" + name + "' will be in parallel with version " + version + ", release " + release + "\n");
				}
			}
		}
		else{
			output = "TRUE";
		}
		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): Returns-" + output, this.getClass().getName());
		return output;
	}


	/**
	 * Checks out the object at waPath into the current task and returns its attributes after
	 * checkout. Fields that were not returned stay unset.
	 */
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("checkoutObject(): Path-" + waPath + ", Comment-" + comment, this.getClass().getName());
		// First try and initialise the values for the checked out 
		// version 
		CMSResource cmsresource = new CMSResource();

		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			}catch (BlankPasswordException e) {
				throw e;
			}
		}

		// take only the text between the first and the last double quote
		if( comment != null && comment.indexOf('"') != -1
				&& comment.lastIndexOf('"') > comment.indexOf('"')) { // check for null comment
			comment = comment.substring(comment.indexOf('"') + 1, comment.lastIndexOf('"'));
		}

		
		// The same list drives the work area lookup and setReturnAttributes. Every key read from
		// the result map below must appear here, or that key comes back null.
		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");
		attrList.add("version");
		attrList.add("instance");
		attrList.add("status");
		attrList.add("release");
		attrList.add("type");
		attrList.add("owner");
		attrList.add("task");
		attrList.add("create_time");
		attrList.add("modify_time");
		
		Object vfu = null, vLoc = null, obj = null, proj = null;
		Object cobjattr = null;
		
		try{
			final Object cmRootImpl = getCmRootImpl();
							
            vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
            if ( vfu == null){
            	ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedFileUtils object.");
            }
            
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					 						 new Class[] { clientSessionContextClass, String.class,Collection.class },
					 						 new Object[] {getClientSessionContext(), waPath, attrList});
            
			if ( vLoc == null){
            	ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedObjectLocation object.");
            }
			obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
            if ( obj == null){
            	ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObject object.", this.getClass().getName());
                throw new CmsException(" Cannot perform the operation. Null VersionedObject object.");
            }
            proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
            if (proj == null) {
				ConnectionPlugin.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());
				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
            }
            // The command is configured with comment, task and return attributes before execute
            // runs. Anything set after execute has no effect on this checkout.
            Object coCmd = cu.callMethodByReflection(obj, loader, "getVersionedObjectCheckOutCmd", 
            									new Class[]{clientSessionContextClass, projectClass},
            									new Object[]{getClientSessionContext(), proj});
            cu.callMethodByReflection(coCmd, loader, "setComment", comment);

			final Object currentTask = getCurrentTask();
			// The task parameter type is passed explicitly so the setter still resolves when the
			// current task is null.
			cu.callMethodByReflection(coCmd, loader, "setTask",
					new Class[] {taskClass}, new Object[] {currentTask});
			cu.callMethodByReflection(coCmd, loader, "setReturnAttributes",
									  new Class[]{Collection.class},
									  new Object[]{attrList});
			
			// The execute result is the checked-out object, and its cached attributes fill the
			// CMSResource below.
			cobjattr = cu.callMethodByReflection(coCmd, loader, "execute", noParams);
            
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("checkoutObject(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		// Now get the attributes for the report
		Object nameAttr = null;
		Object versionAttr = null;
		Object instanceAttr = null;
		Object statusAttr = null;
		Object releaseAttr = null;
		Object typeAttr = null;
		Object ownerAttr = null;
		Object taskAttr = null;
		Object create_timeAttr = null;
		Object modify_timeAttr = null;
		Map attr = (Map)cu.callMethodByReflection(cobjattr, loader, "getCachedAttributes", noParams);
		
		// A null map returns a CMSResource whose fields were never filled from the checkout
		// result.
		if(attr == null) {
			return cmsresource;
		}
		
		nameAttr = attr.get("name");
		versionAttr = attr.get("version");
		instanceAttr = attr.get("instance");
		statusAttr = attr.get("status");
		releaseAttr = attr.get("release");
		typeAttr = attr.get("type");
		ownerAttr = attr.get("owner");
		taskAttr = attr.get("task");
		create_timeAttr = attr.get("create_time");
		modify_timeAttr = attr.get("modify_time");
		
		// Each attribute is optional. A missing key leaves the matching CMSResource field at its
		// default.
		if(nameAttr != null){
			cmsresource.name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
		}
		if(versionAttr != null){
			cmsresource.version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
		}
		if(instanceAttr != null){
			cmsresource.instance = cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString();
		}
		if(statusAttr != null){
			cmsresource.status = cu.callMethodByReflection(statusAttr, loader, "getValue", noParams).toString();
		}
		if(releaseAttr != null){
			cmsresource.release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
		}
		if(typeAttr != null){
			cmsresource.type = cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString();
		}
		if(ownerAttr != null){
			cmsresource.owner = cu.callMethodByReflection(ownerAttr, loader, "getValue", noParams).toString();
		}
		if(taskAttr != null){
			cmsresource.task = cu.callMethodByReflection(taskAttr, loader, "getValue", noParams).toString();
		}
		if(create_timeAttr != null)
		{
			Date modifytime = (Date)cu.callMethodByReflection(create_timeAttr, loader, "getValue", noParams);
			// A new SimpleDateFormat with the default pattern and locale is built each time.
			// Nothing shares it, which matters because SimpleDateFormat is not thread-safe.
			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if (modifytime != null)
			{
				cmsresource.dateCreated = fmt2.format(modifytime);
			}
		}
		if(modify_timeAttr != null)
		{
			Date modifytime = (Date)cu.callMethodByReflection(modify_timeAttr, loader, "getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if (modifytime != null)
			{
				cmsresource.dateModified = fmt2.format(modifytime);
			}
		}
		
		//print a status message
		String output = "Object " + cmsresource.name + " checked out to version " 
						+ cmsresource.version + ". Added release attribute " + cmsresource.release;
		
		ConnectionPlugin.traceMessage("checkoutObject(): Returns-" + output, this.getClass().getName());
		return cmsresource;
	}

}
