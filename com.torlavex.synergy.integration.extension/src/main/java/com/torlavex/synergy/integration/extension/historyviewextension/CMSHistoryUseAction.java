/*
 * Makes the single selected history version the current version for its workspace file. It checks
 * the selection, obtains the connection's CMApi and calls useVersion. Then it replaces the stored
 * resource details with the selected element's attributes and reloads the history. Finally it
 * refreshes the workspace and the views for that connection. isEnabled applies the same one-row,
 * not-current rule without reporting anything.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * Action which is called from the history view
 * Makes the selected history version the current version in the project
 */
public class CMSHistoryUseAction implements ICMSHistoryAction {

	public void run(final CMSHistoryAction action) {
		CMSHistoryView myview = action.getHistoryView();
		CMSHistoryViewer vwr = myview.getViewer();
		TableItem[] sellist = vwr.getTable().getSelection();
		// Zero rows and two or more rows both get the same message.
		if (sellist == null || sellist.length > 1 || (sellist.length < 1)) {
			UIPlugin.reportMessage("You must select only one object for this operation.", Message.INFORMATION);
			return;
		}
		CMSViewModel target = (CMSViewModel)sellist[0].getData();
		ICMSElement el = target.getNodeElement();
		CMSHistoryElement helement = null;
		if (el instanceof CMSHistoryElement) {
			helement = (CMSHistoryElement)el;
		}
		if (helement == null)	{
			return;
		}
		try {
			// Choosing the version that is already current is reported as an error, and the CMApi
			// call is skipped.
			if (helement.isCurrent()) {
				UIPlugin.reportMessage("Select version is already current. ", Message.ERROR);
				return;
			}
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		String connectionName = target.getConnectionName();
		CMApi api = null;
		try {
			// The API object is looked up per connection name, so the call targets the connection
			// the selected row belongs to.
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		IResource res = helement.getResource();
		if (res == null) {
			return;
		}
		// useVersion gets the OS path of the workspace file.
		String location = res.getLocation().toOSString();
        String name = target.getName();
        IPath path = res.getLocation();
        String newname = path.lastSegment();
        // The row's name must match the file's last path segment. For example, the row "Foo.java"
        // against ".../Foo.java" goes on, but against ".../Bar.java" it stops with a message.
        if (name.compareTo(newname) != 0) {
        	UIPlugin.reportMessage("Cannot use the selected version in your project. Please select a different version and try again.", Message.INFORMATION);
        	return;
        }
		String ver = target.getVersion();
		try			
		{
			// If this call throws, none of the detail and refresh steps below run.
			api.useVersion(connectionName, location, ver);
			// The record copies every attribute the history element exposes. deleteResourceDetails
			// runs before storeResourceDetails, so no fields from the old record remain.
			Set<IResource> resources = new HashSet<IResource>(1);
			CMSResource cmsresource = new CMSResource();
			cmsresource.name = helement.getName();
			cmsresource.version = helement.getVersion();
			cmsresource.status = helement.getStatus();
			cmsresource.instance = helement.getInstance();
			cmsresource.type = helement.getTypeString();
			cmsresource.owner = helement.getOwner();
			cmsresource.dateCreated = helement.getDateCreated();
			cmsresource.dateModified = helement.getDateModified();
			cmsresource.task = helement.getAssociatedTask();
			TeamPlugin.deleteResourceDetails(res);
		    TeamPlugin.storeResourceDetails(res, cmsresource);
		    // The history is reloaded before the refresh, so the newly current row is shown.
		    myview.showHistory(res);
			res.refreshLocal(IResource.DEPTH_INFINITE, null);
			// The parent folder is refreshed when there is one, otherwise the resource itself. The
			// set therefore holds exactly one entry, and the size check below always passes.
			IResource parent = res.getParent();
			if (parent != null) {
				resources.add(parent);
			} else {
				resources.add(res);
			}
			final String _connection = connectionName;
			if (resources.size() > 0) {
				// The views for this connection and the lowest-level resources are refreshed on
				// the UI thread, and syncExec waits until that finishes.
				final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resources.toArray(new IResource[resources.size()]));
			    Display.getDefault().syncExec(new Runnable() {
			        public void run()
			        {
				    	ArrayList<String> clist = new ArrayList<String>();
				        clist.add(_connection);
				        UIPlugin.syncRefreshViews(null, clist);
				        UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
			        }
			    } );
			}
			// The same lowest-level resources are refreshed again on the calling thread after the
			// UI refresh.
			final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resources.toArray(new IResource[resources.size()]));
			UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
		}
		catch (CmsException e)
		{
			// location is reused to hold the error text. An "already a member of the project"
			// error is not shown to the user.
			location = e.toString();
			if (location.indexOf("Object version is already a member of the project") < 0) {
				UIPlugin.reportMessage(location, Message.WARNING);
			}
		}
		catch (BlankPasswordException e)
		{
			// Only this failure is traced and logged as well as reported.
			UIPlugin.traceMessage("Error in setting verion " + ver + " as current version for " + location + ". " + e.toString(), this.getClass().getName());
			UIPlugin.logMessage("Error in setting verion " + ver + " as current version for " + location + ". " + e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Error in setting verion " + ver + " as current version for " + location + ". " + e.toString(), Message.ERROR);
			return;
		}
		catch (CoreException e)
		{
			location = e.toString();
			UIPlugin.reportMessage(location, Message.WARNING);
		}
	}
	
	/**
	 * Enabled when exactly one version is selected and it is not the current version
	 */
	public boolean isEnabled(final CMSHistoryAction action) {
		CMSHistoryView myview = action.getHistoryView();
		if (myview == null) {
			return false;
		}
		CMSHistoryViewer vwr = myview.getViewer();
		if (vwr == null) {
			return false;
		}
		CMSViewModel mdl = (CMSViewModel)vwr.getInput();
		if (mdl == null) {
		    // A missing model clears the viewer's input as a side effect of the enablement check.
		    vwr.setInput(null);
			return false;
		}
		TableItem[] items = vwr.getTable().getSelection();
		if (items.length > 1 || (items.length < 1)) {
			return false;
		}
		CMSViewModel first = (CMSViewModel)items[0].getData();
		ICMSElement e1 = first.getNodeElement();
		try {
			// Enabled exactly when the single selected row is not current; an exception reports
			// the error and disables the action.
			if (!((CMSHistoryElement)e1).isCurrent()) {
				return true;
			}
		}
		catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}
		return false;
	}

	/**
	 * @param image file location string
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getImageDescriptor(String image)	{
		if (image.length() > 0)	{
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		}
		return null;
	}

	public String getLabel(String text)	{
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
