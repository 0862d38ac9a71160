/*
 * Opens a task-creation wizard for each selected change request row, using that row's connection.
 * For a problem row, the wizard is preset to add the new task to that row's CR number. After OK,
 * the connection is refreshed in the change request view. isEnabled rejects null rows and dummy,
 * query, connection, task, file and folder rows.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Define the create new task action.
 *
 */
public class CMSChangeRequestCreateTaskAction implements ICMSChangeRequestAction{
	public void run(CMSChangeRequestAction action) {

		// access the view
		CMSChangeRequestView myview = action
	.getChangeRequestView();
		if( myview == null ) return;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return;
	
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem sellist[] = viewer.getTree().getSelection();
		// Data for all rows is gathered first, and then one wizard is opened per row in selection
		// order.
		CMSViewModel dataArray[] = new CMSViewModel[sellist.length];
		 for (int index = 0; index < sellist.length; ++index) {
			dataArray[index] = (CMSViewModel)sellist[index].getData();
		}
		for (int selIndex = 0; selIndex < dataArray.length; ++selIndex) {
			CMSViewModel mdl = dataArray[selIndex];

			String connectionName = mdl.getConnectionName();

			CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
			// These wizard fields are set before the dialog is built, so they are in place when it
			// opens.
			wiz.isDefault= false;
			wiz.taskProperty = false;
			wiz.canChangeConnection = true;
			if (mdl.getType() == ICMSElement.PROBLEM) {
				ArrayList <String>associatedCRs = new ArrayList<String>();	
				associatedCRs.add(mdl.getCRNumber());
				// Problem rows pass their CR number as newCR with addToCR set. Other row types
				// leave these wizard fields unset.
				wiz.addToCR = true;
				wiz.newCR = mdl.getCRNumber();
			}


			CMSWizardDialog dialog = new CMSWizardDialog(
				UIPlugin.getDefault().getShell(),wiz,"Create");
			// The refresh happens only on OK. The view comes from UIPlugin rather than from
			// myview, and is skipped if no instance is returned.
			if (dialog.open() == Window.OK) {
				CMSChangeRequestView view = UIPlugin.getChangeRequestViewInstance();
				if (view != null)
					view.refreshConnection(connectionName);
			}
		}
	}
	
	public boolean isEnabled(CMSChangeRequestAction action) {

		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return false;;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return false;;

		 CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		 TreeItem sellist[] = viewer.getTree().getSelection();
		 CMSViewModel dataArray[] = new CMSViewModel[sellist.length];
		 for (int index = 0; index < sellist.length; ++index) {
			dataArray[index] = (CMSViewModel)sellist[index].getData();
		}
		for (int selIndex = 0; selIndex < dataArray.length; ++selIndex) {
			CMSViewModel mdl = dataArray[selIndex];

			if (mdl == null)
				return false;
			if (mdl.getType() == ICMSElement.DUMMY)
				return false;
			if (mdl.getType() == ICMSElement.CRQUERY)
				return false;
			if (mdl.getType() == ICMSElement.CONNECTION)
				return false;
			if (mdl.getType() == ICMSElement.TASK)
				return false;
			if (mdl.getType() == ICMSElement.FILE)
				return false;
			if (mdl.getType() == ICMSElement.FOLDER)
				return false;
		}		
		// An empty selection leaves both loops empty and returns true.
		return true;
	}

	/**
	 * An empty image name yields null, meaning no icon.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0) 
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text) {
		return text;
	}
	
	public String getToolTips(String text) {
		return text;
	}


}
