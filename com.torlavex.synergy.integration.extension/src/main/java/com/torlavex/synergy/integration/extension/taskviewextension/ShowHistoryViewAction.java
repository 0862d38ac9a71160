package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The action class to show history view
 */

public class ShowHistoryViewAction implements ICMSTaskAction {
	
	/**
	 * The empty constructor
	 */
	public ShowHistoryViewAction() {
	}
	
	/**
	 * Runs the action.
	 * 
	 * @param action
	 *            CMSTaskAction instance
	 */
	public void run(CMSTaskAction action)
	{
	   
		CMSTaskView myview=action.getTaskView();
		if(myview==null) return;
		CMSViewModel model=myview.getModel();
		if(model==null) return;
		CMSTaskViewer viewer=action.getTaskViewer();
		TreeItem[]  sellist=viewer.getTree().getSelection();
		//now I have the list of files or folder
		//Only open projects, files and folders are allowed here

		for(int i=0; i<sellist.length; i++){
			// A selected item without a model ends the whole run, so later items in the selection
			// are not processed either.
			CMSViewModel mdl=(CMSViewModel)sellist[i].getData();
			if(mdl==null) return;
			String location="";
			// 190 = folder
			if(mdl.getType()==ICMSElement.FOLDER){
				// An empty location means the object has no work-area path for this connection,
				// and the item is skipped after a message.
				location=getPathFromFourPartName(mdl.getConnectionName(),mdl.getFourPartName());
				if(location.length()<1){
					String mesg="Cannot locate the folder "+mdl.getName()+" in workspace. The project of selected folder must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				Path path = new Path(location);
				if(path==null) continue;
				IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
				// This maps a file-system location to a workspace container and yields null when
				// no open project covers the location.
				IResource resource = root.getContainerForLocation(path);
				if(resource==null){
					String mesg="Cannot locate the folder "+mdl.getName()+" in workspace. The project of selected folder must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				//now folder is mapped, show history for this folder
				showHistory(resource);
	
				
			}
			// 210 = file
			if(mdl.getType()==ICMSElement.FILE){
				location=getPathFromFourPartName(mdl.getConnectionName(),mdl.getFourPartName());
				if(location.length()<1){
					String mesg="Cannot locate the file "+mdl.getName()+" in workspace. The project of selected file must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				Path path = new Path(location);
				if(path==null){
					String mesg="Cannot locate the file "+mdl.getName()+" in workspace. The project of selected file must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
				// As for folders, a null result means the location lies outside every project in
				// the workspace.
				IFile file = root.getFileForLocation(path);
				if(file==null){
					String mesg="Cannot locate the file "+mdl.getName()+" in workspace. The project of selected file must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				showHistory(file);
			} 
			// 140 = project
			if(mdl.getType()==ICMSElement.PROJECT){
				location=getPathFromFourPartName(mdl.getConnectionName(),mdl.getFourPartName());
				if(location.length()<1){
					String mesg="Cannot locate the project "+mdl.getName()+" in workspace. The selected project must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				Path path = new Path(location);
				if(path==null) continue;
				IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
				// The project type has its own messages, but the lookup is the same container
				// mapping used for folders.
				IProject project = (IProject)root.getContainerForLocation(path);
				if(project==null){
					String mesg="Cannot locate the project "+mdl.getName()+" in workspace. The selected project must be opened.";
					UIPlugin.reportMessageWithFocus(mesg,
						   Message.WARNING);
					continue;
				}
				showHistory(project);
			}
			
			
		}

	}
	
	private void showHistory(IResource resource){
		if(resource==null) return;
		// History is only shown for resources whose project is open. Otherwise a message names the
		// project and nothing opens.
		if(resource.getProject().isOpen()==false)
		{
			UIPlugin.reportMessage("The project "+resource.getProject().getName()+" is not open.",
				   Message.WARNING);
			return;		   
		}
		// The history view is opened in the active perspective before the resource is passed to
		// it.
		final CMSHistoryView hist =CMSHistoryView.openInActivePerspective();
		hist.showHistory(resource);

	}
	/**
	 * Gets the physical path for specified object in Synergy.
	 * @param connectionName connection name for Synergy
	 * @param fpname four-part name of object
	 * @return String path in the file system
	 */
	private String getPathFromFourPartName(String connectionName, String fpname){
		// Every failure returns "" rather than null, because callers only test the length of the
		// result.
		String path="";
		if(connectionName==null) return "";
		if(connectionName.length()<1) return "";
		if(fpname==null) return "";
		if(fpname.length()<1) return "";
		try {
			CMApi api = UIPlugin.getCCMObject(connectionName);
			if(api==null) return "";		
			path = api.getObjectWaPath(connectionName, fpname);				
		} catch (CmsException e) {
			// Lookup errors from the Synergy API are reported with level 30, while missing
			// workspace resources elsewhere use level 20.
			UIPlugin.reportMessage(e.toString(),Message.ERROR);
			return "";
		} catch (BlankPasswordException e1) {
			UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			return "";
		}
		return path;
	}
	/**
	 * Returns the ImageDescriptor for the leftMenuToolbar action for the command
	 * 
	 * @param image
	 *            is the name of image file such as "example.gif".
	 * @return ImageDescriptor is the ImageDescriptor for the leftMenuToolbar
	 *         action for the comman.
	 */
	public ImageDescriptor getImageDescriptor(String image)
	{
	
		// The image name must not be null; an empty name gives no descriptor.
		if(image.length()>0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		else
			return null;
	}

	/**
	 * Returns the label for the leftMenuToolbar action.
	 * 
	 * @param text
	 *            is the label for the leftMenuToolbar action set by function
	 *            setName().
	 * @return String is the label for the leftMenuToolbar action.
	 */
	public String getLabel(String text)
	{
		return text;
	}

	/**
	 * Returns true only if exactly one project, folder or file is selected
	 * in the task view tree.
	 * 
	 * @param action
	 *            CMSTaskAction instance
	 * @return boolean true if the history can be shown for the selection.
	 */
	public boolean isEnabled(CMSTaskAction action)
	{
		CMSTaskView myview = action.getTaskView();
		if(myview==null) return false;
		CMSViewModel model=myview.getModel();
		if(model==null) return false;
		CMSTaskViewer viewer = action.getTaskViewer();
		if(viewer==null) return false;
		
		//Check selected items in the tree
		TreeItem[] sellist= viewer.getTree().getSelection();
		//You can show history only for one element at a time		
		if(sellist.length > 1){
			return false;
		}else if(sellist.length < 1){
			return false;
		} else {
			//check the type of selected item	 = folder or file or project
			CMSViewModel mdl=(CMSViewModel)sellist[0].getData();
			if(mdl==null) return false;
			// These three type codes must stay in step with the types run handles; any other type
			// leaves the action disabled.
			if(!(mdl.getType()==ICMSElement.PROJECT || mdl.getType()==ICMSElement.FOLDER
					|| mdl.getType()==ICMSElement.FILE)) return false;
			
		}
		return true;
	}

	/**
	 * Returns the text for the tooltip of the leftMenuToolbar action.
	 * 
	 * @param text
	 *            is the text for the tooltip of the leftMenuToolbar action.
	 * @return String is the tooltip text.
	 */
	public String getToolTips(String text)
	{
		return text;
	}
}
