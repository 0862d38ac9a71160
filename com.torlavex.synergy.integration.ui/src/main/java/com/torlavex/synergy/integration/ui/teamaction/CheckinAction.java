/*
 * Checks in the selected workspace resources one repository provider at a time. run groups the
 * selection by provider and stops if that provider's project needs a sync. Otherwise it runs a
 * progress-dialog job on a worker thread: the job saves dirty editors on the UI thread, looks up
 * the project's connection name and calls CheckinFiles. CheckinFiles shows a file-list wizard on
 * the UI thread and calls Checkin once per chosen item. The fields compare, ret, connectionname,
 * refresh and retcode carry values between the worker thread and the UI-thread runnables, so each
 * run overwrites them.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.commondialogs.CMSWizardDialog;
import com.torlavex.synergy.integration.ui.commondialogs.FileListWizard;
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
import org.eclipse.swt.widgets.Display;

/**
 *Checks in the selected resources of each team provider.
 */
public class CheckinAction extends CCMAction {
	String filesetstr = "";

	String result = "";

	String connectionname = "";

	boolean refresh = true;

	/**
	 * Set by the UI-thread save step: true means saving the dirty files did not succeed, and the
	 * job stops before any check-in.
	 */
	boolean ret = true;

	/**
	 * Result of the wizard dialog in CheckinFiles, written on the UI thread and read on the worker
	 * thread after syncExec returns.
	 */
	int retcode = -1;

	String compare = "";

