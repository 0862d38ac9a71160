/*
 * Merges two selected history rows by overwriting the workspace file of the row marked current
 * with the contents of the other row's view element. run checks the selection under a busy cursor.
 * It needs exactly two rows with the same connection and the same type, and neither row may be
 * "dir". It then makes sure a default task exists through a synchronous UI call, asks for
 * confirmation, and hands the file to merge. merge sets UIPlugin's successor-link flag and
 * temporary predecessor only for the duration of the write. isEnabled repeats the selection
 * checks, also rejects rows in a working state, and enables the action only when one row is
 * current.
 */
package com.torlavex.synergy.integration.extension.historyviewextension;

import com.torlavex.synergy.integration.core.ICMSElement;
import com.torlavex.synergy.integration.extension.ExtensionPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryAction;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;
import com.torlavex.synergy.integration.ui.historyview.CMSHistoryViewer;
import com.torlavex.synergy.integration.ui.historyview.ICMSHistoryAction;
import com.torlavex.synergy.integration.ui.model.CMSHistoryElement;
import com.torlavex.synergy.integration.ui.model.CMSViewElement;
import com.torlavex.synergy.integration.ui.model.CMSViewModel;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * enabled when
 * exactly two selections
 * none of the selections are directories
 * one of the selections is current version
 * none are in a working state
 */
public class CMSHistoryMergeReplaceCurrentAction implements ICMSHistoryAction {
	/**
	 * Shared between run and its inner syncExec Runnable. A value of 0 means no default task has
	 * been obtained yet, and -1 means the lookup threw. Any other non-zero result from
	 * forceDefTask ends the loop.
	 */
	int _forcetask = 0;
	
	public CMSHistoryMergeReplaceCurrentAction()
	{
	}
	
