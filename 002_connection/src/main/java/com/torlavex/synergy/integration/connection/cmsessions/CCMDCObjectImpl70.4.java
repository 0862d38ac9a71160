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

/*
 * Implements CCMDCObject on top of reflective calls into the Synergy client.
 */
@SuppressWarnings("unchecked")
public class CCMDCObjectImpl70 implements CCMDCObject {
	/**
	 * Null until login, and every public method checks it before the first reflective call.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for no-argument reflective calls.
	 */
	private final Object[] noParams = new Object[0] ;

	// classes used to build reflective method signatures
	private Class<?> cmRootImpl;
	private Class<?> taskClass;
	private Class<?> queryClass;
	private Class<?> relationshipTypeClass;
	private Class<?> directoryClass;

	/**
	 * Creates a project or a file/directory object under an existing work-area directory, logging
	 * in first if needed.
	 */
	public void createObject(String pathOrName, String type)
			throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(
			"createObject(): Name-" + pathOrName
			+ ", Type-" +type, this.getClass().getName());
		String result= "No oject created";
		//Check if the user has logged on already
		if( controller == null ){
			try{
				login();
			}catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// The array is used for the directory lookup, and the list is used as the command's return
		// attributes.
		String[] attrs = new String[1];
		attrs[0] = "name";
		ArrayList<String> attrsToo = new ArrayList<String>();
		attrsToo.add("name");
		// if the type of the object is project, then don't parse the path
		if ((type != null) && type.equals("project")) {
			try {
				cu.callMethodByReflection(controller, loader, "createProject", null, new Object[] {null, null});
				result = "Project created - " + pathOrName;
			} catch(CmsException e)	{
				ConnectionPlugin.traceMessage(
					"createObject(): Failed to create project "+pathOrName+"\n"+e.toString(), this.getClass().getName());
				throw e;
			}
			
		}  // end if
		
		else {
			// pathOrName must contain the platform file separator, or the dirPath substring below
			// throws StringIndexOutOfBoundsException. For example, on a system using "/" as the
			// separator, "/wa/proj/src/Foo.java" gives name "Foo.java" and dirPath "/wa/proj/src".
			String name = pathOrName.substring(pathOrName.lastIndexOf(System.getProperty("file.separator"))+1);
			String dirPath = pathOrName.substring(0, pathOrName.lastIndexOf(System.getProperty("file.separator")));

			Object vfu = null;
			try {
				Object cmRootImpl = getCmRootImpl();
				vfu = cu.callMethodByReflection(cmRootImpl, loader, "versionedFileUtils", noParams);
				if(vfu == null){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedFileUtils object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedFileUtils object");
				}
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}

			Object loc = null ;
			try {
				// Only the parent directory is looked up, and the result supplies both the
				// directory and its project.
				loc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPath",
					 new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
					 new Object[] { getClientSessionContext(), dirPath, Arrays.asList(attrs) });

				if( loc == null ){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null VersionedObjectLocation object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
				}
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}

			// The create command is built for this directory, so the new object becomes a member
			// of it.
			Object theDir = cu.callMethodByReflection(loc, loader, "getControlledObject", noParams);	
			if( theDir == null ){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+", Cannot get directory object.", this.getClass().getName());
					throw new CmsException("Failed to create object "+pathOrName+", Cannot get directory object.");
			}

			Object theProj = cu.callMethodByReflection(loc, loader, "getProject", noParams);
			Object theCmd = null;
			if( theProj == null ){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null Project object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null Project object");
			}

			try {
				theCmd = cu.callMethodByReflection(theProj, loader, "getCreateMemberCmd",
										new Class[] { getClientSessionContext().getClass(), directoryClass },
										new Object[]{ getClientSessionContext(), theDir } );	
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}
			if( theCmd == null ){
					ConnectionPlugin.traceMessage("createObject(): Cannot perform the operation. Null \tVersionedObject.CreateCmd object.", this.getClass().getName());
					throw new CmsException("Cannot perform the operation. Null \tVersionedObject.CreateCmd object");
			}

			// Name, type, task and return attributes must all be set before execute.
			cu.callMethodByReflection(theCmd, loader, "setName", new Class[] { String.class }, new Object[] { name } );
			cu.callMethodByReflection(theCmd, loader, "setType", new Class[] { String.class }, new Object[] { type } );

