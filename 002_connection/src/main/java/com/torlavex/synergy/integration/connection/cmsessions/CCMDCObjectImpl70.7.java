package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Drives the CM object API entirely through reflection on classes loaded by loader. Every public
 * method logs in first if controller is still null, so callers need not log in themselves.
 */
public class CCMDCObjectImpl70 implements CCMDCObject {

    Object controller = null;
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    private final Object[] noParams = new Object[0];
    private Class<?> cmRootImpl;
    private Class<?> workAreaConflictResolutionStrategyClass;
    private Class<?> queryClass;

    public void updateTask(String taskNumber, String taskDataId, String synop, String resol,
        String rel, String pri, String subsys, String plat,
        String est_dur, Date est_date, String comment) throws CmsException, BlankPasswordException {

		// est_date may be null, and calling toString on it would throw before any work is done, so
		// the null case traces an empty date instead.
		if (null != est_date) {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-" + taskNumber + ", Task Instance-"
					+ taskDataId + ", Synopsis-" + synop + ", Resolver-"
					+ resol + ", Release-" + rel + ", Priority-" + pri
					+ ", Subsystem-" + subsys + ", Platform-" + plat
					+ ", Estimated Effort-" + est_dur + ", Date-"
					+ est_date.toString() + ", Comments-" + comment,
					this.getClass().getName());
		} else {
			ConnectionPlugin.traceMessage("updateTask(): Task Number-" + taskNumber + ", Task Instance-"
					+ taskDataId + ", Synopsis-" + synop + ", Resolver-"
					+ resol + ", Release-" + rel + ", Priority-" + pri
					+ ", Subsystem-" + subsys + ", Platform-" + plat
					+ ", Estimated Effort-" + est_dur + ", Date-, Comments-"
					+ comment, this.getClass().getName());
		}
		
