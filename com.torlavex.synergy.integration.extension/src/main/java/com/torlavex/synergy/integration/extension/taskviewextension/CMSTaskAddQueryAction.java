/*
 * Adds a task-view action that opens the create-task-query dialog for a connection chosen from the
 * selection. run resolves the connection name, validates it, looks up the connection's API object
 * through the UI plugin and asks it to show the dialog. On success it sets the UI plugin's
 * refreshTaskViewOnAddQuery flag. Each failure is reported and ends the action before that flag is
 * set.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.ui.teamaction.CCMAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class CMSTaskAddQueryAction extends CCMAction implements ICMSTaskAction
{
	public void run(CMSTaskAction action)
	{
		CMSTaskView myview = action.getTaskView();
        if (myview == null)
        {
            return;
        }
        
        CMSViewModel model = myview.getModel(); 
        if (model == null)
        {
            return;
        }
        
		CMSTaskViewer viewer = action.getTaskViewer();
		if ( viewer == null )
		{
			return;
		}
		
        //  get the current selection
        TreeItem[] sellist = viewer.getTree().getSelection();
        int sellen = sellist.length;
        String connectionName = null;

        // Any selection other than exactly one item, including an empty one, falls back to the
        // default connection.
        if (sellen != 1)
        {
        	connectionName = CorePlugin.getDefaultConnection();
        }
        else
        {
  	        CMSViewModel connectionMdl = (CMSViewModel)sellist[0].getData();
  	        // The one selected node is walked up to its connection. A query's parent is the
  	        // connection and a task's grandparent is, so a task under query Q under connection C
  	        // resolves to C. Other node types end the action without a message.
  	        if(connectionMdl.getType() != ICMSElement.CONNECTION)
  	        {
  	        	if (connectionMdl.getType() == ICMSElement.TASKQUERY)
    	        {
  	        		connectionMdl = connectionMdl.getParent();
    	        }
	        	else if (connectionMdl.getType() == ICMSElement.TASK)
    	        {
  	        		connectionMdl = connectionMdl.getParent().getParent();
    	        }
  	        	else
  	        		return;
  	        }
  	    	connectionName = connectionMdl.getConnectionName();
        }
        
		// A null, empty or "NONE" name counts as no usable connection and produces the same error
		// dialog.
		if(connectionName == null || connectionName.length() < 1 || connectionName.compareTo("NONE")==0)
		{
		    Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError( 
			    		UIPlugin.getDefault().getShell(), "Synergy", "You must specify a default connection before performing this operation.");	        	
			}
		    });
		    return;
		}
		
 
		CMApi api = null;
		try
		{
			// A failure to obtain the API object is reported, and the action stops before the
			// dialog.
			api = UIPlugin.getCCMObject(connectionName);
		}
		catch (CmsException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}

		try
		{
			// A CmsException or blank-password error from showing the dialog is reported the same
			// way and leaves the refresh flag unset.
			api.showCreateTaskQueryDialog(connectionName);
		}
		catch (CmsException e)
		{
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		catch (BlankPasswordException e)
		{
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return;
		}	
		// Set only after the dialog call has returned without an exception.
		UIPlugin.refreshTaskViewOnAddQuery = true;
	}
	
	/**
	 * Always enabled; the connection checks are made in run.
	 */
	public boolean isEnabled(CMSTaskAction action)
	{
		return true;
	}

	public ImageDescriptor getImageDescriptor(String image)
	{
		if ( image.length()>0 )
		    return ExtensionPlugin.getDefault().getImageDescriptor(image);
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
