/*
 * Workspace operation that hands the resources, as an array, and the operation's monitor to the
 * plugin's fireResourcesChanged.
 */
package com.torlavex.synergy.integration.ui;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

final class ResourceStatusWorkspaceRunnable implements IWorkspaceRunnable
{
    private final Collection resources;
    
    ResourceStatusWorkspaceRunnable(Collection resources)
    {
        this.resources = resources;
    }
    
    /*
     * @see IWorkspaceRunnable#run(IProgressMonitor)
     */
    public void run(IProgressMonitor inMonitor) throws CoreException 
    {
        // Every element must be an IResource, or toArray throws ArrayStoreException; an empty
        // collection yields an empty array.
        UIPlugin.getDefault().fireResourcesChanged((IResource[])resources.toArray(new IResource[resources.size()]),inMonitor);
    }
}
