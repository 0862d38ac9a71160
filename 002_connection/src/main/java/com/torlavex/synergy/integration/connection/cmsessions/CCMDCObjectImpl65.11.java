package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reaches the CM object API only through reflection on objects loaded by the class loader, so none
 * of its types appear here. Every public method logs in first if that has not happened yet.
 */
public class CCMDCObjectImpl65 implements CCMDCObject
{
	/**
	 * A null controller means no login has been done; each public method tests it before any
	 * reflective call.
	 */
	Object controller = null;	
	Object sessionContext = null;

	
	/**
	 * An empty delimiter means it is not yet known; openQueryDialog returns this field only when
	 * it is non-empty.
	 */
	String delimiter = "";
	private final ClassLoader loader;
	private final ConnectionUtils cu;

	/**
	 * A shared empty argument array for reflective calls that take no parameters.
	 */
	private final Object[] noParams = new Object[0];	
	

	/**
	 * Looks up the version delimiter of the database, or returns the cached one if set.
	 */
	public String openQueryDialog()
			throws CmsException, BlankPasswordException {
		// A non-empty field is returned without a database lookup.
		if ( delimiter.length() > 0 ) {
			return delimiter;
		}
		String vDelim = "";
		
		ConnectionPlugin.traceMessage("getVersionDelim(): ",getClass().getName());

		// Logs in lazily. Both login exceptions are rethrown unchanged, so callers see the same
		// failure types as login itself.
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}	
		}		
		Object dbUtil = null;
		try{
			dbUtil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils",noParams);
			if ( dbUtil == null ){
				ConnectionPlugin.traceMessage("getVersionDelim(): Can't get version delimiter. Null DatabaseUtils object."
													  ,getClass().getName());
				throw new CmsException("Can't get version delimiter. Null DatabaseUtils object.");
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getVersionDelim(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		try {
			// A null delimiter is not an error here: it becomes "" instead of a CmsException,
			// unlike getCmVersion.
			vDelim = (String)cu.callMethodByReflection(dbUtil,loader,"getVersionDelimiter",sessionContext);
			if (vDelim == null){
				ConnectionPlugin.traceMessage("getVersionDelim(): Delimiter is null. " +
														"Returns-", getClass().getName());
				return "";
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getVersionDelim(): "+e.getMessage(),getClass().getName());
			throw e;
		} catch (RuntimeException e){
			e.printStackTrace();
		}
		ConnectionPlugin.traceMessage("getVersionDelim(): " +
				"Returns-"+vDelim, getClass().getName());
		return vDelim;
	}

	private String getName(String fourPartName) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getName(): ",getClass().getName());
		try {
			String delim = getVersionDelim();
			// With no delimiter known, the name is "" and the split is not attempted.
			if (delim == null) return "";
			if (delim.length()<=0 ) return ""; 
			// The name must contain the delimiter. If indexOf returns -1, substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			int pos = fourPartName.indexOf(delim);
			return fourPartName.substring(0,pos);
		} catch (BlankPasswordException e) {
			// The blank-password failure is rethrown as CmsException, so callers that parse names
			// only handle CmsException.
			throw new CmsException(e.toString());
		} catch (CmsException e) {
			throw e;
		}
	}

	private String getVersion(String fourPartName) throws CmsException{
		ConnectionPlugin.traceMessage("getVersion(): ",getClass().getName());
		try {
			String delim = getVersionDelim();
			if (delim == null) return "";
			if (delim.length()<=0 ) return ""; 
			int bPos = fourPartName.indexOf(delim);
			int ePos = fourPartName.indexOf(':');
			// The version runs from one character past the delimiter's start up to the first
			// colon, so the delimiter is taken to be one character and must come before the first
			// colon. With delimiter "-", "foo.c-3:csrc:1" gives "3".
			return fourPartName.substring(bPos+1,ePos);
		} catch (BlankPasswordException e) {
			// getVersion declares only CmsException, so this wrapping is required for it to
			// compile.
			throw new CmsException(e.toString());
		} catch (CmsException e) {
			throw e;
		}
	}

	private String getCVType(String fourPartName) throws CmsException{
		ConnectionPlugin.traceMessage("getCVType(): ",getClass().getName());
		int bPos = fourPartName.indexOf(':');
		if ( bPos < 0 )
			throw new CmsException("Invalid four part name.");				
		int ePos = fourPartName.lastIndexOf(':');
		if ( ePos < 0 )
			throw new CmsException("Invalid four part name.");
		// The type lies between the first and last colon: "foo.c-3:csrc:1" gives "csrc". With only
		// one colon both positions are equal and the result is "".
		return fourPartName.substring(bPos+1,ePos);
	}

	private String getInstance(String fourPartName) throws CmsException{
		ConnectionPlugin.traceMessage("getInstance(): ",getClass().getName());
		int pos = fourPartName.lastIndexOf(':');
		if ( pos < 0 ) throw new CmsException("Invalid four part name.");
		// Everything after the last colon: "foo.c-3:csrc:1" gives "1". A trailing colon gives "".
		return fourPartName.substring(pos+1,fourPartName.length()); 
	}

	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#getSourcePath(java.lang.String)
	 */
	public String getSourcePath(String fourPartName) throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getSourcePath(): Four Part Name-"+fourPartName,getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		Object myObj = null;
		try {
			myObj = getControlledObjectFromFourPartName(fourPartName);
		} 
		catch(CmsException e) { throw e; }

		// The object returned for the four-part name is unwrapped once more before asking for its
		// path.
		Object it = cu.callMethodByReflection(myObj,loader,"getControlledObject",noParams); 
		String temppath = "";
		try {
			temppath = (String)cu.callMethodByReflection(it,loader,
                                                                 "getTempSourcePath",sessionContext);
			// A null path is reported as "" rather than as an error.
			if (temppath == null){
				ConnectionPlugin.traceMessage("getSourcePath(): Returns-",getClass().getName());
				return "";	
			}
		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("getSourcePath(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getSourcePath(): Returns-"+temppath,getClass().getName());
		return temppath;
	}

	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#getAttrValue(java.lang.String, java.lang.String)
	 */
	public String[] getAttrValue(String attr,String fourPartName) throws CmsException, BlankPasswordException{ 
		ConnectionPlugin.traceMessage("getAttrValue(): "+ "Atribute-"+attr+", Four Part Name-"+fourPartName,
												getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		try {
			// All four parts come from the same four-part name. A failure in any one aborts before
			// any API object is fetched.
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. "+e.toString(),
												   getClass().getName());
			throw e;
		}
		
		// identify takes a collection of attribute names to load with the object, so the single
		// requested name is wrapped in a one-element list.
		String[] attrList = new String[1];
		attrList[0] = attr;
		Object gen = null;
		try{
			gen = cu.callMethodByReflection(getCmRootImpl(),loader,"controlledObjectUtils",noParams);
			if ( gen == null ){
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. "+
														"Null ControlledObjectUtils object",
														getClass().getName());
				throw new CmsException("Cannot get attribute value. Null ControlledObjectUtils object");
			}
		}catch (CmsException e){
			ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value "+e.getMessage(),
												   getClass().getName());
			throw e;
		}
		Object obj;
		try{
			// Parameter types are given explicitly, so the first one is the superclass of the
			// session context's runtime class, not the runtime class itself. That superclass must
			// match identify's declared parameter.
			obj = cu.callMethodByReflection(gen,loader,"identify",
                                                        new Class[]{sessionContext.getClass().getSuperclass(),
                                                                    String.class,String.class,String.class,
                                                                    String.class,Collection.class},
                                                        new Object[]{sessionContext,name,type,version,instance,
                                                                     Arrays.asList(attrList)});
			if ( obj == null ){
				ConnectionPlugin.traceMessage("getAttrValue(): Cannot get attribute value. "+
														"Null ControlledObjectWithAttributes object",
														getClass().getName());
				throw new CmsException("Cannot get attribute value. Null ControlledObjectWithAttributes object");
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getAttrValue(): "+e.getMessage(),getClass().getName());
			throw e;
		}	
		Map attrs = (Map)cu.callMethodByReflection(obj,loader,"getAttributes",noParams);
		// A null attribute map yields null, not an empty array.
		if ( attrs == null ) return null;
		// The array is sized by the map, while the loop indexes it by the position of the
		// requested attribute.
		String[] retVal = new String[attrs.size()];
		int i = 0;
		for (i=0; i< attrList.length; i++) {
			Object current = attrs.get(attrList[i]);
			if ( current != null ) {
				String str = (String)cu.callMethodByReflection(current,loader,"getBaseType",noParams);
				// Time values are formatted with SimpleDateFormat's default pattern and the
				// default locale. A null date gives "".
				if (str.compareTo("time") == 0){
					Date dt = 
						(Date)cu.callMethodByReflection(current,loader,"getValue",noParams);
					SimpleDateFormat fmt = new SimpleDateFormat();
					if ( dt != null ) {							
						retVal[i] = fmt.format(dt);		
					} else {
						retVal[i] = "";
					}
				} else if (str.compareTo("boolean") == 0){
					String str2 = (String)cu.callMethodByReflection(current,loader,"getValue",noParams);
					// Only the exact value "true" maps to "TRUE"; any other value maps to "FALSE".
					if (str2.compareTo("true") == 0){
						retVal[i] = "TRUE";
					} else {
						retVal[i] = "FALSE";
					}
				} else {
					retVal[i] = (String)cu.callMethodByReflection(current,loader,"getValue",noParams);
				}
			} else {
				// An attribute the object does not have gives "" rather than null.
				retVal[i] = "";	
			}
			i++;
		}
		ConnectionPlugin.traceMessage("getAttrValue(): Returns-"+retVal,getClass().getName());
		return retVal;	
	}

	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#deleteObjectAttribute(java.lang.String, java.lang.String, boolean)
	 */
	public String deleteObjectAttribute(String attr,String fourPartName,boolean subprj) 
             throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Atribute-"+attr+
                                              ", Four Part Name-"+fourPartName,getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		// The returned message is fixed before any work is done. It is the same whether or not the
		// top object had an attribute to delete.
		String out = "Attribute "+attr+" deleted.";
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen = null;
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot " +
					"delete attribute value. "+e.toString(),
					getClass().getName());
			throw e;
		}

		try{
			gen = cu.callMethodByReflection(getCmRootImpl(),loader,"controlledObjectUtils",noParams);
			if ( gen == null ){
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): " +
						"Cannot get attribute value. Null ControlledObjectUtils object",
						getClass().getName());
				throw new CmsException("Cannot delete attribute value. Null ControlledObjectUtils object");
			}
		}catch (CmsException e){
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): Cannot get attribute value " +
					e.getMessage(),
					getClass().getName());
			throw e;
		}
		try {
			// A null attribute collection asks identify for the object without loading any
			// attributes.
			Object obj = cu.callMethodByReflection(gen,loader,"identify",
                                                               new Class[]{sessionContext.getClass().getSuperclass(),
                                                                           String.class,String.class,String.class,
                                                                           String.class,Collection.class},
                                                               new Object[]{sessionContext,name,type,version,instance,
                                                                            null});
			if ( obj == null ){
				ConnectionPlugin.traceMessage("deleteObjectAttribute(): " +
						"Cannot get attribute value. Null ControlledObjectWithAttributes object",
						getClass().getName());
				throw new CmsException("Cannot delete attribute value. Null ControlledObjectWithAttributes object");
			}
			Object cobj = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams);
			// The top object's attribute is deleted only when it unwraps to a non-null object, and
			// no error is raised otherwise.
			if ( cobj != null ){
				cu.callMethodByReflection(cobj,loader,"deleteAttribute",						
                                                          sessionContext,attr);
			}
			if (subprj){
				ArrayList<String> tempList = new ArrayList<String>(1);
				tempList.add("name");		    		
				// Subprojects are fetched with the boolean set to true and only the "name"
				// attribute loaded.
				List subProjList = (List)cu.callMethodByReflection(cobj,loader,"getSubprojects",
                                                                                   new Class[]{sessionContext.getClass(),
                                                                                               boolean.class,
                                                                                               Collection.class},
                                                                                   new Object[]{sessionContext,
                                                                                                Boolean.valueOf(true),
                                                                                                tempList});
				// There is no rollback. Deletions already made on the top object and earlier
				// subprojects stay in place if a later subproject fails to unwrap.
				for (int i=0;i<subProjList.size();i++){
					Object tempCowa = subProjList.get(i);
					Object tempObj = cu.callMethodByReflection(tempCowa,loader,"getControlledObject",noParams);
					if ( tempObj == null ){
						ConnectionPlugin.traceMessage("modifyAttrValue(): " +
								"Cannot modify attribute value. Null ControlledObjectWithAttributes object",
								getClass().getName());
						throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}					
					if ( tempObj != null){
						cu.callMethodByReflection(tempObj,loader,"deleteAttribute",
                                                                          sessionContext,attr);
					}
				}	
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("deleteObjectAttribute(): "+e.getMessage(),
												   getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("deleteObjectAttribute(): Returns- "+out,
				getClass().getName());
		return out;
	}
	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#modifyAttrValue(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void modifyAttrValue(String attr,String newValue,String attrtype,
	                            String fourPartName,boolean subprj)
               throws CmsException, BlankPasswordException
	{
		ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-"+attr+
                                              ", New Value-"+newValue+
                                              ", Attribute Type-"+attrtype+
                                              "Four Part Name-"+fourPartName,
											  getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		String name = "";
		String version = "";
		String type = "";
		String instance = "";
		Object gen = null;
		try {
			name = getName(fourPartName);
			version = getVersion(fourPartName);
			type = getCVType(fourPartName);
			instance = getInstance(fourPartName);
		} 
		catch (CmsException e) 
		{
			ConnectionPlugin.traceMessage("modifyAttrValue(): " +
					"Cannot modify attribute value. "+e.toString(),
					getClass().getName());
			throw e;
		}		
		try {
			gen = cu.callMethodByReflection(getCmRootImpl(),loader,"controlledObjectUtils",noParams);
			if ( gen == null )
			{
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute " +
						"value. Null ControlledObjectUtils object",
						getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
			}
		}
		catch (CmsException e)
		{
			ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " +
					e.getMessage(),
					getClass().getName());
			throw e;
		}
		Object obj;
		try {
			obj = cu.callMethodByReflection(gen,loader,"identify",
                                                        new Class[]{sessionContext.getClass().getSuperclass(),
                                                                    String.class,String.class,String.class,
                                                                    String.class,Collection.class},
                                                        new Object[]{sessionContext,name,type,version,instance,
                                                                     null});

			if ( obj == null )
			{
				ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute " +
						"value. Null ControlledObjectWithAttributes object",
						getClass().getName());
				throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
			}
			
			// The attribute is built by the static helper, found by class name through the loader,
			// from the name, type and new value as given.
			Object attribute = 
				cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
                                                                loader,"buildAttribute",
                                                                attr,attrtype,newValue);

			Object theObj = cu.callMethodByReflection(obj,loader,"getControlledObject",noParams); 
			// The second parameter type is the superclass of the built attribute's class, so
			// setAttribute must declare that type. The session type here is the context's own
			// class, not its superclass as in identify.
			cu.callMethodByReflection(theObj,loader,"setAttribute",						
                                                  new Class[]{sessionContext.getClass(),
                                                              attribute.getClass().getSuperclass()},
                                                  new Object[]{sessionContext,attribute});
			if (subprj){
				ArrayList<String> tempList = new ArrayList<String>(1);
				tempList.add("name");		    		
				List subProjList = (List)cu.callMethodByReflection(theObj,loader,"getSubprojects",
                                                                                   new Class[]{sessionContext.getClass(),
                                                                                               boolean.class,
                                                                                               Collection.class},
                                                                                   new Object[]{sessionContext,
                                                                                                Boolean.valueOf(true),
                                                                                                tempList});
				// As in deleteObjectAttribute, subprojects are changed one by one, and any already
				// set keep the new value if a later one fails.
				for (int i=0;i<subProjList.size();i++){
					Object tempCowa = subProjList.get(i);
					Object tempObj = cu.callMethodByReflection(tempCowa,loader,"getControlledObject",noParams);
					if ( tempObj == null )
					{
						ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute " +
								"value. Null ControlledObjectWithAttributes object",
								getClass().getName());
						throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
					}
					// A fresh attribute object is built for each subproject instead of reusing the
					// top-level one.
					Object attr2 = 
						cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute",
                                                                       loader,"buildAttribute",
                                                                       attr,attrtype,newValue);

					// Subproject entries are unwrapped twice before setAttribute, once into
					// tempObj and again here.
					Object theObj2 = cu.callMethodByReflection(tempObj,loader,"getControlledObject",noParams);
					cu.callMethodByReflection(theObj2,loader,"setAttribute",
                                                          new Class[]{sessionContext.getClass(),
                                                                      attr2.getClass().getSuperclass()},
                                                          new Object[]{sessionContext,attr2});
				}
			}
		}
		catch (CmsException e){
			ConnectionPlugin.traceMessage("modifyAttrValue(): "+e.getMessage(),
												   getClass().getName());
			throw e;
		}		
		ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-",getClass().getName());
	}

	
	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException{
		String queryString = "";
		if ( controller == null ){
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		try {
			// Change requests come from the CR root, not the CM root used by the other methods.
			Object maker = cu.callMethodByReflection(getCrRootImpl(),loader,
			                                         "changeRequestUtils",noParams);
			if ( maker == null ){
				ConnectionPlugin.traceMessage("getAssignedToMeQueryString(): Cannot query. " +
														"Null TaskUtils object.",getClass().getName());
				throw new CmsException("Cannot query. Null CRUtils object.");
			}
			// A new CrapiContext wrapping the session context is built on every call. A null
			// result from the query call is returned as is.
			Object crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext",
                                                                             loader,sessionContext);
			queryString = (String)cu.callMethodByReflection(maker,loader,
                                                                        "getAssignedToMeQueryString",
                                                                        crapiContext);
		}
		catch(CmsException e){
			ConnectionPlugin.traceMessage("getAllSavedTaskQueries(): "+e.getMessage(),
												   getClass().getName());
			throw e;
		}
		return queryString;
	}

	
	/* (non-Javadoc)
	 * @see com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject#getCmVersion()
	 */
	public String getCmVersion() throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getCmVersion():",getClass().getName());
		if ( controller == null ) {
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}		
		Object dbUtil = null;
		try{
			dbUtil = cu.callMethodByReflection(getCmRootImpl(),loader,"databaseUtils",noParams);
			if ( dbUtil == null ){
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.",
													  getClass().getName());
				throw new CmsException("Cannot get product version. Null DatabaseUtils object.");
			}
		} catch ( CmsException e){
			ConnectionPlugin.traceMessage("getCmVersion():"+e.getMessage(),getClass().getName());
			throw e;
		}
		String version = "";
		try {
			// Unlike the version delimiter, a null product version is treated as an error and
			// thrown.
			version = (String)cu.callMethodByReflection(dbUtil,loader,"getProductVersion",sessionContext);
			if ( version == null ){
				ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version",
														getClass().getName());
				throw new CmsException("Cannot get product version. Null version");
			}
		} catch (CmsException e){
			ConnectionPlugin.traceMessage("getCmVersion(): "+e.getMessage(),getClass().getName());
			throw e;
		}
		ConnectionPlugin.traceMessage("getCmVersion(): Returns-"+version,getClass().getName());
		return version;
	}

	public String getDefaultTask() throws CmsException, BlankPasswordException{
		ConnectionPlugin.traceMessage("getDefaultTask():",getClass().getName());
		if ( controller == null )
		{
			try {
				login();
			} catch (CmsException e1) {
				throw e1;
			} catch (BlankPasswordException e2) {
				throw e2;
			}	
		}
		Object current = null;
		try {
			current = getCurrentTask();
			// With no current task the fixed text "NONE" is returned, so callers must not read it
			// as a task name.
			if ( current == null ) 
			{
				ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.",getClass().getName());
				ConnectionPlugin.traceMessage("getDefaultTask(): Returns-NONE",getClass().getName());
				return "NONE";
			}
		}catch (CmsException e){ 
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(),getClass().getName()); 
			throw e;
		}
		try {
			String synopsis = (String)cu.callMethodByReflection(current,loader,
                                                                            "getSynopsis",sessionContext);
			String display = (String)cu.callMethodByReflection(current,loader,
                                                                           "getDisplayName",sessionContext);
			ConnectionPlugin.traceMessage("getDefaultTask(): Returns-"+display+": "+synopsis,
												   getClass().getName());
			// Display name and synopsis are joined by ": ". A display name "12" and synopsis "Fix
			// crash" give "12: Fix crash".
			return display+": "+synopsis;
		}catch (CmsException e){ 
			ConnectionPlugin.traceMessage("getDefaultTask(): "+e.getMessage(),getClass().getName()); 
			throw e;
		}
	}
}
