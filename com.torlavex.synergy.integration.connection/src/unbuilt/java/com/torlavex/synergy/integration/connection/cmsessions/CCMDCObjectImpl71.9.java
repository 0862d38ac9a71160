/*
 * Reads and changes objects, tasks and releases on a CM server whose object API is reached only by
 * reflection. Each method first calls initializeController. It then gets a utility object from
 * getCmRoot (controlledObjectUtils, databaseUtils or versionedFileUtils) and calls named methods
 * on it, passing getClientSessionContext() as the session argument. Attribute values are unpacked
 * from maps of attribute objects by calling getValue on each. Caught CmsExceptions are traced
 * through ConnectionPlugin.traceMessage and rethrown unchanged.
 * getObjectPropertiesFromRelativePath turns a project-relative path into a workarea path and then
 * delegates to getObjectPropertiesFromWaPath.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.SynergyTask;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides selected operations of CCMDCObjectLatest. The server types are named by strings and
 * parameter class arrays rather than compiled references, so a misspelled method name or a wrong
 * parameter list is not caught at compile time.
 */
public class CCMDCObjectImpl71 extends CCMDCObjectLatest
{

	
	/**
	 * Modifies the attribute value of the object.
	 * 
	 * @param attr Attribute name.
	 * @param newValue New attribute value.
	 * @param attrtype Attribute type.
	 * @param fourPartName four part name of the specified object.
	 * @param subprj Whether the attribute of the subprojects is modified as well.
	 * @throws CmsException Thrown when it cannot modify the attribute value.
	 */
	@Override
	public void modifyAttrValue(String attr, String newValue, String attrtype, String fourPartName, boolean subprj ) throws CmsException
	{
		ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-" +attr + ", New Value-" + newValue + ", " + "Attribute Type-" + attrtype + "Four Part Name-" +fourPartName, this.getClass().getName()); 
		initializeController(); 
		// The four parts start as empty strings so they are definitely assigned before the try. If
		// any parse call fails, the method rethrows, so the empty values are never sent to the
		// server.
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		try
		{
			// Splits the four part name with the inherited parsers. The parts become the lookup
			// keys for identify below.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = this.getCVType(fourPartName);
			instance = getInstance(fourPartName);
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. " + e.toString(), this.getClass().getName());
			throw e;
		}
		Object gen = null;
		try
		{
			 // The utility object must be non-null before identify can be called on it. A null is
			 // turned into a CmsException, which the catch just below traces and rethrows.
			 gen = cu.callMethodByReflection(getCmRoot(), loader, "controlledObjectUtils", noParams);
			 if (gen == null){
				 ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectUtils object", this.getClass().getName());
				 throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			 }
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
			throw e;
		}	
		try
		{
			// identify receives the parts in the order name, type, version, instance, which is not
			// the order they were parsed in. A null Collection fills the last parameter.
			Object obj = cu.callMethodByReflection(gen,loader, "identify", new Class[]{clientSessionContextClass, String.class, String.class, String.class, String.class,Collection.class}, new Object[]{getClientSessionContext(), name, type, version, instance,null});
			// A null identified object stops the method before anything is written.
			if (obj == null){
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
			}
			// Builds the attribute through the static buildAttribute of the Attribute helper
			// class, which is looked up by name through loader. Its arguments are the attribute
			// name, type and new value.
			Object attribute = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",loader, "buildAttribute", attr, attrtype, newValue);	
			Object theObj = obj;
			
			// The parameter class given for setAttribute is the superclass of the built
			// attribute's runtime class. This lets the reflective lookup match a declared
			// parameter of the base type rather than the concrete subclass.
			cu.callMethodByReflection(theObj,loader, "setAttribute", new Class[]{clientSessionContextClass, attribute.getClass().getSuperclass()}, new Object[]{getClientSessionContext(), attribute});
			// With subprj set, the same name, type and value are also written to every subproject
			// returned below.
			if (subprj)
			{
				// Only "name" is requested for each subproject, because the entries are used just
				// to reach their controlled objects.
				ArrayList<String> tempList = new ArrayList<String>(1);
				tempList.add("name");
				
				// true is passed as getSubprojects' boolean argument. The result is cast to List,
				// so iteration depends on the server returning a list.
				List<?> subProjList = (List<?>) cu.callMethodByReflection(theObj,loader, "getSubprojects", new Class[]{clientSessionContextClass, boolean.class, Collection.class}, new Object[]{getClientSessionContext(), Boolean.valueOf(true), tempList});
				// The top object is already changed before this loop starts. A null entry ends the
				// loop with a CmsException, and subprojects before it keep their new value.
				for (int i = 0; i < subProjList.size(); i++)
				{
					Object tempObj = subProjList.get(i);
					if (tempObj == null){
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectWithAttributes object", this.getClass().getName());
						throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
				 	// A new attribute is built for each subproject instead of reusing the one set
				 	// on the top object.
				 	Object attr2 = cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",loader, "buildAttribute", attr, attrtype, newValue);	
					// Subproject entries are wrappers, so getControlledObject unwraps each one
					// before setAttribute is called on it.
					Object theObj2 = cu.callMethodByReflection(tempObj,loader, "getControlledObject", noParams);
					cu.callMethodByReflection(theObj2,loader, "setAttribute", new Class[]{clientSessionContextClass, attr2.getClass().getSuperclass()}, new Object[]{getClientSessionContext(), attr2});
				}
			}
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("modifyAttrValue(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-", this.getClass().getName());
		return;
	}
	
	/**
	 * Retrieves the CM Version string of the library.
	 * 
	 *  @return Version string.
	 *  @exception com.torlavex.synergy.integration.util.common.CmsException
	 */
	@Override
	public String getCmVersion() throws CmsException{
		ConnectionPlugin.traceMessage("getCmVersion():", this.getClass().getName());
		initializeController();
		Object dbUtil= null;
		try
		{
			 // databaseUtils is the object that supplies getProductVersion. A null utility is
			 // rejected before the call.
			 dbUtil=cu.callMethodByReflection(getCmRoot(),loader, "databaseUtils", noParams);
			 if (dbUtil == null){
				 ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.", this.getClass().getName());
				 throw new CmsException("Cannot get product version. Null DatabaseUtils object.");
			 }
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getCmVersion():" + e.getMessage(), this.getClass().getName());
			throw e;
		}	
		String version = "";
		try
		{
			// The reflective result is cast to String. A null version is turned into a
			// CmsException, so callers never receive null from this method.
			version = (String)cu.callMethodByReflection(dbUtil, loader, "getProductVersion", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
			if (version == null){
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version", this.getClass().getName());
				throw new CmsException("Cannot get product version. Null version");
			}
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getCmVersion(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getCmVersion(): Returns-" + version, this.getClass().getName());
		return version;
	}

	/**
	 * Returns a one-line label for the current task in the form "display: synopsis". For example,
	 * display "task42" and synopsis "Fix login" give "task42: Fix login". With no current task it
	 * returns the literal "NONE" instead of throwing.
	 */
	@Override
	public String getDefaultTask() throws CmsException {
		ConnectionPlugin.traceMessage("getDefaultTask():", this.getClass().getName());
		initializeController();
		Object current = null;
		try {
			// getCurrentTask is inherited. A null result is not an error here; only a thrown
			// CmsException is.
			current = this.getCurrentTask();
			if (current == null) {
				ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.",this.getClass().getName());
				ConnectionPlugin.traceMessage("getDefaultTask(): Returns-NONE", this.getClass().getName());
				return "NONE";
			}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
			try {
				// The synopsis and display name are fetched in two separate calls. A null from
				// either is concatenated as the text "null".
				String synopsis = (String)cu.callMethodByReflection(current, loader, "getSynopsis", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
				String display = (String)cu.callMethodByReflection(current, loader, "getDisplayName", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
				ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+display + ": " + synopsis, this.getClass().getName());
				return display + ": " + synopsis;
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
				throw e;
			}
		}

	/*
	 * Returns the default task for the current user together with a set of
	 * task attributes:
	 * 
	 * task_synopsis 
	 * release
	 * task_description 
	 * resolver 
	 * platform 
	 * priority
	 * 
	 * Returned in a SynergyTask version. See com.torlavex.synergy.integration.util.common.SynergyTask for more details.
	 */
	@Override
	public SynergyTask getDefaultTaskWithAttrs() throws CmsException {
		ConnectionPlugin.traceMessage("getDefaultTaskWithAttrs():", this.getClass().getName());
		initializeController();
		Object current = null;
		try {
			current = this.getCurrentTask();
			if (current == null) {
				ConnectionPlugin.traceMessage("getDefaultTaskWithAttrs(): Current Task is Null.",this.getClass().getName());
				ConnectionPlugin.traceMessage("getDefaultTaskWithAttrs(): Returns-NONE", this.getClass().getName());
				return null;
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getDefaultTaskWithAttrs(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		try {
			// Only these six attribute names are requested. The map returned below is looked up
			// with exactly the same names.
			Collection<String> attrsToFetch = new ArrayList<String>();
			attrsToFetch.add("task_synopsis");
			attrsToFetch.add("release");
			attrsToFetch.add("task_description");
			attrsToFetch.add("resolver");
			attrsToFetch.add("platform");
			attrsToFetch.add("priority");

			// getAttributes returns a map keyed by attribute name. Each value is an attribute
			// object whose content is read with getValue.
			Map<?, ?> synTaskAttrs = (Map<?, ?>) cu.callMethodByReflection(
					current, loader,
					"getAttributes",
					new Class[] { clientSessionContextClass, Collection.class },
					new Object[] { getClientSessionContext(), attrsToFetch });

			// The task id is fetched separately because it is not one of the requested attributes.
			String taskId = (String) cu.callMethodByReflection(current,
							loader, "getTaskId",
							new Class[] { clientSessionContextClass },
							new Object[] { getClientSessionContext() });
			
			// taskAttrs gets a key only when the server returned a non-null attribute for that
			// name. A missing attribute is therefore an absent key, not a null value.
			Map<String, String> taskAttrs = new HashMap<String, String>();


			Object curAttr = null;
			String curAttrVal = null;
			
			// Each of the six blocks repeats the same lookup-then-getValue step, and the result is
			// cast to String. curAttr and curAttrVal are reused across the blocks.
			curAttr = synTaskAttrs.get("task_synopsis");
			if (curAttr != null) {
				curAttrVal = (String) cu.callMethodByReflection(
						curAttr, loader, "getValue", noParams);
				taskAttrs.put("task_synopsis",curAttrVal);
			}
			curAttr = synTaskAttrs.get("release");
			if (curAttr != null) {
				curAttrVal = (String) cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
				taskAttrs.put("release",curAttrVal);
			}
			curAttr = synTaskAttrs.get("task_description");
			if (curAttr != null) {
				curAttrVal = (String) cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
				taskAttrs.put("task_description",curAttrVal);
			}
			curAttr = synTaskAttrs.get("resolver");
			if (curAttr != null) {
				curAttrVal = (String) cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
				taskAttrs.put("resolver",curAttrVal);
			}
			curAttr = synTaskAttrs.get("platform");
			if (curAttr != null) {
				curAttrVal = (String) cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
				taskAttrs.put("platform",curAttrVal);
			}
			curAttr = synTaskAttrs.get("priority");
			if (curAttr != null) {
				curAttrVal = (String) cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
				taskAttrs.put("priority",curAttrVal);
			}

			// The SynergyTask holds the task id, the raw server task object and the collected
			// attribute strings.
			SynergyTask retval = new SynergyTask(taskId, current, taskAttrs);
			
			return retval;
			
		} catch (CmsException e) {
				ConnectionPlugin.traceMessage("getDefaultTaskWithAttrs(): " + e.getMessage(), this.getClass().getName());
				throw e;
		}
	}
	
	/**
	 *  Return the property of the specified object in the attribute list.
	 *  
	 *  @param waPath The workarea path of the specified object
	 *  @param  attrList  The list to get properties of specified object
	 *  @return The property array of the object in the attribute list
	 */
	@Override
	@Deprecated
	public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException{
		ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-" +waPath + ", Atributes-" + attrList.toString(), this.getClass().getName());
		initializeController();
		Object vfu = null;
		try
		{
			// versionedFileUtils resolves workarea paths. A null utility object is rejected before
			// the lookup.
			vfu = cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
			if (vfu == null){
				ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
			}
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		Object vLoc = null;
		try
		{
			// The requested names are sent with the lookup as a List. The values below are then
			// read with getCachedAttributes on the object from this lookup, not with another
			// fetch.
			vLoc = cu.callMethodByReflection(vfu,loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{clientSessionContextClass, String.class, Collection.class}, new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
			if (vLoc == null){
				ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
			}
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		// The location wraps the object; getControlledObject unwraps it. A null is rejected with
		// an empty-message CmsException that is not traced.
		Object cobj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		if (cobj == null) { throw new CmsException("");}
		
		Map<?, ?> currentAttrs = (Map<?,?>) cu.callMethodByReflection(cobj, loader, "getCachedAttributes", noParams);
		
		// one value per requested attribute, in the order of attrList
		String[] attrValues = new String[attrList.length];
		int i = 0;
		for (i = 0; i < attrList.length; i++) {
			// A requested name missing from the cached map leaves its slot null. The returned
			// array can therefore mix null entries with strings.
			Object thisAttr = currentAttrs.get(attrList[i]);
			if (thisAttr != null) {
				String type = (String) cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
				// Any base type whose name contains "time" is read as a Date. It is formatted with
				// SimpleDateFormat's default pattern and default locale, and a null date becomes
				// "".
				if (type.indexOf("time") >= 0) {
					Date dt = (Date) cu.callMethodByReflection(thisAttr,loader,"getValue", noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					if (dt != null) {
						attrValues[i] = fmt.format(dt);
					} else {
						attrValues[i] = "";
					}
				} else {
					// Every other base type is returned as the toString of its value.
					attrValues[i] = ((cu.callMethodByReflection(thisAttr,loader, "getValue", noParams)).toString());
				}
			}
		}
		ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+attrValues.toString(), this.getClass().getName());
		return attrValues;

	}

	/**
	 * Return the property of the specified object in the attribute list.
	 * 
	 *  @param relativePath The path of the specified object relative to the project
	 *  @param pfpname The four part name of the project
	 *  @param attrList  The list to get properties of specified object
	 *  @return The property array of the object in the attribute list
	 */
	@Override
	public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList) throws CmsException{
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-" +relativePath + ", Project Four Part Name-" + pfpname + ", Atributes-" + attrList.toString(), this.getClass().getName());
		
		initializeController();
		String waPath = null;
		try
		{
			// Converts the project-relative path to a workarea path using the project's four part
			// name. Failures are traced with an empty detail and rethrown.
			waPath = this.getWAPathFromProjReference(relativePath, pfpname);
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", this.getClass().getName());
			throw e;
		}
		try {
			// The workarea path is passed on unchanged, so both property methods return values in
			// the same order and format.
			String[] props = this.getObjectPropertiesFromWaPath(waPath,attrList);
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+props.toString(), this.getClass().getName());
			return props;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.toString(), this.getClass().getName());
			throw e;
		}
	}
	
	/**
     * Get predecessors of the specified object.
     * 
	 * @param waPath the workarea path of the object
     * @return The list of predecessors name for the object
     */
    @Override
    public String[] getPredecessors(String waPath) throws CmsException
    {
    	ConnectionPlugin.traceMessage("getPredecessors(): Path-" +waPath, this.getClass().getName()); 
    	initializeController();
    	// Only "version" is requested, both for the workarea lookup and for each predecessor,
    	// since that is the only value returned.
    	String[] attrList = new String[1];
    	attrList[0] = "version";
    	Object vfu = null;
    	try
    	{
    	    vfu=cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
    	    if (vfu == null){
    	    	ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.", this.getClass().getName()); 
    	    	throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
    	    }
    	}
    	catch(CmsException e){
    		ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. " +e.getMessage(), this.getClass().getName()); 
    		throw e;
    	}
    	Object vLoc = null;
    	try
    	{
    	    // The parameter class here is waPath.getClass(), which is String for any non-null
    	    // path. The path must therefore be non-null to build the call.
    	    vLoc = cu.callMethodByReflection(vfu,loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class}, new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
    	}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getPredecessors(): " +e.getMessage(), this.getClass().getName()); 
			throw e;
		}
		// The controlled object is unwrapped from the location. A null object is rejected before
		// predecessors are asked for.
		Object obj=cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		if(obj==null) {
			ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", this.getClass().getName()); 
			throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
		}
		List<?> results=null;
		try 
		{
			// The predecessors come back as a List, each with its cached "version" attribute.
			results=(List<?>)cu.callMethodByReflection(obj, loader, "getPredecessors", new Class[]{clientSessionContextClass, Collection.class}, new Object[]{getClientSessionContext(), Arrays.asList(attrList)});
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getPredecessors(): " +e.getMessage(), this.getClass().getName()); 
			throw e;
		}
		// The array has one slot per predecessor, in the server's list order. A predecessor with
		// no cached version yields "" rather than null, so the array holds no nulls.
		String[] retVal=new String[results.size()];
		for(int i=0;i<results.size();i++){
			Object result=results.get(i);
			Map<?, ?> attr = (Map<?, ?>) cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
			if (attr==null || attr.get("version") == null) {
				retVal[i] = "";
			} else {
				retVal[i] = (String) cu.callMethodByReflection(attr.get("version"), loader, "getValue",noParams);
			}
		}
		ConnectionPlugin.traceMessage("getPredecessors(): Returns-", this.getClass().getName()); 
		return retVal;	
    }
	

    /**
     * Get recommend version for the specified object.
     * 
     *  @param waPath The workarea path of the specified object
     *  @return The version name of specified object
     */
    @Override
    public String getRecommendedVersion(String waPath) throws CmsException
    {
		ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-" +waPath, this.getClass().getName());
    	initializeController();
    	// As in getPredecessors, only "version" is requested for the lookup and for the
    	// recommended object.
    	String[] attrList = new String[1];
    	attrList[0] = "version";
    	Object vfu = null;
    	try
    	{
    	    vfu=cu.callMethodByReflection(getCmRoot(), loader, "versionedFileUtils", noParams);
    	    if (vfu == null){
    	    	ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName()); 
    	    	throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
    	    }
    	}
    	catch(CmsException e){
    		ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. " +e.getMessage(), this.getClass().getName()); 
    		throw e;
    	}
    	Object vLoc = null;
    	try{
    	    vLoc = cu.callMethodByReflection(vfu,loader, "getObjectsFromWorkAreaPathNoSync", new Class[]{clientSessionContextClass, waPath.getClass(), Collection.class}, new Object[]{getClientSessionContext(), waPath, Arrays.asList(attrList)});
    	}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getRecommendedVersion(): " +e.getMessage(), this.getClass().getName()); 
			throw e;
		}
		// The controlled object and its project both come from the same location. The project is
		// then asked which version of that object it recommends.
		Object vObj=cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		Object theProj=cu.callMethodByReflection(vLoc, loader, "getProject", noParams);
		Object obj=null;
		try
		{
			// versionedObjectClass is the declared parameter type, so vObj is matched as a
			// versioned object rather than by its runtime class.
			obj=cu.callMethodByReflection(theProj, loader, "recommend", new Class[]{clientSessionContextClass, versionedObjectClass, Collection.class},
					new Object[]{getClientSessionContext(), vObj, Arrays.asList(attrList)});
		}
		catch(CmsException e)
		{
			ConnectionPlugin.traceMessage("getRecommendedVersion(): " +e.getMessage(), this.getClass().getName()); 
			throw e;
		}
		Map<?, ?> currentAttrs = (Map<?, ?>) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
    	// Returns null when the recommended object carries no cached version, unlike
    	// getPredecessors, which uses "".
    	if (currentAttrs==null || currentAttrs.get("version") == null) {
    		return null;
    	} else {
    		// getValue is called twice on the same attribute, once for the trace text and once for
    		// the returned value.
    		ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-" +(String) cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams), this.getClass().getName());
    		return (String) cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams);
    	}
	}

	/**
	 *  Get the Releases.
	 * 
	 *  @return The active releases.
	 */
	@Override
	public String[] getReleases() throws CmsException
	{
		ConnectionPlugin.traceMessage("getReleases(): " , this.getClass().getName()); 
		initializeController();
		Object dbUtil= null;
		try
		{
			 // databaseUtils supplies the active releases. Unlike getCmVersion, no null check is
			 // made on it here.
			 dbUtil=cu.callMethodByReflection(getCmRoot(), loader, "databaseUtils", noParams);
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getReleases(): " +e.getMessage(), this.getClass().getName()); 
			throw e;
		}	
		try
		{
			@SuppressWarnings("unchecked")
			List<String> releases = (List<String>) cu.callMethodByReflection(dbUtil, loader, "getActiveReleases", new Class[]{clientSessionContextClass}, new Object[]{getClientSessionContext()});
			ConnectionPlugin.traceMessage("getReleases(): Returns-"+releases.toString(), this.getClass().getName());
			// Converting with a zero-length array lets toArray size the result. An empty release
			// list gives an empty array.
			return releases.toArray(new String[0]);
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	}


}
