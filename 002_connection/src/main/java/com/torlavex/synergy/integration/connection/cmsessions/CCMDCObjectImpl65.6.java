package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Drives the CM object API only through reflection, using loader and cu. Each public method logs
 * in lazily before using controller and sessionContext.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {

    /**
     * Stays null until login() succeeds. The public methods test it to decide whether to log in.
     */
    Object controller = null;
    Object sessionContext = null;

    private final ClassLoader loader;
    private final ConnectionUtils cu;     
    /**
     * Shared empty argument array for reflective calls that take no parameters.
     */
    private final Object[] noParams = new Object[] {}; 
	
	// Classes
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> queryClass;
	private Class<?> relationshipTypeClass;
	
    /**
     * Unrelates given task and change request.
     */
    public String unRelateTaskAndCR(String taskNumber, String taskInstance, String crNumber, String crInstance) throws CmsException, BlankPasswordException {
    	ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task number-"+taskNumber+", Task Instance-"+taskInstance+", CR Number-"+crNumber+". CR Instance-"+crInstance, getClass().getName());

    	String out = "";	

    	//### Get the change request object
    	String queryString = "problem_number="+toQueryLiteral(crNumber);

    	// Logs in on first use, while controller is still null. Both exception types are rethrown
    	// unchanged.
    	if(controller == null) {
    		try {
    			login();
    		} catch (CmsException e) {
    			throw e;
    		} catch (BlankPasswordException e) {
    			throw e;
    		}
    	}
    	
    	ArrayList<String> attrlist = new ArrayList<String>();
    	attrlist.add("displayname");
    	attrlist.add("created_in");
    	attrlist.add("problem_number");

    	// This local object shadows the Class field of the same name for the rest of the method.
    	Object cmRootImpl = getCmRootImpl();
    	Object cr = null;

    	try {
    		// Get the query from the query utils, and set query string.
    		Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
    		Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
    		cu.callMethodByReflection(query, loader, "setQueryString", queryString);

    		// Do the Query.
    		Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);

    		@SuppressWarnings("unchecked")
    		List<Object> colist = (List<Object>) cu.callMethodByReflection(
    				cobjUtils,
    				loader,
    				"query",
    				new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class},
    				new Object[] {sessionContext, query, attrlist});

    		// Check the results for a matching change request instance.
    		if(colist == null || colist.size()<=0 ) {
        		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot query for Change Request. Invalid Change Request ID.", getClass().getName());        		
    			throw new CmsException("Cannot query for Change Request. Invalid Change Request ID.");
    		}
    		else {  // Matches were found. 
    			// Null entries and entries with no attributes are skipped. If nothing matches, cr
    			// stays null and the task query still runs without an error.
    			for(int i = 0; i<colist.size(); i++) {
    				Object crattrs = colist.get(i);
    				if(crattrs == null) {
    	        		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Continuing.", getClass().getName());        		
    				} else {
    					@SuppressWarnings("unchecked")
    					Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
    					if(outattrlist != null && outattrlist.size()>0) {
    						String crcreatedin = "";
    						if(outattrlist.get("created_in") != null) {
    							Object createdInAttr = outattrlist.get("created_in");
    							crcreatedin = (String) cu.callMethodByReflection(createdInAttr, loader, "getValue", noParams);
    						}

    						// A crInstance of "probtrac" accepts the first change request found,
    						// whatever its created_in. Any other value must equal created_in
    						// exactly, and a missing created_in counts as "". A null crInstance
    						// throws NullPointerException here.
    						if(crInstance.compareTo("probtrac")==0 || crInstance.compareTo(crcreatedin)==0) {
    							cr = cu.callMethodByReflection(crattrs, loader, "getControlledObject", noParams);
    							if (cr == null) {
    					    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Change Request object", getClass().getName());        		
    								throw new CmsException("Cannot get Change Request object");
    							} else {
    								// The first matching change request wins, and later duplicates
    								// are ignored.
    								break; // We got the object
    							}
    						}
    					} else {
    	        		    ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Attributes. Continuing.", getClass().getName());        		
    					}
    				}
    			}
    		}

    	} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): "+e.toString(), getClass().getName());
    		throw e;
    	}

		//### Get the task object.
    	queryString = "task_number="+toQueryLiteral(taskNumber);

    	// The same list is reused for the task query, which asks for instance instead of
    	// created_in.
    	attrlist.clear();
    	attrlist.add("displayname");
    	attrlist.add("instance");
    	attrlist.add("task_number");

    	Object task = null;
    	try {
    		// Get the query from the query utils, and give it the query string.
    		Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
    		Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);

    		// Do the Query.
    		Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
    		cu.callMethodByReflection(query, loader, "setQueryString", queryString);

    		@SuppressWarnings("unchecked")
            List<Object> tasklist = (List<Object>) cu.callMethodByReflection(
    				cobjUtils,
    				loader,
    				"query",
    				new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class},
    				new Object[] {sessionContext, query, attrlist});

    		// Check the query results for a matching task instance.
    		if(tasklist == null || tasklist.size()<=0 ) {
        		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Task object. Invalid task ID.", getClass().getName());        		
    			throw new CmsException("Cannot get Task object. Invalid task ID.");
    		}
    		else {
    			for(int i=0; i<tasklist.size(); i++) {
    				Object taskattrs = tasklist.get(i);
    				if(taskattrs == null) {
    		    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get ControlledObjectWithAttributes. Invalid task ID. Continuing.", getClass().getName());        		
    				} else {
    					@SuppressWarnings("unchecked")
    					Map<String, Object> outattrlist = (Map<String, Object>) cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
    					if(outattrlist != null && outattrlist.size() > 0) {
    						String taskinstance = "";
    						if(outattrlist.get("instance") != null) {
    							Object instanceAttr = outattrlist.get("instance");
    							taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
    						}
    						// Same rule as for the change request: "probtrac" accepts any
    						// instance, and a missing instance attribute counts as "". The loop
    						// ends at the first matching task, whether or not a change request was
    						// found.
    						if(taskInstance.compareTo("probtrac")==0 || taskInstance.compareTo(taskinstance)==0) { // We got the right task instance
    							task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams);
    							if(task == null) {
    					    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get task object. Invalid task ID.", getClass().getName());        		
    								throw new CmsException("Cannot retrieve Task object. Invalid task ID.");
    							}
    							else {
    								// cr is still null when no queried change request matched
    								// crInstance. In that case nothing is unrelated, and the
    								// method returns "" instead of throwing.
    								if(cr != null) {
    									// Get the Task relationship.
    									Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
    									
    									// The session parameter type is the superclass of the
    									// context's runtime class, matching the query calls.
    									// getTask below passes the runtime class itself.
    									cu.callMethodByReflection(
    											cr,
    											loader,
    											"unrelateTask",
    											new Class[] {sessionContext.getClass().getSuperclass(), taskClass, relationshipTypeClass},    									
    											new Object[] {sessionContext, task, f.get(relationshipTypeClass)});
    											// out is set only after a successful unrelate, so
    											// every other path returns the empty string.
    											out = "Deleted  associated_task relationship from Change Request '"+crNumber+"' to task '"+taskNumber+"'";
    											ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Task and Change Request are unrelated.", getClass().getName());
    											break;
    								} else {
    									ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. Null change request.", getClass().getName());        		        
    									break;
    								}
    							}
    						}
    					} else {
    			    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get Attributes. Invalid task ID. Continuing.", getClass().getName());        		
    					}
    				}
    			}
    		}
    	} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw e;
    	} catch (SecurityException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	} catch (NoSuchFieldException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	} catch (IllegalArgumentException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	} catch (IllegalAccessException e) {
    		ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Cannot get unrelated task and change request. "+e.toString(), getClass().getName());        		
    		throw new CmsException (e.getMessage(), e);
    	}

    	ConnectionPlugin.traceMessage("unRelateTaskAndCR(): Returns-"+out, getClass().getName());        		
    	return out;
    }

    /**
     * Builds a quoted string literal for a query, rejecting values that would end the literal.
     */
    private static String toQueryLiteral(String value) throws CmsException {
    	// Values containing a single quote are rejected, because they would end the literal early.
    	// Example: "123" becomes "'123'". A null value becomes "'null'" through string
    	// concatenation.
    	if (value != null && value.indexOf('\'') >= 0) {
    		throw new CmsException("Invalid query value: " + value);
    	}
    	return "'" + value + "'";
    }
	
    public String getTaskResolver(String taskNumber, String taskInstance) throws BlankPasswordException, CmsException {
    	String resolver = "";
    	ConnectionPlugin.traceMessage("getTaskResolver(): Task Number-"+taskNumber+", Task Instance-"+taskInstance, getClass().getName());        		

    	if(controller == null) {
    		try {
    			login();
    		} catch (CmsException e) {
    			throw e;
    		} catch (BlankPasswordException e) {
    			throw e;
    		}
    	}

    	Object object = null;
    	Object cmRootImpl = getCmRootImpl();
    	try {
    		Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
    		if(factory == null) {
    			ConnectionPlugin.traceMessage("getTaskResolver(): Null class factory.", getClass().getName());        		
    			throw new CmsException("Can't get task resolver. Null Task factory.");
    		}
    		
    		// A null attribute collection is passed. Only the controlled object is used from the
    		// result.
    		object = cu.callMethodByReflection(factory, loader, "getTask",
    				new Class[] {sessionContext.getClass(), String.class, String.class, Collection.class},
    				new Object[] {sessionContext, taskNumber, taskInstance, null});
    		
    		if(object == null) {
        		ConnectionPlugin.traceMessage("getTaskResolver(): Null task object.", getClass().getName());        		
    			throw new CmsException("Can't get task resolver. Null Task object.");
    		}
    		
    		// Get task resolver.
    		Object task = cu.callMethodByReflection(object, loader, "getControlledObject", noParams);
    		// The session context is the only argument. A null resolver is reported as an error
    		// instead of being returned.
    		resolver = (String) cu.callMethodByReflection(task, loader, "getResolver", sessionContext);
    		if(resolver == null) {
        		ConnectionPlugin.traceMessage("getTaskResolver(): Null task resolver.", getClass().getName());        		
    			throw new CmsException("Can't get task resolver. Null task resolver.");
    		}
    	}
    	catch (CmsException e) {
    		ConnectionPlugin.traceMessage("getTaskResolver(): "+e.toString(), getClass().getName());        		
    		throw e;
    	}

    	ConnectionPlugin.traceMessage("getTaskResolver(): Returns-"+resolver, getClass().getName());
    	return resolver;
    }

    public void updateTask(
    	String taskNumber,
    	String taskInstance,
    	String synopsis,
    	String resolver,
    	String release,
    	String priority,
    	String subsystem,
    	String platform,
    	String estimatedeffort,
    	Date estimateddate,
    	String comments ) throws CmsException, BlankPasswordException {

    	// The null check keeps estimateddate.toString() from throwing. The other branch logs an
    	// empty date.
    	if(estimateddate != null)
    		ConnectionPlugin.traceMessage("updateTask(): Task Number-"+taskNumber+", Task Instance-"+taskInstance+", Synopsis-"+synopsis+", Resolver-"+resolver+", Release-"+release+", Priority-"+priority+", Subsystem-"+subsystem+", Platform-"+platform+", Estimated Effort-"+estimatedeffort+", Date-"+estimateddate.toString()+", Comments-"+comments, getClass().getName());
    	else
    		ConnectionPlugin.traceMessage("updateTask(): Task Number-"+taskNumber+", Task Instance-"+taskInstance+", Synopsis-"+synopsis+", Resolver-"+resolver+", Release-"+release+", Priority-"+priority+", Subsystem-"+subsystem+", Platform-"+platform+", Estimated Effort-"+estimatedeffort+", Date-, Comments-"+comments, getClass().getName());

    	if(controller == null) {
    		try {
    			login();
    		} catch (CmsException e) {
    			throw e;
    		} catch (BlankPasswordException e) {
    			throw e;
    		}
    	}

    	Object object = null;
    	try {
    		// Get a new task object.
    		Object cmRootImpl = getCmRootImpl();
    		// A null task factory is reported as a CmsException before any task lookup.
    		Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
    		if(factory == null) {
    			ConnectionPlugin.traceMessage("updateTask(): Cannot update task. Null task util", getClass().getName());        		
    			throw new CmsException("Cannot update task. Null task util");
    		}

    		object = cu.callMethodByReflection(factory, loader, "getTask",
    				new Class[] {sessionContext.getClass(), String.class, String.class, Collection.class},
    				new Object[] {sessionContext, taskNumber, taskInstance, null});

    		if(object == null) {
    			ConnectionPlugin.traceMessage("updateTask(): Cannot update task. Null task object", getClass().getName());        		
    			throw new CmsException("Cannot update task. Null task object");
    		}

    		Object task = cu.callMethodByReflection(object, loader, "getControlledObject", noParams);
    		if(task == null) {
    			ConnectionPlugin.traceMessage("updateTask(): Cannot update task. Null task.", getClass().getName());        		
    			throw new CmsException("Cannot update task. Null task.");
    		}

    		// Update the task.
    		cu.callMethodByReflection(task, loader, "setDescription", sessionContext, comments);
    		cu.callMethodByReflection(task, loader, "setSubsystem", sessionContext, subsystem);
    		cu.callMethodByReflection(task, loader, "setPriority", sessionContext, priority);

    		String curresolver = (String) cu.callMethodByReflection(task, loader, "getResolver", sessionContext);
    		curresolver.trim();

    		// The resolver is written only when it differs from the current value. Neither the new
    		// nor the current resolver may be null, or compareTo throws.
    		if(resolver.compareTo(curresolver) != 0) {
    			Object resolverAttr = cu.callStaticMethodByReflection(
    					"com.torlavex.cm.objectapi.helper.Attribute",
    					loader, 
    					"buildAttribute",
    					"resolver",
    					"string",
    					resolver);
    			// setAttribute is looked up with the superclass of the built attribute's class as
    			// its parameter type.
    			cu.callMethodByReflection(
    					task, 
    					loader, 
    					"setAttribute", 
    					new Class[] {sessionContext.getClass(), resolverAttr.getClass().getSuperclass()},
    					new Object[] {sessionContext, resolverAttr});
    		}

    		cu.callMethodByReflection(task, loader, "setEstimatedTime", sessionContext, estimatedeffort);
    		cu.callMethodByReflection(task, loader, "setSynopsis", sessionContext, synopsis);
    		// The exact, case-sensitive value "Any" deletes the platform attribute instead of
    		// setting it. platform must not be null.
    		if(platform.compareTo("Any") != 0) {
    			Object platformAttr = cu.callStaticMethodByReflection(
    					"com.torlavex.cm.objectapi.helper.Attribute",
    					loader, 
    					"buildAttribute",
    					"platform",
    					"string",
    					platform);
    			cu.callMethodByReflection(
    					task, 
    					loader, 
    					"setAttribute", 
    					new Class[] {sessionContext.getClass(), platformAttr.getClass().getSuperclass()},
    					new Object[] {sessionContext, platformAttr});
    		}
    		else {
    			cu.callMethodByReflection(task, loader, "deleteAttribute", sessionContext, "platform");
    		}
    		// As with platform, "Any" deletes the release attribute. release must not be null.
    		if(release.compareTo("Any") != 0) {
    			Object releaseAttr = cu.callStaticMethodByReflection(
    					"com.torlavex.cm.objectapi.helper.Attribute",
    					loader, 
    					"buildAttribute",
    					"release",
    					"string",
    					release);
    			cu.callMethodByReflection(
    					task, 
    					loader, 
    					"setAttribute", 
    					new Class[] {sessionContext.getClass(), releaseAttr.getClass().getSuperclass()},
    					new Object[] {sessionContext, releaseAttr});
    		}
    		else {
    			cu.callMethodByReflection(task, loader, "deleteAttribute", sessionContext, "release");
    		}
    		// A null date deletes est_completion_date, so it clears any estimate already stored.
    		if(estimateddate != null) {
    			cu.callMethodByReflection(task, loader, "setEstimatedDate", sessionContext, estimateddate);
    		}
    		else {
    			cu.callMethodByReflection(task, loader, "deleteAttribute", sessionContext, "est_completion_date");
    		}
    	} catch (CmsException e) {
    		ConnectionPlugin.traceMessage("updateTask(): Cannot update task."+e.toString(), getClass().getName());
    		throw e;
    	}

    	ConnectionPlugin.traceMessage("updateTask(): Returns-", getClass().getName());
    }

}
