package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Implements CCMDCObject entirely through reflection: every CM API object is held as Object, and
 * methods are looked up by name through cu with loader. The Class fields below serve only as
 * declared parameter types for those lookups.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

	/**
	 * A null controller means no session is held yet. Each public method calls login() first, then
	 * invokes methods on controller.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls to no-argument methods.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> taskClass;
	private Class<?> versionedObjectClass;
	private Class<?> clientSessionContextClass;

	 /**
	  * This method is used to retrieve a list of
	  * valid subsystems for creating a task.
	  * @return A array of valid subsystems for tasks in CCM.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String[] getValidSubsystemsForTasks() throws CmsException,
	 									BlankPasswordException {

	   ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a DatabaseUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
           // This throw sits inside the try, so the catch below traces the same message a second
           // time before rethrowing it. The same pattern recurs wherever a null check throws
           // inside a try.
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
           }
       } catch (CmsException e) {
      	 ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(),
             this.getClass().getName());
         throw e; }

       // Call DatabaseUtils.getValidSubsystemsForTasks() to retrieve
       // a list of valid subsystems for creating tasks. These will
       // be String objects.

       List strlist = null;
       try {
    	   // The lookup is by name plus the exact parameter type list, so
    	   // clientSessionContextClass must be the declared parameter type of the target method.
    	   strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidSubsystemsForTasks", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
       } catch (CmsException e) {
           ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): " + e.getMessage(),
              this.getClass().getName());
           throw e; }
			// strlist is dereferenced here without a null check. A null result from the reflective
			// call surfaces as a NullPointerException, not a CmsException.
			ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist.toString(),
              			this.getClass().getName());
	   // Every element must be a String. Any other element type makes toArray throw
	   // ArrayStoreException.
	   return ((String[]) strlist.toArray(new String[0]));
	}

	 /**
	  * Methods for creating a task
	  * @return A array of platforms that are valid in
	  * the current system for tasks in CCM
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String[] getValidPlatformsForTasks() throws CmsException,
							     BlankPasswordException {

	   ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a DatabaseUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
           }
       } catch (CmsException e) {
      	 ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(),
             this.getClass().getName());
         throw e; }
       // Call DatabaseUtils.getValidPlatformsForTasks() to retrieve
       // a list of valid platforms for creating tasks. These will
       // be String objects.
       List strlist = null;
       try {
    	   strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidPlatformsForTasks", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
       } catch (CmsException e) {
    	  ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(),
              this.getClass().getName());
          throw e; }
			ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist.toString(),
              			this.getClass().getName());
	   return ((String[]) strlist.toArray(new String[0]));
	}
	 /**
	  * Methods for creating a task
	  * @return A array of resolvers that are valid in
	  * the current system for tasks in CCM
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String[] getValidResolversForTasks() throws CmsException,
							     BlankPasswordException {
	   ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
	  //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a DatabaseUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getValidResolversForTasks(): Cannot perform the operation. Null DatabaseUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null DatabaseUtils object.");
           }
       } catch (CmsException e) {
      	 ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(),
             this.getClass().getName());
         throw e; }
       // Call DatabaseUtils.getValidResolversForTasks() to retrieve
       // a list of valid resolvers for creating tasks. These will
       // be String objects.
       List strlist = null;
       try {
    	   strlist = (List) cu.callMethodByReflection(dbutil, loader, "getValidResolversForTasks", new Class[] {clientSessionContextClass}, new Object[] { getClientSessionContext() });
       } catch (CmsException e) {
    	   ConnectionPlugin.traceMessage("getValidResolversForTasks(): " + e.getMessage(),
              this.getClass().getName());
           throw e; }
			ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist.toString(),
              			this.getClass().getName());
	   return ((String[]) strlist.toArray(new String[0]));
	}

	 /**
	  * This method is used to get a list of purposes for the specified
	  * release. Can throw the following exceptions: CmsException,
	  * BlankPasswordException.
	  * @param releasename Name of the release object for which purposes need to be obtained
	  * @return List  A list of purposes associated with the release.
	  */
	 public List getPurposesforRelease(String releasename)
	         throws CmsException, BlankPasswordException {
	   ConnectionPlugin.traceMessage("getPurposesforRelease(): Release Name-" + releasename,
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

       // Get a PurposeUtils object from the CmRoot.
       Object dbutil = null;

       try {
    	   dbutil = cu.callMethodByReflection(getCmRootImpl(), loader, "purposeUtils", noParams);
           if (dbutil==null) {
              ConnectionPlugin.traceMessage("getPurposesForRelease(): Cannot perform the operation. Null PurposeUtils object.",
              this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null PurposeUtils object.");
           }
       } catch (CmsException e) {
	     ConnectionPlugin.traceMessage("getPurposesForRelease(): " + e.getMessage(),
            this.getClass().getName());
        throw e; }
         // Call PurposeUtils.getPurposesForRelease() to retrieve
         // a list of purposes.
         List plist = null;
         try {
        	 plist = (List) cu.callMethodByReflection(dbutil, loader,
        			 								"getPurposesForRelease",
        			 								new Class[] {clientSessionContextClass,String.class},
        			 								new Object[] { getClientSessionContext(),releasename});

         } catch (CmsException e) {
	      ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(),
             this.getClass().getName());
          throw e; }

         // A null result and an empty list both return null, never an empty list, so callers must
         // handle null.
         if ((plist==null) || (plist != null && plist.size() < 1)) {

 			ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-",
             	      this.getClass().getName());
	        return null;
		 }

		 ConnectionPlugin.traceMessage("getPurposesforRelease(): Returns-" + plist.toString(),
             this.getClass().getName());
         // The reflective call returns purpose objects, not names. Each one's getName result is
         // cast to String, and the list holds the names in the same order.
         List<String> retval=new ArrayList<String>();
         for(int i=0;i<plist.size();i++) {
              Object curPurpose=plist.get(i);
              retval.add((String) cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
          }
          return (retval);

	}

	 /**
	  * Completes the given task, or the current default task when no
	  * task number is given, after setting its actual effort and comments.
	  * @param taskNum The task number, or null for the current task.
	  * @param actualEffort The actual effort to record on the task.
	  * @param comments The task description to record on the task.
	  * @return An empty string.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public String checkinTask(String taskNum,
	                           String actualEffort,
	                           String comments) throws CmsException,
	                                                   BlankPasswordException {
	   ConnectionPlugin.traceMessage("checkinTask(): Task Num-" +
	              taskNum + ", Actual Effort-" + actualEffort + ", Comments-" +
	              comments, this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

		 // delim stays empty unless a task lookup succeeds. It is used only to build the query
		 // format further down.
		 String delim = "";
		 String[] strobjets = null;

		 Object current = null;

		 // Check whether a task number was specified.
		 // If no task number specified use currenttask.
		 if (taskNum == null) {
				try {
					 current = getCurrentTask();
					 delim = getVersionDelim();
				} catch (CmsException e) {
					ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
						this.getClass().getName());
					throw e;
				}
		   } else {
		     // Load the task with the specified task number.
		     // Set delimiter based on object names
		     Object tf = null;
		     try {
		        tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
		        if (tf==null) {
		           ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.",
		           this.getClass().getName());
		           throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
		        }
		     } catch (CmsException e) {
		     	ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
		          this.getClass().getName());
		        throw e; }

           try {
               current = cu.callMethodByReflection(tf, loader,
           		                    					"getTask",
           		                    					new Class[] {clientSessionContextClass,taskNum.getClass(),Collection.class},
           		                    					new Object[] { getClientSessionContext(), taskNum, null });
	            delim = getVersionDelim();
		       } catch (CmsException e) {
			   		ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			      		this.getClass().getName());
			      	throw e;
			   }
          }
			// When no task is found, nothing is set or completed, no exception is thrown, and the
			// method returns an empty string.
			if (current == null) { ; }
			else {
				// Set the actual effort for the task if a value is
				// specified.
	            ArrayList<Object> attr = new ArrayList<Object>();
	            // The attribute is built even when actualEffort is empty; it is only applied
	            // below. actualEffort and comments must be non-null, because length() is called on
	            // both. An empty string skips that attribute.
	            Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",loader,"buildAttribute",
	            											"actual_duration", "string", actualEffort);
	            attr.add(effortAttr);
				// Effort is set, then the description, then the task is completed. A CmsException
				// from either setAttributes call is rethrown before completeTask runs, so the task
				// stays open.
				if (actualEffort.length() > 0 ) {
					try {
						cu.callMethodByReflection(current, loader, "setAttributes",
		        									new Class[] {clientSessionContextClass,Collection.class},
		        									new Object[] {getClientSessionContext(), attr});
				   	} catch (CmsException e) {
			     		ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			            	this.getClass().getName());
						throw e;}
				}

				// Set the task comments for the task if a value is
				// specified.
	            ArrayList<Object> attr2 = new ArrayList<Object>();
	            // The description is built with type "text", while the effort above uses "string".
	            Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",loader,"buildAttribute",
	            											"task_description", "text", comments);
	            attr2.add(commentsAttr);
				if (comments.length() > 0 ) {
					try {
						cu.callMethodByReflection(current, loader, "setAttributes",
        									new Class[] {clientSessionContextClass,Collection.class},
        									new Object[] {getClientSessionContext(), attr2});
				   	} catch (CmsException e) {
			     		ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			            	this.getClass().getName());
						throw e;}
				}

				// Complete the task.
				try {
					// completeTask is looked up with taskClass as its parameter type, so the
					// object in current must be an instance of that class.
					cu.callMethodByReflection(controller, loader, "completeTask",
        									new Class[] {taskClass},
        									new Object[] {current});
		   		} catch (CmsException e) {
			     	ConnectionPlugin.traceMessage("checkinTask(): " + e.getMessage(),
			        	this.getClass().getName());
					throw e;}

				// Query the objects that were associated
				// with the task upon completion.
				String format = "%name" + delim + "%version,Status-" + "%status";
				try {
					// Both exception types are swallowed here. The task is already completed at
					// this point, so a failure to list its objects does not undo or report the
					// completion.
					showTaskRelatedObjects(taskNum, format);
		   		} catch (CmsException e) {
	           		strobjets = null;
				} catch (BlankPasswordException e) {
		      		strobjets = null; }
			}
			// strobjets is assigned only null on every path shown, so this returns the empty
			// string the method documents.
			if (strobjets==null) {
        		ConnectionPlugin.traceMessage("checkinTask(): Returns-",
        		       		              this.getClass().getName());
             return ""; }
	        else {
            ConnectionPlugin.traceMessage("checkinTask(): Returns-" + strobjets.toString(),
                            this.getClass().getName());
        		return strobjets.toString(); }
	}

	 /**
	  * This method is used to set the default task.
	  * @param taskNum The task number of the task to be
	  * set as the default task.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void setDefaultTask(String taskNum) throws CmsException,
	                                 BlankPasswordException {
	   ConnectionPlugin.traceMessage("setDefaultTask(): Task Num-" + taskNum,
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	    // Get a TaskUtils object from the CmRoot.
	    Object tf = null;
	    try {
	       tf = cu.callMethodByReflection(getCmRootImpl(), loader, "taskUtils", noParams);
	       if (tf==null) {
	          ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.",
	          this.getClass().getName());
	          throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
	       }
	     } catch (CmsException e) {
	      	ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),
	          this.getClass().getName());
	      throw e; }

	    // Load the task which should be set as the default task.
	    // This is used to check whether the task number provided
	    // points to a valid task.
	    // Load the task with the specified task number.
	     Object obj = null;
	     try {
	    	// getTask is called with a null Collection as its third argument. Here taskNum is
	    	// passed as given, including null.
	    	obj = cu.callMethodByReflection(tf, loader, "getTask",
	                    				new Class[] {clientSessionContextClass,String.class,Collection.class},
	                    				new Object[] {getClientSessionContext(), taskNum, null});
	        if (tf==null) {
	          ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	          this.getClass().getName());
	          throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
	     } catch (CmsException e) {
				ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),
	        	this.getClass().getName());
	        throw e; }
		Object newCurrent = obj;
		// A task number that resolves to no task ends in a CmsException here. The current task is
		// then left unchanged.
		if (newCurrent==null) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.",
	              		this.getClass().getName());
	        throw new CmsException("Cannot perform the operation. Cannot get Task object.");
	    }

		// Set the task as the default task.
		try {
			// The current task is replaced only after the lookup has succeeded.
			cu.callMethodByReflection(controller, loader, "setCurrentTask",
								new Class[] {taskClass},
								new Object[] {newCurrent});
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("setDefaultTask(): " + e.getMessage(),
				this.getClass().getName());
	        throw e;}

	    ConnectionPlugin.traceMessage("setDefaultTask(): Returns-",
	              		this.getClass().getName());
	}

	 /**
	  * Gets rid of the current default task.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void clearDefaultTask() throws CmsException,
	                                 BlankPasswordException {
	   ConnectionPlugin.traceMessage("clearDefaultTask(): ",
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	    // Use SessionController.setCurrentTask() method with null
	    // task to reset the default task.
	    try {
            // The null must be an element of a one-element array. That way the reflective call
            // passes a single null argument of type taskClass, instead of an absent or null
            // argument array.
            Object[] singleNull = new Object[1];
            singleNull[0] = null;
            // Per the comment above, a null task resets the default task. No task lookup is
            // needed.
            cu.callMethodByReflection(controller, loader, "setCurrentTask", new Class[] {taskClass}, singleNull);
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("clearDefaultTask(): " + e.getMessage(),
                      this.getClass().getName());
            throw e;
        }

	    ConnectionPlugin.traceMessage("clearDefaultTask(): Returns-",
	              		this.getClass().getName());
	}


	 /**
	  * This method is used to set the path of the workarea
	  * for a given project object
	  * @param newWaPath The new path for the work area associated
	  * with a project object in CCM.
	  * @param fourPartName The four part name of the project object for
	  * which the work area path should be set.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void setWaPath(String newWaPath,String fourPartName)
	                                 throws CmsException, BlankPasswordException
	 {
	   ConnectionPlugin.traceMessage("setWaPath(): New Path-" + newWaPath + ", FP Name-" +
	              fourPartName,this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }
	    // These start empty and are filled only by the helpers below. Any exception from the
	    // helpers propagates unchanged.
	    String name="";
	    String version="";
	    String type="";
	    String instance="";

	    try {
	       // The four-part name is split by helper methods, so their parsing rules decide what
	       // fourPartName must look like.
	       name = getName(fourPartName);
	       version = getVersion(fourPartName);
	       type = getCVType(fourPartName);
	       instance = getInstance(fourPartName);

	    } catch (CmsException e) {
	       throw e;
	    } catch (BlankPasswordException e) { throw e; }

	    // These are the attributes requested from identify along with the object.
	    String[] queryAttrs = {"name", "version", "type", "instance"};
	    Object fac = null;
	    try {
	    	fac = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	    	if (fac==null) {
	          ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.",
	          this.getClass().getName());
	          throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
	    	}
	    } catch (CmsException e) {
	    	ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),
	          	this.getClass().getName());
	    	throw e;
	    }

	    Object objWithAttrs = null;

	    try {
	    	// identify takes name, type, version, instance, in that order. The type comes before
	    	// the version, which differs from the order of the local variables.
	    	objWithAttrs = cu.callMethodByReflection(fac, loader,
	                                 "identify",
					                 new Class[] {clientSessionContextClass,String.class,String.class,String.class,String.class,Collection.class},
					                 new Object[] {getClientSessionContext(), name, type, version, instance,
					                 Arrays.asList(queryAttrs) });
	    	if (objWithAttrs==null) {
	    		ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	    		this.getClass().getName());
	    		throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	    	}
	    } catch (CmsException e) {
	       ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),
	           this.getClass().getName());
	       throw e; }
    	Object proj = objWithAttrs;
	    if (proj==null) {
	       ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project object.",
	           this.getClass().getName());
	       throw new CmsException("Cannot perform the operation. Null Project object.");
	    }
	    Object waProps = null;
  		// Any CmsException from reading the properties, setting the path, building the command or
  		// executing it is traced once and rethrown.
  		try {
  		    waProps = cu.callMethodByReflection(proj, loader, "getWorkAreaProperties",
	                       							new Class[] {clientSessionContextClass},
	                       							new Object[] {getClientSessionContext()});
  		   //Set the new path
		   if (waProps==null) {
		   		ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.",
		      	this.getClass().getName());
		    	throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
		   }
		   // Only the in-memory properties object is changed here. The command built below from
		   // this same object carries the new path.
		   cu.callMethodByReflection(waProps, loader, "setWorkAreaPath", newWaPath);

		   //Get a SetWorkAreaPropertiesCmd object to set the path.
       	   Object cmd = cu.callMethodByReflection(proj, loader, "getProjectSetWorkAreaPropertiesCmd",
       	                       						new Class[] {clientSessionContextClass,waProps.getClass()},
       	                       						new Object[] {getClientSessionContext(), waProps});
			if (cmd==null) {
		    	ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.",
		     	this.getClass().getName());
		      	throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
       	   }
		   // Now use CmsCmd.execute() to make this effective.
		   cu.callMethodByReflection(cmd, loader, "execute", noParams);
   		} catch (CmsException e) {
	    	ConnectionPlugin.traceMessage("setWaPath(): " + e.getMessage(),
	        	this.getClass().getName());
	    	throw e;}

	   ConnectionPlugin.traceMessage("setWaPath(): Returns-",
	              this.getClass().getName());
	}



	 /**
	  * Shows the synergy cm UI mainwindow.
	  * @throws CmsException
	  * @throws BlankPasswordException
	  */
	 public void showSynergyCm() throws CmsException, BlankPasswordException {
	    //Try to login
	    ConnectionPlugin.traceMessage("showSynergyCm(): ",
	       	    this.getClass().getName());
	    if (this.controller == null) {
	    	try {
	    		login();
	    	} catch (CmsException e) {
	    		throw e;
	    	} catch (BlankPasswordException e) { throw e; }
	    }

	    // Show the main window on the SessionController.
	    try {
	    	// showMainWindow takes no arguments and acts on the session held by controller.
	    	cu.callMethodByReflection(controller, loader, "showMainWindow", noParams);
	    } catch (CmsException e) {
	    	// This method and showObjectHistoryFromFourPartName trace e.toString(), which includes
	    	// the exception class name. Most other methods trace only getMessage().
	    	ConnectionPlugin.traceMessage("showSynergyCm(): " + e.toString(),
	        	this.getClass().getName());
	    	throw e;}

	    ConnectionPlugin.traceMessage("showSynergyCm(): Returns-",
	            this.getClass().getName());
	 }

	 /**
	  * This method is used to display the project history
	  * through a GUI. Can throw the following exceptions:
	  * CmsException and BlankPasswordException.
	  * @param fourPartName The four part name of the project
	  * object for which the history should be displayed.
	  */
	 public void showProjectHistory(String fourPartName)
	              throws CmsException, BlankPasswordException {

	   ConnectionPlugin.traceMessage("showProjectHistory(): FP Name-" + fourPartName,
	              this.getClass().getName());
	   //Try to login
	   if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	   // Get the four-part credentials of the object for which the
	   // history must be displayed. Load the project.
	   Object tmp = null;

	   // A null result is turned into a CmsException. Exceptions thrown by the lookup itself are
	   // traced and rethrown by the catch below.
	   try { tmp = getControlledObjectFromFourPartName(fourPartName);
	   	if (tmp==null) {
	       	ConnectionPlugin.traceMessage("showProjectHistory(): " +
	           	"Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	           	this.getClass().getName());
	       	throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	    }
	    Object theProject = null;
	    theProject = (Object) tmp;
	    // showHistory is looked up with versionedObjectClass as its parameter type, so the object
	    // passed in must be an instance of it.
	    cu.callMethodByReflection(controller, loader, "showHistory",
	                    			new Class[] {versionedObjectClass},
	                    			new Object[] {theProject});
	   }  catch (CmsException e) {
	      ConnectionPlugin.traceMessage("showProjectHistory(): " + e.getMessage(),
	   	  this.getClass().getName());
	   	   throw e;
	   	}
	    ConnectionPlugin.traceMessage("showProjectHistory() Returns-",
	          this.getClass().getName());
	 }


	 /**
	  * This method is used to display the object history
	  * through a GUI. Can throw the following exceptions:
	  * CmsException and BlankPasswordException.
	  * @param fourpartname The four part name of the object
	  * object for which the history should be displayed.
	  */
	 public void showObjectHistoryFromFourPartName(String fourpartname)
	               throws CmsException, BlankPasswordException {
	    ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): four part name-" + fourpartname,
	              this.getClass().getName());
	    //Try to login
	    if (this.controller == null) {
 			try {
 				login();
 			} catch (CmsException e) {
 				throw e;
 			} catch (BlankPasswordException e) { throw e; }
 	   }

	    String[] attrsToGet = { "name" };
	    Object obj = null;
	    // Get the four-part credentials of the object for which the
	    // history must be displayed. Load the object.
	    try {
	    	obj = getControlledObjectFromFourPartName(fourpartname);
	    	if (obj==null) {
	            ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():Internal error. Null VersionedObject.",
	               	this.getClass().getName());
	            throw new CmsException("Internal error. Null VersionedObject.");
	        }
	        // Show the object history through the GUI.
	        cu.callMethodByReflection(controller, loader, "showHistory",
	                new Class[] { versionedObjectClass },
	                new Object[] { obj });
	    } catch (CmsException e) {
	            ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): " + e.toString(),
	             	this.getClass().getName());
	            throw e;}
	    ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): Returns-",
	        this.getClass().getName());
	 }

	}
