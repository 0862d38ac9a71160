package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every call into the CM API goes through reflection via cu and loader. Method names and parameter
 * types must therefore match the API exactly, and a mismatch surfaces only at run time.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {

    /*
     * Connection control variables
     */
    Object controller = null;
    /**
     * Passed as the session argument of every reflective call. Its runtime class, or its
     * superclass, is used as the declared parameter type.
     */
    Object sessionContext = null;
    
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    /**
     * A shared empty argument array for no-argument reflective calls.
     */
    private final Object[] noParams = new Object[0];

    private Class<?> cmRootImpl;
    private Class<?> taskClass;
    private Class<?> queryClass;
    private Class<?> relationshipTypeClass;
    private Class<?> directoryClass;
    
    public void createObject(String fileName, String fileType)
    throws CmsException,  BlankPasswordException {
        
        ConnectionPlugin.traceMessage("createObject(): " + "Name-" + fileName + ", Type-" + fileType , getClass().getName());
        String strres = "No oject created";

        Object myVFileutil = null;

        //create controller object if not exists
        if (controller == null) {
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }

        //create methods attrinames list
        String[] attrlist = new String[1];
        // Only the name attribute is requested when resolving the parent directory path.
        attrlist[0] = "name";
        ArrayList<String> newAttrList = new ArrayList<String>();
        newAttrList.add("name");

        // For a project, fileName is used only in the trace; createProject receives two null
        // arguments.
        if (fileType != null && fileType.equals("project")) {
            try {
                cu.callMethodByReflection(controller, loader, "createProject", null, new Object[] { null, null });

                strres = "Project created" + " - " + fileName;
            } catch (CmsException cExp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create project " + fileName + "\n" + cExp.toString(), getClass().getName());
                throw cExp;
            }
        } else {
            // fileName must contain the platform file separator. Otherwise lastIndexOf returns -1
            // and the substring on the next line throws StringIndexOutOfBoundsException. For
            // example, with "/" as the separator, "/ws/proj/src/A.java" gives "A.java" and
            // "/ws/proj/src".
            String filename = fileName.substring(fileName.lastIndexOf(System.getProperty("file.separator")) + 1);
            String tmpstr = fileName.substring(0, fileName.lastIndexOf(System.getProperty("file.separator")));
            Object voVar = null;
            //      Get VersionedObjectLocation object
            try {
                //get VersionedFileUtil object
                Object cmRoot = getCmRootImpl();
                myVFileutil = cu.callMethodByReflection(cmRoot, loader, "versionedFileUtils", noParams);

                // Each reflective result is checked for null and turned into a CmsException with a
                // matching trace line.
                if (myVFileutil == null) {
                    ConnectionPlugin.traceMessage("createObject(): " + "Cannot perform the operation." + " Null VersionedFileUtils object.", getClass().getName());
                    throw new CmsException("Cannot perform the operation." + " Null VersionedFileUtils object");
                }

                //create VOL object voVar
                voVar = cu.callMethodByReflection(myVFileutil, loader, "getObjectsFromWorkAreaPath", new Class[] { sessionContext.getClass(), String.class, Collection.class },
                        new Object[] { sessionContext, tmpstr, Arrays.asList(attrlist) });

                if (voVar == null) {
                    ConnectionPlugin.traceMessage("createObject(): " + "Cannot perform the operation." + " Null VersionedObjectLocation object.", getClass().getName());
                    throw new CmsException("Cannot perform the operation." + " Null VersionedObjectLocation object");
                }
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }

            //get Directory object from VOL
            Object dobj = cu.callMethodByReflection(voVar, loader, "getControlledObject", noParams);
            if (dobj == null) {
                ConnectionPlugin.traceMessage(
                        "createObject(): " + "Failed to create object " + fileName + ", Cannot get directory object.",
                        getClass().getName());
                throw new CmsException("Failed to create object " + fileName + ", Cannot get directory object.");
            }

            //create Project object & object create command using project object.
            Object projObj = cu.callMethodByReflection(voVar, loader, "getProject", noParams);
            if (projObj == null) {
                ConnectionPlugin.traceMessage("createObject(): " + "Cannot perform the operation." + " Null Project object.", getClass().getName());
                throw new CmsException("Cannot perform the operation." + " Null Project object");
            }

            Object objCmd = null;
            try {
                // The parameter type is directoryClass rather than dobj's runtime class, so the
                // lookup matches the declared signature.
                objCmd = cu.callMethodByReflection(projObj, loader, "getCreateMemberCmd", new Class[] { sessionContext.getClass(), directoryClass },
                        new Object[] { sessionContext, dobj });
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }
            if (objCmd == null) {
                ConnectionPlugin.traceMessage("createObject(): "
                        + "Cannot perform the operation." + " Null \tVersionedObject.CreateCmd object.", getClass().getName());
                throw new CmsException("Cannot perform the operation." + " Null \tVersionedObject.CreateCmd object");
            }

            //set Name and Type attributes
            cu.callMethodByReflection(objCmd, loader, "setName", new Class[] { String.class }, new Object[] { filename });
            cu.callMethodByReflection(objCmd, loader, "setType", new Class[] { String.class }, new Object[] { fileType });

            Object taskObj = null;
            try {
                // The new member is tied to the current task. A failure to get the task is traced
                // and rethrown.
                taskObj = getCurrentTask();
                cu.callMethodByReflection(objCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { taskObj });
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }

            //execute create obj. command
            cu.callMethodByReflection(objCmd, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { newAttrList });
            Object cotAttribs = null;
            try {
                cotAttribs = cu.callMethodByReflection(objCmd, loader, "execute", noParams);
            } catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createObject(): " + "Failed to create object " + fileName + "\n" + excp.toString(), getClass().getName());
                throw excp;
            }
            if (cotAttribs != null) {
                strres = cotAttribs.toString();
            }
        } //end else

        ConnectionPlugin.traceMessage("createObject(): " + "Created object " + fileName + ". Returns-" + strres , getClass().getName());
    }
    
    /*
     *  Delete tasks from Synergy
     */
    public void deleteTask(String taskID)
    throws CmsException,  BlankPasswordException {
        Object myTFileutil = null;
        Object nullcriteria = null;
        
        //create controller object if not exists
        if (controller == null) {
            // Same lazy login as in createObject.
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }
        
        // Login runs before this check, so an empty task ID still opens a session before returning
        // without any change.
        if (taskID == null || taskID.length() <= 0) {
            return;
        }
        
        try {
            
            Object cmRoot = getCmRootImpl();
            // get myTFileutil object
            myTFileutil = cu.callMethodByReflection(cmRoot, loader, "taskUtils", noParams);
            if (myTFileutil == null) {
                ConnectionPlugin.traceMessage("deleteTask(): " + "Cannot get objects associated with task." + " Null TaskUtils object", getClass().getName());
                throw new CmsException("Cannot get objects associated with task." + " Null TaskUtils object");
            }
            
            // TaskUtils.getTask(Session, String, Collection)
            Object taskWithAttrs = cu.callMethodByReflection(myTFileutil, loader, "getTask", new Class[] { sessionContext.getClass(), String.class, Collection.class }, new Object[] { sessionContext, taskID, nullcriteria });
            
            // VersionedObject.getControlledObject() java.lang.Object
            Object taskobj = cu.callMethodByReflection(taskWithAttrs, loader, "getControlledObject", noParams);
            if (taskobj == null) {
                ConnectionPlugin.traceMessage("deleteTask(): " + "Cannot get objects associated with task." + " Null Task object", getClass().getName());
                throw new CmsException("Cannot get objects associated with task." + " Null Task object");
            }
            
            // Task.delete(Session) void
            cu.callMethodByReflection(taskobj, loader, "delete", sessionContext);
        }
        catch (CmsException excp) {
            ConnectionPlugin.traceMessage("deleteTask(): " + excp.toString(), getClass().getName());
            throw excp;
        }
    }
    
    /*
     *  Create a task in Synergy
     */
    public String createTask(String sSyn, String sRes, String sRel, String sPrio, String sSubsys, String sPlat, String sEffort, String sDate, String sDescription, List sCrcolist)
    throws CmsException,  BlankPasswordException {
        if (sCrcolist != null) {
            ConnectionPlugin.traceMessage("createTask(): " + "Synopsis-" + sSyn + ", Resolver-" + sRes + ", Release-" + sRel  + ", Priority-" + sPrio  + ", Subsystem-" + sSubsys  + ", Platform-" + sPlat  + ", Estimated Effort-" + sEffort  + ", Estimated Date-" + sDate  + ", Comments-" + sDescription  + ", Change Requests-" + sCrcolist.toString(), getClass().getName());
        } else {
            ConnectionPlugin.traceMessage("createTask(): " + "Synopsis-" + sSyn + ", Resolver-" + sRes + ", Release-" + sRel  + ", Priority-" + sPrio  + ", Subsystem-" + sSubsys  + ", Platform-" + sPlat  + ", Estimated Effort-" + sEffort  + ", Estimated Date-" + sDate  + ", Comments-" + sDescription  + ", Change Requests-" + " , Problem Synopsis-" , getClass().getName());
        }
        
        //create controller object if not exists
        if (controller == null) {
            // Same lazy login as in createObject.
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }
        
        String retval = "";
        
        // sPlat, sPrio and sSubsys must be non-null, or compareTo throws NullPointerException. For
        // platform, "Any" becomes a null platform that is still passed to setPlatform. For
        // priority and subsystem, "Any" skips the setter.
        if (sPlat.compareTo("Any") == 0)
            sPlat = null;
        
        Object taskUtil, cmdObj;
        Object taskObj = null;
        Object cmRoot = getCmRootImpl();
        
        try {
            taskUtil = cu.callMethodByReflection(cmRoot, loader, "taskUtils", noParams);
            if (taskUtil == null) {
                ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task factory.", getClass().getName());
                throw new CmsException("Failed to create Task. Cannot create Task factory.");
            }
            //session.taskUtils().getTaskCreateCmd(session, String)
            cmdObj = cu.callMethodByReflection(taskUtil, loader, "getTaskCreateCmd", sessionContext, sSyn);
            
            if (cmdObj == null) {
                ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task command.", getClass().getName());
                throw new CmsException("Failed to create Task. Cannot create Task command.");
            }
            
            // TaskCreateCmd.setResolver(String)
            cu.callMethodByReflection(cmdObj, loader, "setResolver", new Class[] { String.class }, new Object[] { sRes });
            
            // TaskCreateCmd.setRelease(String)
            cu.callMethodByReflection(cmdObj, loader, "setRelease", new Class[] { String.class }, new Object[] { sRel });
            
            if (sPrio.compareTo("Any") != 0) {
                // TaskCreateCmd.setPriority(String)
                cu.callMethodByReflection(cmdObj, loader, "setPriority", new Class[] { String.class }, new Object[] { sPrio });
            }
            
            // TaskCreateCmd.setPlatform(String)
            cu.callMethodByReflection(cmdObj, loader, "setPlatform", new Class[] { String.class }, new Object[] { sPlat });
            
            // TaskCreateCmd.setDescription(String)
            cu.callMethodByReflection(cmdObj, loader, "setDescription", new Class[] { String.class }, new Object[] { sDescription });
            
            if (sSubsys.compareTo("Any") != 0)
                // TaskCreateCmd.setSubsystem(String)
                cu.callMethodByReflection(cmdObj, loader, "setSubsystem", new Class[] { String.class }, new Object[] { sSubsys });
            
            // TaskCreateCmd.execute()
            taskObj = cu.callMethodByReflection(cmdObj, loader, "execute", noParams);
            
            if (taskObj == null) {
                ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task factory." + sSyn , getClass().getName());
                throw new CmsException("Failed to create Task. Cannot create Task factory.");
            }
            
            Object realtaskobj = cu.callMethodByReflection(taskObj, loader, "getControlledObject", noParams);
            //get estimated date
            SimpleDateFormat dfmt = new SimpleDateFormat();
            if (dfmt != null) {
                try {
                    Date edate = dfmt.parse(sDate);
                    if (edate != null)
                        cu.callMethodByReflection(realtaskobj, loader, "setEstimatedDate", sessionContext, edate);
                }
                catch (ParseException pex) {
                    ConnectionPlugin.traceMessage("createTask(): " + "Cannot set estimated date-" + pex.toString() , getClass().getName());
                }
            }
            
            // The effort string is passed through unchanged as the estimated time.
            cu.callMethodByReflection(realtaskobj, loader, "setEstimatedTime", new Class[] { sessionContext.getClass(), String.class }, new Object[] { sessionContext, sEffort });
            
            
            // The display name of the new task is the return value.
            retval = (String) cu.callMethodByReflection(realtaskobj, loader, "getDisplayName", sessionContext);
            
            // Without change requests, the display name is returned here and the final trace is
            // not written.
            if (sCrcolist == null || sCrcolist.size() <=0)
                return retval;
            
        }
        
        catch (CmsException excp) {
            ConnectionPlugin.traceMessage("createTask(): " + "Cannot create Task. " + excp.toString() , getClass().getName());
            throw excp;
        }
        
        //Now if  Problem Synopsis is present, we need to associate the PR with the task.
        //get the problem tracking system association delimiter
        //sCrcolist.size() > 0
        String dcmdelim = "";
        
        try {
            dcmdelim = getDcmDelimiter();
            // A null delimiter is treated as empty.
            if (dcmdelim == null) dcmdelim = "";
        }
        catch (CmsException excp) {
            throw excp;
        }
        
        
        String queryString = "";
        ArrayList<String> attrlist;
        Object query = null;
        
        // The same task object is fetched again for relating change requests.
        Object newtask = cu.callMethodByReflection(taskObj, loader, "getControlledObject", noParams);
        if (newtask == null) {
            ConnectionPlugin.traceMessage("createTask(): " + "Task created but Cannot associated Change request to task. Unable to get task object." , getClass().getName());
            throw new CmsException("Task created but Cannot associated Change request to task. Unable to get task object.");
        }
        
        // Each entry is either a bare change-request number or a created_in prefix, the delimiter
        // and the number. For example, with delimiter "#", "dbA#123" gives createdin "dbA" and
        // number "123". With no delimiter in the entry, createdin becomes "probtrac", which
        // matches a change request from any database.
        for (int j=0; j<sCrcolist.size(); j++) {
            String incrtext = (String)sCrcolist.get(j);
            String createdin = "";
            int ind = incrtext.indexOf(dcmdelim);
            if (ind < 0) {
                createdin = "probtrac";
            }
            else {
                createdin = incrtext.substring(0, ind);
                if (dcmdelim.length() > 0) {
                    // Only one character past the prefix is skipped, so the split is right only
                    // for a one-character delimiter. With an empty delimiter, indexOf returns 0,
                    // so createdin is empty and the entry is kept whole.
                    incrtext = incrtext.substring(ind+1);
                }
            }
            
            try {
                // PR created in Probtrac use: problem_number='incrtext'
                queryString = "problem_number=" + quoteQueryValue(incrtext);
                
                attrlist = new ArrayList<String>();
                attrlist.add("displayname");
                attrlist.add("created_in");
                attrlist.add("problem_number");
                attrlist.add("problem_synopsis");
                
                // QueryUtils.getChangeRequestQuery()
                Object qu = cu.callMethodByReflection(cmRoot, loader, "queryUtils", noParams);
                query = cu.callMethodByReflection(qu, loader, "getChangeRequestQuery", noParams);
                
                // ISLQuery.setQueryString(string)
                cu.callMethodByReflection(query, loader, "setQueryString", queryString);
                
                // ControlledObjectUtils.query( Session session, ISLQuery query, Collection ofAttributes )
                Object coUtils = cu.callMethodByReflection(cmRoot, loader, "controlledObjectUtils", noParams);
                // The lookup is declared on the session's superclass, not its runtime class, so
                // the parameter types must match the declared signature exactly.
                List colist = (List) cu.callMethodByReflection(coUtils, loader, "query", new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class}, new Object[] {sessionContext, query, attrlist});
                
                // A number with no match is only traced, and processing continues with the next
                // entry.
                if ((colist == null) || (colist.size() <= 0)) {
                    ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for " + incrtext + ". Continuing." , getClass().getName());
                }
                else {
                    for (int l=0; l<colist.size(); l++) {
                        Object crattrs=colist.get(l);
                        if (crattrs == null) {
                            ConnectionPlugin.traceMessage("createTask(): " + "Unable to get change requests for " + incrtext + ". Continuing.", getClass().getName());
                            continue;
                        }
                        
                        //VersionedObject.getAttributes() java.util.Map
                        Map ht = (Map) cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
                        if (ht == null || ht.size() <= 0) {
                            ConnectionPlugin.traceMessage("createTask(): " + "Unable to get change request attributes for " + incrtext + ". Continuing." , getClass().getName());
                            continue;
                        }
                        // A missing created_in attribute leaves this empty, so such a request
                        // matches only a wildcard or an empty prefix.
                        String crcreatedin = "";
                        if (ht.get("created_in") != null) {
                            Object created_inAttr = ht.get("created_in");
                            crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
                        }
                        if (crcreatedin == null) {
                            ConnectionPlugin.traceMessage("createTask(): " + "Unable to get change request attribute value for " + incrtext + ". Continuing." , getClass().getName());
                            continue;
                        }
                        
                        // "probtrac" acts as a wildcard and relates every returned change request.
                        // Any other prefix must equal the request's created_in exactly.
                        if ((createdin.compareTo("probtrac") != 0) && (createdin.compareTo(crcreatedin) != 0)) {
                            continue;
                        }
                        
                        //we now have the matching change request, associat the task
                        //VersionedObject.getControlledObject() java.lang.Object
                        
                        Object cr = cu.callMethodByReflection(crattrs, loader, "getControlledObject", noParams);
                        // ASSOCIATED_TASK is read as a static field, so the object passed to f.get
                        // is ignored. Reflection failures below are wrapped in CmsException, which
                        // stops the loop. The task already created is not removed.
                        Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
                        
                        // The session superclass, taskClass and relationshipTypeClass must match
                        // relateTask's declared parameter types.
                        cu.callMethodByReflection(cr, loader, "relateTask", new Class[] { sessionContext.getClass().getSuperclass(), taskClass,  relationshipTypeClass}, new Object[] { sessionContext,    newtask, f.get(relationshipTypeClass) });
                    } //for
                }
            }  //try
            catch (CmsException excp) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw excp;
            } catch (SecurityException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                ConnectionPlugin.traceMessage("createTask(): " + "Unable to associate change request with task. " + incrtext , getClass().getName());
                throw new CmsException(e.getMessage(), e);
            }
        } //end for
        
        ConnectionPlugin.traceMessage("createTask(): " + "Task created. " + "Returns-" + retval , getClass().getName());
        return retval;
        
    }
    
    /**
     *  Returns the task number that the specified task fixes.
     *
     * @exception CmsException
     */
    public String getFixedTask(String sProb, String sSyn, String taskInstance)
    throws CmsException,  BlankPasswordException {
        //create controller object if not exists
        if (controller == null) {
            // Same lazy login as in createObject.
            try {
                login();
            } catch (CmsException excp) {
                throw excp;
            } catch (BlankPasswordException bExcp) {
                throw bExcp;
            }
        }
        
        String tmpname;
        
        //Create attribute list for query
        ArrayList<String> attrlist = new ArrayList<String>();
        
        //create Query criteria to get the Task Object from the Task Number
        String queryString = "task_number=" + quoteQueryValue(sSyn);
        attrlist.clear();
        attrlist.add("displayname");
        attrlist.add("instance");
        attrlist.add("task_number");
        
        Object query=null, qu=null;
        Object task=null, t =null;
        
        //List extracting the controlledobjects meeting the criteria in the query...
        List tasklist = null;
        
        Object cobjUtils = null;
        Object cmRoot = getCmRootImpl();
        
        try {
            // QueryUtils.getControlledObjectQuery()
            qu = cu.callMethodByReflection(cmRoot, loader, "queryUtils", noParams);
            
            //Get Query object
            query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
            
            // ISLQuery.setQueryString(string)
            cu.callMethodByReflection(query, loader, "setQueryString", queryString);
            
            //run the query through ControlledObjectUtils
            cobjUtils = cu.callMethodByReflection(cmRoot, loader, "controlledObjectUtils", noParams);
            // Same declared-superclass lookup as for the change-request query.
            tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class}, new Object[] {sessionContext, query, attrlist});
            
            // An empty or null result is reported as a possibly invalid task ID.
            if ((tasklist != null) && (tasklist.size() > 0)) {
                for (int i=0; i<tasklist.size(); i++) {
                    t = tasklist.get(i);
                    if (t == null) {
                        ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing." , getClass().getName());
                        continue;
                    }
                    
                    //VersionedObject.getAttributes() java.util.Map
                    Map ht = (Map) cu.callMethodByReflection(t, loader, "getAttributes",    noParams);
                    
                    
                    if ((ht == null) || (ht.size() <= 0)) {
                        ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
                        continue;
                    }
                    
                    String taskinstance = "";
                    if (ht.get("instance")!= null) {
                        Object instanceAttr = ht.get("instance");
                        taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
                    }
                    
                    // taskInstance must be non-null. "probtrac" accepts a task with any instance;
                    // any other value must equal the task's instance attribute.
                    if ((taskInstance.compareTo("probtrac") != 0) && (taskInstance.compareTo(taskinstance) != 0))
                        continue;
                    
                    task = cu.callMethodByReflection(t, loader, "getControlledObject",    noParams);
                    
                    if (task == null) {
                        ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task object.", getClass().getName());
                        throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
                    }
                    // Only the first matching task is used.
                    break;
                }
                
                Object fixTask = task;
                Object obj;
                // The query attribute list is reused as the return attributes of the fixed task.
                obj = cu.callMethodByReflection(fixTask, loader, "getFixedTask", new Class[] {sessionContext.getClass(), Collection.class}, new Object[] {sessionContext, attrlist});
                
                // A task that fixes nothing yields an empty string rather than an exception.
                if (obj == null) {
                    return "";
                }
                Object taskToBeFixed;
                taskToBeFixed = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
                // The returned value is the ID of the task that is fixed, not its display name.
                tmpname = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", sessionContext);
                return tmpname;
            }
            else {
                ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID." , getClass().getName());
                throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
            }
            
        }
        catch (CmsException excp) {
            ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed." + excp.toString(), getClass().getName());
            throw excp;
        }
    }
    
    /*
     *  Encloses a value in single quotes for use as a string literal in a query.
     */
    private String quoteQueryValue(String value) throws CmsException {
        // A null value is not rejected and becomes the literal 'null'.
        if (value != null && value.indexOf('\'') >= 0) {
            throw new CmsException("Invalid query value: " + value);
        }
        return "'" + value + "'";
    }
    
}
