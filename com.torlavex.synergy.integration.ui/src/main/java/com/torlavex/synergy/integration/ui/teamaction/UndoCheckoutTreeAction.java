/*
 * Undoes checkouts of files picked from a tree of the selected workspace resources, then refreshes
 * them. run groups the selection by repository provider and resolves each group's Synergy
 * connection. Under a busy cursor it hands the group to UndoCheckoutFiles, which shows a file-tree
 * wizard and calls UndoCheckout for each chosen file inside a progress dialog. UndoCheckout asks
 * the user before undoing a file with no predecessors, since that deletes the object. The
 * connectionName field is shared by all three methods and is overwritten for each provider group.
 */
package com.torlavex.synergy.integration.ui.teamaction;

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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Class that does the  Undo checks out operation for the selected resource
 * from Synergy Database. It gets the list of the selected resource from Eclipse
 * And calls the undo check out method of the Command object for each resource
 * and refreshes the Eclipse view.
 */
public class UndoCheckoutTreeAction extends CCMAction {
	String filesetstr = "";

	String resultstr = "";

	/**
	 * Connection of the provider group being handled; set by run and again by UndoCheckoutFiles,
	 * and read inside the busy-indicator and refresh runnables.
	 */
	String connectionName = "";

	/**
	 * Set to true before each group, and to false when the wizard is cancelled or reports nothing
	 * to refresh.
	 */
	boolean refresh = true;

