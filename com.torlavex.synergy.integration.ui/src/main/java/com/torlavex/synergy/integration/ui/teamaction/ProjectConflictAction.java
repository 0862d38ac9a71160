/*
 * Opens the conflict view for the project behind the current selection. run groups the selected
 * resources by repository provider, skips null providers with a report, and ends the whole action
 * if a project needs syncing. For each other provider it stores the first resource's project in
 * selectedProject and calls showProjectConflict under a busy cursor. That method reads the
 * project's details, gets the connection's delimiter, builds the full project name and asks the
 * API handle for that connection to show its conflicts. Each failure is reported and ends the
 * method without throwing.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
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

public class ProjectConflictAction
extends CCMAction
{
	/**
	 * Written in run and read by the anonymous Runnable, which can't capture a non-final local;
	 * each provider overwrites it just before its Runnable runs.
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

			// Unlike a project that needs syncing, a null provider only skips to the next
			// provider.
			if(provider == null) {
				UIPlugin.traceMessage("Provider is null", this.getClass().getName());
				UIPlugin.reportMessage("The Team provider is null for this project.", Message.ERROR);
				continue;
			}

			list = table.get(provider);		// Get all the resources belonging to this provider

		    final List<IResource>  finlist = list;
		    final IResource[] providerResources = list.toArray(new IResource[finlist.size()]);

		    // Only the first resource of each provider is used, so the list must not be empty.
		    IResource res = providerResources[0];

		    IProject prj = providerResources[0].getProject();

		    if (checkIfSyncNeeded(prj))
		    	return;

		    IPath pt = res.getLocation();
		    // Last segment of the first resource's file system location.
		    projName = pt.lastSegment();			// getting current selected project name
		    selectedProject = res.getProject();

	    	BusyIndicator.showWhile( null, new Runnable(){
	    		public void run() {
	    			showProjectConflict(selectedProject);
	    		}

	    	});
		}
	}

	public void showProjectConflict(IProject project)
   {
    	CMSResource cmsresource = null;
		try {
			cmsresource = TeamPlugin.getProjectDetails(project);
		} catch (CmsException e) {
    	    UIPlugin.reportMessage("Cannot recognize the project. Refresh the project and try again.", Message.INFORMATION);
			return;
		}

		String connectionName = cmsresource.connectionName;
	   	// An empty connection name is handled like unreadable details: the same refresh hint is
	   	// shown and nothing is requested.
	   	if (connectionName.length() <=  0) {
	   	    UIPlugin.reportMessage("Cannot recognize the project. Refresh the project and try again.", Message.INFORMATION);
	   	    return;
	   	}

		String delim = "";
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

		// With name core, delimiter -, version 2.0 and instance 1 this gives core-2.0:project:1;
		// the type part is always the literal project.
		String  fpname = cmsresource.name + delim + cmsresource.version + ":project:" + cmsresource.instance;

		CMApi api = null;
	   	try
    	{
    		// A failure in either getCCMObject or showProjectConflicts lands in the same catch and
    		// reports only the exception text.
    		api = UIPlugin.getCCMObject(connectionName);
    		api.showProjectConflicts(connectionName, fpname );
    	}
    	catch(CmsException e){
    		UIPlugin.reportMessage(e.toString(), Message.ERROR);
    	}
    	catch(BlankPasswordException e){
    		UIPlugin.reportMessage(e.toString(), Message.ERROR);
    	}
   }
}
