package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every server type is reached by reflection through `loader`, so classes here pass `Class`
 * objects and `Object` receivers instead of typed references. The `Class` fields must be set
 * before any method that names them as parameter types.
 */
abstract class CCMDCObjectLatest implements CCMDCObject {
    /**
     * Passed to `identify` or `getTask` when only the object itself is needed and no attribute
     * values are fetched.
     */
    protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();
    /**
     * Attribute names requested so identified objects carry their four-part name parts. The list
     * is fixed-size and must not be added to.
     */
    protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList(new String[] {
            "name", "version", "cvtype", "subsystem" });
    
    /**
     * An empty string means no cached delimiter. `getVersionDelim` returns any non-empty value
     * here directly without asking the server.
     */
    protected String delimiter = "";
    protected final ClassLoader loader;
    protected final ConnectionUtils cu;
    /**
     * Shared zero-length argument array for reflective calls to no-argument methods.
     */
    protected final Object[] noParams = new Object[0];
    protected Class<?> taskClass;
    protected Class<?> versionedObjectClass; 
    protected Class<?> clientSessionContextClass;
    
/**
 * Get the query string saved for the given query name.  If no query with the
 * given name is found, an exception will be thrown. 
 * @param queryName Query Name
 * @return queryString  for the given query name 
 * @throws CmsException 
 * @throws BlankPasswordException 
 */
public String getQueryStringForSavedOrSharedQuery(
        String queryName) throws CmsException, BlankPasswordException {

    initializeControllerBPE();
    
    Object maker = getSavedQueryUtils() ;
    
    // Only "name" is fetched for the query object; the query text itself comes from the later
    // `getQuery` call.
    Collection<String> attrs = Collections.singleton("name");
    
    Object myQuery = cu.callMethodByReflection(maker, loader, "getMyQuery", 
    new Class[] {clientSessionContextClass, String.class, Collection.class}, 
    new Object[] {getClientSessionContext(), queryName, attrs});
    // A personal query with the given name takes precedence. Shared queries are searched only when
    // no personal one exists.
    if (myQuery==null) {
        myQuery = cu.callMethodByReflection(maker, loader, "getSharedQuery", 
                new Class[] {clientSessionContextClass, String.class, Collection.class}, 
                new Object[] {getClientSessionContext(), queryName, attrs});
    }
    
    if(myQuery == null) throw new CmsException("Unable to locate saved/shared query "+queryName);
    
    Object theSavedQuery = myQuery;
    
    Object theQuery = cu.callMethodByReflection(theSavedQuery, 
            loader, 
    "getQuery", 
    new Class[]{clientSessionContextClass}, 
    new Object[] {getClientSessionContext()});

// Both lookup failures give the same message, so a caller cannot tell a missing query from one
// without query text.
if(theQuery == null) throw new CmsException("Unable to locate saved/shared query "+queryName);

return (String)cu.callMethodByReflection(theQuery, loader, "getQueryString", noParams);

}

/**
 * Given an un-versioned work area pathname, getRecommendedVersion returns the
 * version recommended by the containing project of that path
 */
public String getRecommendedVersion(String waPath) 
            throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-" + waPath, this.getClass().getName());
    initializeControllerBPE();
    Object vLoc;
    String[] attrList = new String[1];
    attrList[0] = "version";
    try {
    	// The parameter type is taken from `waPath.getClass()`, so a null `waPath` throws
    	// `NullPointerException` here before any server call or trace of the failure.
    	vLoc = cu.callMethodByReflection(getVersionedFileUtils(),
                 loader,
                 "getObjectsFromWorkAreaPathNoSync", 
                 new Class[] {
                	 clientSessionContextClass, 
                	 waPath.getClass(),
                	 Collection.class}, 
                 new Object[] {
                	 getClientSessionContext(), 
                	 waPath,
	                 Arrays.asList(attrList)});
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), this.getClass().getName());
    	throw e;
    }
    // Both the controlled object and its project come from the same work-area lookup, so the
    // recommendation is scoped to the project containing that path.
    Object vObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
    Object theProj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
    Object obj;
    try {
	    obj = cu.callMethodByReflection(
	    		theProj,
	            loader,
	            "recommend", 
	            new Class[] {
	            		clientSessionContextClass,
	            		versionedObjectClass,
	            		Collection.class}, 
	            new Object[] {
	            		getClientSessionContext(),
	            		vObj,
	            		Arrays.asList(attrList)});
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), this.getClass().getName());
    	throw e;
    }
    // Only the "version" attribute was requested from `recommend`. If the result has no cached
    // attributes or no version, null is returned instead of throwing.
    Map<String,?> currentAttrs = getCachedAttributes(obj);
    if (currentAttrs != null && currentAttrs.get("version") != null) {
        String result = (String) cu.callMethodByReflection(
        		currentAttrs.get("version"),
                 loader, 
                 "getValue", 
                 noParams);
        ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-" + result, this.getClass().getName());
    	return result;
    } else {
        return null;
    }
}
/**
 * getReleases() Returns a String[] of the release strings available for the
 * default database.
 * @throws BlankPasswordException 
 */
