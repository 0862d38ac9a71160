/*
 * Shows the history of one selected file or folder from the task view. isEnabled offers the action
 * only when exactly one item of those types is selected, and run repeats those checks before
 * calling History under a busy cursor. History gets the connection's API object and asks it to
 * display the history for the object's four-part name, reporting any failure to the user.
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
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.TreeItem;

/**
 * @see ICMSTaskAction
 */
public class CMSTaskHistoryAction implements ICMSTaskAction
{
	/**
	 * Holds the connection name from the latest run; the Runnable created in run reads this field.
	 */
	String connectionName = "";

	/**
	 * Default Constructor
	 */
	public CMSTaskHistoryAction()
	{
	}

	public void run( CMSTaskAction action)
	{
		// sanity checks
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return;

		CMSTaskViewer viewer = myview.getViewer();
		if (viewer == null)
			return;

		// The viewer must have an input model, though that model is not used further.
		CMSViewModel mdl = (CMSViewModel)viewer.getInput();
		if (mdl == null)
			return;

		TreeItem[] sellist = viewer.getTree().getSelection();
		// selection is read only for a single-item selection; otherwise the next check returns
		// before it is used.
		final CMSViewModel selection = sellist.length == 1 ? (CMSViewModel)sellist[0].getData() : null;

		if (sellist.length > 1 || sellist.length < 1)
			return;

		connectionName = selection.getConnectionName();
		final String fpname = selection.getFourPartName();

		if (selection.getType() != ICMSElement.FILE && selection.getType() != ICMSElement.FOLDER)
			return;

        // The history call runs on the calling thread while a busy cursor is shown, so the UI
        // waits until it returns.
        BusyIndicator.showWhile(null, new Runnable()
        {
            public void run()
            {
                History(connectionName,fpname);
            }
        });
	}

	/**
	 * Shows the history of the given object.
	 */
	public void History(String _connectionName, String fourpartname)
	{
		UIPlugin.reportMessage("Getting object history for " + fourpartname, Message.INFORMATION);
	    CMApi api = null;

		try
		{
            // Failing to get the API object is logged and reported, and it ends the method.
            api = UIPlugin.getCCMObject(_connectionName);
        }

 	    catch (CmsException ce)
		{
            UIPlugin.logMessage(ce.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(ce.toString(), Message.ERROR);
			return;
		}

		try
        {
            api.showObjectHistoryFromFourPartName(_connectionName,fourpartname);
        }
        catch (CmsException e)
        {
			// A failing history call is traced, reported and logged with a fixed message that
			// leaves out the exception text.
			UIPlugin.traceMessage("Error showing object history", this.getClass().getName());
            UIPlugin.reportMessage("Error showing object history", Message.ERROR);
			UIPlugin.logMessage("Error showing object history", this.getClass().getName(),Message.ERROR);
        }
        catch (BlankPasswordException b)
        {
			UIPlugin.traceMessage("Error showing object history", this.getClass().getName());
            UIPlugin.reportMessage("Error showing object history", Message.ERROR);
			UIPlugin.logMessage("Error showing object history", this.getClass().getName(),Message.ERROR);
			return;
		}
	}

	public boolean isEnabled( CMSTaskAction action)
	{
		// sanity checks
		CMSTaskView myview = action.getTaskView();
		if (myview == null)
			return false;

		CMSTaskViewer viewer = myview.getViewer();
		if (viewer == null)
			return false;

		TreeItem[] sellist = viewer.getTree().getSelection();
		if (sellist.length > 1 || sellist.length < 1)
			return false;

		// Exactly one item is required, so sellist[0] is the whole selection.
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();

		// enable only for file (210) or container (190) items
		if(mdl.getType()!=ICMSElement.FILE && mdl.getType()!=ICMSElement.FOLDER)
			return false;

		return true;
	}

	public ImageDescriptor getImageDescriptor(String image)
	{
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
