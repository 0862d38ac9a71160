package com.torlavex.synergy.integration.core.cmsessions;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObject;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectFactory;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectImpl72;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectNoSession;
import com.torlavex.synergy.integration.connection.common.ConnectionUtils;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.util.Comparison;
import com.torlavex.synergy.integration.util.Environment;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSHistoryResource;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;
import com.torlavex.synergy.integration.util.common.SynergyTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A facade that routes each call to the CCMDCObject for the named connection. The object is
 * created on first use, cached by connection ID, and reused by later calls with any name that
 * resolves to the same ID. Work-area paths go through CMUtil.pathFix before reaching the session,
 * except in getObjectProperties(connectionName, waPath). Four-part names and project-relative
 * paths are passed unchanged.
 */
public class CMApi {
	/**
	 * Sentinel that getDefaultTask returns when no default task is set, and that setDefaultTask
	 * accepts to clear the default. The comparison is exact and case-sensitive.
	 */
	public static final String NO_DEFAULT_TASK = "NONE";

	/**
	 * The order of these entries is load-bearing for the three-argument getProjectMembers. "path"
	 * must stay first, and the output fields are assigned to CMSResource members by position:
	 * path, name, version, instance, status, type, owner, task, release, projectPurpose,
	 * dateCreated, dateModified. With this list, "subsystem" therefore fills instance and "cvtype"
	 * fills type. Inserting or moving an entry shifts every later field. getObjectProperties also
	 * uses this list, but looks values up by name, so order does not matter there.
	 */
	private static final String[] OBJECT_PROPERTIES_ATTRIBUTES = new String[] {
			"path",    //$NON-NLS-1$
	        "name",    //$NON-NLS-1$
	        "version", //$NON-NLS-1$
	        "subsystem",    //$NON-NLS-1$	        
	        "status",       //$NON-NLS-1$
	        "cvtype",       //$NON-NLS-1$
	        "owner",        //$NON-NLS-1$
	        "task",         //$NON-NLS-1$
	        "release",      //$NON-NLS-1$
	        "purpose",      //$NON-NLS-1$
	        "create_time",  //$NON-NLS-1$
	        "modify_time" }; //$NON-NLS-1$
	
	/**
	 * Holds at most one session object per lowercased connection ID (see getConnectionID). Entries
	 * are added only by getDCObject and removed by stop, shutdown and stopAllOther72Sessions.
	 */
	private final Map<String, CCMDCObject> dcConnectionMap = new HashMap<String, CCMDCObject>();

	/**
	 * @param connectionName
	 * @param fixTaskID
	 * @param taskToBeFixedID
	 * @param taskInstance
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean assignTaskToFix(String connectionName, String fixTaskID,
			String taskToBeFixedID, String taskInstance) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.assignTaskToFix(connectionName, fixTaskID, taskToBeFixedID, taskInstance);
	}

	/**
	 * @param taskNum
	 * @param fourpartname
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean associateTaskToObject(String connectionName, String taskNum, String fourpartname) 
		throws CmsException, BlankPasswordException {
		// Both checks run before any connection lookup, so invalid input never creates or resets a
		// session.
		if (taskNum == null || taskNum.isEmpty()) {
			throw new CmsException("Cannot perform the operation, invalid task number.");
		}

		if (fourpartname == null || fourpartname.isEmpty()) {
			throw new CmsException("Cannot perform the operation, invalid object specification.");
		}

		try {
			CCMDCObject dc = getDCObject(connectionName);
			String dcmdelim = getDCMDelim(connectionName);
			// Strips a database prefix from the task number when the DCM delimiter appears after
			// position 0. With "#" as delimiter, "db1#42" becomes "42". Only one character after
			// the match is skipped, so a multi-character delimiter would leave part of itself in
			// front of the number. An empty delimiter matches at index 0 and therefore strips
			// nothing.
			int ind = taskNum.indexOf(dcmdelim);
			if (ind > 0) {
				taskNum = taskNum.substring(ind + 1);
			}

			return dc.associateTaskToObject(taskNum, fourpartname);
		} catch (CmsException e) {throw e;
		} catch (BlankPasswordException e) {throw e;
		} 
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @param attachmentName
	 * @param attachment
	 * @param attrsMap
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void attachFileToTask(String connectionName, String taskNumber, String attachmentName, 
			File attachment, Map<String, String> attrsMap) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.attachFileToTask(taskNumber, attachmentName, attachment, attrsMap);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attrList
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<Map<String, String>> baselineQuery(String connectionName, String queryString, 
			Collection<String> attrList) throws CmsException, BlankPasswordException {
		// Only null is rejected; an empty query string or attribute list is passed to the session.
		if (queryString == null || attrList == null) {
			throw new CmsException("Cannot query baselines. Query string is null or attributes are null.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.baselineQuery(queryString, attrList);
	}

	/**
	 * @param connectionName
	 * @param earlierBaselineName
	 * @param laterBaselineName
	 * @param attributeNames
	 * @return
	 * @throws CmsException 
	 */
	public Comparison<Map<String, String>> baselineCompareTasks(String connectionName, 
			String earlierBaselineName, String laterBaselineName, Collection<String> attributeNames) 
		throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.baselineCompareTasks(earlierBaselineName, laterBaselineName, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @param comments
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String checkin(String connectionName, String waPath, String comments) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// The work-area path is normalised with pathFix before the check-in; the session's output
		// is returned unchanged.
		String output = dc.checkinObject(CMUtil.pathFix(waPath), comments);
		return output;
	}

