/*
 * Builds Mylyn TaskData for Synergy tasks. getTaskData resolves an id into a query, reads the
 * first result row by position and fills root attributes, and getTaskAttachments adds one
 * attachment attribute per file Synergy reports. The connector calls createTaskData,
 * createAttribute and getTaskAttachments directly when turning query rows into TaskData, so both
 * paths share attribute names; only getTaskData adds "version". Each TaskData is created with a
 * new SynergyAttributeMapper. Failures are logged and reported through UIPlugin and end in a null
 * result or an early return rather than an exception.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.common.SynergyAttachment;

import java.util.ArrayList;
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

public class SynergyTaskDataHandler extends AbstractTaskDataHandler {

	public SynergyRepositoryConnector connector;
	private SynergyClientManager clientManager;

	/**
	 * Creates this handler's own client manager eagerly so that getTaskData can use the field
	 * directly.
	 */
	public SynergyTaskDataHandler(SynergyRepositoryConnector connector) {
		this.connector = connector;
		this.getClientManager();
	}

	/**
	 * Each TaskData gets kind "synergy", the repository URL and the given id.
	 */
	public TaskData createTaskData(SynergyClient client, TaskRepository repository, IProgressMonitor monitor,
			String id) {

		return new TaskData(getAttributeMapper(repository), "synergy",
				repository.getRepositoryUrl(), id);
	}

	/**
	 * Returns null when the connection lookup fails, when the id contains a single quote, or when
	 * the query finds no row. If several rows match, only the first is used.
	 */
	public TaskData getTaskData(TaskRepository repository, String id, IProgressMonitor monitor) throws CoreException {
		SynergyClient client = clientManager.getClient(repository);
		TaskData taskData = createTaskData(client, repository, monitor, id);
		String _synopsis = "";//$NON-NLS-1$
		String _priority = "";//$NON-NLS-1$
		String _release = "";//$NON-NLS-1$
		String _version = "";//$NON-NLS-1$
		String _instance = "";//$NON-NLS-1$
		String _status = "";//$NON-NLS-1$
		String _description = "";//$NON-NLS-1$
		String _lastModified = "";//$NON-NLS-1$
		String _estCompletionDate = "";//$NON-NLS-1$
		String _estDuration = "";//$NON-NLS-1$
		String _taskSubsys = "";//$NON-NLS-1$
		String _platform = "";//$NON-NLS-1$
		String _resolver = "";//$NON-NLS-1$

		String dcmDelim = "";//$NON-NLS-1$
		
		CMApi api=null;
		try{
			api = UIPlugin.getCCMObject(repository.getRepositoryUrl());
		}
		catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return null;
		}
		// A failed delimiter lookup is reported but not fatal. The delimiter stays empty, and the
		// whole id is then queried as a task number.
		try {
			dcmDelim = api.getDCMDelim(repository.getRepositoryUrl());
		} catch (CmsException e) {
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", getClass().getName(), Message.ERROR);
		}
		catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Cannot get dcm delimiter. ", getClass().getName());
			UIPlugin.reportMessage("Cannot get dcm delimiter. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot get dcm delimiter. ", getClass().getName(), Message.ERROR);
		}
		
		if(dcmDelim ==null)
			dcmDelim = "";
		dcmDelim = dcmDelim.trim();
		
		String taskInstance = "";//$NON-NLS-1$
		String taskNum = "";//$NON-NLS-1$
		
		// Splits ids of the form instance, delimiter, number. For example, with delimiter "#",
		// "inst#42" gives instance "inst" and number "42". An absent delimiter, or one at position
		// 0, leaves the instance empty. The number starts one character after the delimiter's
		// first position.
		if(dcmDelim.length()>0){
			int loc = id.indexOf(dcmDelim);
			if(loc>0){
				taskInstance = id.substring(0,loc);
				taskInstance = taskInstance.trim();
				taskNum = id.substring(loc+1);
			}
		}
		
		// Ids containing a single quote are refused before they can reach the quoted query string
		// below.
		if(id.indexOf('\'') >= 0){
			UIPlugin.traceMessage("Error during task query", getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. "+ "Task " + id + " not found.", getClass().getName(), Message.ERROR);
			return null;
		}
		
		String queryString = "";//$NON-NLS-1$
		if(taskInstance.length()>0){
			queryString="task_number='" + taskNum + "' and instance='" + taskInstance + "'";//$NON-NLS-1$
		}
		else{
			// Without an instance, the full untrimmed id is used as the task number.
			queryString = "task_number='" + id + "'";//$NON-NLS-1$
		}

		List results = client.getTasksFromQuery(repository.getRepositoryUrl(), queryString);

		if(results == null || results.size()<1){
			UIPlugin.traceMessage("Error during task query", getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. "+ "Task " + id + " not found.", getClass().getName(), Message.ERROR);
			return null;
		}

		// Uses the same positional layout the connector reads, plus index 4 as version. Index 0 is
		// not read here; the caller's id is used instead.
		ArrayList attrList = (ArrayList)results.get(0);
		_priority		= attrList.get(1).toString();
		_synopsis		=	attrList.get(2).toString();
		_release			=	attrList.get(3).toString();
		_version		=	attrList.get(4).toString();
		_instance		=	attrList.get(5).toString();
		_description		=	attrList.get(6).toString();
		_status			=	attrList.get(7).toString();
		_estCompletionDate =	attrList.get(8).toString();
		_estDuration	=	attrList.get(9).toString();
		_lastModified	=	attrList.get(11).toString();
		_taskSubsys	=	attrList.get(12).toString();
		_platform	=	attrList.get(13).toString();
		_resolver		=	attrList.get(14).toString();
		
		getTaskAttachments(repository, id, taskData);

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

	public boolean initializeTaskData(TaskRepository repository, TaskData data, ITaskMapping initializationData,
			IProgressMonitor monitor) throws CoreException {
		return false;
	}
	
	public RepositoryResponse postTaskData(TaskRepository repository, TaskData taskData,
			Set<TaskAttribute> oldAttributes, IProgressMonitor monitor) throws CoreException {
		return null;
	}
	public synchronized SynergyClientManager getClientManager() {
		if(clientManager == null)
			clientManager = new SynergyClientManager();
		return clientManager;
	}
	public TaskAttributeMapper getAttributeMapper(TaskRepository taskRepository) {
		return new SynergyAttributeMapper(taskRepository);
	}

	/**
	 * Adds a root attribute that holds a single string value and returns it.
	 */
	public TaskAttribute createAttribute(TaskData data, String attrName, String attrValue) {
		TaskAttribute attribute = data.getRoot().createAttribute(attrName);
		attribute.addValue(attrValue);
		return attribute;
	}
	
	/**
	 * Loads attachments through the repository's CMApi and records each one as a TaskAttribute
	 * named with the attachment prefix and a 1-based index. Connection or query failures are
	 * logged and reported and leave taskData without attachment attributes.
	 */
	public void getTaskAttachments(TaskRepository repository, String id, TaskData taskData){
		int i =0;
		CMApi api=null;
		try{
			api = UIPlugin.getCCMObject(repository.getRepositoryUrl());
		}
		catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		SynergyAttachment[] attachments = null;
		try{
			attachments = api.getAllAttachmentsFromTask(repository.getRepositoryUrl(), id);			
		}
		catch (CmsException e) {
			UIPlugin.traceMessage("Error during task query", getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), getClass().getName(), Message.ERROR);
			return;
		}
		catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during task query", getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), getClass().getName(), Message.ERROR);
			return;
		}

		// Content type, description, size and creation time are set only when their keys are
		// present in the attachment's map.
		for (;i<attachments.length;i++){
			Map<String,String> attrsMap = attachments[i].getAttsMap();
			String fileName = attrsMap.get("filename");
			String owner = attrsMap.get("owner");
			String date = attrsMap.get("createtime");
			String contentType = attrsMap.get("content_type");
			String description = attrsMap.get("description");
			String size = attrsMap.get("size");
			TaskAttachmentMapper mapper = new TaskAttachmentMapper();
			mapper.setAuthor(repository.createPerson(owner));
			mapper.getAuthor().setName(owner);
		
			// The attachment id is the file name after its first space, so "7 notes.txt" becomes
			// "notes.txt". With no space, indexOf returns -1 and the whole name is kept. The same
			// value serves as both file name and id.
			int spaceIndex = fileName.indexOf(" ");
			String attachmentId = fileName.substring(spaceIndex+1);
			mapper.setFileName(attachmentId);
			mapper.setAttachmentId(attachmentId);
			if (contentType!=null)
				mapper.setContentType(contentType);
			if (description!=null)
				mapper.setDescription(description);
			// Size must be decimal text that fits a long, or Long.parseLong throws
			// NumberFormatException.
			if (size!=null)
				mapper.setLength(Long.parseLong(size));
			if (date!=null)
				mapper.setCreationDate(CMUtil.getComplexDateFromString(date));
			TaskAttribute attribute = taskData.getRoot().createAttribute(TaskAttribute.PREFIX_ATTACHMENT+(i+1));
			mapper.applyTo(attribute);		
		}
	}
}
