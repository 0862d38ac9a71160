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
 * Works against the Synergy API only through reflection on classes from loader. The Class fields
 * are used as exact parameter types, so they must come from that same loader.
 */
public class CCMDCObjectImpl70 implements CCMDCObject
{
	/**
	 * Null until login succeeds. Each public method calls login first when it is still null.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[0];
	
	
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> progressListenerClass;
	private Class<?> projectCheckoutScopeClass;
	private Class<?> versionedObjectClass;

	/* checkoutProject
	 * 
	 * Inputs:
	 * String inConnectionName
	 * String projFourPartName - contains the objectname,type,cvinstance,cvversion
	 * String purpose - user-defined purpose
	 * String release - release string for the new project
	 * String comment - comment for the new project
	 * String newVersion - version of the new project
	 * boolean flag TRUE includes subprojects
	 * boolean flag FALSE does not include subprojects
	 * String newWorkArea - work area path for the new project
	 * IProgressMonitor monitor - progress monitor for updating progress
	 * 
	 * Returns an object representing the project checked out, or
	 * throws an exception with the relevant error message.
	 * 
	 */
	public CMSResource checkoutProject(String inConnectionName, String projFourPartName, String purpose,
									String release, String comment, String newVersion,
									boolean coSubprojects, String newWorkArea, IProgressMonitor monitor)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("checkoutProject(): Project FP Name-" + projFourPartName +
							", Purpose-" + purpose +
							", Release-" + release +
							", Comment-" + comment +
							", New Version-" + newVersion +
							", Subprojects-" + coSubprojects,
							this.getClass().getName());

		// The four part name is required, since every part of the lookup is taken from it.
		if (projFourPartName == null)
		{
			//invalid object
			ConnectionPlugin.traceMessage("checkoutProject(): " +
					"Null project four part name. Cannot perform operation.", this.getClass().getName());
			throw new CmsException("Null project four part name. Cannot perform operation");
		}

		// Logs in on first use. CmsException and BlankPasswordException propagate unchanged.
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
		
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		
		name = getName(projFourPartName);
		version = getVersion(projFourPartName);
		type = getCVType(projFourPartName);
		instance = getInstance(projFourPartName);

		
		// Only these attributes are returned with the checked out project. The keys read from the
		// result map below must appear in this list, or the matching CMSResource field stays
		// unset.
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
		//Create a Message Listeners
		CMSMessageListener listener = new CMSMessageListener();
		// The proxy implements the listener interface from the same loader as the command classes,
		// so addMessageListener accepts it, while calls on it are handled by the plugin's own
		// CMSMessageListener.
		Object listenerProxy = Proxy.newProxyInstance(loader,new Class [] {
				messageListenerClass},listener);
		
		//create the progress listener
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		// Progress events reach the given monitor through CMSProgressListener, and this proxy is
		// built the same way as the message listener proxy.
		Object plistenerProxy = Proxy.newProxyInstance(
				loader,
				new Class[] { progressListenerClass },
				plistener);

		
		try
		{
			Object cmRootImpl = getCmRootImpl();
			Object fac = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			
			if (fac == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectUtils object from CmRoot.", this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectUtils object from CmRoot.");
			}
			
