/*
 * Runs the Synergy client for the default connection when the toolbar action is triggered. run
 * checks the offline flag first, and ShowSynergy then looks up the default connection, gets a
 * CMApi for it from UIPlugin and asks it to show Synergy. Each failure stops the action and sends
 * a message to the user, the log or both.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ShowSynergyCm implements IWorkbenchWindowActionDelegate
{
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
		// While the shared preferences are in offline mode, the action stops here, before any
		// connection lookup is tried.
		if(UIPlugin.preferencenew.WORKOFFLINE)
		{
			MessageDialog.openInformation(UIPlugin.getDefault().getShell(),"Synergy","You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
			return;
		}	
		ShowSynergy();		
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
		// The help context is attached again on every selection change, so help is ready before
		// the action runs.
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp(action, "com.torlavex.synergy.integration.helpplugin.taskbar_complete");
	}
	
	private void ShowSynergy()
	{	 
		String connectionName = CorePlugin.getDefaultConnection();
		// "NONE" is the marker for no default connection; the user is told, and no CMApi is
		// fetched.
		if(connectionName.compareTo("NONE") == 0)
		{
			UIPlugin.showMessage ("There is no default connection",Message.INFORMATION);
			return;
		}		
		CMApi ccmObject = null;
		try
		{
			// If getting the CMApi fails, the full exception text goes to both the log and the
			// report, and the method ends.
			ccmObject = UIPlugin.getCCMObject (connectionName);
		}
		catch(CmsException ccme)
		{
			UIPlugin.logMessage (ccme.toString(), this.getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage (ccme.toString(), Message.ERROR);			
			return;			
		}
		try
		{
			// Both exception types are handled the same way: the user gets a short message
			// pointing to the log, and the log gets the exception text.
			ccmObject.showSynergyCm (connectionName);
		}
		catch (CmsException ccme)
		{
			UIPlugin.reportMessage("Cannot launch Synergy. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot launch Synergy. "+ccme.toString(), this.getClass().getName(),Message.ERROR);
			return;
		}
		catch(BlankPasswordException bpe)
		{
			UIPlugin.reportMessage("Cannot launch Synergy. See log for details.", Message.ERROR);
			UIPlugin.logMessage("Cannot launch Synergy. "+bpe.toString(), this.getClass().getName(),Message.ERROR);
			return;
		}				
	}	
}
