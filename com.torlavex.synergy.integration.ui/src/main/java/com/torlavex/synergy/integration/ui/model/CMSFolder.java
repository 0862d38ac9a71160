package com.torlavex.synergy.integration.ui.model;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.decorator.DecoratorExtensionLoader;
import com.torlavex.synergy.integration.ui.decorator.IAuxDecorator;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * CMSFolder is used to represent the hierarchy of a CMS Project. Each of the
 * directories that makes up the current structure of the project is
 * represented by the CMSFolder class, together with the project it belongs to
 * and its relative path.
 * 
 */
public class CMSFolder extends CMSElement {
	static final long serialVersionUID = -460093101403880095L;
	/**
	 * Empty unless set by the first constructor or setRelativePath. The decorator receives it as
	 * the resource path.
	 */
	String relativePath = ""; //$NON-NLS-1$

	CMSProject project = null;

	/**
	 * Holds the message of the last error raised while building the label.
	 */
	String exceptionStr = ""; //$NON-NLS-1$

	/**
	 * Constructor for CMSFolder used to instantiate an object of the same for a
	 * given connection name. The representation of the object is a directory
	 * under the root of the project object specified.
	 * 
	 * @param connection
	 *            specifies the connection name to be used to instantiate the
	 *            object of this class
	 * @param prj
	 *            specifies the project object under which this directory
	 *            resides.
	 * @param _relativePath
	 *            specifies the relative path of this directory.
	 * @param _name
	 *            is the name of this file system object
	 * @param _version
	 *            specifies the version of this file system object
	 * @param _elementType
	 *            specifies the type of this file system object.
	 * @param _instance
	 *            specifies the instance of this file system object
	 * @param _status
	 *            specifies the status of this file system object
	 * @param _owner
	 *            specifies the owner of this file system object
	 * @param _release
	 *            specifies the release of this file system object
	 * @param _task
	 *            specifies the task number associated with this file system
	 *            object
	 * @param _description
	 *            gives the description of the file system object
	 * @exception CmsException
	 *                Thrown in case the connection name is empty or null.
	 */
	public CMSFolder(String connection, CMSProject prj, String _relativePath,
			String _name, String _version, String _elementType,
			String _instance, String _status, String _owner, String _release,
			String _task, String _description) throws CmsException {

		super(connection, _name, _version, _elementType, _instance, _status,
				_owner, _release, _task, _description, ICMSElement.FOLDER);

		// Java requires the super call first, so this check runs only after the base class has
		// been built with the connection. An empty or null connection still fails construction.
		if (connection == null || connection.length() <= 0) {
			//if there is no connection in this request
			//a exception is thrown to the caller to be handled
			//accordingly.
			throw new CmsException("Connection NCannot not be  empty or null."); //$NON-NLS-1$
		}
		project = prj;
		relativePath = _relativePath;

	}

	/**
	 * Constructor for CMSFolder used to instantiate an object of the same for a
	 * given connection name. The representation of the object is a directory
	 * under the root of the project object specified with the fourPartName of
	 * the folder specified.
	 * 
	 * @param connection
	 *            specifies the connection name to be used to instantiate the
	 *            object of this class
	 * @param fourPartName
	 *            specifies the four part name of the folder object.
	 * @param prj
	 *            specifies the project object under which this directory
	 *            resides.
	 */
	public CMSFolder(String connection, String fourPartName, CMSProject prj)
			throws BlankPasswordException, CmsException {
		// This constructor does no connection check and leaves relativePath empty. Use
		// setRelativePath if the folder needs a path.
		super(connection, fourPartName);
		project = prj;
	}

	/**
	 * This function returns the four part name of the project to which this
	 * folder belongs.
	 * 
	 * @return the four part name of the project to which this directory belongs
	 */
	@Override
	public String getProjectFourPartName() throws BlankPasswordException,
			CmsException {

		// The project getters all dereference project. A folder built with a null project throws
		// NullPointerException from any of them.
		return project.getFourPartName();
	}

	/**
	 * This function returns the name of the project to which this folder
	 * belongs.
	 * 
	 * @return the name of the project to which this directory belongs
	 */
	@Override
	public String getProjectName() {

		return project.getName();
	}

	/**
	 * This function returns the version of the project to which this folder
	 * belongs.
	 * 
	 * @return the version of the project to which this directory belongs
	 */
	@Override
	public String getProjectVersion() {
		return this.project.getVersion();
	}

	/**
	 * This function returns the instance of the project to which this folder
	 * belongs.
	 * 
	 * @return the instance of the project to which this directory belongs
	 */
	@Override
	public String getProjectInstance() {
		return this.project.getInstance();
	}

