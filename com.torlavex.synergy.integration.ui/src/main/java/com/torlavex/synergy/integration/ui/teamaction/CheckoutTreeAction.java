/*
 * Checks out files selected in the workbench, grouped by their team repository provider. run
 * handles the providers one at a time. For each, it resolves the project's connection, insists on
 * a default task, then calls CheckoutFiles. CheckoutFiles shows a file-selection wizard and checks
 * out each chosen path through Checkout inside a progress dialog. When the preference is on,
 * Checkout asks about parallel versions and offers a five-button dialog that can skip one file,
 * skip all remaining files, or stop. Fields carry state between these steps: the connection name,
 * the dialog answer (kept across files and providers within one run) and the flag that ends the
 * provider loop.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.commondialogs.FileTreeListWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

public class CheckoutTreeAction extends CCMAction
{
	String filesetstr = "";
    String result = "";
    /**
     * Connection of the provider being processed; set in run from the project details, used by
     * CheckoutFiles to build the wizard and by the progress runnable for each checkout.
     */
    String _connectionName = "";
	/**
	 * Keeps the provider loop in run going; it is cleared when the checkout step yields no
	 * resources, so cancelling or checking out nothing skips the remaining providers.
	 */
	boolean refresh = true;
	/**
	 * Result of the default-task prompt: 0 keeps the prompt loop running, and -1 marks a failed
	 * prompt that abandons the checkout.
	 */
	int _forcetask;
	/**
	 * Written inside the BusyIndicator runnable, so it is a field rather than a local.
	 */
	Set<IResource> resources = null;
	// button index chosen in the parallel dialog: 0 Yes, 1 Yes to all, 2 No, 3 No to all, 4 Cancel
	int useroption = -1;
	
    public void run(IAction action)
    {
    	// Resetting useroption here makes a Yes to all or No to all answer last for this
    	// invocation only, though across all of its providers and files.
    	filesetstr = "";
    	result = "";
    	useroption = -1;
    	Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
    	// Each pass of the do-while takes the next provider; it returns when providers run out and
    	// stops early once refresh is false.
    	Iterator iter = table.keySet().iterator();
    	do
    	{
    		if(!iter.hasNext())
    			return;
    		CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
    		if(provider == null)
    		{
    			UIPlugin.traceMessage("Provider is null ", this.getClass().getName());
    			UIPlugin.logMessage("Provide is null. Check team sharing.", this.getClass().getName(), Message.ERROR);
    			UIPlugin.showMessage("Provide is null. Check team sharing.", Message.ERROR);
    			return;   
    		}
    		List<IResource> list = table.get(provider);
    		final IResource[] providerResources = list.toArray(new IResource[list.size()]);
    		IProject prj = providerResources[0].getProject();
    		// If the project reports that a sync is needed, the whole action stops, including any
    		// providers not yet handled.
    		if(checkIfSyncNeeded(prj))
    			return;
    		
    		CMSResource cmsresource = null;
    		try
    		{
    			cmsresource = TeamPlugin.getProjectDetails(prj);		    		
    			_connectionName = cmsresource.connectionName;
    		}
    		catch(CmsException e1)
    		{
    			UIPlugin.logMessage("Cannot identify Connection", this.getClass().getName(), Message.ERROR); 
    			return;
    		}
    		_forcetask = 0;
    		// Final copy so the anonymous Runnable below can read the connection name.
    		final String thisconnectionname = _connectionName;		    		

    		// The prompt runs on the UI thread and syncExec waits for it; a CmsException sets -1
    		// and leaves the loop.
    		Display.getDefault().syncExec(new Runnable() 
    		{
    			public void run()
    			{		    			
    				
    	    		while(_forcetask == 0) // this will make the dialog appear until cancelled.
    	    		{            		
    					try
    	    			{
    	    				_forcetask = UIPlugin.forceDefTask(thisconnectionname);
    	    			}
    	    			catch(CmsException e)
    	    			{
    	    				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR); 
	                		_forcetask = -1;
	                		return;
    	    			}
    	    		}
    			}
    		});
    		if(_forcetask == -1)
    		{
    			UIPlugin.reportMessage("You must have a default task to perform checkout operation.", Message.WARNING);
    			UIPlugin.showMessage("You must have a default task to perform checkout operation.", Message.WARNING);
    			return;            			
    		}
    		// show checkout dialog
    		refresh = true;
	    		// BusyIndicator runs the runnable synchronously, so resources and refresh are set
	    		// before the while condition is tested.
	    		BusyIndicator.showWhile(null, new Runnable()
	    		{
	    			public void run() 
	    			{
	    				resources = CheckoutFiles(_connectionName, providerResources);
		                    if(resources != null && resources.size() > 0)
		                    {        
	                            if(resources.size() > 0)
	                            {
	                            	// The views of this connection are refreshed first, then the
	                            	// resources returned by getLowestLevelResources, both on the
	                            	// UI thread.
	                            	final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(
	                            			resources.toArray(new IResource[resources.size()]));
	                            	Display.getDefault().syncExec(new Runnable() 
	    	                		{
	    	                			public void run() 
	    	                			{ 
	    	                          	   ArrayList<String> clist = new ArrayList<String>();
	    	                               clist.add(_connectionName);
	    	                               UIPlugin.syncRefreshViews(null, clist);
	    	                               UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));	                               
	    	                			}
	    	                		});
	                            }		                                
		                    }
		                    else
		                    {            		    		    		
		            			// A null or empty result, for example from a cancelled wizard,
		            			// ends the provider loop.
		            			refresh = false;    		    		
		            		}	        			
	            		}
				});
    	}while(refresh);
    }

