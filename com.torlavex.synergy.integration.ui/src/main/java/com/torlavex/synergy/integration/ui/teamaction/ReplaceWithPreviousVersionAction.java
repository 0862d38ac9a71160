/*
 * Replaces each selected file with one of its predecessor versions in Synergy. run groups the
 * selection by provider, checks sync state, and inside a busy indicator handles each resource in
 * turn. For each one it reads the connection from the project details and calls
 * replaceWithPrevious. That method builds the object's full name and asks the connection for its
 * predecessors. It switches directly to a sole predecessor or lets the user pick one through
 * replace. Connections with a successful replacement are collected in connectionList, which run
 * passes to the view refresh after each resource.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.wizards.UseVersionDialog;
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
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.RepositoryProvider;

/**
 * The capability to Replace with another previous version
 *
 */
public class ReplaceWithPreviousVersionAction extends CCMAction {


	
	String filesetstr="";
	String result ="";
	/**
	 * Connections on which a replacement succeeded during the current run; cleared at the start of
	 * run and may hold the same name more than once.
	 */
	ArrayList<String> connectionList = new ArrayList<String>();
	private String titleimage="images/use.gif";

	public ReplaceWithPreviousVersionAction() {
		super();
	}

	
	public void run(IAction action) {
		connectionList.clear();
		filesetstr="";
		result ="";
		Hashtable<RepositoryProvider, List<IResource>> table= getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while(iter.hasNext())
		{
			
			CMSRepositoryProvider provider =(CMSRepositoryProvider) iter.next();
			if(provider == null)
			{
				UIPlugin.traceMessage("Provider is null",this.getClass().getName());
				UIPlugin.reportMessage("The Team provider is null for this project.",Message.ERROR);
				// A null provider skips only this group; the remaining groups are still processed.
				continue;
			}
			List<IResource> list = table.get((RepositoryProvider) provider);
			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			IProject prj = providerResources[0].getProject();
			// An out-of-sync project ends the whole run, including groups not yet handled.
			if(checkIfSyncNeeded(prj))
				return;
			int sz = list.size();
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					for(int k = 0; k < sz; k++) 
					{
					
						IResource res = providerResources[k];
						String connectionName="";

						IProject prj = null;
						CMSResource cmsresource = null;
						try
						{
							prj = res.getProject();
							cmsresource = TeamPlugin.getProjectDetails(prj);
							connectionName = cmsresource.connectionName;

						}
						catch(CmsException e)
						{
							UIPlugin.logMessage(e.toString(),
									this.getClass().getName(), Message.ERROR);
							String strmsg = "Cannot show properties. See log for details.";
							UIPlugin.reportMessage(strmsg,Message.ERROR);
							UIPlugin.showMessage(strmsg,Message.ERROR);
							// Failure to read project details stops the remaining resources of
							// this group, but the outer loop still goes on to other groups.
							return;
						}

						// A false result, such as no predecessor or an unrecognized resource,
						// skips the rest of this group's resources.
						if(!replaceWithPrevious(connectionName,res))
							return;
						// Views are refreshed after each resource with every connection collected
						// so far in this run, not only the current one.
						UIPlugin.syncRefreshViews(null,connectionList);
					}
				}
			});
		}	
	}	

	/**
	 * Returns false when the resource or its connection cannot be identified, when it has no
	 * predecessors, or on a Synergy error; otherwise returns true whether or not a replacement was
	 * made.
	 */
	public boolean replaceWithPrevious(String connectionName, IResource res)
	{
		CMSResource cmsresource = null;
		String delim="";
		CMApi api = null;
		try
		{
			cmsresource = TeamPlugin.getResourceDetails(res,true);
		}
		catch(CmsException e)
		{
			UIPlugin.reportMessage("Cannot recognize the resource. Refresh the project and try again.",Message.INFORMATION);
			return false;
		}
		// The connection recorded for the resource must be non-empty, although the delimiter and
		// API below use the connectionName argument.
		if(cmsresource.connectionName.length() <=0)
		{
			UIPlugin.reportMessage("Cannot recognize the project. Refresh the project and try again.",Message.INFORMATION);
			return false;
		}
		try {
			delim = CorePlugin.getDelimiter(connectionName);
			api=UIPlugin.getCCMObject(connectionName);
			if(api==null)
				return false;
			// With name a.c, a delimiter "-", version 2, type csrc and instance 1 this yields
			// a.c-2:csrc:1.
			String  fpname =  cmsresource.name + delim + cmsresource.version + ":" + cmsresource.type +
			":" + cmsresource.instance;
			String attrList[] = {"name","version","type","instance","status","owner"};
			// Each predecessor comes back as a list of values in attrList order, which the loop
			// below relies on when reading indexes 0 to 5.
			List predlist = api.getPredecessors(connectionName,fpname,attrList);
			if(predlist == null || predlist.size() <1)
			{
				UIPlugin.reportMessage("Selected resource has no previous version",Message.INFORMATION);
				return false;

			}
			else
			{
				ArrayList<CMSResource> cmsList = new ArrayList<CMSResource>();

				for(int k=0; k < predlist.size();k++)
				{
					ArrayList temp = (ArrayList) predlist.get(k);
					CMSResource resource = new CMSResource();
					resource.name = (String) temp.get(0);

					resource.version = (String)temp.get(1);
					resource.type = (String)temp.get(2);
					resource.instance = (String)temp.get(3);
					resource.status = (String)temp.get(4);
					resource.owner= (String)temp.get(5);
					cmsList.add(resource);
				}
				int ret = -1;
				// With exactly one predecessor it is used directly without a dialog, and ret is
				// set to 0 as if the user had chosen it.
				if(cmsList.size()== 1)
				{
					String osPath = res.getLocation().toOSString();
					CMSResource temp = cmsList.get(0);
					api.useVersion(connectionName,osPath,temp.version);					 
					ret = 0;                                        
				}

				else
					ret=replace(res,cmsList);
				if(ret==0)
				{
					// Only successful replacements add their connection, so run refreshes views
					// for those connections.
					connectionList.add(connectionName);
					try 
					{
						res.refreshLocal(IResource.DEPTH_INFINITE, null);
					} 
					catch (CoreException ex) 
					{
						UIPlugin.reportMessage(ex.toString(),Message.ERROR);
					}
					Set<IResource> resources = new HashSet<IResource>(1);
					if(res!=null) {
						resources.add(res);
						if (resources.size() > 0) {
							ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(
									resources.toArray(new IResource[resources.size()]));
							UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
						}
						return true;
					}
				}
				// Also reached when the dialog was cancelled, so run moves on to the next
				// resource.
				return true;
			}
		}
		catch(CmsException e)
		{
			// This message covers any Synergy error in the block, including failures from the API
			// lookup, the predecessor query or the version switch, not only the delimiter lookup.
			String strmsg = "Cannot get delimiter. ";
			UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg + e.toString(),
					this.getClass().getName(), Message.ERROR);
			return false;
		}
		catch(BlankPasswordException e)
		{
			String strmsg = "Cannot get delimiter. ";
			UIPlugin.traceMessage(strmsg + e.toString(),this.getClass().getName());
			UIPlugin.reportMessage(strmsg + "See log for details.",Message.ERROR);
			UIPlugin.logMessage(strmsg + e.toString(),
					this.getClass().getName(), Message.ERROR);
			return false;
		}
	}

	/**
	 * Opens the version dialog with the given predecessors and returns the index of the button
	 * pressed; 0 means Replace.
	 */
	public int replace(IResource resource,  ArrayList filterlist) 
	{
		String[] buttons = new String[] { "Replace", "Recommend", "Cancel" };
		Image dlgimage = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
		UseVersionDialog dlg = new UseVersionDialog(UIPlugin.getDefault()
				.getShell(), "Replace",dlgimage, "Select a previous version to replace with:", MessageDialog.NONE,
						buttons, 0, resource);
		// Assigned before open so the list is in place when the dialog is shown.
		dlg.predecessorlist = filterlist;
		int retcode = dlg.open();
		// The image is created per call and disposed once the dialog has closed.
		dlgimage.dispose();
		return retcode;
	}
}