	/** 
	 * @param connectionName
	 * @param objectNames
	 * @param comments
	 * @throws CmsException
	 */
	public void checkin(String connectionName, Collection<String> objectNames, String comments) 
		throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.checkinObjects(objectNames, comments);
	}

	/**
	 * @param taskNum
	 * @param comments
	 * @param actualEffort
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void checkinTask(String connectionName, String taskNum, String comments, String actualEffort) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.checkinTask(taskNum, actualEffort, comments);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @param comments
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public CMSResource checkout(String connectionName, String waPath, String comments) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		CMSResource output = dc.checkoutObject(CMUtil.pathFix(waPath), comments);
		return output;
	}

	/**
	 * @param connectionName
	 * @param projectName
	 * @param relativePath
	 * @param comments
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Map<String, String> checkout(String connectionName, String projectName, String relativePath, 
			String comments, Collection<String> attributeNames) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.checkoutObject(projectName, relativePath, comments, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param projFourPartName
	 * @param purpose
	 * @param release
	 * @param comment
	 * @param newVersion
	 * @param coSubprojects
	 * @param newWorkArea
	 * @param monitor
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public CMSResource checkoutProject(String connectionName, String projFourPartName, String purpose, 
			String release, String comment, String newVersion, boolean coSubprojects, String newWorkArea, 
			IProgressMonitor monitor) throws CmsException, BlankPasswordException {
		// A null project is rejected. A null comment is replaced with a fixed text. purpose,
		// release, newVersion and newWorkArea are passed through even when null.
		if (projFourPartName == null) {
			throw new CmsException("Cannot check out project. Input project specification is null.");
		}

		if (comment == null) {
			comment = "Checked Out From Eclipse.";
		}

		CCMDCObject dc = getDCObject(connectionName);
		CMSResource newproject = dc.checkoutProject(connectionName, projFourPartName, purpose, 
				release, comment, newVersion, coSubprojects, newWorkArea, monitor);
		return newproject;
	}

	/**
	 * @param connectionName
	 * @param fpName1
	 * @param fpName2
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void compareDirectories(String connectionName, String fpName1, String fpName2) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.compareDirectories(fpName1, fpName2);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void comparePredecessor(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.compareWithPred(CMUtil.pathFix(waPath));
	}

	/**
	 * @param connectionName
	 * @param projectGroupingName
	 * @param taskIds
	 * @throws CmsException
	 */
	public void addTasksToProjectGrouping(String connectionName, String projectGroupingName, 
			Collection<String> taskIds) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.addTasksToProjectGrouping(projectGroupingName, taskIds);
	}

	/**
	 * @param connectionName
	 * @param projectGroupingName
	 * @return
	 * @throws CmsException
	 */
	public Collection<String> getAllTasksFromProjectGrouping(String connectionName, String projectGroupingName) 
		throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAllTasksFromProjectGrouping(projectGroupingName);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @param type
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void create(String connectionName, String waPath, String type) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.createObject(CMUtil.pathFix(waPath), type);
	}

	/**
	 * @param connectionName
	 * @param projectName
	 * @param relativePath
	 * @param type
	 * @throws CmsException
	 */
	public void create(String connectionName, String projectName, String relativePath, String type) 
		throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.createObject(projectName, relativePath, type);
	}

	/**
	 * @param connectionName
	 * @param projectName
	 * @param delimiter
	 * @param projectVersion
	 * @param release
	 * @param purpose
	 * @param platform
	 * @param descriptionfile
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String createProject(String connectionName, String projectName, String delimiter, 
			String projectVersion, String release, String purpose, String platform, String descriptionfile) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// The description file is read and then deleted before the project is created, so the file
		// is consumed even when creation fails.
		String comments = CMUtil.readFile(descriptionfile);
		CMUtil.deleteFile(descriptionfile);
		String output = dc.createProject(projectName, projectVersion, purpose, release, platform, comments);
		return output;
	}

    /** Create the specified Synergy project with the given attributes
     * @param connectionName
     * @param projectName (project name)
     * @param projectVersion (project version)
     * @param purpose
     * @param release
     * @param description
     * @param attributeNames
     * @return attribute values for the Synergy project that was created
     * @throws CmsException if project could not be created
     */
    public Map<String, String> createProject(String connectionName, String projectName,
            String projectVersion, String release, String purpose,
            String platform, String description, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        Map<String, String> output = dc.createProject(projectName, projectVersion,
                purpose, release, platform, description, attributeNames);
        return output;
    }

	/** 
	 * @param connectionName
	 * @param purposeName
	 * @param memberStatus
	 * @param status
	 * @throws CmsException
	 */
	public void createPurpose(String connectionName, String purposeName, String memberStatus, 
			String status) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.createPurpose(purposeName, memberStatus, status);
	}

	/**
	 * @param connectionName
	 * @param name
	 * @param description
	 * @param purposeName
	 * @throws CmsException
	 */
	public void createProcessRule(String connectionName, String name, String description, 
			String purposeName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.createProcessRule(name, description, purposeName);
	}

	/**
	 * @param connectionName
	 * @param description
	 * @param taskQuery
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Map<String, String> createFolder(String connectionName, String description, 
			String taskQuery, Collection<String> attributeNames) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.createFolder(description, taskQuery, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param synopsis
	 * @param resolver
	 * @param release
	 * @param priority
	 * @param subsystem
	 * @param platform
	 * @param estimatedeffort
	 * @param estimateddate
	 * @param taskDescription
	 * @param crList
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String createTask(String connectionName, String synopsis, String resolver, String release, 
			String priority, String subsystem, String platform, String estimatedeffort, 
			String estimateddate, String taskDescription, Collection<String> crList) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		String taskNumber = dc.createTask(synopsis, resolver, release, priority, 
				subsystem, platform, estimatedeffort, estimateddate, taskDescription, crList);
		// The number returned by the session may carry suffixes after a colon; only the text
		// before the first ":" is returned. For example, "42:x" becomes "42", and a value without
		// a colon is returned whole.
		int ind = taskNumber.indexOf(":");
		if (ind >= 0) {
			taskNumber = taskNumber.substring(0, ind);
		}

		return taskNumber;
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void createWA(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.createWA(fourPartName);
	}

	/**
	 * @param connectionName
	 * @param baselineName
	 * @param description
	 * @param versionTemplate
	 * @param projectNames
	 * @param attributeNames
	 * @return
	 * @throws CmsException 
	 */
    public Map<String, String> createBaseline(String connectionName,
            String baselineName, String description, String versionTemplate,
            Collection<String> projectNames, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.createBaseline(baselineName, description, versionTemplate,
            projectNames, attributeNames);
    }

	/**
	 * @param connectionName
	 * @param objectName
	 * @throws CmsException
	 */
	public void deleteObject(String connectionName, String objectName) 
		throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.deleteObject(objectName);
	}

	/**
	 * @param connectionName
	 * @param attrName
	 * @param objFourPartName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String deleteObjectAttribute(String connectionName, String attrName, String objFourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		String out = dc.deleteObjectAttribute(attrName, objFourPartName, false);
		return out;
	}

	/**
	 * @param connectionName
	 * @param attrName
	 * @param prjFourPartName
	 * @param subproject
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void deleteProjectAttribute(String connectionName, String attrName, String prjFourPartName, boolean subproject) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.deleteObjectAttribute(attrName, prjFourPartName, subproject);
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void deleteTask(String connectionName, String taskNumber) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		String dcmdelim = getDCMDelim(connectionName);
		// Unlike the other task-number callers, this one skips an empty delimiter explicitly and
		// also strips when the delimiter is at position 0, so "#42" becomes "42" here.
		if (!dcmdelim.isEmpty()) {
			int ind = taskNumber.indexOf(dcmdelim);
			if (ind >= 0) {
				taskNumber = taskNumber.substring(ind + 1);
			}
		}

		dc.deleteTask(taskNumber);

	}

	/**
	 * @param connectionName
	 * @param taskNum
	 * @param fourpartname
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void disAssociateTask(String connectionName, String taskNum, String fourpartname) 
		throws CmsException, BlankPasswordException {
		// Same validation as associateTaskToObject: both checks run before any session is looked
		// up.
		if (taskNum == null || taskNum.isEmpty()) {
			throw new CmsException("Cannot perform the operation, invalid task number.");
		}

		if (fourpartname == null || fourpartname.isEmpty()) {
			throw new CmsException("Cannot perform the operation, invalid object specification.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		String dcmdelim = getDCMDelim(connectionName);
		int ind = taskNum.indexOf(dcmdelim);
		if (ind > 0) {
			taskNum = taskNum.substring(ind + 1);
		}

		dc.disassociateTask(taskNum, fourpartname);
	}

	/**
	 * @param waPath
	 * @param connectionName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void expandKeywords(String waPath, String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.expandKeywords(CMUtil.pathFix(waPath));
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean fileIsControlled(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.isFileControlled(CMUtil.pathFix(waPath));
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public SynergyAttachment[] getAllAttachmentsFromTask(String connectionName, String taskNumber) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAllAttachmentsFromTask(taskNumber);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Map<String, String> getAllSavedCRQueries(String connectionName) 
		throws CmsException, BlankPasswordException {
		try {
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getAllSavedCRQueries();
		} catch (CmsException e) {
			throw e;
		}

	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Map<String, String> getAllSavedTaskQueries(String connectionName) 
		throws CmsException, BlankPasswordException {
		try {
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getAllSavedTaskQueries();
		} catch (CmsException e) {
			throw e;
		}

	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Map<String, String> getAllSharedCRQueries(String connectionName) 
		throws CmsException, BlankPasswordException {
		Map<String, String> map = new HashMap<String, String>();
		String queryString = "";
		try {
			CCMDCObject dc = getDCObject(connectionName);
			queryString = dc.getAssignedToMeQueryString();
		} catch (CmsException e) {throw e;}

		// Shared CR queries consist of this single fixed entry. The display name is the key and
		// the query string is the session's assigned-to-me query.
		map.put("My Assigned Change Requests", queryString);
		return map;
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Map<String, String> getAllSharedTaskQueries(String connectionName) 
		throws CmsException, BlankPasswordException {
		try {
			CCMDCObject dc = getDCObject(connectionName);
			return dc.getAllSharedTaskQueries();
		} catch (CmsException e) {throw e;}
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getAssignedCRs(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedCRQuery();
	}

	/**
	 * @param connectionName
	 * @param attrsToGet
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<List<String>> getAssignedCRs(String connectionName, String[] attrsToGet) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedCRQuery(attrsToGet);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getAssignedTasks(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedTaskQuery();
	}

	/**
	 * @param connectionName
	 * @param attrsToGet
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<List<String>> getAssignedTasks(String connectionName, String[] attrsToGet) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doAssignedTaskQuery(attrsToGet);
	}

    /** Get tasks that are related to the change request with the given ID
     * @param connectionName
     * @param crID
     * @param attributeNames
     * @return a collection of maps in which the keys in the map are attribute
     *         names and the values are attribute values
     * @throws CmsException 
     * @throws BlankPasswordException 
     */
	public Collection<Map<String, String>> getAssociatedTasks(String connectionName, String crID, 
	        Collection<String> attributeNames) throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getAssociatedTasks(crID, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @param attachmentName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @throws NoSuchAttachmentException
	 */
	public File getAttachmentFromTask(String connectionName, String taskNumber, String attachmentName) 
		throws CmsException, BlankPasswordException, NoSuchAttachmentException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAttachmentFromTask(taskNumber, attachmentName);
	}

	/**
	 * @param connectionName
	 * @param objectName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getMediaType(String connectionName, String objectName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getMediaType(objectName);
	}

	/**
	 * @param connectionName
	 * @param attrName
	 * @param objFourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String[] getAttrValue(String connectionName, String attrName, String objFourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAttrValue(attrName, objFourPartName);
	}

	/**
	 * @param connectionName
	 * @param objectName
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Map<String, String> getAttributes(String connectionName, String objectName, 
			Collection<String> attributeNames) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAttributes(objectName, attributeNames);
	}

    /** Get the attributes for the starting baseline of the given project
     * @param connectionName
     * @param projectFourPartName
     * @param attributeNames
     * @return attribute values for the starting baseline of the given project
     * @throws CmsException 
     * @throws BlankPasswordException 
     */
    public Map<String, String> getBaselineProject(String connectionName,
            String projectFourPartName, Collection<String> attributeNames)
        throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getBaselineProject(projectFourPartName, attributeNames);
    }

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 */
	public String getCmRole(String connectionName) throws CmsException {
		// Always returns "developer". The connection name is not used, no session is created, and
		// the method never throws.
		return "developer";
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getCmUserName(String connectionName) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getUserName();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getCmVersion(String connectionName) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getCmVersion();
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attrsToGet
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<List<String>> getCustomCRs(String connectionName, String queryString, 
			List<String> attrsToGet) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doCustomCRQuery(queryString, attrsToGet);
	}

	/**
	 * @param connectionName
	 * @param attrsToGet
	 * @param queryString
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public Collection<List<String>> getCustomTasks(String connectionName, String[] attrsToGet, String queryString) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.doCustomTaskQuery(queryString, attrsToGet);
	}

	/**
	 * @param connectionName
	 * @param attrsToGet
	 * @param queryString
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<Map<String, String>> getTaskQuery(String connectionName, Collection<String> attrsToGet, 
			String queryString) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.taskQuery(queryString, attrsToGet);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getDBID(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getDBID();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getDCMDelim(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getDcmDelimiter();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getDefaultTask(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		String str = dc.getDefaultTask();
		// Recognises the server's no-default-task message by substring. Any other output,
		// including an actual task, is returned unchanged.
		if (str.indexOf("The default task is not set") >= 0) {
			str = NO_DEFAULT_TASK;
		}

		return str;
	}

    public SynergyTask getDefaultTaskWithAttrs(String connectionName) 
    	throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        SynergyTask task = dc.getDefaultTaskWithAttrs();
        return task;
    }

	/**
	 * @param connectionName
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Map<String, String> getDefaultTask(String connectionName, Collection<String> attributeNames) 
		throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		// null means no default task is set, and it is returned as is. Otherwise the raw task is
		// converted to its attribute map.
		Object currentTask = dc.rawGetDefaultTask(attributeNames);
		if (currentTask == null) {
			return null;
		}

		return dc.rawGetAttributeMap(currentTask);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getDelimiter(String connectionName) 
		throws CmsException, BlankPasswordException {
		// The registry is keyed by uppercased connection name. A missing registry or an
		// unregistered name returns "" without contacting the server. A non-empty cached ccmDelim
		// is returned directly. Otherwise the delimiter is fetched once and stored on the
		// registered connection, so later calls skip the server.
		String key = connectionName.toUpperCase();
		Map<String, CMSRegisteredConnectionNew> map = CorePlugin.getDefault().getConnectionMap();
		if (map == null)
			return "";

		CMSRegisteredConnectionNew con = map.get(key);
		if (con == null)
			return "";

		if (!con.ccmDelim.isEmpty())
			return con.ccmDelim;

		CCMDCObject dc = getDCObject(connectionName);
		String delim = dc.getVersionDelim();
		con.ccmDelim = delim;
		return delim;
	}

	/**
	 * @param connectionName
	 * @param objectPath
	 * @param projectFPName
	 * @param resultAttrs
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public Collection<List<String>> getDirInfo(String connectionName, String objectPath, 
			String projectFPName, String[] resultAttrs) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		Collection<List<String>> retval = dc.doDirCmd(objectPath, projectFPName, resultAttrs);
		// A null listing means the referenced object version could not be identified. It is turned
		// into an exception, so callers never get null from this method.
		if (retval == null) {
			throw new CmsException("Referenced object version could not be identified");
		}
		return retval;
	}

    public Collection<Map<String, String>> getDirInfo(String connectionName, String dirPath, 
    		String projectFPName, Collection<String> attributeNames) 
    	throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        Collection<Map<String, String>> retval = dc.getDirectoryMembers(dirPath, projectFPName, attributeNames);
        // Same null-to-exception conversion as the deprecated overload.
        if (retval == null) {
            throw new CmsException("Referenced object version could not be identified");
        }
        return retval;
    }

	/**
	 * @param connectionName
	 * @param directoryName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<String> getDirectoryEntries(String connectionName, String directoryName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getDirectoryEntries(directoryName);
	}

    public String getErrorId(String connectionName, CmsException exception) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getErrorId(exception);
    }

	/**
	 * @param connectionName
	 * @param fixTaskID
	 * @param taskInstance
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getFixedTask(String connectionName, String fixTaskID, String taskInstance) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getFixedTask(connectionName, fixTaskID, taskInstance);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getFourPartNameFromWaPath(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		waPath = CMUtil.pathFix(waPath);
		// The four-part name is built as name, version delimiter, version, then cvtype and
		// subsystem joined with ":". With "-" as delimiter, the attributes "main.c", "2", "csrc",
		// "proj" give "main.c-2:csrc:proj". A missing attribute appears as the text "null".
		Collection<String> attributeNames = Arrays.asList(new String[] {
				"name", "version", "cvtype", "subsystem" });
		Map<String, String> attributeMap = dc.getObjectPropertiesFromWaPath(waPath, attributeNames);
		String fourPartName = attributeMap.get("name") + this.getDelimiter(connectionName) 
			+ attributeMap.get("version") + ":" + attributeMap.get("cvtype") + ":" 
			+ attributeMap.get("subsystem");
		return fourPartName;
	}

    /** Get the controlled object in the project with the given four part name that
     * is located at the given path, which may be relative to the project in which
     * the object resides or an absolute Synergy relative path
     * 
     * @param connectionName
     * @param projectFourPartName
     * @param relativePath
     * @param attributeNames
     * @return
     * @throws CmsException 
     */
    public Map<String, String> getControlledObjectFromRelativePath(
            String connectionName, String projectFourPartName,
            String relativePath, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getControlledObjectFromPath(projectFourPartName, relativePath, attributeNames);
    }

	/**
	 * @param connectionName
	 * @param file
	 * @param _res
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public List<CMSHistoryResource> getHistoryInfo(String connectionName, String file, IResource _res) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		List<CMSHistoryResource> list = dc.getHistoryInfo(connectionName, CMUtil.pathFix(file), _res);
		return list;
	}

    public String getObjectNameForTask(String connectionName, String taskId) 
		throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getObjectNameForTask(taskId);
    }

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public CMSResource getObjectProperties(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// Attributes are fetched by name from OBJECT_PROPERTIES_ATTRIBUTES and wrapped with the
		// connection name into a CMSResource. The path is passed without pathFix.
		Map<String, String> result = dc.getObjectPropertiesFromWaPath(waPath, 
	            Arrays.asList(OBJECT_PROPERTIES_ATTRIBUTES));
		CMSResource cmsresource = new CMSResource(connectionName, result);
		return cmsresource;
	}
	
	/**
	 * @param connectionName
	 * @param path
	 * @param pfname
	 * @param attrNames
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getObjectProperties (String connectionName, String path, String pfname, 
			String[] attrNames) throws CmsException, BlankPasswordException {
        // attrNames must be non-null; an empty array is passed through.
        if (attrNames == null) {
			throw new CmsException("Cannot perform the operation, attributes to be retrieved are not supplied.");
		}

		path = CMUtil.pathFix(path);

		try {
			CCMDCObject dc = getDCObject(connectionName);
			String[] str = null;
			// A path with "@" after its first character is treated as "relative@project" and
			// resolved with pfname. Any other path is looked up as a work-area path. pathFix is
			// applied first in both cases.
			if (path.indexOf("@") > 0) {
				str = dc.getObjectPropertiesFromRelativePath(path, pfname, attrNames);				
			} else {
				str = dc.getObjectPropertiesFromWaPath(path, attrNames);			
			}

			return str;
		} catch (CmsException e) {throw e;
		} catch (BlankPasswordException e) {throw e;}
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @param attrNames
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String[] getObjectPropertiesFromFourPartName(String connectionName, String fourPartName, 
			String[] attrNames) throws CmsException, BlankPasswordException {
		if (attrNames == null) {
			throw new CmsException("Cannot perform the operation, attributes to be retrieved are not supplied.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getObjectPropertiesFromFourPartName(fourPartName, attrNames);
	}

    /** Get attributes for the controlled object with the given four part name
     * @param connectionName
     * @param fourPartName
     * @param attrNames
     * @return attribute values for the controlled object with the given four part name
     * @throws CmsException 
     * @throws BlankPasswordException 
     */
    public Map<String, String> getObjectPropertiesFromFourPartName(
            String connectionName, String fourPartName, Collection<String> attrNames)
        throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getObjectPropertiesFromFourPartName(fourPartName, attrNames);
    }

	/**
     * 
     * @param connectionName
     * @param path
     * @param projectfourPartName
     * @param attrNames
     * @return
     * @throws CmsException
     * @throws BlankPasswordException
     */
	public String[] getObjectPropertiesFromRelativePath(String connectionName, String path, 
			String projectfourPartName, String[] attrNames) throws CmsException, BlankPasswordException {
		if (attrNames == null) {
			throw new CmsException("Cannot perform the operation, attributes to be retrieved are not supplied.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getObjectPropertiesFromRelativePath(path, projectfourPartName, attrNames);
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getObjectWaPath(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getWAPathFromFourPartName(fourPartName);
	}

    /** Get the path to the workarea associated with the controlled object
     * 
     * @param connectionName
     * @param fourPartName
     * @param projectFourPartName
     * @return
     * @throws CmsException 
     * @throws BlankPasswordException 
     */
    public String getObjectWaPath(String connectionName, String fourPartName,
    		String projectFourPartName) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getWAPathFromFourPartName(fourPartName, projectFourPartName);
    }

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getParallelOnCheckOut(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		String output = dc.getparallelOnCheckOut(waPath);
		return output;
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getPredecessors(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getPredecessors(waPath);
	}

    public Collection<Map<String, String>> getPredecessors(String connectionName,
            String objectName, Collection<String> attributeNames)
        throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getPredecessors(objectName, attributeNames);
    }

	/**
	 * @param connectionName
	 * @param fourpartname
	 * @param attrList
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public Collection<List<String>> getPredecessors(String connectionName, String fourpartname, 
			String[] attrList) throws CmsException, BlankPasswordException {
		try {
			CCMDCObject dc = getDCObject(connectionName);
			Collection<List<String>> list = dc.getPredecessors(connectionName,
					fourpartname, attrList);
			return list;
		} catch (CmsException e) {throw e;}
	}

	/**
	 * @param connectionName
	 * @param projFourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public List<CMSResource> getProjectHierarchy(String connectionName, String projFourPartName) 
		throws CmsException, BlankPasswordException {
		// The four-part name is embedded between single quotes, and "none" is passed as the second
		// argument of hierarchy_project_members.
		String lcommand = " hierarchy_project_members('" + projFourPartName + "', none) ";
		List<CMSResource> projectList = new ArrayList<CMSResource>();
		// The eleven attributes are separated by "$$$$" and each record ends with "@@@@". Both
		// markers are used by the parse below, so values must not contain them.
		String[] results = projectQuery(connectionName, lcommand, "%name$$$$%version$$$$%status$$$$%instance$$$$" +
				"%type$$$$%owner$$$$%create_time$$$$%modify_time$$$$%task$$$$%release$$$$%purpose@@@@");
		// A null query result yields an empty list; this method never returns null.
		if (results == null) return projectList;

		CMSResource cmsresource;
		int ind = -1;
		// Each line is cut at its "@@@@" record marker and trimmed. Fields are then peeled off in
		// the order they appear in the format string, each one ended by "$$$$". Every line is
		// expected to carry the "@@@@" marker that the format requests.
		for (String result:results) {
			ind = result.indexOf("@@@@");
			result = result.substring(0, ind);
			result = result.trim();
			cmsresource = new CMSResource ();
			cmsresource.connectionName = connectionName;
			ind = result.indexOf("$$$$");
			// A field is stored only when a non-empty value comes before the next "$$$$". If a
			// value is empty (a marker at position 0), result is not advanced, so every following
			// indexOf also returns 0 and this field and all later ones stay unset.
			if (ind > 0) {cmsresource.name = result.substring(0, ind); result = result.substring(ind + 4);}            
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.version = result.substring(0, ind); result = result.substring(ind + 4);}            
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.status = result.substring(0, ind); result = result.substring(ind + 4);}
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.instance = result.substring(0, ind); result = result.substring(ind + 4);}
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.type = result.substring(0, ind); result = result.substring(ind + 4);}
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.owner = result.substring(0, ind); result = result.substring(ind + 4);} 
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.dateCreated = result.substring(0, ind); result = result.substring(ind + 4);} 
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.dateModified = result.substring(0, ind); result = result.substring(ind + 4);}
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.task = result.substring(0, ind); result = result.substring(ind + 4);}
			ind = result.indexOf("$$$$");
			if (ind > 0) {cmsresource.release = result.substring(0, ind); result = result.substring(ind + 4);}
			ind = result.indexOf("$$$$");
			// purpose is the last field and is followed by the record marker, not by "$$$$". After
			// the cut at "@@@@" no "$$$$" is left, so the whole remainder is the purpose.
			if (ind < 0 && !result.isEmpty()) {cmsresource.projectPurpose = result;}

			projectList.add(cmsresource);
		}                        
		return projectList;
	}

	/**
	 * @param connectionName
	 * @param projFourPartName
	 * @param format
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getProjectHierarchy(String connectionName, String projFourPartName, 
			String format) throws CmsException, BlankPasswordException {
		String lcommand = " hierarchy_project_members('" + projFourPartName + "', none) ";
		String[] results = null;

		try {
			// Both failure types are traced, logged at level 30 with the same text, and rethrown
			// unchanged.
			results = projectQuery(connectionName, lcommand, format);
			return results;
		} catch (CmsException e) {                        
			ConnectionPlugin.traceMessage("Error during project query", this.getClass().getName());
			ConnectionPlugin.logMessage("Unable to retrieving sub projects. " + e.toString(), 
					this.getClass().getName(), Message.ERROR);
			throw e;
		} catch (BlankPasswordException e) {
			ConnectionPlugin.traceMessage("Error during project query", this.getClass().getName());
			ConnectionPlugin.logMessage("Unable to retrieving sub projects. " + e.toString(), 
					this.getClass().getName(), Message.ERROR);
			throw e;
		}
	}

	/**
	 * @param connectionName
	 * @param objectRelativePath
	 * @param projectFPName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Map <String, List<CMSResource>> getProjectMembers(String connectionName, String objectRelativePath, 
			String projectFPName) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		String format = "";
		int len = OBJECT_PROPERTIES_ATTRIBUTES.length;
		// The guards check the constant array, so they only fail if OBJECT_PROPERTIES_ATTRIBUTES
		// is edited and "path" stops being first.
		if (len <= 0) {throw new CmsException("No attributes passed");}

		String firstattr = OBJECT_PROPERTIES_ATTRIBUTES[0];
		if (firstattr.compareTo("path") != 0) {
			ConnectionPlugin.logMessage("Incomplete attributes passed to " + 
					"getmembers() function. 'path' is is not first attribute.", 
					this.getClass().getName(), Message.WARNING);
			throw new CmsException("Incomplete attributes passed to " + 
					"getmembers() function. 'path' is is not first attribute.");
		}

		format = "";
		// The format joins the attributes with "@@@@" and wraps each record in "*****" and
		// "$$$$$". For example, the first two attributes give "*****%path@@@@%name...$$$$$". The
		// parse below splits records on exactly these markers.
		for (String arg:OBJECT_PROPERTIES_ATTRIBUTES) {
			if (format.length() > 0)
				format += "@@@@%"+ arg;
			else
				format += "%"+ arg;
		}

		format = "*****" + format + "$$$$$";
		// Both values are placed inside the double-quoted "relative@project" argument. A quote or
		// line break in either would end that argument or the command, so such values are rejected
		// before the command is built.
		checkQuotedArgument(objectRelativePath);
		checkQuotedArgument(projectFPName);
		// The command lists the directory recursively, "-R", in the named project, with one
		// formatted record per member. An empty path is sent as-is, producing "@project".
		String command = "ccm ls -R \"" + objectRelativePath + "@" + projectFPName + "\"  -f " + format;
		String result = "";

		try {result = dc.runCommand(command);
		} catch (CmsException e) {throw e;}
		// Empty output returns null rather than an empty map, so callers must handle null.
		if (result.length() <=0)
			return null;
		Map <String, List<CMSResource>> map = new TreeMap<String, List<CMSResource>>();
		while (!result.isEmpty()) {
			// Each pass consumes one "*****"...”$$$$$" record. Text before the start marker is
			// skipped. Once either marker is missing, result is cleared so the loop ends and any
			// partial tail is discarded. Both markers are five characters long, hence the +5
			// offsets.
			int start = result.indexOf("*****");
			int end = result.indexOf("$$$$$");
			if (start < 0 || end < 0) {
				result = "";
				continue;
			}

			// get the string for next resource
			String elementstr = result.substring(start + 5, end);
			result = result.substring(end + 5);
			CMSResource cmsresource = new CMSResource ();
			int ind = -1;
			// Fields are taken positionally, as in getProjectHierarchy. An empty value stops
			// advancement, so that field and all later "@@@@"-ended fields stay unset.
			// dateModified still receives the trimmed remainder.
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.path = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.name = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.version = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.instance = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.status = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.type = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.owner = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);} 
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.task = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.release = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.projectPurpose = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			ind = elementstr.indexOf("@@@@");
			if (ind > 0) {cmsresource.dateCreated = elementstr.substring(0, ind); elementstr = elementstr.substring(ind + 4);}
			elementstr = elementstr.trim();
			// The last attribute has no trailing "@@@@", so whatever is left after the eleven
			// separators is the modify time. Only this value is trimmed.
			cmsresource.dateModified = elementstr;
			cmsresource.connectionName = connectionName;
                        // if corresponding path already in the map
                        // then add cmsresource to the list
                        // else create the list and add cmsresource to the list
                        String pathkey = cmsresource.path;
                    	// The map key is the parent directory of the member path: the text before
                    	// the last local file separator, uppercased. With "/" as separator,
                    	// "/wa/proj/src/a.c" gives "/WA/PROJ/SRC". Members of one directory are
                    	// grouped even if the case of the path differs. The TreeMap keeps the keys
                    	// sorted. The path must contain the separator, because lastIndexOf returns
                    	// -1 otherwise and substring(0, -1) throws.
                    	String filesep = System.getProperty("file.separator");                                                   
			ind = pathkey.lastIndexOf(filesep);
			pathkey = pathkey.substring(0, ind);
                        pathkey = pathkey.toUpperCase();
			List<CMSResource> lst= map.get(pathkey);
                        if (lst == null) 
				lst = new ArrayList<CMSResource>();
			
			lst.add(cmsresource);
			// Putting the list back is needed only when it was just created; for an existing key
			// it replaces the list with itself.
			map.put(pathkey, lst);
			result.trim();
		}

		return map;
	}

    public Collection<Map<String, String>> getAllProjectMembers(String connectionName,
            String projectName, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getAllProjectMembers(projectName, attributeNames);
    }

    /**
     * 
     * @param connectionName
     * @param directoryRelativePath
     * @param projectFPName
     * @param attributeNames
     * @return
     * @throws CmsException
     * @throws BlankPasswordException
     */
    public Map<String, Collection<Map<String, String>>> getAllProjectMembers(
            String connectionName, String directoryRelativePath,
            String projectFPName, Collection<String> attributeNames)
        throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        Map<String, Collection<Map<String, String>>> retval = dc
            .getAllProjectMembers(directoryRelativePath, projectFPName, attributeNames);
        // A null result from the session is reported as an unidentified object version, not
        // returned.
        if (retval == null) {
            throw new CmsException("Referenced object version could not be identified");
        }

        return retval;
    }
	
    /** Returns member attributes in a map of List of String arrays,
     * mapped by each directory relative to project root
     * @param connectionName
     * @param objectRelativePath relative path of project to GO
     * @param projectFPName
     * @param resultAttrs
     * @return
     * @throws CmsException
     * @throws BlankPasswordException
     */
    public Map<String, List<String[]>> getProjectMembers(String connectionName, 
    		String objectRelativePath, String projectFPName, String[] resultAttrs) 
    	throws CmsException, BlankPasswordException {
        CCMDCObject dc = getDCObject(connectionName);
        String format = "";
        // resultAttrs must be non-null and non-empty, and must start with "path", because the path
        // field is needed to build the map key.
        int len = resultAttrs.length;
        if (len <= 0) {
        	throw new CmsException("No attributes passed");
        }

        String firstattr = resultAttrs[0];
        if (0 != firstattr.compareTo("path")) {
            ConnectionPlugin.logMessage("Incomplete attributes passed to " + 
					"getmembers() function. 'path' is is not first attribute.", 
					this.getClass().getName(), Message.WARNING);
            throw new CmsException("Incomplete attributes passed to " + 
					"getmembers() function. 'path' is is not first attribute.");
        }

        format = "";
        for (String arg:resultAttrs) {
            if (format.length() > 0)
                format += "@@@@%" + arg;
            else
                format += "%" + arg;
        }

        format = "*****" + format + "$$$$$";
        checkQuotedArgument(objectRelativePath);
        checkQuotedArgument(projectFPName);
        String command = "ccm ls -R \"" + objectRelativePath + "@" + 
        	projectFPName + "\"  -f " + format;
        String result = "";

        try {
            result = dc.runCommand(command);
        } catch (CmsException e) {
            throw e;
        }

        // As in the other overload, empty output yields null, not an empty map.
        if (result.isEmpty())
            return null;

        Map <String, List<String[]>> map = new TreeMap<String, List<String[]>>();
        while (!result.isEmpty()) {
            // Same record framing as the three-argument overload. Start and end markers are
            // searched independently, and a missing marker ends the loop.
            int start = result.indexOf("*****");
            int end = result.indexOf("$$$$$");
            if (start < 0 || end < 0) {
                result = "";
                continue;
            }

            // get the string for next resource
            String elementstr = result.substring(start + 5, end);
            result = result.substring(end + 5);
            String[] arglist = new String[len];

            // Every record yields exactly len slots. When fewer separators remain than slots, each
            // remaining slot gets the same trimmed remainder, because elementstr is not shortened
            // once no "@@@@" is found. When there are more separators, text after the len-th field
            // is dropped. Only the slot that finds no separator is trimmed.
            for (int j = 0; j < len; j++) {
            	String temp = "";
            	start = elementstr.indexOf("@@@@");
				if (start < 0) {
					elementstr = elementstr.trim();
					arglist[j] = elementstr;
				} else {
					temp = elementstr.substring(0, start);
					elementstr = elementstr.substring(start + 4);
					arglist[j] = temp;
				}
            }

            // if corresponding path already in the map
            // then add arglist to the list
            // else create the list and add arglist to the list
            String pathkey = arglist[0];
        	// The key is derived as in the three-argument overload: the parent of arglist[0]
        	// (which is the "path" attribute checked above), uppercased. The path must contain the
        	// local file separator.
        	String filesep = System.getProperty("file.separator");                                                   
        	int ind = pathkey.lastIndexOf(filesep);            
            pathkey = pathkey.substring(0, ind);
            pathkey = pathkey.toUpperCase();
            List<String[]> lst= map.get(pathkey);
            if (lst == null) 
                lst = new ArrayList<String[]>();
        	
			lst.add(arglist);
		
			/** for debug */
			int cnd = 0;
			while (cnd < lst.size()) {
			    String[] strlist = lst.get(cnd);
			    for (String element:strlist)
				System.out.println(element);
			    cnd++;
			}			
			map.put(pathkey, lst);
			result.trim();
        }

        return map;
    }

    /** Returns all projects related to the given baseline.
     * 
     * @param connectionName
     * @param baselineName
     * @param attrList
     * @return
     * @throws CmsException
     * @throws BlankPasswordException
     */
    public Collection<Map<String, String>> getProjectsForBaseline(String connectionName,
    		String baselineName, Collection<String> attrList) 
    	throws CmsException, BlankPasswordException {
        // An empty baseline name is rejected as well as a null one; an empty attribute collection
        // is allowed.
        if (baselineName == null || baselineName.isEmpty() || attrList == null) {
            throw new CmsException(
            "Cannot query baseline projects. Baseline name is null or attribute names are null.");
        }

        CCMDCObject dc = getDCObject(connectionName);
        return dc.getProjectsForBaseline(baselineName, attrList);
    }

    /**
     * @param connectionName
     * @param projectName
     * @param attributeNames
     * @return
     * @throws CmsException 
     */
    public Map<String, String> getProjectGrouping(String connectionName, String projectName,
            Collection<String> attributeNames) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.getProjectGrouping(projectName, attributeNames);
    }

	/**
	 * @param connectionName
	 * @param projectName
	 * @return
	 * @throws CmsException
	 */
	public String getProjectPurpose(String connectionName, String projectName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getProjectPurpose(projectName);
	}

	/**
	 * @param connectionName
	 * @param release
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<String> getPurposesforRelease(String connectionName, String release) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getPurposesforRelease(release);
	}

	/**
	 * @param connectionName
	 * @param release
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<String> getPurposesforReleaseForUser(String connectionName, String release) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getPurposesForReleaseForUser(release);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 */
	public Collection<String> getAllPurposes(String connectionName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getAllPurposes();
	}

	/**
	 * @param connectionName
	 * @param queryName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getQueryStringForSavedQuery(String connectionName, String queryName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getQueryStringForSavedOrSharedQuery(queryName);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getRecommendedVersion(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getRecommendedVersion(waPath);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getReleases(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getReleases();
	}

	/**
	 * @param connectionName
	 * @param projectFourPartName
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Map<String, String> getRootDirectory(String connectionName, String projectFourPartName, 
			Collection<String> attributeNames) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getRootDirectory(projectFourPartName, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getSourceFile(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSourcePath(fourPartName);
	}

	/**
	 * @param connectionName
	 * @param projectFourPartName
	 * @param recursiveSubprojects
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Collection<Map<String, String>> getSubprojects(String connectionName, String projectFourPartName, 
			boolean recursiveSubprojects, Collection<String> attributeNames) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSubprojects(projectFourPartName, recursiveSubprojects, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getSuccessors(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSuccessors(waPath);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<String> getSystemFileFilters(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSystemFileFilters();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getTaskPlatformList(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidPlatformsForTasks();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getTaskPriorityList(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidPrioritiesForTasks();
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @param attrList
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<List<String>> getTaskRelatedCRs(String connectionName, String taskNumber, 
			List<String> attrList) throws CmsException, BlankPasswordException {
		String dcmdelim = getDCMDelim(
				connectionName);
		// Same prefix stripping as associateTaskToObject: only a match after position 0, one
		// delimiter character skipped.
		int ind = taskNumber.indexOf(dcmdelim);
		if (ind > 0) {
			taskNumber = taskNumber.substring(ind + 1);
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.getTaskRelatedCRs(taskNumber, attrList);
	}

	/**
	 * @param connectionName
	 * @param taskNum
	 * @param format
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String[] getTaskRelatedObjectInfo(String connectionName, String taskNum, String format) 
		throws CmsException, BlankPasswordException {
		// Only a null format is rejected; an empty format is passed on.
		if (format == null)
			throw new CmsException("Cannot perform the operation. Null format string.");

		CCMDCObject dc = getDCObject(connectionName);
		return dc.showTaskRelatedObjects(taskNum, format);
	}

	/**
	 * @param connectionName
	 * @param taskNum
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<Map<String, String>> getObjectsAssociatedWithTask(String connectionName, 
			String taskNum, Collection<String> attributeNames) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getObjectsAssociatedWithTask(taskNum, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param tasknumber
	 * @param taskInstance
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getTaskResolver(String connectionName, String tasknumber, String taskInstance) 
		throws CmsException, BlankPasswordException {
		String curresolver = "";
		CCMDCObject dc = getDCObject(connectionName);
		String dcmdelim = getDCMDelim(connectionName);
		// Same prefix stripping as associateTaskToObject. taskInstance is passed through
		// unchanged.
		int ind = tasknumber.indexOf(dcmdelim);
		if (ind > 0) { tasknumber = tasknumber.substring(ind + 1);}

		curresolver = dc.getTaskResolver(tasknumber, taskInstance);
		return curresolver;
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getTaskSubsystemList(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidSubsystemsForTasks();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<String> getValidPurposes(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		Collection<String> plist = dc.getValidPurposes();
		return plist;
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] getValidResolversForTasks(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getValidResolversForTasks();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getVersionDelimiter(String connectionName) 
		throws CmsException, BlankPasswordException {
		// Uses the same registry lookup and cache check as getDelimiter, but the fetched value is
		// not written back to con.ccmDelim, so each call with an empty cache asks the server.
		String key = connectionName.toUpperCase();
		Map<String, CMSRegisteredConnectionNew> map = CorePlugin.getDefault().getConnectionMap();
		if (map == null)
			return "";

		CMSRegisteredConnectionNew con = map.get(key);
		if (con == null)
			return "";

		if (con.ccmDelim.length() > 0)
			return con.ccmDelim;

		CCMDCObject dc = getDCObject(connectionName);
		String delim = dc.getVersionDelim();
		return delim;	
	}

	/**
	 * @param connectionName
	 * @param projectFourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getWaPath(String connectionName, String projectFourPartName) 
	throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.showWA(projectFourPartName);
	}

	/**
	 * @param connectionName
	 * @param projectfourpartname
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean hasMaintainedWorkArea(String connectionName, String projectfourpartname) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.hasMaintainedWorkArea(projectfourpartname);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean hasPredecessor(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		return dc.hasPredecessor(waPath);
	}

	/**
	 * @param synergyPath
	 * @return
	 * @throws CmsException
	 */
	public boolean isClientTrusted(String synergyPath) throws CmsException {
		// Uses a session-less instance for the given install path. No connection lookup or cache
		// entry is involved.
		CCMDCObjectNoSession dcNS = CCMDCObjectNoSession.getInstance(synergyPath);
		boolean trusted = false;
		trusted = dcNS.isClientTrusted();
		return trusted;
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean isObjectStatic(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.isObjectStatic(fourPartName);
	}

	/**
	 * @param connectionName
	 * @param resourceName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean isIgnored(String connectionName, String resourceName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.isIgnored(resourceName);
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean isSupportForChangeRequestsPresent(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		boolean result = dc.isSupportForChangeRequestsPresent();
		return result;
	}

	/**
	 * @param connectionName
	 * @param fpNameSuccessor
	 * @param fpNamePredecessor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void makeSuccessor(String connectionName, String fpNameSuccessor, String fpNamePredecessor) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// The session method takes the predecessor first, so the two names are swapped relative to
		// this method's parameters.
		dc.makeSuccessor(fpNamePredecessor, fpNameSuccessor);
	}

	/**
	 * @param connectionName
	 * @param fpName1
	 * @param fpName2
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void mergeDirectories(String connectionName, String fpName1, String fpName2)
	throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.mergeDirectories(fpName1, fpName2);
	}

	/**
	 * @param connectionName
	 * @param fpName1
	 * @param fpName2
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @return
	 */
	public String mergeObjects(String connectionName, String fpName1, String fpName2) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// Delegates to mergeDirectories and returns the fixed marker "DCMERGE" whatever the merge
		// produced. Failures surface only as exceptions.
		dc.mergeDirectories(fpName1, fpName2);
		return "DCMERGE";
	}

	/**
	 * @param connectionName
	 * @param attrName
	 * @param newValue
	 * @param objFourPartName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void modifyAttrValue(String connectionName, String attrName, String newValue, 
			String objFourPartName) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// The attribute type is chosen by exact, case-sensitive name. "comment" is sent as text,
		// "is_product" as boolean, and every other attribute as string. The change never extends
		// to subprojects.
		if (attrName.compareTo("comment") == 0)
			dc.modifyAttrValue(attrName, newValue, "text", objFourPartName, false);
		else if (attrName.compareTo("is_product") == 0)
			dc.modifyAttrValue(attrName, newValue, "boolean", objFourPartName, false);
		else
			dc.modifyAttrValue(attrName, newValue, "string", objFourPartName, false);
	}

	/**
	 * @param connectionName
	 * @param attrName
	 * @param newValue
	 * @param projectFourPartName
	 * @param subprojects
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void modifyProjectAttrValue(String connectionName, String attrName, String newValue, 
			String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// Only "comment" gets the text type here; "is_product" and every other attribute are sent
		// as string. The subprojects flag is passed on.
		if (attrName.compareTo("comment") == 0) {
			dc.modifyAttrValue(attrName, newValue, "text", projectFourPartName, subprojects);
		} else {
			dc.modifyAttrValue(attrName, newValue, "string", projectFourPartName, subprojects);
		}
	}

	/**
	 * @param connectionName
	 * @param newpurpose
	 * @param projectFourPartName
	 * @param subprojects
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void modifyProjectPurpose(String connectionName, String newpurpose,
			String projectFourPartName, boolean subprojects) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.modifyProjectPurpose(newpurpose, projectFourPartName, subprojects);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @param destination
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void moveObject(String connectionName, String waPath, String destination) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		destination = CMUtil.pathFix(destination);
		CCMDCObject dc = getDCObject(connectionName);
		dc.moveObject(waPath, destination);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param formatString
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String[] objectQueryFormatted(String connectionName, String queryString, 
			String formatString) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.objectQueryFormatted(queryString, formatString);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attrlist
	 * @param formatter
	 * @param token
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String[] problemQuery(String connectionName, String queryString, List<String> attrlist, 
			String formatter, String token) throws CmsException, BlankPasswordException {
		// Only the query and attribute list are checked; formatter is passed through and may be
		// null.
		if (queryString == null || attrlist == null) {
			throw new CmsException("Cannot query for Change Requests. Null query or format string");
		}

		CCMDCObject dc = getDCObject(connectionName);
		String[] retVal = dc.problemQuery(queryString, attrlist, formatter);
		return retVal;
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Collection<Map<String, String>> processRuleQuery(String connectionName, String queryString, 
			Collection<String> attributeNames) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.processRuleQuery(queryString, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param releaseName
	 * @param processRuleName
	 * @throws CmsException
	 */
	public void addProcessRuleToRelease(String connectionName, String releaseName, 
			String processRuleName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.addProcessRuleToRelease(releaseName, processRuleName);
	}

	/**
	 * @param connectionName
	 * @param folderNames
	 * @param releaseName
	 * @param processRuleName
	 * @throws CmsException
	 */
	public void addFoldersToProcessRule(String connectionName, Collection<String> folderNames, 
			String releaseName, String processRuleName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.addFoldersToProcessRule(folderNames, releaseName, processRuleName);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param format
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String[] projectQuery(String connectionName, String queryString, String format) 
		throws CmsException, BlankPasswordException {
		// Both arguments must be non-null; getProjectHierarchy relies on this deprecated overload.
		if (queryString == null || format == null) {
			throw new CmsException("Cannot query projects. Query string is null or format string is null.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		return dc.projectQuery(queryString, format);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<Map<String, String>> projectQuery(String connectionName,
	        String queryString, Collection<String> attributeNames)
	    throws CmsException, BlankPasswordException {
	    CCMDCObject dc = getDCObject(connectionName);
	    return dc.projectQuery(queryString, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public Collection<Map<String, String>> objectQuery(String connectionName,
	        String queryString, Collection<String> attributeNames)
	    throws CmsException, BlankPasswordException {
	    CCMDCObject dc = getDCObject(connectionName);
	    return dc.objectQuery(queryString, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @param taskInstance
	 * @param crNumber
	 * @param crInstance
	 * @param problemsynopsis
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String relateTaskAndCR(String connectionName, String taskNumber, String taskInstance, 
			String crNumber, String crInstance, String problemsynopsis) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// A null session object is reported here as an invalid connection.
		if (dc != null) {
			String out = dc.relateTaskAndCR(taskNumber, taskInstance, 
					crNumber, crInstance, problemsynopsis);
			return out;
		}

		throw new CmsException("Cannot process request. Invalid Connection.");
	}

	/**
	 * @param connectionName
	 * @param releaseName
	 * @param processRuleName
	 * @return
	 * @throws CmsException
	 */
	public boolean releaseHasProcessRule(String connectionName, String releaseName, 
			String processRuleName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.releaseHasProcessRule(releaseName, processRuleName);
	}

	/**
	 * @param connectionName
	 * @param fixTaskID
	 * @param taskInstance
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void removeFixTask(String connectionName, String fixTaskID, String taskInstance) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.removeFixTask(connectionName, fixTaskID, taskInstance);
	}

	/**
	 * @param connectionName
	 * @param taskNum
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void setDefaultTask(String connectionName, String taskNum) 
		throws CmsException, BlankPasswordException {
		if (taskNum == null) {
			throw new CmsException("Cannot perform the operation, null task number.");
		}

		CCMDCObject dc = getDCObject(connectionName);
		// Passing the sentinel clears the default task instead of setting a task with that name.
		if (taskNum.compareTo(NO_DEFAULT_TASK) == 0)
			dc.clearDefaultTask();
		else
			dc.setDefaultTask(taskNum);
	}

	/**
	 * @param connectionName
	 * @param objectName
	 * @param projectName
	 * @throws CmsException
	 */
	public void updateDatabaseFromWorkArea(String connectionName, String objectName, 
			String projectName) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.updateDatabaseFromWorkArea(objectName, projectName);
	}

	/**
	 * @param connectionName
	 * @param newWaPath
	 * @param fourPartName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void setWaPath(String connectionName, String newWaPath, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.setWaPath(newWaPath, fourPartName);
	}

	/**
	 * @param connectionName
	 * @param defaultRelease
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showCreateTaskDialog(String connectionName, String defaultRelease) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showCreateTaskDialog(defaultRelease);
	}

	/**
	 * @param connectionName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showCreateTaskQueryDialog(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showCreateTaskQueryDialog();
	}

	/**
	 * @param connectionName
	 * @param crID
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showCRProperties(String connectionName, String crID) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// The URL comes from the session for this change request. CmsException from that lookup is
		// thrown, not shown in the dialog.
		String crURL = dc.getChangeRequestURL(crID);

		// Launch errors never reach the caller. Any exception, including a missing browser, is
		// shown in a modal dialog with a null parent instead. Windows opens the URL through
		// rundll32's FileProtocolHandler. Other systems probe each entry of browsers with "which",
		// in order, until one exits with 0, and then start it with the URL as a separate argument.
		try {
			if (Environment.isWindowsOS()) {
				Runtime.getRuntime().exec(
						"rundll32 url.dll,FileProtocolHandler " + crURL);
			} else {
				String[] browsers = { "firefox" };
				String browser = null;
				for (int count = 0; count < browsers.length && browser == null; count++) {
					if (Runtime.getRuntime()
							.exec(new String[] { "which", browsers[count] })
							.waitFor() == 0)
						browser = browsers[count];
				}
				if (browser == null) {
					throw new Exception("Could not find web browser");
				} else {
					Runtime.getRuntime().exec(new String[] { browser, crURL });
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Error attempting to launch web browser:" + "\n"
							+ e.getLocalizedMessage());
		}
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showObjectHistory(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.showObjectHistory(waPath);
	}

	/**
	 * @param connectionName
	 * @param fourpartname
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showObjectHistoryFromFourPartName(String connectionName, String fourpartname) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showObjectHistoryFromFourPartName(fourpartname);
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showProjectConflicts(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showProjectConflicts(connectionName, fourPartName);
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showProjectHistory(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showProjectHistory(fourPartName);
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @throws CmsException 
	 * @throws BlankPasswordException 
	 */
	public void showPropertiesDialogFromFourPartName(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showPropertiesDialogFromFourPartName(fourPartName);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showPropertiesDialogFromWaPath(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.showPropertiesDialogFromWaPath(waPath);
	}

	/**
	 * @param connectionName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void showSynergyCm(String connectionName) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showSynergyCm();
	}

	/**
	 * @param connectionName
	 * @param taskNum
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void showTaskProperties(String connectionName, String taskNum) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showTaskProperties(taskNum);
	}

	/**
	 * @param connectionName
	 * @param cvid
	 * @throws CmsException
	 * @throws BlankPasswordException 
	 */
	public void showTaskPropertiesFromCvid(String connectionName, String cvid) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.showTaskPropertiesFromCvid(cvid);
	}

	/**
     * @param connection
     * @param database
     * @param cvId
	 * @throws CmsException
	 */
	public String getOslcUrlForTask(String connection, String database, String cvId)
			throws CmsException {
	    CCMDCObject dc = getDCObject(connection);
        return dc.getOslcUrlForTask(database, cvId);
	}

	/** Stop all current CLI sessions and remove our internal representation of them.
	 */
	public void shutdown() {
        // Every cached session is shut down before the map is cleared. The next call for any
        // connection builds a fresh session object.
        for (CCMDCObject dc:dcConnectionMap.values()) {
			dc.shutdown();
		}
		dcConnectionMap.clear();
	}

	/**
	 * @param connectionName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public boolean start(String connectionName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		boolean result = false;
		// Logs in only when the session reports it is not started. An already started session
		// returns true without a new login.
		if (!dc.isStarted()) {
			result = dc.login();
		} else {
			result = true;
		}

		return result;
	}

    /**
     * @param connectionName
     * @return
     * @throws CmsException
     */
    public boolean isStarted (String connectionName) throws CmsException {
        // Reports only whether a session object is cached for this connection's ID. It does not
        // ask that object whether it is logged in.
        String connectionID = getConnectionID(connectionName);
        CCMDCObject dc = dcConnectionMap.get(connectionID);
        if (dc != null) return true;
        return false;
    }

	/** Stop the CLI session for the given connection name and remove our
	 *  internal representation of it.
	 *  
	 * @param connectionName
	 * @return always true
	 * @throws CmsException
	 */
	public boolean stop(String connectionName) throws CmsException {
		// getDCObject creates a session object when none is cached, which also shuts down cached
		// CCMDCObjectImpl72 sessions. Stopping a connection that was never started therefore
		// builds an object just to shut it down. shutdown runs before the map entry is removed.
		CCMDCObject dc = getDCObject(connectionName);
		dc.shutdown();
		cleanDCObject(connectionName);
		return true;
	}

	/** Stop the CLI sessions of all registered connections and remove our
	 *  internal representation of them.
	 *  
	 * @throws CmsException 
	 */
	public void stopAll() throws CmsException {
		// Connections are stopped in registry iteration order. The first exception aborts the
		// loop, so later connections stay running.
		for (CMSRegisteredConnectionNew connection : CorePlugin.getDefault().getConnectionMap().values()) {
			String connectionName = connection.connectionName;
			stop(connectionName);
		}
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @param monitor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void sync (String connectionName, String fourPartName, IProgressMonitor monitor) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.sync(fourPartName, monitor);
	}

	/**
	 * @param connectionName
	 * @param path
	 * @param ignoredfiles
	 * @param ignoredUncontrolled
	 * @param recurseIntoSubprojects
	 * @param monitor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void syncUpdateDatabase(String connectionName, String path, Collection<String> ignoredfiles, 
			boolean ignoredUncontrolled, boolean recurseIntoSubprojects, IProgressMonitor monitor) 
		throws CmsException, BlankPasswordException {
		path = CMUtil.pathFix(path);
		CCMDCObject dc = getDCObject(connectionName);
		dc.reconcileUDB(path, ignoredfiles, ignoredUncontrolled, recurseIntoSubprojects, monitor);
	}

	/**
	 * @param connectionName
	 * @param path
	 * @param ignoreUncontrolled
	 * @param recurseIntoSubprojects
	 * @param monitor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void syncUpdateWorkArea(String connectionName, String path, boolean ignoreUncontrolled, 
			boolean recurseIntoSubprojects, IProgressMonitor monitor) throws CmsException, BlankPasswordException {
		path = CMUtil.pathFix(path);
		CCMDCObject dc = getDCObject(connectionName);
		dc.reconcileUWA(path, ignoreUncontrolled, recurseIntoSubprojects, monitor);
	}

	/**
	 * @param connectionName
	 * @param fpName
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void syncWorkArea(String connectionName, String fpName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.syncWorkArea(fpName);
	}

	/**
	 * @param connectionName
	 * @param fpName
	 * @param filesToIgnore
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void syncWorkArea(String connectionName, String fpName, Collection<String> filesToIgnore) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.syncWorkArea(fpName, filesToIgnore);
	}

	/**
	 * @param connectionName
	 * @param queryString
	 * @param attrlist
	 * @param formatter
	 * @param token
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @deprecated
	 */
	@Deprecated
	public String[] taskQuery(String connectionName, String queryString, List<String> attrlist, 
			String formatter, String token) throws CmsException, BlankPasswordException {
		// Same null checks as problemQuery; formatter is passed through unchanged.
		if (queryString == null || attrlist == null) {
			throw new CmsException("Cannot query for task. Null query or format string");
		}

		CCMDCObject dc = getDCObject(connectionName);
		String[] retVal = dc.taskQuery(queryString, attrlist, formatter);
		return retVal;
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void undoCheckout(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.undoCheckout(waPath);
	}	

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String undoCheckoutFromFourPartName(String connectionName, String fourPartName) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.undoCheckoutFromFourPartName(fourPartName);
	}	

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @param taskInstance
	 * @param crNumber
	 * @param crInstance
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String unRelateTaskAndCR(String connectionName, String taskNumber, String taskInstance, 
			String crNumber, String crInstance) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// Same null handling as relateTaskAndCR.
		if (dc != null) {
			String out = dc.unRelateTaskAndCR(taskNumber, taskInstance, crNumber, crInstance);
			return out;
		}

		throw new CmsException("Cannot process request. Invalid Connection.");	
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void unuse(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.doUnuse(CMUtil.pathFix(waPath));
	}

	/**
	 * @param connectionName
	 * @param objectName
	 * @param projectName
	 * @throws CmsException
	 */
	public void unuseByName(String connectionName, String objectName, String projectName) 
		throws CmsException	{
		CCMDCObject dc = getDCObject(connectionName);
		dc.unuseObjectFromFourPartName(objectName, projectName);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @param monitor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void update(String connectionName, String waPath, IProgressMonitor monitor) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.doReconfigure(waPath, monitor);
	}

	/**
	 * @param connectionName
	 * @param fourPartName
	 * @param monitor
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void updateProject(String connectionName, String fourPartName, IProgressMonitor monitor) 
		throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.reconfigureProject(fourPartName, monitor);
	}

	/**
	 * @param connectionName
	 * @param projectFourPartName
	 * @param options
	 * @param monitor
	 * @throws CmsException
	 */
	public void updateProject(String connectionName, String projectFourPartName,
			Collection<CCMDCObject.UpdateMembersOption> options, IProgressMonitor monitor) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.projectUpdateMembers(projectFourPartName, options, monitor);
	}

    /**
     * @param connectionName
     * @param tasknumber
     * @param taskInstance
     * @param synopsis
     * @param resolver
     * @param release
     * @param priority
     * @param subsystem
     * @param platform
     * @param estimatedEffort
     * @param estimatedDate
     * @param description
     * @throws CmsException
     * @throws BlankPasswordException
     */
	public void updateTask(String connectionName, String tasknumber, String taskInstance, String synopsis, 
			String resolver, String release, String priority, String subsystem, String platform, 
			String estimatedEffort, String estimatedDate, String description) throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		// SimpleDateFormat() with no arguments uses the default pattern and locale, so
		// estimatedDate must follow that short date-time form. An empty string sends a null date.
		// A string that fails to parse makes the method throw CmsException without updating the task.
		SimpleDateFormat fmt = new SimpleDateFormat();
		Date date = null;
		if (!estimatedDate.isEmpty()) {
			try {
				date = fmt.parse(estimatedDate);
			} catch (ParseException e) {throw new CmsException("Cannot update task. Invalid estimated date: " + estimatedDate);}
		}

		String dcmdelim = getDCMDelim(connectionName);
		// The task number is stripped only after the date has parsed. An unparseable date throws
		// before any server call.
		int ind = tasknumber.indexOf(dcmdelim);
		if (ind > 0) {
			tasknumber = tasknumber.substring(ind + 1);
		}

		dc.updateTask(tasknumber, taskInstance, synopsis, resolver, 
				release, priority, subsystem, platform, estimatedEffort, 
				date, description);
	}

	/**
	 * @param connectionName
	 * @param taskNumber
	 * @param attachmentName
	 * @param attachment
	 * @throws CmsException
	 * @throws BlankPasswordException
	 * @throws NoSuchAttachmentException
	 */
	public void updateTaskAttachment(String connectionName, String taskNumber, String attachmentName, 
			File attachment) throws CmsException, BlankPasswordException, NoSuchAttachmentException {
		CCMDCObject dc = getDCObject(connectionName);
		dc.updateTaskAttachment(connectionName, taskNumber, attachmentName, attachment);
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String useRecommended(String connectionName, String waPath) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		String out = dc.useRecommended(waPath);
		return out;
	}

	/**
	 * @param connectionName
	 * @param waPath
	 * @param version
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public void useVersion(String connectionName, String waPath, String version) 
		throws CmsException, BlankPasswordException {
		waPath = CMUtil.pathFix(waPath);
		CCMDCObject dc = getDCObject(connectionName);
		dc.useVersion(waPath, version);
	}

	/**
	 * @param connectionName
	 * @param fpName
	 * @return
	 * @throws CmsException
	 * @throws BlankPasswordException
	 */
	public String getSyncedPath(String connectionName, String fpName) 
	throws CmsException, BlankPasswordException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.getSyncedPath(fpName);
	}

	//==========================================
	//  Methods operating on raw objects

	/**
	 * @param connectionName
	 * @param objectName
	 * @param attributeNames
	 * @return
	 * @throws CmsException
	 */
	public Object rawIdentify(String connectionName, String objectName,
			Collection<String> attributeNames) throws CmsException {
		CCMDCObject dc = getDCObject(connectionName);
		return dc.rawIdentify(objectName, attributeNames);
	}

	/**
	 * @param connectionName
	 * @param controlledObject
	 * @param attributeName
	 * @return
	 * @throws CmsException
	 */
    public String rawGetAttributeAsString(String connectionName,
            Object controlledObject, String attributeName)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetAttributeAsString(controlledObject, attributeName);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Object rawGetProcessRuleFromProjectGrouping(String connectionName,
            Object projectGrouping, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetProcessRuleFromProjectGrouping(projectGrouping, attributeNames);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @throws CmsException
     */
    public void rawAddAllRemovedTasksToProjectGrouping(String connectionName,
            Object projectGrouping) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawAddAllRemovedTasksToProjectGrouping(projectGrouping);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @param tasks
     * @return
     * @throws CmsException
     */
    public Object rawGetProjectGroupingAddTasksCmd(String connectionName,
            Object projectGrouping, Collection<Object> tasks) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetProjectGroupingAddTasksCmd(projectGrouping, tasks);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @return
     * @throws CmsException
     */
    public Object rawGetRemoveAllAddedTasksCmd(String connectionName,
            Object projectGrouping) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetRemoveAllAddedTasksCmd(projectGrouping);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @param tasks
     * @return
     * @throws CmsException
     */
    public Object rawGetProjectGroupingRemoveTasksCmd(String connectionName,
            Object projectGrouping, Collection<Object> tasks)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetProjectGroupingRemoveTasksCmd(projectGrouping, tasks);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawGetAddedTasksFromProjectGrouping(String connectionName,
    		Object projectGrouping, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetAddedTasksFromProjectGrouping(projectGrouping, attributeNames);
    }

    /**
     * @param connectionName
     * @param projectGrouping
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawGetRemovedTasksFromProjectGrouping(String connectionName,
    		Object projectGrouping, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetRemovedTasksFromProjectGrouping(projectGrouping, attributeNames);
    }

    /**
     * @param connectionName
     * @param processRule
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawGetFolderTemplatesFromProcessRule(
            String connectionName, Object processRule, Collection<String> attributeNames)
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetFolderTemplatesFromProcessRule(processRule, attributeNames);
    }

    /**
     * @param connectionName
     * @param processRule
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawGetFoldersFromRSProcessRule(String connectionName,
            Object processRule, Collection<String> attributeNames)
        throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetFoldersFromRSProcessRule(processRule, attributeNames);
    }
    /**
     * @param connectionName
     * @param folderTemplate
     * @param release
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawFindFoldersForReleaseFromFolderTemplate(
            String connectionName, Object folderTemplate, String release,
            Collection<String> attributeNames) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawFindFoldersForReleaseFromFolderTemplate(
                folderTemplate, release, attributeNames);
    }

    /**
     * @param connectionName
     * @param folder
     * @return
     * @throws CmsException
     */
    public boolean rawIsManualFolder(String connectionName, Object folder) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawIsManualFolder(folder);
    }

    /**
     * @param connectionName
     * @param folder
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawGetTasksFromFolder(String connectionName, 
    		Object folder, Collection<String> attributeNames) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetTasksFromFolder(folder, attributeNames);
    }

    /**
     * @param connectionName
     * @param folder
     * @return
     * @throws CmsException
     */
    public Object rawGetTaskQueryFromFolder(String connectionName, Object folder) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetTaskQueryFromFolder(folder);
    }

    /**
     * @param connectionName
     * @param query
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Collection<Object> rawExecuteQuery(String connectionName, Object query,
    		Collection<String> attributeNames) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawExecuteQuery(query, attributeNames);
    }

    /**
     * @param connectionName
     * @param command
     * @throws CmsException
     */
    public void rawVoidExecuteCommand(String connectionName, Object command) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawVoidExecuteCommand(command);
    }

    /**
     * @param connectionName
     * @param command
     * @return
     * @throws CmsException
     */
    public Object rawExecuteCommand(String connectionName, Object command) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawExecuteCommand(command);
    }

    /**
     * @param connectionName
     * @param controlledObject
     * @return
     * @throws CmsException
     */
	public Map<String, String> rawGetAttributeMap(String connectionName,
			Object controlledObject) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetAttributeMap(controlledObject);
	}

    /**
     * @param connectionName
     * @param command
     * @param attributeNames
     * @throws CmsException
     */
	public void rawSetReturnAttributesOnCommand(String connectionName,
			Object command, Collection<String> attributeNames) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetReturnAttributesOnCommand(command, attributeNames);
	}

    /**
     * @param connectionName
     * @param project
     * @return
     * @throws CmsException
     */
    public Object rawGetProjectCopyCmd(String connectionName, Object project) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetProjectCopyCmd(project);
    }

    /**
     * @param connectionName
     * @param command
     * @param comment
     * @throws CmsException
     */
	public void rawSetCommentOnCommand(String connectionName, Object command,
			String comment) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetCommentOnCommand(command, comment);
	}

    /**
     * @param connectionName
     * @param command
     * @param name
     * @throws CmsException
     */
	public void rawSetNameOnCommand(String connectionName, Object command,
			String name) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetNameOnCommand(command, name);
	}

    /**
     * @param connectionName
     * @param command
     * @param platform
     * @throws CmsException
     */
	public void rawSetPlatformOnCommand(String connectionName, Object command,
			String platform) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetPlatformOnCommand(command, platform);
	}

    /**
     * @param connectionName
     * @param command
     * @param purpose
     * @throws CmsException
     */
	public void rawSetPurposeOnCommand(String connectionName, Object command,
			String purpose) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetPurposeOnCommand(command, purpose);
	}

    /**
     * @param connectionName
     * @param command
     * @param release
     * @throws CmsException
     */
	public void rawSetReleaseOnCommand(String connectionName, Object command,
			String release) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetReleaseOnCommand(command, release);
	}

    /**
     * @param connectionName
     * @param command
     * @param task
     * @throws CmsException
     */
	public void rawSetTaskOnCommand(String connectionName, Object command,
			Object task) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetTaskOnCommand(command, task);
	}

    /**
     * @param connectionName
     * @param command
     * @param version
     * @throws CmsException
     */
	public void rawSetVersionOnCommand(String connectionName, Object command,
			String version) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetVersionOnCommand(command, version);
	}

    /**
     * @param connectionName
     * @param command
     * @param enabledValue
     * @throws CmsException
     */
	public void rawSetWorkAreaEnabledOnCommand(String connectionName,
			Object command, boolean enabledValue) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetWorkAreaEnabledOnCommand(command, enabledValue);
	}

    /**
     * @param connectionName
     * @return
     * @throws CmsException
     */
	public Object rawGetProjectCreateCmd(String connectionName) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetProjectCreateCmd();
	}

    /**
     * @param connectionName
     * @return
     * @throws CmsException
     */
	public Object rawGetDefaultTask(String connectionName) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawGetDefaultTask();
	}

    /**
     * @param connectionName
     * @param sourceFile
     * @param pathToSource
     * @throws CmsException
     */
    public void rawSetSourceFromFileOnSourceObject(String connectionName,
            Object sourceFile, String pathToSource) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetSourceFromFileOnSourceObject(sourceFile, pathToSource);
    }

    /**
     * @param connectionName
     * @param rawProjectGrouping
     * @param attributeNames
     * @return
     * @throws CmsException
     */
     public Object rawGetBaselineFromProjectGrouping(String connectionName,
            Object rawProjectGrouping, Collection<String> attributeNames)
        throws CmsException {
         CCMDCObject dc = getDCObject(connectionName);
         return dc.rawGetBaselineFromProjectGrouping(rawProjectGrouping, attributeNames);
     }

    /**
     * @param connectionName
     * @param rawProjectGrouping
     * @param rawBaseline
     * @throws CmsException
     */
    public void rawSetCustomBaselineOnProjectGrouping(String connectionName,
            Object rawProjectGrouping, Object rawBaseline) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetCustomBaselineOnProjectGrouping(rawProjectGrouping, rawBaseline);
    }

    /**
     * @param connectionName
     * @param taskId
     * @param attributeNames
     * @return
     * @throws CmsException
     */
    public Object rawTaskUtilsGetTask(String connectionName, String taskId,
            Collection<String> attributeNames) throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        return dc.rawTaskUtilsGetTask(taskId, attributeNames);
    }

    /**
     * @param connectionName
     * @param rawTask
     * @throws CmsException
     */
    public void rawSetDefaultTask(String connectionName, Object rawTask) 
    	throws CmsException {
        CCMDCObject dc = getDCObject(connectionName);
        dc.rawSetDefaultTask(rawTask);
    }
    
    //========== Helper and Utility methods ==========

    /**
     * @param value text placed inside a double-quoted CLI argument
     * @throws CmsException if the text would end the quoted argument or the command line
     */
	private static void checkQuotedArgument(String value) throws CmsException {
		// Only text placed inside a double-quoted CLI argument needs this check. A double quote,
		// LF or CR would end the argument or the command line. null passes, so the caller's own
		// concatenation decides how null appears.
		if (value != null && (value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
				|| value.indexOf('\r') >= 0)) {
			throw new CmsException("Cannot perform the operation, invalid object specification.");
		}
	}

    /**
     * @param connectionName
     * @return
     * @throws CmsException
     */
	private boolean cleanDCObject(String connectionName) throws CmsException {
		// Removes only the cache entry; it does not shut the session down. stop calls shutdown
		// first.
		String connectionID = getConnectionID(connectionName);
		dcConnectionMap.remove(connectionID);
		return true;
	}

    /**
     * @param connectionName
     * @return
     * @throws CmsException
     */
	private String getConnectionID(String connectionName) throws CmsException {
		ConnectionPlugin.ConnectionData connectData = ConnectionPlugin.getConnectionData(connectionName);
		if (connectData == null) {
			// A connection with no connection data is rejected here. Every caller of
			// getConnectionID, including isStarted and stop, throws before the cache is touched.
			throw new CmsException("Cannot connect to Synergy. Invalid connection information for " + 
					connectionName);
		}

		// The cache key joins user name, server URL, database path and install path with "$" and
		// lowercases the result. For example, "USER$SRV$DB$INST" becomes "user$srv$db$inst". Two
		// connection names whose four values match, ignoring case, therefore share one session
		// object. A null value appears as the text "null" in the key.
		String connectionID = 
			connectData.userName + "$" + 
			connectData.serverUrl + "$" + 
			connectData.databasePath + "$" + 
			connectData.synergyInstallPath;
		return connectionID.toLowerCase();
	}

    /**
     * @param connectionName
     * @return
     * @throws CmsException
     */
	private CCMDCObject getDCObject(String connectionName) throws CmsException {
		// On a cache miss the order is fixed. First every cached CCMDCObjectImpl72 session is shut
		// down and dropped. Then the name is looked up in the registry under its uppercased form.
		// Then the factory builds a new object with the class loader registered for this
		// connection. Because the shutdown runs first, an unregistered name still closes those
		// sessions before CmsException is thrown. The new object is cached only after the factory
		// returns non-null, so a failed creation leaves no entry behind.
		String connectionID = getConnectionID(connectionName);
		CCMDCObject dc = dcConnectionMap.get(connectionID);
		if (dc == null) {
			stopAllOther72Sessions();
			String str = connectionName;
			str = str.toUpperCase();
			CMSRegisteredConnectionNew connection = CorePlugin.getDefault().getConnectionMap().get(str);
			if(connection == null) {
				ConnectionPlugin.traceMessage("Cannot retrieve connection " + 
						connectionName, this.getClass().getName());
				ConnectionPlugin.logMessage("Cannot retrieve connection "+ 
						connectionName, this.getClass().getName(), Message.ERROR);
				// An unregistered name makes this method throw CmsException, after a trace and a
				// level-30 log entry.
				throw new CmsException("Cannot connect to Synergy. Cannot retrieve connection " + 
						connectionName);
			}
			
			ConnectionUtils cu = ConnectionUtils.getInstance();
			CCMDCObjectFactory dcObjectFactory = new CCMDCObjectFactory();
			// Each connection's session object is built with the class loader registered for that
			// connection.
			dc = dcObjectFactory.get(connectionName, cu.getClassLoader(connectionName));
			if (dc == null) {
				throw new CmsException("Cannot connect to Synergy. Failed to create DC Connection object" + 
						connectionID);
			}

			dcConnectionMap.put(connectionID, dc);
		}

		return dc;
	}

    /**
     * @throws CmsException
     */
	private void stopAllOther72Sessions() throws CmsException {
		// Only CCMDCObjectImpl72 entries are shut down and removed here; sessions of any other
		// type stay cached. Removal goes through the iterator because removing from the map
		// directly while iterating its entry set would throw ConcurrentModificationException.
		for (Iterator<Map.Entry<String, CCMDCObject>> it = dcConnectionMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, CCMDCObject> entry = it.next();
			if (entry != null) {
				CCMDCObject curConnection = entry.getValue();
				if (curConnection instanceof CCMDCObjectImpl72) {
					// Each session is shut down before its entry is removed. If shutdown throws,
					// that entry and every entry not yet visited stay in the map.
					curConnection.shutdown();
					it.remove();
				}
			}
		}
	}
}