	/**
	 * Method return void. This method does the undo check out operation for the
	 * selected resources and refreshes them.
	 */
	public void run(IAction action) {
		filesetstr = "";
		resultstr = "";		
		// Each provider's resources are handled as a separate group, with their own connection
		// lookup and wizard.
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
			// The project of the first resource stands for the whole group when checking sync
			// state and reading connection details.
			IProject prj = providerResources[0].getProject();
			
			// Returning here also skips every provider group not yet handled.
			if(checkIfSyncNeeded(prj))
				return;

			CMSResource cmsresource = null;
			try {
				cmsresource = TeamPlugin.getProjectDetails(prj);
			} catch (CmsException e) {
				UIPlugin.traceMessage("Cannot get project details.",
						getClass().getName());
				UIPlugin.reportMessage(
						"Cannot get project details.See log for details.", Message.ERROR);
				UIPlugin.logMessage("Cannot get project details. "
						+ e.toString(), getClass().getName(), Message.ERROR);
				// A group whose project details cannot be read is skipped, and the remaining
				// groups still run.
				continue;
			}
			connectionName = cmsresource.connectionName;
			refresh = true;
	        // The runnable runs synchronously on the calling thread; with a null display the busy
	        // cursor goes on the current thread's display, if it has one.
	        BusyIndicator.showWhile(null, new Runnable() {
	            public void run() {
				// Null means the wizard was cancelled; otherwise the set holds what the wizard
				// collected for refreshing.
				final Set<IResource> newset = UndoCheckoutFiles(connectionName, providerResources);
				if ((newset != null)&&(newset.size()>0))
				{
					IResource[] newresources = 	newset.toArray(new IResource[newset.size()]);
					for (int i = 0; i < newresources.length; i++) {
						try						
						{
								// Reloads each reported resource and everything below it from
								// disk, so the workspace sees the reverted content.
								newresources[i].refreshLocal(IResource.DEPTH_INFINITE, null);
						}
						
						catch (CoreException ex) {
							UIPlugin.traceMessage (	"Problem in refreshing resource "+newresources[i].getLocation()+","+ex.toString(), this.getClass().getName());
							UIPlugin.logMessage(ex.toString(),this.getClass().getName(),Message.ERROR);
						}		
				}
				if(providerResources.length>0){
					// View refresh is driven by the original selection reduced to its lowest-level
					// resources, not by the wizard's set; syncExec keeps it on the UI thread.
					final ArrayList<IResource> lowlist = 	UIPlugin.getLowestLevelResources(providerResources);
				     Display.getDefault().syncExec(new Runnable(){public void run(){
				    		ArrayList<String> clist = new ArrayList<String>();
				    		clist.add(connectionName);
				    		UIPlugin.syncRefreshViews(null, clist);
			  		  		UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
			  		  }});
				}
				return;
				}	
				else{
					refresh = false;
				    return;
				}
	            }
	        }
	        );

		}
	}

	
	public Set<IResource> UndoCheckoutFiles(String _connectionName,
			IResource[] fileset) {
		connectionName = _connectionName;
		UIPlugin.traceMessage("UndoCheckoutFiles()", getClass().getName());
		FileTreeListWizard wizard = new FileTreeListWizard(fileset, connectionName);
		wizard.header = "Undo Check Out Tree";
		wizard.message = "Select Files to Undo Check Out Tree.";
		wizard.showcommentbox = false;
		wizard.showtaskbox = false;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault()
				.getShell(), wizard, "Undo");

		int returnCode = dialog.open();
		// Any code other than 0, the OK result, means the dialog was closed without confirming,
		// and nothing is undone.
		if (returnCode != 0) {
			return null;
		}
	
		 IRunnableWithProgress runnable = new IRunnableWithProgress() {
		      public void run(IProgressMonitor monitor) {
		    		ArrayList items = wizard.tableitems;
		    		// One unit is used at once and one per selected file, so the bar only reaches
		    		// its total after the last file.
		    		monitor.beginTask("Undo Check Out Tree",items.size()+1);
		    		monitor.worked(1);
		    	   if (items != null) {
				for (int j = 0; j < items.size(); j++) {
					String item = items.get(j).toString();
					Path path = new Path(item);
					// Progress labels for paths with more than five segments are shortened to the
					// first four segments and the last one. The device and leading slash, if any,
					// are kept in front.
					if(path.segmentCount()>5){
						String lastSegment = path.lastSegment();
						// For /a/b/c/d/e/f.txt, which has six segments, head is a/b/c/d, root is /
						// and the label is /a/b/c/d/.../f.txt.
						String head = path.segment(0)+"/"+path.segment(1)+"/"+path.segment(2)+"/"+path.segment(3);
						String root = (path.getDevice() == null ? "" : path.getDevice()) + (path.isAbsolute() ? "/" : "");
						monitor.subTask(root+head+"/.../"+lastSegment);
					}else{
						monitor.subTask(item);						
					}
			      		if(wizard.comments.length() <= 0) 
			      		{	    	 
			      			UndoCheckout(connectionName, items.get(j).toString(), "Undone check out");
			      		}
			      		else
			      		{
			      			UndoCheckout(connectionName, items.get(j).toString(), wizard.comments);
			      		}
					UIPlugin.reportMessage("Undo check out " + items.get(j).toString(),
							Message.INFORMATION);
					monitor.worked(1);		   			      			
				}
		    	   }

		    		monitor.done();
		      }
		    };
		 try {
		      // With fork=true the work runs on a separate thread and cancelable=false hides the
		      // cancel button. The call blocks until the work ends, and because the work is off
		      // the UI thread, UndoCheckout must open its dialog through syncExec.
		      new ProgressMonitorDialog(getShell()).run(true, false, runnable);
		    } catch (InterruptedException ex) {
		    	UIPlugin.traceMessage(ex.toString(), getClass().getName());
		    	UIPlugin.reportMessage("Cannot perform the undo check out operation. See log for details.",Message.ERROR);
		    	UIPlugin.logMessage("Cannot perform the undo check out operation. "+ex.toString(), getClass().getName(), Message.ERROR);
		    } catch (InvocationTargetException ex) {
		    	UIPlugin.traceMessage(ex.toString(), getClass().getName());
		    	UIPlugin.reportMessage("Cannot perform the undo check out operation. See log for details.",Message.ERROR);
		    	UIPlugin.logMessage("Cannot perform the undo check out operation."+ex.toString(), getClass().getName(), Message.ERROR);
		    }   
    		// Returned even when the progress run failed, so run still refreshes whatever the
    		// wizard collected.
    		return (wizard.refreshresources);
	}

	/**
	 * Method returns void. This method executes the Undo checkout command
	 * for the resource.
	 */
	public void UndoCheckout(String _connectionName, String fileset,
			String comments) {
		// Paths are always put into backslash form here, whatever the platform.
		fileset = fileset.replace('/', '\\');
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(_connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), getClass().getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return;
		} 
		try {
			// An empty or null predecessor list means the undo would remove the object outright,
			// so the user is asked first.
			String[] predlist = api.getPredecessors(_connectionName, fileset);
			if ((predlist == null)||(predlist.length<=0))
			{
				// A one-element array lets the UI-thread runnable pass the answer back, because a
				// captured local cannot be assigned. syncExec blocks until the dialog closes, so
				// the answer is set before it is read.
				final boolean[] result1 = new boolean[1];
		    	final String filename = fileset;
		    	
		    	Display.getDefault().syncExec(new Runnable() {
		    	      public void run() {
		    	    	  result1[0] = (MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy", 
		    	    		       filename + " has no predecessor. Undo Checkout will permanently delete the object from Synergy database.\n\nDo you want to continue?")); 
		    	      }});

		          if (!result1[0]) {
					UIPlugin.reportMessage("Undo checkout operation for "+ fileset+" is cancelled by user. ",Message.ERROR);
					return;
		          }
			}	
			api.undoCheckout(_connectionName, fileset);
			UIPlugin.reportMessage(fileset + " reverted back to previous version",Message.INFORMATION);
		} catch (CmsException e) {
			// Both failure types are logged without the exception text, and only this file is
			// abandoned; the loop in UndoCheckoutFiles goes on with the next one.
			UIPlugin.traceMessage("Error during undo checkout",getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. See log for details. ",Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout", getClass().getName(),Message.ERROR);
			return;
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during undo checkout",getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. See log for details. ",Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout", getClass().getName(),Message.ERROR);
			return;
		}
	}
}
