/*
 * Runs the "use version" operation on the selected resources and decides when it may be offered.
 * run groups the selection by repository provider, stops if a provider is null or its project
 * needs a sync, and otherwise opens UseVersionDialog for a resource of each provider while a busy
 * cursor shows. Use refreshes the workspace and stored status only when the dialog returns 0. The
 * workspace resource change listener is detached for the whole of run and reattached on every exit
 * path. isEnabled offers the action only online and when each provider has exactly one selected
 * resource that is neither linked nor uncontrolled.
 */
package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.ui.wizards.UseVersionDialog;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.core.RepositoryProvider;

public class UseAction extends CCMAction {

	/**
	 * Holds the resource handed to the Runnable in run; it is a field because the anonymous class
	 * can't read a local that the loop reassigns.
	 */
	IResource res = null;

	/**
	 * image to be used as title image in the dialog
	 */
	private String titleimage = "images/use.gif";

	public UseAction() {
	}

	public void run(IAction action) {
		// Detached before any work; each return below re-adds it, so any new exit path must do the
		// same.
		UIPlugin.getDefault().removeResourceChangeListener();
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());

		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if (provider == null) {
				// shouldn't happen
				UIPlugin.traceMessage("Provider is null", this.getClass().getName());
				// A null key aborts the whole run, including providers not yet processed; the
				// listener is reattached just before returning.
				UIPlugin.reportMessage("Provider is null", Message.ERROR);
				UIPlugin.logMessage("Provider is null", this.getClass().getName(), Message.ERROR);
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			List<IResource> list = table.get(provider);
			IResource[] providerResources = list.toArray(new IResource[list.size()]);

			// The project of the provider's first resource decides whether a sync is needed before
			// the dialog opens.
			IProject prj = providerResources[0].getProject();

			if (checkIfSyncNeeded(prj)) {
				UIPlugin.getDefault().addResourceChangeListener();
				return;
			}
			int sz = list.size();
			// After this loop res is the last resource in the provider's list, which is the only
			// one when the list has size 1.
			res = null;
			for (int k = 0; k < sz; k++) {
				res = providerResources[k];
			}
			// showWhile runs the Runnable on this thread and returns after Use finishes, so each
			// provider's dialog closes before the next provider is handled.
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					Use(res);
				}
			});

		}
		UIPlugin.getDefault().addResourceChangeListener();
	}

	public void Use(final IResource resource) {
		String[] labels = new String[] { "Use", "Recommend", "Cancel" };
		// The image is created for this dialog only and disposed in the finally block once open
		// returns or throws, so no SWT image handle is left behind.
		Image titleImg = UIPlugin.getDefault().getImageDescriptor(titleimage).createImage();
		UseVersionDialog dlg = new UseVersionDialog(UIPlugin.getDefault().getShell(), "Use Version",
				titleImg, "Select the version to use:",
				MessageDialog.NONE, labels, 0, resource);
		int retcode;
		try {
			retcode = dlg.open();
		} finally {
			titleImg.dispose();
		}
		// Only a return code of 0 refreshes the resource, its descendants and their stored status.
		if (retcode == 0) {
			try {
				// Refreshes the resource and all its descendants from the file system; a failure
				// is reported, and the status refresh below still runs.
				resource.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException ex) {
				UIPlugin.reportMessage(ex.toString(), Message.ERROR);
			}
			UIPlugin.refreshResource(UIPlugin.getLowestLevelResources(new IResource[] { resource }).toArray(new IResource[0]));
		}
	}

	public boolean isEnabled() {
		PreferenceDefaultDataNew2 prefdata = UIPlugin.preferencenew;
		if (prefdata.WORKOFFLINE)
			return false;
		Hashtable<RepositoryProvider, List<IResource>> table = getProviderMapping(getSelectedResources());
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			CMSRepositoryProvider provider = (CMSRepositoryProvider) iter.next();
			if (provider == null) {
				// shouldn't happen
				UIPlugin.traceMessage("Provider is null", this.getClass().getName());
				UIPlugin.reportMessage("Provider is null", Message.ERROR);
				UIPlugin.logMessage("Provider is null", this.getClass().getName(), Message.ERROR);
				return false;
			}
			List<IResource> list = table.get(provider);
			IResource[] providerResources = list.toArray(new IResource[list.size()]);

			int sz = list.size();
			// Exactly one selected resource per provider is required; zero, or two or more,
			// disables the action.
			if ((sz > 1) || (sz < 1))
				return false;
			if (TeamPlugin.getDefault().isLinked(providerResources[0]))
				return false;

			try {
				if (TeamPlugin.isUncontrolled(providerResources[0]))
					return false;
			} catch (CmsException ex) {
				return false;
			}

		}
		// An empty mapping, e.g. with nothing selected, skips the loop and reaches this true.
		return true;
	}
}
