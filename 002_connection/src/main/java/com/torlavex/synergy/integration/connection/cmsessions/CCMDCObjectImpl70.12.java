package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All server types are reached only through reflection through loader and cu. Method names and
 * parameter class arrays must match the server classes exactly.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {
	
	/**
	 * A null controller means no login has happened yet, and each public method triggers login()
	 * in that case.
	 */
	Object controller = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	/**
	 * Shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];
	private Class<?> versionedObjectClass;
	
	/**
	 * Returns "display: synopsis" for the current task, or the literal "NONE" when there is no
	 * current task.
	 */
	public String getDefaultTask() throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getDefaultTask():", this.getClass().getName());
		
		// Logs in lazily on first use, and both exception types propagate to the caller unchanged.
		// Every public method repeats this check.
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		Object current = null;
		
		try {
			current = getCurrentTask();
			
			if (current == null) {
				ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.", this.getClass().getName());
				ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+"NONE", this.getClass().getName());
				return "NONE";
			}
			
		} catch (CmsException e) {		
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		try {
			// This call form passes the session context as the single argument to the named
			// method.
			String synopsis = (String)cu.callMethodByReflection(current, loader, "getSynopsis", getClientSessionContext());
			
			String display = (String)cu.callMethodByReflection(current, loader, "getDisplayName", getClientSessionContext());
			
			ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+display+": "+synopsis, this.getClass().getName());
			
			return display+": "+synopsis;
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}

	}
	
	/**
	 * Returns one entry per requested attribute, in the same order as attrList. Attributes absent
	 * from the cached map give "". The whole result is null when the object has no cached
	 * attribute map. attrList must be non-null, since it is read before login.
	 */
	public String[] getObjectPropertiesFromFourPartName(String fourPartName , String[] attrList) throws CmsException, BlankPasswordException {
	
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Four Part Name-"+fourPartName+", Atributes-"+attrList.toString(), this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		
		Object controlledObjectUtils;
	
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
	
			controlledObjectUtils = null;
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. "+e.toString(), this.getClass().getName());
			throw e;
		}
	
		try {
			controlledObjectUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
	
			if (controlledObjectUtils==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectUtils object", this.getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object identified;
		
		try {
			
			// identify is looked up with the session context's superclass as its first parameter type
			identified = cu.callMethodByReflection(controlledObjectUtils , loader, "identify", new Class[] {getClientSessionContext().getClass().getSuperclass() , String.class, String.class, String.class, String.class, Collection.class }, new Object[] { getClientSessionContext(), name, type, version, instance, Arrays.asList(attrList)});
			
			if (identified==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties. Null ControlledObjectWithAttributes object", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object");
			}
			
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Map attrs = (Map)cu.callMethodByReflection(identified, loader, "getCachedAttributes", noParams);
			
		if (attrs==null)
			return null;
		
		// The index i in retVal matches the index in attrList, so callers can pair names and
		// values by position.
		String[] retVal = new String[attrList.length]; 
		
		int i = 0;
		
		for (i = 0; i < attrList.length; i++) {
			
			Object current = attrs.get(attrList[i]);
			
			if (current!=null) {
				
				String baseType = (String)cu.callMethodByReflection(current, loader, "getBaseType", noParams);
							
				// Only a base type equal to "time" is formatted as a date here, while the
				// work-area path variant formats any base type containing "time". The two methods
				// can therefore return different text for the same attribute.
				if (baseType.compareTo("time")==0) {
					Date dt = (Date)cu.callMethodByReflection(current ,loader, "getValue", noParams);
					// The no-argument SimpleDateFormat uses the default pattern and locale of the
					// running JVM, so the returned date text varies by environment.
					SimpleDateFormat fmt = new SimpleDateFormat();
					if (dt!=null)
						retVal[i] = fmt.format(dt);
					else
						retVal[i] = "";
				}
				else if (baseType.compareTo("boolean")==0) {
					// Any value whose text is not exactly "true" becomes "FALSE".
					String boolValue =cu.callMethodByReflection(current ,loader, "getValue", noParams).toString();
					if (boolValue.compareTo("true")==0)
						retVal[i] ="TRUE";
					else
						retVal[i] ="FALSE";
				}
				else 
					retVal[i] = (String)cu.callMethodByReflection(current ,loader, "getValue", noParams);
			}	
			else
				retVal[i] = "";
		}
	
		ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Returns-"+retVal.toString(), this.getClass().getName());
		
		return retVal;
	}
	
	/**
	 * Unlike the four-part-name variant, attributes not found keep a null entry rather than "".
	 * Values other than time are rendered with toString, so booleans come back as their own text,
	 * not "TRUE" or "FALSE".
	 */
	public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-"+waPath+", Atributes-"+attrList.toString(), this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		Object vfu = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
				
			if (vfu==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object vLoc = null;
		
		try {
			// The session context's own runtime class is the first parameter type here, unlike
			// identify, which is looked up with its superclass.
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
					new Class[] {getClientSessionContext().getClass(), String.class, Collection.class},
					new Object[] {getClientSessionContext(), waPath, Arrays.asList(attrList)});
	
			if (vLoc==null) {
				ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
			}	
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object cobj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		
		// A null controlled object fails with an empty exception message.
		if (cobj==null)
			throw new CmsException("");

		Map currentAttrs = (Map)cu.callMethodByReflection(cobj, loader, "getCachedAttributes", noParams);
			
		String[] attrValues = new String[attrList.length];
		
		int i = 0;
		
		for (i = 0; i < attrList.length; i++) {
			Object thisAttr = currentAttrs.get(attrList[i]);
			if (thisAttr!=null) {
				String type = (String)cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
				if (type.indexOf("time") >= 0){
					Date dt = (Date)cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					if (dt!=null)
						attrValues[i] = fmt.format(dt);
					else
						attrValues[i] = "";
				}
				else
					attrValues[i] = cu.callMethodByReflection(thisAttr, loader, "getValue", noParams).toString();
			}
		}
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+attrValues.toString(), this.getClass().getName());
		
		return attrValues;
	}
	
	/**
	 * Resolves the relative path against the project four-part name into a work-area path, then
	 * delegates to getObjectPropertiesFromWaPath. The entries therefore follow that method's rules
	 * for missing and time attributes.
	 */
	public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-"+relativePath+", Project Four Part Name-"+pfpname+", Atributes-"+attrList.toString(), this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		
		String waPath = null;
		
		try {
			waPath = getWAPathFromProjReference(relativePath, pfpname);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", this.getClass().getName());
			throw e;
		}
	
		String[] props;
		
		try {
			props = getObjectPropertiesFromWaPath(waPath, attrList);
			
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-"+props.toString(), this.getClass().getName());
			
			return props;
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), this.getClass().getName());
			throw e;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): "+e.toString(), this.getClass().getName());
			throw e;
		}
	}
	
	/**
	 * Returns one entry per predecessor, in the order the server list gives them. An entry is ""
	 * when that predecessor has no cached version.
	 */
	public String[] getPredecessors( String waPath) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getPredecessors(): Path-"+waPath, this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		// Only "version" is requested. The same list is passed to the location lookup and to
		// getPredecessors, so each predecessor carries its version in the cached attributes.
		String[] attrList = new String[1];
		attrList[0] = "version";
	
		Object vfu = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	
			if (vfu==null) {
				ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	
		Object vLoc = null;
		
		try {
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
					new Class[] {getClientSessionContext().getClass(), waPath.getClass(), Collection.class},
					new Object[] {getClientSessionContext(), waPath, Arrays.asList(attrList)});
			
			if (vLoc==null) {
				ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get predecessor. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
		
		if (obj==null) {
			ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", this.getClass().getName());
			throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
		}
	
		List results = null;
	
		try {
			results = (List)cu.callMethodByReflection(obj, loader, "getPredecessors", 
					new Class[] {getClientSessionContext().getClass(), Collection.class}, 
					new Object[] {getClientSessionContext(), Arrays.asList(attrList)});
	
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getPredecessors(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		String[] retVal = new String[results.size()];
		
		for	(int i = 0; i < results.size(); i++) {
			
			Object result = results.get(i); 
	
			Map attr = (Map)cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
				
			if (attr!=null && attr.get("version")!=null) {
				retVal[i] = (String)cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
			}
			else {				
				retVal[i] = "";
			}
		}
	
		ConnectionPlugin.traceMessage("getPredecessors(): Returns-", this.getClass().getName());
		
		return retVal;
	}

	/**
	 * Returns the version of the object the project recommends for this work-area path. Returns
	 * null when the recommended object has no cached "version" attribute.
	 */
	public String getRecommendedVersion( String waPath) throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getRecommendedVersion(): Path-"+waPath, this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		String[] attrList = new String[1];
		attrList[0] = "version";
	
		Object vfu = null;
		
		try {
			vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
	
			if (vfu==null) {
				ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedFileUtils object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended version. Null VersionedFileUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. "+e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object vLoc = null;
		
		try {
			vLoc = cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", 
					new Class[] {getClientSessionContext().getClass(), waPath.getClass(), Collection.class},
					new Object[] {getClientSessionContext(), waPath, Arrays.asList(attrList)});
			
			if (vLoc==null) {
				ConnectionPlugin.traceMessage("getRecommendedVersion(): Cannot get recommended version. Null VersionedObjectLocation object.", this.getClass().getName());
				throw new CmsException("Cannot get recommended. Null VersionedObjectLocation object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}

		Object vObj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams); 
		Object theProj = cu.callMethodByReflection(vLoc, loader, "getProject", noParams); 
	
		Object obj = null;
	
		try {
			// The recommend method is looked up with versionedObjectClass as its exact second
			// parameter type, so that field must be set before this call or the lookup cannot
			// match.
			obj = cu.callMethodByReflection(theProj, loader, "recommend", 
					new Class[] {getClientSessionContext().getClass(), versionedObjectClass, Collection.class}, 
					new Object[] {getClientSessionContext(), vObj, Arrays.asList(attrList)});
	
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getRecommendedVersion(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	
		Map currentAttrs = (Map)cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
		
		if (currentAttrs!=null) {
			if (currentAttrs.get("version")!=null) {
				// getValue is invoked twice, once for the trace and once for the returned value.
				ConnectionPlugin.traceMessage("getRecommendedVersion(): Returns-"+(String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams), this.getClass().getName());
				return (String)cu.callMethodByReflection(currentAttrs.get("version"), loader, "getValue", noParams);
			}
		}
		
		return null;
	}

	/**
	 * Returns the active releases as an array. An empty server list gives an empty array.
	 */
	public String[] getReleases() throws CmsException, BlankPasswordException {
		
		ConnectionPlugin.traceMessage("getReleases(): ", this.getClass().getName());
		
		if ( controller==null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
	
		Object dbUtil = null;
		
		try {
			dbUtil = cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
		
		try {
			@SuppressWarnings("unchecked")
			List<String> releases = (List<String>)cu.callMethodByReflection(dbUtil, loader, "getActiveReleases", getClientSessionContext());
			
			ConnectionPlugin.traceMessage("getReleases(): Returns-"+releases.toString(), this.getClass().getName());
			
			// toArray with a typed empty array yields a String[] sized to the list.
			return releases.toArray(new String[0]);
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("getReleases(): "+e.getMessage(), this.getClass().getName());
			throw e;
		}
	}


	
}
