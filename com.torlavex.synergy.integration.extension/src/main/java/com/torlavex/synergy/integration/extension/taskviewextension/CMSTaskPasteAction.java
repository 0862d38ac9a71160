package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.model.CMSTask;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.TreeItem;

/**
 * @brief Delegatee implementing the paste operation on the Task View.
 * 
 * This class implements the java.interface {@link com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction ICMSTaskAction}
 * for the {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskView CMSTaskView}.
 * If the selected node is valid for a paste operation, the function associates
 * the copied objects with the selected task, or relates the copied tasks
 * to the selected change request.
 */
public class CMSTaskPasteAction extends Action implements ICMSTaskAction {
    /**
     * Each run or isEnabled call replaces this field with a new Clipboard, so it holds only the
     * clipboard opened by the most recent call.
     */
    Clipboard clipboard;

	
	/**
	 * Implements the Paste action.
	 * 
	 * @param action The {@link com.torlavex.synergy.integration.ui.taskview.CMSTaskAction CMSTaskAction} context object.
	 */
	public void run(CMSTaskAction action){
		// checks for availability of TaskView and model data
		boolean refreshTaskView = false;
		boolean refreshCRView = false;
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return;
		// gets the target selection object of type CMSViewModel
		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length < 1)
			return;
		// Only the first selected item is the paste target. Any other selected items are ignored.
		CMSViewModel target = (CMSViewModel)sellist[0].getData();
		clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
		// gets the clipboard contents as an array of objects of type CMSViewModel
		CMSViewModel[] models = (CMSViewModel[])clipboard.getContents(CMSViewModelTransfer.getInstance());
		// An SWT Clipboard holds native resources and must be disposed by its creator.
		clipboard.dispose();
		// The result is null when the clipboard holds no CMSViewModelTransfer data, so nothing is
		// pasted.
		if (models == null)
			return;
	    // Iterate the clipboard contents
	    for (int i = 0; i < models.length; i++){
			// A clipboard entry equal to the target stops the whole paste. Entries already
			// processed in earlier iterations keep their changes.
			if (models[i].equals(target))
				return;
			// nothing can be pasted onto or from a connection node, and change requests cannot be pasted
			if (target.getType() == ICMSElement.CONNECTION)
				return;
			if (models[i].getType() == ICMSElement.CONNECTION
			   || models[i].getType() == ICMSElement.PROBLEM)
				return;
			// Both sides must belong to the same connection. A mismatch reports the message and
			// ends the paste, not just this entry.
			if (target.getConnectionName().compareTo(models[i].getConnectionName()) != 0){
				UIPlugin.reportMessage("Cannot copy or move objects between different connections.", Message.ERROR);
				return;
			}

			// Case of association object being model or directory to task
			if (models[i].getType() == ICMSElement.FILE 
			   || models[i].getType() == ICMSElement.FOLDER){
				// A type 210 or 190 target is replaced by its parent, which must carry the task
				// number. The reassigned target is then used for later entries and for the refresh
				// after the loop.
				if (target.getType() != ICMSElement.TASK){
					if (target.getType() != ICMSElement.FILE  && target.getType() != ICMSElement.FOLDER)
						return;
					else
						target = target.parent;
				}
				String connectionName = models[i].getConnectionName();
				if (connectionName == null)
					return;
				// gets task number
				String taskNum = target.getTaskNumber();
				if (taskNum == null)
					return;
				// gets the currently associated tasks of the object
				String currentTaskNum = models[i].getAssociatedTasks();
				// An object with no associated-task value, or one already associated with this
				// task, returns from the whole method rather than skipping to the next entry.
				if (currentTaskNum == null || currentTaskNum.equals(taskNum))
					return;
				// associate the task to the object in the database
				try{
					CMApi api = UIPlugin.getCCMObject(connectionName);
					String fpname = models[i].getFourPartName();
					api.associateTaskToObject(connectionName, taskNum, fpname);
				}			
				catch (CmsException e){
					// A failure on one object is logged and reported, then the loop moves on. That
					// object gets no new parent and sets no refresh flag.
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				}
				catch (BlankPasswordException e){
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				}

				// gets the corresponding view for refresh
				if (target.parent.getType() == ICMSElement.PROBLEM)
					refreshCRView = true;
				else
					refreshTaskView = true;
				// associates the model to the given task
				models[i].setParent(target);
			} // end of if Case of association object being model to task
		

			// Case of association task to a problem report
			if (models[i].getType() == ICMSElement.TASK){
				// A type 230 target whose parent is type 470 is replaced by that parent. Any other
				// non-470 target ends the paste.
				if (target.getType() != ICMSElement.PROBLEM){
					if (target.getType() != ICMSElement.TASK 
					|| target.parent.getType() != ICMSElement.PROBLEM)
						return;
					else
						target = target.parent;
				}
				// Get temporary variables
				String crid = target.getCRNumber();
				String taskID = models[i].getTaskNumber();
				String connectionName = models[i].getConnectionName();
				// These instance defaults stay in effect when an id has no delimiter after its
				// first character.
				String crinstance = "probtrac";
				String dcmDelim = "";
				String crNumber = null;
				// The synopsis is always passed empty.
				String problemsynopsis = "";
				String taskInst = "probtrac";
				String taskNumber = null;
				try{
					CMApi api = UIPlugin.getCCMObject(connectionName);
					dcmDelim = api.getDCMDelim(connectionName);
					// Change Request Number
					int crInd = crid.indexOf(dcmDelim);
					// The index must be above 0, so a delimiter at the very start keeps the whole
					// id as the number. The number starts one character past the delimiter's
					// start: with delimiter "#", "db1#42" gives instance "db1" and number "42".
					if (crInd > 0){
						crNumber = crid.substring(crInd + 1);
						crinstance = crid.substring(0, crInd);
						crinstance = crinstance.trim();
					}
					else{
						crNumber = crid;
					}
					// Task Number
					int taskInd = taskID.indexOf(dcmDelim);
					if (taskInd > 0){
						taskInst = taskID.substring(0, taskInd);
						taskInst = taskInst.trim();
						taskNumber = taskID.substring(taskInd + 1);
					}
					else{
						taskNumber = taskID;
					}
					api.relateTaskAndCR(connectionName, taskNumber, taskInst, crNumber, crinstance, problemsynopsis);
				}
				catch (CmsException e){
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				}
				catch (BlankPasswordException e){
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					continue;
				}
				// gets the corresponding view for refresh
				if (target.getType() == ICMSElement.PROBLEM)
					refreshCRView = true;
			} // end of if Case of association task to a problem report
	    }
		// The refresh uses target as left after the last iteration, which may be a parent
		// substituted inside the loop.
		if (refreshTaskView){
			CMSTaskView tv = UIPlugin.getTaskViewInstance();
			if (tv != null){
	 			tv.refreshTask(target);
			}
		}
		if (refreshCRView){
			CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
			if (cv != null){
				// The change request view refreshes a type 470 target as a change request and a
				// type 230 target as a task.
				if (target.getType() == ICMSElement.PROBLEM)
		 			cv.refreshCR(target);
				if (target.getType() == ICMSElement.TASK)
		 			cv.refreshTask(target);
			}
		}
	}

	
	/**
	 * States whether the paste function should be enabled or not.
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
		// check for task view and data model
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;
		CMSViewModel model = myview.getModel();
		if (model == null)
			return false;
		// gets the target selection objects of type CMSViewModel
		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		// The selection's data is copied first so every selected node is checked, not only the
		// paste target.
		CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for (int n = 0; n < sellist.length; n++) {
			dataArray[n] = (CMSViewModel)sellist[n].getData();
		}
	    // Iterate the selection
	    for (int nm = 0; nm < dataArray.length; nm++){
	    	CMSViewModel mdl = dataArray[nm];
			// Any selected item without data disables the action.
			if (mdl == null)
				return false;
			// operation not valid on connection nodes
			if (mdl.getType() == ICMSElement.CONNECTION)
				return false;
			// tasks must be in a working state
			if (mdl.getType() == ICMSElement.TASK) {
				// A type 230 node is expected to carry a CMSTask as its node element.
				CMSTask task = (CMSTask)mdl.getNodeElement();
				if(!task.isWorkingState(task.getStatus())){
					return false;
				}
			}
			// The clipboard is opened and disposed once per selected item. With an empty selection
			// the loop never runs and the method returns true without reading the clipboard.
			clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
			// checks the clipboard to hold an array of objects of type CMSViewModel
			CMSViewModel[] models = (CMSViewModel[])clipboard.getContents(CMSViewModelTransfer.getInstance());
			clipboard.dispose();
			if (models == null)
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
