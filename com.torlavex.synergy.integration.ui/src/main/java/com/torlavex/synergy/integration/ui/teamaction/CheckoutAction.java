/*
 * Checks out the workbench-selected resources on a CM server, one repository provider at a time.
 * run groups the selection by provider and, for each group, runs a job in a forked progress
 * dialog. The job loads project details, asks for a default task unless every resource is a
 * product, warns when the task and project releases differ, and filters resources that would
 * create parallel versions. Only then does it hand the survivors to CheckoutFiles, which opens a
 * file-list wizard and calls Checkout once per chosen path. UI work goes through Display.syncExec,
 * so the worker thread waits for each dialog and reads its outcome from the shared fields
 * connectionname, _forcetask, cancel and ret.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;

/**
 * This class will execute CMS command for CMS checkout operation.
 */
public class CheckoutAction extends CCMAction {
	
	/**
	 * Holds the selected resources to perform check out operation on them.
	 */
	String filesetstr = "";
	
	/**
	 * Holds result of check out operation.
	 */
	String result = "";
	
	/**
	 * Holds CMS connection name of CMS session.
	 */
	String connectionname = "";
	
	/**
	 * Holds refresh flag.
	 */
	boolean refresh = true;
	
	/**
	 * Holds forcetask flag.
	 */
	int _forcetask;
	
	/**
	 * Holds return value of wizard-dialog.
	 */
	int ret = -1;
	
	/**
	 * Holds cancel flag to check the status of cancel button.
	 */
	boolean cancel = false;

	/**
	 * Run operation for Check out action to perform CMS
	 * check out operation.
	 * 
	 * @param action Action for which to run check out operation.
	 */
	
