/*
 * Reacts to task events for a single connection. When the current task changes, it sets UIPlugin's
 * refreshViewOnTaskClear flag and refreshes that connection in the task view. When a task is
 * cleared, it maps each listed object to a workspace file or folder through the connection's API
 * and keeps the lowest-level resources. It then schedules a background job that refreshes those
 * resources and the connection's views. The other callbacks do nothing.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskView;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.eventlistener.ISynergyCMEventListener;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class CMSSynergyCMTaskEventListener implements ISynergyCMEventListener{

	public void currentTaskChanged(String connectionName,  String taskSpec) {
		UIPlugin.refreshViewOnTaskClear = true;
		final Collection<String> connectionList = Factories.arrayList();
		connectionList.add(connectionName);
		// syncExec blocks until the display thread runs the refresh, so a separate thread keeps
		// the event caller from waiting on the UI.
		Thread tt = new Thread(new Runnable() {
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						CMSTaskView tview = UIPlugin.getTaskViewInstance();
						if(tview == null) {
							return;
						}
						for(String conName: connectionList) {
							tview.refreshConnection(conName);
						}
					}

				});
			}
		});
		tt.start();
	}

	public void taskCompleted(String connectionName,  String taskSpec) {
	}

	public void currentTaskCleared(String connectionName,
			String taskSpec,
			Collection<? extends Object> objList) {
		// A null or empty connection name returns before any lookup, and no job is scheduled.
		if(connectionName == null || connectionName.isEmpty()) {
			return;
		}
		final Collection<IResource> resList = Factories.arrayList();
		final Collection<String> connectionList = Factories.arrayList();
		connectionList.add(connectionName);
		if(objList != null && !objList.isEmpty()) {
			for (Object o : objList) {
				String fpname = o.toString();
				try {
					// The API is fetched for each object. If the lookup throws CmsException or
					// BlankPasswordException, only that object is dropped, and the loop goes on
					// with the rest.
					CMApi api = UIPlugin.getCCMObject(connectionName);
					String path = api.getObjectWaPath(connectionName, fpname);
					// Objects with no work-area path add no resource.
					if(path != null && !path.isEmpty()) {
						IPath wapath = new Path(path);
						IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
						IResource res = null;
						// directory objects map to containers, everything else to files
						if(fpname.contains(":dir:")) {
							res = root.getContainerForLocation(wapath);
						} else {
							res = root.getFileForLocation(wapath);
						}
						resList.add(res);
					}
				} catch (CmsException e) {
				} catch (BlankPasswordException e) {
				}
			}
		}
		// The resource list is reduced here, before the job is scheduled, so the job works on this
		// final list.
		final Collection<IResource> lowlist = UIPlugin.getLowestLevelResources(resList.toArray(new IResource[resList.size()]));
		class RefreshJob extends Job {

			public RefreshJob(String title) {
				super(title);
			}

			@Override
			public IStatus run(IProgressMonitor monitor) {
				// The resources are refreshed before the views, so the views read the updated
				// workspace state.
				UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]));
				UIPlugin.syncRefreshViews(null, connectionList, monitor);
				return Status.OK_STATUS;
			}
		}
		// The job runs off the UI thread and always reports OK_STATUS, whatever the refresh calls
		// do.
		RefreshJob job = new RefreshJob("Synergy Refresh");
		job.schedule();
	}

	public void reconfigureMessageReceived(String connectionName, String message) {

	}

	public void taskQueryCreationCompleted(String connectionName,
			String queryName) {
	}

	public void taskCreated(String connectionName) {}

}
