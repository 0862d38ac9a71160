package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * @brief Delegatee implementing the refresh operation on the Task View.
 * 
 * This class implements the java.interface {@link com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction ICMSTaskAction}
 * for the {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskView CMSTaskView}.
 */
public class CMSTaskRefreshAction implements ICMSTaskAction {
	
	/**
	 * Implements the Refresh action. 
	 * <br>
	 * Refreshes each selected element of the Task View.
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
		if (model == null){
			return;
		}
		// gets the selected tree items
		CMSTaskViewer viewer = action.getTaskViewer();
	 	// The viewer is checked before its tree is read. An absent viewer makes the action a
	 	// no-op.
	 	if (viewer == null)
	 		return;
		TreeItem[] sellist = viewer.getTree().getSelection();
		int sellen = sellist.length;

		for (int j = 0; j < sellen; j++) {
			// refreshes element j of the selection
			myview.refreshElement(sellist[j]);
		}		
	}

	
	/**
	 * States whether the refresh function should be enabled or not.
	 * 
	 * The check ends as soon as it is clear whether the action can be done.
	 * 
	 * @param action The {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskAction CMSTaskAction} context object.
	 * @return
	 * <ul>
	 * <li> <b>true</b> - if the operation can be performed on the selected node
	 * <li> <b>false</b> - if the operation cannot be performed on the selected node
	 * </ul>
	 */
	public boolean isEnabled(CMSTaskAction action){
		// checks for availability of TaskView and model data
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return false;
		// gets the target selection fields of type CMSViewModel
		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length <= 0)
			return false;
		// enabled as soon as one selected node has a refreshable type
		boolean enable = false;
		for (int nm = 0; nm < sellist.length; nm++){
			CMSViewModel mdl = (CMSViewModel)sellist[nm].getData();
			if (mdl.getType() == ICMSElement.TASK
			   || mdl.getType() == ICMSElement.CONNECTION
			   || mdl.getType() == ICMSElement.TASKQUERY
			   || mdl.getType() == ICMSElement.FOLDER
			   ){
				enable = true;
				break;
			}
			enable = false;
		}
		return enable;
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
}
