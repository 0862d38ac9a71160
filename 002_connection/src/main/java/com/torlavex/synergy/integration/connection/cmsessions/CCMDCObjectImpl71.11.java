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
 * Reaches the CM object API only by reflection through the given class loader, so no API type
 * appears in a signature here. Every public method first logs in if controller is still null, then
 * resolves the utility objects it needs from the root.
 */
public class CCMDCObjectImpl71 implements CCMDCObject {

    /**
     * A null value means no session yet. Each public method tests it and calls login() before
     * anything else.
     */
    Object controller = null;

    private final ClassLoader loader;

    private final ConnectionUtils cu;

    /**
     * Shared empty argument array for reflective calls that take no parameters.
     */
    private final Object[] noParams = new Object[0];

    /**
     * Parameter type used to look up every API method that takes a session context. It must match
     * the class of what getClientSessionContext() returns as declared by those methods.
     */
    private Class<?> clientSessionContextClass;

    /**
     * Sets one attribute on the object named by the four part name. When subprj is true, it also
     * sets the attribute on every subproject returned for it. Nothing is rolled back if a later
     * subproject fails.
     */
    public void modifyAttrValue(String attr, String newValue, String attrtype, String fourPartName, boolean subprj)
            throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("modifyAttrValue(): Atribute-" + attr + ", New Value-" + newValue
                + ", Attribute Type-" + attrtype + "Four Part Name-" + fourPartName, this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }

