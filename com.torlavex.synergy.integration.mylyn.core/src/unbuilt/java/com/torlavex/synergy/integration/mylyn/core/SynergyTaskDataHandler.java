/*
 * Reads one Synergy task by its id and turns it into Mylyn task data. getTaskData takes a client
 * from the shared client manager and builds an empty TaskData. It splits the id on the
 * repository's DCM delimiter into an instance and a task number, then queries the repository. It
 * copies the fixed-position fields of the first result row into attributes under the root, and
 * getTaskAttachments adds one attachment attribute per attachment found. The constructor creates
 * the client manager once. initializeTaskData returns false and postTaskData returns null, so
 * tasks are neither initialized nor written back.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.Cast;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.mylyn.tasks.core.ITaskMapping;
import org.eclipse.mylyn.tasks.core.RepositoryResponse;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskDataHandler;
import org.eclipse.mylyn.tasks.core.data.TaskAttachmentMapper;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskData;

/**
 * The Synergy Task Data Handler class.
 */
@SuppressWarnings ("restriction")
public class SynergyTaskDataHandler extends AbstractTaskDataHandler {
	
	/**
	 * A client manager for all clients of this repository
	 */
	private SynergyClientManager clientManager;

	// Creates the client manager here so that getTaskData can read the clientManager field
	// directly instead of going through getClientManager.
	public SynergyTaskDataHandler(SynergyRepositoryConnector connector) {
		super();
		
		getClientManager();
	}
		
	/**
	 * Returns a Synergy specific TaskData object
	 */
	public TaskData createTaskData(SynergyClient client,
			TaskRepository taskRepository, IProgressMonitor monitor,
			String id) {
		
		// Each call gets a new attribute mapper for the repository. The kind string "synergy" and
		// the repository URL tie the data to this connector and repository.
		return new TaskData(getAttributeMapper(taskRepository),
				"synergy", taskRepository.getRepositoryUrl(), id);
	}