public String[] getReleases() 
        throws CmsException, BlankPasswordException {
	ConnectionPlugin.traceMessage("getReleases(): ", this.getClass().getName());
    initializeControllerBPE();
    Object dbUtil = getDatabaseUtils();
    Collection<?> str;
    try {
	    str = (Collection<?>) cu.callMethodByReflection(
	        dbUtil,
	        loader, 
	        "getActiveReleases", 
	        new Class[] {clientSessionContextClass}, 
	        new Object[] {getClientSessionContext()});
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), this.getClass().getName());
        throw e;
    }
    ConnectionPlugin.traceMessage("getReleases(): Returns-" + str, this.getClass().getName());
    // Each element must be a `String`, or `toArray` throws `ArrayStoreException`. A null
    // collection fails with `NullPointerException`.
    return str.toArray(new String[0]);
}

public Map<String,String> getRootDirectory(
        String projectFourPartName, 
        Collection<String> attributeNames) 
 throws CmsException, BlankPasswordException {
    // The project is identified with its four-part attributes. The caller's `attributeNames` are
    // passed on for the root directory only.
    Object theProject = identify(projectFourPartName, FOUR_PART_ATTR_NAMES);
    Object rootDirectory = getRootDirectory(theProject, attributeNames);
    return attributeMapFromControlledObject(rootDirectory);
}


/**
 * getSourcePath() Returns the temporary source path of the object with the
 * given four part name, or an empty string if it has none. 
 * @param 	String fourPartName
 * @return 	String temppath
 * @throws CmsException 
 * @throws BlankPasswordException 
 */
public String getSourcePath(String fourPartName) throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getSourcePath(): Four Part Name-" + fourPartName, this.getClass().getName());
    initializeControllerBPE();
	String temppath = "";
    try {
    	Object target = getControlledObjectFromFourPartName(fourPartName);
        temppath = (String) cu.callMethodByReflection(target, loader, "getTempSourcePath",
        		new Class[] {clientSessionContextClass}, 
        		new Object[]{getClientSessionContext()});
		// A project object without a temporary source path maps to an empty string rather than
		// null.
		if (temppath == null) {
		    ConnectionPlugin.traceMessage("getSourcePath(): Returns-", this.getClass().getName());
			return "";
		}
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage("getSourcePath(): "+e.getMessage(), this.getClass().getName());
		throw e;
	}
    ConnectionPlugin.traceMessage("getSourcePath(): Returns-"+ temppath, this.getClass().getName());
	return temppath;
}

/**
 * Returns the list of attributes for the subprojects. The fourPartName
 * specifies the project from which the subprojects come.
 */
public Collection<Map<String,String>> getSubprojects(
        String projectFourPartName, 
        boolean recursiveSubprojects, 
        Collection<String> attributeNames) 
 throws CmsException {
    // Methods that do not declare `BlankPasswordException` call `initializeController`. The BPE
    // variant is used only where that exception is declared.
    initializeController();
    // The project is identified with no attributes. The caller's `attributeNames` apply only to
    // the subprojects.
    Object project = identify(projectFourPartName, NO_ATTRIBUTES);
    Collection<?> subprojects = getSubprojects(project, recursiveSubprojects, attributeNames);
    return attributeMapFromControlledObjects(subprojects);
}


/**
 * Returns a String[] of successors for the given object. The waPath
 * parameter is the un-versioned work area pathname of the file to retrieve
 * successors for. Each member of the String[] returned is the version of a
 * successor, or an empty string if it has none.
 * @param waPath pathname not including version ID
 * @throws BlankPasswordException 
 */

