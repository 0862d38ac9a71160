/*
 * Carries out change-management operations by reflection on objects loaded through loader. Each
 * operation first gets a utility object from getCmRoot(), such as taskUtils, controlledObjectUtils
 * or databaseUtils. It then calls a method on that object, passing getClientSessionContext() as
 * the first argument. Objects are found by their four-part name, which is split into name,
 * version, type and instance and passed to identify. A null reflective result at a required step
 * is traced and raised as a CmsException, and every caught CmsException is traced and rethrown
 * unchanged. getDirFromRelativePath resolves a directory by recursing one path component at a
 * time.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each override keeps the parent's signature, so callers holding a CCMDCObjectLatest use these
 * reflective versions.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest {
	
	/**
	 * Unlinks an object from a task in four steps: resolve the object from fourpartname, get
	 * taskUtils, load the task by number, then call disassociateObject on the task with the
	 * object. A null result at any of the first three steps stops the method with a CmsException
	 * before the task is changed.
	 */
	@Override
	public void disassociateTask(String taskNum, String fourpartname) throws 
	CmsException {
		ConnectionPlugin.traceMessage("disAssociateTask(): Task Number-" + taskNum 
				+ ", Object Four Part Name-" + fourpartname,getClass().getName());

			   // Runs before any of this method's calls to getCmRoot or getClientSessionContext.
			   initializeController();
			
			   Object vObj = null;
			   
			   try {
			        // identify's result is returned as-is by getControlledObjectFromFourPartName,
			        // so a null here means no matching object was identified.
			        vObj = getControlledObjectFromFourPartName(fourpartname);
					   if (vObj == null) {
					     ConnectionPlugin.traceMessage("disAssociateTask():" + 
			             " Cannot disassociate object " + fourpartname + 
			             " from task " + taskNum + ". Null VersionedObject object",
			             getClass().getName());
			          throw new CmsException("Cannot disassociate object " + fourpartname + 
			             " from task " + taskNum + ". Null VersionedObject object");
					   } 

			   } catch (CmsException e) {
        		ConnectionPlugin.traceMessage("associateTaskToObject():" + e.toString(),
					getClass().getName());
        		throw e;
   		   }
		
			   Object tf = null;
			   try {
				      // taskUtils takes no arguments, so the shared noParams is passed instead of
				      // type and value arrays.
				      tf = cu.callMethodByReflection(getCmRoot(),loader,
							"taskUtils", noParams);
					  if (tf == null) {
					     ConnectionPlugin.traceMessage("disAssociateTask(): " +  
							"Cannot perform this operation. TaskUtil object is null.",
					     getClass().getName());
					throw new CmsException(" Cannot perform this operation. TaskUtil object is null.");
					} 
			   } catch (CmsException e) {
   		ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(),
   					getClass().getName());
   		throw e;
			   }
	
			   Object cobjattrs = null;
			   try {
			      // The parameter types are listed so the reflective lookup matches
			      // getTask(context, String, Collection); the attribute collection argument is
			      // passed as null.
			      cobjattrs = cu.callMethodByReflection(tf,loader, 
								"getTask", new Class[] { clientSessionContextClass, 
   				    taskNum.getClass(), Collection.class }, 
								new Object[] { getClientSessionContext(), taskNum, null });
			          if (cobjattrs == null) {
					     ConnectionPlugin.traceMessage("disAssociateTask(): " +  
							"Cannot perform this operation. ControlledObjectWithAttributes object is null.",
					     getClass().getName());
					throw new CmsException(" Cannot perform this operation. ControlledObjectWithAttributes object is null.");
					   } 
			   } catch (CmsException e) {
   		ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(),
   					getClass().getName());
   		throw e;
			   }
	
			   Object myTask = cobjattrs;
			   try {
			   // The return value of disassociateObject is discarded, so a failure reaches the
			   // caller only as a CmsException.
			   cu.callMethodByReflection(myTask, loader, "disassociateObject", 
						new Class[] { clientSessionContextClass, versionedObjectClass }, 
						new Object[] { getClientSessionContext(), vObj});
		
	   		 } catch (CmsException e) {
   		ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(),
   					getClass().getName());
   		throw e;
   			 } 
				 
				 ConnectionPlugin.traceMessage("associateTaskToObject(): Returns-disassociated object " 
				 + fourpartname + " from task " + taskNum,getClass().getName());
	   	
		}
	
	/**
	 * Resolves a four-part name to an object by calling identify on controlledObjectUtils, asking
	 * for the name, version, type and instance attributes. The result is returned without a null
	 * check, so callers must handle null themselves.
	 */
	@Override
	protected Object getControlledObjectFromFourPartName(
			String fourPartName) throws CmsException {
	   	ConnectionPlugin.traceMessage(
		"getControlledObjectFromFourPartName(): Object Four Part Name-" + fourPartName,
		getClass().getName());
				
		   		// Exceptions from these four parsers are not caught here; they reach the caller
		   		// without a trace message from this method.
		   		String name = getName(fourPartName);
				String version = getVersion(fourPartName);
				String type = getCVType(fourPartName);
				String instance = getInstance(fourPartName);
				
				 Object fac = null;
				 try {
				     fac = cu.callMethodByReflection(getCmRoot(),loader, 
						  "controlledObjectUtils", noParams);
						  if (fac == null) {
					 ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): " + 
						"Cannot get object from four part name. Null ControlledObjectUtils object.",
						getClass().getName());
					throw new CmsException("Cannot get object from four part name. Null ControlledObjectUtils object.");
					} 
				 } catch (CmsException e) {
   		ConnectionPlugin.traceMessage("getControlledObjectFromFourPartName(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
				 }
		
				 // These attribute names are requested so the returned object's cached attributes
				 // hold them.
				 String[] queryAttrs = new String[] { "name", "version", "type",
						"instance" };
				 Object objWithAttrs = null;
				 
				 try {
	// identify takes its strings in the order name, type, version, instance, which differs from
	// the order they were parsed above.
	objWithAttrs = cu.callMethodByReflection(fac,loader,
				"identify", new Class[] { clientSessionContextClass, 
			    String.class, String.class, String.class, String.class, Collection.class }, 
				new Object[] { getClientSessionContext(), name, type, version, instance,  Arrays.asList(queryAttrs) });
	 
	} catch (CmsException e) {
		ConnectionPlugin.traceMessage("disAssociateTask(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
				 }

		   		ConnectionPlugin.traceMessage("disAssociateTask(): " + "Returnsa-" + objWithAttrs,
		   					getClass().getName());
				return objWithAttrs;
			}
	
	/**
	 * Resolves a directory under project by consuming relativePath one separator-delimited
	 * component at a time. When currentDir is null, the first component stands for the project's
	 * root directory and is not compared with any name. For example, "a/b" with a null currentDir
	 * fetches the root, then recurses with "b" under that root and returns the member named "b"
	 * whose type is "dir".
	 */
	@Override
	protected Object getDirFromRelativePath(Object project, String relativePath,
			Object currentDir) throws CmsException {
		   		// project must be non-null because its toString() is called for this trace
		   		// message.
		   		ConnectionPlugin.traceMessage(
					"getDirFromRelativePath(): Project-" + project.toString() + 
					", RelativePath-" + relativePath + ", Current Dir-" + currentDir,
					getClass().getName());
					
				String[] queryAttrs = new String[] { "name", "version", "type",
						"instance" };
		
		        relativePath = CMUtil.pathFix(relativePath);
				relativePath = relativePath.trim();

				// The separator is the platform's file.separator, so the path must use that
				// character after pathFix.
				final String slash = System.getProperty("file.separator");
				// Splits off the first component. For "a/b/c", pos is 1, thisDir becomes "a" and
				// the remainder becomes "b/c". With no separator, the whole string is thisDir and
				// the remainder is empty.
				int pos = relativePath.indexOf(slash);
				String thisDir = (pos != -1) ? relativePath.substring(0, pos)
						: relativePath;
				if (pos != -1) {
					relativePath = relativePath.substring(pos + 1);
				} else {
					relativePath = "";
				}

				// A single component with no current directory returns the root directory
				// directly, whatever the component's text is.
				if (pos == -1 && currentDir == null) {
		
					Object cobjattr = null;
					try {
					cobjattr = cu.callMethodByReflection(project,loader,
								"getRootDirectory", new Class[] { clientSessionContextClass, 
						Collection.class }, new Object[] { getClientSessionContext(),
								Arrays.asList(queryAttrs) });
					            if (cobjattr == null) {
					 ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + 
						"Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
						getClass().getName());
					throw new CmsException("Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
					} 
				 } catch (CmsException e) {
   		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
				 }
					Object dir = cobjattr;
					ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + "Returns-" + dir.toString(),
		   					getClass().getName());
					return dir;
				}
				// Reached only when a separator was found; the first component is taken as the
				// root, which becomes currentDir for the recursive call on the rest.
				if (currentDir == null) {
					Object cobjattr = null;
					try {

						cobjattr = cu.callMethodByReflection(project,loader,
								"getRootDirectory", new Class[] { clientSessionContextClass,
										Collection.class }, new Object[] { getClientSessionContext(),
										Arrays.asList(queryAttrs) });
						  if (cobjattr == null) {
					 ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + 
						"Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.",
						getClass().getName());
					throw new CmsException("Cannot get Directory object from relative path. Null ControlledObjectWithAttributes object.");
					} 
				 } catch (CmsException e) {
   		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
				 }
				 currentDir = cobjattr;
				 return getDirFromRelativePath(project, relativePath, 
						currentDir);
				}
		
				// getMembers lists the entries of currentDir with the four requested attributes; a
				// null list ends the search with null rather than an exception.
				List<?> members  = null;
				try {
				 members = (List<?>) cu.callMethodByReflection(project,loader,
						"getMembers", new Class[] { clientSessionContextClass,
								directoryClass, Collection.class }, new Object[] {
								getClientSessionContext(), currentDir, Arrays.asList(queryAttrs) });
								if (members == null) {
									return null;
							}
					} catch (CmsException e) {
		ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + e.getMessage(),
		   					getClass().getName());
		   		throw e;
					}
				// Members are scanned in list order and the first one that matches wins. Members
				// with no cached attributes are skipped, and a missing name or type counts as "",
				// which never equals "dir".
				for (int i = 0; i < members.size(); i++) {
					Object member = members.get(i);
					Map<?, ?> memberAttrs = (Map<?, ?>) cu
							.callMethodByReflection(member,loader,
									"getCachedAttributes", noParams);
					if (memberAttrs != null) {
						String thisName = "";
						if (memberAttrs.get("name") != null) {
							Object thisNameAttr = memberAttrs.get("name");
							thisName = (String) cu.callMethodByReflection(thisNameAttr,
										loader, "getValue", noParams);
						}
						String thisType = "";
						if (memberAttrs.get("type") != null) {
							thisType = (String) cu.callMethodByReflection(memberAttrs
									.get("type"),loader, "getValue", noParams);
						}
						// The name must match exactly, with case, and the type must be exactly
						// "dir". Files with the same name are passed over.
						if (thisDir.equals(thisName) && thisType.equals("dir")) {
							// An empty remainder means this member is the last component.
							// Otherwise the search recurses with this member as the new
							// currentDir; for "b/c" it looks for "c" inside "b".
							if (relativePath.length() == 0) {
								ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + 
									"Returns-" + member.toString(),
									getClass().getName());
								return member;
							} else {
								return getDirFromRelativePath(project,
										relativePath, member);
							}
						}
					}
				}
				// Reached when no member of currentDir matched thisDir.
				ConnectionPlugin.traceMessage("getDirFromRelativePath(): " + 
						"Returns-null",
						getClass().getName());
				return null;
			}
	
	/**
	 * Gets the system file filters from databaseUtils for the current session. A null utility
	 * object raises a CmsException, but a null filter list is traced and returned as null.
	 */
	@Override
	public Collection<String> getSystemFileFilters() throws CmsException {
	   	ConnectionPlugin.traceMessage("getSystemFileFilters(): ",
	   					getClass().getName());
			
			initializeController();
		 
		 Object dbUtil = null;
		 try {
		   dbUtil = cu.callMethodByReflection(getCmRoot(),loader, 
	               "databaseUtils", noParams);
	          	  if (dbUtil == null) {
		 ConnectionPlugin.traceMessage("getVersionDelim(): " + 
	   	    "Can't get version delimiter. Null DatabaseUtils object.",
			getClass().getName());
	    throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
	} 
	} catch (CmsException e) {
		ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
	}
			    
		 try {
		// Through Cast.uncheckedCast the element type is not checked, so a non-String element
		// would fail only when a caller reads it as a String.
		Collection<String> fileFiltersList = (Collection<String>)
	 Cast.uncheckedCast(cu.callMethodByReflection(dbUtil,loader,"getSystemFileFilters",
	 new Class[] {clientSessionContextClass },
	 new Object[] {getClientSessionContext()}));
		if (fileFiltersList != null)
		{
	 return (Collection<String>) fileFiltersList;
		}
	 ConnectionPlugin.traceMessage("getSystemFileFilters(): " + "System file filters list is null.",
	 			getClass().getName());
	 return null;
	 } catch(CmsException e){
		 ConnectionPlugin.traceMessage("getSystemFileFilters(): " + e.getMessage(),
	 			getClass().getName());
	 throw e;
	}
	}
	
	/**
	 * Returns the version delimiter, preferring the non-empty delimiter field. A null value from
	 * getVersionDelimiter yields "", and a RuntimeException from that call is printed and also
	 * leaves "" as the result.
	 */
	@Override
	public String getVersionDelim() throws CmsException {
		
		// A non-empty delimiter returns at once, skipping initializeController and every
		// reflective call; the field must be non-null for length() to work.
		if(delimiter.length() > 0)
			return delimiter;
		
		ConnectionPlugin.traceMessage("getVersionDelim(): ",
						getClass().getName());
		 initializeController();
		 
		 Object dbUtil = null;
		 try {
		   dbUtil = cu.callMethodByReflection(getCmRoot(),loader, 
	               "databaseUtils", noParams);
	          	  if (dbUtil == null) {
		 		ConnectionPlugin.traceMessage("getVersionDelim(): " + 
	   	    	"Can't get version delimiter. Null DatabaseUtils object.",
			getClass().getName());
	    		throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			} 
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
		}
		
		// Starting from "" makes the swallowed RuntimeException path below return an empty
		// delimiter.
		String vDelim = "";
		try {
			 vDelim = (String) cu.callMethodByReflection(dbUtil,loader,"getVersionDelimiter", 
				 new Class[] {clientSessionContextClass }, 
				 new Object[] {getClientSessionContext() });
			 if (vDelim == null) {
	           	ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. Returns-",
							getClass().getName());
		                return "";
			} 
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getVersionDelim(): " + e.getMessage(),
	   					getClass().getName());
	   		throw e;
		} catch (java.lang.RuntimeException e){
			e.printStackTrace();
		}
		
		ConnectionPlugin.traceMessage("getVersionDelim(): Returns-" + vDelim,
						getClass().getName());
		return vDelim;
	}
	
	
	/**
	 * Resolves the object from its four-part name, then asks it for its temporary source path. A
	 * null path is returned as "".
	 */
	@Override
	public String getSourcePath(String fourPartName) throws CmsException {
	   	ConnectionPlugin.traceMessage("getSourcePath(): Four Part Name-" + fourPartName,
	   					getClass().getName());
		
		initializeController();
		 
			Object myObj = null;
				// No null check here: the object is passed straight to the reflective
				// getTempSourcePath call.
				myObj = getControlledObjectFromFourPartName(fourPartName);
					// Now get the getTempSourcePath
				Object target = myObj;
				String temppath = "";
				try {
					temppath = (String) cu.callMethodByReflection(target,loader,"getTempSourcePath",
							    new Class[] {clientSessionContextClass }, 
								new Object[] { getClientSessionContext()});
								if (temppath == null) {
									ConnectionPlugin.traceMessage("getSourcePath(): Returns-",
														getClass().getName());
												return "";
										}
						} catch (CmsException e) {
				ConnectionPlugin.traceMessage("getSourcePath(): " + e.getMessage(),
						getClass().getName());
				throw e;
						}
				
				ConnectionPlugin.traceMessage("getSourcePath(): Returns-" + temppath,
						getClass().getName());
				return temppath;
		}
	
	/**
	 * This method retrieves the value of the given attribute
	 * @param fourPartName 
	 * The four part name of a CM object
	 */
	@Override
	@Deprecated
	public String[] getAttrValue(String attr, String fourPartName) 
	throws CmsException 
	{
	       // Each returned entry is a string form of the attribute value: a "time" value is
	       // formatted as a date, a "boolean" value becomes "TRUE" or "FALSE", any other type is
	       // its value as-is, and an absent attribute is "".
	       ConnectionPlugin.traceMessage("getAttrValue(): Atribute-" + attr 
	                 + ", Four Part Name-" + fourPartName,getClass().getName());
	    	
	    initializeController();

	    // These start as "" but are all reassigned before use, since any parser failure is
	    // rethrown.
	    String name = "";
	    String version = "";
	    String type = "";
	    String instance = "";
	    try {
	      name = getName(fourPartName);
	      version = getVersion(fourPartName);
	      type = getCVType(fourPartName);
	      instance = getInstance(fourPartName);
	    } catch (CmsException e) {
	        ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. " +  
		         e.toString(),getClass().getName());
	      throw e;
	    }
	    
	    // Only the requested attribute is fetched, so the object's cached attributes hold at most
	    // that one entry.
	    String[] attrList = new String[1];
	    attrList[0] = attr;
	   	 Object gen = null;
		    try {
		       gen = cu.callMethodByReflection(getCmRoot(),loader,
			                 "controlledObjectUtils", noParams);
			if (gen == null ) {
	        ConnectionPlugin.traceMessage("getAttrValue(): " +  
	                 "Cannot get attribute value. Null ControlledObjectUtils object", 
	                 getClass().getName());
	      throw new CmsException("Cannot get attribute value. Null ControlledObjectUtils object");
			}
		    } catch (CmsException e) {
		    	ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value " + e.getMessage(), getClass().getName());
		      throw e;
		    }
		    
	    Object obj = null;
	    try {
	       obj = cu.callMethodByReflection(gen,loader, "identify", 
				new Class[] { clientSessionContextClass, 
			    String.class, String.class, String.class, String.class,  Collection.class }, 
				new Object[] { getClientSessionContext(), name, type, version, instance,  Arrays.asList(attrList) });
			if (obj == null ) {
	       ConnectionPlugin.traceMessage("getAttrValue(): " +  
	             "Cannot get attribute value. Null ControlledObjectWithAttributes object", 
	             getClass().getName());
	       throw new CmsException(
	              "Cannot get attribute value. Null ControlledObjectWithAttributes object");
	    } 
	  } catch (CmsException e) {
	     ConnectionPlugin.traceMessage("getAttrValue(): " + e.getMessage(),
	        getClass().getName());
	     throw e;
	  }
	             
	             
	    // A null attribute map returns null rather than an array, so callers must handle both
	    // outcomes.
	    Map<?, ?> attrs = (Map<?, ?>) cu.callMethodByReflection(obj,loader, "getCachedAttributes"
	        , noParams);
	    if (attrs == null) {
	    	return null;
	    }
	    // attrList has one entry, so the loop fills only retVal[0].
	    String[] retVal = new String[attrList.length];
	    int i = 0;
	    for(i = 0; i < attrList.length; i++)
	    {
	    	Object current = attrs.get(attrList[i]);
	    	if(current != null)
	    	{
	    		String str = (String) cu.callMethodByReflection(current,loader, "getBaseType", noParams);
	    		
	    		// The base type string chooses the conversion; a value with no base-type match
	    		// falls through to a plain String cast of getValue.
	    		if(str.compareTo("time") == 0)
	    		{
	    			Date dt = (Date) cu.callMethodByReflection(current,loader, "getValue", noParams);
	    			// The no-argument SimpleDateFormat uses the default pattern and locale, so the
	    			// text depends on the JVM's locale; a null date gives "".
	    			SimpleDateFormat fmt = new SimpleDateFormat();
	    			if(dt != null)
	    			   retVal[i] = (String)fmt.format(dt);
	    			else
	    			   retVal[i] = "";
	    			}
	    	else if(str.compareTo("boolean") == 0)
		{
			// Only the exact lowercase string "true" maps to "TRUE"; any other value becomes
			// "FALSE".
			String str2 = (String) cu.callMethodByReflection(current,loader, "getValue", noParams);
			if(str2.compareTo("true") == 0)
	    		   retVal[i] = "TRUE";
			else
		    	   retVal[i] = "FALSE";
	    			
	    	}else
	    		retVal[i] = (String) cu.callMethodByReflection(current,loader, "getValue", noParams);
	    	} else
	    		retVal[i] = "";
	    	i++;
	    }
	   ConnectionPlugin.traceMessage("getAttrValue(): Returns-" + retVal,
			        			getClass().getName());
	    return retVal;
	  }
	
