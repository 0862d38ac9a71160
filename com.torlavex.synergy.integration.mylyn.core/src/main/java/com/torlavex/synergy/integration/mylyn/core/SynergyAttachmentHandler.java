/*
 * Moves Mylyn task attachments to and from a CM server through CMApi, using the repository URL as
 * the connection name. A download fetches the server file for a task and attachment id and returns
 * a stream on it. An upload reads the server's delimiter, renames Mylyn context archives, and
 * copies the content into a temporary directory. It then attaches that file with its content type,
 * description and size, and updates the existing attachment instead when the server says one
 * already exists. Failures are traced, reported and logged through UIPlugin, then either thrown as
 * a CoreException or, during an update, swallowed.
 */
package com.torlavex.synergy.integration.mylyn.core;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.JavaUtils;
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

	/**
	 * Fetches the attachment file of a task and returns a stream on it,
	 * or throws if it could not be fetched.
	 */
	@Override
	public InputStream getContent(TaskRepository repository, ITask task,
			TaskAttribute attachmentAttribute, IProgressMonitor monitor)
			throws CoreException {

		// The attachment id from the task attribute is used directly as the file name on the
		// server.
		TaskAttachmentMapper attachment = TaskAttachmentMapper
				.createFrom(attachmentAttribute);
		
	String filename = attachment.getAttachmentId();
	InputStream inputStream = null;

		// This check runs before any connection is opened, so a missing id fails without
		// contacting the server and gets its own message.
		if (filename == null) {
			throw new CoreException(new RepositoryStatus(
					repository.getRepositoryUrl(),
					IStatus.ERROR,
					MylynCorePlugin.PLUGIN_ID,
					1,
					"Attachment download from " + repository.getRepositoryUrl()
							+ " failed, missing attachment filename."));
		}
		CMApi api = null;
		String connectionName = repository.getRepositoryUrl();

		// Each of the four failures below is traced, reported and logged in the same way. The
		// method then fails with status code 1.
		try {
			// The repository URL serves both as the key for the API object and as the connection
			// argument to the API call.
			api = UIPlugin.getCCMObject(connectionName);
			File file = api.getAttachmentFromTask(connectionName,
					task.getTaskId(), filename);
			// The caller owns the returned stream and must close it; this method never closes it.
			inputStream = new FileInputStream(file);

		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass()
					.getName());
			UIPlugin.reportMessage(
					"Error during task query. See log for details.",
					Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(),
					this.getClass().getName(), Message.ERROR);
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass()
					.getName());
			UIPlugin.reportMessage(
					"Error during task query. See log for details.",
					Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(),
					this.getClass().getName(), Message.ERROR);
		} catch (NoSuchAttachmentException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass()
					.getName());
			UIPlugin.reportMessage(
					"Error during task query. See log for details.",
					Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(),
					this.getClass().getName(), Message.ERROR);
		} catch (FileNotFoundException e) {
			UIPlugin.traceMessage("Error during task query", this.getClass()
					.getName());
			UIPlugin.reportMessage(
					"Error during task query. See log for details.",
					Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(),
					this.getClass().getName(), Message.ERROR);
		}
		// A successful try always assigns a new stream, so null here means one of the catches ran;
		// this turns that swallowed exception into the thrown CoreException.
		if (inputStream == null)
			throw new CoreException(new RepositoryStatus(repository.getRepositoryUrl(), IStatus.ERROR,
					MylynCorePlugin.PLUGIN_ID, 1, "Attachment download from " + repository.getRepositoryUrl() + " failed."));
		return inputStream;
	}

	/**
	 * Writes the source to a temporary file and attaches it to the task,
	 * updating the existing attachment if one with that name exists.
	 */