	public void run(final CMSHistoryAction action)
	{
	    // The whole check, prompt and merge sequence runs synchronously inside this Runnable while
	    // the busy cursor is shown.
	    BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
	        public void run() {
	            CMSHistoryView myview = action.getHistoryView();
	            if (myview == null) {
					return;
				}
				final CMSHistoryViewer viewer = myview.getViewer();
				if (viewer == null) {
					return;
				}
				// With no model there is nothing to merge, so the input is cleared and the user is
				// told to refresh before retrying.
				CMSViewModel mdl = (CMSViewModel)viewer.getInput();
				if (mdl == null) {
				    viewer.setInput(null);
				    String message = "Cannot merge selected objects. Refresh History view and try again.";
				    UIPlugin.reportMessage(message, Message.ERROR);
					return;
				}
				TableItem[] items = viewer.getTable().getSelection();
				// One row or three rows are both ignored silently; only a pair goes on.
				if (items.length > 2 || (items.length < 2)) {
					return;
				}
				CMSViewModel first = (CMSViewModel)items[0].getData();
				CMSViewModel second = (CMSViewModel)items[1].getData();
				String connectionName = first.getConnectionName();
				String tempConnectionName = second.getConnectionName();
				// The check is a string equality test, so rows from two connections such as "A"
				// and "B" stop here with an error.
				if (connectionName.compareTo(tempConnectionName) != 0) {
					UIPlugin.reportMessage("Selected rows have different Connections.", Message.ERROR);
					return;
				}
				String firstTypeString = first.getTypeString();
				String secondTypeString = second.getTypeString();
				if (firstTypeString.compareTo(secondTypeString) != 0) {
					UIPlugin.reportMessage("Selected rows have different types.", Message.ERROR);
					return;
				}
				// Types are already equal at this point, so a pair of "dir" rows is what reaches
				// this warning.
				if (firstTypeString.compareTo("dir") == 0 || (secondTypeString.compareTo("dir") == 0)) {
					UIPlugin.reportMessage("Cannot merge directories", Message.WARNING);
					return;
				}
				// Reset before every run so a -1 left by an earlier failure does not skip the
				// lookup.
				_forcetask = 0;
				final String thisconnectionname = connectionName;
				Display.getDefault().syncExec(new Runnable() {
					public void run()
					{
						// The loop repeats while forceDefTask keeps returning 0. For example,
						// results of 0, 0 and then 7 give three calls, after which the loop ends
						// with 7. An exception sets -1 and leaves at once.
						while (_forcetask == 0) {
							try {
								_forcetask = UIPlugin.forceDefTask(thisconnectionname);
							} catch (CmsException e) {
								UIPlugin.logMessage(e.toString(), getClass().getName(), Message.ERROR);
								UIPlugin.reportMessage(e.toString(), Message.ERROR);
								_forcetask = -1;
								return;
							}
						}
					}
				});
				// On failure the resource change listener is added back before returning, so no
				// merge is attempted without a task.
				if (_forcetask == -1) {
				    String message = "You must have a default task to perform this operation.";
					UIPlugin.reportMessage(message, Message.ERROR);
					UIPlugin.getDefault().addResourceChangeListener();
					return;
				}
				String curVersion = "";
				IResource res = null;
				ICMSElement e1 = first.getNodeElement();
				ICMSElement e2 = second.getNodeElement();
				UIPlugin.reportMessage("Merge " + first.getFourPartName() + " and " + second.getFourPartName(), Message.INFORMATION);
				// The row that is current receives the content. merge writes the contents of its
				// second argument into res and registers that argument as predecessor, so the other
				// row is passed second.
				try {
					// Whichever row is current supplies res and the version shown in the prompt.
					// If the user declines, the method returns before anything is written.
					if (((CMSHistoryElement)e1).isCurrent()) {
						res = ((CMSHistoryElement)e1).getResource();
						curVersion = first.getVersion();
						if (!MessageDialog.openQuestion(ExtensionPlugin.getDefault().getShell(), "Synergy", "Merge and Replace Current Version:\nYou are about to merge the selected objects. The content of current version " + curVersion + " will be overwritten. Continue?")) {
							return;
						}
						merge(res, second, first);
					} else if (((CMSHistoryElement)e2).isCurrent()) {
						res = ((CMSHistoryElement)e2).getResource();
						curVersion = second.getVersion();
						if (!MessageDialog.openQuestion(ExtensionPlugin.getDefault().getShell(), "Synergy", "Merge and Replace Current Version:\nYou are about to merge the selected objects. The content of current version " + curVersion + " will be overwritten. Continue?")) {
							return;
						}
						merge(res, first, second);
					}
					// Refreshes the written file and its direct children so the workspace picks up
					// the new contents.
					res.refreshLocal(IResource.DEPTH_ONE, null);
				}
				catch (CmsException e) {
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
				}
				catch (CoreException e) {
					UIPlugin.reportMessage(e.toString(), Message.ERROR);
				}
			}
	    });
	}
	
	/**
	 * Overwrites the workspace file res with the contents of current's view element, which is
	 * held as temporary predecessor during the write. Returns true only when the write completes.
	 * Failures are traced, logged and reported, and false is returned.
	 */
	boolean merge(IResource res, CMSViewModel current, CMSViewModel other)
	{
		// Register "current" as the predecessor so a successor link is created
		// when its contents are written.
		boolean ret = false;
		// The resource must be a file, because setContents is only available on IFile.
		IFile file = (IFile)res;
		try {
			CMSViewElement dfile = current.getViewElement();
			// The flag and the predecessor are set before setContents so that whatever reacts to
			// the write can see them.
			UIPlugin.setCreateSuccessorLink(true);
			CMSResource cmsresource = new CMSResource();
			CMSViewElement pfile = dfile;
			cmsresource.name = pfile.getName();
			cmsresource.version = pfile.getVersion();
			cmsresource.type = pfile.getTypeString();
			cmsresource.instance = pfile.getInstance();
			// The temporary predecessor carries only the name, version, type and instance of the
			// row whose contents are written.
			UIPlugin.setTempPredeseccor(cmsresource);
			// The arguments are force true and keep-history true, so the local history keeps the
			// old contents even if the file is out of sync.
			file.setContents(dfile.getContents(), true, true, null);
			ret = true;
		}
		catch (CoreException ex) {
		    UIPlugin.traceMessage("Cannot perform merge. " + ex.toString(), getClass().getName());
		    UIPlugin.logMessage("Cannot perform merge. " + ex.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Cannot perform merge. " + ex.toString(), Message.ERROR);
		}
		catch (CmsException ex) {
		    UIPlugin.traceMessage("Cannot perform merge. " + ex.toString(), getClass().getName());
		    UIPlugin.logMessage("Cannot perform merge. " + ex.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Cannot perform merge. " + ex.toString(), Message.ERROR);
		}
		catch (BlankPasswordException ex) {
		    UIPlugin.traceMessage("Cannot perform merge. " + ex.toString(), getClass().getName());
		    UIPlugin.logMessage("Cannot perform merge. " + ex.toString(), getClass().getName(), Message.ERROR);
			UIPlugin.reportMessage("Cannot perform merge. " + ex.toString(), Message.ERROR);
		}
		finally {
            // The finally block clears the flag, the predecessor and the temporary current value
            // whether the write succeeded or threw.
            UIPlugin.setCreateSuccessorLink(false);
            UIPlugin.setTempPredeseccor(null);
            UIPlugin.setTempCurrent(null);
		}
		return ret;
	}

	/**
	 * Mirrors the checks in run without reporting anything, except when isCurrent throws. Here
	 * each node element is tested with instanceof before it is cast.
	 */
	public boolean isEnabled(final CMSHistoryAction action)
	{
		CMSHistoryView myview = action.getHistoryView();
		if (myview == null) {
			return false;
		}
		CMSHistoryViewer viewer = myview.getViewer();
		if (viewer == null) {
			return false;
		}
		CMSViewModel mdl = (CMSViewModel)viewer.getInput();
		if (mdl == null)	{
			return false;
		}
		TableItem[] items = viewer.getTable().getSelection();
		if (items.length > 2 || (items.length < 2)) {
			return false;
		}
		CMSViewModel first = (CMSViewModel)items[0].getData();
		CMSViewModel second = (CMSViewModel)items[1].getData();
		String connectionName = first.getConnectionName();
		String tempConnectionName = second.getConnectionName();
		if (connectionName.compareTo(tempConnectionName) != 0) {
			return false;
		}
		String firstTypeString = first.getTypeString();
		String secondTypeString = second.getTypeString();
		if (firstTypeString.compareTo(secondTypeString) != 0) {
			return false;
		}
		if (firstTypeString.compareTo("dir") == 0 || (secondTypeString.compareTo("dir") == 0)) {
			return false;
		}
		ICMSElement e1 = first.getNodeElement();
		if (e1 instanceof CMSHistoryElement) {
			// A row in a working state disables the action even when the other row is current.
			if (((CMSHistoryElement)e1).isWorkingState(e1.getStatus())) {
				return false;
			}
		}
		ICMSElement e2 = second.getNodeElement();
		if (e2 instanceof CMSHistoryElement) {
			if (((CMSHistoryElement)e2).isWorkingState(e2.getStatus())) {
				return false;
			}
		}
		try {
			// True as soon as either row is current; if neither is, the method falls through to
			// false.
			if (e1 instanceof CMSHistoryElement && ((CMSHistoryElement)e1).isCurrent()) {
				return true;
			} else if (e2 instanceof CMSHistoryElement && ((CMSHistoryElement)e2).isCurrent()) {
				return true;
			}
		}
		catch (CmsException e) {
			UIPlugin.reportMessage(e.toString(), Message.ERROR);
			return false;
		}
		return false;
	}

	public ImageDescriptor getImageDescriptor(String image)	{
		// An empty path yields null, and the lookup never runs.
		if (image.length() > 0)	{
			return ExtensionPlugin.getDefault().getImageDescriptor(image);
		}
		return null;
	}

	public String getLabel(String text)	{
		return text;
	}

	public String getToolTips(String text) {
		return text;
	}
}