public String[] getSuccessors(String waPath) 
        throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getSuccessors(): waPath-" + waPath, this.getClass().getName());
    initializeControllerBPE();
    Object vLoc;
    String[] attrList = new String[1];
    attrList[0] = "version";
    try {
	    // As in `getRecommendedVersion`, a null `waPath` fails on `getClass()` before the
	    // reflective call.
	    vLoc = cu.callMethodByReflection(
	    		getVersionedFileUtils(), 
	    		loader,
	    		"getObjectsFromWorkAreaPathNoSync", 
	            new Class[] {
	            		clientSessionContextClass, 
	            		waPath.getClass(), 
	            		Collection.class},
	            new Object[] {
	            		getClientSessionContext(), 
	            		waPath, 
	            		Arrays.asList(attrList)});
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getSuccessors(): "+e.getMessage(), this.getClass().getName());
    	throw e;
    }
    Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
    Collection<?> results;
    try {
    	results = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(obj, 
    			loader, 
    			"getSuccessors",
    			new Class[] {
    					clientSessionContextClass, 
    					Collection.class},
    					new Object[] {
    					getClientSessionContext(), 
    					Arrays.asList(attrList)}));
 
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getSuccessors(): "+e.getMessage(), this.getClass().getName());
    	throw e;
    }

    // The array is sized from `results` before filling. The loop writes exactly one entry per
    // element, so every slot is set.
    String[] retVal = new String[results.size()];
    int i = 0;
    for (Object curObj : results) {
        Map<String,?> attr = getCachedAttributes(curObj);
        // A successor without a version still takes a slot as "", so the array length always
        // equals the number of successors returned.
        if (attr==null || attr.get("version") == null) {
            retVal[i++] = "";
        } else {
            retVal[i++] = (String) cu.callMethodByReflection(
            		attr.get("version"), 
                     loader, 
                     "getValue", 
                     noParams);
        }
    }
    ConnectionPlugin.traceMessage("getSuccessors(): Returns-" + Arrays.toString(retVal), this.getClass().getName());
    return retVal;
}

/**
 * getSyncedPath() returns a string containing the name of the
 * work area path of the desired project on the local client. This method
 * accepts 1 parameter, fpName, the 4 part path (name:version:type:instance)
 * to the object whose work area name is wanted. 
 * @param 	String fpName
 * @return 	String retval
 * @throws CmsException 
 */
public String getSyncedPath(
        String fpName) 
 throws CmsException {
    initializeController();
    try {
        Object objWithAttrs = identify(fpName, FOUR_PART_ATTR_NAMES);
        // A null result from `identify` is reported as a `CmsException` instead of failing later
        // inside the reflective call.
        if (objWithAttrs == null) {
            ConnectionPlugin.traceMessage("sync(): Cannot sync project. Null ControlledObjectWithAttributes object", this.getClass().getName());
            throw new CmsException("Cannot sync project. Null ControlledObjectWithAttributes  object");
        }
        String retval = (String) cu.callMethodByReflection(objWithAttrs,
                loader, 
                "getSyncedPath", 
                new Class[] {clientSessionContextClass}, 
                new Object[] {getClientSessionContext()});
        return retval;
    } catch (CmsException e) {
        throw e;
    }
}
 /**
  * Returns a list of SystemFileFilters set up in Synergy. 
  * @return list of filters that are set up in Synergy
  * @throws CmsException 
  * @throws BlankPasswordException 
  */
public Collection<String> getSystemFileFilters() throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getSystemFileFilters(): ", this.getClass().getName());
    initializeControllerBPE();
    Collection<String> fileFiltersList;
    Object dbUtil = getDatabaseUtils();
    try {
	    fileFiltersList = (Collection<String>) Cast.uncheckedCast(cu.callMethodByReflection(dbUtil,
	            loader, 
	            "getSystemFileFilters", 
	            new Class[] {clientSessionContextClass}, 
	            new Object[] {getClientSessionContext()}));

	    // A null list is only traced and is still returned as null to the caller.
	    if (fileFiltersList == null) {
	        ConnectionPlugin.traceMessage("getSystemFileFilters(): System file filters list is null.", this.getClass().getName());
	    }
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getSystemFileFilters(): "+e.getMessage(), this.getClass().getName());
    	throw e;
    }
    return fileFiltersList;
}

