/*
 * Connects Mylyn to a Synergy repository. performQuery turns each row of a query result into
 * TaskData, updateTaskFromTaskData reconciles those values with the local ITask, and
 * postSynchronization advances the repository's synchronization stamp. Rows are lists read by
 * position, so this class and SynergyTaskDataHandler.getTaskData depend on the same column order.
 * The results field is shared state: performQuery stores its latest rows and hasTaskChanged hands
 * them to the client, so change detection reflects the most recent query run. Building task data
 * and loading attachments are delegated to one SynergyTaskDataHandler created with this connector.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskDataHandler;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataCollector;
import org.eclipse.mylyn.tasks.core.data.TaskMapper;
import org.eclipse.mylyn.tasks.core.sync.ISynchronizationSession;

public class SynergyRepositoryConnector extends AbstractRepositoryConnector {

	private static String LABEL = "Synergy Repository";
	String[] attrsToGet = new String[7];
	/**
	 * Built with this connector. The handler also creates its own SynergyClientManager, which is
	 * separate from clientManager below.
	 */
	private SynergyTaskDataHandler taskDataHandler = new SynergyTaskDataHandler(this);

	private SynergyClientManager clientManager;

	private final SynergyAttachmentHandler attachmentHandler = new SynergyAttachmentHandler();
	/**
	 * Holds the raw rows of the last performQuery for hasTaskChanged to read. It is null until a
	 * query has returned rows.
	 */
	private List results;

	public AbstractTaskAttachmentHandler getTaskAttachmentHandler() {
		return attachmentHandler;
	}

	public boolean canCreateNewTask(TaskRepository repository) {
		return true;
	}
	
	public boolean canCreateTaskFromKey(TaskRepository repository) {
		return true;
	}
	
	public String getLabel() {
		return LABEL;
	}
	public String getRepositoryUrlFromTaskUrl(String taskUrl){
		return "";
	}
	public String getTaskIdFromTaskUrl(String taskUrl){
		return "";
	}
	
	/**
	 * This is the same kind string that SynergyTaskDataHandler.createTaskData gives every TaskData
	 * it builds.
	 */
	public String getConnectorKind() {
		return "synergy";
	}

	@Override
	public String getTaskUrl(String repositoryUrl, String taskId) {
		return "";
	}
	
	/**
	 * Runs the repository query named by query.getUrl() and emits one TaskData per row to
	 * resultCollector. A null result returns CANCEL_STATUS before results is overwritten, and an
	 * empty list returns OK with nothing collected. Each row also triggers an attachment lookup
	 * through the handler.
	 */
	@Override
	public IStatus performQuery(TaskRepository repository, IRepositoryQuery query, TaskDataCollector resultCollector,ISynchronizationSession session, IProgressMonitor monitor) {
			monitor.beginTask("Running query", IProgressMonitor.UNKNOWN);
			SynergyClient client = getClientManager().getClient(repository);
			List queryResults = client.getTasksFromQuery(
					repository.getRepositoryUrl(), query.getUrl());
			if (queryResults == null) {
				return Status.CANCEL_STATUS;
			}
			// Kept so that hasTaskChanged can hand this query's rows to getChangedTasksSince.
			results = queryResults;
			// Indexes the session's local tasks by id so each row can be matched by display name.
			// Without a session no task is ever marked stale.
			Map<String, ITask> taskById = null;

			if (session != null && taskById == null) {
				taskById = new HashMap<String, ITask>();
				for (ITask task : session.getTasks()) {
					taskById.put(task.getTaskId(), task);
				}
			}

			for (int i =0; i< queryResults.size(); i++) {
				// Columns are positional: 0 display name, 1 priority, 2 synopsis, 3 release, 5
				// instance, 6 description, 7 status, 8 estimated completion, 9 estimated duration,
				// 11 last modified, 12 subsystem, 13 platform, 14 resolver. Indexes 4 and 10 are
				// not read here, but get(14) means a row needs at least 15 entries.
				ArrayList attrList = (ArrayList)queryResults.get(i);				
				
				String _displayname 	= 	attrList.get(0).toString();
				String _priority		= attrList.get(1).toString();
				String _synopsis		=	attrList.get(2).toString();
				String _release			=	attrList.get(3).toString();
				String _instance		=	attrList.get(5).toString();
				String _description		=	attrList.get(6).toString();
				String _status			=	attrList.get(7).toString();
				String _lastModified	=	attrList.get(11).toString();
				String _subsystem	=	attrList.get(12).toString();
				String _platform	=	attrList.get(13).toString();
				String _resolver		=	attrList.get(14).toString();
				String _estCompletionDate	=	attrList.get(8).toString();
				String _estDuration		=	attrList.get(9).toString();
				
				// Trimmed because this name becomes the task id, the key for taskById and the id
				// passed to the attachment query.
				_displayname = _displayname.trim();
				TaskData taskData = taskDataHandler.createTaskData(client, repository, monitor, _displayname);
				taskDataHandler.getTaskAttachments(repository, _displayname, taskData);				
				taskDataHandler.createAttribute(taskData, "synopsis", _synopsis);
				taskDataHandler.createAttribute(taskData, "instance", _instance);
				taskDataHandler.createAttribute(taskData, "resolver", _resolver);
				taskDataHandler.createAttribute(taskData, "release", _release);
				taskDataHandler.createAttribute(taskData, "priority", _priority);
				taskDataHandler.createAttribute(taskData, "subsystem", _subsystem);
				taskDataHandler.createAttribute(taskData, "duedate", _estCompletionDate);
				taskDataHandler.createAttribute(taskData, "status", _status);
				taskDataHandler.createAttribute(taskData, "estduration", _estDuration);
				taskDataHandler.createAttribute(taskData, "platform", _platform);
				taskDataHandler.createAttribute(taskData, "description", _description);
				taskDataHandler.createAttribute(taskData, "lastmodified", _lastModified);	

				// Only tasks already in the session can be marked stale. The TaskData is collected
				// whether or not a match exists.
				ITask task = taskById != null ? taskById.get(_displayname) : null;
				if (task != null && hasTaskChanged(repository, task,taskData)) {
					session.markStale(task);
				}
				resultCollector.accept(taskData);
			}
			return Status.OK_STATUS;
	}


	/**
	 * Copies synopsis, priority and resolver onto the local task unconditionally, then compares
	 * modification dates to decide which side's due date wins. If the local date is newer, the
	 * local due date is sent back to Synergy along with the repository's other field values. Equal
	 * dates change nothing further. Every attribute read here must exist, because each
	 * getAttribute result is dereferenced directly.
	 */
	public void updateTaskFromTaskData(TaskRepository repository, ITask task,TaskData taskData) {
		String _status 	= 	taskData.getRoot().getAttribute("status").getValue();
		String _connectionName = repository.getRepositoryUrl();
		// In the case of creation a new task, the instance is an empty string. We use the default value if it is the case
		String _taskinstance	=	taskData.getRoot().getAttribute("instance").getValue();
		if (_taskinstance.length()<=0){
			_taskinstance = "probtrac";
		}
		String _estimatedeffort	=	taskData.getRoot().getAttribute("estduration").getValue();
		String _estimateddate	=	taskData.getRoot().getAttribute("duedate").getValue();
		
		String _synopsis 	= 	taskData.getRoot().getAttribute("synopsis").getValue();
		String _resolver	=	taskData.getRoot().getAttribute("resolver").getValue();
		String _release	=	taskData.getRoot().getAttribute("release").getValue();
		String _priority	=	taskData.getRoot().getAttribute("priority").getValue();
		String _subsystem	=	taskData.getRoot().getAttribute("subsystem").getValue();
		String _platform	=	taskData.getRoot().getAttribute("platform").getValue();
		String _lastModified	=	taskData.getRoot().getAttribute("lastmodified").getValue();
		String _description = taskData.getRoot().getAttribute("description").getValue();

		task.setSummary(_synopsis);
		task.setPriority(_priority);
		task.setOwner(_resolver);
		
		Date taskDataLastModified = CMUtil.getDateFromString(_lastModified);
		Date taskLastModified = task.getModificationDate();
		// The repository due and modification dates are adopted when the task has no local date,
		// when the repository stamp is later, or when the status is not a working state. A
		// non-working status takes this branch regardless of dates.
		if(taskLastModified == null 
				|| taskDataLastModified.after(taskLastModified) 
				|| !isWorkingState(_status)){
			task.setDueDate(CMUtil.getDateFromString(_estimateddate));
			task.setModificationDate(CMUtil.getDateFromString(_lastModified));
		}
		else{ 
			if(taskDataLastModified.before(taskLastModified)){
				String taskDueDate = CMUtil.getStringFromDate(task.getDueDate());
					
				// If the connection lookup fails, the error is logged and shown and the push is
				// skipped. The local values set above remain.
				CMApi api=null;
				try{
					api = UIPlugin.getCCMObject(_connectionName);
				}
				catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				}

				try {
					api.updateTask(
							_connectionName, 
							task.getTaskId(), 
							_taskinstance, 
							_synopsis,
							_resolver, _release, _priority, 
							_subsystem, _platform, 
							_estimatedeffort, 							
							taskDueDate,
							_description);
				} catch (CmsException e) {
					UIPlugin.traceMessage("Error in modifying task. ", getClass().getName());
					UIPlugin.reportMessage("Error in modifying task. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Error in modifying task. ", getClass().getName(), Message.ERROR);
					return;
				} 
				catch (BlankPasswordException e) {
					UIPlugin.traceMessage("Error in modifying task. ", getClass().getName());
					UIPlugin.reportMessage("Error in modifying task. See log for more details.", Message.ERROR);
					UIPlugin.logMessage("Error in modifying task. ", getClass().getName(), Message.ERROR);
					return;
				}
			}
		}		
	}

	/**
	 * Advances the stored stamp only after a full synchronization whose status is null. Partial
	 * runs and runs that carry a status leave it untouched.
	 */
	public void postSynchronization(ISynchronizationSession event, IProgressMonitor monitor) throws CoreException {
		// update last synchronization time
		try {
			monitor.beginTask("", 1); //$NON-NLS-1$

			if (event.isFullSynchronization() && event.getStatus() == null) {
				event.getTaskRepository().setSynchronizationTimeStamp(getSynchronizationTimestamp(event));
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Starts from the epoch and keeps the latest modification date among the session's changed
	 * tasks. When no changed task has a date, the repository's current stamp is returned
	 * unchanged, and that stamp may be null.
	 */
	private String getSynchronizationTimestamp(ISynchronizationSession event) {
		Date mostRecent = new Date(0);
		String mostRecentTimeStamp = event.getTaskRepository().getSynchronizationTimeStamp();
		for (ITask task : event.getChangedTasks()) {
			Date taskModifiedDate = task.getModificationDate();
			if (taskModifiedDate != null && taskModifiedDate.after(mostRecent)) {
				mostRecent = taskModifiedDate;
				mostRecentTimeStamp =  CMUtil.getStringFromDate(taskModifiedDate);
			}
		}
		return mostRecentTimeStamp;
	}

	public AbstractTaskDataHandler getTaskDataHandler() {
		return taskDataHandler;
	}

	/**
	 * Created lazily on first use. Synchronized so that concurrent callers share one manager.
	 */
	public synchronized SynergyClientManager getClientManager() {
		if(clientManager == null)
			clientManager = new SynergyClientManager();
		return clientManager;
	}

	/**
	 * Uses an exact, case-sensitive match against each entry of ICMSElement.WORKINGSTATES.
	 */
	public boolean isWorkingState(String stateName){
		for (int i = 0; i < ICMSElement.WORKINGSTATES.length; i++)
			if (stateName.compareTo(ICMSElement.WORKINGSTATES[i])==0)
				return true;
		return false;
	}

	public TaskData getTaskData(TaskRepository repository, String taskFullID,IProgressMonitor monitor) throws CoreException {
		return taskDataHandler.getTaskData(repository, taskFullID, monitor);
	}

	public void updateRepositoryConfiguration(TaskRepository repository,IProgressMonitor monitor) throws CoreException {
	}
		
	/**
	 * Partial data is compared field by field with TaskMapper. Otherwise the task counts as
	 * changed when there is no stored stamp or the stamp does not parse as MM/dd/yy hh:mm with an
	 * AM/PM marker. In all other cases the client reports which ids changed since that time, given
	 * the rows cached by the last performQuery.
	 */
	public boolean hasTaskChanged(TaskRepository repository, ITask task,	TaskData taskData) {
		TaskMapper mapper = new TaskMapper(taskData);
		if (taskData.isPartial()) {
			return mapper.hasChanges(task);
		}
			
		if(repository.getSynchronizationTimeStamp() == null)
			return true;

		SimpleDateFormat dateformatMMDDYY = new SimpleDateFormat("MM/dd/yy hh:mm aaa");
		Date date = new Date(0);
		try {
			date = dateformatMMDDYY.parse(repository.getSynchronizationTimeStamp());
		} catch (ParseException e) {
			return true;
		}

		/* Check for changes in DCM */

		SynergyClient client = getClientManager().getClient(repository); 		
		Set<String> ids = client.getChangedTasksSince(repository.getRepositoryUrl(), date, results);
		if(ids.contains(task.getTaskId()))
			return true;
		
		return false;
	}
}
