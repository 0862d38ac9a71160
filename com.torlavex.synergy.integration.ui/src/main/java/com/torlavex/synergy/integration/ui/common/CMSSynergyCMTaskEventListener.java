/*
 * Reacts to Synergy task events by refreshing Eclipse UI state. When the current task changes, it
 * sets the UIPlugin refresh-on-clear flag and refreshes the task view for the affected connection
 * on the display thread. When the current task is cleared, it maps each reported object name to
 * its work area path and turns the paths into workspace files or folders. It then schedules a
 * background job that refreshes the lowest-level of those resources, followed by the views for the
 * connection. The other events are ignored.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class CMSSynergyCMTaskEventListener implements ISynergyCMEventListener 
{

	public void currentTaskChanged(String connection_name, String taskid) 
	{	
		UIPlugin.refreshViewOnTaskClear	= true;
		
		final ArrayList<String> connectionList = new ArrayList<String>();
		connectionList.add(connection_name);
		// refresh the task view on the UI thread, started from a separate thread
        Thread th = new Thread(new Runnable ( )
		{
			public void run()
			{				                                    
			// syncExec blocks only the helper thread until the UI thread has run the refresh, so
			// the caller of currentTaskChanged returns at once.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					CMSTaskView tview = UIPlugin.getTaskViewInstance();
					// If the task view is not open, there is nothing to refresh.
					if ( tview == null )
					{
						return;
					} 
					
					for( int i = 0; i < connectionList.size(); i++ )
					{
						String conName =  connectionList.get(i);
						tview.refreshConnection( conName );
					}
			}
		});
			}
		});

			th.start();
	}
	

	public void taskCompleted(String connection_name, String taskid) {
	}

	public void currentTaskCleared(final String connection_name,final String taskid, Collection<? extends Object> objectnames ) {
		// The collection is copied before use; null stays null and leads to the early return
		// below.
		List<Object> objectnameList = objectnames == null ? null : new ArrayList<Object>(objectnames);
		if ( connection_name == null || connection_name.length() < 1 )
			return;
		
		final ArrayList<String> connectionList = new ArrayList<String>();
		connectionList.add(connection_name);
		
		// With no objects there is nothing to refresh, so not even the views are refreshed.
		if ( objectnameList == null || objectnameList.size() < 1 )
			return;
		
		ArrayList<IResource> resList = new ArrayList<IResource>();
		for (int m = 0; m < objectnameList.size(); m++) 
		{
			String fpname = objectnameList.get(m).toString();
			// Lookup failures, including a blank password, are swallowed and only skip that
			// object.
			try 
			{
				CMApi api = UIPlugin.getCCMObject(connection_name);
				String path = api.getObjectWaPath(connection_name, fpname);
				// Objects without a work area path are skipped.
				if ( path == null || path.length() < 1 )
					continue;
				
				Path wapath = new Path(path);
				if ( wapath != null )
				{
					IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
					IResource res = null;
					
					// A name containing ":dir:" after its first character is looked up as a
					// container; any other name is looked up as a file.
					if ( fpname.indexOf(":dir:") > 0 )
						res = root.getContainerForLocation(wapath);
					else
						res = root.getFileForLocation(wapath);
					
					resList.add(res);
				}
			} 
			catch (CmsException e) {}
			catch (BlankPasswordException be) {}	
		}
		
		if ( resList.size() < 1 )
			return;
		
		final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources(resList.toArray(new IResource[resList.size()]));

		// The job runs later on a worker thread, so it works from the final lists built here.
		Job job = new Job("Synergy Refresh") {
			
			public IStatus run(IProgressMonitor monitor)
			{
				UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));		
				UIPlugin.syncRefreshViews(null, connectionList, monitor);
			
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}

	public void reconfigureMessageReceived(String connThatInitiated, String taskidThatWasReconfigured) {
	}

	public void taskQueryCreationCompleted(String conName, String taskQueryName) {
	}

	public void taskCreated(String taskNumber) {
	}
}
