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
 * Drives the CM server API only through reflection with classes from loader, so each method and
 * parameter type must match the server classes exactly. A null controller is taken to mean no
 * login yet, and every public method calls login() first in that case.
 */
public class CCMDCObjectImpl65 implements CCMDCObject {
	Object controller = null;
	Object sessionContext = null;
	private final ClassLoader loader;
	private final ConnectionUtils cu;
	private final Object[] noParams = {};
	private Class<?> queryClass;

	public void createWA(String fourPartName) throws CmsException,
			BlankPasswordException {
		ConnectionPlugin.traceMessage("createWA(): Four Part Name-"
				+ fourPartName, this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		String name = getName(fourPartName);
		String version = getVersion(fourPartName);
		String type = getCVType(fourPartName);
		String instance = getInstance(fourPartName);
		String[] queryAttrs = new String[] {
				"name",
				"version",
				"type", 
				"instance"
				};
		Object fac = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			fac = cu.callMethodByReflection(cmRootImpl, loader,
					"controlledObjectUtils", noParams);
			if (fac == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): Cannot get ControlledObjectUtils object. Null ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}
		Object objWithAttrs = null;
		try {
			// The identify arguments go in the order name, type, version, instance. That is not
			// the order the parts were extracted in. The first parameter type is the superclass of
			// the runtime session context class, so lookup depends on that hierarchy.
			objWithAttrs = cu
					.callMethodByReflection(
							fac,
							loader,
							"identify",
							new Class[] {
									sessionContext.getClass().getSuperclass(),
									String.class, String.class, String.class,
									String.class, Collection.class },
							new Object[] { sessionContext, name, type, version,
									instance, Arrays.asList(queryAttrs) });
			if (objWithAttrs == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}
		Object Theproject = cu.callMethodByReflection(objWithAttrs, loader,
				"getControlledObject", noParams);
		Object props = null;
		try {
			props = cu.callMethodByReflection(Theproject, loader,
					"getWorkAreaProperties", sessionContext);
			if (props == null) {
				ConnectionPlugin
						.traceMessage(
								"createWA(): Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}
		Object maintainWAObject = cu.callMethodByReflection(props, loader,
				"getMaintainWorkArea", noParams);
		// Unboxing the reflective result means a null return throws NullPointerException here
		// rather than a CmsException.
		boolean maintainWA = (Boolean) maintainWAObject;
		// A work area that is already maintained is brought up to date from the database after a
		// conflict scan. Otherwise maintenance is only switched on and saved, with no conflict
		// scan.
		if (maintainWA == true) {
			Object WAConfCmd = null;
			Object WaConfList = null;
			try {
				WAConfCmd = cu.callMethodByReflection(Theproject, loader,
						"getProjectGetWorkAreaConflictsCmd", sessionContext);
				if (WAConfCmd == null) {
					ConnectionPlugin
							.traceMessage(
									"createWA(): Cannot create work area from four part name. Nulll Project.GetWorkAreaConflictsCmd object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object."
									+ "Nulll Project.GetWorkAreaConflictsCmd object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
			// The conflict command is told to check missing and uncontrolled files and to recurse
			// before it executes. Execute must stay after these setters.
			cu.callMethodByReflection(WAConfCmd, loader,
					"setCheckForMissingFiles", new Class[] { boolean.class },
					new Object[] { true });
			cu.callMethodByReflection(WAConfCmd, loader,
					"setCheckForUncontrolledFiles", new Class[] { boolean.class },
					new Object[] { true });
			cu.callMethodByReflection(WAConfCmd, loader, "setRecurse",
					new Class[] { boolean.class }, new Object[] { true });
			try {
				WaConfList = cu.callMethodByReflection(WAConfCmd, loader,
						"execute", noParams);
				if (WaConfList == null) {
					ConnectionPlugin
							.traceMessage(
									"createWA(): Cannot create work area from four part name. Nulll WorkAreaConflictList object.",
									this.getClass().getName());
					throw new CmsException(
							"Cannot create work area from four part name. Cannot get WorkAreaConflictList object."
									+ "Nulll WorkAreaConflictList object.");
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
			try {
				cu.callMethodByReflection(WaConfList, loader,
						"updateWorkAreaFromDatabase", sessionContext);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
		} else {
			// The flag is set on props before the set-properties command is built from it, so the
			// command carries the new value.
			cu.callMethodByReflection(props, loader, "setMaintainWorkArea",
					(Object) (true));
			try {
				Object cmd = cu.callMethodByReflection(Theproject, loader,
						"getProjectSetWorkAreaPropertiesCmd", sessionContext,
						props);
				cu.callMethodByReflection(cmd, loader, "execute", noParams);
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			}
		}
		ConnectionPlugin.traceMessage("createWA(): Returns-", this.getClass()
				.getName());
	}

	public String[] taskQuery(String qString, ArrayList<String> attrlist, String formatter) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("taskQuery(): Query String-" + qString + ", Attributes List-" + attrlist.toString() + ", Format String-" + formatter, this.getClass().getName());
		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		List queryResults = null;
		Object cmRootImpl = getCmRootImpl();
		try {
			Object tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
			// Unlike the other queries, the parameter type here is the session context class
			// itself, not its superclass.
			queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks", new Class[] { sessionContext.getClass(), String.class, Collection.class }, new Object[] { sessionContext, qString, attrlist });
			// No matches, whether null or an empty list, give a zero-length array, never null.
			if (queryResults == null || queryResults.size() <= 0)
			{
				ConnectionPlugin.traceMessage("taskQuery(): Null problem list. There are no tasks matching the required criteria.", this.getClass().getName());
				ConnectionPlugin.traceMessage("taskQuery(): Returns-null string array.", this.getClass().getName());
				return new String[0];
			}
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e.toString(), this.getClass().getName());
			throw e;
		}
		for (int i = 0; i < queryResults.size(); i++)
		{
			Object obj = queryResults.get(i);
			// A null entry or a null controlled object aborts the whole query with CmsException
			// instead of being skipped.
			if( obj == null) {
				ConnectionPlugin.traceMessage("taskQuery(): Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException( "taskQuery(): Null ObjectWithAttributes object.");
			}
			Object resultTask = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
			if( resultTask == null ) {
				ConnectionPlugin.traceMessage("taskQuery(): Null Task object.", this.getClass().getName());
				throw new CmsException( "taskQuery(): Null Task object.");
			}
			String resultline = "";
			for (int j = 0; j < attrlist.size(); j++)
			{
				// If the attribute map is null, this column adds nothing to the line, not even a
				// separator.
				Map attrs = (Map)cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
				if( attrs != null ){
					Object myAttribute = attrs.get((String) attrlist.get(j));
					String value = "";
					// A missing attribute yields an empty value for this column.
					if(myAttribute == null){
						//do nothing 
					}
					else{
						String baseType = (String) cu.callMethodByReflection(myAttribute, loader,"getBaseType", noParams);
						// Time values use SimpleDateFormat's default pattern for the default
						// locale. Booleans become "TRUE" or "FALSE". Any other type is cast to
						// String.
						if(baseType.compareTo("time") == 0){
							Date dt = (Date) cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
							SimpleDateFormat fmt = new SimpleDateFormat();
							if(dt != null){
								value = fmt.format(dt); 
							}
							else{
								value = "";
							}
						}
						else if(baseType.compareTo("boolean") == 0){
							String boolValue = cu.callMethodByReflection(myAttribute, loader,"getValue", noParams).toString();
							if(boolValue.compareTo("true") == 0){
								value = "TRUE";
							}
							else{
								value = "FALSE";
							}
						}
						else{
							value = (String) cu.callMethodByReflection(myAttribute, loader,"getValue", noParams);
						}
					}
					// A separator is added only once the line is non-empty. So empty values before
					// the first non-empty one vanish: with "|" and values "", "x", "y" the line is
					// "x|y", while "x", "", "y" gives "x||y".
					if (resultline.length() > 0)
					{
						resultline = resultline + formatter + value;
					}
					else
					{
						resultline = value;
					}
				}
			}

			results.add(resultline);
		}
		String[] retVal = new String[results.size()];

		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("taskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;
	}
	public String[] problemQuery(String qString, ArrayList<String> attrlist, String formatter) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("problemQuery(): Query String-" + qString + ", Attributes List-" + attrlist.toString() + ", Format String-" + formatter, this.getClass().getName());
		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			}
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();

		try {
			// This is the same lookup createWA uses; a null result is turned into CmsException
			// here.
			Object coutil = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if( coutil == null) {
				ConnectionPlugin.traceMessage("problemQuery(): Cannot query problem. Null ControlledObjectUtils object.", this.getClass().getName());
				throw new CmsException( "Cannot query proble. Null ControlledObjectUtils object.");
			}
			Object qu = cu.callMethodByReflection(getCmRootImpl(), loader, "queryUtils", noParams);
			Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
			cu.callMethodByReflection(query, loader, "setQueryString", qString);
			// The query method is resolved by the session context superclass, queryClass and
			// Collection. queryClass must already be set.
			List problist = (List) cu.callMethodByReflection(coutil, loader,"query", new Class[] { sessionContext.getClass().getSuperclass(), queryClass, Collection.class }, new Object[] { sessionContext, query, attrlist });
			// An empty or null list returns a zero-length array, because results is still empty
			// here.
			if(problist == null || problist.size() <=0)
			{
				ConnectionPlugin.traceMessage("problemQuery(): Null problem list. There are no problems matching the required criteria.", this.getClass().getName());
				ConnectionPlugin.traceMessage("problemQuery(): Returns-null string array.", this.getClass().getName());
				return new String[results.size()];
			}
			for (int l = 0; l < problist.size(); l++)
			{
				Object crattrs = problist.get(l);
				// Here null entries and entries with no attributes are skipped silently, whereas
				// taskQuery throws on a null entry.
				if(crattrs != null){
					Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getAttributes", noParams);
					if(outattrlist != null && outattrlist.size() > 0)
					{
						String resultline = "";
						for (int j = 0; j < outattrlist.size(); j++)
						{
							Object crattr = outattrlist.get((String) attrlist.get(j));
							if(crattr != null){
								// Every value is read as a String, with no base-type handling as
								// in taskQuery.
								String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);
								if (resultline.length() > 0)
								{
									resultline = resultline + formatter + value;
								}
								else
								{
									resultline = value;
								}
							}
						}
						results.add(resultline);
					}
				}
			}	
		}
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("problemQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;

	}

	public String[] doAssignedCRQuery() throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage(	"doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());

		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			} 
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		ArrayList<String> results = new ArrayList<String>();
		// The assigned-to-me query always asks for just the number and synopsis attributes.
		List<String> attrsToGet = new ArrayList<String>(2);
		attrsToGet.add("problem_number");
		attrsToGet.add("problem_synopsis");

		Object crf = cu.callMethodByReflection(getCrRootImpl(), loader,"changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		String queryString = null;
		List queryResults = null;
		Object crapiContext;
		try {
			// The CR API needs its own context wrapping the session context, built by class name
			// through loader.
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader, sessionContext);
			queryString =   (String) cu.callMethodByReflection(crf, loader,	"getAssignedToMeQueryString", crapiContext);
			queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] { crapiContext, queryString, attrsToGet });
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 

		// A null result gives a zero-length array. An empty list reaches the same result through
		// the loop.
		if (queryResults == null )
		{
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return new String[results.size()];
		}

		for (int i = 0; i < queryResults.size(); i++)
		{
			Object obj = queryResults.get(i);
			if( obj == null ) {
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException( "Error in quering tasks. Null ObjectWithAttributes object.");
			}
			Object resultCR = cu.callMethodByReflection(obj, loader, "getControlledObject", noParams);
			if( resultCR == null ) {
				ConnectionPlugin.traceMessage("doAssignedCRQuery(): Error in quering tasks. Null Task object.", this.getClass().getName());
				throw new CmsException( "Error in quering tasks. Null Task object.");
			}
			Object attrlist = cu.callMethodByReflection(obj, loader, "getAttributes", noParams);
			// Entries whose attribute map is null add no line at all.
			if (attrlist != null ) 
			{
				String synopsisname = "";
				Object synopsisAttribute;
				try {
					queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] { crapiContext, queryString, attrsToGet });
					// The synopsis is read from the change request object with the CR context, not
					// from the attribute map fetched above.
					synopsisAttribute = cu.callMethodByReflection(resultCR, loader, "getAttribute", new Class[] { crapiContext.getClass().getSuperclass(), String.class }, new Object[] { crapiContext, "problem_synopsis" });
				}
				catch (CmsException e) {
					ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				} 

				if (synopsisAttribute != null) 
				{
					synopsisname = (String) cu.callMethodByReflection(synopsisAttribute, loader, "getValue", noParams);
				}
				String crNumberPrefix = "";
				try {
					// Each line has the form number + "@@@@" + synopsis, for example "123@@@@Crash
					// on save". If reading the number throws anything, the line starts with "@@@@"
					// alone, so the separator is always present.
					crNumberPrefix =  (String) cu.callMethodByReflection(resultCR, loader, "getChangeRequestNumber", crapiContext) + "@@@@";
				} 
				catch (Exception e) {
					crNumberPrefix = "@@@@";

				}
				String thisCR = crNumberPrefix + synopsisname;
				results.add(thisCR);
			}				
		}
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + retVal.toString(), this.getClass().getName());
		return retVal;
	}

	/**
	 * Returns one row per result, each row a list of strings. On a null result the list is empty.
	 */
	public ArrayList doCustomCRQuery(String queryString, String[] attrsToGet ) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.", this.getClass().getName());
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
		if (controller == null)
		{
			try {
				login();				
			} 
			catch (CmsException e) {
				throw e;
			} 
			catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object crf = null;
		crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
		if (crf == null) {
			ConnectionPlugin.traceMessage("doAssignedCRQuery(): Cannot query. Null TaskUtils object.", this.getClass().getName());
			throw new CmsException("Cannot query. Null CRUtils object.");
		}
		List queryResults = null;
		List<String> attrsToGetList = new ArrayList<String>();       
		// Arrays.asList gives a fixed-size list view of attrsToGet. The view is handed to the
		// query as the attributes to fetch.
		attrsToGetList = Arrays.asList(attrsToGet);
		Object crapiContext;
		try {
			crapiContext = cu.constructObjectByReflection("com.torlavex.cm.crapi.CrapiContext", loader, sessionContext);
			queryResults = (List) cu.callMethodByReflection(crf, loader, "queryObjects", new Class[] { crapiContext.getClass().getSuperclass(), String.class, Collection.class }, new Object[] { crapiContext, queryString, attrsToGetList });
		} 
		catch (CmsException e) {
			ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
			throw e;
		} 
		if (queryResults == null)
		{
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): There are no assigned tasks.", this.getClass().getName());
			ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-no task assigned.", this.getClass().getName());
			return out;
		}

		for (int i = 0; i < queryResults.size(); i++)
		{
			Object obj = queryResults.get(i);
			if(obj == null){
				ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.", this.getClass().getName());
				throw new CmsException("Error in quering tasks. Null ObjectWithAttributes object.");
			}

			Object thisCR = cu.callMethodByReflection(obj, loader,"getControlledObject", noParams);

			Object[] attrs = new Object[attrsToGet.length];
			for(int j = 0;j < attrsToGet.length;j++)
			{
				try {
					// The parameter type is taken from the element's runtime class, which for a
					// String entry is String.class. A null entry throws NullPointerException.
					attrs[j] = cu.callMethodByReflection(thisCR, loader, "getAttribute", new Class[] { crapiContext.getClass().getSuperclass(), attrsToGet[j].getClass() }, new Object[] { crapiContext, attrsToGet[j] });
				}
				catch (CmsException e) {
					ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
					throw e;
				} 
			}

			if(null != attrs)
			{
				ArrayList<String> attrlist = new ArrayList<String>();
				for(int k = 0; k < attrs.length ; k++)
				{
					String value = "";
					Object attr = attrs[k];
					// A missing attribute still takes its column as an empty string.
					if(attr == null){
						attrlist.add(value);
					}else {
						String baseType = (String) cu.callMethodByReflection(attr, loader,"getBaseType", noParams);
						// An attribute with a null or empty base type adds nothing, so such a row
						// can be shorter than attrsToGet and later columns shift left.
						if(baseType != null && baseType.length() > 0)
						{
							if(baseType.compareTo("time") == 0)
							{
								Date dt = (Date) cu.callMethodByReflection(attrs[k], loader,"getValue", noParams);
								SimpleDateFormat fmt = new SimpleDateFormat();
								if(dt != null)
								{
									value = fmt.format(dt); 
								}
								else
								{
									value = "";
								}
							}
							else
							{
								// Non-time values come from the attribute object's toString(), not
								// from getValue() as in the other queries.
								value = attrs[k].toString();
							}
							attrlist.add(value);
						}
					}
				}
				out.add(attrlist);
			}
		}
		ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(), this.getClass().getName());
		return out;

	}
}