/**
 * getTaskRelatedCRs() Returns a list of list of strings holding the requested
 * attributes of all change requests related to the specified task instance. Each
 * related CR is made up of a list of strings containing the requested attributes. 
 * @param 	taskNumber, String representing Synergy task number as displayed in
 * GUI
 * @param	attrList List of attributes to retrieve
 * @return 	crAttrList <code>List</code> of related CRs. Each related CR is
 * 			a list of strings containing the requested attributes.
 */
public List<List<String>> getTaskRelatedCRs(String taskNumber, Collection<String> attrList)
throws CmsException {

	initializeController();
	// The change request utility object is checked before the task is looked up, so a missing
	// utility fails without querying the task.
	final Object crf = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
	if (crf == null) {
		ConnectionPlugin.traceMessage("getTaskRelatedCRs(): Cannot query. Null changeRequestUtils object." , this.getClass().getName());
		throw new CmsException("Cannot query. Null CRUtils object.");
	}
	Object current = getTask(taskNumber, NO_ATTRIBUTES);
	final List<List<String>> retval = Factories.arrayList();
	Collection<?> assocCRs;
	try {
	    assocCRs = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(crf,
	            loader,
	            "getAssociatedChangeRequests",
	            new Class[] {clientSessionContextClass, taskClass, Collection.class},
	            new Object[] {getClientSessionContext(), current, attrList}));
		// Each inner list has one entry per name in `attrList`. A task with no associated change
		// requests yields an empty outer list, not null.
		for (Object curCR : assocCRs) {
			final Map<String,?> crAttrList = getCachedAttributes(curCR);
			final List<String> thisCRAttrs = Factories.arrayList();
			// now select and add attribute values to list
			for (String attributeName : attrList) {
				
				final Object attrObj = crAttrList.get(attributeName);
				// `toString` is called on whatever `getValue` returns, so every requested
				// attribute must have a non-null value. Values are added in the iteration order of
				// `attrList`.
				final String attrValue = cu.callMethodByReflection(
				        attrObj, 
				        loader, 
				        "getValue", 
				        noParams).toString();
				thisCRAttrs.add(attrValue);
			}
			retval.add(thisCRAttrs); 
		}
		return retval;
	} catch (CmsException e) {
	    ConnectionPlugin.traceMessage(
                "getTaskRelatedCRs(): Unable to identify related CRs for task " + taskNumber + ".", this.getClass().getName());

	    throw e;
	}
}



/**
 * getTaskResolver() Returns the resolver for the task in the specified object instance. 
 * @param 	String taskNumber
 * @param 	String taskInstance
 * @return 	String resolver
 * @throws BlankPasswordException 
 * @throws CmsException 
 */
public String getTaskResolver(String taskNumber, String taskInstance) 
    throws BlankPasswordException, CmsException {
    ConnectionPlugin.traceMessage("getTaskResolver(): Task Number-" + taskNumber 
            + ", Task Instance-" + taskInstance, this.getClass().getName());
    initializeControllerBPE();
    String resolver;
    try {
	    Object task = getTask(taskNumber, taskInstance, NO_ATTRIBUTES);
	    resolver = (String) cu.callMethodByReflection(task, loader, "getResolver",
	    		new Class[] {clientSessionContextClass}, 
	    		new Object[]{getClientSessionContext()});
	    // A null resolver is turned into an exception, so this method never returns null.
	    if (resolver == null) {
	        ConnectionPlugin.traceMessage("getTaskResolver(): Null task resolver." , this.getClass().getName() );
	        throw new CmsException("Can't get task resolver. Null task resolver.");
	    }
	} catch (CmsException e) {
        // The whole exception is traced here, not just its message as elsewhere.
        ConnectionPlugin.traceMessage("getTaskResolver(): "+e, this.getClass().getName());
        throw e;
	}
    ConnectionPlugin.traceMessage("getTaskResolver(): Returns-" + resolver, this.getClass().getName());
    return resolver;
}

public String getUserName() throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getUserName(): ", this.getClass().getName());
    initializeControllerBPE();
    String userName;
    try {
        userName = (String) cu.callMethodByReflection(
        		getClientSessionContext(), 
                loader, 
                "getUsername", 
                noParams);
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getUserName(): "+e.getMessage() , this.getClass().getName() );
		throw e;
	}
    ConnectionPlugin.traceMessage("getUserName(): Returns-" + userName , this.getClass().getName() );
    return userName;
}