	/**
	 * This function returns the project object associated with this folder.
	 * 
	 * @return the project object instance associated with this directory.
	 */
	public CMSProject getProject() {
		return project;
	}

	/**
	 * Provides the label for the folder. This function will provide the name
	 * of the folder and decorate the same using the auxillary decorator if any
	 * available for the user.
	 * 
	 * @return the decorated name of the folder, or the plain name if no
	 *         decoration is possible
	 */
	@Override
	public String getLabel() throws BlankPasswordException, CmsException {

		// BusyIndicator.showWhile runs the runnable on this thread before it returns, so
		// exceptionStr is already settled when it is checked below. Only the delimiter lookup runs
		// inside it.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				exceptionStr = ""; //$NON-NLS-1$
				try {
					tempdelim = CorePlugin.getDelimiter(connectionName);
				} catch (CmsException exp) {
					exceptionStr = "Cannot not retrieve information from database. " //$NON-NLS-1$
							+ exp.toString();
					UIPlugin.logMessage(exceptionStr, getClass().getName(),
							Message.ERROR);
					UIPlugin.reportMessage(exceptionStr, Message.ERROR);
				} catch (BlankPasswordException exp) {
					exceptionStr = "Cannot not retrieve information from database. " //$NON-NLS-1$
							+ exp.toString();
					UIPlugin.logMessage(exceptionStr, getClass().getName(),
							Message.ERROR);
					UIPlugin.reportMessage(exceptionStr, Message.ERROR);
				}
			};
		});
		// exceptionStr is cleared before each delimiter lookup. A failed lookup makes only this
		// call return the plain name.
		if (exceptionStr.length() > 0) {
			return getName();
		}

		// The decorator is shared through UIPlugin for all labels. A load that returns null
		// without throwing leaves decoratorloaded true. That load is not retried, and each later
		// call reports the missing decorator below.
		if ((UIPlugin.auxdecorator == null) && (!UIPlugin.decoratorloaded)) {
			try {
				// The flag is set before loading so the extension load is tried once per plugin
				// run. The catch resets both fields so a failed load is retried on the next label.
				UIPlugin.decoratorloaded = true;
				UIPlugin.auxdecorator = DecoratorExtensionLoader
						.loadExtensionPlugins(); //Decorator loaded only once for the entire plugin run
			} catch (CmsException exp) {
				UIPlugin.auxdecorator = null;
				UIPlugin.decoratorloaded = false;
				UIPlugin.reportMessage("Cannot not load decorator extension " //$NON-NLS-1$
						+ exp.toString(), Message.ERROR);
			}
		}
		IAuxDecorator auxdecorator = UIPlugin.auxdecorator;
		// auxdecorator defined at the plugin level to load the extension only once for the entire run
		if (auxdecorator == null) {
			UIPlugin.reportMessage(
					"Cannot not load decorator for Synergy views.", //$NON-NLS-1$
					30);
			return getName();
		}
		// The decorator sees only what is copied into this CMSResource. Dates and project purpose
		// are passed blank for folders.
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
		cmsresource.dateCreated = ""; //$NON-NLS-1$
		cmsresource.dateModified = ""; //$NON-NLS-1$
		cmsresource.projectPurpose = ""; //$NON-NLS-1$
		String newLabel = auxdecorator.decorateControlledLabel(cmsresource,
				getName(), IResource.FOLDER);
		return newLabel;
	}

	/**
	 * This function will return the relative path associated with the folder.
	 * 
	 * @return the relative path to the directory represented by this object
	 */
	public String getRelativePath() {
		return relativePath;
	}

	/**
	 * This function sets the relative path associated with this directory.
	 * 
	 * @param path
	 *            is the path to be set to this directory
	 */
	public void setRelativePath(String path) {
		relativePath = path;
	}

	/**
	 * A working folder shows as working, unless its status is exactly "visible" and the current
	 * user differs from the owner, in which case it shows as restricted. Any other state gets the
	 * static image. Both comparisons are case-sensitive.
	 */
	@Override
	public String getImageName() {
		String status = getStatus();
		if (isWorkingState(status)) {
			// a visible folder owned by another user is shown as restricted
			if (status.compareTo("visible") == 0) { //$NON-NLS-1$
				String curOwner = CorePlugin.getUserName(getConnectionName());
				if (curOwner.compareTo(this.owner) != 0)
					return "images/restrictedfolder.gif"; //$NON-NLS-1$
			}
			return "images/workingfolder.gif"; //$NON-NLS-1$
		} else {
			return "images/staticfolder.gif"; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the same value as getAssociatedTasks.
	 */
	public String getAssociatedTask() {
		return super.getAssociatedTasks();
	}
}
