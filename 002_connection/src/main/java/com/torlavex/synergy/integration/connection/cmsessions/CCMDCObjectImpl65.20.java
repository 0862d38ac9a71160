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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Task-related operations: querying change requests linked to a task, showing a task query dialog,
// and attaching, fetching and updating Mylyn context files on a task.
public class CCMDCObjectImpl65 implements CCMDCObject {

	/**
	 * controller is null until a session exists; every public method except getTaskRelatedCRs
	 * calls login() first when it is still null.
	 */
	Object controller=null, sessionContext=null;
	String connectionName = "";
	private final ClassLoader loader;
    private final ConnectionUtils cu;
    /**
     * Shared empty argument array for reflective calls to no-argument methods.
     */
    private final Object[] noParams = new Object[0];
    
    private Class<?> cmRootImpl=null;
    private Class<?> taskClass=null;
	private Class<?> completionNotifierClass=null;
    private Class<?> cmObjectClass=null;
		
	/**
	 * Returns one inner list per change request associated with the task, in the order the server
	 * returns them. Each inner list is index-aligned with attrList, so position j holds the value
	 * of attrList.get(j). The result is empty when no change requests are associated.
	 */
	public List<List<String>> getTaskRelatedCRs(String taskNumber, List<String> attrList)
			throws CmsException {

		// get CRUtils
		Object crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (crf == null) {
      		ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Cannot query. Null changeRequestUtils object.",
      				this.getClass().getName());
      		throw new CmsException("Cannot query. Null CRUtils object.");
    	}
		
