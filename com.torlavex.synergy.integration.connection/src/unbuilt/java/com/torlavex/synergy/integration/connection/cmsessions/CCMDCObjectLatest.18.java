/*
 * Maps the CCMDCObject operations onto a configuration management object API that is reached only
 * through reflection. Each method finds a target object, then has ConnectionUtils call a method by
 * name through the shared class loader, in most cases with the client session context as the first
 * argument. The Class fields choose overloads by parameter type, and nothing in this class assigns
 * them, so they must be set before the methods that pass them run. Utility objects come from named
 * accessors on the CM root, and a null one fails with CmsException. updateTaskAttachment,
 * useRecommended, useVersion and rawIdentify call an initializeController variant first; the other
 * methods do not.
 */
package com.torlavex.synergy.integration.connection.cmsessions;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class CCMDCObjectLatest implements CCMDCObject {

    /**
     * Attribute names fetched with the task and requested for each query result. Their four
     * values, in this order, make up the task's four-part name built in updateTaskAttachment.
     * Arrays.asList gives a fixed-size list that all instances share.
     */
    protected static final Collection<String> FOUR_PART_ATTR_NAMES = Arrays.asList("name", "version", "cvtype", "subsystem");

    /**
     * Receiver of setCurrentTask in rawSetDefaultTask. It is not final, so it can be assigned
     * after construction.
     */
    protected Object controller;

    /**
     * Class loader handed to every reflective call here, including the static lookup in
     * getOslcUrlForTask.
     */
    protected final ClassLoader loader;

    /**
     * Reflection helper used for nearly every API call. getOslcUrlForTask uses its own local
     * instance instead.
     */
    protected final ConnectionUtils cu;
    /**
     * Shared empty argument array for reflective calls to methods that take no parameters.
     */
    protected final Object[] noParams = new Object[0];

    /**
     * Declared parameter types used to pick overloads: taskClass for setTask and setCurrentTask,
     * versionedObjectClass for useVersion and baselineClass for setCustomBaseline.
     */
    protected Class<?> taskClass;

    protected Class<?> versionedObjectClass;

    protected Class<?> baselineClass;

    /**
     * First declared parameter type in most reflective calls, matching the value from
     * getClientSessionContext that is passed alongside it.
     */
    protected Class<?> clientSessionContextClass;

    @Override
    public void updateTaskAttachment(String myConnectionName, String taskNumber, String attachmentName, File attachment)
            throws CmsException, BlankPasswordException, NoSuchAttachmentException {

        initializeControllerBPE();

        // Do not attempt to create a Mylyn context in the absence of a task
        if (taskNumber == null || taskNumber.isEmpty()) {
            // Null and empty task numbers both fail here, after controller initialization but
            // before any lookup is made.
            throw new CmsException("Task number must be specified when attaching a Mylyn context to a task");
        }

        String delim = getVersionDelim();
        Object theTask = getTask(taskNumber, FOUR_PART_ATTR_NAMES);

        Map<String, ?> taskAttrs = getCachedAttributes(theTask);
        Object voUtils = getVersionedObjectUtils();
        // The four-part name is each attribute's reflective getValue turned into a string: name,
        // the version delimiter and version, then cvtype and subsystem, each preceded by a colon.
        // For example, with a delimiter of '#' and values 1234, 1, task and probtrac, the result
        // is 1234#1:task:probtrac.
        StringBuilder taskFpName = new StringBuilder();

        Object nameAttr = taskAttrs.get("name");
        Object major = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("cvtype");
        Object instanceAttr = taskAttrs.get("subsystem");
        taskFpName.append(cu.callMethodByReflection(nameAttr, loader, "getValue", noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(major, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader, "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader, "getValue", noParams).toString());

        // Query expression for objects associated as a context of that task, e.g.
        // is_associated_mylyn_context_of('1234#1:task:probtrac').
        StringBuilder qString = new StringBuilder();
        qString.append("is_associated_mylyn_context_of('");
        qString.append(taskFpName);
        qString.append("')");

        // Runs the query through the versioned object utilities and requests the same four
        // attributes for each result, so each result's name can be compared below.
        List<?> mylynContextAttachments = (List<?>) cu.callMethodByReflection(voUtils, loader, "queryObjects",
                new Class[] { clientSessionContextClass, String.class, Collection.class }, new Object[] {
                        getClientSessionContext(), qString.toString(), FOUR_PART_ATTR_NAMES });

        // Expected name of the stored context: 'task', the task number, a space, then the
        // attachment name. For example, task 1234 and attachment ctx.zip give 'task1234 ctx.zip'.
        final String theAttachmentName = new StringBuilder("task").append(taskNumber).append(" ").append(attachmentName)
                .toString();

        Object contextObj = null;
        // Linear scan in which the first result whose name matches exactly wins, and any later
        // duplicate is ignored. When nothing matches, NoSuchAttachmentException is thrown; this
        // method only updates an existing context and never creates one.
        for (Object objWithAttrs : mylynContextAttachments) {
            Map<String, ?> attrs = getCachedAttributes(objWithAttrs);
            Object attachmentNameAttr = attrs.get("name");
            String existAttachmentName = cu.callMethodByReflection(attachmentNameAttr, loader, "getValue", noParams)
                    .toString();
            if (theAttachmentName.equals(existAttachmentName)) {
                contextObj = objWithAttrs;
                break;
            }
        }
        if (contextObj == null) {
            throw new NoSuchAttachmentException("Attachment " + attachmentName + " does not exist");
        }
        // Replaces the found object's source from the file's canonical path. A failure to resolve
        // that path becomes a CmsException without the IOException as its cause.
        try {
            cu.callMethodByReflection(contextObj, loader, "setSourceFromFile", new Class[] {
                    clientSessionContextClass, String.class }, new Object[] { getClientSessionContext(),
                    attachment.getCanonicalPath() });
        } catch (IOException e) {
            throw new CmsException("Unable to get path for attachment " + attachmentName);
        }
    }

    @Override
    public String useRecommended(final String path) throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("useRecommended(): Path-" + path, getClass().getName());

        initializeControllerBPE();
        // The result stays empty when the recommended version is empty. A null from
        // getRecommendedVersion is returned as null. In both cases useVersion is not called.
        String str = "";

        // get recommended version
        try {
            str = getRecommendedVersion(path);
            if (str != null && str.length() > 0) {
                // useVersion runs the controller initialization again, then applies the version.
                // The message is built only after it succeeds, e.g. path /ws/a.c and version 3
                // give 'Replacing /ws/a.c with version 3'.
                useVersion(path, str);
                str = "Replacing " + path + " with version " + str;
            }
        } catch (CmsException e) {
            throw e;
        } catch (BlankPasswordException e) {
            throw e;
        }
        ConnectionPlugin.traceMessage("useRecommended(): Returns-" + str, getClass().getName());

        return str;
    }

    @Override
    public void useVersion(String path, String version) throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage("useVersion(): Path-" + path + "' Version-" + version, getClass().getName());

        initializeControllerBPE();
        try {
            // Only the name attribute is requested when the work-area path is resolved to a
            // location object.
            String[] objAttrs = { "name" };
            Object vObjLoc = cu.callMethodByReflection(getVersionedFileUtils(), loader, "getObjectsFromWorkAreaPath",
                    new Class[] { clientSessionContextClass, String.class, Collection.class }, new Object[] {
                            getClientSessionContext(), path, Arrays.asList(objAttrs) });
            // The location, its controlled object and its project must each be non-null. Each
            // failure is traced and thrown as CmsException before any version change is attempted.
            if (vObjLoc == null) {
                ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObjectLocation object",
                        getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObjectLocation object");
            }

            // getControlledObject()
            Object obj = cu.callMethodByReflection(vObjLoc, loader, "getControlledObject", noParams);
            if (obj == null) {
                ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null VersionedObject object",
                        getClass().getName());
                throw new CmsException("Cannot perform the operation. Null VersionedObject object");
            }
            Object proj = cu.callMethodByReflection(vObjLoc, loader, "getProject", noParams);
            if (proj == null) {
                ConnectionPlugin.traceMessage("useVersion(): Cannot perform the operation. Null Project object",
                        getClass().getName());
                throw new CmsException("Cannot perform the operation. Null Project object");
            }
            // use version
            cu.callMethodByReflection(proj, loader, "useVersion", new Class[] { clientSessionContextClass,
                    versionedObjectClass, String.class }, new Object[] { getClientSessionContext(), obj, version });

        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("useVersion(): " + e.getMessage(), getClass().getName());
            throw e;
        }
        ConnectionPlugin.traceMessage("useVersion(): Returns-", getClass().getName());

    }

    @Override
    public Object rawIdentify(String objectName, Collection<String> attributeNames) throws CmsException {
        // Uses initializeController rather than the BPE variant, which lets this method declare
        // only CmsException.
        initializeController();
        Object theObject = identify(objectName, attributeNames);
        return theObject;
    }

    @Override
    public String rawGetAttributeAsString(Object controlledObject, String attributeName) throws CmsException {
        // Unlike rawIdentify, this does not initialize the controller first. A result that is not
        // a String fails the cast with ClassCastException.
        String value = (String) cu
                .callMethodByReflection(controlledObject, loader, "getAttributeAsString", new Class[] {
                        clientSessionContextClass, String.class }, new Object[] { getClientSessionContext(),
                        attributeName });
        return value;
    }

    @Override
    public Object rawGetProcessRuleFromProjectGrouping(Object projectGrouping, Collection<String> attributeNames)
            throws CmsException {
        // This getter and the grouping, rule, folder and query getters below share one pattern:
        // the API method gets the session context plus the attribute names to return, and the
        // result is passed back as is.
        Object processRule = cu.callMethodByReflection(projectGrouping, loader, "getProcessRule", new Class[] {
                clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), attributeNames });
        return processRule;
    }

    @Override
    public Collection<Object> rawGetAddedTasksFromProjectGrouping(Object projectGrouping, Collection<String> attributeNames)
            throws CmsException {
        Collection<Object> tasks = Cast.uncheckedCast(cu.callMethodByReflection(projectGrouping, loader, "getAddedTasks",
                new Class[] { clientSessionContextClass, Collection.class },
                new Object[] { getClientSessionContext(), attributeNames }));
        return tasks;
    }

    @Override
    public Collection<Object> rawGetRemovedTasksFromProjectGrouping(Object projectGrouping, Collection<String> attributeNames)
            throws CmsException {
        Collection<Object> tasks = Cast.uncheckedCast(cu.callMethodByReflection(projectGrouping, loader,
                "getRemovedTasks", new Class[] { clientSessionContextClass, Collection.class }, new Object[] {
                        getClientSessionContext(), attributeNames }));
        return tasks;
    }

    @Override
    public void rawAddAllRemovedTasksToProjectGrouping(Object projectGrouping) throws CmsException {
        // Returns nothing, and the reflective result is discarded.
        cu.callMethodByReflection(projectGrouping, loader, "addAllRemovedTasks", new Class[] { clientSessionContextClass },
                new Object[] { getClientSessionContext() });
    }

    @Override
    public Object rawGetProjectGroupingAddTasksCmd(Object projectGrouping, Collection<Object> tasks) throws CmsException {
        // The command objects from this and the other command getters are not run here; pass them
        // to rawExecuteCommand or rawVoidExecuteCommand to run them.
        Object command = cu.callMethodByReflection(projectGrouping, loader, "getProjectGroupingAddTasksCmd", new Class[] {
                clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), tasks });
        return command;
    }

    @Override
    public Object rawGetRemoveAllAddedTasksCmd(Object projectGrouping) throws CmsException {
        Object command = cu.callMethodByReflection(projectGrouping, loader, "getRemoveAllAddedTasksCmd", new Class[] {
                clientSessionContextClass }, new Object[] { getClientSessionContext() });
        return command;
    }

    @Override
    public Object rawGetProjectGroupingRemoveTasksCmd(Object projectGrouping, Collection<Object> tasks) throws CmsException {
        Object command = cu.callMethodByReflection(projectGrouping, loader, "getProjectGroupingRemoveTasksCmd", new Class[] {
                clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), tasks });
        return command;
    }

    @Override
    public Collection<Object> rawGetFolderTemplatesFromProcessRule(Object processRule, Collection<String> attributeNames)
            throws CmsException {
        Collection<Object> folderTemplates = Cast.uncheckedCast(cu.callMethodByReflection(processRule, loader,
                "getFolderTemplates", new Class[] { clientSessionContextClass, Collection.class }, new Object[] {
                        getClientSessionContext(), attributeNames }));
        return folderTemplates;
    }

    @Override
    public Collection<Object> rawGetFoldersFromRSProcessRule(Object processRule, Collection<String> attributeNames)
            throws CmsException {
        Collection<Object> folders = Cast.uncheckedCast(cu.callMethodByReflection(processRule, loader, "getFolders",
                new Class[] { clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(),
                        attributeNames }));
        return folders;
    }

    @Override
    public Collection<Object> rawFindFoldersForReleaseFromFolderTemplate(Object folderTemplate, String release,
            Collection<String> attributeNames) throws CmsException {
        Collection<Object> folders = Cast.uncheckedCast(cu.callMethodByReflection(folderTemplate, loader,
                "findFoldersForRelease", new Class[] { clientSessionContextClass, String.class, Collection.class },
                new Object[] { getClientSessionContext(), release, attributeNames }));
        return folders;
    }

    @Override
    public boolean rawIsManualFolder(Object folder) throws CmsException {
        // The reflective result is unboxed from Boolean into the primitive return value.
        boolean isManual = (Boolean) cu.callMethodByReflection(folder, loader, "isManual",
                new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
        return isManual;
    }

    @Override
    public Collection<Object> rawGetTasksFromFolder(Object folder, Collection<String> attributeNames) throws CmsException {
        Collection<Object> tasks = Cast.uncheckedCast(cu.callMethodByReflection(folder, loader, "getTasks", new Class[] {
                clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), attributeNames }));
        return tasks;
    }

    @Override
    public Object rawGetTaskQueryFromFolder(Object folder) throws CmsException {
        Object query = cu.callMethodByReflection(folder, loader, "getTaskQuery",
                new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
        return query;
    }

    @Override
    public Collection<Object> rawExecuteQuery(Object query, Collection<String> attributeNames) throws CmsException {
        Collection<Object> results = Cast.uncheckedCast(cu.callMethodByReflection(query, loader, "execute", new Class[] {
                clientSessionContextClass, Collection.class }, new Object[] { getClientSessionContext(), attributeNames }));
        return results;
    }

    @Override
    public void rawVoidExecuteCommand(Object command) throws CmsException {
        // Both execute variants call execute with no arguments and no session context. This one
        // discards the result, while rawExecuteCommand returns it.
        cu.callMethodByReflection(command, loader, "execute");
    }

    @Override
    public Object rawExecuteCommand(Object command) throws CmsException {
        return cu.callMethodByReflection(command, loader, "execute");
    }

    @Override
    public Map<String, String> rawGetAttributeMap(Object controlledObject) throws CmsException {
        return attributeMapFromControlledObject(controlledObject);
    }

    @Override
    public void rawSetReturnAttributesOnCommand(Object command, Collection<String> attributeNames) throws CmsException {
        // The declared parameter is a single Collection, with no session context.
        cu.callMethodByReflection(command, loader, "setReturnAttributes", new Class[] { Collection.class },
                new Object[] { attributeNames });

    }

    @Override
    public Object rawGetProjectCopyCmd(Object project) throws CmsException {
        return cu.callMethodByReflection(project, loader, "getProjectCopyCmd",
                new Class[] { clientSessionContextClass }, new Object[] { getClientSessionContext() });
    }

    @Override
    public void rawSetCommentOnCommand(Object command, String comment) throws CmsException {
        // The String setters from here on use the overload that passes the value directly instead
        // of declaring parameter types.
        cu.callMethodByReflection(command, loader, "setComment", comment);
    }

    @Override
    public void rawSetNameOnCommand(Object command, String name) throws CmsException {
        cu.callMethodByReflection(command, loader, "setName", name);
    }

    @Override
    public void rawSetPlatformOnCommand(Object command, String platform) throws CmsException {
        cu.callMethodByReflection(command, loader, "setPlatform", platform);
    }

    @Override
    public void rawSetPurposeOnCommand(Object command, String purpose) throws CmsException {
        cu.callMethodByReflection(command, loader, "setPurpose", purpose);
    }

    @Override
    public void rawSetReleaseOnCommand(Object command, String release) throws CmsException {
        cu.callMethodByReflection(command, loader, "setRelease", release);
    }

    @Override
    public void rawSetTaskOnCommand(Object command, Object task) throws CmsException {
        // Uses taskClass as the declared parameter type for setTask, because the task arrives as
        // an untyped Object.
        cu.callMethodByReflection(command, loader, "setTask", new Class[] { taskClass }, new Object[] { task });
    }

    @Override
    public void rawSetVersionOnCommand(Object command, String version) throws CmsException {
        cu.callMethodByReflection(command, loader, "setVersion", version);
    }

    @Override
    public void rawSetWorkAreaEnabledOnCommand(Object command, boolean enabledValue) throws CmsException {
        // boolean.class selects a method with a primitive parameter, and the value is autoboxed
        // into the argument array.
        cu.callMethodByReflection(command, loader, "setWorkAreaEnabled", new Class[] { boolean.class }, new Object[] { enabledValue });
    }

    @Override
    public Object rawGetProjectCreateCmd() throws CmsException {
        // Takes the creation command from the project utilities, while rawGetProjectCopyCmd takes
        // its command from an existing project.
        return cu.callMethodByReflection(getProjectUtils(), loader, "getProjectCreateCmd", new Class[] { clientSessionContextClass },
                new Object[] { getClientSessionContext() });
    }

    @Override
    public Object rawGetDefaultTask() throws CmsException {
        // Returns getCurrentTask's result directly, without the identify-by-id step done by the
        // overload below.
        return getCurrentTask();
    }

    @Override
    public Object rawGetDefaultTask(Collection<String> attributeNames) throws CmsException {
        // A null current task is returned as null. Otherwise the task's object id is read and the
        // task is identified again by that id, with int.class matching the id parameter, so that
        // the identify call receives the requested attribute names.
        Object currentTask = getCurrentTask();
        if (currentTask == null) {
            return null;
        }
        Integer objectId = (Integer) cu.callMethodByReflection(currentTask, loader, "getObjectId");
        Object currentTaskWithAttrs = cu.callMethodByReflection(getControlledObjectUtils(), loader, "identify",
                new Class[] { clientSessionContextClass, int.class, Collection.class }, new Object[] {
                        getClientSessionContext(), objectId, attributeNames });
        return currentTaskWithAttrs;
    }

    @Override
    public void rawSetSourceFromFileOnSourceObject(Object sourceFile, String pathToSource) throws CmsException {
        // Same setSourceFromFile call as in updateTaskAttachment, except that the path is used as
        // given rather than made canonical.
        cu.callMethodByReflection(sourceFile, loader, "setSourceFromFile", new Class[] { clientSessionContextClass,
                String.class }, new Object[] { getClientSessionContext(), pathToSource });
    }

    @Override
    public Object rawGetBaselineFromProjectGrouping(Object rawProjectGrouping, Collection<String> attributeNames)
            throws CmsException {
        return cu.callMethodByReflection(rawProjectGrouping, loader, "getBaseline", new Class[] { clientSessionContextClass,
                Collection.class }, new Object[] { getClientSessionContext(), attributeNames });
    }

    @Override
    public void rawSetCustomBaselineOnProjectGrouping(Object rawProjectGrouping, Object rawBaseline) throws CmsException {
        // baselineClass selects the setCustomBaseline overload that takes the session and a
        // baseline.
        cu.callMethodByReflection(rawProjectGrouping, loader, "setCustomBaseline", new Class[] { clientSessionContextClass,
                baselineClass }, new Object[] { getClientSessionContext(), rawBaseline });
    }

    @Override
    public Object rawTaskUtilsGetTask(String taskId, Collection<String> attributeNames) throws CmsException {
        Object task = cu.callMethodByReflection(getTaskUtils(), loader, "getTask", new Class[] { clientSessionContextClass,
                String.class, Collection.class }, new Object[] { getClientSessionContext(), taskId, attributeNames });
        return task;
    }

    @Override
    public void rawSetDefaultTask(Object rawTask) throws CmsException {
        // Sets the current task on the controller itself, with no session context argument.
        cu.callMethodByReflection(controller, loader, "setCurrentTask", new Class[] { taskClass }, new Object[] { rawTask });
    }

    @Override
    public String getOslcUrlForTask(String database, String taskCvId) throws CmsException {
        // This local instance from getInstance shadows the field for the rest of this method.
        ConnectionUtils cu = ConnectionUtils.getInstance();
        String oslcUrl = null;
        try {
            // The cvid must parse as a decimal int, so '1234' becomes 1234. Non-numeric or
            // out-of-range text such as 'abc' is rethrown as CmsException with the parse error as
            // its cause. Integer.TYPE matches a static method that takes a primitive int.
            int taskId = Integer.parseInt(taskCvId);
            oslcUrl = (String) cu.callStaticMethodByReflection("com.torlavex.cm.objectapi.oslc.resources.ChangeSet", loader,
                    "getChangeSetResourceURL", new Class[] { String.class, Integer.TYPE }, new Object[] { database, taskId });
        } catch (NumberFormatException nfe) {
            throw new CmsException("Invalid task cvid", nfe);
        }
        return oslcUrl;
    }

    protected Object getChangeRequestUtils() throws CmsException {
        // Comes from the change request root, not the CM root used by getXUtils, which is why it
        // is not one of the accessors below.
        Object utils = cu.callMethodByReflection(getCrRoot(), loader, "changeRequestUtils", noParams);
        if (utils == null) {
            ConnectionPlugin.traceMessage("changeRequestUtils(): Null utility object.", getClass().getName());
            throw new CmsException("changeRequestUtils(): Null utility object.");
        }
        return utils;
    }

    private Object getXUtils(String utilAccessorName) throws CmsException {
        // Invokes the named no-argument accessor on the CM root on every call, and nothing is
        // cached. A null result is traced and thrown, e.g. 'taskUtils' gives 'taskUtils(): Null
        // utility object.'
        Object utils = cu.callMethodByReflection(getCmRoot(), loader, utilAccessorName, noParams);
        if (utils == null) {
            String message = String.format("%1$s(): Null utility object.", utilAccessorName);
            ConnectionPlugin.traceMessage(message, getClass().getName());
            throw new CmsException(message);
        }
        return utils;
    }

    /**
     * Each accessor below only names the CM-root method passed to getXUtils, so they share its
     * null handling and message format.
     */
    protected Object getBaselineUtils() throws CmsException {
        return getXUtils("baselineUtils");
    }

    protected Object getControlledObjectUtils() throws CmsException {
        return getXUtils("controlledObjectUtils");
    }

    protected Object getDatabaseUtils() throws CmsException {
        return getXUtils("databaseUtils");
    }

    protected Object getDcmUtils() throws CmsException {
        return getXUtils("dcmUtils");
    }

    protected Object getFolderUtils() throws CmsException {
        return getXUtils("folderUtils");
    }

    protected Object getProcessRuleUtils() throws CmsException {
        return getXUtils("processRuleUtils");
    }

    protected Object getProjectUtils() throws CmsException {
        return getXUtils("projectUtils");
    }

    protected Object getPurposeUtils() throws CmsException {
        return getXUtils("purposeUtils");
    }

    protected Object getQueryUtils() throws CmsException {
        return getXUtils("queryUtils");
    }

    protected Object getSavedQueryUtils() throws CmsException {
        return getXUtils("savedQueryUtils");
    }

    protected Object getReleaseUtils() throws CmsException {
        return getXUtils("releaseUtils");
    }

    protected Object getTaskUtils() throws CmsException {
        return getXUtils("taskUtils");
    }

    protected Object getVersionedFileUtils() throws CmsException {
        return getXUtils("versionedFileUtils");
    }

    protected Object getVersionedObjectUtils() throws CmsException {
        return getXUtils("versionedObjectUtils");
    }

    protected Object getObjectIdentificationUtils() throws CmsException {
        return getXUtils("objectIdentificationUtils");
    }

    /**
     * Given an atom controlled object, obtains its attribute map; an empty
     * map for a null object.
     */
    protected Map<String, String> attributeMapFromControlledObject(Object controlledObject) throws CmsException {
        if (controlledObject == null) {
            return Collections.emptyMap();
        }
        // Wraps the single object in a singleton collection and takes the first map back. The
        // helper must return at least one map, or next() throws NoSuchElementException.
        Collection<Map<String, String>> attrMaps = CCMDCUtils.attributeMapFromControlledObjects(cu, loader,
                Collections.singleton(controlledObject));
        return attrMaps.iterator().next();
    }

    protected Collection<Map<String, String>> attributeMapFromControlledObjects(Collection<?> controlledObjects)
            throws CmsException {
        // Same conversion for many objects at once, passed unchanged to CCMDCUtils with this
        // instance's helper and loader.
        return CCMDCUtils.attributeMapFromControlledObjects(cu, loader, controlledObjects);
    }

}
