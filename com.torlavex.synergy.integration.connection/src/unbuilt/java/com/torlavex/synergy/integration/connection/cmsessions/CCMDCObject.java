package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.util.Comparison;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import com.torlavex.synergy.integration.util.common.SynergyTask;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One session-bound set of Synergy operations. CCMDCObjectFactory picks the implementation class
 * from the Synergy release. Methods that declare BlankPasswordException can fail with it as well
 * as with CmsException, so callers of those must handle both checked exceptions.
 */
public interface CCMDCObject {

	/*
	 * Do we still need this method when Started has really become
	 * boolean?
	 */
	public void shutdown();

	/**
	 * The controller is returned as a plain Object, so any caller that needs its real type must
	 * cast it and may fail at run time.
	 */
	public Object getClientController();

	public boolean isStarted();

	public boolean isClientTrusted();

	/**
	 * A false result and a thrown exception are separate outcomes, and callers have to handle each
	 * one.
	 */
	public boolean login() throws CmsException, BlankPasswordException;

	public void expandKeywords(String objectName) throws CmsException,
			BlankPasswordException;

	public String checkinObject(String objectName, String comment)
			throws CmsException, BlankPasswordException;

	/**
	 * Unlike the single-object checkinObject, this declares only CmsException, so a blank password
	 * is not a checked outcome of the batch form.
	 */
	public void checkinObjects(Collection<String> objectNames, String comment)
			throws CmsException;

	public String getparallelOnCheckOut(String objectName) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns one CMSResource. The overload below also takes a folder and task ids and returns a
	 * Map of strings instead.
	 */
	public CMSResource checkoutObject(String objectName, String projectName)
			throws CmsException, BlankPasswordException;

	public Map<String, String> checkoutObject(String objectName,
			String projectName, String folderName, Collection<String> taskIds)
			throws CmsException;

