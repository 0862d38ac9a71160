package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Works on task objects through reflection with loader, so the session classes need not be on this
 * class's compile path. Every remote call goes through cu.callMethodByReflection.
 */
public class CCMDCObjectImpl70 implements CCMDCObject	
{
	/**
	 * Null means no login yet. Each public method calls login() first while it is null.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no arguments. It is never written
	 * to.
	 */
	private final Object[] noParams = new Object[0];	
	
	/**
	 * Parameter type for the reflective lookup of setFixedTask.
	 */
	private Class<?> taskClass;
	/**
	 * Parameter type for the reflective lookup of controlledObjectUtils.query.
	 */
	private Class<?> queryClass;
	
	/**
	 * Looks up the task that is fixed by the given fix task.
	 * @param connectionName - name of the connection.
	 * @param fixTaskID - id of the fix task.
	 * @param taskInstance - database instance of the task, or "probtrac" to accept any instance.
	 * @return the id of the task to be fixed, or an empty string if there is none.
	 * @throws CmsException - exception thrown if the task cannot be obtained
	 * @throws BlankPasswordException - thrown if the login password is empty in the preferences
	 */
	public String getFixedTask(String connectionName, String fixTaskID, String taskInstance) throws CmsException, BlankPasswordException
	{
		String taskName = "";			
		// Login happens lazily on first use. Both exception types propagate unchanged.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			 }		   
			catch(BlankPasswordException e)
			{
				throw e;
			}
		}
						
		//----------------------------------------------------------------
		// Construct the query: Task number
		//----------------------------------------------------------------		
		 ArrayList<String> attrList = new ArrayList<String>();		
		 // This method uses the whole fixTaskID as the task number and does not split off a
		 // database prefix, unlike removeFixTask and assignTaskToFix.
		 String queryString = new StringBuilder("task_number='").append(fixTaskID).append("'").toString();
		 attrList.clear();
		 // These attributes come back cached on each result. The instance check below reads
		 // "instance" from that cache.
		 attrList.add("displayname");
		 attrList.add("instance");
		 attrList.add("task_number");
		 
		 Object taskattrs = null;
		 Object task = null;
		 
