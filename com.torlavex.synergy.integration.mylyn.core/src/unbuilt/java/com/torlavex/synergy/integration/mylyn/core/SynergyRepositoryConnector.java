/*
 * Connects Mylyn to a Synergy repository: it runs queries into TaskData, reconciles fields between
 * local tasks and the repository, and records a synchronization time stamp. performQuery fetches
 * rows through a SynergyClient from the lazily created client manager, turns each row into
 * TaskData via SynergyTaskDataHandler, keeps the rows in the results field, and marks session
 * tasks stale when hasTaskChanged says so. hasTaskChanged reads that field, so it only sees rows
 * from the latest successful performQuery on this connector. updateTaskFromTaskData either pushes
 * local edits to Synergy or adopts the repository's dates, decided by comparing modification
 * times, and postSynchronization stores the newest changed-task time as the repository time stamp.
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
import java.util.Collection;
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

        /**
         * Returned unchanged by getLabel.
         */
        private static String LABEL = "Synergy Repository";

        /**
         * Built with this connector passed in; it builds TaskData in performQuery and serves
         * getTaskData.
         */
        private final SynergyTaskDataHandler taskDataHandler = new
        SynergyTaskDataHandler(this);

        /**
         * Null until the first getClientManager call; read it only through that method.
         */
        private SynergyClientManager clientManager;

        private final SynergyAttachmentHandler attachmentHandler = new
        SynergyAttachmentHandler();

        /**
         * Rows from the latest successful performQuery, overwritten by each one; a query that
         * returns null leaves the previous rows in place.
         */
        private Collection<List<String>> results;

        @Override

        public AbstractTaskAttachmentHandler getTaskAttachmentHandler() {
                return attachmentHandler;
        }

        @Override
        public boolean canCreateNewTask(TaskRepository arg0) {
                return true;
        }

        @Override
        public boolean canCreateTaskFromKey(TaskRepository arg0) {
                return true;
        }

        @Override
        public String getLabel() {
                return LABEL;
        }
        /**
         * Task URLs are not mapped here: this method, getTaskIdFromTaskUrl and getTaskUrl return
         * an empty string for any input.
         */
        @Override
        public String getRepositoryUrlFromTaskUrl(String arg0) {
                return "";
        }

        @Override
        public String getTaskIdFromTaskUrl(String arg0) {
                return "";
        }

        @Override
        public String getConnectorKind() {
                // Kind string by which Mylyn matches repositories to this connector.
                return "synergy";
        }

        @Override
        public String getTaskUrl(String arg0, String arg1) {
                return "";
        }

        @Override
        public IStatus performQuery(TaskRepository repository, IRepositoryQuery query,
                        TaskDataCollector resultCollector, ISynchronizationSession session,
                        IProgressMonitor monitor) {

                // The row count is not known before the query runs, so no total amount of work is
                // given.
                monitor.beginTask("Running query", IProgressMonitor.UNKNOWN);

                // The manager is created on first use by getClientManager.
                SynergyClient client = getClientManager().getClient(repository); 

                Collection<List<String>> queryResults;

                // The repository URL serves as the Synergy connection name, and the query's URL
                // field carries the query string sent to Synergy.
                queryResults = client.getTasksFromQuery(repository.getRepositoryUrl(), query.getUrl());

                // Null means the client already reported an error; returning here leaves results
                // holding the previous rows.
                if (queryResults == null)
                        return Status.CANCEL_STATUS;

                // Stored before the rows are read. hasTaskChanged compares tasks against these
                // rows.
                results =  queryResults;

                Map<String, ITask> taskById = null;

                // The map exists only when there is a session, keyed by task id so each row's
                // display name can find its local task; without a session no task is marked stale.
                if (session != null && taskById == null) {
                        taskById = new HashMap<String, ITask>();
                        for (ITask task : session.getTasks()) {
                                taskById.put(task.getTaskId(), task);
                        }
                }

                for (List<String> attrList : queryResults) {
                        // Only the display name is trimmed because it serves as task id and map
                        // key; positions 4 (version) and 10 (actual_duration) are not read.
                        String _displayname = attrList.get(0).toString().trim();
                        String _priority = attrList.get(1).toString();
                        String _synopsis = attrList.get(2).toString();
                        String _release = attrList.get(3).toString();
                        String _instance = attrList.get(5).toString();
                        String _description = attrList.get(6).toString();
                        String _status = attrList.get(7).toString();
                        String _lastModified = attrList.get(11).toString();
                        String _subsystem = attrList.get(12).toString();
                        String _platform = attrList.get(13).toString();
                        String _resolver = attrList.get(14).toString();
                        String _estCompletionDate = attrList.get(8).toString();
                        String _estDuration = attrList.get(9).toString();

                        // Each row gets its own TaskData under its display name; attachments and
                        // the fields below are added under the keys that updateTaskFromTaskData
                        // reads back.
                        TaskData taskData = taskDataHandler.createTaskData(client, repository, monitor, _displayname);

                        taskDataHandler.getTaskAttachments(repository, _displayname,taskData);
                        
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

                        ITask task = taskById != null ? taskById.get(_displayname) : null;

                        // hasTaskChanged compares against the rows stored in results above, so a
                        // match depends on this row's modify_time being after the repository time
                        // stamp.
                        if (task != null && hasTaskChanged(repository, task, taskData)) {
                                session.markStale(task);
                        }

                        // Every row is delivered, whether or not a local task matched it.
                        resultCollector.accept(taskData);
                }

                return Status.OK_STATUS;
        }

        @Override
        public void updateTaskFromTaskData(TaskRepository repository, ITask task,
                        TaskData taskData) {

                // These attribute keys must match the ones performQuery creates.
                String _status = taskData.getRoot().getAttribute("status").getValue();
                
                String _connectionName = repository.getRepositoryUrl();

		String _taskinstance = taskData.getRoot().getAttribute("instance").getValue();
		// An empty instance falls back to "probtrac", which is the value passed as the instance to
		// updateTask.
		if (_taskinstance.length() <= 0){
			_taskinstance = "probtrac";	
		}
		
		String _estimatedeffort = taskData.getRoot().getAttribute("estduration").getValue();
		
		String _estimateddate = taskData.getRoot().getAttribute("duedate").getValue();
		
		String _synopsis = taskData.getRoot().getAttribute("synopsis").getValue();
		
		String _resolver = taskData.getRoot().getAttribute("resolver").getValue();
		
		String _release = taskData.getRoot().getAttribute("release").getValue();
		
		String _priority = taskData.getRoot().getAttribute("priority").getValue();
		
		String _subsystem = taskData.getRoot().getAttribute("subsystem").getValue();
		
		String _platform = taskData.getRoot().getAttribute("platform").getValue();
		
		String _lastModified = taskData.getRoot().getAttribute("lastmodified").getValue();
	    
		String _description= taskData.getRoot().getAttribute("description").getValue();
						
			// Summary, priority and owner are copied from the task data on every call, before the
			// date comparison.
			task.setSummary(_synopsis);
			task.setPriority(_priority);
			task.setOwner(_resolver);
				
			    Date taskDataLastModified = CMUtil.getDateFromString(_lastModified);
			   
			    Date taskLastModified = task.getModificationDate();
				   
			    // The push branch needs a local modification date, a repository date that is not
			    // newer, and a working status; for example equal dates enter this branch but fail
			    // the strict before check below, so nothing is sent and no date changes, while a
			    // newer repository date, a null local date or a non-working status goes to the
			    // else branch.
			    if ((taskLastModified != null) && !taskDataLastModified.after(taskLastModified) && isWorkingState(_status))  {
				
				if (taskDataLastModified.before(taskLastModified)) {
					
								// the local task is newer, push its details to the Synergy database
								String taskDueDate = CMUtil.getStringFromDate(task.getDueDate());

								CMApi ccm;

								try {
									ccm = UIPlugin.getCCMObject(_connectionName);
								} catch (CmsException e) {
									UIPlugin.logMessage(e.toString(),this.getClass().getName(), Message.ERROR);
									UIPlugin.reportMessage(e.toString(), Message.ERROR);
									return;
									}

								try{
								// Most fields come from the task data, but the due date comes from
								// the local task; on failure a fixed message is traced, reported
								// and logged, without the exception text.
								ccm.updateTask(_connectionName, task.getTaskId(), _taskinstance, _synopsis, _resolver, _release, _priority, _subsystem, _platform, _estimatedeffort, taskDueDate, _description);
								}catch(CmsException exp)
								{
									UIPlugin.traceMessage("Error in modifying task. ", this.getClass().getName());
									UIPlugin.reportMessage("Error in modifying task. See log for more details.", Message.ERROR);
									UIPlugin.logMessage("Error in modifying task. ", this.getClass().getName(), Message.ERROR);
								} catch (BlankPasswordException e) {
									UIPlugin.traceMessage("Error in modifying task. ", this.getClass().getName());
									UIPlugin.reportMessage("Error in modifying task. See log for more details.", Message.ERROR);
									UIPlugin.logMessage("Error in modifying task. ", this.getClass().getName(), Message.ERROR);
									}
								}
						
					} else {
	
						//  if the task modification date set in the mylyn plug-in is outdated,
						// it doesn't have a task modification date, or the task is not in a working state,
						// then set the task modification date with lastModified date of the task data and the task due date
					
					    task.setDueDate(CMUtil.getDateFromString(_estimateddate));
						// Storing the repository's time makes the next comparison see equal dates,
						// which sends nothing back.
						task.setModificationDate(CMUtil.getDateFromString(_lastModified));		 
					}
	    }

        /**
         * The time stamp is written only after a full synchronization whose status is still null.
         */
        public void postSynchronization(ISynchronizationSession event, IProgressMonitor monitor)
                        throws CoreException {
                try {
                        // One unit of work; done sits in finally so the monitor completes even if
                        // writing the time stamp throws.
                        monitor.beginTask("", 1);

                        if (event.isFullSynchronization() && event.getStatus() == null) {

                                 /* we should  set the new time stamp for the Task repository */
                               event.getTaskRepository().setSynchronizationTimeStamp(getSynchronizationTimestamp(event));
                        }
                } finally {
                        monitor.done();
                }
        }

        private String getSynchronizationTimestamp(ISynchronizationSession event) {
                // Starting at the epoch lets the first non-null modification date win; when no
                // changed task has one, the repository's existing stamp is returned unchanged,
                // even if it is null.
                Date mostRecent = new Date(0);
                String mostRecentTimeStamp = event.getTaskRepository().getSynchronizationTimeStamp();
                for (ITask task : event.getChangedTasks()) {
                        // For each task, check if its modification date is newer (after) than the current most recent.
                        Date taskModifiedDate = task.getModificationDate();
                        if ((taskModifiedDate != null) && (taskModifiedDate.after(mostRecent))) {
                                mostRecent = taskModifiedDate;
                                // Update the string representation of the task with the most recent modification date
                                mostRecentTimeStamp = CMUtil.getStringFromDate(taskModifiedDate);
                        }
                }

                return mostRecentTimeStamp;
        }

        @Override
        public AbstractTaskDataHandler getTaskDataHandler() {
                return taskDataHandler;
        }

        /**
         * Synchronized so that concurrent first callers all get the same manager instance.
         */
        public synchronized SynergyClientManager getClientManager() {
                if (clientManager == null) {
                        clientManager = new SynergyClientManager();
                }
                return clientManager;
        }

        /**
         * Exact, case-sensitive match against each entry of ICMSElement.WORKING_STATES, with each
         * entry cast to String.
         */
        public boolean isWorkingState(String stateName) {
                for (Object element : ICMSElement.WORKING_STATES) {
                        if (stateName.compareTo((String) element) == 0)
                                return true;
                }

                return false;
        }



		@Override
		public TaskData getTaskData(TaskRepository repository, String taskId, IProgressMonitor monitor) throws CoreException {
			// Delegates to the task data handler with the same arguments.
			return taskDataHandler.getTaskData(repository, taskId, monitor);
		}

		/**
		 * Repository configuration is never refreshed; the method body is empty.
		 */
		@Override
		public void updateRepositoryConfiguration(TaskRepository repository,
				IProgressMonitor monitor) throws CoreException {
		}
		

       

        /**
         * Decision order: partial data is checked by TaskMapper, then a missing or unparsable
         * repository time stamp counts as changed, and otherwise the stored query rows decide.
         */
        public boolean hasTaskChanged(TaskRepository repository, ITask task, TaskData taskData) {
                TaskMapper mapper = new TaskMapper(taskData);

                if (taskData.isPartial()) {
                        return mapper.hasChanges(task);
                }

                // With no stored synchronization time stamp every task counts as changed.
                if(repository.getSynchronizationTimeStamp() == null)
                        return true;


                SimpleDateFormat dateformatMMDDYY = new SimpleDateFormat("MM/dd/yy hh:mm aaa");

                Date date = new Date(0);


                try
                {
                        // Same pattern as getChangedTasksSince, so a stamp written in another form
                        // fails to parse and counts as changed.
                        date = dateformatMMDDYY.parse(repository.getSynchronizationTimeStamp());

                }
                catch (ParseException e)
                {
                        return true;
                }

                SynergyClient client = getClientManager().getClient(repository);
                // Uses the rows kept by the latest performQuery; when results is null the set is
                // empty and the answer is false, otherwise the task counts as changed only if its
                // id is among the rows modified strictly after the stamp.
                Set<String> ids = client.getChangedTasksSince(repository.getRepositoryUrl(), date,results);
                return ids.contains(task.getTaskId());
        }
}
