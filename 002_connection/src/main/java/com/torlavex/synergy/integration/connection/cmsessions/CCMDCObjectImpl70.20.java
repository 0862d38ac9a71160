package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.connection.eventlistener.CreateTaskQueryCompletionNotifier;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Talks to the CM object API only through reflection on classes loaded by loader, so none of those
 * API types appear in the signatures here. Each public method logs in first if no controller
 * exists yet, and every call goes through cu.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {
	Object controller = null;
	String connectionName = "";
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = new Object[] {};
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> controlledObjectClass;
	private Class<?> completionNotifierClass;
	

	/**
	 * Opens the create-task-query dialog on the controller and passes it a remote callback, which
	 * CreateTaskQueryCompletionNotifier handles for this connection name.
	 */
	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		try {
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(connectionName);
			// The listener interface is only reachable through loader, so a dynamic proxy
			// implements it, with the notifier as invocation handler. Remote is added so the proxy
			// can be exported over RMI.
			final Object listenerProxy = Proxy.newProxyInstance(
				    loader, new Class[] { completionNotifierClass, Remote.class},
				    completionNotifier );
			// Port 0 lets the RMI runtime pick any free port. The exported stub, not the proxy
			// itself, is what the controller is given to call back on.
			Remote stubclass = (Remote)UnicastRemoteObject.exportObject((Remote)listenerProxy, 0);
			
			cu.callMethodByReflection(controller, loader, "createTaskQuery", 
					new Class[] {completionNotifierClass}, new Object[]{stubclass});
		} catch (RemoteException e) {
			// Only the message of the RemoteException is kept; the cause is not attached.
			throw new CmsException(e.getMessage());
		}
	}

	/**
	 * Stores a file as a new binary object tied to the task as its Mylyn context. A second
	 * attachment with the same name on the same task is refused before anything is created.
	 */
	public void attachFileToTask(String taskNumber, String attachmentName, File attachment, Map<String, String> attrsMap)
			throws CmsException, BlankPasswordException {
		
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// A null or empty task number is rejected before any server call is made.
		if (taskNumber == null || taskNumber.length() == 0)
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");

		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException(new StringBuilder().append("Cannot identify task")
					.append(taskNumber).append(". Null TaskUtils object").toString());
		}

		// These four attributes are fetched with the task and with each attachment so that
		// getCachedAttributes can serve them without more round trips.
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		final Object t = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });

		if (t == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException(new StringBuilder()
					.append("Cannot identify task").append(taskNumber).append(".").toString());
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(t, loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
				"versionedObjectUtils", noParams);

		// Builds the task's full name as name, delim, version, ":", type, ":", instance. For
		// example, name "42", delim "#", version "1", type "task" and instance "db" give
		// "42#1:task:db".
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)
				.toString());
		StringBuilder qString = new StringBuilder();
		// The full name is quoted inside the query, giving for example
		// is_associated_mylyn_context_of('42#1:task:db').
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		// Stored attachment names are "task" + task number + " " + name, e.g. "task42
		// context.xml". getAttachmentFromTask and updateTaskAttachment build the same string to
		// find it, so the three must stay in step.
		String newAttachmentName = new StringBuilder().append("task")
				.append(taskNumber).append(" ").append(attachmentName).toString();
		for (Object curAttachment : mylynContextAttachments) {
			Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader,
					"getCachedAttributes", noParams);
			Object attachmentNameAttr = curAttachmentAttrs.get("name");
			String existAttachmentName = (String) cu.callMethodByReflection(
					attachmentNameAttr, loader, "getValue", noParams).toString();

			if (newAttachmentName.equals(existAttachmentName))
				throw new CmsException("Attachment already exists");
		}
		// The order is create, set attributes, set source, check in against the task, then move
		// the relation. Setting attributes and source before checkIn means they are in place when
		// the object is checked in.
		Object cmd = cu.callMethodByReflection(voUtils, loader,
				"getVersionedObjectCreateCmd", getClientSessionContext());
		cu.callMethodByReflection(cmd, loader, "setName", new Object[] { newAttachmentName });
		cu.callMethodByReflection(cmd, loader, "setType", new Object[] { "binary" });
		final Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader, "execute", noParams);
		final Object contextObj = contextObjWithAttrs;
		
		// Missing map entries come through as null and are passed on unchanged. All three values,
		// size included, are stored as string attributes.
		String contentType = attrsMap.get("content_type");
		String description = attrsMap.get("description");
		String size = attrsMap.get("size");
		
		//set content attr
		Object contentTypeAttr = cu
				.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", new Object[] { "content_type",
								"string", contentType });
		// setAttribute is matched on the superclasses of the session context and attribute
		// objects, not on their concrete runtime classes. getTask and queryObjects, by contrast,
		// are matched on the concrete session class.
		cu.callMethodByReflection(contextObj, loader, "setAttribute",
				new Class[] { getClientSessionContext().getClass().getSuperclass(),
						contentTypeAttr.getClass().getSuperclass() },
				new Object[] { getClientSessionContext(), contentTypeAttr });
		//set description attr
		Object descriptionTypeAttr = cu
				.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", new Object[] { "description",
								"string", description });
		cu.callMethodByReflection(contextObj, loader, "setAttribute",
				new Class[] { getClientSessionContext().getClass().getSuperclass(),
						descriptionTypeAttr.getClass().getSuperclass() },
				new Object[] { getClientSessionContext(), descriptionTypeAttr });
		//set size attr
		Object sizeTypeAttr = cu
				.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader,
						"buildAttribute", new Object[] { "size",
								"string", size });
		cu.callMethodByReflection(contextObj, loader, "setAttribute",
				new Class[] { getClientSessionContext().getClass().getSuperclass(),
						sizeTypeAttr.getClass().getSuperclass() },
				new Object[] { getClientSessionContext(), sizeTypeAttr });
		
		String attachmentPath = attachment.getAbsolutePath();
		cu.callMethodByReflection(contextObj, loader, "setSourceFromFile",
				getClientSessionContext(), attachmentPath);

		// Checking in with t ties the new object to the task; the two string arguments are passed
		// as "" and "public".
		cu.callMethodByReflection(contextObj, loader, "checkIn",
				new Class[] { getClientSessionContext().getClass(), String.class,
						String.class, taskClass },
				new Object[] { getClientSessionContext(), "", "public", t });

		// The object is moved from associated_cv to associated_mylyn_context. That second relation
		// is the one the is_associated_mylyn_context_of query finds in the lookup methods.
		cu.callMethodByReflection(t, loader, "unrelate",
				new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class,
						controlledObjectClass }, new Object[] { getClientSessionContext(),
						"associated_cv", contextObj });
		cu.callMethodByReflection(t, loader, "relate",
				new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class,
						controlledObjectClass }, new Object[] {
						getClientSessionContext(), "associated_mylyn_context",
						contextObj });
	}

	/**
	 * Finds the attachment stored under "task" + taskNumber + " " + attachmentName among the
	 * task's Mylyn contexts and returns a File for its temporary source path.
	 */
	public File getAttachmentFromTask(String taskNumber, String attachmentName) throws CmsException, BlankPasswordException,
			NoSuchAttachmentException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		if (taskNumber == null || taskNumber.length() == 0)
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");

		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException(new StringBuilder().append("Cannot identify task")
					.append(taskNumber).append(". Null TaskUtils object").toString());
		}

		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		final Object t = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });

		if (t == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException(new StringBuilder()
					.append("Cannot identify task").append(taskNumber).append(".").toString());
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(t, loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
				"versionedObjectUtils", noParams);

		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)
				.toString());
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		String theAttachmentName = new StringBuilder().append("task")
				.append(taskNumber).append(" ").append(attachmentName).toString();
		Object theAttachment = null;
		// The first attachment whose name matches is used.
		for (Object curAttachment : mylynContextAttachments) {
			Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader,
					"getCachedAttributes", noParams);
			Object attachmentNameAttr = curAttachmentAttrs.get("name");
			String existAttachmentName = (String) cu.callMethodByReflection(
					attachmentNameAttr, loader, "getValue", noParams).toString();

			if (theAttachmentName.equals(existAttachmentName)) {
				theAttachment = curAttachment;
				break;
			}
		}

		// A missing attachment gets its own exception type, so callers can tell it apart from
		// connection or task errors.
		if (theAttachment == null)
			throw new NoSuchAttachmentException(new StringBuilder().append("Attachment ")
					.append(attachmentName).append(" does not exist").toString());

		// The returned File names the path reported by getTempSourcePath, not the file that was
		// originally attached.
		String tempFilePath = (String) cu.callMethodByReflection(theAttachment, loader,
				"getTempSourcePath", getClientSessionContext());
		File tempAttachmentFile = new File(tempFilePath);

		return tempAttachmentFile;
	}

	/**
	 * Replaces the source content of an existing attachment in place. No check-in and no relation
	 * change is made here.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber, String attachmentName, File attachment) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		if (taskNumber == null || taskNumber.length() == 0)
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");

		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException(new StringBuilder().append("Cannot identify task")
					.append(taskNumber).append(". Null TaskUtils object").toString());
		}

		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		final Object t = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });

		if (t == null) {
			ConnectionPlugin
					.traceMessage(
							"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
							getClass().getName());
			throw new CmsException(new StringBuilder()
					.append("Cannot identify task").append(taskNumber).append(".").toString());
		}

		Map taskAttrs = (Map) cu.callMethodByReflection(t, loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader,
				"versionedObjectUtils", noParams);

		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");

		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams)
				.toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams)
				.toString());
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects",
				new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch });
		String theAttachmentName = new StringBuilder().append("task")
				.append(taskNumber).append(" ").append(attachmentName).toString();
		Object theAttachment = null;
		for (Object curAttachment : mylynContextAttachments) {
			Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader,
					"getCachedAttributes", noParams);
			Object attachmentNameAttr = curAttachmentAttrs.get("name");
			String existAttachmentName = (String) cu.callMethodByReflection(
					attachmentNameAttr, loader, "getValue", noParams).toString();

			if (theAttachmentName.equals(existAttachmentName)) {
				theAttachment = curAttachment;
				break;
			}
		}

		if (theAttachment == null)
			throw new NoSuchAttachmentException(new StringBuilder().append("Attachment ")
					.append(attachmentName).append(" does not exist").toString());

		// The canonical path is used here, where attachFileToTask uses the absolute path. An
		// IOException from resolving it becomes a CmsException that names the attachment.
		try {
			cu.callMethodByReflection(theAttachment
					, loader, "setSourceFromFile", getClientSessionContext(), attachment.getCanonicalPath());
		} catch (IOException e) {
			throw new CmsException(new StringBuilder().append("Unable to get path for attachment ").append(attachmentName).toString());
		}

	}
	
}
