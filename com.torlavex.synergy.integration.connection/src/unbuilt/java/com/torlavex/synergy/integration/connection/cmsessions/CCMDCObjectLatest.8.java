/*
 * Reads task, attribute, change-request, version and database details from a change-management
 * client API that is reached only through reflection, using the class loader in loader and the
 * ConnectionUtils helper in cu. Most public methods first call an initialization method, then pass
 * the shared clientSessionContext as the first argument to methods looked up by name on utility or
 * root objects. Root objects come from static factory methods on cmRootFactoryClass and
 * crRootFactoryClass. Returned attribute objects are turned into strings through their reflective
 * getValue or getBaseType methods. The controller must be set by a login before getCurrentTask can
 * succeed, and both methods built on it depend on that.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyTask;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Abstract base that holds the reflective handles shared by every method: the controller, the
 * session context, the loader and the factory classes.
 */
abstract class CCMDCObjectLatest
    implements CCMDCObject {
    /**
     * Empty parameter-type array for getDeclaredMethod, so that only the zero-argument getCmRoot
     * and getCrRoot overloads are matched.
     */
    protected static final Class<?>[] CLASSES_NO_ARGS = new Class<?>[0];
    /**
     * Attributes requested whenever an object's four-part name must be read back; the list is
     * fixed-size and shared by every instance.
     */
    protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList("name", "version", "cvtype",
        "subsystem");

    /**
     * Stays null until a login sets it; getCurrentTask refuses to run while it is null.
     */
    protected Object controller;
    /**
     * Passed as the first argument of most reflective calls, always paired with
     * clientSessionContextClass as its declared parameter type.
     */
    protected Object clientSessionContext;
    protected final ClassLoader loader;
    protected final ConnectionUtils cu;
    /**
     * Shared empty argument array for every zero-argument reflective call.
     */
    protected final Object[] noParams = new Object[0];
    /**
     * Class whose static getCmRoot method getCmRoot invokes; crRootFactoryClass plays the same
     * role for getCrRoot.
     */
    protected Class<?> cmRootFactoryClass;
    protected Class<?> crRootFactoryClass;
    protected Class<?> clientSessionContextClass;

    @Override
    public File getAttachmentFromTask(String taskNumber, String attachmentName)
        throws CmsException,
        BlankPasswordException,
        NoSuchAttachmentException {
        // Initialization runs before the task number is checked, so even a blank number triggers
        // it; this variant may throw BlankPasswordException.
        initializeControllerBPE();

        if (taskNumber == null || taskNumber.isEmpty()) {
            throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
        }

        // This delimiter only separates name from version; the remaining parts are joined with
        // ':'.
        String delim = getVersionDelim();
        /**
         * First part: get the task and its attributes
         */
        Object theTask = getTask(taskNumber, FOUR_PART_ATTR_NAMES);
        Map<String, ?> taskAttrs = getCachedAttributes(theTask);

        /**
         * Get the Version Object utils
         */
        Object voUtils = getVersionedObjectUtils();

        /**
         * Second part: find the Mylyn context attached to the task and get it
         */
        StringBuilder taskFpName = new StringBuilder();
        // Each value is an attribute object, not text; its string comes from a reflective getValue
        // call below.
        Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("cvtype");
        Object instanceAttr = taskAttrs.get("subsystem");

        taskFpName.append(cu.callMethodByReflection(nameAttr,
            loader,
            "getValue",
            noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr,
            loader,
            "getValue",
            noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

        // Wraps the name in the association query, so "N-V:T:I" becomes
        // is_associated_mylyn_context_of('N-V:T:I').
        StringBuilder qString = new StringBuilder();
        qString.append("is_associated_mylyn_context_of");
        qString.append("('");
        qString.append(taskFpName);
        qString.append("')");

        // The results are requested with the four-part attributes so that each one's "name" can be
        // read in the loop below.
        @SuppressWarnings("unchecked")
        List<Object> mylynContextAttachments = (List<Object>) cu.callMethodByReflection(voUtils,
            loader,
            "queryObjects",
            new Class<?>[] {clientSessionContextClass, String.class, Collection.class},
            new Object[] {this.getClientSessionContext(), qString.toString(), FOUR_PART_ATTR_NAMES});

        /**
         * Third part: look through the attachments and find the match to the context. Then extract the File object
         */
        String theAttachmentName = "task" + taskNumber + " " + attachmentName;
        // Returns on the first match only; when the query returns an empty list, control falls
        // through to the exception.
        for (Object objWithAttrs : mylynContextAttachments) {
            Map<String, ?> attrs = getCachedAttributes(objWithAttrs);
            Object attachmentNameAttr = attrs.get("name");
            String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr,
                loader,
                "getValue",
                noParams).toString();
            // The comparison is exact and case-sensitive; task "12" with attachment "ctx.xml"
            // matches only an object named "task12 ctx.xml".
            if (theAttachmentName.equals(existAttachmentName)) {
                /**
                 * Return a file object
                 */
                Object contextObj = objWithAttrs;
                // The path comes from the matched object's getTempSourcePath; the File only wraps
                // that path, and this code does not check that the file exists.
                String tempFilePath = (String) cu.callMethodByReflection(contextObj,
                    loader,
                    "getTempSourcePath",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
                return new File(tempFilePath);
            }
        }
        throw new NoSuchAttachmentException("Attachment " + attachmentName + " does not exist");
    }

    /**
     * Returns a one-element array holding the attribute's value as text, formatted according to
     * the attribute's base type.
     */
    @Override
    @Deprecated
    public String[] getAttrValue(String attributeName, String fourPartName)
        throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage(
            "getAttrValue(): Atribute-" + attributeName + ", Four Part Name-" + fourPartName, this.getClass().getName());
        initializeControllerBPE();

        /**
         * Get the ControlledObject by four part name
         */
        Object controlledObj;
        try {
            // Requests only the one attribute that is wanted, so the cached map below is expected
            // to contain at most that key.
            controlledObj = this.identify(fourPartName, Collections.singleton(attributeName));
            if (controlledObj == null) {
                /**
                 * This should never happen
                 */
                throw new CmsException("Cannot get attribute value. Null ControlledObject object");
            }
        }
        catch (CmsException ex) {
            // Traces and rethrows the same exception, so callers receive the original message.
            ConnectionPlugin.traceMessage("getAttrValue(): " + ex.getMessage(), this.getClass().getName());
            throw ex;
        }

        /**
         * Query for the single attribute
         */
        Map<String, ?> attrs = getCachedAttributes(controlledObj);
        // Always has length 1, and its slot is filled on every path below.
        String[] retVal = new String[1];
        Object current = attrs.get(attributeName);
        // A missing attribute yields "" rather than an exception.
        if (current != null) {
            String baseType = (String) cu.callMethodByReflection(current, loader, "getBaseType", noParams);
            Object rawValue = cu.callMethodByReflection(current, loader, "getValue", noParams);
            // A time attribute is formatted with SimpleDateFormat's default pattern for the
            // default locale; a null date gives "".
            if ("time".equals(baseType)) {
                // Attribute is of type time
                Date dt = (Date) rawValue;
                if (dt != null) {
                    // Return the default locale representation
                    SimpleDateFormat fmt = new SimpleDateFormat();
                    retVal[0] = fmt.format(dt);
                }
                else {
                    retVal[0] = "";
                }
            }
            else if ("boolean".equals(baseType)) {
                String boolText = rawValue.toString();
                // Only the exact text "true" maps to "TRUE"; any other text, such as "True" or
                // "false", becomes "FALSE".
                if (boolText.compareTo("true") == 0) {
                    retVal[0] = "TRUE";
                }
                else {
                    retVal[0] = "FALSE";
                }
            }

            else {
                // Any other base type has its raw value cast straight to String.
                retVal[0] = (String) rawValue;
            }
        }
        else {
            retVal[0] = "";
        }
        ConnectionPlugin.traceMessage("getAttrValue(): Returns-" + Arrays.toString(retVal), this.getClass().getName());
        return retVal;
    }

    /**
     * Uses initializeController rather than the BlankPasswordException variant, and converts the
     * identified object's attributes into a plain string map.
     */
    @Override
    public Map<String, String> getAttributes(String objectName, Collection<String> attributeNames)
        throws CmsException {
        initializeController();
        Object controlledObject = identify(objectName, attributeNames);
        return attributeMapFromControlledObject(controlledObject);
    }

    /**
     * Returns the display URL of a change request as text, or null when the query finds nothing or
     * the URL is null.
     */
    @Override
    public String getChangeRequestURL(String crID)
        throws CmsException,
        BlankPasswordException {
        List<String> crAttrsToGet = Factories.arrayList();
        crAttrsToGet.add("displayname");
        crAttrsToGet.add("problem_synopsis");
        /**
         * First get the version object for the cr
         */
        String queryString = "cr('" + crID + "')";

        Object changeRequest = null;
        Object crf = null;
        // The utility object comes from the CR root, which getCrRoot resolves reflectively on
        // every call.
        crf = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
        if (crf == null) {
            ConnectionPlugin.traceMessage("getChangeRequestURL(): Cannot query. Null TaskUtils object.",
                this.getClass().getName());
            throw new CmsException("Cannot query. Null CRUtils object.");
        }
        List<?> queryResults;
        try {
            queryResults = (List<?>) cu.callMethodByReflection(crf,
                loader,
                "queryObjects",
                new Class<?>[] {clientSessionContextClass, String.class, Collection.class},
                new Object[] {this.getClientSessionContext(), queryString, crAttrsToGet});
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        // Only the first result is used; any further matches are ignored.
        if (queryResults != null && !queryResults.isEmpty()) {
            Object crWithAttrs = queryResults.get(0);
            changeRequest = crWithAttrs;

            // Get the URL using reflection
            URL crURL;
            try {
                crURL = (URL) cu.callMethodByReflection(changeRequest,
                    loader,
                    "getShowChangeRequestUrl",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
            }
            catch (CmsException e) {
                ConnectionPlugin.traceMessage("problemQuery(): " + e.getMessage(), this.getClass().getName());
                throw e;
            }
            if (crURL == null) {
                return null;
            }
            return crURL.toString();
        }
        return null;
    }

    /**
     * Returns the raw controller, which is null until a login sets it.
     */
    @Override
    public Object getClientController() {
        return controller;
    }

    /**
     * Returns the stored context as it is; nothing in this body throws, despite the declared
     * exception.
     */
    protected Object getClientSessionContext()
        throws CmsException {
        return clientSessionContext;
    }

    /**
     * Invokes the static zero-argument getCmRoot on the factory class; for a static method, invoke
     * ignores the receiver passed to it. getDeclaredMethod finds only methods declared on that
     * exact class.
     */
    protected Object getCmRoot()
        throws CmsException {
        try {
            Method getInstance = cmRootFactoryClass.getDeclaredMethod("getCmRoot", CLASSES_NO_ARGS);
            return getInstance.invoke(cmRootFactoryClass, noParams);
        }
        catch (IllegalAccessException ex) {
            // Each reflective failure becomes a CmsException that carries only the message; the
            // original exception is not attached as a cause.
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (SecurityException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (NoSuchMethodException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (IllegalArgumentException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (InvocationTargetException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
    }

    /**
     * Asks the database utility object for the product version string and turns a null result into
     * a CmsException.
     */
    @Override
    public String getCmVersion()
        throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getCmVersion():", this.getClass().getName());
        initializeControllerBPE();

        // get the database utils
        Object dbUtil = getDatabaseUtils();
        String version;

        try {
            version = (String) cu.callMethodByReflection(dbUtil,
                loader,
                "getProductVersion",
                new Class<?>[] {clientSessionContextClass},
                new Object[] {this.getClientSessionContext()});
            if (version == null) {
                ConnectionPlugin.traceMessage("getCmVersion(): Cannot get product version. Null version",
                    this.getClass().getName());
                throw new CmsException("Cannot get product version. Null version");
            }
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage("getCmVersion(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        ConnectionPlugin.traceMessage("getCmVersion(): Returns-" + version, this.getClass().getName());
        return version;
    }

    /**
     * Identifies the object and requests its name, version, cvtype and subsystem attributes.
     */
    protected Object getControlledObjectFromFourPartName(String fourPartName)
        throws CmsException {
        ConnectionPlugin.traceMessage(
            "getControlledObjectFromFourPartName(): Object Four Part Name-" + fourPartName, this.getClass().getName());

        Object objWithAttrs = identify(fourPartName, FOUR_PART_ATTR_NAMES);
        ConnectionPlugin.traceMessage(
            "disAssociateTask(): Returnsa-" + objWithAttrs, this.getClass().getName());
        return objWithAttrs;
    }

    /**
     * Same reflective pattern as getCmRoot, but it calls getCrRoot on crRootFactoryClass.
     */
    protected Object getCrRoot()
        throws CmsException {
        try {
            Method getInstance = crRootFactoryClass.getDeclaredMethod("getCrRoot", CLASSES_NO_ARGS);
            return getInstance.invoke(crRootFactoryClass, noParams);
        }
        catch (IllegalAccessException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (SecurityException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (NoSuchMethodException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (IllegalArgumentException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }
        catch (InvocationTargetException ex) {
            throw new CmsException("Failed to load CmRoot: " + ex.getMessage());
        }

    }

    /**
     * Fails with "Must login first" while controller is null; the check is made while holding the
     * lock on this.
     */
    protected Object getCurrentTask()
        throws CmsException {
        synchronized (this) {
            if (controller == null) {
                throw new CmsException("Must login first");
            }
        }
        return cu.callMethodByReflection(controller, loader, "getCurrentTask", noParams);
    }

    /**
     * Extracts the type part from a name with two or three colons; fewer than two colons throws.
     */
    protected String getCVType(String fourPartName)
        throws CmsException {
        ConnectionPlugin.traceMessage("getCVType(): ", this.getClass().getName());

        int firstSeparator = fourPartName.indexOf(':');
        if (firstSeparator == -1) {
            throw new CmsException("Invalid four part name.");
        }
        int secondSeparator = fourPartName.indexOf(':', firstSeparator + 1);
        if (secondSeparator == -1) {
            throw new CmsException("Invalid four part name.");
        }
        int thirdSeparator = fourPartName.indexOf(':', secondSeparator + 1);
        // With only two colons, the layout is taken to be name-version:type:instance. For example,
        // "main.c-2:csrc:1" has colons at 8 and 13, so the result is "csrc".
        if (thirdSeparator == -1) {
            // There also 3 part names
            return fourPartName.substring(firstSeparator + 1, secondSeparator);
        }
        // With three colons, as in "a:b:c:d", the type is the text between the second and third
        // colons, here "c".
        return fourPartName.substring(secondSeparator + 1, thirdSeparator);
    }

    /**
     * Returns the local DCM database ID, or "" when DCM is not configured or the ID comes back
     * null.
     */
    @Override
    public String getDBID()
        throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getDBID(): ", this.getClass().getName());
        initializeControllerBPE();

        // first try to get the dcm object
        Object dbutil = this.getDcmUtils();
        String dbid = null;
        try {
            // first ask if dcm is enabled
            boolean dcmIsConfigured = (Boolean) cu.callMethodByReflection(dbutil,
                loader,
                "isDcmConfigured",
                new Class<?>[] {clientSessionContextClass},
                new Object[] {this.getClientSessionContext()});
            // The database information object is fetched only when DCM is configured; otherwise
            // dbid stays null and is normalised below.
            if (dcmIsConfigured) {
                // get the database object
                Object dbInfo = cu.callMethodByReflection(dbutil,
                    loader,
                    "getLocalDcmDatabaseInformation",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
                dbid = (String) cu.callMethodByReflection(dbInfo, loader, "getDatabaseId", noParams);
            }
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage("getDBID(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

        if (dbid == null) {
            dbid = "";
        }
        ConnectionPlugin.traceMessage("getDBID(): Returns-" + dbid, this.getClass().getName());
        return dbid;
    }

    /**
     * Returns the DCM delimiter, with "" for both the unconfigured case and a null reply.
     */
    @Override
    public String getDcmDelimiter()
        throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getDcmDelimiter(): ", this.getClass().getName());
        initializeControllerBPE();

        // first try to get the dcm object
        Object dbutil = this.getDcmUtils();
        String dcmdelim = "";
        try {
            // first ask if dcm is enabled
            boolean dcmIsConfigured = (Boolean) cu.callMethodByReflection(dbutil,
                loader,
                "isDcmConfigured",
                new Class<?>[] {clientSessionContextClass},
                new Object[] {this.getClientSessionContext()});
            if (dcmIsConfigured) {
                // get the delimiter
                dcmdelim = (String) cu.callMethodByReflection(dbutil,
                    loader,
                    "getDelimiter",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
            }
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage("getDcmDelimiter(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        ConnectionPlugin.traceMessage("getDcmDelimiter(): Returns-" + dcmdelim, this.getClass().getName());
        // Normalising happens after the trace, so the trace can show "null" while the caller
        // receives "".
        if (dcmdelim == null) {
            dcmdelim = "";
        }
        return dcmdelim;
    }

    /**
     * Returns "display: synopsis" for the current task, or the literal "NONE" when there is no
     * current task.
     */
    @Override
    public String getDefaultTask()
        throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getDefaultTask():", this.getClass().getName());
        initializeControllerBPE();
        Object current;
        try {
            current = getCurrentTask();
            if (current == null) {
                ConnectionPlugin.traceMessage("getDefaultTask(): Current Task is Null.",
                    this.getClass().getName());
                ConnectionPlugin.traceMessage("getDefaultTask(): Returns-NONE", this.getClass().getName());
                return "NONE";
            }
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        try {
            String synopsis =
                (String) cu.callMethodByReflection(current,
                    loader,
                    "getSynopsis",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
            String display =
                (String) cu.callMethodByReflection(current,
                    loader,
                    "getDisplayName",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
            ConnectionPlugin.traceMessage(
                "getDefaultTask(): Returns-" + display + ": " + synopsis, this.getClass().getName());
            // For a display name "T1" and synopsis "Fix build", the result is "T1: Fix build".
            return display + ": " + synopsis;
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage("getDefaultTask(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }

    }

    /**
     * Unlike getDefaultTask, this returns null rather than "NONE" when no task is current.
     */
    @Override
    public SynergyTask getDefaultTaskWithAttrs()
        throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("getDefaultTaskWithAttrs():", this.getClass().getName());
        initializeControllerBPE();
        Object current;
        try {
            current = getCurrentTask();
            if (current == null) {
                ConnectionPlugin.traceMessage(
                    "getDefaultTaskWithAttrs(): Current Task is Null.", this.getClass().getName());
                ConnectionPlugin.traceMessage(
                    "getDefaultTaskWithAttrs(): Returns-NONE", this.getClass().getName());
                return null;
            }
        }
        catch (CmsException e) {
            ConnectionPlugin.traceMessage(
                "getDefaultTaskWithAttrs(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
        try {
            String taskId =
                (String) cu.callMethodByReflection(current,
                    loader,
                    "getTaskId",
                    new Class<?>[] {clientSessionContextClass},
                    new Object[] {this.getClientSessionContext()});
            // Requests only the attribute names listed in SynergyTask.ATTRIBUTES for the current
            // task.
            Map<String, String> synTaskAttrs =
                Cast.uncheckedCast(cu.callMethodByReflection(current,
                    loader,
                    "getAttributes",
                    new Class<?>[] {clientSessionContextClass, Collection.class},
                    new Object[] {this.getClientSessionContext(), SynergyTask.ATTRIBUTES}));

            Map<String, String> taskAttrs = Factories.hashMap();
            // Attributes whose value object is null are skipped, so the resulting map can hold
            // fewer keys than were requested.
            for (Map.Entry<String, String> attributeEntry : synTaskAttrs.entrySet()) {
                Object curAttr = attributeEntry.getValue();
                if (curAttr != null) {
                    String curAttrVal = (String) cu.callMethodByReflection(curAttr, loader, "getValue", noParams);
                    taskAttrs.put(attributeEntry.getKey(), curAttrVal);
                }
            }
            // Keeps the live task object alongside its ID and the string attribute values it was
            // read from.
            SynergyTask retval = new SynergyTask(taskId, current, taskAttrs);
            return retval;
        }
        catch (CmsException e) {
            ConnectionPlugin
                .traceMessage("getDefaultTaskWithAttrs(): " + e.getMessage(), this.getClass().getName());
            throw e;
        }
    }

}