	public void run(IAction action) {
		// These are instance fields, so values from a previous invocation of this action object
		// are cleared first.
		filesetstr = "";
		result = "";
		
		// Each provider key gets its own progress dialog, run one after another in this loop.
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
		for (Iterator iter = table.keySet().iterator(); iter.hasNext();) {
			
			// The cast requires every provider in the mapping to be a CMSRepositoryProvider; any
			// other provider type would throw ClassCastException here.
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if (provider == null) {
				UIPlugin.traceMessage("Provider is null. ",this.getClass().getName());
				UIPlugin.reportMessage("Provider is null. ",Message.ERROR);
				UIPlugin.logMessage("Provider is null. ",this.getClass().getName(),Message.ERROR);
				return;
			}

			List<IResource> list = table.get(provider);

			final IResource[] providerResources = list.toArray(new IResource[list.size()]);
			// The project is taken from the first resource only, so all resources of one provider
			// are treated as belonging to that project. A pending sync returns from run itself,
			// which also skips every provider not yet handled.
			IProject prj = providerResources[0].getProject();
			if (checkIfSyncNeeded(prj))
				return;

			// The dialog forks this runnable onto a non-UI thread (see the run call at the end of
			// the loop), which is why every dialog below is wrapped in syncExec.
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {

					// The six units are consumed by the worked(1) calls at start, after project
					// details, after the task prompt, after the parallel check and at the end;
					// CheckoutFiles may restart the count.
					monitor.beginTask("Check out", 6);
					monitor.worked(1);
					
					IResource res = providerResources[0];

					IProject prj = res.getProject();
					CMSResource cmsresource = null;

					monitor.subTask("Getting project information");
					try {
						// A failure here ends only this provider's job; the outer loop still goes
						// on to the next provider.
						cmsresource = TeamPlugin.getProjectDetails(prj);
					} catch (CmsException e) {
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
						UIPlugin.reportMessage(e.toString(), Message.ERROR);
						UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
						return;
					}
					monitor.worked(1);

					// Stored in the field, not a local, because the UI runnables and CheckoutFiles
					// read connectionname later.
					connectionname = cmsresource.connectionName;

					// get the 'is_product' attribute for each resource to be
					// checked out
					// and for all resources whose 'is_product' value is TRUE,
					// don't ask for the task.
					boolean allResourcesAreProducts = true;
					try {
						CMApi api = UIPlugin.getCCMObject(connectionname);

						String[] results;
						String delim = api.getDelimiter(connectionname);

						// Builds the project spec as name, delimiter, version, then
						// colon-separated type and instance; for example, with delimiter "~" this
						// gives "proj~1.0:project:1".
						StringBuilder pfname = new StringBuilder();
						pfname.append(cmsresource.name);
						pfname.append(delim);
						pfname.append(cmsresource.version);
						pfname.append(":");
						pfname.append(cmsresource.type);
						pfname.append(":");
						pfname.append(cmsresource.instance);

						// Stops at the first resource whose is_product value is not "TRUE" in any
						// letter case. The catches below also clear the flag, so any lookup
						// failure falls back to asking for a task.
						for (int k = 0; k < providerResources.length; k++) {
							results = api.getObjectProperties(connectionname,
									providerResources[k].getLocation()
											.toString(), pfname.toString(),
									new String[] { "is_product" });
							if (!"TRUE".equalsIgnoreCase(results[0])) {
								allResourcesAreProducts = false;
								break;
							}
						}
					} catch (CmsException err) {
						allResourcesAreProducts = false;
					} catch (BlankPasswordException err) {
						allResourcesAreProducts = false;
					}

					// A second connection lookup; if it fails, the error is reported and the job
					// ends before any checkout.
					CMApi api;
					try {
						api = UIPlugin
								.getCCMObject(connectionname);
					} catch (CmsException err) {
						String str = err.toString();
						UIPlugin.reportMessage(str, Message.ERROR);
						return;
					}

					if (!allResourcesAreProducts) {
						// 0 means no task yet. The UI-thread loop keeps calling forceDefTask until
						// it returns nonzero, and an exception sets -1 so the loop ends. If
						// forceDefTask keeps returning 0, the loop keeps asking.
						_forcetask = 0;
						final String thisconnectionname = connectionname;

						// ask for a default task on the UI thread
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								while (_forcetask == 0) {
									try {
										_forcetask = UIPlugin
												.forceDefTask(thisconnectionname);
									} catch (CmsException e) {
										UIPlugin
												.logMessage(e.toString(),
														this.getClass()
																.getName(),
														Message.ERROR);
										UIPlugin.reportMessage(e.toString(),
												Message.ERROR);
										_forcetask = -1;
										return;
									}
								}
							}
						});

						monitor.worked(1);

						// Any -1, whether set by the catch above or returned by forceDefTask,
						// stops this provider's checkout.
						if (_forcetask == -1) {
							UIPlugin
									.reportMessage(
											"You must have a default task to perform checkout operation.",
											Message.INFORMATION);
							return;
						}

						// Only "release" is requested, so the first returned entry is read as the
						// task's release value further down.
						ArrayList<String> attrList = new ArrayList<String>();
						String dcmdelim = "";
						attrList.add("release");
						String formatter = "@#@$@*@&";
						String[] taskAttrs;
						String queryString = "";
						String taskNumber = "";
						String taskID = "";
						String dbId = "";

						try {
							dcmdelim = api.getDCMDelim(connectionname);
							String defTask = api.getDefaultTask(connectionname);
							defTask = defTask.trim();

							// The task id is the text before the first colon of the trimmed
							// default-task string.
							int ind = defTask.indexOf(":");
							taskID = defTask.substring(0, ind);

							// A delimiter found after position 0 splits the id into database id
							// and task number. For example, with delimiter "#", "db1#42" gives
							// task_number='42' and created_in='db1', while "42" alone gives
							// task_number='42'. A delimiter at position 0 takes the else branch
							// with the whole id.
							int delimIndex = taskID.indexOf(dcmdelim);
							if (delimIndex > 0) {
								dbId = taskID.substring(0, delimIndex);
								taskNumber = taskID.substring(delimIndex + 1,
										taskID.length());
								queryString = new StringBuilder().append(
										"task_number='").append(taskNumber)
										.append("'").append(" and created_in='")
										.append(dbId).append("'").toString();
							} else {
								queryString = new StringBuilder().append(
										"task_number='").append(taskID)
										.append("'").toString();
							}

							taskAttrs = api.taskQuery(connectionname,
									queryString, attrList, formatter, "\n");
						} catch (CmsException err) {
							String str = err.toString();
							UIPlugin.reportMessage(str, Message.ERROR);
							return;
						} catch (BlankPasswordException err) {
							String str = err.toString();
							UIPlugin.reportMessage(str, Message.ERROR);
							return;
						}

						// Reset because a true value left from an earlier run would otherwise
						// abort this one.
						cancel = false;
						// retrieve the task release
						if (taskAttrs == null || taskAttrs.length < 1) {
							UIPlugin
									.reportMessageWithFocus(
											"Unable to retrieve task release value.",
											Message.WARNING);
						} // compare task and project release values
						else {
							String taskRelease = taskAttrs[0];
							String projectRelease = cmsresource.release;

							// A null project release skips the check. The comparison is exact and
							// case-sensitive, so "1.0" and "1.0 " count as different.
							if ((projectRelease != null)
									&& (projectRelease.compareTo(taskRelease) != 0)) {
								Display.getDefault().syncExec(new Runnable() {
									public void run() {

										// Answering No sets the shared cancel field, which the
										// worker reads right after syncExec returns.
										if (!MessageDialog
												.openQuestion(
														UIPlugin.getDefault().getShell(),
														"Synergy",
														"Project release value is different than the task release value. Are you sure you want to proceed with checkout?")) {
											cancel = true;
										}
									}
								});
							}

							if (cancel)
								return;
						}
					}

