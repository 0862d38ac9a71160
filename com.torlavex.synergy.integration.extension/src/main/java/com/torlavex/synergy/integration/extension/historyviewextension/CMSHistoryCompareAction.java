/*
 * Opens a comparison of the two rows selected in the History View, after checking that both belong
 * to the same connection and have the same type string. Directory rows go to the CM API's
 * directory compare; any other rows open an Eclipse compare editor, three-way when a common
 * ancestor is found among the model's children and two-way otherwise. isEnabled only counts the
 * selected rows, so run repeats the viewer, model, connection and type checks itself. Failures are
 * reported through UIPlugin and end the action rather than propagating.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.compare.CMSCompareEditorInput;
import com.torlavex.synergy.integration.ui.compare.CMSResourceEditionNode;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;
import com.torlavex.synergy.integration.ui.model.CMSModelHelper;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.compare.CompareUI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TableItem;

/** History view action that compares the two selected objects.
 * Methods run and isEnabled are called from the History View.
 */
public class CMSHistoryCompareAction implements ICMSHistoryAction {
    public CMSHistoryCompareAction(){
    }

    /**
     * Each precondition ends the action with a plain return, with a reported message only where
     * the user can correct the selection, so a partly valid state never reaches the compare calls.
     */
    public void run (final CMSHistoryAction action)
    {
        CMSHistoryView myview = action.getHistoryView();
        if (myview == null) { return; }
        CMSHistoryViewer viewer = myview.getViewer();
        if (viewer == null) { return; }
        // The viewer input is the model root, whose children list later serves as the search space
        // for a common ancestor; when it is missing the input is cleared and the user is asked to
        // refresh.
        CMSViewModel mdl = (CMSViewModel)viewer.getInput();
        if (mdl == null) {
            viewer.setInput(null);
            String str = "Cannot merge selected objects. Refresh History view and try again.";
            UIPlugin.reportMessage(str, Message.ERROR);
            return;
        }
        TableItem[] items = viewer.getTable().getSelection();
        // Any count other than two returns without a message, because isEnabled already disables
        // the action for those selections.
        if (items.length > 2 || items.length < 2) { return; }
        // get info about both selected rows
        CMSViewModel first  = (CMSViewModel)items[0].getData();
        CMSViewModel second = (CMSViewModel)items[1].getData();
        CMSViewModel ca = null;
        // compareTo is case-sensitive, so connection names such as "Conn" and "conn" count as
        // different and stop the compare.
        String connectionName     = first.getConnectionName();
        String tempConnectionName = second.getConnectionName();
        if (connectionName.compareTo(tempConnectionName) != 0)
        {
            UIPlugin.reportMessage("Selected rows have different Connections.", Message.ERROR);
            return;
        }
        String firstTypeString = first.getTypeString();
        String secondTypeString = second.getTypeString();
        if (firstTypeString.compareTo(secondTypeString) != 0)
        {
            UIPlugin.reportMessage("Selected rows have different types.", Message.ERROR);
            return;
        }
        CMApi api = null;
        try
        {
            // The API object is fetched before the type branch, so a failure here ends the action
            // even though only the directory path uses it.
            api = UIPlugin.getCCMObject(connectionName);
        }
        catch (CmsException e)
        {
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return;
        }

        // COMPARE DIRECTORY VERSIONS
        if (firstTypeString.compareTo("dir")==0
                || secondTypeString.compareTo("dir")==0)
        {
            if (firstTypeString.compareTo("dir") != 0
                    && secondTypeString.compareTo("dir") != 0)
            {
                UIPlugin.reportMessage("Selected rows have different directory types.", Message.ERROR);
                return;
            }
            try
            {
                // Both exception types below build the same text, e.g. "Error Comparing A  and  B
                // " followed by the exception, and send it to trace, log and the user.
                api.compareDirectories(connectionName, first.getFourPartName(), second.getFourPartName());
            }
            catch (CmsException e)
            {
                String str = "Error Comparing ";
                str += first.getFourPartName();
                str += "  and  ";
                str += second.getFourPartName();
                str += "  ";
                str += e.toString();
                UIPlugin.traceMessage(str, this.getClass().getName());
                UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
                UIPlugin.reportMessage(str, Message.ERROR);
            }
            catch (BlankPasswordException e)
            {
                String str = "Error Comparing ";
                str += first.getFourPartName();
                str += "  and  ";
                str += second.getFourPartName();
                str += "  ";
                str += e.toString();
                UIPlugin.traceMessage(str, this.getClass().getName());
                UIPlugin.logMessage(str, this.getClass().getName(), Message.ERROR);
                UIPlugin.reportMessage(str, Message.ERROR);
            }
            // Returning here keeps directory rows out of the compare-editor path whether or not
            // the directory compare succeeded.
            return;
        }

        // COMPARE WORK AREA FILES AND/OR TASK OBJECTS
        CMSModelHelper helper = new CMSModelHelper();
        // The ancestor is searched among the model's children; a null result selects the two-way
        // editor below.
        ca = helper.getCommonAncestor(first, second, mdl.getChildrenList());
        if (ca == null) {
            // The first selected row is the left side and the second the right, following the
            // table's selection order.
            CMSResourceEditionNode left = new CMSResourceEditionNode(first.getViewElement());
            CMSResourceEditionNode right = new CMSResourceEditionNode(second.getViewElement());
            CompareUI.openCompareEditorOnPage(new CMSCompareEditorInput(left, right), ExtensionPlugin.getActivePage());
        } else {
            // With an ancestor the editor input takes three nodes, so the compare editor can show
            // both sides against the common base.
            CMSResourceEditionNode ancestor = new CMSResourceEditionNode(ca.getViewElement());
            CMSResourceEditionNode left = new CMSResourceEditionNode(first.getViewElement());
            CMSResourceEditionNode right = new CMSResourceEditionNode(second.getViewElement());
            CompareUI.openCompareEditorOnPage(new CMSCompareEditorInput(left, right, ancestor), ExtensionPlugin.getActivePage());
        }
    }

    /**
     * Only the viewer chain and a selection of exactly two rows are checked here; connection and
     * type mismatches are left to run, which reports them.
     */
    public boolean isEnabled (CMSHistoryAction action)
    {
        CMSHistoryView myview = action.getHistoryView();
        if (myview == null) { return false; }
        CMSHistoryViewer viewer = myview.getViewer();
        if (viewer == null) { return false; }
        TableItem[] items = viewer.getTable().getSelection();
        if (items.length > 2 || items.length < 2) { return false; }
        return true;
    }

    /**
     * An empty image name yields null instead of a lookup in the plugin's image registry.
     */
    public ImageDescriptor getImageDescriptor(String image){
        if ( image.length() > 0 ) {
            return ExtensionPlugin.getDefault().getImageDescriptor(image);    
        }
        return null;
    }

    /**
     * The label and tooltip text are returned unchanged, so the caller's text is shown as given.
     */
    public String getLabel(String text){
        return text;
    }
    
    public String getToolTips(String text){
        return text;
    }
}
