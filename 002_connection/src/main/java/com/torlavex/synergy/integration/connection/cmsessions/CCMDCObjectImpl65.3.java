package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Drives a Synergy session through reflection on classes loaded by the given class loader. API
 * objects are held as Object, and every call goes through the connection utilities.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {

	/**
	 * A null controller means no login has happened yet. Each public operation calls login first
	 * when it is null.
	 */
	Object controller = null;
	Object sessionContext = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;
	private Class<?> projectCheckoutScopeClass;
	private Class<?> versionedObjectClass;


    public CMSResource checkoutProject(String inConnectionName, String projFourPartName,
			String 	purpose, String release, String comment, String newVersion, boolean coSubprojects, 
			String newWorkArea,
			IProgressMonitor monitor)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("checkoutProject(): Project FP Name-"+projFourPartName+", Purpose-"+purpose+", Release-"+release+", Comment-"+comment+", New Version-"+newVersion+", Subprojects-"+coSubprojects, this.getClass().getName());

		// A null four-part name fails before any login is attempted.
		if(projFourPartName == null) {
			ConnectionPlugin.traceMessage("checkoutProject(): Null project four part name. Cannot perform operation.",this.getClass().getName());  
			throw new CmsException("Null project four part name. Cannot perform operation");
		}

		if(controller == null) {
			try {
				login();
			} catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		String name ="";
		String version ="";
		String type ="";
		String instance ="";

		name=getName(projFourPartName);
		version=getVersion(projFourPartName);
		type=getCVType(projFourPartName);
		instance=getInstance(projFourPartName);

		// These names are requested from the checkout command and read back by the same keys
		// below. A name added here but not read below is fetched and ignored. A key read below but
		// not requested here comes back null and leaves its field unset.
		ArrayList<String> resultAttrs = new ArrayList<String>();
		resultAttrs.add("name");
		resultAttrs.add("version");
		resultAttrs.add("status");
		resultAttrs.add("instance");
		resultAttrs.add("type");
		resultAttrs.add("owner");
		resultAttrs.add("create_time");
		resultAttrs.add("modify_time");
		resultAttrs.add("task");
		resultAttrs.add("release");
		resultAttrs.add("purpose");

		Object result = null;

    	CMSMessageListener listener = new CMSMessageListener();
		// Both proxies are created in the same class loader as the listener interface classes, so
		// the command accepts them as its own listener types.
		Object listenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] {this.messageListenerClass}, listener);    	
		
    	CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] {this.progressListenerClass}, plistener);

		try {
			Object cmRootImpl = getCmRootImpl();

			Object fac = this.cu.callMethodByReflection(cmRootImpl, this.loader, "controlledObjectUtils",
					this.noParams);
			
			if (fac == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get ControlledObjectUtils object from CmRoot.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get ControlledObjectUtils object from CmRoot.");
			}
			Object objWithAttrs = this.cu.callMethodByReflection(fac, this.loader, "identify", 
					new Class[] {this.sessionContext.getClass().getSuperclass(), String.class, String.class, String.class, String.class, Collection.class}, 
					new Object[] {this.sessionContext, name, type, version, instance, null});
			if (objWithAttrs == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}
			Object srcProj = this.cu.callMethodByReflection(objWithAttrs, this.loader, "getControlledObject",
					this.noParams);
			
			if (srcProj == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get Project object from ControlledObjectWithAttributes object.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get Project object from ControlledObjectWithAttributes object.");
			}

			Object theCmd = this.cu.callMethodByReflection(srcProj, this.loader, "getProjectCopyCmd",
					this.sessionContext);
			
			if (theCmd == null) {
				ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get Project.CheckOutCmd object from Project object.",this.getClass().getName());
				throw new CmsException("checkoutProject()"+":Internal error. Cannot get Project.CheckOutCmd object from Project object.");
			}

			this.cu.callMethodByReflection(theCmd, this.loader, "setComment",
					new Class[] { String.class }, new Object[] { comment });

			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose",
						new Class[] { String.class }, new Object[] { purpose });

			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease",
						new Class[] { String.class }, new Object[] { release });

			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion",
						new Class[] { String.class }, new Object[] { newVersion });
			// Null, empty and single-character paths are never passed to the command. For example,
			// "/" is skipped and the setter is not called.
			if ( newWorkArea != null && newWorkArea.length() > 1 ){
				this.cu.callMethodByReflection(theCmd, this.loader, "setWorkAreaPath",
							new Class[] { String.class }, new Object[] { newWorkArea });
			}

			this.cu.callMethodByReflection(theCmd, this.loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { resultAttrs });

			if(coSubprojects){
				// The scope constant is read by name from the loaded scope class. A missing
				// constant raises NoSuchFieldException, which is rethrown below as a CmsException.
				Field f=this.projectCheckoutScopeClass.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setScope", new Class[] { this.projectCheckoutScopeClass }, new Object[] { f.get(this.projectCheckoutScopeClass) });
			}else{
				Field f=this.projectCheckoutScopeClass.getDeclaredField("PROJECT_ONLY");
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setScope", new Class[] { this.projectCheckoutScopeClass }, new Object[] { f.get(this.projectCheckoutScopeClass) });
			}

			this.cu.callMethodByReflection(theCmd, this.loader,
					"addMessageListener", new Class[] { this.messageListenerClass },
					new Object[] { listenerProxy });

			this.cu.callMethodByReflection(theCmd, this.loader, "addProgressListener",
					new Class[] { this.progressListenerClass }, new Object[] { plistenerProxy });

			// Execute runs last, after every setter and both listeners are attached, so messages
			// and progress from the checkout reach the listeners.
			result = this.cu.callMethodByReflection(theCmd, this.loader, "execute",
					this.noParams);

		} catch (CmsException e){
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw e;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch(SecurityException e){ 
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): "+e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		if (result == null) {
			ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.",this.getClass().getName());
			throw new CmsException("checkoutProject()"+":Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}

		// Only the attributes requested above are read here. An attribute absent from the map
		// leaves the matching field of the returned resource at its default.
		Map results = (Map) this.cu.callMethodByReflection(result, this.loader, "getAttributes",
				this.noParams);

		CMSResource parentProject = new CMSResource();

		if (results == null) {
			ConnectionPlugin.traceMessage("checkoutProject()"+":Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.",this.getClass().getName());
			throw new CmsException("checkoutProject()"+":Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.");
		}
		Object nameAttr = results.get("name");
		Object versionAttr = results.get("version");
		Object instanceAttr = results.get("instance");
		Object statusAttr = results.get("status");
		Object releaseAttr = results.get("release");
		Object typeAttr = results.get("type");
		Object ownerAttr = results.get("owner");
		Object create_timeAttr = results.get("create_time");
		Object modify_timeAttr = results.get("modify_time");
		Object purposeAttr = results.get("purpose");
		Object taskAttr = results.get("task");

		if (nameAttr != null)
			parentProject.name = this.cu.callMethodByReflection(nameAttr, this.loader, "getValue",
					this.noParams).toString();

		if (versionAttr != null)
			parentProject.version = this.cu.callMethodByReflection(versionAttr, this.loader, "getValue",
					this.noParams).toString();

		if (statusAttr != null)
			parentProject.status = this.cu.callMethodByReflection(statusAttr, this.loader, "getValue",
					this.noParams).toString();

		if (instanceAttr != null)
			parentProject.instance = this.cu.callMethodByReflection(instanceAttr, this.loader, "getValue",
					this.noParams).toString();

		if (typeAttr != null)
			parentProject.type = this.cu.callMethodByReflection(typeAttr, this.loader, "getValue",
					this.noParams).toString();

		if (ownerAttr != null)
			parentProject.owner = this.cu.callMethodByReflection(ownerAttr, this.loader, "getValue",
					this.noParams).toString();

		if (create_timeAttr != null) {
			Date createtime = (Date) this.cu.callMethodByReflection(create_timeAttr, this.loader,
					"getValue", this.noParams);

			// A SimpleDateFormat built with no pattern uses the default locale's pattern, so the
			// date text depends on the platform locale.
			SimpleDateFormat fmt1 = new SimpleDateFormat();

			if (createtime != null)
				parentProject.dateCreated = fmt1.format(createtime);
		}

		if (modify_timeAttr != null) {
			Date  modifytime = (Date) this.cu.callMethodByReflection(modify_timeAttr, this.loader,
					"getValue", this.noParams);

			SimpleDateFormat fmt2 = new SimpleDateFormat();

			if (modifytime != null)
				parentProject.dateModified = fmt2.format(modifytime);
		}
		if (taskAttr != null) {
			parentProject.task = this.cu.callMethodByReflection(taskAttr, this.loader, "getValue",
					this.noParams).toString();
		}

		if (releaseAttr != null) {
			parentProject.release = this.cu.callMethodByReflection(releaseAttr, this.loader, "getValue",
					this.noParams).toString();
		}

		if (purposeAttr != null) {
			parentProject.projectPurpose = this.cu.callMethodByReflection(purposeAttr, this.loader, "getValue",
					this.noParams).toString();
		}

		// The connection name comes from the caller, not from the server reply.
		parentProject.connectionName = inConnectionName;
		return parentProject;
	}

	public void compareDirectories(String fpName1, String fpName2)
	throws CmsException,BlankPasswordException{

		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-"+ fpName1 +
				", Four Part Name2-"+ fpName2, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object vObj1=null;
		Object vObj2=null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			// A null from either lookup aborts the comparison before anything is sent to the
			// controller.
			if(vObj1 == null || vObj2 == null) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			// Each looked-up object is unwrapped to its controlled object, because compare is
			// declared on the versioned object type.
			Object cvObj1 = this.cu.callMethodByReflection(vObj1, this.loader,
					"getControlledObject", this.noParams);
			Object cvObj2 = this.cu.callMethodByReflection(vObj2, this.loader,
					"getControlledObject", this.noParams);
			if(cvObj1 == null || cvObj2 == null) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			// The two objects are passed in argument order, first name first.
			this.cu.callMethodByReflection(this.controller, this.loader, "compare", 
				new Class[] {this.versionedObjectClass, this.versionedObjectClass}, new Object[] {cvObj1, cvObj2});

		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("compareDirectories(): "+e.toString(), this.getClass().getName());
			throw e;
		} 

		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this.getClass().getName());
	}

	public void mergeDirectories(String fpName1, String fpName2)
	throws CmsException,BlankPasswordException{

		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-"+ fpName1 +
				", Four Part Name2-"+ fpName2, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object vObj1=null;
		Object vObj2=null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			if(vObj1 == null || vObj2 == null) {
				ConnectionPlugin.traceMessage("mergeDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			Object cvObj1 = this.cu.callMethodByReflection(vObj1, this.loader,
					"getControlledObject", this.noParams);
			Object cvObj2 = this.cu.callMethodByReflection(vObj2, this.loader,
					"getControlledObject", this.noParams);
			if(cvObj1 == null || cvObj2 == null) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",this.getClass().getName());  			
				throw new CmsException("Internal error. Null VersionedObject.");
			}
			// The merge is recorded against the current task, fetched only after both objects
			// resolve.
			Object currentTask = getCurrentTask();

			this.cu.callMethodByReflection(this.controller, this.loader, "merge", 
				new Class[] {this.versionedObjectClass, this.versionedObjectClass, this.taskClass}, new Object[] {cvObj1, cvObj2, currentTask});

		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("mergeDirectories(): "+e.toString(), this.getClass().getName());
			throw e;
		} 

		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this.getClass().getName());
	}

	public void compareWithPred(String waPath)
	throws CmsException,BlankPasswordException{

		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-"+waPath, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		try {
			// The work area path is passed on unchanged, with no check made here.
			this.cu.callMethodByReflection(this.controller, this.loader, "compareWithPredecessor", waPath);
		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("compareWithPred(): "+e.toString(), this.getClass().getName());
			throw e;
		} 

		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", this.getClass().getName());

	}

	public String createProject(String projectName, String projectVersion,
			String purpose, String release, String platform, String comments)
	throws CmsException,BlankPasswordException{
		ConnectionPlugin.traceMessage("createProject(): Project Name-"+ projectName +
				", Version-"+ projectVersion + ", Purpose-"+ purpose + ", Release-"+ release + 
				", Platform-"+ platform+ ", Comments-"+ comments, this.getClass().getName());

		if(this.controller == null) {
			try {
				login();
			} catch  (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		// Only the name is requested, because this method returns just that value.
		ArrayList<String> attr = new ArrayList<String>();
		attr.add("name");

		Object obj = null;
		try{			
			Object cmRootImpl=getCmRootImpl();

			Object factory = this.cu.callMethodByReflection(cmRootImpl, this.loader, "projectUtils", this.noParams);
			if (factory == null){
				ConnectionPlugin.traceMessage("createProject(): Cannot perform the operation. Null ProjectUtils object.",this.getClass().getName());  			
				throw new CmsException("Cannot perform the operation. Null ProjectUtils object");
			}

			Object theCmd = this.cu.callMethodByReflection(factory, this.loader, "getCreateProjectCmd", this.sessionContext);
			if (theCmd == null){
				ConnectionPlugin.traceMessage("createProject(): Cannot perform the operation. Null Project.CreateCmd object.",this.getClass().getName());  			
				throw new CmsException("Cannot perform the operation. Null Project.CreateCmd object");
			}

			// The current task is fetched before any setter runs, so a failure here aborts
			// creation before the command is configured.
			Object currentTask = getCurrentTask();

			this.cu.callMethodByReflection(theCmd, this.loader, "setName", new Class[] {String.class},
					new Object[] {projectName});

			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion", new Class[] {String.class},
					new Object[] {projectVersion});

			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease", new Class[] {String.class},
					new Object[] {release});

			this.cu.callMethodByReflection(theCmd, this.loader, "setComment", new Class[] {String.class},
					new Object[] {comments});

			this.cu.callMethodByReflection(theCmd, this.loader, "setTask", new Class[] {this.taskClass},
					new Object[] {currentTask});

			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose", new Class[] {String.class},
					new Object[] {purpose});

			this.cu.callMethodByReflection(theCmd, this.loader, "setReturnAttributes", new Class[] {Collection.class}, 
					new Object[] {attr});

			// The comparison is case sensitive, so only the exact text "Any" skips setPlatform.
			// Any other value is passed to the command.
			if (platform.compareTo("Any") != 0)
				this.cu.callMethodByReflection(theCmd, this.loader, "setPlatform", platform);

			obj = this.cu.callMethodByReflection(theCmd, this.loader, "execute", this.noParams);

			if (obj == null) {
				ConnectionPlugin.traceMessage("createProject(): Cannot perform the operation. Null ControlledObjectWithAttributesobject.",this.getClass().getName());  			
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
		}catch(CmsException e){
			ConnectionPlugin.traceMessage("createProject(): Error-"+e.toString(), this.getClass().getName()); 

			throw e;
		}

		Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getAttributes",
				noParams);

		// A null or empty attribute map is treated as a failed creation and throws. A non-empty
		// map without a name attribute returns an empty string instead.
		Integer attrSize=Integer.valueOf(attrs == null ? 0 : attrs.size());
		if (attrs != null && attrSize.intValue()>0) {
			Object nameAttr = attrs.get("name");
			if (nameAttr != null) {
				String nameValue = (String) cu.callMethodByReflection(nameAttr, loader,
						"getValue", noParams);
				ConnectionPlugin.traceMessage("createProject(): Returns-"+ nameValue, this.getClass().getName());
				return nameValue;
			}
			return "";
		}
		ConnectionPlugin.traceMessage("createProject(): Failed to create project "+ projectName, this.getClass().getName());
		throw new CmsException("Failed to create project "+ projectName);
	}	

}