public void postContent(TaskRepository repository, ITask task,
			AbstractTaskAttachmentSource source, String comment,
			TaskAttribute attachmentAttribute, IProgressMonitor monitor)
			throws CoreException {
		
		String connectionName = repository.getRepositoryUrl();
		String fileName = source.getName();
		String delim = "";
		CMApi api = null;
		
		// Progress is counted out of 100: 25 after the delimiter is read, 50 more after the file
		// is written, and done() covers the rest once the attachment is sent.
		monitor.beginTask("Uploading attachment...", 100);
		try{
			api = UIPlugin.getCCMObject(connectionName);
			// The delimiter is needed before any file is written. If it cannot be read, the upload
			// fails before creating a file.
			delim = api.getDelimiter(connectionName);
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during upload attachment. See log for details.", Message.ERROR);
		   	UIPlugin.logMessage("Error during upload attachment. " + e.toString(), this.getClass()
					.getName(), Message.ERROR);
			throw uploadFailed(repository);
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during upload attachment. See log for details.", Message.ERROR);
		   	UIPlugin.logMessage("Error during upload attachment. " + e.toString(), this.getClass()
					.getName(), Message.ERROR);
			throw uploadFailed(repository);
		}
		
		//Replace the restricted delimiter in Mylyn context file names.
		fileName = convertMylynContextName(fileName, delim);
		
		monitor.worked(25);
		// The file is staged under its converted name in a new temporary directory.
		File file = null;
		
		InputStream inputStream = null;
		OutputStream out = null;
		try {
			// createTempFile only reserves a unique path. Deleting it and creating a directory at
			// that path gives a new folder, so the file inside can keep the exact converted name.
			// If either step fails, the IOException below handles it like a write failure.
			File dir = File.createTempFile("attachment", null);
			if (!dir.delete() || !dir.mkdir()) {
				throw new IOException("Unable to create directory " + dir);
			}
			file = new File(dir, fileName);
			inputStream = source.createInputStream(monitor);
			out=new FileOutputStream(file);
			
			byte buf[]=new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 1024 bytes is written with its actual length, so the last partial chunk is not
            // padded.
            while((len=inputStream.read(buf))>0)
            out.write(buf,0,len);
            // These closes run only on success; on an IOException the catch closes both streams
            // instead.
            out.close();
            inputStream.close();

		} catch (IOException e) {
			UIPlugin.traceMessage("Unable to create file attachment.", this.getClass().getName());
			JavaUtils.close(out);
			JavaUtils.close(inputStream);
			// file is still null if the directory could not be made, so there is nothing to delete
			// yet.
			if (file != null) {
				file.delete();
				file.getParentFile().delete();
			}
			throw uploadFailed(repository);
		}
		monitor.worked(50);
		HashMap<String,String> attrsMap = new HashMap<String,String>();
		
		// The size always comes from the source, e.g. a length of 2048 becomes "2048", even when
		// the attribute replaces the other two values.
		long length = source.getLength();
		String size = String.valueOf(length);
		
		attrsMap.put("content_type", source.getContentType());
		attrsMap.put("description", source.getDescription());
		attrsMap.put("size", size);

		
		// When an existing attachment attribute is given, its content type and description replace
		// the ones taken from the source.
		if (attachmentAttribute != null) {
			TaskAttachmentMapper mapper = TaskAttachmentMapper
					.createFrom(attachmentAttribute);
			attrsMap.put("content_type", mapper.getContentType());
			attrsMap.put("description", mapper.getDescription());
		}
		
		try {
			api = UIPlugin.getCCMObject(connectionName);
			api.attachFileToTask(connectionName, task.getTaskId(), fileName, file, attrsMap);
		} catch (CmsException e) {
			// A duplicate is recognised only by this exact exception text; any other CmsException
			// fails the upload.
			if (e.toString().equals("Attachment already exists")){
				// The update runs before the finally block deletes the staged file, so it can
				// still send it. The finally block still runs after this return.
				updateAttachment(connectionName, task.getTaskId(), fileName, file, monitor);
				monitor.done();
				return;
			}else{
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during task query. See log for details.",	Message.ERROR);
			UIPlugin.logMessage("Error during task query. " + e.toString(),this.getClass().getName(), Message.ERROR);
			throw uploadFailed(repository);
			}
			
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during upload attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during upload attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during upload attachment. " + e.toString(), this.getClass().getName(), Message.ERROR);
			throw uploadFailed(repository);
		} finally {
			// make sure we delete the temp file
			file.delete();
			// The file is deleted before its parent because a directory can be deleted only when
			// it is empty.
			file.getParentFile().delete();
		}
		monitor.done();

	}
	
	/**
	 * Errors are reported and logged but not rethrown, so postContent finishes normally even if
	 * the update fails.
	 */
	private void updateAttachment(String connectionName, String taskId, String fileName, File upload, IProgressMonitor monitor){
		monitor.setTaskName("Updating " + fileName + "...");
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
			api.updateTaskAttachment(connectionName, taskId, fileName, upload );
		} catch (CmsException e) {
			UIPlugin.traceMessage("Error during update attachment.", this.getClass().getName());
			UIPlugin.reportMessage("Error during update attachment. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during update attachment. " + e.toString(),this.getClass().getName(), Message.ERROR);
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

	/**
	 * This builds the exception but does not throw it, so callers write "throw uploadFailed(...)"
	 * and the compiler sees that the path ends there.
	 */
	private CoreException uploadFailed(TaskRepository repository) {
		return new CoreException(new RepositoryStatus(repository.getRepositoryUrl(), IStatus.ERROR,
				MylynCorePlugin.PLUGIN_ID, 1, "Attachment upload to " + repository.getRepositoryUrl() + " failed."));
	}

	/**
	 * Both capability checks return true for every repository and task.
	 */
	public boolean canGetContent(TaskRepository repository, ITask task) {
		return true;
	}

	public boolean canPostContent(TaskRepository repository, ITask task) {
		return true;
	}
	
	/**
	 * Only names that contain "xml.zip" are changed, and every occurrence of the restricted string
	 * becomes "###". For example, with "-" as the delimiter, "a-b.xml.zip" becomes "a###b.xml.zip"
	 * while "a-b.txt" is returned unchanged.
	 */
	private String convertMylynContextName(String fileName, String restrictedChar){
		if(fileName.contains("xml.zip")){
			return fileName.replace(restrictedChar, "###");
		}
		return fileName;
	}
}
