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
 * Every Synergy operation here declares BlankPasswordException as well as CmsException, so callers
 * must handle both. Only the lifecycle and status methods declare neither, and getTaskRelatedCRs
 * declares CmsException alone.
 */
public interface CCMDCObject {
	/**
	 * No checked exceptions are declared, so cleanup code can call this without a try block.
	 */
	public void shutdown();

	/**
	 * The controller is returned as a plain Object, so callers must cast it to the type they
	 * expect.
	 */
	public Object getClientController();

	public boolean isStarted();

	public boolean isClientTrusted();

	/**
	 * A false result and a thrown exception are separate outcomes; a caller that only catches
	 * exceptions still has to test the result.
	 */
	public boolean login() throws CmsException, BlankPasswordException;

	public void expandKeywords(String projectPath) throws CmsException,
			BlankPasswordException;

	public String checkinObject(String taskNumber, String comment)
			throws CmsException, BlankPasswordException;

	public String getparallelOnCheckOut(String objectName) throws CmsException,
			BlankPasswordException;

	public CMSResource checkoutObject(String taskNumber, String comment)
			throws CmsException, BlankPasswordException;

	/**
	 * Long operations here and on reconfigure, reconcile and sync take an Eclipse progress
	 * monitor, which is the interface's only channel for progress and cancellation.
	 */
	public CMSResource checkoutProject(String phyPath, String project,
			String logPath, String ver, String purp, String task,
			boolean appendWA, String subProjects, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public void compareDirectories(String wsItemPath, String fileName)
			throws CmsException, BlankPasswordException;

	public void mergeDirectories(String wsItemPath, String fileName)
			throws CmsException, BlankPasswordException;

	public void compareWithPred(String objectName) throws CmsException,
			BlankPasswordException;

	public String createProject(String synergyProjectName,
			String projectVersion, String configPath, String configName,
			String workAreaPath, String taskNumber) throws CmsException,
			BlankPasswordException;

	public void createObject(String serverObjectName, String temporaryFilePath)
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
	 * @param taskSynopsis
	 * @param taskDescription
	 * @param taskPriority
	 * @param taskSubsystem
	 * @param taskPlatform
	 * @param taskResolver
	 * @param taskRelease
	 * @param taskType
	 * @param taskSeverity
	 * @param selectedObjects
	 *            -- the list of related objects. For post 5.0 CM systems the
	 *            list consists of object name, object version comma separated.
	 *            For 4.x releases of CM it is the list of object names.
	 * @return Task number of the created task.
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String createTask(String TaskSynopsis, String TaskDescription,
			String TaskPriority, String TaskSubsystem, String TaskPlatform,
			String TaskResolver, String TaskRelease, String TaskType,
			String TaskSeverity, List selectedObjects) throws CmsException,
			BlankPasswordException;

	/**
	 * These three fix-task methods identify the target by the same object name, release and
	 * version triple, so callers should pass matching values to each.
	 */
	public String getFixedTask(String objectName, String release, String version)
			throws CmsException, BlankPasswordException;

	public void removeFixTask(String objectName, String release, String version)
			throws CmsException, BlankPasswordException;

	public boolean assignTaskToFix(String taskNumber, String objectName,
			String release, String version) throws CmsException,
			BlankPasswordException;

	/**
	 * Relating takes an object version but unrelating does not, so both calls cannot share one
	 * argument list.
	 */
	public String relateTaskAndCR(String taskNumber, String crNumber,
			String release, String objectName, String objectVersion)
			throws CmsException, BlankPasswordException;

	public String unRelateTaskAndCR(String taskNumber, String crNumber,
			String release, String objectName)
			throws CmsException, BlankPasswordException;

	public String getTaskResolver(String taskNumber, String synergyVerString)
			throws BlankPasswordException, CmsException;

	public void updateTask(String TaskName, String TaskSynopsis,
			String TaskDescription, String TaskPriority, String TaskSubsystem,
			String TaskPlatform, String TaskResolver, String taskRelease,
			String TaskStatus, Date TaskDueDate, String TaskType) throws CmsException,
			BlankPasswordException;

	public void createWA(String projectFourPartName) throws CmsException,
			BlankPasswordException;

	/**
	 * Task and problem queries share one shape: a query string, a list of site attribute names and
	 * a fields string.
	 */
	public String[] taskQuery(String query, ArrayList<String> siteAttNames,
			String fields) throws CmsException, BlankPasswordException;

	public String[] problemQuery(String query, ArrayList<String> siteAttNames,
			String fields) throws CmsException, BlankPasswordException;

	/**
	 * The overloads differ in result type: without fields a String array comes back, with fields a
	 * raw ArrayList whose element type the compiler does not check.
	 */
	public String[] doAssignedCRQuery() throws CmsException,
			BlankPasswordException;

	public ArrayList doAssignedCRQuery(String[] fields) throws CmsException,
			BlankPasswordException;

	public String getChangeRequestURL(String changeRequestName)
			throws CmsException, BlankPasswordException;

	public List getAssociatedTasks(String crID) throws CmsException,
			BlankPasswordException;

	/**
	 * Custom queries return raw ArrayLists, so element casts are unchecked.
	 */
	public ArrayList doCustomTaskQuery(String queryString, String[] fields)
			throws CmsException, BlankPasswordException;

	public ArrayList doCustomCRQuery(String queryString, String[] fields)
			throws CmsException, BlankPasswordException;

	/**
	 * Same split as doAssignedCRQuery: a String array without fields, a raw ArrayList with them.
	 */
	public String[] doAssignedTaskQuery() throws CmsException,
			BlankPasswordException;

	public ArrayList doAssignedTaskQuery(String[] fields) throws CmsException,
			BlankPasswordException;

	public ArrayList doDirCmd(String objectPath, String projectFPName, String[] resultAttrs)
			throws BlankPasswordException, CmsException;

	public void doReconfigure(String waPath, IProgressMonitor monitor)
			throws BlankPasswordException, CmsException;

	public void reconfigureProject(String projectFourPartName,
			IProgressMonitor monitor) throws BlankPasswordException,
			CmsException;

	public String unuseObjectFromFourPartName(String objectName)
			throws BlankPasswordException, CmsException;

	public void doUnuse(String unUsePath) throws BlankPasswordException,
			CmsException;

	public boolean associateTaskToObject(String selectedPath,
			String selectedTaskFQTNID) throws BlankPasswordException,
			CmsException;

	public void disAssociateTask(String pathWithVersion, String selectedTaskFQTNID)
			throws BlankPasswordException, CmsException;

	public List getSystemFileFilters() throws CmsException,
			BlankPasswordException;

	public String getVersionDelim() throws CmsException,
			BlankPasswordException;

	public String getSourcePath(String passedObjectName) throws CmsException,
			BlankPasswordException;

	public String[] getAttrValue(String name, String attributes)
			throws CmsException, BlankPasswordException;

	public String deleteObjectAttribute(String name, String baseline,
			boolean foldersFlag) throws CmsException, BlankPasswordException;

	/**
	 * Both the old and the new attribute value are passed, and setFolderAttr selects whether
	 * folder attributes are changed as well.
	 */
	public void modifyAttrValue(String fourPartName, String attrName,
			String oldAttrValue, String newAttrValue, boolean setFolderAttr)
			throws CmsException, BlankPasswordException;

	public String getCmVersion() throws CmsException, BlankPasswordException;

	public String getDefaultTask() throws CmsException, BlankPasswordException;

	/**
	 * Properties can be requested by four-part name, by work area path, or by a path relative to a
	 * given work area; all three return a String array for the requested property names.
	 */
	public String[] getObjectPropertiesFromFourPartName(String passedFourpart,
			String[] desiredProperties) throws CmsException,
			BlankPasswordException;

	public String[] getObjectPropertiesFromWaPath(String passedPath,
			String[] desiredProperties) throws CmsException,
			BlankPasswordException;

	public String[] getObjectPropertiesFromRelativePath(
			String relativePath, String wAPath, String[] desiredProperties)
			throws CmsException, BlankPasswordException;

	/**
	 * A second overload further down also takes an attribute value and attribute names and returns
	 * a raw ArrayList instead of an array.
	 */
	public String[] getPredecessors(String fourPartName)
			throws CmsException, BlankPasswordException;

	public String getRecommendedVersion(String fourPartName)
			throws CmsException, BlankPasswordException;

	public String[] getReleases() throws CmsException, BlankPasswordException;

	public String[] getSuccessors(String fourPartName) throws CmsException,
			BlankPasswordException;

	public String getUserName() throws CmsException, BlankPasswordException;

	public boolean isFileControlled(String objName) throws CmsException,
			BlankPasswordException;

	public void makeSuccessor(String name, String movePath)
			throws CmsException, BlankPasswordException;

	public void moveObject(String name, String movePath) throws CmsException, BlankPasswordException;

	public String[] projectQuery(String query, String fields)
			throws CmsException, BlankPasswordException;

	/**
	 * Saved and shared queries are fetched separately for tasks and change requests, each as a
	 * String-to-String map.
	 */
	public Map<String, String> getAllSavedTaskQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSavedCRQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSharedTaskQueries() throws CmsException,
			BlankPasswordException;

	public Map<String, String> getAllSharedCRQueries() throws CmsException,
			BlankPasswordException;

	public String getQueryStringForSavedOrSharedQuery(String queryname)
			throws CmsException, BlankPasswordException;
	
	public List getProjectsForBaseline(String project, ArrayList projFilters)
			throws CmsException, BlankPasswordException;

	public ArrayList baselineQuery(String projects, ArrayList attrs)
			throws CmsException, BlankPasswordException;

	public List getValidPurposes() throws CmsException, BlankPasswordException;

	public List getPurposesForReleaseForUser(String projRelease)
			throws CmsException, BlankPasswordException;

	public String[] getValidPrioritiesForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidSubsystemsForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidPlatformsForTasks() throws CmsException,
			BlankPasswordException;

	public String[] getValidResolversForTasks() throws CmsException,
			BlankPasswordException;

	public List getPurposesforRelease(String attrValue) throws CmsException,
			BlankPasswordException;

	public String checkinTask(String fourPartName, String taskName,
			String comment) throws CmsException, BlankPasswordException;

	public void setDefaultTask(String taskNumber) throws CmsException,
			BlankPasswordException;

	public void clearDefaultTask() throws CmsException,
			BlankPasswordException;

	public void setWaPath(String projectSpec, String wAPath)
			throws CmsException, BlankPasswordException;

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

	public String showWA(String path) throws CmsException, BlankPasswordException;

	public String[] showTaskRelatedObjects(String objectName, String objectID)
			throws CmsException, BlankPasswordException;

	public void syncWorkArea(String relativeFilePath) throws CmsException,
			BlankPasswordException;

	/**
	 * This overload adds a list of version object names to the relative path taken by the
	 * single-argument form.
	 */
	public void syncWorkArea(String relativeFilePath, List<String> versionObjectNames) throws CmsException, BlankPasswordException;

	public void reconcileUWA(String workarea, boolean recurseUWA, boolean preview,
			IProgressMonitor monitor) throws CmsException,
			BlankPasswordException;

	public void reconcileUDB(String projectFourPartName, ArrayList projectNames,
			boolean recurseUWA, boolean preview, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public void sync(String fourPartName, IProgressMonitor monitor)
			throws CmsException, BlankPasswordException;

	public String getWAPathFromFourPartName(String fourPartName)
			throws CmsException, BlankPasswordException;

	/**
	 * Unlike undoCheckout, this variant returns a String.
	 */
	public String undoCheckoutFromFourPartName(String wsPath)
			throws CmsException, BlankPasswordException;

	public void undoCheckout(String wsPath) throws CmsException,
			BlankPasswordException;

	public boolean hasPredecessor(String fourPartName) throws CmsException,
			BlankPasswordException;

	public String useRecommended(String fourPartName) throws CmsException,
			BlankPasswordException;

	public void useVersion(String fourPartName, String attrValue)
			throws CmsException, BlankPasswordException;

	public boolean modifyProjectPurpose(String fourPartName, String purpose,
			boolean setFolderAttr) throws CmsException,
			BlankPasswordException;

	public String getDcmDelimiter() throws CmsException,
			BlankPasswordException;
	
	/**
	 * The command goes in as a single string and its output comes back as a single string.
	 */
	public String runCommand(String command) throws CmsException, BlankPasswordException;
	
	public String getDBID() throws CmsException, BlankPasswordException;

	public void showProjectConflicts(String fourPartName, String dBString)
			throws CmsException, BlankPasswordException;

	public ArrayList getPredecessors(String fourPartName, String attrValue, String[] attr)
			throws CmsException, BlankPasswordException;

	public ArrayList getHistoryInfo(String fourPartName, String dBString,
			IResource wsFile) throws CmsException, BlankPasswordException;

	public String[] objectQueryFormatted(String query, String fields)
			throws CmsException, BlankPasswordException;

	public boolean isSupportForChangeRequestsPresent() throws CmsException, BlankPasswordException;

	/**
	 * Only CmsException is declared here, so callers need not catch BlankPasswordException for
	 * this call.
	 */
	public List<List<String>> getTaskRelatedCRs(String taskNumber, List<String> fields) throws CmsException;

	public void showCreateTaskQueryDialog() throws CmsException, BlankPasswordException;

	public void attachFileToTask(String taskNumber, String attachmentName, File attachmentFile, Map<String, String> attributes) throws CmsException, BlankPasswordException;

	/**
	 * Name-based attachment operations declare NoSuchAttachmentException; attaching a new file and
	 * listing all attachments do not.
	 */
	public File getAttachmentFromTask(String taskNumber, String attachmentName)
			throws CmsException, BlankPasswordException, NoSuchAttachmentException;

	public SynergyAttachment[] getAllAttachmentsFromTask(String taskNumber) throws CmsException, BlankPasswordException;

	public void updateTaskAttachment(String taskNumber, String oldAttachmentName,  String attachmentName, File attachmentFile) throws CmsException, BlankPasswordException, NoSuchAttachmentException;

	public String getAssignedToMeQueryString() throws CmsException, BlankPasswordException;
}
