/*
 * Declares the operations a caller can request from a Synergy CM session: session state and login,
 * checkout and checkin, tasks and change requests, queries, attributes, work-area upkeep and
 * dialogs. CCMDCObjectFactory in this package returns an implementation chosen by the release
 * string of the connection's installation. Releases starting with 6.5 or 6.6a get
 * CCMDCObjectImpl65, 7.0 gets CCMDCObjectImpl70 and 7.1 gets CCMDCObjectImpl71. Any other release,
 * or a connection name with no entry in the connection map, raises CmsException. Objects are
 * addressed either by work-area path or by four-part name, and several operations come in one form
 * for each.
 */
package com.torlavex.synergy.integration.connection.cmsessions;

import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Apart from shutdown, getClientController, isStarted and isClientTrusted, every method declares
 * CmsException. Every one of those except getTaskRelatedCRs also declares BlankPasswordException,
 * so almost every call site must handle both.
 */
public interface CCMDCObject {
	/**
	 * Declares no checked exceptions, so it can be called from cleanup code without a surrounding
	 * try block.
	 */
	public void shutdown();

	/**
	 * The declared return type is Object, so a caller that needs more than Object's methods has to
	 * cast to whatever controller type the chosen implementation returns.
	 */
	public Object getClientController();

	/**
	 * Like isClientTrusted, this returns a plain boolean with no checked exceptions, so state can
	 * be polled without error handling.
	 */
	public boolean isStarted();

	public boolean isClientTrusted();

	/**
	 * Reports its outcome through a boolean as well as through the two declared exceptions, so a
	 * caller has to check both the return value and the catch paths.
	 */
	public boolean login() throws CmsException, BlankPasswordException;

	public void expandKeywords(String waPath) throws CmsException,
			BlankPasswordException;

	public String checkinObject(String waPath, String comment)
			throws CmsException, BlankPasswordException;

	public String getparallelOnCheckOut(String waPath) throws CmsException,
			BlankPasswordException;

	/**
	 * The result is a CMSResource, whereas checkinObject returns a String, so checkout and checkin
	 * results cannot be handled by the same code.
	 */
	public CMSResource checkoutObject(String waPath, String comment)
			throws CmsException, BlankPasswordException;

	/**
	 * Takes a connection name per call, although the factory already passes one to each
	 * implementation's constructor; nothing in the signature ties the two together. The Eclipse
	 * IProgressMonitor is the platform's channel for progress and cancellation, and six methods
	 * here take one: this one, doReconfigure, reconfigureProject, reconcileUWA, reconcileUDB and
	 * sync.
	 */
	public CMSResource checkoutProject(String inConnectionName, String projFourPartName,
			String purpose, String release, String comment, String newVersion,
			boolean coSubprojects, String newWorkArea, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public void compareDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException;

	public void mergeDirectories(String fpName1, String fpName2)
			throws CmsException, BlankPasswordException;

	public void compareWithPred(String waPath) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns a String, unlike createObject and createWA, which return nothing.
	 */
	public String createProject(String projectName,
			String projectVersion, String purpose, String release,
			String platform, String comments) throws CmsException,
			BlankPasswordException;

	public void createObject(String pathOrName, String type)
			throws CmsException, BlankPasswordException;

	/**
	 * Deletes task from synergy and also relation between associated objects
	 * and itself
	 * 
	 * @param taskNumber
	 *            Task number
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void deleteTask(String taskNumber) throws CmsException,
			BlankPasswordException;

	/**
	 * Creates a task
	 * 
	 * @param synopsis
	 * @param resolver
	 * @param release
	 * @param priority
	 * @param subsystem
	 * @param platform
	 * @param estimatedeffort
	 * @param estimateddate
	 * @param comments
	 * @param crlist
	 *            -- the change requests to relate to the new task.
	 * @return Task number of the created task.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String createTask(String synopsis, String resolver,
			String release, String priority, String subsystem,
			String platform, String estimatedeffort, String estimateddate,
			String comments, List crlist) throws CmsException,
			BlankPasswordException;

	/**
	 * These three fix-task methods identify the fix task by the same connection name, fix task
	 * ID and task instance, so callers should pass matching values to each.
	 */
	public String getFixedTask(String connectionName, String fixTaskID, String taskInstance)
			throws CmsException, BlankPasswordException;

	public void removeFixTask(String connectionName, String fixTaskID, String taskInstance)
			throws CmsException, BlankPasswordException;

	/**
	 * Unlike the other two fix-task methods, this takes a second task ID, the task to be fixed,
	 * and returns a boolean instead of a String or void.
	 */
	public boolean assignTaskToFix(String connectionName, String fixTaskID,
			String taskToBeFixedID, String taskInstance) throws CmsException,
			BlankPasswordException;

	/**
	 * Relating takes a problem synopsis but unrelating does not, so both calls cannot share one
	 * argument list.
	 */
	public String relateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance, String problemsynopsis)
			throws CmsException, BlankPasswordException;