		// create crapi context object
 		Object crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",
				loader, sessionContext);
		
		// get TaskUtils
		Object tf = null;
 		tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
        if (tf == null) {
          ConnectionPlugin.traceMessage("showTaskRelatedObjects(): Cannot get objects associated with task. Null TaskUtils object",
              this.getClass().getName());
          throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
        }
        
        // query for task number
        Object current = null;
        try { 
        	// No attributes are requested here (null collection), because only the controlled task
        	// object is needed for the association query below.
        	current = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
                  new Object[] {  sessionContext, taskNumber, null });
        	current = cu.callMethodByReflection(current, loader, "getControlledObject", noParams);
	    } catch (CmsException e) {
	    	ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Unable to identify task "+taskNumber+".",
		    		this.getClass().getName());
	    	throw e;
	    }
		
		List<List<String>> retval = new ArrayList<List<String>>();
	
		// The parameter types for getAssociatedChangeRequests are the direct superclass of
		// CrapiContext and taskClass. The reflective lookup only matches if these are exactly the
		// declared parameter types.
		try {
			// call CRUtils.getAssociatedCRs
			List assocCRs = (List) cu.callMethodByReflection(
					crf,
					loader, 
					"getAssociatedChangeRequests",
					new Class[] { crapiContext.getClass().getSuperclass(), taskClass, Collection.class },
					new Object[] { crapiContext, current, attrList });

			// loop over results and look up requested attributes
			for(int i=0; i<assocCRs.size(); i++) {
				Object curCR = assocCRs.get(i);
				Map crAttrList = (Map) cu.callMethodByReflection(curCR, loader, "getAttributes", noParams);

				List<String> thisCRAttrs = new ArrayList<String>();
				// loop over attributes
				for(int j=0; j<attrList.size(); j++) {
					Object attrObj = crAttrList.get(attrList.get(j));
					String attrValue = cu.callMethodByReflection(attrObj, loader, "getValue", noParams).toString();
					// Inserting at j keeps the attribute order identical to attrList.
					thisCRAttrs.add(j, attrValue);
				}
				retval.add(thisCRAttrs);
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Unable to identify related CRs for task "+taskNumber+".",
		    		this.getClass().getName());
	    	throw e;
		}

		return retval;	
	}

	
	/**
	 * Opens the server-side create-task-query dialog. Completion is reported back through an RMI
	 * callback that wraps CreateTaskQueryCompletionNotifier.
	 */
	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
 	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }
        
		try {
			CreateTaskQueryCompletionNotifier completionNotifier = new CreateTaskQueryCompletionNotifier(connectionName);
			// The proxy must implement Remote as well as the notifier interface, or exportObject
			// rejects it. It is built with loader so the interface resolves against the same
			// classes the controller uses.
			Object listenerProxy = Proxy.newProxyInstance(loader, new Class[]{completionNotifierClass, Remote.class}, completionNotifier);
			// Port 0 lets the RMI runtime pick an anonymous port. The exported stub, not the proxy
			// itself, is what is handed to the controller so it can call back remotely.
			Remote stubclass = UnicastRemoteObject.exportObject((Remote) listenerProxy, 0);
            
            cu.callMethodByReflection(controller,
        			loader, 
        			"createTaskQuery",
        			new Class[] { completionNotifierClass },
        			new Object[] { stubclass });
		} catch (RemoteException e ) {
			// Only the message of the RemoteException is kept; the cause is not chained.
			throw new CmsException(e.getMessage());
		}	
	}

	/**
	 * Creates a binary versioned object named "task<number> <attachmentName>", sets content_type,
	 * description and size from attrsMap, checks it in to the task and relates it as
	 * associated_mylyn_context. It fails without creating anything if an attachment of that name
	 * is already related.
	 */
	public void attachFileToTask(String taskNumber,
			String attachmentName, File attachment,
			Map<String, String> attrsMap) throws CmsException,
			BlankPasswordException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }

	    // throw exception if taskNumber is blank
	    if ((taskNumber == null ) || (taskNumber.length()==0)) {
	        throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
	      }

	    // now actually attach the file to the task
		// 1. get task object identified by user
	      Object tf = null;
	      Object cmRootImpl = getCmRootImpl();

	        tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
	        if (tf == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+". Null TaskUtils object");
	        }

	        // These four attributes are exactly what is needed to build the task's full name for
	        // the query below.
	        List<String> attrsToFetch = new ArrayList<String>();
	        attrsToFetch.add("name");
	        attrsToFetch.add("version");
	        attrsToFetch.add("type");
	        attrsToFetch.add("instance");
	        // The delimiter from getVersionDelim separates only name and version; the other parts
	        // are joined with ":". For example, name "t", delimiter "-", version "1", type "task"
	        // and instance "i" give "t-1:task:i".
	        String delim=this.getVersionDelim();

	        Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
	              new Object[] {  sessionContext, taskNumber, attrsToFetch });
	        Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);

	        if (theTask == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+".");
	        }

	        // Attributes come from the getTask result, not from the controlled object.
	        Map taskAttrs = (Map)cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);
		// 2. using a query string, fetch the mylyn_context objects associated with this task
		// #2.a. get an FPname for the task, and create a query string "is_associated_mylyn_context_of('task#dir@db')"
        Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
        StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("type");
        Object instanceAttr = taskAttrs.get("instance");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
	    qString.append("is_associated_mylyn_context_of('");
	    qString.append(taskFpName);
		qString.append("')");

	    List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", 
	    		new Class[] {sessionContext.getClass(), String.class, Collection.class},
	            new Object[] {sessionContext, qString.toString(), attrsToFetch});
	    // prefix the task number to the attachment name
	    String newAttachmentName = "task"+taskNumber+" "+attachmentName;

		// 3. if an attachment with this name is already associated with the task, throw exception
	    // 4. else create a new one with the name specified by user
	    Iterator iterator = mylynContextAttachments.iterator();
	    // Names are compared exactly against the prefixed form. For example, task 42 with
	    // "ctx.zip" gives "task42 ctx.zip". getAttachmentFromTask and updateTaskAttachment rebuild
	    // the same prefix, so changing it in one place makes existing attachments unfindable in
	    // the others.
	    while (iterator.hasNext()) {
	    	Object curAttachment = iterator.next();
	    	Map curAttachmentAttrs = (Map) cu.callMethodByReflection(curAttachment, loader, "getAttributes", noParams);
	    	Object attachmentNameAttr = curAttachmentAttrs.get("name");
	    	String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams).toString();
	    	// The duplicate check runs before any object is created, so a clash leaves the server
	    	// untouched.
	    	if (newAttachmentName.equals(existAttachmentName)) {
				throw new CmsException("Attachment already exists");
			}
	    }
           
		// create new version_object for mylyn_context
        Object cmd = cu.callMethodByReflection(voUtils, loader, "getVersionedObjectCreateCmd", sessionContext);
        cu.callMethodByReflection(cmd, loader, "setName", newAttachmentName);
        cu.callMethodByReflection(cmd, loader, "setType", "binary");

        Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader, "execute", noParams);
        Object contextObj = cu.callMethodByReflection(contextObjWithAttrs, loader, "getControlledObject", noParams);
        
        // set attributes on version_object
        String contentType = attrsMap.get("content_type");
    	String description = attrsMap.get("description");
    	String size = attrsMap.get("size");
    	
    	Object contentTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "content_type", "string", contentType);
    	// setAttribute is looked up with the built attribute's direct superclass as the declared
    	// parameter type.
    	cu.callMethodByReflection(contextObj, loader, "setAttribute", new Class[] {sessionContext.getClass(), contentTypeAttr.getClass().getSuperclass()},
            new Object[] {sessionContext, contentTypeAttr});
	    
    	Object descriptionTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "description", "string", description);
    	cu.callMethodByReflection(contextObj, loader, "setAttribute", new Class[] {sessionContext.getClass(), descriptionTypeAttr.getClass().getSuperclass()},
            new Object[] {sessionContext, descriptionTypeAttr});

    	Object sizeTypeAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute", "size", "string", size);
    	cu.callMethodByReflection(contextObj, loader, "setAttribute", new Class[] {sessionContext.getClass(), sizeTypeAttr.getClass().getSuperclass()},
           new Object[] {sessionContext, sizeTypeAttr});

    	// set the content and check in the version_object to the task
    	try {
			// By this point the object already exists with its attributes set. An IOException here
			// ends the method before check-in and relation.
			cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", sessionContext, (String) attachment.getCanonicalPath());
		} catch (IOException e) {
			throw new CmsException("Unable to get path of Mylyn context");
		}

    	// Checked in with an empty comment, state "public", and the task as the target.
    	cu.callMethodByReflection(contextObj, loader, "checkIn", new Class[] {sessionContext.getClass(), String.class, String.class, taskClass},
          new Object[] {sessionContext, "", "public", theTask});
    	// The associated_cv relation is removed and associated_mylyn_context added. The lookup
    	// query names is_associated_mylyn_context_of, so this relation is what makes the
    	// attachment visible to the other methods.
    	cu.callMethodByReflection(theTask, loader, "unrelate", new Class[] {sessionContext.getClass(), String.class, cmObjectClass},
                new Object[] {sessionContext, "associated_cv", contextObj});
   
    	cu.callMethodByReflection(theTask, loader, "relate", new Class[] {sessionContext.getClass(), String.class, cmObjectClass},
                new Object[] {sessionContext, "associated_mylyn_context", contextObj});
	}


	/**
	 * Returns the content of the named attachment as a File at the server-provided temporary
	 * source path. Throws NoSuchAttachmentException when no related context carries the prefixed
	 * name, including when the task has none.
	 */
	public File getAttachmentFromTask(String taskNumber,
			String attachmentName) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }

	    // throw exception if taskNumber is blank
	    if ((taskNumber == null ) || (taskNumber.length()==0)) {
	        throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
	      }

		// 1. get task object identified by user
	      Object tf = null;
	      Object cmRootImpl = getCmRootImpl();

	        tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
	        if (tf == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+". Null TaskUtils object");
	        }

	        List<String> attrsToFetch = new ArrayList<String>();
	        attrsToFetch.add("name");
	        attrsToFetch.add("version");
	        attrsToFetch.add("type");
	        attrsToFetch.add("instance");
	        String delim=this.getVersionDelim();

	        Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
	              new Object[] {  sessionContext, taskNumber, attrsToFetch });
	        Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);

	        if (theTask == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+".");
	        }

	        Map taskAttrs = (Map)cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);
		// 2. using a query string, fetch the mylyn_context objects associated with this task
		// #2.a. get an FPname for the task, and create a query string "is_associated_mylyn_context_of('task#dir@db')"
        Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
        StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("type");
        Object instanceAttr = taskAttrs.get("instance");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
	    qString.append("is_associated_mylyn_context_of('");
	    qString.append(taskFpName);
		qString.append("')");

	    List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", 
	    		new Class[] {sessionContext.getClass(), String.class, Collection.class},
	            new Object[] {sessionContext, qString.toString(), attrsToFetch});

		// 3. find the attachment with the requested name and return its content as a temporary file
	    Iterator iterator = mylynContextAttachments.iterator();
	    // Same "task<number> <name>" prefix as used when attaching; the first exact match wins.
	    String theAttachmentName = "task"+taskNumber+" "+attachmentName;
	    while (iterator.hasNext()) {
	    	Object objWithAttrs = iterator.next();
	    	Map attrs = (Map) cu.callMethodByReflection(objWithAttrs, loader, "getAttributes", noParams);
	    	Object attachmentNameAttr = attrs.get("name");
	    	String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams).toString();
	    	if (theAttachmentName.equals(existAttachmentName)) {
	    		Object contextObj = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
				// The returned path comes from getTempSourcePath and is wrapped unchanged in a
				// File.
				String tempFilePath = (String) cu.callMethodByReflection(contextObj, loader, "getTempSourcePath", sessionContext);
				
				return new File(tempFilePath);
			}
	    }
	    // The message uses the unprefixed name the caller passed in.
	    throw new NoSuchAttachmentException("Attachment "+attachmentName+" does not exist");
	}

	/**
	 * Replaces only the content of an existing attachment. content_type, description and size stay
	 * as they were set when it was attached.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber,
			String attachmentName, File attachment) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException {
	    // connect to Synergy session if not already connected
	    if (controller == null) {
	        try {
	          this.login();
	        } catch (CmsException e) {
	          throw e;
	        } catch (BlankPasswordException e) {
	          throw e;
	        }
	    }

	    // throw exception if taskNumber is blank
	    if ((taskNumber == null ) || (taskNumber.length()==0)) {
	        throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
	      }

		// 1. get task object identified by user
	      Object tf = null;
	      Object cmRootImpl = getCmRootImpl();

	        tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
	        if (tf == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null TaskUtils object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+". Null TaskUtils object");
	        }

	        List<String> attrsToFetch = new ArrayList<String>();
	        attrsToFetch.add("name");
	        attrsToFetch.add("version");
	        attrsToFetch.add("type");
	        attrsToFetch.add("instance");
	        String delim=this.getVersionDelim();

	        Object currentWithAttrs = cu.callMethodByReflection(tf, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class },
	              new Object[] {  sessionContext, taskNumber, attrsToFetch });
	        Object theTask = cu.callMethodByReflection(currentWithAttrs, loader, "getControlledObject", noParams);

	        if (theTask == null) {
	          ConnectionPlugin.traceMessage("attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
	              this.getClass().getName());
	          throw new CmsException("Cannot identify task"+taskNumber+".");
	        }

	        Map taskAttrs = (Map)cu.callMethodByReflection(currentWithAttrs, loader, "getAttributes", noParams);
		// 2. using a query string, fetch the mylyn_context objects associated with this task
		// #2.a. get an FPname for the task, and create a query string "is_associated_mylyn_context_of('task#dir@db')"
        Object voUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedObjectUtils", noParams);
        StringBuilder taskFpName = new StringBuilder();
		Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("type");
        Object instanceAttr = taskAttrs.get("instance");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

		StringBuilder qString = new StringBuilder();
	    qString.append("is_associated_mylyn_context_of('");
	    qString.append(taskFpName);
		qString.append("')");

	    List mylynContextAttachments = (List) cu.callMethodByReflection(voUtils, loader, "queryObjects", 
	    		new Class[] {sessionContext.getClass(), String.class, Collection.class},
	            new Object[] {sessionContext, qString.toString(), attrsToFetch});

		// 3. find the attachment with the requested name and replace its content with the given file
	    Iterator iterator = mylynContextAttachments.iterator();
	    // Same prefix rule as attachFileToTask; only the first exact match is updated.
	    String theAttachmentName = "task"+taskNumber+" "+attachmentName;
	    while (iterator.hasNext()) {
	    	Object objWithAttrs = iterator.next();
	    	Map attrs = (Map) cu.callMethodByReflection(objWithAttrs, loader, "getAttributes", noParams);
	    	Object attachmentNameAttr = attrs.get("name");
	    	String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams).toString();
	    	if (theAttachmentName.equals(existAttachmentName)) {
	    		Object contextObj = cu.callMethodByReflection(objWithAttrs, loader, "getControlledObject", noParams);
	    		try {
					cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", sessionContext, (String)attachment.getCanonicalPath());
				} catch (IOException e) {
					throw new CmsException("Unable to get path for attachment "+attachmentName);
				}
	    		// Returns after the first match, so later entries with the same name are not
	    		// touched.
	    		return;
			}
	    }
	    // Reached when nothing matched, including an empty query result.
	    throw new NoSuchAttachmentException("Attachment "+attachmentName+" does not exist");
	}

}