/**
 * Shows the selection wizard for the given resources, checks out each chosen path with the entered
 * comment, and returns the resources the wizard marks for refresh, or null if the wizard was
 * cancelled.
 */
public Set<IResource> CheckoutFiles(String connectionName, IResource[] fileset)
{
	final FileTreeListWizard wizard = new FileTreeListWizard(fileset, _connectionName);
   
	wizard.header = "Check Out Tree";
	wizard.message = "Select Files to Check Out Tree.";
	wizard.showcommentbox = true;
	
	CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard, "Check Out");

	if(dialog.open() != Window.OK)
	{
		return null;
	}	
	// From here on the progress runnable uses the connection passed in by the caller.
	_connectionName = connectionName;
	
	final IRunnableWithProgress runnable = new IRunnableWithProgress()
	{
		public void run(IProgressMonitor monitor)
		{

            // Paths picked in the wizard; each item's toString is used as the object path.
            ArrayList lst = wizard.tableitems;

            // One unit for setup plus one per file: three files give four units.
            monitor.beginTask("Check Out Tree", 
        			lst.size() + 1);
        	monitor.worked(1);
        	if(lst != null)
            {
                // check out each selected file until the user cancels
                for(int j=0; j<lst.size() && useroption != 4; j++)
                {
                	// The loop also stops once a parallel dialog returned Cancel (4), leaving the
                	// remaining items unchecked.
                	String item = lst.get(j).toString();
                	Path pt = new Path(item);
                	// Paths with more than five segments are shortened to: the device and leading
                	// slash, if any, the first four segments, "/.../", and the last segment.
                	if(pt.segmentCount() > 5)
                	{
                		String lastSegment = pt.lastSegment();
                    	String prefix = pt.segment(0)+"/"+pt.segment(1)+"/"
                    	    +pt.segment(2)+"/"+pt.segment(3);
                    	// Example: /a/b/c/d/e/f.txt has six segments and is shown as
                    	// /a/b/c/d/.../f.txt; a device such as C: is placed before the slash.
                    	String rt = (pt.getDevice() == null ? "" : pt.getDevice()) + (pt.isAbsolute() ? "/" : "");
                    	monitor.subTask(rt+prefix+"/.../"+lastSegment );
                	}
                	else
                	{
                		monitor.subTask(item);
                	}
                    UIPlugin.reportMessage("Checking out "+ lst.get(j).toString(), Message.INFORMATION);
                    // An empty comment is passed as an empty string.
                    if (wizard.comments.length() <= 0)
                    {
						Checkout(_connectionName, lst.get(j).toString(), "");
                    }
                    else
                    {
                        Checkout(_connectionName, lst.get(j).toString(), wizard.comments);
                    }
       			 	monitor.worked(1);
                }
            }
         	monitor.done();
  
		}
	};
	try 
	{	
		// Forking runs the runnable outside the UI thread, and it is not cancelable; this is why
		// Checkout opens its dialog through syncExec. Exceptions from the runnable are only
		// traced.
		new ProgressMonitorDialog(getShell()).run(true, false, runnable);
		
	} 
	catch (InterruptedException ex) 
	{
		UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
	} 
	catch (InvocationTargetException ex) 
	{
		UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
	}
	// run blocks until the checkouts finish, so the wizard's refresh list is read after all of
	// them.
	return wizard.refreshresources;
}
	
	/**
	 * Checks out one path on the given connection. When parallel notification is enabled, it first
	 * asks about parallel versions and may skip the file according to useroption. Results and
	 * errors are reported as messages, never thrown.
	 */
	public void Checkout(String connectionName, String fileset, String comments)
	{
		String pout = "";
		String delim = "";
        CMApi api = null;
		try
		{
            // If the delimiter or API object cannot be obtained, this file is skipped, and
            // CheckoutFiles goes on to the next one.
            delim = CorePlugin.getDelimiter(connectionName);            
            api = UIPlugin.getCCMObject(connectionName);            
		}
		catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		catch(BlankPasswordException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		
        if(UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT)
        {
		try
		{

			// A failed query only logs and leaves pout as it was.
			pout = api.getParallelOnCheckOut(connectionName, fileset);
		}
		catch(CmsException e)
		{
			UIPlugin.logMessage("Unable to get objects that could be in parallel to the resource "+
					"being checked out. " + e.toString(), this.getClass().getName(), Message.WARNING);
		}
		catch(BlankPasswordException e)
		{
			UIPlugin.logMessage("Unable to get objects that could be in parallel to the resource "+
					"being checked out. " + e.toString(), this.getClass().getName(), Message.ERROR);
			// display message in mobius pane.
			UIPlugin.reportMessage("Unable to get objects that could be in parallel to the resource "+
					"being checked out." + e.toString(), Message.ERROR);
		}
	// Any reply other than exactly "TRUE" is treated as a parallel, and its text is put into the
	// warning.
	if(pout.compareTo("TRUE") != 0)
	{
        final String out = pout;
		// The question is asked only when no blanket answer is in force: -1 at the start, or an
		// earlier per-file Yes (0) or No (2). After Yes to all (1), the file goes straight to
		// checkout.
		if(useroption == -1 || useroption == 0 || useroption == 2)
    	{
			UIPlugin.reportMessage("Checking out of " + fileset +
                    " resulted in parallel." + pout, Message.WARNING);
			Path path = new Path(fileset);
			final String filename = UIPlugin.getDisplayPath(path, 4);
            
			final String[] strlist = {"Yes", "Yes to all", "No", "No to all", "Cancel"};

        	// This runs in the progress dialog's worker thread, so the question opens on the UI
        	// thread and syncExec waits for the answer.
        	Display.getDefault().syncExec(new Runnable() {
			public void run() {
        	// Default button index 0 makes Yes the preselected answer.
        	Image img = UIPlugin.getDefault().getImageDescriptor("images/mobius.gif").createImage();
        	MessageDialog dlg = new MessageDialog(UIPlugin.getDefault().getShell(),"Synergy",
                    img,
                    "Checking out the object "+filename+" will result in parallel.\n"+out+"\nDo you want to continue?",
                    MessageDialog.WARNING, strlist,
                                             0);
        	
        		try
        		{
        			useroption = dlg.open();
        		}
        		finally
        		{
        			// SWT images hold native resources, so the image is disposed however open
        			// ends.
        			img.dispose();
        		}
			}
		});
        	// Answers 2, 3 and 4, or closing the dialog (-1), skip this file, and 4 also ends the
        	// loop in CheckoutFiles.
        	// Answers 0 and 1 fall through to the checkout.
        	if(useroption == 4)
        	{
        		return;
        	}
        	else if(useroption == 3)
        	{
        		return;
        	}
        	else if(useroption == 2 || useroption == -1)
        		return; 
    }
		else if(useroption == 3)
    	{
        		// An earlier No to all skips this file without asking.
        		return;
    	}
	}
        }
	// Reached when notification is off, the reply was exactly TRUE, or the user chose Yes or Yes
	// to all.
	CMSResource output = null;
		try
		{			
			// A failure is reported and logged, and output stays null.
			output = api.checkout(connectionName, fileset, comments);

		}
		catch(CmsException e)
		{			
			UIPlugin.traceMessage("Cannot check out file(s). See log for details. " + fileset, this.getClass().getName());
			UIPlugin.reportMessage("Cannot check out file(s). " + fileset, Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			UIPlugin.logMessage(("Cannot check out file(s). See log for details. " + e.toString()), this.getClass().getName(), Message.ERROR);
		}
		catch(BlankPasswordException e)
		{
			UIPlugin.traceMessage("Cannot check out file(s). See log for details. " + fileset, this.getClass().getName());
			UIPlugin.reportMessage("Cannot check out file(s). See log for details. " + fileset, Message.ERROR);
			UIPlugin.logMessage("Cannot check out file(s). See log for details. "+fileset + e.toString(), this.getClass().getName(), Message.ERROR);
		}
        
		// Only a successful checkout is reported: name a.c, delimiter ~ and version 3 yield
		// "Object a.c checked out to a.c~3".
		if(output != null)
			UIPlugin.reportMessage("Object " + output.name +" checked out to " + output.name+delim+output.version, Message.INFORMATION);
	}		
}
