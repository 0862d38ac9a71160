package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implementation of interface CCMDCObject.
 */
public class CCMDCObjectImpl71 implements CCMDCObject 
{
	/**
	 * A null controller means no session yet; the task and directory methods call login() first in
	 * that case and reuse the existing controller otherwise.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array passed to every zero-argument reflective call; it is never
	 * written.
	 */
	private final Object[] noParams = new Object[0];
	/**
	 * Used with clientSessionContextClass as exact parameter types when the reflective calls
	 * select a method, so both have to be the classes the target methods declare, as loaded
	 * through loader.
	 */
	private Class<?> directoryClass;
	private Class<?> clientSessionContextClass;
    /**
     * Returns the URL that shows the given change request, or null if
     * the change request is not found.
     * 
     * @param	crID id of the change request
     */
    public String getChangeRequestURL(String crID) throws CmsException, BlankPasswordException 
    {
    	ArrayList<String> crAttrsToGet = new ArrayList<String>();
    	crAttrsToGet.add("displayname");
    	crAttrsToGet.add("problem_synopsis");
    	
    	// For crID "42" the query string is cr('42').
    	String queryString = "cr('" + crID + "')";
    	Object changeRequest = null;
        
    	Object crf = null;
    	// A null change request utility object aborts with CmsException before any query.
    	crf = cu.callMethodByReflection(getCrRootImpl(), loader,"changeRequestUtils", noParams);
    	if(crf == null) 
    	{
    		ConnectionPlugin.traceMessage("getChangeRequestURL(): Cannot query. Null TaskUtils object.", this.getClass().getName());
    		throw new CmsException("Cannot query. Null CRUtils object.");
    	}
		List queryResults = null;
		try
		{	
	    	// queryObjects is matched by the exact parameter types (session context, String,
	    	// Collection).
	    	queryResults = (List)  cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] {clientSessionContextClass, String.class, Collection.class} ,
	    			new Object[]{getClientSessionContext(), queryString, crAttrsToGet});
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
		}
        // Only the first match is used; no match returns null, as does a null URL below.
        if (queryResults == null || queryResults.size() < 1)
        	return null;
            
        Object obj = queryResults.get(0);
        changeRequest = obj;
        URL crURL;
        try
        {
            crURL = (URL)cu.callMethodByReflection(changeRequest, loader, "getShowChangeRequestUrl",new Class[] {clientSessionContextClass} ,
            		new Object[]{getClientSessionContext()});
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        if(crURL == null)
            return null;
        else
            return crURL.toString();
    }
    
    /**
     * Returns one row per task of the change request, each holding the taskAttrsToGet values in
     * that order, or null when the change request is not found.
     */
    public List getAssociatedTasks(String crID) throws CmsException, BlankPasswordException
    {
    	List associatedTasks = null;
        ArrayList<String> crAttrsToGet = new ArrayList<String>();
    	crAttrsToGet.add("problem_number");
    	crAttrsToGet.add("problem_synopsis");
    	
    	String queryString = "cr('" + crID + "')";
    	// The order of this array sets the column order of every returned row.
    	String[] taskAttrsToGet = new String[]{"displayname","priority","task_synopsis","release","version", "instance","task_description","status"};
  	
    	Object changeRequest = null;
        
    	Object crf = null;
    	crf = cu.callMethodByReflection(getCrRootImpl(), loader,"changeRequestUtils", noParams);
    	if(crf == null) 
    	{
    		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
    		throw new CmsException("Cannot query. Null CRUtils object.");
    	}
		List queryResults = null;
		try
		{	
            queryResults = (List)cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] {clientSessionContextClass, String.class, Collection.class} , 
            		new Object[]{getClientSessionContext(), queryString, crAttrsToGet});
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
		}
        // No matching change request returns null rather than an empty list.
        if (queryResults == null || queryResults.size() < 1)
        	return null;
            
        Object obj = queryResults.get(0);
        changeRequest = obj;
        try
        {
            associatedTasks = (List)cu.callMethodByReflection(changeRequest, loader, "getAssociatedTasks",new Class[] {clientSessionContextClass, Collection.class},
            		new Object[]{getClientSessionContext(),  Arrays.asList(taskAttrsToGet) });
        }
        catch(CmsException e)
        {
			ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
        }
        
        ArrayList<ArrayList<String>> retVal;
    	retVal = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < associatedTasks.size(); i++)
        {
            obj = associatedTasks.get(i);
            // A single null entry aborts the whole call with CmsException instead of being
            // skipped.
            if (obj == null)
            {
                ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
            }
          
            // A task without cached attributes adds no row, so the result can hold fewer rows than
            // associatedTasks.
            Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
            if(attrs==null)
            	continue;
            ArrayList<String> attrlist = new ArrayList<String>();
            for(int j=0; j<taskAttrsToGet.length; j++)
            {
            	Object attr = attrs.get(taskAttrsToGet[j]);
            	String value = "";
            	if(attr == null)
            	{
            		attrlist.add(value);	
            	}
            	else
            	{
                	// If the base type is null or empty the attribute is skipped without adding
                	// anything, so the row gets shorter and later values move left; only an absent
                	// attribute keeps its slot, as "".
                	String str = (String)cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
                	if(str==null || str.length()<=0)
                		continue;
                	
                	if(str.compareTo("time")==0)//match
                	{
                		Date dt = (Date)cu.callMethodByReflection(attr, loader, "getValue", noParams); 
                	    // new SimpleDateFormat() takes the default pattern of the JVM's default
                	    // locale, so the text differs between locales; a null date gives "".
                	    SimpleDateFormat fmt = new SimpleDateFormat();
                	    if(dt!=null)
                	    	value = fmt.format(dt);
                	    else
                	    	value = "";
                	}
                	else//get string value
                	{
                		// Non-time values use the attribute object's toString(), whereas doDirCmd
                		// reads getValue().
                		value = attr.toString();
                	}
                	attrlist.add(value);	
            	}
            }
            retVal.add(attrlist);
        }
        ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(retVal.toString()).toString(), this.getClass().getName());
    	return retVal;
    }
    /** 
     * Returns the tasks assigned to the current user, each one as its
     * display name, priority, synopsis and release joined by "@@@@".
     */
    public String[] doAssignedTaskQuery() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());
    	// Login happens only when there is no controller; login failures reach the caller
    	// unchanged.
    	if(controller==null)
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
    	ArrayList<String> results = new ArrayList<String>();
        
        String[] attrsToGet = new String[4];
        attrsToGet[0] = "displayname";
        attrsToGet[1] = "priority";
        attrsToGet[2] = "task_synopsis";
        attrsToGet[3] = "release";
        String uName = null;
        try
        {
        	uName = (String)cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
        }
        catch(CmsException e)
        {
			ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
        }
        // The user name is placed between single quotes; for user "u1" the query is
        // status='task_assigned' and resolver='u1'.
        String queryString = "status='task_assigned' and resolver='" + uName + "'";
        Object tf = null;
        try
        {
        	// taskUtils comes from getCmRootImpl(), whereas change request lookups use
        	// getCrRootImpl().
        	tf = cu.callMethodByReflection(getCmRootImpl(), loader,"taskUtils", noParams);
            if(tf == null) 
            {
            	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
                throw new CmsException("Cannot query. Null TaskUtils object.");
            }
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        
        List queryResults = null;
        try
        {	
        	queryResults = (List)  cu.callMethodByReflection(tf, loader, "queryTasks", new Class[] {clientSessionContextClass, String.class, Collection.class} ,
        			new Object[]{getClientSessionContext(), queryString, Arrays.asList(attrsToGet)});
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        if(queryResults == null)
        {
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
            // results is still empty here, so this returns a zero-length array, not null.
            return new String[results.size()];
        }
        for(int i = 0; i < queryResults.size(); i++)
        {
            Object obj = queryResults.get(i);
            if(obj == null)
            {
                ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            Object resultTask = obj;
            if(resultTask == null)
            {
            	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
            	throw new CmsException("Error in quering tasks. Null Task object.");
            }
            else
            {
                // getCachedAttributes is called twice; a task whose cached map is null adds no
                // entry to the result.
                if(cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams) != null)
                {
                    Map attributes = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
                    Object releaseAttribute = attributes.get("release");        
                    String releasename = "";
                    if(releaseAttribute != null)
                        releasename = (String)cu.callMethodByReflection(releaseAttribute,  loader, "getValue", noParams);
                    
                    String str1 = "";
                    try
                    {
                    	str1 = new StringBuilder(String.valueOf((String)cu.callMethodByReflection(resultTask,  loader, "getDisplayName", new Class[] {clientSessionContextClass}, 
                    			new Object[] {getClientSessionContext()}))).append("@@@@").toString();
                    }
                    catch(Exception e)
                    {
                    	str1 = "@@@@";
                    }
                    
                    String str2  = "";
                    try
                    {
                        str2 = new StringBuilder(String.valueOf((String)cu.callMethodByReflection(resultTask,  loader, "getPriority",new Class[] {clientSessionContextClass}, 
                        		new Object[] {getClientSessionContext()}))).append("@@@@").toString();
                    }
                    catch(Exception e)
                    {
                    	// Any exception, runtime ones included, makes priority fall back to "Any";
                    	// a failed display name or synopsis leaves only the separator, so the
                    	// field count stays four.
                    	str2 = "Any@@@@";
                    }

                    String str3 = "";
                    try
                    {
                    	str3 = new StringBuilder(String.valueOf((String)cu.callMethodByReflection(resultTask,  loader, "getSynopsis", new Class[] {clientSessionContextClass}, 
                    			new Object[] {getClientSessionContext()}))).append("@@@@").toString();
                    }
                    catch(Exception e)
                    {
                    	str3 = "@@@@";
                    }
                    
                    // The fields are display name, priority, synopsis and release, with "@@@@"
                    // after the first three only. For example "12", "high", "Fix" and "2.0" give
                    // "12@@@@high@@@@Fix@@@@2.0". A null from a getter becomes the text "null"
                    // through String.valueOf.
                    String thisTask=new StringBuilder().append(str1).append( str2).append( str3).append( releasename).toString();
                    results.add(thisTask);
                }
            }
        }
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(retVal.toString()).toString(), this.getClass().getName());
        return retVal;
    }
    /**
     * Returns the tasks assigned to the current user. Each task is an ArrayList
     * holding the values of the attributes in attrsToGet, in the same order.
     */
    public ArrayList doAssignedTaskQuery(String[] attrsToGet) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Called to fetch all tasks assigned to current user.", this.getClass().getName());
        ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
    	// Login happens only when there is no controller; login failures reach the caller
    	// unchanged.
    	if(controller==null)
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
        String uName = null;
        try
        {
        	uName = (String)cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
        }
        catch(CmsException e)
        {
			ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
			throw e;
        }
        // Same query as the no-argument version; for user "u1" it reads status='task_assigned' and
        // resolver='u1'.
        String queryString = "status='task_assigned' and resolver='" + uName + "'";
        Object tf = null;
        try
        {
        	tf = cu.callMethodByReflection(getCmRootImpl(), loader,"taskUtils", noParams);
            if(tf == null) 
            {
            	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
                throw new CmsException("Cannot query. Null TaskUtils object.");
            }
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        
        List queryResults = null;
        try
        {	
        	queryResults = (List)  cu.callMethodByReflection(tf, loader, "queryTasks", new Class[] {clientSessionContextClass, String.class, Collection.class} ,
        			new Object[]{getClientSessionContext(), queryString, Arrays.asList(attrsToGet)});
        }
        catch(CmsException e)
        {
            ConnectionPlugin.traceMessage(new StringBuilder("problemQuery(): ").append(e.getMessage()).toString(), this.getClass().getName());
            throw e;
        }
        if(queryResults == null)
        {
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
        	ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
            // A null query result gives an empty list, never null.
            return out;
        }
        for(int i = 0; i < queryResults.size(); i++)
        {
            Object obj = queryResults.get(i);
            if(obj == null)
            {
                ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            // Tasks without cached attributes are left out, so the list can be shorter than
            // queryResults.
            Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
            if(attrs==null)
            	continue;
            ArrayList<String> attrlist = new ArrayList<String>();
            for(int j=0; j<attrsToGet.length; j++)
            {
            	Object attr = attrs.get(attrsToGet[j]);
            	String value = "";
            	if(attr == null)
            	{
            		attrlist.add(value);	
            	}
            	else
            	{
                	// A null or empty base type drops the value entirely and shifts later columns
                	// left, while an absent attribute still fills its slot with "".
                	String str = (String)cu.callMethodByReflection(attr, loader, "getBaseType", noParams);
                	if(str==null || str.length()<=0)
                		continue;
                	
                	if(str.compareTo("time")==0)//match
                	{
                		Date dt = (Date)cu.callMethodByReflection(attr, loader, "getValue", noParams); 
                	    SimpleDateFormat fmt = new SimpleDateFormat();
                	    if(dt!=null)
                	    	value = fmt.format(dt);
                	    else
                	    	value = "";
                	}
                	else//get string value
                	{
                		value = attr.toString();
                	}
                	attrlist.add(value);	
            	}
            }
            out.add(attrlist);
        }
        ConnectionPlugin.traceMessage(new StringBuilder("doAssignedTaskQuery(): Returns-").append(out.toString()).toString(), this.getClass().getName());
        return out;
    }
    /**
     * Gets the object members data list with specified attributes.
     * @param objectPath a directory in the project; if it contains '@' the part before it is taken
     *               as a path relative to the project, otherwise it is looked up as a work area path
     * @param projectFPName: This is the Project name which is used for 'get members' command. syntax: <project_name>-<project_version>:<type>:<instance>
     * @param resultAttrs: This are the attributes which needs to displayed in the resulting data table.
     * ArrayList: This is returning the list of ArrayList. Each member object 
     * 			  contains an ArrayList object containing the corresponding attributes mentioned in  resultAttrs in the order in which they
     *  	      were mentioned.
    */	
    public ArrayList doDirCmd(String objectPath, String projectFPName, String[] resultAttrs) throws BlankPasswordException, CmsException
    {
        // resultAttrs is dereferenced here before any check, so it has to be non-null.
        ConnectionPlugin.traceMessage("doDirCmd(): Path-" + objectPath + ", Project FP Name-" + projectFPName + ", Attributes-" + resultAttrs.toString(), this.getClass().getName());
    	if(controller==null)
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
        List lst = null;
        Object theProject = null;
        Object theDir = null;
        Object pobj = null;
        try 
        {
        	// The project is given as a four-part name; a null lookup result ends the call with
        	// CmsException.
        	pobj = getControlledObjectFromFourPartName(projectFPName);
            if(pobj == null)
            {
                ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name. Null ObjectWithAttributes object.", this.getClass().getName());
                throw new CmsException("Failed to get object from project fp name. Null ObjectWithAttributes object.");
            }
        }
        catch(BlankPasswordException e)
        {
            ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
            throw e;
        }
        catch(CmsException e)
        {
        	ConnectionPlugin.traceMessage("doDirCmd(): Failed to get object from project fp name." + e.toString(), this.getClass().getName());
        	throw e;
        }
        theProject = pobj;
        if(theProject == null)
        {
        	ConnectionPlugin.traceMessage("doDirCmd(): Failed to get Project object. Null Project object.", this.getClass().getName());
        	throw new CmsException("Failed to get project from ObjectWithAttributes. Null ObjectWithAttributes.");
        }
        // These attributes are requested only for the work area lookup in the else branch; they do
        // not shape the returned rows.
        String[] attrList = new String[4];
        attrList[0] = "name";
        attrList[1] = "version";
        attrList[2] = "type";
        attrList[3] = "instance";
        // Only the text before the first '@' is used, as a directory path relative to the project;
        // for example "src/java@x" gives "src/java". Without '@' the whole string is looked up as
        // a work area path.
        if(objectPath.indexOf('@') != -1)
        {
            int pos = objectPath.indexOf('@');
            String dirPath = objectPath.substring(0, pos);
            try
            {
                // A directory that cannot be resolved makes the method return null.
                theDir = getDirFromRelativePath(theProject, dirPath, null);
                if(theDir == null)
                	return null;
                lst = (List)cu.callMethodByReflection(theProject, loader, "getMembers", new Class[] {clientSessionContextClass, directoryClass, Collection.class},
                		new Object[] {getClientSessionContext(), theDir, Arrays.asList(resultAttrs)});    
            }
            catch(CmsException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.getMessage()).toString(), this.getClass().getName());
                throw e;
            }
            catch(NullPointerException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.toString()).toString(), this.getClass().getName());
                throw new CmsException(new StringBuilder("doDirCmd(): ").append(e.toString()).toString());
            }
        } else
        {
            try
            {
            	Object vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams );
            	Object vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {clientSessionContextClass, String.class, Collection.class}, 
            			new Object[] {getClientSessionContext(), objectPath, Arrays.asList(attrList)});
            	theDir = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams );
                // A work area path that maps to no controlled object makes the method return null.
                if(theDir == null)
                	return null;
                lst = (List)cu.callMethodByReflection(theProject, loader, "getMembers", new Class[] {clientSessionContextClass, directoryClass, Collection.class},
                		new Object[] {getClientSessionContext(), theDir, Arrays.asList(resultAttrs)});    
                
            }
            catch(CmsException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.getMessage()).toString(), this.getClass().getName());
                throw e;
            }
            catch(NullPointerException e)
            {
                ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): ").append(e.toString()).toString(), this.getClass().getName());
                throw new CmsException(new StringBuilder("doDirCmd(): ").append(e.toString()).toString());
            }
        }
        
        // A null member list returns null; an empty one yields an empty result list.
        if(lst == null)
        {
            ConnectionPlugin.traceMessage("doDirCmd(): Returns-" + lst, this.getClass().getName());
        	return null;
        }
        ArrayList<ArrayList<String>> objattrlist = new ArrayList<ArrayList<String>>();
        for(int i = 0; i< lst.size(); i++)
        {
            Object obj = lst.get(i);
            Map attrResults = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
            ArrayList<String> attrlist = new ArrayList<String>();
            // Every row gets exactly resultAttrs.length entries in resultAttrs order, with "" for
            // a missing attribute map or attribute, so columns stay fixed; add(k, ...) appends
            // because k always equals the current size.
            for(int k = 0; k < resultAttrs.length; k++)
            {
                if(attrResults == null)
                {
                    attrlist.add(k, "");
                    continue;
                }
                Object curAttr = attrResults.get(resultAttrs[k]);
                if(curAttr == null)
                {
                    attrlist.add(k, "");
                    continue;
                }
                String str = (String)cu.callMethodByReflection(curAttr, loader,"getBaseType", noParams );
                if(str.compareTo("time") == 0)//match
                {
                	Date dt = (Date)cu.callMethodByReflection(curAttr, loader, "getValue", noParams); 
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    String attrval = "";
                    if(dt != null)
                        attrval = fmt.format(dt);
                    attrlist.add(k, attrval);
                } else//get string value
                {
                	// Non-time values here come from getValue() and are cast to String.
                	String attrval = (String)cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
                    attrlist.add(k, attrval);
                }
            }
            objattrlist.add(i, attrlist);
        }
        ConnectionPlugin.traceMessage(new StringBuilder("doDirCmd(): Returns-").append(objattrlist.toString()).toString(), this.getClass().getName());
        return objattrlist;
    }
    
}
