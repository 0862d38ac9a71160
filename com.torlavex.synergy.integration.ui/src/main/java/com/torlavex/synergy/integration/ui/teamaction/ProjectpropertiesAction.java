/*
 * Opens a properties wizard for the project behind the current selection and refreshes views when
 * the wizard asks for it. run groups the selection by repository provider, skips null providers,
 * and ends the action if a project needs syncing. Otherwise it stores the first resource's project
 * and calls Projectproperty under a busy cursor. Projectproperty reads the project details, checks
 * the connection name, gets the delimiter, builds the full project name and opens the wizard in a
 * dialog. If the wizard sets refreshOnReturn, that connection's views and the project's
 * lowest-level resources are refreshed on the UI thread.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.wizards.CMSObjectPropertiesWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

public class ProjectpropertiesAction extends CCMAction
{
    /**
     * Set in run for each provider so the anonymous Runnable can pass it on; it is reset to null
     * at the start of each run.
     */
    IProject selectedProject = null;

    String           result = "";
    String  projName = "";

    public void run (IAction action){
        selectedProject = null;
        this.result = "";
        List<IResource> list;
        Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
        Iterator iter = table.keySet().iterator();
        while(iter.hasNext())
        {
            CMSRepositoryProvider provider = (CMSRepositoryProvider)iter.next();

            if(provider == null) {
                UIPlugin.traceMessage("Provider is null", this.getClass().getName());
                UIPlugin.reportMessage("The Team provider is null for this project.", Message.ERROR);
                continue;
            }

            list = table.get(provider);        // Get all the resources belonging to this provider

            final List<IResource>  finlist = list;
            final IResource[] providerResources = list.toArray(new IResource[finlist.size()]);

            // Requires a non-empty list; only the first resource of each provider decides which
            // project is shown.
            IResource res = providerResources[0];

            IProject prj = providerResources[0].getProject();

            // A true result stops the whole action and skips any providers not yet visited.
            if (checkIfSyncNeeded(prj))
                return;

            IPath pt = res.getLocation();
            projName = pt.lastSegment();            // getting current selected project name
            selectedProject = res.getProject();

            BusyIndicator.showWhile( null, new Runnable(){
                public void run() {
                    Projectproperty(selectedProject);
                }

            });
        }
    }

    public void Projectproperty(final IProject project)
    {
        String delim = "";
        CMSResource cmsresource = null;

        try {
            cmsresource = TeamPlugin.getProjectDetails(project);
        } catch (CmsException e1) {
            UIPlugin.reportMessage("Cannot recognize the project. Refresh the project and try again.", Message.INFORMATION);
            return;
        }

        // An empty connection name is handled like unreadable details: a refresh hint and no
        // dialog.
        if (cmsresource.connectionName.length() <= 0) {
            UIPlugin.reportMessage("Cannot recognize the project. Refresh the project and try again.", Message.INFORMATION);
            return;
        }

        // A final copy, so the Runnable passed to syncExec below can capture it.
        final String _connection = cmsresource.connectionName;

        try
        {
            delim = CorePlugin.getDelimiter(cmsresource.connectionName);
        }
        catch(CmsException e)
        {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
        }
        catch(BlankPasswordException e)
        {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(), Message.ERROR);
            return;
        }

        // For name core, delimiter -, version 2.0 and instance 1 this builds core-2.0:project:1.
        String fpname = cmsresource.name + delim + cmsresource.version + ":project:" + cmsresource.instance;

        // Passes true here, where PropertiesAction passes false for single resources; the project
        // and its details are also handed to the wizard through its fields.
        CMSObjectPropertiesWizard wiz = new CMSObjectPropertiesWizard(cmsresource.connectionName, fpname, true);
        wiz.iproject = project;
        wiz.cmsres = cmsresource;

        final CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");

        dialog.open();

        // Read only after open returns, so it reflects what the wizard set while it was shown;
        // when false, nothing is refreshed.
        if (wiz.refreshOnReturn) {
            /** Populate selected object(s) with the new attributes */
        	IResource[] resset = {project};
        	final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
            // syncExec runs the refresh on the UI thread and blocks until it is done, so
            // Projectproperty returns only after the views and resources are refreshed.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {

                    final ArrayList<String> clist = new ArrayList<String>();
                    clist.add(_connection);
                    // The list given to syncRefreshViews names only this project's connection.
                    UIPlugin.syncRefreshViews(null, clist);
                    UIPlugin.refreshResource(lowlist.toArray(new IResource[(lowlist.size())]));
                }
            });
        }
    }
}
