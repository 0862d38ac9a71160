/*
 * Shows the version history of a single file or folder selected in the change request tree.
 * isEnabled turns the action on only for exactly one selected file or folder. run repeats those
 * checks, stores the selection's connection name in the connectionName field, and calls History
 * under a busy cursor. History gets the CMApi session for that connection and asks it to show the
 * history for the object's four-part name. Failures are reported to the user and the log instead
 * of being thrown.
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
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.TreeItem;

/**
 * @description   Display/launch the CM Synergy GUI for the history of the selected object.
 */
public class CMSChangeRequestHistoryAction implements ICMSChangeRequestAction 
{
	/**
	 * Holds the connection of the most recent run; run overwrites it before each History call, and
	 * the busy-indicator runnable reads it from here rather than from a local.
	 */
	String connectionName = "";

	/**
	 * Constructor
	 */
	public CMSChangeRequestHistoryAction() 
	{
	}

	/**
	 * Shows the history of the single selected object.
	 */
	public void run(CMSChangeRequestAction action)
	{
		// Each lookup returns silently when the view, viewer or input model is absent, so run does
		// nothing rather than failing when the view is not ready.
		CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return;

        CMSChangeRequestViewer viewer = myview.getViewer();
        if (viewer == null) return;

		CMSViewModel mdl = (CMSViewModel)viewer.getInput();
		if (mdl == null) return;
			
        TreeItem[] sellist = viewer.getTree().getSelection();
		// Only a one-item selection yields a model; for zero or several items selection stays
		// null, and the two empty branches below leave run with nothing to do.
		final CMSViewModel selection = sellist.length == 1 ? (CMSViewModel)sellist[0].getData() : null;

		if (sellist.length > 1) {
		}
		else if (sellist.length < 1) {
		}
		else {
			connectionName = selection.getConnectionName();

			final String fpname = selection.getFourPartName();
							
			// The same file-or-folder rule as isEnabled is checked again here, so run itself acts
			// only on those two element types.
			if (selection.getType() != ICMSElement.FILE && selection.getType() != ICMSElement.FOLDER) return;
				
			// With a null display, BusyIndicator uses the current thread's display and runs
			// History synchronously while the busy cursor is shown.
			BusyIndicator.showWhile(null, new Runnable() 
			{
				public void run() 
				{
					History(connectionName, fpname);
				}
			});
		}
	}

	/**
	 * 
	 */
	public void History(String _connectionName, String fourpartname)
	{
		// The progress message goes out first; if no session can be obtained, the exception text
		// is logged and shown, and no history is displayed.
		UIPlugin.reportMessage("Getting object history for " + fourpartname, Message.INFORMATION);

		CMApi api = null;
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		} 
		catch (CmsException e1) 
		{
			UIPlugin.logMessage(e1.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e1.toString(), Message.ERROR);
			return;
		}

		try 
		{
			// CmsException and BlankPasswordException both end with the same generic message in
			// the trace, the status report and the log; the exception details are not recorded.
			api.showObjectHistoryFromFourPartName(_connectionName, fourpartname);
		} 
		catch (CmsException e) 
		{
			UIPlugin.traceMessage("Error showing object history", this.getClass().getName());
			UIPlugin.reportMessage("Error showing object history", Message.ERROR);
			UIPlugin.logMessage("Error showing object history", this.getClass().getName(), Message.ERROR);
			return;
		}
		catch (BlankPasswordException e) 
		{
			UIPlugin.traceMessage("Error showing object history", this.getClass().getName());
			UIPlugin.reportMessage("Error showing object history", Message.ERROR);
			UIPlugin.logMessage("Error showing object history", this.getClass().getName(), Message.ERROR);
			return;
		}
		
		return;
	}


	/**
	 * Enabled only when exactly one tree item is selected and its model is a FILE or FOLDER; a
	 * missing view or viewer disables the action.
	 */
	public boolean isEnabled(CMSChangeRequestAction action) 
	{
        CMSChangeRequestView myview = action.getChangeRequestView();
        if (myview == null) return false;

        CMSChangeRequestViewer viewer = myview.getViewer();
        if (viewer == null) return false;
			
        TreeItem[] sellist = viewer.getTree().getSelection();
		
		if (sellist.length > 1) return false;
		if (sellist.length < 1) return false;
			
		// only a single file or directory object
		CMSViewModel mdl = (CMSViewModel)sellist[0].getData();
		if(mdl.getType() == ICMSElement.FILE || mdl.getType() == ICMSElement.FOLDER) return true;

		return false;
	}

	/**
	 * An empty image name means no icon and returns null; otherwise the extension plugin resolves
	 * the descriptor.
	 */
	public ImageDescriptor getImageDescriptor(String image) 
	{
        if (image.length() > 0)
            return ExtensionPlugin.getDefault().getImageDescriptor(image);
        else
            return null;
	}

    /**
     * The label and tooltip are returned unchanged from the contributed text.
     */
    public String getLabel(String text) 
    {
        return text;
    }

	public String getToolTips(String text)
    {
        return text;
	}
}