        // Starts empty and is filled only if every part parses. Any parse failure is rethrown
        // before the API is touched.
        String name = ""; //$NON-NLS-1$
        String version = ""; //$NON-NLS-1$
        String type = ""; //$NON-NLS-1$
        String instance = ""; //$NON-NLS-1$
        Object gen = null;
        try
        {
            name = getName(fourPartName);
            version = getVersion(fourPartName);
            type = getCVType(fourPartName);
            instance = getInstance(fourPartName);
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot modify attribute value. " + e.toString(), this
                    .getClass().getName());
            throw e;
        }

        try
        {
            gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams); //$NON-NLS-1$

            if (gen == null)
            {
                ConnectionPlugin.traceMessage(
                        "modifyAttrValue(): Cannot modify attribute value. Null ControlledObjectUtils object", this
                                .getClass().getName());
                throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("modifyAttrValue(): Cannot get attribute value " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object obj;

        try
        {
            // A null attribute collection is passed because only the object is needed here, not
            // any of its attribute values.
            obj =
                    cu
                            .callMethodByReflection(
                                    gen,
                                    loader,
                                    "identify",
                                    new Class[] { clientSessionContextClass, String.class, String.class, String.class, String.class,
                                            Collection.class },
                                    new Object[] { getClientSessionContext(), name, type, version, instance, null });
            if (obj == null)
            {
                ConnectionPlugin
                        .traceMessage(
                                "modifyAttrValue(): Cannot modify attribute value."
                                        + " Null ControlledObjectWithAttributes object",
                                this.getClass().getName());
                throw new CmsException("Cannot modify attribute value. Null ControlledObjectWithAttributes object");
            }
            // Built from the raw strings. Converting the value to the attribute type is left to
            // buildAttribute.
            Object attribute =
                    cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
                            attr, attrtype, newValue);
            Object theObj = obj;

            // The method is looked up with the superclass of the built attribute as its parameter
            // type. setAttribute must therefore declare that superclass, not the concrete class
            // buildAttribute returns.
            cu.callMethodByReflection(theObj, loader, "setAttribute",
                    new Class[] { clientSessionContextClass, attribute.getClass().getSuperclass() },
                    new Object[] { getClientSessionContext(), attribute });

            if (subprj)
            {
                // Only the name attribute is requested for each subproject.
                ArrayList<String> tempList = new ArrayList<String>(1);
                tempList.add("name");
                // Each element is a wrapper. The object to modify is taken from it with
                // getControlledObject below.
                List subProjList =
                        (List) cu.callMethodByReflection(theObj, loader, "getSubprojects", new Class[] { clientSessionContextClass,
                                boolean.class, Collection.class }, new Object[] { getClientSessionContext(), Boolean.valueOf(true),
                                tempList });
                for (int i = 0; i < subProjList.size(); i++)
                {
                    Object tempObj = subProjList.get(i);
                    // One null entry aborts the loop. Subprojects earlier in the list keep the new
                    // value.
                    if (tempObj == null)
                    {
                        ConnectionPlugin.traceMessage(
                                "modifyAttrValue(): Cannot modify attribute value."
                                        + " Null ControlledObjectWithAttributes object", this.getClass().getName());
                        throw new CmsException(
                                "Cannot modify attribute value. Null ControlledObjectWithAttributes object");
                    }
                    // A separate attribute object is built for each subproject rather than reusing
                    // the one set on the parent.
                    Object attr2 =
                            cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.helper.Attribute", loader, "buildAttribute",
                                    attr, attrtype, newValue);
                    Object theObj2 = cu.callMethodByReflection(tempObj, loader, "getControlledObject", noParams);
                    cu.callMethodByReflection(theObj2, loader, "setAttribute", new Class[] { clientSessionContextClass,
                            attr2.getClass().getSuperclass() }, new Object[] { getClientSessionContext(), attr2 });
                }
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("modifyAttrValue(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        ConnectionPlugin.traceMessage("modifyAttrValue(): Returns-", this.getClass().getName());
    }

    /**
     * Returns the product version reported by the database utilities. A null version is turned
     * into a CmsException rather than returned.
     */
    public String getCmVersion() throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getCmVersion():", this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        Object dbUtil = null;
        try
        {
            dbUtil = (Object) cu.callMethodByReflection(getCmRootImpl(), loader, "databaseUtils", noParams);
            if (dbUtil == null)
            {
                ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null DatabaseUtils object.", this
                        .getClass().getName());
                throw new CmsException("Cannot get product version. Null DatabaseUtils object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getCmVersion():" + e.getMessage(), this.getClass().getName());
            throw e;
        }

        String version = "";
        try
        {
            version =
                    (String) cu.callMethodByReflection(dbUtil, loader, "getProductVersion", new Class[] { clientSessionContextClass },
                            new Object[] { getClientSessionContext() });
            if (version == null)
            {
                ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version", this.getClass()
                        .getName());
                throw new CmsException("Cannot get product version. Null version");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getCmVersion(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("getCmVersion(): Returns-" + version, this.getClass().getName());
        return version;
    }

    /**
     * Returns "NONE" when no current task is set. Otherwise it returns the display name and
     * synopsis joined by ": ", so display "task12" with synopsis "Fix build" gives "task12: Fix
     * build".
     */
    public String getDefaultTask() throws CmsException, BlankPasswordException
    {

        ConnectionPlugin.traceMessage("getDefaultTask():", this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        Object current = null;
        try
        {
            current = getCurrentTask();
            if (current == null)
            {
                ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.", this.getClass().getName());
                ConnectionPlugin.traceMessage("getDefaultTask(): Returns-" + "NONE", this.getClass().getName());
                return "NONE";
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        try
        {
            String synopsis =
                    (String) cu.callMethodByReflection(current, loader, "getSynopsis", new Class[] { clientSessionContextClass },
                            new Object[] { getClientSessionContext() });
            String display =
                    (String) cu.callMethodByReflection(current, loader, "getDisplayName", new Class[] { clientSessionContextClass },
                            new Object[] { getClientSessionContext() });
            ConnectionPlugin.traceMessage("getDefaultTask(): Returns-" + display + ": " + synopsis, this.getClass().getName());
            return display + ": " + synopsis;
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
    }

    /**
     * Returns one string per entry of attrList, in the same order. It returns null when the object
     * has no attribute map. A requested attribute that is absent gives "".
     */
    public String[] getObjectPropertiesFromFourPartName(String fourPartName, String[] attrList) throws CmsException,
            BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Four Part Name-" + fourPartName + ", Atributes-"
                + attrList.toString(), this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }

        String name = ""; //$NON-NLS-1$
        String version = ""; //$NON-NLS-1$
        String type = ""; //$NON-NLS-1$
        String instance = ""; //$NON-NLS-1$
        Object gen = null;
        try
        {
            name = getName(fourPartName);
            version = getVersion(fourPartName);
            type = getCVType(fourPartName);
            instance = getInstance(fourPartName);
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName():" + " Cannot get object properties. "
                    + e.toString(), this.getClass().getName());
            throw e;
        }

        try
        {
            gen = cu.callMethodByReflection(getCmRootImpl(), loader, "controlledObjectUtils", noParams); //$NON-NLS-1$

            if (gen == null)
            {
                ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName():"
                        + " Cannot get object properties. Null ControlledObjectUtils object", this.getClass().getName());
                throw new CmsException("Cannot modify attribute value. Null ControlledObjectUtils object");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Cannot get object properties "
                    + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object obj;

        try
        {
            // The requested names are passed to identify, and the same names are then looked up in
            // the attribute map below.
            obj =
                    cu.callMethodByReflection(gen, loader, "identify", new Class[] { clientSessionContextClass, String.class,
                            String.class, String.class, String.class, Collection.class }, new Object[] { getClientSessionContext(),
                            name, type, version, instance, Arrays.asList(attrList) });
            if (obj == null)
            {
                ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName():"
                        + " Cannot get object properties. Null ControlledObjectWithAttributes object", this.getClass().getName());
                throw new CmsException("Cannot get object properties. Null ControlledObjectWithAttributes object");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Map attrs = (Map) cu.callMethodByReflection(obj, loader, "getCachedAttributes", noParams);
        if (attrs == null)
            return null;

        // one value per requested attribute, in the order of attrList
        String[] retVal = new String[attrList.length];
        int i = 0;
        for (i = 0; i < attrList.length; i++)
        {
            Object current = attrs.get(attrList[i]);
            if (current != null)
            {
                String baseType = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams);
                // Only an exact base type of "time" is formatted as a date here. The work area
                // path variant matches any base type containing "time".
                if (baseType.compareTo("time") == 0)
                {
                    Date dt = (Date) cu.callMethodByReflection(current, loader, "getValue", noParams);
                    // The no-argument constructor uses the JVM default locale and pattern, so the
                    // text differs between machines.
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    if (dt != null)
                        retVal[i] = fmt.format(dt);
                    else
                        retVal[i] = "";
                } else if (baseType.compareTo("boolean") == 0)
                {
                    // Normalised to upper case: "true" gives "TRUE" and every other value,
                    // including "false", gives "FALSE".
                    String boolValue = cu.callMethodByReflection(current, loader, "getValue", noParams).toString();
                    if (boolValue.compareTo("true") == 0)
                        retVal[i] = "TRUE";
                    else
                        retVal[i] = "FALSE";
                } else
                    retVal[i] = (String) cu.callMethodByReflection(current, loader, "getValue", noParams);
            } else
                retVal[i] = "";
        }

        ConnectionPlugin.traceMessage("getObjectPropertiesFromFourPartName(): Returns-" + retVal.toString(), this.getClass()
                .getName());
        return retVal;
    }

    /**
     * Same result shape as the four part name variant, with different edge cases. An absent
     * attribute leaves its slot null instead of "". Non-time values use toString(), so booleans
     * come back as lower case "true" or "false".
     */
    public String[] getObjectPropertiesFromWaPath(String waPath, String[] attrList) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Four Part Name-" + waPath + ", Atributes-"
                + attrList.toString(), this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }

        Object vfu = null;
        try
        {
            vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
            if (vfu == null)
            {
                ConnectionPlugin.traceMessage(
                        "getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedFileUtils object.", this
                                .getClass().getName());
                throw new CmsException("Cannot get object properties. Null VersionedFileUtils object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object vLoc = null;
        try
        {
            // The attribute names are passed so that the object returned already carries them in
            // its attribute map.
            vLoc =
                    cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
                            clientSessionContextClass, String.class, Collection.class }, new Object[] {
                            getClientSessionContext(), waPath, Arrays.asList(attrList) });
            if (vLoc == null)
            {
                ConnectionPlugin.traceMessage(
                        "getObjectPropertiesFromWaPath(): Cannot get object properties. Null VersionedObjectLocation object.",
                        this.getClass().getName());
                throw new CmsException("Cannot get object properties. Null VersionedObjectLocation object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        // Thrown with an empty message, so the trace of a caller shows no reason for this case.
        Object cobj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
        if (cobj == null)
            throw new CmsException("");

        // Used without a null check, unlike the four part name variant, which returns null for a
        // missing map.
        Map currentAttrs = (Map) cu.callMethodByReflection(cobj, loader, "getCachedAttributes", noParams);

        // one value per requested attribute, in the order of attrList
        String[] attrValues = new String[attrList.length];
        int i = 0;
        for (i = 0; i < attrList.length; i++)
        {
            Object thisAttr = currentAttrs.get(attrList[i]);
            if (thisAttr != null)
            {
                String type = (String) cu.callMethodByReflection(thisAttr, loader, "getBaseType", noParams);
                // Matches any base type whose name contains "time".
                if (type.indexOf("time") >= 0)
                {
                    Date dt = (Date) cu.callMethodByReflection(thisAttr, loader, "getValue", noParams);
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    if (dt != null)
                        attrValues[i] = fmt.format(dt);
                    else
                        attrValues[i] = "";
                } else
                    attrValues[i] = cu.callMethodByReflection(thisAttr, loader, "getValue", noParams).toString();
            }
        }
        ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-" + attrValues.toString(), this.getClass()
                .getName());
        return attrValues;
    }

    /**
     * Resolves the relative path against the project given by its four part name into a work area
     * path. It then returns exactly what getObjectPropertiesFromWaPath returns for that path.
     */
    public String[] getObjectPropertiesFromRelativePath(String relativePath, String pfpname, String[] attrList)
            throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): Relative Path-" + relativePath
                + ", Project Four Part Name-" + pfpname + ", Atributes-" + attrList.toString(), this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        String waPath = null;
        try
        {
            waPath = getWAPathFromProjReference(relativePath, pfpname);
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromRelativePath(): ", this.getClass().getName());
            throw e;
        }
        try
        {
            String[] props = getObjectPropertiesFromWaPath(waPath, attrList);
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): Returns-" + props.toString(), this.getClass()
                    .getName());
            return props;
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + e.toString(), this.getClass().getName());
            throw e;
        } catch (BlankPasswordException bpe)
        {
            ConnectionPlugin.traceMessage("getObjectPropertiesFromWaPath(): " + bpe.toString(), this.getClass().getName());
            throw bpe;
        }
    }

    /**
     * Returns the version of each direct predecessor of the file at the work area path, one entry
     * per predecessor in API order. An empty list gives an empty array.
     */
    public String[] getPredecessors(String waPath) throws CmsException, BlankPasswordException
    {
        ConnectionPlugin.traceMessage("getPredecessors(): Path-" + waPath, this.getClass().getName());
        if (controller == null)
            try
            {
                login();
            } catch (CmsException e)
            {
                throw e;
            } catch (BlankPasswordException bpe)
            {
                throw bpe;
            }
        // Only the version attribute is requested, both for the file and for its predecessors.
        String[] attrList = new String[1];
        attrList[0] = "version";

        Object vfu = null;
        try
        {
            vfu = cu.callMethodByReflection(getCmRootImpl(), loader, "versionedFileUtils", noParams);
            if (vfu == null)
            {
                ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedFileUtils object.",
                        this.getClass().getName());
                throw new CmsException("Cannot get predecessor. Null VersionedFileUtils object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. " + e.getMessage(), this.getClass()
                    .getName());
            throw e;
        }

        Object vLoc = null;
        try
        {
            // waPath.getClass() is String here, so a null path fails before the call is made.
            vLoc =
                    cu.callMethodByReflection(vfu, loader, "getObjectsFromWorkAreaPathNoSync", new Class[] {
                            clientSessionContextClass, waPath.getClass(), Collection.class }, new Object[] {
                            getClientSessionContext(), waPath, Arrays.asList(attrList) });
            if (vLoc == null)
            {
                ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObjectLocation object.",
                        this.getClass().getName());
                throw new CmsException("Cannot get predecessor. Null VersionedObjectLocation object.");
            }
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object obj = cu.callMethodByReflection(vLoc, loader, "getControlledObject", noParams);
        if (obj == null)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): Cannot get predecessor. Null VersionedObject object.", this
                    .getClass().getName());
            throw new CmsException("Cannot get predecessor. Null VersionedObject object.");
        }

        List results = null;

        try
        {
            results =
                    (List) cu.callMethodByReflection(obj, loader, "getPredecessors", new Class[] { clientSessionContextClass,
                            Collection.class }, new Object[] { getClientSessionContext(), Arrays.asList(attrList) });
        } catch (CmsException e)
        {
            ConnectionPlugin.traceMessage("getPredecessors(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        Object result;
        Map attr;
        // Sized from the predecessor list, so every slot is filled. A predecessor without a
        // version gets "".
        String[] retVal = new String[results.size()];
        for (int i = 0; i < results.size(); i++)
        {
            result = results.get(i);
            attr = (Map) cu.callMethodByReflection(result, loader, "getCachedAttributes", noParams);
            if (attr != null && attr.get("version") != null)
            {
                retVal[i] = (String) cu.callMethodByReflection(attr.get("version"), loader, "getValue", noParams);
            } else
                retVal[i] = "";
        }
        ConnectionPlugin.traceMessage("getPredecessors(): Returns-", this.getClass().getName());
        return retVal;
    }
}
