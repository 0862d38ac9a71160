/*
 * Redisplays the history of the resource the history view currently shows; HistoryViewRefresher
 * runs it on the UI thread.
 */
package com.torlavex.synergy.integration.ui;

import com.torlavex.synergy.integration.ui.historyview.CMSHistoryView;

import org.eclipse.core.resources.IResource;

final class HistoryViewShowRunnable implements Runnable
{
    HistoryViewShowRunnable()
    {
    }
    
    /*
     * @see Runnable#run()
     */
    public void run() 
    {
        CMSHistoryView hview = UIPlugin.getHistoryViewInstance();
        // Returns early without a view instance, or before its viewer has a content provider.
        if ( hview == null || hview.getViewer().getContentProvider() == null )
            return;
        IResource lres = hview.getCurrentResource();
        if ( lres == null )
            return;
        hview.showHistory(lres);
    }
}