/**
 * Get the list of valid platforms for Ccm task objects. 
 * @return list of platforms that are valid for Ccm task objects 
 * @throws CmsException 
 * @throws BlankPasswordException 
 */
public String[] getValidPlatformsForTasks() throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): ", this.getClass().getName());
    initializeControllerBPE();

    Collection<?> strlist;
    try {
        Object dbutil = getDatabaseUtils();
        strlist = (Collection<?>) cu.callMethodByReflection(dbutil,
        		loader, 
        		"getValidPlatformsForTasks",
                new Class[] {clientSessionContextClass}, 
                new Object[] {getClientSessionContext()} );
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): "+e.getMessage(), this.getClass().getName());
        throw e;
    }
    ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): Returns-" + strlist, this.getClass().getName());
    return strlist.toArray(new String[0]);
}

/**
 * Get the list of task priorities available in the default database.
 * @throws BlankPasswordException 
 */
public String[] getValidPrioritiesForTasks() 
        throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): ", this.getClass().getName());
    initializeControllerBPE();
    Collection<?> strlist;
    {
        Collection<?> str;
        Object dbutil = getDatabaseUtils();
        try {
            str = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(dbutil,
					loader, 
					"getValidPrioritiesForTasks", 
	                new Class[] {clientSessionContextClass}, 
	                new Object[] {getClientSessionContext()}));
                strlist = str;
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): "+e.getMessage(), this.getClass().getName());
            throw e;
        }
    }
    ConnectionPlugin.traceMessage("getValidPrioritiesForTasks(): Returns-" + strlist, this.getClass().getName());
    return strlist.toArray(new String[0]);
}

/**
 * Get the list of valid purposes for Ccm obejcts in the default database.
 * @return list of objects 
 * @throws CmsException 
 * @throws BlankPasswordException 
 */
public List<String> getValidPurposes() throws CmsException, BlankPasswordException{
    ConnectionPlugin.traceMessage("getValidPurposes(): ", this.getClass().getName());
    initializeControllerBPE();

    Object dbUtil = getPurposeUtils();
    Collection<?> plist;
    try {
        plist = (Collection<?>) cu.callMethodByReflection(dbUtil, 
        		loader, 
        		"getValidPurposes",
                new Class[] {clientSessionContextClass, String.class}, 
                new Object[] {getClientSessionContext(), null} );
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getValidPurposes(): "+e.getMessage(), this.getClass().getName());
        throw e;
    }
    // Both a null and an empty result give null, never an empty list.
    if (plist == null || plist.isEmpty()) {
        ConnectionPlugin.traceMessage("getValidPurposes(): Returns-", this.getClass().getName());
        return null;
    }
    ConnectionPlugin.traceMessage("getValidPurposes(): Returns-" + plist, this.getClass().getName());
    
    // Capacity matches the purpose count, since exactly one name is added per purpose.
    List<String> retval = Factories.arrayList(plist.size()) ;
    for (Object currentPurpose : plist) {
        String name =  (String) cu.callMethodByReflection(currentPurpose, loader, "getName", noParams);
        retval.add(name);
    }
    return retval;
}

/**
 * Get the list of valid resolvers for task objects in the default database.
 * @throws BlankPasswordException 
 */
public String[] getValidResolversForTasks() 
        throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getValidResolversForTasks(): ", this.getClass().getName());
    initializeControllerBPE();

    Collection<?> strlist;
    try {
        Object dbutil = getDatabaseUtils();
        strlist = (Collection<?>) cu.callMethodByReflection(dbutil, 
        		loader, 
        		"getValidResolversForTasks",
                new Class[] {clientSessionContextClass}, 
                new Object[] {getClientSessionContext()} );
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getValidResolversForTasks(): "+e.getMessage(), this.getClass().getName());
        throw e;
    }
    ConnectionPlugin.traceMessage("getValidResolversForTasks(): Returns-" + strlist, this.getClass().getName());
    return strlist.toArray(new String[0]);
}

/**
 * Get the list of valid subsystems for ccm task objects. 
 * @return list of subsystems that are valid for ccm task objects 
 * @throws CmsException 
 * @throws BlankPasswordException 
 */
