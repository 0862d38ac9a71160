package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.eventlistener.CMSMessageListener;
import com.torlavex.synergy.integration.connection.eventlistener.CMSProgressMessageListener;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Version-specific implementation of the session operations. Every server call goes through
 * cu.callMethodByReflection with this.loader. Each failure is traced with the method name and then
 * rethrown as a CmsException.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {
  /**
   * Returns a Collection of List objects where each List contains an
   * ordered set of attributes of the task retrieved from the database
   * as a result of a task query. The tasks returned are always all tasks
   * assigned to the user of this connection.
   * <p>
   * The Collection object will be empty if current user has no tasks or tasks assigned to him.
   * 
   * @param attrsToGet Array of the names of the task attributes that are returned in the query
   * (for example string[] { "task_synopsis", "completion_date" });
   * attribute names are case and token sensitive
   * @throws CmsException if the method does not execute cleanly.
   */
  @Override
  public Collection<List<String>> doAssignedTaskQuery(String[] attrsToGet) throws CmsException  {
    ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());
    // Runs before any reflective call in every public method of this class, so loader, cu and the
    // session context are used only after it.
    this.initializeController();
    
    Collection<List<String>> out = new ArrayList<List<String>>();
    
    // form the query string with current user in the resolver
    String uName = null;
    try {
      // The resolver in the query is the user name of this session. The query text is built before
      // TaskUtils is looked up.
      uName = (String) cu.callMethodByReflection(this.getClientSessionContext(), this.loader, "getUsername", noParams);
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    String queryString = "status='task_assigned' and resolver='" + uName + "'";

    // extract TaskUtil from cm_root_user
    Object tf = null;
    try {
      tf = cu.callMethodByReflection(this.getCmRoot(), this.loader, "taskUtils", noParams);
      if (tf == null) {
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
        throw new CmsException("Cannot query. Null TaskUtils object.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("doAssignedTaskQuery(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    
    List<?> queryResults = null;
    try {
      // The requested attribute names go to the server as a list in the caller's order. Each
      // returned row is later read back in that same order.
      queryResults = (List<?>) cu.callMethodByReflection(
          tf,
          this.loader, "queryTasks", 
          new Class[] { this.clientSessionContextClass, String.class, Collection.class }, 
          new Object[] { this.getClientSessionContext(), queryString, Arrays.asList(attrsToGet) });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    
    // A null result list is turned into an empty collection, so callers never get null from this
    // method.
    if (queryResults == null) {
      ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
      ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
      return out;
    }
    
    for (int i = 0; i < queryResults.size(); i++) {
      Object obj = queryResults.get(i);
      // One null element aborts the whole query. Rows already built are discarded and the
      // exception propagates.
      if (obj == null) {
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
        throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
      }
      Map<?,?> attrs = (Map<?,?>) cu.callMethodByReflection(obj, this.loader, "getCachedAttributes", noParams);
      // An object whose cached attributes are null adds no row at all, so the output can hold
      // fewer rows than the query returned.
      if (attrs != null) {
        ArrayList<String> attrlist = new ArrayList<String>();
        for (String element : attrsToGet) {
          Object attr = attrs.get(element);
          String value = "";
          // An attribute absent from the map still takes its slot as an empty string, so columns
          // stay aligned with attrsToGet.
          if (attr == null) {
            attrlist.add(value);
            continue;
          }
          String str = (String) cu.callMethodByReflection(attr, this.loader, "getBaseType", noParams);
          if (str == null || str.length() <= 0) {
            attrlist.add(value);
            continue;
          }
          if (str.compareTo("time") == 0) {
            Date dt = (Date) cu.callMethodByReflection(attr, this.loader, "getValue", noParams);
            // The pattern-less SimpleDateFormat uses the default pattern and locale of the running
            // JVM, so the text of a time value depends on that machine. A new formatter is made
            // per value.
            SimpleDateFormat fmt = new SimpleDateFormat();
            if (dt != null) {
              value = fmt.format(dt);
            } else {
              value = "";
            }
          }
          else {
            // Non-time values are rendered with the attribute object's toString(), not with
            // getValue().
            value = attr.toString();
          }
          attrlist.add(value);
        }
        out.add(attrlist);
      }
    }
    ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(), this.getClass().getName());
    return out;
  }
  
  /**
   * Fills an Collection object with the names of files and subdirectories contained in the directory represented
   * by the object path and all of the attribute values corresponding to the desired result attributes of the 
   * desired file are instantiated on the new CMSCollection object.  It performs the same function as the CM 
   * doDir command does.  For each object in the list of objects, it fetches also the data for a list of attributes 
   * as specified by attrs.  The names in attrs might be any attribute objects of interest within synergy schema. 
   * @param objectPath Pathname of the directory for which the directory contents should be returned.
   * @param projectFPName Four Part Name of the project, composed as [name]-[version]:[type]:[instance]
   * @param resultAttrs Desired result attributes of the object that is returned as a result of this query.
   * @throws CmsException  if the method does not execute cleanly.
   */
  @Override
  @Deprecated
  public Collection<List<String>> doDirCmd(String objectPath, String projectFPName, String[] resultAttrs) throws CmsException {
    ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath + ", Project FP Name-" + projectFPName + ", Attributes-" + Arrays.toString(resultAttrs), this.getClass().getName());
    initializeController();
    List<?> lst = null;
    Object theProject = null;
    // Get directory structure
    Object theDir = null;
    //obtain object from four part name
    Object pobj = null;
    try{
      // The project is resolved first. A missing project ends the call with an exception, while a
      // missing directory further down only returns null.
      pobj = getControlledObjectFromFourPartName(projectFPName);
      if (pobj == null) {
        ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.", this.getClass().getName());
        throw new CmsException("Failed to get object from project fp name. Null ObjectWithAttributes object.");
      }
    } catch(CmsException e) {
      ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
      throw e; 
    }
    theProject = pobj;
    // These four attributes are requested only when locating the work area path in the else
    // branch. The caller's resultAttrs are used for the members.
    String[] attrList = new String[] { "name",
                                      	"version",
                                      	"type",
                                      	"instance" };
    
    // an '@' in the path marks a project-relative directory path
    if (objectPath.indexOf('@') != -1) {
      // Only the text before the first '@' is kept as the project-relative directory. For
      // "src/util@proj", dirPath is "src/util" and the rest is ignored.
      int pos = objectPath.indexOf('@');
      String dirPath = objectPath.substring(0, pos);
      try {
        //obtain directory object from project object and relative path
        theDir = getDirFromRelativePath(theProject, dirPath, null);
        if (theDir == null) {
          // Unlike doAssignedTaskQuery, this method returns null rather than an empty collection
          // when the directory or its members are not found.
          return null;
        }
        //obtain members from directory    
        lst = (List<?>) cu.callMethodByReflection(
            theProject,
            this.loader, "getMembers", 
            new Class[] { this.clientSessionContextClass, this.directoryClass, Collection.class }, 
            new Object[] { this.getClientSessionContext(), theDir, Arrays.asList(resultAttrs) });
      } catch (CmsException e) {
        ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(), this.getClass().getName());
        throw e;
      } catch (NullPointerException e1) {
        ConnectionPlugin.traceMessage("doDirCmd(): " + e1.toString(), this.getClass().getName());
        throw new CmsException ("doDirCmd(): " + e1.toString());
      }
    } else {
      try {
        //obtain the object location from the work area path
        Object vfu = cu.callMethodByReflection(this.getCmRoot(), this.loader, "versionedFileUtils", noParams);
        // The NoSync lookup is used here, while doReconfigure uses getObjectsFromWorkAreaPath.
        Object vLoc = cu.callMethodByReflection(
            vfu,
            this.loader, "getObjectsFromWorkAreaPathNoSync", 
            new Class[] { this.clientSessionContextClass, String.class, Collection.class }, 
            new Object[] { this.getClientSessionContext(), objectPath, Arrays.asList(attrList) });
        //obtain directory object from controlled object
        theDir = cu.callMethodByReflection(vLoc, this.loader, "getControlledObject", noParams);
        if (theDir == null) {
          return null;
        }
        //obtain members from directory
        lst = (List<?>) cu.callMethodByReflection(
            theProject,
            this.loader, "getMembers", 
            new Class[] { this.clientSessionContextClass, this.directoryClass, Collection.class }, 
            new Object[] { this.getClientSessionContext(), theDir, Arrays.asList(resultAttrs) });
      } catch (CmsException e) {
        ConnectionPlugin.traceMessage("doDirCmd(): " + e.getMessage(), this.getClass().getName());
        throw e;
      } catch (NullPointerException e1) {
        ConnectionPlugin.traceMessage("doDirCmd(): " + e1.toString(), this.getClass().getName());
        throw new CmsException ("doDirCmd(): " + e1.toString());
      }
    }
    if (lst == null) {
      ConnectionPlugin.traceMessage("doDirCmd(): Returns-<null>", this.getClass().getName());
      return null;
    }
    
    Collection<List<String>> objattrlist = new ArrayList<List<String>>();
    // Every row has exactly resultAttrs.length entries. Missing maps or attributes yield empty
    // strings, and add(k, ...) with k equal to the current size simply appends.
    for (int i = 0; i < lst.size(); i++) {
      Object obj = lst.get(i);
      //Return a map.  Keys are attribute names
      Map<?,?> attrResults = (Map<?,?>) cu.callMethodByReflection(obj, this.loader, "getCachedAttributes", noParams);
      ArrayList<String> attrlist = new ArrayList<String>();
      for (int k = 0; k < resultAttrs.length; k++) {
        if (attrResults == null) {
          attrlist.add(k, "");
        } else {
          Object curAttr = attrResults.get(resultAttrs[k]);
          if (curAttr == null) {
            attrlist.add(k, "");
          } else {
            String str = (String) cu.callMethodByReflection(curAttr, this.loader, "getBaseType", noParams);
            if (str.compareTo("time") == 0) {
              Date dt = (Date) cu.callMethodByReflection(curAttr, this.loader, "getValue", noParams);
              SimpleDateFormat fmt = new SimpleDateFormat();
              String attrval = "";
              if (dt != null) {
                attrval = fmt.format(dt);
              }
              attrlist.add(k, attrval);
            } else {
              // In this method non-time values come from getValue() cast to String.
              // doAssignedTaskQuery uses toString() instead.
              String attrval = (String) cu.callMethodByReflection(curAttr, this.loader, "getValue", noParams);
              attrlist.add(k, attrval);
            }
          }
        }
      }
      objattrlist.add(attrlist);
    }
    ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + objattrlist.toString(), this.getClass().getName());
    return objattrlist;
  }
  
  /**
   * Reconfigures the directory at the given work area path, without recursion,
   * by executing the project's UpdateMembers cmd.
   * @param cmd Work area path to reconfigure.
   * @param monitor a progress monitor can be specified, which might be used to provide feedback
   * on the long-running operation or to cancel it.
   * @throws CmsException If the method does not execute cleanly.
   */
  @Override
  public void doReconfigure(String cmd, IProgressMonitor monitor) throws CmsException {
    ConnectionPlugin.traceMessage("doReconfigure(): Command-" + cmd, this.getClass().getName());
    initializeController();
    CMSMessageListener theListener 
                         = new CMSMessageListener();
    
    // Attach the listener to the Project.UpdateMembersCmd
    Object listener = Proxy.newProxyInstance(this.loader,
        new Class[] { this.messageListenerClass },
        theListener);
    
    // Call to set progress monitor
    CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
    
      Object plistenerProxy = Proxy.newProxyInstance(
        this.loader,
        new Class[] { this.messageListenerClass },
        plistener);
    
    //create attribute list
    String[] attrList = new String[] { "name" };
    
    //obtain VersionedFileUtils from cm root
    Object vfu = null;
    try {
      vfu = cu.callMethodByReflection(this.getCmRoot(), this.loader, "versionedFileUtils", noParams);
      if(vfu == null){
        ConnectionPlugin.traceMessage("doReconfigure(): Null VersionedFileUtils object", this.getClass().getName());
        throw new CmsException ("Null VersionedFileUtils object");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("doReconfigure():" + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    Object vLoc = null;
    try {
      vLoc = cu.callMethodByReflection(
          vfu,
          this.loader, "getObjectsFromWorkAreaPath", 
          new Class[] { this.clientSessionContextClass, cmd.getClass(), Collection.class }, 
          new Object[] { this.getClientSessionContext(), cmd, Arrays.asList(attrList) });
      if (vLoc == null) {
        ConnectionPlugin.traceMessage("doReconfigure(): Null VersionedObjectLocation object", this.getClass().getName());
        throw new CmsException ("Null VersionedObjectLocation object");  
      }    
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }

    //obtain project from the versioned object location
    Object proj = cu.callMethodByReflection(vLoc, this.loader, "getProject", noParams);
     
    //get the Project.UpdateMembersCmd
    Object uCmd = null;
    try {
      uCmd = cu.callMethodByReflection(
          proj,
          this.loader, "getProjectUpdateMembersCmd", 
          new Class[] { this.clientSessionContextClass }, 
          new Object[] { this.getClientSessionContext() });
      if (uCmd == null) {
        ConnectionPlugin.traceMessage("doReconfigure(): Null Project.UpdateMembersCmd object", this.getClass().getName());
        throw new CmsException ("Null Project.UpdateMembersCmd object");
      }    
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }

    //set recurse to false
    cu.callMethodByReflection(uCmd, this.loader, "setRecurse", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(false) });

    //get directory from versioned object location
    try {
      Object directoryEntry = cu.callMethodByReflection(vLoc, this.loader, "getDirectoryEntry", noParams);
      // A null attribute collection is passed to getOwner, so no extra attributes are requested
      // for the owning directory.
      Object dir = cu.callMethodByReflection(directoryEntry, this.loader, "getOwner", 
          new Class[] { this.clientSessionContextClass, Collection.class }, 
          new Object[] { this.getClientSessionContext(), null });

      //set directory onto the Project.UpdateMembersCmd object 
      cu.callMethodByReflection(uCmd, this.loader, "setDirectory", dir);

      //attach listeners
      cu.callMethodByReflection(uCmd, this.loader, "addMessageListener", new Class[] { this.messageListenerClass }, new Object[] { listener });
      // Both listeners must be attached before execute, or messages and progress raised while the
      // command runs would be lost.
      cu.callMethodByReflection(uCmd, this.loader, "addProgressMessageListener", new Class[] { this.messageListenerClass }, new Object[] { plistenerProxy });

      //run reconfigure
      cu.callMethodByReflection(uCmd, this.loader, "execute", noParams);
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("doReconfigure(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    ConnectionPlugin.traceMessage("doReconfigure(): Returns-", this.getClass().getName());
  }
  
  /**
   * Reconfigures a project given in the fourpartname provided;
   * then execute a reconfigure command onto the UpdateMembers cmd.
   * @param fourPartName project four part name of the proejct to be reconfigured.
   * @param monitor a progress monitor can be specified, which might be used to provide feedback
   * on the long-running operation or to cancel it.
   * @throws CmsException If the method does not execute cleanly.
   */
  @Override
  public void reconfigureProject(String fourPartName, IProgressMonitor monitor) throws CmsException {
    ConnectionPlugin.traceMessage("reconfigureProject(): Four Part Name-" + fourPartName, this.getClass().getName()); 
    this.initializeController();
    
    // create a CMSMessageListener to attach to this command
    CMSMessageListener listener = new CMSMessageListener();
    // Attach the listener to the Project.UpdateMembersCmd
    Object listenerProxy = Proxy.newProxyInstance(this.loader, new Class[] { this.messageListenerClass }, listener);

    // Call to set progress monitor
    CMSProgressMessageListener plistener = new CMSProgressMessageListener(monitor);
    
    Object plistenerProxy = Proxy.newProxyInstance(
      this.loader,
      new Class[] { this.messageListenerClass },
      plistener);

    // Only the name attribute is requested when the project is identified. The command itself
    // needs nothing else from the object.
    String[] queryAttrs = new String[] { "name" };
  
    // Obtain the name, version, type and instance from fourPartName using the getname etc methods
    String name = this.getName(fourPartName);
    String version = this.getVersion(fourPartName);
    String type = this.getCVType(fourPartName);
    String instance = this.getInstance(fourPartName);
  
    // instantiate controlledObjectUtil factory by calling cm_root().controlledObjectUtils()
    Object fac = null;
    try {
      fac = cu.callMethodByReflection(this.getCmRoot(), this.loader, "controlledObjectUtils", noParams);
      if (fac == null) {
        ConnectionPlugin.traceMessage("reconfigureProject(): Cannot reconfigure project. Null ControlledObjectUtils objec.t", this.getClass().getName());
        throw new CmsException("Cannot reconfigure project. Null ControlledObjectUtils object.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }

    // Obtain the project for this four part name by calling identify on controlledObjectUtils. This object is the ControlledObjectWithAttributes.
    Object objWithAttrs = null;
    try {
      // identify takes its arguments as name, type, version, instance. This is not the order in
      // which the parts appear in a four-part name.
      objWithAttrs = cu.callMethodByReflection(
          fac,
          this.loader, "identify", 
          new Class[] { this.clientSessionContextClass, String.class, 
                        String.class, String.class, String.class, 
                        Collection.class }, 
          new Object[] { this.getClientSessionContext(), 
                         name, type, version, instance, 
                         Arrays.asList(queryAttrs) });
      if (objWithAttrs == null) {
        ConnectionPlugin.traceMessage("reconfigureProject(): Cannot reconfigure project. Null ControlledObjectWithAttributes objec.t", this.getClass().getName());
        throw new CmsException("Cannot reconfigure project. Null ControlledObjectWithAttributes object.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }

    Object theProject = objWithAttrs;

    //get the Project.UpdateMembersCmd
    Object uCmd = null;
    try {
      uCmd = cu.callMethodByReflection(
          theProject,
          this.loader, "getProjectUpdateMembersCmd", 
          new Class[] { this.clientSessionContextClass }, 
          new Object[] { this.getClientSessionContext() });
      if (uCmd == null) {
        ConnectionPlugin.traceMessage("reconfigureProject(): Cannot reconfigure project. Null Project.UpdateMembersCmd objec.t", this.getClass().getName());
        throw new CmsException("Cannot reconfigure project. Null Project.UpdateMembersCmd object.");
      }
  
      //set SubProject recursion
      cu.callMethodByReflection(uCmd, this.loader, "setIncludeSubprojects", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(true) });
  
      //attach listeners
      cu.callMethodByReflection(uCmd, this.loader, "addMessageListener", new Class[] { this.messageListenerClass }, new Object[] { listenerProxy });
      // Listeners are attached before execute, as in doReconfigure, so every message from the run
      // reaches them.
      cu.callMethodByReflection(uCmd, this.loader, "addProgressMessageListener", new Class[] { this.messageListenerClass }, new Object[] { plistenerProxy });
  
      //run reconfigure
      cu.callMethodByReflection(uCmd, this.loader, "execute", noParams);
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("reconfigureProject(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    ConnectionPlugin.traceMessage("reconfigureProject(): Returns-", this.getClass().getName()); 
  }
  
  /**
   * Associate the task specified by the task ID to the ControlledObject
   * specified by the Four Part Name.
   * @param taskNum String a task number for the task to associate with the object
   * @param fourpartname String the Four Part Name of the object.
   * @throws CmsException If the method does not execute cleanly.
   * @return boolean true if task()-associateObject() method does execute successfully,
   * false if no object is found for the Four Part Name.
   */
  @Override
  public boolean associateTaskToObject(String taskNum, String fourpartname) throws CmsException {
    ConnectionPlugin.traceMessage("associateTaskToObject(): Task Number-" + taskNum + ", Object Four Part Name-" + fourpartname, this.getClass().getName()); 
    initializeController();
    Object vObj = null;
    try {
      // The object is resolved before the task. An unknown object gives false without any task
      // lookup, while an unknown task throws.
      vObj = getControlledObjectFromFourPartName(fourpartname);
      if (vObj == null) {
        ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. VersionedObject object is null.", this.getClass().getName());
        return false;
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(), this.getClass().getName());
      throw e; 
    }

    // extract TaskUtils from cm root
    Object tf = null;
    try {
      tf = cu.callMethodByReflection(this.getCmRoot(), this.loader, "taskUtils", noParams);
      if (tf == null) {
        ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. TaskUtil object is null.", this.getClass().getName());
        throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }

    // Call cm_root.taskUtils().getTask( task )
    // which instantiates a ControlledObjectWithAttributes for the specified task
    Object cobjattrs = null;
    try {
      // A null attribute collection asks for the task object without prefetching any attributes.
      cobjattrs = cu.callMethodByReflection(
          tf,
          this.loader, "getTask", 
          new Class[] { this.clientSessionContextClass, String.class, Collection.class }, 
          new Object[] { this.getClientSessionContext(), taskNum, null });
      if (cobjattrs == null) {
        ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. ControlledObjectWithAttributes object is null.", this.getClass().getName());
        throw new CmsException(" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
      }
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }

    Object myTask = cobjattrs;
  
    // Call myTask.associateObject( vObj )
    try {
      // Any server failure while associating is rethrown, so true is returned only after
      // associateObject has completed without an exception.
      cu.callMethodByReflection(
          myTask,
          this.loader, "associateObject", 
          new Class[] { this.clientSessionContextClass, this.versionedObjectClass }, 
          new Object[] { this.getClientSessionContext(), vObj });
    } catch (CmsException e) {
      ConnectionPlugin.traceMessage("associateTaskToObject(): " + e.getMessage(), this.getClass().getName());
      throw e; 
    }
    ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-true", this.getClass().getName()); 
    return true;
  }
}