	public String unRelateTaskAndCR(String taskNumber, String taskInstance,
			String crNumber, String crInstance)
			throws CmsException, BlankPasswordException;

	/**
	 * Identifies a task by number plus instance, the same pair that updateTask and the relate and
	 * unrelate methods take, while createTask, deleteTask and checkinTask take only a number.
	 */
	public String getTaskResolver(String taskNumber, String taskInstance)
			throws BlankPasswordException, CmsException;

	/**
	 * The estimated date is a java.util.Date here but a String in createTask, so code that both
	 * creates and updates tasks must convert between the two forms.
	 */
	public void updateTask(String taskNumber, String taskInstance,
			String synopsis, String resolver, String release,
			String priority, String subsystem, String platform,
			String estimatedeffort, Date estimateddate, String comments) throws CmsException,
			BlankPasswordException;

	public void createWA(String projectFourPartName) throws CmsException,
			BlankPasswordException;

	/**
	 * Task and problem queries share one shape: a query string, a list of site attribute names and
	 * a formatter string.
	 */
	public String[] taskQuery(String query, ArrayList<String> siteAttNames,
			String formatter) throws CmsException, BlankPasswordException;

	public String[] problemQuery(String query, ArrayList<String> siteAttNames,
			String formatter) throws CmsException, BlankPasswordException;

	/**
	 * The no-argument form returns String[], while the overload taking field names returns a raw
	 * ArrayList whose element type the signature does not fix.
	 */
	public String[] doAssignedCRQuery() throws CmsException,
			BlankPasswordException;

	/**
	 * Callers of this overload must cast its elements, because the raw ArrayList carries no
	 * element type.
	 */
	public ArrayList doAssignedCRQuery(String[] fields) throws CmsException,
			BlankPasswordException;

	public String getChangeRequestURL(String crID)
			throws CmsException, BlankPasswordException;

	/**
	 * Returns a raw List for a single change request ID, so elements have to be cast.
	 */
	public List getAssociatedTasks(String crID) throws CmsException,
			BlankPasswordException;

	/**
	 * Like doCustomCRQuery, this pairs a caller-supplied query string with an array of field names
	 * and returns a raw ArrayList.
	 */
	public ArrayList doCustomTaskQuery(String queryString, String[] fields)
			throws CmsException, BlankPasswordException;

	public ArrayList doCustomCRQuery(String queryString, String[] fields)
			throws CmsException, BlankPasswordException;

	/**
	 * Mirrors the two doAssignedCRQuery overloads: the String[] form takes no fields, and the
	 * ArrayList form takes a field array.
	 */
	public String[] doAssignedTaskQuery() throws CmsException,
			BlankPasswordException;

	public ArrayList doAssignedTaskQuery(String[] fields) throws CmsException,
			BlankPasswordException;

	/**
	 * Needs both an object path and a project four-part name, plus the result attributes to
	 * return, and answers with a raw ArrayList.
	 */
	public ArrayList doDirCmd(String objectPath, String projectFPName, String[] resultAttrs)
			throws BlankPasswordException, CmsException;

