/*
 * Runs configuration-management operations (checking out objects and projects, clearing the
 * current task, comparing, and creating or deleting objects and projects) on a client API whose
 * classes are reached only through loader and called by reflection. Each operation first runs
 * initializeControllerBPE or initializeController. It then finds its target from a work-area path,
 * a four-part name or a project-relative path, asks that object for a command, sets the command's
 * properties and calls execute on it. Results go through attributeMapFromControlledObject and are
 * returned either as a CMSResource or as a map. The Class fields are not assigned in this class,
 * yet they name the parameter types of the reflective calls, so they must already hold the loaded
 * types before any operation runs. Every CmsException that is caught is traced and rethrown, and
 * checkoutProject wraps field-lookup exceptions in a CmsException.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressListener;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

abstract class CCMDCObjectLatest implements CCMDCObject {
	/**
	 * Empty attribute list, passed wherever an object is looked up only for its identity and none
	 * of its attributes need to be fetched.
	 */
	protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();

	/**
	 * Attributes requested from both checkout commands; checkoutObject later reads name, version
	 * and release from the CMSResource built from them. Arrays.asList gives a fixed-size list, so
	 * callers cannot add to it.
	 */
	protected static final Collection<String> COMMON_ATTR_NAMES = Arrays.asList(new String[] { "path", "name", "version", "subsystem", "status", "cvtype", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"owner", "task", "release", "purpose", "create_time", "modify_time" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Receiver of setCurrentTask, compare, compareWithPredecessor and createProject; every method
	 * that uses it calls one of the initialize methods first.
	 */
	protected Object controller;
	protected final ClassLoader loader;
	protected final ConnectionUtils cu;
	/**
	 * Shared empty argument array for the no-argument reflective calls; it is never written, so
	 * reusing it is harmless.
	 */
	protected final Object[] noParams = {};
	/**
	 * Types from the loaded API, used to name parameter types so each reflective lookup matches
	 * the right overload even when an argument is null.
	 */
	protected Class<?> projectClass, taskClass, messageListenerClass, progressListenerClass, projectCheckoutScopeClass, directoryClass, versionedObjectClass, clientSessionContextClass, typeAndIgnoreEvaluatorClass;

	/**
	 * Checks out a single work-area file under the current task and returns its new attributes
	 * with an empty connection name.
	 */
	@Override
	public CMSResource checkoutObject(final String waPath, final String comment) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("checkoutObject(): Path-" + waPath + ", Comment-" + comment, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		initializeControllerBPE();
		String tempComment = comment;
		// Strips the comment down to the text between its first and last double quote when there
		// are at least two quotes. For example, say "hello" twice has quotes at 4 and 10, so
		// substring(5, 10) gives hello. A comment with one quote or none is kept as it is.
		if ((comment != null) && (comment.indexOf('\"') != -1) && (comment.indexOf('\"') != comment.lastIndexOf('\"')))
			tempComment = comment.substring(comment.indexOf('\"') + 1, comment.lastIndexOf('\"')); // keep only the text between the outer quotes

		Object checkedOutObject;
		try {
			// The location object holds both the controlled object and the project that owns it,
			// and the checkout command needs both of them.
			Object versionedObjectWithContext = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath", //$NON-NLS-1$
					new Class[] { clientSessionContextClass, String.class, Collection.class }, new Object[] { getClientSessionContext(), waPath, NO_ATTRIBUTES });

			if (versionedObjectWithContext == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
			}

			Object versionedObject = cu.callMethodByReflection(versionedObjectWithContext, loader, "getControlledObject", noParams); //$NON-NLS-1$
			if (versionedObject == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null VersionedObject object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null VersionedObject object."); //$NON-NLS-1$
			}

			Object theProject = cu.callMethodByReflection(versionedObjectWithContext, loader, "getProject", noParams); //$NON-NLS-1$
			if (theProject == null) {
				ConnectionPlugin.traceMessage("checkoutObject(): Cannot perform the operation. Null Project object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null Project object."); //$NON-NLS-1$
			}

			// The command is taken from the versioned object but is bound to the session and to
			// the project it was found in.
			Object checkOutCommand = cu.callMethodByReflection(versionedObject, loader, "getVersionedObjectCheckOutCmd", //$NON-NLS-1$
					new Class[] { clientSessionContextClass, projectClass }, new Object[] { getClientSessionContext(), theProject });
			// When comment is null, tempComment stays null and null is passed on as the comment.
			cu.callMethodByReflection(checkOutCommand, loader, "setComment", tempComment); //$NON-NLS-1$

			cu.callMethodByReflection(checkOutCommand, loader, "setTask", new Class[] { taskClass }, new Object[] { getCurrentTask() }); //$NON-NLS-1$

			cu.callMethodByReflection(checkOutCommand, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { COMMON_ATTR_NAMES }); //$NON-NLS-1$

			// The checkout result is not null-checked here before it goes to
			// attributeMapFromControlledObject.
			checkedOutObject = cu.callMethodByReflection(checkOutCommand, loader, "execute", noParams); //$NON-NLS-1$

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("checkoutObject(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		}

		// An empty connection name is used here, whereas checkoutProject tags its result with
		// inConnectionName.
		CMSResource cmsResource = new CMSResource("", attributeMapFromControlledObject(checkedOutObject)); //$NON-NLS-1$ 

		// This summary is only traced; the caller gets the CMSResource.
		final String output = new StringBuilder("Object ").append(cmsResource.name).append(" checked out to version ").append(cmsResource.version).append(". Added release attribute ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(cmsResource.release).toString();

		ConnectionPlugin.traceMessage("checkoutObject(): Returns-" + output, getClass().getName()); //$NON-NLS-1$
		return cmsResource;
	}

	/**
	 * Copies a project identified by its four-part name into a new version and reports progress
	 * and messages to monitor. It returns the new project's attributes tagged with
	 * inConnectionName.
	 */
	@Override
	public CMSResource checkoutProject(final String inConnectionName, final String projFourPartName, final String purpose, final String release, String comment, final String newVersion,
			final boolean coSubprojects, final String newWorkArea, final IProgressMonitor monitor) throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage(
				"checkoutProject(): Project FP Name-" + projFourPartName + ", Purpose-" + purpose + ", Release-" + release + ", Comment-" + comment + ", New Version-" + newVersion + ", Subprojects-" + coSubprojects, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				getClass().getName());

		// Rejected before initializeControllerBPE, so a null name never touches the controller.
		if (projFourPartName == null) {

			ConnectionPlugin.traceMessage("checkoutProject(): Null project four part name. Cannot perform operation", getClass().getName()); //$NON-NLS-1$
			throw new CmsException("Null project four part name. Cannot perform operation"); //$NON-NLS-1$
		}

		initializeControllerBPE();

		Object messageListener = createMessageListener(monitor);

		// The loaded progress-listener type is unknown at compile time, so a dynamic proxy of it
		// is built in loader with CMSProgressListener handling each call, which lets monitor
		// receive progress events.
		CMSProgressListener plistener = new CMSProgressListener(monitor);
		Object plistenerProxy = Proxy.newProxyInstance(loader, new Class[] { progressListenerClass }, plistener);

		Object newProject;

		try {
			//Project object for source project.
			Object srcProj = identify(projFourPartName, NO_ATTRIBUTES);

			// identify can yield null; this turns that case into a CmsException before any command
			// is built.
			if (srcProj == null) {
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get Project object from ControlledObjectUtils object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("checkoutProject():Internal error. Cannot get Project object from ControlledObjectUtils object."); //$NON-NLS-1$
			}

			//Call the method Project.getProjectCopyCmd(clientSessionContext) from source project object and store in theCmd;
			Object theCmd = cu.callMethodByReflection(srcProj, loader, "getProjectCopyCmd", new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() }); //$NON-NLS-1$
			if (theCmd == null) {
				ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("checkoutProject():Internal error. Cannot get Project.CheckOutCmd object from Project object."); //$NON-NLS-1$
			}

			//Set the  comment
			cu.callMethodByReflection(theCmd, loader, "setComment", new Class[] { String.class }, new Object[] { comment }); //$NON-NLS-1$

			//Set the  purpose
			cu.callMethodByReflection(theCmd, loader, "setPurpose", new Class[] { String.class }, new Object[] { purpose }); //$NON-NLS-1$

			//Set the  release
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] { String.class }, new Object[] { release }); //$NON-NLS-1$

			//Set the new version for the checked out parent project
			cu.callMethodByReflection(theCmd, loader, "setVersion", new Class[] { String.class }, new Object[] { newVersion }); //$NON-NLS-1$

			// A null or empty newWorkArea leaves the command's work-area path at whatever default
			// the command has.
			if ((newWorkArea != null) && (!newWorkArea.isEmpty())) {
				//Set the target work area
				cu.callMethodByReflection(theCmd, loader, "setWorkAreaPath", new Class[] { String.class }, new Object[] { newWorkArea }); //$NON-NLS-1$
			}

			//Set the following attributes:path, name, version, subsystem, status, cvtype, owner, task, release, purpose , create_time, modify_time
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { COMMON_ATTR_NAMES }); //$NON-NLS-1$

			// The scope constant is read reflectively because its enum or class exists only in
			// loader. For a static field Field.get ignores its argument, so passing the Class
			// object works. A missing constant raises NoSuchFieldException, which is caught below.
			if (coSubprojects) {
				Field f = projectCheckoutScopeClass.getDeclaredField("PROJECT_AND_ALL_SUBPROJECTS"); //$NON-NLS-1$
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[] { projectCheckoutScopeClass }, new Object[] { f.get(projectCheckoutScopeClass) }); //$NON-NLS-1$
			} else {
				Field f = projectCheckoutScopeClass.getDeclaredField("PROJECT_ONLY"); //$NON-NLS-1$
				cu.callMethodByReflection(theCmd, loader, "setScope", new Class[] { projectCheckoutScopeClass }, new Object[] { f.get(projectCheckoutScopeClass) }); //$NON-NLS-1$
			}

			//Add the message listener for the checkout cmd
			cu.callMethodByReflection(theCmd, loader, "addMessageListener", new Class[] { messageListenerClass }, new Object[] { messageListener }); //$NON-NLS-1$

			//Add the ProgressListener plistener for the checkout cmd
			cu.callMethodByReflection(theCmd, loader, "addProgressListener", new Class[] { progressListenerClass }, new Object[] { plistenerProxy }); //$NON-NLS-1$

			//Call the execute() method to check out the project
			newProject = cu.callMethodByReflection(theCmd, loader, "execute", noParams); //$NON-NLS-1$

		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e, getClass().getName()); //$NON-NLS-1$
			throw new CmsException(e.getMessage(), e);
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e, getClass().getName()); //$NON-NLS-1$
			throw new CmsException(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("checkoutProject(): " + e, getClass().getName()); //$NON-NLS-1$
			throw new CmsException(e.getMessage(), e);
		}

		// Checked outside the try, so this exception is thrown directly and not traced twice by
		// the CmsException handler.
		if (newProject == null) {
			ConnectionPlugin.traceMessage("checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object.", getClass().getName()); //$NON-NLS-1$
			throw new CmsException(
					"checkoutProject():Internal error. Cannot get ControlledObjectWithAttributes object from Project.CheckOutCmd object."); //$NON-NLS-1$
		}

		CMSResource parentProject = new CMSResource(inConnectionName, attributeMapFromControlledObject(newProject));
		return parentProject;
	}

	/**
	 * Sets the controller's current task to null after initializeControllerBPE.
	 */
	@Override
	public void clearDefaultTask() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("clearDefaultTask(): ", getClass().getName()); //$NON-NLS-1$
		initializeControllerBPE();

		try {
			// new Object[1] holds a single null element, so the task is cleared; taskClass is
			// needed because a null argument carries no type for matching the method.
			cu.callMethodByReflection(controller, loader, "setCurrentTask", new Class[] { taskClass }, new Object[1]); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("clearDefaultTask(): " + e.getMessage(), getClass().getName()); //$NON-NLS-1$
			throw e;
		}
		ConnectionPlugin.traceMessage("clearDefaultTask(): Returns-", getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * Resolves both four-part names and asks the controller to compare the two objects; nothing is
	 * returned.
	 */
	@Override
	public void compareDirectories(final String fpName1, final String fpName2) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("compareDirectories(): Four Part Name1-" + fpName1 + ", Four Part Name2-" + fpName2, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		initializeControllerBPE();

		Object vObj1 = null;
		Object vObj2 = null;

		try {
			vObj1 = getControlledObjectFromFourPartName(fpName1);
			vObj2 = getControlledObjectFromFourPartName(fpName2);

			// Both names are resolved before this check, so a failure on either one gives the same
			// generic message.
			if ((vObj1 == null) || (vObj2 == null)) {
				ConnectionPlugin.traceMessage("compareDirectories():Internal error. Null VersionedObject.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Internal error. Null VersionedObject."); //$NON-NLS-1$
			}

			cu.callMethodByReflection(controller, loader, "compare", new Class[] { versionedObjectClass, versionedObjectClass }, new Object[] { vObj1, vObj2 }); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("compareDirectories(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		}
		ConnectionPlugin.traceMessage("compareDirectories(): Returns-", getClass().getName()); //$NON-NLS-1$

	}

	/**
	 * Passes the work-area path straight to the controller's compareWithPredecessor.
	 */
	@Override
	public void compareWithPred(final String waPath) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("compareWithPred(): WA Path-" + waPath, getClass().getName()); //$NON-NLS-1$
		initializeControllerBPE();
		try {
			cu.callMethodByReflection(controller, loader, "compareWithPredecessor", waPath); //$NON-NLS-1$
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("compareWithPred(): " + e, getClass().getName()); //$NON-NLS-1$
			throw e;
		}
		ConnectionPlugin.traceMessage("compareWithPred(): Returns-", getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * Looks up a static factory by class name in loader and builds a fresh evaluator for the
	 * current session each time one of the create paths calls it.
	 */
	protected Object getTypeAndIgnoreEvaluator() throws CmsException {
		return cu.callStaticMethodByReflection("com.torlavex.cm.migrate.TypeAndIgnoreEvaluatorFactory", loader, "getTypeAndIgnoreEvaluator", new Class[] { clientSessionContextClass }, //$NON-NLS-1$ //$NON-NLS-2$
				new Object[] { getClientSessionContext() });
	}

	/**
	 * Creates a project or a versioned object from a path. Unlike the BPE variant used elsewhere,
	 * it calls initializeController and declares only CmsException. The outcome is only traced.
	 */
	@Override
	public void createObject(final String pathOrName, final String type) throws CmsException {

		ConnectionPlugin.traceMessage("createObject(): Name-" + pathOrName + ", Type-" + type, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$

		initializeController();

		String result = "No oject created"; //$NON-NLS-1$

		// The type string "project" selects project creation; any other type, null included, is
		// treated as an object type and takes the path branch.
		if ("project".equals(type)) { //$NON-NLS-1$
			try {
				cu.callMethodByReflection(controller, loader, "createProject", null, new Object[] { null, null }); //$NON-NLS-1$
				result = "Project created - " + pathOrName; //$NON-NLS-1$
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create project " + pathOrName + "\n" + e, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}
		} else {
			// Splits on the platform separator: with "/" as separator, src/util/Main.java gives
			// name Main.java and dirPath src/util. A path with no separator makes substring(0, -1)
			// throw StringIndexOutOfBoundsException.
			String name = pathOrName.substring(pathOrName.lastIndexOf(File.separator) + 1);
			String dirPath = pathOrName.substring(0, pathOrName.lastIndexOf(File.separator));

			Object loc;
			try {
				// Only the name attribute is requested, because the location is needed just for
				// its directory and project.
				loc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath", //$NON-NLS-1$
						new Class[] { clientSessionContextClass, String.class, Collection.class }, new Object[] { getClientSessionContext(), dirPath, Collections.singleton("name") }); //$NON-NLS-1$
				if (loc == null) {
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName()); //$NON-NLS-1$
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object"); //$NON-NLS-1$
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + "\n" + e, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}

			Object theDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); //$NON-NLS-1$
			if (theDir == null) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + ", Cannot get directory object.", getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				throw new CmsException("Failed to create object " + pathOrName + ", Cannot get directory object."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			Object theProj = cu.callMethodByReflection(loc, loader, "getProject", noParams); //$NON-NLS-1$
			if (theProj == null) {
				ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null Project object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null Project object"); //$NON-NLS-1$
			}

			Object theCmd;
			try {
				// The create command binds the new object to the project and parent directory
				// found above and uses the session's type evaluator.
				theCmd = cu.callMethodByReflection(theProj, loader, "getVersionedObjectCreateCmd", //$NON-NLS-1$
						new Class[] { clientSessionContextClass, directoryClass, typeAndIgnoreEvaluatorClass }, new Object[] { getClientSessionContext(), theDir, getTypeAndIgnoreEvaluator() });
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + "\n" + e, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
				throw e;
			}
			if (theCmd == null) {
				ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null   VersionedObject.CreateCmd object.", getClass().getName()); //$NON-NLS-1$
				throw new CmsException("Cannot perform the operation. Null  VersionedObject.CreateCmd object"); //$NON-NLS-1$
			}
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] { String.class }, new Object[] { name }); //$NON-NLS-1$ 
			cu.callMethodByReflection(theCmd, loader, "setType", new Class[] { String.class }, new Object[] { type }); //$NON-NLS-1$

			try {
				Object currentTask = getCurrentTask();
				cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { currentTask }); //$NON-NLS-1$
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + "\n" + e, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}
			// Only the name comes back, and it is used only for the trace message.
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { Collections.singleton("name") }); //$NON-NLS-1$ //$NON-NLS-2$
			Object coattr;
			try {
				coattr = cu.callMethodByReflection(theCmd, loader, "execute", noParams); //$NON-NLS-1$
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + "\n" + e, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}

			// A null result leaves the default text, so the trace still ends with a message.
			if (coattr != null)
				result = coattr.toString();
		}

		ConnectionPlugin.traceMessage("createObject(): Created object " + pathOrName + ". Returns-" + result, getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Creates an object at a path relative to a named project, for example lib\core\A.java.
	 * Backslashes become "/" so Path splits them, which gives object name A.java and directory
	 * lib/core.
	 */
	@Override
	public void createObject(final String projectName, final String relativePathStr, final String type) throws CmsException {
		initializeController();

		IPath relativePath = new Path(relativePathStr.replaceAll("\\\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		String objectName = relativePath.lastSegment();
		// removeTrailingSeparator keeps the directory string free of a trailing "/"; for a
		// single-segment path the directory path is empty.
		IPath directoryPath = relativePath.removeLastSegments(1).removeTrailingSeparator();

		Object theProject = identify(projectName, NO_ATTRIBUTES);
		Object directory = getObjectFromRelativePath(theProject, directoryPath.toString(), NO_ATTRIBUTES);

		Object createCommand = cu.callMethodByReflection(theProject, loader, "getVersionedObjectCreateCmd", //$NON-NLS-1$
				new Class[] { clientSessionContextClass, directoryClass, typeAndIgnoreEvaluatorClass }, new Object[] { getClientSessionContext(), directory, getTypeAndIgnoreEvaluator() });
		cu.callMethodByReflection(createCommand, loader, "setName", objectName); //$NON-NLS-1$

		// With a null type the command's own type choice is left in place.
		if (type != null)
			cu.callMethodByReflection(createCommand, loader, "setType", type); //$NON-NLS-1$

		Object currentTask = getCurrentTask();
		cu.callMethodByReflection(createCommand, loader, "setTask", new Class[] { taskClass }, new Object[] { currentTask }); //$NON-NLS-1$

		// No return attributes are set and the result is discarded. There is no try/catch, so a
		// CmsException propagates without a trace message.
		cu.callMethodByReflection(createCommand, loader, "execute"); //$NON-NLS-1$
	}

	/**
	 * Resolves the object by name and deletes it with force set.
	 */
	@Override
	public void deleteObject(final String objectName) throws CmsException {
		initializeController();

		Object objectToDelete = identify(objectName, NO_ATTRIBUTES);
		Object deleteCommand = cu.callMethodByReflection(objectToDelete, loader, "getControlledObjectDeleteCmd", new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() }); //$NON-NLS-1$
		// The parameter is the primitive boolean, so boolean.class must be named; Boolean.TRUE is
		// unboxed by reflection.
		cu.callMethodByReflection(deleteCommand, loader, "setForce", new Class[] { boolean.class }, new Object[] { Boolean.TRUE }); //$NON-NLS-1$
		cu.callMethodByReflection(deleteCommand, loader, "execute"); //$NON-NLS-1$

	}

	/**
	 * Builds and runs a project-create command under the current task and returns the attributes
	 * the caller named.
	 */
	@Override
	public Map<String, String> createProject(final String projectName, final String projectVersion, final String purpose, final String release, final String platform, final String comments,
			Collection<String> attributeNames) throws CmsException {
		initializeController();

		Object newProject;

		try {
			Object createCommand = cu.callMethodByReflection(getProjectUtils(), loader, "getProjectCreateCmd", new Class[] { clientSessionContextClass }, //$NON-NLS-1$
					new Object[] { getClientSessionContext() });

			cu.callMethodByReflection(createCommand, loader, "setName", new Class[] { String.class }, new Object[] { projectName }); //$NON-NLS-1$
			cu.callMethodByReflection(createCommand, loader, "setVersion", new Class[] { String.class }, new Object[] { projectVersion }); //$NON-NLS-1$
			cu.callMethodByReflection(createCommand, loader, "setRelease", new Class[] { String.class }, new Object[] { release }); //$NON-NLS-1$
			cu.callMethodByReflection(createCommand, loader, "setComment", new Class[] { String.class }, new Object[] { comments }); //$NON-NLS-1$
			cu.callMethodByReflection(createCommand, loader, "setPurpose", new Class[] { String.class }, new Object[] { purpose }); //$NON-NLS-1$

			// The caller's attributeNames decide which attributes come back, so they also decide
			// which keys the returned map can hold.
			cu.callMethodByReflection(createCommand, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { attributeNames }); //$NON-NLS-1$
			cu.callMethodByReflection(createCommand, loader, "setTask", new Class[] { taskClass }, new Object[] { getCurrentTask() }); //$NON-NLS-1$

			// Null, empty and Any all leave the platform unset; for example, Any skips setPlatform
			// and solaris calls it.
			if ((platform != null) && (!platform.isEmpty()) && (!platform.equals("Any"))) { //$NON-NLS-1$
				cu.callMethodByReflection(createCommand, loader, "setPlatform", platform); //$NON-NLS-1$
			}

			newProject = cu.callMethodByReflection(createCommand, loader, "execute", noParams); //$NON-NLS-1$
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("createProject(): Error-" + ex, getClass().getName()); //$NON-NLS-1$
			throw ex;
		}

		// Runs outside the try, so a failure while building the map is not traced by this method.
		return attributeMapFromControlledObject(newProject);
	}

}
