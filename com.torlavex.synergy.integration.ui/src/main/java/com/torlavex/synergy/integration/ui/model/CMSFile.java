/*
 * Extends the tree element for files: it links a file to its CMSProject and a relative path,
 * fetches its contents through the CMApi of the connection, and builds the label and icon shown in
 * views. getContents calls getContentsFile, which asks the API for a local file name. getContents
 * then reads that file into memory and hands the name to CMUtil.deleteFile. getLabel loads the
 * decorator extension once, keeping it in UIPlugin's static fields, and passes the file's
 * attributes to it. On failure, the contents methods log the error and return null or "", and the
 * label falls back to the plain name.
 */
package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.decorator.DecoratorExtensionLoader;
import com.torlavex.synergy.integration.ui.decorator.IAuxDecorator;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CMUtil;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class CMSFile extends CMSElement {

	
    static final long serialVersionUID = -2572125453664101012L;
    String relativePath = "";
	
    /**
     * The project getters below dereference this without a check, so they need a non-null project.
     */
    CMSProject project = null;

	//	for getContentsFile
	String exceptionStr = "";
	String filename = "";
	
	/**
	 * Sets the type to FILE through the super constructor, which also rejects an empty connection
	 * before this point.
	 */
	public CMSFile(String connection, CMSProject prj, String _relativePath, String _name, String _version, String _elementType, String _instance, String _status, String _owner, String _release, String _task, 
			String _description) throws CmsException {
		super(connection,  _name, _version, _elementType, _instance, _status, _owner, _release, _task, _description, ICMSElement.FILE);
		if (connection == null || connection.length() <= 0) {
		    throw new CmsException("Connection NameCannott be  empty or null.");
		}
		project = prj;
		relativePath = _relativePath;	
	}

	/**
	 * The parsing super constructor leaves the type at DUMMY, so getContentsFile and getContents
	 * return null for such a file until setType(ICMSElement.FILE) is called.
	 */
	public CMSFile(String connection, String fourPartName, CMSProject prj) throws BlankPasswordException, CmsException {
		super(connection, fourPartName);
		project = prj;
	}

	/**
	 * Unlike CMSElement, these getters describe the owning project, not this file.
	 */
	public String getProjectFourPartName() throws BlankPasswordException, CmsException {
		return this.project.getFourPartName();
	}
	
	public String getProjectName() {
		return this.project.getName();		
	}
	
	public String getProjectVersion(){
		return this.project.getVersion();
	}
	
	public String getProjectInstance() {
		return this.project.getInstance();	
	}

	public CMSProject getProject()
	{
		return this.project;
	}
	
	public String getRelativePath()
	{
		return this.relativePath;
	}

	public void setRelativePath(String path)
	{
		relativePath = path;
	}
	
	/**
	 * Returns a local file name from api.getSourceFile, or "" when the call fails; API failures
	 * are logged here and not thrown. Only a failed getFourPartName or getCCMObject can throw from
	 * this method.
	 */
	public String getContentsFile() throws BlankPasswordException, CmsException
	{
		if (this.type != ICMSElement.FILE)
			return null;
		UIPlugin.traceMessage("getContentsFile(): ", this.getClass().getName());
		filename = "";
		exceptionStr = "";
		final CMApi api = UIPlugin.getCCMObject(this.connectionName);
		final String fourpartname = getFourPartName();
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				try {
					filename = api.getSourceFile(connectionName, fourpartname);
				} catch (CmsException exp) {
					exceptionStr = "Cannot get content file for '" + fourpartname + "'";
					UIPlugin.traceMessage("getContentsFile(): " + exceptionStr, this.getClass().getName());
					UIPlugin.logMessage(exceptionStr, this.getClass().getName(), Message.ERROR);
				} catch (BlankPasswordException exp) {
					exceptionStr = "Cannot get content file for '" + fourpartname + "'";
					UIPlugin.traceMessage("getContentsFile(): " + exceptionStr, this.getClass().getName());
					UIPlugin.logMessage(exceptionStr, this.getClass().getName(), Message.ERROR);
				}
			}
		});	
	
		// Clears any partial name, so callers see "" after an API error.
		if (exceptionStr.length() > 0)
			filename = "";
		UIPlugin.traceMessage("getContentsFile(): returns-" + filename, this.getClass().getName());
		return filename;		
	}
	
	/**
	 * Reads the file one byte at a time into a buffer and returns a stream over a copy of those
	 * bytes, so the file itself is not held open. Every I/O failure is logged and yields null.
	 */
	public InputStream getContents() throws BlankPasswordException, CmsException 
	{
		if (this.type != ICMSElement.FILE)
			return null;
		
		// The file name can be "" after an API error; opening it then fails and the method returns
		// null.
		String _content = getContentsFile();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int bbyte;
		FileInputStream filestream; 
		try {	
			filestream = new FileInputStream(_content);
		} catch (FileNotFoundException exp) {
			String errstr = "Cannot get contents for '" + getFourPartName() + "' " + exp.toString();
			UIPlugin.traceMessage("getContentsFile(): " + errstr, this.getClass().getName());
			UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
			UIPlugin.traceMessage("getContents(): returns-null", this.getClass().getName());
			return null;
		}
		
		try {
			bbyte = filestream.read();
		} catch (IOException exp ) {
			try { filestream.close(); } catch (IOException closeexp) { }
			String errstr = "Cannot get contents for '" + getFourPartName() + "' " + exp.toString();
			UIPlugin.traceMessage("getContentsFile(): " + errstr, this.getClass().getName());
			UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
			UIPlugin.traceMessage("getContents(): returns-null", this.getClass().getName());
			return null;
		}
		
		// read() returns -1 at end of file, which ends the loop.
		while (bbyte != -1) {
			bos.write(bbyte);
			
			try {
				bbyte = filestream.read();
			} catch (IOException exp ) {
				try { filestream.close(); } catch (IOException closeexp) { }
				String errstr = "Cannot get contents for '" + getFourPartName() + "' " + exp.toString();
				UIPlugin.traceMessage("getContentsFile(): " + errstr, this.getClass().getName());
				UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
				UIPlugin.traceMessage("getContents(): returns-null", this.getClass().getName());
				return null;		
			}
		}
		
		try {
			filestream.close();
		} catch (IOException exp ) {
			String errstr = "Cannot get contents for '" + getFourPartName() + "' " + exp.toString();
			UIPlugin.traceMessage("getContentsFile(): " + errstr, this.getClass().getName());
			UIPlugin.logMessage(errstr, this.getClass().getName(), Message.ERROR);
			UIPlugin.traceMessage("getContents(): returns-null", this.getClass().getName());
			return null;		
		}
		// This is reached only after a full read and close. The early-return paths above never
		// hand the file name to deleteFile.
		CMUtil.deleteFile(_content);
		UIPlugin.traceMessage("getContents(): returns-" + bos.toString(), this.getClass().getName());
		return new ByteArrayInputStream(bos.toByteArray());		
	}
	
	/**
	 * The delimiter lookup only tests whether the connection works; on error the plain name is
	 * shown instead of a decorated label.
	 */
	public String getLabel() throws BlankPasswordException,  CmsException {	
		
		temperror = "";
		BusyIndicator.showWhile(Display.getCurrent(),  new Runnable(){
			public void run() {
				try {
					tempdelim = CorePlugin.getDelimiter(connectionName);
				} catch (CmsException exp) {
					temperror = exp.toString();
				} catch (BlankPasswordException exp) {
					temperror = exp.toString();
				}
			}
		});		
		
		if (temperror.length() > 0)
			return getName();
		
		// decoratorloaded is set before loading, so a successful load is not repeated. On failure
		// both static fields are reset, so the next label call tries again.
		if (UIPlugin.auxdecorator == null && UIPlugin.decoratorloaded == false) 
		{
			try
			{
				UIPlugin.decoratorloaded = true;
				UIPlugin.auxdecorator = DecoratorExtensionLoader.loadExtensionPlugins();
			}
			catch (CmsException cmsexp)
			{
				UIPlugin.auxdecorator = null;
				UIPlugin.decoratorloaded = false;
				UIPlugin.reportMessage("Cannot load decorator extension " + cmsexp.toString(), Message.ERROR);
			}			
		}
		
		IAuxDecorator auxdecorator = UIPlugin.auxdecorator; 
		
		// A null decorator can remain after a failed load or if the loader returned null, and
		// every such call reports an error.
		if (auxdecorator == null) {
			UIPlugin.reportMessage("Cannot load decorator for Synergy views.", Message.ERROR);
			return getName();
		}
		// Dates and project purpose are passed as "", so the decorator gets nothing for them from
		// a file node.
		CMSResource cmsresource = new CMSResource();
		cmsresource.connectionName = this.connectionName;
		cmsresource.name = this.getName();
		cmsresource.version = this.getVersion();
		cmsresource.status = this.getStatus();
		cmsresource.instance = this.getInstance();
		cmsresource.type = this.getTypeString();
		cmsresource.owner = this.getOwner();
		cmsresource.task = this.getAssociatedTasks();
		cmsresource.release = this.getRelease();
		cmsresource.path = this.getRelativePath();
		cmsresource.dateCreated = "";
		cmsresource.dateModified = "";
		cmsresource.projectPurpose = "";
		return auxdecorator.decorateControlledLabel(cmsresource, this.getName(), IResource.FILE );
	}

	/**
	 * A working-state file shows the working icon unless its status is exactly "visible" and the
	 * connection's current user is not the owner, which gives the restricted icon. All other
	 * statuses show the static icon. "visible" is only checked when isWorkingState accepts it.
	 */
	public String getImageName() {
		
		String statusValue = this.getStatus();
		
		if (isWorkingState(statusValue)) {
			if (statusValue.compareTo("visible") == 0){
				String curOwner = CorePlugin.getUserName(this.getConnectionName());
				if (curOwner.compareTo(this.owner) != 0) {
					return "images/restrictedfile.gif";
				}
			}
			return "images/workingfile.gif";
		} else {
			return "images/staticfile.gif";
		}
	}
	
	/**
	 * Returns the same associated-task string as getAssociatedTasks and getAssociatedTaskID.
	 */
	public String getAssociatedTask()
	{
		return super.getAssociatedTasks();
	}
}