	/**
	 * Returned filled out TaskData object
	 */
	public TaskData getTaskData(TaskRepository taskRepository, String id,
			IProgressMonitor monitor) throws CoreException {

		// The client comes from the manager made in the constructor and runs the task query
		// further down.
		SynergyClient client = clientManager.getClient(taskRepository);
		TaskData taskData = createTaskData(client, taskRepository, monitor, id);
		
		// initialize to system defaults to assure they always have a value
		String 
			_synopsis = "",
			_priority = "",
			_release = "",
			_version = "",
			_instance = "",
			_status = "",
			_description = "",
			_lastModified = "",
			_estCompletionDate = "",
			_estDuration = "",
			_taskSubsys = "",
			_platform = "",
			_resolver = "";

		
		CMApi api;
		String dcmDelim = "";
		// Without a CM API handle no query can run, so the error is logged and reported and null
		// is returned instead of throwing CoreException; callers must handle a null result.
		try {
			api = UIPlugin.getCCMObject(taskRepository.getRepositoryUrl());
		} catch (CmsException ce) {
			UIPlugin.logMessage(ce.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(ce.toString(), Message.ERROR);

			return null;
		}
		
		
		// Failing to get the delimiter is reported but does not stop the lookup: dcmDelim stays
		// empty and the whole id is then queried as a task number.
		try {
			dcmDelim = api.getDCMDelim(taskRepository.getRepositoryUrl());
		} catch (CmsException e) {
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", this.getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", this.getClass().getName(), Message.ERROR);
		}

		String queryString;

		// A null delimiter becomes empty so that trim and length below cannot fail.
		if (dcmDelim == null)
			dcmDelim = "";

		dcmDelim = dcmDelim.trim();

		String taskInstance = "";
		String taskNum = "";

		// The id is split only at a delimiter found after its first character. With delimiter "#"
		// and id "db1#42", loc is 3, the instance is "db1" and the number is "42". With "#42", loc
		// is 0, nothing is split and the whole id is the task number.
		if (dcmDelim.length() > 0) {
			int loc = id.indexOf(dcmDelim);
			if (loc > 0) {
				taskInstance = id.substring(0, loc);
				taskInstance = taskInstance.trim();
				taskNum = id.substring(loc + 1);
			}
		}

		// values are enclosed in single quotes within the query and cannot contain one
		if (id.indexOf('\'') >= 0) {
			// Checking id covers taskNum and taskInstance as well, because both are substrings of
			// it.
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. Task "+id+" not found.", this.getClass().getName(), Message.ERROR);
			return null;
		}

		// For "db1#42" this gives task_number='42' and instance='db1'. For a plain "42" it gives
		// task_number='42', which can match the same number in more than one instance.
		if (taskInstance.length() > 0) {
			queryString = "task_number='" + taskNum + "' and instance='"
					+ taskInstance + "'";
		} else {
			queryString = "task_number='" + id + "'";
		}
		

		// The attributes of the task are returned by position:
		// 0 - PROPOSED_TASKS
		// 1 - PRIORITY
		// 2 - SYNOPSIS
		// 3 - RELEASE
		// 4 - VERSION
		// 5 - INSTANCE
		// 6 - DESCRIPTION (a.k.a operation_log.comment)
		// 7 - STATUS
		// 8 - ESTIMATED_COMPLETION_DATE (a.k.a due_date)
		// 9 - ESTIMATED_DURATION
		// 10 - needs_review
		// 11 - LAST_MODIFIED
		// 12 - SUBSYSTEM (a.k.a prop_subsystem)
		// 13 - PLATFORM
		// 14 - PROPOSED_RESOLVER
		// 15 - MODIFICATION_TIME
		Collection<List<String>> results = client.getTasksFromQuery(taskRepository.getRepositoryUrl(), queryString);

		// find first entry in list of lists of strings
		if (results.isEmpty() == true) {
			// An empty result means no task matched. Like the other failures, this returns null
			// after logging.
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. Task "+id+" not found.", this.getClass().getName(), Message.ERROR);
			return null;
		}

		// Only the first row is used and any further matches are ignored. The row must hold at
		// least 15 entries, because index 14 is read. Positions 0, 10 and 15 are not copied.
		List<String> attrList = results.iterator().next();

		_priority = attrList.get(1).toString();
		_synopsis = attrList.get(2).toString();
		_release = attrList.get(3).toString();
		_version = attrList.get(4).toString();
		_instance = attrList.get(5).toString();
		_description = attrList.get(6).toString();
		_status = attrList.get(7).toString();
		_estCompletionDate = attrList.get(8).toString();
		_estDuration = attrList.get(9).toString();
		_lastModified = attrList.get(11).toString();
		_taskSubsys = attrList.get(12).toString();
		_platform = attrList.get(13).toString();
		_resolver = attrList.get(14).toString();

		// get and add attachments to taskData
		getTaskAttachments(taskRepository,id, taskData);
		
		// Each field becomes a single-valued attribute under the root, named by a plain id. The
		// attachment attributes were added to the same root before these.
		createAttribute(taskData, "synopsis", _synopsis);
		createAttribute(taskData, "priority", _priority);
		createAttribute(taskData, "duedate", _estCompletionDate);
		createAttribute(taskData, "release", _release);
		createAttribute(taskData, "version", _version);
		createAttribute(taskData, "instance", _instance);
		createAttribute(taskData, "status", _status);
		createAttribute(taskData, "platform", _platform);
		createAttribute(taskData, "subsystem", _taskSubsys);
		createAttribute(taskData, "description", _description);
		createAttribute(taskData, "resolver", _resolver);
		createAttribute(taskData, "estduration", _estDuration);
		createAttribute(taskData, "lastmodified", _lastModified);

		
		return taskData;
	}

	/* Nothing to do here */
	public boolean initializeTaskData(TaskRepository repository,
			TaskData data, ITaskMapping initializationData,
			IProgressMonitor monitor) throws CoreException {

		// Returning false tells the framework that no task data was initialized for a new task.
		return false;
	}

