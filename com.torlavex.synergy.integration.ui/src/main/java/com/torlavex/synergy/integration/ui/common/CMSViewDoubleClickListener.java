/*
 * Handles double clicks in the repository, task, history and change request viewers by opening the
 * one selected model object in an editor. doubleClick insists on exactly one selected row and
 * passes its model to openObject, which turns away anything that is not a file or history item.
 * getWorkSpaceResource then tries to match the object to a file in the workspace. If it matches,
 * that file opens in its default editor. Otherwise the server copy opens read-only through
 * CMSViewEditorInput, falling back to the default text editor if the chosen editor fails.
 */
package com.torlavex.synergy.integration.ui.common;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.changerequestview.CMSChangeRequestViewer;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.ui.repositoryview.CMSRepositoryViewer;
import com.torlavex.synergy.integration.ui.taskview.CMSTaskViewer;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Handler to deal with selection double click events on different views and
 * performs default action.
 */

public class CMSViewDoubleClickListener implements IDoubleClickListener {
	public CMSViewModel model;

	boolean retvalue = false;

	/**
	 * Handles selection double click
	 * 
	 * @param event
	 */
	public void doubleClick(DoubleClickEvent event) {

		// A double click with no viewer does nothing.
		Viewer viewer = event.getViewer();
		if (viewer == null) {
			return;
		}

		// The four branches differ only in the viewer class and in whether the selection comes
		// from a tree or a table.
		if (viewer instanceof CMSRepositoryViewer) {
			CMSRepositoryViewer vwr = (CMSRepositoryViewer) event.getViewer();
			TreeItem[] sellist = vwr.getTree().getSelection();
			// Together these tests reject a missing, empty or multiple selection, so only a
			// selection of exactly one item goes on.
			if (sellist == null || sellist.length > 1 || sellist.length < 1) {
				UIPlugin
						.reportMessage(
								"You must select only one object for this operation.",
								Message.INFORMATION);
				return;
			}

			// The cast needs the viewer to store a CMSViewModel as each item's data; other data
			// would raise a ClassCastException.
			CMSViewModel target = (CMSViewModel) ((Item) sellist[0]).getData();
			openObject(target);
		} else if (viewer instanceof CMSTaskViewer) {
			CMSTaskViewer vwr = (CMSTaskViewer) event.getViewer();
			TreeItem[] sellist = vwr.getTree().getSelection();
			if (sellist == null || sellist.length > 1 || sellist.length < 1) {
				UIPlugin
						.reportMessage(
								"You must select only one object for this operation.",
								Message.INFORMATION);
				return;
			}

			CMSViewModel target = (CMSViewModel) ((Item) sellist[0]).getData();
			openObject(target);
		} else if ((Object) viewer instanceof CMSHistoryViewer) {
			CMSHistoryViewer vwr = (CMSHistoryViewer) (Object) event.getViewer();
			// The history viewer is table based, so its selection is TableItems rather than
			// TreeItems.
			TableItem[] sellist = vwr.getTable().getSelection();
			if (sellist == null || sellist.length > 1 || sellist.length < 1) {
				UIPlugin
						.reportMessage(
								"You must select only one object for this operation.",
								Message.INFORMATION);
				return;
			}

			CMSViewModel target = (CMSViewModel) ((Item) sellist[0]).getData();
			openObject(target);
		} else if (viewer instanceof CMSChangeRequestViewer) {
			CMSChangeRequestViewer vwr = (CMSChangeRequestViewer) event
					.getViewer();
			TreeItem[] sellist = vwr.getTree().getSelection();
			if (sellist == null || sellist.length > 1 || sellist.length < 1) {
				UIPlugin
						.reportMessage(
								"You must select only one object for this operation.",
								Message.INFORMATION);
				return;
			}

			CMSViewModel target = (CMSViewModel) ((Item) sellist[0]).getData();
			openObject(target);
		}
	}

