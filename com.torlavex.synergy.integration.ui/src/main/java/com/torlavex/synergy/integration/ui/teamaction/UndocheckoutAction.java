/*
 * Undoes checkouts of files picked from a list of the selected workspace resources, doing all the
 * work inside a progress dialog. run detaches the plugin's resource change listener and groups the
 * selection by repository provider. For each group it runs a worker that resolves the Synergy
 * connection, calls UndoCheckoutFiles and refreshes the resources that call returns.
 * UndoCheckoutFiles opens the file-list wizard on the UI thread and calls UndoCheckout for each
 * chosen file; UndoCheckout adjusts the path separators, confirms deletes and calls the Synergy
 * API. The listener is re-attached however run ends, and connectionName is shared by all three
 * methods.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.commondialogs.FileListWizard;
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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Class that does the  Undo checks out operation for the selected resource
 * from Synergy Database. It gets the list of the selected resource from Eclipse
 * And calls the undo check out method of the integration object for each resource
 * and refreshes the Eclipse view.
 */
public class UndocheckoutAction extends CCMAction {
	String filesetstr = "";

	String resultstr = "";

	String connectionName = "";

	boolean refresh = true;
	
	/**
	 * Holds the wizard dialog's result so the UI-thread runnable in UndoCheckoutFiles can pass it
	 * back; it is -1 until a dialog has been opened.
	 */
	int retcode=-1;

	/**
	 * Method return void. This method does the undo check out operation for the
	 * selected resources and refreshes them.
	 */
	public void run(IAction action) {
		filesetstr = "";
		resultstr = "";		
		//	unregister resource change listener while the undo checkout runs
		UIPlugin.getDefault().removeResourceChangeListener();
		// The finally block below re-attaches the listener on every exit, including the early
		// returns for a null provider or a project that needs syncing.
		try {
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if (provider == null) {
				UIPlugin.traceMessage("Provider is null", getClass().getName());
				UIPlugin.reportMessage("Provider is null",
						Message.ERROR);
				UIPlugin.logMessage("Provider is null", getClass().getName(),
						Message.ERROR);
				return;
			}
			List<IResource> list = table.get(provider);

	        final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			// The first resource's project stands for the group, and a project that needs syncing
			// ends the whole run, skipping later groups.
			IProject prj = providerResources[0].getProject();
			
			if(checkIfSyncNeeded(prj))
				return;
		
			// The body runs on a worker thread because of the fork flag below, so any dialog it
			// opens has to go through Display.syncExec.
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
		    		// Starts with four units: one used at once and one after the project details.
		    		// For more than one resource, the task is started again below with len+2
		    		// units, for example 7 units for five files.
		    		monitor.beginTask("Undo Check out",4);
		    		monitor.worked(1);
					
					IProject prj = providerResources[0].getProject();
					CMSResource cmsresource = null;
					monitor.subTask("Getting project information");
					try {
						cmsresource = TeamPlugin.getProjectDetails(prj);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
						// A failed lookup ends only this group's worker, and run moves on to the
						// next group.
						return;
					}
					monitor.worked(1);
					connectionName = cmsresource.connectionName;
					refresh = true;
					int len = providerResources.length;
					if (len > 1)
					{
			    		monitor.beginTask("Undo Check out",len+2);
			    		monitor.worked(1);
					}else
			    		monitor.setTaskName("Undo Check out");
					// Null means the wizard was cancelled; otherwise the set holds the resources
					// the wizard marked for refresh.
					final Set<IResource> newset = UndoCheckoutFiles(connectionName, providerResources, monitor);
						if ((newset != null)&&(newset.size()>0))
							{
							IResource[] newresources = 	newset.toArray(new IResource[newset.size()]);
							for (int i = 0; i < newresources.length; i++) {
								try						
								{
										newresources[i].refreshLocal(IResource.DEPTH_INFINITE, null);
								}
								
								catch (CoreException ex) {
									UIPlugin.traceMessage (	"Problem in refreshing resource "+newresources[i].getLocation()+","+ex.toString(), this.getClass().getName());
									UIPlugin.reportMessage(	"Problem in refreshing resource "+newresources[i].getLocation()+","+ex.toString(), Message.ERROR);
									UIPlugin.logMessage("Problem in refreshing resource "+newresources[i].getLocation()+","+ex.toString(), this.getClass().getName(), Message.ERROR);	
								}		
						}
						
						// Here the view and resource refresh is driven by the wizard's set reduced
						// to its lowest-level resources, with syncExec moving the UI work onto the
						// UI thread.
						if(newset.size()>0){
							final ArrayList<IResource> lowlist = 
								UIPlugin.getLowestLevelResources( newset.toArray(new IResource[newset.size()]));
						     Display.getDefault().syncExec(new Runnable(){public void run(){
						    		ArrayList<String> clist = new ArrayList<String>();
						    		clist.add(connectionName);
						    		UIPlugin.syncRefreshViews(null, clist);
					  		  		UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
					  		  }});
							// A second refreshLocal on each lowest-level resource reports to this
							// monitor, and any failure here is ignored.
							for (int i = 0; i < lowlist.size(); i++) {
								IResource tempres = lowlist.get(i);
								try {
									tempres.refreshLocal(IResource.DEPTH_INFINITE,monitor);
								} catch (CoreException e1) {
									//do nothing
								}
							}
						}
						monitor.worked(1);
					}	
					else{
						refresh = false;
					}
				}
			};
			   
