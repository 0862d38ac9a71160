/*
 * Brings the selected resources to their recommended versions. run turns the plugin's resource
 * change listener off and groups the selection by provider. It expands each selected resource into
 * its subtree members, then checks sync and reads the project details. A progress dialog then
 * calls GetRecommended on each member's quoted path, refreshes the member locally, and at the end
 * refreshes views and the lowest-level resources on the UI thread. filesetstr, result and
 * connectionName are fields set during run and read inside its Runnables. UpdateWA, which syncs
 * the work area from the database, is a separate helper that run does not call.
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

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * The GetlatestAction class. This class is used for retrieving the latest
 * version of the object. 
 */
public class GetlatestAction extends CCMAction
{

	/**
	 * Holds the quoted path of the member most recently sent to GetRecommended; the progress
	 * Runnable writes it.
	 */
	String filesetstr = ""; //$NON-NLS-1$
	
	/**
	 * Receives each GetRecommended return value, which that method always leaves empty.
	 */
	String result = ""; //$NON-NLS-1$
		 	
	/**
	 * Set from the project details in run and read by the progress Runnable and the UI refresh.
	 */
	String connectionName="";
	
	/**
	 * <p>
	 * Constructor
	 * </p>
	 */
	public GetlatestAction()
	{}

	/**
	 * <p>Updates the selected resources to their recommended versions.</p>
	 * @param action -
	 *            The workbench action (unused)
	 */
	public void run(IAction action)
	{		
		// Both fields are reset at the start of each run.
		filesetstr = ""; //$NON-NLS-1$
		result = ""; //$NON-NLS-1$
		Hashtable table = getProviderMapping(getSelectedResources());
		// The listener stays off for the whole update; each exit from run, including the early
		// returns and the loop's break, adds it back.
		UIPlugin.getDefault().removeResourceChangeListener();
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext())
		{
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if(provider==null)
			{
				UIPlugin.traceMessage("Provider is null",getClass().getName());
				UIPlugin.reportMessage("Provider is null",Message.ERROR);
				UIPlugin.logMessage("Provider is null",getClass().getName(),Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			List listr = (List) table.get(provider);
			ArrayList reclist = new ArrayList();
			// Each selected resource is expanded into its subtree members, and null entries are
			// dropped, so the update works member by member.
			for(int k=0;k<listr.size();k++){
				IResource res = (IResource)listr.get(k);
				if(res!=null){
					Collection clc = (Collection)TeamPlugin.getSubtreeMembers(res);
					IResource [] resset = (IResource[])clc.toArray(new IResource[clc.size()]);
					for(int ki=0;ki<resset.length;ki++){
						IResource reski = resset[ki];
						if(reski!=null)reclist.add(reski);
					}
				}
			}
			final IResource[] providerResources = (IResource[]) reclist.toArray(new IResource[reclist.size()]);;

		    // The first member's project drives the sync check and the project details for the
		    // whole provider group.
		    IProject prj = providerResources[0].getProject();
			boolean resync = checkIfSyncNeeded(prj);
			if (resync)
			{
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			
			CMSResource cmsresource = null;
			try
			{
				cmsresource = TeamPlugin.getProjectDetails(providerResources[0].getProject());
			}
			catch (CmsException e)
			{

				UIPlugin.traceMessage("Cannot get details of of mapped project "+e.toString(),getClass().getName()); //$NON-NLS-1$
				UIPlugin.reportMessage(e.getStackTraceString(),Message.ERROR);
                UIPlugin.logMessage("Cannot get details of of mapped project "+e.toString(),getClass().getName(),Message.ERROR); //$NON-NLS-1$                
                UIPlugin.reportMessage("Cannot get details of of mapped project "+e.toString(),Message.ERROR); //$NON-NLS-1$
                UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			
			connectionName = cmsresource.connectionName;
			
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					// Total work is one unit per member plus one, and that extra unit is reported
					// at once; for 3 members the bar has 4 units and starts at 1.
					monitor.beginTask("Update Members, please wait...",
							providerResources.length + 1);
					 monitor.worked(1);
					for (int k = 0; k < providerResources.length; k++)
					{
						IResource res = providerResources[k];

						IPath pt = res.getLocation();
						// Each member's file-system location is wrapped in double quotes, so
						// /ws/p/a.c is sent as "/ws/p/a.c" with the quotes included.
						filesetstr = "\"" + pt.toString()+"\""; //$NON-NLS-1$ //$NON-NLS-2$
						String displayname = UIPlugin.getDisplayPath(res);
						monitor.subTask("Updating...\n" + displayname); //$NON-NLS-1$
						// GetRecommended reports its own errors, so a failed member does not stop
						// the loop.
						result = GetRecommended(connectionName,filesetstr,monitor);
					    try{
					       // A failed refresh is traced and reported, and the loop still goes on
					       // to the next member.
					       res.refreshLocal(IResource.DEPTH_INFINITE,null);
					    }
					    catch (CoreException ex) {
                            UIPlugin.traceMessage("Failed to refreshLocal() " + ex.toString(),getClass().getName()); //$NON-NLS-1$
                            UIPlugin.reportMessage("Failed to refresh workspace. " + ex.toString(),Message.ERROR); //$NON-NLS-1$					               
                        }
						monitor.worked(1);
					}
					if(providerResources.length>0){
					    // Views and the lowest-level resources are refreshed once after all
					    // members, through syncExec, because the forked Runnable is not on the UI
					    // thread.
					    final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(providerResources);
					    Display.getDefault().syncExec(new Runnable()
					    {
					    	public void run()
					    	{
					    		ArrayList clist = new ArrayList();
					    		clist.add(connectionName);
					    		UIPlugin.syncRefreshViews(null,clist);
					    		UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
					    	}
					    });
					}
					monitor.done();
				}
			};

			try
			{
				// fork is true and cancelable is false, so the Runnable runs off the UI thread and
				// the user cannot cancel it.
				new ProgressMonitorDialog(getShell()).run(true, false, runnable);
                // On success the loop goes on to the next provider's resources; a failure breaks
                // out of it.
			}
			catch (InterruptedException ex)
			{
				UIPlugin.traceMessage(ex.toString(),getClass().getName());
                UIPlugin.logMessage(ex.toString(),getClass().getName(),Message.ERROR);
                UIPlugin.reportMessage(ex.toString(),Message.ERROR);
                break;
			}
			catch (InvocationTargetException ex)
			{
				UIPlugin.traceMessage(ex.toString(),getClass().getName());
                UIPlugin.logMessage(ex.toString(),getClass().getName(),Message.ERROR);
                UIPlugin.reportMessage(ex.toString(),Message.ERROR);
                break;
			}
			
		}
		UIPlugin.getDefault().addResourceChangeListener();
	}

	/**
	 * <p>Brings the fileset to its recommended version</p>
	 * @param _connectionName
	 *            The connection with which the actions are performed
	 * @param fileset
	 *            The fileset that is updated
	 * @param monitor
	 *            The progress monitor (unused)
	 * @return always an empty string
	 */
	public String GetRecommended(String _connectionName, String fileset, IProgressMonitor monitor)
	{
		// ret is never changed, so every path returns an empty string.
		String ret = ""; //$NON-NLS-1$		
		String out = ""; //$NON-NLS-1$
		CMApi api=null;
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		}
		catch (CmsException e1)
		{
			UIPlugin.logMessage(e1.toString(),getClass().getName(),Message.ERROR);
            UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			return ""; //$NON-NLS-1$
		}
		try
		{
			out = api.useRecommended(_connectionName, fileset);
		}
		catch (CmsException e)
		{			
			out = e.toString();

			// Cuts the exception text after the class name and one more character;
			// "com.torlavex.integration.wswb.cmsessions.CmsException: msg" becomes " msg". Text
			// without the class name is kept whole.
			String expclass = "com.torlavex.integration.wswb.cmsessions.CmsException"; //$NON-NLS-1$
			int ind = out.indexOf(expclass);
			int len = expclass.length();
			if (ind >= 0)
				out = out.substring(ind + len + 1);
			// Only the trimmed text is searched. An "already a member" message is traced, logged
			// and reported, while any other failure is reported with its stack trace under "Update
			// failed."
			if (out.indexOf("Object version is already a member of the project") < 0) //$NON-NLS-1$
		    {	                
				UIPlugin.reportMessage("Update failed.\n" + e.getStackTraceString(), Message.ERROR);
		    }
			else
			{

				UIPlugin.traceMessage(e.toString(),getClass().getName());
                UIPlugin.logMessage(e.toString(),getClass().getName(),Message.ERROR);
                UIPlugin.reportMessage(e.toString(),Message.ERROR);
			}

		}	
		catch (BlankPasswordException e)
		{

			UIPlugin.traceMessage(e.toString(),getClass().getName());
            UIPlugin.logMessage(e.toString(),getClass().getName(),Message.ERROR);
            UIPlugin.reportMessage(e.toString(),Message.ERROR);	        	
		}		
		
		return ret;
	}

