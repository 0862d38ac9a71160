package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Every call into the CM API goes through cu.callMethodByReflection with this loader, so the API
 * types appear here only as Object or Class<?> and method names are matched by string at run time.
 */
public class CCMDCObjectImpl70 implements  CCMDCObject{

    /**
     * A null controller means no login has happened yet; each public method and each helper calls
     * login() first when it is null.
     */
    Object controller = null;
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    /**
     * Shared empty argument array for every no-argument reflective call; it is never written to,
     * so sharing it is harmless.
     */
    private final Object[] noParams = new Object[0];
    /**
     * taskClass, directoryClass and versionedObjectClass are passed as declared parameter types to
     * reflective lookups below, so they must be non-null before removeMember, getMembers,
     * associateObject or disassociateObject is reached.
     */
    private Class<?> taskClass;
    private Class<?> directoryClass;
	private Class<?> versionedObjectClass;
	
    /**
     * Resolves path as a work-area path, removes the object found there from its project under the
     * current task, and returns a status message. Apart from that return value it does the same as
     * doUnuse. A null path throws NullPointerException at path.getClass().
     */
    public String unuseObjectFromFourPartName(String path) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("doUnuse(): Path-"+path, getClass().getName()); //$NON-NLS-N$
        // The catch blocks pass both exceptions on unchanged, so a failed login stops the
        // operation before any CM call is made.
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        // Only "name" is asked for, since the location is used just to reach the controlled object
        // and its project.
        String[] attrsToGet = new String[1];
        attrsToGet[0] = "name"; //$NON-NLS-N$
        Object vfu = null ;
        try{
        vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);             //$NON-NLS-N$
            if(vfu ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedFileUtils object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object loc = null;
        try{
        // The parameter types must line up with the argument array: session context, String path,
        // Collection of attribute names.
        loc = cu.callMethodByReflection( vfu, loader, "getObjectsFromWorkAreaPath",                         //$NON-NLS-N$
                                                   new Class[] {getClientSessionContext().getClass(),
                                                                path.getClass(),java.util.Collection.class},
                                                   new Object[] {getClientSessionContext(),  path, Arrays.asList(attrsToGet)}
                                                 );
            if(loc ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedObjectLocation object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        // The location yields both the object to remove and the project it is removed from, so
        // both come from the same lookup.
        Object obj = cu.callMethodByReflection(  loc, loader, "getControlledObject", noParams);   //$NON-NLS-N$
        
        if(vfu ==  null){
                    ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObject object.", getClass().getName());//$NON-NLS-N$
                    throw new CmsException("Cannot perform unuse. Null VersionedObject object.");   //$NON-NLS-N$
        }
        Object myProj = cu.callMethodByReflection( loc, loader, "getProject",                               //$NON-NLS-N$
                                                 noParams
                                               
                                                   );
        
        try{
        // The removal is recorded against getCurrentTask(); its signature is taken from the
        // taskClass and versionedObjectClass fields, not from the runtime classes of the
        // arguments.
        cu.callMethodByReflection(myProj, loader, "removeMember",               //$NON-NLS-N$
                                       new Class[]{getClientSessionContext().getClass(),
                                                       versionedObjectClass,
                                                       taskClass
                                                  },
                                       new Object[]{getClientSessionContext(),
                                                        obj,
                                                        getCurrentTask()
                                                   }
                                  );

        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        ConnectionPlugin.traceMessage("doUnuse(): Returns-Removed "+path+" from Synergy", getClass().getName());//$NON-NLS-N$      
        return ("Removed "+path+" from Synergy");//$NON-NLS-N$      
    }

/**
 * Same steps as unuseObjectFromFourPartName, but it reports success only through the trace and
 * signals failure only by throwing.
 */
public void doUnuse(String path) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("doUnuse(): Path-"+path, getClass().getName()); //$NON-NLS-N$
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        String[] attrsToGet = new String[1];
        attrsToGet[0] = "name"; //$NON-NLS-N$
        Object vfu = null ;
        try{
        vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);             //$NON-NLS-N$
            if(vfu ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedFileUtils object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedFileUtils object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object loc = null;
        try{
        loc = cu.callMethodByReflection( vfu, loader, "getObjectsFromWorkAreaPath",                         //$NON-NLS-N$
                                                   new Class[] {getClientSessionContext().getClass(),
                                                                path.getClass(),java.util.Collection.class},
                                                   new Object[] {getClientSessionContext(),  path, Arrays.asList(attrsToGet)}
                                                 );
            if(loc ==  null){
                ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObjectLocation object.", getClass().getName());//$NON-NLS-N$
                throw new CmsException("Cannot perform unuse. Null VersionedObjectLocation object.");   //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object obj = cu.callMethodByReflection(  loc, loader, "getControlledObject", noParams);   //$NON-NLS-N$
        
        if(vfu ==  null){
                    ConnectionPlugin.traceMessage("doUnuse(): Cannot perform unuse. Null VersionedObject object.", getClass().getName());//$NON-NLS-N$
                    throw new CmsException("Cannot perform unuse. Null VersionedObject object.");   //$NON-NLS-N$
        }
        Object myProj = cu.callMethodByReflection( loc, loader, "getProject",                               //$NON-NLS-N$
                                                 noParams
                                               
                                                   );
        
        try{
        cu.callMethodByReflection(myProj, loader, "removeMember",               //$NON-NLS-N$
                                       new Class[]{getClientSessionContext().getClass(),
                                                       versionedObjectClass,
                                                       taskClass
                                                  },
                                       new Object[]{getClientSessionContext(),
                                                        obj,
                                                        getCurrentTask()
                                                   }
                                  );

        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("doUnuse(): "+cmex.getMessage(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        ConnectionPlugin.traceMessage("doUnuse(): Returns-Removed "+path+" from Synergy", getClass().getName()); //$NON-NLS-N$      
    }

    
    /**
     * Finds the object named by fourpartname and the task numbered taskNum, then links the object
     * to that task. Returns true once associateObject returns without throwing; failures in the
     * lookups and in the association propagate as CmsException or BlankPasswordException.
     */
    public boolean associateTaskToObject(String taskNum, String fourpartname) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("associateTaskToObject(): Task Number-"+taskNum+", Object Four Part Name-"+fourpartname, getClass().getName());  //$NON-NLS-N$
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        Object vObj =null;
        try{
          vObj =this.getControlledObjectFromFourPartName(fourpartname);
           if(vObj ==null){
               ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. VersionedObject object is null.", getClass().getName());  //$NON-NLS-N$
               return false;
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject():"+cmex.toString(), getClass().getName()); //$NON-NLS-N$
            throw cmex;
        }
        Object tf = null;
        try{
            tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams ); //$NON-NLS-N$
            if(tf == null){
                ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. TaskUtil object is null.", getClass().getName());  //$NON-NLS-N$
                throw new CmsException (" Cannot perform this operation. TaskUtil object is null.");  //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        Object cobjattrs = null;
        try{
          // A null attribute collection is passed, since the task is used only as the target of
          // associateObject.
          cobjattrs =  cu.callMethodByReflection(tf, loader, "getTask",                                              //$NON-NLS-N$
                                                               new Class[]{getClientSessionContext().getClass(),
                                                                             String.class,
                                                                             java.util.Collection.class},
                                                               new Object[]{getClientSessionContext(),
                                                                             taskNum,
                                                                             null}
                 );
            if(cobjattrs ==null){
                 ConnectionPlugin.traceMessage("associateTaskToObject(): Cannot perform this operation. ControlledObjectWithAttributes object is null.", getClass().getName());  //$NON-NLS-N$
                 throw new CmsException (" Cannot perform this operation. ControlledObjectWithAttributes object is null.");  //$NON-NLS-N$
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        Object myTask = cobjattrs;
        if(myTask ==null) return false;
        try{
        	// The object is matched against versionedObjectClass, so an identified object of
        	// another controlled type would not fit this signature.
        	cu.callMethodByReflection(myTask, loader, "associateObject",                                                                                          //$NON-NLS-N$
                                           new Class[]{getClientSessionContext().getClass(),
                                                           versionedObjectClass
                                                      },
                                           new Object[]{getClientSessionContext(),
                                                           vObj
                                                       }
                                      );
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("associateTaskToObject(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        
        ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-true", getClass().getName());  //$NON-NLS-N$
        return true;
    }

    /**
     * Counterpart of associateTaskToObject, but void: every failure, including a missing object or
     * task, is thrown as CmsException instead of returned as false.
     */
    public void disAssociateTask(String taskNum, String fourpartname) throws BlankPasswordException, CmsException{
        ConnectionPlugin.traceMessage("disAssociateTask(): Task Number-"+taskNum+", Object Four Part Name-"+fourpartname, getClass().getName());  //$NON-NLS-N$
        if(controller == null){
            try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
          Object vObj = null;
          try{
          vObj = this.getControlledObjectFromFourPartName(fourpartname);
           if(vObj ==null){
                  ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object "+                                               //$NON-NLS-N$
                               fourpartname+
                               " from task "+                                                                                   //$NON-NLS-N$
                               taskNum+
                              ". Null VersionedObject object", getClass().getName());                                           //$NON-NLS-N$
                  throw new CmsException("Cannot disassociate object "+                                                         //$NON-NLS-N$
                               fourpartname+
                               " from task "+                                                                                   //$NON-NLS-N$
                               taskNum+
                              ". Null VersionedObject object");                                                                 //$NON-NLS-N$
             };
          }catch(BlankPasswordException bpx){
              ConnectionPlugin.traceMessage("associateTaskToObject():"+bpx.toString(), getClass().getName());   //$NON-NLS-N$
              throw bpx;
          }catch(CmsException cmex){
              ConnectionPlugin.traceMessage("associateTaskToObject():"+cmex.toString(), getClass().getName());                   //$NON-NLS-N$
              throw cmex;
          }
         Object tf = null;
         try{
             tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams ); //$NON-NLS-N$
             if(tf == null){
                 ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. TaskUtil object is null.", getClass().getName());  //$NON-NLS-N$
                 throw new CmsException (" Cannot perform this operation. TaskUtil object is null.");  //$NON-NLS-N$
             }
         }catch(CmsException cmex){
             ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
             throw cmex;
         }
      
        Object cobjattrs = null;
        try{
           // taskNum.getClass() resolves to String.class because String is final, so the lookup
           // matches the one in associateTaskToObject; a null taskNum throws NullPointerException
           // here.
           cobjattrs =  cu.callMethodByReflection(tf, loader, "getTask",                                              //$NON-NLS-N$
                                                              new Class[]{getClientSessionContext().getClass(),
                                                                            taskNum.getClass(),
                                                                            java.util.Collection.class},
                                                              new Object[]{getClientSessionContext(),
                                                                            taskNum,
                                                                            null}
                );
           if(cobjattrs ==null){
                ConnectionPlugin.traceMessage("disAssociateTask(): Cannot perform this operation. ControlledObjectWithAttributes object is null.", getClass().getName());  //$NON-NLS-N$
                throw new CmsException (" Cannot perform this operation. ControlledObjectWithAttributes object is null.");            //$NON-NLS-N$
           }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$
            throw cmex;
        }
        Object myTask = cobjattrs;
        if(myTask ==null){
          ConnectionPlugin.traceMessage("disAssociateTask(): Cannot disassociate object "+                                         //$NON-NLS-N$
                       fourpartname+
                       " from task "+                                                                                             //$NON-NLS-N$
                       taskNum+
                      ". Null Task object", getClass().getName());                                                                //$NON-NLS-N$
          throw new CmsException("Cannot disassociate object "+                                                                   //$NON-NLS-N$
                       fourpartname+
                       " from task "+                                                                                             //$NON-NLS-N$
                       taskNum+
                      ". Null Task object");                                                                                      //$NON-NLS-N$
        }
        
        try{
            cu.callMethodByReflection(myTask, loader, "disassociateObject",                                                     //$NON-NLS-N$
                                          new Class[]{getClientSessionContext().getClass(),
                                                          versionedObjectClass
                                                     },
                                          new Object[]{getClientSessionContext(),
                                                          vObj
                                                      }
                                      );

            }catch(CmsException cmex){
                ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());                 //$NON-NLS-N$
                throw cmex;
            }
        ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-disassociated object "+                                  //$NON-NLS-N$
                       fourpartname+
                       " from task "+                                                                                             //$NON-NLS-N$
                       taskNum,
                       getClass().getName()
                       );   
    }


    /**
     * Splits the four-part name with getName, getVersion, getCVType and getInstance and asks
     * controlledObjectUtils to identify the object. Never returns null: a null result from the
     * utils lookup or from identify is turned into CmsException.
     */
    private Object getControlledObjectFromFourPartName(String fourPartName) throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Object Four Part Name-"+fourPartName, getClass().getName());   //$NON-NLS-N$
        if(controller == null){
        	try{
                this.login();
            }catch(CmsException cmex){
                throw cmex;
            }catch(BlankPasswordException bpx){
                throw bpx;
            }
        }
        String name = this.getName(fourPartName);
        String version = this.getVersion(fourPartName);
        String type = this.getCVType(fourPartName);
        String instance = this.getInstance(fourPartName);
        
        Object fac = null;
        try{
            fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);    //$NON-NLS-N$ 
            if(fac == null){
                ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectUtils object.", getClass().getName());   //$NON-NLS-N$ 
                throw new CmsException("Cannot get object from four part name. Null ControlledObjectUtils object.");   //$NON-NLS-N$ 
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): "+cmex.getMessage(), getClass().getName());    //$NON-NLS-N$ 
            throw cmex;
        }
        // Asking for these four attributes keeps them in the returned object's cached attributes;
        // getDirFromRelativePath reads "name" and "type" from the same kind of list.
        String[] queryAttrs = new String[4];
        queryAttrs[0] = "name";     //$NON-NLS-N$
        queryAttrs[1] = "version";  //$NON-NLS-N$
        queryAttrs[2] = "type";     //$NON-NLS-N$
        queryAttrs[3] = "instance"; //$NON-NLS-N$
        Object objWithAttrs = null;
        try{
         // The first parameter type is the superclass of the session context's runtime class, not
         // the class itself, unlike the other lookups in this file; switching to getClass()
         // changes which signature is searched for. The arguments go as name, type, version,
         // instance, which differs from the queryAttrs order.
         objWithAttrs=  cu.callMethodByReflection(fac, loader, "identify",                                          //$NON-NLS-N$
                                                      new Class[]{getClientSessionContext().getClass().getSuperclass(),
                                                                    String.class,
                                                                    String.class,
                                                                    String.class,
                                                                    String.class,
                                                                    java.util.Collection.class},
                                                      new Object[]{getClientSessionContext(),
                                                                    name,
                                                                    type,
                                                                    version,
                                                                    instance,
                                                                    Arrays.asList(queryAttrs)}
              );
             if(objWithAttrs == null){
            ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): Cannot get object from four part name. Null ControlledObjectWithAttributes object.", getClass().getName());    //$NON-NLS-N$ 
            throw new CmsException("Cannot get object from four part name. Null ControlledObjectWithAttributes object."); //$NON-NLS-N$ 
            }
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("disAssociateTask(): "+cmex.getMessage(), getClass().getName());      //$NON-NLS-N$ 
            throw cmex;
        }
        ConnectionPlugin.traceMessage("disAssociateTask(): Returnsa-"+objWithAttrs.toString(), getClass().getName()); //$NON-NLS-N$ 
        return objWithAttrs;
    }
 

    /**
     * Walks relativePath one separator-delimited segment at a time, recursing with the remainder.
     * With a null currentDir the first segment is consumed to step to the project's root directory
     * without being compared to any name. Example with "/" as separator: "proj/src/util" fetches
     * the root, then finds the "src" dir member under it, then the "util" dir member under that,
     * and returns it. Returns null when a segment has no matching directory or getMembers gives
     * null; a null project throws NullPointerException at the trace call.
     */
    private Object getDirFromRelativePath(Object project, String relativePath, Object currentDir)  throws CmsException, BlankPasswordException{
        ConnectionPlugin.traceMessage("getDirFromRelativePath(): Project-"+project.toString()+", RelativePath-"+relativePath+", Current Dir-"+currentDir, getClass().getName());   //$NON-NLS-N$ 
         if(controller == null){
        	 try{
                 this.login();
             }catch(CmsException cmex){
                 throw cmex;
             }catch(BlankPasswordException bpx){
                 throw bpx;
             }
        }
        String[] queryAttrs = new String[4];
        queryAttrs[0] = "name";     //$NON-NLS-N$
        queryAttrs[1] = "version";  //$NON-NLS-N$
        queryAttrs[2] = "type";     //$NON-NLS-N$
        queryAttrs[3] = "instance"; //$NON-NLS-N$
        // Normalising and trimming must come before the split, because the split searches for the
        // platform separator from file.separator, not a fixed character.
        relativePath = CMUtil.pathFix(relativePath);
        relativePath = relativePath.trim();
        String slash = System.getProperty("file.separator"); //$NON-NLS-N$
        int pos = relativePath.indexOf(slash);
        String thisDir = null;
        // Example: "src/util" gives thisDir "src" and a remainder of "util"; "util" alone gives
        // thisDir "util" and an empty remainder. A trailing separator, as in "src/", leaves an
        // empty segment for the next call to match against member names.
        if (pos != -1) {
            thisDir = relativePath.substring(0, pos);
        } else {
            thisDir = relativePath;
        }
        if (pos != -1) {
            relativePath = relativePath.substring(pos + 1);
        } else {
            relativePath = "";
        }
        
        // A single segment with no current directory returns the project's root directory whatever
        // the segment says; an empty path lands here too.
        if(pos==-1 && currentDir==null){
            Object cobjattr =null;
            try{
              cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory",              //$NON-NLS-N$ 
                                                            new Class[]{getClientSessionContext().getClass(),
                                                                          java.util.Collection.class},
                                                            new Object[]{getClientSessionContext(),
                                                                          Arrays.asList(queryAttrs)}
                   );
                if(cobjattr == null){
                	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.", getClass().getName());    //$NON-NLS-N$ 
                    throw new CmsException("Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object."); //$NON-NLS-N$ 
                }
            }catch(CmsException cmex){
                ConnectionPlugin.traceMessage("getDirFromRelativePath(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$ 
                throw cmex;
            }
             Object dir = cobjattr;
             ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-"+dir.toString(), getClass().getName());
             return dir;
        }
         
        // The first segment only triggers the root lookup; the recursion goes on with the
        // remainder from the root.
        if(currentDir==null){
            Object cobjattr =null;
            try{
              cobjattr = cu.callMethodByReflection(project, loader, "getRootDirectory",                                       //$NON-NLS-N$ 
                                                            new Class[]{getClientSessionContext().getClass(),
                                                                          java.util.Collection.class},
                                                            new Object[]{getClientSessionContext(),
                                                                          Arrays.asList(queryAttrs)}
                   );
                if(cobjattr == null){
                	ConnectionPlugin.traceMessage("getDirFromRelativePath(): Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.", getClass().getName());    //$NON-NLS-N$ 
                    throw new CmsException("Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object."); //$NON-NLS-N$ 
                }
            }catch(CmsException cmex){
                ConnectionPlugin.traceMessage("getDirFromRelativePath(): "+cmex.getMessage(), getClass().getName());  //$NON-NLS-N$ 
                throw cmex;
            }
            currentDir= cobjattr;
            return getDirFromRelativePath(project,relativePath, currentDir);
        }

        // Members are listed under currentDir, with the four query attributes so that name and
        // type can be read from the cache below.
        List members =null;
        try{
          members = (List) cu.callMethodByReflection(project, loader, "getMembers",                                      //$NON-NLS-N$ 
                                                           new Class[]{getClientSessionContext().getClass(),
                                                                         directoryClass,
                                                                         java.util.Collection.class},
                                                           new Object[]{getClientSessionContext(),
                                                                         currentDir,
                                                                        Arrays.asList(queryAttrs)}
                 );
            if(members == null) return null;
        }catch(CmsException cmex){
            ConnectionPlugin.traceMessage("getDirFromRelativePath(): "+cmex.getMessage(), getClass().getName());   //$NON-NLS-N$ 
            throw cmex;
        }

        for (int i = 0; i < members.size(); i++) {

            Object member = members.get(i);
            // Members without cached attributes are skipped. A missing "name" or "type" attribute
            // is left as "" rather than null, so the equals checks below never see null.
            Map memberAttrs = (Map) cu.callMethodByReflection(member, loader, "getCachedAttributes", noParams);    //$NON-NLS-N$ 

            if (memberAttrs != null) {
                String thisName = "";
                if(memberAttrs.get("name") !=null){
                    Object thisNameAttr = memberAttrs.get("name");
                    thisName = (String) cu.callMethodByReflection(thisNameAttr, loader, "getValue", noParams);    //$NON-NLS-N$ 
                }
                String thisType = "";
                if(memberAttrs.get("type") !=null){
                    thisType= (String) cu.callMethodByReflection(memberAttrs.get("type"), loader, "getValue", noParams);  //$NON-NLS-N$ 
                }
                // The name must match exactly and the type must be exactly "dir"; a file with the
                // same name is passed over. The first matching member wins.
                if (thisDir.equals(thisName) && thisType.equals("dir")) {
                    // An empty remainder means this was the last segment, so the member itself is
                    // the result; otherwise the search goes on inside it.
                    if (relativePath.length() ==0){
                        ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-"+member.toString(), getClass().getName());  //$NON-NLS-N$ 
                        return member;
                    }else  return getDirFromRelativePath(project,relativePath, member);
                }

            }
        }

        ConnectionPlugin.traceMessage("getDirFromRelativePath(): Returns-null", getClass().getName());   //$NON-NLS-N$ 
        return null;
    }    
}
