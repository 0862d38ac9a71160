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
 * Implements CCMDCObject entirely through reflection on classes from loader, so every call here
 * depends on method names and parameter types matching at run time; most CM calls take the client
 * session context as their first argument.
 */
public class CCMDCObjectImpl71 implements com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject {
    
    // CM controller; login() is called while it is null
    Object controller = null;
    private final ClassLoader loader;
    private final ConnectionUtils cu;
    private final Object[] noParams = new Object[0];
    private Class<?> workAreaConflictResolutionStrategyClass;
    private Class<?> clientSessionContextClass;
    
    @Override
    public void createWA(String fourPartName) throws
            com.torlavex.synergy.integration.util.common.CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("createWA(): Four Part Name-" + fourPartName,
                getClass().getName());
        // The first call logs in while controller is null; any CmsException or
        // BlankPasswordException from login() reaches the caller unchanged, and the same pattern
        // opens every query method.
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        String name = getName(fourPartName);
        String version = getVersion(fourPartName);
        String type = getCVType(fourPartName);
        String instance = getInstance(fourPartName);
        String[] queryAttrs = new String[]{"name", "version", "type", "instance"};
        Object fac = null;
        Object cmRootImpl = getCmRootImpl();
        try {
            fac = cu.callMethodByReflection(cmRootImpl, loader, "controlledObjectUtils", noParams);
            if (fac == null) {
                ConnectionPlugin.traceMessage("createWA(): Cannot get ControlledObjectUtils object. Null ControlledObjectUtils object.", getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
            throw e;
        }
        Object objWithAttrs = null;
        try {
            objWithAttrs = cu.callMethodByReflection(fac,
                    loader,
                    "identify",
                    new Class[]{clientSessionContextClass, String.class, String.class, String.class, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), name, type, version, instance, Arrays.asList(queryAttrs)});
            if (objWithAttrs == null) {
                ConnectionPlugin.traceMessage("createWA(): Cannot get ControlledObjectWithAttributes. Nulll ControlledObjectWithAttributes object.", getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get ControlledObjectUtils object.");
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
            throw e;
        }
        Object theProject = objWithAttrs;
        Object props = null;
        try {
            props = cu.callMethodByReflection(theProject,
                    loader,
                    "getWorkAreaProperties",
                    new Class[]{clientSessionContextClass},
                    new Object[]{getClientSessionContext()});
            if (props == null) {
                ConnectionPlugin.traceMessage("createWA(): Cannot get WorkAreaProperties. Nulll WorkAreaProperties object.", getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get WorkAreaProperties object.");
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
            throw e;
        }
        // The reflective result is unboxed to a primitive, so a null return here ends in a
        // NullPointerException rather than a CmsException.
        boolean maintainWA = (boolean) cu.callMethodByReflection(props, loader, "getMaintainWorkArea", noParams);
        // A work area that is already maintained is brought in line with the database by resolving
        // its conflicts; otherwise maintenance is switched on and saved, and no conflict check
        // runs.
        if (maintainWA) {
            Object waConfCmd = null;
            try {
                waConfCmd = cu.callMethodByReflection(theProject,
                        loader,
                        "getProjectGetWorkAreaConflictsCmd",
                        getClientSessionContext());
                if (waConfCmd == null) {
                    ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Nulll Project.GetWorkAreaConflictsCmd object.", getClass().getName());
                    throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get Project.GetWorkAreaConflictsCmd object."
                            + "Nulll Project.GetWorkAreaConflictsCmd object.");
                }
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            }
            // These flags must be set before execute() below, so that missing and uncontrolled
            // files are reported, including those in subprojects reached by recursion.
            cu.callMethodByReflection(waConfCmd, loader, "setCheckForMissingFiles", new Class[]{boolean.class}, new Object[]{true});
            cu.callMethodByReflection(waConfCmd, loader, "setCheckForUncontrolledFiles", new Class[]{boolean.class}, new Object[]{true});
            cu.callMethodByReflection(waConfCmd, loader, "setRecurse", new Class[]{boolean.class}, new Object[]{true});
            Object waConfList = null;
            try {
                waConfList = cu.callMethodByReflection(waConfCmd,
                        loader,
                        "execute",
                        noParams);
                if (waConfList == null) {
                    ConnectionPlugin.traceMessage("createWA(): Cannot create work area from four part name. Nulll WorkAreaConflictList object.", getClass().getName());
                    throw new com.torlavex.synergy.integration.util.common.CmsException("Cannot create work area from four part name. Cannot get WorkAreaConflictList object."
                            + "Nulll WorkAreaConflictList object.");
                }
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            }
            // An empty conflict list means no resolve command runs, and the method returns without
            // changing the work area.
            List conflictList = (List) waConfList;
            try {
                if ((conflictList != null) && (!conflictList.isEmpty())) {
                    for (int i = 0; i < conflictList.size(); i++) {
                        Object waConf = conflictList.get(i);
                        // Resolve each conflict by updating the work area from the database
                        Field f = workAreaConflictResolutionStrategyClass.getDeclaredField("UPDATE_WORK_AREA_FROM_DATABASE");
                        Object waConfResolveCmd = cu.callMethodByReflection(waConf,
                                loader,
                                "getWorkAreaConflictResolveCmd",
                                new Class[]{clientSessionContextClass, workAreaConflictResolutionStrategyClass},
                                new Object[]{getClientSessionContext(), f.get(workAreaConflictResolutionStrategyClass)});
                        cu.callMethodByReflection(waConfResolveCmd,
                                loader,
                                "execute",
                                noParams);
                    }
                }
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            } catch (IllegalAccessException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException(e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException(e.getMessage(), e);
            }
        } else {
            // The flag is set on props before props is handed to the command below; reversing the
            // two steps would save the old setting.
            cu.callMethodByReflection(props, loader, "setMaintainWorkArea", true);
            try {
                Object cmd = cu.callMethodByReflection(theProject,
                        loader,
                        "getProjectSetWorkAreaPropertiesCmd",
                        getClientSessionContext(), props);
                cu.callMethodByReflection(cmd,
                        loader,
                        "execute",
                        noParams);
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                ConnectionPlugin.traceMessage("createWA(): " + e.toString(), getClass().getName());
                throw e;
            }
        }
        ConnectionPlugin.traceMessage("createWA(): Returns-", getClass().getName());
    }
    
    
    @Override
    public String[] taskQuery(String qString, ArrayList<String> attrlist,
            String formatter) throws com.torlavex.synergy.integration.util.common.CmsException,
            BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("taskQuery(): Query String-" + qString
                + ", Attributes List-" + attrlist.toString()
                + ", Format String-" + formatter,
                getClass().getName());
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        ArrayList<String> results = new ArrayList<String>();
        List queryResults = null;
        Object cmRootImpl = getCmRootImpl();
        try {
            Object tf = cu.callMethodByReflection(cmRootImpl, loader, "taskUtils", noParams);
            queryResults = (List) cu.callMethodByReflection(tf,
                    loader,
                    "queryTasks",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), qString, attrlist});
            if ((queryResults == null) || (queryResults.size() <= 0)) {
                ConnectionPlugin.traceMessage
                        ("taskQuery(): Null problem list. There are no tasks matching the required criteria.",
                        getClass().getName());
                ConnectionPlugin.traceMessage
                        ("taskQuery(): Returns-null string array.",
                        getClass().getName());
                // An empty result gives a zero-length array, never null, even though the trace
                // says null.
                return new String[results.size()];
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("taskQuery(): " + e.toString(), getClass().getName());
            throw e;
        }
        for (int i = 0; i < queryResults.size(); i++) {
            Object obj = queryResults.get(i);
            if (obj == null) {
                ConnectionPlugin.traceMessage
                        ("taskQuery(): Null ObjectWithAttributes object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("taskQuery(): Null ObjectWithAttributes object.");
            }
            String resultline = "";
            // Cached attributes are fetched again for each requested name. When the map is null,
            // that column adds neither a value nor a separator.
            for (int j = 0; j < attrlist.size(); j++) {
                Map attrs = (Map) cu.callMethodByReflection
                        (obj,
                        loader,
                        "getCachedAttributes",
                        noParams);
                if (attrs != null) {
                    Object myAttribute = attrs.get((String) attrlist.get(j));
                    String value = "";
                    if (myAttribute != null) {
                        // Format the value by its base type
                        String str = (String) cu.callMethodByReflection(myAttribute, loader, "getBaseType", noParams);
                        // The base type must be non-null here, since compareTo is called on it.
                        if (str.compareTo("time") == 0) {
                            Date dt = (Date) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
                            // Dates use the default pattern and locale of SimpleDateFormat, so the
                            // text varies with the JVM locale.
                            SimpleDateFormat fmt = new SimpleDateFormat();
                            if (dt != null) {
                                value = fmt.format(dt);
                            } else {
                                value = "";
                            }
                        } else if (str.compareTo("boolean") == 0) {
                            // getValue must not return null for a boolean, as toString is called
                            // on it; any text other than "true" becomes "FALSE".
                            String str2 = cu.callMethodByReflection(myAttribute, loader, "getValue", noParams).toString();
                            if (str2.compareTo("true") == 0) {
                                value = "TRUE";
                            } else {
                                value = "FALSE";

                            }
                        } else {
                            value = (String) cu.callMethodByReflection(myAttribute, loader, "getValue", noParams);
                        }
                    }
                    // A separator is added only after the line holds text, so leading empty values
                    // vanish and shift later columns left. With "|" and values "", "A", "B" the
                    // line is "A|B", while "A", "", "B" gives "A||B".
                    if (resultline.length() > 0) {
                        resultline += formatter + value;
                    } else {
                        resultline = value;
                    }
                }
            }
            results.add(resultline);
        }
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage
                ("taskQuery(): Returns-" + retVal.toString(),
                getClass().getName());
        return retVal;
    }
    
    
    @Override
    public String[] problemQuery(String qString, ArrayList<String> attrlist,
            String formatter) throws com.torlavex.synergy.integration.util.common.CmsException,
            BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("problemQuery(): Query String-" + qString
                + ", Attributes List-" + attrlist.toString()
                + ", Format String-" + formatter, getClass().getName());
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        ArrayList<String> results = new ArrayList<String>();
        try {
            Object coutil = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams);
            if (coutil == null) {
                ConnectionPlugin.traceMessage
                        ("problemQuery(): Cannot query problem. Null ControlledObjectUtils object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Cannot query proble. Null ControlledObjectUtils object.");
            }
            // The value returned by changeRequestUtils is not kept; the query runs through coutil.
            cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
            List problist = (List) cu.callMethodByReflection(coutil,
                    loader,
                    "queryObjects",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), qString, attrlist});
            if ((problist == null) || (problist.size() <= 0)) {
                ConnectionPlugin.traceMessage
                        ("problemQuery(): Null problem list. There are no problems matching the required criteria.",
                        getClass().getName());
                ConnectionPlugin.traceMessage
                        ("problemQuery(): Returns-null string array.",
                        getClass().getName());
                return new String[results.size()];
            }
            // Null records and records with an empty or null attribute map add no line, so the
            // result can have fewer entries than the query returned.
            for (int l = 0; l < problist.size(); l++) {
                Object crattrs = problist.get(l);
                if (crattrs != null) {
                    Map outattrlist = (Map) cu.callMethodByReflection(crattrs, loader, "getCachedAttributes", noParams);
                    if ((outattrlist != null) && (outattrlist.size() > 0)) {
                        String resultline = "";
                        // The loop runs to the size of the returned map but reads names from
                        // attrlist, so attrlist needs at least that many entries or get(j) throws
                        // IndexOutOfBoundsException.
                        for (int j = 0; j < outattrlist.size(); j++) {
                            Object crattr = outattrlist.get((String) attrlist.get(j));
                            // Attributes missing from the map are skipped with no separator, so
                            // positions in the line do not always match positions in attrlist.
                            if (crattr != null) {
                                String value = (String) cu.callMethodByReflection(crattr, loader, "getValue", noParams);
                                if (resultline.length() > 0) {
                                    resultline += formatter + value;
                                } else {
                                    resultline = value;
                                }
                            }
                        }
                        results.add(resultline);
                    }
                }
            }
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage
                ("problemQuery(): Returns-" + retVal.toString(),
                getClass().getName());
        return retVal;
    }
    
    
    @Override
    public String[] doAssignedCRQuery() throws
            com.torlavex.synergy.integration.util.common.CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
                getClass().getName());
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        ArrayList<String> results = new ArrayList<String>();

        // Only the number and synopsis are requested; the synopsis is read again below through
        // getAttribute.
        List<String> attrsToGet = new ArrayList<String>(2);
        attrsToGet.add("problem_number");
        attrsToGet.add("problem_synopsis");
        Object crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
        if (crf == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
                    getClass().getName());
            throw new com.torlavex.synergy.integration.util.common.CmsException
                    ("Cannot query. Null CRUtils object.");
        }
        String queryString = null;
        List queryResults = null;
        try {
            queryString = (String) cu.callMethodByReflection(crf,
                    loader,
                    "getAssignedToMeQueryString",
                    new Class[]{clientSessionContextClass},
                    new Object[]{getClientSessionContext()});
            queryResults = (List) cu.callMethodByReflection(crf,
                    loader,
                    "queryObjects",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), queryString, attrsToGet});
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        
        // Both a null result and an empty list give a zero-length array.
        if (queryResults == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): There are no assigned tasks.",
                    getClass().getName());
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): Returns-no task assigned.",
                    getClass().getName());
            return new String[results.size()];
        }
        
        for (int i = 0; i < queryResults.size(); i++) {
            Object obj = queryResults.get(i);
            if (obj == null) {
                ConnectionPlugin.traceMessage
                        ("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            Object resultCR = obj;
            if (resultCR == null) {
                ConnectionPlugin.traceMessage
                        ("doAssignedCRQuery(): Error in quering tasks. Null Task object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Error in quering tasks. Null Task object.");
            }
            // Records without cached attributes add no entry to the result.
            if (cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams) != null) {
                String synopsisname = "";
                Object synopsisAttribute;
                try {
                    synopsisAttribute = cu.callMethodByReflection(resultCR,
                            loader,
                            "getAttribute",
                            new Class[]{clientSessionContextClass, String.class},
                            new Object[]{getClientSessionContext(), "problem_synopsis"});
                } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                    ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
                    throw e;
                }
                if (synopsisAttribute != null) {
                    synopsisname = (String) cu.callMethodByReflection(synopsisAttribute, loader, "getValue", noParams);
                }
                // Each result is "<CR number>@@@@<synopsis>"
                String str1 = "";
                try {
                    str1 = ((String) cu.callMethodByReflection(resultCR,
                            loader,
                            "getChangeRequestNumber",
                            new Class[]{clientSessionContextClass},
                            new Object[]{getClientSessionContext()}))
                            + "@@@@";
                } catch (Exception e) {
                    str1 = "@@@@";
                }
                String thisCR = str1 + synopsisname;
                results.add(thisCR);
            }
        }
        String[] retVal = new String[results.size()];
        retVal = results.toArray(retVal);
        ConnectionPlugin.traceMessage
                ("doAssignedTaskQuery(): Returns-" + retVal.toString(),
                getClass().getName());
        return retVal;
    }
    
    
    @Override
    public ArrayList doAssignedCRQuery(String[] attrsToGet) throws
            com.torlavex.synergy.integration.util.common.CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage
                ("doAssignedCRQuery(): Called to fetch all CRs assigned to current user.",
                getClass().getName());
        ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
        if (controller == null) {
            try {
                login();
            } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                throw e;
            } catch (BlankPasswordException e) {
                throw e;
            }
        }
        // The user name is read before the query template, because it is put into that template
        // below.
        String uName = null;
        try {
            uName = (String) cu.callMethodByReflection(getClientSessionContext(), loader, "getUsername", noParams);
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("doAssignedCRQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        Object crf = null;
        crf = cu.callMethodByReflection(getCrRootImpl(), loader, "changeRequestUtils", noParams);
        if (crf == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedCRQuery(): Cannot query. Null TaskUtils object.",
                    getClass().getName());
            throw new com.torlavex.synergy.integration.util.common.CmsException
                    ("Cannot query. Null CRUtils object.");
        }
        String queryString = null;
        List queryResults = null;
        List<String> attrsToGetList = new ArrayList<String>();
        // Arrays.asList gives a fixed-size list backed by attrsToGet, so it shares the caller's
        // array.
        attrsToGetList = java.util.Arrays.asList(attrsToGet);
        // The template must contain '%'. Without one, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which the CmsException handler below does not catch.
        // Everything before '%' is kept and a closing quote is appended, so with user bob a
        // template ending in ='%...' becomes ='bob'.
        try {
            queryString = (String) cu.callMethodByReflection(crf,
                    loader,
                    "getAssignedToMeQueryString",
                    new Class[]{clientSessionContextClass},
                    new Object[]{getClientSessionContext()});
            // Replace everything from the first '%' on with the session's user name
            queryString = queryString.substring(0, queryString.indexOf("%")) + uName + "'";
            queryResults = (List) cu.callMethodByReflection(crf,
                    loader,
                    "queryObjects",
                    new Class[]{clientSessionContextClass, String.class, Collection.class},
                    new Object[]{getClientSessionContext(), queryString, attrsToGetList});
        } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        if (queryResults == null) {
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): There are no assigned tasks.",
                    getClass().getName());
            ConnectionPlugin.traceMessage
                    ("doAssignedTaskQuery(): Returns-no task assigned.",
                    getClass().getName());
            // A null result gives an empty list; an empty result list also leaves out empty, since
            // the loop never runs.
            return out;
        }
        for (int i = 0; i < queryResults.size(); i++) {
            Object obj = queryResults.get(i);
            
            if (obj == null) {
                ConnectionPlugin.traceMessage
                        ("doAssignedTaskQuery(): Error in quering tasks. Null ObjectWithAttributes object.",
                        getClass().getName());
                throw new com.torlavex.synergy.integration.util.common.CmsException
                        ("Error in quering tasks. Null ObjectWithAttributes object.");
            }
            Object thisCR = obj;
            // One slot per requested name, in the same order; a slot stays null when getAttribute
            // returns null.
            Object attrs[] = new Object[attrsToGet.length];
            for (int j = 0; j < attrsToGet.length; j++) {
                try {
                    attrs[j] = cu.callMethodByReflection(thisCR,
                            loader,
                            "getAttribute",
                            new Class[]{clientSessionContextClass, attrsToGet[j].getClass()},
                            new Object[]{getClientSessionContext(), attrsToGet[j]});
                } catch (com.torlavex.synergy.integration.util.common.CmsException e) {
                    ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), getClass().getName());
                    throw e;
                }
            }
            if (attrs != null) {
                ArrayList<String> attrlist = new ArrayList<String>();
                for (int k = 0; k < attrs.length; k++) {
                    String value = "";
                    Object attr = attrs[k];
                    // A missing attribute still adds "" so that its column keeps its place.
                    if (attr == null) {
                        attrlist.add(value);
                        
                    } else {
                        String str = (String) cu.callMethodByReflection(attr,
                                loader,
                                "getBaseType",
                                noParams);
                        // An attribute with a null or empty base type adds nothing, which makes
                        // the row shorter than attrsToGet and moves later values one place left.
                        if ((str != null) && (str.length() > 0)) {
                            if (str.compareTo("time") == 0) {
                                Date dt = (Date) cu.callMethodByReflection(attrs[k],
                                        loader,
                                        "getValue",
                                        noParams);
                                SimpleDateFormat fmt = new SimpleDateFormat();
                                if (dt != null) {
                                    value = fmt.format(dt);
                                } else {
                                    value = "";
                                }
                            } else {
                                // Values that are not times are rendered with the attribute
                                // object's own toString, not with getValue.
                                value = attrs[k].toString();
                            }
                            attrlist.add(value);
                        }
                    }
                }
                // Each row is one CR's values in the order of attrsToGet, apart from the skipped
                // entries noted above.
                out.add(attrlist);
            }
        }
        ConnectionPlugin.traceMessage("doAssignedTaskQuery(): Returns-" + out.toString(), getClass().getName());
        return out;
    }
}