	public void doReconfigure(String waPath, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException;

	public void reconfigureProject(String projectFourPartName,
			IProgressMonitor monitor) throws BlankPasswordException,
			CmsException;

	public String unuseObjectFromFourPartName(String waPath)
			throws BlankPasswordException, CmsException;

	public void doUnuse(String unUsePath) throws BlankPasswordException,
			CmsException;

	/**
	 * Returns a boolean, while disAssociateTask returns void, so only the association step gives a
	 * result to check.
	 */
	public boolean associateTaskToObject(String taskNum,
			String fourPartName) throws BlankPasswordException,
			CmsException;

	public void disAssociateTask(String taskNum, String fourPartName)
			throws BlankPasswordException, CmsException;

	public List getSystemFileFilters() throws CmsException,
			BlankPasswordException;

	public String getVersionDelim() throws CmsException,
			BlankPasswordException;

	public String getSourcePath(String fourPartName) throws CmsException,
			BlankPasswordException;

	/**
	 * Reading an attribute takes no subprojects flag, but deleteObjectAttribute and
	 * modifyAttrValue do.
	 */
	public String[] getAttrValue(String attrName, String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Returns a String, where modifyAttrValue returns nothing.
	 */
	public String deleteObjectAttribute(String attrName, String fourPartName,
			boolean subprojects) throws CmsException, BlankPasswordException;

	/**
	 * The new value is set as an attribute of the given type, and subprojects selects whether the
	 * subprojects are changed as well.
	 */
	public void modifyAttrValue(String attrName, String newValue,
			String attrType, String fourPartName, boolean subprojects)
			throws CmsException, BlankPasswordException;

	public String getCmVersion() throws CmsException, BlankPasswordException;

	/**
	 * Pairs with setDefaultTask and clearDefaultTask further down, which set and clear the same
	 * setting through separate calls.
	 */
	public String getDefaultTask() throws CmsException, BlankPasswordException;

	/**
	 * Properties can be requested by four-part name, by work area path, or by a path relative to a
	 * given project; all three return a String array for the requested property names.
	 */
	public String[] getObjectPropertiesFromFourPartName(String passedFourpart,
			String[] desiredProperties) throws CmsException,
			BlankPasswordException;

	public String[] getObjectPropertiesFromWaPath(String passedPath,
			String[] desiredProperties) throws CmsException,
			BlankPasswordException;

	public String[] getObjectPropertiesFromRelativePath(
			String relativePath, String projectFourPartName, String[] desiredProperties)
			throws CmsException, BlankPasswordException;

	/**
	 * A second overload further down also takes a connection name and attribute names and returns
	 * a raw ArrayList instead of an array.
	 */
	public String[] getPredecessors(String waPath)
			throws CmsException, BlankPasswordException;

	public String getRecommendedVersion(String waPath)
			throws CmsException, BlankPasswordException;

	public String[] getReleases() throws CmsException, BlankPasswordException;

	public String[] getSuccessors(String waPath) throws CmsException,
			BlankPasswordException;

	public String getUserName() throws CmsException, BlankPasswordException;

	public boolean isFileControlled(String waPath) throws CmsException,
			BlankPasswordException;

	public void makeSuccessor(String fromObj, String toObj)
			throws CmsException, BlankPasswordException;

	public void moveObject(String waPath, String destination) throws CmsException, BlankPasswordException;

	public String[] projectQuery(String query, String format)
			throws CmsException, BlankPasswordException;

	/**
	 * This map and the three below are typed String to String, unlike the raw collections returned
	 * by most other query methods.
	 */
	public Map<String, String> getAllSavedTaskQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSavedCRQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSharedTaskQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSharedCRQueries() throws CmsException,
			BlankPasswordException;

	/**
	 * One lookup takes a single query name for both saved and shared queries, so the name alone
	 * has to pick the query.
	 */
	public String getQueryStringForSavedOrSharedQuery(String queryname)
			throws CmsException, BlankPasswordException;
	
	/**
	 * The attribute list is a raw ArrayList, as in baselineQuery, so callers get no compile-time
	 * check on its element type.
	 */
	public List getProjectsForBaseline(String baseLineName, ArrayList attrList)
			throws CmsException, BlankPasswordException;

	public ArrayList baselineQuery(String queryString, ArrayList attrList)
			throws CmsException, BlankPasswordException;

	/**
	 * Returns a raw List, whereas the task value lookups below return String[].
	 */
	public List getValidPurposes() throws CmsException, BlankPasswordException;

	public List getPurposesForReleaseForUser(String projRelease)
			throws CmsException, BlankPasswordException;

	/**
	 * This and the three methods after it return String arrays of valid values for task fields
	 * such as priority, subsystem, platform and resolver.
	 */
	public String[] getValidPrioritiesForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidSubsystemsForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidPlatformsForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidResolversForTasks() throws CmsException,
			BlankPasswordException;

	public List getPurposesforRelease(String releaseName) throws CmsException,
			BlankPasswordException;

	public String checkinTask(String taskNum, String actualEffort,
			String comments) throws CmsException, BlankPasswordException;

	public void setDefaultTask(String taskNumber) throws CmsException,
			BlankPasswordException;

	public void clearDefaultTask() throws CmsException,
			BlankPasswordException;

	/**
	 * Takes both the new work-area path and the four-part name of the object it applies to.
	 */
	public void setWaPath(String newWaPath, String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * All the show methods return void, so they give the caller no result beyond the declared
	 * exceptions.
	 */
	public void showSynergyCm() throws CmsException, BlankPasswordException;

	public void showProjectHistory(String fourPartName) throws CmsException,
			BlankPasswordException;

	public void showObjectHistoryFromFourPartName(String fourPartName)
			throws CmsException, BlankPasswordException;

	public void showObjectHistory(String wsPath) throws CmsException, BlankPasswordException;

	public void showPropertiesDialogFromFourPartName(String fourPartName)
			throws CmsException, BlankPasswordException;
	
	public void showPropertiesDialogFromWaPath(String wAPath)
			throws CmsException, BlankPasswordException;

	public void showTaskProperties(String taskNumber) throws CmsException,
			BlankPasswordException;

	public boolean hasMaintainedWorkArea(String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Unlike the other show methods, this returns a String.
	 */
	public String showWA(String fourPartName) throws CmsException, BlankPasswordException;

	public String[] showTaskRelatedObjects(String taskNum, String format)
			throws CmsException, BlankPasswordException;

	public void syncWorkArea(String fpName) throws CmsException,
			BlankPasswordException;

	/**
	 * This overload adds a list of files to ignore to the four-part name taken by the
	 * single-argument form.
	 */
	public void syncWorkArea(String fpName, List<String> filesToIgnore) throws CmsException, BlankPasswordException;

	/**
	 * Takes the ignore-uncontrolled and recurse-into-subprojects flags but no ignore list;
	 * reconcileUDB adds one.
	 */
	public void reconcileUWA(String path, boolean ignoreUncontrolled, boolean recurseIntoSubprojects,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	/**
	 * Its ignored-files list is a raw ArrayList, whereas the two-argument syncWorkArea takes a
	 * List<String>, so the two ignore lists are declared with different types.
	 */
	public void reconcileUDB(String path, ArrayList ignoredFiles,
			boolean ignoreUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public void sync(String fourPartName, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public String getWAPathFromFourPartName(String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * The four-part-name form returns a String, and the path form below returns void.
	 */
	public String undoCheckoutFromFourPartName(String fourPartName)
			throws CmsException, BlankPasswordException;

	public void undoCheckout(String wsPath) throws CmsException,
			BlankPasswordException;

	public boolean hasPredecessor(String waPath) throws CmsException,
			BlankPasswordException;

	/**
	 * Returns a String, while useVersion, which takes an explicit version, returns void.
	 */
	public String useRecommended(String waPath) throws CmsException,
			BlankPasswordException;

	public void useVersion(String waPath, String version)
			throws CmsException, BlankPasswordException;

	/**
	 * Returns a boolean, unlike modifyAttrValue, which also takes a subprojects flag but returns
	 * nothing.
	 */
	public boolean modifyProjectPurpose(String newPurpose, String projectFourPartName,
			boolean subprojects) throws CmsException,
			BlankPasswordException;

	public String getDcmDelimiter() throws CmsException,
			BlankPasswordException;
	
	/**
	 * Takes the whole command as one String and returns one String, so any parsing of the output
	 * is left to the caller.
	 */
	public String runCommand(String command) throws CmsException, BlankPasswordException;
	
	public String getDBID() throws CmsException, BlankPasswordException;

	public void showProjectConflicts(String connectionName, String fourPartName)
			throws CmsException, BlankPasswordException;

	public ArrayList getPredecessors(String connectionName, String fourPartName, String[] attrList)
			throws CmsException, BlankPasswordException;

	/**
	 * Takes both a path and an Eclipse IResource along with a connection name, and returns a raw
	 * ArrayList.
	 */
	public ArrayList getHistoryInfo(String connectionName, String path,
			IResource resource) throws CmsException, BlankPasswordException;

	public String[] objectQueryFormatted(String query, String format)
			throws CmsException, BlankPasswordException;

	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException;

	/**
	 * The only method here that declares CmsException without BlankPasswordException, and one of
	 * the few that uses generic collection types for both the requested fields and the nested
	 * result.
	 */
	public List<List<String>> getTaskRelatedCRs(String taskNumber, List<String> fields) throws CmsException;

	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException;

	/**
	 * The attachment is passed as a java.io.File together with a String-to-String map of
	 * attributes.
	 */
	public void attachFileToTask(String taskNumber, String attachmentName, File attachmentFile, Map<String, String> attributes) throws CmsException, BlankPasswordException;

	/**
	 * Adds NoSuchAttachmentException to the usual pair, so a caller has a third exception to
	 * handle.
	 */
	public File getAttachmentFromTask(String taskNumber, String attachmentName)
			throws CmsException, BlankPasswordException, NoSuchAttachmentException;

	/**
	 * Declares no NoSuchAttachmentException, unlike getAttachmentFromTask and
	 * updateTaskAttachment.
	 */
	public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber) throws CmsException, BlankPasswordException;

	/**
	 * Takes an explicit connection name, unlike attachFileToTask and getAttachmentFromTask, and
	 * can raise NoSuchAttachmentException as well.
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber,  String attachmentName, File attachmentFile) throws CmsException, BlankPasswordException, NoSuchAttachmentException;

	/**
	 * Returns a String, so a caller can pass the result on to any of the String-based query
	 * methods.
	 */
	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException;
}
