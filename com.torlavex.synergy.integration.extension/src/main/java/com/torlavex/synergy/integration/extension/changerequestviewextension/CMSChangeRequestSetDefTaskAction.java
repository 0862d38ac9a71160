/*
 * Makes the single selected task node the default task of its Synergy connection. isEnabled admits
 * only one selected task node that is not already default and that a status query to the session
 * does not report as completed. run then sends setDefaultTask, marks the chosen task as the only
 * default among its siblings in the model, and refreshes that connection in the view. Session and
 * password errors are reported and leave the model unchanged.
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
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This handles the Set Default Task action for the CMSChangeRequestView class.
 *
 */
public class CMSChangeRequestSetDefTaskAction implements ICMSChangeRequestAction {

	public void run(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return;
		CMSViewModel model = myview.getModel();
		if(model == null)
			return;
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection(); 
		// More than one selected item ends the run; run expects at least one item, which isEnabled
		// guarantees by rejecting an empty selection.
		if(sellist.length > 1)
			return;
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
		// 230: task node
		if(mdl == null || mdl.getType() != ICMSElement.TASK)
			return;
		CMSTask task = (CMSTask)mdl.getNodeElement();
		// A task already marked default needs no call to the server.
		if(task.getDefault() == true)
			return;

		String connectionName = task.getConnectionName();
		CMApi api = null;
		try{
			api = UIPlugin.getCCMObject(connectionName);
		}catch(CmsException e){
			UIPlugin.logMessage(e.toString(),(this.getClass()).getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return;
		}
		String tasknum = task.getTaskNumber();		
		String taskname = task.getName();
		// A task named NONE with no number stands for clearing the default: NONE is sent as the
		// task number, and the shared UIPlugin.refreshViewOnTaskClear flag is set false.
		if((taskname.compareTo("NONE")==0) && (tasknum.length() <= 0)){
			tasknum = "NONE";
			UIPlugin.refreshViewOnTaskClear = false; 
		}
		try{
			api.setDefaultTask(connectionName,tasknum);
		}catch(CmsException e){
			UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
			UIPlugin.reportMessage("Error during set default task. See log for details.",Message.ERROR);
			UIPlugin.logMessage("Error during set default task."+e.toString(),(this.getClass()).getName(),Message.ERROR);
			return;
		}catch(BlankPasswordException e){
			UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
			UIPlugin.reportMessage("Error during set default task. See log for details.",Message.ERROR);
			UIPlugin.logMessage("Error during set default task."+e.toString(),(this.getClass()).getName(),Message.ERROR);
			return;
		}
		
		// The cached flags are updated locally so the view matches the server: a sibling whose
		// task number equals the chosen one's becomes default and every other sibling is cleared,
		// with each child of the parent cast to CMSTask.
		CMSViewModel pmodel = mdl.getParent();
		if(pmodel != null){
			ArrayList alist = pmodel.getChildrenList();
			if(alist != null){
				for(int k=0;k<alist.size();k++){
					CMSViewModel achd = (CMSViewModel)alist.get(k);
					CMSTask ttask= (CMSTask)achd.getNodeElement();
					if(ttask.getTaskNumber().compareTo(task.getTaskNumber())==0)
						ttask.setDefault(true);
					else
						ttask.setDefault(false);
				}
			}
		}

		// Redraws only the affected connection, not the whole view.
		myview.refreshConnection(connectionName);
	}
	
	public boolean isEnabled(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if(model == null)
			return false;
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection(); 
		if(sellist.length > 1)
			return false;
		if(sellist.length<= 0)
			return false;
		
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
		if(mdl == null || mdl.getType() != ICMSElement.TASK)
			return false;
		CMSTask task = (CMSTask)mdl.getNodeElement();
		if(task.getDefault() == true)
			return false;
		
		CMApi api=null;
		// Only the status attribute is requested, so the first returned entry is the value
		// compared with completed.
		ArrayList<String> attrList=new ArrayList<String>();
		attrList.add("status");
		String dcmdelim="";
		String formatter = "@#@$@*@&";
		String queryString= "";
		String taskNumber="";
		String taskID="";
		String dbId = "";
		String connectionName = mdl.getConnectionName();
		try{
			api = UIPlugin.getCCMObject(connectionName);			
			dcmdelim=api.getDCMDelim(connectionName);
			// The display name up to the first colon is the task id; with a delimiter of #, an id
			// of 12#34 gives database id 12 and task number 34, and the query matches both
			// task_number and created_in, while a delimiter that is absent or at position 0
			// matches task_number alone.
			String selTask = mdl.getTaskDisplayName().trim();			
			int ind = selTask.indexOf(":");
			taskID = selTask.substring(0, ind);
			int delimIndex = taskID.indexOf(dcmdelim);
			if(delimIndex>0){
				dbId = taskID.substring(0, delimIndex);
				taskNumber = taskID.substring(delimIndex+1,taskID.length());
				queryString = "task_number='"+taskNumber +"'"+" and created_in='"+dbId+"'";
			}else
				queryString = "task_number='"+taskID +"'";
			
			String[] taskAttrs= api.taskQuery(connectionName, queryString,
					attrList, formatter,"\n");
			if(taskAttrs != null && taskAttrs.length > 0 && taskAttrs[0].compareTo("completed")==0)
					return false;			
		}catch(CmsException e){
			String errorText = e.toString();				
			UIPlugin.reportMessage(errorText,Message.ERROR);
			return false;
		} catch (BlankPasswordException e) {
			String errorText = e.toString();				
			UIPlugin.reportMessage(errorText,Message.ERROR);
			return false;
		}
		
		return true;
	}

	/**
	 * An empty image name gives null; any other name comes from ExtensionPlugin.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	public String getLabel(String text) {			
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}

}
