/*
 * Updates selected CM-managed resources from their repository and then refreshes the workspace.
 * run() groups the selection by repository provider and detaches the plug-in's resource change
 * listener, re-adding it before each return. Project resources are updated at once through
 * RecconfigureProject(), which builds a project spec and calls updateProject in its own progress
 * dialog. Other resources are joined into quoted path strings per connection in the map field.
 * Recconfigure() then sends each string to update() inside a forked progress dialog, followed by
 * resource and view refreshes. After each successful call, the messages stored by CorePlugin are
 * reported and cleared.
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

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Implements the reconfigure project functionality
 * 
 */
public class ReconfigureAction extends CCMAction {

	String result = "";

	/**
	 * Maps a connection name to its file set: quoted paths, each followed by two spaces. It is
	 * filled in run() and read by Recconfigure(), and it is cleared for each provider group.
	 */
	HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * Connection of the most recently examined resource; the progress runnable and its UI refresh
	 * read it after the loop, so only that last connection is passed to syncRefreshViews.
	 */
	String connectionName = "";

	public ReconfigureAction() {
	}

	/**
	 * This method is called by eclipse framework when the action is selected on
	 * screen. Performs the reconfigure operation on the resources.
	 * 
	 * @param action
	 *            - instance of class <code>IAction</code>
	 */
	public void run(IAction action) {
		result = "";
		// The listener stays detached while updates and refreshes change resources, and every
		// return below re-adds it first.
		UIPlugin.getDefault().removeResourceChangeListener();
		// Group the selected resources by provider and handle each group
		// separately
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());

		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			final CMSRepositoryProvider provider = (CMSRepositoryProvider) iter
					.next();
			// A null provider ends the whole action, so groups not yet reached are not processed.
			if (provider == null) {
				UIPlugin.traceMessage("Provider is null", this.getClass()
						.getName());
				UIPlugin.reportMessage("Provider is null", Message.ERROR);
				UIPlugin.logMessage("Provider is null", this.getClass()
						.getName(), Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			List<IResource> list = table.get(provider);
			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			final IProject proj = providerResources[0].getProject();
			// A group whose project needs a sync stops the whole action, including any groups not
			// yet handled.
			if (checkIfSyncNeeded(proj)) {
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			int sz = list.size();
			if (sz <= 0) {
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			// code to sort resources
			String oldConnectionName = "";
			String fileset = "";
			map.clear();
			// Resources whose connection cannot be found are skipped; projects are updated
			// straight away, and all other types are collected into the current file set.
			for (int k = 0; k < sz; k++) {
				IResource res = providerResources[k];				
				IProject prj = providerResources[k].getProject();
				CMSResource cmsresource = null;
				try {
					cmsresource = TeamPlugin.getProjectDetails(prj);
					connectionName = cmsresource.connectionName;
				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage("Cannot identify Connection for project "+prj.getName(), Message.ERROR);
					continue;
				}					
				if (res.getType() == IResource.PROJECT) {
						RecconfigureProject(res);						
				} else {
					String fileseparator = System
							.getProperty("file.separator");
					// Converts the separators already in the accumulated file set to the
					// platform's separator.
					if (fileseparator.compareTo("\\") == 0) {
						fileset = fileset.replace('/', '\\');
					} else if (fileseparator.compareTo("/") == 0) {
						fileset = fileset.replace('\\', '/');
					}
					IPath pt = res.getLocation();				
					// File sets are split where the connection changes between consecutive
					// resources: for a, b on connection A then c on B, "A" maps to the quoted a
					// and b paths and c starts a new set.
					if (connectionName.compareTo(oldConnectionName) != 0) {
						if (fileset.length() > 0) {							
							map.put(oldConnectionName, fileset);
							fileset = "";
						}
					}
					// Each path is wrapped in double quotes and followed by two spaces, giving a
					// string such as "\"/ws/a.c\"  \"/ws/b.c\"  ".
					fileset = fileset + "\"" + pt.toOSString() + "\"  ";
					oldConnectionName = connectionName;
				}
			}
			// The last open file set is stored under the connection of the last examined resource,
			// so the map only ever receives non-empty sets.
			if (fileset.length() > 0) {
				map.put(connectionName, fileset);
			}
			// The dialog runs this in a forked thread, so the work touching the UI below is passed
			// to the display thread with syncExec.
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {

					Recconfigure(map, providerResources, monitor);
					// Each selected resource is refreshed to full depth; a failure is traced and
					// logged, and the loop moves on to the next resource.
					for (int j = 0; j < sz; j++) {
						IResource res = providerResources[j];
						try {
							res.refreshLocal(IResource.DEPTH_INFINITE, null);
						} catch (CoreException ex) {
							UIPlugin.traceMessage(
									"Problem in refreshing resource "
											+ res.getLocation() + ","
											+ ex.toString(), this.getClass()
											.getName());
							UIPlugin.logMessage("Problem in refreshing resource "
									+ res.getLocation() + "," + ex.toString(),
									this.getClass().getName(),
									Message.ERROR);
						}
					}
					monitor.done();
					// refresh the views and the lowest level resources
					if (providerResources.length > 0) {
						ArrayList<IResource> lowlist = UIPlugin
								.getLowestLevelResources(providerResources);
						// syncExec blocks the worker until the views and lowest-level resources
						// have been refreshed on the UI thread.
						Display.getDefault().syncExec(new Runnable() {
						public void run() {
							ArrayList<String> clist = new ArrayList<String>();
							clist.add(connectionName);
							UIPlugin.syncRefreshViews(null, clist);
							UIPlugin
							.refreshResource(lowlist
									.toArray(new IResource[lowlist
											.size()]));
			
							}
						});
					}
					// Refreshes the lowest-level resources again, this time in the worker thread
					// with the progress monitor.
					if (providerResources.length > 0) {
						ArrayList<IResource> lowlist = UIPlugin
								.getLowestLevelResources(providerResources);
						UIPlugin.refreshResource(lowlist.toArray(new IResource[lowlist.size()]), monitor);
					}
					monitor.done();
				}
			};

			try {
				// Forked and not cancelable; the call returns when the runnable ends, so provider
				// groups are handled one after another, and exceptions thrown inside arrive
				// wrapped as InvocationTargetException and are only logged.
				new ProgressMonitorDialog(getShell()).run(true, false, runnable);
			} catch (InterruptedException ex) {
				UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
				UIPlugin.logMessage(ex.toString(), this.getClass().getName(),
						Message.ERROR);
			} catch (InvocationTargetException ex) {
				UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
				UIPlugin.logMessage(ex.toString(), this.getClass().getName(),
						Message.ERROR);
			}
		}
		UIPlugin.getDefault().addResourceChangeListener();
	}
/**
 * 
 * @param res - IResource
 */
	public void RecconfigureProject(IResource res) {
		// run() calls this only for resources of type PROJECT, which makes the IProject cast below
		// hold.
		if (res == null) {
			return;
		}		
		final IProject prj = (IProject) res;
		// show messages in status line
		UIPlugin.reportMessage("Updating project "+res.getLocation(), Message.INFORMATION);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("Performing update members", IProgressMonitor.UNKNOWN);
				// Returns without an update if the project has no provider of this plug-in's type.
				RepositoryProvider p = RepositoryProvider.getProvider(prj, TeamPlugin.getTypeId());
				if(p == null){
					return;
				}
				CMSRepositoryProvider provider = (CMSRepositoryProvider) p;
				if (provider == null) {
					return;
				}
				CMSResource cmsresource = null;
				try {
					cmsresource = TeamPlugin.getProjectDetails(prj);
				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				}
				String _projectname = "";
				_projectname = cmsresource.name;
				monitor.beginTask("Updating project " + _projectname
						+ ", please wait...", IProgressMonitor.UNKNOWN);
				monitor.worked(1);
				UIPlugin.traceMessage("Reconfigure project " + _projectname,
						this.getClass().getName());			
				// Connection lookup, delimiter and API failures are each logged and shown, and end
				// the runnable before any update.
				String strprojspec = "";
				String delimiter = "";
				try {
					delimiter = CorePlugin
							.getDelimiter(cmsresource.connectionName);
				} catch (CmsException e) {

					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				} catch (BlankPasswordException e) {

					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				}

				// Builds the project spec from name, delimiter, version, type and instance: name
				// "app", version "2", type "project", instance "1" give "app", the delimiter, then
				// "2:project:1".
				strprojspec = cmsresource.name + delimiter
						+ cmsresource.version + ":" + cmsresource.type + ":"
						+ cmsresource.instance;
				CMApi api = null;
				try {
					api = UIPlugin.getCCMObject(cmsresource.connectionName);
				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), this.getClass()
							.getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				}
				try {
					api.updateProject(cmsresource.connectionName, strprojspec,
							monitor);
					// Messages stored during the update are shown one by one and then cleared, so
					// the next call starts with an empty store.
					ArrayList list = CorePlugin.getStoredMessage();
					if (list != null) {
						Iterator it = list.iterator();
						int i = 0;
						while (it.hasNext()) {
							String msg = (String) it.next();
							UIPlugin.reportMessage(msg, Message.INFORMATION);
							i++;
						}
					}
					CorePlugin.clearMessage();
				} catch (CmsException e) {
					UIPlugin.traceMessage("Failed to reconfigure "
							+ e.toString(), this.getClass().getName());
					// An exception whose message starts with "Update succeeded" is shown as a
					// warning instead of a failure.
					if (e.getMessage().startsWith("Update succeeded")) {
						UIPlugin.logMessage(e.getMessage(), this.getClass().getName(),
								Message.WARNING);
						UIPlugin.reportMessageWithFocus(e.getMessage(), Message.WARNING);
					} else {
					
						UIPlugin.logMessage("Failed to reconfigure. "
								+ "See log for details.", this.getClass()
								.getName(), Message.ERROR);
						UIPlugin.reportMessageWithFocus("Failed to reconfigure.",
								Message.ERROR);
						UIPlugin.reportMessageWithFocus(e.getStackTraceString(),
								Message.ERROR);

					}
				} catch (BlankPasswordException e) {
					UIPlugin.traceMessage("Failed to reconfigure "
							+ e.toString(), this.getClass().getName());
					UIPlugin.logMessage("Failed to reconfigure. "
							+ "See log for details.", this.getClass().getName(),
							Message.ERROR);
					UIPlugin.reportMessageWithFocus("Failed to reconfigure. "
							+ "See log for details.", Message.ERROR);
				}
				// code to refresh project explorer view
				try {
					// The project is refreshed whether the update succeeded or failed.
					prj.refreshLocal(IProject.DEPTH_INFINITE, monitor);
				} catch (CoreException ex) {
					UIPlugin
							.traceMessage(
									"Failed to perform project refresh. "
											+ ex.toString(), this.getClass()
											.getName());
					UIPlugin.logMessage("Failed to perform project refresh. "
							+ ex.toString(), this.getClass().getName(),
							Message.WARNING);
					UIPlugin
							.reportMessageWithFocus(
									"Failed to perform project refresh."
											+ " Refresh the project manualy.",
									Message.WARNING);
				}
				monitor.done();
			}
		};
		try {
			new ProgressMonitorDialog(getShell()).run(true, false, runnable);
		} catch (InterruptedException ex) {
			UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
			UIPlugin.logMessage(ex.toString(), this.getClass().getName(),
					Message.ERROR);
		} catch (InvocationTargetException ex) {
			UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
			UIPlugin.logMessage(ex.toString(), this.getClass().getName(),
					Message.ERROR);
		}		
		// Runs after the blocking dialog has closed, once the update and local refresh are
		// finished.
		UIPlugin.refreshProject(prj);
	}
	/**
	 * 
	 * @param rmap - HashMap of connection name to file set
	 * @param providerResources - IResource[]
	 * @param monitor - IProgressMonitor
	 */
	public void Recconfigure(HashMap rmap, IResource[] providerResources, IProgressMonitor monitor) {
		// An empty map returns without touching the monitor.
		int x = rmap.size();
		if (x == 0) {
			return;
		}		
		String fileset = "";		
		Set set = rmap.keySet();		
		Iterator it = set.iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			// An empty file set causes no update; the lowest-level resources are refreshed instead
			// and the next connection is taken.
			fileset = (String) rmap.get(key);
			// only if fileset is available
			if (fileset.length() <= 0) {
				// refresh the dir
				if (providerResources.length > 0) {
					ArrayList<IResource> lowlist = UIPlugin
							.getLowestLevelResources(providerResources);
					UIPlugin.refreshResource(lowlist
							.toArray(new IResource[lowlist.size()]), monitor);
				}
				continue;
			}	
			monitor.beginTask("Updating project members, please wait...", IProgressMonitor.UNKNOWN);
			monitor.worked(1);
			// handle connection issues
			CMApi api = null;
			try {
				// If no API object can be obtained for a connection, that connection is skipped
				// and the rest are still updated.
				api = UIPlugin.getCCMObject(key);
			} catch (CmsException e) {
				UIPlugin.logMessage(e.toString(), this.getClass().getName(),
						Message.ERROR);
				UIPlugin.reportMessageWithFocus(e.getStackTraceString(),
						Message.ERROR);
				UIPlugin.reportMessageWithFocus(e.toString(),
						Message.ERROR);
				continue;
			}			
			try {

				// One update call per connection, carrying its whole quoted file set.
				api.update(key, fileset, monitor);
				ArrayList list = CorePlugin.getStoredMessage();
				if (list != null) {
					Iterator mit = list.iterator();
					int i = 0;
					while (mit.hasNext()) {
						String msg = (String) mit.next();
						UIPlugin.reportMessage(msg, Message.INFORMATION);
						i++;
					}
				}
				CorePlugin.clearMessage();
				monitor.done();
			} catch (CmsException e) {

				UIPlugin.traceMessage("Failed to reconfigure" + e.toString(),
						this.getClass().getName());
				UIPlugin.reportMessageWithFocus(e.getStackTraceString(),
						Message.ERROR);
				UIPlugin.logMessage(e.toString(), this.getClass().getName(),
						Message.ERROR);
				// A failed update skips the "Updated" message for that connection and goes on to
				// the next one.
				continue;
			} catch (BlankPasswordException e) {
				UIPlugin.traceMessage("Failed to reconfigure" + e.toString(),
						this.getClass().getName());
				UIPlugin.logMessage(e.toString(), this.getClass().getName(),
						Message.ERROR);
				continue;
			}
			// The success message repeats the full quoted file set that was sent.
			UIPlugin.reportMessage("Updated " +fileset, Message.INFORMATION);
			fileset = "";
			monitor.done();
		}
	}
}
