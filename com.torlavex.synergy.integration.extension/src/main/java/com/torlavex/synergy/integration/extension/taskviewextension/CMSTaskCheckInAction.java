/*
 * Adds a task-view action that checks in the files and folders selected in the task view. run
 * walks the selected models. For each FILE or FOLDER it resolves the work-area path through the
 * connection's API object and maps it to a workspace resource. It then runs the check-in in a
 * non-cancelable progress dialog on a background thread, which calls Checkin and then refreshes
 * the views and the resource on the UI thread. The resource change listener is removed around each
 * item's work and re-added on the exits after removal. The objectPath and refresh fields carry
 * state between run, its runnable and Checkin.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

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

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class CMSTaskCheckInAction extends CCMAction implements ICMSTaskAction
{
	/**
	 * Set by the runnable: false when Checkin returned no output, true otherwise.
	 */
	boolean refresh = true;
	int retcode = -1;
	/**
	 * Work-area path of the item being processed. It is written in run and read by the runnable,
	 * so after the loop it holds the last item's path.
	 */
	String objectPath;
    public CMSTaskCheckInAction()
    {
    }
    
	/**
	 * Items are processed one at a time, each with its own progress dialog. A null model, a
	 * CONNECTION model, an empty four-part name or a lookup failure ends the whole loop, while
	 * other non-file types are only skipped.
	 */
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
		
        //  get the current selection
        TreeItem[] sellist = viewer.getTree().getSelection();
        
        // The models are copied out of the tree items first, into a final array that the runnable
        // can capture.
        final CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
        for (int n=0; n<sellist.length; n++)
        {
            dataArray[n] = (CMSViewModel)sellist[n].getData();
        }

        for ( int nm=0; nm<dataArray.length; nm++)
        {
           	final CMSViewModel mdl = dataArray[nm];
        
        	if (mdl == null)
           	{
           		return;
           	}
           	final String fpName = mdl.getFourPartName();
			
           	if (mdl.getType() == ICMSElement.CONNECTION)
           	{
           		return;
           	}

           	if (mdl.getType() != ICMSElement.FILE && mdl.getType() != ICMSElement.FOLDER)
           	{
           		continue;
           	}
           		
           	final String connectionName = mdl.getConnectionName();

				   
           	// An empty four-part name shows an information dialog and stops processing the
           	// remaining items.
           	if ( fpName.length() < 1 )
           	{
           		MessageDialog.openInformation( 
           			UIPlugin.getDefault().getShell(), 
           			"Synergy", 
           			"Unable to find file path name");
           		return;
           	}
           	
           	CMApi api = null;
			try
			{
				api = UIPlugin.getCCMObject(connectionName);
				// The four-part name is translated into a work-area file-system path, which is
				// both the path checked in and the location looked up in the workspace.
				objectPath = api.getObjectWaPath(connectionName, fpName);

			}
			catch (CmsException e)
			{
	            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	            UIPlugin.reportMessage(e.toString(), Message.ERROR);
				return;
			}
			catch (BlankPasswordException e)
			{
	            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
	            UIPlugin.reportMessage(e.toString(), Message.ERROR);
				return;
			}

			// From here each return below re-adds the listener, and the end of the iteration
			// re-adds it too.
			UIPlugin.getDefault().removeResourceChangeListener();

			IWorkspace wk = getWorkspace();

			Path resourcePath = new Path(objectPath);
			resourcePath.removeLastSegments(1);

			IResource res = null;
			IWorkspaceRoot root = wk.getRoot();
			// Files are looked up with getFileForLocation and folders with
			// getContainerForLocation; a location that maps to no workspace resource leaves res
			// null.
			if ( mdl.getType() == ICMSElement.FILE )
				res = root.getFileForLocation(resourcePath);
			else if ( mdl.getType() == ICMSElement.FOLDER )
				res = root.getContainerForLocation(resourcePath);
			// A null resource is reported as missing from the work area, and the action ends.
			if ( res == null )
			{
				UIPlugin.reportMessageWithFocus("Resource " + mdl.getFourPartName() + " does not exist in the work area.", Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			
			final java.util.Set<IResource> resSet = new java.util.HashSet<IResource>(1);
			resSet.add(res);
			
			final IProject prj = res.getProject(); 
			
	        // If the inherited check reports that the project needs a sync, the action stops
	        // without checking in.
	        if ( checkIfSyncNeeded(prj) )
			{
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
	        
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
			    public void run(IProgressMonitor monitor)
			    {
					monitor.beginTask("Check in", 3);

					//  do files
					monitor.worked(1);
					monitor.subTask("Check in files");
					refresh = true;
					int len = dataArray.length;
					// The task starts with 3 units; with more than one selected item it is
					// restarted with len+2 units, so 4 items give 6.
					if ( len > 1 )
					{
						monitor.beginTask("Check in", len+2);
						monitor.worked(1);
					}
					else
						monitor.setTaskName("Check in");

					// Checkin returns "" on any failure, so an empty or null result clears refresh
					// and skips all view and resource refreshes.
					String resources = Checkin(connectionName, objectPath, null, monitor);
					if ( resources == null || resources.length() <= 0 )
					{
						refresh = false;
						return;
					}
					
					//  sync refresh of common files views
					Display.getDefault().syncExec(new Runnable() {
				        public void run() {
							java.util.ArrayList<String> clist = new java.util.ArrayList<String>();
							clist.add(connectionName);
							UIPlugin.syncRefreshViews(null, clist);
			        }});
					
					// The workspace refresh is skipped when the project is null, missing or
					// closed; the views have already been refreshed above.
					if ( prj == null )
						return;
					if ( !prj.exists() )
						return;
					
					if(!prj.isOpen())
						return;
					
					
					if (resSet.size() > 0) 
					{
						// Only the first entry of the lowest-level list is refreshed from disk to
						// full depth, and all entries are then passed to refreshResource.
						java.util.ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resSet.toArray(new IResource[resSet.size()]));
						final java.util.ArrayList<IResource> tempConst = lowlist; 
						Display.getDefault().syncExec(new Runnable() {
					        public void run() {
								java.util.ArrayList<String> clist = new java.util.ArrayList<String>();
								clist.add(connectionName);
								
								IResource parent = tempConst.get(0);
								try
								{
									if ( parent != null )
									{
									    parent.refreshLocal(IResource.DEPTH_INFINITE, null);
									}
								}
								catch (CoreException ex)
								{
									// A CoreException from refreshLocal ends the UI runnable
									// before refreshResource is called.
									return;
								}
								
								UIPlugin.refreshResource(tempConst.toArray(new IResource[tempConst.size()]));
	        				}});
		           }
			
					monitor.worked(1);
				}
			};

	        try
			{
				// With fork true the runnable runs off the UI thread, which is why its UI work
				// goes through syncExec; with cancelable false the user cannot cancel it.
				new ProgressMonitorDialog(UIPlugin.getDefault().getShell()).run(true, false, runnable);
			}
			catch (InterruptedException ex)
			{
				UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
	            UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			}
			catch (InvocationTargetException ex)
			{
				UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
	            UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			}
			// Restores the listener after the dialog has finished, including when it threw one of
			// the caught exceptions.
			UIPlugin.getDefault().addResourceChangeListener();
        }
	}
    
    /**
     * Returns the server's check-in output, or "" when the API lookup or the check-in fails.
     * Failures are traced, reported and logged rather than thrown, and one unit of work is
     * reported only on success.
     */
    public String Checkin(String connectionName, String fileset, String comments, IProgressMonitor monitor)
    {			
        String result = "";
		
		UIPlugin.reportMessage("Checking In " + fileset, Message.INFORMATION);
        monitor.subTask("Checking in: " + fileset);
        String command = "";
		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(connectionName);
		}
		catch (CmsException e)
		{
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return "";
		}

		// This command string is used only in the trace message below; the check-in itself goes
		// through api.checkin. With null comments the text reads /c "null".
		command = " ci " + " " + fileset + " /c " + "\"" + comments + "\"";
		result = "";
		try
		{
			result = api.checkin(connectionName, fileset, comments);
		}
		catch (CmsException e)
		{
            UIPlugin.traceMessage("Error checking in file. " + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage("Error checking in file. " + e.toString(), Message.ERROR);
            UIPlugin.logMessage("Error checking in file. " + e.toString(), this.getClass().getName(), Message.ERROR);
            return "";
		}
		catch (BlankPasswordException e)
		{
            UIPlugin.traceMessage("Error checking in file. " + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage("Error checking in file. " + e.toString(), Message.ERROR);
            UIPlugin.logMessage("Error checking in file. " + e.toString(), this.getClass().getName(), Message.ERROR);
            return "";
		}			

		monitor.worked(1);
        
		// The command text and the server output are traced, and the output is shown as an
		// information message.
		UIPlugin.traceMessage("Executing " + command + "-" + result, this.getClass().getName());
		UIPlugin.reportMessage(result, Message.INFORMATION);

		return result;
    }

	/**
	 * Returns the platform workspace from ResourcesPlugin.
	 */
	public static IWorkspace getWorkspace() {
		  return ResourcesPlugin.getWorkspace();
	}
		
	/**
	 * Enabled when every selected model is non-null and none is DUMMY, CONNECTION, TASK or
	 * TASKQUERY. An empty selection skips the loop and returns true, in which case run does
	 * nothing. Types other than FILE and FOLDER can pass here but are skipped by run.
	 */
	public boolean isEnabled(CMSTaskAction action)
	{
		CMSTaskView myview = action.getTaskView();
        if (myview == null)
        {
        	return false;
        }
        CMSViewModel model = myview.getModel(); 
        if (model == null)
        {
        	return false;
        }
		CMSTaskViewer viewer = action.getTaskViewer();
        //  get the current selection
        TreeItem[] sellist = viewer.getTree().getSelection();
        
        final CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
        for (int n=0; n<sellist.length; n++)
        {
            dataArray[n] = (CMSViewModel)sellist[n].getData();
        }
        for ( int nm=0; nm<dataArray.length; nm++ )
        {
           	CMSViewModel mdl = dataArray[nm];
           	if (mdl == null)
           	{
           		return false;
           	}
			
           	if (mdl.getType() == ICMSElement.DUMMY)
           	{
           		return false;
           	}
           	if (mdl.getType() == ICMSElement.CONNECTION)
           	{
           		return false;
           	}
           	if (mdl.getType() == ICMSElement.TASK)
           	{
           		return false;
           	}
           	if (mdl.getType() == ICMSElement.TASKQUERY)
           	{
           		return false;
           	}
        }
		return true;
	}

	public ImageDescriptor getImageDescriptor(String image)
	{
		// An empty image name yields null; any other name is resolved through the extension
		// plugin.
		if ( image.length()>0 )
		    return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Label and tooltip text are returned unchanged.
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
