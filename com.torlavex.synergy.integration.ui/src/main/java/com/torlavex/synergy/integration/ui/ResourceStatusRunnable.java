/*
 * Fires the plugin's resources-changed notification for a collection of resources inside a
 * workspace operation, by wrapping the collection in ResourceStatusWorkspaceRunnable. If the
 * operation fails to run, the error is traced and logged, not rethrown.
 */
package com.torlavex.synergy.integration.ui;

import java.util.Collection;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import com.torlavex.synergy.integration.util.common.Message;

final class ResourceStatusRunnable implements Runnable
{
    private final Collection resources;
    
    ResourceStatusRunnable(Collection resources)
    {
        this.resources = resources;
    }

    /*
     * @see Runnable#run()
     */
    public void run() 
    {
        try
        {
            // Workspace.run holds back resource change events until the operation ends; null
            // passes no progress monitor.
            ResourcesPlugin.getWorkspace().run(new ResourceStatusWorkspaceRunnable(resources),null);
        }
        catch (CoreException e)
        {
            UIPlugin.traceMessage("Error in starting thread to set new resource statatus."
                                                                +e.toString(),UIPlugin.getDefault().getClass().getName());
            UIPlugin.logMessage("Error in starting thread to set new resource status. "
                                                           +e.toString(),UIPlugin.getDefault().getClass().getName(),Message.ERROR);
        }
    }
}
