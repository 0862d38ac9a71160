/*
 * Opens a properties wizard for each selected resource, one after another. run groups the
 * selection by repository provider, skips null providers, and ends the action when a project needs
 * syncing. Under a busy cursor it walks every resource of the provider. For each resource it looks
 * up the connection name from that resource's own project and calls Property. Property reads the
 * resource's details, gets the delimiter, builds the resource's full object name and opens the
 * wizard. When the wizard asks for it, that connection's views and the resource's lowest-level
 * resources are refreshed on the UI thread.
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
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

public class PropertiesAction
extends CCMAction
{
	String filesetstr = "";

	String           result = "";
    /**
     * Shared by run's Runnable and the Property calls; it holds the connection of the resource
     * being processed.
     */
    String  _connectionName = "";

	public void run (IAction action){
		filesetstr = "";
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

			list = table.get(provider);		// Get all the resources belonging to this provider

		    final List<IResource>  finlist = list;
		    final IResource[] providerResources = list.toArray(new IResource[finlist.size()]);

		    // Only the first resource's project is passed to checkIfSyncNeeded, so the list must
		    // not be empty.
		    IProject prj = providerResources[0].getProject();

		    if (checkIfSyncNeeded(prj))
		    	return;

		    // A final copy of the count, so the anonymous Runnable can loop over
		    // providerResources.
		    final int  sz = finlist.size();

			BusyIndicator.showWhile( null, new Runnable(){
		        public void run() {
				    for (int k=0; k < sz; k++)
				    {
				        IResource res = providerResources[k];
				 		// _connectionName is a field that is cleared for each resource, so it is
				 		// always set from that resource's own project.
				 		_connectionName = "";
				 		if (_connectionName.length() <=  0) {
				 			try {
				 				IProject prj = res.getProject();
				 				CMSResource cmsresource = TeamPlugin.getProjectDetails(prj);
				 				_connectionName = cmsresource.connectionName;
				 			}
				 			catch (CmsException e) {
				 				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				 			    UIPlugin.reportMessage("Cannot show properties. See log for details.", Message.ERROR);
							    UIPlugin.showMessage("Cannot show properties. See log for details.",Message.ERROR);
								// This return leaves only the Runnable: the remaining resources of
								// this provider are skipped, but run's loop goes on to the next
								// provider.
								return;				
				 			}
				 		}

				 		// Property reads the resource's own details again; the connection name
				 		// passed here goes to the wizard and the view refresh.
				 		Property(_connectionName, res);
				    }
		        }

			});
		}
	}

	public void Property(final String connectionName, IResource res)
	{
		String delim = "";

    	CMSResource cmsresource = null;
		try {
			cmsresource = TeamPlugin.getResourceDetails(res);
		} catch (CmsException e1) {
    	    UIPlugin.reportMessage("Cannot recognize the resource. Refresh the project and try again.", Message.INFORMATION);
    	    return;
		}

		// The connection from the resource's details is checked here and used for the delimiter,
		// while the wizard gets the connectionName argument.
		if (cmsresource.connectionName.length() <=  0) {
    	    UIPlugin.reportMessage("Cannot recognize the project. Refresh the project and try again.", Message.INFORMATION);
    	    return;
    	}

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

		// Uses the resource's own type: name A.java, delimiter -, version 3, type java and
		// instance 1 give A.java-3:java:1.
		String  fpname = cmsresource.name + delim + cmsresource.version + ":" + cmsresource.type + ":" + cmsresource.instance;

	    CMSObjectPropertiesWizard wiz = new CMSObjectPropertiesWizard(connectionName, fpname, false);

		final CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wiz, "Update");

		dialog.open();

		// Read only after open returns; when false, nothing is refreshed.
		if (wiz.refreshOnReturn) {
			/** Populate selected object(s) with the new attributes */
			IResource[] resset = {res};
			final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resset);
			// syncExec runs the refresh on the UI thread and waits, so the next resource's wizard
			// opens only after this refresh completes.
			Display.getDefault().syncExec(new Runnable() {
			    public void run() {

				    final ArrayList<String> clist = new ArrayList<String>();
				    clist.add(connectionName);
				    UIPlugin.syncRefreshViews(null, clist);
	    			UIPlugin.refreshResource(lowlist.toArray(new IResource[(lowlist.size())]));
			    	}
			});
		}

	}
}