	/**
	 * Posting changes to a Synergy repository is not supported; always returns null.
	 */
	public RepositoryResponse postTaskData(TaskRepository taskRepository,
			TaskData taskData, Set<TaskAttribute> oldAttributes,
			IProgressMonitor monitor) throws CoreException {
		return null;  


	}

	// Synchronized so that concurrent first calls cannot create two managers; later calls return
	// the same instance.
	public synchronized SynergyClientManager getClientManager() {
		if (clientManager == null) {
			clientManager = new SynergyClientManager();
		}
		return clientManager;
	}

	public TaskAttributeMapper getAttributeMapper(TaskRepository taskRepository) {
		// No mapper is cached; every call builds a new one.
		return new SynergyAttributeMapper(taskRepository);
	}
	
	
	/**
	 * Create an new attribute. <br> Utility method so attributes can be added to the
	 * taskData.getRoot(), otherwise they will be invisible to the Eclipse
	 * framework.
	 */
	public TaskAttribute createAttribute(TaskData data, String attrName,
			String attrValue) {
		// The attribute is created on the root so the framework can see it, and the value is added
		// to it.
		TaskAttribute attribute = data.getRoot().createAttribute(attrName);
		attribute.addValue(attrValue);
		return attribute;
	}

	/**
	 * Get meta data from CCM Task Multi-Value Attribute and populate taskData with the information.  Each
	 * Attachment is assigned a Task Attribute of "task.common.attachment-n"
	 */
	public void getTaskAttachments(TaskRepository taskRepository,String id, TaskData taskData) {

		SynergyAttachment[] saList;
		
		// This method gets its own CM API handle. On any failure it reports the error and returns,
		// leaving taskData without attachments, and getTaskData still returns that data.
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(taskRepository.getRepositoryUrl());
		} catch (CmsException ce) {
			UIPlugin.logMessage(ce.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(ce.toString(), Message.ERROR);
			return;
		}
		
	
		// check for attachments
		try {
			saList = api.getAllAttachmentsFromTask(taskRepository.getRepositoryUrl(),id);
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. "+e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. "+e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
		 
		// Attachments are numbered from 1 in array order, so the first one becomes
		// "task.common.attachment-1".
		for (int i = 0; i < saList.length; i++) {
			// Each attachment exposes its metadata as a string map. The keys read below are
			// filename, owner, createtime, content_type, description and size.
			Map<String, String> attrsMap = (Map<String, String>) Cast.uncheckedCast(saList[i].getAttsMap());

		
			String fileName = attrsMap.get("filename");
			String owner = attrsMap.get("owner");
			String date = attrsMap.get("createtime");
			String contentType = attrsMap.get("content_type");
			String description = attrsMap.get("description");
			String size = attrsMap.get("size");

			TaskAttachmentMapper attachMapper = new TaskAttachmentMapper();
			// The owner string is used both as the person id and as the display name.
			attachMapper.setAuthor(taskRepository.createPerson(owner));
			attachMapper.getAuthor().setName(owner);
			
			// use the part of the file name after the first space
			int loc=fileName.indexOf(" ");
			// With "123 report.txt", loc is 3 and the name is "report.txt". With no space, loc is
			// -1 and substring(0) keeps the whole name. The name also serves as the attachment id,
			// so two attachments with the same name get the same id.
			String newAttName = fileName.substring(loc+1);
			attachMapper.setFileName(newAttName);

			attachMapper.setAttachmentId(newAttName);
			
			if(contentType != null)
				attachMapper.setContentType(contentType);
			
			if(description != null)
				attachMapper.setDescription(description);
			
			// A size that is not a valid long throws NumberFormatException, which propagates out
			// through getTaskData.
			if (size != null) attachMapper.setLength(Long.parseLong(size));
			if (date != null) attachMapper.setCreationDate(CMUtil.getComplexDateFromString(date));

			// apply attachMapper to standard taskAttribute prefix
			TaskAttribute attachAttribute = taskData.getRoot().createAttribute("task.common.attachment-"+(i+1));
			// Writes the author, file name, id, type, description, length and date set above into
			// child attributes of the new attachment attribute.
			attachMapper.applyTo(attachAttribute);
		}
	}
	
	
}