			try {
				 // With fork=true and cancelable=false, the call returns only after the worker
				 // finishes, so the listener stays detached for the whole undo.
				 new ProgressMonitorDialog(getShell()).run(true, false, runnable);
			    } catch (InterruptedException ex) {
			    	UIPlugin.traceMessage(ex.toString(), getClass().getName());
			    	UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			    } catch (InvocationTargetException ex) {
			    	UIPlugin.traceMessage(ex.toString(), getClass().getName());
			    	UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			    }
		}
		} finally {
		//register resource change listener
		UIPlugin.getDefault().addResourceChangeListener();
		}
	}

	
	/**
	 * Called from the progress worker, so the wizard is opened through syncExec. It returns null
	 * on cancel and otherwise the wizard's refresh set.
	 */
	public Set<IResource> UndoCheckoutFiles(String _connectionName,
			IResource[] fileset, IProgressMonitor monitor) {
		connectionName = _connectionName;
		FileListWizard wizard = new FileListWizard(connectionName);
		wizard.header = "Undo Check Out";
		wizard.message = "Select Files to Undo Check Out.";
		wizard.resset=fileset;
		wizard.showcommentbox = false;
		wizard.showtaskbox = false;
        Display.getDefault().syncExec(new Runnable(){public void run(){
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard, "Undo");
		retcode = dialog.open();
		}});
		if (retcode != 0) {
			return null;
		}
		ArrayList items = wizard.tableitems;
		int len1 = fileset.length;
		int len2 = items.size();
		// When the user kept a different number of files than were selected, the task is started
		// again with len2+2 units; for example, 3 files kept out of 5 gives 5 units.
		if (len1 != len2){
		monitor.beginTask("Undo Checkout",len2+2);
		monitor.worked(1);
		}
		if (items != null) {
			for (int j = 0; j < items.size(); j++) {
				String item = items.get(j).toString();
				Path path = new Path(item);
				// Only the progress label uses the display form; the full item text is still what
				// goes to UndoCheckout.
				item = UIPlugin.getDisplayPath(path,3);
				monitor.subTask("Undo check out " + item);
				if(wizard.comments.length() <= 0) 
	      		{	    	 
	      			UndoCheckout(connectionName, items.get(j).toString(), "Undo check out");
	      		}
	      		else
	      		{
	      			UndoCheckout(connectionName, items.get(j).toString(), wizard.comments);
	      		}
				monitor.worked(1);		   			      			
			}
	    	   }

		return (wizard.refreshresources);
	}
	/**
	 * Method returns void. This method executes the Undo checkout command
	 * for the resource.
	 */
	public void UndoCheckout(String _connectionName, String fileset,
			String comments) {
		connectionName = _connectionName;
		// Separators are matched to the platform. With '\\' every '/' becomes '\\', and with '/'
		// every '\\' becomes '/', so a\\b\\c.txt becomes a/b/c.txt. Any other separator leaves the
		// path as it is.
		String fileseparator = System.getProperty("file.separator");
		if (fileseparator.compareTo("\\") == 0)
			fileset = fileset.replace('/', '\\');
		else if (fileseparator.compareTo("/") == 0)
			fileset = fileset.replace('\\', '/');
		UIPlugin.reportMessage("Undo Check Out :" + fileset,
				Message.INFORMATION);
		String result = "";
		// This command text only appears in the trace after a successful undo; the work itself is
		// done by api.undoCheckout.
		String command = " delete /replace " + fileset;
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		}
		try {
			// No predecessors means the undo would delete the object, so the user is asked first
			// on the UI thread. result1 is an array because the runnable cannot assign a captured
			// local.
			String[] predlist = api.getPredecessors(connectionName, fileset);
			if ((predlist == null)||(predlist.length<=0))
			{
				final boolean[] result1 = new boolean[1];
		    	final String filename = fileset;
		    	
		    	Display.getDefault().syncExec(new Runnable() {
		    	      public void run() {
		    	    	  result1[0] = (MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy", 
		    	    		       filename + " has no predecessor. Undo Checkout will permanently delete the object from Synergy database.\n\nDo you want to continue?")); 
		    	      }});

		          // Declining returns without a message, and the caller still counts the file as
		          // done in its progress.
		          if (!result1[0]) {
					return;
		          }
			}	
			api.undoCheckout(connectionName, fileset);
			} catch (CmsException e) {
			// Failures are reported with the exception text and end work on this file only;
			// UndoCheckoutFiles goes on with the next one.
			UIPlugin.traceMessage("Error during undo checkout. "+e.toString(),getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. "+e.toString(),Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout. "+e.toString(), getClass().getName(),Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during undo checkout. "+e.toString(),getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. "+e.toString(),Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout. "+e.toString(), getClass().getName(),Message.ERROR);
			return;
		}
		UIPlugin.traceMessage("Executing " + command + "-" + result,
				getClass().getName());
		UIPlugin.reportMessage(fileset + " reverted back to previous version",
				Message.INFORMATION);
		fileset = "";
	}
}
