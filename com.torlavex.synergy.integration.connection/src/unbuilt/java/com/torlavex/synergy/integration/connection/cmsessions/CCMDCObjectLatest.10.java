/*
 * Answers change-management queries (object attributes, task contents, parallel check-out
 * warnings, predecessors, baselines, project grouping and purposes) against a backend whose
 * classes are reached only by reflection through cu.callMethodByReflection and the shared loader.
 * Each public method first initializes the controller and then gets a receiver: a utility object
 * (versioned-file, baseline or purpose utilities) or an object found by work-area path, four-part
 * name, task number or project name. It then calls a backend method whose first argument is
 * getClientSessionContext(). Results are turned into plain strings, either through
 * attributeMapFromControlledObject(s) or by reading the attribute objects from getCachedAttributes
 * with getBaseType and getValue. The Class fields serve as declared parameter types in those
 * reflective lookups, so they need to hold the backend types before any query runs.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

abstract class CCMDCObjectLatest implements CCMDCObject
{
    /**
     * Empty attribute list, used where a looked-up task or project only acts as the receiver of a
     * later call and none of its attribute values are read.
     */
    protected static final Collection<String> NO_ATTRIBUTES = Collections.emptySet();
    /**
     * Attribute names passed to identify in getBaselineProject so that the project can be matched
     * by its four-part name.
     */
    protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList(
        "name", "version", "cvtype", "subsystem");

    /**
     * Class loader handed to every reflective call so that backend types and methods are resolved
     * from the backend's own classes.
     */
    protected final ClassLoader loader;
    protected final ConnectionUtils cu;
    /**
     * Shared empty argument array for the no-argument getters (getControlledObject, getValue,
     * getBaseType, getName); nothing here writes to it.
     */
    protected final Object[] noParams = {};

    /**
     * projectClass and taskClass appear only in the getParallelsForCheckOut signature;
     * clientSessionContextClass is the first parameter type of nearly every backend lookup.
     */
    protected Class<?> projectClass;
    protected Class<?> taskClass;
    protected Class<?> clientSessionContextClass;

    /**
     * Resolves the work-area path to a location wrapper, fetching the requested attributes with
     * it. It takes the controlled object out of that wrapper and converts its attributes to a
     * name-to-string map.
     */
    @Override
    public Map<String, String> getObjectPropertiesFromWaPath(String waPath, Collection<String> attrList) throws CmsException, BlankPasswordException
    {
        initializeControllerBPE();

        // Returns a wrapper rather than the object itself, so getControlledObject is needed on the
        // next step.
        Object objWithContext = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
                new Class<?>[]{clientSessionContextClass, String.class, Collection.class},
                new Object[]{getClientSessionContext(), waPath, attrList});
        Object theObject = cu.callMethodByReflection(objWithContext, loader, "getControlledObject", noParams);
        
        return attributeMapFromControlledObject(theObject);
    }

    /**
     * Returns an array parallel to attrList: slot i holds the value of attrList[i]. Slots for
     * attributes the object lacks stay null, since the array is never pre-filled. Time values are
     * formatted with a default SimpleDateFormat, and every other type uses getValue().toString().
     */
    @Deprecated
    @Override
    public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "
                + "Four Part Name-" + waPath //$NON-NLS-1$
                + ", Atributes-" + attrList, getClass().getName()); //$NON-NLS-1$
        initializeControllerBPE();
        Object vLoc;
        // The catch only adds a trace line and rethrows, so callers still receive the original
        // CmsException.
        try
        {
            vLoc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
            		new Class<?>[]{clientSessionContextClass, String.class, Collection.class},
            		new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
            if (vLoc == null)
            {
            	ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "
                        + "Cannot get object properties. Null VersionedObjectLocation object.", getClass().getName()); //$NON-NLS-1$
            	throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object."); //$NON-NLS-1$
            }
        }
        catch (CmsException ex)
        {
        	ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + ex.getMessage(), getClass().getName()); //$NON-NLS-1$
            throw ex;
        }

        Object cobj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);//get the controlled object
        if (cobj == null)
        {
            throw new CmsException(""); //$NON-NLS-1$
        }
        
        // A null attribute map is treated the same as a map with no entries, which leaves every
        // slot of the result null.
        Map<String, ?> currentAttrs = getCachedAttributes(cobj);
        // Example: attrList {"name","modify_time","owner"} on an object with no owner attribute
        // gives {name value, formatted date, null}.
        String[] attrValues = new String[attrList.length];
        for (int i = 0; i < attrList.length; i++)
        {
            Object thisAttr = currentAttrs == null ? null : currentAttrs.get(attrList[i]);
            if (thisAttr != null)
            {
            	
            	// The attribute's base type decides the conversion, because a time value's
            	// getValue result is cast to Date rather than printed directly.
            	String type = (String)cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
            	if ("time".equals(type)) {
            		Date dt = (Date) cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
            		SimpleDateFormat fmt = new SimpleDateFormat();
            		// A time attribute with no date becomes an empty string instead of null, so it
            		// differs from a missing attribute.
            		if (dt != null)
                        attrValues[i] = fmt.format(dt);
                    else
                        attrValues[i] = "";
            	} else {
            		attrValues[i] = cu.callMethodByReflection(thisAttr, loader, "getValue", noParams).toString();
            	}
            	
                
            }
        }

        ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "
                + "Returns-" + attrValues, getClass().getName()); //$NON-NLS-1$
        return attrValues;
    }

    /**
     * Finds the task by number and asks it for its associated objects with the requested
     * attributes. Each object becomes one name-to-string map in the returned collection.
     */
    @Override
    public Collection<Map<String, String>> getObjectsAssociatedWithTask(String taskNum, Collection<String> attributeNames)
        throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage(String.format("getObjectsAssociatedWithTask(): task #-\"%1$s\", Attributes-%2$s", //$NON-NLS-1$
                taskNum, attributeNames), getClass().getName());
        initializeControllerBPE();

        // No attributes are requested here because the task is only used as the receiver of
        // getAssociatedObjects.
        Object specifiedTask = getTask(taskNum, NO_ATTRIBUTES);

        @SuppressWarnings("unchecked")
        Collection<?> associatedObjects = (Collection<Object>)Cast.uncheckedCast(cu.callMethodByReflection(specifiedTask,
            loader, "getAssociatedObjects", new Class<?>[]{clientSessionContextClass, Collection.class},
            new Object[]{getClientSessionContext(), attributeNames}));

        return attributeMapFromControlledObjects(associatedObjects);
    }

    /**
     * Reports the parallel versions that checking out the file at waPath would create in the
     * current project and task. It returns "TRUE" when there are none, and otherwise one
     * descriptive line per parallel version.
     */
    @Override
    public String getparallelOnCheckOut(String waPath) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
                + "Path-" + waPath, getClass().getName()); //$NON-NLS-1$
        initializeControllerBPE();

        // These three attributes are exactly the ones the message built below reads from each
        // parallel object.
        final Collection<String> attrList = Arrays.asList(new String[]{"name", "version", "release"});

        Collection<?> cobjattr;
        try
        {
        	Object vLoc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
            		new Class<?>[]{clientSessionContextClass, String.class, Collection.class},
            		new Object[]{getClientSessionContext(), waPath, attrList});

        	// Each null in the chain of location, controlled object and project is traced and
        	// turned into its own CmsException before getParallelsForCheckOut is called.
        	if (vLoc == null)
        	{
        		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
                        + "Cannot perform the operation. Null VersionedObjectLocation object.", getClass().getName()); //$NON-NLS-1$
        		throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object."); //$NON-NLS-1$
        	}

        	Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
        	if (obj == null)
        	{
        		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
                        + "Cannot perform the operation. Null VersionedObject object.", getClass().getName()); //$NON-NLS-1$
        		throw new CmsException("Cannot perform the operation. Null VersionedObject object."); //$NON-NLS-1$
        	}

        	// The project comes from the same location wrapper as the object, so the parallel
        	// check uses the project the work area belongs to.
        	Object proj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
        	if (proj == null)
        	{
        		ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
                        + "Cannot perform the operation. Null Project object.", getClass().getName()); //$NON-NLS-1$
        		throw new CmsException("Cannot perform the operation. Null Project object."); //$NON-NLS-1$
        	}

        	Object currentTask = getCurrentTask();

        	// The argument order (session context, project, task, attributes) must match the Class
        	// array, or the reflective lookup finds a different or no method.
        	cobjattr = (Collection<?>)Cast.uncheckedCast(cu.callMethodByReflection(obj, loader,
        			"getParallelsForCheckOut", new Class<?>[]{clientSessionContextClass, projectClass, taskClass, Collection.class},
        			new Object[]{getClientSessionContext(), proj, currentTask, attrList}));
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getparallelOnCheckOut(): " + e, getClass().getName()); //$NON-NLS-1$
        	throw e;
        }

        // Example: one parallel object with name foo.c, version 3 and release r1 gives "New
        // version of 'foo.c' will be in parallel with version 3, release r1\n". Each further
        // object appends another such line.
        String output = "";
        
        if (!cobjattr.isEmpty())
        {
            for (Object thisObj : cobjattr)
            {
                Map<String, ?> attrMap = getCachedAttributes(thisObj);

                // Objects without cached attributes add no line, so if every returned object is
                // skipped the result is "" rather than "TRUE".
                if (attrMap == null) continue;

                // A missing name, version or release attribute appears as an empty string inside
                // the message.
                String name = "";
                Object nameAttr = attrMap.get("name");
                if (nameAttr != null) {
                	name = cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString();
                }

                String version = "";
                Object versionAttr = attrMap.get("version");
                if (versionAttr != null) {
                	version = cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString();
                }
                
                String release = "";
                Object releaseAttr = attrMap.get("release");
                if (releaseAttr != null) {
                	release = cu.callMethodByReflection(releaseAttr, loader, "getValue", noParams).toString();
                }
                
                output += "New version of '" + name + "' will be in parallel with version " + version + ", release " + release + "\n"; //$NON-NLS-1$
            }
        }
        else
        {
            output = "TRUE"; //$NON-NLS-1$
        }
        ConnectionPlugin.traceMessage("getparallelOnCheckOut(): "
                + "Returns-" + output, getClass().getName()); //$NON-NLS-1$
        return output;
    }

    /**
     * Returns the version strings of the predecessors of the file at waPath, in the order the
     * backend returns them. Only the "version" attribute is requested, both for the file lookup
     * and for the predecessors.
     */
    @Override
    public String[] getPredecessors(String waPath) throws CmsException, BlankPasswordException
    {
    	ConnectionPlugin.traceMessage("getPredecessors(): "
                + "Path-" + waPath, getClass().getName()); //$NON-NLS-1$
        initializeControllerBPE();
        Object vLoc;
        try
        {
        	// Since waPath is a String, waPath.getClass() resolves to String.class, the same
        	// parameter type the other lookups declare.
        	vLoc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPathNoSync",
            		new Class<?>[]{clientSessionContextClass, waPath.getClass(), Collection.class},
            		new Object[]{getClientSessionContext(), waPath, Collections.singleton("version")});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), getClass().getName());
        	throw e;
        }
        Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
        if (obj == null)
        {
        	ConnectionPlugin.traceMessage("getPredecessors(): "
                    + "Cannot get predecessor. Null VersionedObject object.", getClass().getName());
        	throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
        }

        @SuppressWarnings("unchecked")
		Collection<Object> results;
        try
        {
        	results = (Collection<Object>)Cast.uncheckedCast(cu.callMethodByReflection(obj, loader,
            		"getPredecessors", new Class<?>[]{clientSessionContextClass, Collection.class},
            		new Object[]{getClientSessionContext(), Collections.singleton("version")}));
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), getClass().getName());
            throw e;
        }

        // Each result fills exactly one slot, so the array has no null gaps: a predecessor without
        // a version yields "" in its position.
        String[] retVal = new String[results.size()];
        int i = 0;
        
        for (Object result : results)
        {
        	Map<String, ?> attr = getCachedAttributes(result);
            if (attr != null && attr.get("version") != null)
            {
            	// The version value is cast to String, not converted with toString, so it relies
            	// on the backend returning a String for this attribute.
            	retVal[i++] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
            }
            else 
            {
            	retVal[i++] = "";
            }
        }
        ConnectionPlugin.traceMessage("getPredecessors(): "
                + "Returns-", getClass().getName());
        return retVal;
    }

    /**
     * Finds the versioned object by its four-part name and returns its predecessors, each
     * converted to a name-to-string map of the requested attributes.
     */
    @Override
    public Collection<Map<String, String>> getPredecessors(String objectName, Collection<String> attributeNames) throws CmsException, BlankPasswordException
    {
    	ConnectionPlugin.traceMessage("getPredecessors(): "
                + "Object-" + objectName, getClass().getName()); //$NON-NLS-1$
        initializeControllerBPE();
    	
        Object versionedObject = getControlledObjectFromFourPartName(objectName);
        if (versionedObject == null)
        {
    	    ConnectionPlugin.traceMessage("getPredecessors(): "
                    + "Failed to get object from fp name. Null ControlledObject object.", getClass().getName()); //$NON-NLS-1$
    	    throw new CmsException("Failed to get object from fp name. Null ControlledObject object."); //$NON-NLS-1$
        }

        @SuppressWarnings("unchecked")
        Collection<?> predecessors = (Collection<Object>)Cast.uncheckedCast(cu.callMethodByReflection(versionedObject, loader,
        		"getPredecessors", new Class<?>[]{clientSessionContextClass, Collection.class},
        		new Object[]{getClientSessionContext(), attributeNames}));
        
        ConnectionPlugin.traceMessage("getPredecessors(): returns-" + predecessors, getClass().getName());
        return attributeMapFromControlledObjects(predecessors);
    }
    
    /**
     * Returns one list per predecessor, each list parallel to attrList. Missing attributes give
     * "", time values are formatted with a default SimpleDateFormat, and booleans become "TRUE" or
     * "FALSE".
     */
    @Override
    @Deprecated
    public Collection<List<String>> getPredecessors(String inConnectionName, String fourpartname, String[] attrList) throws CmsException, BlankPasswordException
    {
    	initializeControllerBPE();
    	Object obj;
        try
        {
    	    obj = getControlledObjectFromFourPartName(fourpartname);
    	    if (obj == null)
    	    {
    		    ConnectionPlugin.traceMessage("getPredecessors(): "
                        + "Failed to get object from fp name. Null ObjectWithAttributes object.", getClass().getName());
    		    throw new CmsException("Failed to get object from fp name. Null ObjectWithAttributes object.");
    	    }
    	}
    	catch (CmsException e)
        {
    		ConnectionPlugin.traceMessage("getPredecessors(): "
                    + "Failed to get object from fp name." + e, getClass().getName()); //$NON-NLS-1$
    		throw e;
    	}

        Object vo = obj;
        @SuppressWarnings("unchecked")
		List<Object> results;
        try
        {
        	// The result is cast to List rather than Collection because the loop below reads it by
        	// index.
        	results = (List<Object>) cu.callMethodByReflection(vo, loader,
            		"getPredecessors", new Class<?>[]{clientSessionContextClass, Collection.class},
            		new Object[]{getClientSessionContext(), Arrays.asList(attrList)});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), getClass().getName());
            throw e;
        }

        Collection<List<String>> list = Factories.arrayList();
		for (int j = 0; j < results.size(); j++)
		{
            Object curObj = results.get(j);
			Map<String, ?> attributes = getCachedAttributes(curObj);
			List<String> attr = Factories.arrayList();
			
			for (String element : attrList)
			{
				// Example: attrList {"version","is_product"} where is_product is a boolean whose
				// text is "false" gives the list ["2","FALSE"] for a predecessor at version 2.
				Object myAttribute = attributes == null ? null : attributes.get(element);
				String value = "";
				if (myAttribute != null) {
					String baseType = (String)cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
					if ("time".equals(baseType)) {
						Date dt = (Date)cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						SimpleDateFormat fmt = new SimpleDateFormat();
	                    if (dt != null)
	                        value = fmt.format(dt);
	                    else
	                        value = "";
					} else if ("boolean".equals(baseType)) {
						String boolText = (String)cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						// Only the exact text "true" maps to "TRUE"; any other text, including
						// "TRUE" or "yes", maps to "FALSE".
						if (boolText.compareTo("true") == 0) {
							value = "TRUE";
						} else {
							value = "FALSE";
						}
					} else {
						value = (String)cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
					}
				}
				attr.add(value);
			}
			list.add(attr);
		}
        
        return list;
    }

    /**
     * Looks up a baseline by exact name and returns the projects it includes, each converted to an
     * attribute map. Exactly one baseline must match.
     */
    @Override
    public Collection<Map<String, String>> getProjectsForBaseline(String baselineName, Collection<String> attributeNames) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage(String.format("getProjectsForBaseline(): Baseline name-\"%1$s\", Attributes-%2$s", //$NON-NLS-1$
                baselineName, attributeNames), getClass().getName());
        initializeControllerBPE();
        // The name is placed inside a single-quoted query expression below, so a name with a quote
        // is rejected and reported as not found. A null name passes this check and is queried as
        // name='null'.
        if (baselineName != null && baselineName.indexOf('\'') >= 0)
        {
            throw new CmsException(String.format("Baseline, %s, was not found.", baselineName));
        }
        Object baselineUtils = getBaselineUtils();

        @SuppressWarnings("unchecked")
        Collection<?> queriedBaselines = (Collection<Object>)Cast.uncheckedCast(cu.callMethodByReflection(baselineUtils,
        		loader, "queryBaselines", new Class<?>[]{clientSessionContextClass, String.class, Collection.class},
        		new Object[]{getClientSessionContext(), String.format("name='%s'", baselineName), attributeNames}));

        // No match and several matches are reported as separate errors, so the single element
        // taken below is the only match.
        if (queriedBaselines.isEmpty())
        {
            throw new CmsException(String.format("Baseline, %s, was not found.", baselineName));
        }
        if (queriedBaselines.size() > 1)
        {
            throw new CmsException(String.format("The baseline, %s, is not unique.", baselineName));
        }

        Object baseline = queriedBaselines.iterator().next();

        @SuppressWarnings("unchecked")
        Collection<?> includedProjects = (Collection<Object>)Cast.uncheckedCast(cu.callMethodByReflection(baseline, loader, "getProjects",
        		new Class<?>[]{clientSessionContextClass, Collection.class},
        		new Object[]{getClientSessionContext(), attributeNames}));

        return attributeMapFromControlledObjects(includedProjects);
    }

    /**
     * Returns the attribute map of the project's grouping, or null when the project has none. It
     * uses initializeController, and unlike the BPE methods it does not declare
     * BlankPasswordException.
     */
    @Override
    public Map<String, String> getProjectGrouping(String projectName, Collection<String> attributeNames) throws CmsException
    {
        initializeController();

        // A project that cannot be identified is traced and raised as a CmsException, while a
        // project without a grouping returns null below.
        Object theProject = identify(projectName, NO_ATTRIBUTES);

        if (theProject == null)
        {
            String message = String.format("Failed to find project %s", projectName);
            ConnectionPlugin.traceMessage("getProjectGrouping(): " + message, getClass().getName());
            throw new CmsException(message);
        }

        Object projectGrouping = cu.callMethodByReflection(theProject, loader, "getProjectGrouping", new Class<?>[]{clientSessionContextClass, Collection.class},
        		new Object[]{getClientSessionContext(), attributeNames});
        if (projectGrouping == null) return null;

        return attributeMapFromControlledObject(projectGrouping);
    }

    /**
     * Identifies the project by its four-part name and returns the attribute map of its baseline
     * project. When the backend returns no baseline project the result is null rather than an
     * exception.
     */
    @Override
    public Map<String, String> getBaselineProject(String projectFourPartName, Collection<String> attributeNames) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getBaselineProject(): "
                + "Project name-" + projectFourPartName, getClass().getName());
        initializeControllerBPE();

        Object theProject = identify(projectFourPartName, FOUR_PART_ATTR_NAMES);
        if (theProject == null)
        {
        	String message = String.format("Failed to find project %s", projectFourPartName);
        	ConnectionPlugin.traceMessage("getBaselineProject(): " + message, getClass().getName());
            throw new CmsException(message);
        }

        Object baselineProj = cu.callMethodByReflection(theProject, loader, "getBaselineProject", new Class<?>[]{clientSessionContextClass, Collection.class},
        		new Object[]{getClientSessionContext(), attributeNames});
        if (baselineProj == null)
        {
        	ConnectionPlugin.traceMessage("getBaselineProject(): "
                + "Returns- <null>", getClass().getName()); //$NON-NLS-1$
        	return null;
        }
        ConnectionPlugin.traceMessage("getBaselineProject(): "
                + "Returns- " + baselineProj, getClass().getName()); //$NON-NLS-1$
        return attributeMapFromControlledObject(baselineProj);
    }

    /**
     * Finds the project by name, asks it for its purpose object and returns that purpose's name.
     */
    @Override
    public String getProjectPurpose(String projectName) throws CmsException
    {
        initializeController();

        Object theProject = identify(projectName, NO_ATTRIBUTES);

        if (theProject == null)
        {
            String message = String.format("Failed to find project %s", projectName);
            ConnectionPlugin.traceMessage("getProjectPurpose(): " + message, getClass().getName());
            throw new CmsException(message);
        }

        Object projectPurpose = cu.callMethodByReflection(theProject, loader, "getPurpose", new Class<?>[]{clientSessionContextClass},
        		new Object[]{getClientSessionContext()});
        // This getName call uses the callMethodByReflection overload that takes no parameter types
        // or arguments.
        String purposeName = (String)cu.callMethodByReflection(projectPurpose, loader, "getName");
        return purposeName;
    }

    /**
     * Collects the name of every purpose the purpose utilities return, keeping the backend's
     * order, in a list sized to the purpose count.
     */
    @Override
    public Collection<String> getAllPurposes() throws CmsException
    {
        initializeController();

        @SuppressWarnings("unchecked")
		Collection<?> allPurposes = (Collection<Object>)cu.callMethodByReflection(getPurposeUtils(), loader, "getAllPurposes", 
        		new Class<?>[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
        Collection<String> purposeNames = Factories.arrayList(allPurposes.size());
        for (Object purpose : allPurposes)
        {
            String name = (String)cu.callMethodByReflection(purpose, loader, "getName");
            purposeNames.add(name);
        }
        return purposeNames;
    }

    /**
     * Returns the names of the purposes valid for the release, or null when the backend returns
     * null or an empty collection. An empty list is never returned.
     */
    @Override
    public List<String> getPurposesforRelease(String releasename) throws CmsException, BlankPasswordException
    {
    	Collection<?> plist=null;
        ConnectionPlugin.traceMessage("getPurposesforRelease(): "
                + "Release Name-" + releasename, getClass().getName()); //$NON-NLS-1$
        initializeControllerBPE();

        final Object dbutil = getPurposeUtils();
        
        try
        {
        	plist= (Collection<?>)cu.callMethodByReflection(dbutil, loader, "getPurposesForRelease", new Class<?>[]{clientSessionContextClass, String.class},
            		new Object[]{getClientSessionContext(), releasename});
        }
        catch (CmsException e)
        {
        	ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), getClass().getName());
            throw e;
        }

        // Callers must handle null, since no purposes is reported as null and not as an empty
        // list.
        if (plist == null || plist.isEmpty())
        {
        	ConnectionPlugin.traceMessage("getPurposesforRelease(): "
                    + "Returns-", getClass().getName()); //$NON-NLS-1$
        	return null;
        }
        else
        {
        	ConnectionPlugin.traceMessage("getPurposesforRelease(): "
                    + "Returns-" + plist, getClass().getName()); //$NON-NLS-1$
            List<String> retval = Factories.arrayList(plist.size());
            for (Object curPurpose : plist)
                retval.add((String)cu.callMethodByReflection(curPurpose, loader, "getName", noParams));
            return retval;
        }
    }

    /**
     * Same steps and null-on-empty result as getPurposesforRelease, but it calls the backend's
     * getPurposesForReleaseForUser method on the purpose utilities instead.
     */
    @Override
    public List<String> getPurposesForReleaseForUser(String releasename) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getPurposesforRelease(): "
                + "Release Name-" + releasename, getClass().getName()); //$NON-NLS-1$
        initializeControllerBPE();

        Collection<?> plist;

        final Object putil = getPurposeUtils();

        try
        {
            plist = (Collection<?>)cu.callMethodByReflection(putil, loader, "getPurposesForReleaseForUser",
	        		new Class<?>[]{clientSessionContextClass, String.class},
	        		new Object[]{getClientSessionContext(), releasename});
        }
        catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getValidPlatformsForTasks(): " + e.getMessage(), getClass().getName());
            throw e;
        }

        if (plist == null || plist.isEmpty())
        {
            ConnectionPlugin.traceMessage("getPurposesforRelease(): "
                + "Returns-", getClass().getName()); //$NON-NLS-1$
            return null;
        }
        else
        {
            // Names are collected in the backend's iteration order, one entry per purpose, with
            // duplicates kept.
            List<String> purposeList = Factories.arrayList(plist.size());
            
            for (Object tempPurpose : plist) {
            	purposeList.add((String)cu.callMethodByReflection(tempPurpose, loader, "getName", noParams));
            }

            ConnectionPlugin.traceMessage("getPurposesforRelease(): "
                    + "Returns-" + plist, getClass().getName()); //$NON-NLS-1$

            return purposeList;
        }
    }
    
}
