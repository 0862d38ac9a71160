/*
 * Declares every operation a session offers on one named connection: logging in, checking objects
 * and projects in and out, handling tasks and CRs, running queries, reading and setting
 * attributes, syncing and reconciling work areas, and managing project groupings and baselines.
 * Callers never name an implementing class; CCMDCObjectFactory.get looks up the connection and
 * reads the release string from CCMDCObjectNoSession. It returns CCMDCObjectImpl71 for a release
 * starting with "7.1", CCMDCObjectImpl72 for one starting with "7.2", and throws CmsException
 * otherwise. Many operations come in two forms: an older one returning String[] or positional List
 * rows, often marked @Deprecated, and a newer one returning Maps for the attribute names the
 * caller passes. The raw methods at the end take and return plain Object handles, so an Object got
 * from one raw call is what later raw calls receive.
 */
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
 * The interface declares no fields, so all session state lives in the class the factory picks for
 * the connection's release.
 */
public interface CCMDCObject {

	/*
	 * Do we still need this method when Started has really become
	 * boolean?
	 */
	public void shutdown();

	/**
	 * Returns a plain Object and declares no checked exception, so a caller must cast the result
	 * to whatever type the implementing class keeps.
	 */
	public Object getClientController();

	/**
	 * Neither this nor isClientTrusted declares a checked exception, so both can be polled without
	 * a try block, unlike login and everything after it.
	 */
	public boolean isStarted();

	public boolean isClientTrusted();

	/**
	 * Callers have to handle a false result as well as two checked exceptions;
	 * BlankPasswordException is declared apart from CmsException, so that case can be caught on
	 * its own.
	 */
	public boolean login() throws CmsException, BlankPasswordException;

	public void expandKeywords(String waPath) throws CmsException,
			BlankPasswordException;

	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException;

	/**
	 * Batch form of checkinObject: all object names share one comment, nothing is returned, and
	 * only CmsException is declared, so no per-object result string comes back.
	 */
	public void checkinObjects(Collection<String> objectNames, String comment)
			throws CmsException;

	public String getparallelOnCheckOut(String waPath) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns one CMSResource. The overload below takes a project, a relative object path, a comment
	 * and attribute names and returns a Map of strings instead.
	 */
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException;

	/**
	 * Unlike the waPath overload above, this one does not declare BlankPasswordException, so
	 * callers catch CmsException only.
	 */
	public Map<String, String> checkoutObject(String projectName,
			String relativeObjectPath, String comment, Collection<String> attributeNames)
			throws CmsException;