			// The parameter type is the superclass of the session context's runtime class, because
			// a lookup by parameter types matches the declared signature exactly, not a subclass
			// of it. Arguments go in the order name, type, version, instance, which differs from
			// the order they were parsed; the final null is passed for the Collection parameter.
			Object objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class, String.class,
						String.class, String.class, Collection.class},
					new Object[] {getClientSessionContext(), name, type, version, instance, null} );

			if (objWithAttrs == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.",
						this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}
			
			Object srcProj = (Object)objWithAttrs;
			
			if (srcProj == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get Project object from ControlledObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get Project object from ControlledObjectWithAttributes object.");
			}
				
			// The command is built for the current client session context.
			Object theCmd = cu.callMethodByReflection(srcProj, loader, "getProjectCopyCmd", getClientSessionContext());
			
			if (theCmd == null)
			{
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
						"Cannot get Project.CheckOutCmd object from Project object.",
						this.getClass().getName());
				throw new CmsException("checkoutProject():Internal error. " +
						"Cannot get Project.CheckOutCmd object from Project object.");
			}
			
			// All setters run before execute. A null comment, purpose, release or version is
			// passed through to the command as is.
			cu.callMethodByReflection(theCmd, loader, "setComment", new Class[] {String.class}, new Object[] {comment} );
			cu.callMethodByReflection(theCmd, loader, "setPurpose", new Class[] {String.class}, new Object[] {purpose} );
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] {String.class}, new Object[] {release} );
			cu.callMethodByReflection(theCmd, loader, "setVersion", new Class[] {String.class}, new Object[] {newVersion} );
			
			// A null, empty or one-character path leaves the work area path unset on the command.
			if( (newWorkArea != null) && (newWorkArea.length() > 1) )
			{
				cu.callMethodByReflection(theCmd, loader, "setWorkAreaPath", new Class[] {String.class}, new Object[] {newWorkArea} );
			}
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] {Collection.class}, new Object[] {resultAttrs} );
			
			if(coSubprojects)
			{
				// The static field is read by reflection. For a static field the argument passed
				// to get is ignored.
				Field f = projectCheckoutScopeClass.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[] {projectCheckoutScopeClass},
						new Object[] { f.get(projectCheckoutScopeClass)});
			}
			else
			{
				Field f = projectCheckoutScopeClass.getDeclaredField("PROJECT_ONLY");
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[] {projectCheckoutScopeClass},
						new Object[] { f.get(projectCheckoutScopeClass)});
			}
			// Both listeners are attached before execute so that messages and progress raised
			// during the checkout reach them.
			cu.callMethodByReflection(theCmd, loader, "addMessageListener", new Class[] {messageListenerClass},
					new Object[] { listenerProxy });
			
			cu.callMethodByReflection(theCmd, loader, "addProgressListener", new Class[] {progressListenerClass},
					new Object[] { plistenerProxy });
			// execute returns the checked out project carrying the attributes requested above, or
			// null.
			result = (Object)cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		catch (IllegalAccessException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		catch (SecurityException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		catch (NoSuchFieldException e)
		{
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(), this.getClass().getName());
			throw new CmsException(e.getMessage(),e);
		}
		
		//
		// Return result as new project
		//
		if (result == null) 
		{ 
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
					"Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.",
					this.getClass().getName());
			throw new CmsException("checkoutProject():Internal error. " +
					"Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}
		// The map is keyed by attribute name. An attribute the server did not return gives null
		// and is skipped.
		Map results = (Map)cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
		CMSResource parentProject = new CMSResource();
		
		if(results == null) 
		{ 
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. " +
					"Cannot get Attribute objects from ControlledObjectWithAttributes object.",
					this.getClass().getName());
			throw new CmsException("checkoutProject():Internal error. " +
					"Cannot get Attribute objects from ControlledObjectWithAttributes object.");
		}
		else 
		{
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
			Date createtime;
			Date modifytime;
			SimpleDateFormat fmt1;
			SimpleDateFormat fmt2;

			if(nameAttr != null)
			{
				parentProject.name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
			}
			if(versionAttr != null)
			{
				parentProject.version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
			}
			if(statusAttr != null)
			{
				parentProject.status = cu.callMethodByReflection(statusAttr, loader, "getValue", noParams).toString();
			}
			if(instanceAttr != null)
			{
				parentProject.instance = cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString();
			}
			if(typeAttr != null)
			{
				parentProject.type = cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString();
			}
			if(ownerAttr != null)
			{
				parentProject.owner = cu.callMethodByReflection(ownerAttr, loader, "getValue", noParams).toString();
			}
			if(create_timeAttr != null)
			{
				// Dates use SimpleDateFormat's default pattern, so the text depends on the JVM's
				// default locale.
				createtime = (java.util.Date) cu.callMethodByReflection(create_timeAttr, loader, "getValue", noParams);
				fmt1 = new SimpleDateFormat();
				if(createtime!= null)
				{
					parentProject.dateCreated = fmt1.format(createtime);
				}
			}
			if(modify_timeAttr != null)
			{
				modifytime = (java.util.Date) cu.callMethodByReflection(modify_timeAttr, loader, "getValue", noParams);
				fmt2 = new SimpleDateFormat();
				if(modifytime!= null)
				{
					parentProject.dateModified = fmt2.format(modifytime);
				}
			}
			
			if(taskAttr != null)
			{
				parentProject.task = cu.callMethodByReflection(taskAttr, loader, "getValue", noParams).toString();
			}
			if(releaseAttr != null)
			{
				parentProject.release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
			}
			if(purposeAttr != null)
			{
				parentProject.projectPurpose = cu.callMethodByReflection(purposeAttr, loader, "getValue", noParams).toString();
			}
			// The connection name comes from the caller, not from the server result.
			parentProject.connectionName = inConnectionName;
		}
		return parentProject;
	}

	
	/**
	 * Compares two directory objects.
	 * 
	 * @param fpName1 The four part name of the first directory object.
	 * @param fpName2 The four part name of the second directory object.
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void compareDirectories(String fpName1, String fpName2)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-" + fpName1 +
								", Four Part Name2-" + fpName2,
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
		
		Object vObj1 = null;
		Object vObj2 = null;
		
		try
		{
			
			// Both names must resolve. If either one is null, the compare is not attempted and
			// CmsException is thrown.
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			
			if (vObj1 != null && vObj2 != null)
			{
				// Both arguments are declared as versionedObjectClass so the lookup matches the
				// compare signature.
				cu.callMethodByReflection(controller, loader, "compare",
						new Class[] { versionedObjectClass, versionedObjectClass },
						new Object[] { vObj1, vObj2 } );
			}
			else
			{
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.",
						this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("compareDirectories(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this.getClass().getName());
		return;
	}

	/**
	 * Merges two directory objects.
	 * 
	 * @param fpName1 The four part name of the first directory object.
	 * @param fpName2 The four part name of the second directory object.
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void mergeDirectories(String fpName1, String fpName2)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-" + fpName1 +
								", Four Part Name2-" + fpName2,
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
		
		Object vObj1 = null;
		Object vObj2 = null;
		
		
		try
		{
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			
			if (vObj1 != null && vObj2 != null)
			{
				// The current task is fetched only once both objects have resolved, and it is
				// passed as the task for the merge.
				Object currentTask = getCurrentTask();
				cu.callMethodByReflection(controller, loader, "merge",
						new Class[] { versionedObjectClass, versionedObjectClass, taskClass },
						new Object[] { vObj1, vObj2, currentTask } );
			}
			else
			{
				//throw an exception
				ConnectionPlugin.traceMessage("mergeDirectories():Internal error. Null VersionedObject.",
						this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("mergeDirectories(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this.getClass().getName());
		return;
	}


	/**
	 * Compares the contents of a directory with its predecessor.
	 * @param waPath - WA path of the directory
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void compareWithPred(String waPath)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-" + waPath,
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
		
		
		try
		{
			// waPath is passed to the controller unchanged, with no null or empty check here.
			cu.callMethodByReflection(controller, loader, "compareWithPredecessor", waPath);
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("compareWithPred(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		
		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", this.getClass().getName());
		return;
	}

	/**
	 * Create a Project object.
	 * @param projectName - project name
	 * @param projectVersion - version of the project
	 * @param purpose - purpose of the project
	 * @param release - release of the project
	 * @param platform - platform of the project, or "Any" to leave the platform unset.
	 * @param comments - comments for the project
	 * @return The name of the project object created.
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public String createProject(String projectName, String projectVersion, String purpose,
							 String release, String platform, String comments)
	throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("createProject(): Project Name-" + projectName +
								", Version-" + projectVersion +
								", Purpose-" + purpose +
								", Release-" + release +
								", Platform-" + platform +
								", Comments-" + comments,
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
		
		ArrayList<String> attr = new ArrayList<String>();
		// Only the name is requested back, because only the name is returned.
		attr.add("name");
		
		Object obj = null;
		try
		{
			Object cmRootImpl = getCmRootImpl();
			Object factory = cu.callMethodByReflection(cmRootImpl, loader, "projectUtils", noParams);
			
			if (factory == null)
			{
				ConnectionPlugin.traceMessage("createProject(): " +
						"Cannot perform the operation. Null ProjectUtils object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ProjectUtils object");
			}
			
			Object theCmd = cu.callMethodByReflection(factory, loader, "getProjectCreateCmd", getClientSessionContext());
			
			if (theCmd == null)
			{
				ConnectionPlugin.traceMessage("createProject(): " +
						"Cannot perform the operation. Null Project.CreateCmd object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project.CreateCmd object");
			}
			
			// The current task becomes the task of the new project.
			Object currentTask = getCurrentTask();
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] { String.class },
					new Object[] { projectName } );
			cu.callMethodByReflection(theCmd, loader, "setVersion", new Class[] { String.class },
					new Object[] { projectVersion } );
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] { String.class },
					new Object[] { release } );
			cu.callMethodByReflection(theCmd, loader, "setComment", new Class[] { String.class },
					new Object[] { comments } );
			cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass },
					new Object[] { currentTask } );
			cu.callMethodByReflection(theCmd, loader, "setPurpose", new Class[] { String.class },
					new Object[] { purpose } );
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] { Collection.class },
					new Object[] { attr } );

			
			// platform must not be null, because compareTo is called on it directly. "Any" skips
			// setPlatform entirely.
			if(platform.compareTo("Any") != 0)
			{
				cu.callMethodByReflection(theCmd, loader, "setPlatform", platform);
			}
			
			obj = (Object)cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			
			if(obj == null)
			{
				//throw an exception
				ConnectionPlugin.traceMessage("createProject(): " +
						"Cannot perform the operation. Null ControlledObjectWithAttributes" +
						"object.",
						this.getClass().getName());
				throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("createProject(): Error-" + e.toString(), this.getClass().getName());
			throw e;
		}
		
		Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
		
		Integer attrSize = (Integer)attrs.size();
		
		// An empty map is treated as a failed creation and throws CmsException.
		if( attrs != null && attrSize.intValue() > 0 )
		{
			Object nameAttr = attrs.get("name");
			
			if (nameAttr != null)
			{
				String nameValue = (String)cu.callMethodByReflection(nameAttr, loader, "getValue", noParams);
					
				ConnectionPlugin.traceMessage("createProject(): Returns-" + nameValue, this.getClass().getName());
				return nameValue;
			}
			else
			{
				// A project that was created but has no name attribute gives an empty string
				// rather than an error.
				return "";
			}
		}
		else
		{
			ConnectionPlugin.traceMessage("createProject(): Failed to create project " + projectName,
										this.getClass().getName());
			throw new CmsException("Failed to create project " + projectName);
		}
	}

}
