/*
 * Opens a properties wizard for each node selected in the repository tree, picking the wizard by
 * the node's type. For a connection node, the registered connection is looked up by its
 * upper-cased name and a connection-properties wizard is opened. For a file or folder node, the
 * work-area path is turned into a workspace resource, an object-properties wizard is opened, and
 * views and resources are refreshed on the display thread if the wizard asks for it. For a project
 * node, the tree model takes any new version the wizard returns. isEnabled returns false for an
 * empty selection or for any item with no model or of type DUMMY.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionPropertiesWizard;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.ui.wizards.CMSObjectPropertiesWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class PropertiesAction implements ICMSRepositoryAction {
	public void run(CMSRepositoryAction action) {
		
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		// Each selected item is handled in turn and may open its own dialog; an item without model
		// data ends the whole run, so items after it are not handled.
		for (int i =0; i<sellist.length; i++) 
		{
			CMSViewModel mdl = (CMSViewModel) sellist[i].getData();
			if (mdl == null)
				return;
			// connection node
			if (mdl.getType() == ICMSElement.CONNECTION)
			{
				String name = mdl.getConnectionName();
				// Connection map keys are upper-cased, so a connection named "dev" is looked up
				// under "DEV"; a name missing from the map ends the run without opening a dialog.
				name = name.toUpperCase();
				CMSRegisteredConnectionNew con = CorePlugin.getDefault().getConnectionMap().get(name);
				if (con == null)
					return;
			    
			    CMSRepositoryConnectionPropertiesWizard wizard = new CMSRepositoryConnectionPropertiesWizard(myview, con);
			    CMSWizardDialog dialog = new CMSWizardDialog(
			        ExtensionPlugin.getDefault().getShell(),
			        wizard,
			        "Update");
			    dialog.open();
			}
			// file or folder node
			if (mdl.getType() == ICMSElement.FILE || mdl.getType() == ICMSElement.FOLDER)
			{
				// Declared final so that the anonymous Runnables below can capture it.
				final String connection = mdl.getConnectionName();
				// res stays null when no workspace resource is found, and that later selects the
				// refresh that covers only the views.
				IResource res = null;
				// getPathFromFourPartName gives an empty string for missing names or on any error,
				// which skips the resource lookup but still opens the wizard.
				String location = getPathFromFourPartName(mdl.getConnectionName(), mdl.getFourPartName());
				if (location != null && location.length() > 0)
				{
					 Path path = new Path(location);
					 if (path != null)
					 {
						 IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
						 // Both root lookups take a file-system location and return null when it
						 // lies outside the workspace.
						 if (mdl.getType() == ICMSElement.FILE)
							 res = root.getFileForLocation(path);
						 if (mdl.getType() == ICMSElement.FOLDER)
							 res = root.getContainerForLocation(path);
					 }
				}
				// The last argument is false here, while the project branch below passes true.
				CMSObjectPropertiesWizard wiz = new CMSObjectPropertiesWizard(mdl.getConnectionName(), mdl.getFourPartName(),false);
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
				dialog.open();
				
				// refreshOnReturn is a field of the wizard, read after open() returns.
				if (wiz.refreshOnReturn)
				{
					if (res == null)
					{
						// syncExec runs the refresh on the display thread and waits for it;
						// without a resource, only the views for this one connection are
						// refreshed.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ArrayList<String> clist = new ArrayList<String>();
								clist.add(connection);
								UIPlugin.syncRefreshViews(null, clist);	
							}
						});
					}
					else 
					{
						IResource[] resset = new IResource[1];
						resset[0] = res;
						// The lowest-level resources are worked out before syncExec and captured
						// as a final list for the Runnable.
						final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ArrayList<String> clist = new ArrayList<String>();
								clist.add(connection);
								UIPlugin.syncRefreshViews(null, clist);	
								// The views are refreshed first, then the workspace resources
								// themselves.
								UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
							}
						});
					}
				}
			}
			if (mdl.getType() == ICMSElement.PROJECT)
			{
				CMSObjectPropertiesWizard wiz = new CMSObjectPropertiesWizard(mdl.getConnectionName(), mdl.getFourPartName(),true);
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
				int ret = dialog.open();
				// Only an OK return with a non-empty _newversion changes the node; for example,
				// Cancel or a blank version leaves it as it was. The updated model is stored back
				// on the item before the viewer redraws.
				if (ret == IDialogConstants.OK_ID && wiz._newversion.length() > 0)
				{
					mdl.setVersion(wiz._newversion);
					sellist[i].setData(mdl);
					viewer.refresh();
				}
			}
		}
	}

	/**
	 * Returns true only when the view and model exist, at least one item is selected, and every
	 * selected item has model data whose type is not DUMMY; a file node selected together with a
	 * dummy node disables the action.
	 */
	public boolean isEnabled(CMSRepositoryAction action) {
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return false;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return false;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length <=0)
			return false;
		
		CMSViewModel[] mdlArray = new CMSViewModel[sellist.length];
		for (int i =0; i<sellist.length; i++) 
		{
			mdlArray[i] = (CMSViewModel) sellist[i].getData();
		}
		for (int i =0; i<mdlArray.length; i++) 
		{
			CMSViewModel mdl = mdlArray[i];
			if (mdl == null)
				return false;
			if (mdl.getType() == ICMSElement.DUMMY)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns null for an empty image name, otherwise the descriptor loaded through
	 * ExtensionPlugin; label and tooltip return their input unchanged.
	 */
	public ImageDescriptor getImageDescriptor(String image)
	{
		if (image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}
	public String getLabel(String text)
	{
		return text;
	}
	public String getToolTips(String text)
	{
		return text;
	}
	/**
	 * get the work area path from fourPartName 
	 */
	private  String getPathFromFourPartName(String connectionName, String fpname) 
	{
		// Returns an empty string for a null or empty connection name or four-part name, for a
		// missing CMApi, or after reporting a CmsException or BlankPasswordException as an error;
		// otherwise it returns getObjectWaPath's result, which the caller checks for null as well
		// as for being empty.
		String path = "";
		if (connectionName == null || connectionName.length() < 1)
			return path;
		if (fpname == null || fpname.length() < 1)
			return path;
		
		try {
			CMApi api = UIPlugin.getCCMObject(connectionName);
			if (api == null)
				return "";
			path = api.getObjectWaPath(connectionName,fpname);
		}
		catch(CmsException e) {
			// The error is reported, not rethrown, so run still goes on to open the properties
			// wizard.
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		catch(BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		return path;
	}

}
