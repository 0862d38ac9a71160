/*
 * Removes the selected workspace files and directories from Synergy after a yes/no confirmation.
 * run groups the selection by repository provider. For each group it checks that the project is in
 * sync, looks up its connection and makes sure a default task is set when the connection changes.
 * It then builds a quoted path list inside a busy indicator and passes it to Unuse. Unuse records
 * failures in errorString, which run checks once after all groups to show one summary message.
 * filesetstr is built by run and cleared by Unuse, so Unuse must run once per group before the
 * next group appends paths.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * The Remove from Synergy context menu plug-in action
 *
 */
public class RemoveObjectAction extends CCMAction {
	/**
	 * Space-separated list of quoted absolute paths for the current provider group; appended to
	 * inside the busy runnable and reset to empty by Unuse.
	 */
	String filesetstr="";
	/**
	 * Text of the last unuse failure; any non-empty value makes run show the summary error dialog
	 * at the end.
	 */
	String errorString="";
	/**
	 * Connection of the previous group, kept across invocations because run does not reset it, so
	 * the default task prompt is skipped while successive groups use the same connection.
	 */
	String connectionName = "";
	
	
	public RemoveObjectAction() {
		super();
	}

	public void run(IAction action) {
		filesetstr="";
		errorString="";
		Hashtable<RepositoryProvider, List<IResource>> table= getProviderMapping(getSelectedResources());
		// The question is asked once for the whole selection; answering no returns before any
		// group is touched.
		if(!MessageDialog.openQuestion(UIPlugin.getDefault().getShell(),"Synergy","Are you sure you want to remove these files and/or directories?"))
			return;
		
		Iterator iter = table.keySet().iterator();
		while(iter.hasNext())
		{
			CMSRepositoryProvider provider =(CMSRepositoryProvider) iter.next();
			if(provider == null)
			{
				UIPlugin.traceMessage("Provider is null",this.getClass().getName());
				UIPlugin.reportMessage("Provider is null",Message.ERROR);
				UIPlugin.logMessage("Provider is null",this.getClass().getName(),Message.ERROR);
				// A null provider ends the whole run, so groups after it are not processed.
				return;
			}
			String newconnection="";
			List<IResource> list = table.get((RepositoryProvider) provider);
			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			// The project of the first resource stands for the whole group when checking sync
			// state and looking up connection details.
			IProject prj = providerResources[0].getProject();
			if(checkIfSyncNeeded(prj))
				return;
			// check for def task
			CMSResource cmsresource = null;
		    try
		    {
		    	cmsresource = TeamPlugin.getProjectDetails(prj);
		    }
		    catch(CmsException e)
		    {
		    	UIPlugin.traceMessage(e.toString(),this.getClass().getName());
		    	UIPlugin.reportMessage(e.toString(),Message.ERROR);
				UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR);
		    	return;
		    }
		    newconnection = cmsresource.connectionName;
		    if(connectionName.compareTo(newconnection)!=0)
		    {
		    	connectionName = newconnection;
		    	int  force =0;
		    	// forceDefTask is asked again as long as it returns 0; -1 below ends run, and any
		    	// other value lets removal go ahead.
		    	while(force==0)
		    	{
		    		try
		    		{
		    			force = UIPlugin.forceDefTask(connectionName);
		    		}
		    		catch(CmsException e)
		    		{
		    			UIPlugin.logMessage(e.toString(),
		    					this.getClass().getName(), Message.ERROR);
		    			UIPlugin.reportMessage(e.toString(),Message.ERROR);
		    			return;
		    		}
		    	}
		    	if(force==-1)
		    		return;
		    }
			// end of def task check
			
			if(providerResources.length<0)
			{
				return;
			}
			// Collects the parent folders of the removed resources; these, reduced to their
			// lowest-level entries, are what gets refreshed afterwards.
			final Set<IResource> resources = new HashSet<IResource>(1);
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					for (int k = 0; k < providerResources.length; k++) {
						IResource res = providerResources[k];
						if (res != null) {
							IResource parent = res.getParent();
							resources.add(parent);
							IPath path = res.getLocation();
							filesetstr += "\"" + path.toString() + "\"  ";
						}
					}
					
					Unuse(connectionName,filesetstr);
					IResource res = providerResources[0];
					IProject project = res.getProject();
					try {
						// A refresh failure is only traced and logged and does not stop the view
						// refresh that follows.
						project.refreshLocal(IResource.DEPTH_INFINITE, null);
					} catch (CoreException ex) {
						UIPlugin.traceMessage("Problem in refreshing resource "
								+ project.getLocation() + "," + ex.toString(),
								getClass().getName());
						UIPlugin.logMessage("Problem in refreshing resource "+ project.getLocation() + "," + ex.toString(),
								getClass().getName(), Message.ERROR);
					}

					if (resources.size() > 0) {
						final ArrayList<IResource> lowlist = UIPlugin
								.getLowestLevelResources(resources
										.toArray(new IResource[resources.size()]));
						// syncExec makes the busy runnable wait until views and resources have
						// been refreshed on the display thread.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ArrayList<String> clist = new ArrayList<String>();
								clist.add(connectionName);
								UIPlugin.syncRefreshViews(null,clist);
								UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
							}
						});
					}
				}
			});
		}
		
		// Only unuse failures set errorString; the earlier returns in the loop exit before this
		// check.
		if(errorString.length()>0)
			UIPlugin.showMessage("There were problems in removing file(s). See Synergy Console and error log for details.",Message.ERROR);
	}	
	/**
	 * Runs unuse for one group of paths on the given connection and reports the result to the
	 * console; every path through it clears filesetstr so the next group starts empty.
	 */
	public void Unuse(String _connectionName, String fileset)
	{
		// The command text is only used in the trace line at the end; the request itself goes
		// through api.unuse with the raw fileset.
		String command = " unuse /g " + fileset;

		CMApi api= null;
		// If no API object can be obtained the fileset is dropped and errorString is left as it
		// was, so this failure does not trigger the summary dialog in run.
		try{api = UIPlugin.getCCMObject(_connectionName);}catch(CmsException e){UIPlugin.logMessage(e.toString(),this.getClass().getName(),Message.ERROR); UIPlugin.reportMessage(e.toString(),Message.ERROR);filesetstr = "";return;}
		try {
			api.unuse(_connectionName, fileset);
			UIPlugin.reportMessage("Removed " + fileset + " from Synergy",Message.INFORMATION);
		} catch (CmsException e) {
			// Both exception types are handled alike: the message is kept in errorString and sent
			// to console, trace and log.
			errorString= e.toString();
			UIPlugin.reportMessage(errorString,Message.ERROR);
			UIPlugin.traceMessage(errorString,this.getClass().getName());
			UIPlugin.logMessage(errorString,this.getClass().getName(),Message.ERROR);
		}
		catch(BlankPasswordException e)
		{
			errorString= e.toString();
			UIPlugin.reportMessage(errorString,Message.ERROR);
			UIPlugin.traceMessage(errorString,this.getClass().getName());
			UIPlugin.logMessage(errorString,this.getClass().getName(),Message.ERROR);

		}
		UIPlugin.traceMessage("Executing " + command,this.getClass().getName());
		filesetstr = "";
	}
}
