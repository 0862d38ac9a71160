/*
 * Pastes view models held on the clipboard onto the item selected in the change request tree.
 * Files and folders pasted onto a task, or onto a file or folder whose parent then becomes the
 * target, are associated with that task's number through CMApi. Tasks pasted onto a change
 * request, or onto a task under one, are related to that CR. run reads the clipboard once, checks
 * each model against the target, calls the session per model, and then refreshes the task view
 * and/or the change request view according to flags set in the loop. isEnabled only checks that
 * the selection holds non-connection models and that the clipboard has content.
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
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.TreeItem;

public class CMSChangeRequestPasteAction extends Action implements ICMSChangeRequestAction 
{
	/**
	 * Created and disposed within each run or isEnabled call, so no open clipboard is kept in the
	 * field between calls.
	 */
	Clipboard clipboard; 
		
	public CMSChangeRequestPasteAction() 
	{ 
		super();
	}

	/**
	 * Pastes the clipboard contents onto the selected element.
	 */
	public void run(CMSChangeRequestAction action) 
	{
		// Set for each successful association and used only after the loop, so each view is
		// refreshed at most once per paste.
		boolean refreshTaskView = false;
		boolean refreshCRView = false;
		
		CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return;

		CMSViewModel model = myview.getModel();
		if (model == null) return;
		
        // Only the first selected item is used as the paste target, even when several are
        // selected.
        CMSChangeRequestViewer viewer = action.getChangeRequestViewer();

		TreeItem[] sellist = viewer.getTree().getSelection();
        if (sellist.length < 1) return;
		CMSViewModel target = (CMSViewModel)sellist[0].getData();

		clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
		// The custom transfer type returns the contents as an array of view models; null means the
		// clipboard holds nothing of that type, and the paste stops.
		CMSViewModel [] models = (CMSViewModel[])clipboard.getContents(CMSViewModelTransfer.getInstance());
		// The clipboard holds a native resource, so it is disposed once its contents are read.
		clipboard.dispose();
		if (models == null) return;
		
		for (int i=0; i<models.length; i++)
		{
			// Any rule broken here ends the whole paste with return, so models earlier in the
			// array may already have been applied while later ones are skipped.
			if (models[i].equals(target)) return ;	// Can't paste onto an object itself 

			// cant paste onto a connection
			if (target.getType() == ICMSElement.CONNECTION) return;
			
			// cant drag from connection or crs
			if (models[i].getType() == ICMSElement.CONNECTION ||
				models[i].getType() == ICMSElement.PROBLEM) return;

			// objects must be from the same connection
			if (target.getConnectionName().compareTo(models[i].getConnectionName()) != 0)
			{
				UIPlugin.reportMessage("Cannot copy or move objects between different connections.", Message.ERROR);
				return;
			}
						
			// dragging an object onto a task
			if (models[i].getType() == ICMSElement.FILE || models[i].getType() == ICMSElement.FOLDER) 	// Make sure we're dragging a file or directory
			{
				// A file or folder target is replaced by its parent, so pasting onto a file inside
				// a task attaches to that task; the reassigned target is kept for later models and
				// for the refresh after the loop.
				if(target.getType()!= ICMSElement.TASK )	//  Make sure we're dropping on a task
				{
					if( target.getType()==ICMSElement.FILE || target.getType()==ICMSElement.FOLDER )
						target = target.parent;
					else
						return;
				}
	
				String connectionName = models[i].getConnectionName();
				if (connectionName == null) return;
	
				String taskNum = target.getTaskNumber();
				if (taskNum == null) return;

				// If the object has no associated task, or its task already equals the target task
				// number, the paste ends with nothing more done.
				String currentTaskNum = models[i].getAssociatedTasks();
				if (currentTaskNum == null || currentTaskNum.equals(taskNum)) return;

				// A session failure for one model is logged and reported, and continue moves to
				// the next model without setting a refresh flag or reparenting.
				try
				{
					CMApi api = UIPlugin.getCCMObject(connectionName);
                    String fpname = models[i].getFourPartName();
					api.associateTaskToObject(connectionName, taskNum, fpname);
				} 
				catch (CmsException e1) 
				{
					UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e1.toString(), Message.ERROR);
					continue;
				}
				catch (BlankPasswordException e2) 
				{
					UIPlugin.logMessage(e2.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e2.toString(), Message.ERROR);
					continue;
				}
				
				// A task whose parent is a change request is refreshed in the CR view; a task
				// under any other parent is refreshed in the task view.
				if(target.parent.getType() == ICMSElement.PROBLEM)
					refreshCRView = true;
				else
					refreshTaskView = true;
	
				// Moves the model under the target in the in-memory tree, only after the server
				// call has succeeded.
				models[i].setParent(target);

			}	// drag an object
			// A task model needs a change request target; a task target whose parent is a PROBLEM
			// is replaced by that parent, and any other target ends the paste.
			if (models[i].getType() == ICMSElement.TASK) 	// Make sure we're dragging a task
			{
				if(target.getType()!= ICMSElement.PROBLEM )	//  Make sure we're dropping onto a CR
				{
					if( target.getType()==ICMSElement.TASK && target.parent.getType() == ICMSElement.PROBLEM)
						target = target.parent;
					else
						return;
				}
				
				// IDs may carry a prefix before the connection's DCM delimiter. For example, with
				// delimiter '#', the CR ID 'dbA#42' gives instance 'dbA' and crID '42'. Without a
				// split, both type and instance keep the default 'probtrac'.
				String crID = target.getCRNumber();
				String taskID = models[i].getTaskNumber();
				String connection = models[i].getConnectionName();
				String type="probtrac";
				String instance="probtrac";
				String problemsynopsis="";
				
				try
				{
					CMApi api = UIPlugin.getCCMObject(connection);
					String delim = api.getDCMDelim(connection);
					
					// z > 0 skips both a missing delimiter (-1) and one at index 0, so in those
					// cases the ID is passed whole with the default prefix.
					int z = crID.indexOf(delim);
					if(z > 0)
					{
						instance = crID.substring(0,z);
						instance = instance.trim();
						crID = crID.substring(z+1);
					}


					int q = taskID.indexOf(delim);
					if(q > 0)
					{
						type = taskID.substring(0,q);
						type = type.trim();
						taskID = taskID.substring(q+1);
					}

					// The problem synopsis is always passed as an empty string.
					api.relateTaskAndCR(connection, taskID, type, crID, instance, problemsynopsis);
				}
				catch (CmsException e1) 
				{
					UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e1.toString(), Message.ERROR);
					continue;
				}
				catch (BlankPasswordException e2) 
				{
					UIPlugin.logMessage(e2.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e2.toString(), Message.ERROR);
					continue;
				}
				
				// Only a successful relation to a PROBLEM target sets the CR refresh flag; the
				// task view is not refreshed for task pastes.
				if(target.getType() == ICMSElement.PROBLEM)	refreshCRView = true;

			} // drag a task


		}	// for each selected object

		// Both refreshes use the final value of target, which may be a parent chosen in the loop
		// for the last processed model.
		if (refreshTaskView)
		{
			CMSTaskView tv = UIPlugin.getTaskViewInstance();
			if (tv != null)
				tv.refreshTask(target);
		}
		if (refreshCRView)
		{
			CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
			if (cv != null)
			{
				// The CR view refreshes by the target's type: a PROBLEM target as a CR, a TASK
				// target as a task.
				if (target.getType() == ICMSElement.PROBLEM)
			        cv.refreshCR(target);
				if (target.getType() == ICMSElement.TASK)
			        cv.refreshTask(target);
			}
		}
	}

	/**
	 * Enabled when the view and model exist, no selected item lacks data or is a connection, and
	 * the clipboard holds view models; an empty selection skips the loop and returns true.
	 */
	public boolean isEnabled(CMSChangeRequestAction action) 
	{
        CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return false;

        CMSViewModel model = myview.getModel();
        if (model == null) return false;
		

        CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
        TreeItem[] sellist = viewer.getTree().getSelection();
		
        CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
        for (int n = 0; n < sellist.length; n++)
            dataArray[n] = (CMSViewModel) sellist[n].getData();

        for (int nm = 0; nm < dataArray.length; nm++) {			
            CMSViewModel mdl = dataArray[nm];
            if (mdl == null) return false;
                
            if (mdl.getType() == ICMSElement.CONNECTION) return false;
			
            // The clipboard is opened, read and disposed once per selected item.
            clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
            CMSViewModel [] models = (CMSViewModel[])clipboard.getContents(CMSViewModelTransfer.getInstance());
            clipboard.dispose();
            if (models == null) return false;
        }
	
		return true;
	}

	/**
	 * Resolves an icon through the extension plugin; an empty name returns null.
	 */
	public ImageDescriptor getImageDescriptor(String image) 
	{
        if (image.length() > 0)
            return ExtensionPlugin.getDefault().getImageDescriptor(image);
        else
            return null;
	}

    public String getLabel(String text) 
    {
        return text;
    }

	public String getToolTips(String text)
    {
        return text;
	}
}
