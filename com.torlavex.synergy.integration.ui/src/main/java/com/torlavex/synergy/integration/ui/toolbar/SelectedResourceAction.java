/*
 * Shows the file system paths of the resources selected in the active workbench window, and holds
 * sync helpers for Synergy projects. run stops with an information dialog while offline, collects
 * the selection's IResource adapters through getSelectedResource and shows their OS paths one per
 * line. checkIfSyncNeeded asks whether to sync when a project's persistent sync flag reads "TRUE";
 * on Yes it looks up the project's details, calls sync to sync the work area by its four-part
 * name, then writes "FALSE" back to the flag. The selection is fetched from the active window at
 * each run rather than kept from selectionChanged.
 */
package com.torlavex.synergy.integration.ui.toolbar;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Shows the file system locations of the selected resources
 * 
 *  
 */
public class SelectedResourceAction implements IWorkbenchWindowActionDelegate {
    String result = "";

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    /**
     * 
     * Gets exectuted on action
     */
    public void run(IAction action) {
        PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
        if (prefdata.WORKOFFLINE) {
            MessageDialog
                    .openInformation(
                            (UIPlugin.getDefault()
                                    .getShell()),
                            "Synergy",
                            "You are currently working offline. Click the Work Offline toggle button on the Synergy toolbar to return online.");
            return;
        }
        // null means no active window or a non-structured selection; in that case no message is
        // shown at all.
        ArrayList resset = getSelectedResource();

        if (resset == null) {
            return;
        }

        String msg = "";

        // Each path is followed by a newline, so selecting /w/a.c and /w/b.c gives
        // "/w/a.c\n/w/b.c\n"; an empty list still shows a message, with empty text.
        for (int i = 0; i < resset.size(); i++) {
            // toOSString uses the platform's own separator, e.g. backslashes on Windows.
            String path = ((IResource) resset.get(i)).getLocation()
                    .toOSString();
            msg += path + "\n";
        }

        UIPlugin.showMessage(msg, Message.INFORMATION);
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * Return selected resources
     * 
     * @return ArrayList
     */
    public ArrayList getSelectedResource() {
        // Returns null when there is no active workbench window or the selection isn't an
        // IStructuredSelection. Otherwise returns a list, possibly empty, holding the IResource
        // adapter of each adaptable element in selection order; elements that aren't IAdaptable
        // or have no IResource adapter are skipped.
        ArrayList<IResource> list = new ArrayList<IResource>();

        Object[] selectionSet = null;
        IWorkbenchWindow window = UIPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow();
        if (window == null)
            return null;
        ISelection sel = window.getSelectionService().getSelection();
        if (sel != null && sel instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) sel;
            selectionSet = structuredSelection.toArray();
            if (selectionSet == null)
                return null;
            for (int k = 0; k < selectionSet.length; k++) {
                Object selection = null;
                selection = selectionSet[k];
                if (!(selection instanceof IAdaptable))
                    continue;
                // get the element
                IResource resource = null;
                IAdaptable adaptable = (IAdaptable) selection;
                resource = adaptable.getAdapter(IResource.class);
                if (resource != null)
                    list.add(resource);
            }
            return list;

        }
        return null;
    }

    /**
     * Reads the sync flag
     * 
     * @param project
     * @return boolean
     */
    private boolean checkSyncFlag(IProject project) {
        // The result is false for a missing property, for any value other than exactly "TRUE" (so
        // "true" gives false), and when reading the property throws a CoreException.
        boolean syncFlag = false;
        String details;
        try {
            details = project.getPersistentProperty(TeamPlugin.SYNC_FLAG);
            if (details == null)
                return false;
            if (details.compareTo("TRUE") == 0)
                syncFlag = true;
            return syncFlag;
        } catch (CoreException e) {
            return syncFlag;
        }
    }

    /**
     * displays dialog box to ask for user input on whether to syncronize
     * project or not.
     * 
     * @param project
     * @return boolean.
     */
    protected boolean checkIfSyncNeeded(IProject project) {
        String msg = "This project is out of sync with the Synergy database.\nWould you like to perform a sync operation now?";
        // Returns true only when the flag is set, the user answers Yes, and both the details
        // lookup and the flag reset succeed; a clear flag, a No answer or either exception gives
        // false. sync handles its own errors without throwing, so the flag is set to "FALSE" after
        // any sync attempt.
        if (checkSyncFlag(project)) {
            if (MessageDialog
                    .openQuestion((UIPlugin.getDefault().getShell()), "Synergy", msg)) {
                try {
                    CMSResource cmsresource = TeamPlugin.getProjectDetails(project);
                    sync(cmsresource);
                    // Cleared only after sync returns, so a CmsException from getProjectDetails
                    // leaves the flag at "TRUE" and the question is asked again next time.
                    project.setPersistentProperty(TeamPlugin.SYNC_FLAG, "FALSE");
                } catch (CmsException e) {
                    return false;
                } catch (CoreException e) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * sync the project/folder/file
     * 
     * @param cmsresource
     */
    private void sync(CMSResource cmsresource) {
        String delim = "";
        try {
            // Both catches return before the name is built, so the name below always holds the
            // delimiter returned by getDelimiter.
            delim = CorePlugin.getDelimiter(cmsresource.connectionName);
        } catch (CmsException e) {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
        } catch (BlankPasswordException e) {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
        }
        // Joins name, delimiter, version, type and instance; with an example delimiter "~" and
        // fields "util.c", "3", "csrc", "1" it gives "util.c~3:csrc:1".
        String fpName = cmsresource.name + delim + cmsresource.version + ":" + cmsresource.type
                + ":" + cmsresource.instance;
        try {
            // The CMApi object is fetched per call for the resource's own connection, so projects
            // on different connections sync through their own session.
            CMApi api = UIPlugin.getCCMObject(cmsresource.connectionName);
            api.syncWorkArea(cmsresource.connectionName, fpName);
        } catch (CmsException e) {
            // A CmsException is logged and reported with its full text but not traced, unlike the
            // BlankPasswordException branch below.
            UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
            UIPlugin.reportMessage((e.toString()), Message.ERROR);
        } catch (BlankPasswordException e) {
            String strmsg = "Cannot sync work area. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
        }
    }

}
