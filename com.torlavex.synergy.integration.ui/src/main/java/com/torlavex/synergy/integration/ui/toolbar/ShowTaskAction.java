/*
 * Opens the task wizard for the default connection when the toolbar action is triggered. run
 * refuses while offline, then ShowTask checks for a default connection and either shows an error
 * or builds a CreateTaskWizard, sets its flags and opens it in a CMSWizardDialog.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ShowTaskAction implements IWorkbenchWindowActionDelegate {
	
	IWorkbenchWindow activeWindow = null;	
	String result = "";
	
	public void dispose() 
	{
	}
	public void init(IWorkbenchWindow window) 
	{
		activeWindow = window;	
	}
	public void run(IAction action) 
	{		
		if(UIPlugin.preferencenew.WORKOFFLINE)
		{
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(),"Synergy","You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
			return;
		}
	    ShowTask();		
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{		
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp(action, "com.torlavex.synergy.integration.helpplugin.taskbar_showtask");
	}
	
	private String ShowTask()
	{		
		String connectionName = CorePlugin.getDefaultConnection();
		// Both a null connection and the "NONE" marker count as having no default connection.
		if(connectionName == null || connectionName.compareTo("NONE") == 0)
		{
			// syncExec runs the error dialog on the display thread and waits for it, so the method
			// returns only after that call finishes.
			Display.getDefault().syncExec(new Runnable () 
				{
					public void run ()
					{
						MessageDialog.openError(UIPlugin.getDefault().getShell(),"Synergy", "You must specify a default connection before performing this operation.");
					}
				});			
				// null marks the no-connection case and "" marks the case where the dialog was
				// opened; run ignores the value.
				return null;
		}		
			 
		// The wizard's public flags are set before the dialog is built and opened, so they are in
		// place when the dialog uses the wizard.
		CreateTaskWizard wiz	= new CreateTaskWizard(connectionName);
		wiz.isDefault = true;
		wiz.taskProperty = true;
		wiz.canChangeConnection = true;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(),wiz,"Update");
		dialog.open();		
		return "";
	}
}
