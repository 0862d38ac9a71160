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
 * Operations that check an object in, query parallel versions before a
 * check-out, and check an object out through a work-area path. The CM API
 * is reached by reflection through the configured class loader.
 */
public class CCMDCObjectImpl65 implements
		com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject {

	/**
	 * A null controller means no login has happened yet. Each public method then calls login
	 * first.
	 */
	Object controller = null;
	Object sessionContext = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * This is the shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImpl;
	private Class<?> projectClass;
	private Class<?> taskClass;

	/**
	 * Checks in the specified object.
	 * 
	 * @param waPath
	 *            the path of the object to be checked In
	 * @param comment
	 *            the comment concerning this check In operation
	 * @exception CmsException
	 *                on any error
	 * @exception BlankPasswordException
	 *                on blank password error
	 * @return message stating that the object was checked in
	 * 
	 */
	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin
				.traceMessage("checkinObject(): " + new StringBuilder().append("Path-").append(waPath).append(", Comment-").append(comment).toString(),
						this.getClass().getName());

		// check to see if we are already logged into the database, if not, then
		// attempt to log In
		if (controller == null) {
			// Login errors propagate unchanged, and the operation does not start.
			try {
				login();
			} catch (CmsException cmssex) {
				throw cmssex;
			} catch (BlankPasswordException bpex) {
				throw bpex;
			}
		}

		// keep only the text between the first and last double quote
		if (comment != null && comment.indexOf('\"') != -1)
			comment = comment.substring(comment.indexOf('\"') + 1, comment
					.lastIndexOf('\"'));

		ArrayList<String> attrList = new ArrayList<String>();
		attrList.add("name");

		Object project;
		Object vLoc = null;
		Object vfu = null;
		Object target = null;
		Object cmRootImpl = null;
		Object directory = null;

		try {
			cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader,
					"versionedFileUtils", noParams);
			// Each lookup in this chain needs the one before it. A null at any step ends the
			// operation with a CmsException before checkIn runs.
			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null VersionedFileUtils object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// The lookup asks only for the name attribute. The path resolves to the controlled
			// object, its directory and its project.
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							waPath, attrList });
			if (vLoc == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			// This is the object that checkIn is called on.
			target = cu.callMethodByReflection(vLoc, loader,
					"getControlledObject", noParams);
			if (target == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}

			directory = cu.callMethodByReflection(vLoc, loader, "getDirectory",
					noParams);
			// A missing directory is only traced and does not stop the check-in. The three other
			// lookups throw.
			if (directory == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null Directory object.",
								this.getClass().getName());
			}

			// The project is fetched and null-checked, but checkIn is not passed it.
			project = cu.callMethodByReflection(vLoc, loader, "getProject",
					noParams);
			if (project == null) {

				ConnectionPlugin
						.traceMessage(
								"checkinObject(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}

			// The task argument is null, so its parameter type is given as taskClass. A null value
			// has no runtime class to match a method against.
			cu.callMethodByReflection(target, loader, "checkIn",
					new Class[] { sessionContext.getClass(), String.class,
							taskClass }, new Object[] { sessionContext,
							comment, null });

		} catch (CmsException cmsex) {

			// The comment text is appended directly after the exception text, with no separator.
			ConnectionPlugin.traceMessage("checkinObject(): " + cmsex.toString()
					+ comment, this.getClass().getName());

			throw cmsex;
		}

		ConnectionPlugin.traceMessage(
				"checkinObject(): Returns-Object " + waPath + " checked in",
				this.getClass().getName());

		// The returned text echoes the path as given, not the resolved object name.
		return "Object " + waPath + " checked in";
	}

	/**
	 * Performs getParallelsForCheckOut operation.
	 * 
	 * @param waPath
	 *            the work area path of the object
	 * @exception CmsException
	 *                on any error
	 * @exception BlankPasswordException
	 *                on blank password error
	 * @return String containing results of the operation
	 * 
	 */

	public String getparallelOnCheckOut(String waPath)
			throws CmsException, BlankPasswordException {

		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): " + new StringBuilder().append("Path-").append(waPath).toString(),
				this.getClass().getName());

		// check to see if we are already logged into the database, if not, then
		// attempt to log In
		if (controller == null) {
			try {
				login();
			} catch (CmsException cmssex) {
				throw cmssex;
			} catch (BlankPasswordException bpex) {
				throw bpex;
			}
		}

		// These names must match the keys read back with attrValue.get below. A name not listed
		// here leaves that part of the message empty.
		String[] attrList = new String[3];
		attrList[0] = "name";
		attrList[1] = "version";
		attrList[2] = "release";

		Object currentTask, project;
		Object vfu = null;
		Object vLoc = null;
		Object target = null;
		Object cmRootImpl = null;

		Object directory = null;
		List cobjattr = null;

		try {
			cmRootImpl = getCmRootImpl();

			vfu = cu.callMethodByReflection(cmRootImpl, loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedFileUtils object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedFileUtils object.");
			}

			// This query uses getObjectsFromWorkAreaPathNoSync, while check-in and check-out use
			// getObjectsFromWorkAreaPath. The same attribute list is passed again to
			// getParallelsForCheckOut.
			vLoc = cu.callMethodByReflection(vfu, loader,"getObjectsFromWorkAreaPathNoSync",
							new Class[] { sessionContext.getClass(),
									String.class, Collection.class },
							new Object[] { sessionContext, waPath, Arrays.asList(attrList) });
			if (vLoc == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObjectLocation object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObjectLocation object.");
			}

			target = cu.callMethodByReflection(vLoc, loader,
					"getControlledObject", noParams);
			if (target == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}

			directory = cu.callMethodByReflection(vLoc, loader, "getDirectory",
					noParams);
			// As in check-in, a null directory is traced and the query goes on.
			if (directory == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null Directory object.",
								this.getClass().getName());
			}

			project = cu.callMethodByReflection(vLoc, loader, "getProject",
					noParams);
			if (project == null) {

				ConnectionPlugin
						.traceMessage(
								"getparallelOnCheckOut(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}

			// The current task is passed so the query is made in the context of that task and the
			// project.
			currentTask = getCurrentTask();

			// Each element of the returned list is read through getAttributes for name, version
			// and release.
			cobjattr = (List) cu.callMethodByReflection(target, loader,
					"getParallelsForCheckOut", new Class[] {
							sessionContext.getClass(), projectClass,
							taskClass, Collection.class }, new Object[] {
							sessionContext, project, currentTask, Arrays.asList(attrList) });
		}

		catch (CmsException cmsex) {

			ConnectionPlugin.traceMessage(
					"getparallelOnCheckOut(): " + cmsex.toString(), this
							.getClass().getName());

			throw cmsex;
		}

		String thisReleaseValue = "";
		String thisVersionValue = "";
		String thisNameValue = "";
		String Msg = "";

		// An empty result returns the literal string "TRUE". Otherwise the result has one line per
		// parallel, each ending in "\n", so it never equals "TRUE". Two parallels give two lines.
		if (cobjattr.size() > 0) {
			for (int j = 0; j < cobjattr.size(); j++) {
				// get object from the list
				Object thisObj = cobjattr.get(j);

				Map attrValue = null;
				attrValue = (Map) cu.callMethodByReflection(thisObj, loader,
						"getAttributes", noParams);
				// Objects with no attribute map add no line. The three values are reset for each
				// object, so one object's value never carries into the next line.
				if (attrValue != null) {
					// get name
					thisNameValue = "";
					Object nameAttr = attrValue.get("name");
					if (nameAttr != null)
						thisNameValue = cu.callMethodByReflection(nameAttr,
								loader, "getValue", noParams).toString();

					//get version
					thisVersionValue = "";
					Object versionAttr = attrValue.get("version");
					if (versionAttr != null)
						thisVersionValue = cu.callMethodByReflection(
								versionAttr, loader, "getValue", noParams)
								.toString();

					//get release
					thisReleaseValue = "";
					Object releaseAttr = attrValue.get("release");
					if (releaseAttr != null)
						thisReleaseValue = cu.callMethodByReflection(
								releaseAttr, loader, "getValue", noParams)
								.toString();

					//Create the msg for each obj
					Msg = Msg + "New version of '" + thisNameValue
							+ "' will be in parallel with version "
							+ thisVersionValue + ", release "
							+ thisReleaseValue + "\n";
				}

			}
		} else
			Msg = "TRUE";

		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
				+ new StringBuilder().append("Returns-").append(Msg).toString(),
				this.getClass().getName());

		// Either "TRUE" or the newline-separated parallel messages are returned.
		return Msg;
	}

	/**
	 * Checks out an object and adds the release attribute to the object.
	 * 
	 * @param waPath
	 *            the work area path of the object to be checked Out
	 * @param comment
	 *            the comment associated with this check Out operation
	 * @exception CmsException
	 *                on any error
	 * @exception BlankPasswordException
	 *                on blank password error
	 * @return CMSResource containing information about the object checked Out
	 * 
	 */
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
				"checkoutObject(): " + new StringBuilder().append("Path-").append(waPath).append(", Comment-").append(comment).toString(),
				this.getClass().getName());

		CMSResource resource = new CMSResource();

		// check to see if we are already logged into the database, if not, then
		// attempt to log In
		if (controller == null) {
			try {
				login();
			} catch (CmsException cmssex) {
				throw cmssex;
			} catch (BlankPasswordException bpex) {
				throw bpex;
			}
		}

		// keep only the text between the first and last double quote
		if (comment != null && comment.indexOf('\"') != -1)
			comment = comment.substring(comment.indexOf('\"') + 1, comment
					.lastIndexOf('\"'));

		// These ten names are the attributes copied into the CMSResource after execute.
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

		Object currentTask, project;
		Object vfu = null;
		Object vLoc = null;
		Object target = null;
		Object cmRootImpl = null;

		Object directory = null;
		Object cobjattr = null;

		try {
			cmRootImpl = getCmRootImpl();
			vfu = cu.callMethodByReflection(cmRootImpl, loader,
					"versionedFileUtils", noParams);
			if (vfu == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null VersionedFileUtils object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedFileUtils object.");
			}
			vLoc = cu.callMethodByReflection(vfu, loader,
					"getObjectsFromWorkAreaPath", new Class[] {
							sessionContext.getClass(), String.class,
							Collection.class }, new Object[] { sessionContext,
							waPath, attrList });
			if (vLoc == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null VersionedObjectLocation object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObjectLocation object.");
			}
			target = cu.callMethodByReflection(vLoc, loader,
					"getControlledObject", noParams);
			if (target == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null VersionedObject object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null VersionedObject object.");
			}
			directory = cu.callMethodByReflection(vLoc, loader, "getDirectory",
					noParams);
			// As in check-in, a null directory is traced and the check-out goes on.
			if (directory == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null Directory object.",
								this.getClass().getName());
			}

			project = cu.callMethodByReflection(vLoc, loader, "getProject",
					noParams);
			if (project == null) {

				ConnectionPlugin
						.traceMessage(
								"checkoutObject(): Cannot perform the operation. Null Project object.",
								this.getClass().getName());

				throw new CmsException(
						" Cannot perform the operation. Null Project object.");
			}
			// The check-out command is made as a member of the project found for the work-area
			// path.
			Object coCmd = cu.callMethodByReflection(target, loader,
					"getVersionedObjectCheckOutAsMemberCmd",
					new Class[] { sessionContext.getClass(), projectClass },
					new Object[] { sessionContext, project });

			// The comment has already had any surrounding double quotes stripped above.
			cu.callMethodByReflection(coCmd, loader, "setComment", comment);
			currentTask = getCurrentTask();
			// The parameter type comes from taskClass, so the method lookup does not depend on the
			// runtime class of currentTask.
			cu.callMethodByReflection(coCmd, loader, "setTask",
					new Class[] { taskClass }, new Object[] { currentTask });

			// This list must cover every key read from attrValue after execute. A key missing here
			// leaves that resource field unset.
			cu.callMethodByReflection(coCmd, loader, "setReturnAttributes",
					new Class[] { Collection.class }, new Object[] { attrList });

			// The object returned by execute supplies every field copied into the resource below.
			cobjattr = cu.callMethodByReflection(coCmd, loader, "execute", noParams);
		} catch (CmsException cmsex) {

			ConnectionPlugin.traceMessage(
					"checkoutObject(): " + cmsex.toString(), this.getClass()
							.getName());

			throw cmsex;
		}

		Map attrValue = null;
		attrValue = (Map) cu.callMethodByReflection(cobjattr, loader,
				"getAttributes", noParams);
		// Without an attribute map, the resource goes back with no fields filled in, and no return
		// trace is written.
		if (attrValue == null)
			return resource;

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

		nameAttr = attrValue.get("name");
		versionAttr = attrValue.get("version");
		instanceAttr = attrValue.get("instance");
		statusAttr = attrValue.get("status");
		releaseAttr = attrValue.get("release");
		typeAttr = attrValue.get("type");
		ownerAttr = attrValue.get("owner");
		taskAttr = attrValue.get("task");
		create_timeAttr = attrValue.get("create_time");
		modify_timeAttr = attrValue.get("modify_time");

		//get resource name
		if (nameAttr != null)
			resource.name = cu.callMethodByReflection(nameAttr, loader,
					"getValue", noParams).toString();

		//get resource version
		if (versionAttr != null)
			resource.version = cu.callMethodByReflection(versionAttr, loader,
					"getValue", noParams).toString();

		// get resource instance
		if (instanceAttr != null)
			resource.instance = cu.callMethodByReflection(instanceAttr, loader,
					"getValue", noParams).toString();

		//get version status
		if (statusAttr != null)
			resource.status = cu.callMethodByReflection(statusAttr, loader,
					"getValue", noParams).toString();

		//get release
		if (releaseAttr != null)
			resource.release = cu.callMethodByReflection(releaseAttr, loader,
					"getValue", noParams).toString();

		//get type
		if (typeAttr != null)
			resource.type = cu.callMethodByReflection(typeAttr, loader,
					"getValue", noParams).toString();

		//get owner
		if (ownerAttr != null)
			resource.owner = cu.callMethodByReflection(ownerAttr, loader,
					"getValue", noParams).toString();

		//get task
		if (taskAttr != null)
			resource.task = cu.callMethodByReflection(taskAttr, loader,
					"getValue", noParams).toString();

		//get create time
		if (create_timeAttr != null) {
			// The create_time value is cast to Date, so it must come back as a Date or null. A
			// null value leaves dateCreated unset.
			Date createtime = (Date) cu.callMethodByReflection(create_timeAttr,
					loader, "getValue", noParams);
			// A new formatter is made for each use with the default pattern of the default locale,
			// so the date text depends on the JVM locale.
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (createtime != null)
				resource.dateCreated = fmt2.format(createtime);
		}

		//get time modified
		if (modify_timeAttr != null) {
			Date modifytime = (Date) cu.callMethodByReflection(modify_timeAttr,
					loader, "getValue", noParams);
			// This follows the same rule as dateCreated: default-locale pattern and a fresh
			// formatter, with null leaving dateModified unset.
			SimpleDateFormat fmt2 = new SimpleDateFormat();
			if (modifytime != null)
				resource.dateModified = fmt2.format(modifytime);
		}

		// This text is only traced; the caller gets the resource object.
		String checkoutMsg = "Object " + resource.name
				+ " checked out to version " + resource.version
				+ ". Added release attribute " + resource.release;

		ConnectionPlugin.traceMessage("checkoutObject(): "
				+ new StringBuilder().append("Returns-").append(checkoutMsg).toString(),
				this.getClass().getName());
		return resource;
	}



}