					int len = providerResources.length;

					monitor.setTaskName("Checking for parallels");
					final ArrayList<IResource> checkoutfiles = new ArrayList<IResource>();

					for (int i = 0; i < providerResources.length; i++) {

						// "TRUE" is the default meaning no parallel. If the lookup throws,
						// continue skips this resource entirely, so it is never offered for
						// checkout.
						String pout = "TRUE";
						try {
							pout = api.getParallelOnCheckOut(
									connectionname, providerResources[i]
											.getLocation().toString());
						} catch (CmsException err) {
							UIPlugin.traceMessage(err.toString(),
									this.getClass().getName());
							UIPlugin
									.reportMessage(err.toString(), Message.ERROR);
							UIPlugin.logMessage(err.toString(), this.getClass()
									.getName(), Message.ERROR);
							continue;
						} catch (BlankPasswordException err) {
							UIPlugin.traceMessage(err.toString(),
									this.getClass().getName());
							UIPlugin
									.reportMessage(err.toString(), Message.ERROR);
							UIPlugin.logMessage(err.toString(), this.getClass()
									.getName(), Message.ERROR);
							continue;
						}

						// With the notify preference off, every resource is kept regardless of
						// pout. With it on, any value other than exactly "TRUE" is treated as
						// parallel details, and the resource is kept only if the user confirms.
						if (UIPlugin.preferencenew.NOTIFYPARALLELCHEKCOUT) {
							if (pout.compareTo("TRUE") != 0) {
								monitor.subTask(new StringBuilder().append(
										"Checking out the object ").append(
										providerResources[i].getName()).append(
										" will result in parallel. ")
										.toString());
								UIPlugin.reportMessage(new StringBuilder()
										.append("Checking out the object ")
										.append(providerResources[i].getName())
										.append(" will result in parallel. ")
										.toString(), Message.INFORMATION);
								UIPlugin.reportMessage(pout, Message.INFORMATION);
								// Copied into final locals so the anonymous Runnable can capture
								// this iteration's values.
								final IResource resource = providerResources[i];
								final String out = pout;
								Display.getDefault().syncExec(new Runnable() {
									public void run() {

										if (MessageDialog
												.openQuestion(
														UIPlugin.getDefault().getShell(),
														"Synergy",
														new StringBuilder()
																.append(
																		"Checking out the object ")
																.append(
																		resource
																				.getName())
																.append(
																		" will result in parallel.\n")
																.append(out)
																.append(
																		"\nDo you want to continue?")
																.toString())) {
											checkoutfiles.add(resource);
										}
									}

								});
							}

							else
								checkoutfiles.add(providerResources[i]);
						}

						else {
							checkoutfiles.add(providerResources[i]);
						}
					}
					monitor.worked(1);