	public CMSResource checkoutProject(String releaseName, String projectName,
			String version, String purposeName, String comment,
			String waPath, boolean useSync, String owner,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	public void compareDirectories(String sourceWAPath, String targetWAPath)
			throws CmsException, BlankPasswordException;

	public void mergeDirectories(String sourceWAPath, String targetWAPath)
			throws CmsException, BlankPasswordException;

	public void compareWithPred(String sourceFile) throws CmsException,
			BlankPasswordException;

	/**
	 * Deprecated String-returning form. The overload below adds folder names and returns a Map,
	 * and declares only CmsException.
	 */
	@Deprecated
	public String createProject(String objectName, String projectName,
			String purposeName, String version, String releaseName,
			String comment) throws CmsException, BlankPasswordException;

	public Map<String, String> createProject(String objectName,
			String projectName, String purposeName, String version,
			String releaseName, String comment, Collection<String> folderNames)
			throws CmsException;

	public void createPurpose(String releaseName, String purposeName,
			String comment) throws CmsException;
	
	public void createProcessRule(String releaseName, String processRule, String comment) throws CmsException;

	public Map<String, String> createFolder(String projectName,
			String folderName, Collection<String> taskIds) throws CmsException;

	public void createObject(String path, String type)
			throws CmsException, BlankPasswordException;

	public void createObject(String path, String type, String filePath)
			throws CmsException;

	public void deleteObject(String taskId) throws CmsException;

	public void deleteTask(String objectName) throws CmsException,
			BlankPasswordException;

	public String createTask(String task, String resolver, String subsystem,
			String priority, String platform, String release, String purpose,
			String severity, String type, Collection<String> projectNames)
			throws CmsException, BlankPasswordException;

	public String getFixedTask(String objectName, String projectName,
			String RELATIONSHIP) throws CmsException, BlankPasswordException;

	public void removeFixTask(String objectName, String projectName,
			String taskId) throws CmsException, BlankPasswordException;

	public boolean assignTaskToFix(String objectName, String projectName,
			String RELATIONSHIP, String taskId) throws CmsException,
			BlankPasswordException;

	public String relateTaskAndCR(String task, String cr, String DMpath,
			String DBpath, String type) throws CmsException,
			BlankPasswordException;

	public String unRelateTaskAndCR(String task, String cr, String DMpath,
			String DBpath) throws CmsException, BlankPasswordException;

	public String getTaskResolver(String waPath, String projectName)
			throws BlankPasswordException, CmsException;

	public void updateTask(String taskId, String resolver, String status,
			String severity, String subsystem, String task, String priority,
			String release, String projectName, Date dueDate, String comment)
			throws CmsException, BlankPasswordException;

	public void createWA(String projectName) throws CmsException,
			BlankPasswordException;

	/**
	 * Deprecated String[] form keyed by a query id. The overload below takes no query id and
	 * returns a Collection of attribute Maps.
	 */
	@Deprecated
	public String[] taskQuery(String to, List<String> from, String queryID)
			throws CmsException, BlankPasswordException;

	public Collection<Map<String, String>> taskQuery(String to,
			Collection<String> from) throws CmsException,
			BlankPasswordException;

	public String[] problemQuery(String to, List<String> from, String queryID)
			throws CmsException, BlankPasswordException;

	public Collection<Map<String, String>> processRuleQuery(String to,
			Collection<String> from) throws CmsException;

	public void addProcessRuleToRelease(String releaseName,
			String processRuleName) throws CmsException;

	public void addFoldersToProcessRule(Collection<String> folderNames,
			String releaseName, String processRuleName) throws CmsException;

	public boolean releaseHasProcessRule(String releaseName, String processRuleName)
			throws CmsException;

	public String[] doAssignedCRQuery() throws CmsException,
			BlankPasswordException;

	public Collection<List<String>> doAssignedCRQuery(String[] attributes)
			throws CmsException, BlankPasswordException;

	public String getChangeRequestURL(String cr) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> getAssociatedTasks(String scope,
			Collection<String> attributes) throws CmsException,
			BlankPasswordException;

	@Deprecated
	public Collection<List<String>> doCustomTaskQuery(String query,
			String[] attribs) throws CmsException, BlankPasswordException;

	public Collection<List<String>> doCustomCRQuery(String query,
			List<String> attribs) throws CmsException, BlankPasswordException;

	public String[] doAssignedTaskQuery() throws CmsException,
			BlankPasswordException;

	public Collection<List<String>> doAssignedTaskQuery(String[] attribs)
			throws CmsException, BlankPasswordException;

	/**
	 * Deprecated. Recursion is passed here as a String, not a boolean. getDirectoryMembers below
	 * returns named fields as Maps instead of positional Lists.
	 */
	@Deprecated
	public Collection<List<String>> doDirCmd(String path, String doRecursive,
			String[] dirObjName) throws BlankPasswordException, CmsException;

	public Collection<Map<String, String>> getDirectoryMembers(
			String directory, String path, Collection<String> fields)
			throws BlankPasswordException, CmsException;

	public Collection<String> getDirectoryEntries(String directory)
			throws BlankPasswordException, CmsException;

	public void doReconfigure(String waPath, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException;

	public void reconfigureProject(String waPath, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException;

	/**
	 * Options come only from the UpdateMembersOption enum below. Unlike most work-area calls, this
	 * declares only CmsException.
	 */
	public void projectUpdateMembers(String waPath,
			Collection<UpdateMembersOption> options, IProgressMonitor monitor)
			throws CmsException;

	public void unuseObjectFromFourPartName(String objectName, String waPath)
			throws CmsException;

	public void doUnuse(String path) throws BlankPasswordException, CmsException;

	public boolean associateTaskToObject(String obj, String taskId)
			throws BlankPasswordException, CmsException;

	public void disassociateTask(String taskId, String objectName)
			throws BlankPasswordException, CmsException;

	public Collection<String> getSystemFileFilters() throws CmsException,
			BlankPasswordException;

	public String getVersionDelim() throws CmsException, BlankPasswordException;

	public String getSourcePath(String path) throws CmsException,
			BlankPasswordException;

	/**
	 * Deprecated array form. getAttributes below takes a Collection of names and returns a Map,
	 * and declares only CmsException.
	 */
	@Deprecated
	public String[] getAttrValue(String path, String property)
			throws CmsException, BlankPasswordException;

	public Map<String, String> getAttributes(String path,
			Collection<String> properties) throws CmsException;

	/**
	 * The setToEmpty flag is passed through unchanged, and what it selects is left to the
	 * implementation.
	 */
	public String deleteObjectAttribute(String path, String key,
			boolean setToEmpty) throws CmsException, BlankPasswordException;

	/**
	 * Both the old and the new value are supplied. The isMultivalue flag tells the implementation
	 * whether the attribute holds more than one value.
	 */
	public void modifyAttrValue(String path, String key, String oldValue,
			String newValue, boolean isMultivalue) throws CmsException,
			BlankPasswordException;

	public String getCmVersion() throws CmsException, BlankPasswordException;

	public String getDefaultTask() throws CmsException, BlankPasswordException;

	public SynergyTask getDefaultTaskWithAttrs() throws CmsException,
			BlankPasswordException;

	public String getObjectNameForTask(String cvid) throws CmsException;

	/**
	 * Deprecated. Results come back as an array matched to the requested properties. The
	 * Collection overload below returns a Map keyed by name instead.
	 */
	@Deprecated
	public String[] getObjectPropertiesFromFourPartName(String objectName,
			String[] properties) throws CmsException, BlankPasswordException;

	public Map<String, String> getObjectPropertiesFromFourPartName(
			String objectName, Collection<String> properties)
			throws CmsException, BlankPasswordException;

	/**
	 * Deprecated array form of the lookup by work-area path. The Collection overload below returns
	 * a Map.
	 */
	@Deprecated
	public String[] getObjectPropertiesFromWaPath(String path,
			String[] properties) throws CmsException, BlankPasswordException;

	public Map<String, String> getObjectPropertiesFromWaPath(String path,
			Collection<String> properties) throws CmsException,
			BlankPasswordException;

	/**
	 * This lookup by relative path has only the array form, with no Map-returning overload.
	 */
	public String[] getObjectPropertiesFromRelativePath(String subproject,
			String path, String[] properties) throws CmsException,
			BlankPasswordException;

	/**
	 * Array form keyed by a single object. The column-based getPredecessors overloads further down
	 * return one List or Map per result.
	 */
	public String[] getPredecessors(String object) throws CmsException,
			BlankPasswordException;

	public String getRecommendedVersion(String str) throws CmsException,
			BlankPasswordException;

	public String[] getReleases() throws CmsException, BlankPasswordException;

	public String[] getSuccessors(String fourPartName) throws CmsException,
			BlankPasswordException;

	public String getUserName() throws CmsException, BlankPasswordException;

	public boolean isObjectStatic(String objectName) throws CmsException,
			BlankPasswordException;

	public boolean isIgnored(String objectName) throws CmsException,
			BlankPasswordException;

	public boolean isFileControlled(String objectName) throws CmsException,
			BlankPasswordException;

	public void makeSuccessor(String predecessor, String successor)
			throws CmsException, BlankPasswordException;

	public void moveObject(String object, String projectName)
			throws CmsException, BlankPasswordException;

	@Deprecated
	public String[] projectQuery(String to, String from) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> projectQuery(String to,
			Collection<String> from) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> objectQuery(String to,
			Collection<String> from) throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSavedTaskQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSavedCRQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSharedTaskQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSharedCRQueries() throws CmsException,
			BlankPasswordException;

	public String getQueryStringForSavedOrSharedQuery(String queryName)
			throws CmsException, BlankPasswordException;

	public Collection<Map<String, String>> getProjectsForBaseline(
			String baseline, Collection<String> attributes)
			throws CmsException, BlankPasswordException;

	public Map<String, String> getProjectGrouping(String task,
			Collection<String> attributes) throws CmsException;

	public Map<String, String> getBaselineProject(String name,
			Collection<String> attributes) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> baselineQuery(String to,
			Collection<String> from) throws CmsException,
			BlankPasswordException;

	public Comparison<Map<String, String>> baselineCompareTasks(
			String changedBaseline, String referenceBaseline,
			Collection<String> attributes) throws CmsException;

	public Collection<String> getAllPurposes() throws CmsException;

	public Collection<String> getValidPurposes() throws CmsException,
			BlankPasswordException;

	public Collection<String> getPurposesForReleaseForUser(String releaseName)
			throws CmsException, BlankPasswordException;

	public String[] getValidPrioritiesForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidSubsystemsForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidPlatformsForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidResolversForTasks() throws CmsException,
			BlankPasswordException;

	public Collection<String> getPurposesforRelease(String releaseName)
			throws CmsException, BlankPasswordException;

	public String getProjectPurpose(String projectName) throws CmsException;

	public String checkinTask(String projectName, String taskID,
			String comment) throws CmsException, BlankPasswordException;

	public void setDefaultTask(String cmsapi_taskID) throws CmsException,
			BlankPasswordException;

	public void clearDefaultTask() throws CmsException, BlankPasswordException;

	public void updateDatabaseFromWorkArea(String waPath, String comment)
			throws CmsException;

	public void setWaPath(String objectName, String waPath)
			throws CmsException, BlankPasswordException;

	public void showSynergyCm() throws CmsException, BlankPasswordException;

	public void showProjectHistory(String objectName) throws CmsException,
			BlankPasswordException;

	public void showObjectHistoryFromFourPartName(String objectName)
			throws CmsException, BlankPasswordException;

	public void showObjectHistory(String object) throws CmsException,
			BlankPasswordException;

	public void showPropertiesDialogFromFourPartName(String objectName)
			throws CmsException, BlankPasswordException;

	public void showCreateTaskDialog(String objectName) throws CmsException,
			BlankPasswordException;

	public void showPropertiesDialogFromWaPath(String objectName)
			throws CmsException, BlankPasswordException;

	public void showTaskProperties(String taskID) throws CmsException,
			BlankPasswordException;

	public void showTaskPropertiesFromCvid(String taskID) throws CmsException,
			BlankPasswordException;

	public boolean hasMaintainedWorkArea(String projectName)
			throws CmsException, BlankPasswordException;

	public String showWA(String objectName) throws CmsException,
			BlankPasswordException;

	@Deprecated
	public String[] showTaskRelatedObjects(String taskId, String objectName)
			throws CmsException, BlankPasswordException;

	public Collection<Map<String, String>> getObjectsAssociatedWithTask(
			String taskId, Collection<String> attributeNames)
			throws CmsException, BlankPasswordException;

	/**
	 * Syncs the whole work area. The overload below limits the sync to the given object names.
	 */
	public void syncWorkArea(String waPath)
			throws CmsException, BlankPasswordException;

	public void syncWorkArea(String waPath, Collection<String> objectNames)
			throws CmsException, BlankPasswordException;

	public void reconcileUWA(String waPath, boolean subproject,
			boolean recursive, IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	public void reconcileUDB(String projName,
			Collection<String> projectSpecs, boolean recursive, boolean thru,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	public void sync(String path, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	/**
	 * One-argument form. The two-argument overload below takes a second String with the same
	 * return type.
	 */
	public String getWAPathFromFourPartName(String str) throws CmsException,
			BlankPasswordException;

	public String getWAPathFromFourPartName(String str, String str2)
			throws CmsException, BlankPasswordException;

	public String undoCheckoutFromFourPartName(String str) throws CmsException,
			BlankPasswordException;

	public void undoCheckout(String str) throws CmsException,
			BlankPasswordException;

	public boolean hasPredecessor(String fourPartName) throws CmsException,
			BlankPasswordException;

	public String useRecommended(String string) throws CmsException,
			BlankPasswordException;

	public void useVersion(String string, String string2) throws CmsException,
			BlankPasswordException;

	public boolean modifyProjectPurpose(String objectName, String purpose,
			boolean recurse) throws CmsException, BlankPasswordException;

	public String getDcmDelimiter() throws CmsException,
			BlankPasswordException;

	public String runCommand(String cmd) throws CmsException,
			BlankPasswordException;

	public String getDBID() throws CmsException, BlankPasswordException;

	public void showProjectConflicts(String project, String objectName)
			throws CmsException, BlankPasswordException;

	/**
	 * Deprecated List-per-row form that also takes a subproject select string. The overload below
	 * returns named columns as Maps.
	 */
	@Deprecated
	public Collection<List<String>> getPredecessors(String objectName,
			String subProjSelect, String[] columnNames) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> getPredecessors(String objectName,
			Collection<String> columnNames) throws CmsException,
			BlankPasswordException;

	public List<CMSHistoryResource> getHistoryInfo(String objectName,
			String recursive, IResource resource) throws CmsException,
			BlankPasswordException;

	public String[] objectQueryFormatted(String query, String format)
			throws CmsException, BlankPasswordException;

	public boolean isSupportForChangeRequestsPresent() throws CmsException,
			BlankPasswordException;

	public Collection<List<String>> getTaskRelatedCRs(String taskObjectName,
			Collection<String> columnNames) throws CmsException;

	public void showCreateTaskQueryDialog() throws CmsException,
			BlankPasswordException;

	public void attachFileToTask(String taskid, String filename,
			File localfilePath, Map<String, String> attrs) throws CmsException,
			BlankPasswordException;

	/**
	 * Declares NoSuchAttachmentException for a missing attachment name. getAllAttachmentsFromTask
	 * does not, since it names no single attachment.
	 */
	public File getAttachmentFromTask(String taskId, String attachmentName)
			throws CmsException, BlankPasswordException,
			NoSuchAttachmentException;

	public SynergyAttachment[] getAllAttachmentsFromTask(String taskID)
			throws CmsException, BlankPasswordException;

	/**
	 * Both the old and the new file name are passed. A missing old attachment surfaces as
	 * NoSuchAttachmentException.
	 */
	public void updateTaskAttachment(String taskid, String oldfilename,
			String newfileName, File localfilePath) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException;

	public String getAssignedToMeQueryString() throws CmsException,
			BlankPasswordException;

	public String getSyncedPath(String objectName) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns a flat Collection of member Maps. The three-argument overload below returns a Map
	 * whose values are Collections of Maps, keyed by String.
	 */
	public Collection<Map<String, String>> getAllProjectMembers(
			String fourPartName, Collection<String> propertyNames)
			throws CmsException;

	public Map<String, Collection<Map<String, String>>> getAllProjectMembers(
			String projectName, String attribute, Collection<String> selects)
			throws CmsException;

	public Map<String, String> getRootDirectory(String fourPartName,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	public String getMediaType(String path) throws CmsException,
			BlankPasswordException;

	public void copyTasksBetweenProjectGroupings(
			String sourceProjectGroupingCVId, String targetProjectGroupingCVId)
			throws CmsException;

	public void addTasksToProjectGrouping(String projectGroupingCvid,
			Collection<String> taskObjectNames) throws CmsException;

	public void removeAddedTasksFromProjectGrouping(String projectGroupingCvid)
			throws CmsException;

	public Collection<String> getAllTasksFromProjectGrouping(
			String projectGroupingCvid) throws CmsException;

	public Map<String, String> createBaseline(String projectName,
			String baselineName, String releaseDirPath,
			Collection<String> baselineProperties, Collection<String> projects)
			throws CmsException;

	public Collection<Map<String, String>> getSubprojects(String projectName,
			boolean includeSubSubproject, Collection<String> attributes)
			throws CmsException;

	public Map<String, String> getControlledObjectFromPath(String path,
			String projectName, Collection<String> attributes)
			throws CmsException;

	public String getOslcUrlForTask(String releaseName, String taskID)
			throws CmsException;

	/**
	 * The raw* methods pass untyped Object handles in and out. The compiler checks none of them,
	 * so a handle of the wrong kind fails only at run time inside the implementation.
	 */
	public Object rawIdentify(String fourPartName,
			Collection<String> propertyNames) throws CmsException;

	public String rawGetAttributeAsString(Object object, String attributeName)
			throws CmsException;

	public Object rawGetProcessRuleFromProjectGrouping(Object projectGrouping,
			Collection<String> propertyNames) throws CmsException;

	public Collection<Object> rawGetAddedTasksFromProjectGrouping(
			Object projectGrouping, Collection<String> propertyNames)
			throws CmsException;

	public Collection<Object> rawGetRemovedTasksFromProjectGrouping(
			Object projectGrouping, Collection<String> propertyNames)
			throws CmsException;

	public void rawAddAllRemovedTasksToProjectGrouping(Object projectGrouping)
			throws CmsException;

	public Object rawGetProjectGroupingAddTasksCmd(Object projectGrouping,
			Collection<Object> tasks) throws CmsException;

	public Object rawGetRemoveAllAddedTasksCmd(Object projectGrouping)
			throws CmsException;

	public Object rawGetProjectGroupingRemoveTasksCmd(Object projectGrouping,
			Collection<Object> tasks) throws CmsException;

	public Collection<Object> rawGetFolderTemplatesFromProcessRule(
			Object processRule, Collection<String> propertyNames)
			throws CmsException;

	public Collection<Object> rawGetFoldersFromRSProcessRule(
			Object processRule, Collection<String> propertyNames)
			throws CmsException;

	public Collection<Object> rawFindFoldersForReleaseFromFolderTemplate(
			Object folderTemplate, String releaseName,
			Collection<String> propertyNames) throws CmsException;

	public boolean rawIsManualFolder(Object folder) throws CmsException;

	public Collection<Object> rawGetTasksFromFolder(Object folder,
			Collection<String> propertyNames) throws CmsException;

	public Object rawGetTaskQueryFromFolder(Object folder) throws CmsException;

	/**
	 * Runs a query object and returns the results as raw handles carrying the requested property
	 * names.
	 */
	public Collection<Object> rawExecuteQuery(Object query,
			Collection<String> propertyNames) throws CmsException;

	/**
	 * Executes the command without returning its result.
	 * 
	 * @param command
	 * @throws CmsException
	 */
	public void rawVoidExecuteCommand(Object command) throws CmsException;

	/**
	 * Returns the result of the command. Use rawVoidExecuteCommand above when the result is not
	 * needed.
	 */
	public Object rawExecuteCommand(Object command) throws CmsException;

	public Map<String, String> rawGetAttributeMap(Object object)
			throws CmsException;

	/**
	 * These setters return nothing, so they can only change the command object they are given.
	 * Running it takes a separate rawExecuteCommand or rawVoidExecuteCommand call.
	 */
	public void rawSetReturnAttributesOnCommand(Object command,
			Collection<String> returnAttributes) throws CmsException;

	public Object rawGetProjectCopyCmd(Object subproject) throws CmsException;

	public void rawSetCommentOnCommand(Object command, String comment)
			throws CmsException;

	public void rawSetNameOnCommand(Object command, String name)
			throws CmsException;

	public void rawSetPlatformOnCommand(Object command, String platformID)
			throws CmsException;

	public void rawSetPurposeOnCommand(Object command, String purposeName)
			throws CmsException;

	public void rawSetReleaseOnCommand(Object command, String releaseId)
			throws CmsException;

	public void rawSetTaskOnCommand(Object command, Object task)
			throws CmsException;

	public void rawSetVersionOnCommand(Object command, String version)
			throws CmsException;

	public void rawSetWorkAreaEnabledOnCommand(Object command, boolean enabled)
			throws CmsException;

	public Object rawGetProjectCreateCmd() throws CmsException;

	/**
	 * The overload below also takes the property names to carry on the returned task handle.
	 */
	public Object rawGetDefaultTask() throws CmsException;

	public Object rawGetDefaultTask(Collection<String> propertyNames)
			throws CmsException;

	public void rawSetSourceFromFileOnSourceObject(Object sourceObject,
			String filePath) throws CmsException;

	public Object rawGetBaselineFromProjectGrouping(Object projectGrouping,
			Collection<String> propertyNames) throws CmsException;

	public void rawSetCustomBaselineOnProjectGrouping(Object projectGrouping,
			Object baseline) throws CmsException;

	public Object rawTaskUtilsGetTask(String fourPartName,
			Collection<String> propertyNames) throws CmsException;

	public void rawSetDefaultTask(Object task) throws CmsException;

	/**
	 * This lookup can itself throw CmsException, so callers that use it inside a catch block for
	 * CmsException need a second handler.
	 */
	public String getErrorId(CmsException ex) throws CmsException;

	/**
	 * The options passed to projectUpdateMembers. Callers can choose only from these two values.
	 */
	public enum UpdateMembersOption {
		IncludeSubprojects, ReplaceSubprojects;
	}
}
