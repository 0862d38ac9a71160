package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Carries out task and change request operations for one CM session. Every call goes through
 * reflection on objects whose classes come from loader, so this class has no compile-time link to
 * the session API.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {
	/**
	 * controller variable for CM session
	 */
	Object controller = null;

	/**
	 * session object
	 */
	Object sessionContext = null;

	/**
	 * local classloader variable to use correct classloader
	 */
	private final ClassLoader loader;

	/**
	 * ConnectionUtils object to perform reflection object and method related operations
	 */
	private final ConnectionUtils cu;

	/**
	 * empty argument array for reflective calls without parameters
	 */
	private final Object[] noParams = new Object[0];

	/**
	 * Task class loaded through the local classloader
	 */
	private Class<?> taskClass;

	/**
	 * Query class loaded through the local classloader
	 */
	private Class<?> queryClass;

	/**
	 * Relationship type class loaded through the local classloader
	 */
	private Class<?> relationshipTypeClass;


	/**
	 * Removes the fixed task relationship from a fix task.
	 *
	 *@param connectionName connection Name
	 *@param fixTaskID ID of the fix Task object, either the task number or
	 * "DBID" + DCM delimiter + task number.<br>
	 *@param taskInstance instance of the task, or "probtrac" to accept any instance
	 *@throws CmsException
	 *@throws BlankPasswordException 
	 */
	public void removeFixTask(String connectionName, String fixTaskID, String taskInstance) throws CmsException, BlankPasswordException {
		// The session is opened lazily on first use. Login failures reach the caller unchanged.
		if( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e1){
				throw e1;
			}
		}

		Object task = null;
		String queryString = "";
 		String dbIdTaskToBeFixed = ""; //db id of fix task
		String taskToBeFixedNumber = ""; //task number of fix task
		ArrayList<String> attrList = new ArrayList<String>();
		String dcmdelim = getDcmDelimiter();
		int index1 = fixTaskID.indexOf(dcmdelim);
		// A delimiter at position 0 is treated as no delimiter, so the whole ID becomes the task
		// number. Only one character after the delimiter's start is skipped. With "#" as
		// delimiter, "abc#12" gives task_number='12' and created_in='abc'.
		if( index1 > 0 ){
			dbIdTaskToBeFixed = fixTaskID.substring( 0, index1 );
			taskToBeFixedNumber = fixTaskID.substring( index1+1, fixTaskID.length() );
			queryString = "task_number='"+taskToBeFixedNumber+"'"+" and created_in='"+dbIdTaskToBeFixed+"'";
		} else {
			queryString = "task_number='"+fixTaskID+"'";
 		}
		
		// These are the attributes fetched with each result. "instance" is needed for the match
		// below.
		attrList.clear();
		attrList.add("displayname");
		attrList.add("instance");
		attrList.add("task_number");
		
 
 			Object cmRootImpl = getCmRootImpl();
			try {
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
				Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
				cu.callMethodByReflection(query, loader,"setQueryString", queryString );
				Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
				// The query parameter types are given explicitly, and the session's superclass is
				// used rather than its own class. The lookup must match the declared signature of
				// query, and the concrete session class would not match it.
				List tasklist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
						new Class[] {sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
						, new Object[] { sessionContext, query, attrList } );
				// A null or empty result means no task has this number, and that is reported as
				// CmsException.
				if( tasklist != null  && tasklist.size() > 0 ){
					for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
						Object taskattrs = tasklist.get(ctr);
						// Null result entries are skipped so that other entries can still match.
						if (taskattrs ==null){
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
							continue;
						}

						Map outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
						// An entry without attributes cannot be matched on instance. It is traced
						// and skipped instead of failing the whole call.
						if (outattrlist == null || outattrlist.size() < 1 ) {
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
									getClass().getName());
						}
						else{
							String taskinstance = "";
							// A task without an instance attribute keeps "" here. Such a task is
							// matched only by "probtrac" or by an empty taskInstance.
							if(outattrlist.get("instance")!=null){
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
							}

							// "probtrac" works as a wildcard and takes the first task that has
							// attributes. Any other value must equal the task's instance exactly,
							// case included. taskInstance must not be null.
							if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
								task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );
								if(task==null){
									ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );
									throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
								} //end if task==null...
								// Only the first matching task is used, and later matches are
								// ignored.
								break;
							}
						} //end if/else on getting attributes...

					} // end for loop ...
					Object fixTask = task ; //the fix task

					// The relationship is removed from the fix task. Only the session is passed,
					// not the fixed task.
					cu.callMethodByReflection(fixTask, loader, "removeFixedTask",  sessionContext );

					return;
				} else {
					ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
				}
			}catch (CmsException cmsEx) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
	}


	/**
	 * Sets the task to be fixed on the fix task, if the task to be fixed can be fixed.
	 * <br>
	 * @param connectionName connection with Synergy
	 * @param fixTaskID ID of the fix Task object
	 * @param taskToBeFixedID ID of the Task object to be fixed
	 * @param taskInstance instance of the tasks, or "probtrac" to accept any instance
	 * @return false if the task cannot be fixed, true once the relationship is set
	 * @throws CmsException if something goes wrong.
	 * @throws BlankPasswordException 
	 */
	public boolean assignTaskToFix( String connectionName, String fixTaskID, String taskToBeFixedID, String taskInstance ) throws CmsException, BlankPasswordException {
		if( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e1) {
				throw e1;
			}
		}
		
		 
		// task holds the result of whichever lookup ran last. It is first the task to be fixed,
		// then the fix task.
		Object task = null;
	
		
		String dcmdelim = getDcmDelimiter();
		ArrayList<String> attrList = new ArrayList<String>();
		String dbIdTaskToBeFixed = ""; //db id of task to be fixed
		String taskToBeFixedNumber = ""; //task number of task to be fixed
	 
		String queryString ="";
		Object cmRootImpl;
		//get the task to be fixed information
	    {
	    	int index1 = taskToBeFixedID.indexOf(dcmdelim);
			if( index1 > 0 ){
				dbIdTaskToBeFixed = taskToBeFixedID.substring( 0, index1 );
				taskToBeFixedNumber = taskToBeFixedID.substring( index1+1, taskToBeFixedID.length() );
				queryString = "task_number='"+taskToBeFixedNumber+"'"+" and created_in='"+dbIdTaskToBeFixed+"'";
			} else {
				queryString = "task_number='"+taskToBeFixedID+"'";
	 		}
			
			// attrList is filled once and also used by the fix task query below. That query
			// depends on it still holding these three names, "instance" above all.
			attrList.clear();
			attrList.add("displayname");
			attrList.add("instance");
			attrList.add("task_number");
			
			// cmRootImpl is kept outside this block so the fix task lookup can reuse it.
			cmRootImpl = getCmRootImpl();
			
			try {
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
				Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
				Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
				cu.callMethodByReflection(query, loader,"setQueryString", queryString );
				List tasklist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
						new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
						, new Object[] { sessionContext, query, attrList } );
				
				if( tasklist != null  && tasklist.size() > 0 ){
					
					
					for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
						Object taskattrs = tasklist.get(ctr);
						if (taskattrs == null){
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
									getClass().getName());
							continue;
						}

						Map outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
						if (outattrlist == null || outattrlist.size() < 1 ) {
							ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
									getClass().getName());
						}
						else{
							String taskinstance = "";
							if(outattrlist.get("instance")!=null){
								Object instanceAttr = outattrlist.get("instance");
								taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
							}

							if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
								task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );
								if(task==null){
									ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );
									throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
								} //end if task==null...
								break;
							}
						} //end if/else on getting attributes...

					} // end for loop ...
				} else {
					ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
					throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
				}
			} catch(CmsException cmEx){
			ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmEx.toString(), getClass().getName());
			throw cmEx;
	
		}
	    }
		// The found task is copied out here because task is reused by the fix task lookup and will
		// be overwritten.
		Object taskToBeFixed = task ; //the task to be fixed

		{
			// canBeFixed is checked before the fix task is looked up. A false result returns
			// without querying the fix task and without changing any relationship.
			boolean taskCanBeFixed = true;
			try{
				// The reflective result is unboxed, so canBeFixed must return a Boolean.
				taskCanBeFixed = (Boolean)cu.callMethodByReflection(taskToBeFixed, loader, "canBeFixed", sessionContext);
			}catch (CmsException cmsEx){
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
			if(!taskCanBeFixed)
				return false;
		}
		
		//get fix task information
		{
			
			String dbIdFixTask = ""; //db id of task
			String fixTaskNumber = ""; //task number of task
			int index1 = fixTaskID.indexOf(dcmdelim);
			if( index1 > 0 ){
				dbIdFixTask = fixTaskID.substring( 0, index1 );
				fixTaskNumber = fixTaskID.substring( index1+1, fixTaskID.length() );
				queryString = "task_number='"+fixTaskNumber+"'"+" and created_in='"+dbIdFixTask+"'";
			} else {
				queryString = "task_number='"+fixTaskID+"'";
	 		}
		
			try {
					Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
					Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
					Object	query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
					cu.callMethodByReflection(query, loader,"setQueryString", queryString );

					List tasklist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
							new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
							, new Object[] { sessionContext, query, attrList } );
					
					if( tasklist != null  && tasklist.size() > 0 ){
						for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
							Object taskattrs = tasklist.get(ctr);
							if (taskattrs ==null){
								ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot convert to Task object. Possibly invalid Task ID. Continuing.",
										getClass().getName());
								continue;
							}

							Map outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
							if (outattrlist == null || outattrlist.size() < 1 ) {
								ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task attributes. Continuing.",
										getClass().getName());
							}
							else{
								String taskinstance = "";
								if(outattrlist.get("instance")!=null){
									Object instanceAttr = outattrlist.get("instance");
									taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
								}

								if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
									task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );

									if(task==null){
										ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve task object.", getClass().getName() );
										throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");

									} //end if task==null...
									break;
								}
							} //end if/else on getting attributes...

						} // end for loop ...
					} else {
						ConnectionPlugin.traceMessage( "assignTaskToFix(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
						throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
					}
				} catch (CmsException cmsEx) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot retrieve task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
		}
		Object fixTask = task ; //the fix task
		
		
		//relate task information
		{
			try {
				// Unlike the query and relateTask calls, this lookup uses the session's own class,
				// not its superclass. The types here must match the declared signature of
				// setFixedTask.
				cu.callMethodByReflection(fixTask, loader, "setFixedTask", 
						new Class[]{sessionContext.getClass(),taskClass},
						new Object[]{sessionContext, taskToBeFixed} );

			} catch (CmsException cmsEx) {
				ConnectionPlugin.traceMessage("assignTaskToFix(): Cannot Cannot assign task to be fixed."+cmsEx.toString(), getClass().getName());
				throw cmsEx;
			}
		}
		return true;
	}

	/**
	 * relates a task to a CR.
	 * The relationship type is associated_task
	 * <br>
	 * @param taskNumber
	 * @param taskInstance
	 * @param crNumber
	 * @param crInstance
	 * @param problemsynopsis
	 * @return message describing the created relationship, or an empty string if none was created
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public String relateTaskAndCR( String taskNumber, String taskInstance,
			String crNumber, String crInstance, String problemsynopsis) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Task number-"+taskNumber + ", "+
										"Task Instance-"+taskInstance + ", "+
										"CR Number-"+crNumber + ". "+
										"CR Instance-"+crInstance + ", "+
										"Problem Synopsis-"+problemsynopsis, getClass().getName() );
	
		String out = "";
		// The passed synopsis appears only in the trace above. From here the variable holds the
		// matched CR's problem_synopsis.
		problemsynopsis = "";
		
		if( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e1) {
				throw e1;
			}
		}

		String queryString = "problem_number='"+crNumber+"'";

		Map outattrlist = null;
		ArrayList<String> attrlist = new ArrayList<String>();
		attrlist.add("displayname");
		attrlist.add("created_in");
		attrlist.add("problem_number");
		attrlist.add("problem_synopsis");
		Object cmRootImpl = getCmRootImpl();
		Object cr = null;
		try {

			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams );
			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
			cu.callMethodByReflection(query, loader,"setQueryString", queryString );

			List colist = (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
					new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
					, new Object[] { sessionContext, query, attrlist } );

			// No CR with this problem number fails the call before the task query is run.
			if( colist != null  && colist.size() > 0 ){
				for( int ctr = 0; ctr < colist.size(); ctr ++ ){
					Object crattrs = colist.get(ctr);
					if (crattrs ==null){
						ConnectionPlugin.traceMessage("relateTaskAndCR(): Unable "+
								"to get queried change request objects. Continuing.", getClass().getName() );
						continue;
					}
					outattrlist = (Map)cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
					if (outattrlist == null || outattrlist.size() < 1 ) {
						ConnectionPlugin.traceMessage("relateTaskAndCR(): Unable to get queried change request attributes. "+
								"Continuing.",getClass().getName() );
					}else{
						String crcreatedin = "";
						if(outattrlist.get("created_in")!=null){
							Object created_inAttr = outattrlist.get("created_in");
							crcreatedin = (String)cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
						}
						// A CR is matched on its created_in value, not on an instance attribute.
						// "probtrac" accepts the first CR that has attributes.
						if (crInstance.compareTo("probtrac") == 0 || crInstance.compareTo(crcreatedin) == 0 ) {
							cr = cu.callMethodByReflection(crattrs, loader, "getControlledObject", noParams );
							Object synopsisAttr = outattrlist.get("problem_synopsis");
							problemsynopsis = (String)cu.callMethodByReflection(synopsisAttr, loader, "getValue", noParams);
							if( cr==null ){
								ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot identify Change Request object. "+
								"Possibly invalid Change Request ID." , getClass().getName() );
								throw new CmsException("Cannot identify Change Request object. Possibly invalid Change Request ID.");
							}//end if change request null ...
							// The first matching CR wins, and any others with the same number are
							// ignored.
							break; //found our object. Get out of the loop.
						}
					} //end if/else for outattrlist...

				} // end of for loop for cr list ...
			}else {
				ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Unable to query change request details. ", getClass().getName() );
				throw new CmsException("Unable to get change request details.");
			}
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Failed to relate CR and Task. "+ex.toString(), getClass().getName());
			throw ex;
		}

		// The task lookup uses taskNumber as given, with no delimiter split and no created_in
		// filter. Only taskInstance tells tasks with the same number apart.
		queryString = "task_number='"+taskNumber+"'";
		// The attribute list is refilled for tasks because "instance" is read from the result, not
		// "created_in".
		attrlist.clear();
		attrlist.add("displayname");
		attrlist.add("instance");
		attrlist.add("task_number");
		Object task = null;
		try {

			Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);

			Object cobjUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams );
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams );
			cu.callMethodByReflection(query, loader,"setQueryString", queryString );
			List tasklist =  (List)cu.callMethodByReflection(cobjUtils, loader, "query", 
					new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }
					, new Object[] { sessionContext, query, attrlist } );

			if( tasklist != null  && tasklist.size() > 0 ){
				for( int ctr = 0; ctr < tasklist.size(); ctr ++ ){
					Object taskattrs = tasklist.get(ctr);
					if (taskattrs ==null){
						ConnectionPlugin.traceMessage("relateTaskAndCR(): Cannot convert to Task object. "+"Possibly invalid Task ID. Continuing.",
								getClass().getName() );
						continue;
					}

					outattrlist = (Map)cu.callMethodByReflection(taskattrs, loader, "getAttributes", noParams);
					if (outattrlist == null || outattrlist.size() < 1 ) {
						ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot retrieve task attributes. Continuing.",
								getClass().getName() );
					}
					else{
						String taskinstance = "";
						if(outattrlist.get("instance")!=null){
							Object instanceAttr = outattrlist.get("instance");
							taskinstance = (String)cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams);
						}

						if ( taskInstance.compareTo("probtrac") == 0 || taskInstance.compareTo(taskinstance) == 0){
							task = cu.callMethodByReflection(taskattrs, loader, "getControlledObject", noParams );
							
							if(task == null){
								ConnectionPlugin.traceMessage( "relateTaskAndCR(): "+"Cannot retrieve task object.",
										getClass().getName() );
								throw new CmsException("Cannot retrieve Task object. Invalid Task ID.");
							} //end if task==null...

							// If no CR matched the instance, cr is still null here. Then only a
							// trace is written, and the method returns the empty out string.
							if(cr != null) {

								// ASSOCIATED_TASK is read as a static field. For a static field,
								// Field.get ignores its argument.
								Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
								
								cu.callMethodByReflection(cr, loader, "relateTask", 
										new Class[] { sessionContext.getClass().getSuperclass(),taskClass , relationshipTypeClass}
										, new Object[] { sessionContext , task, f.get(relationshipTypeClass)} );

								out = "Created associated_task relationship from Change Request '"+
								crNumber+"' to task '"+taskNumber+"'";
								ConnectionPlugin.traceMessage("relateTaskAndCR(): "+out, getClass().getName() );
							} else {
								ConnectionPlugin.traceMessage( "relateTaskAndCR(): "+"Cannot relate task and object. "+
										"Null change request. ", getClass().getName() );
							}
							// The loop ends after the first task whose instance matches, whether
							// or not a relationship was created.
							break; //end for loop in case it matches ...
						}// end if on instance match ...
					} //end if/else on getting attributes...

				} // end for loop ...
			} else {
				ConnectionPlugin.traceMessage( "relateTaskAndCR(): Cannot retrieve Task object. Possibly invalid Task ID.", getClass().getName() );
				throw new CmsException("Cannot retrieve Task object. Possibly invalid Task ID.");
			}
		} catch (CmsException ex) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+ex.toString(), getClass().getName() );
			throw ex;
		} catch (SecurityException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		} catch (NoSuchFieldException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		} catch (IllegalArgumentException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		} catch (IllegalAccessException e) {
			ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Cannot relate Task and Change Request."+e.toString(), getClass().getName() );
			CmsException ex = new CmsException(e.getMessage(), e);
			throw ex;
		}
		ConnectionPlugin.traceMessage("relateTaskAndCR(): "+"Returns-"+out, getClass().getName() );		
		return out;
	}

}
