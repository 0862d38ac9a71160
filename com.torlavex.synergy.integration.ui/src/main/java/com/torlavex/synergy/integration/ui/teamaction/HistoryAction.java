/*
 * Shows the object history of each selected resource. run groups the selection by repository
 * provider. It stops at a null provider, at a project that needs syncing, or when project details
 * can't be read. Otherwise it takes the connection name from the project of the provider's first
 * resource. Under a busy cursor it then calls History once per resource, which gets the API handle
 * for that connection and asks it to show the history of the quoted file location. Errors are
 * reported and logged, not thrown.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.team.core.RepositoryProvider;

public class HistoryAction
	extends CCMAction
{
	String filesetstr = "";

	/**
	 * Holds what History returned for the last resource handled; run clears it at the start of
	 * each call.
	 */
	String           result = "";
    /**
     * Set once per provider in run and read by the anonymous Runnable, which can't capture a
     * non-final local; every resource of that provider uses this one connection.
     */
    String  connectionName = "";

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
				UIPlugin.reportMessage("Provider is null", Message.ERROR);
				UIPlugin.logMessage("Provider is null", this.getClass().getName(), Message.ERROR);

				return;
			}

			list = table.get(provider);		// Get all the resources belonging to this provider

		    final List<IResource>  finlist = list;
		    final IResource[] providerResources = list.toArray(new IResource[finlist.size()]);

		    // Assumes each provider's list has at least one resource: the first resource's project
		    // stands for all of them, and an empty list would throw here.
		    IProject prj = providerResources[0].getProject();

		    // A true result ends the whole action, so providers not yet visited are skipped too.
		    if (checkIfSyncNeeded(prj))
		    	return;

		    CMSResource cmsresource = null;
	    	try {
	    		cmsresource = TeamPlugin.getProjectDetails(prj);
			} catch (CmsException e) {
				UIPlugin.traceMessage(e.toString(), this.getClass().getName());
				UIPlugin.reportMessage(e.toString(), Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
				return;
			}

	    	connectionName = cmsresource.connectionName;


		    final int  sz = finlist.size();

			// showWhile runs the Runnable on the calling thread and returns when it finishes, so
			// all requests for this provider complete before the next provider.
			BusyIndicator.showWhile( null, new Runnable(){
		        public void run() {
				    for (int k=0; k < sz; k++)
				    {
				        IResource res = providerResources[k];
						IPath pt = res.getLocation();

						// Double quotes keep a location such as /ws/my proj/A.java together as one
						// fileset string.
						result = History(connectionName, "\"" + pt.toString() + "\""  );
				    }
		        }

			});
		}
	}

	public String History(String _connectionName, String fileset)
	{
	   	UIPlugin.reportMessage("Getting object history for " +  fileset, Message.INFORMATION);
	   	String str = "";
	   	CMApi api = null;

	   	try
    	{
    		// If no API handle can be obtained, the empty str is returned and showObjectHistory is
    		// never called.
    		api = UIPlugin.getCCMObject(_connectionName);
    	}
    	catch(CmsException e){
    		UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
    		UIPlugin.reportMessage(e.toString(), Message.ERROR);
    		return str;
    	}

		try
		{
			api.showObjectHistory(_connectionName, fileset);
		}
		catch(CmsException e){
			UIPlugin.traceMessage("Error showing history view", this.getClass().getName());
			UIPlugin.reportMessage("Error showing history view", Message.ERROR);
			UIPlugin.logMessage("Error showing history view", this.getClass().getName(), Message.ERROR);
		}
		catch(BlankPasswordException e){
			UIPlugin.traceMessage("Error showing history view", this.getClass().getName());
			UIPlugin.reportMessage("Error showing history view", Message.ERROR);
			UIPlugin.logMessage("Error showing history view", this.getClass().getName(), Message.ERROR);
		}


		UIPlugin.reportMessage(str, Message.INFORMATION);

		fileset="";

		return str;
   }
}
