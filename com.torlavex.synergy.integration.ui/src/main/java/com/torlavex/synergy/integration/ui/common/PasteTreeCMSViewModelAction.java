/*
 * Pastes models from the clipboard onto the node selected in a tree, turning each into a Synergy
 * relationship change. The models come from CMSViewModelTransfer, which CopyCMSViewModelAction and
 * CutCMSViewModelAction fill. A FILE or FOLDER model is associated with the target's task, and a
 * TASK model is related to the target's CR. Each model is checked in turn, and any failed check
 * ends the whole paste. After the loop, the task view or change request view is refreshed once,
 * for the last target.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;

public class PasteTreeCMSViewModelAction extends Action {
	TreeViewer viewer;
    
	Clipboard clipboard;
    
    /**
     *Constructor
     * @param _viewer
     * @param _clipboard
     */
    public PasteTreeCMSViewModelAction(TreeViewer _viewer, Clipboard _clipboard) {
		viewer = _viewer;
		clipboard = _clipboard;
    }
    
    /**
     *  Pastes the models on the clipboard onto the selected tree element.
     */
    
    public void run() {
        boolean refreshTaskView = false;
        boolean refreshCRView = false;
        
        IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
        if (sel == null)
            return;
        
        // With nothing selected, the viewer input is used as the target, and that node serves
        // every model in the loop.
        CMSViewModel target = (CMSViewModel) sel.getFirstElement();
        if (target == null) {
            // Perhaps no expanded tree so as to select
            target = (CMSViewModel) viewer.getInput();
        }
        
        // Entries read by the transfer can be null when a record was skipped, and the loop below
        // treats such an entry as the end of the paste.
        CMSViewModel[] models = (CMSViewModel[]) clipboard.getContents(com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer.getInstance());
        if ((models == null) || (models.length < 1)) {
            return;
        }

        // Each check below returns rather than skipping one model, so models earlier in the array
        // stay pasted while the view refresh after the loop does not run.
        for (int i = 0; i < models.length; i++) {
            // Given element null
            if (models[i] == null) {
                return;
            }
            
            // Target XML node null
            if (target.getNodeElement() == null) {
                return;
            }
            
            // If equal - return
            if (models[i].equals(target)) {
                return;
            }
            
            // Target type not allowed.
            if (target.getType() == ICMSElement.CONNECTION) {
                return;
            }
            
            // Source type not supported.
            if ((models[i].getType() == ICMSElement.CONNECTION)||
                (models[i].getType() == ICMSElement.PROBLEM)) {
                return;
            }
            
            // Given element from different connection, not supported.
            if (target.getConnectionName().compareTo(models[i].getConnectionName()) != 0) { 
                UIPlugin.reportMessage("Cannot copy or move objects between different connections.", Message.ERROR);
                return;
            }
            // Task association case
            if ((models[i].getType() == ICMSElement.FILE) || (models[i].getType() == ICMSElement.FOLDER)){
                // target must be a task or an object under a task;
                // for an object, associate with its parent task
                if (target.getType() != ICMSElement.TASK) {
                	// A FILE or FOLDER target stands for its parent task, and the replacement of
                	// target also holds for later models in the array.
                	if ((target.getType() != ICMSElement.FILE) && (target.getType() != ICMSElement.FOLDER))
                		return;
                    target = target.parent;
                }
                String connectionName = models[i].getConnectionName();
            	if ( connectionName == null)
            		return;
                String taskNum = target.getTaskNumber();
                if ( taskNum == null)
                    return;
                String currentTaskNum = models[i].getAssociatedTasks();
                // A model whose associated tasks string is exactly the target task number is
                // already associated, and reaching it ends the paste.
                if ((currentTaskNum == null) || currentTaskNum.equals(taskNum))
                    return;
                try {
                    // Directly apply change
                    CMApi api = UIPlugin.getCCMObject(connectionName);
                    String fpname = models[i].getFourPartName();
                    api.associateTaskToObject(connectionName, taskNum, fpname);
                } catch (CmsException e) {
                    UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR );               	
                    UIPlugin.reportMessage(e.toString(), Message.ERROR);
                	// A failed call skips only this model: no refresh flag is set and its parent
                	// is left unchanged.
                	continue;
                } catch (BlankPasswordException e) {
                    UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR );               	
                    UIPlugin.reportMessage(e.toString(), Message.ERROR);
                	continue;
                }
            	// The task's own parent decides the view: under a PROBLEM node the change request
            	// view is refreshed, otherwise the task view.
            	if (target.parent.getType() == ICMSElement.PROBLEM)
            		// CMSChangeRequestView needs to be updated.
            		refreshCRView = true; 
            	else
                    refreshTaskView = true;
                // The local model now points at the task it was associated with, matching the
                // change just made.
                models[i].setParent(target);
        	}  else if (models[i].getType() == ICMSElement.TASK) {
                // Relate task to CR: target must be a CR or a task under a CR.
                if (target.getType() != ICMSElement.PROBLEM){
                	// A TASK target counts only when its parent is a PROBLEM node, and then that
                	// CR becomes the target.
                	if (target.getType() != ICMSElement.TASK)
                		return;
                	else {
                		if (target.parent.getType() != ICMSElement.PROBLEM) 
                			return;
                		else
                			target = target.parent;
                	}
                }
                String crid = target.getCRNumber();
                String taskID = models[i].getTaskNumber();
                String connectionName = models[i].getConnectionName();
                // Instances default to "probtrac" when an ID carries no delimiter, and the
                // synopsis passed on is always empty.
                String crinstance = "probtrac";
                String dcmDelim = "";
                String problemsynopsis = "";
                String taskInstance = "probtrac";
                try {
                	CMApi api = UIPlugin.getCCMObject(connectionName);
                	dcmDelim = api.getDCMDelim(connectionName);
                	// Example with a "#" delimiter: "inst#17" gives instance "inst" and number
                	// "17". An index of 0, including the result for an empty delimiter, is not
                	// treated as an instance, so the whole ID becomes the number.
                	int crInd = crid.indexOf(dcmDelim);
                	String crNumber = crid;
                    if (crInd > 0) // instance present
                    {
                    	crNumber = crid.substring(crInd + 1);
                    	crinstance = crid.substring(0, crInd);
                    	crinstance = crinstance.trim();
                    }
                	int taskInd = taskID.indexOf(dcmDelim);
                	String taskNumber = taskID;
                    if (taskInd > 0) // instance present
                    {
                    	taskInstance = taskID.substring(0, taskInd);
                    	taskInstance = taskInstance.trim();
                    	taskNumber = taskID.substring(taskInd + 1);
                    }
                	api.relateTaskAndCR(connectionName, taskNumber, taskInstance, crNumber, crinstance, problemsynopsis);                
                } catch (CmsException e) {
                	UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR );               	
                    UIPlugin.reportMessage(e.toString(), Message.ERROR);
                	continue;
                } catch (BlankPasswordException e) {
                	UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR );               	
                	UIPlugin.reportMessage(e.toString(), Message.ERROR);
                	continue;
                }
                // After the reassignment above, target is a PROBLEM node here, so each successful
                // relate sets the flag.
                if (target.getType() == ICMSElement.PROBLEM)
                	refreshCRView = true; 
        	}
        }
        
        // Only the final target is refreshed, even when several models were pasted.
        if ( refreshTaskView ) {
        	CMSTaskView tv = UIPlugin.getTaskViewInstance();
        	if (tv != null)
        		tv.refreshTask(target);
        }
        if ( refreshCRView ) {
        	CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
        	if (cv != null) {
        		// The type of target picks refreshCR or refreshTask, and any other type refreshes
        		// nothing.
        		if (target.getType() == ICMSElement.PROBLEM)
        			cv.refreshCR(target);
        		if (target.getType() == ICMSElement.TASK)
        			cv.refreshTask(target);
        		
        	}
        }
        
    }
}
