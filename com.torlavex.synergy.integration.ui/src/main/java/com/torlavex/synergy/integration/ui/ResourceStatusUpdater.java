package com.torlavex.synergy.integration.ui;

import java.util.Collection;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import com.torlavex.synergy.integration.util.common.Message;

/**
 * Update resource status in workspace for resources provided
 */
final class ResourceStatusUpdater implements Runnable
{

    private final Collection resources;

    ResourceStatusUpdater( final Collection resources )
    {
        this.resources = resources;
    }

    public void run()
    {
        try
        {
			final ResourceStatusSetter rs = new ResourceStatusSetter(this,resources);
			
            // The null progress monitor means no progress is reported. Running rs through the
            // workspace batches resource change notifications until it completes.
            ResourcesPlugin.getWorkspace().run( rs, null );
        }
        catch ( CoreException ex )
        {
			// The exception is reported to both trace output and the error log and is not
			// rethrown, so run() returns normally even when the update fails.
			final String message = new StringBuilder( "Error in starting thread to set new resource statatus." ).append( ex ).toString();
			
			UIPlugin.traceMessage( message, UIPlugin.getDefault().getClass().getName() );
	        UIPlugin.logMessage( message, UIPlugin.getDefault().getClass().getName(), Message.ERROR );
        }
    }
}
