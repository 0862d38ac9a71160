package com.torlavex.synergy.integration.ui.teamaction;

import com.torlavex.synergy.integration.core.CorePlugin;
import com.torlavex.synergy.integration.core.cmsessions.CMApi;
import com.torlavex.synergy.integration.team.CMSRepositoryProvider;
import com.torlavex.synergy.integration.team.TeamPlugin;
import com.torlavex.synergy.integration.ui.UIPlugin;
import com.torlavex.synergy.integration.ui.preference.PreferenceDefaultDataNew2;
import com.torlavex.synergy.integration.util.common.BlankPasswordException;
import com.torlavex.synergy.integration.util.common.CMSResource;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Base for team menu actions. It tracks the current selection and part shell, runs operations with
 * progress feedback and turns failures into error dialogs.
 */
public abstract class CCMAction extends ActionDelegate implements
		IObjectActionDelegate {

	protected IStructuredSelection selection;

	/**
	 * The shell used for the action dialogs
	 */
	protected Shell shell;

	/**
	 * Show a standard progress dialog when running an operation.
	 */
	public final static int PROGRESS_DIALOG = 1;

	/**
	 * Show the busy cursor when running an operation.
	 */
	public final static int PROGRESS_BUSYCURSOR = 2;

	/**
	 * The operating system name.
	 */
	public final static String os = System.getProperty("os.name");

	/**
	 * Returns a list of the selected projects or an empty list if none
	 */
	protected IProject[] getSelectedProjects() {
		// selection must already be set through selectionChanged. The result is never null: an
		// empty selection, or one with no projects, gives a zero-length array.
		List projects = null;
		if (!selection.isEmpty()) {
			projects = new ArrayList();
			for (Iterator elements = selection.iterator(); elements.hasNext();) {
				// Get the project from the selection if possible
				Object next = elements.next();

				if (next instanceof IProject) {
					projects.add(next);
				} else if (next instanceof IAdaptable) {
					IAdaptable a = (IAdaptable) next;
					// Adaptables are asked for an IResource and kept only if that resource is a
					// project, so adaptables resolving to files or folders are dropped.
					Object adapted = a.getAdapter(IResource.class);
					if (adapted instanceof IProject) {
						projects.add(adapted);
					}
				}
			}
		}
		if (projects == null || projects.isEmpty()) {
			return new IProject[] {};
		} else {
			IProject[] result = new IProject[projects.size()];
			projects.toArray(result);
			return result;
		}
	}

	/**
	 * Returns a list of the selected resources or an empty list if none
	 */
	protected IResource[] getSelectedResources() {
		List resources = null;
		if (!selection.isEmpty()) {
			resources = new ArrayList();
			for (Iterator elements = selection.iterator(); elements.hasNext();) {
				// Get the resource from the selection if possible
				Object next = elements.next();
				if (next instanceof IResource) {
					resources.add(next);
				} else if (next instanceof IAdaptable) {
					IAdaptable a = (IAdaptable) next;
					Object adapted = a.getAdapter(IResource.class);
					if (adapted instanceof IResource) {
						resources.add(adapted);
					}
				}
			}
		}
		if (resources == null || resources.isEmpty()) {
			return new IResource[] {};
		} else {
			IResource[] result = new IResource[resources.size()];
			resources.toArray(result);
			return result;
		}
	}

	/**
	 * Return a Shell that can be used to open dialogs on.
	 * 
	 * @return org.eclipse.swt.widgets.Shell
	 */
	protected Shell getShell() {
		// The shell from setActivePart wins. Otherwise the active workbench window's shell is
		// used.
		if (shell != null)
			return shell;
		return UIPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Perform a runnable with the given kind of progress feedback and handle
	 * the error appropriately.
	 * 
	 * @param runnable
	 *            a modal runnable
	 */
	final protected void run(final IRunnableWithProgress runnable, final String problemMessage, final int progressKind) {
		// A one-element array lets the anonymous Runnable hand an exception back, since captured
		// locals must be final.
		final Exception[] exceptions = new Exception[1];
		
		switch (progressKind) {
		case PROGRESS_BUSYCURSOR:
			// Runs synchronously on the current UI thread with a NullProgressMonitor, so the user
			// cannot cancel.
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					try {
						runnable.run(new NullProgressMonitor());
					} catch (InvocationTargetException e) {
						exceptions[0] = e;
					} catch (InterruptedException e) {
						// OperationCanceledException are turned into interrupted
						// exceptions by ModalContext
						exceptions[0] = null;
					}
				}
			});
			break;
		case PROGRESS_DIALOG:
		// Any unrecognised progressKind falls back to the progress dialog.
		default:
			try {
				new ProgressMonitorDialog(getShell()).run(true /* fork */,
						true /* cancelable */, runnable);
			} catch (InvocationTargetException e) {
				exceptions[0] = e;
			} catch (InterruptedException e) {
				// OperationCanceledException are turned into interrupted
				// exceptions by ModalContext
				exceptions[0] = null;
			}
			break;
		}

		// Cancellation leaves the slot null, so no dialog is shown for it.
		if (exceptions[0] != null) {
			handle(exceptions[0], null, problemMessage);
		}
	}

	/*
	 * (Non-Javadoc) Method declared in IActionDelegate
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
			if (action != null)
				action.setEnabled(isEnabled());
		}
	}

	/*
	 * (Non-Javadoc) Method declared in IObjectActionDelegate
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * Handles the given exception.
	 */
	protected void handle(Exception exception, String title, String message) {
		// Only TeamException and InvocationTargetException produce a status. Any other exception,
		// or a wrapped InterruptedException, returns without showing anything.
		IStatus status = null;
		boolean showError = false;

		if (exception instanceof TeamException) {
			TeamException te = (TeamException) exception;
			status = te.getStatus();
			showError = true;
		} else if (exception instanceof InvocationTargetException) {
			Throwable target = ((InvocationTargetException) exception)
					.getTargetException();
			if (target instanceof TeamException) {
				status = ((TeamException) target).getStatus();
				showError = true;
			} else if (target instanceof CoreException) {
				status = ((CoreException) target).getStatus();
				showError = true;
			} else if (target instanceof InterruptedException) {
				// Ignore this as it means the user canceled
			} else {
				// Unknown exception.
				status = new Status(IStatus.ERROR, TeamPlugin.getTypeId(), 1,
						"Synergy Action", target);
				showError = true;
			}
		}
		if (status == null) {
			return;
		}

		if (!status.isOK()) {
			IStatus displayedStatus = status;
			// A multi-status with exactly one child shows that child directly.
			if (status.isMultiStatus()) {
				IStatus[] children = status.getChildren();
				if (children.length == 1) {
					displayedStatus = children[0];
				}
			}
			// A null title or message falls back to the status message.
			if (title == null) {
				title = status.getMessage();
			}
			if (message == null) {
				message = status.getMessage();
			}
			if (showError) {
				ErrorDialog.openError(getShell(), title, message,
						displayedStatus);
			}
		}
	}

	/**
	 * Get the selected resources mapped to their repositoryProvider
	 * 
	 * @return a hashmap containing RepositoryProvider instances as keys and
	 *         lists of IResources are values.
	 */
	protected Hashtable<RepositoryProvider, List<IResource>> getProviderMapping() {
		return getProviderMapping(getSelectedResources());
	}

	/**
	 * Get the provided resources mapped to their repositoryProvider
	 * 
	 * @return a hashmap containing RepositoryProvider instances as keys and
	 *         lists of IResources are values.
	 */
	protected Hashtable<RepositoryProvider, List<IResource>> getProviderMapping(IResource[] resources) {
		// Hashtable rejects null keys, so every resource's project must have a provider. Resources
		// from projects sharing a provider share one list, kept in input order.
		Hashtable<RepositoryProvider, List<IResource>> result = new Hashtable<RepositoryProvider, List<IResource>>();
		for (int i = 0; i < resources.length; i++) {
			RepositoryProvider provider = RepositoryProvider
					.getProvider(resources[i].getProject());
			List<IResource> resourceList = result.get(provider);
			if (resourceList == null) {
				resourceList = new ArrayList<IResource>();
				result.put(provider, resourceList);
			}
			resourceList.add(resources[i]);
		}
		return result;
	}

	/**
	 * Return whether the action is enabled for the current selection. This
	 * method is invoked when the selection changes and, by default, queries the
	 * state of the selected resources two determine if the action should be
	 * enabled by default. This method can be overriden by subclasses.
	 */
	protected boolean isEnabled() {
		 
		// Working offline disables every action.
		PreferenceDefaultDataNew2 prefdata =
			UIPlugin.preferencenew;
		if (prefdata.WORKOFFLINE) return false;
		
		// Subclasses are matched by substrings of toString, which is the class name unless
		// overridden.
		String menuname = this.toString();
		IResource[] resources = getSelectedResources();
		if(resources.length == 0){
			return false;
		}
		// These actions handle only a single resource.
		if((resources.length > 1) && ((menuname.indexOf("ComparePredecessorAction") >= 0) ||
				(menuname.indexOf("RemoveObjectAction") >= 0) ||
				(menuname.indexOf("HistoryAction") >= 0) ||
				(menuname.indexOf("ShowHistoryViewAction") >= 0))){
			return false;
		}
		
		if(menuname.indexOf("com.torlavex.synergy.integration.ui.teamaction.CCMAction") >= 0){
			return false;
		}
		
		// Remove is not offered on a project itself.
		if((resources.length == 1) && (menuname.indexOf("RemoveObjectAction") >= 0) && (resources[0].getType() == IResource.PROJECT)){
			return false;
		}
		// Linked resources, resources without a provider and the work-area id file are skipped.
		// The first other resource whose project resolves to details with a non-empty name enables the
		// action and ends the loop. Otherwise the result is false.
		boolean ret = false;
		for(int i=0 ; i<resources.length ; i++){
			IResource resource = resources[i];
			if(UIPlugin.getDefault().isLinked(resource)) continue;
			CMSRepositoryProvider provider = (CMSRepositoryProvider)RepositoryProvider.getProvider(resource.getProject() , TeamPlugin.getTypeId());
			if (provider == null) continue;
			String waidFileName;
			// The work-area id file is dot-prefixed on Linux and underscore-prefixed elsewhere.
			if(os.indexOf("Linux") >= 0)
				waidFileName = ".ccmwaid.inf";
			else
				waidFileName = "_ccmwaid.inf";
			if(resource.toString().indexOf(waidFileName) >= 0){
				try {
					// Marks the file team-private. A failure here is only traced and does not stop
					// the check.
					resource.setTeamPrivateMember(true);
				} catch (CoreException e) {
					UIPlugin.traceMessage(e.toString(),this.getClass().getName());
				}
				continue;
			}

			CMSResource cmsresource = null;
			try {
				cmsresource = TeamPlugin.getProjectDetails(resource.getProject());
			} catch (CmsException e) {
				ret = false;
			}

			if(cmsresource != null && cmsresource.name.length() > 0){
				ret =  true;
				break;
			}
			else{
				ret = false;
			}
		}
		return ret;
	}

    /**
     * Check if the sync flag exists for the local project.
     *
     * @param project The project to be synced with synergy database.
     *
     * @return true if the flag exists, false otherwise.
     *
     */
    private boolean checkSyncFlag(IProject project)
    {
        boolean syncFlag = false;
        try
        {
            // Only the exact, case-sensitive value "TRUE" counts as set. A missing property or a
            // read failure counts as not set.
            String details = project.getPersistentProperty(TeamPlugin.SYNC_FLAG);
            if (details == null)
            {
                return false;
            }

            if (details.compareTo("TRUE") == 0)
            {
                syncFlag = true;
            }

            return syncFlag;
        } catch (CoreException e)
        {
            return syncFlag;
        }
    }


    /**
     * Prompts only when the sync flag is set. Returns true once the user accepts and the flag is
     * reset. sync reports its own failures without throwing, so true does not mean the sync
     * succeeded.
     */
    protected boolean checkIfSyncNeeded(IProject project)
    {
        if (checkSyncFlag(project))
        {
            boolean doSync = MessageDialog.openQuestion(UIPlugin.getDefault().getShell(),
                    "Synergy", "This project is out of sync with the Synergy database.\n"
                    + "Would you like to perform a sync operation now?");
            if (doSync)
            {                

                try {
                    CMSResource cmsresource = TeamPlugin.getProjectDetails(project);
                    sync(cmsresource);
                    // reset the sync flag
                    project.setPersistentProperty(TeamPlugin.SYNC_FLAG, "FALSE");
                    return true;
                } catch (CmsException e) {
                    return false;
                } catch (CoreException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private void sync(CMSResource cmsresource)
    {
        String delim = "";

        try
        {
            // Without the delimiter no object name can be built, so the sync is abandoned after
            // logging and reporting.
            delim = CorePlugin.getDelimiter(cmsresource.connectionName);
        } catch (CmsException e)
        {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
            UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
			                    Message.ERROR);
            return;
        } catch (BlankPasswordException e)
        {
            String strmsg = "Cannot get delimiter. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
			UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
                                Message.ERROR);
            return;
        }

        // Builds name, delimiter, version, type and instance. For example, "proj", "~", "1.0",
        // "project", "1" gives "proj~1.0:project:1".
        String fpName = cmsresource.name + delim + cmsresource.version + ":" +
                        cmsresource.type + ":" + cmsresource.instance;

        try
        {
            CMApi api = UIPlugin.getCCMObject(cmsresource.connectionName);
			// Failures are logged and reported here and never reach the caller.
			api.syncWorkArea(cmsresource.connectionName,fpName);
        } catch (CmsException e) {
            UIPlugin.logMessage(e.toString(), this.getClass().getName(),
			                    Message.ERROR);
            UIPlugin.reportMessage(e.toString(), Message.ERROR);
            return;
        } catch (BlankPasswordException e) {
            String strmsg = "Cannot sync work area. ";
            UIPlugin.traceMessage(strmsg + e.toString(), this.getClass().getName());
            UIPlugin.reportMessage(strmsg + "See log for details.", Message.ERROR);
			UIPlugin.logMessage(strmsg + e.toString(), this.getClass().getName(),
                                Message.ERROR);
            return;
        }
    }
}
