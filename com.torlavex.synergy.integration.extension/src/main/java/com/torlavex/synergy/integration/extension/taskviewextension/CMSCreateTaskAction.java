/*
 * Adds a task-view action that opens the create-task wizard for the default connection and
 * refreshes the task view when the wizard finishes with OK. The action is always enabled. When no
 * usable default connection is set, it shows an error dialog instead of the wizard.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class CMSCreateTaskAction implements ICMSTaskAction
{
	public void run(CMSTaskAction action)
	{
		CMSTaskView myview = action.getTaskView();
        if (myview == null)
        {
        	return;
        }

        // A null default and the literal "NONE" both lead to the error dialog instead of the
        // wizard.
        String connectionName = CorePlugin.getDefaultConnection();
        if ( connectionName != null && connectionName.compareTo("NONE")!=0) {
            CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
            wiz.isDefault = false;
            wiz.taskProperty = false;
            wiz.canChangeConnection = true;
            CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Create");
            // Only an OK result triggers a refresh, and the view is refreshed for the default
            // connection name, not for any connection chosen inside the wizard.
            if ( dialog.open() == Window.OK )
            {
                // The task view may not be open, so a null instance skips the refresh.
                CMSTaskView view = UIPlugin.getTaskViewInstance();
                if ( view != null )
                    view.refreshConnection(connectionName);
            }
        } else {
        	// syncExec blocks until the error dialog has been shown and closed.
        	Display.getDefault().syncExec(new Runnable() {
    			public void run() {
    				MessageDialog.openError( 
    			    		UIPlugin.getDefault().getShell(), "Synergy", "You must specify a default connection before performing this operation.");	        	
    			}
    		});
        }			
	}
	
	
	/**
	 * Always enabled; the default-connection check is made in run.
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
