package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Implements CCMDCObject by calling the CM object API purely through reflection: every product
 * type is reached through loader and cu, so this class compiles without that API on the class
 * path.
 */
public class CCMDCObjectImpl65 implements CCMDCObject
{
					
	/**
	 * A null controller means no session is open; each public method below calls login() first
	 * whenever it is null.
	 */
	Object controller = null;
	/**
	 * Many reflective lookups below use sessionContext.getClass() as a declared parameter type, so
	 * sessionContext must be non-null whenever controller is non-null.
	 */
	Object sessionContext = null;

	// Class loader, reflection utilities and reflected classes
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for the zero-argument reflective calls; it is never written to,
	 * so one instance serves every call.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * Declared parameter type for the completeTask and setCurrentTask lookups; a passed object's
	 * runtime class cannot be used there because the argument may be null.
	 */
	private Class<?> taskClass;
	/**
	 * Declared parameter type for the showHistory and showProperties lookups, whatever concrete
	 * object is passed.
	 */
	private Class<?> versionedObjectClass;

	//Task API
	
	/**
	 * This method allows to check in a task.It assigns the actual effort and task description.Implementation is based on Java API.
	 * @param taskNum - task ID
	 * @param actualEffort - actual effort value
	 * @param comments - task description
	 * @return result text
	 */
	public String checkinTask(String taskNum,String actualEffort,String comments)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("checkinTask():"+" Task Num-"+taskNum+", Actual Effort-"+actualEffort+", Comments-"+comments,this.getClass().getName());
		
		// The catch blocks only rethrow, so login failures reach the caller unchanged and nothing
		// below runs without a session.
		if (controller == null) {
		    try {
		        this.login();
		    }
		    catch(CmsException ce){
		        throw ce;
		    }
		    catch(BlankPasswordException bpe){
		        throw bpe;
		    }
		}
		
		String delim = "";
		Object current = null;
		String[] strobjets = null;
		
