/*
 * Switches the plugin's default-task display mode to match the action's checked state, then
 * refreshes the task tree and re-decorates shared queries on each top-level item.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CMSTaskToggleViewAction implements ICMSTaskAction {

	public void run(CMSTaskAction action) 
	{
		// The mode is stored before the view and model checks, so it changes even when there is no
		// view to refresh.
		if(action.isChecked())
			UIPlugin.setDefTaskMode(true);
		else 
			UIPlugin.setDefTaskMode(false);
	
		CMSTaskView myview = action.getTaskView();
		
		if(myview == null)
			return;
		
		CMSViewModel model = myview.getModel();
		
		if(model == null)
			return;
		
		CMSTaskViewer viewer = action.getTaskViewer();
		
		if(viewer != null)
		{	
		  	// refresh(true) rebuilds the tree first, so the decoration pass below runs on the
		  	// rebuilt top-level items from getItem(i), not on their children.
		  	viewer.refresh(true);
		  	Tree tree = viewer.getTree();
		  	for(int i=0; i<tree.getItemCount(); i++)
		  	{
		  		TreeItem item = tree.getItem(i);
		  		if(item == null)
		  			continue;
		  		viewer.decorateSharedQueries(item);
		  	}
		  	return;
		}
		
		return;
	}
	
    public boolean isEnabled(CMSTaskAction action) 
    {
   	 	// The action is always enabled.
   	 	return true;
    }
    
    public ImageDescriptor getImageDescriptor(String image) 
    {
	   	// Unlike the other task actions, this one loads its images from UIPlugin.
	   	if(image.length() > 0)
    		return UIPlugin.getDefault().getImageDescriptor(image);
    	else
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

}