	/*
	 * This private method finds the default application for the object and opens the object in the associated application
	 */
	private void openObject(CMSViewModel target) {
		// An item without model data is ignored silently.
		if (target == null) {
			return;
		}

		int targettype = target.getType();
		// History items pass as well as files, so a file version picked from the history view can
		// be opened.
		if (targettype != ICMSElement.FILE
				&& targettype != ICMSElement.HISTORYITEM) {
			UIPlugin
					.reportMessage(
							"Double click operation is available for file type objects only.",
							Message.INFORMATION);
			return;
		}

		String typeString = target.getTypeString();
		// The type string is checked separately, case-insensitively, so an element of an allowed
		// type whose type string is "dir" or "DIR" is still refused.
		if (typeString.compareToIgnoreCase("dir") == 0) {
			UIPlugin
					.reportMessage(
							"Double click operation is available for file type objects only.",
							Message.INFORMATION);
			return;
		}

		// A null result means the object is not backed by a matching workspace file, which selects
		// the server-copy branch below.
		IResource res = getWorkSpaceResource(target);

		// work with Platform Workbench
		IWorkbench wrk = UIPlugin.getDefault().getWorkbench();
		IEditorRegistry registry = wrk.getEditorRegistry();
		IWorkbenchWindow win = wrk.getActiveWorkbenchWindow();
		IWorkbenchPage page = win.getActivePage();

		if (page == null) {
			UIPlugin.reportMessage("Cannot access Workbench page.",
					Message.ERROR);
			return;
		}

		if (res != null) {
			// file is already a part of the workspace

			if (page == null) {
				UIPlugin.reportMessage("Cannot access Workbench page.",
						Message.ERROR);
				return;
			}

			IEditorDescriptor descriptor = registry.getDefaultEditor(res
					.getName());
			try {
				// Follows the workbench open strategy for whether the new editor takes focus.
				boolean activate = OpenStrategy.activateOnOpen();

				if (descriptor == null) {
					// The IFile cast holds because directories were refused above, so
					// getWorkSpaceResource used getFileForLocation. With no registered default
					// editor, IDE.openEditor chooses one itself.
					IDE.openEditor(page, (IFile) res, activate);
				} else {
					page.openEditor(new FileEditorInput((IFile) res),
							descriptor.getId(), activate);
				}
			} catch (PartInitException e) {
				// report the message using a dialog and exit the call back
				UIPlugin.reportMessage(e.getMessage(), Message.ERROR);
				// The failure is both reported and shown in a dialog, and the double click then
				// ends.
				UIPlugin.showMessage(e.getMessage(), Message.ERROR);
			}
		} else {
			// file is not a part of the workspace. Use ViewEditor to
			// visualise
			// the contents
			IEditorDescriptor descriptor = registry.getDefaultEditor(target
					.getName());
			// The editor is chosen from the object's name because no workspace file exists to look
			// it up by.
			String id = null;
			if (descriptor == null) {
				// use default text editor
				id = "org.eclipse.ui.DefaultTextEditor";
			} else {
				id = descriptor.getId();
			}
			try {
				// if the associated editor cannot open the input, fall back
				// to the default text editor
				UIPlugin.traceMessage("Opening editor " + id, this.getClass()
						.getName());
				// The editor always activates here, and its contents are read through
				// CMSViewEditorInput.getContents from the server element.
				page.openEditor(new CMSViewEditorInput(target.getViewElement()),
						id, true);
			} catch (PartInitException pe) {
				String errstr = "Cannot open editor '"
						+ id
						+ "' associated with file "
						+ target.getName();
				UIPlugin.traceMessage(errstr + ": " + pe.toString(), this
						.getClass().getName());
				UIPlugin.reportMessage(errstr, Message.WARNING);
				UIPlugin.logMessage(pe.toString(), this.getClass().getName(),
						Message.WARNING);

				UIPlugin.traceMessage(
						"Opening default text editor 'org.eclipse.ui.DefaultTextEditor'",
						this.getClass().getName());
				try {
					// Retrying is pointless if the editor that failed was already the default text
					// editor. Rethrowing pe sends it to the pe2 handler below, so it is reported
					// as an error.
					if (id.equals("org.eclipse.ui.DefaultTextEditor")) {
						UIPlugin
								.reportMessage(
										"Failed to open default text editor 'org.eclipse.ui.DefaultTextEditor'",
										Message.ERROR);
						throw pe;
					}
					// try again
					page.openEditor(
							new CMSViewEditorInput(target.getViewElement()),
							"org.eclipse.ui.DefaultTextEditor");
				} catch (PartInitException pe2) {
					// The message names the editor that was first chosen, even when it is the
					// fallback that failed.
					errstr = "Cannot open editor '"
							+ id
							+ "' associated with file "
							+ target.getName();

					UIPlugin.traceMessage(errstr + ": " + pe2.toString(), this
							.getClass().getName());
					UIPlugin.reportMessage(errstr, Message.ERROR);
					UIPlugin.logMessage(errstr + ". \n" + pe2.toString(), this
							.getClass().getName(), Message.ERROR);
				}
			}
		}
	}

