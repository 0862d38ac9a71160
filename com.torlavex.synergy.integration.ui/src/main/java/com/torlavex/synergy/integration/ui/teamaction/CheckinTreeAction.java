/*
 * Checks in files chosen from the selected resource trees, one repository provider at a time. run
 * groups the selection by provider and stops if the project needs a sync or the dirty files are
 * not saved. Then, under a busy cursor on the calling thread, it looks up the connection name and
 * calls CheckinFiles. CheckinFiles shows a tree-list wizard and, after OK, runs a progress-dialog
 * job that calls Checkin once per chosen item, showing long paths shortened. The fields
 * _connectionName and refresh carry values out of the runnables back to run.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.commondialogs.FileTreeListWizard;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 *Checks in the files of the selected resource trees.
 */
public class CheckinTreeAction extends CCMAction {
	String filesetstr = "";

	String result = "";

	/**
	 * Connection name of the current provider's project; it is set inside the busy-indicator
	 * runnable and read by the nested UI refresh runnable.
	 */
	String _connectionName = "";

	/**
	 * Cleared when a provider returns nothing to refresh, either because the wizard was cancelled
	 * or no resources came back; run then stops before the next provider.
	 */
	boolean refresh = true;

	public void run(IAction action) {
		filesetstr = "";
		result = "";
		refresh = true;
		UIPlugin.traceMessage("Checkin run() called ", this.getClass().getName());
		Hashtable table = this.getProviderMapping(this.getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			// Find the team provider for this project
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if (provider != null) {
				// Get the associated resources and perform the command
				List list = (List) table.get(provider);
				final IResource[] providerResources = (IResource[]) list.toArray(new IResource[list.size()]);
				// The first resource's project stands for the whole provider group in the sync
				// check and the connection lookup.
				IProject prj = providerResources[0].getProject();
				boolean ret = this.checkIfSyncNeeded(prj);
				if (ret) {
					return;
				}
				// Each resource name followed by "@@@", for example "src@@@lib@@@" for folders src
				// and lib; passed to saveDirtyFiles.
				String compare = "";
				for (int c = 0; c < providerResources.length; c++) {
					compare = compare + providerResources[c].getName() + "@@@";
				}
				// A false result means the dirty files were not saved, and the run stops before
				// any check-in.
				ret = UIPlugin.saveDirtyFiles(compare);
				if (ret == false) {
					return;
				}
				// BusyIndicator.showWhile runs the runnable synchronously on the calling thread,
				// so refresh is settled by the time it returns.
				BusyIndicator.showWhile(null, new Runnable() {

					public void run() {
						IProject prj = providerResources[0].getProject();
						try {
							CMSResource cmsresource = TeamPlugin.getProjectDetails(prj);
							_connectionName = cmsresource.connectionName;
						} catch (CmsException e) {
							UIPlugin.logMessage("Cannot identify Connection", this.getClass().getName(),
									Message.ERROR);
							return;
						}
						Set resources = CheckinFiles(_connectionName, providerResources);
						if (resources != null && resources.size() > 0) {
							if (resources.size() > 0) {
								final ArrayList<IResource> lowlist = UIPlugin.getLowestLevelResources((IResource[]) resources
										.toArray(new IResource[resources.size()]));

								// Refreshes the views of this connection and the lowest-level
								// returned resources on the UI thread.
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										ArrayList<String> clist = new ArrayList<String>();
										clist.add(_connectionName);
										UIPlugin.syncRefreshViews(null, clist);
										UIPlugin.refreshResource(lowlist
												.toArray(new IResource[lowlist.size()]));
									}
								});

							}
						} else {
							refresh = false;
						}
					}
				});
				// The whole run stops once a provider had nothing to refresh.
				if (refresh == false) {
					return;
				}
			} else {
				UIPlugin.traceMessage("Provider is null ", this.getClass().getName());
				UIPlugin.reportMessage("Team Provider is null", Message.ERROR);
				UIPlugin.logMessage("Team Provider is null", this.getClass().getName(), Message.ERROR);
				return;
			}

		} // End of while

		return;

	}

	/**
	 * Opens the tree-list wizard directly on the calling thread; on OK it checks in each chosen
	 * item inside a progress dialog. Returns null on cancel, otherwise the wizard's refresh
	 * resources.
	 */
	public Set<IResource> CheckinFiles(String connectionName, IResource[] fileset) {
		// Run the wizard and get the data
		FileTreeListWizard wizard = new FileTreeListWizard(fileset, connectionName);
		wizard.header = "Check In Tree";
		wizard.message = "Select Files to Check In.";

		wizard.showcommentbox = true;
		wizard.showtaskbox = false;
		CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard, "Check In");
		if (dialog.open() != Window.OK) {
			return null;
		}
		// Final copy of the parameter so the anonymous runnable can use it.
		final String connectionname = connectionName;
		// Actual processing

		// Paths with more than five segments are shown shortened as
		// root + first four segments + "/.../" + last segment.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				ArrayList lst = wizard.tableitems;
				// One unit per chosen item plus one; the extra unit is consumed at once.
				monitor.beginTask("Check In Tree", lst.size() + 1);
				monitor.worked(1);

				if (lst != null) {
					for (int j = 0; j < lst.size(); j++) {
						String str = lst.get(j).toString();
						Path pt = new Path(str);
						// For /a/b/c/d/e/f.txt (six segments) the subtask reads
						// /a/b/c/d/.../f.txt.
						if (pt.segmentCount() > 5) {
							String lastName = pt.lastSegment();
							String prefix = (pt.segment(0) + "/" + pt.segment(1) + "/" + pt.segment(2) + "/" + pt
									.segment(3));
							// root is the device and leading slash, if any.
							String root = (pt.getDevice() == null ? "" : pt.getDevice()) + (pt.isAbsolute() ? "/" : "");
							monitor.subTask(root + prefix + "/.../" + lastName);
						} else {
							monitor.subTask(str);
						}

						// An empty comment is replaced by a fixed default text.
						if (wizard.comments.length() <= 0) {
							Checkin(connectionname, lst.get(j).toString(), "Checked in from Eclipse");
						} else {
							Checkin(connectionname, lst.get(j).toString(), wizard.comments);
						}
						monitor.worked(1);
					}
				}
				monitor.done();
			}
		};
		try {
			// fork is true so the job runs off the UI thread; exceptions from it are only traced.
			new ProgressMonitorDialog(getShell()).run(true, false, op);
		} catch (InterruptedException ex) {
			UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
		} catch (InvocationTargetException ex) {
			UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
		}
		return wizard.refreshresources;

	}

	/**
	 * Checks in one item through the connection's CMApi and returns its output, or an empty string
	 * when the connection cannot be obtained or the check-in throws. Unlike CheckinAction, the
	 * output is not reported on success.
	 */
	public String Checkin(String connectionName, String fileset, String comments) {
		String str = "";
		UIPlugin.reportMessage("Checking In " + fileset, Message.INFORMATION);
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		// Make a call to the command to checkin
		try {
			str = api.checkin(connectionName, fileset, comments);

		} catch (CmsException e) {
			UIPlugin.reportMessage("Cannot check in resource tree. " + e.toString(), Message.ERROR);
			// Errors containing "is already in static state" are reported and traced but not
			// logged.
			if (e.toString().indexOf("is already in static state") < 0) {
				UIPlugin.logMessage("Cannot check in resource tree. " + e.toString(), this.getClass().getName(),
						Message.ERROR);
			}
			UIPlugin.traceMessage("Cannot check in resource tree. " + e.toString(), this.getClass().getName());
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage("Cannot check in resource tree." + e.toString(), Message.ERROR);
			UIPlugin.logMessage("Cannot check in resource tree. " + e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.traceMessage("Error checking in file." + e.toString(), this.getClass().getName());
			return "";
		}

		return str;
	}
}
