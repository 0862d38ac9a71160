/*
 * Switches between offline and online mode from a toolbar toggle and saves the choice. run flips
 * the mode through UIPlugin, sets the toggle's check state, serializes the shared preferences
 * object to preference.dat in the plugin state location, and refreshes the decorated projects.
 * selectionChanged keeps the check state matched to the WORKOFFLINE flag.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class WorkOfflineAction extends Action implements IWorkbenchWindowActionDelegate {
	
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
		// If the mode is currently offline, the action goes online; otherwise it goes offline.
		if(UIPlugin.preferencenew.WORKOFFLINE)
	    {
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
			    public void run(final IProgressMonitor monitor)
			    {
				    UIPlugin.workOnline(monitor);
			    }			
			};
			try
			{
			    ProgressMonitorDialog dialog = new ProgressMonitorDialog(UIPlugin.getDefault().getShell()); 
			    // With fork set to false, workOnline runs on the UI thread, and with cancelable
			    // set to false, the user cannot stop it.
			    dialog.run(false,false, runnable);
			}
			catch (InterruptedException ex)
			{				
				UIPlugin.traceMessage(ex.toString(),this.getClass().getName()); 
				UIPlugin.logMessage(ex.toString(),this.getClass().getName(),Message.ERROR);				
			}
			catch (InvocationTargetException ex)
			{				
				UIPlugin.traceMessage(ex.toString(),this.getClass().getName()); 
				UIPlugin.logMessage(ex.toString(),this.getClass().getName(),Message.ERROR);				
			}
		    // The toggle is unchecked after the dialog, even when one of the catches above logged
		    // an exception.
		    action.setChecked(false);
	    }
	    else    
	    {
		    UIPlugin.workOffline();	        
	        action.setChecked(true);
	    }
		// After either branch, the whole preferences object is written again, replacing any
		// earlier preference.dat with the current flag.
		IPath path = UIPlugin.getDefault().getStateLocation();
		String strDest = path.toString()+File.separator+"preference.dat";
		java.io.ObjectOutputStream out = null;
		java.io.FileOutputStream fos = null;
		try
		{
			// If the file cannot be opened, out stays null, the failure is logged and the write is skipped.
			fos = new java.io.FileOutputStream(strDest);
			out = new java.io.ObjectOutputStream(fos);
		}
		catch (java.io.StreamCorruptedException e)
		{
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
		}
		catch(java.io.FileNotFoundException e1)
		{			
			UIPlugin.logMessage(e1.toString(),this.getClass().getName(),Message.ERROR);
		}
		catch (IOException e)
		{			
			UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
			try
			{
				fos.close();
			}
			catch (IOException ioe)
			{
			}
		}
		// Nothing is written unless the stream opened and a preferences object exists.
		if(UIPlugin.preferencenew!=null && out!=null)
		{
			try
			{				
				out.writeObject(UIPlugin.preferencenew);
			}
			catch (IOException ioe)
			{				
				UIPlugin.logMessage(ioe.toString(),this.getClass().getName(),Message.ERROR);
			}
		}		
		if(out!=null)
		{
			// closing flushes the buffered object data to the file
			try
			{
				out.close();
			}
			catch (IOException ioe)
			{
				UIPlugin.logMessage(ioe.toString(),this.getClass().getName(),Message.ERROR);
			}
		}
		// Projects are refreshed last, after the mode is changed and saved.
		UIPlugin.refreshDecoratedProjects();
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{		
		// Each selection change copies the offline flag into the check state, so the toggle
		// matches the mode even when the mode was changed elsewhere.
		action.setChecked(UIPlugin.preferencenew.WORKOFFLINE);
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp(action, "com.torlavex.synergy.integration.helpplugin.taskbar_workoffline");
	}
	
	public boolean isEnabled()
	{
		// The action is never disabled; it is also reachable while offline, because it is the way
		// back online.
		return true;
	}
}