/**
 * Deletes attribute attr from the identified object and, when subprj is true, from each subproject
 * that getSubprojects returns. It returns a fixed confirmation message, and any failure surfaces
 * as a CmsException.
 */
@Override
public String deleteObjectAttribute(String attr,String fourPartName,boolean subprj)
		throws CmsException {

		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-" + attr 
								+ ", Four Part Name-" + fourPartName,getClass().getName());
		
		initializeController();
		// The message is built before any work and is returned unchanged whenever the method
		// completes without an exception.
		String out = "Attribute " + attr + " deleted." ;
			String name = "";
		String version = "";
		String type = "";
		String instance = "";
		  Object gen;
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
			gen = null;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot delete attribute value. " + 
					e.toString(),getClass().getName());
			throw e;
		}
		try {
		       gen = cu.callMethodByReflection(getCmRoot(),loader, 
		                 "controlledObjectUtils", noParams);
			if (gen == null ) {
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): " +  "Cannot get attribute value. Null ControlledObjectUtils object", 
		               getClass().getName());
		      throw new CmsException("Cannot delete attribute value. Null ControlledObjectUtils object");
			}
	} catch (CmsException e) {
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value " + e.getMessage(), getClass().getName());
		      throw e;
	}
		try {
			// identify is given null for the attribute collection, since deletion needs only the
			// object itself.
			Object obj = cu.callMethodByReflection(gen,loader, "identify", 
				new Class[] { clientSessionContextClass, 
			    String.class, String.class, String.class, String.class,  Collection.class }, 
				new Object[] { getClientSessionContext(), name, type, version, instance,  null });
			if (obj == null ) {
	       ConnectionPlugin.traceMessage("deleteObjectAttribute(): " +  "Cannot get attribute value. Null ControlledObjectWithAttributes object", 
	             getClass().getName());
	       throw new CmsException(
	              "Cannot delete attribute value. Null ControlledObjectWithAttributes object");
			}
		
		      Object cobj = obj;
		      // The parent's attribute is deleted before subprojects are looked up, so a later
		      // failure leaves this deletion already made.
		      cu.callMethodByReflection(cobj,loader, "deleteAttribute", 
				new Class[] { clientSessionContextClass, 
			    String.class }, 
				new Object[] { getClientSessionContext(), attr });
				
				if (subprj) {
					Object tempCowa = null;
					Object tempObj = null;
					// Only the name attribute is requested for each subproject, since
					// deleteAttribute needs no cached attributes.
					ArrayList<String> tempList = new ArrayList<String>(1);
					tempList.add("name");
				// true is boxed into the Object array while the signature names boolean.class;
				// each element returned is then used directly as a target for deleteAttribute.
				List<?> subProjList = (List<?>) cu.callMethodByReflection(cobj,loader,
							"getSubprojects", new Class[] { clientSessionContextClass, boolean.class,
								Collection.class }, new Object[] {
								getClientSessionContext(), true, tempList });
				for(int i = 0; i < subProjList.size(); i++) {
					tempCowa = subProjList.get(i);
					tempObj = tempCowa;
					// A null subproject entry throws after the parent and every earlier subproject
					// have already had the attribute deleted; nothing in this method undoes those
					// calls.
					if (tempObj == null ) {
			       ConnectionPlugin.traceMessage("modifyAttrValue(): " +  "Cannot modify attribute value. Null ControlledObjectWithAttributes object", 
			             getClass().getName());
			       throw new CmsException(
			              "Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
					cu.callMethodByReflection(tempObj,loader, "deleteAttribute", 
				new Class[] { clientSessionContextClass, 
			    String.class }, 
				new Object[] { getClientSessionContext(), attr });
				}
			}
			} catch (CmsException e) {
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): " + e.getMessage(),
			getClass().getName());
		throw e;
	}
				
			  // Reached only after the parent and all requested subprojects were processed without
			  // an exception.
			  ConnectionPlugin.traceMessage("deleteObjectAttribute(): Returns- " + out, getClass().getName());
			return out;
	}
}
