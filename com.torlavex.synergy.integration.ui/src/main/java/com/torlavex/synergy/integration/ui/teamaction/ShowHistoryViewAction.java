/*
 * Opens the Synergy history view for a selected resource. run groups the selection by provider and
 * stops on a null provider or on a project that needs sync. For each group holding exactly one
 * resource it opens the history view in the active perspective and shows that resource's history.
 * Groups with several resources are skipped.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.team.core.RepositoryProvider;

/**
 * The Show History context menu plug-in action.
 * 
 *
 */
public class ShowHistoryViewAction extends CCMAction {
	String fileset="";
	String result ="";

	public ShowHistoryViewAction() {
		super();
	}

	public void run(IAction action) {
		fileset="";
		result ="";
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
				// A null provider ends run, so later groups are not looked at.
				return;
			}
			List<IResource> list = table.get((RepositoryProvider) provider);
			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			IProject prj = providerResources[0].getProject();
			if(checkIfSyncNeeded(prj))
				return;
			CMSHistoryView hist = null;
			// With several resources selected in one project nothing is shown for that group.
			if(list.size() == 1)
			{
				hist = CMSHistoryView.openInActivePerspective();
				IResource res = providerResources[0];
				hist.showHistory(res);

			}
		}
	}
}
