/*
 * Works with a configuration management server for one session, and every server-side step is a
 * callMethodByReflection call that names the method as a string and gives explicit parameter
 * types. One method hands the controller an exported remote callback so it can run a create-task
 * query. The other four methods share one lookup path: check the task number, get the task utility
 * through taskUtils, fetch the task with its name, version, type and instance attributes, join
 * those into a fingerprint, and query the versioned objects related to it. An attachment name on
 * the server is "task", the task number, a space and the caller's name, and each method matches on
 * that composed string.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Overrides five operations of CCMDCObjectLatest; cu, loader, connectionName, controller and the
 * various Class fields used below are inherited and not declared here.
 */
@SuppressWarnings("nls")
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {

	/*
	 * Build the initial query dialog for when creating a new task
	 */
	@Override
	public void showCreateTaskQueryDialog() throws CmsException {

		// Guarantee that controller is non-null
		initializeController();

		// Only RemoteException is caught here, and it is rethrown as a CmsException that carries
		// the message text alone, so the original cause is not attached.
		try {
			// Create the completion notifier object and the needed
			// listener objects
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(
					connectionName);

			// Create a RMI stub class for the CreateTaskQueryCompletionNotifier
			// class implementation
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[] {
					completionNotifierClass, Remote.class }, completionNotifier);

			// Port 0 lets the runtime pick an anonymous port, and exportObject returns the stub
			// handed to the controller. The cast to Remote holds because Remote is one of the
			// proxy's interfaces, and completionNotifier is the invocation handler for every call
			// made on the proxy.
			Remote stubclass = UnicastRemoteObject
					.exportObject((Remote) listenerProxy, 0);

			// Call the <b>createTaskQuery</b> method of the controller with
			// the exported notifier stub
			cu.callMethodByReflection(controller, loader, "createTaskQuery",
					new Class[] { completionNotifierClass },
					new Object[] { stubclass });
		} catch (RemoteException e) {
			throw new CmsException(e.getMessage());
		}
	}

	/**
	 * Creates a new binary versioned object named "task<number> <name>", copies content_type,
	 * description and size from attrsMap, loads its content from the file, checks it in against
	 * the task and relates it to the task. It fails if an object with that composed name is
	 * already related to the task.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void attachFileToTask(String taskNumber, String attachmentName,
			File attachment, Map<String, String> attrsMap) throws CmsException {
		// Guarantee that controller is non-null
		initializeController();

		// A null or empty task number is rejected before any server call, but only after
		// initializeController has already run.
		if (taskNumber == null || taskNumber.length() == 0) {
			throw new CmsException(
					"Task number must be specified when attaching a Mylyn context to a task");
		}

		{
			Object tf = null;
			{
				Object cmRootImpl = getCmRoot();
				// The task utility comes from the root object returned by getCmRoot; a null result
				// is traced and stops the method with a CmsException.
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils",
						noParams);
				if (tf == null) {
					ConnectionPlugin
							.traceMessage(
									"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
									getClass().getName());
					throw new CmsException("Cannot identify task"
							+ taskNumber + ". Null TaskUtils object");
				}

				// Build a Collection<String> containing cached attribute names
				List<String> attrsToFetch = new ArrayList<String>();
				// These four names are requested both for the task and for the query below, so
				// every queried object carries name among its cached attributes, which the
				// duplicate check reads.
				attrsToFetch.add("name");
				attrsToFetch.add("version");
				attrsToFetch.add("type");
				attrsToFetch.add("instance");

				// Get the version delimiter string
				String delim = getVersionDelim();

				// getTask is resolved with the signature (session context, String, Collection);
				// passing the name list makes those attributes come back cached on the returned
				// task.
				Object currentWithAttrs = cu.callMethodByReflection(tf, loader,
						"getTask", new Class[] { clientSessionContextClass,
								String.class, Collection.class }, new Object[] {
								getClientSessionContext(), taskNumber,
								attrsToFetch });

				Object theTask = currentWithAttrs;
				// A null task means the number did not resolve; the exception text joins "Cannot
				// identify task" directly to the number, so task 42 gives "Cannot identify
				// task42.".
				if (theTask == null) {
					ConnectionPlugin
							.traceMessage(
									"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
									getClass().getName());
					throw new CmsException("Cannot identify task" + taskNumber
							+ ".");
				}
				Map taskAttrs = (Map) cu.callMethodByReflection(
						currentWithAttrs, loader, "getCachedAttributes",
						noParams);
				// versionedObjectUtils is taken from a second getCmRoot call rather than from
				// cmRootImpl above.
				Object voUtils = cu.callMethodByReflection(getCmRoot(), loader,
						"versionedObjectUtils", noParams);

				StringBuilder taskFpName = new StringBuilder();

				Object nameAttr = taskAttrs.get("name");
				Object versionAttr = taskAttrs.get("version");
				Object typeAttr = taskAttrs.get("type");
				Object instanceAttr = taskAttrs.get("instance");

				// The fingerprint is name, delimiter and version, then type and instance, each
				// preceded by a colon: with name "fix", delimiter "#", version "2", type "task"
				// and instance "a", it is "fix#2:task:a".
				taskFpName.append(cu.callMethodByReflection(nameAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(delim);
				taskFpName.append(cu.callMethodByReflection(versionAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(":");
				taskFpName.append(cu.callMethodByReflection(typeAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(":");
				taskFpName.append(cu.callMethodByReflection(instanceAttr,
						loader, "getValue", noParams).toString());

				// create the query string
				StringBuilder qString = new StringBuilder();
				// The fingerprint is placed between single quotes inside the predicate call, so
				// the query text ends in ('fix#2:task:a') for the example above; the fingerprint
				// is inserted as is, with no escaping.
				qString.append("is_associated_mylyn_context_of('");
				qString.append(taskFpName);
				qString.append("')");

				// queryObjects runs that predicate with the same attribute list, and the result is
				// used as a raw List of related objects.
				List mylynContextAttachments = (List) cu.callMethodByReflection(
						voUtils, loader, "queryObjects",
						new Class[] { clientSessionContextClass, String.class,
								Collection.class }, new Object[] {
								getClientSessionContext(), qString.toString(),
								attrsToFetch });

				// task<task#> <name.ext>
				// same named attachments are not allowed in the same task
				String newAttachmentName = "task" + taskNumber + " "
						+ attachmentName;

				// Linear scan over the related objects: the first one whose name equals the
				// composed name, for example "task42 ctx.zip" for task 42 and ctx.zip, aborts with
				// a CmsException. An empty list lets creation go ahead.
				for (Object curAttachment : mylynContextAttachments) {
					Map curAttachmentAttrs = (Map) cu.callMethodByReflection(
							curAttachment, loader, "getCachedAttributes",
							noParams);
					Object attachmentNameAttr = curAttachmentAttrs.get("name");
					String existAttachmentName = cu
							.callMethodByReflection(attachmentNameAttr, loader,
									"getValue", noParams).toString();
					if (newAttachmentName.equals(existAttachmentName)) {
						throw new CmsException("Attachment already exists");
					} else {
						continue;
					}
				}

				// A create command is obtained for this session; the name and type are set before
				// execute, and the object that execute returns is used in every later step.
				Object cmd = cu.callMethodByReflection(voUtils, loader,
						"getVersionedObjectCreateCmd",
						new Class[] { clientSessionContextClass },
						new Object[] { getClientSessionContext() });

				// The composed name set here is the exact string that the duplicate check above
				// and the lookups in the other methods compare against.
				cu.callMethodByReflection(cmd, loader, "setName",
						newAttachmentName);
				cu.callMethodByReflection(cmd, loader, "setType", "binary");
				Object contextObjWithAttrs = cu.callMethodByReflection(cmd,
						loader, "execute", noParams);
				Object contextObj = contextObjWithAttrs;
				// A missing key yields null from the map, and that null is passed on to
				// buildAttribute unchanged; all three values, size included, are built with
				// attribute type string.
				String contentType = attrsMap.get("content_type");
				String description = attrsMap.get("description");
				String size = attrsMap.get("size");
				Object contentTypeAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", "content_type", "string",
						contentType);
				// The declared parameter type is the superclass of the built attribute's runtime
				// class, so setAttribute is looked up by that type rather than by the concrete
				// class that buildAttribute returned; description and size below follow the same
				// pattern.
				cu.callMethodByReflection(contextObj, loader, "setAttribute",
						new Class[] { clientSessionContextClass,
								(contentTypeAttr.getClass().getSuperclass()) },
						new Object[] { getClientSessionContext(),
								contentTypeAttr });
				Object descriptionTypeAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", "description", "string", description);
				cu.callMethodByReflection(contextObj, loader, "setAttribute",
						new Class[] { clientSessionContextClass,
								(descriptionTypeAttr.getClass()
										.getSuperclass()) },
						new Object[] { getClientSessionContext(),
								descriptionTypeAttr });
				Object sizeTypeAttr = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", "size", "string", size);
				cu.callMethodByReflection(contextObj, loader, "setAttribute",
						new Class[] { clientSessionContextClass,
								(sizeTypeAttr.getClass().getSuperclass()) },
						new Object[] { getClientSessionContext(),
								sizeTypeAttr });
				// The content is named by a local absolute path string rather than passed as data,
				// and getAbsolutePath needs no IOException handling here.
				String attachmentPath = attachment.getAbsolutePath();

				cu.callMethodByReflection(contextObj, loader,
						"setSourceFromFile",
						new Class[] { clientSessionContextClass, String.class },
						new Object[] { getClientSessionContext(),
								attachmentPath });
				// checkIn comes after setSourceFromFile, so the object already has its content
				// when it is checked in. It passes an empty string, "public" and the task, typed
				// as taskClass.
				cu.callMethodByReflection(contextObj, loader, "checkIn",
						new Class[] { clientSessionContextClass, String.class,
								String.class, taskClass }, new Object[] {
								getClientSessionContext(), "", "public",
								theTask });
				// The object is unrelated under one relation name and then related under the
				// other. The second name matches the predicate that every lookup in this class
				// queries, so only after this step does the new object appear in those results.
				cu.callMethodByReflection(theTask, loader, "unrelate",
						new Class[] { clientSessionContextClass, String.class,
								controlledObjectClass }, new Object[] {
								getClientSessionContext(), "associated_cv",
								contextObj });
				cu.callMethodByReflection(theTask, loader, "relate",
						new Class[] { clientSessionContextClass, String.class,
								controlledObjectClass }, new Object[] {
								getClientSessionContext(),
								"associated_mylyn_context", contextObj });

			}
		}

	}

	/**
	 * Resolves the composed name to a related object and returns a File built from the path that
	 * getTempSourcePath yields. NoSuchAttachmentException means the task resolved but no related
	 * object has that name, which callers can tell apart from the CmsException for a bad or
	 * unknown task.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public File getAttachmentFromTask(String taskNumber, String attachmentName)
			throws CmsException, NoSuchAttachmentException {
		// Guarantee that controller is non-null
		initializeController();

		if (taskNumber == null || taskNumber.length() == 0) {
			throw new CmsException(
					"Task number must be specified when attaching a Mylyn context to a task");
		}

		{
			Object tf = null;
			{
				Object cmRootImpl = getCmRoot();
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils",
						noParams);
				if (tf == null) {
					ConnectionPlugin
							.traceMessage(
									"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
									getClass().getName());
					throw new CmsException("Cannot identify task"
							+ taskNumber + ". Null TaskUtils object");
				}

				// Build a Collection<String> containing cached attribute names
				List<String> attrsToFetch = new ArrayList<String>();
				attrsToFetch.add("name");
				attrsToFetch.add("version");
				attrsToFetch.add("type");
				attrsToFetch.add("instance");

				// Get the version delimiter string
				String delim = getVersionDelim();

				// The lookup steps up to the query repeat attachFileToTask's steps exactly. Any
				// change to the attribute list, fingerprint or predicate has to be made in all
				// four copies, or the methods will disagree about which objects belong to a task.
				Object currentWithAttrs = cu.callMethodByReflection(tf, loader,
						"getTask", new Class[] { clientSessionContextClass,
								String.class, Collection.class }, new Object[] {
								getClientSessionContext(), taskNumber,
								attrsToFetch });

				Object theTask = currentWithAttrs;
				if (theTask == null) {
					ConnectionPlugin
							.traceMessage(
									"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
									getClass().getName());
					throw new CmsException("Cannot identify task" + taskNumber
							+ ".");
				}

				Map taskAttrs = (Map) cu.callMethodByReflection(
						currentWithAttrs, loader, "getCachedAttributes",
						noParams);
				Object voUtils = cu.callMethodByReflection(getCmRoot(), loader,
						"versionedObjectUtils", noParams);

				StringBuilder taskFpName = new StringBuilder();

				Object nameAttr = taskAttrs.get("name");
				Object versionAttr = taskAttrs.get("version");
				Object typeAttr = taskAttrs.get("type");
				Object instanceAttr = taskAttrs.get("instance");

				taskFpName.append(cu.callMethodByReflection(nameAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(delim);
				taskFpName.append(cu.callMethodByReflection(versionAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(":");
				taskFpName.append(cu.callMethodByReflection(typeAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(":");
				taskFpName.append(cu.callMethodByReflection(instanceAttr,
						loader, "getValue", noParams).toString());

				// create the query string
				StringBuilder qString = new StringBuilder();
				qString.append("is_associated_mylyn_context_of('");
				qString.append(taskFpName);
				qString.append("')");

				List mylynContextAttachments = (List) cu.callMethodByReflection(
						voUtils, loader, "queryObjects",
						new Class[] { clientSessionContextClass, String.class,
								Collection.class }, new Object[] {
								getClientSessionContext(), qString.toString(),
								attrsToFetch });

				// task<task#> <name.ext>
				String theAttachmentName = "task" + taskNumber + " "
						+ attachmentName;

				// break keeps the first match, so if names repeat, the earliest object in query
				// order is used.
				Object objWithAttrs = null;
				for (Object curAttachment : mylynContextAttachments) {
					Map attrs = (Map) cu.callMethodByReflection(curAttachment,
							loader, "getCachedAttributes", noParams);
					Object attachmentNameAttr = attrs.get("name");
					String existAttachmentName = cu.callMethodByReflection(
							attachmentNameAttr, loader, "getValue", noParams)
							.toString();
					if (theAttachmentName.equals(existAttachmentName)) {
						objWithAttrs = curAttachment;
						break;
					}
				}
				if (objWithAttrs == null) {
					throw new NoSuchAttachmentException("Attachment "
							+ attachmentName + " does not exist");
				}

				Object contextObj = objWithAttrs;

				// The returned path string is wrapped in a File without any checks; a null path
				// makes the File constructor throw NullPointerException.
				String tempFilePath = (String) cu.callMethodByReflection(
						contextObj, loader, "getTempSourcePath",
						new Class[] { clientSessionContextClass },
						new Object[] { getClientSessionContext() });
				return new File(tempFilePath);
			}
		}
	}

	/**
	 * Finds the related object by composed name, in the same way as getAttachmentFromTask, and
	 * only calls setSourceFromFile on it with the new file's path; no check-in or relation call
	 * follows.
	 */
	@Override
	public void updateTaskAttachment(String myConnectionName,
			String taskNumber, String attachmentName, File attachment)
			throws CmsException, NoSuchAttachmentException {
		// Guarantee that controller is non-null
		initializeController();

		// isEmpty here matches the length() == 0 test used in the other methods.
		if (taskNumber == null || taskNumber.isEmpty()) {
			throw new CmsException(
					"Task number must be specified when attaching a Mylyn context to a task");
		}
		{
			Object tf = null;
			{
				Object cmRootImpl = getCmRoot();
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils",
						noParams);
				if (tf == null) {
					ConnectionPlugin
							.traceMessage(
									"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
									getClass().getName());
					throw new CmsException("Cannot identify task"
							+ taskNumber + ". Null TaskUtils object");
				}

				// Build a Collection<String> containing cached attribute names
				List<String> attrsToFetch = new ArrayList<String>();
				attrsToFetch.add("name");
				attrsToFetch.add("version");
				attrsToFetch.add("type");
				attrsToFetch.add("instance");
				// Get the version delimiter string
				String delim = getVersionDelim();

				Object currentWithAttrs = cu.callMethodByReflection(tf, loader,
						"getTask", new Class[] { clientSessionContextClass,
								String.class, Collection.class }, new Object[] {
								getClientSessionContext(), taskNumber,
								attrsToFetch });

				Object theTask = currentWithAttrs;
				if (theTask == null) {
					ConnectionPlugin
							.traceMessage(
									"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
									getClass().getName());
					throw new CmsException("Cannot identify task" + taskNumber
							+ ".");
				}

				Map taskAttrs = (Map) cu.callMethodByReflection(
						currentWithAttrs, loader, "getCachedAttributes",
						noParams);
				Object voUtils = cu.callMethodByReflection(getCmRoot(), loader,
						"versionedObjectUtils", noParams);

				StringBuilder taskFpName = new StringBuilder();

				Object nameAttr = taskAttrs.get("name");
				Object versionAttr = taskAttrs.get("version");
				Object typeAttr = taskAttrs.get("type");
				Object instanceAttr = taskAttrs.get("instance");

				taskFpName.append(cu.callMethodByReflection(nameAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(delim);
				taskFpName.append(cu.callMethodByReflection(versionAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(":");
				taskFpName.append(cu.callMethodByReflection(typeAttr, loader,
						"getValue", noParams).toString());
				taskFpName.append(":");
				taskFpName.append(cu.callMethodByReflection(instanceAttr,
						loader, "getValue", noParams).toString());

				// create the query string
				StringBuilder qString = new StringBuilder();
				qString.append("is_associated_mylyn_context_of('");
				qString.append(taskFpName);
				qString.append("')");

				List mylynContextAttachments = (List) cu.callMethodByReflection(
						voUtils, loader, "queryObjects", new Class[] {
								clientSessionContextClass, String.class,
								Collection.class }, new Object[] {
								getClientSessionContext(), qString.toString(),
								attrsToFetch });

				// There is no uniqueness check here: the first object in query order named, for
				// example, "task42 ctx.zip" is the one given the new source.
				String theAttachmentName = "task" + taskNumber + " "
						+ attachmentName;
				Object objWithAttrs = null;
				for (Object curAttachment : mylynContextAttachments) {
					Map attrs = (Map) cu.callMethodByReflection(curAttachment,
							loader, "getCachedAttributes", noParams);
					Object attachmentNameAttr = attrs.get("name");
					String existAttachmentName = cu.callMethodByReflection(
							attachmentNameAttr, loader, "getValue", noParams)
							.toString();
					if (theAttachmentName.equals(existAttachmentName)) {
						objWithAttrs = curAttachment;
						break;
					}
				}
				if (objWithAttrs == null) {
					throw new NoSuchAttachmentException("Attachment "
							+ attachmentName + " does not exist");
				}

				Object contextObj = objWithAttrs;

				// getCanonicalPath can throw IOException, unlike the getAbsolutePath used when
				// attaching, so that failure becomes a CmsException naming the attachment, with
				// the cause dropped.
				try {
					cu.callMethodByReflection(contextObj, loader,
							"setSourceFromFile", new Class[] {
									clientSessionContextClass, String.class },
							new Object[] { getClientSessionContext(),
									attachment.getCanonicalPath() });
				} catch (IOException e) {
					throw new CmsException("Unable to get path for attachment "
							+ attachmentName);
				}
			}
		}
	}

	/**
	 * Lists every object related to the task and turns each into a SynergyAttachment whose
	 * attribute values are strings; an empty query result gives an empty array, not null.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber)
			throws CmsException {
		// Guarantee that controller is non-null
		initializeController();
		if (taskNumber == null || taskNumber.length() == 0) {
			throw new CmsException(
					"Task number must be specified when attaching a Mylyn context to a task");
		}

		Object tf = null;

		Object cmRootImpl = getCmRoot();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
							getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber
					+ ". Null TaskUtils object");
		}
		// Build a Collection<String> containing cached attribute names
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");
		// Five names beyond the fingerprint set are requested, so the queried objects carry
		// content_type, owner, create_time, description and size in their cached attributes for
		// the loop below.
		attrsToFetch.add("content_type");
		attrsToFetch.add("owner");
		attrsToFetch.add("create_time");
		attrsToFetch.add("description");
		attrsToFetch.add("size");

		// Get the version delimiter string
		String delim = getVersionDelim();

		Object currentWithAttrs = cu
				.callMethodByReflection(
						tf,
						loader,
						"getTask",
						new Class[] { clientSessionContextClass, String.class,
								Collection.class }, new Object[] {
								getClientSessionContext(), taskNumber,
								attrsToFetch });

		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRoot(), loader,
				"versionedObjectUtils", noParams);

		StringBuilder taskFpName = new StringBuilder();

		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue",
				noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue",
				noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue",
				noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue",
				noParams).toString());

		// create the query string
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils,
				loader, "queryObjects", new Class[] { clientSessionContextClass,
						String.class, Collection.class }, new Object[] {
						getClientSessionContext(), qString.toString(),
						attrsToFetch });

		// The array length equals the size of the query result, and index i walks both together,
		// so the output order follows the query order.
		SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments
				.size()];

		for (int i = 0; i < synergyAttachments.length; i++) {
			SynergyAttachment attachment = new SynergyAttachment();

			// Each object's cached attribute map is read once, and every value is taken by calling
			// getValue on the attribute entry and then toString.
			Object attrMap = cu.callMethodByReflection(
					mylynContextAttachments.get(i), loader,
					"getCachedAttributes", noParams);

			Map map = (Map) attrMap;

			Object name = map.get("name");
			Object valObjName = cu.callMethodByReflection(name, loader,
					"getValue", noParams);

			Object type = map.get("type");
			Object valObjType = cu.callMethodByReflection(type, loader,
					"getValue", noParams);

			Object owner = map.get("owner");
			Object valObjOwner = cu.callMethodByReflection(owner, loader,
					"getValue", noParams);

			Object createTime = map.get("create_time");
			Object valObjCreatetime = cu.callMethodByReflection(createTime,
					loader, "getValue", noParams);

			Object contentType = map.get("content_type");
			Object valObjContentType = cu.callMethodByReflection(contentType,
					loader, "getValue", noParams);

			Object description = map.get("description");
			// description and size are added only when present in the map. Name, type, owner,
			// create_time and content_type are read without a check, so each related object is
			// expected to carry them.
			if (description != null) {
				Object valObjDescription = cu.callMethodByReflection(
						description, loader, "getValue", noParams);
				attachment.addAttribute("description",
						valObjDescription.toString());
			}

			Object size = map.get("size");
			if (size != null) {
				Object valObjSize = cu.callMethodByReflection(size, loader,
						"getValue", noParams);
				attachment.addAttribute("size", valObjSize.toString());
			}

			// Keys are renamed on the way out: name becomes filename and create_time becomes
			// createtime, while type, owner, content_type, description and size keep their server
			// names.
			attachment.addAttribute("filename", valObjName.toString());
			attachment.addAttribute("type", valObjType.toString());
			attachment.addAttribute("owner", valObjOwner.toString());
			attachment.addAttribute("createtime", valObjCreatetime.toString());
			attachment.addAttribute("content_type",
					valObjContentType.toString());

			synergyAttachments[i] = attachment;
		}
		return synergyAttachments;
	}

}
