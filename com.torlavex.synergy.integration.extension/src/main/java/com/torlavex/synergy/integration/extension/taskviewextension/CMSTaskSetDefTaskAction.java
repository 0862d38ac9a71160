/*
 * Makes the single selected task in the task view the default task for its connection, and decides
 * when that action is enabled. run checks the view, model and selection, gets the CMApi for the
 * task's connection and calls setDefaultTask. It then updates the default flags on the selected
 * node's sibling task nodes and refreshes that connection in the task view and, if one is open, in
 * the change request view. isEnabled applies the same selection checks and adds a working-state
 * check for every task except the NONE entry.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class CMSTaskSetDefTaskAction implements ICMSTaskAction{

	public void run(CMSTaskAction action) 
	{
		CMSTaskView myview = action.getTaskView();
		
		if(myview == null)
			return;
		
		CMSViewModel model = myview.getModel();
		
		if(model == null)
			return;
		
		CMSTaskViewer viewer = action.getTaskViewer();
		
		TreeItem[] sellist = viewer.getTree().getSelection();
		
		// More than one selected item ends the action here, because it works on a single task.
		if(sellist.length > 1)
			return;
		
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
		
		// only task nodes can become the default task
		if(mdl == null || mdl.getType() != ICMSElement.TASK)
			return;
		
		CMSTask task = (CMSTask)mdl.getNodeElement();
		
		// A task that is already the default needs no call to the server.
		if(task.getDefault())
			return;
		
		String connectionName = task.getConnectionName();
		
		CMApi api = null;
		
		try
		{
			// If the API for the connection can't be obtained, the error is logged and shown to
			// the user, and no flags or views change.
			api = UIPlugin.getCCMObject(connectionName);
		}
		catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;	
		}
		
		String tasknum = task.getTaskNumber();
		String taskname = task.getName();
		
		// The NONE entry has no task number and clears the default task
		if(taskname.compareTo("NONE") == 0 && tasknum.length() <= 0)
		{
			tasknum = "NONE";
			// This plugin-wide flag is set to false only on the path that clears the default task.
			UIPlugin.refreshViewOnTaskClear = false;
		}
		
		try
		{
			// Both kinds of failure are traced, shown and logged, and the method returns before
			// any node flags or views change, so the tree keeps showing the old default.
			api.setDefaultTask(connectionName, tasknum);
		}
		catch(CmsException e)
		{
			UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
			UIPlugin.reportMessage("Error during set default task. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during set default task."+e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
		catch(BlankPasswordException e)
		{
			UIPlugin.traceMessage("Error during set default task", this.getClass().getName());
			UIPlugin.reportMessage("Error during set default task. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Error during set default task."+e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
		
		// Refresh parent elements of the task that is currently selected 
		// so that the other defaults do not show up
		CMSViewModel pmodel = mdl.getParent();
	    
		if(pmodel != null)
		{
	    	ArrayList alist = pmodel.getChildrenList();
	    	if(alist != null)
	    	{
		    	// A sibling is flagged as default only when its task number equals the selected
		    	// task's number; with siblings 12, 15 and 20 and 15 selected, only 15 ends up
		    	// true. For the NONE entry the compared number is still the original empty one,
		    	// not "NONE".
		    	for(int k=0; k < alist.size(); k++)
		    	{
		    		CMSViewModel achd = (CMSViewModel)alist.get(k);
		    		CMSTask ttask = (CMSTask)achd.getNodeElement();
		    		
		    		if(ttask.getTaskNumber().compareTo(task.getTaskNumber()) == 0)
		    			ttask.setDefault(true);
		    		else
		    			ttask.setDefault(false);
		    	}
	    	}
		}
		
		// Refresh the connection on the task view 
		myview.refreshConnection(connectionName);
		// Refresh the connection on the CR view 
		CMSChangeRequestView crView = UIPlugin.getChangeRequestViewInstance();
		if(crView != null)
			crView.refreshConnection(connectionName);
		return;
	}
	
    /**
     * Returns true only when exactly one task node is selected, that task is not already the
     * default and, unless it is the NONE entry, its status is a working state.
     */
    public boolean isEnabled(CMSTaskAction action) 
    {
    	
    	CMSTaskView myview = action.getTaskView();
    	
    	if(myview == null)
    		return false;
    	
    	CMSViewModel model = myview.getModel();
 
    	if(model == null)
    		return false;
    	
		CMSTaskViewer viewer = action.getTaskViewer();
	    	  
		TreeItem[] sellist = viewer.getTree().getSelection();
		 
		if(sellist.length > 1  || sellist.length <= 0)
		    return false;
	     
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
		
		if(mdl == null || mdl.getType() != ICMSElement.TASK)
			return false;
		
		CMSTask task = (CMSTask)mdl.getNodeElement();
		
		if(((CMSTask)mdl.getNodeElement()).getDefault())
		    return false;
			
		// The NONE entry is exempt from the working-state check.
		if(!task.getName().equals("NONE"))
		{
			if(!task.isWorkingState(task.getStatus()))
				return false;
		}
	    return true;
    }
    
    /**
     * The image is loaded from the extension plugin, and an empty image name gives null.
     */
    public ImageDescriptor getImageDescriptor(String image) 
    {
	   	if(image.length() > 0)
    		return ExtensionPlugin.getDefault().getImageDescriptor(image);
    	else
    		return null;

    }
    
    /**
     * The label and the tooltip text are returned unchanged.
     */
    public String getLabel(String text)
	{
		return text;
	}
	
	public String getToolTips(String text)
	{
		return text;
	}

}
