/*
 * Moves task attachments between Mylyn and a Synergy connection reached through UIPlugin, using
 * the repository URL as the connection name. Downloads ask CMApi for the attachment as a local
 * file and return a stream on it. Uploads copy the Mylyn source into a file in a new temporary
 * directory, collect content type, description and size, and attach the file, switching to an
 * update when the server reports that the attachment already exists. Failures are traced, reported
 * and logged through UIPlugin and surface as a CoreException from createError, except in
 * updateAttachment, which only reports them.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;
import com.torlavex.synergy.integration.util.common.NoSuchAttachmentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.RepositoryStatus;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler;
import org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentSource;
import org.eclipse.mylyn.tasks.core.data.TaskAttachmentMapper;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;

public class SynergyAttachmentHandler extends AbstractTaskAttachmentHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler#canGetContent(org.eclipse.mylyn.tasks.core.TaskRepository, org.eclipse.mylyn.tasks.core.ITask)
	 */
	public boolean canGetContent(TaskRepository repository, ITask task) {
		// Content retrieval is offered for every repository and task without checking either.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler#canPostContent(org.eclipse.mylyn.tasks.core.TaskRepository, org.eclipse.mylyn.tasks.core.ITask)
	 */
	public boolean canPostContent(TaskRepository repository, ITask task) {
		// Posting content is likewise offered for every repository and task.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler#getContent(org.eclipse.mylyn.tasks.core.TaskRepository, org.eclipse.mylyn.tasks.core.ITask, org.eclipse.mylyn.tasks.core.data.TaskAttribute, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public InputStream getContent(TaskRepository repository, ITask task,
			TaskAttribute attachmentAttribute, IProgressMonitor monitor)
			throws CoreException {
		//here we instantiate and fill a new TaskAttachmentMapper
		//object from the TaskAttribute
		TaskAttachmentMapper attachment = TaskAttachmentMapper.createFrom(attachmentAttribute);

		// The attachment id is used as the file name on the server; without it the download stops
		// with a CoreException of code 1 before any connection is requested.
		String filename = attachment.getAttachmentId();
		if (filename == null) {
			throw new CoreException(new RepositoryStatus(
					repository.getRepositoryUrl(), IStatus.ERROR, MylynCorePlugin.PLUGIN_ID,
					1,
					"Attachment download from " + repository.getRepositoryUrl() + " failed, missing attachment filename."));	
		}
		
		CMApi api = null;

		// The repository URL names the connection, matching how the rest of this handler looks up
		// connections.
		String connectionName = repository.getRepositoryUrl();
		          
		try {
			// The downloaded file is opened as a stream and returned still open, so the caller
			// must close it; this method does not delete the file.
			api = UIPlugin.getCCMObject(connectionName);
			//getAttachmentFromTask() returns the downloaded file
			File file = api.getAttachmentFromTask(connectionName, task.getTaskId(), filename);
			InputStream inputStream;
			inputStream = new FileInputStream(file);
			return inputStream;
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during task query. " + e.toString());
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during task query. " + e.toString());
		} catch (NoSuchAttachmentException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during task query. " + e.toString());
		} catch (FileNotFoundException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during task query. " + e.toString());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentHandler#postContent(org.eclipse.mylyn.tasks.core.TaskRepository, org.eclipse.mylyn.tasks.core.ITask, org.eclipse.mylyn.tasks.core.data.AbstractTaskAttachmentSource, java.lang.String, org.eclipse.mylyn.tasks.core.data.TaskAttribute, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void postContent(TaskRepository repository, ITask task, AbstractTaskAttachmentSource source, String comment,
			TaskAttribute attachmentAttribute, IProgressMonitor monitor)
			throws CoreException {
		
		// The source name becomes the attachment file name once convertMylynContextName has run
		// over it.
		String connectionName = repository.getRepositoryUrl();
		String fileName = source.getName();
		String delim = "";
		CMApi api = null;
		
		// Progress counts against 100 units: 25 after the delimiter lookup, 50 more after staging,
		// then done at the end.
		monitor.beginTask("Uploading attachment...", 100);
		
        try {
        	api = UIPlugin.getCCMObject(connectionName);
        	// The delimiter is fetched first because convertMylynContextName needs it before the
        	// file is staged under its final name.
        	delim = api.getDelimiter(connectionName);
        } catch (CmsException e) {
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during upload attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during upload attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during upload attachment. " + e.toString());
        } catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during upload attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during upload attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during upload attachment. " + e.toString());
        }
        
        fileName = convertMylynContextName(fileName, delim);
        
        monitor.worked(25);

        // The file is staged under its converted name in a new temporary directory.
        File file = null;
        
        try {
			// createTempFile reserves a unique name; deleting that file and making a directory in
			// its place gives a fresh folder, so the staged file can carry exactly the converted
			// name.
			File dir = File.createTempFile("attachment", null);
			if (!dir.delete() || !dir.mkdir()) {
				throw new IOException("Unable to create directory " + dir);
			}
			file = new File(dir, fileName);
			InputStream inputStream = source.createInputStream(monitor);
			try {
			// Copies up to 1024 bytes at a time until read returns no more bytes; the nested
			// finally blocks close the output and then the input even when a read or write fails.
			OutputStream out = new FileOutputStream(file);
			try {
			
			byte buf[]=new byte[1024];
			int len;
			while((len=inputStream.read(buf))>0)
				out.write(buf,0,len);
			} finally {
				out.close();
			}
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			UIPlugin.traceMessage("Unable to create file attachment.", this.getClass().getName());
			if (file != null) {
				file.delete();
				file.getParentFile().delete();
			}
			throw createError(repository, "Unable to create file attachment. " + e.toString());
		}
		monitor.worked(50);

		// Content type and description start from the source, and size is its length as a decimal
		// string, so a 2048-byte source gives "2048".
		HashMap<String, String> attrsMap = new HashMap<String, String>();

		long length = source.getLength();
		String size = String.valueOf(length);
		attrsMap.put("content_type", source.getContentType());
		attrsMap.put("description", source.getDescription());
		attrsMap.put("size", size);

		// When Mylyn supplies an attachment attribute, its content type and description replace
		// the source's values; size always stays the source length.
		if (attachmentAttribute != null) {
			//here we instantiate and fill a new TaskAttachmentMapper
			//object from the TaskAttribute
			TaskAttachmentMapper attachment = TaskAttachmentMapper.createFrom(attachmentAttribute);

			attrsMap.put("content_type", attachment.getContentType());
			attrsMap.put("description", attachment.getDescription());
		}
		
		try {
			api = UIPlugin.getCCMObject(connectionName);
			// The staged file is sent under its converted name together with the attribute map.
			api.attachFileToTask(connectionName, task.getTaskId(), fileName, file, attrsMap);
		} catch (CmsException e) {
			// Only a CmsException whose text is exactly "Attachment already exists" switches to
			// updating the existing attachment; this path returns normally, so update failures
			// reach the user only through updateAttachment's own reports.
			if(e.toString().equals("Attachment already exists")){
				updateAttachment(connectionName, task.getTaskId(), fileName, file, monitor);
				monitor.done();
				return;
			}
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during upload attachment. " + e.toString());
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during upload attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during upload attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw createError(repository, "Error during upload attachment. " + e.toString());
		} finally {
			// This runs after a successful attach, after the update fallback and before any error
			// propagates, so the staged file and then its now-empty directory are removed in each
			// of these cases.
			file.delete();
			file.getParentFile().delete();
		}
		monitor.done();
	}


    /* 
     * Mylyn context file names (containing "xml.zip") may contain the
     * repository's restricted delimiter, so it is replaced by "###".
     */
    private String convertMylynContextName(String fileName, String restrictedChar) {
		// With a delimiter of "-", "task-context.xml.zip" becomes "task###context.xml.zip", while
		// a name without "xml.zip" such as "log-1.txt" is returned unchanged.
		if (fileName.contains("xml.zip")) {
			return fileName.replace(restrictedChar, "###");
		} else {
			return fileName;
		}
    }

	/**
	 * Wraps the message in an error RepositoryStatus for the repository URL under the plugin id
	 * with code 1, the same code getContent uses for a missing file name.
	 */
	private CoreException createError(TaskRepository repository, String message) {
		return new CoreException(new RepositoryStatus(repository.getRepositoryUrl(), IStatus.ERROR,
				MylynCorePlugin.PLUGIN_ID, 1, message));
	}
	/**
	 * Replaces the content of an existing attachment with the staged file; every failure is
	 * traced, reported and logged but not rethrown, so postContent still completes without an
	 * exception.
	 */
	private void updateAttachment(String connectionName, String taskId, String fileName, File file, IProgressMonitor monitor) {
		
		monitor.setTaskName("Updating " + fileName + "...");
		CMApi api = null;

		try {
			api = UIPlugin.getCCMObject(connectionName);
			api.updateTaskAttachment(connectionName, taskId, fileName, file);
			return;
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during update attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during update attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during update attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during update attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during update attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during update attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		} catch (NoSuchAttachmentException e) {
			UIPlugin.traceMessage("Error during update attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during update attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during update attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
	
	
	}
}
