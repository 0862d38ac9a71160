/*
 * Undoes the checkout of the file and folder nodes selected in the change request view. For each
 * such node, run resolves the object's work area path through the connection's session and maps it
 * to a workspace resource. With the plugin's resource change listener detached, it then runs
 * UndoCheckout in a progress dialog on a worker thread. UndoCheckout asks for confirmation when
 * the object has no predecessors, calls the session's undoCheckout, and returns a non-empty
 * message when views and workspace resources should be refreshed. The objectPath and refresh
 * fields carry state between run, its runnable and that call.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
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

/**
 * This class handles the Undo checkout action for the CMSChangeRequestView class.
 *
 */
public class CMSChangeRequestUndoCheckoutAction extends CCMAction implements ICMSChangeRequestAction{
	/**
	 * Set true at the start of each runnable and false when UndoCheckout returns an empty result.
	 */
	boolean refresh = true;
	int retcode = -1;
	/**
	 * Work area path of the item being processed; it is written in run before the runnable is
	 * built and read inside it, so each item overwrites the previous one.
	 */
	String objectPath;
	
	public void run(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return;
		CMSViewModel model = myview.getModel();
		if(model == null)
			return;
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection(); 
		// Model data is copied out of the tree items first, and the array's length later sets the
		// number of progress steps.
		CMSViewModel[] dataArray=new CMSViewModel[sellist.length];
		for (int n = 0; n < sellist.length; n++) {                
			dataArray[n] = (CMSViewModel)sellist[n].getData();
		}
		for (int nm = 0; nm < dataArray.length; nm++) {                
			CMSViewModel mdl = dataArray[nm];
			// A null model or a connection node ends the whole run and leaves later items
			// unprocessed, while other node types fall through untouched.
			if(mdl == null)
				return;
			String fpName = mdl.getFourPartName();
			if(mdl.getType() == ICMSElement.CONNECTION)
				return;
			// 210: file node, 190: folder node
			if((mdl.getType() == ICMSElement.FILE)
					|| (mdl.getType() == ICMSElement.FOLDER)){
				final String connectionName = mdl.getConnectionName();
				// An empty four part name means no path can be resolved, so the user is told and
				// the run ends before the listener is removed.
				if(fpName.length() < 1){
					MessageDialog.openInformation(
							UIPlugin.getDefault().getShell(),
							"Synergy",
					"Unable to find file path name");
					return;
				}
				CMApi api = null;
				try{
					api = UIPlugin.getCCMObject(connectionName);
					objectPath = api.getObjectWaPath(connectionName,fpName);
				}catch(CmsException e){
					UIPlugin.logMessage(e.toString(),(this.getClass()).getName(),Message.ERROR);
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
					return;
				} catch (BlankPasswordException e) {
					UIPlugin.logMessage(e.toString(),(this.getClass()).getName(),Message.ERROR);
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
					return;
				}
				 
				// The plugin's resource change listener is removed before the undo changes files.
				// It is added back before this method leaves the item.
				UIPlugin.getDefault().removeResourceChangeListener();
				IWorkspace wk = getWorkspace();
				Path path = new Path(objectPath);
				path.removeLastSegments(1);
				IWorkspaceRoot root = wk.getRoot();
				
				IResource res = null;
				// Files are looked up with getFileForLocation and folders with
				// getContainerForLocation; either gives null when the location is not in the
				// workspace, and the user then sees the message below.
				if(mdl.getType() == ICMSElement.FILE){
					res = root.getFileForLocation(path);
				}else if(mdl.getType() == ICMSElement.FOLDER){
					res = root.getContainerForLocation(path);
				}
				
				if(res == null){
					MessageDialog.openInformation(
							UIPlugin.getDefault().getShell(),
							"Synergy",
							"Cannot perform undo checkout because the previous file version has a different release number.");
					UIPlugin.getDefault().addResourceChangeListener();
					return;
				}
				final Set<IResource> resSet = new HashSet<IResource>(1);
				resSet.add(res);
				final IProject prj = res.getProject();
				// When CCMAction's checkIfSyncNeeded returns true for the project, the undo is
				// skipped and the listener is restored.
				boolean result = checkIfSyncNeeded(prj);
				if(result){
					UIPlugin.getDefault().addResourceChangeListener();
					return;
				}
				// This runs off the UI thread, so every view or workspace refresh below is pushed
				// through Display.syncExec.
				IRunnableWithProgress runnable = new IRunnableWithProgress(){
					public void run(IProgressMonitor monitor){
						monitor.beginTask("Undo Check Out",3);
						monitor.worked(1);
						monitor.subTask("Performing Undo Check Out on files");
						refresh = true;
						
						int len = dataArray.length;
						// With several items selected, the task restarts with len+2 units, so 4
						// items give 6 units; a single item only renames the task.
						if(len > 1){
							monitor.beginTask("Undo Check Out",len+2);
							monitor.worked(1);
						}else
							monitor.setTaskName("Undo Check Out");
						
						String resources = UndoCheckout(connectionName,objectPath,null,monitor);
						// An empty result means the undo failed; a cancellation message is
						// non-empty, so the refresh still runs after a cancel.
						if(resources == null || resources.length()<=0){
							refresh = false;
							return;
						}
						
						Display.getDefault().syncExec(new Runnable(){
							public void run(){
								ArrayList<String> clist = new ArrayList<String>();
								clist.add(connectionName);
								UIPlugin.syncRefreshViews(null,clist);
							}
						});
						
						// The workspace refresh is skipped when the project is null, no longer
						// exists or is closed, after the views have already been refreshed.
						if(prj == null)
							return;
						
						if(!prj.exists())
							return;
						
						if(!prj.isOpen())
							return;
						
						if(resSet.size()>0){
							// Only the first of the lowest level resources is refreshed from disk
							// to infinite depth, then all of them go to UIPlugin.refreshResource;
							// a CoreException skips that second step.
							final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resSet.toArray(
									new IResource[resSet.size()]));
							Display.getDefault().syncExec(new Runnable(){
								public void run(){
									ArrayList<String> clist = new ArrayList<String>();
									clist.add(connectionName);
									IResource parent = lowlist.get(0);
									try{
										if(parent != null)
											parent.refreshLocal(IResource.DEPTH_INFINITE, null);
									}catch(CoreException _e){
										return;
									}							
									UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
								}
							});
						}			
				
						monitor.worked(1);
					}
				};
				
				try {
					
					// The dialog forks the runnable and offers no cancel button; failures are
					// traced and reported, and the listener is added back in either case.
					new ProgressMonitorDialog(UIPlugin.getDefault().getShell()).run(true, false, runnable);
					
				} catch (InterruptedException e) {
					UIPlugin.traceMessage(e.toString(), this.getClass().getName());
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
				} catch (InvocationTargetException e) {
					UIPlugin.traceMessage(e.toString(), this.getClass().getName());
					UIPlugin.reportMessage(e.toString(),Message.ERROR);
				}
				UIPlugin.getDefault().addResourceChangeListener();
			}
		}
	}
	
	public String UndoCheckout(final String _connectionName,String fileset,String comments,IProgressMonitor monitor){
		// Slashes are normalised to the platform separator before the path is reported and sent to
		// the session, so a/b/c.java becomes a\b\c.java where the separator is a backslash.
		String fileseparator = System.getProperty("file.separator");
		if(fileseparator.compareTo("\\")==0)
			fileset = fileset.replace('/','\\');
		else if(fileseparator.compareTo("/")==0)
			fileset = fileset.replace('\\','/');
		UIPlugin.reportMessage("Undo Check Out :"+fileset,Message.INFORMATION);		
		String suffix="";
		String command = " delete /replace "+fileset;
		String out="";
		CMApi api = null;
		try{
			api = UIPlugin.getCCMObject(_connectionName);
		}catch(CmsException e){
			UIPlugin.logMessage(e.toString(),(this.getClass()).getName(),Message.ERROR);
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return "";
		}
		try {
			String[] predlist = api.getPredecessors(_connectionName, fileset);
			if(predlist == null || predlist.length<=0){
				// A one-element array lets the UI thread hand the dialog answer back to this
				// worker thread; declining returns a cancellation message without touching
				// Synergy.
				final boolean res[] = new boolean[1];
				final String filename = fileset;
				Display.getDefault().syncExec(new Runnable(){
					public void run(){
						res[0]= MessageDialog.openQuestion(
								UIPlugin.getDefault().getShell(),
								"Synergy",
								filename+" has no predecessor. Undo Checkout will permanently delete the object from Synergy database.\n\nDo you want to continue?");
					}
				});
				if(!res[0]){
					return  "Undo Check Out operation for "+fileset+" is cancelled by user. ";
				}				
			}
			// The session's undoCheckout runs only after predecessors were found or the user
			// agreed to the deletion.
			api.undoCheckout(_connectionName,fileset);			
		}catch(CmsException e){			
			UIPlugin.traceMessage("Error during undo checkout. "+e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. "+e.toString(),Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout. "+e.toString(),(this.getClass()).getName(),Message.ERROR);
			// Errors return an empty string, which the runnable treats as no refresh.
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error during undo checkout. "+e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error during undo checkout. "+e.toString(),Message.ERROR);
			UIPlugin.logMessage("Error during undo checkout. "+e.toString(),(this.getClass()).getName(),Message.ERROR);
			return "";
		}		
		UIPlugin.traceMessage("Executing "+command+"-"+suffix, this.getClass().getName());
		UIPlugin.reportMessage(out,Message.INFORMATION);
		fileset = "";		
		return "Performed Undo Check Out";
	}
	
	/**
	 * Static shortcut to the Eclipse workspace used by run.
	 */
	public static IWorkspace getWorkspace() {
	    return ResourcesPlugin.getWorkspace();
	}
	
	public boolean isEnabled(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if(myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if(model == null)
			return false;
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection(); 
		// Enabled only when every selected item has model data of file or folder type; an empty
		// selection returns true.
		CMSViewModel[] dataArray=new CMSViewModel[sellist.length];
		for (int n = 0;n < sellist.length;n++) {                
			dataArray[n] = (CMSViewModel)sellist[n].getData();             
		}
		for (int nm = 0;nm < dataArray.length;nm++) {                
			CMSViewModel mdl = dataArray[nm];
			if(mdl == null)
				return false;
			if((mdl.getType() != ICMSElement.FILE)
					&& (mdl.getType() != ICMSElement.FOLDER))
				return false;
		}
		return true;
	}

	public String getLabel(String text) {
		return text;
	}
	
	public String getToolTips(String text) {
		return text;
	}
	/**
	 * An empty image name gives null.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if(image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}
}
