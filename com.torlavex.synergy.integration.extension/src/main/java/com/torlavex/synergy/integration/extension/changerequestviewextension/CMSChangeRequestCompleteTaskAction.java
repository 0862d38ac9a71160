/*
 * Implements the change request view's complete-task action. run walks the selected tree rows and
 * opens a completion wizard for each task row, then refreshes the views for that row's connection.
 * isEnabled allows the action only when every selected row is a task whose status, queried from
 * the server, is not "completed". The connectionName field is shared between the loop in run and
 * the refresh Runnable it posts.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.wizards.CompleteTaskWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Define complete task action.
 *
 */
public class CMSChangeRequestCompleteTaskAction implements ICMSChangeRequestAction {
	/**
	 * Connection of the task row being handled. It is a field so the anonymous Runnable below can
	 * read it, and the wizard's _connectionName replaces it when the dialog ends with OK and
	 * wiz.ret set.
	 */
	String connectionName;
	
	public void run(CMSChangeRequestAction action) {
		// Runs before any of the checks below, so it happens even when the method then returns
		// without doing anything.
		UIPlugin.saveDirtyFiles("");

		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return;
	
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem sellist[] = viewer.getTree().getSelection();
		for (int selIndex = 0; selIndex < sellist.length; ++selIndex) {
			CMSViewModel mdl = (CMSViewModel)sellist[selIndex].getData();
			// Rows without data or that are not tasks are skipped rather than ending the loop, so
			// each task in a mixed selection is still offered for completion.
			if (mdl == null || mdl.getType() != ICMSElement.TASK)
				continue;
			connectionName = mdl.getConnectionName();
			CMSTask task = (CMSTask)mdl.getNodeElement();
		
			if (task != null) {
				// Both branches build the same wizard and dialog; the only difference is the last
				// constructor argument, which follows task.getDefault().
				if(task.getDefault() == true) {
					CompleteTaskWizard wiz = new CompleteTaskWizard(connectionName,
											mdl.getViewElement(),false,true);

					CMSWizardDialog dialog = new CMSWizardDialog( 
						ExtensionPlugin.getDefault().getShell(), wiz,"Complete");

					// If the dialog is cancelled or wiz.ret is false, connectionName keeps the
					// row's own connection, and that is what gets refreshed.
					if( dialog.open ()== Window.OK)
						if (wiz.ret) {
							connectionName = wiz._connectionName;
						}
				} 
				else {
					CompleteTaskWizard wiz = new CompleteTaskWizard(connectionName,
											mdl.getViewElement(),false,false);

					CMSWizardDialog dialog = new CMSWizardDialog( 
						ExtensionPlugin.getDefault().getShell(), wiz,"Complete");

					if( dialog.open ()== Window.OK)
						if (wiz.ret) {
							connectionName = wiz._connectionName;
						} 
				}

				// The refresh runs for every task row, whatever the dialog result. syncExec blocks
				// until the Runnable has run on the UI thread, so the field it reads holds this
				// iteration's value.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ArrayList<String> clist = new ArrayList<String>();
						clist.add(connectionName);
						UIPlugin.syncRefreshViews(null,clist);
					}
				});
						
			}
		}
	}

	/**
	 * Returns false for an empty selection, for any row that is not a task, for any server query
	 * failure, and for any task whose status is "completed". Otherwise it returns true.
	 */
	public boolean isEnabled(CMSChangeRequestAction action) {
		// access the view
		CMSChangeRequestView myview = action.getChangeRequestView();
		if( myview == null ) return false;;
		
		// access current top level logical node
		CMSViewModel model = myview.getModel();
		if( model == null ) return false;;

		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem sellist[] = viewer.getTree().getSelection();
		if (sellist.length <= 0)
			return false;
		for (int selIndex = 0; selIndex < sellist.length; ++selIndex) {
			CMSViewModel mdl = (CMSViewModel)sellist[selIndex].getData();

			// enable this menu item for only task rows
			if (mdl.getType() != ICMSElement.TASK)
				return false;

			// disable this menu if the task is already completed.
			CMApi api=null;
			// Only "status" is requested, so taskAttrs[0] is compared against "completed" below.
			ArrayList <String> attrList = new ArrayList<String>();
			attrList.add("status");
			String dcmdelim ="";
			String formatter = "@#@$@*@&";
			String queryString = "";
			String taskNumber = "";
			String taskID = "";
			String dbId = "";
			String taskAttrs[] = null;
			String connectionName = mdl.getConnectionName();
			try {
				api = UIPlugin.getCCMObject(connectionName);
				dcmdelim = api.getDCMDelim(connectionName);
				String selTask = mdl.getTaskDisplayName();
				selTask = selTask.trim();
				// The task ID is the text before the first colon of the display name. With
				// delimiter "#", "db1#42: Fix" gives dbId "db1", taskNumber "42" and the query
				// "task_number='42' and created_in='db1'". "42: Fix" gives "task_number='42'".
				int ind = selTask.indexOf(":");
				taskID = selTask.substring(0,ind);
				int delimIndex = taskID.indexOf(dcmdelim);
				if (delimIndex > 0) {
					dbId = taskID.substring(0,delimIndex);
					taskNumber = taskID.substring(delimIndex+1, taskID.length());
					queryString = "task_number='" + taskNumber +"'" +
									" and created_in='" + dbId +"'";
				} else
					queryString = "task_number='" + taskID +"'";
				
    			taskAttrs = api.taskQuery(connectionName,queryString,attrList,formatter,"\n");
			} catch (CmsException e) {
				String str = e.toString();
				UIPlugin.reportMessage(str,Message.ERROR);
				return false;
			} catch (BlankPasswordException e) {
				String str = e.toString();
				UIPlugin.reportMessage(str,Message.ERROR);
				return false;
			}

			// A row blocks the action only when its first attribute is exactly "completed". A null
			// or empty result leaves it allowed.
			if (taskAttrs != null && taskAttrs.length > 0) {
				if (taskAttrs[0].compareTo("completed")== 0)
					return false;
			}
		}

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
