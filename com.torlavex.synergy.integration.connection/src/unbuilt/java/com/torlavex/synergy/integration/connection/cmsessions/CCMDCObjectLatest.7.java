/*
 * Reads and browses objects of a CM object API that is reached only through reflection: every
 * remote call goes through cu with the shared loader, and most pass the client session context as
 * the first argument. Public entry points first initialize the controller, then identify a
 * project, task or change request, call the API and convert the returned objects into string maps,
 * SynergyAttachment arrays or name-to-query maps. Directory browsing resolves a relative path
 * segment by segment from the project root, then walks that subtree depth-first into a map keyed
 * by path. The Class fields are shared by all these methods and must be set before any call that
 * names them in its parameter types.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

abstract class CCMDCObjectLatest implements CCMDCObject {

    /**
     * Attributes that form a four-part name; both getAllProjectMembers overloads use them to
     * identify the project.
     */
    protected static final Collection<String> FOUR_PART_ATTR_NAMES =
    		Arrays.asList("name", "version", "cvtype", "subsystem");
    /**
     * Attribute set requested for tasks and Mylyn context objects in getAllAttachmentsFromTask; it
     * contains the four-part attributes, so the task's four-part name can be rebuilt from its
     * cached attributes.
     */
    protected static final Collection<String> COMMON_ATTR_NAMES =
    		Arrays.asList("path", "name", "version", "subsystem", "status", "cvtype", "owner", "task", "release", "purpose", "create_time", "modify_time");

    /**
     * Passed to every reflective call so that API class and method names resolve against this
     * loader.
     */
    protected final ClassLoader loader;
    protected final ConnectionUtils cu;
    /**
     * Shared empty argument array for reflective calls that take no parameters, such as getValue,
     * getReturnType and getQueryString; nothing writes to it.
     */
    protected final Object[] noParams =	new Object[0];	

    /**
     * Query return types are compared with taskClass and changeRequestClass, directoryClass
     * decides which members recursiveGetMembers descends into, and clientSessionContextClass is
     * the first parameter type in the reflective lookups.
     */
    protected Class<?> taskClass;
    protected Class<?> directoryClass;
    protected Class<?> changeRequestClass;
    protected Class<?> clientSessionContextClass;
    
    /**
     * Returns null for a null or empty path, which recursiveGetMembers treats as "start at the
     * project root". Otherwise the first path segment must equal the project's name and each
     * further segment is matched by name among the current directory's members. Example:
     * "proj/src/main" for a project named "proj" gives the deque [proj, src, main]; proj is
     * removed and checked, src is found among the root's members, then main among src's members.
     */
    protected Object getDirectory(Object theProject, String directoryRelativePath) throws CmsException {
        if (directoryRelativePath == null || directoryRelativePath.isEmpty())
            return null;
        // Only the name is needed to match segments, so only it is requested at each level.
        Collection<String> dirAttrNames = Collections.singleton("name");
        // The root directory stands for the project-name segment, so matching starts from it.
        Object dir = getRootDirectory(theProject, dirAttrNames);
        // split the relative path into its segments; the first one must be the project name
        File relativePath = new File(directoryRelativePath);
        Deque<String> path = new ArrayDeque<String>();
        // File splits the path on the platform separator. The do-while records even a
        // single-segment path, and addFirst while climbing parents keeps the deque ordered root
        // first.
        do {
            String name = relativePath.getName();
            path.addFirst(name);
            relativePath = relativePath.getParentFile();
        } while (relativePath != null);
        String projectName = (String) getAttributeValue(theProject, "name", "");
        // A first segment that differs from the project name fails the whole lookup instead of
        // returning null.
        if (!projectName.equals(path.removeFirst())) 
            throw new CmsException(directoryRelativePath + " not found in " + theProject);
        while (!path.isEmpty()) {
            // Members are fetched fresh for each level, asking only for their names.
            Collection<Object> members = callGetMembers(theProject, dir, dirAttrNames);
            String dirName = path.removeFirst();
            boolean found = false;
            // The first member whose name equals the segment wins; the member's type is not
            // checked here.
            for (Object m : members) {
                String memberName = getName(m);
                if (dirName.equals(memberName)) {
                    dir = m;
                    found = true;
                    break;
                }
            }
            // A missing segment aborts the lookup, and the message carries the full requested
            // path.
            if (!found) {
                throw new CmsException(directoryRelativePath + " not found in " + theProject);
            }
        }
        return dir;
    }
    
    /**
     * Calls the static buildAttribute factory on the API helper class, resolved through the
     * loader, passing name, type and value as strings.
     */
    protected Object buildAttribute(String attributeName, String attributeType, String attributeValue) throws CmsException {
        Object attr =
                cu.callStaticMethodByReflection(
                        "com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
                        attributeName, attributeType, attributeValue);
        return attr;
    }
    
    /**
     * The lookup's second parameter type is the direct superclass of the value's runtime class, so
     * it matches a setAttribute declared with that parent type. A null attributeValue throws
     * NullPointerException at getClass before any reflective call.
     */
    protected void setAttribute(Object controlledObject, Object attributeValue) 
    		throws CmsException {   
        cu.callMethodByReflection(
                controlledObject, loader, "setAttribute", 
                new Class<?>[] {
                    clientSessionContextClass,
                    attributeValue.getClass().getSuperclass(),
                }, 
                new Object[] { 
                    getClientSessionContext(), 
                    attributeValue 
                });
    }

    /**
     * Forwards the recursion flag and attribute names to the project's getSubprojects; the cast is
     * unchecked, so element types are not verified.
     */
    protected Collection<?> getSubprojects(Object project, boolean recursively, Collection<String> attributeNames) 
    		throws CmsException {
        Collection<?> subprojects = (Collection<?>) Cast.uncheckedCast(
                cu.callMethodByReflection(
                        project, loader, "getSubprojects", 
                        new Class<?>[] { 
                            clientSessionContextClass,
                            boolean.class, 
                            Collection.class,
                        }, 
                        new Object[] { 
                            getClientSessionContext(), 
                            recursively, 
                            attributeNames 
                        }));
        return subprojects;
    }

    /**
     * Walks depth-first. For a null directory the collection holding only the root is stored under
     * directoryPath and the walk descends into the root. Otherwise the directory's members are
     * stored under directoryPath. A subdirectory's key is the parent path plus "/" plus its name,
     * or just its name when the parent path is null or empty. Example: under "proj/src" a member
     * directory "util" is stored as "proj/src/util".
     */
    private void recursiveGetMembers(Object theProject, Object theDirectory, String directoryPath,
            Collection<String> attributeNames, Map<String, Collection<Map<String, String>>> allMembersResult) throws CmsException {
        final Collection<Object> members;
        if (theDirectory == null)
        	members = Collections.singleton(getRootDirectory(theProject, attributeNames));
        else
        	members = callGetMembers(theProject, theDirectory, attributeNames);
        // The parent's entry is stored before recursing. Two directories that produce the same
        // path share one key, and the later put replaces the earlier one.
        allMembersResult.put(directoryPath, attributeMapFromControlledObjects(members));
        for (Object m : members) {
            // Only directory members are descended into; other members appear only in their
            // parent's list.
            if (directoryClass.isInstance(m)) {
                String subPath = (directoryPath == null || directoryPath.isEmpty() ? "" : directoryPath + '/') + getName(m);
                recursiveGetMembers(theProject, m, subPath, attributeNames, allMembersResult);
            }
        }
    }

    /**
     * Asks the versioned object which projects use it, returning the requested attributes; the
     * cast is unchecked.
     */
    protected Collection<Object> findUseInProjects(Object versionedObject,
            Collection<String> attributeNames) 
    		throws CmsException {
        Collection<Object> result = (Collection<Object>) Cast.uncheckedCast(
                cu.callMethodByReflection(
                        versionedObject, loader, "findUseInProjects", 
                        new Class<?>[] { 
                            clientSessionContextClass,
                            Collection.class,
                       }, 
                       new Object[] { 
                           getClientSessionContext(), 
                           attributeNames,
                       }));
        return result;
    }

    /**
     * Returns one flat list of every project member from a single getAllMembers call, with no
     * per-directory grouping.
     */
    @Override
    public Collection<Map<String, String>> getAllProjectMembers(
            String projectFourPartName, Collection<String> attributeNames) throws CmsException {
        // Each public entry point initializes the controller before any lookup or session-context
        // call.
        initializeController();
        Object theProject = identify(projectFourPartName, FOUR_PART_ATTR_NAMES);
        Collection<Object> members = (Collection<Object>) Cast.uncheckedCast(
                cu.callMethodByReflection(
                        theProject, loader, "getAllMembers", 
                        new Class<?>[] { 
                            clientSessionContextClass,
                            Collection.class,
                       }, 
                       new Object[] { 
                           getClientSessionContext(), 
                           attributeNames,
                       }));
        return attributeMapFromControlledObjects(members);
    }
    
    /**
     * The relative path both selects the starting directory and becomes the key prefix of every
     * entry in the result.
     */
    @Override
    public Map<String, Collection<Map<String, String>>> getAllProjectMembers(
            String directoryRelativePath, String projectFourPartName, Collection<String> attributeNames)
            throws CmsException {
        initializeController();
        Object theProject = identify(projectFourPartName, FOUR_PART_ATTR_NAMES);
        // An empty path gives null here, so the walk starts at the project root.
        Object subdir = getDirectory(theProject, directoryRelativePath);
        Map<String, Collection<Map<String, String>>> allMembersResult = Factories.hashMap();
        recursiveGetMembers(theProject, subdir, directoryRelativePath, attributeNames, allMembersResult);
        return allMembersResult;
    }

    /**
     * Each of these three getters calls one context-taking method on a directory entry and casts
     * the result to String; a non-String result throws ClassCastException.
     */
    protected String getDirectoryEntryName(Object dirEntry) 
    		throws CmsException {
        String result = (String) cu.callMethodByReflection(
                dirEntry, loader, "getName", 
                     new Class<?>[] { 
                         clientSessionContextClass,
                    }, 
                    new Object[] { 
                        getClientSessionContext(), 
                    });
        return result;
    }

    protected String getDirectoryEntryType(Object dirEntry) 
    		throws CmsException {
        String result = (String) cu.callMethodByReflection(
                dirEntry, loader, "getType", 
                     new Class<?>[] { 
                         clientSessionContextClass,
                    }, 
                    new Object[] { 
                        getClientSessionContext(), 
                    });
        return result;
    }

    protected String getDirectoryEntryInstance(Object dirEntry) 
    		throws CmsException {
        String result = (String) cu.callMethodByReflection(
                dirEntry, loader, "getInstance", 
                     new Class<?>[] { 
                         clientSessionContextClass,
                    }, 
                    new Object[] { 
                        getClientSessionContext(), 
                    });
        return result;
    }   
    
    /**
     * Looks up the task, rebuilds its four-part name from its cached attributes, queries the Mylyn
     * context objects associated with it, and copies selected attributes of each into a
     * SynergyAttachment, keeping the query's result order.
     */
    @Override
    public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber) 
    		throws CmsException, BlankPasswordException {
    	
    	// This initializer variant is the one paired with the BlankPasswordException declared by
    	// this method.
    	initializeControllerBPE();

    	// A null or empty task number is rejected before any lookup.
    	if (taskNumber == null || taskNumber.isEmpty()) {
    		throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
    	}
        
    	// The delimiter separates name and version only; version, cvtype and subsystem are joined
    	// by ":". Example: if the delimiter were "~", name 42, version 1, cvtype task and
    	// subsystem probtrac give "42~1:task:probtrac".
    	String delim = getVersionDelim();
    	
		// get the task object
		Object theTask = getTask(taskNumber, COMMON_ATTR_NAMES);
		
		// use this task to retrieve the associated objects
		if(theTask == null) {
			// A null task is traced and then raised as a CmsException naming the task number.
			ConnectionPlugin.traceMessage(
        			"attachMylynContextToTask(): Cannot get objects associated with task. Null Task object",
        			getClass().getName());
			throw new CmsException("Cannot identify task" + taskNumber + ".");
		}
		
		// Each value in this map is an attribute object whose actual value is read reflectively
		// with getValue.
		Map<String, ?> taskAttrs = getCachedAttributes(theTask);
		
		Object voUtils  = getVersionedObjectUtils();
		
		StringBuilder taskFpName = new StringBuilder();
		
		Object nameAttr = taskAttrs.get("name");
		Object versionAttr = taskAttrs.get("version");
		Object typeAttr = taskAttrs.get("cvtype");
		Object instanceAttr = taskAttrs.get("subsystem");
		
		taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
		taskFpName.append(delim);
		taskFpName.append(cu.callMethodByReflection(versionAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
		taskFpName.append(":");
		taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());		

		// query the Mylyn context objects associated with the task
        StringBuilder qString= new StringBuilder();
       	// Produces a query of the form is_associated_mylyn_context_of('<task four-part name>').
       	qString.append("is_associated_mylyn_context_of('");
       	qString.append(taskFpName);
       	qString.append("')");
       	
        // The result is cast to List so the loop below can index it; each object carries
        // COMMON_ATTR_NAMES.
        List<?> mylynContextAttachments = (List<?>) cu.callMethodByReflection(
        		voUtils, loader, "queryObjects", 
        		new Class<?>[] { 
        				clientSessionContextClass,
        				String.class,
        				Collection.class,
        		}, 
        		new Object[] { 
        				getClientSessionContext(),
        				qString.toString(), 
        				COMMON_ATTR_NAMES,
        		});
        
        // The array is sized to the query result, so no matches give an empty array rather than
        // null.
        SynergyAttachment[] synergyAttachments = new SynergyAttachment[mylynContextAttachments.size()];
        
        for(int i = 0; i < synergyAttachments.length; i++) {
        	SynergyAttachment attachment = new SynergyAttachment();

    		Map<String,?> map = getCachedAttributes(mylynContextAttachments.get(i));
        	
        	Object name = map.get("name");
        	// name, cvtype, owner and create_time are read unconditionally because all four are in
        	// the requested attribute set.
        	Object valObjName = cu.callMethodByReflection(name, loader, "getValue", noParams);
        	Object type = map.get("cvtype");
        	Object valObjType = cu.callMethodByReflection(type, loader, "getValue", noParams);
        	Object owner = map.get("owner");
        	Object valObjOwner = cu.callMethodByReflection(owner, loader, "getValue", noParams);
        	Object createTime = map.get("create_time");
        	Object valObjCreatetime = cu.callMethodByReflection(createTime, loader, "getValue", noParams);
        	// content_type, description and size are not in the requested set, so each is checked
        	// before use; content_type is also skipped when its attribute prints as "null".
        	Object contentType = map.get("content_type");
        	Object valObjContentType = null;
        	if (contentType != null && !"null".equals(contentType.toString()))
        		valObjContentType = cu.callMethodByReflection(contentType, loader, "getValue", noParams);
        	Object description = map.get("description");
        	if (description != null) {
        		Object valObjDescription = cu.callMethodByReflection(description, loader, "getValue", noParams);
        		attachment.addAttribute("description", valObjDescription.toString());
        	}

        	Object size = map.get("size");
        	if (size != null) {
        		Object valObjSize = cu.callMethodByReflection(size, loader, "getValue", noParams);
        		attachment.addAttribute("size", valObjSize.toString());
        	}
        	// The object's name is stored under the key "filename".
        	attachment.addAttribute("filename", valObjName.toString());
        	attachment.addAttribute("cvtype", valObjType.toString());
        	attachment.addAttribute("owner", valObjOwner.toString());
        	attachment.addAttribute("create_time", valObjCreatetime.toString());
        	if (valObjContentType != null)
        		attachment.addAttribute("content_type", valObjContentType.toString());
        	synergyAttachments[i] = attachment;
        }
        
        return synergyAttachments;
    }
    
    /**
     * Lists the user's saved queries, asking only for their names, fetches each cached query, and
     * keeps those whose return type is the change request class, mapping query name to query
     * string. If two kept queries share a name, the later one replaces the earlier under Map.put.
     */
    @Override
    public Map<String,String> getAllSavedCRQueries() 
    		throws CmsException, BlankPasswordException {
    	initializeControllerBPE();
    	
    	Map<String,String> mymap = Factories.hashMap();
        try {
            Object maker = getSavedQueryUtils();
            List<String> attrlist = Factories.arrayList();
            attrlist.add("name");
            List<?> mylst =  (List<?>) Cast.uncheckedCast(
            	    cu.callMethodByReflection(
            	    		maker, loader, "getAllMyQueries", 
                            new Class<?>[] { 
                                clientSessionContextClass,
                                Collection.class, 
                            }, 
                            new Object[] { 
                                getClientSessionContext(), 
                                attrlist 
                            }));
        	  
            for(Object cobjattrs : mylst) {
        		Map<String,?> attrs = getCachedAttributes(cobjattrs);

            	Object queryNameAttr = attrs.get("name");

            	String queryName = (String)(cu.callMethodByReflection(
            			queryNameAttr, loader, "getValue", noParams));

            	Object thisQuery = cu.callMethodByReflection(
            			cobjattrs, loader, "getCachedQuery", 
        				new Class<?>[] { 
	                		clientSessionContextClass,
        				}, 
        				new Object[] { 
                			getClientSessionContext() 
        				});
            	
            	Class<?> returnType = (Class<?>)cu.callMethodByReflection(
            			thisQuery, loader, "getReturnType", noParams);
                
            	// Queries with any other return type are skipped without notice.
            	if (returnType == changeRequestClass) {
            		String queryString = (String)cu.callMethodByReflection(
            				thisQuery, loader, "getQueryString", noParams);
            		
            		mymap.put(queryName, queryString);
            		
            	}
            } 
              
        }
        catch (CmsException e) {
        	// Any CmsException is traced and rethrown unchanged; other exceptions pass through
        	// without tracing.
        	ConnectionPlugin.traceMessage(
        			"getAllSavedTaskQueries(): " + e.getMessage(),
        			getClass().getName());
            throw e;
        }
        
    	return mymap;

    }
    
    
    /**
     * Same steps as the saved change request variant, but keeps queries whose return type equals
     * the task class.
     */
    @Override
    public Map<String,String> getAllSavedTaskQueries() 
    		throws CmsException, BlankPasswordException {
    	initializeControllerBPE();

        Map<String,String> mymap = Factories.hashMap();
    	try
	        {
            Object maker = getSavedQueryUtils();
            Collection<String> attrlist = Collections.singleton("name");
            Collection<?> mylst =  (Collection<?>) cu.callMethodByReflection(
            		maker, loader, "getAllMyQueries", 
                    new Class<?>[] { 
                            clientSessionContextClass,
                        	Collection.class, 
                    }, 
                    new Object[] { 
                            getClientSessionContext(), 
                            attrlist 
                    });
            
              
	         for(Object cobjattrs : mylst)
            {
        		Map<String,?> attrs = getCachedAttributes(cobjattrs);

            	Object queryNameAttr = attrs.get("name");
	
            	String queryName = (String)(cu.callMethodByReflection(
            			queryNameAttr, loader, "getValue", noParams));
              
            	Object thisQuery = cu.callMethodByReflection(
            			cobjattrs, loader, "getCachedQuery", 
        				new Class<?>[] { 
	                		clientSessionContextClass,
        				}, 
        				new Object[] { 
                			getClientSessionContext() 
        				});
              
	            Class<?> returnType = (Class<?>)cu.callMethodByReflection(
	            		thisQuery, loader, "getReturnType", noParams);
                
	            	// Only task-returning queries enter the map; the rest are ignored.
	            	if (returnType.equals(taskClass)) {
	              
	            		String queryString = (String)cu.callMethodByReflection(
	            				thisQuery, loader, "getQueryString", noParams);
	            		
	            		mymap.put(queryName, queryString);
	            		
	            	}
              
            } 
              
        }
        catch(CmsException e)
        {
        	ConnectionPlugin.traceMessage(
        			"getAllSavedTaskQueries(): " + e.getMessage(),
        			getClass().getName());

            throw e;
        }
        
    	return mymap;

    	
    }
    
    /**
     * Same as the saved change request variant, except that the list comes from
     * getAllSharedQueries instead of the user's own queries.
     */
    @Override
    public Map<String,String> getAllSharedCRQueries() 
    		throws CmsException, BlankPasswordException {
    	
    	initializeControllerBPE();

    	Map<String,String> mymap = Factories.hashMap();

    	try
	        {
            Object maker = getSavedQueryUtils();
            
            Collection<String> attrlist = Collections.singleton("name");
            Collection<?> mylst =  (Collection<?>) cu.callMethodByReflection(
            		maker, loader, "getAllSharedQueries", 
                    new Class<?>[] { 
                            clientSessionContextClass,
                        	Collection.class, 
                    }, 
                    new Object[] { 
                            getClientSessionContext(), 
                            attrlist 
                    });
            
              
	         for(Object cobjattrs : mylst)
            {
        		Map<String,?> attrs = getCachedAttributes(cobjattrs);

            	Object queryNameAttr = attrs.get("name");
	
            	String queryName = (String)(cu.callMethodByReflection(
            			queryNameAttr, loader, "getValue", noParams));
              
            	Object thisQuery = cu.callMethodByReflection(
            			cobjattrs, loader, "getCachedQuery", 
        				new Class<?>[] { 
	                		clientSessionContextClass,
        				}, 
        				new Object[] { 
                			getClientSessionContext() 
        				});
              
	            Class<?> returnType = (Class<?>)cu.callMethodByReflection(
	            		thisQuery, loader, "getReturnType", noParams);
                
	            	// Keeps only shared queries returning change requests.
	            	if (returnType == changeRequestClass) {
	              
	            		String queryString = (String)cu.callMethodByReflection(
	            				thisQuery, loader, "getQueryString", noParams);
	            		
	            		mymap.put(queryName, queryString);
	            		
	            	}
              
            } 
              
        }
        catch(CmsException e)
        {
        	ConnectionPlugin.traceMessage(
        			"getAllSavedTaskQueries(): " + e.getMessage(),
        			getClass().getName());

            throw e;
        }
        
    	return mymap;

    }
    
    
    /**
     * Shared-query counterpart of the saved task variant: lists shared queries and keeps those
     * whose return type equals the task class.
     */
    @Override
    public Map<String,String> getAllSharedTaskQueries() 
    		throws CmsException, BlankPasswordException {
    	
    	initializeControllerBPE();

    	Map<String,String> mymap = Factories.hashMap();

    	try
	        {
            Object maker = getSavedQueryUtils();
            
            Collection<String> attrlist = Collections.singleton("name");
            Collection<?> mylst =  (Collection<?>) cu.callMethodByReflection(
            		maker, loader, "getAllSharedQueries", 
                    new Class<?>[] { 
                            clientSessionContextClass,
                        	Collection.class, 
                    }, 
                    new Object[] { 
                            getClientSessionContext(), 
                            attrlist 
                    });
            
              
	         for(Object cobjattrs : mylst)
            {
        		Map <String,?>attrs = getCachedAttributes(cobjattrs);

            	Object queryNameAttr = attrs.get("name");
	
            	String queryName = (String)(cu.callMethodByReflection(
            			queryNameAttr, loader, "getValue", noParams));
              
            	Object thisQuery = cu.callMethodByReflection(
            			cobjattrs, loader, "getCachedQuery", 
        				new Class<?>[] { 
	                		clientSessionContextClass,
        				}, 
        				new Object[] { 
                			getClientSessionContext() 
        				});
              
	            Class<?> returnType = (Class<?>)cu.callMethodByReflection(
	            		thisQuery, loader, "getReturnType", noParams);
                
	            	// Only task-returning shared queries enter the map.
	            	if (returnType.equals(taskClass)) {
	              
	            		String queryString = (String)cu.callMethodByReflection(
	            				thisQuery, loader, "getQueryString", noParams);
	            		
	            		mymap.put(queryName, queryString);
	            		
	            	}
              
            } 
              
        }
        catch(CmsException e)
        {
        	ConnectionPlugin.traceMessage(
        			"getAllSavedTaskQueries(): " + e.getMessage(),
        			getClass().getName());

            throw e;
        }
        
    	return mymap;

    }
    
    
    /**
     * Gets the change request utilities from the CR root and asks them, for the current session,
     * for the assigned-to-me query string.
     */
    @Override
    public String getAssignedToMeQueryString() 
    		throws CmsException {
    	initializeController();
    	
    	// RETURN VALUE
    	String queryString = "";
    	
    	try {
    		// get change request utils
    		Object maker = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams); 
    		
    		// A null utilities object is traced and raised as a CmsException, which the catch
    		// below traces again before rethrowing.
    		if (maker == null) {
        		ConnectionPlugin.traceMessage(
        				"getAssignedToMeQueryString(): Cannot query. Null TaskUtils object.",
        				getClass().getName());

        		throw new CmsException(
        				"Cannot query. Null CRUtils object.");

            }
    		
    		// The initial empty string is replaced by this result, so a null returned by the API
    		// is returned as null.
    		queryString = (String)cu.callMethodByReflection(
    				maker, loader, "getAssignedToMeQueryString", 
        			new Class<?>[] { 
                    		clientSessionContextClass,
        			}, 
        			new Object[] { 
                    		getClientSessionContext() 
        			});
            
    		
    	}
        catch(CmsException e)
        {
        	ConnectionPlugin.traceMessage(
        			"getAllSavedTaskQueries(): " + e.getMessage(),
        			getClass().getName());

            throw e;
        }
    	
    	
    	return queryString;

    }

	/**
	 * Finds the change request with the query cr('<id>'); for crId "17" the query is cr('17').
	 * Exactly one match is required: none throws "not found" and two or more throw "not unique".
	 * The match's associated tasks are then fetched with the same attribute names and converted to
	 * maps.
	 */
	@Override
	public Collection<Map<String, String>> getAssociatedTasks(String crId, Collection<String> attributeNames)
			throws CmsException, BlankPasswordException {
        // Tracing runs before initialization, so the request is logged even if initialization
        // fails.
        ConnectionPlugin.traceMessage(
    			String.format("getAssociatedTasks(): CR-\"%1$s\", Attributes-%2$s", crId, attributeNames),
    			getClass().getName());
		initializeControllerBPE();
    	Object crUtils = getChangeRequestUtils();
    	Collection<?> queriedCRs =	(Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(
    			crUtils, loader, "queryObjects", 
    			new Class<?>[] {
    					clientSessionContextClass,
    					String.class,
    					Collection.class,
    			},
    			new Object[] {
    					getClientSessionContext(),
    					String.format("cr('%s')", crId),
    					attributeNames
    			}));
    	if (queriedCRs.isEmpty()) {
    		throw new CmsException(String.format("CR, %s, was not found.", crId));
    	} else
    		if (queriedCRs.size() > 1) {
        		throw new CmsException(String.format("The cr, %s, is not unique.", crId));
    	}
    	// The checks above guarantee exactly one element here.
    	Object cr = queriedCRs.iterator().next();
		Collection<?> associatedTasks = (Collection<?>) Cast.uncheckedCast(cu.callMethodByReflection(
    			cr, loader, "getAssociatedTasks", 
    			new Class<?>[] {
    					clientSessionContextClass,
    					Collection.class,
    			},
    			new Object[] {
    					getClientSessionContext(),
    					attributeNames
    			}));
		// Each task becomes one attribute-name-to-value map holding the requested attributes.
		return attributeMapFromControlledObjects(associatedTasks);
	}
}
