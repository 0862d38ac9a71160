/*
 * Shows the version history of the file or folder node selected in the repository view. run checks
 * that there is a view, a viewer, a viewer input and exactly one selected item. It stores the
 * item's connection name in a field and takes the four part name, then checks the node type. The
 * lookup runs under a busy cursor. History finds the session for the connection, asks it to show
 * the object history, and reports failures on the error channels instead of throwing. isEnabled
 * applies the same selection and type rules as run.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.TreeItem;

public class HistoryAction implements ICMSRepositoryAction {
    /**
     * Creates a new HistoryAction object.
     */
    public HistoryAction() {
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getLabel
     */
    public String getLabel(String labelText) {
        return labelText;
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getToolTips
     */
    public String getToolTips(String tooltip) {
        return tooltip;
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getImageDescriptor
     */
    public ImageDescriptor getImageDescriptor(String imagename) {
        // An empty image name yields null, meaning no icon; any other name is looked up in the
        // extension plugin.
        if (imagename.length() > 0) {
            return (ExtensionPlugin.getDefault().getImageDescriptor(imagename));
        }
        return (null);
    }

    /**
     * Written by each call of run, even when the node type is then rejected, and read by the
     * busy-cursor runnable when it calls History.
     */
    String connectionName = "";

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#run
     */
    public void run(CMSRepositoryAction action) {
        CMSRepositoryView myview = action.getRepositoryView();
        if (myview == null) {
            return;
        }

        CMSRepositoryViewer viewer = myview.getViewer();
        if (viewer == null) {
            return;
        }

        // The viewer input is only checked for null here and is not used further.
        CMSViewModel mdl = (CMSViewModel) viewer.getInput();
        if (mdl == null) {
            return;
        }
        TreeItem[] sellist = viewer.getTree().getSelection();

        // The ternary reads index 0 only when there is exactly one item, so an empty selection
        // reaches the size check below without an index error.
        CMSViewModel selection = sellist.length == 1 ? (CMSViewModel) sellist[0].getData() : null;

        if (sellist.length > 1 || sellist.length < 1) {
            return;
        }

        connectionName = selection.getConnectionName();
        // Kept in a final local so the anonymous runnable can use it; the connection name goes
        // through the field instead.
        final String fpname = selection.getFourPartName();

        // Only file and folder nodes have a history; for any other type, run returns without
        // contacting the server.
        if (selection.getType() != ICMSElement.FILE && selection.getType() != ICMSElement.FOLDER) {
            return;
        }
        // BusyIndicator runs the runnable on the calling thread and shows a busy cursor until it
        // returns, so run blocks until the history request ends.
        BusyIndicator.showWhile(null,
                new Runnable() {
                    public void run() {
                        History(connectionName, fpname);
                    }
                });

    }

    /**
     * Calls showObjectHistoryFromFourPartName on the session representing connectionName
     * @param _connectionName
     *          Name of the connection to use to get history
     * @param fourpartname
     *          Object 4 part name for which to get history
     */
    public void History(String _connectionName, String fourpartname) {
        // The information message is sent before the session lookup, so it appears even when the
        // lookup then fails.
        UIPlugin.reportMessage("Getting object history for " + fourpartname, Message.INFORMATION);
        CMApi api = null;
        try {
            // The session is chosen by connection name; if none can be obtained, the error is
            // logged and reported, and the history is not requested.
            api = UIPlugin.getCCMObject(_connectionName);
        } catch (CmsException e1) {
            UIPlugin.logMessage(e1.toString(), getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(e1.toString(), Message.ERROR);
            return;
        }
        try {
            api.showObjectHistoryFromFourPartName(_connectionName, fourpartname);
        } catch (CmsException ex) {
            UIPlugin.traceMessage("Error showing object history", getClass().getName());
            UIPlugin.reportMessage("Error showing object history", Message.ERROR);
            UIPlugin.logMessage("Error showing object history", getClass().getName(), Message.ERROR);
        } catch (BlankPasswordException e) {
            UIPlugin.traceMessage("Error showing object history", getClass().getName());
            UIPlugin.reportMessage("Error showing object history", Message.ERROR);
            UIPlugin.logMessage("Error showing object history", getClass().getName(), Message.ERROR);
        }
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#isEnabled
     */
    public boolean isEnabled(CMSRepositoryAction action) {

        // Get CMSRepositoryView
        CMSRepositoryView myview = action.getRepositoryView();
        if (myview == null) {
            return false;
        }

        CMSRepositoryViewer viewer = myview.getViewer();
        if (viewer == null) {
            return false;
        }

        TreeItem[] sellist = viewer.getTree().getSelection();

        // Exactly one item must be selected, the same rule run applies.
        if (sellist.length > 1 || sellist.length < 1) {
            return false;
        }

        CMSViewModel mdl = (CMSViewModel) sellist[0].getData();
        // Only node types 210 and 190 have a history
        if (mdl.getType() != ICMSElement.FILE && mdl.getType() != ICMSElement.FOLDER) {
            // Any node that is neither a file nor a folder disables the action.
            return false;
        }
        return true;
    }

}