	/**
	 * The monitor is the Eclipse IProgressMonitor, through which the call can report work and see
	 * cancellation. The boolean coSubprojects sits among seven String parameters, so a String
	 * passed in the wrong place still compiles.
	 */
	public CMSResource checkoutProject(String connectionName, String projFourPartName,
			String purpose, String release, String comment,
			String newVersion, boolean coSubprojects, String newWorkArea,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	/**
	 * This and mergeDirectories both return void and take two names of the same type, so swapping
	 * fpName1 and fpName2 compiles without warning; callers must keep the order.
	 */
	public void compareDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException;

	public void mergeDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException;

	public void compareWithPred(String waPath) throws CmsException,
			BlankPasswordException;

	/**
	 * Deprecated String-returning form. The overload below adds attribute names and returns a Map,
	 * and declares only CmsException.
	 */
	@Deprecated
	public String createProject(String projectName, String projectVersion,
			String purpose, String release, String platform,
			String comments) throws CmsException, BlankPasswordException;

	public Map<String, String> createProject(String projectName,
			String projectVersion, String purpose, String release,
			String platform, String comments, Collection<String> attributeNames)
			throws CmsException;

	/**
	 * All three parameters are Strings and nothing is returned, so memberStatus and status must be
	 * passed in exactly this order.
	 */
	public void createPurpose(String purposeName, String memberStatus,
			String status) throws CmsException;
	
	public void createProcessRule(String name, String description, String purposeName) throws CmsException;

	/**
	 * Declares only CmsException and returns a single Map, where the query methods return a
	 * Collection of Maps.
	 */
	public Map<String, String> createFolder(String description,
			String taskQueryString, Collection<String> attributeNames) throws CmsException;

	/**
	 * The two createObject overloads differ only in arity: two Strings resolve here, while three
	 * resolve to the project-relative form below, which does not declare BlankPasswordException.
	 */
	public void createObject(String pathOrName, String type)
			throws CmsException, BlankPasswordException;

	public void createObject(String projectName, String relativePathStr, String type)
			throws CmsException;

	public void deleteObject(String objectName) throws CmsException;

	public void deleteTask(String taskNumber) throws CmsException,
			BlankPasswordException;

	/**
	 * Ten String parameters come before crlist, so a misordered argument still compiles.
	 * estimateddate is a String here but a Date in updateTask, so callers prepare the date
	 * differently for the two calls.
	 */
	public String createTask(String synopsis, String resolver, String release,
			String priority, String subsystem, String platform, String estimatedeffort,
			String estimateddate, String comments, Collection<String> crlist)
			throws CmsException, BlankPasswordException;

	public String getFixedTask(String connectionName, String fixTaskID,
			String taskInstance) throws CmsException, BlankPasswordException;

	public void removeFixTask(String connectionName, String fixTaskID,
			String taskInstance) throws CmsException, BlankPasswordException;

	/**
	 * Returns a boolean, unlike getFixedTask and removeFixTask, which take the same
	 * connectionName, fixTaskID and taskInstance. The extra taskToBeFixedID sits between fixTaskID
	 * and taskInstance.
	 */
	public boolean assignTaskToFix(String connectionName, String fixTaskID,
			String taskToBeFixedID, String taskInstance) throws CmsException,
			BlankPasswordException;

	/**
	 * Task and CR are each given as a number plus an instance. unRelateTaskAndCR below takes the
	 * same four in the same order, without problemsynopsis.
	 */
	public String relateTaskAndCR(String taskNumber, String taskInstance, String crNumber,
			String crInstance, String problemsynopsis) throws CmsException,
			BlankPasswordException;

	public String unRelateTaskAndCR(String taskNumber, String taskInstance, String crNumber,
			String crInstance) throws CmsException, BlankPasswordException;

	public String getTaskResolver(String taskNumber, String taskInstance)
			throws BlankPasswordException, CmsException;

	/**
	 * Takes the same fields as createTask, but names the task by number and instance and types
	 * estimateddate as java.util.Date; nothing is returned.
	 */
	public void updateTask(String taskNumber, String taskInstance, String synopsis,
			String resolver, String release, String priority, String subsystem,
			String platform, String estimatedeffort, Date estimateddate, String comments)
			throws CmsException, BlankPasswordException;

	public void createWA(String fourPartName) throws CmsException,
			BlankPasswordException;

	/**
	 * Deprecated String[] form that also takes a formatter. The overload below takes no formatter and
	 * returns a Collection of attribute Maps.
	 */
	@Deprecated
	public String[] taskQuery(String qString, List<String> attrList, String formatter)
			throws CmsException, BlankPasswordException;

	/**
	 * Declares BlankPasswordException as well as CmsException, unlike processRuleQuery below,
	 * which declares only CmsException.
	 */
	public Collection<Map<String, String>> taskQuery(String queryString,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	public String[] problemQuery(String qString, List<String> attrList, String formatter)
			throws CmsException, BlankPasswordException;

	public Collection<Map<String, String>> processRuleQuery(String queryString,
			Collection<String> attributeNames) throws CmsException;

	public void addProcessRuleToRelease(String releaseName,
			String processRuleName) throws CmsException;

	/**
	 * The release and process rule names come in the same order as in addProcessRuleToRelease and
	 * releaseHasProcessRule; the folder collection comes before both.
	 */
	public void addFoldersToProcessRule(Collection<String> folderNames,
			String releaseName, String processRuleName) throws CmsException;

	public boolean releaseHasProcessRule(String releaseName, String processRuleName)
			throws CmsException;

	public String[] doAssignedCRQuery() throws CmsException,
			BlankPasswordException;

	/**
	 * Rows come back as Lists, not Maps, so values are read by position rather than by attribute
	 * name.
	 */
	public Collection<List<String>> doAssignedCRQuery(String[] attributes)
			throws CmsException, BlankPasswordException;

	public String getChangeRequestURL(String cr) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> getAssociatedTasks(String crId,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	@Deprecated
	public Collection<List<String>> doCustomTaskQuery(String query,
			String[] attribs) throws CmsException, BlankPasswordException;

	/**
	 * Takes its attributes as a List<String> where the deprecated doCustomTaskQuery takes
	 * String[]; both return rows as Lists.
	 */
	public Collection<List<String>> doCustomCRQuery(String query,
			List<String> attribs) throws CmsException, BlankPasswordException;

	public String[] doAssignedTaskQuery() throws CmsException,
			BlankPasswordException;

	public Collection<List<String>> doAssignedTaskQuery(String[] attribs)
			throws CmsException, BlankPasswordException;

	/**
	 * Deprecated. getDirectoryMembers below takes the attribute names as a Collection and
	 * returns named fields as Maps instead of positional Lists.
	 */
	@Deprecated
	public Collection<List<String>> doDirCmd(String dir, String projectObjectName,
			String[] attributes) throws BlankPasswordException, CmsException;

	public Collection<Map<String, String>> getDirectoryMembers(
			String dir, String projectObjectName, Collection<String> attributes)
			throws BlankPasswordException, CmsException;

	/**
	 * Returns bare Strings with no attribute selection, in contrast to getDirectoryMembers above.
	 */
	public Collection<String> getDirectoryEntries(String directory)
			throws BlankPasswordException, CmsException;

	/**
	 * This form takes a work-area path and reconfigureProject below takes a fourPartName; both
	 * accept an Eclipse progress monitor.
	 */
	public void doReconfigure(String waPath, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException;

	public void reconfigureProject(String fourPartName, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException;

	/**
	 * options may hold either, both or neither of the two UpdateMembersOption constants. Unlike
	 * the reconfigure methods it declares only CmsException.
	 */
	public void projectUpdateMembers(String projectFourPartName,
			Collection<UpdateMembersOption> options, IProgressMonitor monitor)
			throws CmsException;

	/**
	 * Takes an object name and a project name and declares only CmsException; doUnuse below works
	 * from one path and also declares BlankPasswordException.
	 */
	public void unuseObjectFromFourPartName(String objectName, String projectName)
			throws CmsException;

	public void doUnuse(String path) throws BlankPasswordException, CmsException;

	/**
	 * Returns a boolean, while disassociateTask below returns void and takes the same pair of task
	 * id and object name.
	 */
	public boolean associateTaskToObject(String taskNum, String fourPartName)
			throws BlankPasswordException, CmsException;

	public void disassociateTask(String taskId, String objectName)
			throws BlankPasswordException, CmsException;

	public Collection<String> getSystemFileFilters() throws CmsException,
			BlankPasswordException;

	public String getVersionDelim() throws CmsException, BlankPasswordException;

	public String getSourcePath(String fourPartName) throws CmsException,
			BlankPasswordException;

	@Deprecated
	public String[] getAttrValue(String attributeName, String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Map counterpart of the deprecated getAttrValue: it fetches several attribute names in one
	 * call and declares only CmsException.
	 */
	public Map<String, String> getAttributes(String objectName,
			Collection<String> attributeNames) throws CmsException;

	/**
	 * The applyToSubprojects flag selects whether the attribute is deleted from the subprojects
	 * as well.
	 */
	public String deleteObjectAttribute(String attr, String fourPartName,
			boolean applyToSubprojects) throws CmsException, BlankPasswordException;

	/**
	 * The new value is set as an attribute of the given type, and applyToSubprojects selects
	 * whether the subprojects are changed as well.
	 */
	public void modifyAttrValue(String attr, String newValue, String attrType,
			String fourPartName, boolean applyToSubprojects) throws CmsException,
			BlankPasswordException;

	public String getCmVersion() throws CmsException, BlankPasswordException;

	public String getDefaultTask() throws CmsException, BlankPasswordException;

	/**
	 * Returns a SynergyTask object instead of the String that getDefaultTask gives.
	 */
	public SynergyTask getDefaultTaskWithAttrs() throws CmsException,
			BlankPasswordException;

	/**
	 * Declares only CmsException, unlike most of the neighbouring getters.
	 */
	public String getObjectNameForTask(String taskId) throws CmsException;

	@Deprecated
	public String[] getObjectPropertiesFromFourPartName(String objectName,
			String[] properties) throws CmsException, BlankPasswordException;

	/**
	 * Takes properties as a Collection and returns a Map, so results are looked up by name instead
	 * of by array index as in the deprecated overload above.
	 */
	public Map<String, String> getObjectPropertiesFromFourPartName(
			String objectName, Collection<String> properties)
			throws CmsException, BlankPasswordException;

	@Deprecated
	public String[] getObjectPropertiesFromWaPath(String path,
			String[] properties) throws CmsException, BlankPasswordException;

	public Map<String, String> getObjectPropertiesFromWaPath(String path,
			Collection<String> properties) throws CmsException,
			BlankPasswordException;

	/**
	 * Has no Map counterpart in this interface and is not deprecated, so callers still match
	 * values to attrList by position.
	 */
	public String[] getObjectPropertiesFromRelativePath(String relativePath,
			String projectFourPartName, String[] attrList) throws CmsException,
			BlankPasswordException;

	/**
	 * Three overloads share this name. This waPath form returns String[]; a deprecated form takes
	 * a connection name and String[] attributes; a third form takes column names and returns Maps.
	 * The compiler picks one by parameter count and types.
	 */
	public String[] getPredecessors(String waPath) throws CmsException,
			BlankPasswordException;

	public String getRecommendedVersion(String waPath) throws CmsException,
			BlankPasswordException;

	public String[] getReleases() throws CmsException, BlankPasswordException;

	public String[] getSuccessors(String waPath) throws CmsException,
			BlankPasswordException;

	public String getUserName() throws CmsException, BlankPasswordException;

	public boolean isObjectStatic(String objectName) throws CmsException,
			BlankPasswordException;

	public boolean isIgnored(String objectName) throws CmsException,
			BlankPasswordException;

	/**
	 * Takes a waPath, while isObjectStatic and isIgnored take an objectName, so the caller needs
	 * the matching kind of identifier for each check.
	 */
	public boolean isFileControlled(String waPath) throws CmsException,
			BlankPasswordException;

	/**
	 * Order matters: predecessor first, successor second. Both are Strings, so a swap compiles.
	 */
	public void makeSuccessor(String predecessor, String successor)
			throws CmsException, BlankPasswordException;

	public void moveObject(String waPath, String destination)
			throws CmsException, BlankPasswordException;

	@Deprecated
	public String[] projectQuery(String qString, String format) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> projectQuery(String queryString,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns rows as Maps; objectQueryFormatted further down is a format-string variant that
	 * returns String[].
	 */
	public Collection<Map<String, String>> objectQuery(String queryString,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	/**
	 * This and the three methods after it take no arguments and return a Map<String, String>; they
	 * differ only in saved versus shared and task versus CR. getQueryStringForSavedOrSharedQuery
	 * takes one queryName for both saved and shared queries.
	 */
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

	/**
	 * Declares only CmsException, while getBaselineProject and baselineQuery below also declare
	 * BlankPasswordException.
	 */
	public Map<String, String> getProjectGrouping(String projectName,
			Collection<String> attributeNames) throws CmsException;

	public Map<String, String> getBaselineProject(String projectFourPartName,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> baselineQuery(String queryString,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns a Comparison of row Maps. The baseline names go earlier first, later second, and a
	 * swapped pair still compiles.
	 */
	public Comparison<Map<String, String>> baselineCompareTasks(
			String earlierBaselineName, String laterBaselineName,
			Collection<String> attributeNames) throws CmsException;

	/**
	 * Declares only CmsException; getValidPurposes below also declares BlankPasswordException.
	 */
	public Collection<String> getAllPurposes() throws CmsException;

	public Collection<String> getValidPurposes() throws CmsException,
			BlankPasswordException;

	/**
	 * There are two release-scoped purpose lookups: this one and getPurposesforRelease further
	 * down. Both take only the release name.
	 */
	public Collection<String> getPurposesForReleaseForUser(String releaseName)
			throws CmsException, BlankPasswordException;

	/**
	 * This and the next three getters take no parameters and return String[]. Their names match
	 * the priority, subsystem, platform and resolver parameters of createTask and updateTask.
	 */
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

	public String checkinTask(String taskNum, String actualEffort,
			String comments) throws CmsException, BlankPasswordException;

	/**
	 * setDefaultTask, clearDefaultTask and getDefaultTask take or return Strings;
	 * rawGetDefaultTask and rawSetDefaultTask near the end work on an Object task handle instead.
	 */
	public void setDefaultTask(String cmsapi_taskID) throws CmsException,
			BlankPasswordException;

	public void clearDefaultTask() throws CmsException, BlankPasswordException;

	public void updateDatabaseFromWorkArea(String objectName, String projectName)
			throws CmsException;

	/**
	 * The new path comes first and the fourPartName second; both are Strings, so the order is not
	 * checked by the compiler.
	 */
	public void setWaPath(String newWaPath, String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Every show method from here to showTaskPropertiesFromCvid returns void, so only an exception
	 * comes back to the caller.
	 */
	public void showSynergyCm() throws CmsException, BlankPasswordException;

	public void showProjectHistory(String objectName) throws CmsException,
			BlankPasswordException;

	public void showObjectHistoryFromFourPartName(String objectName)
			throws CmsException, BlankPasswordException;

	public void showObjectHistory(String path) throws CmsException,
			BlankPasswordException;

	public void showPropertiesDialogFromFourPartName(String objectName)
			throws CmsException, BlankPasswordException;

	public void showCreateTaskDialog(String defaultRelease) throws CmsException,
			BlankPasswordException;

	public void showPropertiesDialogFromWaPath(String waPath)
			throws CmsException, BlankPasswordException;

	public void showTaskProperties(String taskID) throws CmsException,
			BlankPasswordException;

	public void showTaskPropertiesFromCvid(String cvid) throws CmsException,
			BlankPasswordException;

	public boolean hasMaintainedWorkArea(String projectName)
			throws CmsException, BlankPasswordException;

	/**
	 * Despite the show prefix it returns a String, unlike the void show methods above.
	 */
	public String showWA(String objectName) throws CmsException,
			BlankPasswordException;

	@Deprecated
	public String[] showTaskRelatedObjects(String taskNum, String format)
			throws CmsException, BlankPasswordException;

	/**
	 * Returns a Map per row, in contrast to the deprecated showTaskRelatedObjects, which takes a
	 * format string and returns String[].
	 */
	public Collection<Map<String, String>> getObjectsAssociatedWithTask(
			String taskId, Collection<String> attributeNames)
			throws CmsException, BlankPasswordException;

	/**
	 * Syncs the whole work area. The overload below also takes a list of files to ignore.
	 */
	public void syncWorkArea(String fpName)
			throws CmsException, BlankPasswordException;

	public void syncWorkArea(String fpName, Collection<String> filesToIgnore)
			throws CmsException, BlankPasswordException;

	/**
	 * reconcileUDB below adds a Collection of ignored files before the flags. In both methods
	 * ignoreUncontrolled comes before recurseIntoSubprojects, and two adjacent booleans are easy
	 * to swap.
	 */
	public void reconcileUWA(String path, boolean ignoreUncontrolled,
			boolean recurseIntoSubprojects, IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	public void reconcileUDB(String path,
			Collection<String> ignoredFiles, boolean ignoreUncontrolled, boolean recurseIntoSubprojects,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	public void sync(String fourPartName, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public String getWAPathFromFourPartName(String fourPartName) throws CmsException,
			BlankPasswordException;

	/**
	 * Adds a projectFourPartName after the object's name; both are Strings, so the object's name
	 * must come first.
	 */
	public String getWAPathFromFourPartName(String fourPartName, String projectFourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Returns a String, while undoCheckout below takes a path and returns void.
	 */
	public String undoCheckoutFromFourPartName(String fourPartName) throws CmsException,
			BlankPasswordException;

	public void undoCheckout(String path) throws CmsException,
			BlankPasswordException;

	public boolean hasPredecessor(String path) throws CmsException,
			BlankPasswordException;

	public String useRecommended(String path) throws CmsException,
			BlankPasswordException;

	public void useVersion(String path, String version) throws CmsException,
			BlankPasswordException;

	public boolean modifyProjectPurpose(String newPurpose, String projectFourPartName,
			boolean subprojects) throws CmsException, BlankPasswordException;

	public String getDcmDelimiter() throws CmsException,
			BlankPasswordException;

	/**
	 * Takes one command as a String and returns a String, unlike rawExecuteCommand, which takes an
	 * Object command.
	 */
	public String runCommand(String cmd) throws CmsException,
			BlankPasswordException;

	public String getDBID() throws CmsException, BlankPasswordException;

	public void showProjectConflicts(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Deprecated List-per-row form that also takes a connection name. The overload below
	 * returns named columns as Maps.
	 */
	@Deprecated
	public Collection<List<String>> getPredecessors(String connectionName,
			String fourPartName, String[] attrList) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> getPredecessors(String objectName,
			Collection<String> columnNames) throws CmsException,
			BlankPasswordException;

	/**
	 * Takes an Eclipse IResource next to the connection name and path, and returns a List that
	 * keeps the order of the CMSHistoryResource entries.
	 */
	public List<CMSHistoryResource> getHistoryInfo(String connectionName,
			String path, IResource resource) throws CmsException,
			BlankPasswordException;

	public String[] objectQueryFormatted(String query, String format)
			throws CmsException, BlankPasswordException;

	public boolean isSupportForChangeRequestsPresent() throws CmsException,
			BlankPasswordException;

	/**
	 * Mixes the two styles: attribute names come as a Collection, as in the Map methods, but rows
	 * come back as positional Lists.
	 */
	public Collection<List<String>> getTaskRelatedCRs(String taskNumber,
			Collection<String> attrList) throws CmsException;

	public void showCreateTaskQueryDialog() throws CmsException,
			BlankPasswordException;

	/**
	 * The attachment's name is a String while localfilePath is a java.io.File; attrs supplies
	 * attribute values as a Map.
	 */
	public void attachFileToTask(String taskid, String filename,
			File localfilePath, Map<String, String> attrs) throws CmsException,
			BlankPasswordException;

	/**
	 * Can throw NoSuchAttachmentException besides the usual two, so callers can handle an absent
	 * attachment apart from other failures.
	 */
	public File getAttachmentFromTask(String taskId, String attachmentName)
			throws CmsException, BlankPasswordException,
			NoSuchAttachmentException;

	public SynergyAttachment[] getAllAttachmentsFromTask(String taskID)
			throws CmsException, BlankPasswordException;

	/**
	 * The connection name comes first, then the task and the attachment. A missing attachment
	 * surfaces as NoSuchAttachmentException.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber,
			String attachmentName, File attachment) throws CmsException,
			BlankPasswordException, NoSuchAttachmentException;

	public String getAssignedToMeQueryString() throws CmsException,
			BlankPasswordException;

	public String getSyncedPath(String objectName) throws CmsException,
			BlankPasswordException;

	public Collection<Map<String, String>> getAllProjectMembers(
			String fourPartName, Collection<String> propertyNames)
			throws CmsException;

	/**
	 * Returns a Map whose values are Collections of row Maps, grouping members under String keys;
	 * the two-argument overload above returns one flat Collection.
	 */
	public Map<String, Collection<Map<String, String>>> getAllProjectMembers(
			String directoryRelativePath, String projectFourPartName, Collection<String> attributeNames)
			throws CmsException;

	public Map<String, String> getRootDirectory(String fourPartName,
			Collection<String> attributeNames) throws CmsException,
			BlankPasswordException;

	public String getMediaType(String objectName) throws CmsException,
			BlankPasswordException;

	public void copyTasksBetweenProjectGroupings(
			String sourceProjectGroupingName, String destProjectGroupingName)
			throws CmsException;

	/**
	 * The grouping methods from here to getAllTasksFromProjectGrouping name the grouping by
	 * String; the raw grouping methods further down take an Object handle instead.
	 */
	public void addTasksToProjectGrouping(String projectGroupingName,
			Collection<String> taskIds) throws CmsException;

	public void removeAddedTasksFromProjectGrouping(String projectGroupingName)
			throws CmsException;

	public Collection<String> getAllTasksFromProjectGrouping(
			String projectGroupingName) throws CmsException;

	public Map<String, String> createBaseline(String name,
			String description, String versionTemplate,
			Collection<String> projectNames, Collection<String> attributeNames)
			throws CmsException;

	/**
	 * includeSubSubproject is the only non-String parameter; the result is a Collection with one
	 * Map per row.
	 */
	public Collection<Map<String, String>> getSubprojects(String projectName,
			boolean includeSubSubproject, Collection<String> attributes)
			throws CmsException;

	public Map<String, String> getControlledObjectFromPath(String projectFourPartName,
			String relativeObjectPath, Collection<String> attributeNames)
			throws CmsException;

	public String getOslcUrlForTask(String database, String taskCvId)
			throws CmsException;

	/**
	 * Returns an opaque Object whose concrete type is set by the implementing class; the other raw
	 * methods take Object parameters of the same opaque kind.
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

	/**
	 * This and the next two methods return a command Object instead of changing the grouping
	 * directly; rawExecuteCommand and rawVoidExecuteCommand take such an Object.
	 */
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
	 * Differs from rawVoidExecuteCommand above only in returning an Object.
	 */
	public Object rawExecuteCommand(Object command) throws CmsException;

	public Map<String, String> rawGetAttributeMap(Object object)
			throws CmsException;

	/**
	 * This and the set-on-command methods below return void rather than a new command Object, so
	 * any change lands on the Object passed in.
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

	/**
	 * Takes no arguments; rawGetProjectCopyCmd above needs a subproject Object as its starting
	 * point.
	 */
	public Object rawGetProjectCreateCmd() throws CmsException;

	public Object rawGetDefaultTask() throws CmsException;

	/**
	 * Same as the no-argument rawGetDefaultTask, but the caller also names the properties to
	 * fetch.
	 */
	public Object rawGetDefaultTask(Collection<String> propertyNames)
			throws CmsException;

	public void rawSetSourceFromFileOnSourceObject(Object sourceObject,
			String filePath) throws CmsException;

	public Object rawGetBaselineFromProjectGrouping(Object projectGrouping,
			Collection<String> propertyNames) throws CmsException;

	public void rawSetCustomBaselineOnProjectGrouping(Object projectGrouping,
			Object baseline) throws CmsException;

	/**
	 * Turns a String task id into an Object handle that rawSetTaskOnCommand and rawSetDefaultTask
	 * can take.
	 */
	public Object rawTaskUtilsGetTask(String taskId,
			Collection<String> attributeNames) throws CmsException;

	public void rawSetDefaultTask(Object task) throws CmsException;

	/**
	 * Takes a caught CmsException as input and can throw one itself, so a call inside a catch
	 * block needs its own handling.
	 */
	public String getErrorId(CmsException ex) throws CmsException;

	/**
	 * Values for the options collection of projectUpdateMembers; outside this interface the type
	 * is referred to as CCMDCObject.UpdateMembersOption.
	 */
	public enum UpdateMembersOption {
		IncludeSubprojects, ReplaceSubprojects;
	}
}