	/*
	 * finds out if the file is a part of workspace
	 */
	private IResource getWorkSpaceResource(CMSViewModel target) {

		if (target == null) {
			return null;
		}

		String connection = target.getConnectionName();
		String path = target.getRelativePath();
		String fpname = target.getFourPartName();
		IResource res = null;
		String currentname = "";
		CMSResource cmsresource = null;
		Path realpath = null;
		String delimiter = "";
		CMApi api = null;

		// An empty or missing relative path makes the method ask the server for the object's work
		// area path.
		if (path == null || path.length() < 1) {
			// no local path known, so get the path from the server
			// based on the fourpart name.
			path = getPathFromFourPartName(connection, fpname);
		}

		// getPathFromFourPartName returns an empty string on failure, so this catches both that
		// case and a null path.
		if (path == null || path.length() < 1) {
			return null;
		}
		try {
			api = UIPlugin.getCCMObject(connection);
			delimiter = CorePlugin.getDelimiter(connection);

			cmsresource = api.getObjectProperties(connection, path);
		} catch (CmsException e) {
			// Server errors are not reported here; they only mean no workspace match, and the
			// caller then shows the server copy instead.
			return null;
		} catch (BlankPasswordException e) {
			return null;
		}
		if (cmsresource == null)
			return null;

		if (delimiter == null || delimiter.length() < 1) {
			return null;
		}

		// Rebuilds the four-part name from the server properties, for example name "main.c",
		// delimiter "-", version "3", type "csrc", instance "1" gives "main.c-3:csrc:1". The match
		// with fpname is exact and case-sensitive, so a workspace file at this path that holds a
		// different version is not opened.
		currentname = cmsresource.name + delimiter + cmsresource.version + ":"
				+ cmsresource.type + ":" + cmsresource.instance;
		if (currentname.compareTo(fpname) != 0)
			return null;

		// find out the eclipse IResource that corresponds to the path
		realpath = new Path(path);

		if (realpath == null) {
			return null;
		}

		// The path is treated as a file system location. getFileForLocation gives null when that
		// location lies outside the workspace projects.
		IWorkspaceRoot root = UIPlugin.getWorkspace().getRoot();
		String typeString = target.getTypeString();
		if (typeString.compareToIgnoreCase("dir") == 0) {
			res = root.getContainerForLocation(realpath);
		} else {
			res = root.getFileForLocation(realpath);
		}

		return res;
	}

	/*
	 * Gets the path based on the fourpart name
	 */
	private String getPathFromFourPartName(String connectionName, String fpname) {
		// asks the server for the work area path of the object
		String path = "";
		// Missing inputs give an empty string rather than null; the caller treats both the same.
		if (connectionName == null || connectionName.length() < 1)
			return path;
		if (fpname == null || fpname.length() < 1)
			return path;

		try {
			CMApi api = UIPlugin.getCCMObject(connectionName);
			if (api == null) {
				return path;
			}

			path = api.getObjectWaPath(connectionName, fpname);
		} catch (CmsException e) {
			// Unlike getWorkSpaceResource, this method reports server errors to the user before
			// returning the empty path.
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return path;
		} catch (BlankPasswordException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return path;
		}

		return path;
	}
}
