package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter that drives the CM object API entirely through reflection: every API class is reached
 * via loader and every call goes through cu, so method names and parameter type arrays must match
 * the loaded API exactly. Mylyn contexts are stored as binary objects related to a task through
 * associated_mylyn_context.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

	/**
	 * Null means no session yet; each public method logs in on first use before doing anything
	 * else.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	
	/**
	 * Shared empty argument array for reflective calls to no-argument methods.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> controlledObjectClass;
	private Class<?> clientSessionContextClass;

	/**
	 * Creates a binary object named "task<task> <name>", fills it from fileToAttach, checks it in
	 * against the task and relates it as a Mylyn context. Fails with CmsException if that name is
	 * already attached.
	 */
	@SuppressWarnings("unchecked")
	public void attachFileToTask(String task, String name, File fileToAttach,
	 Map<String, String> attrMap) throws CmsException, BlankPasswordException {
		// Login comes before argument checks, so even an empty task number opens a session first.
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((task == null) || (task.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + task + ". Null TaskUtils object");
		}
		// Only these attributes are requested, so only they appear in the cached attribute maps
		// read below; the task's four-part name is built from them.
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(
				tf,
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), task, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + task + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		// Builds the task's full name as name, delim, version, type and instance, e.g. name "42",
		// version "1", type "task", instance "1" with a delim of "-" gives "42-1:task:1". It is
		// quoted inside the query string, so its format must match what the query function
		// accepts.
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		// Selects every object currently related to the task as a Mylyn context; objects related
		// only as associated_cv are not returned.
		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");
		
		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 
		// loop over the attachments to see if a context of this name
		// was already attached to the task
		String newAttachmentName = "task" + task + " " + name;
		String existAttachmentName = "";
		Iterator iterator = mylynContextAttachments.iterator();
		while(iterator.hasNext()) {
        	Object curAttachment = iterator.next();
        	Map curAttachmentAttrs = (Map)cu.callMethodByReflection(curAttachment, loader, "getCachedAttributes", noParams);
            
        	Object attachmentNameAttr = curAttachmentAttrs.get("name");
            existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
    				loader,"getValue" , noParams).toString();
            
            // Matching is an exact string compare on the stored name, e.g. task "12" and name
            // "ctx.xml" give "task12 ctx.xml"; a different case or spacing counts as a new
            // attachment.
            if ( newAttachmentName.equals( existAttachmentName) ) {
            	throw new CmsException("Attachment already exists");
            }
        }

		// The object is created only after the duplicate check, so a rejected name leaves nothing
		// behind.
		Object cmd = cu.callMethodByReflection(voUtils, loader, "getVersionedObjectCreateCmd",
					 new Class[] {clientSessionContextClass},
						new Object[] { getClientSessionContext()});

		cu.callMethodByReflection( cmd, loader, "setName", newAttachmentName);
		cu.callMethodByReflection( cmd, loader, "setType", "binary");
		Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader, "execute", noParams );
			
		Object contextObj = contextObjWithAttrs;
		
		String contentType = attrMap.get("content_type");
		String description = attrMap.get("description");
		String size = attrMap.get("size");

		// Update Attributes
		//contentType
		Object contentTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",  loader, "buildAttribute", "content_type", "string", contentType);
		// The parameter type passed is the superclass of what buildAttribute returns, because the
		// reflective lookup needs the declared parameter type, not the concrete subclass.
		cu.callMethodByReflection(contextObj,loader, "setAttribute",  new Class[] {clientSessionContextClass, contentTypeAttr.getClass().getSuperclass()},
				new Object[] { getClientSessionContext(), contentTypeAttr } );

		//Description
		Object descriptionTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "description", "string", description);
		cu.callMethodByReflection(contextObj,loader, "setAttribute",  new Class[] {clientSessionContextClass, descriptionTypeAttr.getClass().getSuperclass()},
			new Object[] { getClientSessionContext(), descriptionTypeAttr } );

		//Size
		Object sizeTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "size", "string", size);
		cu.callMethodByReflection(contextObj,loader, "setAttribute",  new Class[] {clientSessionContextClass, sizeTypeAttr.getClass().getSuperclass()},
				new Object[] { getClientSessionContext(), sizeTypeAttr } );

		// The source path is read from the local file, so fileToAttach must exist when
		// setSourceFromFile runs.
		String attachmentPath = fileToAttach.getAbsolutePath();
		//Set Attachment
		cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", new Class[] {clientSessionContextClass,String.class}, new Object[]{getClientSessionContext(),attachmentPath} );
			
		//Check in the CV
		cu.callMethodByReflection(contextObj, loader, "checkIn",  new Class[] {clientSessionContextClass,String.class, String.class, taskClass }, new Object[]{getClientSessionContext(), "", "public", theTask});
		
		// Relate the new object to the task as a Mylyn context instead of an associated CV
		cu.callMethodByReflection(theTask, loader, "unrelate",  new Class[] {clientSessionContextClass, String.class, controlledObjectClass}, new Object[]{getClientSessionContext(), "associated_cv", contextObj});
		// This relation is what the is_associated_mylyn_context_of query finds. Check-in against
		// the task links the object as associated_cv, which is why that link is removed first.
		// Without the relate, later lookups and the duplicate check never see this attachment.
		cu.callMethodByReflection( theTask, loader, "relate", new Class[] {clientSessionContextClass, String.class, controlledObjectClass}, new Object[]{getClientSessionContext(), "associated_mylyn_context", contextObj});
	}


	/**
	 * Finds the attachment named "task<taskNumber> <attachmentName>" among the task's Mylyn
	 * contexts and returns a File for the path reported by getTempSourcePath. Throws
	 * NoSuchAttachmentException when no name matches.
	 */
	@SuppressWarnings("unchecked")
	public File getAttachmentFromTask(String taskNumber, String attachmentName) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((taskNumber == null) || (taskNumber.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(
				tf,
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 

		String theAttachmentName = "task" + taskNumber + " " + attachmentName;
		Object objWithAttrs = null;
		boolean found = false;
		// With duplicate names, the first match in query order wins. The found flag is needed
		// because objWithAttrs still holds the last element when nothing matches.
		Iterator iterator = mylynContextAttachments.iterator();
		while(iterator.hasNext()) {
			objWithAttrs = iterator.next();
			Map attrs = (Map) cu.callMethodByReflection(objWithAttrs,
					loader, "getCachedAttributes", noParams);
			Object attachmentNameAttr = attrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
					loader,"getValue" , noParams).toString();
			if (theAttachmentName.equals(existAttachmentName)) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw new NoSuchAttachmentException("Attachment " + attachmentName + " does not exist");
		}
		
		Object contextObj = objWithAttrs;
		// No copy is made here; the returned File only wraps the path the API reports.
		String tempFilePath = (String)cu.callMethodByReflection(contextObj,
				loader,"getTempSourcePath",new Class[] {clientSessionContextClass}, new Object[]{getClientSessionContext()});
		File tempFile = new File(tempFilePath);
		return tempFile;
	}
	/**
	 * Replaces the source of an existing Mylyn context attachment with the given file. The
	 * attachment must already exist; this never creates one.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber, String attachmentName, File attachment) throws CmsException,BlankPasswordException, NoSuchAttachmentException{
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((taskNumber == null) || (taskNumber.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(
				tf,
				loader,
				"getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 

		String theAttachmentName = "task" + taskNumber + " " + attachmentName;
		Object objWithAttrs = null;
		boolean found = false;
		Iterator iterator = mylynContextAttachments.iterator();
		// Same lookup as getAttachmentFromTask: exact name match, and the first match wins.
		while(iterator.hasNext()) {
			objWithAttrs = iterator.next();
			Map attrs = (Map) cu.callMethodByReflection(objWithAttrs,
					loader, "getCachedAttributes", noParams);
			Object attachmentNameAttr = attrs.get("name");
			String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
					loader,"getValue" , noParams).toString();
			if (theAttachmentName.equals(existAttachmentName)) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw new NoSuchAttachmentException("Attachment " + attachmentName + " does not exist");
		}
		
		Object contextObj = objWithAttrs;
		String attachmentPath;
		try {
			// The canonical path can fail with IOException, which is reported as CmsException
			// naming the attachment.
			attachmentPath = attachment.getCanonicalPath();
			cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", new Class[] {clientSessionContextClass,String.class}, new Object[]{getClientSessionContext(),attachmentPath});
		} catch (IOException e) {
			throw new CmsException("Unable to get path for attachment " + attachmentName);
		}
			
	}


	/**
	 * Returns one SynergyAttachment per Mylyn context related to the task, in query order. If the
	 * task has no contexts, the array is empty.
	 */
	@SuppressWarnings("unchecked")
	public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber) throws CmsException,
			BlankPasswordException {
		if (controller == null) {
			try {
				this.login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		if ((taskNumber == null) || (taskNumber.length() == 0)) {
			throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
		} 
		Object currentWithAttrs = null;
		Object tf = null;
		Object cmRootImpl = getCmRootImpl();
		tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
		if (tf == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ". Null TaskUtils object");
		}
		List<String> attrsToFetch = new ArrayList<String>();
		attrsToFetch.add("name");
		attrsToFetch.add("version");
		attrsToFetch.add("type");
		attrsToFetch.add("instance");
		// These extra attributes are fetched so the query results carry them in their cached maps;
		// any attribute read in the loop must be listed here.
		attrsToFetch.add("content_type");
		attrsToFetch.add("owner");
		attrsToFetch.add("create_time");
		attrsToFetch.add("description");
		attrsToFetch.add("size");

		String delim = getVersionDelim();
		currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask",
				new Class[] { clientSessionContextClass, String.class,
						Collection.class },
				new Object[] { getClientSessionContext(), taskNumber, attrsToFetch });
		Object theTask = currentWithAttrs;
		if (theTask == null) {
			ConnectionPlugin.traceMessage(
					"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
					getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		Map taskAttrs = (Map) cu.callMethodByReflection(currentWithAttrs,
				loader, "getCachedAttributes", noParams);
		Object voUtils = cu.callMethodByReflection(getCmRootImpl(),
				loader, "versionedObjectUtils", noParams);
		StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("type");
		Object instanceAttr = taskAttrs.get("instance");
		taskFpName.append(cu.callMethodByReflection(nameAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr,
				loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr,
				loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
		qString.append("is_associated_mylyn_context_of('");
		qString.append(taskFpName);
		qString.append("')");

		List mylynContextAttachments=(List)cu.callMethodByReflection(voUtils, loader, "queryObjects",new Class[] { clientSessionContextClass, String.class,Collection.class },
				new Object[] { getClientSessionContext(), qString.toString(), attrsToFetch }); 
		// The array is sized from the query result and filled by index, so the list must support
		// get(i).
		SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments.size()];
		for (int i = 0; i < synergyAttachments.length; i++) {
			SynergyAttachment sa =  new SynergyAttachment();
			Object attrMap = cu.callMethodByReflection(mylynContextAttachments.get(i), loader, "getCachedAttributes", noParams);
			Map map = (Map) attrMap;
			Object name = map.get("name");
			Object valObjName = cu.callMethodByReflection(name, loader, "getValue", noParams);
			Object type = map.get("type");
			Object valObjType = cu.callMethodByReflection(type, loader, "getValue", noParams);
			Object owner = map.get("owner");
			Object valObjOwner = cu.callMethodByReflection(owner, loader, "getValue", noParams);
			Object createTime = map.get("create_time");
			Object valObjCreatetime = cu.callMethodByReflection(createTime, loader, "getValue", noParams);
			Object contentType = map.get("content_type");
			Object valObjContentType = cu.callMethodByReflection(contentType, loader, "getValue", noParams);
			Object description = map.get("description");
			// description and size are null-checked because an object may not have them set. The
			// other attributes read here are dereferenced directly and must be present on every
			// attachment.
			if (description!=null){
				Object valObjDescription = cu.callMethodByReflection(description, loader, "getValue", noParams);
				sa.addAttribute("description", valObjDescription.toString());
			}
			Object size = map.get("size");
			if (size!=null) {
				Object valObjSize = cu.callMethodByReflection(size, loader, "getValue", noParams);
				sa.addAttribute("size",valObjSize.toString());
			}

			// The object's name, which includes the "task<taskNumber> " prefix, is exposed as
			// "filename", and create_time becomes "createtime".
			sa.addAttribute("filename", valObjName.toString());
			sa.addAttribute("type",valObjType.toString());
			sa.addAttribute("owner",valObjOwner.toString());
			sa.addAttribute("createtime",valObjCreatetime.toString());
			sa.addAttribute("content_type",valObjContentType.toString());

			
			synergyAttachments[i] = sa;
		}
		
		return synergyAttachments;
	}

}
