/*
 * Opens a complete-task wizard for each task selected in the task view, after saving dirty
 * editors. run walks the selection and skips anything that is not a task node with a task element.
 * isEnabled decides on the first task in the selection only: the action is enabled when that
 * task's status is a working state.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.ui.wizards.CompleteTaskWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Task view action that opens the complete task wizard for the selected tasks.
 */
public class CMSTaskCompleteTaskAction implements ICMSTaskAction {

	/**
	 * Holds the connection of the task being processed and is overwritten on each loop pass; when
	 * a wizard finishes with ret set, it is replaced by the wizard's own connection name.
	 */
	String connectionName;
	
	public CMSTaskCompleteTaskAction() {
		super();
	}


	public void run(CMSTaskAction action) { 
		// Open editors are saved before any wizard opens, so that unsaved changes are on disk when
		// the task is completed.
		UIPlugin.saveDirtyFiles("");
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return;

		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem items[] = viewer.getTree().getSelection(); 
		for(int nm=0; nm<items.length; nm++)
		{
			CMSViewModel mdl = (CMSViewModel)items[nm].getData();
			if(mdl == null)
				continue;
			if(mdl.getType() != ICMSElement.TASK)
				continue;
			connectionName = mdl.getConnectionName();			
			CMSTask task =(CMSTask)mdl.getNodeElement();
			if(task == null)
				continue;
			
			// Both branches open the same wizard and differ only in the last constructor flag,
			// which is true for the default task.
			if(task.getDefault())
			{
				CompleteTaskWizard wiz = new CompleteTaskWizard(connectionName, mdl.getViewElement(), false, true);
				CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(), wiz,
						"Complete");
				if (dialog.open() == Window.OK) 
				{
					if(wiz.ret)
					{
						connectionName = wiz._connectionName;
					}
				}	
				
			}else
			{
				CompleteTaskWizard wiz = new CompleteTaskWizard(connectionName, mdl.getViewElement(), false, false);
				CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(), wiz,
						"Complete");
				if (dialog.open() == Window.OK) 
				{
					if(wiz.ret)
					{
						connectionName = wiz._connectionName;
					}
				}	
			}	
			// Set for every task processed, whether or not the dialog was confirmed.
			UIPlugin.refreshViewOnTaskClear = true;
		}


	}

	/**
	 * Returns false for an empty selection or one with no task. Otherwise the first task found
	 * decides the result on its own, and any later items are never looked at.
	 */
	public boolean isEnabled(CMSTaskAction action){

		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return false;

		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem items[] = viewer.getTree().getSelection(); 
		if(items.length <=0)return false;			

		for(int nm=0; nm<items.length; nm++)
		{
			CMSViewModel mdl = (CMSViewModel)items[nm].getData();
			if(mdl.getType() == ICMSElement.TASK)
			{
				CMSTask task =(CMSTask)mdl.getNodeElement();
				if(task.isWorkingState(task.getStatus()))
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * An empty image name gives no descriptor; any other name is looked up through
	 * ExtensionPlugin.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length()>0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text) {	
		return text;  // update the menu text
	}

	public String getToolTips(String text) {
		return text;  
	}

	
	
}