		 Object cmRootImpl = getCmRootImpl();
		 try{
			 // A fresh query object is built for each call from the root's query utilities.
			 Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			 Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			 cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			 
			 Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			 // The first parameter type is the superclass of the session context's runtime class.
			 // getFixedTask and setFixedTask use the runtime class itself. Reflective lookup
			 // matches declared parameter types, so each array must match the signature of the
			 // method it targets.
			 List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", 
					 new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class}, 
					 new Object[]{getClientSessionContext(), query, attrList});
			 
			 // A null or empty result throws CmsException instead of returning "".
			 if((tasklist != null) && (tasklist.size() > 0) )  
			 { 
				 // Examine the list of task for correct Synergy database
				 for(int i=0; i<tasklist.size(); i++) 
				 { 
					 taskattrs = tasklist.get(i);
					 if(taskattrs == null) 
					 {
						 ConnectionPlugin.traceMessage("getFixedTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						 continue;
					 }

					 // Check the connected instance matches the db name where the fix task originated
					 Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
					 // Entries with no cached attributes are skipped, not treated as errors.
					 if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					 {
						 ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					 }					
					 
					 // An entry without an "instance" attribute compares as "", so it matches only
					 // through "probtrac" or an equal taskInstance.
					 String taskinstance = "";					
					 if(outattrlist.get("instance") != null)
					 {
							Object instanceAttr = (Object)outattrlist.get("instance");	
						 taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					 }
					 					
					 // Check database name
					 if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0) ) 
					 { 
						task = taskattrs;
						if(task  == null)
						{
							ConnectionPlugin.traceMessage( "getFixedTask(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}		
						// The first matching entry wins, and later entries with the same number
						// are ignored.
						break;
					} 
				}
			}
			else 
			{
				ConnectionPlugin.traceMessage( "getFixedTask(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}					 
			
			Object fixTask = (Object)task;
			Object obj = cu.callMethodByReflection(fixTask, loader, "getFixedTask",
				new Class[]{getClientSessionContext().getClass(), Collection.class},
				new Object[]{getClientSessionContext(), attrList});
			
			// A fix task that fixes nothing gives "" rather than an exception.
			if(obj == null ) 
			{
				return "";
			}
			
			Object taskToBeFixed = (Object)obj;
			// getTaskId takes the session context, so the id is resolved for this connection.
			taskName = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", getClientSessionContext());
			
			return taskName;
		}
		catch(CmsException e)
		{
			// Only CmsException is caught. It is traced with its text and rethrown unchanged.
			ConnectionPlugin.traceMessage( new StringBuilder("getFixedTask(): Cannot retrieve task to be fixed.").
					                       append( e.toString() ).toString(), getClass().getName() );
			throw e;
		}
	}

	/**
	 * Removes the fixed task from the given fix task.
	 * @param connectionName - name of the connection.
	 * @param fixTaskID - id of the fix task.
	 * @param taskInstance - database instance of the task, or "probtrac" to accept any instance.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void removeFixTask(String connectionName, String fixTaskID, String taskInstance) throws CmsException, BlankPasswordException
	{
		// Login happens lazily on first use. Both exception types propagate unchanged.
		if(controller == null) 
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch(BlankPasswordException e) {
				throw e;
			}
		}
		 
		String queryString = "";
		
		//----------------------------------------------------------------
		// Construct the query: Task number, instance name of database
		//----------------------------------------------------------------
		ArrayList<String> attrList = new ArrayList<String>();
		String dcmdelim = getDcmDelimiter();
		
		// Only an index above 0 splits the id, and only at the first delimiter. If the delimiter
		// were "#", then "db1#42" gives task_number='42' and created_in='db1'. "#42" has its
		// delimiter at index 0, so it is queried whole as task_number='#42'.
		int delimIndex = fixTaskID.indexOf(dcmdelim);
		if(delimIndex > 0) 
		{
			String dbIdFixTask = fixTaskID.substring(0, delimIndex);
			String fixTaskNumber = fixTaskID.substring(delimIndex+1, fixTaskID.length());
			queryString = new StringBuilder("task_number='").
			 		      append(fixTaskNumber).append("'").append(" and created_in='").
			 		      append(dbIdFixTask).append("'").toString();
		}
		else 
		{
			 queryString = new StringBuilder("task_number='").
			               append(fixTaskID).append("'").toString();
		}
		    
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");
		    
		Object task = null;
		
		Object cmRootImpl = getCmRootImpl();		 
		try {	
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);
					 
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", 
					new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class}, 
							new Object[]{getClientSessionContext(), query, attrList});
		
			// A null or empty result throws CmsException, so nothing is removed.
			if((tasklist != null) && (tasklist.size() > 0) ) 
			{ 
				// Examine the list of task for correct Synergy database
				for(int i=0; i<tasklist.size(); i++)
				{ 
					Object taskattrs = tasklist.get(i);
					if(taskattrs == null)
					{
						ConnectionPlugin.traceMessage("removeFixTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						continue;
					}  
	
					// Check the connected instance matches the db name where the fix task originated
					Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
	
					if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					{
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					}			 
					
					String taskinstance = "";					
					if(outattrlist.get("instance") != null)
					{
						Object instanceAttr = (Object)outattrlist.get("instance");	
						taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					}
					// Check database name
					if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0) ) 
					{ 
						task = taskattrs;
						
						if(task  == null) 
						{
							ConnectionPlugin.traceMessage( "removeFixTask(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}
						
						break;
					} 
				}
			}
			else 
			{
				ConnectionPlugin.traceMessage( "removeFixTask(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}
			
			Object fixTask = (Object)task;
			// The fix task is found by number and instance as in the other methods. Its fixed-task
			// link is then removed.
			cu.callMethodByReflection(fixTask, loader, "removeFixedTask", getClientSessionContext());				
		}
		catch(CmsException e) 
		{
			ConnectionPlugin.traceMessage(new StringBuilder("removeFixTask(): Cannot retrieve task to be fixed.").append(e.toString()).toString(), getClass().getName());					  
			throw e;
		}	    	    
		return;
	}

	/**
	 * Assigns the task to be fixed to the fix task.
	 * @param connectionName - name of the connection.
	 * @param fixTaskID - id of the fix task.
	 * @param taskToBeFixedID - id of the task to be fixed.
	 * @param taskInstance - database instance of the tasks, or "probtrac" to accept any instance.
	 * @return false if the task to be fixed cannot be fixed, true otherwise.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean assignTaskToFix(String connectionName, String fixTaskID, String taskToBeFixedID, String taskInstance)
		throws CmsException, BlankPasswordException
	{
		// Login happens lazily on first use. Both exception types propagate unchanged.
		if (controller == null) 
		{
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch(BlankPasswordException e) {
				throw e;
			}
		}
		
		//-------------------------------------------------------------------
		// Construct the query for the task to be fixed
		//-------------------------------------------------------------------		
		String dcmdelim = getDcmDelimiter();
		
		ArrayList<String> attrList = new ArrayList<String>();
		String queryString = "";
		int delimIndex = taskToBeFixedID.indexOf(dcmdelim);
		if(delimIndex > 0) 
		{
		 String dbIdTaskToBeFixed = taskToBeFixedID.substring(0, delimIndex);
		 String taskToBeFixedNumber = taskToBeFixedID.substring(delimIndex+1, taskToBeFixedID.length());
		 queryString = new StringBuilder("task_number='").
		               append(taskToBeFixedNumber).append("'").append(" and created_in='").
		               append(dbIdTaskToBeFixed).append("'").toString();
		}
		else 
		{
		 queryString = new StringBuilder("task_number='").
		               append(taskToBeFixedID).append("'").toString();
		}  
		
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");
		
		Object taskattrs = null;		
		Object task = null;
		
		//----------------------------------------------------------------
		// Search the task to be fixed
		//----------------------------------------------------------------
		 Object cmRootImpl = getCmRootImpl();
		 try {
			 Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			 Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			 
			 Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			 cu.callMethodByReflection(query, loader, "setQueryString", queryString);

			 List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query",
					 new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class },
					 new Object[]{getClientSessionContext(), query, attrList});
			 
			 // A null or empty result throws CmsException before canBeFixed is asked.
			 if((tasklist != null) && (tasklist.size() > 0) ) 
			 { 
				 // Examine the list of task for correct Synergy database
				 for(int i=0; i<tasklist.size(); i++)
				 { 
					 taskattrs = tasklist.get(i);
					
					 if(taskattrs == null)
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						 continue;
					 }
						
					 // Check the connected instance matches the db name where the fix task originated
					 Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
					 
					 if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					 }
					 
					 String taskinstance = "";					
					 if(outattrlist.get("instance") != null)
					 {
							Object instanceAttr = (Object)outattrlist.get("instance");	
						 taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					 }
						
					 // Check database name
					 if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0) ) 
					 { 
						task = taskattrs;
						if(task  == null) {
							ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}		
						break;
					 } 
				 }
			 }
			 else 
			 {
				ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			 }
			
		 }
		 catch(CmsException e) {
			 ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot retrieve task to be fixed.").append(e.toString()).toString(), getClass().getName());
			 throw e;
		 }     
		
		 // Keep the task found by the first search here before the second search reuses task for
		 // the fix task. The later setFixedTask call needs both objects.
		 Object taskToBeFixed = (Object)task;
		 
			//Task canBeFixed method
		boolean taskCanBeFixed = true;
		try {
			taskCanBeFixed = (Boolean) cu.callMethodByReflection(taskToBeFixed,loader, "canBeFixed",
					getClientSessionContext());
		} 
		catch(CmsException e) {
			ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot retrieve task to be fixed.").append(e.toString()).toString(), getClass().getName());
			throw e;
		}
		 
		// Returning here leaves the fix task unsearched and unchanged. The caller can tell "cannot
		// be fixed" (false) apart from a failure (exception).
		if(!taskCanBeFixed) {		 		 
			return false;	
		}		
			
		//-------------------------------------------------------------------------------------- 
		//  Search the fix task
		//--------------------------------------------------------------------------------------
		delimIndex = fixTaskID.indexOf(dcmdelim);
		if(delimIndex > 0) 
		{			
		  String dbIdFixTask = fixTaskID.substring(0,delimIndex);
		  String fixTaskNumber = fixTaskID.substring(delimIndex+1, fixTaskID.length());
		  queryString = new StringBuilder("task_number='").
		 		        append(fixTaskNumber).append("'").append(" and created_in='").
		                append(dbIdFixTask).append("'").toString();
		}
		else 
		{
		  queryString = new StringBuilder("task_number='").
		                append(fixTaskID).append("'").toString();
		}
		
		try {
			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl,loader, "controlledObjectUtils", noParams);
			
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", queryString);

		 	List tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query",
		 		new Class[]{getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class },
		 		new Object[]{getClientSessionContext(), query, attrList});
		 
			 // A null or empty result throws CmsException, and no fix link is set.
			 if((tasklist != null) && (tasklist.size() > 0) )
			 { 
				 // Examine the list of task for correct Synergy database
				 for(int i=0; i<tasklist.size(); i++) 
				 { 
					 taskattrs = tasklist.get(i);
					
					 if(taskattrs == null)
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",  getClass().getName());
						 continue;
					 }

					 // Check the connected instance matches the db name where the fix task originated
					 Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams);
					
					 if( (outattrlist == null) || (outattrlist.size() <= 0) ) 
					 {
						 ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.", getClass().getName());
						 continue;
					 }			
				
					 String taskinstance = "";					
					 if(outattrlist.get("instance") != null)
					 {
							Object instanceAttr = (Object)outattrlist.get("instance");	
						 taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
					 }
										
					 // Check database name
					 if( (taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0)) 
					 { 
						task = taskattrs;	
						if(task  == null)
						{
							ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );					 
							throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
						}		
						break;
					} 
				}
			}
			else 
			{
				ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );					 
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}					 
							
		 }
		 catch(CmsException e)
		 {
			ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot retrieve task to be fixed.").
				                       append(e.toString()).toString(), getClass().getName());
			throw e;	
		 }
		  
		  Object fixTask = (Object)task;		  
		  try {
			  // Declared parameter types are the context's runtime class and taskClass. The task
			  // to be fixed is passed as the second argument.
			  cu.callMethodByReflection(fixTask, loader, "setFixedTask",
				  new Class[]{getClientSessionContext().getClass(), taskClass},
				  new Object[]{getClientSessionContext(), taskToBeFixed}); 
			  // True is returned only after setFixedTask returns without a CmsException.
			  return true;
		  }
		  catch(CmsException e) {
			  ConnectionPlugin.traceMessage(new StringBuilder("assignTaskToFix(): Cannot Cannot assign task to be fixed.").
					                       append(e.toString()).toString(), getClass().getName());
			  throw e;
		  }
	 }
}
