/*
 * Opens the history view for selected file, folder and project nodes. For each selected item that
 * is not a connection, the node's relative path is turned into a workspace file or container
 * through the workspace root. When the path is empty or no resource is found, a warning is
 * reported and the next item is taken. showHistory checks that the resource's project is open,
 * then opens CMSHistoryView in the active perspective and gives it the resource. isEnabled allows
 * only one selected node of type PROJECT, FOLDER or FILE, while run loops over the whole
 * selection.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class ShowHistoryViewAction implements ICMSRepositoryAction {
	public void run(CMSRepositoryAction action) {
		
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		// An item without model data ends the whole run, so items after it are not handled.
		for (int i =0; i<sellist.length; i++) 
		{
			CMSViewModel mdl = (CMSViewModel) sellist[i].getData();
			if (mdl == null)
				return;
			
			// connection nodes have no history
			if (mdl.getType() != ICMSElement.CONNECTION)
			{
				// Nodes of other types, such as a project query, pass the connection check but
				// match none of the branches below, so they are skipped without a message.
				String location = "";
				// file node
				if (mdl.getType() == ICMSElement.FILE)
				{
					// The relative path is used as a file-system location for getFileForLocation,
					// which returns null when the location is not inside the workspace.
					location = mdl.getRelativePath();
					if (location.length() < 1)
					{
						UIPlugin.reportMessage("Cannot locate the file "+mdl.getName()+" in workspace. The project of selected file must be opened.", Message.WARNING);
						// continue, not return, so that one node that cannot be found does not
						// stop the history for the other selected nodes.
						continue;
					}
					Path path = new Path(location);
					if (path == null)
					{
						UIPlugin.reportMessage("Cannot locate the file "+mdl.getName()+" in workspace. The project of selected file must be opened.", Message.WARNING);
						continue;
					}
					IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
					IFile file = root.getFileForLocation(path);
					if (file == null)
					{
						UIPlugin.reportMessage("Cannot locate the file "+mdl.getName()+" in workspace. The project of selected file must be opened.", Message.WARNING);
						continue;
					}
					showHistory(file);
				}
				// folder node
				if (mdl.getType() == ICMSElement.FOLDER)
				{
					location = mdl.getRelativePath();
					if (location.length() < 1)
					{
						UIPlugin.reportMessage("Cannot locate the folder "+mdl.getName()+" in workspace. The project of selected folder must be opened.", Message.WARNING);
						continue;
					}
					Path path = new Path(location);
					if (path == null)
						continue;
					IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
					// The folder's location is resolved the same way as for files, but through
					// getContainerForLocation.
					IFolder folder = (IFolder) root.getContainerForLocation(path);
					if (folder == null)
					{
						UIPlugin.reportMessage("Cannot locate the folder "+mdl.getName()+" in workspace. The project of selected folder must be opened.", Message.WARNING);
						continue;
					}
					showHistory(folder);
				}
				// project node
				if (mdl.getType() == ICMSElement.PROJECT)
				{
					location = mdl.getRelativePath();
					if (location.length() < 1)
					{
						UIPlugin.reportMessage("Cannot locate the project "+mdl.getName()+" in workspace. The selected project must be opened.", Message.WARNING);
						continue;
					}
					Path path = new Path(location);
					if (path == null)
						continue;
					IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
					// The project's location is resolved through getContainerForLocation as well.
					IProject project = (IProject) root.getContainerForLocation(path);
					if (project == null)
					{
						UIPlugin.reportMessage("Cannot locate the project "+mdl.getName()+" in workspace. The selected project must be opened.", Message.WARNING);
						continue;
					}
					showHistory(project);
				}
			}
		}
	}

	public boolean isEnabled(CMSRepositoryAction action) {
		CMSRepositoryView	myview	= action.getRepositoryView();
		if (myview == null)
			return false;
		
		CMSViewModel 		model = myview.getModel();
		if (model == null)
			return false;

		CMSRepositoryViewer	viewer = action.getRepositoryViewer();
		if (viewer == null)
			return false;

		TreeItem[] sellist = viewer.getTree().getSelection();
		// Exactly one selected item is needed; two selected files disable the action.
		if (sellist.length > 1 || sellist.length < 1)
			return false;
		
		CMSViewModel mdl = (CMSViewModel) sellist[0].getData();
		// An item with no model data offers no history.
		if (mdl == null)
			return false;
		// Connection and project query nodes, for example, have no history and disable the action.
		if (mdl.getType() != ICMSElement.PROJECT &&
				mdl.getType() != ICMSElement.FOLDER &&
				mdl.getType() != ICMSElement.FILE)
			return false;

		return true;
	}
	/**
	 * Returns null for an empty image name, otherwise the descriptor loaded through
	 * ExtensionPlugin; label and tooltip pass their text through.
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
	private void showHistory(IResource resource)
	{
		if (resource == null)
			return;
		// getProject on a project returns the project itself, so this check covers project, folder
		// and file resources alike; a closed project gives a warning and no history view.
		if (!resource.getProject().isOpen())
		{
			UIPlugin.reportMessage("The project "+resource.getProject().getName() +" is not open.", Message.WARNING);
			return;
		}
		// The view is opened in the active perspective and then handed the resource.
		CMSHistoryView hist = CMSHistoryView.openInActivePerspective();
		hist.showHistory(resource);
	}

}
