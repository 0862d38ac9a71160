/*
 * Deletes the repository connection held by the single selected connection node. It first scans
 * every workspace project managed by this team provider to find the projects bound to that
 * connection, and asks the user to confirm, naming those projects if there are any. After a Yes,
 * each matching project is unmapped, its resource details are removed and its status is refreshed.
 * Then the connection's session is stopped, and the connection is removed from the repository view
 * and from the task and change request views when they exist. isEnabled applies the same
 * single-connection selection rule that run checks.
 */
package com.torlavex.synergy.integration.extension.repositoryviewextension;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryAction;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryView;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.RepositoryProvider;

/**
 * DeleteConnectionAction
 */
public class DeleteConnectionAction implements ICMSRepositoryAction {
    /**
     * Creates a new DeleteConnectionAction
     */
    public DeleteConnectionAction() {
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#getLabel
     */
    public String getLabel(String labelText) {
        // The caller supplies the text and it is returned unchanged; the action adds no label of
        // its own.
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
        // An empty name means no icon, so null is returned without asking the plugin for an image.
        if (imagename.length() > 0) {
            return (ExtensionPlugin.getDefault().getImageDescriptor(imagename));
        }
        return (null);
    }

    /**
     * @see com.torlavex.synergy.integration.ui.repositoryview.ICMSRepositoryAction#run
     */
    public void run(CMSRepositoryAction action) {
        // Get CMSRepositoryView
        CMSRepositoryView myview = action.getRepositoryView();
        // Without a view there is no model or connection list to update, so the action does
        // nothing.
        if (myview == null) {
            return;
        }

        CMSViewModel rootmodel = myview.getModel();
        if (rootmodel == null) {
            return;
        }

        CMSRepositoryViewer viewer = action.getRepositoryViewer();
        // Exactly one tree item must be selected: with zero or two selected, run returns before
        // any prompt or change.
        TreeItem[] sellist = viewer.getTree().getSelection();
        if (sellist.length < 1 || sellist.length > 1) {
            return;
        }

        int i = 0;
        // Get selected items
        Item cur = sellist[i++];

        // Get selected object
        CMSViewModel mdl = (CMSViewModel) cur.getData();

        // Only connection nodes (type 260) can be deleted
        if (mdl.getType() != ICMSElement.CONNECTION) {
            return;
        }
        // The project array is read once and used by both passes below, the scan and the
        // unmapping.
        IProject[] projects = ExtensionPlugin.getWorkspace().getRoot().getProjects();
        int len = projects.length;
        String name;
        String message = "";
        String conname;
        // First pass: this only collects the names of the projects that use the connection, for
        // the confirmation text, and changes nothing.
        for (i = 0; i < len; i++) {
            name = projects[i].getName();
            // getProvider returns null for projects not shared with this plugin's provider type,
            // so those projects are skipped.
            CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider.getProvider(projects[i], TeamPlugin.getTypeId());

            if (provider != null) {
                conname = "";
                try {
                    CMSResource res = TeamPlugin.getProjectDetails(projects[i]);
                    conname = res.connectionName;
                } catch (CmsException e) {
                    // stop if the project details cannot be read
                    UIPlugin.reportMessage("Unable to read the details of project " + name + ". The connection '" + mdl.getConnectionName() + "' was not deleted.", Message.WARNING);
                    // A project whose details cannot be read stops the whole action before any
                    // dialog, so no project is unmapped and the connection stays.
                    return;
                }
                // compareTo gives 0 only for identical strings, so the match is exact and
                // case-sensitive.
                if ((conname.compareTo(mdl.getConnectionName())) == 0) {

                    // Names are joined with a comma and a space; projects "alpha" then "beta" give
                    // "alpha, beta".
                    if (message.length() > 0) {
                        message = message + ", " + name;
                    } else {
                        message = name;
                    }

                }
            }
        }
        // The dialog wording depends on whether any project uses the connection; in both branches
        // a No only traces the cancel and returns.
        if (message.length() > 0) {
            if (!MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy", "Are you sure you want to delete the Connection '" + mdl.getConnectionName() + "'?\n" + "It is being used by the project(s): \n" + message)) {
                UIPlugin.traceMessage("Connection not deleted. Operation cancelled. '" + mdl.getConnectionName() + "'", getClass().getName());

                return;
            }
        } else {
            if (!MessageDialog.openQuestion(UIPlugin.getDefault().getShell(), "Synergy", "Are you sure you want to delete the Connection '" + mdl.getConnectionName() + "'? ")) {
                UIPlugin.traceMessage("Connection not deleted. Operation cancelled. '" + mdl.getConnectionName() + "'", getClass().getName());
                return;
            }

        }

        // Second pass, reached only after a Yes: details are read again, and a project whose
        // details now fail is skipped rather than stopping the loop.
        for (i = 0; i < len; i++) {
            /*
             *  This gets all the projects which are associated to the CMS repository
             */
            CMSRepositoryProvider provider = (CMSRepositoryProvider) RepositoryProvider.getProvider(projects[i], TeamPlugin.getTypeId());
            if (provider != null) {
                CMSResource res = null;
                conname = "";
                try {
                    res = TeamPlugin.getProjectDetails(projects[i]);
                    conname = res.connectionName;
                    if (conname.compareTo(mdl.getConnectionName()) == 0) {
                        // The project is unmapped first, then the stored details of its subtree
                        // are deleted, and last the status of those members is refreshed.
                        TeamPlugin.unMapProject(projects[i], null);

                        TeamPlugin.deleteResourceDetails(TeamPlugin.getSubtreeMembers(projects[i]));
                        // The member list is fetched again after the deletion, and this new list
                        // is the one handed to the status refresh.
                        Collection<IResource> col = TeamPlugin.getSubtreeMembers(projects[i]);
                        IResource[] resset = col.toArray(new IResource[col.size()]);
                        UIPlugin.refreshStatusAfterDisconnect(resset, null);
                    }
                } catch (CmsException e) {
                    // just continue
                    continue;
                }

            }
        }

        String name1 = mdl.getConnectionName();
        CMApi api = null;
        // If the core plugin has no session object, the stop is skipped and deletion goes ahead.
        api = CorePlugin.getCCMObject();
        try {

            if (api != null) {
                api.stop(name1);

            }
        } catch (CmsException e) {
            // A failed stop only warns; the connection is still removed from the views below.
            UIPlugin.reportMessage("Unable to stop the connection " + name1 + ". The connection will still be deleted.", Message.WARNING);
        }

        // Delete connection
        myview.deleteConnection(name1);

        // The task view and change request view may not exist, and a null instance is simply
        // skipped.
        CMSTaskView tv = UIPlugin.getTaskViewInstance();
        if (tv != null) {
            tv.deleteConnection(name1);
        }

        CMSChangeRequestView cv = UIPlugin.getChangeRequestViewInstance();
        if (cv != null) {
            cv.deleteConnection(name1);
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

        CMSViewModel model = myview.getModel();
        if (model == null) {
            return false;
        }

        CMSRepositoryViewer viewer = action.getRepositoryViewer();
        TreeItem[] sellist = viewer.getTree().getSelection();
        // The same rule as run: any selection size other than one disables the action.
        if (sellist.length < 1 || sellist.length > 1) {
            return false;
        }

        CMSViewModel element;
        boolean found = true;
        // Given the size check above, this loop looks at exactly one item, and that item must be a
        // connection node.
        for (int k = 0; k < sellist.length; k++) {
            element = (CMSViewModel) sellist[k].getData();
            // 260: connection node
            if (element.getType() != ICMSElement.CONNECTION) {
                found = false;
                break;
            }
        }
        if (found == false) {
            return false;
        }

        return true;
    }

}
