package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Every CM call goes through reflection on objects and Class fields resolved through loader. A
 * parameter type given as a Class from any other loader would not match the target method's
 * signature.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {
	/**
	 * Each public operation checks this before its first CM call, and a null value triggers
	 * login().
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;

	/**
	 * One shared empty argument array is used for every zero-argument reflective call.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> taskClass;
	private Class<?> messageListenerClass;
	private Class<?> versionedObjectClass;
	private Class<?> clientSessionContextClass;

	/**
	 * This method reconfigures a project
	 * 
	 * @param path
	 * @param monitor
	 *            progressMontior
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void doReconfigure(String path, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException {
		// The listeners are built before login, so they exist even when login fails. Each call
		// gets its own pair, so messages from separate operations are never mixed.
		CMSMessageListener listener = new CMSMessageListener();
		// The listener is wrapped in a dynamic proxy created in loader and implementing
		// messageListenerClass. A reflective call declared with that parameter type will only
		// accept an instance of the interface from that same loader. Proxy.newProxyInstance
		// requires CMSMessageListener to be an InvocationHandler.
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);
		ConnectionPlugin.traceMessage("doReconfigure(): Command-" + path,
				this.getClass().getName());
		// Every operation logs in lazily while controller is null. A CmsException or
		// BlankPasswordException from login propagates unchanged, and nothing below runs.
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		// Only the "name" attribute is requested for the objects found at the work area path.
		String[] attrList = { "name" };
		Object vfu = null;
		// Each step below follows the same pattern. A null result becomes a CmsException, and
		// every CmsException is traced with the method prefix and rethrown unchanged. Exceptions
		// of other types pass through untraced.
		try {
			vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null VersionedFileUtils object",
						this.getClass().getName());
				throw new CmsException("Null VersionedFileUtils object");
			}
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"doReconfigure():" + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);

		}
		Object vLoc = null;
		try {
			// The parameter types are passed explicitly so the lookup matches the declared
			// signature. Because path.getClass() is evaluated here, a null path throws
			// NullPointerException before any CM call is made.
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, path.getClass(),
							Collection.class }, new Object[] {
							this.getClientSessionContext(), path,
							Arrays.asList(attrList) });
			if (vLoc == null) {
				ConnectionPlugin
						.traceMessage(
								"doReconfigure(): Null VersionedObjectLocation object",
								this.getClass().getName());
				throw new CmsException(
						"Null VersionedObjectLocation object");
			}
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"doReconfigure(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);

		}
		// The project is not null-checked before it is used as the target of the next reflective
		// call.
		Object proj = cu.callMethodByReflection(vLoc, loader, "getProject",
				noParams);
		Object uCmd = null;
		try {
			uCmd = cu.callMethodByReflection(proj, loader,
					"getProjectUpdateMembersCmd", new Class[] {
							clientSessionContextClass }, new Object[] { this
							.getClientSessionContext() });
			if (uCmd == null) {
				ConnectionPlugin.traceMessage(
						"doReconfigure(): Null Project.UpdateMembersCmd object",
						this.getClass().getName());
				throw new CmsException(
						"Null Project.UpdateMembersCmd object");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"doReconfigure(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		// This path-based update switches recursion off. reconfigureProject instead turns
		// setIncludeSubprojects on.
		cu.callMethodByReflection(uCmd, loader, "setRecurse",
				new Class[] { boolean.class }, new Object[] { false });

		try {
			Object directoryEntry = cu.callMethodByReflection(vLoc, loader,
					"getDirectoryEntry", noParams);
			// Only this call and getTask pass null as the attribute collection. The path lookups
			// ask for "name".
			Object dir = cu.callMethodByReflection(directoryEntry, loader,
					"getOwner", new Class[] { clientSessionContextClass,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), null });
			// This call gives no Class array, unlike the other calls, so the method is looked up
			// from the argument alone.
			cu.callMethodByReflection(uCmd, loader, "setDirectory", dir);

			// Both listeners are attached before execute, so the messages and progress of this run
			// reach the listener and the supplied monitor. Attaching them after execute would miss
			// the run.
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { listenerProxy });
			cu.callMethodByReflection(uCmd, loader,
					"addProgressMessageListener",
					new Class[] { messageListenerClass },
					new Object[] { plistenerProxy });

			cu.callMethodByReflection(uCmd, loader, "execute", noParams);

		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"doReconfigure(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		// The exit trace is reached only when execute returned without a CmsException.
		ConnectionPlugin.traceMessage("doReconfigure(): Returns-",
				this.getClass().getName());
	}

	/**
	 * This method reconfigures a project. Instead of passing a workarea path,
	 * this API works given four part name of a version object
	 * 
	 * @param cvid
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void reconfigureProject(String cvid, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException {
		CMSMessageListener listener = new CMSMessageListener();
		Object listenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, listener);
		CMSProgressMessageListener plistener = new CMSProgressMessageListener(
				monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader,
				new Class[] { messageListenerClass }, plistener);
		ConnectionPlugin.traceMessage(
				"reconfigureProject(): Four Part Name-" + cvid, this.getClass()
						.getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		String[] queryAttrs = { "name" };
		// The four part name is split by helper methods of this class. All four parts must be
		// present for identify.
		String name = this.getName(cvid);
		String version = this.getVersion(cvid);
		String type = this.getCVType(cvid);
		String instance = this.getInstance(cvid);
		Object fac = null;
		try {
			fac = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t",
								this.getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectUtils object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"reconfigureProject(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		Object objWithAttrs = null;
		try {
			// identify takes the parts in the order name, type, version, instance. That is not the
			// order in which they are read above, so keep the argument list aligned with the Class
			// array.
			objWithAttrs = cu.callMethodByReflection(fac, loader, "identify",
					new Class[] { clientSessionContextClass, String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), name, type, version,
							instance, Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t",
								this.getClass().getName());
				throw new CmsException(
						"Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"reconfigureProject(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		// The identified object is used directly as the project whose update command is built.
		Object theProject = objWithAttrs;
		Object uCmd = null;
		try {
			uCmd = cu.callMethodByReflection(theProject, loader,
					"getProjectUpdateMembersCmd", new Class[] { clientSessionContextClass },
					new Object[] { this.getClientSessionContext()});
			if (uCmd == null) {
				ConnectionPlugin.traceMessage( "reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t",
								this.getClass().getName());
				throw new CmsException( "Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
			}
			// Unlike doReconfigure, this update includes subprojects and does not call
			// setDirectory.
			cu.callMethodByReflection(uCmd, loader, "setIncludeSubprojects", new Class[] { boolean.class }, new Object[] { true });
			cu.callMethodByReflection(uCmd, loader, "addMessageListener",
					new Class[] { messageListenerClass }, new Object[] { listenerProxy });
			cu.callMethodByReflection(uCmd, loader, "addProgressMessageListener", new Class[] 
			           					{ messageListenerClass }, new Object[] { plistenerProxy });
			cu.callMethodByReflection(uCmd, loader, "execute", noParams);
		}catch (CmsException ce) {
			ConnectionPlugin.traceMessage("reconfigureProject(): " + ce.getMessage(), this.getClass().getName() );
			throw (ce);
		}
		ConnectionPlugin.traceMessage("reconfigureProject(): Returns-", this.getClass().getName());
	}

	/**
	 * This method removes(unuse) the object passed from Workarea
	 * @param path
	 * @return message indicating success or otherwise
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public String unuseObjectFromFourPartName(String path)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("doUnuse(): Path-" + path, this.getClass()
				.getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		String[] attrsToGet = { "name" };
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedFileUtils object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, path.getClass(),
							Collection.class }, new Object[] {
							this.getClientSessionContext(), path,
							Arrays.asList(attrsToGet) });
			if (loc == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedObjectLocation object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}

		// The controlled object and the project both come from the same location lookup. The
		// object is removed from the project that the path resolved to.
		Object obj = cu.callMethodByReflection(loc, loader,
				"getControlledObject", noParams);
		if (obj == null) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): Cannot perform unuse. Null VersionedObject object.",
					this.getClass().getName());
			throw new CmsException(
					"Cannot perform unuse. Null VersionedObject object.");
		}
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject",
				noParams);
		try {
			// The removal is recorded against the current task. That task is read at call time,
			// not fixed when this object was created.
			cu.callMethodByReflection(myProj, loader, "removeMember",
					new Class[] { clientSessionContextClass,
							versionedObjectClass, taskClass }, new Object[] {
							this.getClientSessionContext(), obj,
							this.getCurrentTask() });
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage( "doUnuse(): "+ ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("doUnuse(): Returns-" + "Removed " + path + " from Synergy",
					this.getClass().getName());
		// The returned text is the same as the text traced above. Callers receive it only after
		// removeMember has returned without an exception.
		return "Removed " + path + " from Synergy";
	}
	
	/**
	 * This method removes(unuse) the object passed from Workarea
	 * 
	 * @param path
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void doUnuse(String path) throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("doUnuse(): Path-" + path, this.getClass()
				.getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		String[] attrsToGet = { "name" };
		Object vfu = null;
		try {
			vfu = cu.callMethodByReflection(this.getCmRootImpl(), loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedFileUtils object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		Object loc = null;
		try {
			loc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							clientSessionContextClass, path.getClass(),
							Collection.class }, new Object[] {
							this.getClientSessionContext(), path,
							Arrays.asList(attrsToGet) });
			if (loc == null) {
				ConnectionPlugin.traceMessage(
						"doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot perform unuse. Null VersionedObjectLocation object.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("doUnuse(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}

		Object obj = cu.callMethodByReflection(loc, loader,
				"getControlledObject", noParams);
		if (obj == null) {
			ConnectionPlugin.traceMessage(
					"doUnuse(): Cannot perform unuse. Null VersionedObject object.",
					this.getClass().getName());
			throw new CmsException(
					"Cannot perform unuse. Null VersionedObject object.");
		}
		Object myProj = cu.callMethodByReflection(loc, loader, "getProject",
				noParams);
		try {
			cu.callMethodByReflection(myProj, loader, "removeMember",
					new Class[] { clientSessionContextClass,
							versionedObjectClass, taskClass }, new Object[] {
							this.getClientSessionContext(), obj,
							this.getCurrentTask() });
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage( "doUnuse(): "+ ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("doUnuse(): Returns-" + "Removed " + path + " from Synergy",
					this.getClass().getName());
	}

	/**
	 * This method associate the passed task to the object having the passed
	 * cvid
	 * 
	 * @param taskNum
	 * @param fourpartname
	 * @return true on success otherwise false
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public boolean associateTaskToObject(String taskNum, String fourpartname)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("associateTaskToObject(): "
				+ "Task Number-" + taskNum + ", " + "Object Four Part Name-"
				+ fourpartname, this.getClass().getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		// The object is resolved before the task. An unknown four part name therefore returns
		// false without any task lookup.
		Object vObj = null;
		try {
			vObj = this.getControlledObjectFromFourPartName(fourpartname);
			if (vObj == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject():"+
						" Cannot perform this operation. VersionedObject object is null.",this.getClass().getName());
				// A null controlled object yields false here instead of an exception.
				// disAssociateTask throws CmsException in the same case.
				return false;
		    }
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+ ce.toString(),
					this.getClass().getName());
			throw (ce);
		}
		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
			if (tf == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. " +
						"TaskUtil object is null.",this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"associateTaskToObject(): " + ce.getMessage(), this
							.getClass().getName());
			throw (ce);
		}
		Object cobjattrs = null;
		try {
			cobjattrs = cu.callMethodByReflection(tf, loader, "getTask",
					new Class[] { clientSessionContextClass, String.class,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), taskNum, null });
			if (cobjattrs == null) {
				ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. " +
						"ControlledObjectWithAttributes object is null.",
						this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
			}
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"associateTaskToObject(): " + ce.getMessage(), this
							.getClass().getName());
			throw (ce);
		}
		Object myTask = cobjattrs;
		if (myTask == null)
			return false;
		try {
			// The association is made on the task, passing the controlled object, with the session
			// context first to match the declared signature.
			cu.callMethodByReflection(myTask, loader, "associateObject",
					new Class[] { clientSessionContextClass,
							versionedObjectClass }, new Object[] {
							this.getClientSessionContext(), vObj });
		} catch (CmsException ce) {

			ConnectionPlugin.traceMessage(
					"associateTaskToObject(): " + ce.getMessage(), this
							.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-"
				+ true, this.getClass().getName());
		return true;
	}
	
	/**
	 * This method disassociates the passed task number from the passed
	 * fourpartname
	 * 
	 * @param taskNum
	 * @param fourpartname
	 * @throws BlankPasswordException
	 * @throws CmsException
	 */
	public void disAssociateTask(String taskNum, String fourpartname)
			throws BlankPasswordException, CmsException {
		ConnectionPlugin.traceMessage("disAssociateTask(): "
				+ "Task Number-" + taskNum + ", " + "Object Four Part Name-"
				+ fourpartname, this.getClass().getName());
		if (controller == null)
			try {
				this.login();
			} catch (CmsException e) {
				throw (e);
			} catch (BlankPasswordException e) {
				throw (e);
			}
		Object vObj = null;
		try {
			// The object is resolved before the task, so an unknown object fails before taskUtils
			// is fetched.
			vObj = this.getControlledObjectFromFourPartName(fourpartname);
			if (vObj == null) {
				ConnectionPlugin.traceMessage(
						"disAssociateTask(): Cannot disassociate object "
								+ fourpartname + " from task " + taskNum
								+ ". Null VersionedObject object",
						this.getClass().getName());
				throw new CmsException(
						("Cannot disassociate object " + fourpartname
								+ " from task " + taskNum + ". Null VersionedObject object"));
			}
		} catch (BlankPasswordException bce) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+ bce.toString(),
					this.getClass().getName());
			throw (bce);
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("associateTaskToObject():"+ ce.toString(),
					this.getClass().getName());
			throw (ce);
		}
		Object tf = null;
		try {
			tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils",
					noParams);
			if (tf == null) {
				ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. " +
						"TaskUtil object is null.",this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage("disAssociateTask(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		Object cobjattrs = null;
		try {
			// The parameter type comes from taskNum.getClass(), so a null taskNum throws
			// NullPointerException here. associateTaskToObject names String.class instead, so a
			// null task number is passed through to getTask there.
			cobjattrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] {
							clientSessionContextClass, taskNum.getClass(),
							Collection.class }, new Object[] { this.getClientSessionContext(), taskNum, null });
			if (cobjattrs == null) {
				ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. " +
						"ControlledObjectWithAttributes object is null.",
						this.getClass().getName());
				throw new CmsException(" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
			}
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage(
					"disAssociateTask(): " + ce.getMessage(), this.getClass()
							.getName());
			throw (ce);
		}
		Object myTask = cobjattrs;
		if (myTask == null) {
			ConnectionPlugin.traceMessage(
					"disAssociateTask(): Cannot disassociate object "
							+ fourpartname + " from task " + taskNum
							+ ". Null Task object", this.getClass().getName());
			throw new CmsException(
					("Cannot disassociate object " + fourpartname + " from task "
					+ taskNum + ". Null Task object"));
		}
		try {
			// This mirrors associateTaskToObject but calls disassociateObject. Failure is reported
			// only by exception, since the method returns nothing.
			cu.callMethodByReflection(myTask, loader, "disassociateObject",
					new Class[] { clientSessionContextClass,
							versionedObjectClass }, new Object[] {
							getClientSessionContext(), vObj });
		} catch (CmsException ce) {
			ConnectionPlugin.traceMessage( "disAssociateTask(): " + ce.getMessage(),
					this.getClass().getName());
			throw (ce);
		}
		ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-"
				+ "disassociated object " + fourpartname + " from task "
				+ taskNum, this.getClass().getName());
	}
}