					// When every resource was dropped or refused, the job ends here without
					// opening the wizard.
					if (checkoutfiles.size() <= 0) {
						return;
					}

					IResource chekcOutResources[] = checkoutfiles
							.toArray(new IResource[checkoutfiles.size()]);

					len = chekcOutResources.length;
					refresh = true;
					// For several files the progress is restarted with one unit per file plus two,
					// e.g. 3 files give 5 units.
					if (len > 1) {
						monitor.beginTask("Check out", len + 2);
						monitor.worked(1);
					} else
						monitor.setTaskName("Check out");

					// A null result means the wizard was not confirmed; an empty set means nothing
					// needs refreshing.
					final Set<IResource> resources = CheckoutFiles(
							connectionname, chekcOutResources, monitor);

					if (resources == null || resources.size() == 0) {
						refresh = false;
						return;
					}

					if (resources.size() > 0) {
						// refresh only the lowest level resources
						final ArrayList<IResource> lowlist = UIPlugin
								.getLowestLevelResources(resources
										.toArray(new IResource[resources.size()]));

						// Views for this connection and the collected resources are refreshed on
						// the UI thread, since workbench views must be touched there.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ArrayList<String> clist = new ArrayList<String>();
								clist.add(connectionname);
								UIPlugin.syncRefreshViews(null, clist);
								UIPlugin
										.refreshResource(lowlist
												.toArray(new IResource[lowlist
														.size()]));
							}
						});
					}
					monitor.worked(1);
				}
			};

			try {
				// fork=true runs the job off the UI thread; cancelable=false hides the cancel
				// button. Exceptions are only reported, and the loop moves on to the next
				// provider.
				new ProgressMonitorDialog(getShell()).run(true, false, runnable);
			} catch (InterruptedException ex) {
				UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
				UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			} catch (InvocationTargetException ex) {
				UIPlugin.traceMessage(ex.toString(), this.getClass().getName());
				UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			}
		}
	}
	
	/**
	 * This method will check out selected files from the perspective.
	 * 
	 * @param _connectionName This is the CMS session connection name.
	 * @param fileset This is the set of selected resources on which to perform
	 * check out operation.
	 * @param monitor Progress reports.
	 */
	
	public Set<IResource> CheckoutFiles(final String _connectionName,
			final IResource fileset[], IProgressMonitor monitor) {
		// wizard for selecting the files and adding a check out comment
		final FileListWizard wizard = new FileListWizard(_connectionName);
		// The wizard fields must be set before the dialog opens: resset supplies the candidate
		// files, and showcommentbox adds the comment field.
		wizard.header = "Check Out";
		wizard.message = "Select Files to Check Out.";
		wizard.resset = fileset;
		wizard.showcommentbox = true;

		// The dialog result is written to the field ret because the anonymous Runnable cannot
		// assign a local variable of this method.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				CMSWizardDialog dialog = new CMSWizardDialog(UIPlugin
						.getDefault().getShell(), wizard, "Check Out");
				ret = dialog.open();
			}
		});
		// Any result other than OK returns null, which run treats as nothing to refresh.
		if (ret != Window.OK)
			return null;

		connectionname = _connectionName;
		// tableitems holds the entries the user left selected; each entry's toString value is used
		// as the path to check out.
		ArrayList lst = wizard.tableitems;

		int len = fileset.length;
		int len2 = lst.size();

		// If the user deselected files, progress restarts with one unit per chosen file plus two.
		if (len != len2) {
			monitor.beginTask("Check out", len2 + 2);
			monitor.worked(1);
		}

		if (lst != null) {
			for (int j = 0; j < lst.size(); j++) {
				String str = lst.get(j).toString();
				Path pt = new Path(str);
				// The shortened path only labels the progress; Checkout receives the full string.
				str = UIPlugin.getDisplayPath(pt, 3);
				monitor.subTask("Checking out " + str);

				// The single wizard comment is applied to every selected file.
				if (wizard.comments.length() <= 0)
					Checkout(_connectionName, lst.get(j).toString(), "");
				else
					Checkout(_connectionName, lst.get(j).toString(),
							wizard.comments);
				monitor.worked(1);
			}
		} else
			monitor.worked(len);

		// Returns the wizard's refreshresources set rather than the list just checked out; run
		// refreshes exactly these.
		return wizard.refreshresources;
	}
	
	/** This method executes check out command on the CMS Server. 
	 * 
	 *  @param connectionName Holds the CMS connection name.
	 *  @param fileset Holds the selected resources as a string.
	 *  @param comments Holds the comments associated with selected resource.
	 *  
	 *  @return Returns an empty string.
	 */
	
	public String Checkout(String connectionName, String fileset,
			String comments) {

		UIPlugin.traceMessage(new StringBuilder().append("Called Checkout ")
				.append(fileset).toString(), this.getClass().getName());
		UIPlugin.reportMessage(new StringBuilder().append("Checking Out ")
				.append(fileset).toString(), Message.INFORMATION);
		String str = "";
		String command = "";
		// The command text is only written to the trace at the end; the checkout itself goes
		// through api.checkout.
		command = new StringBuilder().append(" co  ").append(fileset).append(
				" /c \"").append(comments).append("\"").toString();
		CMSResource output = null;
		String delim = "";
		CMApi api = null;
		
		try {
			// The delimiter is used only to format the success message.
			delim = CorePlugin.getDelimiter(connectionName);
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(),
					Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}

		try {
			// Failures are reported but not rethrown, so output stays null and no success message
			// is shown; the caller's loop continues with the next file.
			output = api.checkout(connectionName, fileset, comments);
		} catch (CmsException e) {
			UIPlugin.traceMessage(new StringBuilder().append(
					"Error checking out file. ").append(e.toString())
					.toString(), this.getClass().getName());
			UIPlugin.reportMessage(new StringBuilder().append(
					"Error checking out file. ").append(e.toString())
					.toString(), Message.ERROR);
			UIPlugin.logMessage(new StringBuilder().append(
					"Error checking out file. ").append(e.toString())
					.toString(), this.getClass().getName(), Message.ERROR);

		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage(new StringBuilder().append(
					"Error checking out file. ").append(e.toString())
					.toString(), this.getClass().getName());
			UIPlugin.reportMessage(new StringBuilder().append(
					"Error checking out file. ").append(e.toString())
					.toString(), Message.ERROR);
			UIPlugin.logMessage(new StringBuilder().append(
					"Error checking out file. ").append(e.toString())
					.toString(), this.getClass().getName(), Message.ERROR);
		}
		if (output != null) {
			// Reports the object name followed by name, delimiter and new version, e.g. "Object
			// a.c checked out to a.c~2".
			UIPlugin.reportMessage(new StringBuilder().append("Object ").append(
					output.name).append(" checked out to ").append(output.name)
					.append(delim).append(output.version).toString(),
					Message.INFORMATION);
		}
		UIPlugin.traceMessage(new StringBuilder().append("Executing ").append(
				command).append("-").append(str).toString(), this.getClass()
				.getName());
		fileset = "";
		// str is never reassigned, so this always returns the empty string; the outcome reaches
		// the user only through the messages above.
		return str;
	}
}
