/*
 * Implements the task view's cut command. run copies the selected view models to the clipboard
 * through CMSViewModelTransfer, then detaches each one on the server: files and folders are
 * disassociated from their parent task, and tasks under a change request are unrelated from it.
 * Each parent that changed is collected once. After the loop those parents are refreshed in the
 * task view, the change request view or both, depending on flags set per item. isEnabled decides
 * from the selection whether the command is offered, and the image, label and tooltip methods pass
 * their inputs through.
 */
package com.torlavex.synergy.integration.extension.taskviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.common.CMSViewModelTransfer;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.ui.taskview.ICMSTaskAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>
 * This Action cuts selected objects to the clipboard
 * </p>
 */
public class CMSTaskCutAction extends Action
		implements ICMSTaskAction
{

	public CMSTaskCutAction()
	{
	}

	/**
	 * called when the user chooses to cut
	 */
	public void run( CMSTaskAction action )
	{
		// Parents whose children changed, each added only once, so two files cut from the same
		// task trigger a single refresh of that task.
		ArrayList refreshList = new ArrayList();
		// The two flags are set independently per item; when both are set, every collected parent
		// is refreshed in both views.
		boolean refreshTaskView = false;
		boolean refreshCRView = false;

		// sanity checks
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
		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist == null || sellist.length < 1)
		{
			return;
		}

		CMSViewModel models[] = new CMSViewModel[sellist.length];
		for (int n = 0; n < sellist.length; n++)
		{
			models[n]  = (CMSViewModel)sellist[n].getData();
		 }

	    // The clipboard is disposed in finally, so its native resources are released even if
	    // setContents throws.
	    Clipboard clipboard = new Clipboard(ExtensionPlugin.getDefault().getShell().getDisplay());
		try
		{
			// The whole array goes in as one object, so a later paste receives all cut models
			// together.
			clipboard.setContents(new Object[]{models}, new Transfer[]{CMSViewModelTransfer.getInstance()});
		}
		finally
		{
			clipboard.dispose();
		}

		for (int i=0; i<models.length; i++)
		{
			// A connection anywhere in the selection ends the method here, skipping later items
			// and the refresh steps below, although the clipboard already holds every model.
			if(models[i].getType() == ICMSElement.CONNECTION)
				return;

			CMSViewModel source = models[i];
			CMSViewModel parent = source.parent;
			String connectionName = source.getConnectionName();

			if(source.getType() == ICMSElement.FILE ||
					source.getType() == ICMSElement.FOLDER)
			{
			    try
			    {
			        // The task to detach from is the direct parent's task number.
			        String oldTaskNum = source.parent.getTaskNumber();
                    CMApi api = UIPlugin.getCCMObject(source.getConnectionName());
                    String fpname = source.getFourPartName();
                    api.disAssociateTask(connectionName, oldTaskNum, fpname);
                    if (!refreshList.contains(parent))
                    	refreshList.add(parent);
                    // A file whose task sits under a change request node refreshes the change
                    // request view; under any other grandparent the task view is refreshed.
                    if (source.parent.parent.getType() == ICMSElement.PROBLEM)
                    	refreshCRView = true;
                    else
                    	refreshTaskView = true;
			    }
				catch (CmsException e)
			    {
			        // A failure is logged and shown, and the loop moves on; that parent is not
			        // queued for refresh.
			        UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
			    }
				catch (BlankPasswordException be)
				{
					UIPlugin.logMessage(be.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(be.toString(), Message.ERROR);
				}
			}

			// removing object from a CR model.
			if(source.getType() == ICMSElement.TASK &&
				source.parent.getType() == ICMSElement.PROBLEM)
			{
				// need to get the CRID from the source's parent model
			    String oldCRID = source.parent.getCRNumber();
			    String taskID = source.getTaskNumber();

			    String crNumber;
			    // Both instances default to "probtrac" and keep it when the ID has no delimiter
			    // after its first character.
			    String crinstance = "probtrac";
			    String taskNumber;
				String dcmDelim = "";
			    String taskInstance = "probtrac";

			    try
			    {
			        CMApi api = UIPlugin.getCCMObject(connectionName);
					dcmDelim = api.getDCMDelim(connectionName);
					// An instance prefix is split off at the first delimiter, and one character is
					// skipped after it. For example, with delimiter "#", "site#42" gives number
					// "42" and instance "site", while "42" stays the number with instance
					// "probtrac".
					int crInd = oldCRID.indexOf(dcmDelim);
					if (crInd > 0)
			        {
			            crNumber = oldCRID.substring(crInd+1);
			            crinstance = oldCRID.substring(0, crInd);
			            crinstance = crinstance.trim();
			        }
			        else
			        {
			            crNumber = oldCRID;
			        }

			        int taskInd = taskID.indexOf(dcmDelim);
			        if (taskInd > 0)
			        {
			            taskInstance = taskID.substring(0, taskInd);
			            taskInstance = taskInstance.trim();
			            taskNumber = taskID.substring(taskInd+1);
			        }
			        else
			        {
			            taskNumber = taskID;
			        }

			        api.unRelateTaskAndCR(connectionName, taskNumber, taskInstance, crNumber, crinstance);
			        if(!refreshList.contains(parent))
					  	refreshList.add(parent);
		         	refreshCRView = true;
				 }
			     catch (CmsException e)
				 {
				    UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
				 }
				 catch (BlankPasswordException be)
				 {
					 UIPlugin.logMessage(be.toString(), this.getClass().getName(), Message.ERROR);
					 UIPlugin.reportMessage(be.toString(), Message.ERROR);
				}
			}

		}
		// Each view is looked up at refresh time and skipped if it is not open.
		if (refreshTaskView)
		{
			// refresh the task view for the affected parents
	        CMSTaskView tv = UIPlugin.getTaskViewInstance();
	        if (tv != null)
	        {
	            for(int i=0; i < refreshList.size(); i++)
	            {
	            	CMSViewModel currentModel = (CMSViewModel)refreshList.get(i);
	              	tv.refreshTask(currentModel);
	            }
	        }
		}
		if (refreshCRView)
		{
			// update the change request view.
			CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
			if(cv != null)
			{
				for(int i=0; i<refreshList.size(); i++)
				{
					CMSViewModel currentModel = (CMSViewModel)refreshList.get(i);
					cv.refreshElement(currentModel);
				}
			}
		}

	}

	/**
	 * this method is called whenever selection changes
	 */
	public boolean isEnabled(CMSTaskAction action)
	{
		// sanity checks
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

		// An empty selection passes every check below and yields true, though run then does
		// nothing.
		CMSTaskViewer viewer = action.getTaskViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for (int n = 0; n < sellist.length; n++)
			 dataArray[n] = (CMSViewModel)sellist[n].getData();

		for (int nm = 0; nm < dataArray.length; nm++)
		{
			CMSViewModel mdl = dataArray[nm];
			// An item without data, or a placeholder, connection, task or task query, disables the
			// command for the whole selection.
			if(mdl == null)
				return false;

			if(mdl.getType() == ICMSElement.DUMMY)
				return false;
			if(mdl.getType() == ICMSElement.CONNECTION)
				return false;
			if(mdl.getType() == ICMSElement.TASK)
				return false;
			if (mdl.getType() == ICMSElement.TASKQUERY)
				return false;
		}


		return true;
	}

	public ImageDescriptor getImageDescriptor(String image)
	{
		// An empty name yields null, meaning no image; a null name would throw
		// NullPointerException.
		if (image.length() > 0)
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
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
