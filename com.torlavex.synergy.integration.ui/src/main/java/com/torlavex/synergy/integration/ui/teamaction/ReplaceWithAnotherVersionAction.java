/*
 * Replaces a single selected Synergy-controlled file with a version chosen in a dialog. run turns
 * off the plug-in's resource change listener and turns it back on at every exit. For each provider
 * group it takes the first selected resource, checks sync state, reads the connection and calls
 * replace inside a busy indicator. When replace reports success, the resource and the views of
 * that connection are refreshed. isEnabled limits the action to online mode and to groups that
 * each hold exactly one resource that is neither linked nor uncontrolled.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.UseVersionDialog;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.RepositoryProvider;

/*
 * The capability to Replace a object with another similar object
 *
 */

public class ReplaceWithAnotherVersionAction extends CCMAction {

	
	/**
	 * Resource handled by the current group; held in a field so the anonymous runnable can read
	 * it, and overwritten for each group.
	 */
	IResource res = null;
	private String titleimage="images/use.gif";
	public ReplaceWithAnotherVersionAction() {
		super();
		
	}

	public void run(IAction action) {
		// The listener stays removed until the end of run; each early return below re-adds it
		// first so it is not left off.
		UIPlugin.getDefault().removeResourceChangeListener();
		Hashtable<RepositoryProvider, List<IResource>> table= getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while(iter.hasNext())
		{
			CMSRepositoryProvider provider =(CMSRepositoryProvider) iter.next();
			if(provider == null)
			{
				UIPlugin.traceMessage("Provider is null",this.getClass().getName());
				UIPlugin.reportMessage("Provider is null",Message.ERROR);
				UIPlugin.logMessage("Provider is null",this.getClass().getName(),Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			List<IResource> list = table.get((RepositoryProvider) provider);
			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			IProject prj = providerResources[0].getProject();
			if(checkIfSyncNeeded(prj))
			{
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}

			// Only the first resource of the group is replaced; isEnabled requires each group to
			// have exactly one.
			res = providerResources[0];
			CMSResource projectDetails=null;
			try 
			{ 
				projectDetails = TeamPlugin.getProjectDetails(res.getProject());
			}
			catch(CmsException e)
			{ 
				UIPlugin.reportMessage(e.toString(),Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			String connectionName = projectDetails.connectionName;
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					// A cancelled dialog returns from the runnable only; the loop goes on with the
					// next group.
					if(!replace(res))
						return;
					Set<IResource> resources = new HashSet<IResource>(1);
					if(res!=null) {
						resources.add(res);
						if (resources.size() > 0) {
							ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(
									resources.toArray(new IResource[resources.size()]));
							UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
						}
						ArrayList<String> clist = new ArrayList<String>();
						clist.add(connectionName);
						UIPlugin.syncRefreshViews(res,clist);
					}
				}
			});
		}
		UIPlugin.getDefault().addResourceChangeListener();
	}

	/**
	 * Opens the version dialog for the resource and returns true only when the dialog returns 0,
	 * the index of the Replace button, after refreshing the resource.
	 */
	public boolean replace(IResource resource) 
	{
		String[] buttons = new String[] { "Replace", "Recommend", "Cancel" };
		// A new image is created per call and disposed right after the dialog closes, so no image
		// handle outlives the dialog.
		Image dlgimage = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
		UseVersionDialog dlg = new UseVersionDialog(UIPlugin.getDefault()
				.getShell(), "Replace",dlgimage,"Select the version to replace with:", MessageDialog.NONE,
						buttons, 0, resource);
		int retcode = dlg.open();
		dlgimage.dispose();
		// A refresh failure is reported but the method still returns true.
		if(retcode==0) // operation succeeded
		{
			try {
				resource.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException ex) {
				UIPlugin.reportMessage(ex.toString(),Message.ERROR);
			}
			return true;
		}
		return false;
	}
	@Override
	public boolean isEnabled() 
	{
		PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
		// In offline mode the action is disabled without looking at the selection.
		if (prefdata.WORKOFFLINE == true)
			return false;
		Hashtable<RepositoryProvider, List<IResource>> table= getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while(iter.hasNext())
		{
			CMSRepositoryProvider provider =(CMSRepositoryProvider) iter.next();
			if(provider == null)
			{
				UIPlugin.traceMessage("Provider is null",this.getClass().getName());
				UIPlugin.reportMessage("Provider is null",Message.ERROR);
				UIPlugin.logMessage("Provider is null",this.getClass().getName(),Message.ERROR);
				return false;
			}
			List<IResource> list = table.get((RepositoryProvider) provider);
			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			int sz = list.size();
			// Each group must hold exactly one resource; two files selected in one project disable
			// the action.
			if(sz > 1 || sz < 1)
				return false;
			if (TeamPlugin.getDefault().isLinked(providerResources[0])) 
				return false;
			try 
			{
				if (TeamPlugin.isUncontrolled(providerResources[0])) 
					return false;
			}
			catch(CmsException e)
			{
				// A failed controlled-status lookup disables the action instead of propagating.
				return false;
			}
		}
		// Also reached when the mapping has no groups, since the loop body never runs.
		return true;
	}
}
