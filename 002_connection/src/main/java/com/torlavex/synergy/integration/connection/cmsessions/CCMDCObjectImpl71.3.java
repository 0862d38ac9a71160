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
 * Implements CCMDCObject by reflection against classes loaded through loader. The Class fields
 * serve as proxy interfaces and as parameter types in method lookups, so they must come from that
 * same loader.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {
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

	private Class<?> clientSessionContextClass;

	public CMSResource checkoutProject(String inConnectionName,
			String projFourPartName, String purpose, String release,
			String comment, String newVersion, boolean coSubprojects,
			String newWorkArea, IProgressMonitor monitor) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"checkoutProject(): Project FP Name-" + projFourPartName
						+ ", Purpose-" + purpose + ", Release-" + release
						+ ", Comment-" + comment + ", New Version-"
						+ newVersion + ", Subprojects-" + coSubprojects,
				this.getClass().getName());
		// Checked before login, so a null name fails without opening a session.
		if (projFourPartName == null) {
			ConnectionPlugin.traceMessage(
					"checkoutProject(): Null project four part name. Cannot perform operation.",
					this.getClass().getName());
			throw new CmsException(
					"Null project four part name. Cannot perform operation");
		}
		// Logs in on first use, when no controller exists yet. CmsException and
		// BlankPasswordException from login reach the caller unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		String name = "";
		String version = "";
		String type = "";
		String instance = "";

		name = this.getName(projFourPartName);
		version = this.getVersion(projFourPartName);
		type = this.getCVType(projFourPartName);
		instance = this.getInstance(projFourPartName);

		// These names must match the keys read from the cached attribute map below. An attribute
		// read there but not listed here comes back null, and its field on the result stays unset.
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

		// Listeners that receive the command's messages and progress
		CMSMessageListener listener = new CMSMessageListener();

		// The proxy is built in loader and implements messageListenerClass, so the reflective
		// addMessageListener call accepts it. Calls on the proxy are forwarded to listener, which
		// serves as its invocation handler.
		Object listenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] { this.messageListenerClass }, listener);

		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(this.loader,
				new Class[] { this.progressListenerClass }, plistener);

		try {
			// Instantiate or get instance of CmRoot implementation
			Object cmRootImpl = this.getCmRootImpl();
			// Instantiate or get instance of ControlledObjectUtils object
			Object fac = this.cu.callMethodByReflection(cmRootImpl,
					this.loader, "controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get ControlledObjectUtils object from CmRoot.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get ControlledObjectUtils object from CmRoot.");
			}

			// The parameter types are listed explicitly, so the method lookup does not depend on
			// the runtime types of the arguments. Some arguments may be null, such as the final
			// Collection here.
			Object objWithAttrs = this.cu.callMethodByReflection(fac,
					this.loader,
					"identify",
					new Class[] { this.clientSessionContextClass, String.class,
							String.class, String.class, String.class,
							Collection.class }, new Object[] {
							this.getClientSessionContext(), name, type,
							version, instance, null });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from ControlledObjectUtils object.");
			}

			Object srcProj = objWithAttrs;

			if (srcProj == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get Project object from ControlledObjectWithAttributes object.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get Project object from ControlledObjectWithAttributes object.");
			}

			Object theCmd = this.cu.callMethodByReflection(srcProj,
					this.loader, "getProjectCopyCmd",
					new Class[] { this.clientSessionContextClass },
					new Object[] { this.getClientSessionContext() });
			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.",
								this.getClass().getName());
				throw new CmsException(
						"checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.");
			}

			this.cu.callMethodByReflection(theCmd, this.loader, "setComment",
					new Class[] { String.class }, new Object[] { comment });
			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose",
					new Class[] { String.class }, new Object[] { purpose });
			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease",
					new Class[] { String.class }, new Object[] { release });
			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion",
					new Class[] { String.class },
					new Object[] { newVersion });

			// Only a path longer than one character is applied. A null, empty or one-character
			// value leaves the work area as the command sets it.
			if (newWorkArea != null && newWorkArea.length() > 1) {
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setWorkAreaPath", new Class[] { String.class },
						new Object[] { newWorkArea });
			}

			this.cu.callMethodByReflection(theCmd, this.loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { resultAttrs });

			// The scope constant is read from a static field by name, so the argument given to
			// f.get is not used. If the field name is absent, NoSuchFieldException is raised and
			// rethrown as CmsException.
			if (coSubprojects == true) {
				Field f = this.projectCheckoutScopeClass
						.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS");
				this.cu.callMethodByReflection(theCmd, this.loader, "setScope",
						new Class[] { this.projectCheckoutScopeClass },
						new Object[] { f.get(this.projectCheckoutScopeClass) });
			} else {
				Field f = this.projectCheckoutScopeClass
						.getDeclaredField("PROJECT_ONLY");
				this.cu.callMethodByReflection(theCmd, this.loader, "setScope",
						new Class[] { this.projectCheckoutScopeClass },
						new Object[] { f.get(this.projectCheckoutScopeClass) });
			}

			// Both listeners are attached before execute, so messages and progress from the run
			// reach them. The progress listener reports to monitor.
			this.cu.callMethodByReflection(theCmd, this.loader,
					"addMessageListener",
					new Class[] { this.messageListenerClass },
					new Object[] { listenerProxy });
			this.cu.callMethodByReflection(theCmd, this.loader,
					"addProgressListener",
					new Class[] { this.progressListenerClass },
					new Object[] { plistenerProxy });
			// A null result is handled after the try block and raised as CmsException.
			result = this.cu.callMethodByReflection(theCmd, this.loader,
					"execute", noParams);

		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"checkoutProject(): " + cmse.toString(), this.getClass()
							.getName());
			throw cmse;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(),
					this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(),
					this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e.toString(),
					this.getClass().getName());
			throw new CmsException(e.getMessage(), e);
		}

		if (result == null) {
			ConnectionPlugin
					.traceMessage(
							"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.",
							this.getClass().getName());
			throw new CmsException(
					"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.");
		}

		// Calls after the try block are outside its handlers, so a failure here is not traced with
		// the method prefix.
		Map results = (Map) this.cu.callMethodByReflection(result, this.loader,
				"getCachedAttributes", noParams);

		// Return the new project

		CMSResource parentProject = new CMSResource();
		// Get the common attributes
		if (results == null) {
			ConnectionPlugin
					.traceMessage(
							"checkoutProject():Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.",
							this.getClass().getName());
			throw new CmsException(
					"checkoutProject():Internal error. Cannot get Attribute objects from ControlledObjectWithAttributes object.");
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

		// Each attribute is optional. An absent key leaves the matching CMSResource field at its
		// default.
		if (nameAttr != null) {
			parentProject.name = this.cu.callMethodByReflection(nameAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (versionAttr != null) {
			parentProject.version = this.cu.callMethodByReflection(versionAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (statusAttr != null) {
			parentProject.status = this.cu.callMethodByReflection(statusAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (instanceAttr != null) {
			parentProject.instance = this.cu.callMethodByReflection(
					instanceAttr, this.loader, "getValue", noParams).toString();
		}

		if (typeAttr != null) {
			parentProject.type = this.cu.callMethodByReflection(typeAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (ownerAttr != null) {
			parentProject.owner = this.cu.callMethodByReflection(ownerAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (create_timeAttr != null) {
			Date createtime = (Date) this.cu.callMethodByReflection(
					create_timeAttr, this.loader, "getValue", noParams);
			// format date
			SimpleDateFormat fmt1 = new SimpleDateFormat();
			if (createtime != null) {
				parentProject.dateCreated = fmt1.format(createtime);
			}
		}

		if (modify_timeAttr != null) {
			Date modifytime = (Date) this.cu.callMethodByReflection(
					modify_timeAttr, this.loader, "getValue", noParams);
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (modifytime != null) {
				parentProject.dateModified = fmt2.format(modifytime);
			}
		}

		if (taskAttr != null) {
			parentProject.task = this.cu.callMethodByReflection(taskAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (releaseAttr != null) {
			parentProject.release = this.cu.callMethodByReflection(releaseAttr,
					this.loader, "getValue", noParams).toString();
		}

		if (purposeAttr != null) {
			parentProject.projectPurpose = this.cu.callMethodByReflection(
					purposeAttr, this.loader, "getValue", noParams).toString();
		}

		// The connection name is copied onto the result as given. It is not sent with the command.
		parentProject.connectionName = inConnectionName;

		return parentProject;
	}

	/**
	 * Both four-part names must resolve to objects before compare is called on the controller. If
	 * either is null, CmsException is thrown and compare is not reached.
	 */
	public void compareDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-"
				+ fpName1 + ", Four Part Name2-" + fpName2, this.getClass()
				.getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		Object vObj1 = null;
		Object vObj2 = null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			if (vObj1 == null || vObj2 == null) {
				ConnectionPlugin
						.traceMessage(
								"compareDirectories():Internal error. Null VersionedObject.",
								this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			this.cu.callMethodByReflection(this.controller, this.loader,
					"compare", new Class[] { this.versionedObjectClass,
							this.versionedObjectClass },
					new Object[] { vObj1, vObj2 });
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"compareDirectories(): " + cmse.toString(), this.getClass()
							.getName());
			throw cmse;
		}

		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", this
				.getClass().getName());
		return;
	}

	/**
	 * Like compareDirectories, except the merge is made under the current task.
	 */
	public void mergeDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("mergeDirectories(): Four Part Name1-"
				+ fpName1 + ", Four Part Name2-" + fpName2, this.getClass()
				.getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		Object vObj1 = null;
		Object vObj2 = null;
		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);
			if (vObj1 == null || vObj2 == null) {
				ConnectionPlugin
						.traceMessage(
								"mergeDirectories():Internal error. Null VersionedObject.",
								this.getClass().getName());
				throw new CmsException("Internal error. Null VersionedObject.");
			}

			// Fetched after both objects resolve, so a failed lookup never queries the task.
			Object currentTask = this.getCurrentTask();

			this.cu.callMethodByReflection(this.controller, this.loader,
					"merge", new Class[] { this.versionedObjectClass,
							this.versionedObjectClass, this.taskClass },
					new Object[] { vObj1, vObj2, currentTask });
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"mergeDirectories(): " + cmse.toString(), this.getClass()
							.getName());
			throw cmse;
		}

		ConnectionPlugin.traceMessage("mergeDirectories(): Returns-", this
				.getClass().getName());
	}

	public void compareWithPred(String waPath) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-" + waPath,
				this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		try {
			// This call passes the work area path without explicit parameter types.
			this.cu.callMethodByReflection(this.controller, this.loader,
					"compareWithPredecessor", waPath);
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage("compareWithPred(): "
					+ cmse.toString(), this.getClass().getName());
			throw cmse;
		}

		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", this
				.getClass().getName());
	}

	/**
	 * Creates a project under the current task. Only the name attribute is requested back, and
	 * that value is returned.
	 */
	public String createProject(String projectName, String projectVersion,
			String purpose, String release, String platform, String comments)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("createProject(): Project Name-"
				+ projectName + ", Version-" + projectVersion + ", Purpose-"
				+ purpose + ", Release-" + release + ", Platform-" + platform
				+ ", Comments-" + comments, this.getClass().getName());

		if (controller == null) {
			try {
				login();
			} catch (CmsException cmse) {
				throw cmse;
			} catch (BlankPasswordException bpe) {
				throw bpe;
			}
		}

		// List of attributes to be returned
		ArrayList<String> attr = new ArrayList<String>();
		// Only name is requested, since it is the sole attribute this method returns.
		attr.add("name");

		// Invoke create project method
		Object obj = null;

		try {
			// Instantiate or get instance of CmRoot implementation
			Object cmRootImpl = this.getCmRootImpl();
			// Instantiate or get instance of ProjectUtils object
			Object factory = this.cu.callMethodByReflection(cmRootImpl,
					this.loader, "projectUtils", noParams);
			if (factory == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null ProjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ProjectUtils object");
			}

			Object theCmd = this.cu.callMethodByReflection(factory,
					this.loader, "getProjectCreateCmd",
					new Class[] { this.clientSessionContextClass },
					new Object[] { this.getClientSessionContext() });
			if (theCmd == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null Project.CreateCmd object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null Project.CreateCmd object");
			}

			// Read before the setters so that setTask receives it in the same command.
			Object currentTask = this.getCurrentTask();

			this.cu.callMethodByReflection(theCmd, this.loader, "setName",
					new Class[] { String.class },
					new Object[] { projectName });
			this.cu.callMethodByReflection(theCmd, this.loader, "setVersion",
					new Class[] { String.class },
					new Object[] { projectVersion });
			this.cu.callMethodByReflection(theCmd, this.loader, "setRelease",
					new Class[] { String.class }, new Object[] { release });
			this.cu.callMethodByReflection(theCmd, this.loader, "setComment",
					new Class[] { String.class }, new Object[] { comments });
			this.cu.callMethodByReflection(theCmd, this.loader, "setTask",
					new Class[] { this.taskClass },
					new Object[] { currentTask });
			this.cu.callMethodByReflection(theCmd, this.loader, "setPurpose",
					new Class[] { String.class }, new Object[] { purpose });

			this.cu.callMethodByReflection(theCmd, this.loader,
					"setReturnAttributes", new Class[] { Collection.class },
					new Object[] { attr });

			// The comparison is exact and case-sensitive. Only the literal "Any" skips
			// setPlatform, and any other spelling is passed on as a platform.
			if (platform.compareTo("Any") != 0) {
				this.cu.callMethodByReflection(theCmd, this.loader,
						"setPlatform", platform);
			}

			// Invoke execute method
			obj = this.cu.callMethodByReflection(theCmd, this.loader,
					"execute", noParams);
			if (obj == null) {
				ConnectionPlugin
						.traceMessage(
								"createProject(): Cannot perform the operation. Null ControlledObjectWithAttributesobject.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot perform the operation. Null ControlledObjectWithAttributes object");
			}
		} catch (CmsException cmse) {
			ConnectionPlugin.traceMessage(
					"createProject(): Error-" + cmse.toString(), this
							.getClass().getName());
			throw cmse;
		}

		Map attrs = (Map) this.cu.callMethodByReflection(obj, this.loader,
				"getCachedAttributes", noParams);
		// A null map counts as size 0, so both null and empty take the failure branch below.
		Integer attrSize = (attrs != null) ? attrs.size() : 0;
		// Returns the created name when present, and "" when the map has entries but no name. No
		// attributes at all is treated as a failed create.
		if (attrs != null && attrSize.intValue() > 0) {
			Object nameAttr = attrs.get("name");
			if (nameAttr != null) {
				String nameValue = (String) this.cu.callMethodByReflection(
						nameAttr, this.loader, "getValue", noParams);

				ConnectionPlugin.traceMessage("createProject(): Returns-"
						+ nameValue, this.getClass().getName());
				return nameValue;
			} else {
				return "";
			}
		} else {
			ConnectionPlugin.traceMessage(
					"createProject(): Failed to create project "
							+ projectName, this.getClass().getName());
			throw new CmsException("Failed to create project " + projectName);
		}
	}
}