			Object currentTask = null;
			try {
				currentTask = getCurrentTask();
				// The new object is created under the current task.
				cu.callMethodByReflection(theCmd, loader, "setTask", new Class[] { taskClass }, new Object[] { currentTask } );
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createObject(): Failed to create object " + pathOrName + "\n"
						+ e.toString(), this.getClass().getName());
				throw e;
			}

			cu.callMethodByReflection(theCmd, loader, "setReturnAttributes", new Class[] { Collection.class }, new Object[] { attrsToo } );	
	
			Object coattr = null ;
			try {
				coattr = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
			}catch(CmsException e){
					ConnectionPlugin.traceMessage("createObject(): Failed to create object "+pathOrName+"\n"+e.toString(), this.getClass().getName());
					throw e;
			}		
			// result feeds only the trace message, since the method returns nothing.
			if( coattr != null ){
				result = coattr.toString();
			}
		}
		ConnectionPlugin.traceMessage("createObject(): Created object "+pathOrName+". Returns-"+result,this.getClass().getName());
	}

	/**
	 * Deletes the task with the given number, logging in first if needed.
	 */
	public void deleteTask(String taskNumber) throws CmsException, BlankPasswordException {
		if( controller == null ){
			try{
				login();
			}catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		// A null or empty task number does nothing and raises no error.
		if(taskNumber != null && taskNumber.length()>0){
			Object tf = null;
			Object current;
			try {
				Object cmRootImpl = getCmRootImpl();
				tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);	
				if( tf == null ){
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null TaskUtils object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null TaskUtils object");
				}
				// A null attribute collection is passed, so no extra attributes are requested.
				current = cu.callMethodByReflection(tf, loader, "getTask", 
						new Class[] {getClientSessionContext().getClass(), String.class, Collection.class},
						new Object[] {getClientSessionContext(), taskNumber, null} );
				
				if( current == null ){
					ConnectionPlugin.traceMessage("deleteTask(): Cannot get objects associated with task. Null Task object", this.getClass().getName());
					throw new CmsException("Cannot get objects associated with task. Null Task object");
				}
				cu.callMethodByReflection(current, loader, "delete", getClientSessionContext() );
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("deleteTask(): "+e.toString(),this.getClass().getName());
				throw e;
			} 
		}
	}

	/**
	 * Creates a task, fills in its fields, then relates each listed change request to it. Returns
	 * the task number.
	 */
	public String createTask(String synopsis, String resolver, String release, String priority, String subsystem, String platform, String estimatedeffort, String estimateddate, String comments, List  crlist)
	throws CmsException, BlankPasswordException {
			
		if( crlist != null )
			ConnectionPlugin.traceMessage("createTask(): " +
					"Synopsis-"+synopsis + ", " +
					"Resolver-"+resolver + ", " +
					"Release-"+release + ", " +
					"Priority-"+priority + ", " +
					"Subsystem-"+subsystem + ", " +
					"Platform-"+platform + ", " +
					"Estimated Effort-"+estimatedeffort + ", " +
					"Estimated Date-"+estimateddate + ", " +
					"Comments-"+comments + ", " +
					"Change Requests-"+crlist.toString(), this.getClass().getName());
		else
			ConnectionPlugin.traceMessage("createTask(): " +
					"Synopsis-"+synopsis + ", " +
					"Resolver-"+resolver + ", " +
					"Release-"+release + ", " +
					"Priority-"+priority + ", " +
					"Subsystem-"+subsystem + ", " +
					"Platform-"+platform + ", " +
					"Estimated Effort-"+estimatedeffort + ", " +
					"Estimated Date-"+estimateddate + ", " +
					"Comments-"+comments + ", " +
					"Change Requests-" + " , " +
					"Problem Synopsis-", this.getClass().getName());

		if( controller == null ){
			try{
				login();
			}catch (CmsException e){
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String tasknumber = "";
		
		// platform, priority and subsystem must be non-null, since compareTo is called on each.
		// "Any" means the field is left unset on the command.
		if( platform.compareTo("Any") == 0 ){
			platform = null;
		}
				
		Object task = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			Object factory = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			
			if( factory == null )
			{
				ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory.", this.getClass().getName());
				throw new CmsException("Failed to create Task. Cannot create Task factory.");
			}
			else
			{
				Object theCmd = cu.callMethodByReflection(factory, loader, "getTaskCreateCmd", getClientSessionContext(), synopsis);
				
				if( theCmd == null )
				{
					ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task command.", this.getClass().getName());
					throw new CmsException("Failed to create Task. Cannot create Task command.");
				}
				else
				{
					cu.callMethodByReflection(theCmd, loader, "setResolver", new Class[] { String.class }, new Object[] { resolver } );
					cu.callMethodByReflection(theCmd, loader, "setRelease", new Class[] { String.class }, new Object[] { release } );
					
					if( priority.compareTo("Any") != 0 )
					{
						cu.callMethodByReflection(theCmd, loader, "setPriority", new Class[] { String.class }, new Object[] { priority });
					}
	
					if( platform != null ) 
					{
						cu.callMethodByReflection(theCmd, loader, "setPlatform", new Class[] { String.class }, new Object[] { platform } );
					}
					
					cu.callMethodByReflection(theCmd, loader, "setDescription", new Class[] { String.class }, new Object[] { comments } );
					
					if( subsystem.compareTo("Any") != 0 )
					{
						cu.callMethodByReflection(theCmd, loader, "setSubsystem", new Class[] { String.class }, new Object[] { subsystem } );
					}
	
					task = cu.callMethodByReflection(theCmd, loader, "execute", noParams);
					if( task == null ){
						ConnectionPlugin.traceMessage("createTask(): Failed to create Task. Cannot create Task factory."+synopsis, this.getClass().getName());
						throw new CmsException("Failed to create Task. Cannot create Task factory.");
					}
	
					SimpleDateFormat dfmt = new SimpleDateFormat();					
					if(dfmt != null){
						try{
							// SimpleDateFormat() uses the default locale's pattern. An unparseable
							// date is only traced, and task creation continues without an
							// estimated date.
							Date dt = dfmt.parse(estimateddate);
							if(dt != null)
								cu.callMethodByReflection(task, loader, "setEstimatedDate", getClientSessionContext() , dt );
						}catch(ParseException ex){
							ConnectionPlugin.traceMessage("createTask(): Cannot set estimated date-"+ex.toString(), this.getClass().getName());
						}
					}									
					cu.callMethodByReflection(task, loader, "setEstimatedTime", new Class[] { getClientSessionContext().getClass(), String.class },
							new Object[] { getClientSessionContext(), estimatedeffort } );
					
					// The returned task number is the task's display name.
					tasknumber = (String) cu.callMethodByReflection(task, loader, "getDisplayName", getClientSessionContext()); 
					
					// With no change requests the task number is returned here, and the delimiter
					// lookup and association loop are skipped.
					if( crlist == null || crlist.size() <= 0 ){
						return tasknumber;
					}
				}
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createTask(): Cannot create Task. "+e.toString(),this.getClass().getName());
			throw e;
		} 

		String dcmdelim = "";
		try{
			dcmdelim = getDcmDelimiter();
			// A null delimiter is treated as empty.
			if( dcmdelim == null )
				dcmdelim = "";
		}catch(CmsException e){
			throw e;
		}
		
		if( task == null ){
			ConnectionPlugin.traceMessage("createTask(): Task created but Cannot associated Change request to task. Unable to get task object.",this.getClass().getName());
			throw new CmsException("Task created but Cannot associated Change request to task. Unable to get task object.");
		}
		
		// Each entry is an optional database prefix, the delimiter, then a problem number. With a
		// delimiter of "#", "dbA#42" gives createdin "dbA" and incrtext "42". An entry without the
		// delimiter gets createdin "probtrac" and matches a change request from any database.
		for( int j=0; j<crlist.size(); j++ ){
			String incrtext = (String) crlist.get(j);
			String createdin = "";
			// With an empty delimiter indexOf returns 0, so createdin becomes "" and the text is
			// kept whole. Such an entry is then related only when the change request's created_in
			// is also "".
			int ind = incrtext.indexOf(dcmdelim);
			if( ind < 0 ){
				createdin = "probtrac";
			}else{
				// Only the single character at ind is dropped after the prefix.
				createdin = incrtext.substring(0, ind);
				if( dcmdelim.length() > 0 )
					incrtext = incrtext.substring(ind + 1);
			}
			
			// associate the matching change requests with the new task
			try{
				// a quote would end the quoted literal, so no problem number can contain one
				if( incrtext.indexOf('\'') >= 0 ){
					ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for "+incrtext+". Continuing.", this.getClass().getName());
					continue;
				}
				String queryString = "problem_number='" + incrtext + "'";
				ArrayList<String> attrlist = new ArrayList<String>();
				attrlist.add("displayname");
				attrlist.add("created_in");
				attrlist.add("problem_number");
				attrlist.add("problem_synopsis");			
				
				Object qu = cu.callMethodByReflection(cmRootImpl, loader, "queryUtils", noParams);
				Object query = cu.callMethodByReflection(qu, loader, "getChangeRequestQuery", noParams);
				
				cu.callMethodByReflection(query, loader, "setQueryString", queryString);
				
				Object coUtils = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
				// query is looked up with the superclass of the session context's class
					List colist = (List) cu.callMethodByReflection(coUtils, loader, "query", 
						new Class[] {getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class}, 
						new Object[] {getClientSessionContext(), query, attrlist} );
				
				// An unmatched problem number is only traced, and the loop goes on to the next
				// entry.
				if( colist == null || colist.size() <= 0 ){
					ConnectionPlugin.traceMessage("createTask(): Unable to get controlled objects for "+incrtext+". Continuing.", this.getClass().getName());
				}else{
					for( int l=0; l<colist.size(); l++ ){
						Object crattrs = colist.get(l);
						if( crattrs == null )
							ConnectionPlugin.traceMessage("createTask(): Unable to get change requests for "+incrtext+". Continuing.", this.getClass().getName());
						else{
							// read created_in from the cached attributes
							Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes" , noParams);
							if (outattrlist != null && outattrlist.size() > 0) {
								String crcreatedin = "";
								// A missing created_in attribute leaves crcreatedin as "", not
								// null, so the match test below still runs.
								if (outattrlist.get("created_in") != null) {
									Object created_inAttr = outattrlist.get("created_in");
									crcreatedin = (String) cu.callMethodByReflection(created_inAttr, loader, "getValue", noParams);
								}
								if (crcreatedin == null) {
									ConnectionPlugin.traceMessage(
										"createTask(): Unable to get change request attribute value for "+incrtext
										+ ". Continuing.",
										this.getClass().getName());
								} else {
									// relate when no database prefix was given or the prefix matches created_in
									if (createdin.equals("probtrac") || createdin.equals(crcreatedin)) {
										Object cr = crattrs;
										// ASSOCIATED_TASK is read as a static field, so the
										// argument passed to f.get is ignored.
										Field f = relationshipTypeClass.getDeclaredField("ASSOCIATED_TASK");
										// As with query, the signature uses the superclass of the
										// session context's class.
										cu.callMethodByReflection(cr, loader, "relateTask", 
												new Class[] {getClientSessionContext().getClass().getSuperclass(), taskClass, relationshipTypeClass},  
												new Object[] {getClientSessionContext(), task, f.get(relationshipTypeClass)});
									}
								}
							} else {
								ConnectionPlugin.traceMessage("createTask(): Unable to get change request attributes for "+incrtext+". Continuing.", this.getClass().getName());
							}
						}
					}
				} 
			}catch (CmsException e1) {
				// Any failure here stops the remaining change requests, and the task already
				// created stays in place.
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw e1;
			} catch (SecurityException e1) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e1.getMessage(), e1);
			} catch (NoSuchFieldException e1) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e1.getMessage(), e1);
			} catch (IllegalArgumentException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createTask(): Unable to associate change request with task. "+incrtext,this.getClass().getName());
				throw new CmsException(e.getMessage(), e);
			}
		}
		ConnectionPlugin.traceMessage("createTask(): Task created. Returns-"+tasknumber,this.getClass().getName());
		return tasknumber;
	}

	
}