		// Lazy login. The catch blocks rethrow unchanged, so CmsException and
		// BlankPasswordException reach the caller as thrown by login.
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}

		Object task = null;
		try {
			// Make sure we have TaskUtils.
			Object rootImpl = getCmRootImpl();
			Object taskUtils = cu.callMethodByReflection(rootImpl,
					loader, "taskUtils", noParams);
			if (taskUtils == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task util",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task util");
			}

			// Look up the task to update.
			task = cu.callMethodByReflection(taskUtils, loader,
                "getTask", new Class[] { getClientSessionContext().getClass(), String.class,
                    String.class, Collection.class }, new Object[] { getClientSessionContext(),
                    taskNumber, taskDataId, null });
			if (task == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task object",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task object");
			}

            final Object task_t = task;
            if (task_t == null) {
				ConnectionPlugin
						.traceMessage(
								"updateTask(): Cannot update task. Null task.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot update task. Null task.");
			}

			// Now update the task
            cu.callMethodByReflection(task_t, loader, "setDescription", // This sets the comments string
                getClientSessionContext(), comment);
            cu.callMethodByReflection(task_t, loader, "setSubsystem",
                getClientSessionContext(), subsys);
            cu.callMethodByReflection(task_t, loader, "setPriority",
                getClientSessionContext(), pri);
			String curresolver = (String) cu.callMethodByReflection(
                task_t, loader, "getResolver", getClientSessionContext());
			curresolver.trim();
			// resol and the resolver read back must both be non-null, or compareTo throws. The
			// resolver is only rewritten when it differs exactly, including case and surrounding
			// spaces.
			if (resol.compareTo(curresolver) != 0) {

				Object attrs = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
						"resolver", "string", resol);
                // The signature is given as the superclasses of the context and attribute objects,
                // not their own classes; the lookup is made against these named types.
                cu.callMethodByReflection(task_t, loader, "setAttribute",
                    new Class[] { getClientSessionContext().getClass().getSuperclass(), attrs.getClass().getSuperclass() }, new Object[] {
                        getClientSessionContext(), attrs });
			}

            // est_dur is passed through as the raw string, with no parsing or range check here.
            cu.callMethodByReflection(task_t, loader, "setEstimatedTime",
                getClientSessionContext(), est_dur);
            cu.callMethodByReflection(task_t, loader, "setSynopsis",
                getClientSessionContext(), synop);

			// "Any" is an exact, case-sensitive match meaning no platform, so the attribute is
			// deleted rather than set. plat must be non-null.
			if (plat.compareTo("Any") != 0) {
				Object attrs = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
						"platform", "string", plat);
				cu.callMethodByReflection(task_t, loader, "setAttribute",
                    new Class[] { getClientSessionContext().getClass().getSuperclass(), attrs.getClass().getSuperclass() }, new Object[] {
                        getClientSessionContext(), attrs });
			} else {
				cu.callMethodByReflection(task_t, loader,
                    "deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(),
                        String.class }, new Object[] {
                        getClientSessionContext(), "platform" });
			}

			// Same rule as platform: "Any" deletes the release attribute, and any other non-null
			// value is written as a string attribute.
			if (rel.compareTo("Any") != 0) {
				Object attrs = cu.callStaticMethodByReflection(
						"com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
						"release", "string", rel);
				cu.callMethodByReflection(task_t, loader, "setAttribute",
					new Class[] { getClientSessionContext().getClass().getSuperclass(), attrs.getClass().getSuperclass() }, new Object[] {
							getClientSessionContext(), attrs });
			} else {
				cu.callMethodByReflection(task_t, loader,
					"deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(),
						String.class }, new Object[] {
							getClientSessionContext(), "release" });
			}

			// A null date clears est_completion_date instead of leaving the old value in place.
			if (est_date != null) {
					cu.callMethodByReflection(task_t, loader, "setEstimatedDate", getClientSessionContext(), est_date);
			} else {
				cu.callMethodByReflection(task_t, loader,
					"deleteAttribute", new Class[] { getClientSessionContext().getClass().getSuperclass(),
						String.class }, new Object[] {
							getClientSessionContext(), "est_completion_date" });
			}
		} catch (CmsException e1) {
			ConnectionPlugin.traceMessage("updateTask(): Cannot update task."
					+ e1.toString(), this.getClass().getName());
			throw e1;
		}

		ConnectionPlugin.traceMessage("updateTask(): Returns-", this
				.getClass().getName());
	}

    /**
     * Resolves the four-part name to a project and reads its work area properties. If the work
     * area is already maintained, its conflicts are checked and each one is resolved. Otherwise
     * maintenance is switched on and saved with a set-properties command, and no conflict check
     * runs.
     */
    public void createWA(String fourPartName) throws CmsException, BlankPasswordException {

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
		        
        final String name = this.getName(fourPartName);
        final String version = this.getVersion(fourPartName);
        final String type = this.getCVType(fourPartName);
        final String instance = this.getInstance(fourPartName);
        
        // Attributes fetched with identify, in this order.
        String[] attrlist = new String[4];
        attrlist[0] = "name";
        attrlist[1] = "version";
        attrlist[2] = "type";
        attrlist[3] = "instance";

        Object controlledObjectWithAttrs = null;
        Object controlledObjectUtils = null;
        Object waProperties = null;

        // Get the handle to ControlledObjectUtils.
        Object rootImpl = getCmRootImpl();
        try{
            controlledObjectUtils = cu.callMethodByReflection(rootImpl, loader, "controlledObjectUtils", noParams);
			if (controlledObjectUtils == null) {
                ConnectionPlugin.traceMessage(
						"createWA(): Cannot get ControlledObjectUtils object. Null ControlledObjectUtils object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
					this.getClass().getName());
			throw e;
		}
		
        try {
            // identify takes type before version, which is not the order used for the parsed parts
            // or attrlist.
            controlledObjectWithAttrs =  cu.callMethodByReflection(
                controlledObjectUtils, loader, "identify", new Class[] { getClientSessionContext().getClass().getSuperclass(), String.class, String.class,
					String.class, String.class, Collection.class },
					new Object[] { getClientSessionContext(), name, type, version, instance,
							Arrays.asList(attrlist) });
			
			if (controlledObjectWithAttrs == null) {
				ConnectionPlugin.traceMessage(
						"createWA(): Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException(
						"Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
			}
		} catch (CmsException e){ 
			ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
					this.getClass().getName());
			throw e;
		}
		
		final Object theProject = controlledObjectWithAttrs;

        try {
            waProperties = cu.callMethodByReflection(theProject, loader, "getWorkAreaProperties", getClientSessionContext());
            if (waProperties == null) {
                ConnectionPlugin.traceMessage(
                    "createWA(): Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.",
                    this.getClass().getName());
                throw new CmsException(
                    "Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
            }
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
                this.getClass().getName());
            throw e;
        }

        // The result is unboxed, so a null from getMaintainWorkArea throws NullPointerException.
        boolean maintainWa = ((Boolean) cu.callMethodByReflection(waProperties, loader, "getMaintainWorkArea", noParams)).booleanValue();
        if (maintainWa == true){
            Object getworkareaconflict;
            try {
                getworkareaconflict = cu.callMethodByReflection(theProject, loader,
                    "getProjectGetWorkAreaConflictsCmd", getClientSessionContext());
                if (getworkareaconflict == null) {
                    ConnectionPlugin.traceMessage(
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
			
        	// All three flags must be set before execute, because they decide what the conflict
        	// scan covers: missing files, uncontrolled files and subdirectories.
        	cu.callMethodByReflection( getworkareaconflict, loader, "setCheckForMissingFiles",
				new Class[] { Boolean.TYPE }, new Object[] { Boolean.TRUE } );
            cu.callMethodByReflection( getworkareaconflict, loader, "setCheckForUncontrolledFiles",
				new Class[] { Boolean.TYPE }, new Object[] { Boolean.TRUE } );
        	cu.callMethodByReflection( getworkareaconflict, loader, "setRecurse",
				new Class[] { Boolean.TYPE }, new Object[] { Boolean.TRUE } );

			Object conflictList = null;
			try {
                conflictList = cu.callMethodByReflection(getworkareaconflict, loader, "execute", noParams);
				
				if (conflictList == null ) {
					ConnectionPlugin.traceMessage(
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
			
			List res = (List) conflictList;
			
			try {
				if (!(res == null) && !res.isEmpty()) {
					for (int i = 0; i < res.size(); i++) {
						Object waConflict = res.get(i);
						// Every conflict gets the same UPDATE_WORK_AREA_FROM_DATABASE strategy;
						// there is no choice per conflict. An empty list resolves nothing.
						Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
                        Object resolveconflict = cu.callMethodByReflection(waConflict, loader,
                            "getWorkAreaConflictResolveCmd",
                            new Class[] { getClientSessionContext().getClass(), workAreaConflictResolutionStrategyClass }, new Object[] {
                                getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass) });
                        cu.callMethodByReflection(resolveconflict, loader, "execute", noParams);
					}
				}
			} catch (CmsException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw e;
			} catch (IllegalAccessException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw new CmsException(e.getMessage(),e);
			} catch (NoSuchFieldException e) {
				ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
						this.getClass().getName());
				throw new CmsException(e.getMessage(),e);				
			}
        }
		else {
        	// Maintenance is set on the properties object first; it takes effect only when the
        	// set-properties command executes.
        	cu.callMethodByReflection(waProperties, loader, "setMaintainWorkArea", Boolean.TRUE);
			try {
                Object setworkareaprop = cu.callMethodByReflection(theProject, loader,
                    "getProjectSetWorkAreaPropertiesCmd", getClientSessionContext(), waProperties);
                cu.callMethodByReflection(setworkareaprop, loader, "execute", noParams);
            } catch (CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(),
                    this.getClass().getName());
                throw e;
            }
        }
		ConnectionPlugin.traceMessage("createWA(): Returns-", this.getClass()
				.getName());
	}

    /**
     * Returns one string per matching task, made of the values for attrlist in order, joined by
     * format_str. With values "7" and "open" and format "|", the line is "7|open". A separator is
     * only added once the line is non-empty, so an empty first value is lost: "" and "b" give "b",
     * not "|b".
     */
    public String[] taskQuery(String qString, ArrayList<String> attrlist,
			String format_str) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("taskQuery(): Query String-" + qString
				+ ", Attributes List-" + attrlist.toString()
				+ ", Format String-" + format_str, this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		final ArrayList<String> results = new ArrayList<String>();
		List queryResults = null;
        final Object rootImpl = getCmRootImpl();
        try {
            Object tf = cu.callMethodByReflection(rootImpl, loader, "taskUtils", noParams);
            queryResults = (List) cu.callMethodByReflection(tf, loader, "queryTasks",
                new Class[] { getClientSessionContext().getClass(), String.class, Collection.class },
                new Object[] { getClientSessionContext(), qString, attrlist });
			// No matches gives a zero-length array, not null.
			if (queryResults == null || queryResults.size() <= 0) {
				ConnectionPlugin.traceMessage(
						"taskQuery(): Null problem list. There are no tasks matching the required criteria.",
						this.getClass().getName());
				ConnectionPlugin.traceMessage(
						"taskQuery(): Returns-null string array.", this.getClass()
								.getName());
				return new String[results.size()];
			}
		} catch (CmsException e) {
			ConnectionPlugin.traceMessage("taskQuery(): " + e.toString(), this
					.getClass().getName());
			throw e;
		}

		for(int i=0; i<queryResults.size(); i++){
			Object obj = queryResults.get(i);
			// A null entry aborts the whole query, unlike problemQuery, which skips it.
			if (obj == null) {
				ConnectionPlugin.traceMessage("taskQuery(): Null ObjectWithAttributes object.",
						this.getClass().getName());
				throw new CmsException("taskQuery(): Null ObjectWithAttributes object.");
			}
			String resultline = "";

			for (int j = 0; j < attrlist.size(); j++) {

				// If the cached attribute map is null, this attribute adds nothing to the line,
				// not even a separator.
				Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
				if (attrs != null) {
					Object myAttribute = attrs.get(attrlist.get(j));
					String value = "";
					// An attribute missing from the map still contributes an empty value, and a
					// separator once the line is non-empty.
					if (myAttribute != null) {
                        String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
						if (str.compareTo("time") == 0) {
                            final Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
							// Uses the default SimpleDateFormat pattern for the default locale, so
							// the text depends on the JVM settings. A null time gives "".
							SimpleDateFormat fmt = new SimpleDateFormat();
							if (dt != null) {
								value = fmt.format(dt);
							} else {
								value = "";
							}
						} else if (str.compareTo("boolean") == 0) {
                            final String str2 = cu.callMethodByReflection(myAttribute, loader, "getValue", noParams).toString();
							// Only the exact text "true" gives TRUE; every other value, including
							// "TRUE", gives FALSE.
							if (str2.compareTo("true") == 0) {
								value = "TRUE";
							} else {
								value = "FALSE";
							}
						} else {
                            // Every other base type is expected to return a String from getValue;
                            // anything else fails the cast.
                            value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
						}
					}

					if (resultline.length() > 0) {
						resultline = resultline + format_str + value;
					} else {
						resultline = value;
					}
				}
			}
			results.add(resultline);
		}
		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("taskQuery(): Returns-"
				+ retVal.toString(), this.getClass().getName());
		return retVal;
	}

    /**
     * Runs qString as a controlled object query. Null entries and entries with no cached
     * attributes are skipped, so there can be fewer lines than matches. Missing attribute values
     * are left out with no separator, unlike taskQuery.
     */
    public String[] problemQuery(String qString, ArrayList<String> attrlist,
			String format_str) throws CmsException, BlankPasswordException {
		ConnectionPlugin.traceMessage("problemQuery(): Query String-"
				+ qString + ", Attributes List-" + attrlist.toString()
				+ ", Format String-" + format_str, this.getClass().getName());
		if (controller == null) {
			try {
				login();
			} catch (CmsException e) {
				throw e;
			} catch (BlankPasswordException e) {
				throw e;
			}
		}
		Object controlledObjUtils;
		final ArrayList<String> results = new ArrayList<String>();

		try {
            controlledObjUtils = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
			if (controlledObjUtils == null) {
				ConnectionPlugin
						.traceMessage(
								"problemQuery(): Cannot query problem. Null ControlledObjectUtils object.",
								this.getClass().getName());
				throw new CmsException(
						"Cannot query proble. Null ControlledObjectUtils object.");
			}
            // The query string is set on the query object before it goes to query; the query
            // object itself is passed, not the raw string.
            Object qu = cu.callMethodByReflection(getCmRootImpl(), loader, "queryUtils", noParams);
            Object query = cu.callMethodByReflection(qu, loader, "getControlledObjectQuery", noParams);
            cu.callMethodByReflection(query, loader, "setQueryString", qString);

            // The signature pairs the context's superclass with queryClass, which must already be
            // loaded.
            List problist = (List) cu.callMethodByReflection(controlledObjUtils, loader, "query",
                new Class[] { getClientSessionContext().getClass().getSuperclass(), queryClass, Collection.class },
                new Object[] { getClientSessionContext(), query, attrlist });
			if (problist == null || problist.size() <= 0) {
				ConnectionPlugin
						.traceMessage(
								"problemQuery(): Null problem list. There are no problems matching the required criteria.",
								this.getClass().getName());
				ConnectionPlugin.traceMessage(
						"problemQuery(): Returns-null string array.",
						this.getClass().getName());
				// No matches gives a zero-length array, not null.
				return new String[results.size()];
			}

			for (int l = 0; l < problist.size(); l++) {

				Object crattrs = problist.get(l);
				if (crattrs != null) {

                    Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
					if (outattrlist != null && outattrlist.size() > 0) {

						String resultline = "";
						for (int j = 0; j < outattrlist.size(); j++) {
							Object crattr = outattrlist
									.get(attrlist.get(j));
							if (crattr != null) {
                                final String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);
								if (resultline.length() > 0) {
									resultline = resultline + format_str
											+ value;
								} else {
									resultline = value;
								}
							}
						}
						results.add(resultline);
					}
				}
			}
		} catch (CmsException e1) {
			ConnectionPlugin.traceMessage(
					"problemQuery(): " + e1.getMessage(), this.getClass()
							.getName());
			throw e1;
		}

		String[] retVal = new String[results.size()];
		retVal = results.toArray(retVal);
		ConnectionPlugin.traceMessage("problemQuery(): Returns-"
				+ retVal.toString(), this.getClass().getName());
		return retVal;
	}
}
