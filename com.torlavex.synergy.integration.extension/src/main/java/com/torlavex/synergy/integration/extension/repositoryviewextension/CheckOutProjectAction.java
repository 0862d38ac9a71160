/*
 * Runs a check-out wizard for each project node selected in the repository tree, then refreshes
 * the views of the connections whose wizard the user confirmed. run first checks that the view,
 * its model and the viewer exist, logging and stopping if any is missing. For each selected
 * project node it then builds a CMSResource from the tree model and its CMSProject, and hands it
 * to checkOutProject, which opens a modal wizard dialog. isEnabled gives true only when no
 * selected item is anything other than a project node, so an empty selection also enables the
 * action.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSProject;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.ui.wizards.ProjectCheckOutwizard;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TreeItem;

public class CheckOutProjectAction implements ICMSRepositoryAction {

	/**
	 * Shared flag that both run and isEnabled reset to true on entry; only isEnabled changes it
	 * and returns it.
	 */
	boolean ret = true;

	/**
	 * Constructor
	 */
	public CheckOutProjectAction() {
	}

	/**
	 * @see ICMSRepositoryAction#run(CMSRepositoryAction)
	 */
	public void run(CMSRepositoryAction action) {
		ret = true;

		CMSRepositoryView myview = action.getRepositoryView();
		if (myview == null) {
			UIPlugin.logMessage("Null Repository view. ",this.getClass()
					.getName(),Message.ERROR);
			return;
		}
		CMSViewModel model = myview.getModel();
		if (model == null) {
			UIPlugin.logMessage("Model is null.",this.getClass()
					.getName(),Message.ERROR);
			return;
		}
		CMSRepositoryViewer viewer = action.getRepositoryViewer();
		if (viewer == null) {
			UIPlugin.logMessage("Viewer is null.",this.getClass()
					.getName(),Message.ERROR);
			return;
		}
		// Each tree item's data is taken to be a CMSViewModel, as the cast below assumes.
		TreeItem[] sellist = viewer.getTree().getSelection();

		ArrayList<CMSResource> projectList = new ArrayList<>();
		ArrayList<String> connectionList = new ArrayList<>();
		
		for (int i = 0; i < sellist.length; i++) {
			CMSViewModel target = (CMSViewModel) sellist[i].getData();
			// Selected nodes that are not projects are skipped without any message.
			if(target.getType() == ICMSElement.PROJECT){
				CMSResource cmsresource = new CMSResource();
				cmsresource.connectionName = target.getConnectionName();
				cmsresource.name = target.getProjectName();
				cmsresource.version = target.getProjectVersion();
				cmsresource.instance = target.getProjectInstance();
				cmsresource.type = target.getTypeString(); 
				
				// For a project node the element must be a CMSProject or null; any other type
				// would make this cast throw.
				CMSProject project = (CMSProject) target.getNodeElement();
				if (project != null) {
					cmsresource.owner = project.getOwner();
					cmsresource.task = project.getAssociatedTasks();
					cmsresource.release = project.getRelease();
					String status = project.getStatus();
					cmsresource.status = status;
				}

				// A project without a node element is reported to the user, shown as a warning and
				// traced, and is not checked out; the loop goes on with the next selection.
				if (project == null) {
					String str = "Cannot identify project " + cmsresource.name
							+ " with version " + cmsresource.version;
					UIPlugin.reportMessage(str, Message.ERROR);
					UIPlugin.showMessage(str, Message.WARNING);
					UIPlugin.traceMessage(str, this.getClass()
							.getName());
				}
				else {
					projectList.add(cmsresource);
					// Wizards open one after another, and each blocks until closed. With two
					// selected projects the user sees two dialogs in turn.
					boolean rtn = checkOutProject(cmsresource);
					// A connection is added once per confirmed project, so two projects on one
					// connection add its name twice.
					if (rtn)
				connectionList.add(cmsresource.connectionName);
				}
			}
		}
		
        // Called even when no wizard was confirmed, in which case the list is empty.
        UIPlugin.syncRefreshViews(null, connectionList);
	}
	
	/**
	 * Method to get the Wizard Dialog to check out the selected resource
	 * 
	 * @param wrkprj
	 */
	boolean checkOutProject(CMSResource wrkprj) {
		
		// Returns true only when the dialog closes with Window.OK; Cancel or closing the window
		// gives false.
		ProjectCheckOutwizard wizard = new ProjectCheckOutwizard(wrkprj);
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
				.getShell(), wizard, "Check Out");
		int retrn = dialog.open();
		if (retrn == Window.OK) {
			return true; 
		}
		return false;
	}

	/**
	 * @see ICMSRepositoryAction#isEnabled(CMSRepositoryAction)
	 */
	public boolean isEnabled(CMSRepositoryAction action) {
		ret = true;
		CMSRepositoryView myview = action.getRepositoryView();
		if (myview == null) {
			return false;
		}
		CMSViewModel model = myview.getModel();
		if (model == null) {
			return false;
		}
		CMSRepositoryViewer viewer = action.getRepositoryViewer();
		if (viewer == null) {
			return false;
		}
		TreeItem[] sellist = viewer.getTree().getSelection();

		for (int i = 0; i < sellist.length; i++) {
			CMSViewModel target = (CMSViewModel) sellist[i].getData();
			// The first non-project item sets the flag false and ends the scan.
			if (target.getType() != ICMSElement.PROJECT) {			ret = false;
			break;
			}
		}
		return ret;
	}

	/**
	 * @see ICMSRepositoryAction#getImageDescriptor(String)
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		// An empty name gives no image; a null name would throw here.
		if (image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		return null;
	}

	/**
	 * @see ICMSRepositoryAction#getLabel(String)
	 */
	public String getLabel(String text) {
		// The label text is returned unchanged.
		return text;
	}
	
	/**
	 * @see ICMSRepositoryAction#getToolTips(String)
	 */
	public String getToolTips(String text) {
		// The tooltip text is returned unchanged.
		return text;
	}


}