	/**
	 * <p>Updates the workarea for the fileset</p>
	 * @param _connectionName
	 *            The connection with which the actions are performed
	 * @param fileset
	 *            The fileset that is updated
	 * @param monitor
	 *            The progress monitor
	 * @return always an empty string
	 */
	public String UpdateWA(String _connectionName, String fileset, IProgressMonitor monitor)
	{
		String ret = ""; //$NON-NLS-1$		
		CMApi api=null;
		try
		{
			api = UIPlugin.getCCMObject(_connectionName);
		}
		catch (CmsException e1)
		{
			UIPlugin.logMessage(e1.toString(),getClass().getName(),Message.ERROR);
            UIPlugin.reportMessage(e1.toString(),Message.ERROR);
			return ""; //$NON-NLS-1$
		}
		try
		{
			// The caller's monitor is handed to the work-area sync, and the informational message
			// is reported only if the sync returns without an exception.
			api.syncUpdateWorkArea(_connectionName,fileset, true,false,monitor);			
			UIPlugin.reportMessage("Updated work area from database for "+fileset, Message.INFORMATION);
		}
		catch (CmsException e)
		{			
				UIPlugin.traceMessage(e.toString(),getClass().getName());
                UIPlugin.logMessage(e.toString(),getClass().getName(),Message.ERROR);
                // A CmsException is reported twice, once as its stack trace and once as its short
                // text.
                UIPlugin.reportMessage(e.getStackTraceString(),Message.ERROR);
                UIPlugin.reportMessage(e.toString(),Message.ERROR);

		}	
		catch (BlankPasswordException e)
		{

			UIPlugin.traceMessage(e.toString(),getClass().getName());
            UIPlugin.logMessage(e.toString(),getClass().getName(),Message.ERROR);
            UIPlugin.reportMessage(e.toString(),Message.ERROR);	        	
		}		
		return ret;
	}
}
