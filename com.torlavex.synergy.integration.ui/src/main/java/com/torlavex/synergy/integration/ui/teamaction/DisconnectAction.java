/*
 * Disconnects every selected project from its Synergy repository. For each project it reads the
 * project's details and unmaps it. It then reports the disconnection, deletes the stored resource
 * details of the project's subtree and refreshes the status of those members.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;

/**
 * <p>This class is capable of disconnecting from a Synergy
 *  project</p>
 */
public class DisconnectAction extends CCMAction
{
	/**	
	 * @see org.eclipse.ui.IObjectActionDelegate#run(org.eclipse.jface.action.IAction)
     * <p>disconnect the selected project</p>      
	 */
	public void run(IAction action)
	{ 
		IProject [] projects = getSelectedProjects();						
		for (int i=0;i<projects.length;i++)
		{		
			// Replaced by getProjectDetails; its name and version are used only in the success
			// message.
			CMSResource cmsresource = new CMSResource();
			try
			{
				cmsresource = TeamPlugin.getProjectDetails(projects[i].getProject());
				// A failed unmap stops the remaining projects. A CmsException skips only this
				// project, after reporting the error.
				boolean ok = TeamPlugin.unMapProject(projects[i],null);
				if(!ok) return;
			}
			catch (CmsException e)
			{
				UIPlugin.reportMessage("Project "+projects[i].getName()+" could not be disconnected from Synergy Repository: "+e.getMessage(),Message.ERROR);
				continue;
			}     
            UIPlugin.reportMessage("Project "+cmsresource.name+", Version "+cmsresource.version+" disconnected from Synergy Repository",Message.INFORMATION);
			// The subtree is fetched again on the next line, after the stored details are deleted,
			// to get the resources whose status is refreshed.
			TeamPlugin.deleteResourceDetails(TeamPlugin.getSubtreeMembers(projects[i]));
			Collection col = (Collection)TeamPlugin.getSubtreeMembers(projects[i]);
			IResource [] resset = (IResource[])col.toArray(new IResource[col.size()]);
			UIPlugin.refreshStatusAfterDisconnect(resset,null);
		}
	}   
    
}
