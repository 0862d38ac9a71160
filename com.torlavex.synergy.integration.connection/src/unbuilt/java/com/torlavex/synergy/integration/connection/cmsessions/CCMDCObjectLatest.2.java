/*
 * Drives an external change-management API entirely through reflection, turning plain strings and
 * collections into calls on objects it never types statically. Every public operation first calls
 * initializeController or initializeControllerBPE, then resolves names into API objects (identify,
 * getTask, identifyAll) and invokes methods on them through cu.callMethodByReflection with the
 * shared loader. The Class fields supply the declared parameter types for those reflective
 * lookups, and getClientSessionContext is passed as the first argument of most calls. Results come
 * back as raw objects and are turned into attribute maps, comparisons or messages before being
 * returned.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.util.BasicComparison;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.Comparison;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class CCMDCObjectLatest implements CCMDCObject
{
    /**
     * Empty immutable set, passed wherever only the object handle is needed and no attributes
     * should be fetched.
     */
    protected final static Collection<String> NO_ATTRIBUTES = Collections
        .emptySet();

    /**
     * The four attributes read from a task to build its four-part name in attachFileToTask. The
     * list is fixed-size because it comes from Arrays.asList.
     */
    protected final static Collection<String> FOUR_PART_ATTR_NAMES = Arrays
        .asList(new String[]{"name", "version", "cvtype", "subsystem"});

    /**
     * Not final and never assigned here. checkinTask uses it as the target of completeTask.
     */
    protected Object controller;

    /**
     * Passed to every reflective call so that method lookups resolve against the API's classes.
     */
    protected final ClassLoader loader;

    protected final ConnectionUtils cu;

    /**
     * Shared empty argument array for reflective calls to no-argument getters such as getValue.
     */
    protected final Object[] noParams = new Object[0];

    /**
     * Declared parameter types for reflective method lookups. They are not assigned here and stay
     * null until set elsewhere.
     */
    protected Class<?> projectClass;

    protected Class<?> projectGroupingClass;

    protected Class<?> taskClass;

    protected Class<?> baselineClass;

    protected Class<?> controlledObjectClass;

    protected Class<?> clientSessionContextClass;

    protected Class<?> typeAndIgnoreEvaluatorClass;

    /**
     * Stores a file as a binary object checked in against a task and linked to that task as its
     * Mylyn context. The object name is "task" + taskNumber + " " + attachmentName, and a name
     * already linked to the task is rejected. The object is created and checked in first, then
     * moved from the associated_cv relation to associated_mylyn_context.
     */
    @Override
    public void attachFileToTask(String taskNumber, String attachmentName,
        File attachment, Map<String, String> attrsMap)
        throws CmsException, BlankPasswordException {
        initializeControllerBPE();

        // The controller is initialized before this check, so a blank password is reported even
        // when the task number is missing.
        if (taskNumber == null || taskNumber.isEmpty()) {
            throw new CmsException(
                "Task number must be specified when attaching a Mylyn context to a task");
        }

        String delim = getVersionDelim();
        Object theTask = getTask(taskNumber, FOUR_PART_ATTR_NAMES);
        Map<String, ?> taskAttrs = getCachedAttributes(theTask);
        Object voUtils = getVersionedObjectUtils();

        // Builds name + delim + version + ":" + cvtype + ":" + subsystem. For example, name "t",
        // version "1", type "task" and subsystem "s" give "t" + delim + "1:task:s".
        StringBuilder taskFpName = new StringBuilder();
        Object nameAttr = taskAttrs.get("name");
        Object versionAttr = taskAttrs.get("version");
        Object typeAttr = taskAttrs.get("cvtype");
        Object instanceAttr = taskAttrs.get("subsystem");
        taskFpName
            .append(cu.callMethodByReflection(nameAttr, loader, "getValue",
                noParams).toString());
        taskFpName.append(delim);
        taskFpName.append(cu.callMethodByReflection(versionAttr, loader,
            "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(typeAttr, loader,
            "getValue", noParams).toString());
        taskFpName.append(":");
        taskFpName.append(cu.callMethodByReflection(instanceAttr, loader,
            "getValue", noParams).toString());

        // The query finds every object already linked to this task as a Mylyn context, so the
        // duplicate check below only looks at this task's attachments.
        StringBuilder qString = new StringBuilder();
        qString.append("is_associated_mylyn_context_of('");
        qString.append(taskFpName);
        qString.append("')");

        Collection<?> mylynContextAttachments = Cast
            .uncheckedCast(cu.callMethodByReflection(voUtils, loader,
                "queryObjects", new Class[]{
                    clientSessionContextClass, String.class, Collection.class},
                new Object[]{
                    getClientSessionContext(), qString.toString(),
                    FOUR_PART_ATTR_NAMES}));

        // For taskNumber "42" and attachmentName "ctx.xml", the name is "task42 ctx.xml".
        String newAttachmentName = new StringBuilder("task")
            .append(taskNumber).append(" ").append(attachmentName).toString();
        // find if the attachment name exists.
        // if so, throw a CmsException
        for (Object curAttachment : mylynContextAttachments) {
            // The match uses String.equals, so it is exact and case-sensitive. The first equal
            // name stops the method before anything is created.
            Map<String, ?> curAttachmentAttrs = getCachedAttributes(curAttachment);
            Object attachmentNameAttr = curAttachmentAttrs.get("name");
            String existAttachmentName = cu.callMethodByReflection(
                attachmentNameAttr, loader, "getValue", noParams).toString();
            if (newAttachmentName.equals(existAttachmentName))
                throw new CmsException("Attachment already exists");
        }

        // Creates an attachment binary
        Object cmd = cu.callMethodByReflection(voUtils, loader,
            "getVersionedObjectCreateCmd", new Class[]{
                clientSessionContextClass, typeAndIgnoreEvaluatorClass},
            new Object[]{
                getClientSessionContext(), getTypeAndIgnoreEvaluator()});
        // Name and type are set on the create command before the task binding and execute, so the
        // created object carries them.
        cu.callMethodByReflection(cmd, loader, "setName", newAttachmentName);
        cu.callMethodByReflection(cmd, loader, "setType", "binary");

        try {
            // The create command is bound to the target task. A failure
            // is traced and rethrown unchanged.
            cu.callMethodByReflection(cmd, loader, "setTask", new Class[]{
                taskClass}, new Object[]{theTask});
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage("createObject(): "
                + "Failed to create object "
                + newAttachmentName
                + "\n"
                + e,
                getClass().getName());
            throw e;
        }

        // The created object is returned by execute. Its attributes, source file, check-in and
        // relations are all applied to this same object.
        Object contextObjWithAttrs = cu.callMethodByReflection(cmd, loader,
            "execute", noParams);
        Object contextObj = contextObjWithAttrs;
        // attrsMap must not be null. A missing key yields null, which is passed unchanged to
        // buildAttribute.
        String contentType = attrsMap.get("content_type");
        String description = attrsMap.get("description");
        String size = attrsMap.get("size");

        Object contentTypeAttr = buildAttribute("content_type", "string",
            contentType);
        setAttribute(contextObj, contentTypeAttr);
        Object descriptionTypeAttr = buildAttribute("description", "string",
            description);
        setAttribute(contextObj, descriptionTypeAttr);
        Object sizeTypeAttr = buildAttribute("size", "string", size);
        setAttribute(contextObj, sizeTypeAttr);

        String attachmentPath = attachment.getAbsolutePath();
        // The absolute path of the file becomes the object's content. This must happen before
        // checkIn, which follows.
        cu.callMethodByReflection(contextObj, loader, "setSourceFromFile",
            new Class[]{clientSessionContextClass, String.class},
            new Object[]{getClientSessionContext(), attachmentPath});
        // Checked in with an empty comment, the state string "public" and the target task.
        cu.callMethodByReflection(contextObj, loader, "checkIn",
            new Class[]{
                clientSessionContextClass, String.class, String.class,
                taskClass},
            new Object[]{getClientSessionContext(), "", "public", theTask});

        // Relate the checked-in context to the task as a Mylyn context
        // instead of as an associated object.
        cu.callMethodByReflection(theTask, loader, "unrelate",
            new Class[]{
                clientSessionContextClass, String.class, controlledObjectClass},
            new Object[]{getClientSessionContext(), "associated_cv", contextObj});
        // Runs after the unrelate above, so the object ends up related to the task only as a Mylyn
        // context.
        cu.callMethodByReflection(theTask, loader, "relate", new Class[]{
            clientSessionContextClass, String.class, controlledObjectClass},
            new Object[]{
                getClientSessionContext(), "associated_mylyn_context",
                contextObj});
    }

    /**
     * @throws BlankPasswordException
     *  while performing query.
     */
    @Override
    public Collection<Map<String, String>> baselineQuery(String queryString,
        Collection<String> attributeNames)
        throws CmsException, BlankPasswordException {
        // Traces the query and requested attributes before the controller is initialized, so the
        // trace appears even if initialization fails.
        ConnectionPlugin.traceMessage(
            String.format(
                "baselineQuery(): Query String-\"%1$s\", Attributes-%2$s",
                queryString, attributeNames), getClass().getName());
        initializeControllerBPE();
        // The matching baselines are fetched with the requested attributes and converted into one
        // attribute map per baseline.
        Object baselineUtils = getBaselineUtils();
        Collection<?> queriedBaselines = (Collection<?>) Cast
            .uncheckedCast(cu.callMethodByReflection(baselineUtils, loader,
                "queryBaselines", new Class[]{
                    clientSessionContextClass, String.class, Collection.class},
                new Object[]{
                    getClientSessionContext(), queryString, attributeNames}));
        return attributeMapFromControlledObjects(queriedBaselines);
    }

    /**
     * Compares the tasks of two baselines named by the caller. The earlier baseline is passed
     * first, which makes it the left side of the API comparison.
     */
    @Override
    public Comparison<Map<String, String>> baselineCompareTasks(
        String earlierBaselineName, String laterBaselineName,
        Collection<String> attributeNames) throws CmsException {
        initializeController();
        Object earlierBaseline = identify(earlierBaselineName, NO_ATTRIBUTES);
        Object laterBaseline = identify(laterBaselineName, NO_ATTRIBUTES);

        Object taskComparison = cu.callMethodByReflection(
            getBaselineUtils(), loader, "compareTasks",
            new Class[]{
                clientSessionContextClass, baselineClass, baselineClass,
                Collection.class},
            new Object[]{
                getClientSessionContext(), earlierBaseline, laterBaseline,
                attributeNames});

        return makeComparisonFromApiComparison(taskComparison);
    }

    /**
     * Maps left differences to the first collection (earlier only), right differences to the
     * second (later only) and similarities to the third, in the order BasicComparison's
     * constructor receives them.
     */
    private Comparison<Map<String, String>> makeComparisonFromApiComparison(
        Object apiComparison) throws CmsException {
        Collection<?> uniqueEarlier = (Collection<?>) Cast
            .uncheckedCast(cu.callMethodByReflection(apiComparison, loader,
                "getLeftDifferences"));
        Collection<?> uniqueLater = (Collection<?>) Cast
            .uncheckedCast(cu.callMethodByReflection(apiComparison, loader,
                "getRightDifferences"));
        Collection<?> common = (Collection<?>) Cast
            .uncheckedCast(cu.callMethodByReflection(apiComparison, loader,
                "getSimilarities"));
        return new BasicComparison<Map<String, String>>(
            attributeMapFromControlledObjects(uniqueEarlier),
            attributeMapFromControlledObjects(uniqueLater),
            attributeMapFromControlledObjects(common));
    }

    /**
     * Copies tasks from one project grouping into another, in three ordered steps. It reads the
     * source grouping's baseline, sets it as the destination's custom baseline, and only then
     * calls copyTasks on the destination with the source as argument.
     */
    @Override
    public void copyTasksBetweenProjectGroupings(
        String sourceProjectGroupingName, String destProjectGroupingName)
        throws CmsException {
        initializeController();

        Object sourceProjectGrouping = identify(sourceProjectGroupingName,
            NO_ATTRIBUTES);
        Object destProjectGrouping = identify(destProjectGroupingName,
            NO_ATTRIBUTES);

        // Retrieve the source baseline of the source project project grouping
        Object sourceBaseline = cu.callMethodByReflection(
            sourceProjectGrouping, loader, "getBaseline", new Class[]{
                clientSessionContextClass, Collection.class},
            new Object[]{getClientSessionContext(), NO_ATTRIBUTES});

        // Set the source baseline of the source project grouping
        // as the source baseline of the destination project grouping
        cu.callMethodByReflection(destProjectGrouping, loader,
            "setCustomBaseline", new Class[]{
                clientSessionContextClass, baselineClass},
            new Object[]{getClientSessionContext(), sourceBaseline});

        // copy tasks
        cu.callMethodByReflection(destProjectGrouping, loader, "copyTasks",
            new Class[]{clientSessionContextClass, projectGroupingClass},
            new Object[]{getClientSessionContext(), sourceProjectGrouping});
    }

    /**
     * Each id is resolved with its own getTask call. A duplicate id adds the same task twice, and
     * an empty collection passes an empty list to the command. A null taskIds fails at size().
     */
    @Override
    public void addTasksToProjectGrouping(String projectGroupingName,
        Collection<String> taskIds) throws CmsException {
        initializeController();

        Object projectGrouping = identify(projectGroupingName, NO_ATTRIBUTES);

        Collection<Object> tasks = Factories.arrayList(taskIds.size());
        for (String taskId : taskIds) {
            tasks.add(getTask(taskId, NO_ATTRIBUTES));
        }

        // The grouping supplies the command, and it has no effect until execute is called on it.
        Object addTasksCommand = cu.callMethodByReflection(projectGrouping,
            loader, "getProjectGroupingAddTasksCmd", new Class[]{
                clientSessionContextClass, Collection.class}, new Object[]{
                getClientSessionContext(), tasks});
        cu.callMethodByReflection(addTasksCommand, loader, "execute");
    }

    /**
     * Removes every task that was added to the grouping, using a single command the grouping
     * builds.
     */
    @Override
    public void removeAddedTasksFromProjectGrouping(String projectGroupingName)
        throws CmsException {
        initializeController();

        Object projectGrouping = identify(projectGroupingName, NO_ATTRIBUTES);

        Object removeTasksCommand = cu.callMethodByReflection(projectGrouping,
            loader, "getRemoveAllAddedTasksCmd", new Class[]{
                clientSessionContextClass}, new Object[]{
                getClientSessionContext()});
        cu.callMethodByReflection(removeTasksCommand, loader, "execute");
    }

    /**
     * Fetches all tasks of the grouping without attributes and converts them into task id strings
     * with getTaskIds.
     */
    @Override
    public Collection<String> getAllTasksFromProjectGrouping(
        String projectGroupingName)
            throws CmsException {
        initializeController();

        Object projectGrouping = identify(projectGroupingName, NO_ATTRIBUTES);

        Collection<?> allTasks = (Collection<?>) Cast
            .uncheckedCast(cu.callMethodByReflection(projectGrouping, loader,
                "getAllTasks", new Class[]{
                    clientSessionContextClass, Collection.class},
                new Object[]{getClientSessionContext(), NO_ATTRIBUTES}));
        return getTaskIds(allTasks);
    }

    /**
     * Builds a baseline from the named projects. The create command is obtained with two null
     * strings. Name, description, projects, return attributes and version template are then set
     * one by one before execute. The new baseline is returned as a single attribute map.
     */
    @Override
    public Map<String, String> createBaseline(String name, String description,
        String versionTemplate, Collection<String> projectNames,
        Collection<String> attributeNames) throws CmsException {
        initializeController();

        // Each project name is resolved with identify before the command exists, so an unknown
        // name fails before any baseline is started.
        Collection<Object> projects = Factories.arrayList(projectNames.size());
        for (String n : projectNames) {
            projects.add(identify(n, NO_ATTRIBUTES));
        }

        Object createBaselineCommand = cu.callMethodByReflection(
            getBaselineUtils(), loader, "getBaselineCreateCmd", new Class[]{
                clientSessionContextClass, String.class, String.class},
            new Object[]{getClientSessionContext(), null, null});
        cu.callMethodByReflection(createBaselineCommand, loader, "setName",
            name);
        cu.callMethodByReflection(createBaselineCommand, loader,
            "setDescription", description);
        cu.callMethodByReflection(createBaselineCommand, loader, "addProjects",
            new Class[]{
                Collection.class}, new Object[]{projects});
        cu.callMethodByReflection(createBaselineCommand, loader,
            "setReturnAttributes", new Class[]{
                Collection.class}, new Object[]{attributeNames});
        cu.callMethodByReflection(createBaselineCommand, loader,
            "setVersionTemplate", versionTemplate);

        Object newBaseline = cu.callMethodByReflection(createBaselineCommand,
            loader, "execute");
        return attributeMapFromControlledObject(newBaseline);
    }

    // ************************* Additional API methods ******************

    @Override
    public String checkinObject(String waPath, String comment)
        throws CmsException, BlankPasswordException {
        // Checks in the object at a work-area path and returns the message "Object " + waPath + "
        // checked in". The comment is traced as received, before the quote trimming below.
        ConnectionPlugin.traceMessage(
            new StringBuilder().append("checkinObject(): ")
                .append("Path-").append(waPath).append(", Comment-")
                .append(comment).toString(), getClass().getName());

        initializeControllerBPE();

        // Keep only the text between the first and the last double quote
        if ((comment != null) && (comment.indexOf('"') != comment.lastIndexOf('"'))) {
            // The condition needs at least two double quotes, because with none or one, indexOf
            // equals lastIndexOf. For example, say "fix bug" now becomes fix bug, while a comment
            // with a single quote is kept as is.
            comment = comment.substring(comment.indexOf('"') + 1, comment
                .lastIndexOf('"'));
        }

        try {
            // Resolves the path into a location object, asking only for the "name" attribute. A
            // null result is traced and turned into a CmsException.
            Object vLoc = cu.callMethodByReflection(
                getVersionedFileUtils(),
                loader,
                "getObjectsFromWorkAreaPath", new Class[]{
                    clientSessionContextClass, String.class, Collection.class},
                new Object[]{
                    getClientSessionContext(), waPath,
                    Collections.singleton("name")});

            if (vLoc == null) {
                ConnectionPlugin
                    .traceMessage(
                        new StringBuilder()
                            .append(
                                "checkinObject(): Cannot perform the operation. Null VersionedObjectLocation object.")
                            .toString(), getClass().getName());
                throw new CmsException(
                    " Cannot perform the operation. Null VersionedObjectLocation object.");
            }

            // The location must also carry a project. A location without one is rejected below
            // before any check-in is attempted.
            Object obj = cu.callMethodByReflection(vLoc, loader,
                "getControlledObject", noParams);

            Object proj = cu.callMethodByReflection(vLoc, loader,
                "getProject", noParams);
            if (proj == null) {
                ConnectionPlugin
                    .traceMessage(
                        new StringBuilder()
                            .append(
                                "checkinObject(): Cannot perform the operation. Null Project object.")
                            .toString(), getClass().getName());
                throw new CmsException(
                    "Cannot perform the operation. Null Project object.");
            }

            // Checks in with the trimmed comment and a null task.
            cu.callMethodByReflection(obj, loader, "checkIn", new Class[]{
                clientSessionContextClass, String.class, taskClass},
                new Object[]{
                    getClientSessionContext(), comment, null});
        } catch (CmsException e) {
            // The trace appends the comment directly after the exception text. The same exception
            // is then rethrown.
            ConnectionPlugin.traceMessage(new StringBuilder().append(
                "checkinObject(): ").append(e).append(comment).toString(),
                getClass().getName());
            throw e;
        }
        ConnectionPlugin.traceMessage(new StringBuilder().append(
            "checkinObject(): ").append("Returns-").append("Object ").append(
            waPath).append(" checked in").toString(),
            getClass().getName());
        return new StringBuilder().append("Object ").append(waPath).append(
            " checked in").toString();
    }

    /**
     * Resolves all names first, then checks them in with one call, passing the comment and two
     * nulls for the remaining string and task parameters.
     */
    @Override
    public void checkinObjects(Collection<String> objectNames, String comments)
        throws CmsException {
        initializeController();

        Collection<?> objectsToCheckIn = identifyAll(objectNames,
            NO_ATTRIBUTES);
        cu.callMethodByReflection(getVersionedObjectUtils(), loader, "checkIn",
            new Class[]{
                clientSessionContextClass, List.class, String.class,
                String.class, taskClass}, new Object[]{
                getClientSessionContext(), objectsToCheckIn, comments,
                null, null});
    }

    /**
     * Completes a task after optionally storing its effort and description. A null taskNum selects
     * the current task and fetches the version delimiter. Otherwise the numbered task is used and
     * delim stays empty. It always returns an empty string.
     */
    @Override
    public String checkinTask(String taskNum, String actualEffort,
        String comments) throws CmsException, BlankPasswordException {
        ConnectionPlugin.traceMessage(new StringBuilder().append(
            "checkinTask(): ").append("Task Num-").append(taskNum).append(
            ", Actual Effort-").append(actualEffort).append(
            ", Comments-").append(comments).toString(), getClass().getName());

        initializeControllerBPE();

        Object current;
        String delim = "";
        // Lookup failures are traced with their message and rethrown unchanged.
        try {
            if (taskNum == null) {
                current = getCurrentTask();
                delim = getVersionDelim();
            } else {
                current = getTask(taskNum, NO_ATTRIBUTES);
            }
        } catch (CmsException e) {
            ConnectionPlugin.traceMessage(new StringBuilder().append(
                "checkinTask(): ").append(e.getMessage()).toString(),
                getClass().getName());
            throw e;
        }

        // If the task lookup returns null, nothing is changed and the method goes straight to the
        // final trace.
        if (current != null) {
            Collection<Object> attr = Factories.arrayList();
            // The attribute is built even for an empty effort but only sent when actualEffort is
            // non-empty. A null actualEffort fails at isEmpty.
            Object effortAttr = buildAttribute("actual_duration", "string",
                actualEffort);
            attr.add(effortAttr);
            if (!actualEffort.isEmpty())
                try {
                    cu.callMethodByReflection(current, loader, "setAttributes",
                        new Class[]{
                            clientSessionContextClass, Collection.class},
                        new Object[]{getClientSessionContext(), attr});
                } catch (CmsException e) {
                    ConnectionPlugin.traceMessage(new StringBuilder().append(
                        "checkinTask(): ").append(e.getMessage()).toString(),
                        getClass().getName());
                    throw e;
                }

            List<Object> attr2 = Factories.arrayList();
            // Stored as text under task_description, and only when comments is non-empty. A null
            // comments fails at isEmpty.
            Object commentsAttr = buildAttribute("task_description", "text",
                comments);
            attr2.add(commentsAttr);
            if (!comments.isEmpty())
                try {
                    cu.callMethodByReflection(current, loader, "setAttributes",
                        new Class[]{
                            clientSessionContextClass, Collection.class},
                        new Object[]{getClientSessionContext(), attr2});
                } catch (CmsException e) {
                    ConnectionPlugin.traceMessage(new StringBuilder().append(
                        "checkinTask(): ").append(e.getMessage()).toString(),
                        getClass().getName());
                    throw e;
                }
            try {
                // Completion runs after both attribute updates, so the effort and description are
                // saved first.
                cu.callMethodByReflection(controller, loader, "completeTask",
                    new Class[]{
                        taskClass}, new Object[]{current});
            } catch (CmsException e) {
                ConnectionPlugin.traceMessage(new StringBuilder().append(
                    "checkinTask(): ").append(e.getMessage()).toString(),
                    getClass().getName());
                throw e;
            }
            // For example, with delim "D" the format is "%nameD%version,Status-%status". When
            // delim is empty, %name and %version are joined directly.
            String format = new StringBuilder().append("%name").append(delim)
                .append("%version,Status-").append("%status").toString();
            try {
                // Failures here are caught and ignored, so a task that was already completed still
                // returns normally.
                showTaskRelatedObjects(taskNum, format);
            } catch (CmsException e) {
                // we catch the exception but do nothing at this time
            } catch (BlankPasswordException e) {
            }
        }
        ConnectionPlugin.traceMessage(new StringBuilder().append(
            "checkinTask(): ").append("Returns-").toString(), getClass()
            .getName());
        return "";
    }

    /**
     * Checks out the object at a relative path inside the named project and returns the new
     * object's attributes. The command is bound to the project and the current task, and receives
     * the comment and the requested attributes before it is executed.
     */
    @Override
    public Map<String, String> checkoutObject(String projectName,
        String relativeObjectPath, String comment,
        Collection<String> attributeNames) throws CmsException {
        initializeController();

        Object theProject = identify(projectName, NO_ATTRIBUTES);
        Object controlledObject = getObjectFromRelativePath(theProject,
            relativeObjectPath, NO_ATTRIBUTES);

        Object checkOutCommand = cu.callMethodByReflection(controlledObject,
            loader, "getVersionedObjectCheckOutCmd", new Class[]{
                clientSessionContextClass, projectClass}, new Object[]{
                getClientSessionContext(), theProject});
        // The current task is looked up at this point and applied to the command before it runs.
        rawSetTaskOnCommand(checkOutCommand, getCurrentTask());
        rawSetCommentOnCommand(checkOutCommand, comment);
        rawSetReturnAttributesOnCommand(checkOutCommand, attributeNames);

        return attributeMapFromControlledObject(rawExecuteCommand(checkOutCommand));
    }
}
