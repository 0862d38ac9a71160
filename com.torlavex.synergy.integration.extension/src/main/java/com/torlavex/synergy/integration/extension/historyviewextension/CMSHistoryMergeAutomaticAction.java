/*
 * Automatically merges the two rows selected in the History View, all inside a busy-cursor
 * runnable. After the same selection, connection and type checks as the compare action, it forces
 * a default task on the UI thread, storing the outcome in the shared field _forcetask, and stops
 * when that yields -1. Two directory rows go to the API's directory merge; other rows need the
 * user's confirmation and one "current" row, whose resource is merged through merge() and then
 * refreshed. A "DCMERGE" result also refreshes the workspace resource and reloads the history
 * view. isEnabled is stricter than the compare action: it also rejects rows in a working state and
 * requires one current row.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/** History view action that automatically merges the two selected objects.
 * Methods run and isEnabled are called from the History View.
 */
public class CMSHistoryMergeAutomaticAction implements ICMSHistoryAction {
    /* Result of forcing a default task on the connection; -1 means none. */
    int _forcetask = -1;

    public CMSHistoryMergeAutomaticAction(){
    }

    /**
     * BusyIndicator.showWhile runs the runnable synchronously, so run returns only after the whole
     * merge attempt, including dialogs, has finished.
     */
    public void run (final CMSHistoryAction action)
    {
        /* Display busy cursor while the merge runs. */
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            public void run()
            {
                // History view must be present.
                CMSHistoryView myview = action.getHistoryView();
                if (myview == null) { return; }
                CMSHistoryViewer viewer = myview.getViewer();
                if (viewer == null) { return; }

                // Model must be present.
                CMSViewModel mdl = (CMSViewModel)viewer.getInput();
                if (mdl == null)
                {
                    viewer.setInput(null);
                    String str = "Cannot merge selected objects. Refresh History view and try again.";
                    UIPlugin.reportMessage(str, Message.ERROR);
                    return;
                }

                // Exactly two rows must be selected.
                TableItem[] items = viewer.getTable().getSelection();
                // Any count other than two returns silently, matching isEnabled, which disables
                // the action in that case.
                if (items.length > 2 || items.length < 2) { return; }

                // get info about both selected rows
                CMSViewModel first  = (CMSViewModel)items[0].getData();
                CMSViewModel second = (CMSViewModel)items[1].getData();
                String connectionName     = first.getConnectionName();
                String tempConnectionName = second.getConnectionName();
                // These connection and type checks repeat those in isEnabled but report a message,
                // since run can be invoked with the selection already changed.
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

                // === PROCESS DEFAULT TASK ===
                // Force a default task on the UI thread until forceDefTask returns a non-zero result.
                _forcetask = 0;
                {
                    // The name is copied into a local for use inside the nested runnable below.
                    String thisconnectionname = connectionName;
                    // syncExec blocks until the loop finishes on the UI thread; the result travels
                    // back through the field because the anonymous class cannot assign the
                    // enclosing method's locals.
                    Display.getDefault().syncExec( new Runnable() {

                        public void run() {
                            // forceDefTask is called again each time it returns 0; any non-zero
                            // value ends the loop, and an exception forces -1 after reporting it.
                            while(_forcetask == 0) {
                                try {
                                    _forcetask = UIPlugin.forceDefTask(thisconnectionname);
                                } 
                                catch (CmsException e) {
                                    UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
                                    UIPlugin.reportMessage(e.toString(), Message.ERROR);
                                    _forcetask = -1;
                                    return;
                                }
                            }
                        }});
                }
                // -1 comes either from an exception above or from forceDefTask itself; the action
                // stops and re-adds the plugin's resource change listener before returning.
                if (_forcetask == -1) {
                    String str = "You must have a default task to perform this operation.";
                    UIPlugin.reportMessage(str, Message.ERROR);
                    UIPlugin.getDefault().addResourceChangeListener();
                    return;
                }

                // MERGE
                String firstFPName = first.getFourPartName();
                String secondFPName = second.getFourPartName();

                // MERGE DIRECTORY VERSIONS
                if (firstTypeString.compareTo("dir")==0
                        && secondTypeString.compareTo("dir")==0)
                {
                    // The informational and warning messages are shown before the API call, so
                    // they appear even when the merge then fails.
                    UIPlugin.reportMessage("Merging directory versions " + first.getVersion() + " and " + second.getVersion(),
                            Message.INFORMATION);
                    UIPlugin.reportMessage("Please refresh workspace project status after merge.",
                            Message.WARNING);
                    try 
                    {
                        // Fetching the API inside the try sends a connection failure through the
                        // same "Cannot merge" reporting as a merge failure.
                        CMApi api = UIPlugin.getCCMObject(connectionName);
                        api.mergeDirectories(connectionName, firstFPName, secondFPName);
                    } 
                    catch (CmsException e)
                    {
                        // The message reads e.g. "Cannot merge selected directory versions, 2 and
                        // 3 " followed by the exception, and is traced twice, logged and shown to
                        // the user.
                        UIPlugin.traceMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), this.getClass().getName());
                        UIPlugin.logMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), this.getClass().getName(), Message.ERROR);
                        UIPlugin.traceMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), this.getClass().getName());
                        UIPlugin.reportMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), Message.ERROR);
                    } 
                    catch (BlankPasswordException e)
                    {
                        UIPlugin.traceMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), this.getClass().getName());
                        UIPlugin.logMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), this.getClass().getName(), Message.ERROR);
                        UIPlugin.traceMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), this.getClass().getName());
                        UIPlugin.reportMessage("Cannot merge selected directory versions, " + first.getVersion() + " and " + second.getVersion() + " " + e.toString(), Message.ERROR);
                    }        	
                    // Directory merges end here, skipping the confirmation dialog and the object
                    // merge.
                    return;
                }

                // MERGE WORKAREA FILES AND/OR TASK OBJECTS.
                boolean yes = MessageDialog.openQuestion(
                        UIPlugin.getDefault().getShell(),
                        "Synergy",
                "Automatic Merge:\nYou are about to merge the selected objects. The operation may result in conflict markers. Continue?");
                // Declining the dialog ends the action before any API call.
                if (yes == false) { return; }
                // The result stays empty unless merge returns something, and only "DCMERGE"
                // triggers the refresh below.
                String result = "";
                // isCurrent() and getResource() come from CMSHistoryElement.
                IResource res = null;
                ICMSElement e1 = first.getNodeElement();
                ICMSElement e2 = second.getNodeElement();
                try 
                {
                    // The first row is checked for being current before the second; whichever is
                    // current supplies the resource, and merge receives the non-current row as its
                    // second argument and the current row as its third.
                    if (((CMSHistoryElement)e1).isCurrent()) // is first "current"?
                    {
                        res = ((CMSHistoryElement)e1).getResource();
                        result = merge(res, second, first);
                    }
                    // otherwise check whether second is "current".
                    else if (((CMSHistoryElement)e2).isCurrent())
                    {
                        res = ((CMSHistoryElement)e2).getResource();
                        result = merge(res, first, second);
                    }
                    // Refresh the resource after the merge.
                    res.refreshLocal(IResource.DEPTH_ONE, null);
                }
                catch (CmsException e)
                {
                    // CmsException can come from isCurrent or merge's callers; CoreException comes
                    // from refreshLocal. Both are only reported, and the action stops.
                    UIPlugin.reportMessage(e.toString(), Message.ERROR);
                    return;  
                } catch (CoreException e) {
                    UIPlugin.reportMessage(e.toString(), Message.ERROR);
                    return;
                }

                // A final copy is needed so the UI-thread runnable can read the resource.
                final IResource finalres = res;
                // Only a "DCMERGE" result refreshes the resource and reloads its history; any
                // other result leaves the view as it was.
                if (result.compareTo("DCMERGE")==0) {
                    // Refresh the resource and reload its history view.
                    Display.getDefault().syncExec( new Runnable() {

                        public void run() {
                            // refreshResource takes an array, so the single resource is wrapped in
                            // a one-element set.
                            IResource[] resset = { finalres };
                            UIPlugin.refreshResource(resset);
                            // Reloading the history for the same resource makes the view show the
                            // merge's effect.
                            myview.showHistory(finalres);
                        }});
                }
            }});
    }

    /**
     * Returns the string from mergeObjects, or "" when the connection name is empty or the API
     * call fails; failures are reported here, so callers only inspect the result. The second
     * argument's four-part name is passed to the API before the third's.
     */
    String merge(IResource res, CMSViewModel current, CMSViewModel other)
    {
        String result = "";
        String connectionName = current.getConnectionName();
        // An empty connection name is shown as a warning rather than an error and skips the API
        // entirely.
        if (connectionName.length() < 1)
        {
            UIPlugin.reportMessage("Cannot merge selected objects. Unable to identify Connection. ", Message.WARNING);
            return result;
        }
        String currentFPName = current.getFourPartName();
        String otherFPName = other.getFourPartName();
        try
        {
            CMApi api = UIPlugin.getCCMObject(connectionName);
            // The connection name comes from the second argument only; run has already ensured
            // both rows share it.
            result = api.mergeObjects(connectionName, currentFPName, otherFPName);
        }
        catch (CmsException e)
        {
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.traceMessage(e.toString(), this.getClass().getName());
            return result;
        } 
        catch (BlankPasswordException e)
        {
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.traceMessage(e.toString(), this.getClass().getName());
            return result;
        }
        return result;
    }

    /**
     * Returns true only with a model, exactly two rows, equal connection names and types, neither
     * row in a working state, and at least one row current.
     */
    public boolean isEnabled (final CMSHistoryAction action){


        CMSHistoryView myview = action.getHistoryView();
        if (myview == null) { return false; }
        CMSHistoryViewer viewer = myview.getViewer();
        if (viewer == null) { return false; }
        CMSViewModel mdl = (CMSViewModel)viewer.getInput();
        if (mdl == null) { return false; }
        TableItem[] items = viewer.getTable().getSelection();
        if (items.length > 2 || items.length < 2) { return false; }
        // get info about both selected rows
        CMSViewModel first  = (CMSViewModel)items[0].getData();
        CMSViewModel second = (CMSViewModel)items[1].getData();
        String connectionName     = first.getConnectionName();
        String tempConnectionName = second.getConnectionName();
        if (connectionName.compareTo(tempConnectionName) != 0) { return false; }
        String firstTypeString = first.getTypeString();
        String secondTypeString = second.getTypeString();
        if (firstTypeString.compareTo(secondTypeString) != 0) { return false; }
        ICMSElement e1 = first.getNodeElement();
        // The instanceof checks let rows whose elements are not history elements pass this test
        // instead of failing a cast.
        if (e1 instanceof CMSHistoryElement) {
            // A row in a working state disables the action, whatever the other row is.
            if (((CMSHistoryElement)e1).isWorkingState(e1.getStatus())) { return false; }
        }
        ICMSElement e2 = second.getNodeElement();
        if (e2 instanceof CMSHistoryElement) {
            if (((CMSHistoryElement)e2).isWorkingState(e2.getStatus())) { return false; }
        }
        // One of them must be the current version.

        try 
        {
            // isCurrent can throw; the exception is shown as an error message and the action is
            // disabled.
            if (e1 instanceof CMSHistoryElement && ((CMSHistoryElement)e1).isCurrent()) { return true; }
            if (e2 instanceof CMSHistoryElement && ((CMSHistoryElement)e2).isCurrent()) { return true; }

        }
        catch (CmsException e) {
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return false;
        }
        return false;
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
     * Label and tooltip text pass through unchanged.
     */
    public String getLabel(String text){
        return text;

    }

    public String getToolTips(String text){
        return text;
    }
}
