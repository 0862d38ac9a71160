/*
 * Checks in the work-area files or folders behind the items selected in the change request tree.
 * For each selected item, run turns the four-part name into a work-area path through the
 * connection's CMApi, maps that path to a workspace resource, and then runs Checkin inside a
 * progress dialog. After a non-empty result it refreshes the Synergy views for the connection and
 * the affected workspace resources. The workspace resource-change listener is detached around each
 * item's check-in and reattached on each of run's return paths after that point. isEnabled applies
 * matching selection rules, so the action is offered only for files and folders.
 */
package com.torlavex.synergy.integration.extension.changerequestviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestView;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.changerequestview.ICMSChangeRequestAction;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.teamaction.CCMAction;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**If the user selects a resource in the change request viewer, this class 
 * Handles the Check In actions for that resource
 * E.g. The actual physical file in the work area 
 * will be checked in into Synergy and the resource's status becomes "Checked in" */
public class CMSChangeRequestCheckInAction extends CCMAction implements
		ICMSChangeRequestAction {

	/**
	 * Reset to true at the start of each progress run and cleared when Checkin returns nothing; as
	 * a field it is shared with the runnable.
	 */
	boolean refresh = true;
	int retcode = -1;
	/**
	 * Work-area path of the current item, written by run before the progress dialog starts and
	 * read by the runnable, so it must be set first.
	 */
	String objectPath;

	public void run(CMSChangeRequestAction action) {

		CMSChangeRequestView myview = action.getChangeRequestView();
		if (myview == null) {
			return;
		}
		final CMSViewModel model = myview.getModel();
		if (model == null) {
			return;
		}
		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		// Models are copied out of the tree items up front, so the loop below works on a snapshot
		// of the selection.
		TreeItem[] sellist = viewer.getTree().getSelection();
		CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for (int index = 0; index < sellist.length; index++) {
			TreeItem item = sellist[index];
			CMSViewModel mdl = (CMSViewModel) item.getData();
			dataArray[index] = mdl;
		}
		// A return anywhere in this loop ends the whole action, so items after a connection node,
		// an empty name or a failed lookup are not checked in.
		for (int i = 0; i < dataArray.length; i++) {
			final CMSViewModel mdl = dataArray[i];
			final String fpName = mdl.getFourPartName();
			if (mdl == null) {
				return;
			}
			if (mdl.getType() == ICMSElement.CONNECTION) {
				return;
			}
			if (mdl.getType() == ICMSElement.FILE || mdl.getType() == ICMSElement.FOLDER) {
				final String connectionName = mdl.getConnectionName();
				// An empty four-part name cannot be turned into a work-area path, so the user is
				// told and the action stops.
				if (fpName.length() < 1) {
					MessageDialog.openInformation(
							UIPlugin.getDefault().getShell(), "Synergy",
							"Unable to find file path name");
					return;
				}
				CMApi api = null;
				try {
					// The four-part name is translated into a path on disk in the connection's
					// work area; both failure types are logged and shown, and they end the action
					// before the listener is touched.
					api = UIPlugin.getCCMObject(connectionName);
					objectPath = api.getObjectWaPath(connectionName, fpName);

				} catch (CmsException e) {
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				} catch (BlankPasswordException e) {
					UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
					return;
				}

				// The workspace listener is detached before the check-in changes files on disk;
				// it is reattached before this method leaves the item.
				UIPlugin.getDefault().removeResourceChangeListener();
				IWorkspace wk = getWorkspace();
				Path resourcePath = new Path(objectPath);
				resourcePath.removeLastSegments(1);
				IWorkspaceRoot root = wk.getRoot();

				IResource res = null;
				// Files and folders need different lookups: a file location maps to an IFile and a
				// folder location to a container, and either lookup gives null when no workspace
				// resource matches.
				if (mdl.getType() == ICMSElement.FILE) {
					res = root.getFileForLocation(resourcePath);
				} else if (mdl.getType() == ICMSElement.FOLDER) {
					res = root.getContainerForLocation(resourcePath);
				}
				if (res == null) {
					UIPlugin.reportMessageWithFocus("Resource "
							+ mdl.getFourPartName()
							+ " does not exist in the work area.",
							Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return;
				}

				final Set<IResource> resSet = new HashSet<IResource>(1);
				resSet.add(res);
				final IProject prj = res.getProject();

				// checkIfSyncNeeded comes from CCMAction; when it returns true for the project,
				// the check-in is skipped and the listener restored.
				if (checkIfSyncNeeded(prj)) {
					UIPlugin.getDefault().addResourceChangeListener();
					return;
				}

				// The dialog forks this runnable onto a worker thread, so view and resource
				// refreshes are pushed back to the UI thread with syncExec.
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						monitor.beginTask("Check in", 3);
						monitor.worked(1);
						monitor.subTask("Check in files");
						refresh = true;

						int len = dataArray.length;
						// For a multi-item selection the task restarts with len + 2 units, so
						// three items give five units; a single item keeps the three-unit task.
						if (len > 1) {
							monitor.beginTask("Check in", len + 2);
							monitor.worked(1);
						} else {
							monitor.setTaskName("Check in");
						}

						// Comments are passed as null; a null or empty result counts as nothing
						// checked in and skips all refreshing.
						String resources = Checkin(connectionName, objectPath,
								null, monitor);

						if (resources == null || resources.length() <= 0) {
							refresh = false;
						} else {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									ArrayList<String> clist = new ArrayList<String>();
									clist.add(connectionName);
									UIPlugin.syncRefreshViews(null, clist);
								}
							});

							// These returns only leave the runnable; the listener is still
							// reattached after the dialog closes.
							if (prj == null) {
								return;
							}
							if (!prj.exists()) {
								return;
							}
							if (!prj.isOpen()) {
								return;
							}
							if (resSet.size() > 0) {
								// Only the first of the lowest-level resources is refreshed from
								// disk to full depth; a CoreException there also skips the
								// refreshResource call.
								final ArrayList<IResource> lowlist = UIPlugin
										.getLowestLevelResources(resSet
												.toArray(new IResource[resSet
														.size()]));

								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										ArrayList<String> clist = new ArrayList<String>();
										clist.add(connectionName);
										IResource parent = lowlist
												.get(0);

										try {
											if (parent != null) {
												parent
														.refreshLocal(
																IResource.DEPTH_INFINITE,
																null);
											}
										} catch (CoreException e) {
											return;
										}
										UIPlugin.refreshResource(lowlist
												.toArray(new IResource[lowlist
														.size()]));

									}
								});
							}
							monitor.worked(1);
						}
					}
				};
				try {
					// fork is true and cancelable is false, so a started check-in cannot be
					// stopped from the dialog; run returns once the runnable ends.
					new ProgressMonitorDialog(UIPlugin.getDefault().getShell())
							.run(true, false, runnable);
				} catch (InterruptedException ex) {
					UIPlugin.traceMessage(ex.toString(), this.getClass()
							.getName());
					UIPlugin.reportMessage(ex.toString(), Message.ERROR);
				} catch (InvocationTargetException ex) {
					UIPlugin.traceMessage(ex.toString(), this.getClass()
							.getName());
					UIPlugin.reportMessage(ex.toString(), Message.ERROR);
				}
				// Reattaching here covers both a normal finish and the two caught exceptions.
				UIPlugin.getDefault().addResourceChangeListener();
			}
		}
	}

	/**
	 * Checks in one path through the connection's CMApi and returns the command output, or an
	 * empty string on any caught failure.
	 */
	public String Checkin(String connectionName, String fileset,
			String comments, IProgressMonitor monitor) {
		String result = "";
		String command = "";
		UIPlugin.reportMessage("Checking In " + fileset, Message.INFORMATION);
		monitor.subTask("Checking in: " + fileset);

		command = "";
		CMApi api = null;
		try {
			api = UIPlugin.getCCMObject(connectionName);
		} catch (CmsException e) {
			UIPlugin.logMessage(e.toString(), this.getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return "";
		}

		// The command text is built only for the trace line below; with fileset /wa/a.c and null
		// comments it reads ci  /wa/a.c /c "null".
		command = " ci  " + fileset + " /c \"" + comments + "\"";
		result = "";
		try {
			result = api.checkin(connectionName, fileset, comments);

		} catch (CmsException e) {
			UIPlugin.traceMessage("Error checking in file. " + e.toString(),
					this.getClass().getName());
			UIPlugin.reportMessage("Error checking in file. " + e.toString(),
					Message.ERROR);
			UIPlugin.logMessage("Error checking in file. " + e.toString(), this
					.getClass().getName(), Message.ERROR);
			return "";
		} catch (BlankPasswordException e) {
			UIPlugin.traceMessage("Error checking in file. " + e.toString(),
					this.getClass().getName());
			UIPlugin.reportMessage("Error checking in file. " + e.toString(),
					Message.ERROR);
			UIPlugin.logMessage("Error checking in file. " + e.toString(), this
					.getClass().getName(), Message.ERROR);
			return "";
		}

		// Progress advances only after a successful check-in.
		monitor.worked(1);

		UIPlugin.traceMessage("Executing " + command + "-" + result, this
				.getClass().getName());
		UIPlugin.reportMessage(result, Message.INFORMATION);

		return result;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Enabled only when the view, its model and every selected item's model exist and each item is
	 * a file or folder; an empty selection never enters the loop and yields true.
	 */
	public boolean isEnabled(CMSChangeRequestAction action) {
		CMSChangeRequestView myview = action.getChangeRequestView();
		if (myview == null) {
			return false;
		}
		CMSViewModel model = myview.getModel();
		if (model == null) {
			return false;
		}

		CMSChangeRequestViewer viewer = action.getChangeRequestViewer();
		TreeItem[] sellist = viewer.getTree().getSelection();
		CMSViewModel[] dataArray = new CMSViewModel[sellist.length];
		for (int index = 0; index < sellist.length; index++) {
			TreeItem item = sellist[index];
			CMSViewModel mdl = (CMSViewModel) item.getData();
			dataArray[index] = mdl;
		}
		for (int i = 0; i < dataArray.length; i++) {
			CMSViewModel mdl = dataArray[i];
			if (mdl == null) {
				return false;
			}
			if (mdl.getType() != ICMSElement.FILE && mdl.getType() != ICMSElement.FOLDER) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty name yields null; otherwise the name is resolved against this extension bundle's
	 * root.
	 */
	public ImageDescriptor getImageDescriptor(String image) {
		if (image.length() > 0) {
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		} else {
			return null;
		}
	}

	/**
	 * Label and tooltip text are returned unchanged.
	 */
	public String getLabel(String text) {
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
