package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.extension.dialogs.wizards.CMSRepositoryConnectionPropertiesWizard;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.ui.wizards.CMSObjectPropertiesWizard;
import com.torlavex.synergy.integration.ui.wizards.CreateTaskWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Delegatee implementing the Properties action on the Task View. Each selected node opens a wizard
 * chosen by its type: 260, 210 or 190, or 230.
 */
public class CMSTaskPropertiesAction implements ICMSTaskAction {
	/**
	 * Implements the Properties action.
	 * <br>
	 * Shows the properties of a selected connection,
	 * file, directory or task.
	 * 
	 * @param action The {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskAction CMSTaskAction} context object.
	 */
	public void run(CMSTaskAction action){
		// checks for availability of TaskView and model data
		CMSTaskView myview = action.getTaskView();
		if (myview == null){
			return;
		}
		CMSViewModel model = myview.getModel();
        if (model == null)
        	return;

        // gets the target selection objects of type CMSViewModel
        CMSTaskViewer viewer = action.getTaskViewer();
 		TreeItem[] sellist = viewer.getTree().getSelection();
		// Iterate the selection
		for (int nm = 0; nm < sellist.length; nm++){
        	// A selected item without data ends the loop, so the remaining selected items get no
        	// dialog.
        	CMSViewModel mdl = (CMSViewModel)sellist[nm].getData();
            if (mdl == null)
                return;

            // Case of properties for a connection
            if (mdl.getType() == ICMSElement.CONNECTION){
            	// gets the connection properties
                String name = mdl.getConnectionName();
                // The connection map is looked up by the upper-cased connection name.
                name = name.toUpperCase();
				CMSRegisteredConnectionNew con = CorePlugin.getDefault().getConnectionMap().get(name);
                if (con == null)
                    return;
				CMSRepositoryView repview = UIPlugin.getRepositoryViewInstance();
				// the repository view may not be instantiated
				if (repview != null){
					CMSRepositoryConnectionPropertiesWizard wizard = new CMSRepositoryConnectionPropertiesWizard(repview,con);
					CMSWizardDialog dialog = new CMSWizardDialog(ExtensionPlugin.getDefault().getShell(), wizard, "Update");
					// opens the wizard
					dialog.open();
				}

            } // end of properties for connection

            // Case of properties for a file system object
            // Case of properties for a directory or folder
            if (mdl.getType() == ICMSElement.FILE
                || mdl.getType() == ICMSElement.FOLDER ){
            	// Case of single files, directories or folders
                String connection = mdl.getConnectionName();
                IResource res = null;
                // The result is "" on any failure, in which case res stays null.
                String location = getPathFromFourPartName(mdl.getConnectionName(), mdl.getFourPartName());
                if(location != null
                    && location.length() > 0){
                    Path path = new Path(location);
                    if (path != null){
                        IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
                        // Eclipse returns null from these lookups when the location lies outside
                        // the workspace, which also leaves res null.
                        if (mdl.getType() == ICMSElement.FILE){
                            res = root.getFileForLocation(path);
                        }
                        if (mdl.getType() == ICMSElement.FOLDER){
                            res = root.getContainerForLocation(path);
                        }
                    }
                }
                final CMSObjectPropertiesWizard wiz;
                wiz = new CMSObjectPropertiesWizard (mdl.getConnectionName(), mdl.getFourPartName(), false);
                CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
                // opens the wizard
                dialog.open();
                // The wizard sets refreshOnReturn. The views are refreshed only when it asks for
                // it.
                if (wiz.refreshOnReturn){
                    // refresh the views of the connection
                	if (res == null){
						// syncExec runs the refresh on the UI thread and waits for it to finish.
						Display.getDefault().syncExec(new Runnable (){
							public void run(){
			                	ArrayList<String> clist = new ArrayList<String>();
	    	            		clist.add(connection);
								// refresh all views
			    	        	UIPlugin.syncRefreshViews(null, clist);
							}});
                	}
                	else{
                        	IResource[] resset = new IResource[1];
	                    	resset[0] = res;
	                    	// The lowest-level resources are computed before entering the UI
	                    	// runnable and captured as final.
	                    	final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
						Display.getDefault().syncExec(new Runnable (){
							public void run(){
			                	ArrayList<String> clist = new ArrayList<String>();
	    	            		clist.add(connection);
								// refresh all views
			    	        	UIPlugin.syncRefreshViews(null, clist);
	
			    	        	// refresh the corresponding resource
		                	 	UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
							}});
                	}
                }
            } // end of properties for file system object

            // Case of properties for a task
            if (mdl.getType() == ICMSElement.TASK){
               String connectionName = mdl.getConnectionName();

               // shows the task properties - case task properties
               CreateTaskWizard wiz = new CreateTaskWizard(connectionName);
                 CMSTask task = (CMSTask)mdl.getNodeElement();
                 if (task == null)
                     return;
                 // The wizard starts from the task's current default flag.
                 if (task.getDefault())
                     wiz.isDefault = true;
                 else
                     wiz.isDefault = false;
                 wiz.taskNumber = task.getTaskNumber();
               wiz.taskProperty = true;
               wiz.canChangeConnection = false;
                 CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");
                 // opens the wizard
                 int ret = dialog.open();
                 // Only a dialog return code of 0 applies the changes.
                 if (ret == Window.OK){
                       // An empty new task name leaves the task and the tree unchanged.
                       if (wiz.newTaskName.length() > 0){
                           task.setName(wiz.newTaskName);
                           task.setRelease(wiz.newRelease);
        	               // The edited task is stored back into the model and tree item so the
        	               // viewer refresh shows the new name and release.
        	               mdl.setNodeElement(task);
	        	           sellist[nm].setData(mdl);
            	           viewer.refresh();
    	                }
                 }
            } // end of if properties for a task - case task properties
        } // iterate all selected entries
	}

	
	/**
	 * States whether the properties function should be enabled or not.
	 * 
	 * The check ends as soon as it is clear that the action can not be done.
	 * 
	 * @param action The {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskAction CMSTaskAction} context object.
	 * @return
	 * <ul>
	 * <li> <b>true</b> - if the operation can be performed on the selected node
	 * <li> <b>false</b> - if the operation cannot be performed on the selected node
	 * </ul>
	 */
	public boolean isEnabled(CMSTaskAction action){
		// checks for valid TaskView and CMSViewModel data
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return false;
		// gets the target selection objects of type CMSViewModel
		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		// An empty selection disables the action.
		if (sellist.length <= 0)
			return false;
		// Iterate the selection
		for (int nm = 0; nm < sellist.length; nm++){
			// A single type 300 or 460 node anywhere in the selection disables the action for the
			// whole selection.
			CMSViewModel mdl = (CMSViewModel)sellist[nm].getData();
			if (mdl == null)
				return false;
			// properties are not shown for these node types
			if (mdl.getType() == ICMSElement.TASKQUERY)
				return false;
			if (mdl.getType() == ICMSElement.DUMMY)
				return false;
		}
		return true;
	}
	/**
	 * This class interfaces the implementation and the extension points
	 * using ICMSTaskAction as a bridge object.
	 * 
	 * @param image The name of the image to be used.
	 * @return The ImageDescriptor of image, or null if no name is given.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		
		if (image.length() > 0) 
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;		
	}
	/**
	 * This class interfaces the implementation and the extension points
	 * using ICMSTaskAction as a bridge object.
	 * 
	 * @param text The label of the function.
	 * @return The label itself.
	 */
	public String getLabel(String text) {
		return text;
	}
	/**
	 * This class interfaces the implementation and the extension points
	 * using ICMSTaskAction as a bridge object.
	 * 
	 * @param text The longer description of the function, to be used in tool tips.
	 * @return The description itself.
	 */
	public String getToolTips(String text) {
		return text;
	}
    
	/**
	 * Gets the work area path for a given object.
	 * 
	 * @param connectionName Name of the CM Synergy connection.
	 * @param fpname Object name in four part name format.
	 * @return The work area path of the object, or "".
	 */
	private String getPathFromFourPartName(String connectionName, String fpname){
		// Every failure yields "" rather than null, so callers only need to check the length.
		String path = "";
		if (connectionName == null
		   || connectionName.length() < 1)
			return "";
		if (fpname == null
		   || fpname.length() < 1)
			return "";
		try {
			CMApi api = UIPlugin.getCCMObject(connectionName);
			if (api == null){
				return "";
			}
			path = api.getObjectWaPath(connectionName, fpname);
		}
		catch (CmsException e){
			// Errors here are reported to the user and turned into "".
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		catch (BlankPasswordException e){
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		return path;
	}
}