		// get the current task
		if(taskNum == null) {
		    try {
		        current = this.getCurrentTask();
		        delim = this.getVersionDelim();
		    }
		    catch(CmsException ce) {
		        ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
		                                      this.getClass().getName());
		        throw ce;
		    }
		}
		else {
			Object tf = null;
			try {
			    // Both lookup failures and a null TaskUtils are traced here before being rethrown.
			    tf = cu.callMethodByReflection(getCmRootImpl(),
			                                   loader,
			                                   "taskUtils",
			                                   noParams);
			    if(tf == null) {
			        ConnectionPlugin.traceMessage("checkinTask(): Cannot perform the operation. Null TaskUtils object.",
			                                      this.getClass().getName());
			        throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
			    }
			}
			catch (CmsException ce) {
			    ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
			                                  this.getClass().getName());
			    throw ce;
			}
			try {
				// taskNum is non-null in this branch, so taskNum.getClass() is String. The null
				// Collection asks for no extra attributes.
				Object obj = cu.callMethodByReflection(tf,
				                                       loader,
				                                       "getTask",
				                                       new Class[]{sessionContext.getClass(),
                                                                   taskNum.getClass(),
				                                                   Collection.class},
				                                       new Object[]{sessionContext,
                                                                    taskNum,
                                                                    (Collection)null});
				current = cu.callMethodByReflection(obj,
				                                    loader,
				                                    "getControlledObject",
				                                    noParams);
				delim = this.getVersionDelim();
			}
			catch (CmsException ce) {
                ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
                                              this.getClass().getName());
			    throw ce;
			}
		}
		
		// If no task was found, no attribute is written, nothing is completed and "" is returned.
		if (current != null) {
		    
		    	// Actual effort
			ArrayList<Object> attr = new ArrayList<Object>();
			// The attribute is built before the length check, so actualEffort must be non-null or
			// length() below throws NullPointerException.
			Object effortAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
			                                                    loader,
			                                                    "buildAttribute",
			                                                    "actual_duration",
			                                                    "string",
			                                                    actualEffort);
			attr.add(effortAttr);
			
			// An empty effort skips the write and leaves the stored actual_duration as it is.
			if(actualEffort.length() > 0) {
				try {
				    // Attributes are written before completeTask and in separate calls, so a
				    // failure here stops the method before the description is written or the task
				    // is checked in.
				    cu.callMethodByReflection(current,
				                              loader,
				                              "setAttributes",
				                              new Class[]{sessionContext.getClass(),
				                                          Collection.class},
				                              new Object[]{sessionContext,
				                                           attr});
				}
				catch (CmsException ce) {
                    ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
	                                              this.getClass().getName());
				    throw ce;
				}
			}
			
			// Comments
			ArrayList<Object> attr2 = new ArrayList<Object>();
			// comments must be non-null for the same reason as actualEffort.
			Object commentsAttr = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
			                                                      loader,
			                                                      "buildAttribute",
			                                                      "task_description",
			                                                      "text",
			                                                      comments);
			attr2.add(commentsAttr);
			
			// An empty description is not written and leaves the stored task_description
			// unchanged.
			if(comments.length() > 0) {
				try {
				    cu.callMethodByReflection(current,
				                              loader,
				                              "setAttributes",
				                              new Class[]{sessionContext.getClass(),
                                                          Collection.class},
				                              new Object[]{sessionContext,
				                                           attr2});
				}
				catch (CmsException ce) {
                    ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
	                                              this.getClass().getName());
				    throw ce;
				}
			}
			
			// Check in the task
			try {
			    // The task is completed only after both attribute writes have succeeded.
			    cu.callMethodByReflection(controller,
			                              loader,
			                              "completeTask",
			                              new Class[]{taskClass},
			                              new Object[]{current});
			}
			catch (CmsException ce) {
                ConnectionPlugin.traceMessage("checkinTask(): "+ce.getMessage(),
                                              this.getClass().getName());
			    throw ce;
			}
			
			// For a delimiter of "-" this gives "%name-%version,Status-%status".
			String format = "%name" + delim +"%version" + "," + "Status-"+"%status";
			// The task is already checked in here, so failures while listing related objects are
			// swallowed instead of failing the checkin. taskNum is passed as given and is null
			// when the session's current task was used.
			try {
				this.showTaskRelatedObjects(taskNum,format);
			}
			catch (CmsException ce)
			{
				strobjets = null;
			}
			catch (BlankPasswordException bpe)
			{
				strobjets = null;
			}
		}
		
		if(strobjets != null) {
		    ConnectionPlugin.traceMessage("checkinTask():"+" Returns-"+strobjets.toString(),this.getClass().getName());
			return (String)strobjets.toString();
		}
		ConnectionPlugin.traceMessage("checkinTask():"+" Returns-",this.getClass().getName());
		return (String)"";
	}
	
	/**
	 * This method is to set a default task for the session.Implementation is based on Java API.
	 * @param taskNum - task ID
	 */
	public void setDefaultTask(String taskNum)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("setDefaultTask():"+" Task Num-"+taskNum,this.getClass().getName());
		
		if (controller == null) {
		    try {
		        this.login();
		    }
		    catch(CmsException ce){
		        throw ce;
		    }
		    catch(BlankPasswordException bpe){
		        throw bpe;
		    }
		}
		
		// Same TaskUtils lookup as in checkinTask. A failure is traced before it is rethrown.
		Object tf = null;
		try {
		    tf = cu.callMethodByReflection(getCmRootImpl(),
		                                   loader,
		                                   "taskUtils",
		                                   noParams);
		    if(tf == null) {
		        ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null TaskUtils object.",
		                                      this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null TaskUtils object.");
		    }
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): "+ce.getMessage(),
		                                  this.getClass().getName());
		    throw ce;
		}
		
		Object obj = null;
		try {
		    // The parameter type is declared as String.class, so the lookup does not depend on
		    // taskNum's runtime class.
		    obj = cu.callMethodByReflection(tf,
		                                    loader,
		                                    "getTask",
		                                    new Class[]{sessionContext.getClass(),
                                                        String.class,
		                                                Collection.class},
		                                    new Object[]{sessionContext,
                                                         taskNum,
                                                         (Collection)null});
		    if(tf == null) {
		        ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
                                              this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
		    }
		}
		catch (CmsException ce) {
			ConnectionPlugin.traceMessage("setDefaultTask(): "+ce.getMessage(),this.getClass().getName());
			throw ce; 
		}
		
		// This call sits outside any try block, so a CmsException from it propagates without this
		// method's trace line.
		Object newCurrent = cu.callMethodByReflection(obj,
		                                              loader,
		                                              "getControlledObject",
		                                              noParams);
		// The resolved task must exist before it is made current, so setCurrentTask never receives
		// null from this method.
		if(newCurrent == null) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): Cannot perform the operation. Cannot get Task object.",
		                                  this.getClass().getName());
		    throw new CmsException("Cannot perform the operation. Cannot get Task object.");
		}
		
		try {
		    cu.callMethodByReflection(controller,
		                              loader,
		                              "setCurrentTask",
		                              new Class[]{taskClass},
		                              new Object[]{newCurrent});
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setDefaultTask(): "+ce.getMessage(),
		                                  this.getClass().getName());
		    throw ce;
		}
		
		ConnectionPlugin.traceMessage("setDefaultTask():"+" Returns-",this.getClass().getName());
		return;
	}

	/**
	 * This method is to remove default task.Implementation is based on Java API.
	 */
	public void clearDefaultTask()throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("clearDefaultTask(): ",this.getClass().getName());
		
		if (controller == null) {
		    try {
		        this.login();
		    }
		    catch(CmsException ce) {
		        throw ce;
		    }
		    catch(BlankPasswordException bpe) {
		        throw bpe;
		    }
		}
		
		try {
		    // Passing null clears the current task. taskClass supplies the parameter type because
		    // null carries no class.
		    cu.callMethodByReflection(controller,
		                              loader,
		                              "setCurrentTask",
		                              new Class[]{taskClass},
		                              new Object[]{null});
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("clearDefaultTask(): "+ce.getMessage(),
		                                  this.getClass().getName());
		    throw ce;
		}
		
		ConnectionPlugin.traceMessage("clearDefaultTask():"+" Returns-",this.getClass().getName());
		return;
	}

	//Sandbox API
		
	/**
	 * This method is to change sandbox.Implementation is based on Java API.
	 * @param newWaPath - new sandbox path
	 * @param fourPartName - project ID
	 */
	public void setWaPath(String newWaPath, String fourPartName)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("setWaPath():"+" New Path-"+newWaPath+", FP Name-"+fourPartName,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			} catch(CmsException ce) {
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		String name ="";
		String version ="";
		String type ="";
		String instance ="";
		
		// The four-part name is split into its parts before anything else, so a bad name fails
		// before any lookup.
		try {
			name = this.getName(fourPartName);
			version = this.getVersion(fourPartName);
			type = this.getCVType(fourPartName);
			instance = this.getInstance(fourPartName);
		} catch (CmsException ce) {
			throw ce;
		} catch (BlankPasswordException bpe) {
			throw bpe;
		}
		
		// Attributes requested with the identify result.
		String[] queryAttrs = new String[]{"name","version","type","instance"};
		
		Object fac = null;;
		try {
		    fac = cu.callMethodByReflection(getCmRootImpl(),
		                                    loader,
		                                    "controlledObjectUtils",
		                                    noParams);
		    if(fac == null) {
		        ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectUtils object.",
	                                          this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null ControlledObjectUtils object.");
		    }
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setWaPath(): "+ce.getMessage(),this.getClass().getName());
		    throw ce;
		}

        Object objWithAttrs = null;
		try {
		    // This lookup declares the superclass of sessionContext's class, not the class itself,
		    // because the reflective match needs the exact declared type. Arguments go in the
		    // order name, type, version, instance, which differs from the order of the getters
		    // above.
		    objWithAttrs = cu.callMethodByReflection(fac,
		                                             loader,
		                                             "identify",
		                                             new Class[]{sessionContext.getClass().getSuperclass(),
                                                                 String.class,
                                                                 String.class,
                                                                 String.class,    
                                                                 String.class,
		                                                         Collection.class},
                                                     new Object[]{sessionContext,
                                                                  name,
                                                                  type,
                                                                  version,
                                                                  instance,
		                                                          Arrays.asList(queryAttrs)});
		    if(objWithAttrs == null) {
                ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
            }
		}
		catch (CmsException ce) {
		    ConnectionPlugin.traceMessage("setWaPath(): "+ce.getMessage(),this.getClass().getName());
			throw ce;
		}
		
		// The identify result wraps the project; the project itself is taken out here.
		Object proj = cu.callMethodByReflection(objWithAttrs,
		                                        loader,
		                                        "getControlledObject",
		                                        noParams);
		if(proj == null) {
		    ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project object.",
		                                  this.getClass().getName());
		    throw new CmsException("Cannot perform the operation. Null Project object.");
		}
		
		try {
		    // The new path is applied in three ordered steps: read the project's work area
		    // properties, set the path on them, then build and execute the command that takes
		    // those properties.
		    Object waProps = cu.callMethodByReflection(proj,
		                                               loader,
		                                               "getWorkAreaProperties",
		                                               sessionContext);
		    if(waProps == null) {
                ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null WorkAreaProperties object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null WorkAreaProperties object.");
            }
		    // This only changes the properties object. It must happen before the command is built,
		    // because the command is created from waProps.
		    cu.callMethodByReflection(waProps,
		                              loader,
		                              "setWorkAreaPath",
                                      newWaPath);
		    Object cmd = cu.callMethodByReflection(proj,
		                                           loader,
		                                           "getProjectSetWorkAreaPropertiesCmd",
		                                           sessionContext,
		                                           waProps);
		    if(cmd == null) {
                ConnectionPlugin.traceMessage("setWaPath(): Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project.SetWorkAreaPropertiesCmd object.");
            }
		    // The command takes effect only when it is executed; without this call the new path is
		    // never applied.
		    cu.callMethodByReflection(cmd,
		                              loader,
		                              "execute",
		                              noParams);
		}
		catch(CmsException ce) {
	        ConnectionPlugin.traceMessage("setWaPath(): "+ce.getMessage(),this.getClass().getName());
	        throw ce;
		}
		
		ConnectionPlugin.traceMessage("setWaPath():"+" Returns-",this.getClass().getName());
		return;
	}

	/**
	 * This method shows the Synergy main window.Implementation is based on Java API.
	 */
	public void showSynergyCm()throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showSynergyCm(): ",this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			} catch(CmsException ce) {
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		try {
		    // Opens the main window through the controller; there is no return value to check.
		    cu.callMethodByReflection(controller,
		                              loader,
		                              "showMainWindow",
		                              noParams);
		}
		catch (CmsException ce) {
		    // toString() traces the exception class as well as its message.
		    ConnectionPlugin.traceMessage("showSynergyCm(): "+ce.toString(), this.getClass().getName());
		    throw ce;
		}
			
		ConnectionPlugin.traceMessage("showSynergyCm():"+" Returns-",this.getClass().getName());
		return;
	}
	
	/**
	 * This method launches History dialog for the project.Implementation is based on Java API.
	 * @param fourPartName - project ID
	 */
	public void showProjectHistory(String fourPartName)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showProjectHistory():"+" FP Name-"+fourPartName,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		Object tmp = null;
		try {
			// The four-part name is resolved to a wrapper whose controlled object is the project
			// passed to showHistory.
			tmp = this.getControlledObjectFromFourPartName(fourPartName);
			if(tmp == null) {
	            ConnectionPlugin.traceMessage("showProjectHistory(): Cannot perform the operation. Null ControlledObjectWithAttributes object.",
                                              this.getClass().getName());
	            throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
			Object theProject = null;
            theProject = cu.callMethodByReflection(tmp,
                                                   loader,
                                                   "getControlledObject",
                                                   noParams);
            // versionedObjectClass is the declared type, so any controlled object of that type can
            // be shown.
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showHistory",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{theProject});
		}
		catch(CmsException ce) {
			ConnectionPlugin.traceMessage("showProjectHistory(): "+ce.getMessage(), this.getClass().getName());
			throw ce;
		}
		
		ConnectionPlugin.traceMessage("showProjectHistory()"+" Returns-",this.getClass().getName());
		return;
	}
	
	/**
	 * This method launches History dialog for the object.Implementation is based on Java API.
	 * @param fourpartname - object ID
	 */
	public void showObjectHistoryFromFourPartName(String fourpartname)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():"+" four part name-"+fourpartname,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		String[] attrsToGet = new String[]{"name"};
		Object obj = null;
		try {
			// The four-part name is resolved and unwrapped in one step. A null controlled object
			// is reported as an internal error.
			obj = cu.callMethodByReflection(this.getControlledObjectFromFourPartName(fourpartname),
			                                loader,
			                                "getControlledObject",
			                                noParams);
            if(obj == null) {
                ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():Internal error. Null VersionedObject.",
                                              this.getClass().getName());
                throw new CmsException("Internal error. Null VersionedObject.");
            }
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showHistory",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{obj});
		}
		catch(CmsException ce) {
			ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName(): "+ce.toString(),this.getClass().getName());
			throw ce;
		}
		
		ConnectionPlugin.traceMessage("showObjectHistoryFromFourPartName():"+" Returns-",this.getClass().getName());
		return;
	}

	/**
	 * This method launches History dialog for the object located at the given path.Implementation is based on Java API.
	 * @param path - object location
	 */
	public void showObjectHistory(String path)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showObjectHistory():"+" Path-"+path,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		String[] attrsToGet = new String[]{"name"};
		Object vfu = null;
		Object loc = null;
		Object obj = null;
		try {
		    vfu = cu.callMethodByReflection(getCmRootImpl(),
		                                    loader,
		                                    "versionedFileUtils",
		                                    noParams);
		    if(vfu == null) {
	            ConnectionPlugin.traceMessage("showProjectHistory():"+" Cannot perform the operation. Null VersionedFileUtils object.",
                                              this.getClass().getName());
	            throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object.");
	        }
		    // The path is resolved against the work area without a sync, and only the "name"
		    // attribute is requested.
		    loc = cu.callMethodByReflection(vfu,
		                                    loader,
		                                    "getObjectsFromWorkAreaPathNoSync",
		                                    new Class[]{sessionContext.getClass(),
                                                        String.class,
		                                                Collection.class},
		                                    new Object[]{sessionContext,
                                                         path,
                                                         Arrays.asList(attrsToGet)});
		    if(loc == null) {
		        ConnectionPlugin.traceMessage("showProjectHistory():"+" Cannot perform the operation. Null VersionedObjectLocation object.",
                                              this.getClass().getName());
		        throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object.");
		    }
            // The location wraps the versioned object. It is unwrapped and checked for null before
            // the dialog is opened.
            obj = cu.callMethodByReflection(loc,
                                            loader,
                                            "getControlledObject",
                                            noParams);
            if(obj == null) {
                ConnectionPlugin.traceMessage("showProjectHistory():"+" Cannot perform the operation. Null VersionedObject object.",
                                              this.getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object.");
            }
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showHistory",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{obj});
		}
		catch(CmsException ce) {
			ConnectionPlugin.traceMessage("showObjectHistory(): "+ce.getMessage(), this.getClass().getName());
			throw ce;
		}
		
		ConnectionPlugin.traceMessage("showObjectHistory():"+" Returns-",this.getClass().getName());
		return;
	}
		
	/**
	 * This method launches properties dialog for the object.Implementation is based on Java API.
	 * @param fourPartName - object ID
	 */
	public void showPropertiesDialogFromFourPartName(String fourPartName)throws CmsException,BlankPasswordException
	{
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" FP Name-"+fourPartName,this.getClass().getName());
		
		if (controller == null) {
			try {
				this.login();
			}catch(CmsException ce){
				throw ce;
			} catch(BlankPasswordException bpe) {
				throw bpe;
			}
		}
		
		Object tmp = null;
		Object theProject = null;
		try {
			// The four-part name is resolved and unwrapped here. Both the wrapper and the object
			// it holds are checked for null before showProperties is called.
			tmp = this.getControlledObjectFromFourPartName(fourPartName);
			if(tmp == null) {
	              ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" Cannot perform the operation. Null ControlledObjectWithAttributes object.",
	                                            this.getClass().getName());
	              throw new CmsException("Cannot perform the operation. Null ControlledObjectWithAttributes object.");
	        }
            theProject = cu.callMethodByReflection(tmp,
                                                   loader,
                                                   "getControlledObject",
                                                   noParams);
            if(theProject == null) {
              ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" Cannot perform the operation. Null Project object.",
                                            this.getClass().getName());
              throw new CmsException("Cannot perform the operation. Null Project object.");
            }
            // Uses the same declared type as the history dialogs, so the object is matched as a
            // versioned object.
            cu.callMethodByReflection(controller,
                                      loader,
                                      "showProperties",
                                      new Class[]{versionedObjectClass},
                                      new Object[]{theProject});
		}
		catch(CmsException ce) {
	        ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName(): "+ce.getMessage(), this.getClass().getName());
	        throw ce;
		}
		
		ConnectionPlugin.traceMessage("showPropertiesDialogFromFourPartName():"+" Returns-",this.getClass().getName());
		return;
	}
	
}
