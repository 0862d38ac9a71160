package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * @brief Delegatee implementing the refresh operation for all elements of the Task View.
 * 
 * This class implements the java.interface {@link com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction ICMSTaskAction}
 * for the {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskView CMSTaskView}.
 */
public class CMSTaskRefreshAllAction implements ICMSTaskAction {

	/**
	 * Implements the Refresh All action.
	 * <br>
	 * Refreshes all elements of the Task View.
	 * 
	 * @param action The {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskAction CMSTaskAction} context object.
	 */
	public void run(CMSTaskAction action){
		// checks for availability of TaskView
		CMSTaskView myview = action.getTaskView();
		if (myview == null){
			return;
		}
		// refreshes all elements of the view
		myview.refreshAll();
	}
	
	/**
	 * States whether the refresh all function should be enabled or not.
	 * 
	 * @param action The {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskAction CMSTaskAction} context object.
	 * @return Always <b>true</b>.
	 */
	public boolean isEnabled(CMSTaskAction action){
		// The action is always enabled, even with no task view. In that case run does nothing.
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
		
		// An empty image name gives no descriptor.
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
