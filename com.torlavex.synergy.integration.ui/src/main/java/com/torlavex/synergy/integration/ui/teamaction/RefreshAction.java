/*
 * Refreshes the selected CM-managed resources in the workspace under a busy cursor. The selection
 * is grouped by repository provider. Each group is checked for a pending sync. For every
 * lowest-level resource, the group's registered connection is then looked up, and a further API
 * call is made when that connection's stored password is empty. Only after all of a group's
 * resources pass does the group get refreshed. Any failure or missing connection returns from the
 * whole runnable, leaving later groups unrefreshed.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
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

/**
 * This class implements the Refresh operation
 * 
 */
public class RefreshAction extends CCMAction {

	String fileset = "";

	String result = "";

	public RefreshAction() {
	}

	/**
	 * This method is called by eclipse framework when the action is clicked on
	 * screen. Performs the refresh operation on the selected resources.
	 */
	public void run(IAction action) {
		// showWhile runs the runnable on the current display thread and shows a busy cursor until
		// it returns.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {

				fileset = "";
				result = "";

				Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
				Iterator iter = table.keySet().iterator();
				while (iter.hasNext()) {
					CMSRepositoryProvider provider = (CMSRepositoryProvider) iter
							.next();
					// A null provider ends the action silently for the user; it is only traced and
					// logged.
					if (provider == null) {
						
						UIPlugin.traceMessage("Provider is null", getClass()
								.getName());
						
						UIPlugin.logMessage("Provider is null. ", getClass()
								.getName(), Message.ERROR);
						
						return;
					}
					List<IResource> list = table
							.get(provider);
					IResource[] providerResources = list.toArray(new IResource[list
							.size()]);
					IProject prj = providerResources[0].getProject();					
					// A project needing a sync stops the refresh of this and all later groups.
					if(checkIfSyncNeeded(prj)){						
						return;
					}		
					if(providerResources.length > 0){
						ArrayList<IResource> lowlist = UIPlugin
								.getLowestLevelResources(providerResources);
						for (int i = 0; i < lowlist.size(); i++) {

							IResource lres = lowlist.get(i);
							String connectionName = "";
							String connectionKey = "";
							CMSRegisteredConnectionNew myconnection = null;
							CMSResource cmsresource = null;
							try {
								cmsresource = TeamPlugin
										.getResourceDetails(lres);
								connectionName = cmsresource.connectionName;
								// The connection map is keyed by upper-case name, so a connection
								// "dev" is found under "DEV".
								connectionKey = connectionName.toUpperCase();								
								myconnection = CorePlugin
										.getDefault().getConnectionMap().get(
												connectionKey);
										
								// An unregistered connection ends the whole action without any
								// message.
								if (myconnection == null) {
									return;
								}
							} catch (CmsException e) {
								
								UIPlugin.reportMessage(e.toString(), Message.ERROR);
								return;
							}
							// Only connections whose stored password is empty go through
							// getCCMObject and getDefaultTask; a failure in either is reported and
							// ends the action.
							if (myconnection.password.length() < 1) {
								CMApi api = null;
								try {
									api = UIPlugin
											.getCCMObject(connectionName);
									connectionKey = "";
								} catch (CmsException e) {
									UIPlugin.logMessage(e.toString(), getClass()
											.getName(), Message.ERROR);
									UIPlugin.reportMessage(e.toString(), Message.ERROR);
									return;
								}
								try {
									connectionKey = api
											.getDefaultTask(connectionName);
								} catch (CmsException e) {
									
									UIPlugin.reportMessage(e.toString(), Message.ERROR);
									return;
								} catch (BlankPasswordException e) {
									
									UIPlugin.reportMessage(e.toString(), Message.ERROR);
									return;
								}
							}
						}
						// Reached only when every lowest-level resource of the group passed the
						// checks above.
						UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
					}
				}
			}
		});
	}
}