public String[] getValidSubsystemsForTasks() 
        throws CmsException, BlankPasswordException {
    ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): ", this.getClass().getName());
    initializeControllerBPE();

    Collection<?> strlist;
    try {
        Object dbutil = getDatabaseUtils();
        strlist = (Collection<?>) cu.callMethodByReflection(dbutil, 
                loader, 
                "getValidSubsystemsForTasks", 
                new Class[] {clientSessionContextClass}, 
                new Object[] {getClientSessionContext()});
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): "+e.getMessage(), this.getClass().getName());
        throw e;
    }
    ConnectionPlugin.traceMessage("getValidSubsystemsForTasks(): Returns-" + strlist, this.getClass().getName());
    return strlist.toArray(new String[0]);
}

/**
 * Returns the version part of a full 4 part object name
 */

protected String getVersion(String fourPartName) throws CmsException {
    ConnectionPlugin.traceMessage("getVersion(): ", this.getClass().getName());
    try {
        // Worked example with delimiter "-". For "foo.c-3:csrc:1" the delimiter is found at 5 and
        // the first colon at 7, so "3" is returned. For "foo.c:3:csrc:1" there is no "-", so the
        // text between the first two colons, again "3", is returned.
        int firstSeparator = fourPartName.indexOf(':');
        // At least two colons are required even when the delimiter form is used, so a name like
        // "foo.c-3:csrc" is rejected here.
        if (firstSeparator == -1)
            throw new CmsException("Invalid four part name.");
        int secondSeparator = fourPartName.indexOf(':', firstSeparator + 1);
        if (secondSeparator == -1)
            throw new CmsException("Invalid four part name.");
        String delim = getVersionDelim();
        
        // A third colon marks the colon form, where the delimiter form does not apply.
        if (!delim.isEmpty() && fourPartName.indexOf(':', secondSeparator + 1) == -1) {
            // The `+ 1` below steps over exactly one character, so this branch expects a
            // single-character delimiter. It searches from the start of the whole name and uses
            // the delimiter only when it lies before the first colon.
            int traditionalNameEnd = fourPartName.indexOf(delim);
            if (traditionalNameEnd != -1 && traditionalNameEnd < firstSeparator) {
                return fourPartName.substring(traditionalNameEnd + 1, firstSeparator);
            }
        }

        return fourPartName.substring(firstSeparator + 1, secondSeparator); // NOSONAR
    } catch (BlankPasswordException ex) {
        throw new CmsException(ex.toString());
    }
}

/**
 * Get the version delimiter used by Ccm.
 * @throws BlankPasswordException 
 */
public String getVersionDelim() throws CmsException, BlankPasswordException {
    // A non-empty `delimiter` short-circuits the lookup with no controller initialisation, server
    // call or trace. An empty value always means querying the database again.
    if (!delimiter.isEmpty())
        return delimiter;
    ConnectionPlugin.traceMessage("getVersionDelim(): ", this.getClass().getName());
    initializeControllerBPE();

    String vDelim;
    try {
        Object dbUtil = getDatabaseUtils();
        vDelim = (String) cu.callMethodByReflection(dbUtil, 
                loader, 
                "getVersionDelimiter", 
                new Class[] {clientSessionContextClass}, 
                new Object[] {getClientSessionContext()});
    } catch (CmsException e) {
        ConnectionPlugin.traceMessage("getVersionDelim(): "+e.getMessage(), this.getClass().getName());
        throw e;
    }
    ConnectionPlugin.traceMessage("getVersionDelim(): Returns-" + vDelim, this.getClass().getName());
    return vDelim;
}


/**
 * Returns a specified attribute for the <code>ControlledObject</code>
 * identified by <tt>path</tt> with the <em>relative</em> path.
 * 
 * @return <code>Map<String,String></code> containing the requested
 *         attribute values for the specified object
 * @throws CmsException 
 */
public Map<String,String> getControlledObjectFromPath(String projectFourPartName, String relativeObjectPath, Collection<String> attributeNames) throws CmsException {
	initializeController();
	Object    theProject       = identify(projectFourPartName, NO_ATTRIBUTES);
	Object    controlledObject = getObjectFromRelativePath(theProject, relativeObjectPath, attributeNames);
	// Null is returned when no object exists at the relative path.
	if (controlledObject==null) {
		return null;
	}
	return attributeMapFromControlledObject(controlledObject);
}

}
