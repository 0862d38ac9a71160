/*
 * Shows the history of the project behind the current selection. run groups the selected resources
 * by repository provider and stops at the first null provider or at a project that needs syncing.
 * For each provider it passes the first resource's project to Projecthistory under a busy cursor.
 * Projecthistory checks that the project has this plug-in's team provider and reads the project
 * details. It then gets the API handle and delimiter for the project's connection, builds the
 * project's full object name and asks the handle to show its history. Every failure is reported
 * and logged, and the method returns without throwing.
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

public class ProjecthistoryAction extends CCMAction
{
	/**
	 * Kept in a field so the Runnable in run can read the project chosen for the current provider.
	 */
	IProject selectedProject = null;
	String projName = "";

	public void run (IAction action){
		selectedProject = null;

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

				// A null provider ends the whole action, so no later provider is processed.
				return;
			}

			list = table.get(provider);		// Get all the resources belonging to this provider

		    final List<IResource>  finlist = list;
		    final IResource[] providerResources = list.toArray(new IResource[finlist.size()]);

		    // Only the first resource of each provider is used, so the list must hold at least one
		    // entry.
		    IResource res = providerResources[0];

		    IProject prj = providerResources[0].getProject();

		    if (checkIfSyncNeeded(prj))
		    	return;

		    IPath pt = res.getLocation();
		    projName = pt.lastSegment();			// getting current selected project name
		    selectedProject = res.getProject();

		   	// showWhile runs Projecthistory on the calling thread and waits for it, so providers
		   	// are handled one after another.
		   	BusyIndicator.showWhile( null, new Runnable(){
			    public void run() {
			    	Projecthistory(selectedProject);
			    }

			});
		}
	}

	public void Projecthistory(IProject project)
	{
		UIPlugin.reportMessage("Getting Project History: " +  project, Message.INFORMATION);

		// RepositoryProvider.getProvider with a type id returns null when the project isn't mapped
		// to that provider type; such a project is left without any message.
		CMSRepositoryProvider provider = (CMSRepositoryProvider)RepositoryProvider.getProvider(project,TeamPlugin.getTypeId());
		if (provider == null)
			return;

		CMSResource cmsresource = null;
		try {
			cmsresource = TeamPlugin.getProjectDetails(project);
		} catch (CmsException e) {
    	    UIPlugin.logMessage("Error in getting project details. " + e.toString(), this.getClass().getName(), Message.ERROR);
    	    UIPlugin.reportMessage("Error in getting project details. See log for details.", Message.ERROR);
			return;
		}

		String str = "";
		String delimiter = "";
		CMApi api = null;
    	try
    	{
    		api = UIPlugin.getCCMObject(cmsresource.connectionName);
    		delimiter = CorePlugin.getDelimiter(cmsresource.connectionName);
    	}
    	catch(CmsException e){
    		UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
    		UIPlugin.reportMessage(e.toString(), Message.ERROR);
    		return;
    	}
    	catch(BlankPasswordException e){
    		UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
    		UIPlugin.reportMessage(e.toString(), Message.ERROR);
		return;
    	}

		// The type comes from the project's details: name core, delimiter -, version 2.0, type
		// project and instance 1 give core-2.0:project:1.
		str = cmsresource.name + delimiter + cmsresource.version + ":" + cmsresource.type + ":" + cmsresource.instance ;
		try
		{
			api.showProjectHistory(cmsresource.connectionName, str);
		}
		catch(CmsException e){
	    	// The built name goes into the report and the log so the failing object can be
	    	// identified.
	    	UIPlugin.reportMessage( "Error showing history view for project. " + str + "  " + e.toString(), Message.ERROR);
	    	UIPlugin.logMessage( "Error showing history view for project. " + str + "  " + e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
		catch(BlankPasswordException e){
	    	UIPlugin.reportMessage( "Error showing history view for project. " + str + "  " + e.toString(), Message.ERROR);
	    	UIPlugin.logMessage( "Error showing history view for project. " + str + "  " + e.toString(), this.getClass().getName(), Message.ERROR);
			return;
		}
	}
}
