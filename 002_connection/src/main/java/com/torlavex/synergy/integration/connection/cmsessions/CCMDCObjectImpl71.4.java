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
 * A class used to perform Synergy operations, calling the
 * Synergy API classes through reflection.
 */
public class CCMDCObjectImpl71 implements CCMDCObject 
{
	//Variable declaration
	private final Object[] noParams = new Object[0];  
	
	/**
	 * Null until login succeeds; every public operation checks it first and logs in on demand.
	 */
	Object controller = null;  
	/**
	 * Loader used for every reflective call into the Synergy API classes.
	 */
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	
	/**
	 * Classes loaded through loader. They serve as parameter types for reflective method lookup,
	 * so they must come from the same loader as the objects passed in.
	 */
	private Class cmRootImpl;
	private Class taskClass; 
	private Class queryClass;
	private Class relationshipTypeClass;  
	private Class directoryClass;
	private Class clientSessionContextClass;

	/**
	 * Creates a project, or a versioned object named after the last path segment of newpath in the
	 * directory before it. The outcome is only traced.
	 */
	public void createObject(String newpath, String bjecttype) throws CmsException, BlankPasswordException
	{					
		ConnectionPlugin.traceMessage("createObject(): " +  "Name-" + newpath + ", " + "Type-" + bjecttype, getClass().getName());	
		String result = "No oject created";								
		
		// Lazy login: the first call on an unconnected object logs in, and its failures propagate
		// unchanged.
		if(controller == null)
		{
			try
			{									
				login();
			}
			catch(CmsException e)
			{					  			
				throw e;
			}
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}
		  
		String name;
		String[] attrs = new String[] {"name"};
		ArrayList<String> attrsToo = new ArrayList<String>();	
		attrsToo.add("name");
		 			
		// Only the exact string "project" takes this branch. Any other type, including null, is
		// created as a file or directory under newpath.
		if(bjecttype != null && bjecttype.equals("project"))
		{
			try
			{
					// Project creation passes two nulls; newpath is used only in the result text.
					cu.callMethodByReflection(controller, loader, "createProject", null, new Object[] {null, null});		 
					result = "Project created - " + newpath;
			}
			catch(CmsException e)
			{
				// add message to logger
				ConnectionPlugin.traceMessage("createObject(): Failed to create project " + newpath + "\n"+ e.toString(), getClass().getName());
				throw e;
			}
		}
		else
		{			
			// newpath must contain the platform file separator, or substring(0, -1) below throws
			// StringIndexOutOfBoundsException. On a '/' platform, "/ws/proj/dir/a.c" gives name
			// "a.c" and dirPath "/ws/proj/dir".
			name = newpath.substring(newpath.lastIndexOf(System.getProperty("file.separator"))+1 );	 
			String dirPath = newpath.substring(0, newpath.lastIndexOf(System.getProperty("file.separator")));							
			
			Object vfu = null;  
			
			try
			{
				Object cmRootImpl = getCmRootImpl();
	        	
				vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams); 			
				if (vfu == null) 
				{
					// add message to logger					    
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedFileUtils object.", getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
				}
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
						
			Object loc = null;
			
			try
			{
				// The parent directory is resolved from its work area path. The directory object
				// and owning project it yields are both required to build the create command.
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath", new Class[] {clientSessionContextClass,String.class,Collection.class}, new Object[] {getClientSessionContext(), dirPath, Arrays.asList(attrs)});

				if (loc == null) 
				{
					// add message to logger					    
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
				}				 
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
			
			Object theDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams); 		
			if (theDir == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createObject(): " +  "Failed to create object " + newpath + ", " + "Cannot get directory object." , getClass().getName());
				throw new CmsException("Failed to create object " + newpath + ", " + "Cannot get directory object.");
			}
				
			Object theProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			Object theCmd = null; 
			
			if (theProj == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null Project object.", getClass().getName());
				throw new CmsException("Cannot perform the operation. Null Project object");
			}
						
			try
			{
				theCmd = cu.callMethodByReflection(theProj, loader, "getVersionedObjectCreateCmd", new Class[] {clientSessionContextClass,directoryClass}, new Object[] {getClientSessionContext(), theDir}); 		
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
			
			if (theCmd == null) 
			{	
				// add message to logger					  				
				ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null \tVersionedObject.CreateCmd object.", getClass().getName());
				throw new CmsException("Cannot perform the operation. Null \tVersionedObject.CreateCmd object");
			}			
			
			// All setters must run before execute, since the command uses whatever is set at that
			// point. A null bjecttype reaches here and is passed on as null.
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] {String.class}, new Object[] {name});						
			cu.callMethodByReflection(theCmd, loader, "setType", new Class[] {String.class}, new Object[] {bjecttype});			 			 			
			
			try
			{
				Object currentTask = getCurrentTask(); 		  			 
				cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] {taskClass}, new Object[] {currentTask});
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
			
			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] {Collection.class}, new Object[] {attrsToo});
				
			Object coattr = null;
						
			try
			{
				coattr = cu.callMethodByReflection(theCmd, loader, "execute", noParams); 
			}
			catch(CmsException e)
			{
				// Create Object Failed
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + newpath + "\n"+ e.toString(), getClass().getName());				
				throw e;
			}
				
			// The execute result only feeds the trace message; the method returns nothing.
			if(coattr != null)
				result = coattr.toString(); 
		}
		
		ConnectionPlugin.traceMessage("createObject(): " +  "Created object " + newpath + ". " + "Returns-" + result , getClass().getName());
		}
		
		
	/**
	 * Deletes the task with the given number in the current session.
	 */
	public void deleteTask(String taskNumber) throws CmsException, BlankPasswordException
	{		
		if(controller == null)
		{
			try
			{									
				login();
			}
			catch(CmsException e)
			{					  			
				throw e;
			}
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}						
		
		// A null or empty task number does nothing, though a login may already have happened.
		if(taskNumber != null && taskNumber.length() > 0)
		{
			try
			{
				Object tf = null; 
				
				Object cmRootImpl = getCmRootImpl();
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);

				if (tf == null) 
				{						
					// add message to logger					    
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null TaskUtils object", getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
				}
				 	 		
				// Passing null for the attribute collection requests no extra attributes.
				Object current = cu.callMethodByReflection(tf, loader, "getTask", new Class[] {clientSessionContextClass, String.class, Collection.class}, new Object[] {getClientSessionContext(), taskNumber, null});
				
				if (current == null) 
				{						
					// add message to logger					    
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null Task object", getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null Task object");
				}

				// Deletion goes through the task object found by number; a task that cannot be
				// found raises CmsException.
				cu.callMethodByReflection(current,loader, "delete", new Class[] {clientSessionContextClass},  new Object[] {getClientSessionContext()}); 			
			}
			catch(CmsException e)
			{
				// delete task failed
				ConnectionPlugin.traceMessage("deleteTask(): " +  e.toString(), getClass().getName()); 	 			
				throw e;					
			}		    					
		}								
	}
	
			 	
	/**
	 * Creates a task and returns its display name. Entries in crlist are "prefix<delimiter>number"
	 * strings, or bare numbers, naming change requests to relate to the new task.
	 */
	public String createTask( String synopsis, String resolver, String releasename, String findIn, String subsystemname, String platformname, String estimatedeffort, String estimateddate, String synopsis1, List crlist) throws CmsException, BlankPasswordException
	{
		if(crlist != null)
		{
			ConnectionPlugin.traceMessage("createTask(): " +  "Synopsis-" +  synopsis + ", " + "Resolver-" + resolver + ", " + "Release-" + releasename + ", " + "Priority-" + findIn + ", " + "Subsystem-" + subsystemname + ", " + "Platform-" + platformname + ", " + "Estimated Effort-" + estimatedeffort + ", " + "Estimated Date-" + estimateddate + ", " + "Comments-" + synopsis1 + ", " + "Change Requests-" + crlist.toString(), getClass().getName());
		}
		else
		{						
			ConnectionPlugin.traceMessage("createTask(): " +  "Synopsis-" +  synopsis + ", " + "Resolver-" + resolver + ", " + "Release-" + releasename + ", " + "Priority-" + findIn + ", " + "Subsystem-" + subsystemname + ", " + "Platform-" + platformname + ", " + "Estimated Effort-" + estimatedeffort + ", " + "Estimated Date-" + estimateddate + ", " + "Comments-" + synopsis1 + ", " +  "Change Requests-" + " , " + "Problem Synopsis-", getClass().getName());
		}
		  						
		if(controller == null)
		{
			try
			{									
				login();
			}
			catch(CmsException e)
			{					  			
				throw e;
			}
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}
		
		String tasknumber = "";
		String pform = null;  
		
		// "Any" means leave the value unset. platformname, findIn and subsystemname must be
		// non-null, since compareTo on them throws NullPointerException otherwise.
		if(platformname.compareTo("Any") == 0)
			pform = null;
		else
			pform = platformname;
		
		Object task = null;
		
		Object cmRootImpl = getCmRootImpl();
		
		try 
		{
			Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			
			if (factory == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory.", getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			
			Object theCmd = cu.callMethodByReflection(factory, loader, "getTaskCreateCmd", new Class[] {clientSessionContextClass,String.class}, new Object[] {getClientSessionContext(), synopsis}); 			
			
			if (theCmd == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task command.", getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task command.");
			}
			
			cu.callMethodByReflection(theCmd, loader, "setResolver", new Class[] {String.class}, new Object[] {resolver});
			cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] {String.class}, new Object[] {releasename});						
			
			if(findIn.compareTo("Any") != 0)
				cu.callMethodByReflection(theCmd, loader, "setPriority", new Class[] {String.class}, new Object[] {findIn});															
			
			if(pform != null)
				cu.callMethodByReflection(theCmd, loader, "setPlatform", new Class[] {String.class}, new Object[] {pform});
			
			cu.callMethodByReflection(theCmd, loader, "setDescription", new Class[] {String.class}, new Object[] {synopsis1});
			
			if(subsystemname.compareTo("Any") != 0)
				cu.callMethodByReflection(theCmd, loader, "setSubsystem", new Class[] {String.class}, new Object[] {subsystemname});
			
			task = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			
			if (task == null) 
			{						
				// add message to logger					    
				ConnectionPlugin.traceMessage("createTask(): " + "Failed to create Task. Cannot create Task factory." + synopsis, getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			
			// The default pattern is the locale's short date and time style. Text in any other
			// form fails to parse.
			SimpleDateFormat dfmt = new SimpleDateFormat();
			Date dt = null;
			
			if(dfmt != null)
			{
				try
				{
					dt = dfmt.parse(estimateddate);
					
					if(dt != null)
					{
						// The estimated date and time are set on the created task, not on the
						// create command, so they come after execute.
						cu.callMethodByReflection(task, loader, "setEstimatedDate", new Class[] {clientSessionContextClass,Date.class}, new Object[] {getClientSessionContext(), dt});
					}
				}
				catch(ParseException ex)
				{
					ConnectionPlugin.traceMessage("createTask(): Cannot set estimated date-" + ex.toString(), getClass().getName());
				}
			}
			
			cu.callMethodByReflection(task, loader, "setEstimatedTime", new Class[] {clientSessionContextClass,String.class}, new Object[] {getClientSessionContext(), estimatedeffort});			
			
			// The display name is what callers receive as the task number.
			tasknumber = (String) cu.callMethodByReflection(task, loader, "getDisplayName", new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()});
			
			// Without change requests the method ends here, and the delimiter lookup never runs.
			if(crlist == null || crlist.size() <= 0)
				return tasknumber;
		}
		catch(CmsException e) 
		{
			// Create Task Failed
			ConnectionPlugin.traceMessage("createTask(): Cannot create Task. " + e.toString(), getClass().getName());
			throw e;
		}		
		
		//This is the case when Create Task with change request option is performed
		
		String dcmdelim = "";  
		
		try 
		{
			// The delimiter separates the database prefix from the change request number. With
			// delimiter "#", the entry "db1#42" gives createdin "db1" and the number "42".
			dcmdelim = getDcmDelimiter(); 
			
			if(dcmdelim == null)
				dcmdelim = "";
		}
		catch(CmsException e)
		{
			// Retrieving DCM Delimiter Failed
			throw e;		
		}
		
		if(task == null)
		{						
			// add message to logger					    
			ConnectionPlugin.traceMessage("createTask(): Task created but Cannot associated Change request to task. Unable to get task object.", getClass().getName());
			throw new CmsException("Task created but Cannot associated Change request to task. Unable to get task object.");
		}		
		
		for(int j = 0; j < crlist.size(); j++)
		{			
			String incrtext = (String)crlist.get(j);
			String createdin = "";
			
			int ind = incrtext.indexOf(dcmdelim);
			
			if(ind < 0)
			{
				// With no delimiter present, "probtrac" marks the entry as matching any created_in
				// value in the check below.
				createdin = "probtrac";
			}
			else
			{				
				createdin = incrtext.substring(0, ind);
				
				if(dcmdelim.length() > 0)
					incrtext = incrtext.substring(ind + 1);
			}
			
			try
			{					
				// The problem number is embedded as a quoted literal in the query string.
				String queryString = "problem_number='" + incrtext + "'";
					
				ArrayList<String> attrlist = new ArrayList<String>();
					
				attrlist.add("displayname");
				attrlist.add("created_in");
				attrlist.add("problem_number");
				attrlist.add("problem_synopsis");	
					
				Object coUtils = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);			 			
				List colist = (List) cu.callMethodByReflection(coUtils, loader, "queryObjects", new Class[] {clientSessionContextClass,String.class,Collection.class}, new Object[] {getClientSessionContext(), queryString, attrlist});
					
				// Missing change requests are traced and skipped; the task stays created.
				if(colist == null || colist.size() <= 0)			   
				{
					// Unable to get cr for associate to the task
					ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get controlled objects for " + incrtext + ". Continuing.", getClass().getName());
				}
				else
				{
					for (int l = 0; l < colist.size(); l++) 
					{
						Object crattrs = colist.get(l);

						if (crattrs == null) 
						{									   
							ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get change requests for " + incrtext + ". Continuing.", getClass().getName());
						}
						else
						{																								
							// The cached attributes hold only the names requested in attrlist.
							Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
							
							if(outattrlist == null || outattrlist.size() <= 0)			   
							{
								ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get change request attributes for " + incrtext + ". Continuing.", getClass().getName());
								continue;
							}							
							
							String crcreatedin = "";
							
							if(outattrlist.get("created_in") != null)
							{
								Object created_inAttr = outattrlist.get("created_in");								
								crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
							}
							
							// An entry whose created_in value cannot be read is skipped, not
							// treated as a failure.
							if(crcreatedin == null)
							{
								ConnectionPlugin.traceMessage("createTask(): " +  "Unable to get change request attribute value for " + incrtext + ". Continuing.", getClass().getName());
								continue;
							}
							
							// A change request is related only if its created_in equals the prefix
							// taken from the entry, or if the entry had no prefix. If created_in
							// is absent, crcreatedin stays empty and only the "probtrac" case can
							// match.
							if ((createdin.compareTo("probtrac") == 0) || (createdin.compareTo(crcreatedin) == 0))
							{								
								Object cr = crattrs;
								// ASSOCIATED_TASK is a static field, so Field.get ignores its
								// argument. It is read through the loader's class so the value
								// fits the relateTask signature.
								Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");									
								cu.callMethodByReflection(cr, loader, "relateTask", new Class[] {clientSessionContextClass, taskClass, relationshipTypeClass}, new Object[] {getClientSessionContext(), task, f.get(relationshipTypeClass)});																																													
							}														
						}
					}
				}
			}
			catch(CmsException e)
			{
				// Any failure stops the remaining entries and propagates. The task already created
				// above is kept and not deleted.
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw e;
			} 
			catch (SecurityException e) 
			{
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				// Reflection failures are wrapped so callers only handle CmsException.
				throw new CmsException(e.getMessage(), e);			
			}
			catch (NoSuchFieldException e) 
			{				
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e); 
			}
			catch (IllegalArgumentException e) 
			{
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
			catch (IllegalAccessException e) 
			{
				ConnectionPlugin.traceMessage("createTask(): " +  "Unable to associate change request with task. " + incrtext, getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}			
		}
		
		ConnectionPlugin.traceMessage("createTask(): " +  "Task created. " + "Returns-" + tasknumber, getClass().getName());
		return tasknumber;
	}
	
	
	
	
	/** Method for getting the task to be fixed for a CCMD Task object
	 * 
	 * @param conName
	 * @param fixTskID
	 * @param taskInstance
	 * @return String the id of the task to be fixed, or an empty string if there is none
	 */
	public String getFixedTask(String conName, String fixTskID, String taskInstance) throws CmsException, BlankPasswordException
	{
		if(controller == null)
		{
			try
			{									
				login();
			}
			catch(CmsException e)
			{					  			
				throw e;
			}
			catch(BlankPasswordException e) 
			{
				throw e;
			}					   
		}
		
		ArrayList<String> attrList = new ArrayList<String>();
		
		String queryString ="task_number='" + fixTskID + "'";
		
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");		
		  
		List tasklist = null;
		int i = 0;
		Object task = null;
		
		String taskName = "";
		
		Object cmRootImpl = getCmRootImpl();
		  		
		try
		{				
			  // The query filters on task_number only, so several instances can come back. The
			  // instance check below picks one.
			  Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
			  Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);			   
			  cu.callMethodByReflection(query, loader, "setQueryString", queryString);
			  
			  Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
			  
			  tasklist = (List) cu.callMethodByReflection(cobjUtils, loader, "query", new Class[] {clientSessionContextClass,queryClass,Collection.class}, new Object[] {getClientSessionContext(), query, attrList});

			  if(tasklist == null || tasklist.size() <= 0)			   
			  {				 
				  ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve Task object. Possibly invalid Task ID." , getClass().getName());
				  // An empty result is an error here, unlike the change request lookups in
				  // createTask, which continue.
				  throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");		    	  
			  } 		
			  
			  for( i = 0; i < tasklist.size(); i++) 
			  {			    
				  Object taskattrs = tasklist.get(i);
				  
				  if (taskattrs == null)
				  {
					  ConnectionPlugin.traceMessage("getFixedTask(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.", getClass().getName());
					  continue;
				  }
				  
				  Map outattrlist = (Map) cu.callMethodByReflection(taskattrs, loader, "getCachedAttributes", noParams); 
				  
				  if(outattrlist == null || outattrlist.size() <= 0)			   
				  {  				    
					  //Cannot retrieve task attributes. 
					  ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task attributes. Continuing.", getClass().getName());			    	   
					  continue;
				  }		
				  
				  String taskinstance = "";
				  
				  if(outattrlist.get("instance") != null)
				  {
					  Object instanceAttr = outattrlist.get("instance");							
					  taskinstance = (String) cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
				  }
				 			   			    		    	  			   			    			    	 
				  // A taskInstance of "probtrac" accepts the first returned task whatever its
				  // instance. taskInstance must be non-null.
				  if ((taskInstance.compareTo("probtrac") == 0) || (taskInstance.compareTo(taskinstance) == 0))
				  {
					  task = taskattrs;
					  
					  if(task == null)
					  {				   
						  ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task object.", getClass().getName());
						  throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
					  }
					  break;
				  }
			  }
			  
			  Object fixTask = task;
			  // attrList is reused so the fixed task is fetched with the same attributes as the
			  // query.
			  Object taskToBeFixed = cu.callMethodByReflection(fixTask, loader, "getFixedTask", new Class[] {clientSessionContextClass,Collection.class}, new Object[] {getClientSessionContext(), attrList});

			  // No fixed task is reported as an empty string, not as an error.
			  if(taskToBeFixed == null)
				  return "";			   			   
			  
			  taskName = (String) cu.callMethodByReflection(taskToBeFixed, loader, "getTaskId", new Class[] {clientSessionContextClass}, new Object[] {getClientSessionContext()}); 		    					    					   
		}
		catch(CmsException e)
		{
			// Get Fixed Task Failed
			ConnectionPlugin.traceMessage("getFixedTask(): Cannot retrieve task to be fixed." + e.toString(), getClass().getName());			
			throw e;			
		}
		
		return taskName;
	}		
}
