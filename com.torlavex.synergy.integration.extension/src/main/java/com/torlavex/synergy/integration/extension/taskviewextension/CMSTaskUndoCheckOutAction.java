/*
 * Undoes the checkout of the selected file and folder nodes in the task view by deleting the
 * checked-out object version. run copies the selection into an array and runs a runnable in a
 * progress dialog; for each node the runnable resolves the work area path, maps it to a workspace
 * file or folder, calls UndoCheckout and refreshes the local resource on the UI thread.
 * UndoCheckout asks the user to confirm when the object has no predecessor, then calls
 * CMApi.undoCheckout. The objectPath and refresh fields are overwritten for each node. The
 * resource change listener is removed inside the loop and added back after the dialog returns,
 * after which the views are refreshed for the connections that were touched.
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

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

public class CMSTaskUndoCheckOutAction extends CCMAction implements ICMSTaskAction{

	/**
	 * Holds the work area path of the node being processed. It is set for each node inside the
	 * runnable and read later in the same iteration.
	 */
	String objectPath;
	/**
	 * Set to true before each undo and set to false when the undo returns an empty result.
	 */
	boolean refresh = true;
	int retcode = -1;
	
  	public void run(CMSTaskAction action) 
	{
  		
  		UIPlugin.traceMessage("Undo Checkout run() called ", this.getClass().getName());
  		
      	CMSTaskView myview = action.getTaskView();
    	
    	if(myview == null)
    		return;
    	
    	CMSViewModel model = myview.getModel();
    	
    	if(model == null)
    		return;

    	// Collects the connection names that reached the refresh step. The runnable fills it, and
    	// after the dialog closes it is passed to syncRefreshViews so each connection is refreshed
    	// once.
    	final ArrayList<String> clist = new ArrayList<String>();
    	
    	final CMSTaskViewer viewer = action.getTaskViewer();
		
		TreeItem[] sellist = viewer.getTree().getSelection();
 	   
		// The selection is copied here because the runnable runs on a worker thread, where SWT
		// widgets such as TreeItem can't be accessed.
		final CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for(int n=0; n<sellist.length; n++)
			dataArray[n] = (CMSViewModel)sellist[n].getData();
		
		
		IRunnableWithProgress runnable =
			new IRunnableWithProgress(){
				
				public void run(IProgressMonitor monitor){ 
					
					// The total work is the number of selected nodes, and one unit is reported at
					// the start of each iteration whether or not that node is processed.
					monitor.beginTask("Undo Check Out", dataArray.length);
					
					for(int nm=0; nm<dataArray.length; nm++)
					{
						monitor.worked(1);
						
						CMSViewModel mdl = dataArray[nm];
						String fpName = mdl.getFourPartName();
						
						if(mdl == null)
							return;
						
						// A connection node ends the whole loop rather than just skipping itself,
						// so any selected nodes after it are not processed.
						if(mdl.getType() == ICMSElement.CONNECTION)
							return;
						
						// only object (210) and folder (190) nodes are handled
						if(mdl.getType() != ICMSElement.FILE && mdl.getType() != ICMSElement.FOLDER)
						{
							continue;
						}
						
						String connectionName = mdl.getConnectionName();
						
						// A node with an empty four-part name is reported as a warning and
						// skipped.
						if(fpName.length() < 1) {
							UIPlugin.reportMessage("Unable to find file path name", Message.WARNING);
							continue;
						}
						
						CMApi api = null;
						
						try
						{
							// A failure to get the API or the work area path skips only this node,
							// after logging and reporting the error.
							api = UIPlugin.getCCMObject(connectionName);
							objectPath = api.getObjectWaPath(connectionName, fpName);
						}
						catch(CmsException e)
						{
							UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(e.toString(), Message.ERROR);
							continue;
						}
						catch(BlankPasswordException e)
						{
							UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
							UIPlugin.reportMessage(e.toString(), Message.ERROR);
							continue;
						}
						
					
				    	UIPlugin.traceMessage("Called run()", this.getClass().getName());
						
				    	// Workspace change events are suppressed while local files change, and the
				    	// listener is added back in run after the dialog returns.
				    	UIPlugin.getDefault().removeResourceChangeListener();
				    	
				    	IWorkspace wk = getWorkspace();
				        
				        Path resourcePath = new Path(objectPath);
					
				        resourcePath.removeLastSegments(1); 
						
				        IWorkspaceRoot root = wk.getRoot();
				    		
				        IResource res = null;
				        
				        // Files are resolved with getFileForLocation and folders with
				        // getContainerForLocation, and either call gives null for a location
				        // outside the workspace.
				        if(mdl.getType() == ICMSElement.FILE)
						{
						    res = (IResource)root.getFileForLocation(resourcePath);
						}
						else if(mdl.getType() == ICMSElement.FOLDER)
						{
							res = (IResource)root.getContainerForLocation(resourcePath);
						}
				        
						if(res == null)
	       		      	{
	       		    	    // The dialog has to open on the UI thread, so syncExec blocks this
	       		    	    // worker until the user closes it, and then the node is skipped.
	       		    	    Display.getDefault().syncExec(new Runnable()
	       		    	    	{
	       		    	    	public void run()
	       		    	    		{
	       		    	    		MessageDialog.openInformation(UIPlugin.getDefault().getShell(),
	       		    	    				"Synergy", 
	       		    	    				"Cannot perform undo checkout because the previous file version has a different release number.");
	       		    	    		return;
	       		    	    		}
	       		    	    	});
	       		     		continue;
	       		     	}
	       		     
				    	Set<IResource> resSet = new HashSet<IResource>(1);
				    	resSet.add(res);
						
				    	final IProject prj = res.getProject();
				    	
			    		// Stop if the Synergy project is in synchronize mode.
			    		if(checkIfSyncNeeded(prj))
			    			return;	
					
			    		Path pt = new Path(objectPath);
			   		
			    		// Paths of more than four segments are shown as the device and leading slash,
			    		// if any, the first four segments, "..." and the file name.
			    		if(pt.segmentCount() > 4)
			    		{
			    			String lastSegment = pt.lastSegment();
			    			// For example, /a/b/c/d/e/f.txt has six segments and is shown as
			    			// /a/b/c/d/.../f.txt.
			    			String middlePath = pt.segment(0) +"/"+
			    								pt.segment(1) +"/"+
			    								pt.segment(2) +"/"+
			    								pt.segment(3);
			    			
			    			String rt = (pt.getDevice() == null ? "" : pt.getDevice()) + (pt.isAbsolute() ? "/" : "");
			    			monitor.subTask(rt+middlePath+"/.../"+lastSegment);
			    			
			    			// This second subTask call replaces the first with the same text
			    			// prefixed by "Undo Check Out".
			    			monitor.subTask("Undo Check Out "+rt+middlePath+"/.../"+lastSegment);
			    		}
			    		else
			    		{
			    			monitor.subTask(objectPath);
			    		}
				    	
					    // enable the refresh flag
					    refresh = true;
					
						// UndoCheckout returns an empty string on error, a cancel message if the
						// user declines, or "Performed Undo Check Out". Only the empty result ends
						// the loop, so a cancelled undo still goes on to the refresh.
						final String resources = UndoCheckout( connectionName, objectPath, null, monitor);
						
				   		if(resources == null || resources.length() <= 0 )
			   			{
				   			refresh = false;
			   				return;
			   			}
				   		
				   		// Each connection is added only once, however many of its nodes are
				   		// processed.
				   		if(!clist.contains(connectionName))
				   			clist.add(connectionName);

						// A missing, non-existent or closed project ends the whole loop before the
						// local refresh.
						if(prj == null)
						    return;
						
						if( !prj.exists())
						    return;
							
						if( !prj.isOpen())
							return;
		
						if(resSet.size() > 0)
				    	{					    		
			     	    	final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(
			        			resSet.toArray(new IResource[resSet.size()]));
						    	
			    			// On the UI thread, the first lowest-level resource is refreshed from
			    			// disk to full depth, then UIPlugin.refreshResource handles the whole
			    			// list. The clist declared inside is a separate local list, not the
			    			// outer one.
			    			Display.getDefault().syncExec(new Runnable()
			    				{
			    			  		public void run()
			    					{
			    			  			ArrayList<String> clist = new ArrayList<String>();
			    			  			clist.add(connectionName);
	    				    			IResource parent = lowlist.get(0);
	    			    			  	try 	
	    								{
	    			    					if(parent != null)
	    			    						parent.refreshLocal(IResource.DEPTH_INFINITE, null);	
	    								} 	
	    								catch (CoreException e) 
	    								{
	    									return;
	    								}
			
	    			    				UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
	    				    		}

			    				});
				    	}
					}
					// This line is reached only when the loop runs to the end, because the early
					// returns skip it.
					monitor.done();
				}
			};
	
		try
		{
			// With fork true the runnable runs off the UI thread, and with cancelable false the
			// dialog offers no cancel. The call blocks until the runnable finishes.
			new ProgressMonitorDialog(UIPlugin.getDefault().getShell()).run(true,
				       false,
					   runnable);
		}
		catch(InterruptedException ex)
		{
			UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
			UIPlugin.reportMessage(ex.toString(), Message.ERROR);
		}
		catch(InvocationTargetException ex)
		{
			UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
			UIPlugin.reportMessage(ex.toString(), Message.ERROR);
		}
		// This line comes after the catch blocks, so the listener is registered again even when
		// the runnable failed.
		UIPlugin.getDefault().addResourceChangeListener();
	
		Display.getDefault().syncExec(new Runnable()
				{
				public void run()
					{
						// Views are refreshed only for the connections in clist, which is empty
						// when no node reached the refresh step.
						UIPlugin.syncRefreshViews(null, clist);
					}
				});
	}
	
	
    /**
     * The separators in fileset are first changed to the platform's own; on Windows /ws/src/a.c
     * becomes \ws\src\a.c. Then the checkout is undone through CMApi. The returned text tells the
     * caller whether to go on.
     */
    public String UndoCheckout(String _connectionName, String fileset, String comments, IProgressMonitor monitor)
    {
    	UIPlugin.traceMessage("Called UndoCheckout() "+fileset, this.getClass().getName());
    	
    	String fileseparator = System.getProperty("file.separator");
    	
    	if (fileseparator.compareTo("\\") == 0)
            fileset = fileset.replace('/', '\\');
    	else if (fileseparator.compareTo("/") == 0)
    		fileset = fileset.replace('\\', '/');
    	
    	UIPlugin.reportMessage("Undo Check Out :"+fileset, Message.INFORMATION);
    	
		String out = "";
		String detail = "";
		String command = " delete /replace "+fileset;
 		
		CMApi api = null;
		
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		}
		catch(CmsException e)
		{
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";	
		}
		
		try {
			
			// When the object has no predecessors, the dialog warns that it will be deleted
			// permanently and asks on the UI thread. The one-element array carries the answer out
			// of the Runnable.
			String[] predlist = api.getPredecessors(_connectionName, fileset);
			
			if(predlist == null || predlist.length <= 0)
			{
				final boolean result[] = new boolean[1];
				final String filename = fileset;
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						result[0] = MessageDialog.openQuestion(UIPlugin.getDefault().getShell(),
								"Synergy", 
								filename +" has no predecessor. Undo Check Out will permanently delete the object from Synergy database.\n\nDo you want to continue?");
					}
				});
				
				// Declining returns a non-empty message, so the caller still records the
				// connection and refreshes the resource.
				if(!result[0])
					return "Undo checkout operation for "+fileset+ " is cancelled by user. ";
			}
			
			api.undoCheckout(_connectionName, fileset);
		}
		catch(CmsException e)
		{
			// Each of these errors returns an empty string, which makes the caller stop its loop.
			UIPlugin.traceMessage("Error during undo checkout. "+e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. "+e.toString(), Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout. "+e.toString(), this.getClass().getName(), Message.ERROR);
			return "";
		}
		catch(BlankPasswordException e)
		{
			UIPlugin.traceMessage("Error during undo checkout. "+e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. "+e.toString(), Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout. "+e.toString(), this.getClass().getName(), Message.ERROR);
			return "";
		}
		
		UIPlugin.traceMessage("Executing "+command+"-"+detail, this.getClass().getName());
		UIPlugin.reportMessage(out, Message.INFORMATION);
		
		fileset = "";
		// This fixed text is the success result that the caller checks for being non-empty.
		out = "Performed Undo Check Out";	
		
		return out;
    }
    
	public static IWorkspace getWorkspace()
	{
	  	  return  ResourcesPlugin.getWorkspace();
	}

    /**
     * Returns true when every selected node is non-null and is not a dummy, connection, task or
     * task query node. An empty selection also gives true, because the loop never runs.
     */
    public boolean isEnabled(CMSTaskAction action) 
    {
       	UIPlugin.traceMessage("Called run() Properties", this.getClass().getName());
  		
      	CMSTaskView myview = action.getTaskView();
    	
    	if(myview == null)
    		return false;
    	
    	CMSViewModel model = myview.getModel();
    	
    	if(model == null)
    		return false;
    	
    	CMSTaskViewer viewer = action.getTaskViewer();
		
		TreeItem[] sellist = viewer.getTree().getSelection();
 	   
		CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for(int n=0; n<sellist.length; n++)
			dataArray[n] = (CMSViewModel)sellist[n].getData();
				
		for(int nm=0; nm<dataArray.length; nm++)
		{
			CMSViewModel mdl = dataArray[nm];
			
			if(mdl == null)
				return false;
			
			if(mdl.getType() == ICMSElement.DUMMY)
				return false;
			
			if(mdl.getType() == ICMSElement.CONNECTION)
				return false;
			
			if(mdl.getType() == ICMSElement.TASK)
				return false;
			
			if(mdl.getType() == ICMSElement.TASKQUERY)
				return false;

		}
		return true;
    }
    
    /**
     * The image is loaded from the extension plugin, and an empty image name gives null.
     */
    public ImageDescriptor getImageDescriptor(String image) 
    {
	   	if(image.length() > 0)
    		return ExtensionPlugin.getDefault().getImageDescriptor(image);
    	else
    		return null;
    }
    
    /**
     * The label and the tooltip text are returned unchanged.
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
