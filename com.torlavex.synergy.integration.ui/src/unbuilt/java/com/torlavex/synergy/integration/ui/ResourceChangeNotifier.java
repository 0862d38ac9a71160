package com.torlavex.synergy.integration.ui;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import com.torlavex.synergy.integration.util.common.Message;

/** This utility class is used to mimic a resource change.
 *
 */
class ResourceChangeNotifier implements Runnable
{
	/** The resources we need to fire a change for. */
	private final Collection resources;

	/**
	 * Elements must be IResource instances, or the array copy in run throws ArrayStoreException.
	 */
	ResourceChangeNotifier(Collection collection)
	{
		this.resources = collection;
	}
	/** Fire the resource change inside a workspace operation. */
	public void run()
	{
		try
		{
			// Firing inside a workspace operation batches the change notifications; a null monitor
			// means no progress is reported.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
			{
				public void run(IProgressMonitor inMonitor) throws CoreException
				{
					UIPlugin.getDefault().fireResourcesChanged(
							(IResource[])resources.toArray(new IResource[resources.size()]), inMonitor);
				}
			}, null);
		}
		catch (CoreException ex)
		{
			// A failure is only traced and logged, never rethrown to the caller.
			String message = new StringBuilder(
				"Error in starting thread to set new resource statatus.").append(ex).toString();
			UIPlugin.traceMessage(message, UIPlugin.getDefault().getClass().getName());
			UIPlugin.logMessage(message, UIPlugin.getDefault().getClass().getName(), Message.ERROR);
		}
	}
}