	public void run(IAction action) {
		filesetstr = "";
		result = "";
		UIPlugin.traceMessage("Checkin run() called ", this.getClass().getName());
		// Prepare to iterate over the hashtable
		Hashtable table = this.getProviderMapping(this.getSelectedResources());
		// Each key is a provider and its value is the list of selected resources it manages; keys
		// are handled in iteration order.
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			// Find the team provider for this project
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if (provider != null) {
				// Get the associated resources and perform the command
				List list = (List) table.get(provider);
				final IResource[] providerResources = (IResource[]) list.toArray(new IResource[list.size()]);
				// Only the first resource's project is checked for a pending sync and later used
				// for the connection details.
				IProject prj = providerResources[0].getProject();
				// A project that needs syncing ends the whole run, so providers later in the
				// iteration are not processed.
				if (this.checkIfSyncNeeded(prj)) {
					return;
				}
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Four units at first; the total is replaced further down when more than
						// one resource is checked in.
						monitor.beginTask("Check in", 4);
						monitor.worked(1);
						compare = "";
						for (int c = 0; c < providerResources.length; c++) {
							compare = compare + providerResources[c].getName() + "@@@";
						}
						ret = false;
						// Saving editors has to happen on the UI thread, so the worker blocks here
						// until the save finishes and ret is set.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (!UIPlugin.saveDirtyFiles(compare)) {
									ret = true;
								}
							}
						});
						if (ret) {
							return;
						}
						final IResource resource = providerResources[0];
						CMSResource cmsresource = null;
						monitor.subTask("Getting project information");
						try {
							// On failure the error is traced, reported and logged, and the job
							// ends with nothing checked in.
							cmsresource = TeamPlugin.getProjectDetails(resource.getProject());
						} catch (CmsException e) {
							UIPlugin.traceMessage("Cannot get project details. " + e.toString(), this
									.getClass().getName());
							UIPlugin.reportMessage("Cannot get project details. " + e.toString(), Message.ERROR);
							UIPlugin.logMessage("Cannot get project details. " + e.toString(), this
									.getClass().getName(), Message.ERROR);
							return;
						}
						monitor.worked(1);
						monitor.subTask("Check in files");
						connectionname = cmsresource.connectionName;
						refresh = true;
						int len = providerResources.length;
						refresh = true;
						// With several resources the task restarts with one unit per resource plus
						// two, matching the per-item worked calls in CheckinFiles.
						if (len > 1) {
							monitor.beginTask("Check in", len + 2);
							monitor.worked(1);
						} else {
							monitor.setTaskName("Check in");
						}
						// Null when the wizard is cancelled, otherwise the resources the wizard
						// marks for refresh.
						Set resources = CheckinFiles(connectionname, providerResources, monitor);
						if (resources != null && resources.size() > 0) {
							if (resources.size() > 0) {
								// Only the lowest-level resources are refreshed, together with the
								// views of this connection, on the UI thread.
								final ArrayList<IResource> lowlist = UIPlugin
										.getLowestLevelResources((IResource[]) resources
												.toArray(new IResource[resources.size()]));
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										ArrayList<String> clist = new ArrayList<String>();
										clist.add(connectionname);
										UIPlugin.syncRefreshViews(null, clist);
										UIPlugin.refreshResource(lowlist
												.toArray(new IResource[lowlist.size()]));
									}
								});
							}
							monitor.worked(1);
						} else {
							refresh = false;
						}
					}
				};
				try {
					// fork is true so the job runs off the UI thread; cancelable is false so the
					// dialog offers no cancel button.
					new ProgressMonitorDialog(getShell()).run(true, false, op);
				} catch (InterruptedException ex) {
					UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
					UIPlugin.reportMessage(ex.toString(), Message.ERROR);
				} catch (InvocationTargetException ex) {
					UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
					UIPlugin.reportMessage(ex.toString(), Message.ERROR);
				}
			} else {
				// A null provider is traced, reported and logged, and the whole run stops.
				UIPlugin.traceMessage("Provider is null ", this.getClass().getName());
				UIPlugin.reportMessage("Provider is null ", Message.ERROR);
				UIPlugin.logMessage("Provider is null ", this.getClass().getName(), Message.ERROR);
				return;
			}

		} // End of while

		return;

	}

	/**
	 * Shows the file-list wizard preset with fileset, then checks in each item the user kept in
	 * the table with one Checkin call per item. Each call uses the wizard comment, or a default
	 * text when the comment is empty. Checkin receives the connectionname field set by run, not
	 * the connectionName parameter.
	 */
	public Set<IResource> CheckinFiles(String connectionName, IResource[] fileset, IProgressMonitor monitor) {
		// Run the wizard and get the data
		FileListWizard wizard = new FileListWizard(connectionName);
		wizard.header = "Check in";
		wizard.message = "Select Files to Check In.";

		wizard.resset = fileset;
		wizard.showcommentbox = true;
		wizard.showtaskbox = false;
		// The dialog opens through syncExec because this method is called from the progress job's
		// worker thread; retcode carries the result back.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin.getDefault().getShell(), wizard, "Check In");
				retcode = dialog.open();
			}
		});

		if (retcode != Window.OK) {
			return null;
		}

		// Actual processing
		ArrayList lst = wizard.tableitems;
		int filesetLength = fileset.length;
		int itemCount = lst.size();
		// If the kept items differ in number from the preset files, the monitor restarts with one
		// unit per kept item plus two; with 5 preset files and 3 kept, the total becomes 5.
		if (filesetLength != itemCount) {
			monitor.beginTask("Check in", itemCount + 2);
			monitor.worked(1);
		}
		if (lst != null) {
			for (int j = 0; j < lst.size(); j++) {
				String str = lst.get(j).toString();
				Path pt = new Path(str);
				str = UIPlugin.getDisplayPath(pt, 3);
				monitor.subTask("Checking in " + str);
				// An empty comment is replaced by a fixed default text.
				if (wizard.comments.length() <= 0) {
					Checkin(connectionname, lst.get(j).toString(), "Checked in from Eclipse");
				} else {
					Checkin(connectionname, lst.get(j).toString(), wizard.comments);
				}
				monitor.worked(1);
			}
		}
		return wizard.refreshresources;
	}

	/**
	 * Checks in one item through the connection's CMApi and returns the command output. It returns
	 * an empty string when the connection cannot be obtained or the check-in throws.
	 */
	public String Checkin(String connectionName, String fileset, String comments) {
		String str = "";
		UIPlugin.reportMessage("Checking In " + fileset, Message.INFORMATION);
		String command = "";
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}
		// Used only in the trace message below; the actual check-in goes through api.checkin.
		command = " ci  " + fileset + " /c \"" + comments + "\"";
		// Make a call to the command to checkin
		try {
			str = "";
			str = api.checkin(connectionName, fileset, comments);

		} catch (CmsException e) {
			UIPlugin.traceMessage("Error checking in file. " + e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error checking in file. " + e.toString(), Message.ERROR);
			// Errors containing "is already in static state" are still traced and reported, but
			// are not written to the log.
			if (e.toString().indexOf("is already in static state") < 0) {
				UIPlugin.logMessage("Error checking in file. " + e.toString(), this.getClass().getName(),
						Message.ERROR);
			}
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error checking in file. " + e.toString(), this.getClass().getName());
			UIPlugin.reportMessage("Error checking in file. " + e.toString(), Message.ERROR);
			UIPlugin.logMessage("Error checking in file. " + e.toString(), this.getClass().getName(),
					Message.ERROR);
			return "";
		}
		UIPlugin.traceMessage("Executing " + command + "-" + str, this.getClass().getName());
		UIPlugin.reportMessage(str, Message.INFORMATION);
		return str;
	}
}
